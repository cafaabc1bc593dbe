package be.allavik.weather.business.util;

import be.allavik.weather.business.yr.WeatherForecastYR;

public class WeatherForecastUtil {

	/**
	 * Calculates the "feel like" or "real feel" temperature
	 */
	public static double calculateFeelLikeTemperature(final WeatherForecastYR weatherforecast) {
		final double temperature = weatherforecast.getTemperature();
		final double windSpeed = weatherforecast.getWindSpeed();

		// Above 10 degrees, or with less wind than the 4.8 km/h (wind speed is in m/s) that the
		// wind-chill formula holds from, the air temperature is returned as is. Otherwise the wind
		// is factored in.
		if (temperature > 10 || windSpeed < 4.8 / 3.6) {
			return temperature;
		} else {
			return calculateFeelLikeTemperatureJAGTIMethod(temperature, windSpeed);
		}
	}

	private static double calculateFeelLikeTemperatureJAGTIMethod(final double temperature, final double windSpeed) {
		// For temperature 0 and windSpeed 10, 10^0.16 ≈ 1.445, so the result is 13.12 - 20.17 ≈
		// -7.05.
		return 0.6215 * temperature + 13.12 - 13.96 * Math.pow(windSpeed, 0.16) + 0.4867 * temperature* Math.pow(windSpeed, 0.16);
	}

}
