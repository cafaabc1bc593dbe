package be.allavik.weather.service.noaa.be.inet.weather.service.noaa.handlers;

import be.allavik.weather.business.WindObservation;
import be.allavik.weather.business.yr.WeatherForecast;
import be.allavik.weather.business.yr.WeatherForecastYR;

import java.util.TimeZone;

import java.util.ArrayList;
import java.util.Calendar;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler with one WeatherForecastYR per start-valid-time of the first time-layout. Each later
 * data block resets forecastIndex to 0 and writes its values by position. Each block also clears
 * the previous block's flag, so blocks must arrive in the order temperature, dew point,
 * precipitation, wind-speed, direction, cloud-amount, conditions-icon. In any other order an
 * earlier flag stays set and its branch takes the values.
 */
public class NOAAWeatherForecastServiceHandler extends DefaultHandler {

    private WeatherForecast         weatherForecast;
    private ArrayList<WeatherForecastYR> forecasts;
    private boolean                 hourlyForecastTriggered = false;
    private boolean                 storeFirstForecastTime = true;
    private boolean                 firstPrecipitationForecastTimeMatchesToFirstForecastTime = false;
    /**
     * Kept as raw text so it can be compared exactly with the first precipitation start time.
     */
    private String                  firstForecastTime;      // used to align the precipitation data
    private int		                forecastIndex = 0;
    private boolean                 bForecastTime = false;
    private boolean                 errorOccured = false;

    private boolean                 parseTemperature = false;
    private boolean                 bTemperature = false;

    private boolean                 parseWindspeed = false;
    private boolean                 bWindspeed = false;

    private boolean                 parseWinddirection = false;
    private boolean                 bWinddirection = false;

    private boolean                 parseCloudiness = false;
    private boolean                 bCloudiness = false;

    private boolean                 parseDewpoint = false;
    private boolean                 bDewpoint = false;

    private boolean                 parsePrecipitation = false;
    private boolean                 bPrecipitation = false;
    private boolean                 parseFirstPrecipitationTime = false;
    private boolean                 bFirstPrecipitation = false;

    private boolean                 parseConditionsIcon = false;
    private boolean                 bConditionsIcon = false;

    private boolean                 skipFirstPrecipitation = false;

    private boolean                 firstPrecipitationTimeFallsCompletelyBeforeForecastTime = false;

    private final StringBuilder     text = new StringBuilder();

    /**
     * Reads only the date and hour from "yyyy-mm-ddThh...", so the text needs at least 13
     * characters. Any offset suffix is ignored and the fields are taken as GMT. Minutes, seconds
     * and milliseconds are set to 0.
     */
    private Calendar getTimeFromString(String value)
    {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        c.set(Calendar.YEAR, Integer.parseInt(value.substring(0, 4)));
        c.set(Calendar.MONTH, Integer.parseInt(value.substring(5, 7)) - 1);
        c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(value.substring(8, 10)));
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(value.substring(11, 13)));
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /**
     * The first matching prefix wins, so a longer code must stay above a shorter one it starts
     * with. For example, "raip", "rasn" and "ra1" are checked before "ra". Unknown names fall back
     * to "04".
     */
    private String getWeatherSymbolBasedOnNOAAIconLink(String noaaIconLinkString){

        if (noaaIconLinkString.startsWith("skc"))     // clear sky day
            return "01d";
        else if (noaaIconLinkString.startsWith("nskc"))   // clear sky night
            return "01n";
        else if (noaaIconLinkString.startsWith("bkn"))  // broken cloudiness
            return "03d";
        else if (noaaIconLinkString.startsWith("nbkn"))  // broken cloudiness
            return "03n";
        else if (noaaIconLinkString.startsWith("few") || noaaIconLinkString.startsWith("wind")) // few cloudiness or windy!
            return "02d";
        else if (noaaIconLinkString.startsWith("nfew") || noaaIconLinkString.startsWith("nwind")) // few cloudiness
            return "02n";
        else if (noaaIconLinkString.startsWith("sct"))   // partially cloudy
            return "02d";
        else if (noaaIconLinkString.startsWith("nsct"))   // partially cloudy
            return "02n";
        else if (noaaIconLinkString.startsWith("ovc") || noaaIconLinkString.startsWith("novc") || // Overcast
                noaaIconLinkString.startsWith("fg") || noaaIconLinkString.startsWith("nfg") || // fog
                noaaIconLinkString.startsWith("smoke"))    // smoke
            return "04";
        else if (noaaIconLinkString.startsWith("fzrara") || noaaIconLinkString.startsWith("fzra") || // freezing rain and freezing drizzle
                noaaIconLinkString.startsWith("mix") || noaaIconLinkString.startsWith("nmix") || // rain/snow mix and a rain/sleet mix
                noaaIconLinkString.startsWith("raip") || noaaIconLinkString.startsWith("rasn") || noaaIconLinkString.startsWith("nrasn")) // rain and sleet
            return "12";
        else if (noaaIconLinkString.startsWith("ip"))   // sleet
            return "13";
        else if (noaaIconLinkString.startsWith("shra"))  // light rain
            return "09";
        else if (noaaIconLinkString.startsWith("tsra") || noaaIconLinkString.startsWith("ntsra")) // rain showers and thunder
            return "22";
        else if (noaaIconLinkString.startsWith("sn") || noaaIconLinkString.startsWith("nsn"))    // snow showers
            return "13";
        else if (noaaIconLinkString.startsWith("hi_shwrs"))
            return "05d";
        else if (noaaIconLinkString.startsWith("hi_nshwrs"))
            return "05n";
        else if (noaaIconLinkString.startsWith("hi_tsra"))
            return "06d";
        else if (noaaIconLinkString.startsWith("hi_ntsra") || noaaIconLinkString.startsWith("nsvrtsra"))
            return "06n";
        else if (noaaIconLinkString.startsWith("ra1") || noaaIconLinkString.startsWith("nra"))    // rain during night
            return "09";
        else if (noaaIconLinkString.startsWith("ra"))  // rain  (moderate rain)
            return "10";
        else if (noaaIconLinkString.startsWith("dust") || noaaIconLinkString.startsWith("mist")) //dust and mist
            return "16";
        else
            return "04";
    }

    /**
     * A parser may hand over one text in several pieces (at its buffer or network read
     * boundaries), so the pieces are collected here and handled whole when the element ends.
     */
    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        handleText(text.toString().toCharArray(), 0, text.length());
        text.setLength(0);
    }

    private void handleText(char[] ch, int start, int length) throws SAXException {

        // Once a "pre" element has been seen, the next text received aborts parsing with that text
        // as the message.
        if (errorOccured == true )
            throw new SAXException(new String(ch, start, length));
        else if (bForecastTime == true) {

            WeatherForecastYR weatherForecastYR = new WeatherForecastYR();

            weatherForecastYR.setForecastTime(getTimeFromString(new String(ch, start, length)));

            // add this forecast to the table of weather forecasts
            forecasts.add(weatherForecastYR);

            // set 'isforecastTime' flag to false
            bForecastTime = false;

            // store the first TimeStamp time value
            if (storeFirstForecastTime == true) {
                // Only the first timestamp is kept.
                firstForecastTime = new String(ch, start, length);
                // do not store the other time stamps
                storeFirstForecastTime = false;
            }

        } else if (bTemperature == true) {

            // 'value' is in degrees Fahrenheit
            // convert this value to degrees Celsius and round it to 1 decimal
            double temperature = Double.parseDouble(new String(ch, start, length));
            // 68 F gives 20.0 C. 50.5 F gives 10.277..., which rounds to 10.3.
            temperature = 5.0 * (temperature - 32.0) / 9.0;
            temperature = Math.round(temperature * 10.0) / 10.0;

            // set forecast temperature
            forecasts.get(forecastIndex++).setTemperature(temperature);

            // Set bTemperature to false
            bTemperature = false;

        } else if (bWindspeed == true) {
            // 'value' is in Knots, converted to m/s
            double windspeed = Math.round(Double.parseDouble(new String(ch, start, length)) * 0.514444444 * 10.0) / 10.0;
            // 10 knots gives 5.144 m/s, rounded to 5.1. Beaufort is derived from the rounded
            // value.
            int windspeedBeaufort = WindObservation.convertWindSpeedInMeterPerSecondToBeaufortScale(windspeed);

            forecasts.get(forecastIndex).setWindSpeed(windspeed);
            // Both setters target the same entry, and the index advances once.
            forecasts.get(forecastIndex++).setWindSpeedBeaufort(windspeedBeaufort);

            // set bWindspeed flag to false
            bWindspeed = false;

        } else if (bWinddirection == true) {

            // set direction of the wind forecast in degrees
            forecasts.get(forecastIndex++).setWindDirection(Double.parseDouble(new String(ch, start, length)));

            // set bWinddirection flag to false
            bWinddirection = false;

        } else if (bCloudiness == true) {

            // set the cloudiness value in %
            forecasts.get(forecastIndex++).setCloudiness(Double.parseDouble(new String(ch, start, length)));

            // Set bCloudiness flag to false
            bCloudiness = false;

        } else if (bDewpoint == true) {

            // 'value' is in degrees Fahrenheit
            // convert this value to degrees Celsius and round it to 1 decimal
            double dewpoint = Double.parseDouble(new String(ch, start, length));
            dewpoint = 5.0 * (dewpoint - 32.0) / 9.0;
            dewpoint = Math.round(dewpoint * 10.0) / 10.0;

            // set dewpoint
            forecasts.get(forecastIndex++).setDewpoint(dewpoint);

            // set bDewpoint flag to false
            bDewpoint = false;

        } else if (bFirstPrecipitation == true) {

            String sPrecipitationTime = new String(ch, start, length);
            // An exact text match means precipitation starts with the first forecast. Otherwise
            // the gap is checked in whole hours.
            if (firstForecastTime.compareTo(sPrecipitationTime) == 0)
                firstPrecipitationForecastTimeMatchesToFirstForecastTime = true;

            else    {
                // do manual calculations instead!
                Calendar forecastTime = getTimeFromString(firstForecastTime);
                Calendar precipitationTime = getTimeFromString(sPrecipitationTime);
                long differenceInForecastAndPrecipitationTimeStamp = forecastTime.getTimeInMillis() - precipitationTime.getTimeInMillis();
                // Milliseconds to whole hours, then modulo 24. A negative gap stays negative, so
                // only precipitation starting before the forecast can match 6.
                differenceInForecastAndPrecipitationTimeStamp /= 3600000;
                differenceInForecastAndPrecipitationTimeStamp %= 24;
                // A gap of exactly 6 hours, e.g. forecast at 12 and precipitation at 6, marks the
                // first precipitation value for skipping. Any other gap leaves both flags false.
                if (differenceInForecastAndPrecipitationTimeStamp == 6)  {
                    skipFirstPrecipitation = true;
                    firstPrecipitationTimeFallsCompletelyBeforeForecastTime = true;
                }
            }

            bFirstPrecipitation = false;   // finished parsing

        } else if (bPrecipitation == true) {

            // The skipped value consumes no forecast slot, because forecastIndex is not advanced.
            if (skipFirstPrecipitation == true)	{
                skipFirstPrecipitation = false;	// next one !
                bPrecipitation = false;
                return; // skip one - it falls completely before the forecast timestamp
            }

            // set the precipitation value in mm
            // value is in inches, must convert to mm
            double precipitation = Double.parseDouble(new String(ch, start, length));
            // 0.1 inch gives 2.54 mm.
            precipitation *= 25.4;

            // When the first value neither matches the first forecast time nor was skipped, only
            // half of it goes to the first forecast. Every other value is split over two
            // consecutive forecasts, e.g. 2.54 mm gives 1.27 mm each, so forecastIndex advances by
            // two.
            if (forecastIndex == 0 &&	(firstPrecipitationForecastTimeMatchesToFirstForecastTime == false) &&
                    (firstPrecipitationTimeFallsCompletelyBeforeForecastTime != true))	{
                forecasts.get(forecastIndex++).setPrecip(precipitation / 2);
            } else    {
                // spread the value over two forecasts
                forecasts.get(forecastIndex++).setPrecip(precipitation / 2);
                forecasts.get(forecastIndex++).setPrecip(precipitation / 2);
            }

            // Set bPrecipitation flag to false
            bPrecipitation = false;

        } else if (bConditionsIcon == true) {

            // set the weather symbol
            String NOAAIconLink = new String(ch, start, length);
            // remove text blocks
            NOAAIconLink = NOAAIconLink.replace("http://forecast.weather.gov/images/wtf/", "");

            // After the base URL is stripped, the remaining file name is mapped by prefix.
            forecasts.get(forecastIndex++).setWeatherSymbolVar(getWeatherSymbolBasedOnNOAAIconLink(NOAAIconLink));

            // Set bConditionsIcon flag to false
            bConditionsIcon = false;

        }
    }

    /* Retrieve the parsed weather forecast */
    public WeatherForecast getWeatherForecast() {

        return this.weatherForecast;
    }

    @Override
    public void startDocument() throws SAXException {

        super.startDocument();

        // Only the result objects are renewed here. The parsing flags keep their values, so one
        // handler instance serves one document.
        weatherForecast = new WeatherForecast();
        forecasts = new ArrayList<WeatherForecastYR>();
        weatherForecast.setForecasts(forecasts);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

        super.startElement(uri, localName, qName, attributes);
        text.setLength(0);

        // A "pre" element marks an error response instead of forecast data.
        if (qName.equalsIgnoreCase("pre")) {    // this tag indicates that an error occurred
            errorOccured = true;
            return;
        }

        // The first time-layout supplies the forecast timestamps.
        if (qName.equalsIgnoreCase("time-layout") && hourlyForecastTriggered == false) {
            hourlyForecastTriggered = true;
            forecastIndex = 0;
            return;
        }

        if (qName.equalsIgnoreCase("start-valid-time") && hourlyForecastTriggered == true) {
            bForecastTime = true;
            return;
        }

        // The next time-layout ends timestamp collection and arms reading its first
        // start-valid-time for precipitation alignment. A further time-layout would switch
        // collection back on, since the flag is now false.
        if (qName.equalsIgnoreCase("time-layout") && hourlyForecastTriggered == true)
        { // another time layout --> hourly precipitation is triggered
            parseFirstPrecipitationTime = true;
            hourlyForecastTriggered = false;
            return;
        }

        if (qName.equalsIgnoreCase("start-valid-time") && parseFirstPrecipitationTime == true)
        {
            bFirstPrecipitation = true;
            parseFirstPrecipitationTime = false;    // finished parsing the time
            return;
        }

        // Both temperature branches read the "type" attribute. Hourly values become temperatures,
        // and "dew point" values are handled below.
        if (qName.equalsIgnoreCase("temperature") && attributes.getValue("type").compareToIgnoreCase("hourly") == 0) {
            parseFirstPrecipitationTime = false;
            parseTemperature = true;	// start of temperature block in XML
            forecastIndex = 0;
            return;
        }

        // Value tags are checked in block order, so the first block flag still set receives the
        // value.
        if (qName.equalsIgnoreCase("value") && parseTemperature == true) {
            bTemperature = true;	// actual 'value' tag in temperature block found
            return;
        }

        if (qName.equalsIgnoreCase("temperature") && attributes.getValue("type").compareToIgnoreCase("dew point") == 0) {
            parseTemperature = false;
            parseDewpoint = true;
            forecastIndex = 0;
            return;
        }

        if (qName.equalsIgnoreCase("value") && parseDewpoint == true) {
            bDewpoint = true;
            return;
        }

        if (qName.equalsIgnoreCase("precipitation")) {
            parseTemperature = false;
            parseDewpoint = false;
            parsePrecipitation = true;
            forecastIndex = 0;
            return;
        }

        if (qName.equalsIgnoreCase("value") && parsePrecipitation == true) {
            bPrecipitation = true;
            return;
        }

        if (qName.equalsIgnoreCase("wind-speed")) {
            parsePrecipitation = false;
            parseWindspeed = true;
            forecastIndex = 0;
            return;
        }

        if (qName.equalsIgnoreCase("value") && parseWindspeed == true) {
            bWindspeed = true;
            return;
        }
        if (qName.equalsIgnoreCase("direction")) {
            parseWindspeed = false;
            parseWinddirection = true;
            forecastIndex = 0;
            return;
        }

        if (qName.equalsIgnoreCase("value") && parseWinddirection == true) {
            bWinddirection = true;
            return;
        }

        // set the first cloudiness forecast index
        if (qName.equalsIgnoreCase("cloud-amount")) {
            parseWinddirection = false;
            parseCloudiness = true;
            forecastIndex = 0;
            return;
        }

        if (qName.equalsIgnoreCase("value") && parseCloudiness == true) {
            bCloudiness = true;
            return;
        }

        if (qName.equalsIgnoreCase("conditions-icon")) {
            parseCloudiness = false;
            parseConditionsIcon = true;
            forecastIndex = 0;
            return;
        }

        // Only icon-link elements inside conditions-icon are read.
        if (qName.equalsIgnoreCase("icon-link") && parseConditionsIcon == true) {
            bConditionsIcon = true;
            return;
        }
    }
}
