package be.allavik.weather.business.yr;

import java.util.TimeZone;

import java.io.Serializable;
import java.util.Calendar;

public class WeatherForecastModelRun implements Serializable {

	/**
	 * Same value as in WeatherForecastYR. Changing it stops previously serialized instances from
	 * deserializing.
	 */
	private static final long serialVersionUID = 9031073115608679801L;

	/**
	 * Creates a placeholder model run with an empty model name and the current time.
	 */
	public final static WeatherForecastModelRun getDummyForecastModelRun() {
		// Uses an empty model name. The GMT Calendar given here is replaced on the next line.
		final WeatherForecastModelRun weatherForecastModelRun = new WeatherForecastModelRun("", Calendar.getInstance(
				TimeZone.getTimeZone("GMT")));
		// The stored date ends up in the default time zone, holding the current time.
		weatherForecastModelRun.setDateOfModelRun(Calendar.getInstance());
		return weatherForecastModelRun;
	}

	/**
	 * Instantiates a new weatherforecast model run.
	 *
	 * @param modelName
	 *            the model name
	 * @param dateOfModelRun
	 *            the date of model run
	 */
	public WeatherForecastModelRun(final String modelName, final Calendar dateOfModelRun) {
		// Neither argument is checked, so null is stored as given.
		super();
		this.modelName = modelName;
		this.dateOfModelRun = dateOfModelRun;
	}

	/** The date of model run. */
	private Calendar dateOfModelRun;

	/** The model name. */
	private String modelName;

	/**
	 * Gets the date of model run.
	 *
	 * @return the date of model run
	 */
	public Calendar getDateOfModelRun() {
		return this.dateOfModelRun;
	}

	/**
	 * Gets the model name.
	 *
	 * @return the model name
	 */
	public String getModelName() {
		return this.modelName;
	}

	/**
	 * Sets the date of model run.
	 *
	 * @param dateOfModelRun
	 *            the new date of model run
	 */
	public void setDateOfModelRun(final Calendar dateOfModelRun) {
		this.dateOfModelRun = dateOfModelRun;
	}

	/**
	 * Sets the model name.
	 *
	 * @param modelName
	 *            the new model name
	 */
	public void setModelName(final String modelName) {
		this.modelName = modelName;
	}

}
