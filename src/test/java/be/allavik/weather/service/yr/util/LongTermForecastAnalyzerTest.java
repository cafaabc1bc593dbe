/*
 * Builds thirty hourly forecasts with rising temperatures and checks that
 * LongTermForecastAnalyzer.analyzeForecastsYR, given an offset of -5 hours, groups them by local
 * calendar day. Each day should report its minimum and maximum temperature, summed precipitation
 * and one weather symbol.
 */
package be.allavik.weather.service.yr.util;

import static org.junit.Assert.assertEquals;

import be.allavik.weather.business.yr.LongTermForecast;
import be.allavik.weather.business.yr.WeatherForecastYR;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.junit.Test;

public class LongTermForecastAnalyzerTest {

    @Test
    public void oneForecastPerLocalDayInTheGivenOffset() {
        // hourly from 2024-03-10 20:00 UTC for 30 hours; at UTC-5 that is 15:00 on the 10th to 20:00 on the 11th
        List<WeatherForecastYR> forecasts = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            WeatherForecastYR forecast = new WeatherForecastYR();
            forecast.setForecastTime(1710100800000L + i * 3600000L);
            forecast.setTemperature(i);
            forecast.setPrecip(0.5);
            // local noon of the 11th is 17:00 UTC
            forecast.setWeatherSymbolVar(i == 21 ? "02n" : "04");
            forecasts.add(forecast);
        }
        List<LongTermForecast> days = LongTermForecastAnalyzer.analyzeForecastsYR(forecasts, -5);

        assertEquals(2, days.size());
        // The first local day holds i 0 to 8 (15:00 to 23:00 local), so its maximum is 8 and its
        // precipitation is 9 × 0.5 = 4.5.
        assertDay(days.get(0), 10, 0, 8, 4.5, "04");
        // The second day holds i 9 to 29, which is 21 hours, so its precipitation is 10.5. Its
        // symbol comes from the noon entry, with the "n" ending expected as "d".
        assertDay(days.get(1), 11, 9, 29, 10.5, "02d");
    }

    /**
     * Each day's calendar must start at local midnight. Precipitation gets a tolerance because
     * summed doubles may round.
     */
    private static void assertDay(LongTermForecast day, int dayOfMonth, double min, double max, double precip, String symbol) {
        assertEquals(dayOfMonth, day.getCal().get(Calendar.DAY_OF_MONTH));
        assertEquals(0, day.getCal().get(Calendar.HOUR_OF_DAY));
        assertEquals(min, day.getMinTemperature(), 0);
        assertEquals(max, day.getMaxTemperature(), 0);
        assertEquals(precip, day.getPrecipSum(), 1e-9);
        assertEquals(symbol, day.getWeatherSymbolVar());
    }
}
