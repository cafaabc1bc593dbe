package be.allavik.weather.service;

import be.allavik.weather.business.yr.WeatherForecast;

/**
 * One forecast data source. offset is the location's UTC offset in hours.
 */
public interface WeatherForecastService {

	WeatherForecast getWeatherForecast(float latitude, float longitude, float offset);

	WeatherForecast getWeatherForecast(float latitude, float longitude, int altitude, float offset);
}
