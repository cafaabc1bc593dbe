/*
 * Checks the location services over HTTP: the GeoNames time zone, UTC offset and place search,
 * reverse geocoding through Google's Geocode API, and sunrise and sunset from the 3.0 and 2.0
 * sunrise services, including a polar day and a polar night. The class-level setup starts the
 * local servers once before any test runs. The sunrise tests point each service at a fixed URL
 * through a connection factory, so the query string alone picks the place, date and offset.
 */
package be.allavik.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import be.allavik.StandInServers;
import be.allavik.connection.HttpUrlConnectionFactory;
import be.allavik.location.business.sunrise.SunMoonData;
import be.allavik.location.service.geonames.GeonamesLocationService;
import be.allavik.location.service.google.geocodeapi.GoogleGeocodeAPI;
import be.allavik.location.service.sunrise.YRSunrise30Service;
import be.allavik.location.service.sunrise.YRSunriseService;
import be.allavik.weather.business.geonames.GeonamesLocation;
import be.allavik.weather.service.yr.YRUrlAPI;
import java.util.Calendar;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;

public class LocationServicesTest {

    private static final String SUN = "https://aa027xpjkk9h5cs2x.api.met.no/weatherapi/sunrise/";

    @BeforeClass
    public static void startStandIn() throws Exception {
        // Runs once for the class; ensureStarted itself skips the start if the servers already run
        // in this JVM.
        StandInServers.ensureStarted();
    }

    @Test
    public void geonamesTimeZoneAndOffset() throws Exception {
        assertEquals("America/New_York", GeonamesLocationService.getTimeZoneByLocation(40.71, -74.0).getID());
        // Kathmandu is at +05:45: whole hours
        assertEquals(5, GeonamesLocationService.getUTCOffsetForAGivenLocation(27.7, 85.32));
        // Latitude 95 lies outside the -90..90 range, and the test expects -999 back rather than
        // an exception.
        assertEquals(-999, GeonamesLocationService.getUTCOffsetForAGivenLocation(95, 0));
    }

    @Test
    public void geonamesPlaceSearch() throws Exception {
        // Only the first hit is checked, so the test relies on the search returning Ghent first.
        GeonamesLocation ghent = GeonamesLocationService.searchLocations("gent").get(0);
        assertEquals("Ghent", ghent.getName());
        assertEquals("Gent", ghent.getToponymName());
        // A tolerance of 1e-9 means the coordinates must come through exactly as parsed, with no
        // rounding.
        assertEquals(51.05, ghent.getLatitude(), 1e-9);
        assertEquals(3.71667, ghent.getLongitude(), 1e-9);
        // The expected string is the hit's countryName, adminName1 and name joined with slashes,
        // using Ghent, not the toponym Gent.
        assertEquals("Belgium/Flanders/Ghent", YRUrlAPI.buildYRLocationString(ghent));
        List<GeonamesLocation> newYork = GeonamesLocationService.searchLocations("new york");
        assertEquals("United States", newYork.get(0).getCountryName());
        // A search with no hits must give an empty list, not null or an exception.
        assertTrue(GeonamesLocationService.searchLocations("xyzzy").isEmpty());
    }

    @Test
    public void reverseGeocoding() {
        assertEquals("Antwerp", GoogleGeocodeAPI.getLocationNameForAGivenLocation(51.2, 4.41));
        // A point in the Atlantic has no place name, so the call returns the key
        // geocode_api.location_not_found as a string rather than null.
        assertEquals("geocode_api.location_not_found", GoogleGeocodeAPI.getLocationNameForAGivenLocation(0, -30));
    }

    /**
     * Builds a 3.0 sun query on the fixed host and reads one day's data through the service's
     * connection factory.
     */
    private static SunMoonData sun30(String query) {
        YRSunrise30Service service = new YRSunrise30Service();
        service.setConnectionFactory(new HttpUrlConnectionFactory(SUN + "3.0/sun?" + query));
        return service.retrieveSunMoonData();
    }

    /**
     * Minutes since midnight in the Calendar's own zone, e.g. 05:30 gives 5 * 60 + 30 = 330.
     */
    private static int minuteOfDay(Calendar time) {
        return time.get(Calendar.HOUR_OF_DAY) * 60 + time.get(Calendar.MINUTE);
    }

    @Test
    public void sunriseAndSunsetOnNormalAndPolarDays() {
        SunMoonData brussels = sun30("lat=50.85&lon=4.35&date=2024-06-21&offset=+02:00");
        // The asserted window is ±10 minutes around 05:30 for sunrise and 22:00 for sunset.
        assertEquals(5 * 60 + 30, minuteOfDay(brussels.getSunrise()), 10);
        assertEquals(22 * 60, minuteOfDay(brussels.getSunset()), 10);
        YRSunriseService service20 = new YRSunriseService();
        // The 2.0 query separates its parameters with semicolons rather than ampersands; both
        // versions must agree within one minute.
        service20.setConnectionFactory(new HttpUrlConnectionFactory(SUN + "2.0/?lat=50.85;lon=4.35;date=2024-06-21;offset=+02:00"));
        SunMoonData brussels20 = service20.retrieveSunMoonData();
        assertEquals(brussels.getSunrise().getTimeInMillis(), brussels20.getSunrise().getTimeInMillis(), 60000);
        assertEquals(brussels.getSunset().getTimeInMillis(), brussels20.getSunset().getTimeInMillis(), 60000);

        // Longyearbyen: daylight all day in June, none in December
        SunMoonData polarDay = sun30("lat=78.22&lon=15.64&date=2024-06-21&offset=+02:00");
        // On a polar day the results are pinned to 00:00 and 23:59 of the local day, i.e. minutes
        // 0 and 1439.
        assertEquals(0, minuteOfDay(polarDay.getSunrise()));
        assertEquals(24 * 60 - 1, minuteOfDay(polarDay.getSunset()));
        SunMoonData polarNight = sun30("lat=78.22&lon=15.64&date=2024-12-21&offset=+01:00");
        // On a polar night sunrise and sunset are equal Calendars, so the day has no daylight
        // span.
        assertEquals(polarNight.getSunrise(), polarNight.getSunset());
    }
}
