package be.allavik.weather.service.noaa;

import be.allavik.connection.ConnectionFactory;
import be.allavik.connection.HttpUrlConnectionFactory;
import be.allavik.location.business.sunrise.SunMoonData;
import be.allavik.location.service.sunrise.YRSunrise30Service;
import be.allavik.weather.business.WeatherForecastLocation;
import be.allavik.weather.business.yr.WeatherForecast;
import be.allavik.weather.business.yr.WeatherForecastModelRun;
import be.allavik.weather.service.WeatherForecastService;
import be.allavik.weather.service.noaa.be.inet.weather.service.noaa.handlers.NOAAWeatherForecastServiceHandler;
import be.allavik.weather.service.yr.YRUrlAPI;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Combines the NOAA XML forecast with sunrise and sunset data from YRSunrise30Service into one
 * WeatherForecast.
 */
public class NOAAWeatherService implements WeatherForecastService {

    private ConnectionFactory NOAAAPIConnectionFactory;
    private ConnectionFactory sunMoonAPIConnectionFactory;

    private WeatherForecast callAPIAndBuildWeatherForecast(ConnectionFactory NOAAAPIConnectionFactory, ConnectionFactory sunMoonAPIConnectionFactory) {

        WeatherForecast weatherForecast = new WeatherForecast();
        SunMoonData sunMoonData;

        // Both factories must be set. getWeatherForecast fills in any missing one from the
        // coordinates, and the setters can supply one beforehand.
        if (NOAAAPIConnectionFactory == null || sunMoonAPIConnectionFactory == null) {
            throw new NullPointerException("Cannot call API because invalid URL configuration.");
        }

        // call the sunrise/sunset service
        YRSunrise30Service sunrise30Service = new YRSunrise30Service();
        sunrise30Service.setConnectionFactory(sunMoonAPIConnectionFactory);
        // This call is outside the try block, so anything it throws reaches the caller and no
        // forecast is returned.
        sunMoonData = sunrise30Service.retrieveSunMoonData();

        try {

            SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
            // do not resolve external entities, where the parser supports it
            try {
                // Any failure to set these features is ignored, so parsing goes ahead with the
                // parser's defaults.
                saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
            }
            SAXParser saxParser = saxParserFactory.newSAXParser();
            NOAAWeatherForecastServiceHandler weatherServiceHandler = new NOAAWeatherForecastServiceHandler();

            // parsing the NOAA forecast api
            saxParser.parse(NOAAAPIConnectionFactory.getData(), weatherServiceHandler);
            // Only reached when parsing completes. Otherwise the empty forecast created at the
            // start is returned, and the sun data and model run below are still attached.
            weatherForecast = weatherServiceHandler.getWeatherForecast();

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            // Only SAX errors whose message mentions the NDFD grid are printed. The handler's
            // SAXException carries the text of the error element as its message.
            if (e.getMessage() != null && e.getMessage().contains("NDFD grid"))
                e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        WeatherForecastLocation weatherForecastLocation = new WeatherForecastLocation();
        weatherForecastLocation.setSunRise(sunMoonData.getSunrise());
        weatherForecastLocation.setSunSet(sunMoonData.getSunset());

        weatherForecast.setForecastLocation(weatherForecastLocation);

        // A placeholder model run is always appended, even when parsing failed.
        weatherForecast.addForecastModelRun(WeatherForecastModelRun.getDummyForecastModelRun());

        return weatherForecast;
    }

    /**
     * Get the weather forecast for a location defined by his <b>latitude, longitude and altitude</b>
     *
     * @param       latitude  Latitude of the location in degrees. Must be between -90 and 90
     * @param       longitude Longitude of the location in degrees. Must be between -180 and 180
     * @param       offset    UTC offset of the location, in hours
     * @return      WeatherForecast a weather forecast object
     */
    @Override
    public WeatherForecast getWeatherForecast(float latitude, float longitude, float offset) {

        // Factories not set through the setters are built for each call, from its coordinates.
        ConnectionFactory NOAAFactory = NOAAAPIConnectionFactory;
        if (NOAAFactory == null) {
            NOAAFactory = new HttpUrlConnectionFactory(NOAAUrlAPI.buildForecastUrl(latitude, longitude));
        }

        ConnectionFactory sunMoonFactory = sunMoonAPIConnectionFactory;
        if (sunMoonFactory == null) {
            sunMoonFactory = new HttpUrlConnectionFactory(YRUrlAPI.buildSunMoonAPI30Url(latitude, longitude, offset));
        }

        return callAPIAndBuildWeatherForecast(NOAAFactory, sunMoonFactory);
    }

    /**
     * Get the weather forecast for a location defined by his <b>latitude, longitude and altitude</b>
     *
     * @param       latitude  Latitude of the location in degrees. Must be between -90 and 90
     * @param       longitude Longitude of the location in degrees. Must be between -180 and 180
     * @param       altitude  Altitude of the location relative to sea level, in meters
     * @param       offset    UTC offset of the location, in hours
     * @return      WeatherForecast a weather forecast object
     */
    @Override
    public WeatherForecast getWeatherForecast(float latitude, float longitude, int altitude, float offset) {

        // altitude is ignored, and offset only affects the sun data URL.
        return getWeatherForecast(latitude, longitude, offset);
    }

    /**
     * A factory set here is used by every getWeatherForecast call instead of one built from the
     * coordinates.
     */
    public void setNOAAConnectionFactory(ConnectionFactory NOAAAPIConnectionFactory) {
        this.NOAAAPIConnectionFactory = NOAAAPIConnectionFactory;
    }

    public void setSunMoonConnectionFactory(ConnectionFactory sunMoonAPIConnectionFactory) {
        this.sunMoonAPIConnectionFactory = sunMoonAPIConnectionFactory;
    }
}
