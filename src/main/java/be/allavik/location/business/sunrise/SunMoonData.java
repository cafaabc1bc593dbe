package be.allavik.location.business.sunrise;

import java.util.Calendar;

/**
 * Sunrise and sunset of one day, each in the location's own UTC offset. Either is null when the
 * sun service could not be read.
 */
public class SunMoonData {

	private final Calendar sunrise;
	private final Calendar sunset;

	public SunMoonData(Calendar sunrise, Calendar sunset) {
		this.sunrise = sunrise;
		this.sunset = sunset;
	}

	public Calendar getSunrise() {
		return sunrise;
	}

	public Calendar getSunset() {
		return sunset;
	}
}
