/*
 * Holds one wind reading (direction in degrees, a compass label and an integer speed), with static
 * helpers that convert a speed in m/s to another unit or to the Beaufort scale and turn degrees
 * into one of 16 compass labels. The no-argument constructor leaves every field at its
 * "unavailable" sentinel until a setter replaces it.
 */
package be.allavik.weather.business;

public class WindObservation {

	public static final int BEAUFORT = 4;
	public static final int KM_PER_HOUR = 3;
	public static final int KNOTS = 2;
	public static final int METER_PER_SECOND = 0;
	public static final int MILE_PER_HOUR = 1;
	public static final int WIND_DIRECTIONDEGREES_UNAVAILABLE = -999;
	public static final String WIND_DIRECTION_UNAVAILABLE = "N/A";
	public static final int WIND_SPEED_UNAVAILABLE = 999;
	/**
	 * Holds 17 entries because the last "N" repeats the first: 350 degrees gives floor(361.25 /
	 * 22.5) = 16, which is north again. Only inputs from -11.25 up to just under 371.25 give a
	 * valid index, so the -999 sentinel falls outside the array.
	 */
	private static final String[] windDirections = {"N", "NNO", "NO", "ONO", "O", "OZO", "ZO", "ZZO", "Z", "ZZW", "ZW", "WZW", "W", "WNW", "NW", "NNW", "N"};

	private int windDirectionInDegrees = WIND_DIRECTIONDEGREES_UNAVAILABLE;
	private String windDirection = WIND_DIRECTION_UNAVAILABLE;
	private int windSpeed = WIND_SPEED_UNAVAILABLE;

	public static int convertWindSpeedInMeterPerSecondToBeaufortScale(final double windSpeedInMeterPerSecond) {
		// Each bound is inclusive, so 5.4 m/s gives 3 and 5.5 m/s gives 4.
		if (windSpeedInMeterPerSecond <= 0.2) {
			return 0;
		} else if (windSpeedInMeterPerSecond <= 1.5) {
			return 1;
		} else if (windSpeedInMeterPerSecond <= 3.3) {
			return 2;
		} else if (windSpeedInMeterPerSecond <= 5.4) {
			return 3;
		} else if (windSpeedInMeterPerSecond <= 7.9) {
			return 4;
		} else if (windSpeedInMeterPerSecond <= 10.7) {
			return 5;
		} else if (windSpeedInMeterPerSecond <= 13.8) {
			return 6;
		} else if (windSpeedInMeterPerSecond <= 17.1) {
			return 7;
		} else if (windSpeedInMeterPerSecond <= 20.7) {
			return 8;
		} else if (windSpeedInMeterPerSecond <= 24.4) {
			return 9;
		} else if (windSpeedInMeterPerSecond <= 28.4) {
			return 10;
		} else if (windSpeedInMeterPerSecond <= 32.6) {
			return 11;
		} else {
			return 12;
		}
	}

	/**
	 * METER_PER_SECOND, and any code not matched here, returns the input unchanged. BEAUFORT
	 * returns a whole number as a double; for example, 10 m/s gives 36.0 for KM_PER_HOUR.
	 */
	public static double convertWindSpeedInMeterPerSecondToOtherUnit(final double yrWindSpeed, final int targetUnit) {
		if (targetUnit == MILE_PER_HOUR) {
			return yrWindSpeed * 2.237;
		} else if (targetUnit == KNOTS) {
			return yrWindSpeed * 1.94384449;
		} else if (targetUnit == KM_PER_HOUR) {
			return yrWindSpeed * 3.6;
		} else {
			if (targetUnit == BEAUFORT) {
				return convertWindSpeedInMeterPerSecondToBeaufortScale(yrWindSpeed);
			} else {
				return yrWindSpeed;
			}
		}
	}

	/**
	 * Maps a direction in degrees to one of the 16 compass sectors of 22.5 degrees each.
	 */
	public static String getWindDirectionString(final int windDirectionInDegrees) {
		return WindObservation.windDirections[(int) Math.floor((windDirectionInDegrees + 11.25) / 22.5)];
	}

	/**
	 * Instantiates a new wind observation.
	 */
	public WindObservation() {

	}

	/**
	 * Stores the values as given. The label is not derived from the degrees, so callers keep the
	 * two consistent, for example with getWindDirectionString.
	 */
	public WindObservation(final int windDirectionInDegrees, final String windDirection, final int windSpeed) {
		super();
		this.windDirectionInDegrees = windDirectionInDegrees;
		this.windDirection = windDirection;
		this.windSpeed = windSpeed;
	}

	public String getWindDirection() {
		return this.windDirection;
	}

	public int getWindDirectionInDegrees() {
		return this.windDirectionInDegrees;
	}

	public int getWindSpeed() {
		return this.windSpeed;
	}

	public void setWindDirection(final String windDirection) {
		this.windDirection = windDirection;
	}

	public void setWindDirectionInDegrees(final int windDirectionInDegrees) {
		this.windDirectionInDegrees = windDirectionInDegrees;
	}

	public void setWindSpeed(final int windSpeed) {
		this.windSpeed = windSpeed;
	}

}
