/*
 * Turns weather symbol codes such as "01d", "20m" or "24" into Android drawable resource ids, with
 * one map for normal icons and one for big ones. The only way to get an instance is
 * getWeatherIconMapper, which builds a single one whose constructor fills both static maps.
 * getWeatherIcon then forces the code's day or night suffix from its night flag, picks a map by
 * its big flag, and falls back to the "01d" entry for unknown codes. Codes from "24" upward mostly
 * reuse the ids of earlier codes instead of having drawables of their own.
 */
package be.allavik.rainwidget_lib;

import java.util.HashMap;
import java.util.Map;

public class YRWeatherIconMapperGrayMoonIcons implements WeatherIconMapper {
	/**
	 * Both maps are static and shared by every caller; they stay null until the first
	 * getWeatherIconMapper call runs the constructor, and are never changed after that.
	 */
	private static Map<String, Integer> weatherIconMap = null;
	private static Map<String, Integer> weatherIconMapBig = null;

	/**
	 * The single instance; it is read and written only while holding the class lock in
	 * getWeatherIconMapper.
	 */
	private static YRWeatherIconMapperGrayMoonIcons weatherIconMapper = null;

	private YRWeatherIconMapperGrayMoonIcons() {
		initWeatherIconMap();
		initWeatherIconBigMap();
	}

	public static YRWeatherIconMapperGrayMoonIcons getWeatherIconMapper() {
		// The null check and the construction both sit inside the lock, so two threads asking at
		// the same time cannot each build an instance and refill the shared maps.
		synchronized (YRWeatherIconMapperGrayMoonIcons.class) {
			if(weatherIconMapper == null) {
				weatherIconMapper = new YRWeatherIconMapperGrayMoonIcons();
			}
			return weatherIconMapper;
		}
	}

	/**
	 * Fills the big map with the drawables whose names end in _b4. Each day code ending in d has a
	 * night code ending in n, because getWeatherIcon swaps those suffixes and would otherwise
	 * miss.
	 */
	private void initWeatherIconBigMap() {
		weatherIconMapBig = new HashMap<String, Integer>();

		//populate the map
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
		// From here on, entries copy ids from earlier keys with get, so those keys must already be
		// in the map. If one were moved below its alias, the alias would store null, and a lookup
		// such as "24" would then fall back to the "01d" icon.
		weatherIconMapBig.put("24", weatherIconMapBig.get("23"));
		weatherIconMapBig.put("25d", weatherIconMapBig.get("06d"));
		weatherIconMapBig.put("25n", weatherIconMapBig.get("06n"));
		weatherIconMapBig.put("26d", weatherIconMapBig.get("06d"));
		weatherIconMapBig.put("26n", weatherIconMapBig.get("06n"));
		weatherIconMapBig.put("27d", weatherIconMapBig.get("06d"));
		weatherIconMapBig.put("27n", weatherIconMapBig.get("06n"));
		weatherIconMapBig.put("28", weatherIconMapBig.get("14"));
		weatherIconMapBig.put("29", weatherIconMapBig.get("14"));
		weatherIconMapBig.put("30", weatherIconMapBig.get("11"));
		weatherIconMapBig.put("31", weatherIconMapBig.get("11"));
		weatherIconMapBig.put("32", weatherIconMapBig.get("11"));
		weatherIconMapBig.put("33", weatherIconMapBig.get("14"));
		weatherIconMapBig.put("34", weatherIconMapBig.get("14"));
		weatherIconMapBig.put("40", weatherIconMapBig.get("05d"));
		weatherIconMapBig.put("41d", weatherIconMapBig.get("05d"));
		weatherIconMapBig.put("41n", weatherIconMapBig.get("05n"));
		weatherIconMapBig.put("42", weatherIconMapBig.get("05d"));
		weatherIconMapBig.put("43", weatherIconMapBig.get("05d"));
		weatherIconMapBig.put("44d", weatherIconMapBig.get("08d"));
		weatherIconMapBig.put("44n", weatherIconMapBig.get("08n"));
		weatherIconMapBig.put("45d", weatherIconMapBig.get("08d"));
		weatherIconMapBig.put("45n", weatherIconMapBig.get("08n"));
		weatherIconMapBig.put("46", weatherIconMapBig.get("09"));
		weatherIconMapBig.put("47", weatherIconMapBig.get("09"));
		weatherIconMapBig.put("48", weatherIconMapBig.get("09"));
		weatherIconMapBig.put("49", weatherIconMapBig.get("13"));
		weatherIconMapBig.put("50", weatherIconMapBig.get("13"));
	}

	/**
	 * Fills the normal map. Day codes use the _b drawables, while night codes up to "21n" use the
	 * _gray variants.
	 */
	private void initWeatherIconMap() {

		weatherIconMap = new HashMap<String, Integer>();

		//populate the map
		weatherIconMap.put("01d", R.drawable.yr_01d_b);
		weatherIconMap.put("01n", R.drawable.yr_01n_b_gray);
		weatherIconMap.put("02d", R.drawable.yr_02d_b);
		weatherIconMap.put("02n", R.drawable.yr_02n_b_gray);
		weatherIconMap.put("03d", R.drawable.yr_03d_b);
		weatherIconMap.put("03n", R.drawable.yr_03n_b_gray);		
		weatherIconMap.put("04", R.drawable.yr_04_b);
		weatherIconMap.put("05d", R.drawable.yr_05d_b);
		weatherIconMap.put("05n", R.drawable.yr_05n_b_gray);
		weatherIconMap.put("06d", R.drawable.yr_06d_b);
		weatherIconMap.put("06n", R.drawable.yr_06n_b_gray);
		weatherIconMap.put("07d", R.drawable.yr_07d_b);
		weatherIconMap.put("07n", R.drawable.yr_07n_b_gray);
		weatherIconMap.put("08d", R.drawable.yr_08d_b);
		weatherIconMap.put("08n", R.drawable.yr_08n_b_gray);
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
		weatherIconMap.put("20n", R.drawable.yr_20n_b_gray);

		weatherIconMap.put("21d", R.drawable.yr_21d_b);
		weatherIconMap.put("21m", R.drawable.yr_21m_b);
		weatherIconMap.put("21n", R.drawable.yr_21n_b_gray);
		weatherIconMap.put("22", R.drawable.yr_22_b);
		weatherIconMap.put("23", R.drawable.yr_23_b);
		weatherIconMap.put("24", weatherIconMap.get("23"));
		weatherIconMap.put("25d", weatherIconMap.get("06d"));
		// "25n" stores yr_06n_b directly, whereas get("06n") would copy the _gray id. So "25n"
		// shows a different drawable than "06n" does here. "26n", "27n", "41n", "44n" and "45n"
		// follow the same pattern, unlike in the big map.
		weatherIconMap.put("25n", R.drawable.yr_06n_b);
		weatherIconMap.put("26d", weatherIconMap.get("06d"));
		weatherIconMap.put("26n", R.drawable.yr_06n_b);
		weatherIconMap.put("27d", weatherIconMap.get("06d"));
		weatherIconMap.put("27n", R.drawable.yr_06n_b);
		weatherIconMap.put("28", weatherIconMap.get("14"));
		weatherIconMap.put("29", weatherIconMap.get("14"));
		weatherIconMap.put("30", weatherIconMap.get("11"));
		weatherIconMap.put("31", weatherIconMap.get("11"));
		weatherIconMap.put("32", weatherIconMap.get("11"));
		weatherIconMap.put("33", weatherIconMap.get("14"));
		weatherIconMap.put("34", weatherIconMap.get("14"));
		weatherIconMap.put("40", weatherIconMap.get("05d"));
		weatherIconMap.put("41d", weatherIconMap.get("05d"));
		weatherIconMap.put("41n", R.drawable.yr_05n_b);
		weatherIconMap.put("42", weatherIconMap.get("05d"));
		weatherIconMap.put("43", weatherIconMap.get("05d"));
		weatherIconMap.put("44d", weatherIconMap.get("08d"));
		weatherIconMap.put("44n", R.drawable.yr_08n_b);
		weatherIconMap.put("45d", weatherIconMap.get("08d"));
		weatherIconMap.put("45n", R.drawable.yr_08n_b);
		weatherIconMap.put("46", weatherIconMap.get("09"));
		weatherIconMap.put("47", weatherIconMap.get("09"));
		weatherIconMap.put("48", weatherIconMap.get("09"));
		weatherIconMap.put("49", weatherIconMap.get("13"));
		weatherIconMap.put("50", weatherIconMap.get("13"));
	}

	/**
	 * The night flag overrides whatever suffix the code carries. For example, "03d" with night
	 * true becomes "03n", and "25n" with night false becomes "25d". Codes without d or n, such as
	 * "04" or "20m", pass through unchanged. replace swaps every matching character, which is
	 * harmless because no key holds more than one letter. A null code skips the swap, and HashMap
	 * accepts a null key, so the lookup simply returns null.
	 */
	@Override
	public Integer getWeatherIcon(String icon, boolean big, boolean night) {
		if(icon != null) {
			if (night) {
				icon = icon.replace("d", "n");
			} else {
				icon = icon.replace("n", "d");
			}
		}

		// The big flag alone chooses which map is read. Both maps hold the same set of keys, so a
		// code found in one is found in the other.
		Integer weatherIcon = (big) ? weatherIconMapBig.get(icon) : weatherIconMap.get(icon);
		// Unknown codes take this branch, including null and gaps in the key range such as "35",
		// since keys jump from "34" to "40". The fallback is always the "01d" entry, even when
		// night is true.
		if (weatherIcon == null) {
			return (big) ? weatherIconMapBig.get("01d") : weatherIconMap.get("01d");
		}
		return weatherIcon;
	}
}
