/*
 * Fetches a forecast for a coordinate and converts it into the application's WeatherForecast
 * model. getWeatherForecast first calls callForecastService, which stores the hourly and daily
 * views in instance fields. The two converters then read those fields, so they only give current
 * data after that call on the same instance. The hourly points become WeatherForecastYR entries
 * and the daily points become LongTermForecast entries. A separate sunrise/sunset lookup fills the
 * location, and any exception is printed and swallowed rather than thrown.
 */
package be.allavik.weather.service.forecastio;

import be.allavik.connection.HttpUrlConnectionFactory;
import be.allavik.location.business.sunrise.SunMoonData;
import be.allavik.location.service.sunrise.YRSunriseService;
import be.allavik.weather.business.WeatherForecastLocation;
import be.allavik.weather.business.WindObservation;
import be.allavik.weather.business.yr.LongTermForecast;
import be.allavik.weather.business.yr.WeatherForecast;
import be.allavik.weather.business.yr.WeatherForecastModelRun;
import be.allavik.weather.business.yr.WeatherForecastYR;
import be.allavik.weather.service.WeatherForecastService;
import be.allavik.weather.service.yr.YRUrlAPI;

import com.github.dvdme.ForecastIOLib.FIODaily;
import com.github.dvdme.ForecastIOLib.FIODataPoint;
import com.github.dvdme.ForecastIOLib.FIOHourly;
import com.github.dvdme.ForecastIOLib.ForecastIO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class ForecastIOWeatherService implements WeatherForecastService {
	private WeatherForecastModelRun dummyForecastModel;
	/**
	 * Replaced on every callForecastService call, so concurrent calls on one instance overwrite
	 * each other's data.
	 */
	private FIOHourly forecastIOHourly;
	private FIODaily forecastIODaily;
	private ForecastIO forecastIOService;
	
	private void callForecastService(float latitude, float longitude) {
		forecastIOService = new ForecastIO(ForecastIOWeatherServiceConfig.API_KEY);
		// SI units give Celsius temperatures and wind speed in metres per second, which the
		// Beaufort conversion below takes as input.
		forecastIOService.setUnits("si");
		forecastIOService.getForecast(String.valueOf(latitude), String.valueOf(longitude));
		forecastIOHourly = new FIOHourly(forecastIOService);	
		forecastIODaily = new FIODaily(forecastIOService);	
	}
	
	private String convertFIOForecastIconToWeatherSymbol(String forecastIOIconName, Double precip) {
		String result;
		// Removes double quotes so a quoted icon name compares equal to the bare names below.
		String icon = forecastIOIconName.replace("\"", "");
		if (icon.compareTo("clear-day") == 0) {
			result = "01d";
		} else if (icon.compareTo("clear-night") == 0) {
			result = "01n";
		} else if (icon.compareTo("rain") == 0) {
			// Below 2 mm/h is rain ("09"), from 2 on heavy rain ("10"). A null precip fails to
			// unbox only on the rain branch.
			if (precip < 2) {
				result = "09";
			} else {
				result = "10"; 
			}
		} else if (icon.compareTo("snow") == 0) {
			result = "13"; 
		} else if (icon.compareTo("sleet") == 0) {
			result = "12"; 
		} else if (icon.compareTo("wind") == 0) {
			result = "04";
		} else if (icon.compareTo("fog") == 0) {
			result = "04"; 
		} else if (icon.compareTo("cloudy") == 0) {
			result = "04";
		} else if (icon.compareTo("partly-cloudy-day") == 0) {
			result = "03d"; 
		} else if (icon.compareTo("partly-cloudy-night") == 0) {
			result = "03n"; 
		} else {
			// Any icon name not listed falls back to the plain cloudy symbol.
			result = "04";
		}
		
		return result;
	}
	
	private List<WeatherForecastYR> convertFIOForecastToWeatherForecast () {
		int hour;
		WeatherForecastYR forecastHour;
		FIODataPoint fioDP;
		List<WeatherForecastYR> forecasts = new ArrayList<WeatherForecastYR>(Math.max(0, forecastIOHourly.hours() - 1));
		// Starts at index 1, so the first hourly point is skipped and point n lands at list index
		// n-1. With hours() of 1 or less the list stays empty.
		for (hour = 1; hour <  forecastIOHourly.hours(); hour++) {
			fioDP = forecastIOHourly.getHour(hour);
			forecastHour = new WeatherForecastYR();
			forecastHour.setForecastTime(convertFIOTimeToCalendar(fioDP.time()));
			// Rounds to one decimal place: 12.345 becomes round(123.45) = 123, then 12.3.
			forecastHour.setTemperature(Math.round(fioDP.temperature() * 10) / 10d);
			forecastHour.setPrecip(fioDP.precipIntensity());
			forecastHour.setPressure(Math.round(fioDP.pressure() * 10) / 10d);
			forecastHour.setWindDirection(fioDP.windBearing());
			forecastHour.setWindSpeed(fioDP.windSpeed());
			forecastHour.setWindSpeedBeaufort(WindObservation.convertWindSpeedInMeterPerSecondToBeaufortScale(fioDP.windSpeed()));
			forecastHour.setWeatherSymbolVar(convertFIOForecastIconToWeatherSymbol(fioDP.icon(), fioDP.precipIntensity()));
			forecastHour.setDewpoint(fioDP.dewPoint());
			// Converts the fraction to a percentage: 0.65 becomes 65.0.
			forecastHour.setHumidity(fioDP.humidity() * 100);
			forecastHour.setAltitude(0);
			// Converts the fraction to a whole percentage: 0.425 gives 42.5, which rounds to 43.
			forecastHour.setCloudiness(Math.round((fioDP.cloudCover() * 100)));
			// Because hour rises by one each pass, inserting at hour - 1 always appends.
			forecasts.add(hour - 1, forecastHour);
		}
		return forecasts;
	}
	
	private List<LongTermForecast> convertFIOLongTermForecastToWeatherForecast () {
		int day;
		LongTermForecast forecastDay;
		FIODataPoint fioDP;
		List<LongTermForecast> forecasts = new ArrayList<LongTermForecast>(forecastIODaily.days());
		for (day = 0; day <  forecastIODaily.days(); day++) {
			fioDP = forecastIODaily.getDay(day);
			forecastDay = new LongTermForecast();
			forecastDay.setCal(convertFIOTimeToCalendar(fioDP.time()));
			forecastDay.setMaxTemperature(Math.round(fioDP.temperatureMax() * 10) / 10d);
			forecastDay.setMinTemperature(Math.round(fioDP.temperatureMin() * 10) / 10d);
			forecastDay.setPrecipSum(fioDP.precipIntensity());
			// Daily forecasts always use the day variant of the symbol
			forecastDay.setWeatherSymbolVar(convertFIOForecastIconToWeatherSymbol(fioDP.icon(), fioDP.precipIntensityMax()).replace('n', 'd'));
			forecasts.add(day, forecastDay);
		}
		return forecasts;
	}
	
	// Reads day, month, year, hour and minute from fixed positions in the time string
	private Calendar convertFIOTimeToCalendar(String fioTime) {
		Calendar time = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		// Expects positions 0-1 day, 3-4 month, 6-9 year, 11-12 hour, 14-15 minute. The month is
		// one-based in the string, while Calendar counts from 0, hence the - 1. Seconds and
		// milliseconds keep the values from getInstance.
		time.set(Integer.parseInt(fioTime.substring(6, 10)), 
				Integer.parseInt(fioTime.substring(3, 5))-1,
				Integer.parseInt(fioTime.substring(0, 2)),
				Integer.parseInt(fioTime.substring(11, 13)),
				Integer.parseInt(fioTime.substring(14, 16)));
		return time;
	}
	
	private WeatherForecast createWeatherForecast(List<WeatherForecastYR> forecasts, List<LongTermForecast> longTermForecasts) {
		WeatherForecast currentWeatherForecast = new WeatherForecast();
		currentWeatherForecast.setForecasts(forecasts);
		currentWeatherForecast.setLongTermForecasts(longTermForecasts);
		// Each forecast gets a freshly built model run.
		currentWeatherForecast.addForecastModelRun(getDummyForecastModel());
		return currentWeatherForecast;
	}
	       
	public WeatherForecastModelRun getDummyForecastModel() {
		// Built with an empty name, and its run date is then replaced by the current time in the
		// default zone.
		WeatherForecastModelRun dummyModel = new WeatherForecastModelRun("", Calendar.getInstance(TimeZone.getTimeZone("GMT")));
		dummyModel.setDateOfModelRun(Calendar.getInstance());
		return dummyModel;
	}
	
	private WeatherForecastLocation getWeatherForecastLocation(float latitude, float longitude, float offset) {
		WeatherForecastLocation location = new WeatherForecastLocation();
		YRSunriseService yrSunriseService = new YRSunriseService();
		// Sun data comes from a separate request built from the same coordinates and offset.
		yrSunriseService.setConnectionFactory(new HttpUrlConnectionFactory(YRUrlAPI.buildSunMoonAPIUrl(latitude, longitude, offset)));
		SunMoonData sunMoonData = yrSunriseService.retrieveSunMoonData();
		location.setSunRise(sunMoonData.getSunrise());
		location.setSunSet(sunMoonData.getSunset());		
		return location;
	}

	@Override
	public WeatherForecast getWeatherForecast(float latitude, float longitude, int altitude, float offset) {
		// Altitude is not used by this provider.
		return getWeatherForecast(latitude, longitude, offset);
	}

	@Override
	public WeatherForecast getWeatherForecast(float latitude, float longitude,
			float offset) {
		// Returned unchanged and empty if the forecast call or the hourly or daily conversion
		// throws.
		WeatherForecast forecast = new WeatherForecast();
		try {
			callForecastService(latitude, longitude);
			forecast = createWeatherForecast(convertFIOForecastToWeatherForecast(), convertFIOLongTermForecastToWeatherForecast());
			// Runs after the forecast lists are set, so a failure here still returns the hourly
			// and daily data, just without sunrise and sunset.
			forecast.setForecastLocation(getWeatherForecastLocation(latitude, longitude, offset));
		} catch (Exception e) {
			// Errors are only printed, and the caller gets no exception.
			e.printStackTrace();
		}
		
		return forecast;
	}
}
