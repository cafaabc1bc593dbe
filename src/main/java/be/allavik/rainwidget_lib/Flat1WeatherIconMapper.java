/*
 * Maps weather icon codes to Android drawable resource ids, in a small and a big size. One lazily
 * created instance fills two static lookup tables in its constructor, one per size, both keyed by
 * the same codes. getWeatherIcon then rewrites the code's day/night letter from its flag, looks
 * the code up in the table chosen by the size flag, and falls back to the "01d" entry when the
 * lookup misses. The constructor is private, so getWeatherIconMapper is the only way to get an
 * instance, and the tables are always filled before any lookup.
 */
package be.allavik.rainwidget_lib;

import java.util.HashMap;
import java.util.Map;

/**
 * Stateless apart from the static tables, so the one shared instance can serve every caller.
 */
public class Flat1WeatherIconMapper implements WeatherIconMapper {

    /**
     * Holds the single instance; it is created on the first call to getWeatherIconMapper and never
     * replaced.
     */
    private static Flat1WeatherIconMapper weatherIconMapper;

    /**
     * Table of small icon ids, keyed by code; it is written only by initWeatherIconMap.
     */
    private static Map<String, Integer> weatherIconMap;

    /**
     * Table of big icon ids, using the drawables with the _b4 suffix; it has the same keys as the
     * small table, so a code resolves the same way in either size.
     */
    private static Map<String, Integer> weatherIconMapBig;

    /**
     * Fills both static tables. It runs only once, under the class lock in getWeatherIconMapper,
     * so later calls never rebuild the tables.
     */
    private Flat1WeatherIconMapper() {
        // Initialize weatherIconMap
        initWeatherIconMap();

        // Initialize weatherIconMapBig
        initWeatherIconBigMap();
    }

    /**
     * Returns the shared instance, building it and its tables on the first call.
     */
    public static Flat1WeatherIconMapper getWeatherIconMapper() {
        // The lock on the class makes the null check and the creation one step, so two threads
        // calling at once cannot both construct the instance.
        synchronized (Flat1WeatherIconMapper.class) {
            if (weatherIconMapper == null)
                weatherIconMapper = new Flat1WeatherIconMapper();
            return weatherIconMapper;
        }


    }

    /**
     * String: 01d = Icon code for Day Icon
     * 01n = Icon code for Night Icon
     * ...
     */
    private void initWeatherIconBigMap() {
        // A fresh map replaces any previous one; entries with a d suffix are day icons, n are
        // night icons, and codes without a suffix serve both.
        weatherIconMapBig = new HashMap<>();

        weatherIconMapBig.put("01d", R.drawable.f1_sun_b4);
        weatherIconMapBig.put("01n", R.drawable.f1_moon_b4);
        weatherIconMapBig.put("02d", R.drawable.f1_cloudy_b4);
        weatherIconMapBig.put("02n", R.drawable.f1_night_cloudy_b4);
        weatherIconMapBig.put("03d", R.drawable.f1_cloudy_b4);
        weatherIconMapBig.put("03n", R.drawable.f1_night_cloudy_b4);
        // A code with no day/night letter is not changed by the letter swap in getWeatherIcon, so
        // it always matches this entry whatever the nightTime flag.
        weatherIconMapBig.put("04", R.drawable.f1_cloud_b4);
        weatherIconMapBig.put("05d", R.drawable.f1_sun_rain_b4);
        weatherIconMapBig.put("05n", R.drawable.f1_night_rain_b4);
        weatherIconMapBig.put("06d", R.drawable.f1_sun_thunderstorm_b4);
        weatherIconMapBig.put("06n", R.drawable.f1_night_thunderstorm_b4);
        weatherIconMapBig.put("07d", R.drawable.f1_snow_rain_b4);
        weatherIconMapBig.put("07n", R.drawable.f1_snow_rain_b4);
        weatherIconMapBig.put("08d", R.drawable.f1_sun_snow_b4);
        weatherIconMapBig.put("08n", R.drawable.f1_night_snow_b4);
        weatherIconMapBig.put("09", R.drawable.f1_rain_b4);
        weatherIconMapBig.put("10", R.drawable.f1_rain_b4);
        weatherIconMapBig.put("11", R.drawable.f1_thunderstorm_b4);
        weatherIconMapBig.put("12", R.drawable.f1_snow_rain_b4);
        weatherIconMapBig.put("13", R.drawable.f1_snow_b4);
        weatherIconMapBig.put("14", R.drawable.f1_snow_b4);
        weatherIconMapBig.put("15", R.drawable.f1_cloud_b4);
        weatherIconMapBig.put("16", R.drawable.f1_cloud_b4);
        weatherIconMapBig.put("17", R.drawable.f1_cloud_b4);
        weatherIconMapBig.put("18", R.drawable.f1_cloud_b4);
        weatherIconMapBig.put("19", R.drawable.f1_cloud_b4);
        weatherIconMapBig.put("20d", R.drawable.f1_sun_thunderstorm_b4);
        // Keys with an m suffix contain neither d nor n, so the letter swap leaves them as they
        // are; they match only when the caller passes "20m" or "21m" exactly.
        weatherIconMapBig.put("20m", R.drawable.f1_sun_thunderstorm_b4);
        weatherIconMapBig.put("20n", R.drawable.f1_night_thunderstorm_b4);
        weatherIconMapBig.put("21d", R.drawable.f1_sun_thunderstorm_b4);
        weatherIconMapBig.put("21m", R.drawable.f1_sun_thunderstorm_b4);
        weatherIconMapBig.put("21n", R.drawable.f1_night_thunderstorm_b4);
        weatherIconMapBig.put("22", R.drawable.f1_thunderstorm_b4);
        weatherIconMapBig.put("23", R.drawable.f1_thunderstorm_b4);
        weatherIconMapBig.put("24", R.drawable.f1_thunderstorm_b4);
        weatherIconMapBig.put("25d", R.drawable.f1_sun_thunderstorm_b4);
        weatherIconMapBig.put("25n", R.drawable.f1_night_thunderstorm_b4);
        weatherIconMapBig.put("26d", R.drawable.f1_sun_thunderstorm_b4);
        weatherIconMapBig.put("26n", R.drawable.f1_night_thunderstorm_b4);
        weatherIconMapBig.put("27d", R.drawable.f1_sun_thunderstorm_b4);
        weatherIconMapBig.put("27n", R.drawable.f1_night_thunderstorm_b4);
        weatherIconMapBig.put("28", R.drawable.f1_snow_b4);
        weatherIconMapBig.put("29", R.drawable.f1_snow_b4);
        weatherIconMapBig.put("30", R.drawable.f1_thunderstorm_b4);
        weatherIconMapBig.put("31", R.drawable.f1_thunderstorm_b4);
        weatherIconMapBig.put("32", R.drawable.f1_thunderstorm_b4);
        weatherIconMapBig.put("33", R.drawable.f1_snow_b4);
        weatherIconMapBig.put("34", R.drawable.f1_snow_b4);
        weatherIconMapBig.put("40", R.drawable.f1_sun_rain_b4);
        weatherIconMapBig.put("41d", R.drawable.f1_sun_rain_b4);
        weatherIconMapBig.put("41n", R.drawable.f1_night_rain_b4);
        weatherIconMapBig.put("42", R.drawable.f1_sun_rain_b4);
        weatherIconMapBig.put("43", R.drawable.f1_sun_rain_b4);
        weatherIconMapBig.put("44d", R.drawable.f1_sun_snow_b4);
        weatherIconMapBig.put("44n", R.drawable.f1_night_snow_b4);
        weatherIconMapBig.put("45d", R.drawable.f1_sun_snow_b4);
        weatherIconMapBig.put("45n", R.drawable.f1_night_snow_b4);
        weatherIconMapBig.put("46", R.drawable.f1_rain_b4);
        weatherIconMapBig.put("47", R.drawable.f1_rain_b4);
        weatherIconMapBig.put("48", R.drawable.f1_rain_b4);
        weatherIconMapBig.put("49", R.drawable.f1_snow_b4);
        weatherIconMapBig.put("50", R.drawable.f1_snow_b4);
    }

    /**
     * String: 01d = Icon code for Day Icon
     * 01n = Icon code for Night Icon
     * ...
     */
    private void initWeatherIconMap() {
        // Builds the small-size table; each key here also appears in the big table with the
        // matching _b4 drawable.
        weatherIconMap = new HashMap<>();

        // The "01d" entry is also the fallback for any code that misses, so removing it would let
        // getWeatherIcon return null.
        weatherIconMap.put("01d", R.drawable.f1_sun_b);
        weatherIconMap.put("01n", R.drawable.f1_moon_b);
        weatherIconMap.put("02d", R.drawable.f1_cloudy_b);
        weatherIconMap.put("02n", R.drawable.f1_night_cloudy_b);
        weatherIconMap.put("03d", R.drawable.f1_cloudy_b);
        weatherIconMap.put("03n", R.drawable.f1_night_cloudy_b);
        weatherIconMap.put("04", R.drawable.f1_cloud_b);
        weatherIconMap.put("05d", R.drawable.f1_sun_rain_b);
        weatherIconMap.put("05n", R.drawable.f1_night_rain_b);
        weatherIconMap.put("06d", R.drawable.f1_sun_thunderstorm_b);
        weatherIconMap.put("06n", R.drawable.f1_night_thunderstorm_b);
        weatherIconMap.put("07d", R.drawable.f1_snow_rain_b);
        weatherIconMap.put("07n", R.drawable.f1_snow_rain_b);
        weatherIconMap.put("08d", R.drawable.f1_sun_snow_b);
        weatherIconMap.put("08n", R.drawable.f1_night_snow_b);
        weatherIconMap.put("09", R.drawable.f1_rain_b);
        weatherIconMap.put("10", R.drawable.f1_rain_b);
        weatherIconMap.put("11", R.drawable.f1_thunderstorm_b);
        weatherIconMap.put("12", R.drawable.f1_snow_rain_b);
        weatherIconMap.put("13", R.drawable.f1_snow_b);
        weatherIconMap.put("14", R.drawable.f1_snow_b);
        weatherIconMap.put("15", R.drawable.f1_cloud_b);
        weatherIconMap.put("16", R.drawable.f1_cloud_b);
        weatherIconMap.put("17", R.drawable.f1_cloud_b);
        weatherIconMap.put("18", R.drawable.f1_cloud_b);
        weatherIconMap.put("19", R.drawable.f1_cloud_b);
        weatherIconMap.put("20d", R.drawable.f1_sun_thunderstorm_b);
        weatherIconMap.put("20m", R.drawable.f1_sun_thunderstorm_b);
        weatherIconMap.put("20n", R.drawable.f1_night_thunderstorm_b);
        weatherIconMap.put("21d", R.drawable.f1_sun_thunderstorm_b);
        weatherIconMap.put("21m", R.drawable.f1_sun_thunderstorm_b);
        weatherIconMap.put("21n", R.drawable.f1_night_thunderstorm_b);
        weatherIconMap.put("22", R.drawable.f1_thunderstorm_b);
        weatherIconMap.put("23", R.drawable.f1_thunderstorm_b);
        weatherIconMap.put("24", R.drawable.f1_thunderstorm_b);
        weatherIconMap.put("25d", R.drawable.f1_sun_thunderstorm_b);
        weatherIconMap.put("25n", R.drawable.f1_night_thunderstorm_b);
        weatherIconMap.put("26d", R.drawable.f1_sun_thunderstorm_b);
        weatherIconMap.put("26n", R.drawable.f1_night_thunderstorm_b);
        weatherIconMap.put("27d", R.drawable.f1_sun_thunderstorm_b);
        weatherIconMap.put("27n", R.drawable.f1_night_thunderstorm_b);
        weatherIconMap.put("28", R.drawable.f1_snow_b);
        weatherIconMap.put("29", R.drawable.f1_snow_b);
        weatherIconMap.put("30", R.drawable.f1_thunderstorm_b);
        weatherIconMap.put("31", R.drawable.f1_thunderstorm_b);
        weatherIconMap.put("32", R.drawable.f1_thunderstorm_b);
        weatherIconMap.put("33", R.drawable.f1_snow_b);
        weatherIconMap.put("34", R.drawable.f1_snow_b);
        weatherIconMap.put("40", R.drawable.f1_sun_rain_b);
        weatherIconMap.put("41d", R.drawable.f1_sun_rain_b);
        weatherIconMap.put("41n", R.drawable.f1_night_rain_b);
        weatherIconMap.put("42", R.drawable.f1_sun_rain_b);
        weatherIconMap.put("43", R.drawable.f1_sun_rain_b);
        weatherIconMap.put("44d", R.drawable.f1_sun_snow_b);
        weatherIconMap.put("44n", R.drawable.f1_night_snow_b);
        weatherIconMap.put("45d", R.drawable.f1_sun_snow_b);
        weatherIconMap.put("45n", R.drawable.f1_night_snow_b);
        weatherIconMap.put("46", R.drawable.f1_rain_b);
        weatherIconMap.put("47", R.drawable.f1_rain_b);
        weatherIconMap.put("48", R.drawable.f1_rain_b);
        weatherIconMap.put("49", R.drawable.f1_snow_b);
        weatherIconMap.put("50", R.drawable.f1_snow_b);
    }

    /**
     * Get Weather Icon Resource from String (icon code (ie. 01d = sunny, or 01n=sunny night
     * Unknown codes fall back to the icon for 01d.
     *
     * @param icon      Icon code string (ie. 01d = sunny, or 01n=sunny night)
     * @param big       big Icon or small
     * @param nightTime true to use the night variant of the icon, false for the day variant
     * @return  Integer Icon resourceId
     */
    @Override
    public Integer getWeatherIcon(String icon, boolean big, boolean nightTime) {

        // String.replace swaps every occurrence of the letter, so the flag, not the suffix the
        // caller sent, decides the variant: "02d" with nightTime true becomes "02n", and "01n"
        // with nightTime false becomes "01d".
        if (icon != null) {
            // A null icon skips the swap; HashMap.get(null) then returns null and the fallback to
            // "01d" applies.
            if (nightTime)
                icon = icon.replace("d", "n");
            else
                icon = icon.replace("n", "d");
        }

        // Stays null only until one of the two branches below assigns it.
        Integer result = null;

        // Both branches work the same way and differ only in the table they read, so a miss in
        // either size falls back to the "01d" icon of that same size.
        if (big) {
            result = weatherIconMapBig.get(icon);
            if (result == null)
                result = weatherIconMapBig.get("01d");
        }
        else {
            // For example, an unknown code "99d" with nightTime true becomes "99n", misses, and
            // resolves to the small sun icon stored under "01d".
            result = weatherIconMap.get(icon);
            if (result == null)
                result = weatherIconMap.get("01d");
        }

        // Never null while both tables contain "01d", which both init methods always insert.
        return result;
    }

}
