/*
 * Builds a complete forecast for a coordinate by combining two met.no requests: the sun API for
 * sunrise and sunset, and the locationforecast API for the time series. Each public overload
 * stores fresh connection factories in the instance fields and then runs the private
 * getWeatherForecast. That method fetches sun data first and passes it to
 * YRDetailedWeatherForecastService so day and night can be decided. It then attaches the same
 * sunrise and sunset as the forecast location. Because the factories live in fields, calls on one
 * instance share them.
 */
package be.allavik.weather.service.yr;

import be.allavik.connection.ConnectionFactory;
import be.allavik.connection.HttpUrlConnectionFactory;
import be.allavik.location.business.sunrise.SunMoonData;
import be.allavik.location.service.sunrise.YRSunrise30Service;
import be.allavik.weather.business.WeatherForecastLocation;
import be.allavik.weather.business.yr.WeatherForecast;
import be.allavik.weather.service.WeatherForecastService;

public class YRForecastLocationService implements WeatherForecastService {

	private ConnectionFactory sunMoonAPIConnectionFactory;
	private ConnectionFactory yrAPIConnectionFactory;

    public YRForecastLocationService() {
    }

    /**
     * retrieveSunMoonData must return non-null data, since sunrise and sunset are read from it
     * directly. The detailed service never returns null, so the location can always be attached.
     */
    private WeatherForecast getWeatherForecast() {

    	YRSunrise30Service yrSunrise = new YRSunrise30Service();
        yrSunrise.setConnectionFactory(sunMoonAPIConnectionFactory);
        SunMoonData sunMoonData = yrSunrise.retrieveSunMoonData();

        
        YRDetailedWeatherForecastService yrDetailedWeatherForecastService = new YRDetailedWeatherForecastService();
        yrDetailedWeatherForecastService.setConnectionFactory(yrAPIConnectionFactory);

        WeatherForecast weatherForecast = yrDetailedWeatherForecastService.getWeatherForecast(sunMoonData);

        WeatherForecastLocation weatherForecastLocation = new WeatherForecastLocation();
        weatherForecastLocation.setSunRise(sunMoonData.getSunrise());
        weatherForecastLocation.setSunSet(sunMoonData.getSunset());

        weatherForecast.setForecastLocation(weatherForecastLocation);

        return weatherForecast;
    }

	/**
	 * Factories set earlier through setSunMoonAPI or setYRAPI are replaced by both overloads
	 * before use.
	 */
	@Override
	public WeatherForecast getWeatherForecast(float latitude, float longitude, float offset) {

        this.yrAPIConnectionFactory = new HttpUrlConnectionFactory(
            YRUrlAPI.buildForecastUrl(latitude, longitude)
        );
        this.sunMoonAPIConnectionFactory = new HttpUrlConnectionFactory(
            YRUrlAPI.buildSunMoonAPI30Url(latitude, longitude, offset)
        );

        return getWeatherForecast();
	}

	/**
	 * Same as the three-argument overload, but the forecast URL also carries altitude.
	 */
	@Override
	public WeatherForecast getWeatherForecast(float latitude, float longitude, int altitude, float offset) {
        
        this.yrAPIConnectionFactory = new HttpUrlConnectionFactory(
            YRUrlAPI.buildForecastUrl(latitude, longitude, altitude)
        );
        this.sunMoonAPIConnectionFactory = new HttpUrlConnectionFactory(
            YRUrlAPI.buildSunMoonAPI30Url(latitude, longitude, offset)
        );

        return getWeatherForecast();
	}

    public void setSunMoonAPI(ConnectionFactory sunMoonAPIConnectionFactory) {
        this.sunMoonAPIConnectionFactory = sunMoonAPIConnectionFactory;
    }

    public void setYRAPI(ConnectionFactory yrAPIConnectionFactory) {
        this.yrAPIConnectionFactory = yrAPIConnectionFactory;
    }

}
