package be.allavik.location.service.geonames;

import be.allavik.connection.HttpUrlConnectionFactory;
import be.allavik.weather.business.geonames.GeonamesLocation;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * Time zone and place search through the GeoNames web services.
 */
public class GeonamesLocationService {

	private static final String GEONAMES_URL = "https://secure.geonames.org/";

	/**
	 * The GeoNames account sent with every request. Public and not final, so it can be set at
	 * runtime.
	 */
	public static String USERNAME = "YOUR_GEONAMES_USERNAME";

	private static JsonObject callService(String url) throws IOException {
		return Json.parse(new InputStreamReader(new HttpUrlConnectionFactory(url).getData(), "UTF-8")).asObject();
	}

	/**
	 * The Olson time zone of the point, e.g. "Europe/Brussels". GeoNames reports its errors in a
	 * "status" object instead of a time zone; that becomes an IOException.
	 */
	public static TimeZone getTimeZoneByLocation(double latitude, double longitude) throws IOException {
		JsonObject json = callService(GEONAMES_URL + "timezoneJSON?lat=" + latitude + "&lng=" + longitude
				+ "&username=" + USERNAME);
		JsonValue timezoneId = json.get("timezoneId");
		if (timezoneId == null) {
			throw new IOException("No time zone: " + json);
		}
		return TimeZone.getTimeZone(timezoneId.asString());
	}

	/**
	 * The point's current UTC offset in whole hours (5.5 gives 5), or -999 when the lookup fails.
	 */
	public static int getUTCOffsetForAGivenLocation(double latitude, double longitude) {
		try {
			return getTimeZoneByLocation(latitude, longitude).getOffset(System.currentTimeMillis()) / 3600000;
		} catch (Exception e) {
			e.printStackTrace();
			return -999;
		}
	}

	/**
	 * Places whose name matches, most relevant first; an empty list when the search fails.
	 */
	public static List<GeonamesLocation> searchLocations(String name) {
		List<GeonamesLocation> locations = new ArrayList<GeonamesLocation>();
		try {
			JsonObject json = callService(GEONAMES_URL + "searchJSON?q=" + URLEncoder.encode(name, "UTF-8")
					+ "&maxRows=10&username=" + USERNAME);
			for (JsonValue value : json.get("geonames").asArray()) {
				JsonObject place = value.asObject();
				locations.add(new GeonamesLocation(place.getString("name", ""), place.getString("toponymName", ""),
						place.getString("countryName", ""), place.getString("adminName1", ""),
						Double.parseDouble(place.getString("lat", "0")), Double.parseDouble(place.getString("lng", "0"))));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return locations;
	}
}
