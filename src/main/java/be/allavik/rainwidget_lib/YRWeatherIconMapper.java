/*
 * Maps weather condition codes such as "01d", "04" or "20m" to Android drawable resource ids, with
 * one table for the large icon set and one for the regular set. A single instance, created lazily
 * under a class lock, fills both static tables in its constructor, and after that the tables are
 * only read. A lookup first rewrites the code's day or night letter to match the requested time of
 * day. It then picks a table by the large flag and falls back to the "01d" entry when the code is
 * absent, so callers always get a non-null id.
 */
package be.allavik.rainwidget_lib;

import java.util.HashMap;
import java.util.Map;

public class YRWeatherIconMapper implements WeatherIconMapper {
	/**
	 * Sole instance, assigned only inside the synchronized block of getWeatherIconMapper.
	 */
	private static YRWeatherIconMapper weatherIconMapper = null;
	/**
	 * Holds the "_b4" drawables. It is static but filled by the instance constructor, so it stays
	 * null until getWeatherIconMapper has been called once.
	 */
	private static Map<String, Integer> weatherIconMapBig;
	/**
	 * Holds the "_b" drawables and uses the same keys as weatherIconMapBig.
	 */
	private static Map<String, Integer> weatherIconMap;

	
	public static YRWeatherIconMapper getWeatherIconMapper(){
		// Locking on the class object makes the null check and the creation one atomic step, so
		// two threads calling at the same time cannot each build an instance and refill the shared
		// static tables.
		synchronized (YRWeatherIconMapper.class) {
			if( weatherIconMapper == null ) weatherIconMapper = new YRWeatherIconMapper();
			return weatherIconMapper;
		}
	}
	/**
	 * Private, so the getter is the only way in and the tables are built exactly once. The two
	 * init calls write separate tables, so their order does not matter.
	 */
	private YRWeatherIconMapper(){
		initWeatherIconMap();
		initWeatherIconBigMap();
	}
	/**
	 * Keys without a letter, such as "04" or "09", give one icon for any time of day, while keys
	 * ending in d or n come in day and night pairs. The "20m" and "21m" entries are reached only
	 * when a caller passes them directly, because the rewrite in getWeatherIcon never produces an
	 * m.
	 */
	private void initWeatherIconBigMap(){
		weatherIconMapBig = new HashMap<String, Integer>();
		weatherIconMapBig.put("01d", R.drawable.yr_01d_b4);
		weatherIconMapBig.put("01n", R.drawable.yr_01n_b4);
		weatherIconMapBig.put("02d", R.drawable.yr_02d_b4);
		weatherIconMapBig.put("02n", R.drawable.yr_02n_b4);
		weatherIconMapBig.put("03d", R.drawable.yr_03d_b4);
		weatherIconMapBig.put("03n", R.drawable.yr_03n_b4);
		weatherIconMapBig.put("04", R.drawable.yr_04_b4);
		weatherIconMapBig.put("05d", R.drawable.yr_05d_b4);
		weatherIconMapBig.put("05n", R.drawable.yr_05n_b4);
		weatherIconMapBig.put("06d", R.drawable.yr_06d_b4);
		weatherIconMapBig.put("06n", R.drawable.yr_06n_b4);
		weatherIconMapBig.put("07d", R.drawable.yr_07d_b4);
		weatherIconMapBig.put("07n", R.drawable.yr_07n_b4);
		weatherIconMapBig.put("08d", R.drawable.yr_08d_b4);
		weatherIconMapBig.put("08n", R.drawable.yr_08n_b4);
		weatherIconMapBig.put("09", R.drawable.yr_09_b4);
		weatherIconMapBig.put("10", R.drawable.yr_10_b4);
		weatherIconMapBig.put("11", R.drawable.yr_11_b4);
		weatherIconMapBig.put("12", R.drawable.yr_12_b4);
		weatherIconMapBig.put("13", R.drawable.yr_13_b4);
		weatherIconMapBig.put("14", R.drawable.yr_14_b4);
		weatherIconMapBig.put("15", R.drawable.yr_15_b4);
		weatherIconMapBig.put("16", R.drawable.yr_16_b4);
		weatherIconMapBig.put("17", R.drawable.yr_17_b4);
		weatherIconMapBig.put("18", R.drawable.yr_18_b4);
		weatherIconMapBig.put("19", R.drawable.yr_19_b4);
		weatherIconMapBig.put("20d", R.drawable.yr_20d_b4);
		weatherIconMapBig.put("20m", R.drawable.yr_20m_b4);
		weatherIconMapBig.put("20n", R.drawable.yr_20n_b4);
		weatherIconMapBig.put("21d", R.drawable.yr_21d_b4);
		weatherIconMapBig.put("21m", R.drawable.yr_21m_b4);
		weatherIconMapBig.put("21n", R.drawable.yr_21n_b4);
		weatherIconMapBig.put("22", R.drawable.yr_22_b4);
		weatherIconMapBig.put("23", R.drawable.yr_23_b4);
		// codes without an own drawable reuse a similar icon
		weatherIconMapBig.put("24", R.drawable.yr_23_b4);
		weatherIconMapBig.put("25d", R.drawable.yr_06d_b4);
		weatherIconMapBig.put("25n", R.drawable.yr_06n_b4);
		weatherIconMapBig.put("26d", R.drawable.yr_06d_b4);
		weatherIconMapBig.put("26n", R.drawable.yr_06n_b4);
		weatherIconMapBig.put("27d", R.drawable.yr_06d_b4);
		weatherIconMapBig.put("27n", R.drawable.yr_06n_b4);
		weatherIconMapBig.put("28", R.drawable.yr_14_b4);
		weatherIconMapBig.put("29", R.drawable.yr_14_b4);
		weatherIconMapBig.put("30", R.drawable.yr_11_b4);
		weatherIconMapBig.put("31", R.drawable.yr_11_b4);
		weatherIconMapBig.put("32", R.drawable.yr_11_b4);
		weatherIconMapBig.put("33", R.drawable.yr_14_b4);
		weatherIconMapBig.put("34", R.drawable.yr_14_b4);
		weatherIconMapBig.put("40", R.drawable.yr_05d_b4);
		weatherIconMapBig.put("41d", R.drawable.yr_05d_b4);
		weatherIconMapBig.put("41n", R.drawable.yr_05n_b4);
		weatherIconMapBig.put("42", R.drawable.yr_05d_b4);
		weatherIconMapBig.put("43", R.drawable.yr_05d_b4);
		weatherIconMapBig.put("44d", R.drawable.yr_08d_b4);
		weatherIconMapBig.put("44n", R.drawable.yr_08n_b4);
		weatherIconMapBig.put("45d", R.drawable.yr_08d_b4);
		weatherIconMapBig.put("45n", R.drawable.yr_08n_b4);
		weatherIconMapBig.put("46", R.drawable.yr_09_b4);
		weatherIconMapBig.put("47", R.drawable.yr_09_b4);
		weatherIconMapBig.put("48", R.drawable.yr_09_b4);
		weatherIconMapBig.put("49", R.drawable.yr_13_b4);
		weatherIconMapBig.put("50", R.drawable.yr_13_b4);
	}
	/**
	 * Must keep the same key set as initWeatherIconBigMap. Otherwise a code would show its own
	 * icon at one size and the clear-sky fallback at the other.
	 */
	private void initWeatherIconMap(){
		weatherIconMap = new HashMap<String, Integer>();
		weatherIconMap.put("01d", R.drawable.yr_01d_b);
		weatherIconMap.put("01n", R.drawable.yr_01n_b);
		weatherIconMap.put("02d", R.drawable.yr_02d_b);
		weatherIconMap.put("02n", R.drawable.yr_02n_b);
		weatherIconMap.put("03d", R.drawable.yr_03d_b);
		weatherIconMap.put("03n", R.drawable.yr_03n_b);
		weatherIconMap.put("04", R.drawable.yr_04_b);
		weatherIconMap.put("05d", R.drawable.yr_05d_b);
		weatherIconMap.put("05n", R.drawable.yr_05n_b);
		weatherIconMap.put("06d", R.drawable.yr_06d_b);
		weatherIconMap.put("06n", R.drawable.yr_06n_b);
		weatherIconMap.put("07d", R.drawable.yr_07d_b);
		weatherIconMap.put("07n", R.drawable.yr_07n_b);
		weatherIconMap.put("08d", R.drawable.yr_08d_b);
		weatherIconMap.put("08n", R.drawable.yr_08n_b);
		weatherIconMap.put("09", R.drawable.yr_09_b);
		weatherIconMap.put("10", R.drawable.yr_10_b);
		weatherIconMap.put("11", R.drawable.yr_11_b);
		weatherIconMap.put("12", R.drawable.yr_12_b);
		weatherIconMap.put("13", R.drawable.yr_13_b);
		weatherIconMap.put("14", R.drawable.yr_14_b);
		weatherIconMap.put("15", R.drawable.yr_15_b);
		weatherIconMap.put("16", R.drawable.yr_16_b);
		weatherIconMap.put("17", R.drawable.yr_17_b);
		weatherIconMap.put("18", R.drawable.yr_18_b);
		weatherIconMap.put("19", R.drawable.yr_19_b);
		weatherIconMap.put("20d", R.drawable.yr_20d_b);
		weatherIconMap.put("20m", R.drawable.yr_20m_b);
		weatherIconMap.put("20n", R.drawable.yr_20n_b);
		weatherIconMap.put("21d", R.drawable.yr_21d_b);
		weatherIconMap.put("21m", R.drawable.yr_21m_b);
		weatherIconMap.put("21n", R.drawable.yr_21n_b);
		weatherIconMap.put("22", R.drawable.yr_22_b);
		weatherIconMap.put("23", R.drawable.yr_23_b);
		// codes without an own drawable reuse a similar icon
		weatherIconMap.put("24", R.drawable.yr_23_b);
		weatherIconMap.put("25d", R.drawable.yr_06d_b);
		weatherIconMap.put("25n", R.drawable.yr_06n_b);
		weatherIconMap.put("26d", R.drawable.yr_06d_b);
		weatherIconMap.put("26n", R.drawable.yr_06n_b);
		weatherIconMap.put("27d", R.drawable.yr_06d_b);
		weatherIconMap.put("27n", R.drawable.yr_06n_b);
		weatherIconMap.put("28", R.drawable.yr_14_b);
		weatherIconMap.put("29", R.drawable.yr_14_b);
		weatherIconMap.put("30", R.drawable.yr_11_b);
		weatherIconMap.put("31", R.drawable.yr_11_b);
		weatherIconMap.put("32", R.drawable.yr_11_b);
		weatherIconMap.put("33", R.drawable.yr_14_b);
		weatherIconMap.put("34", R.drawable.yr_14_b);
		weatherIconMap.put("40", R.drawable.yr_05d_b);
		weatherIconMap.put("41d", R.drawable.yr_05d_b);
		weatherIconMap.put("41n", R.drawable.yr_05n_b);
		weatherIconMap.put("42", R.drawable.yr_05d_b);
		weatherIconMap.put("43", R.drawable.yr_05d_b);
		weatherIconMap.put("44d", R.drawable.yr_08d_b);
		weatherIconMap.put("44n", R.drawable.yr_08n_b);
		weatherIconMap.put("45d", R.drawable.yr_08d_b);
		weatherIconMap.put("45n", R.drawable.yr_08n_b);
		weatherIconMap.put("46", R.drawable.yr_09_b);
		weatherIconMap.put("47", R.drawable.yr_09_b);
		weatherIconMap.put("48", R.drawable.yr_09_b);
		weatherIconMap.put("49", R.drawable.yr_13_b);
		weatherIconMap.put("50", R.drawable.yr_13_b);
	}
	
	/**
	 * Example: "25d" with night true becomes "25n", and with large false it returns yr_06n_b. "04"
	 * has no d or n, so it stays "04" for either value of night. String.replace changes every
	 * occurrence of the letter, which is harmless here because each key has at most one letter.
	 * The else belongs to the inner if (night), so a null name skips both rewrites.
	 */
	@Override
	public Integer getWeatherIcon(String iconName, boolean large, boolean night) {
		// switch the day/night suffix to match the requested time of day
		if( iconName != null ) 
			if( night )	iconName = iconName.replace("d", "n");
			else iconName = iconName.replace("n", "d");
		// HashMap.get returns null here for a null name or for a code missing from the table, such
		// as "99".
		Integer iconId =   ( large ? weatherIconMapBig : weatherIconMap ).get(iconName);
		// unknown codes fall back to the clear sky icon
		if( iconId == null ) iconId =   ( large ? weatherIconMapBig : weatherIconMap ).get("01d");
		// The fallback key is the day code even for night requests, so an unknown code at night
		// still yields the day clear-sky icon.
		return iconId;
	}

}
