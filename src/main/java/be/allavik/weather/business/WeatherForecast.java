/*
 * Mutable holder for one forecast day: date, minimum and maximum temperature, short and full
 * description, precipitation percentage and wind. Each field starts at a not-available value,
 * reusing WeatherObservation's sentinels for temperature and wind, so callers detect missing data
 * by comparing against them. toString gives the date on one line and the temperatures with the
 * full description on the next.
 */
package be.allavik.weather.business;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class WeatherForecast {
	
	/**
	 * Sentinel meaning no precipitation value was set.
	 */
	private static final double PRECIP_PERCENTAGE_NOTAVAILABLE		 		= 99.9;
	
	/**
	 * Holds the creation moment until setForecastCalendar replaces it.
	 */
	private Calendar forecastCalendar										= new GregorianCalendar();
	private double maxTemperature											= WeatherObservation.TEMPERATURE_NOTAVAILABLE;
	private double minTemperature											= WeatherObservation.TEMPERATURE_NOTAVAILABLE;
	private String weatherDescription										= "N/A";
	private String weatherFullDescription									= "N/A";
	private double precipPercentage 										= PRECIP_PERCENTAGE_NOTAVAILABLE;
	/**
	 * Every unset forecast refers to the same shared instance, so a reference comparison with
	 * WINDOBSERVATION_NOTAVAILABLE detects missing wind.
	 */
	private WindObservation windObservation									= WeatherObservation.WINDOBSERVATION_NOTAVAILABLE;
	
	@Override
	public boolean equals(Object o) {
		// Delegates to Object equality, so two forecasts are equal only when they are the same
		// instance.
		return super.equals(o);
	}

	/**
	 * Returns the stored Calendar itself, so a caller changing it changes this forecast's date.
	 */
	public Calendar getForecastCalendar() {
		return forecastCalendar;
	}

    public double getMaxTemperature() {
        return maxTemperature;
    }

    public double getMinTemperature() {
		return minTemperature;
	}

	public double getPrecipPercentage() {
		return precipPercentage;
	}

	public String getWeatherDescription() {
		return weatherDescription;
	}

    public String getWeatherFullDescription() {
        return weatherFullDescription;
    }

	
    public WindObservation getWindObservation() {
		return windObservation;
	}

	public void setForecastCalendar(Calendar forecastCalendar) {
		this.forecastCalendar = forecastCalendar;
	}
	
	public void setMaxTemperature(double maxTemperature) {
		this.maxTemperature = maxTemperature;
	}

	public void setMinTemperature(double minTemperature) {
		this.minTemperature = minTemperature;
	}

	public void setPrecipPercentage(double precipPercentage) {
		this.precipPercentage = precipPercentage;
	}

	public void setWeatherDescription(String weatherDescription) {
		this.weatherDescription = weatherDescription;
	}

	public void setWeatherFullDescription(String weatherFullDescription) {
		this.weatherFullDescription = weatherFullDescription;
	}

	public void setWindObservation(WindObservation windObservation) {
		this.windObservation = windObservation;
	}

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Calendar.MONTH counts from 0, so month index 2 prints as 3, in day/month/year order.
        sb.append("WeatherForecast for ")
        	.append(forecastCalendar.get(Calendar.DAY_OF_MONTH))
        	.append('/')
        	.append(forecastCalendar.get(Calendar.MONTH) + 1)
        	.append('/')
        	.append(forecastCalendar.get(Calendar.YEAR));
        // Missing temperatures print as the -99.9 sentinel rather than being left out.
        sb.append("\r\nTn: ")
        	.append(getMinTemperature())
        	.append(", Tx: ")
        	.append(getMaxTemperature())
        	.append(" ").append("(")
        	.append(getWeatherFullDescription())
        	.append(")");
        return sb.toString();
    }

}
