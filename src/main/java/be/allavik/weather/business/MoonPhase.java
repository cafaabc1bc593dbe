package be.allavik.weather.business;

import java.util.Calendar;
import java.util.Date;

/**
 * Gives illumination and moon age from an astronomical model, and a 0-7 phase index from a
 * separate integer method.
 */
public class MoonPhase {
	public final static boolean orthodox_calendar = false;

	public final static double MY_PI = 3.141592653589793;
	public final static double MY_TWO_PI = 6.283185307179586;

	public final static int YEAR = 0;
	public final static int MONTH = 1;
	public final static int FIRST_DAY = 2;
	public final static int LAST_DAY = 3;

	public final static int DAY_LAST = 365;

	public final static long RC_MIN_BCE_TO_1_CE = 1721424L;

	/* julian date of 1980 january 0.0 */
	public final static double EPOCH = 2444238.5;

	public final static double SYNMONTH = 29.53058868, /* synodic month in days */
			SUN_ELONG_EPOCH = 278.833540,
			SUN_ELONG_PERIGEE = 282.596403,
			MOON_MEAN_LONGITUDE_EPOCH = 64.975464,
			MOON_MEAN_LONGITUDE_PERIGREE = 349.383063,
			ECCENT_EARTH_ORBIT = .016718,
			KEPLER_EPSILON = (1E-6);

	/**
	 * This is static and written by every phase() call. getMoonAgeAsDays reports the last call
	 * from any instance, so run getPhase or updateCal first.
	 */
	private static double _moonAgeAsDays;

	/**
	 * Wraps any angle into [0, 360), negatives included: -30 gives 330 and 725 gives 5.
	 */
	public static double FIXANGLE(double a) {
		return (a) - 360.0 * (Math.floor((a) / 360.0));
	}

	public static int SGN(double n) {
		return (((n) < 0) ? (-1) : (((n) > 0) ? (1) : (0)));
	}

	/* degrees/radians conversion macros */
	public static double TODEG(double x) {
		return ((x) * (180.0 / MY_PI));
	}

	public static double TORAD(double x) {
		return ((x) * (MY_PI / 180.0));
	}

	/**
	 * approximation of the arc tangent (-pi/2 < result < pi/2)
	 */
	public static double atan(double z) {
		double k, z_squared;
		boolean complement = (false);
		boolean sign = (false);

		if (z < 0.0) {
			sign = true;
			z = -z;
		}

		if (z > 1.0) {
			complement = true;
			z = 1.0 / z;
		}

		k = 0.0;
		while (z > Math.PI / 12.0) {
			k++;
			// tan(a - 30°) = (tan a * sqrt3 - 1) / (tan a + sqrt3). Each 30 degrees removed here
			// is added back after the polynomial.
			z = (z * Math.sqrt(3.0) - 1.0) * (1.0 / (z + Math.sqrt(3.0)));
		}

		z_squared = z * z;
		z = (z * (0.55913709 / (1.4087812 + z_squared) + 0.60310579 - z_squared * 0.05160454));

		while (k > 0) {
			z += Math.PI / 6.0;
			k--;
		}

		if (complement)
			z = (Math.PI / 2.0) - z;
		if (sign)
			z = -z;
		return (z);
	}

	/* days before the first day of each month in a common year */
	public static final int[] mvec = { 0, 31, 59, 90, 120, 151, 181, 212, 243,
			273, 304, 334 };

	/* year, month, first and last day skipped by the gregorian reform */
	public static final int[] greg = { 1582, 10, 5, 14 };

	/**
	 * computes the Julian Day (JD) of the given calendar
	 */
	public static double calendarToJD(Calendar calendar) {
		long year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minutes = calendar.get(Calendar.MINUTE);
		int seconds = calendar.get(Calendar.SECOND);
		// january and february count as months 13 and 14 of the previous year
		int m = month + 1;
		long y = year;
		if (m <= 2) {
			y = year - 1L;
			m = month + 13;
		}
		// gregorian correction from 5 october 1582 on
		int gregorianCorrection = 0;
		// Calendar months are 0-based, so 9 is October. For y = 2023 the century is 20 and the
		// correction is 2 - 20 + 5 = -13.
		if (year > 1582L || (year == 1582L && (month > 9 || (month == 9 && day >= 5)))) {
			int century = (int) (y / 100L);
			gregorianCorrection = 2 - century + century / 4;
		}
		// Uses the calendar's own wall-clock fields in its time zone. Example: 1 January 2000
		// 00:00 gives 2452653 + 428 + 1 - 13 - 1524.5 = 2451544.5.
		return (long) ((y + 4716L) * 365.25) + (int) ((m + 1) * 30.6001) + day + gregorianCorrection - 1524.5
				+ (seconds + (minutes + hour * 60L) * 60L) / 86400.0;
	}

	private Calendar _curCal;
	private double _JD;
	private double _phase;

	public MoonPhase(Calendar calendar) {
		this._curCal = calendar;
	}

	/* shifts the calendar by the given number of hours */
	private static Calendar adjustTimeZone(Calendar cal, int hrs) {
		// Changes and returns the same calendar. hrs * 3600 * 1000 is int arithmetic, exact only
		// for |hrs| up to 596.
		long eToday = cal.getTime().getTime();
		long eYesterday = eToday + hrs * 3600 * 1000;
		cal.setTime(new Date(eYesterday));
		return cal;
	}

	// compute the moon phase index (0-7) for the given date
	private static int computePhaseIndex(Calendar calendar) {
		// day of year before the 1st day of each month
		int[] doy2 = { -1, -1, 30, 58, 89, 119, 150, 180, 211, 242, 272, 303,
				333 };
		int x1, x2, x3, day_of_month;
		double dd_day, dd_night;
		int cphase;
		int month, year;

		year = calendar.get(calendar.YEAR);
		month = calendar.get(calendar.MONTH) + 1;
		day_of_month = calendar.get(calendar.DAY_OF_MONTH);

		int hour = calendar.get(calendar.HOUR);
		int min = calendar.get(calendar.MINUTE);
		int sec = calendar.get(calendar.SECOND);

		dd_day = (double) day_of_month + (hour / 24) + (min / 1440)
				+ (sec / 86400);

		if ((month < 0) || (month > 12))
			month = 0; // garbage in, garbage out ...?
		// doy2 is indexed by the 1-based month. January 1 gives dd_night 0. A leap day is added
		// only from March on.
		dd_night = dd_day + ((double) doy2[month]);
		if ((month > 2) && isLeapYearP(year))
			dd_night += 1.0;

		// x1 is the century number and x2 the year's place in the 19-year cycle, 1 to 19. x3 is
		// folded into 1..30 and bumped off 24 and off 25 late in the cycle.
		x1 = (year / 100) + 1;
		x2 = (year % 19) + 1;
		x3 = (x2 * 11) + 20 + (((x1 * 8) + 5) / 25) - 5
				- (((x1 * 3) / 4) - 12);
		x3 = x3 % 30;
		if (x3 <= 0)
			x3 += 30;
		if (((x3 == 25) && (x2 > 11)) || (x3 == 24))
			x3++;

		// x1 falls in 0..176, so x1 / 22 is 0..8. The mask folds 8 back to 0, so both ends of the
		// cycle give index 0.
		x1 = ((((int) dd_night + x3) * 6) + 11) % 177;
		cphase = (x1 / 22) & 7;

		return cphase & 7;
	}

	/* number of days in february of the given year */
	public static int days_of_february(int year) {
		// greg[MONTH] is 10, so both month tests are false. Only years after 1582 use the
		// gregorian rule, and 1582 itself counts as julian.
		boolean gregorian = (year > greg[YEAR])
				|| ((year == greg[YEAR]) && ((greg[MONTH] == 1) || ((greg[MONTH] == 2) && (greg[LAST_DAY] >= 28))));
		int days;
		if (gregorian) {
			days = ((year & 3) != 0 || ((year % 100) == 0 && (year % 400) != 0)) ? 28 : 29;
		} else {
			days = ((year & 3) != 0) ? 28 : 29;
		}
		// one day less in the year 4
		return (year == 4) ? days - 1 : days;
	}

	/** leap year test */

	private static boolean isLeapYearP(int year) {
		// Always applies the gregorian rule: 1900 is not a leap year, 2000 is.
		return ((year % 4) == 0) // 4th year is a leap year, except for
									// centuries
									// that are not multiples of 400
				&& (((year % 400) == 0) || ((year % 100) != 0));
	}

	/* solves kepler's equation for the earth's orbit */
	public static double kepler(double m) {
		double eccent, dm, ea, delta;
		// iterate while eccentric anomaly is more than 1E-6 off
		eccent = ECCENT_EARTH_ORBIT;
		ea = dm = TORAD(m);
		do {
			delta = ea - eccent * Math.sin(ea) - dm;
			ea = ea - delta / (1.0 - eccent * Math.cos(ea));
		} while ((Math.abs(delta) - KEPLER_EPSILON) > 0.0);
		return ea;
	}

	/**
	 * Returns the illuminated percentage of the moon for a julian date,
	 * negative while waning, and stores the age of the moon.
	 */
	public static double phase(double julian) {
		double Day, N, M, Ec, Lambdasun, ml, MM;

		Day = julian - EPOCH;
		/* mean anomaly of the sun */
		N = FIXANGLE(FIXANGLE((360 / 365.242191) * Day) +
				SUN_ELONG_EPOCH - SUN_ELONG_PERIGEE);

		/* solve kepler's equation */
		M = kepler(N);
		// This yields half the true anomaly from the eccentric anomaly, which is why it is doubled
		// below.
		Ec = TODEG(atan(Math.sqrt((1 + ECCENT_EARTH_ORBIT)
				/ (1 - ECCENT_EARTH_ORBIT)) * Math.tan(M / 2)));
		/* sun's geocentric ecliptic longitude */
		Lambdasun = FIXANGLE(Ec * 2 + SUN_ELONG_PERIGEE);

		/*
		 * moon's mean longitude, 13.1763966 degrees is the daily motion of
		 * the moon
		 */
		ml = FIXANGLE(13.1763966 * Day + MOON_MEAN_LONGITUDE_EPOCH);
		/* moon's mean anomaly */
		MM = FIXANGLE(ml - .1114041 * Day - MOON_MEAN_LONGITUDE_PERIGREE);

		double y = (ml - Lambdasun) * 2 - MM;
		double evection = 1.2739 * Math.sin(TORAD(y));
		double annual_eq = .1858 * Math.sin(TORAD(N));
		double a3 = .37 * Math.sin(TORAD(N));
		MM += evection - annual_eq - a3;

		double Ev = 6.2886 * Math.sin(TORAD(MM)); /* equation of the centre */

		double Ae = .214 * Math.sin(2 * TORAD(MM)); /* correction term */

		ml = ml + evection + Ev - annual_eq + Ae;
		/* corrected moon longitude */

		/* Variation = */
		double myA3 = .6583 * Math.sin(2 * TORAD(ml - Lambdasun));

		/* True orbital posn = */
		ml += myA3;
		/* age of the moon in degrees */
		double myPhase = ml - Lambdasun;

		// Age 0 gives 0, 90 degrees gives 50 and 180 degrees gives 100 percent lit.
		double myPercentLit = (1 - Math.cos(TORAD(myPhase))) / 2 * 100;
		// negative while waning
		if ((FIXANGLE(myPhase) - 180) > 0)
			myPercentLit = -myPercentLit;
		// Converts the age angle to days. 180 degrees gives 14.765 days.
		_moonAgeAsDays = FIXANGLE(myPhase) / 360.0 * SYNMONTH;
		return (myPercentLit);
	}

	/**
	 * Formats the last stored age. 14.765 days becomes "14 days, 18 hours, 21 minutes".
	 */
	public String getMoonAgeAsDays() {
		int days = (int) _moonAgeAsDays;
		int hrs = (int) (24 * (_moonAgeAsDays - Math.floor(_moonAgeAsDays)));
		int minutes = (int) (1440 * (_moonAgeAsDays - Math
				.floor(_moonAgeAsDays))) % 60;
		return "" + days + ((days == 1) ? " day, " : " days, ") + hrs
				+ ((hrs == 1) ? " hour, " : " hours, ") + minutes
				+ ((minutes == 1) ? " minute" : " minutes");
	}

	/**
	 * Recomputes on every call and refreshes the shared stored age.
	 */
	public double getPhase() {
		_JD = calendarToJD(_curCal);
		_phase = phase(_JD);
		return _phase;
	}

	/** return an appropriate icon index for a given phase */
	public int getPhaseIndex() {
		return computePhaseIndex(_curCal);
	}

	/**
	 * Keeps the given calendar itself, so later changes to it affect getPhaseIndex and getPhase.
	 */
	public void updateCal(Calendar cal) {
		this._curCal = cal;
		_JD = calendarToJD(_curCal);
		_phase = phase(_JD);
	}
}
