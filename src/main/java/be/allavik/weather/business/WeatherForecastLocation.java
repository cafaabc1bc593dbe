package be.allavik.weather.business;

import java.io.Serializable;
import java.util.Calendar;

/**
 * The serialVersionUID is fixed, so saved instances stay readable while fields stay compatible.
 * Both times stay null until set.
 */
public class WeatherForecastLocation implements Serializable {

	private static final long serialVersionUID = 9031073115608679801L;
	
	private Calendar sunRise;
	private Calendar sunSet;
	/**
	 * @return the sunRise
	 */
	public Calendar getSunRise() {
		return sunRise;
	}
	/**
	 * @return the sunSet
	 */
	public Calendar getSunSet() {
		return sunSet;
	}
	/**
	 * @param sunRise the sunRise to set
	 */
	public void setSunRise(Calendar sunRise) {
		this.sunRise = sunRise;
	}
	/**
	 * @param sunSet the sunSet to set
	 */
	public void setSunSet(Calendar sunSet) {
		this.sunSet = sunSet;
	}

}
