/*
 * Exercises the small temperature widget end to end under Robolectric: its chart at a fixed place
 * for 24 and 48 hours, the tap zones, each data source, and the current location with and without
 * the location permission. It also covers the notice of a new model run, the fallback to the cache
 * when offline or not due, the extras of the title line and each icon theme. The geocoder shadow
 * answers Brussels for any location, and the job shadow keeps the queued chart work so that update
 * and runJobs can run it. The tests read back what the host holds: views, texts, chart bitmaps and
 * the intents that taps start or send.
 */
package be.allavik.rainwidget_lib.services;

import static be.allavik.rainwidget_lib.services.Widgets.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import be.allavik.rainwidget_lib.WeatherIconMapper;
import be.allavik.rainwidget_lib.WeatherIconMapperHelper;
import be.allavik.weather.business.yr.WeatherForecastModelRun;
import be.allavik.weather.business.yr.WeatherForecastYR;
import be.allavik.weather.service.forecastio.ForecastIOWeatherServiceConfig;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Set;
import java.util.TimeZone;
import org.robolectric.util.ReflectionHelpers;
import android.view.View;
import be.allavik.rainwidget_lib.R;
import be.allavik.rainwidget_lib.WeatherWidgetProviderTemp;
import be.allavik.rainwidget_lib.ui.ConfigWidgetActivity;
import be.allavik.rainwidget_lib.ui.DetailsActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {Widgets.Jobs.class, Widgets.Places.class})
public class SmallWidgetTest {

    int id;

    // WorkManager is restarted before the widget is placed, since placing the provider's first
    // widget schedules its periodic refresh there.
    @Before
    public void placeInGhent() throws Exception {
        startWorkManager();
        id = place(WeatherWidgetProviderTemp.class, R.layout.widget_layout_temp, "Ghent (Belgium)", 51.05f, 3.72f);
    }

    @Test
    public void fixedPlaceDrawsItsChartFor24And48Hours() {
        // NBRPRECIP switches the view type text from 24h to 48h, and the chart must be drawn in
        // both cases.
        update(WeatherWidgetProviderTemp.class, id);
        assertTrue(drawn(image(id, R.id.chartImageView)));
        assertEquals("Ghent (Belgium)", text(id, R.id.chartImageTitleTextView));
        assertEquals("24h", text(id, R.id.viewType));
        prefs().edit().putBoolean("NBRPRECIP" + id, true).commit();
        update(WeatherWidgetProviderTemp.class, id);
        assertTrue(drawn(image(id, R.id.chartImageView)));
        assertEquals("48h", text(id, R.id.viewType));
    }

    @Test
    public void tapZonesToggleRefreshAndOpenSettingsAndDetails() {
        // With NBRPRECIP false the view starts at 24h, so the toggle tap below must turn it into
        // 48h.
        prefs().edit().putBoolean("ACTIVATECLICKZONES" + id, true).putBoolean("ACTIVATEFORECASTDETAILCLICKZONE" + id, true)
                .putBoolean("NBRPRECIP" + id, false).commit();
        update(WeatherWidgetProviderTemp.class, id);
        assertEquals(View.VISIBLE, view(id, R.id.toggle_24h).getVisibility());
        // The toggle tap sends a broadcast that queues exactly one chart job; runJobs runs it and
        // returns that count.
        tap(id, R.id.toggle_24h);
        assertEquals(1, runJobs());
        assertEquals("48h", text(id, R.id.viewType));
        // The refresh tap likewise queues exactly one chart job.
        tap(id, R.id.refresh_zone);
        assertEquals(1, runJobs());
        Intent config = tap(id, R.id.config_zone);
        assertEquals(ConfigWidgetActivity.class.getName(), config.getComponent().getClassName());
        assertEquals(id, config.getIntExtra("appWidgetId", -1));
        Intent details = tap(id, R.id.details_zone);
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertTrue(forecasts(details).size() > 24);
        assertEquals("Ghent (Belgium)", details.getStringExtra("forecastLocation"));
        // The default of 99 makes a missing extra fail, since no UTC offset in hours is that
        // large; the expected value is the current Brussels offset in whole hours.
        assertEquals(TimeZone.getTimeZone("Europe/Brussels").getOffset(System.currentTimeMillis()) / 3600000,
                details.getIntExtra("utcOffset", 99));
        // sunriseHour only has to be present; useMetrics defaults to false, so the check passes
        // only when the extra is true.
        assertTrue(details.hasExtra("sunriseHour") && details.getBooleanExtra("useMetrics", false));
    }

    @Test
    public void eachDataSourceDrawsAChart() {
        // forecast.io takes a key of 32 characters; the app ships none
        ReflectionHelpers.setStaticField(ForecastIOWeatherServiceConfig.class, "API_KEY", "0123456789abcdef0123456789abcdef");
        // Source 3 draws for a second widget placed in New York; sources 0 to 2 use the Ghent
        // widget.
        int noaa = place(WeatherWidgetProviderTemp.class, R.layout.widget_layout_temp, "New York (US)", 40.71f, -74.01f);
        for (int source = 0; source < 4; source++) {
            int widget = source == 3 ? noaa : id;
            prefs().edit().putInt("DATASOURCE" + widget, source).commit();
            update(WeatherWidgetProviderTemp.class, widget);
            assertTrue("data source " + source, drawn(image(widget, R.id.chartImageView)));
            // An empty location suffix shows that each source's chart came from a fresh download,
            // not from the cache, which adds " -".
            assertEquals("", text(widget, R.id.chartImageTitleLocationTextView));
        }
    }

    @Test
    public void currentLocationDrawsTheGeocodedPlaceOrAsksForPermission() {
        prefs().edit().putBoolean("USECURRENTLOC" + id, true).commit();
        LocationManager locations = app().getSystemService(LocationManager.class);
        // This GPS position at 50.85, 4.35 is what the update reads as the current location, as
        // the cached latitude checked at the end shows.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(50.85);
        here.setLongitude(4.35);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        update(WeatherWidgetProviderTemp.class, id);
        // Without ACCESS_FINE_LOCATION the update posts a notification, looked up under the widget
        // id plus 11119999.
        Notification missing = shadowOf(app().getSystemService(NotificationManager.class)).getNotification(id + 11119999);
        assertEquals("Missing permissions", missing.extras.getString(Notification.EXTRA_TITLE));

        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        update(WeatherWidgetProviderTemp.class, id);
        assertTrue(drawn(image(id, R.id.chartImageView)));
        // The title is the locality from the geocoder shadow, Brussels, with an asterisk.
        assertEquals("Brussels *", text(id, R.id.chartImageTitleTextView));
        assertEquals(50.85f, prefs().getFloat("CACHED_CURRENT_LATITUDE" + id, 0), 0.001f);
    }

    @Test
    public void aNewModelRunIsNotified() throws Exception {
        prefs().edit().putBoolean("NOTIFYNEW" + id, true).commit();
        update(WeatherWidgetProviderTemp.class, id);
        NotificationManager notifications = app().getSystemService(NotificationManager.class);
        // The first update posts nothing.
        assertEquals(0, shadowOf(notifications).size());
        // the update before saw the model run of six hours earlier
        ArrayList<WeatherForecastModelRun> runs = readCache("cacheforecastmodel_", id);
        // Moving the stored model run six hours back makes the next download's run newer than the
        // last one seen.
        runs.get(0).getDateOfModelRun().add(Calendar.HOUR_OF_DAY, -6);
        writeCache("cacheforecastmodel_", id, runs);
        update(WeatherWidgetProviderTemp.class, id);
        // This notification is posted under the widget id plus 1111.
        Notification notification = shadowOf(notifications).getNotification(id + 1111);
        assertEquals("New forecast for Ghent (Belgium)", notification.extras.getString(Notification.EXTRA_TITLE));
        // The text must give minimum and maximum temperatures, each possibly negative with digits
        // and dots, and a whole number of millimetres.
        assertTrue(notification.extras.getString(Notification.EXTRA_TEXT).matches("Tn: -?[0-9.]+°, Tx: -?[0-9.]+°, Precip.: \\d+ mm"));
    }

    @Test
    public void offlineOrNotDueTheChartComesFromTheCacheFromTheCurrentHourOn() throws Exception {
        prefs().edit().putBoolean("ACTIVATECLICKZONES" + id, true).putBoolean("ACTIVATEFORECASTDETAILCLICKZONE" + id, true).commit();
        update(WeatherWidgetProviderTemp.class, id);
        assertEquals("", text(id, R.id.chartImageTitleLocationTextView));
        // not yet due: an update interval of 3 hours
        prefs().edit().putInt("UPDATEINTERVAL" + id, 3).commit();
        update(WeatherWidgetProviderTemp.class, id);
        // With an interval of 3 hours the update is not due, so the chart comes from the cache and
        // the suffix is " -".
        assertEquals(" -", text(id, R.id.chartImageTitleLocationTextView));
        assertTrue(drawn(image(id, R.id.chartImageView)));
        // offline, with a cache written three hours ago
        ArrayList<WeatherForecastYR> cached = readCache("cache_", id);
        // Each cached forecast time moves three hours back, as if the cache had been written three
        // hours ago.
        for (WeatherForecastYR forecast : cached) {
            forecast.getForecastTime().add(Calendar.HOUR_OF_DAY, -3);
        }
        writeCache("cache_", id, cached);
        // An interval of 0 removes the not-due reason, so only the missing network sends this
        // update to the cache.
        prefs().edit().putInt("UPDATEINTERVAL" + id, 0).commit();
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        update(WeatherWidgetProviderTemp.class, id);
        assertEquals(" -", text(id, R.id.chartImageTitleLocationTextView));
        assertTrue(drawn(image(id, R.id.chartImageView)));
        Calendar first = forecasts(tap(id, R.id.details_zone)).get(0).getForecastTime();
        // The three entries that now lie before the current hour are dropped: a cache of 48
        // entries shows 45.
        assertEquals(cached.size() - 3, forecasts(tap(id, R.id.details_zone)).size());
        // The first shown forecast lies in the current hour in GMT.
        assertEquals(Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY), first.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void titleExtras() {
        update(WeatherWidgetProviderTemp.class, id);
        // The chart without any title extras is the baseline for the ink count below.
        Bitmap plain = image(id, R.id.chartImageView);
        SharedPreferences.Editor extras = prefs().edit();
        for (String key : new String[] {"TITLE_MOON_PHASE", "TITLE_UVINDEX", "SUN_TITLE", "TITLE_TEMPERATURE", "FEELLIKE_TEMP",
                "TITLE_PRESSURE", "TITLE_WIND", "TITLE_HUMIDITY", "TITLE_DEWPOINT"}) {
            // Each key gets the widget id appended, as every per-widget setting in these tests
            // does.
            extras.putBoolean(key + id, true);
        }
        extras.commit();
        update(WeatherWidgetProviderTemp.class, id);
        assertEquals(View.VISIBLE, view(id, R.id.moonPhaseIcon).getVisibility());
        assertTrue(((ImageView) view(id, R.id.moonPhaseIcon)).getDrawable() != null);
        // The UV index must be digits only and the sun title must read (HH:MM-HH:MM).
        assertTrue(text(id, R.id.uvIndexTextView).matches("\\d+"));
        assertTrue(text(id, R.id.sunriseTitle).matches("\\(\\d\\d:\\d\\d-\\d\\d:\\d\\d\\)"));
        // the chart title line carries the values: more text at the top of the chart
        Bitmap titled = image(id, R.id.chartImageView);
        // The title band is the top eighth of the chart: a chart 96 rows high gives 12 rows, and
        // the titled chart needs more than 20 extra inked pixels there.
        int band = titled.getHeight() / 8;
        assertTrue(ink(titled, band) > ink(plain, band) + 20);
    }

    // Counts the pixels in the top rows, across every column, whose alpha is above 0x80, that is,
    // more than half opaque.
    static int ink(Bitmap chart, int rows) {
        int ink = 0;
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < chart.getWidth(); x++) {
                ink += (chart.getPixel(x, y) >>> 24) > 0x80 ? 1 : 0;
            }
        }
        return ink;
    }

    @Test
    public void eachIconThemeDrawsItsIcons() {
        prefs().edit().putBoolean("ACTIVATECLICKZONES" + id, true).putBoolean("ACTIVATEFORECASTDETAILCLICKZONE" + id, true).commit();
        // Themes 0 to 5 are tried; each needs its own update so that the chart is drawn with that
        // theme's icons.
        for (int theme = 0; theme < 6; theme++) {
            prefs().edit().putInt("WEATHER_ICON_THEME" + id, theme).commit();
            update(WeatherWidgetProviderTemp.class, id);
            WeatherIconMapper mapper = WeatherIconMapperHelper.getWeatherIconMapper(theme, false);
            // The symbol of the first forecast comes from the details intent, which this test
            // reaches by turning the click zones on.
            String symbol = forecasts(tap(id, R.id.details_zone)).get(0).getWeatherSymbolVar();
            Bitmap chart = image(id, R.id.chartImageView);
            // Icons are looked for in the top half of the chart only.
            Set<Integer> top = colours(chart, 0, chart.getHeight() / 2);
            boolean found = false;
            // The first point may be day or night, so both icons are tried and the theme passes if
            // the centre pixel colour of either one appears.
            for (boolean night : new boolean[] {false, true}) {
                Bitmap icon = BitmapFactory.decodeResource(app().getResources(), mapper.getWeatherIcon(symbol, false, night));
                found |= top.contains(icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
            }
            assertTrue("theme " + theme, found);
        }
    }
}
