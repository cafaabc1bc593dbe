/*
 * Maps a UV index to a display color by interpolating linearly between fixed color stops, clamping
 * above the last stop.
 */
package be.allavik.rainwidget_lib.ui.util;

import android.graphics.Color;

public class UVIndexColorUtils {

    /**
     * Stops ascend and pair by index with UV_COLORS, so both arrays must keep the same length.
     */
    private final static double[] UV_STOPS = new double[] { 0.0, 1.0, 3.0, 5.0, 7.0, 9.0, 11.0 };

    // colors for the uv index, from green (no danger) to purple (extreme exposure)
    private final static int[][] UV_COLORS = new int[][] { { 78, 180, 0 }, { 78, 180, 0 }, { 248, 161, 0 }, { 248, 89, 0 }, { 216, 0, 29 },
            { 181, 76, 255 }, { 153, 140, 255 } };

    private UVIndexColorUtils() {
    }

    public static int getColorByUVIndex(double uv) {
        // Below 0.5 the result is 0, which as a packed color int is fully transparent.
        if (uv < 0.5) {
            return 0;
        }
        // From 0.5 to 1.0 both end colors are equal, so the color stays constant green.
        for (int i = 0; i < UV_STOPS.length - 1; i++) {
            if (uv <= UV_STOPS[i + 1]) {
                double pUv = UV_STOPS[i + 1] - UV_STOPS[i];
                double p = 0;
                if (pUv > 0) {
                    // Example: uv 4.0 falls in the 3 to 5 segment, p = 0.5, giving red 248, green
                    // 161 + (89 - 161) * 0.5 = 125, blue 0.
                    p = (uv - UV_STOPS[i]) / pUv;
                }
                int r = (int) (UV_COLORS[i][0] + (UV_COLORS[i + 1][0] - UV_COLORS[i][0]) * p);
                int g = (int) (UV_COLORS[i][1] + (UV_COLORS[i + 1][1] - UV_COLORS[i][1]) * p);
                int b = (int) (UV_COLORS[i][2] + (UV_COLORS[i + 1][2] - UV_COLORS[i][2]) * p);

                return Color.rgb(r, g, b);
            }
        }
        // Values above 11 get the last stop's color unchanged.
        return Color.rgb(UV_COLORS[UV_COLORS.length - 1][0], UV_COLORS[UV_COLORS.length - 1][1], UV_COLORS[UV_COLORS.length - 1][2]);
    }

}
