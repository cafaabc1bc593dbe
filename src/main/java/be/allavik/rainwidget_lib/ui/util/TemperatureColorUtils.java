package be.allavik.rainwidget_lib.ui.util;

import android.graphics.Color;

public class TemperatureColorUtils {

    /**
     * The temperature span the heatmap covers, in degrees Celsius. Colder or warmer values get the
     * colour of the nearest end.
     */
    private final static double MIN_TEMPERATURE_CELSIUS = -20.0;
    private final static double MAX_TEMPERATURE_CELSIUS = 40.0;

    /**
     * HEAT_STOPS and HEAT_COLORS keep the same length with ascending stops: entry i of one matches
     * entry i of the other.
     */
    private final static double[] HEAT_STOPS = new double[] { 0.0, 0.25, 0.5, 0.75, 1.0 };

    // from blue (cold) over cyan, green and yellow to red (hot)
    private final static int[][] HEAT_COLORS = new int[][] { { 0, 0, 255 }, { 0, 255, 255 }, { 0, 255, 0 },
            { 255, 255, 0 }, { 255, 0, 0 } };

    private TemperatureColorUtils() {
    }

    /**
     * Places a temperature on 0..1 over the span, e.g. 10 °C (or 50 °F) gives 0.5.
     */
    public static double getNormalizedValueForTemperature(double temperature, boolean useMetrics) {
        double celsius = useMetrics ? temperature : (temperature - 32) / 1.8;
        double value = (celsius - MIN_TEMPERATURE_CELSIUS) / (MAX_TEMPERATURE_CELSIUS - MIN_TEMPERATURE_CELSIUS);
        return Math.max(0.0, Math.min(1.0, value));
    }

    /**
     * Interpolates linearly between the neighbouring heatmap stops of a value in 0..1.
     */
    public static int getHeatmapColor(double value, int alpha) {
        for (int i = 0; i < HEAT_STOPS.length - 1; i++) {
            if (value <= HEAT_STOPS[i + 1]) {
                double p = Math.max(0.0, (value - HEAT_STOPS[i]) / (HEAT_STOPS[i + 1] - HEAT_STOPS[i]));
                int r = (int) (HEAT_COLORS[i][0] + (HEAT_COLORS[i + 1][0] - HEAT_COLORS[i][0]) * p);
                int g = (int) (HEAT_COLORS[i][1] + (HEAT_COLORS[i + 1][1] - HEAT_COLORS[i][1]) * p);
                int b = (int) (HEAT_COLORS[i][2] + (HEAT_COLORS[i + 1][2] - HEAT_COLORS[i][2]) * p);
                return Color.argb(alpha, r, g, b);
            }
        }
        int[] hottest = HEAT_COLORS[HEAT_COLORS.length - 1];
        return Color.argb(alpha, hottest[0], hottest[1], hottest[2]);
    }

}
