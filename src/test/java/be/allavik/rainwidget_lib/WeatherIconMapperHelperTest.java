/*
 * Checks that each icon theme 0 to 5, with and without gray moon icons, yields a mapper whose two
 * boolean arguments each change the icon, and which falls back to the clear-day icon on unknown or
 * null codes. Themes outside that range must throw.
 */
package be.allavik.rainwidget_lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class WeatherIconMapperHelperTest {

    @Test
    public void everyThemeMapsDayNightAndSizesWithFallback() {
        for (int theme = 0; theme <= 5; theme++) {
            for (boolean grayMoon : new boolean[] {false, true}) {
                WeatherIconMapper mapper = WeatherIconMapperHelper.getWeatherIconMapper(theme, grayMoon);
                String at = "theme " + theme;
                Integer clearDay = mapper.getWeatherIcon("01d", false, false);
                assertNotNull(at, clearDay);
                assertNotEquals(at, clearDay, mapper.getWeatherIcon("01d", false, true));
                // With the third argument true, the night code maps to the same icon as the day
                // code.
                assertEquals(at, mapper.getWeatherIcon("01n", false, true), mapper.getWeatherIcon("01d", false, true));
                assertNotEquals(at, clearDay, mapper.getWeatherIcon("01d", true, false));
                // A code without a day or night suffix, here "09", must still map to its own icon
                // and not to the fallback.
                assertNotEquals(at, clearDay, mapper.getWeatherIcon("09", false, false));
                // an unknown code falls back to the clear day icon of the asked size
                assertEquals(at, clearDay, mapper.getWeatherIcon("99x", false, true));
                // A null code falls back the same way as an unknown one, here with the second
                // argument set.
                assertEquals(at, mapper.getWeatherIcon("01d", true, false), mapper.getWeatherIcon(null, true, false));
            }
        }
        // Theme 0 with gray moons must not reproduce the plain YR mapper for 01n under the same
        // arguments.
        assertNotEquals(YRWeatherIconMapper.getWeatherIconMapper().getWeatherIcon("01n", false, true),
                WeatherIconMapperHelper.getWeatherIconMapper(0, true).getWeatherIcon("01n", false, true));
    }

    @Test
    public void invalidThemeThrows() {
        // 6 and -1 sit just outside the 0..5 range that the loop above covers.
        assertThrows(RuntimeException.class, () -> WeatherIconMapperHelper.getWeatherIconMapper(6, false));
        assertThrows(RuntimeException.class, () -> WeatherIconMapperHelper.getWeatherIconMapper(-1, false));
    }
}
