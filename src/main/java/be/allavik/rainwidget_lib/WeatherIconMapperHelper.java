/*
 * Picks a WeatherIconMapper by integer theme. Themes 0 to 5 each return one mapper's shared
 * instance, and theme 0 also checks useGrayMoon to choose between two mappers.
 */
package be.allavik.rainwidget_lib;

public final class WeatherIconMapperHelper {

    /**
     * useGrayMoon is read only when theme is 0.
     */
    public static WeatherIconMapper getWeatherIconMapper(int theme, boolean useGrayMoon) {
        if (theme == 0) {
            if (useGrayMoon) return YRWeatherIconMapperGrayMoonIcons.getWeatherIconMapper();
            return YRWeatherIconMapper.getWeatherIconMapper();
        } else if (theme == 1) {
            return ClimaconWeatherIconMapper.getWeatherIconMapper();
        } else if (theme == 2) {
            return ClimaconWhiteWeatherIconMapper.getWeatherIconMapper();
        } else if (theme == 3) {
            return GoogleNowWeatherIconMapper.getWeatherIconMapper();
        } else if (theme == 4) {
            return TickWeatherIconMapper.getWeatherIconMapper();
        } else if (theme == 5) {
            return Flat1WeatherIconMapper.getWeatherIconMapper();
        }
        // Any theme outside 0 to 5, such as 6 or -1, throws a RuntimeException instead of
        // returning null.
        throw new RuntimeException("Invalid theme!");
    }
}
