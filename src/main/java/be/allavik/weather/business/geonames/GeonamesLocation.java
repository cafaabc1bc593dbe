/*
 * Immutable value for one search hit: the constructor sets all six final fields and the getters
 * only return them.
 */
package be.allavik.weather.business.geonames;

/**
 * One place found by the GeoNames search.
 */
public class GeonamesLocation {

	private final String name;
	/**
	 * Can differ from name; the test for "gent" expects name Ghent and toponymName Gent.
	 */
	private final String toponymName;
	private final String countryName;
	private final String adminName1;
	private final double latitude;
	private final double longitude;

	/**
	 * Latitude comes before longitude, and both are doubles, so swapping them still compiles.
	 */
	public GeonamesLocation(String name, String toponymName, String countryName, String adminName1,
			double latitude, double longitude) {
		this.name = name;
		this.toponymName = toponymName;
		this.countryName = countryName;
		this.adminName1 = adminName1;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getName() {
		return name;
	}

	public String getToponymName() {
		return toponymName;
	}

	public String getCountryName() {
		return countryName;
	}

	/**
	 * The first-level administrative division, e.g. a state or region.
	 */
	public String getAdminName1() {
		return adminName1;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
