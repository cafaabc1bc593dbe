package be.allavik.weather.service.openweathermap;

public final class OpenWeatherMapUrlAPI {

	private static final String FORECAST_URL_BASIS =
		"https://api.openweathermap.org/data/2.5/forecast?";

	private static final String UV_INDEX_URL_BASIS =
		"https://api.openweathermap.org/data/2.5/uvi?";

	/**
	 * Five-day forecast in three-hour steps, temperatures in Kelvin.
	 */
	public static String buildForecastUrl(float latitude, float longitude) {
		return FORECAST_URL_BASIS + "lat=" + latitude + "&lon=" + longitude
				+ "&appid=" + OpenWeatherMapWeatherServiceConfig.API_KEY;
	}

	/**
	 * Current UV index; the answer holds it as "value".
	 */
	public static String buildCurrentUVIndexUrl(float latitude, float longitude) {
		return UV_INDEX_URL_BASIS + "lat=" + latitude + "&lon=" + longitude
				+ "&appid=" + OpenWeatherMapWeatherServiceConfig.API_KEY;
	}
}
