/*
 * Integration test of ForecastIOWeatherService for Sydney: 48 hourly entries and 8 daily ones,
 * with range checks on humidity, cloudiness and symbols, and null forecasts for an invalid
 * latitude. StandInServers.ensureStarted() runs once, and a 32-character API key is set in the
 * static config before any request.
 */
package be.allavik.weather.service.forecastio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import be.allavik.StandInServers;
import be.allavik.weather.business.yr.LongTermForecast;
import be.allavik.weather.business.yr.WeatherForecast;
import be.allavik.weather.business.yr.WeatherForecastYR;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import org.junit.BeforeClass;
import org.junit.Test;

public class ForecastIOWeatherServiceTest {

    @BeforeClass
    public static void startStandIn() throws Exception {
        StandInServers.ensureStarted();
        // the key is the user's to set; the library takes only 32 characters
        ForecastIOWeatherServiceConfig.API_KEY = "0123456789abcdef0123456789abcdef";
    }

    @Test
    public void hourlyAndLongTermForecasts() {
        TimeZone sydney = TimeZone.getTimeZone("Australia/Sydney");
        // Whole hours from integer division; Sydney's offset is +10 or +11, so nothing is lost.
        int offset = sydney.getOffset(System.currentTimeMillis()) / 3600000;
        WeatherForecast forecast = new ForecastIOWeatherService().getWeatherForecast(-33.87f, 151.21f, offset);

        List<WeatherForecastYR> hours = forecast.getForecasts();
        assertEquals(48, hours.size());
        long first = hours.get(0).getForecastTime().getTimeInMillis() - System.currentTimeMillis();
        // The first entry is after now and at most one hour ahead.
        assertTrue(first > 0 && first <= 3600000);
        for (WeatherForecastYR hour : hours) {
            // Humidity above 1 rules out a 0 to 1 fraction, so it is expected as a percentage.
            assertTrue(hour.getHumidity() > 1 && hour.getHumidity() <= 100);
            assertTrue(hour.getCloudiness() >= 0 && hour.getCloudiness() <= 100);
            assertNotNull(hour.getWeatherSymbolVar());
            if (hour.getPrecip() > 0) { // rain (never snow at Sydney): heavy from 2 mm/h on
                // E.g. 1.5 mm expects "09" and 2.0 mm expects "10".
                assertEquals(hour.getPrecip() < 2 ? "09" : "10", hour.getWeatherSymbolVar());
            }
        }
        List<LongTermForecast> days = forecast.getLongTermForecasts();
        assertEquals(8, days.size());
        for (LongTermForecast day : days) {
            assertTrue(day.getMinTemperature() <= day.getMaxTemperature());
            // Daily symbols never carry the night suffix.
            assertFalse(day.getWeatherSymbolVar().contains("n"));
        }
        // today first, from local midnight
        Calendar midnight = Calendar.getInstance(sydney);
        // Only hour and minute are reset and the seconds remain, hence the one-minute tolerance
        // below.
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        assertEquals(midnight.getTimeInMillis(), days.get(0).getCal().getTimeInMillis(), 60000);
        assertTrue(forecast.getForecastLocation().getSunRise().before(forecast.getForecastLocation().getSunSet()));

        // Latitude 95 gives a WeatherForecast whose forecasts are null.
        assertNull(new ForecastIOWeatherService().getWeatherForecast(95f, 0f, 0f).getForecasts());
    }
}
