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
	 * The locality of the first result, else its administrative_area_level_2 (what Android's
	 * Geocoder calls the sub-admin area). "geocode_api.location_not_found" when there is neither,
	 * no result, or no answer.
	 */
	public static String getLocationNameForAGivenLocation(double latitude, double longitude) {
		String result = "geocode_api.location_not_found";
		try {
			JsonObject json = Json.parse(new InputStreamReader(new HttpUrlConnectionFactory(
					GEOCODE_URL + latitude + "," + longitude + "&key=" + API_KEY).getData(), "UTF-8")).asObject();
			for (JsonValue component : json.get("results").asArray().get(0).asObject().get("address_components").asArray()) {
				JsonObject addressComponent = component.asObject();
				if (addressComponent.get("types").asArray().values().contains(Json.value("locality"))) {
					return addressComponent.get("long_name").asString();
				}
				if (addressComponent.get("types").asArray().values().contains(Json.value("administrative_area_level_2"))) {
					result = addressComponent.get("long_name").asString();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
