/*
 * Holds one mutable static API key setting for this package.
 */
package be.allavik.weather.service.openweathermap;

public class OpenWeatherMapWeatherServiceConfig {

	public static String API_KEY = "YOUR_OPENWEATHERMAP_API_KEY";
	
}
