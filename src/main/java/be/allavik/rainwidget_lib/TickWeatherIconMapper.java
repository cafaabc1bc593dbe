/*
 * Maps icon code strings such as "05n" to drawable resource ids, in a normal set and a big set
 * chosen per call. One instance is created lazily through getWeatherIconMapper, and its
 * constructor fills two static HashMaps once. getWeatherIcon first rewrites the code's day/night
 * letter to match the night flag. It then looks the code up in the map chosen by big and falls
 * back to the "01d" entry when nothing matches.
 */
package be.allavik.rainwidget_lib;

import java.util.HashMap;
import java.util.Map;

/**
 * The constructor is private, so callers get the one shared instance through getWeatherIconMapper.
 */
public class TickWeatherIconMapper implements WeatherIconMapper {

    /**
     * Set once, inside the class-level lock in getWeatherIconMapper, and never cleared.
     */
    private static TickWeatherIconMapper weatherIconMapper;

    /**
     * Normal-size icons keyed by code: "01d" to "08n" carry a d or n suffix, "20m" and "21m" carry
     * m, and the rest are bare two-digit codes. Written only during construction.
     */
    private static Map<String, Integer> weatherIconMap;
    /**
     * Holds the same keys as weatherIconMap, mapped to the big drawables; the two init methods
     * must be kept key for key in step.
     */
    private static Map<String, Integer> weatherIconMapBig;

    /**
     * The two fills are independent, so their order does not matter; both must finish before
     * getWeatherIcon can return a non-null result.
     */
    private TickWeatherIconMapper() {
        initWeatherIconMap();
        initWeatherIconBigMap();
    }

    public static TickWeatherIconMapper getWeatherIconMapper() {
        // Every call takes the lock, not just the first, so two threads that arrive together
        // cannot each build an instance and refill the static maps.
        synchronized (TickWeatherIconMapper.class) {
            if (weatherIconMapper == null) {
                weatherIconMapper = new TickWeatherIconMapper();
            }
            return weatherIconMapper;
        }
    }

    /**
     * The locals invalid, storm and scatteredDay are reassigned along the way, and each put takes
     * the value the local holds at that moment. Moving lines can therefore change which drawable a
     * code gets.
     */
    private void initWeatherIconBigMap() {
        // A fresh map replaces any previous one, but this runs only from the private constructor,
        // which the lock above allows just once.
        weatherIconMapBig = new HashMap<>();

        weatherIconMapBig.put("01d", R.drawable.t_weather_clear_b4);
        weatherIconMapBig.put("01n", R.drawable.t_weather_clear_night_b4);

        weatherIconMapBig.put("02d", R.drawable.t_weather_few_clouds_b4);
        weatherIconMapBig.put("02n", R.drawable.t_weather_few_clouds_night_b4);

        weatherIconMapBig.put("03d", R.drawable.t_weather_clouds_b4);
        weatherIconMapBig.put("03n", R.drawable.t_weather_clouds_night_b4);

        // Bare codes have no d or n, so the letter swap in getWeatherIcon leaves them unchanged
        // and they match by day and by night. A suffixed form such as "04d" is not a key, so it
        // falls back to the "01d" icon.
        weatherIconMapBig.put("04", R.drawable.t_overcast_b4);

        Integer dayRain = R.drawable.t_weather_rain_day_b4;
        Integer nightRain = R.drawable.t_weather_rain_night_b4;
        weatherIconMapBig.put("05d", dayRain);
        weatherIconMapBig.put("05n", nightRain);

        Integer dayStorm = R.drawable.t_weather_storm_day_b4;
        Integer nightStorm = R.drawable.t_weather_storm_night_b4;
        weatherIconMapBig.put("06d", dayStorm);
        weatherIconMapBig.put("06n", nightStorm);

        Integer snowRain = R.drawable.t_weather_snow_rain_b4;
        // Both suffixes share one drawable here, so the night flag makes no visible difference for
        // code 07.
        weatherIconMapBig.put("07d", snowRain);
        weatherIconMapBig.put("07n", snowRain);

        Integer scatteredDay = R.drawable.t_weather_snow_scattered_day_b4;
        Integer scatteredNight = R.drawable.t_weather_snow_scattered_night_b4;
        weatherIconMapBig.put("08d", scatteredDay);
        weatherIconMapBig.put("08n", scatteredNight);

        // From here scatteredDay holds the showers drawable. scatteredNight still holds the night
        // snow drawable and is reused below for "44n" and "45n".
        scatteredDay = R.drawable.t_weather_showers_scattered_day_b4;
        weatherIconMapBig.put("09", scatteredDay);
        weatherIconMapBig.put("10", scatteredDay);

        Integer storm = R.drawable.t_weather_storm_b4;
        weatherIconMapBig.put("11", storm);
        weatherIconMapBig.put("12", snowRain);

        Integer snow = R.drawable.t_weather_snow_b4;
        weatherIconMapBig.put("13", snow);
        weatherIconMapBig.put("14", snow);
        weatherIconMapBig.put("15",R.drawable.t_overcast_b4);
        weatherIconMapBig.put("16",R.drawable.t_weather_fog_b4);

        Integer invalid = R.drawable.t_weather_haze_b4;
        weatherIconMapBig.put("17", invalid);
        weatherIconMapBig.put("18", invalid);
        weatherIconMapBig.put("19", invalid);

        // The m keys are reached only by an id that already ends in m. The swap in getWeatherIcon
        // touches only d and n, so "20m" is looked up unchanged in both modes and always gets
        // dayStorm.
        weatherIconMapBig.put("20d", dayStorm);
        weatherIconMapBig.put("20m", dayStorm);
        weatherIconMapBig.put("20n", nightStorm);

        weatherIconMapBig.put("21d", dayStorm);
        weatherIconMapBig.put("21m", dayStorm);
        weatherIconMapBig.put("21n", nightStorm);

        // storm is set again to the value it already holds from code 11, so codes 22 to 24 share
        // code 11's icon.
        storm = R.drawable.t_weather_storm_b4;
        weatherIconMapBig.put("22", storm);
        weatherIconMapBig.put("23", storm);
        weatherIconMapBig.put("24", storm);

        weatherIconMapBig.put("25d", dayStorm);
        weatherIconMapBig.put("25n", nightStorm);

        weatherIconMapBig.put("26d", dayStorm);
        weatherIconMapBig.put("26n", nightStorm);

        weatherIconMapBig.put("27d", dayStorm);
        weatherIconMapBig.put("27n", nightStorm);

        // From here on, invalid is reassigned before each group. Codes 28, 29, 33, 34, 49 and 50
        // get snow, and codes 30 to 32 get storm, each taking the value invalid holds when it is
        // put.
        invalid = R.drawable.t_weather_snow_b4;
        weatherIconMapBig.put("28", invalid);
        weatherIconMapBig.put("29", invalid);

        invalid = R.drawable.t_weather_storm_b4;
        weatherIconMapBig.put("30", invalid);
        weatherIconMapBig.put("31", invalid);
        weatherIconMapBig.put("32", invalid);

        invalid = R.drawable.t_weather_snow_b4;
        weatherIconMapBig.put("33", invalid);
        weatherIconMapBig.put("34", invalid);

        // Only code 41 has a night variant in this group; 40, 42 and 43 are bare keys and always
        // show the day rain drawable.
        weatherIconMapBig.put("40", R.drawable.t_weather_rain_day_b4);
        weatherIconMapBig.put("41d", R.drawable.t_weather_rain_day_b4);
        weatherIconMapBig.put("41n", R.drawable.t_weather_rain_night_b4);
        weatherIconMapBig.put("42", R.drawable.t_weather_rain_day_b4);
        weatherIconMapBig.put("43", R.drawable.t_weather_rain_day_b4);

        // invalid now equals the original scatteredDay drawable from code 08. The night keys below
        // reuse scatteredNight, so 44 and 45 show the same pair as 08.
        invalid = R.drawable.t_weather_snow_scattered_day_b4;
        weatherIconMapBig.put("44d", invalid);
        weatherIconMapBig.put("44n", scatteredNight);

        weatherIconMapBig.put("45d", invalid);
        weatherIconMapBig.put("45n", scatteredNight);

        invalid = R.drawable.t_weather_showers_scattered_day_b4;
        weatherIconMapBig.put("46", invalid);
        weatherIconMapBig.put("47", invalid);
        weatherIconMapBig.put("48", invalid);

        invalid = R.drawable.t_weather_snow_b4;
        // Codes 35 to 39 have no entries, so they take the "01d" fallback in getWeatherIcon.
        weatherIconMapBig.put("49", invalid);
        weatherIconMapBig.put("50", invalid);
    }
    /**
     * Builds the normal-size map with the same keys, the same local reassignments and the same
     * resulting pairings as initWeatherIconBigMap. A key added to only one map makes the other
     * size fall back to "01d".
     */
    private void initWeatherIconMap() {
        weatherIconMap = new HashMap<>();

        weatherIconMap.put("01d", R.drawable.t_weather_clear_b);
        weatherIconMap.put("01n", R.drawable.t_weather_clear_night_b);

        weatherIconMap.put("02d", R.drawable.t_weather_few_clouds_b);
        weatherIconMap.put("02n", R.drawable.t_weather_few_clouds_night_b);

        weatherIconMap.put("03d", R.drawable.t_weather_clouds_b);
        weatherIconMap.put("03n", R.drawable.t_weather_clouds_night_b);

        weatherIconMap.put("04", R.drawable.t_overcast_b);

        Integer dayRain = R.drawable.t_weather_rain_day_b;
        Integer nightRain = R.drawable.t_weather_rain_night_b;
        weatherIconMap.put("05d", dayRain);
        weatherIconMap.put("05n", nightRain);

        Integer dayStorm = R.drawable.t_weather_storm_day_b;
        Integer nightStorm = R.drawable.t_weather_storm_night_b;
        weatherIconMap.put("06d", dayStorm);
        weatherIconMap.put("06n", nightStorm);

        Integer snowRain = R.drawable.t_weather_snow_rain_b;
        weatherIconMap.put("07d", snowRain);
        weatherIconMap.put("07n", snowRain);

        Integer scatteredDay = R.drawable.t_weather_snow_scattered_day_b;
        Integer scatteredNight = R.drawable.t_weather_snow_scattered_night_b;
        weatherIconMap.put("08d", scatteredDay);
        weatherIconMap.put("08n", scatteredNight);

        // As in the big map, scatteredDay switches to the showers drawable here, while
        // scatteredNight keeps the snow night drawable for "44n" and "45n".
        scatteredDay = R.drawable.t_weather_showers_scattered_day_b;
        weatherIconMap.put("09", scatteredDay);
        weatherIconMap.put("10", scatteredDay);

        Integer storm = R.drawable.t_weather_storm_b;
        weatherIconMap.put("11", storm);
        weatherIconMap.put("12", snowRain);

        Integer snow = R.drawable.t_weather_snow_b;
        weatherIconMap.put("13", snow);
        weatherIconMap.put("14", snow);
        weatherIconMap.put("15",R.drawable.t_overcast_b);
        weatherIconMap.put("16",R.drawable.t_weather_fog_b);

        Integer invalid = R.drawable.t_weather_haze_b;
        weatherIconMap.put("17", invalid);
        weatherIconMap.put("18", invalid);
        weatherIconMap.put("19", invalid);

        weatherIconMap.put("20d", dayStorm);
        weatherIconMap.put("20m", dayStorm);
        weatherIconMap.put("20n", nightStorm);

        weatherIconMap.put("21d", dayStorm);
        weatherIconMap.put("21m", dayStorm);
        weatherIconMap.put("21n", nightStorm);

        storm = R.drawable.t_weather_storm_b;
        weatherIconMap.put("22", storm);
        weatherIconMap.put("23", storm);
        weatherIconMap.put("24", storm);

        weatherIconMap.put("25d", dayStorm);
        weatherIconMap.put("25n", nightStorm);

        weatherIconMap.put("26d", dayStorm);
        weatherIconMap.put("26n", nightStorm);

        weatherIconMap.put("27d", dayStorm);
        weatherIconMap.put("27n", nightStorm);

        invalid = R.drawable.t_weather_snow_b;
        weatherIconMap.put("28", invalid);
        weatherIconMap.put("29", invalid);

        invalid = R.drawable.t_weather_storm_b;
        weatherIconMap.put("30", invalid);
        weatherIconMap.put("31", invalid);
        weatherIconMap.put("32", invalid);

        invalid = R.drawable.t_weather_snow_b;
        weatherIconMap.put("33", invalid);
        weatherIconMap.put("34", invalid);

        weatherIconMap.put("40", R.drawable.t_weather_rain_day_b);
        weatherIconMap.put("41d", R.drawable.t_weather_rain_day_b);
        weatherIconMap.put("41n", R.drawable.t_weather_rain_night_b);
        weatherIconMap.put("42", R.drawable.t_weather_rain_day_b);
        weatherIconMap.put("43", R.drawable.t_weather_rain_day_b);

        invalid = R.drawable.t_weather_snow_scattered_day_b;
        weatherIconMap.put("44d", invalid);
        weatherIconMap.put("44n", scatteredNight);

        weatherIconMap.put("45d", invalid);
        weatherIconMap.put("45n", scatteredNight);

        invalid = R.drawable.t_weather_showers_scattered_day_b;
        weatherIconMap.put("46", invalid);
        weatherIconMap.put("47", invalid);
        weatherIconMap.put("48", invalid);

        invalid = R.drawable.t_weather_snow_b;
        weatherIconMap.put("49", invalid);
        weatherIconMap.put("50", invalid);
    }

    @Override
    public Integer getWeatherIcon(String iconId, boolean big, boolean night) {
        // String.replace rewrites every occurrence, not just the suffix. When night is set, each
        // 'd' becomes 'n'; otherwise each 'n' becomes 'd', so a day call never looks up an
        // "n" key. For example, "05n" becomes "05d" and gets the day rain icon.
        if (iconId != null) {
            if (night) {
                iconId = iconId.replace("d", "n");
            } else {
                iconId = iconId.replace("n", "d");
            }
        }
        // A null id is left null, and no null key is stored. So null and unknown codes both fall
        // back to the "01d" entry of the chosen size, even when night is set.
        Integer weatherIcon = (big ? weatherIconMapBig : weatherIconMap).get(iconId);
        // Both maps hold "01d", so once the constructor has run this second lookup gives a
        // non-null id and the method never returns null.
        if (weatherIcon == null) weatherIcon = (big ? weatherIconMapBig : weatherIconMap).get("01d");
        return weatherIcon;
    }
}
