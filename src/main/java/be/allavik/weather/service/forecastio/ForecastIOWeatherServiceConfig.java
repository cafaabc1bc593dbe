/*
 * Holds the key string passed to the forecast client's constructor.
 */
package be.allavik.weather.service.forecastio;

public class ForecastIOWeatherServiceConfig {
	protected static String API_KEY = "YOUR_FORECAST_IO_API_KEY";
}
