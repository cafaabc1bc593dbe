package be.allavik.weather.business.yr;

import java.util.TimeZone;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;

/**
 * One forecast time step. Fields not passed to the full constructor keep Java defaults: 0, false
 * or null.
 */
public class WeatherForecastYR implements Serializable {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 9031073115608679801L;

	/** The altitude. */
	private int altitude;

	/** The cloudiness. */
	private double cloudiness;
	/** The dewpoint. */
	private double dewpoint;

	/**
	 * The Calendar's time zone depends on which setForecastTime overload filled it.
	 */
	private Calendar forecastTime;

	/** The humidity. */
	private double humidity;

	private double precip;

	private double precipMax;

	private double precipMin;

	/** The pressure. */
	private double pressure;

	public double getTemperature() {
		return this.temperature;
	}

	private double temperature;

	private double windDirection;

	private double windSpeed;

	/**
	 * Stored independently of windSpeed. Nothing here derives one from the other, so they match
	 * only if the caller supplies matching values.
	 */
	private int windSpeedBeaufort;

	private int weatherSymbol;
	private String weatherSymbolVar;

	private double uvIndex;

	private boolean isNight;

	/**
	 * Leaves forecastTime null, so toString throws until a time is set.
	 */
	public WeatherForecastYR() {

	}

	/**
	 * @param weatherSymbolVar
	 *            String, weather symbol description
	 */
	public WeatherForecastYR(final Calendar forecastTime, final int weatherSymbol, final String weatherSymbolVar, final double precip,
			final double precipMin, final double precipMax, final double windDirection,
			final double temperature, final double pressure, final boolean isNight, final double windSpeed,
			final int windSpeedBeaufort, final double cloudiness, final double dewpoint,
			final double humidity) {
		// altitude and uvIndex are not parameters and stay 0 unless set afterwards.
		super();
		this.forecastTime = forecastTime;
		this.weatherSymbol = weatherSymbol;
		this.weatherSymbolVar = weatherSymbolVar;
		this.precip = precip;
		this.precipMin = precipMin;
		this.precipMax = precipMax;
		this.windDirection = windDirection;
		this.temperature = temperature;
		this.pressure = pressure;
		this.isNight = isNight;
		this.windSpeed = windSpeed;
		this.windSpeedBeaufort = windSpeedBeaufort;
		this.cloudiness = cloudiness;
		this.dewpoint = dewpoint;
		this.humidity = humidity;
	}

	public int getAltitude() {
		return this.altitude;
	}

	public double getCloudiness() {
		return this.cloudiness;
	}

	public double getDewpoint() {
		return this.dewpoint;
	}

	public Calendar getForecastTime() {
		return this.forecastTime;
	}

	/**
	 * Gets the humidity.
	 *
	 * @return the humidity
	 */
	public double getHumidity() {
		return this.humidity;
	}

	public double getPrecip() {
		return this.precip;
	}

	public double getPrecipMax() {
		return this.precipMax;
	}

	public double getPrecipMin() {
		return this.precipMin;
	}

	public double getPressure() {
		return this.pressure;
	}

	/**
	 * Gets the uv index.
	 *
	 * @return the uv index
	 */
	public double getUvIndex() {
		return this.uvIndex;
	}

	public int getWeatherSymbol() {
		return this.weatherSymbol;
	}

	/**
	 * Gets the weather symbol var.
	 *
	 * @return the weather symbol var
	 */
	public String getWeatherSymbolVar() {
		return this.weatherSymbolVar;
	}

	public double getWindDirection() {
		return this.windDirection;
	}

	/**
	 * Gets the wind speed.
	 *
	 * @return the wind speed
	 */
	public double getWindSpeed() {
		return this.windSpeed;
	}

	/**
	 * Gets the wind speed beaufort.
	 *
	 * @return the wind speed beaufort
	 */
	public int getWindSpeedBeaufort() {
		return this.windSpeedBeaufort;
	}

	public boolean isNight() {
		return this.isNight;
	}

	public void setAltitude(final int altitude) {
		this.altitude = altitude;
	}

	public void setCloudiness(final double cloudiness) {
		this.cloudiness = cloudiness;
	}

	public void setDewpoint(final double dewpoint) {
		this.dewpoint = dewpoint;
	}

	/**
	 * Sets the forecast time.
	 *
	 * @param forecastTime
	 *            the new forecast time
	 */
	public void setForecastTime(final long forecastTime) {
		// Reads the long as epoch milliseconds in GMT, so toString prints UTC hours. For example,
		// 3600000 prints as 01:00.
		final Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		cal.setTimeInMillis(forecastTime);
		this.forecastTime = cal;
	}

	/**
	 * Sets the forecast time.
	 *
	 * @param forecastTime
	 *            the new forecast time
	 */
	public void setForecastTime(final Calendar forecastTime) {
		// Keeps the caller's Calendar and its time zone. Later changes to that object show up
		// here.
		this.forecastTime = forecastTime;
	}

	/**
	 * Sets the humidity.
	 *
	 * @param humidity
	 *            the new humidity
	 */
	public void setHumidity(final double humidity) {
		this.humidity = humidity;
	}

	public void setNight(final boolean isNight) {
		this.isNight = isNight;
	}

	public void setPrecip(final double precip) {
		this.precip = precip;
	}

	public void setPrecipMax(final double precipMax) {
		this.precipMax = precipMax;
	}

	public void setPrecipMin(final double precipMin) {
		this.precipMin = precipMin;
	}

	public void setPressure(final double pressure) {
		this.pressure = pressure;
	}

	public void setTemperature(final double temperature) {
		this.temperature = temperature;
	}

	/**
	 * Sets the uv index.
	 *
	 * @param uvIndex
	 *            the new uv index
	 */
	public void setUvIndex(final double uvIndex) {
		this.uvIndex = uvIndex;
	}

	public void setWeatherSymbol(final int weatherSymbol) {
		this.weatherSymbol = weatherSymbol;
	}

	/**
	 * Sets the weather symbol var.
	 *
	 * @param weatherSymbolVar
	 *            the new weather symbol var
	 */
	public void setWeatherSymbolVar(final String weatherSymbolVar) {
		this.weatherSymbolVar = weatherSymbolVar;
	}

	public void setWindDirection(final double windDirection) {
		this.windDirection = windDirection;
	}

	/**
	 * Sets the wind speed.
	 *
	 * @param windSpeed
	 *            the new wind speed
	 */
	public void setWindSpeed(final double windSpeed) {
		this.windSpeed = windSpeed;
	}

	/**
	 * Sets the wind speed beaufort.
	 *
	 * @param windSpeedBeaufort
	 *            the new wind speed beaufort
	 */
	public void setWindSpeedBeaufort(final int windSpeedBeaufort) {
		this.windSpeedBeaufort = windSpeedBeaufort;
	}

	@Override
	public String toString() {
		// Same layout as LongTermForecast.toString but without the "Z" suffix.
		final NumberFormat decf = new DecimalFormat("00");
		String str = "";

		// Throws a NullPointerException when forecastTime is null.
		final String dayOfMonth = decf.format(this.getForecastTime().get(Calendar.DAY_OF_MONTH));
		// Calendar.MONTH counts from 0, hence the + 1.
		final int month = this.getForecastTime().get(Calendar.MONTH) + 1;
		final String monthString = decf.format(month);
		final String year = Integer.toString(this.getForecastTime().get(Calendar.YEAR));
		str += "Forecast: " + dayOfMonth + "/" + monthString + "/" + year;
		final String hourOfDayAdjusted = decf.format(this.getForecastTime().get(Calendar.HOUR_OF_DAY));
		final String minuteOfDay = decf.format(this.getForecastTime().get(Calendar.MINUTE));
		str += " " + hourOfDayAdjusted + ":" + minuteOfDay + " | ";

		// A null weatherSymbolVar prints as "null".
		str += this.getTemperature() + " (" + this.getPrecip() + ") - " + this.getWeatherSymbolVar();

		return str;
	}
}
