/*
 * Unit tests of two calculations: the felt temperature from temperature and wind speed, and the
 * Julian day, signed phase, age and phase index of the moon computed from a UTC Calendar. Moon
 * values are checked at given event times, with tolerances on the quarter phases.
 */
package be.allavik.weather.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import be.allavik.weather.business.util.WeatherForecastUtil;
import be.allavik.weather.business.yr.WeatherForecastYR;
import java.util.Calendar;
import java.util.TimeZone;
import org.junit.Test;

public class WeatherCalculationsTest {

    /**
     * Only temperature and wind speed are set; the rest of the forecast keeps its defaults.
     */
    private static WeatherForecastYR forecast(double temperature, double windSpeed) {
        WeatherForecastYR forecast = new WeatherForecastYR();
        forecast.setTemperature(temperature);
        forecast.setWindSpeed(windSpeed);
        return forecast;
    }

    @Test
    public void feelLikeTemperatureUsesWindChillAtTenDegreesOrBelow() {
        // Above 10 degrees the temperature comes back unchanged, even with a wind speed of 20.
        assertEquals(15.0, WeatherForecastUtil.calculateFeelLikeTemperature(forecast(15, 20)), 1e-9);
        // The expected values fit the standard wind chill index with 10 m/s taken as 36 km/h:
        // 13.12 + 0.6215 T − 11.37 × 36^0.16 + 0.3965 T × 36^0.16, where 36^0.16 ≈ 1.774, gives
        // −7.05 at 0 °C and 6.19 at 10 °C.
        assertEquals(-7.05, WeatherForecastUtil.calculateFeelLikeTemperature(forecast(0, 10)), 0.01);
        assertEquals(6.19, WeatherForecastUtil.calculateFeelLikeTemperature(forecast(10, 10)), 0.01);
        // below 4.8 km/h the wind chill does not apply
        assertEquals(0.0, WeatherForecastUtil.calculateFeelLikeTemperature(forecast(0, 0)), 1e-9);
    }

    /**
     * clear() zeroes seconds and milliseconds so the Julian day comes out exact.
     */
    private static Calendar utc(int year, int month, int day, int hour, int minute) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cal.clear();
        cal.set(year, month, day, hour, minute);
        return cal;
    }

    @Test
    public void moonPhaseOnKnownDates() {
        // Midnight UTC on 1 January 2000 is Julian day 2451544.5, the .5 because Julian days start
        // at noon.
        assertEquals(2451544.5, MoonPhase.calendarToJD(utc(2000, Calendar.JANUARY, 1, 0, 0)), 1e-9);
        // full moon 25 Jan 2024 17:54 UTC, new moon 11 Jan 2024 11:57 UTC, first quarter 18 Jan 03:53 UTC
        assertTrue(Math.abs(new MoonPhase(utc(2024, Calendar.JANUARY, 25, 17, 54)).getPhase()) > 99);
        assertTrue(Math.abs(new MoonPhase(utc(2024, Calendar.JANUARY, 11, 11, 57)).getPhase()) < 1);
        // getPhase is a signed percentage: near 100 at full moon, near 0 at new moon, +50 at first
        // quarter and −50 at last quarter, the sign marking a waning moon; quarters are allowed 3
        // points either way.
        assertEquals(50, new MoonPhase(utc(2024, Calendar.JANUARY, 18, 3, 53)).getPhase(), 3);
        // waning: last quarter 2 Feb 2024 23:18 UTC
        MoonPhase waning = new MoonPhase(utc(2024, Calendar.FEBRUARY, 2, 23, 18));
        assertEquals(-50, waning.getPhase(), 3);
        assertTrue(waning.getMoonAgeAsDays().startsWith("22 days"));
        // phase index 4 at full moon (7 Sep 2025 18:09 UTC), 0 at new moon (21 Sep 2025 19:54 UTC)
        assertEquals(4, new MoonPhase(utc(2025, Calendar.SEPTEMBER, 7, 18, 9)).getPhaseIndex());
        assertEquals(0, new MoonPhase(utc(2025, Calendar.SEPTEMBER, 21, 19, 54)).getPhaseIndex());
    }
}
