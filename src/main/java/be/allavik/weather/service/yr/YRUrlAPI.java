/*
 * Assembles request URLs for the met.no locationforecast and sunrise APIs, and yr-style location
 * paths from geonames data. The sun URLs embed today's date, taken from a Calendar in the default
 * time zone, and a UTC offset formatted by translationUTCOffsetInHoursToYRAPIOffset. All methods
 * are static and share one two-digit DecimalFormat.
 */
package be.allavik.weather.service.yr;

import be.allavik.weather.business.geonames.GeonamesLocation;

import java.text.DecimalFormat;
import java.util.Calendar;

import org.geonames.InsufficientStyleException;
import org.geonames.Toponym;

public final class YRUrlAPI {

	/****
	 * Locationforecast - returns forecast data for a given point.
	 */
	private static final String FORECAST_URL_BASIS =
		"https://aa027xpjkk9h5cs2x.api.met.no/weatherapi/locationforecast/2.0/complete?";

	private final static String SUNRISE_API_URL =
			"https://aa027xpjkk9h5cs2x.api.met.no/weatherapi/sunrise/2.0/?";
	
	private final static String SUNRISE_API_URL_30 =
			"https://aa027xpjkk9h5cs2x.api.met.no/weatherapi/sunrise/3.0/sun?";
	
	/**
	 * Pads integers to at least two digits, so 5 becomes "05" while 12 stays "12".
	 */
	private static final DecimalFormat format = new DecimalFormat("00");

	/**
	 * Build a forecast URL for 1 specific location and all available parameters.
	 */
	public static String buildForecastUrl(float latitude, float longitude) {
		// Coordinates appear in Float.toString form, e.g. 50.85f as "50.85".
		return FORECAST_URL_BASIS + "lat=" + latitude+ "&lon=" + longitude;
	}


	/**
	 * Build a forecast URL for 1 specific location and all available parameters.
	 */
	public static String buildForecastUrl(float latitude, float longitude, int altitude) {
		return FORECAST_URL_BASIS + "lat=" + latitude+ "&lon=" + longitude + "&altitude=" + altitude;
	}

	/**
	 * Build a Solar event URL for 1 specific location and date.<br/>
	 * Result for current date.
	 */
	public static String buildSunMoonAPI30Url(float latitude, float longitude, float utcOffset) {
		// Calendar.MONTH is zero-based, hence the +1. The date is the current day in the JVM
		// default time zone, not at the requested location.
		Calendar calendar = Calendar.getInstance();
		int currentYear = calendar.get(Calendar.YEAR);
		int currentMonth = calendar.get(Calendar.MONTH) + 1;
		int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		return SUNRISE_API_URL_30 + "lat=" + latitude+ "&lon=" + longitude + "&date="
				 + currentYear + "-" + format.format(currentMonth) + "-" + format.format(currentDay)
				 + "&offset=" + translationUTCOffsetInHoursToYRAPIOffset(utcOffset);
	}


	/**
	 * Build a Solar event URL for 1 specific location and date.<br/>
	 * Result for current date.
	 */
	public static String buildSunMoonAPIUrl(float latitude, float longitude, float utcOffset) {
		Calendar calendar = Calendar.getInstance();
		int currentYear = calendar.get(Calendar.YEAR);
		int currentMonth = calendar.get(Calendar.MONTH) + 1;
		int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		// This older endpoint separates parameters with semicolons rather than ampersands.
		return SUNRISE_API_URL + "lat=" + latitude+ ";lon=" + longitude+ ";date=" 
				 + currentYear + "-" + format.format(currentMonth) + "-" + format.format(currentDay)
				 + ";offset=" + translationUTCOffsetInHoursToYRAPIOffset(utcOffset);
	}
	
	/**
	 * Builds a "country/admin/name" location string with spaces replaced by underscores.
	 */
	public static String buildYRLocationString(GeonamesLocation geonamesLocation) {
		// Spaces become underscores in each part, so "New York" becomes "New_York".
		return geonamesLocation.getCountryName().replace(" ", "_")
				+ "/" + geonamesLocation.getAdminName1().replace(" ", "_")
				+ "/" + geonamesLocation.getName().replace(" ", "_");
	}

	/**
	 * Builds the same path from a geonames Toponym, whose getters declare
	 * InsufficientStyleException.
	 */
	public static String buildYRLocationString( Toponym t ) throws InsufficientStyleException {
	    return t.getCountryName().replace(" ","_")
                + "/" + t.getAdminName1().replace(" ","_")
                + "/" + t.getName().replace(" ","_");
    }

    /**
     * Formats hours as a sign, two-digit hours and two-digit minutes: 5.5 gives "+05:30", -3.75
     * gives "-03:45", and 0 gives "+00:00".
     */
    private static String translationUTCOffsetInHoursToYRAPIOffset(float utcOffset) {
		String strOffset = "";
		strOffset = strOffset + ((utcOffset < 0) ? "-" : "+");
		int intOffset = (int)Math.abs(utcOffset);
		strOffset = strOffset + format.format(intOffset);
		strOffset = strOffset + ":";
		strOffset = strOffset + format.format(Math.round((Math.abs(utcOffset) - intOffset) * 60));
		return strOffset;
	}

    private static String translationUTCOffsetInMillisecondsToYRAPIOffset(float utcOffset) {
		String strOffset = "";
		strOffset = strOffset + ((utcOffset < 0) ? "-" : "+");
		int intOffset = (int)(Math.abs(utcOffset)/3600);
		strOffset = strOffset + format.format(intOffset);
		strOffset = strOffset + ":";
		strOffset = strOffset + format.format((int)(Math.abs(utcOffset) - (intOffset*3600)));
		return strOffset;
	}
	

}
