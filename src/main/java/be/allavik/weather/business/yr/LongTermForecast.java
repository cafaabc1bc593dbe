package be.allavik.weather.business.yr;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;

/**
 * One day-level forecast entry. uvIndex and weatherSymbolVar are set only through setters, so they
 * stay 0.0 and null unless assigned.
 */
public class LongTermForecast implements Serializable {

	private double uvIndex;

	private String weatherSymbolVar;

	private Calendar cal;
	private double minTemperature;
	private double maxTemperature;
	private double precipSum;

	/**
	 * Instantiates a new long term forecast.
	 */
	public LongTermForecast() {

	}

	/**
	 * Instantiates a new long term forecast.
	 *
	 * @param cal
	 *            the cal
	 * @param minTemperature
	 *            the min temperature
	 * @param maxTemperature
	 *            the max temperature
	 * @param sumPrec
	 *            the sum prec
	 */
	public LongTermForecast(final Calendar cal, final double minTemperature, final double maxTemperature, final double sumPrec) {
		// Stores the caller's Calendar reference, so later changes to it show up here.
		super();
		this.cal = cal;
		this.minTemperature = minTemperature;
		this.maxTemperature = maxTemperature;
		this.precipSum = sumPrec;
	}

	public Calendar getCal() {
		return this.cal;
	}

	/**
	 * Gets the max temperature.
	 *
	 * @return the max temperature
	 */
	public double getMaxTemperature() {
		return this.maxTemperature;
	}

	/**
	 * Gets the min temperature.
	 *
	 * @return the min temperature
	 */
	public double getMinTemperature() {
		return this.minTemperature;
	}

	/**
	 * Gets the sum prec.
	 *
	 * @return the sum prec
	 */
	public double getPrecipSum() {
		return this.precipSum;
	}

	public double getUvIndex() {
		return this.uvIndex;
	}

	public String getWeatherSymbolVar() {
		return this.weatherSymbolVar;
	}

	public void setCal(final Calendar cal) {
		this.cal = cal;
	}

	/**
	 * Sets the max temperature.
	 *
	 * @param maxTemperature
	 *            the new max temperature
	 */
	public void setMaxTemperature(final double maxTemperature) {
		this.maxTemperature = maxTemperature;
	}

	/**
	 * Sets the min temperature.
	 *
	 * @param minTemperature
	 *            the new min temperature
	 */
	public void setMinTemperature(final double minTemperature) {
		this.minTemperature = minTemperature;
	}

	/**
	 * Sets the sum prec.
	 *
	 * @param sumPrec
	 *            the new sum prec
	 */
	public void setPrecipSum(final double sumPrec) {
		this.precipSum = sumPrec;
	}

	public void setUvIndex(final double uvIndex) {
		this.uvIndex = uvIndex;
	}

	public void setWeatherSymbolVar(final String weatherSymbolVar) {
		this.weatherSymbolVar = weatherSymbolVar;
	}

	@Override
	public String toString() {
		// The "00" pattern pads single digits, so 5 becomes "05".
		final NumberFormat decf = new DecimalFormat("00");
		String str = "";

		// cal must be set first, or the call below throws a NullPointerException.
		final String dayOfMonth = decf.format(this.getCal().get(Calendar.DAY_OF_MONTH));
		// Calendar.MONTH counts from 0, so January (0) prints as "01".
		final int month = this.getCal().get(Calendar.MONTH) + 1;
		final String monthStr = decf.format(month);
		final String year = Integer.toString(this.getCal().get(Calendar.YEAR));
		str += "Forecast: " + dayOfMonth + "/" + monthStr + "/" + year;
		// Hour and minute come from the Calendar's own time zone. The "Z" is literal text.
		final String hourOfDayAdjusted = decf.format(this.getCal().get(Calendar.HOUR_OF_DAY));
		final String minuteOfDay = decf.format(this.getCal().get(Calendar.MINUTE));
		str += " " + hourOfDayAdjusted + ":" + minuteOfDay + "Z | ";

		// The doubles print via Double.toString, giving text such as "2.0 - 9.5 (1.2)".
		str += this.getMinTemperature() + " - " + this.getMaxTemperature() + " (" + this.getPrecipSum() + ")";

		return str;

	}

}
