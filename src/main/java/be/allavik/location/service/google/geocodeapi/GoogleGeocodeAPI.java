package be.allavik.location.service.google.geocodeapi;

import be.allavik.connection.HttpUrlConnectionFactory;

import java.io.InputStreamReader;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * Reverse geocoding through the Google Geocoding API, used when Android's Geocoder fails.
 */
public class GoogleGeocodeAPI {

	private static final String GEOCODE_URL = "https://maps.googleapis.com/maps/api/geocode/json?latlng=";

	/**
	 * Public and not final, so it can be set at runtime.
	 */
	public static String API_KEY = "YOUR_GOOGLE_API_KEY";

	/**
	 * The first locality among the results; "geocode_api.location_not_found" when there is none
	 * or no answer.
	 */
	public static String getLocationNameForAGivenLocation(double latitude, double longitude) {
		try {
			JsonObject json = Json.parse(new InputStreamReader(new HttpUrlConnectionFactory(
					GEOCODE_URL + latitude + "," + longitude + "&key=" + API_KEY).getData(), "UTF-8")).asObject();
			for (JsonValue result : json.get("results").asArray()) {
				for (JsonValue component : result.asObject().get("address_components").asArray()) {
					if (component.asObject().get("types").asArray().values().contains(Json.value("locality"))) {
						return component.asObject().get("long_name").asString();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "geocode_api.location_not_found";
	}
}
