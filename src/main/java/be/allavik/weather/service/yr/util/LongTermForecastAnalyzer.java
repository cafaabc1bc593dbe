package be.allavik.weather.service.yr.util;

import be.allavik.weather.business.yr.LongTermForecast;
import be.allavik.weather.business.yr.WeatherForecastYR;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Sums a time-ordered forecast list into day forecasts.
 */
public class LongTermForecastAnalyzer {

	/**
	 * One LongTermForecast per local day (UTC time plus utcOffsetHours), in the order of the
	 * list, so today comes first: the lowest and highest temperature, the sum of the
	 * precipitation, and the symbol of the forecast nearest to noon in its day variant. Each
	 * day's date is held in a GMT Calendar at 00:00, which is how the big widget prints it.
	 */
	public static List<LongTermForecast> analyzeForecastsYR(List<WeatherForecastYR> forecasts, int utcOffsetHours) {
		List<LongTermForecast> longTermForecasts = new ArrayList<LongTermForecast>();
		LongTermForecast day = null;
		int hoursFromNoon = 0;
		for (WeatherForecastYR forecast : forecasts) {
			Calendar localDay = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			localDay.setTimeInMillis(forecast.getForecastTime().getTimeInMillis() + utcOffsetHours * 3600000L);
			int distanceToNoon = Math.abs(localDay.get(Calendar.HOUR_OF_DAY) - 12);
			localDay.set(Calendar.HOUR_OF_DAY, 0);
			localDay.set(Calendar.MINUTE, 0);
			localDay.set(Calendar.SECOND, 0);
			localDay.set(Calendar.MILLISECOND, 0);

			if (day == null || day.getCal().getTimeInMillis() != localDay.getTimeInMillis()) {
				day = new LongTermForecast(localDay, forecast.getTemperature(), forecast.getTemperature(), 0);
				longTermForecasts.add(day);
				hoursFromNoon = Integer.MAX_VALUE;
			}
			day.setMinTemperature(Math.min(day.getMinTemperature(), forecast.getTemperature()));
			day.setMaxTemperature(Math.max(day.getMaxTemperature(), forecast.getTemperature()));
			day.setPrecipSum(day.getPrecipSum() + forecast.getPrecip());
			if (distanceToNoon < hoursFromNoon && forecast.getWeatherSymbolVar() != null) {
				hoursFromNoon = distanceToNoon;
				day.setWeatherSymbolVar(forecast.getWeatherSymbolVar().replace('n', 'd'));
			}
		}
		return longTermForecasts;
	}
}
