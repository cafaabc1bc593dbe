/*
 * Maps weather code strings to drawable resource ids for white icons, in a regular size and a
 * large size. A lazily created singleton fills two static hash maps in its constructor, and after
 * that the maps are only read. getWeatherIcon first forces the code's day or night letter to match
 * the night flag. It then looks the code up in the map chosen by the big flag and falls back to
 * the "01d" entry when nothing matches.
 */
package be.allavik.rainwidget_lib;

import java.util.HashMap;
import java.util.Map;

/**
 * Class that returns the correct white Climacon icon for the weathercode
 */
public class ClimaconWhiteWeatherIconMapper implements WeatherIconMapper {
    /**
     * Single shared instance, created by the first call to getWeatherIconMapper and reused by
     * every later call.
     */
    private static ClimaconWhiteWeatherIconMapper weatherIconMapper = null;

    /**
     * Regular-size icons keyed by code; keys are two digits, sometimes followed by a d, n or m
     * letter. The field is static but is filled by the private constructor, so it stays null until
     * getWeatherIconMapper has run once.
     */
    private static Map<String, Integer> weatherIconMap = null;
    /**
     * Large-size icons, holding the same key set as weatherIconMap but pointing to the _b4
     * drawables instead of the _b ones.
     */
    private static Map<String, Integer> weatherIconMapBig = null;

    /**
     * Both maps must be filled here because getWeatherIcon dereferences whichever map the big flag
     * selects without a null check.
     */
    private ClimaconWhiteWeatherIconMapper() {
        initWeatherIconMap();
        initWeatherIconBigMap();
    }

    public static ClimaconWhiteWeatherIconMapper getWeatherIconMapper() {
        // Locking on the class object makes two threads that race on the first call build only one
        // instance, so the maps are filled once; every call, including later ones, takes this
        // lock.
        synchronized (ClimaconWhiteWeatherIconMapper.class) {
            if (weatherIconMapper == null) {
                weatherIconMapper = new ClimaconWhiteWeatherIconMapper();
            }
            return weatherIconMapper;
        }
    }

    /**
     * This map contains the big icons for the different weather codes.
     */
    private void initWeatherIconBigMap() {
        // Many codes reuse another code's drawable: 22-24, 28, 29, 33 and 34 use the 14 icon,
        // 25-27 use 06, 30-32 use 11, 40-43 use 05, 44-45 use 08, 46-48 use 09, and 49-50 use 13.
        weatherIconMapBig = new HashMap<>();
        weatherIconMapBig.put("01d", R.drawable.white_climacons_01d_b4);
        weatherIconMapBig.put("01n", R.drawable.white_climacons_01n_b4);
        weatherIconMapBig.put("02d", R.drawable.white_climacons_02d_b4);
        weatherIconMapBig.put("02n", R.drawable.white_climacons_02n_b4);
        weatherIconMapBig.put("03d", R.drawable.white_climacons_03d_b4);
        weatherIconMapBig.put("03n", R.drawable.white_climacons_03n_b4);
        // Keys without a d or n letter, like "04", are untouched by the day/night rewrite in
        // getWeatherIcon, so they match whatever the night flag is.
        weatherIconMapBig.put("04", R.drawable.white_climacons_04_b4);
        weatherIconMapBig.put("05d", R.drawable.white_climacons_05d_b4);
        weatherIconMapBig.put("05n", R.drawable.white_climacons_05n_b4);
        weatherIconMapBig.put("06d", R.drawable.white_climacons_06d_b4);
        weatherIconMapBig.put("06n", R.drawable.white_climacons_06n_b4);
        weatherIconMapBig.put("07d", R.drawable.white_climacons_07d_b4);
        weatherIconMapBig.put("07n", R.drawable.white_climacons_07n_b4);
        weatherIconMapBig.put("08d", R.drawable.white_climacons_08d_b4);
        weatherIconMapBig.put("08n", R.drawable.white_climacons_08n_b4);
        weatherIconMapBig.put("09", R.drawable.white_climacons_09_b4);
        weatherIconMapBig.put("10", R.drawable.white_climacons_10_b4);
        weatherIconMapBig.put("11", R.drawable.white_climacons_11_b4);
        weatherIconMapBig.put("12", R.drawable.white_climacons_12_b4);
        weatherIconMapBig.put("13", R.drawable.white_climacons_13_b4);
        weatherIconMapBig.put("14", R.drawable.white_climacons_14_b4);
        weatherIconMapBig.put("15", R.drawable.white_climacons_15_b4);
        weatherIconMapBig.put("16", R.drawable.white_climacons_16_b4);
        weatherIconMapBig.put("17", R.drawable.white_climacons_17_b4);
        weatherIconMapBig.put("18", R.drawable.white_climacons_18_b4);
        weatherIconMapBig.put("19", R.drawable.white_climacons_19_b4);
        weatherIconMapBig.put("20d", R.drawable.white_climacons_20d_b4);
        // Only codes 20 and 21 have an m variant; the rewrite in getWeatherIcon never changes the
        // letter m, so "20m" reaches this entry unchanged for either night value.
        weatherIconMapBig.put("20m", R.drawable.white_climacons_20m_b4);
        weatherIconMapBig.put("20n", R.drawable.white_climacons_20n_b4);
        weatherIconMapBig.put("21d", R.drawable.white_climacons_21d_b4);
        weatherIconMapBig.put("21m", R.drawable.white_climacons_21m_b4);
        weatherIconMapBig.put("21n", R.drawable.white_climacons_21n_b4);
        weatherIconMapBig.put("22", R.drawable.white_climacons_14_b4);
        weatherIconMapBig.put("23", R.drawable.white_climacons_14_b4);
        weatherIconMapBig.put("24", R.drawable.white_climacons_14_b4);
        weatherIconMapBig.put("25d", R.drawable.white_climacons_06d_b4);
        weatherIconMapBig.put("25n", R.drawable.white_climacons_06n_b4);
        weatherIconMapBig.put("26d", R.drawable.white_climacons_06d_b4);
        weatherIconMapBig.put("26n", R.drawable.white_climacons_06n_b4);
        weatherIconMapBig.put("27d", R.drawable.white_climacons_06d_b4);
        weatherIconMapBig.put("27n", R.drawable.white_climacons_06n_b4);
        weatherIconMapBig.put("28", R.drawable.white_climacons_14_b4);
        weatherIconMapBig.put("29", R.drawable.white_climacons_14_b4);
        weatherIconMapBig.put("30", R.drawable.white_climacons_11_b4);
        weatherIconMapBig.put("31", R.drawable.white_climacons_11_b4);
        weatherIconMapBig.put("32", R.drawable.white_climacons_11_b4);
        weatherIconMapBig.put("33", R.drawable.white_climacons_14_b4);
        weatherIconMapBig.put("34", R.drawable.white_climacons_14_b4);
        weatherIconMapBig.put("40", R.drawable.white_climacons_05d_b4);
        weatherIconMapBig.put("41d", R.drawable.white_climacons_05d_b4);
        weatherIconMapBig.put("41n", R.drawable.white_climacons_05n_b4);
        weatherIconMapBig.put("42", R.drawable.white_climacons_05d_b4);
        weatherIconMapBig.put("43", R.drawable.white_climacons_05d_b4);
        weatherIconMapBig.put("44d", R.drawable.white_climacons_08d_b4);
        weatherIconMapBig.put("44n", R.drawable.white_climacons_08n_b4);
        weatherIconMapBig.put("45d", R.drawable.white_climacons_08d_b4);
        weatherIconMapBig.put("45n", R.drawable.white_climacons_08n_b4);
        weatherIconMapBig.put("46", R.drawable.white_climacons_09_b4);
        weatherIconMapBig.put("47", R.drawable.white_climacons_09_b4);
        weatherIconMapBig.put("48", R.drawable.white_climacons_09_b4);
        weatherIconMapBig.put("49", R.drawable.white_climacons_13_b4);
        weatherIconMapBig.put("50", R.drawable.white_climacons_13_b4);
    }

    private void initWeatherIconMap() {
        // Mirrors initWeatherIconBigMap key for key; a key added to only one of the two maps makes
        // the other size fall back to the "01d" icon for that code.
        weatherIconMap = new HashMap<>();
        weatherIconMap.put("01d", R.drawable.white_climacons_01d_b);
        weatherIconMap.put("01n", R.drawable.white_climacons_01n_b);
        weatherIconMap.put("02d", R.drawable.white_climacons_02d_b);
        weatherIconMap.put("02n", R.drawable.white_climacons_02n_b);
        weatherIconMap.put("03d", R.drawable.white_climacons_03d_b);
        weatherIconMap.put("03n", R.drawable.white_climacons_03n_b);
        weatherIconMap.put("04", R.drawable.white_climacons_04_b);
        weatherIconMap.put("05d", R.drawable.white_climacons_05d_b);
        weatherIconMap.put("05n", R.drawable.white_climacons_05n_b);
        weatherIconMap.put("06d", R.drawable.white_climacons_06d_b);
        weatherIconMap.put("06n", R.drawable.white_climacons_06n_b);
        weatherIconMap.put("07d", R.drawable.white_climacons_07d_b);
        weatherIconMap.put("07n", R.drawable.white_climacons_07n_b);
        weatherIconMap.put("08d", R.drawable.white_climacons_08d_b);
        weatherIconMap.put("08n", R.drawable.white_climacons_08n_b);
        weatherIconMap.put("09", R.drawable.white_climacons_09_b);
        weatherIconMap.put("10", R.drawable.white_climacons_10_b);
        weatherIconMap.put("11", R.drawable.white_climacons_11_b);
        weatherIconMap.put("12", R.drawable.white_climacons_12_b);
        weatherIconMap.put("13", R.drawable.white_climacons_13_b);
        weatherIconMap.put("14", R.drawable.white_climacons_14_b);
        weatherIconMap.put("15", R.drawable.white_climacons_15_b);
        weatherIconMap.put("16", R.drawable.white_climacons_16_b);
        weatherIconMap.put("17", R.drawable.white_climacons_17_b);
        weatherIconMap.put("18", R.drawable.white_climacons_18_b);
        weatherIconMap.put("19", R.drawable.white_climacons_19_b);
        weatherIconMap.put("20d", R.drawable.white_climacons_20d_b);
        weatherIconMap.put("20m", R.drawable.white_climacons_20m_b);
        weatherIconMap.put("20n", R.drawable.white_climacons_20n_b);
        weatherIconMap.put("21d", R.drawable.white_climacons_21d_b);
        weatherIconMap.put("21m", R.drawable.white_climacons_21m_b);
        weatherIconMap.put("21n", R.drawable.white_climacons_21n_b);
        weatherIconMap.put("22", R.drawable.white_climacons_14_b);
        weatherIconMap.put("23", R.drawable.white_climacons_14_b);
        weatherIconMap.put("24", R.drawable.white_climacons_14_b);
        weatherIconMap.put("25d", R.drawable.white_climacons_06d_b);
        weatherIconMap.put("25n", R.drawable.white_climacons_06n_b);
        weatherIconMap.put("26d", R.drawable.white_climacons_06d_b);
        weatherIconMap.put("26n", R.drawable.white_climacons_06n_b);
        weatherIconMap.put("27d", R.drawable.white_climacons_06d_b);
        weatherIconMap.put("27n", R.drawable.white_climacons_06n_b);
        weatherIconMap.put("28", R.drawable.white_climacons_14_b);
        weatherIconMap.put("29", R.drawable.white_climacons_14_b);
        weatherIconMap.put("30", R.drawable.white_climacons_11_b);
        weatherIconMap.put("31", R.drawable.white_climacons_11_b);
        weatherIconMap.put("32", R.drawable.white_climacons_11_b);
        weatherIconMap.put("33", R.drawable.white_climacons_14_b);
        weatherIconMap.put("34", R.drawable.white_climacons_14_b);
        weatherIconMap.put("40", R.drawable.white_climacons_05d_b);
        weatherIconMap.put("41d", R.drawable.white_climacons_05d_b);
        weatherIconMap.put("41n", R.drawable.white_climacons_05n_b);
        weatherIconMap.put("42", R.drawable.white_climacons_05d_b);
        weatherIconMap.put("43", R.drawable.white_climacons_05d_b);
        weatherIconMap.put("44d", R.drawable.white_climacons_08d_b);
        weatherIconMap.put("44n", R.drawable.white_climacons_08n_b);
        weatherIconMap.put("45d", R.drawable.white_climacons_08d_b);
        weatherIconMap.put("45n", R.drawable.white_climacons_08n_b);
        weatherIconMap.put("46", R.drawable.white_climacons_09_b);
        weatherIconMap.put("47", R.drawable.white_climacons_09_b);
        weatherIconMap.put("48", R.drawable.white_climacons_09_b);
        weatherIconMap.put("49", R.drawable.white_climacons_13_b);
        weatherIconMap.put("50", R.drawable.white_climacons_13_b);
    }

    /**
     * Function that returns the correct weather icon based on weathercode.
     *
     * @param weathercode weathercode for which we want the icon
     * @param big         we want a big icon
     * @param night       we want the night variant of the icon
     * @return icon resource
     */
    @Override
    public Integer getWeatherIcon(String weathercode, boolean big, boolean night) {
        // A null code skips the rewrite and goes straight to the lookup, where HashMap.get(null)
        // finds no entry, so the "01d" fallback is returned.
        if (weathercode != null) {
            // String.replace swaps every occurrence of the letter, so the night flag overrides
            // whatever suffix the code arrived with. For example, "01d" with night true becomes
            // "01n", and "01n" with night false becomes "01d". Codes with no d or n letter pass
            // through unchanged.
            if (night) {
                weathercode = weathercode.replace("d", "n");
            } else {
                weathercode = weathercode.replace("n", "d");
            }
        }
        // The big flag alone picks the map; both maps share one key set, so the same code resolves
        // in either size.
        Integer resource = big ? weatherIconMapBig.get(weathercode) : weatherIconMap.get(weathercode);
        // An unknown code such as "35" or "99" misses both maps, so the "01d" icon of the chosen
        // size is used instead. The night flag plays no part in this fallback, so "99" with night
        // true still yields the "01d" drawable rather than "01n".
        if (resource == null) {
            resource = big ? weatherIconMapBig.get("01d") : weatherIconMap.get("01d");
        }
        // The result is never null once the maps are filled, because both maps contain the "01d"
        // key used by the fallback.
        return resource;
    }
}
