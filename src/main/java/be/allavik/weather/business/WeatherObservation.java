/*
 * Mutable holder for a current weather reading: temperature, location name, wind, and short and
 * full descriptions. Its public NOTAVAILABLE constants are the default for each field here and are
 * reused by WeatherForecast, so a field still equal to its constant means no data was set.
 */
package be.allavik.weather.business;

public class WeatherObservation {
	
	/**
	 * Compare against this value before showing or computing with a temperature.
	 */
	public static final double TEMPERATURE_NOTAVAILABLE = -99.9;
	public static final String LOCATION_NOTAVAILABLE = "N/A";
	/**
	 * One shared instance is the default wind for every observation and forecast, so it can be
	 * recognised by reference.
	 */
	public static final WindObservation WINDOBSERVATION_NOTAVAILABLE = new WindObservation();
	public static final String WEATHERDESCRIPTION_NOTAVALIABLE = "N/A";
	public static final String WEATHERFULLDESCRIPTION_NOTAVAILABLE = "N/A";
	
	private double temperature 												= TEMPERATURE_NOTAVAILABLE;
	private String location 												= LOCATION_NOTAVAILABLE;
	private WindObservation windObservation									= WINDOBSERVATION_NOTAVAILABLE;
	private String weatherDescription										= WEATHERDESCRIPTION_NOTAVALIABLE;
	private String weatherFullDescription									= WEATHERFULLDESCRIPTION_NOTAVAILABLE;

	/**
	 * Leaves every field at its not-available default.
	 */
	public WeatherObservation() {}
	/**
	 * Values pass through the setters unchanged, so a null argument replaces the default with
	 * null.
	 */
	public WeatherObservation(double temperature, String location, WindObservation windObservation, String weatherDescription, String weatherFullDescription){
		setTemperature(temperature);
		setLocation(location);
		setWeatherDescription(weatherDescription);
		setWeatherFullDescription(weatherFullDescription);
		setWindObservation(windObservation);
	}

	public String getLocation() {
		return location;
	}

	public double getTemperature() {
		return temperature;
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

	public void setLocation(String location) {
		this.location = location;
	}

	public void setTemperature(double temperature) {
		this.temperature = temperature;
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

}
