/*
 * Integration tests of the forecast services (MET.no through YRForecastLocationService and
 * YRDetailedWeatherForecastService, NOAA, and OpenWeatherMap), each fetching over HTTP from
 * servers that StandInServers.ensureStarted() brings up once before the class. Shared checks on
 * value ranges, symbols and precipitation run through assertForecasts, and each test also checks
 * time steps, the zone offset set on sunrise, and what each service returns when the server
 * answers with an error or not at all. Two tests fetch an answer first and then feed it back
 * through a connection factory lambda, either in small reads or edited as JSON, to test the
 * parsers alone.
 */
package be.allavik.weather.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import be.allavik.StandInServers;
import be.allavik.connection.HttpUrlConnectionFactory;
import be.allavik.location.business.sunrise.SunMoonData;
import be.allavik.weather.business.yr.WeatherForecast;
import be.allavik.weather.business.yr.WeatherForecastYR;
import be.allavik.weather.exceptions.WeatherServiceOfflineException;
import be.allavik.weather.service.noaa.NOAAUrlAPI;
import be.allavik.weather.service.noaa.NOAAWeatherService;
import be.allavik.weather.service.openweathermap.OpenWeatherMapWeatherService;
import be.allavik.weather.service.yr.YRDetailedWeatherForecastService;
import be.allavik.weather.service.yr.YRForecastLocationService;
import be.allavik.weather.service.yr.YRUrlAPI;
import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import org.junit.BeforeClass;
import org.junit.Test;

/** The data sources against the stand-in servers (stubs/servers). */
public class WeatherDataSourcesTest {

    /**
     * One hour in milliseconds, used for offsets and time steps.
     */
    private static final long HOUR = 3600000L;

    @BeforeClass
    public static void startStandIn() throws Exception {
        StandInServers.ensureStarted();
    }

    /**
     * The zone's offset in hours at the current instant, so daylight saving is included; e.g.
     * 7200000 ms for Brussels in summer gives 2.0, and a float keeps fractional offsets.
     */
    static float offsetOf(String zone) {
        return TimeZone.getTimeZone(zone).getOffset(System.currentTimeMillis()) / (float) HOUR;
    }

    /** Plausible temperatures, a symbol each, rain in some of them, both day and night symbols. */
    static void assertForecasts(List<WeatherForecastYR> forecasts, int size) {
        // size is a minimum, not an exact count.
        assertTrue(forecasts.size() >= size);
        double precipitation = 0;
        String symbols = "";
        for (WeatherForecastYR forecast : forecasts) {
            assertTrue(forecast.getTemperature() > -60 && forecast.getTemperature() < 60);
            // A symbol is two digits with an optional d or n; the symbol itself is the failure
            // message.
            assertTrue(forecast.getWeatherSymbolVar(), forecast.getWeatherSymbolVar().matches("\\d\\d[dn]?"));
            precipitation += forecast.getPrecip();
            symbols += forecast.getWeatherSymbolVar();
        }
        // Summed over the whole list, so one rainy entry is enough; the d and n checks run on all
        // symbols joined together, so day and night entries may sit anywhere.
        assertTrue(precipitation > 0);
        assertTrue(symbols, symbols.contains("d") && symbols.contains("n"));
    }

    /**
     * Collects temperatures in order so two forecasts can be compared as lists.
     */
    static List<Double> temperatures(WeatherForecast forecast) {
        List<Double> temperatures = new ArrayList<>();
        for (WeatherForecastYR f : forecast.getForecasts()) {
            temperatures.add(f.getTemperature());
        }
        return temperatures;
    }

    @Test
    public void metNoForecastsForTwoPlacesAndForAnAltitude() {
        float brusselsOffset = offsetOf("Europe/Brussels");
        WeatherForecast brussels = new YRForecastLocationService().getWeatherForecast(50.85f, 4.35f, brusselsOffset);
        WeatherForecast sydney = new YRForecastLocationService().getWeatherForecast(-33.87f, 151.21f, offsetOf("Australia/Sydney"));
        for (WeatherForecast forecast : new WeatherForecast[] {brussels, sydney}) {
            List<WeatherForecastYR> hours = forecast.getForecasts();
            assertForecasts(hours, 70);
            // The first entry lies within an hour of now on either side, and entries are exactly
            // one hour apart.
            assertTrue(Math.abs(hours.get(0).getForecastTime().getTimeInMillis() - System.currentTimeMillis()) < HOUR);
            assertEquals(HOUR, hours.get(1).getForecastTime().getTimeInMillis() - hours.get(0).getForecastTime().getTimeInMillis());
            assertEquals("MET.no", forecast.getForecastModelRuns().get(0).getModelName());
            // The model run must be less than 3 hours old.
            assertTrue(forecast.getForecastModelRuns().get(0).getDateOfModelRun().getTimeInMillis() > System.currentTimeMillis() - 3 * HOUR);
            Calendar sunrise = forecast.getForecastLocation().getSunRise();
            assertTrue(sunrise.before(forecast.getForecastLocation().getSunSet()));
            // Sunrise and sunset fall on the same day of the month.
            assertEquals(sunrise.get(Calendar.DAY_OF_MONTH), forecast.getForecastLocation().getSunSet().get(Calendar.DAY_OF_MONTH));
        }
        // The sunrise Calendar carries the offset passed in as its zone offset in milliseconds,
        // e.g. 2.0 × 3600000 = 7200000 for Brussels in summer.
        assertEquals(brusselsOffset * HOUR, brussels.getForecastLocation().getSunRise().get(Calendar.ZONE_OFFSET), 0);
        // Different coordinates must give different temperature series.
        assertNotEquals(temperatures(brussels), temperatures(sydney));

        // The extra argument is an altitude: the first entry must carry 1000 and be colder than
        // the Brussels call without it.
        WeatherForecast high = new YRForecastLocationService().getWeatherForecast(50.85f, 4.35f, 1000, brusselsOffset);
        assertEquals(1000, high.getForecasts().get(0).getAltitude());
        assertTrue(high.getForecasts().get(0).getTemperature() < brussels.getForecasts().get(0).getTemperature());
    }

    @Test
    public void noaaForecastForAPointOnTheGrid() {
        float offset = offsetOf("America/Denver");
        NOAAWeatherService noaa = new NOAAWeatherService();
        // A point off the grid still gives a WeatherForecast object, only with null forecasts.
        assertNull(noaa.getWeatherForecast(50.85f, 4.35f, 1f).getForecasts()); // not on the NDFD grid
        WeatherForecast denver = noaa.getWeatherForecast(39.74f, -104.98f, offset);
        List<WeatherForecastYR> forecasts = denver.getForecasts();
        assertForecasts(forecasts, 56);
        // The remainder is zero when seconds and milliseconds are zero.
        assertEquals(0, forecasts.get(0).getForecastTime().getTimeInMillis() % 60000); // whole hours
        // local times read as GMT: the widget shifts them back by the offset
        long first = forecasts.get(0).getForecastTime().getTimeInMillis() - (long) (offset * HOUR);
        // After the shift the first entry must lie within the last 3 hours, with one more minute
        // of slack.
        assertTrue(first <= System.currentTimeMillis() && first > System.currentTimeMillis() - 3 * HOUR - 60000);
        // Entries are 3 hours apart, within one second.
        assertEquals(3 * HOUR, forecasts.get(1).getForecastTime().getTimeInMillis() - forecasts.get(0).getForecastTime().getTimeInMillis(), 1000);
        for (WeatherForecastYR forecast : forecasts) {
            // Dew point may exceed the temperature by at most 0.6.
            assertTrue(forecast.getDewpoint() <= forecast.getTemperature() + 0.6);
            assertTrue(forecast.getWindSpeed() > 0 && forecast.getWindSpeed() < 30);
        }
        assertEquals(offset * HOUR, denver.getForecastLocation().getSunRise().get(Calendar.ZONE_OFFSET), 0);
    }

    @Test
    public void noaaAnswerDeliveredInSmallPiecesGivesTheSameForecasts() throws Exception {
        // Fetches the NOAA answer once and keeps its bytes, so both services below parse identical
        // input.
        InputStream in = new HttpUrlConnectionFactory(NOAAUrlAPI.buildForecastUrl(39.74f, -104.98f)).getData();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1; ) {
            bytes.write(b);
        }
        NOAAWeatherService whole = new NOAAWeatherService();
        // The factory lambda returns a new stream on each call, so every fetch starts from the
        // first byte.
        whole.setNOAAConnectionFactory(() -> new ByteArrayInputStream(bytes.toByteArray()));
        NOAAWeatherService pieces = new NOAAWeatherService();
        // Each bulk read returns at most 7 bytes, so the parser must cope with short reads;
        // FilterInputStream's read(byte[]) goes through this method too, while single-byte read()
        // is not capped.
        pieces.setNOAAConnectionFactory(() -> new FilterInputStream(new ByteArrayInputStream(bytes.toByteArray())) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 7));
            }
        });
        // The fixed offset of −7 keeps both calls alike; entries are then compared by toString
        // and, separately, by wind speed.
        List<WeatherForecastYR> expected = whole.getWeatherForecast(39.74f, -104.98f, -7f).getForecasts();
        List<WeatherForecastYR> actual = pieces.getWeatherForecast(39.74f, -104.98f, -7f).getForecasts();
        // The split input must still give all 56 entries.
        assertEquals(56, actual.size());
        for (int i = 0; i < expected.size(); i++) {
            assertEquals(expected.get(i).toString(), actual.get(i).toString());
            assertEquals(expected.get(i).getWindSpeed(), actual.get(i).getWindSpeed(), 0);
        }
    }

    @Test
    public void openWeatherMapForecastAndUVIndex() throws Exception {
        WeatherForecast forecast = new OpenWeatherMapWeatherService().getWeatherForecast(50.85f, 4.35f, offsetOf("Europe/Brussels"));
        assertForecasts(forecast.getForecasts(), 40);
        // OpenWeatherMap entries are 3 hours apart; the UV index is read for Sydney and must lie
        // between 0 and 12.
        assertEquals(3 * HOUR, forecast.getForecasts().get(1).getForecastTime().getTimeInMillis()
                - forecast.getForecasts().get(0).getForecastTime().getTimeInMillis());
        assertTrue(forecast.getForecastLocation().getSunRise().before(forecast.getForecastLocation().getSunSet()));
        double uv = new OpenWeatherMapWeatherService().getCurrentUVIndexByLocation(-33.87f, 151.21f);
        assertTrue(uv >= 0 && uv <= 12);
    }

    @Test
    public void servicesGiveTheirEmptyResultWhenTheServerAnswersAnErrorOrNothing() {
        // Latitude 95 is beyond the valid −90 to 90 range, so the server answers with an error;
        // MET.no still returns a WeatherForecast, with null forecasts and a null sunrise.
        WeatherForecast yr = new YRForecastLocationService().getWeatherForecast(95f, 0f, 0f);
        assertNull(yr.getForecasts());
        assertNull(yr.getForecastLocation().getSunRise());
        // OpenWeatherMap returns null for the whole forecast instead.
        assertNull(new OpenWeatherMapWeatherService().getWeatherForecast(95f, 0f, 0f));
        assertNull(new NOAAWeatherService().getWeatherForecast(50.85f, 4.35f, 1f).getForecasts()); // not on the NDFD grid

        NOAAWeatherService silent = new NOAAWeatherService();
        // Port 9 on the loopback address gives no forecast answer, for both the forecast and the
        // sun and moon factories, so both parts come back null.
        silent.setNOAAConnectionFactory(new HttpUrlConnectionFactory("http://127.0.0.1:9/"));
        silent.setSunMoonConnectionFactory(new HttpUrlConnectionFactory("http://127.0.0.1:9/"));
        WeatherForecast nothing = silent.getWeatherForecast(39.74f, -104.98f, -7f);
        assertNull(nothing.getForecasts());
        assertNull(nothing.getForecastLocation().getSunRise());
        // The UV call has no empty result: it throws WeatherServiceOfflineException, and returning
        // normally fails the test.
        try {
            new OpenWeatherMapWeatherService().getCurrentUVIndexByLocation(95f, 0f);
            fail();
        } catch (WeatherServiceOfflineException expected) {
        }
    }

    @Test
    public void metNoAnswerWithMissingBlocks() throws Exception {
        // Parses a fresh MET.no answer with minimal-json so single blocks can be removed before it
        // is fed back.
        JsonObject answer = Json.parse(new InputStreamReader(new HttpUrlConnectionFactory(
                YRUrlAPI.buildForecastUrl(50.85f, 4.35f)).getData(), StandardCharsets.UTF_8)).asObject();
        JsonArray series = answer.get("properties").asObject().get("timeseries").asArray();
        JsonObject first = series.get(0).asObject().get("data").asObject();
        // The first entry keeps next_6_hours while the second keeps neither block; remove returns
        // the object, so the calls chain.
        first.remove("next_1_hours");
        series.get(1).asObject().get("data").asObject().remove("next_1_hours").remove("next_6_hours");
        // Sunrise at 07 and sunset at 17 GMT today, with the current minutes and seconds kept.
        Calendar sunrise = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        sunrise.set(Calendar.HOUR_OF_DAY, 7);
        Calendar sunset = (Calendar) sunrise.clone();
        sunset.set(Calendar.HOUR_OF_DAY, 17);
        YRDetailedWeatherForecastService service = new YRDetailedWeatherForecastService();
        // The lambda serialises answer on every call, so edits made later in the test reach the
        // next fetch.
        service.setConnectionFactory(() -> new ByteArrayInputStream(answer.toString().getBytes(StandardCharsets.UTF_8)));

        List<WeatherForecastYR> forecasts = service.getWeatherForecast(new SunMoonData(sunrise, sunset)).getForecasts();
        // the entry without blocks and the last one (instant values only) are skipped
        assertEquals(series.size() - 2, forecasts.size());
        double sixHours = first.get("next_6_hours").asObject().get("details").asObject().get("precipitation_amount").asDouble();
        // The first entry has no hourly block, so its precipitation is the six-hour amount.
        assertEquals(sixHours, forecasts.get(0).getPrecip(), 1e-9);
        // The skipped second entry leaves a 2-hour gap between the first two results.
        assertEquals(2 * HOUR, forecasts.get(1).getForecastTime().getTimeInMillis() - forecasts.get(0).getForecastTime().getTimeInMillis());

        // the heavy shower and sleet-with-thunder codes have their own symbols
        String[] codes = {"heavyrainshowers_day", "heavysnowshowers_night", "heavysleet", "sleetandthunder"};
        // Series entries 2 to 5 become results 1 to 4, since series entry 1 was skipped.
        for (int i = 0; i < codes.length; i++) {
            series.get(2 + i).asObject().get("data").asObject().get("next_1_hours").asObject().get("summary").asObject().set("symbol_code", codes[i]);
        }
        forecasts = service.getWeatherForecast(new SunMoonData(sunrise, sunset)).getForecasts();
        // The _day and _night suffixes become d and n; codes without a suffix get no letter.
        assertEquals("05d 08n 12 23", forecasts.get(1).getWeatherSymbolVar() + " " + forecasts.get(2).getWeatherSymbolVar() + " "
                + forecasts.get(3).getWeatherSymbolVar() + " " + forecasts.get(4).getWeatherSymbolVar());

        // Without the meta block the whole answer yields null forecasts.
        answer.get("properties").asObject().remove("meta");
        assertNull(service.getWeatherForecast(new SunMoonData(sunrise, sunset)).getForecasts());
    }
}
