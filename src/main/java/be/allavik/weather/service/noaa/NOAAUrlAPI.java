/*
 * Builds the NDFD XML time-series forecast request URL for one coordinate pair.
 */
package be.allavik.weather.service.noaa;

public final class NOAAUrlAPI {

    private static final String FORECAST_URL_BASIS =
            "https://graphical.weather.gov/xml/sample_products/browser_interface/ndfdXMLclient.php?";

    public static String buildForecastUrl(float latitude, float longitude){
        // Floats are appended in Java's default text form, unrounded; the date window and element
        // list are fixed for every call.
        return FORECAST_URL_BASIS +
                "lat=" + latitude +
                "&lon=" + longitude +
                "&product=time-series" +
                "&begin=2015-01-01T00:00:00" +
                "&end=2030-01-01T00:00:00" +
                "&temp=temp&dew=dew&sky=sky&wdir=wdir&wspd=wspd&qpf=qpf&icons=icons";
    }
}
