/*
 * Turns weather symbol codes such as "01d", "04" or "20m" into drawable ids of the gn icon set, in
 * a small or a big size. The private constructor runs once, through the synchronized
 * getWeatherIconMapper(). It fills two static HashMaps by calling put for each code with a row
 * index into ICONS_SMALL_BIG. After that, getWeatherIcon only reads the maps: it first makes the
 * code's day/night letter agree with the request, then falls back to the sunny icon when the code
 * is not known.
 */
package be.allavik.rainwidget_lib;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps weather icon codes to drawable resource ids for the gn icon set, in a small (_b) and a big
 * (_b4) size. Only one instance exists, created lazily by getWeatherIconMapper().
 */
public class GoogleNowWeatherIconMapper implements WeatherIconMapper {

	/**
	 * The shared instance, created by getWeatherIconMapper() while it holds the class lock.
	 */
	private static GoogleNowWeatherIconMapper weatherIconMapper = null;
	private static Map<String, Integer> weatherIconMapBig;
	/**
	 * The maps are static but are created and filled in the constructor, so they stay null until
	 * the first getWeatherIconMapper() call.
	 */
	private static Map<String, Integer> weatherIconMap;

	/**
	 * Each row is an icon code, its small drawable and its big drawable. Both maps are filled from
	 * these rows, so they always hold the same keys.
	 */
	private static final int[][] ICONS_SMALL_BIG = {
		{ R.drawable.gn_sunny_b, R.drawable.gn_sunny_b4 },
		{ R.drawable.gn_clear_night_b, R.drawable.gn_clear_night_b4 },
		{ R.drawable.gn_partly_cloudy_b, R.drawable.gn_partly_cloudy_b4 },
		{ R.drawable.gn_partly_cloudy_night_b, R.drawable.gn_partly_cloudy_night_b4 },
		{ R.drawable.gn_cloudy_b, R.drawable.gn_cloudy_b4 },
		{ R.drawable.gn_showers_b, R.drawable.gn_showers_b4 },
		{ R.drawable.gn_showers_night_b, R.drawable.gn_showers_night_b4 },
		{ R.drawable.gn_rain_b, R.drawable.gn_rain_b4 },
		{ R.drawable.gn_heavy_rain_b, R.drawable.gn_heavy_rain_b4 },
		{ R.drawable.gn_thunderstorm_b, R.drawable.gn_thunderstorm_b4 },
		{ R.drawable.gn_sleet_b, R.drawable.gn_sleet_b4 },
		{ R.drawable.gn_snow_b, R.drawable.gn_snow_b4 },
		{ R.drawable.gn_snow_showers_b, R.drawable.gn_snow_showers_b4 },
		{ R.drawable.gn_snow_showers_night_b, R.drawable.gn_snow_showers_night_b4 },
		{ R.drawable.gn_fog_b, R.drawable.gn_fog_b4 },
	};
	/**
	 * Each constant is a row index into ICONS_SMALL_BIG, so its value must equal that row's
	 * position; for example FOG = 14 is the fifteenth row. A new icon needs a new row and a new
	 * number that match.
	 */
	private static final int SUNNY = 0, CLEAR_NIGHT = 1, PARTLY_CLOUDY = 2, PARTLY_CLOUDY_NIGHT = 3,
			CLOUDY = 4, SHOWERS = 5, SHOWERS_NIGHT = 6, RAIN = 7, HEAVY_RAIN = 8, THUNDERSTORM = 9,
			SLEET = 10, SNOW = 11, SNOW_SHOWERS = 12, SNOW_SHOWERS_NIGHT = 13, FOG = 14;

	public static GoogleNowWeatherIconMapper getWeatherIconMapper(){
		synchronized (GoogleNowWeatherIconMapper.class) {
			if( weatherIconMapper == null ) weatherIconMapper = new GoogleNowWeatherIconMapper();
			return weatherIconMapper;
		}
	}
	/**
	 * The static maps are assigned here, and this runs for the one instance only. Both maps are
	 * created before the first put, because put writes into them.
	 */
	private GoogleNowWeatherIconMapper(){
		weatherIconMap = new HashMap<String, Integer>();
		weatherIconMapBig = new HashMap<String, Integer>();
		put("01d", SUNNY); put("01n", CLEAR_NIGHT);
		put("02d", PARTLY_CLOUDY); put("02n", PARTLY_CLOUDY_NIGHT);
		put("03d", PARTLY_CLOUDY); put("03n", PARTLY_CLOUDY_NIGHT);
		// Codes with no letter, such as "04", are stored bare. The day/night swap leaves them
		// unchanged, because they contain no 'd' or 'n'.
		put("04", CLOUDY);
		put("05d", SHOWERS); put("05n", SHOWERS_NIGHT);
		put("06d", THUNDERSTORM); put("06n", THUNDERSTORM);
		put("07d", SLEET); put("07n", SLEET);
		put("08d", SNOW_SHOWERS); put("08n", SNOW_SHOWERS_NIGHT);
		put("09", RAIN); put("10", HEAVY_RAIN); put("11", THUNDERSTORM); put("12", SLEET);
		put("13", SNOW); put("14", THUNDERSTORM); put("15", FOG);
		// The letter 'm' is not touched by the swap, so "20m" and "21m" are looked up as they
		// stand, whether the request is for day or night.
		put("20d", THUNDERSTORM); put("20m", THUNDERSTORM); put("20n", THUNDERSTORM);
		put("21d", THUNDERSTORM); put("21m", THUNDERSTORM); put("21n", THUNDERSTORM);
		put("22", THUNDERSTORM); put("23", THUNDERSTORM); put("24", THUNDERSTORM);
		put("25d", THUNDERSTORM); put("25n", THUNDERSTORM); put("26d", THUNDERSTORM); put("26n", THUNDERSTORM);
		put("27d", THUNDERSTORM); put("27n", THUNDERSTORM);
		put("28", THUNDERSTORM); put("29", THUNDERSTORM); put("30", THUNDERSTORM); put("31", THUNDERSTORM);
		put("32", THUNDERSTORM); put("33", THUNDERSTORM); put("34", THUNDERSTORM);
		put("40", SHOWERS); put("41d", SHOWERS); put("41n", SHOWERS_NIGHT); put("42", SLEET); put("43", SLEET);
		put("44d", SNOW_SHOWERS); put("44n", SNOW_SHOWERS_NIGHT); put("45d", SNOW_SHOWERS); put("45n", SNOW_SHOWERS_NIGHT);
		put("46", RAIN); put("47", SLEET); put("48", SLEET); put("49", SNOW); put("50", SNOW);
	}

	/**
	 * Both maps are filled from the same row, so they always hold the same codes.
	 */
	private static void put(String code, int icon){
		weatherIconMap.put(code, ICONS_SMALL_BIG[icon][0]);
		weatherIconMapBig.put(code, ICONS_SMALL_BIG[icon][1]);
	}

	@Override
	public Integer getWeatherIcon(String iconName, boolean large, boolean night) {
		// switch the day/night suffix to match the requested time of day
		if( iconName != null )
			if( night )	iconName = iconName.replace("d", "n");
			else iconName = iconName.replace("n", "d");
		// Worked example: "05d" with night true becomes "05n", which maps to the small or big
		// showers-night drawable. A code that is null or unknown gives null here.
		Integer iconId =   ( large ? weatherIconMapBig : weatherIconMap ).get(iconName);
		// unknown codes fall back to the clear sky icon
		if( iconId == null ) iconId =   ( large ? weatherIconMapBig : weatherIconMap ).get("01d");
		// Never null: "01d" is stored in both maps, so an unknown or null code ends on the sunny
		// drawable, even at night.
		return iconId;
	}

}
