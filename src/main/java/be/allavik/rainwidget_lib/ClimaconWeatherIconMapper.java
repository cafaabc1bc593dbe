/*
 * Translates weather icon codes into drawable resource ids, in a small and a big variant. A single
 * shared instance is created lazily under a class lock, and its constructor fills the two static
 * maps that getWeatherIcon reads. For each lookup, getWeatherIcon first rewrites the day/night
 * letter in the code to match the requested time of day, then reads the map for the requested
 * size, and falls back to the "01d" entry when the code is unknown. Many codes point to the same
 * drawable, so both maps are many-to-one.
 */
package be.allavik.rainwidget_lib;

import java.util.HashMap;
import java.util.Map;

/**
 * Factory om Weather Icon codes te vertalen naar Climacons Android Drawables.
 */

public class ClimaconWeatherIconMapper implements WeatherIconMapper {
    /**
     * The single instance, null until the first call of getWeatherIconMapper; after that it is
     * never replaced.
     */
    private static ClimaconWeatherIconMapper weatherIconMapper = null;

    /**
     * Small drawables keyed by icon code. The field is static but is assigned only in the
     * constructor, and it is read only through an instance, which exists only once the constructor
     * has run.
     */
    private static Map<String, Integer> weatherIconMap;
    /**
     * Big drawables keyed by the same codes as the small map, so a code resolves in both sizes or
     * in neither.
     */
    private static Map<String, Integer> weatherIconMapBig;

    /**
     * Private, so instances come only from getWeatherIconMapper; both maps are built exactly once,
     * when the singleton is first created.
     */
    private ClimaconWeatherIconMapper() {
        initWeatherIconMap();
        initWeatherIconBigMap();
    }

    /**
     * Singleton
     */
    public static ClimaconWeatherIconMapper getWeatherIconMapper(){
        // Locking on the class object means two threads racing on the first call cannot both
        // construct the mapper and overwrite the static maps. Every call takes the lock, even
        // after initialisation.
        synchronized (ClimaconWeatherIconMapper.class) { //thread safe
            if (weatherIconMapper == null) {
                weatherIconMapper = new ClimaconWeatherIconMapper();
            }
            return weatherIconMapper;
        }
    }

    /**
     * Vult de maps met overeenkomst tussen Weather Icon code en Drawable resource voor grote Icons
     */
    private void initWeatherIconBigMap() {
        // Keys are two digits with an optional suffix d, n or m. Codes without a suffix, such as
        // "04", have a single drawable that serves both day and night.
        weatherIconMapBig = new HashMap<String, Integer>();
        weatherIconMapBig.put("01d", R.drawable.climacons_01d_b4);
        weatherIconMapBig.put("01n", R.drawable.climacons_01n_b4);
        weatherIconMapBig.put("02d", R.drawable.climacons_02d_b4);
        weatherIconMapBig.put("02n", R.drawable.climacons_02n_b4);
        weatherIconMapBig.put("03d", R.drawable.climacons_03d_b4);
        weatherIconMapBig.put("03n", R.drawable.climacons_03n_b4);
        weatherIconMapBig.put("04", R.drawable.climacons_04_b4);
        weatherIconMapBig.put("05d", R.drawable.climacons_05d_b4);
        weatherIconMapBig.put("05n", R.drawable.climacons_05n_b4);
        weatherIconMapBig.put("06d", R.drawable.climacons_06d_b4);
        weatherIconMapBig.put("06n", R.drawable.climacons_06n_b4);
        weatherIconMapBig.put("07d", R.drawable.climacons_07d_b4);
        weatherIconMapBig.put("07n", R.drawable.climacons_07n_b4);
        weatherIconMapBig.put("08d", R.drawable.climacons_08d_b4);
        weatherIconMapBig.put("08n", R.drawable.climacons_08n_b4);
        weatherIconMapBig.put("09", R.drawable.climacons_09_b4);
        weatherIconMapBig.put("10", R.drawable.climacons_10_b4);
        weatherIconMapBig.put("11", R.drawable.climacons_11_b4);
        weatherIconMapBig.put("12", R.drawable.climacons_12_b4);
        weatherIconMapBig.put("13", R.drawable.climacons_13_b4);
        weatherIconMapBig.put("14", R.drawable.climacons_14_b4);
        weatherIconMapBig.put("15", R.drawable.climacons_15_b4);
        weatherIconMapBig.put("16", R.drawable.climacons_16_b4);
        weatherIconMapBig.put("17", R.drawable.climacons_17_b4);
        weatherIconMapBig.put("18", R.drawable.climacons_18_b4);
        weatherIconMapBig.put("19", R.drawable.climacons_19_b4);
        weatherIconMapBig.put("20d", R.drawable.climacons_20d_b4);
        weatherIconMapBig.put("20m", R.drawable.climacons_20m_b4);
        weatherIconMapBig.put("20n", R.drawable.climacons_20n_b4);
        weatherIconMapBig.put("21d", R.drawable.climacons_21d_b4);
        weatherIconMapBig.put("21m", R.drawable.climacons_21m_b4);
        weatherIconMapBig.put("21n", R.drawable.climacons_21n_b4);
        // Codes 22 to 24, 28, 29, 33 and 34 reuse drawable 14, while 25 to 27 reuse drawable 06
        // and keep their day or night suffix.
        weatherIconMapBig.put("22", R.drawable.climacons_14_b4);
        weatherIconMapBig.put("23", R.drawable.climacons_14_b4);
        weatherIconMapBig.put("24", R.drawable.climacons_14_b4);
        weatherIconMapBig.put("25d", R.drawable.climacons_06d_b4);
        weatherIconMapBig.put("25n", R.drawable.climacons_06n_b4);
        weatherIconMapBig.put("26d", R.drawable.climacons_06d_b4);
        weatherIconMapBig.put("26n", R.drawable.climacons_06n_b4);
        weatherIconMapBig.put("27d", R.drawable.climacons_06d_b4);
        weatherIconMapBig.put("27n", R.drawable.climacons_06n_b4);
        weatherIconMapBig.put("28", R.drawable.climacons_14_b4);
        weatherIconMapBig.put("29", R.drawable.climacons_14_b4);
        weatherIconMapBig.put("30", R.drawable.climacons_11_b4);
        weatherIconMapBig.put("31", R.drawable.climacons_11_b4);
        weatherIconMapBig.put("32", R.drawable.climacons_11_b4);
        weatherIconMapBig.put("33", R.drawable.climacons_14_b4);
        weatherIconMapBig.put("34", R.drawable.climacons_14_b4);
        // Codes 40 to 50 reuse earlier drawables. The unsuffixed "40", "42" and "43" take the day
        // variant 05d, so the requested time of day has no effect on them.
        weatherIconMapBig.put("40", R.drawable.climacons_05d_b4);
        weatherIconMapBig.put("41d", R.drawable.climacons_05d_b4);
        weatherIconMapBig.put("41n", R.drawable.climacons_05n_b4);
        weatherIconMapBig.put("42", R.drawable.climacons_05d_b4);
        weatherIconMapBig.put("43", R.drawable.climacons_05d_b4);
        weatherIconMapBig.put("44d", R.drawable.climacons_08d_b4);
        weatherIconMapBig.put("44n", R.drawable.climacons_08n_b4);
        weatherIconMapBig.put("45d", R.drawable.climacons_08d_b4);
        weatherIconMapBig.put("45n", R.drawable.climacons_08n_b4);
        weatherIconMapBig.put("46", R.drawable.climacons_09_b4);
        weatherIconMapBig.put("47", R.drawable.climacons_09_b4);
        weatherIconMapBig.put("48", R.drawable.climacons_09_b4);
        weatherIconMapBig.put("49", R.drawable.climacons_13_b4);
        weatherIconMapBig.put("50", R.drawable.climacons_13_b4);
    }

    /**
     * Vult de map met overeenkomst tussen Weather Icon code en Drawable resource
     */
    private void initWeatherIconMap() {
        // Holds the same keys and the same code-to-drawable pattern as the big map, with the small
        // "_b" drawables in place of the "_b4" ones.
        weatherIconMap = new HashMap<String, Integer>();
        weatherIconMap.put("01d", R.drawable.climacons_01d_b);
        weatherIconMap.put("01n", R.drawable.climacons_01n_b);
        weatherIconMap.put("02d", R.drawable.climacons_02d_b);
        weatherIconMap.put("02n", R.drawable.climacons_02n_b);
        weatherIconMap.put("03d", R.drawable.climacons_03d_b);
        weatherIconMap.put("03n", R.drawable.climacons_03n_b);
        weatherIconMap.put("04", R.drawable.climacons_04_b);
        weatherIconMap.put("05d", R.drawable.climacons_05d_b);
        weatherIconMap.put("05n", R.drawable.climacons_05n_b);
        weatherIconMap.put("06d", R.drawable.climacons_06d_b);
        weatherIconMap.put("06n", R.drawable.climacons_06n_b);
        weatherIconMap.put("07d", R.drawable.climacons_07d_b);
        weatherIconMap.put("07n", R.drawable.climacons_07n_b);
        weatherIconMap.put("08d", R.drawable.climacons_08d_b);
        weatherIconMap.put("08n", R.drawable.climacons_08n_b);
        weatherIconMap.put("09", R.drawable.climacons_09_b);
        weatherIconMap.put("10", R.drawable.climacons_10_b);
        weatherIconMap.put("11", R.drawable.climacons_11_b);
        weatherIconMap.put("12", R.drawable.climacons_12_b);
        weatherIconMap.put("13", R.drawable.climacons_13_b);
        weatherIconMap.put("14", R.drawable.climacons_14_b);
        weatherIconMap.put("15", R.drawable.climacons_15_b);
        weatherIconMap.put("16", R.drawable.climacons_16_b);
        weatherIconMap.put("17", R.drawable.climacons_17_b);
        weatherIconMap.put("18", R.drawable.climacons_18_b);
        weatherIconMap.put("19", R.drawable.climacons_19_b);
        weatherIconMap.put("20d", R.drawable.climacons_20d_b);
        weatherIconMap.put("20m", R.drawable.climacons_20m_b);
        weatherIconMap.put("20n", R.drawable.climacons_20n_b);
        weatherIconMap.put("21d", R.drawable.climacons_21d_b);
        weatherIconMap.put("21m", R.drawable.climacons_21m_b);
        weatherIconMap.put("21n", R.drawable.climacons_21n_b);
        weatherIconMap.put("22", R.drawable.climacons_14_b);
        weatherIconMap.put("23", R.drawable.climacons_14_b);
        weatherIconMap.put("24", R.drawable.climacons_14_b);
        weatherIconMap.put("25d", R.drawable.climacons_06d_b);
        weatherIconMap.put("25n", R.drawable.climacons_06n_b);
        weatherIconMap.put("26d", R.drawable.climacons_06d_b);
        weatherIconMap.put("26n", R.drawable.climacons_06n_b);
        weatherIconMap.put("27d", R.drawable.climacons_06d_b);
        weatherIconMap.put("27n", R.drawable.climacons_06n_b);
        weatherIconMap.put("28", R.drawable.climacons_14_b);
        weatherIconMap.put("29", R.drawable.climacons_14_b);
        weatherIconMap.put("30", R.drawable.climacons_11_b);
        weatherIconMap.put("31", R.drawable.climacons_11_b);
        weatherIconMap.put("32", R.drawable.climacons_11_b);
        weatherIconMap.put("33", R.drawable.climacons_14_b);
        weatherIconMap.put("34", R.drawable.climacons_14_b);
        weatherIconMap.put("40", R.drawable.climacons_05d_b);
        weatherIconMap.put("41d", R.drawable.climacons_05d_b);
        weatherIconMap.put("41n", R.drawable.climacons_05n_b);
        weatherIconMap.put("42", R.drawable.climacons_05d_b);
        weatherIconMap.put("43", R.drawable.climacons_05d_b);
        weatherIconMap.put("44d", R.drawable.climacons_08d_b);
        weatherIconMap.put("44n", R.drawable.climacons_08n_b);
        weatherIconMap.put("45d", R.drawable.climacons_08d_b);
        weatherIconMap.put("45n", R.drawable.climacons_08n_b);
        weatherIconMap.put("46", R.drawable.climacons_09_b);
        weatherIconMap.put("47", R.drawable.climacons_09_b);
        weatherIconMap.put("48", R.drawable.climacons_09_b);
        weatherIconMap.put("49", R.drawable.climacons_13_b);
        weatherIconMap.put("50", R.drawable.climacons_13_b);
    }

    /**
     * Returns Drawable resource gebaseerd op Weather Icon naam en grootte; onbekende codes geven het icon van "01d".
     * @param big = true aanvraag groot icon - false = klein icon
     * @param night = true nacht-icon - false = dag-icon
     */
    @Override
    public Integer getWeatherIcon(String weatherIcon, boolean big, boolean night) {
        // A null code skips the rewrite. HashMap.get(null) finds nothing here because no null key
        // is stored, so the lookup falls through to the default.
        if(weatherIcon != null) {
            if(night) {
                // String.replace swaps every "d" for "n", so "02d" becomes "02n". Codes with no
                // "d", such as "04" or "20m", pass through unchanged and keep their own entry.
                weatherIcon = weatherIcon.replace("d", "n");
            } else {
                // The mirror case: "05n" becomes "05d", so a night code asked for in daytime
                // resolves to its day drawable.
                weatherIcon = weatherIcon.replace("n", "d");
            }
        }

        // The big flag only chooses which map is read. The code rewritten above is used as the key
        // in both cases.
        Integer result = big ? weatherIconMapBig.get(weatherIcon) : weatherIconMap.get(weatherIcon);
        // Unknown codes and null both end here. For example, getWeatherIcon("99", false, true)
        // rewrites nothing, misses the small map and returns the small "01d" drawable, which is
        // the day icon even though night was requested.
        if (result == null) {
            result = big ? weatherIconMapBig.get("01d") : weatherIconMap.get("01d");
        }
        return result;
    }
}
