package be.allavik.rainwidget_lib;

/**
 * Maps the moon's signed illumination (MoonPhase.phase: -100..100 percent lit, negative while
 * waning) to one of eight phase drawables, named by the side that is lit. Seen from the northern
 * hemisphere a waxing moon is lit on the right; from the southern one the picture is mirrored.
 */
public class MoonPhaseIconMapper {

	/**
	 * The limits split the cycle in eight equal parts of the moon's age: 22.5 degrees of age is
	 * about 4 percent lit, 67.5 degrees 31, 112.5 degrees 69 and 157.5 degrees 96.
	 */
	public static int getMoonPhaseIcon(double signedPercentLit, boolean southernHemisphere) {
		double percentLit = Math.abs(signedPercentLit);
		boolean litRight = (signedPercentLit >= 0) != southernHemisphere;
		if (percentLit < 4)
			return R.drawable.moon_new;
		if (percentLit < 31)
			return litRight ? R.drawable.moon_crescent_right : R.drawable.moon_crescent_left;
		if (percentLit < 69)
			return litRight ? R.drawable.moon_half_right : R.drawable.moon_half_left;
		if (percentLit < 96)
			return litRight ? R.drawable.moon_gibbous_right : R.drawable.moon_gibbous_left;
		return R.drawable.moon_full;
	}
}
