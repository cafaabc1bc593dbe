/*
 * Drives the big and the long-term widget through the Widgets helpers under Robolectric, with
 * native graphics and the Jobs shadow. Each test places a widget for Ghent, stores per-widget
 * preferences under a key plus the widget id, sends an update, and then reads the drawn views or
 * the forecasts behind the details tap zone. The tests cover the big widget's five-day strip, the
 * long-term widget's six-hour slots, a current-location widget sharing one update with a fixed
 * one, the wind-vane flags, and how stale cached forecasts are handled while offline.
 */
package be.allavik.rainwidget_lib.services;

import static be.allavik.rainwidget_lib.services.Widgets.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import be.allavik.rainwidget_lib.R;
import be.allavik.rainwidget_lib.WeatherWidgetProviderTempBig;
import be.allavik.rainwidget_lib.WeatherWidgetProviderTempLongTerm;
import be.allavik.weather.business.yr.WeatherForecastYR;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Widgets.Jobs.class)
public class BigAndLongTermWidgetTest {

    @Before
    public void start() throws Exception {
        // Runs before each test, since each one starts with a fresh application.
        startWorkManager();
    }

    @Test
    public void bigWidgetDrawsItsChartAndTheNextFiveDays() {
        // The title passed here is what the title view must show back unchanged.
        int id = place(WeatherWidgetProviderTempBig.class, R.layout.widget_layout_temp_big, "Ghent (Belgium)", 51.05f, 3.72f);
        update(WeatherWidgetProviderTempBig.class, id);
        assertTrue(drawn(image(id, R.id.chartImageView)));
        assertEquals("Ghent (Belgium)", text(id, R.id.chartImageTitleTextView));
        assertEquals("24h", text(id, R.id.viewType));
        int[][] days = {
                {R.id.forecastDateDay1, R.id.forecastTemperatureDay1, R.id.forecastPrecipDay1, R.id.forecastImageDay1},
                {R.id.forecastDateDay2, R.id.forecastTemperatureDay2, R.id.forecastPrecipDay2, R.id.forecastImageDay2},
                {R.id.forecastDateDay3, R.id.forecastTemperatureDay3, R.id.forecastPrecipDay3, R.id.forecastImageDay3},
                {R.id.forecastDateDay4, R.id.forecastTemperatureDay4, R.id.forecastPrecipDay4, R.id.forecastImageDay4},
                {R.id.forecastDateDay5, R.id.forecastTemperatureDay5, R.id.forecastPrecipDay5, R.id.forecastImageDay5}};
        // with 24 hours on the chart the strip starts tomorrow, in the place's time
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("Europe/Brussels"));
        // day starts at today in Europe/Brussels and is advanced before each check, so the first
        // cell is compared with tomorrow's zero-padded day of month, e.g. 05.
        for (int[] views : days) {
            day.add(Calendar.DAY_OF_MONTH, 1);
            // Three word characters, a space and two digits, e.g. "Fri 05".
            assertTrue(text(id, views[0]).matches("\\w{3} " + String.format("%02d", day.get(Calendar.DAY_OF_MONTH))));
            // Two whole-degree values, either of which may be negative, split by " | ", e.g. "-3°
            // | 4°".
            assertTrue(text(id, views[1]).matches("-?\\d+° \\| -?\\d+°"));
            // One decimal place followed by mm, e.g. "0.0 mm".
            assertTrue(text(id, views[2]).matches("\\d+\\.\\d mm"));
            assertNotNull(image(id, views[3]));
        }
    }

    @Test
    public void longTermWidgetDrawsEightDaysInSixHourSlots() {
        int id = place(WeatherWidgetProviderTempLongTerm.class, R.layout.widget_layout_temp, "Ghent (Belgium)", 51.05f, 3.72f);
        // Both click-zone flags are stored under this widget's id so that the details zone can be
        // tapped below.
        prefs().edit().putBoolean("ACTIVATECLICKZONES" + id, true).putBoolean("ACTIVATEFORECASTDETAILCLICKZONE" + id, true).commit();
        update(WeatherWidgetProviderTempLongTerm.class, id);
        assertTrue(drawn(image(id, R.id.chartImageView)));
        assertEquals("Ghent (Belgium)", text(id, R.id.chartImageTitleTextView));
        assertEquals("8 days", text(id, R.id.viewType));
        List<WeatherForecastYR> slots = forecasts(tap(id, R.id.details_zone));
        // Eight days in six-hour slots make 8 * 24 / 6 = 32.
        assertTrue(slots.size() >= 32);
        for (int i = 1; i < 32; i++) {
            // Each neighbouring pair must be exactly 6 * 3600000 = 21600000 ms apart.
            assertEquals(6 * 3600000L, slots.get(i).getForecastTime().getTimeInMillis() - slots.get(i - 1).getForecastTime().getTimeInMillis());
        }
    }

    /**
     * Column 0 is the provider class and column 1 its layout; placeInGhent and provider() read
     * them in that order.
     */
    static final Object[][] KINDS = {
            {WeatherWidgetProviderTempBig.class, R.layout.widget_layout_temp_big},
            {WeatherWidgetProviderTempLongTerm.class, R.layout.widget_layout_temp}};

    /** A widget of the kind in Ghent, with its tap zones. */
    static int placeInGhent(Object[] kind) {
        int id = place(provider(kind), (int) kind[1], "Ghent (Belgium)", 51.05f, 3.72f);
        prefs().edit().putBoolean("ACTIVATECLICKZONES" + id, true).putBoolean("ACTIVATEFORECASTDETAILCLICKZONE" + id, true).commit();
        return id;
    }

    @SuppressWarnings("unchecked")
    static Class<? extends AppWidgetProvider> provider(Object[] kind) {
        return (Class<? extends AppWidgetProvider>) kind[0];
    }

    @Test
    public void aCurrentLocationWidgetWithoutPermissionLeavesTheOthersOfTheUpdateDrawn() {
        shadowOf(app().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        for (Object[] kind : KINDS) {
            int here = placeInGhent(kind);
            // Only the first widget uses the current location; the second keeps Ghent's fixed
            // coordinates.
            prefs().edit().putBoolean("USECURRENTLOC" + here, true).commit();
            int fixed = placeInGhent(kind);
            // Both ids go in one broadcast, the current-location one first, so a drawn chart on
            // fixed shows that the first id did not stop the update.
            app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app(), provider(kind))
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {here, fixed}));
            // Runs the jobs queued by the broadcast before the chart is checked.
            runJobs();
            assertTrue(drawn(image(fixed, R.id.chartImageView)));
        }
    }

    @Test
    public void windVanesStoredWithoutTheWindSpeedLineLeaveTheChartDrawn() {
        for (Object[] kind : KINDS) {
            int id = placeInGhent(kind);
            // Both wind flags are stored under this widget's id before its update.
            prefs().edit().putBoolean("WINDVANE" + id, true).putBoolean("WINDDIRECTIONS" + id, true).commit();
            update(provider(kind), id);
            assertTrue(drawn(image(id, R.id.chartImageView)));
        }
    }

    @Test
    public void offlineTheCachedHoursBeforeTheCurrentOneAreDropped() throws Exception {
        ConnectivityManager network = app().getSystemService(ConnectivityManager.class);
        for (Object[] kind : KINDS) {
            int id = placeInGhent(kind);
            update(provider(kind), id);
            // The current network is saved so that it can be restored at the end of each round.
            NetworkInfo online = network.getActiveNetworkInfo();
            shadowOf(network).setActiveNetworkInfo(null);
            // written a day ago: the chart starts at the current hour, not at the same hour yesterday
            ArrayList<WeatherForecastYR> cached = readCache("cache_", id);
            for (WeatherForecastYR forecast : cached) {
                // add changes each Calendar in place, so the list written back holds the shifted
                // times.
                forecast.getForecastTime().add(Calendar.DAY_OF_MONTH, -1);
            }
            writeCache("cache_", id, cached);
            update(provider(kind), id);
            long first = forecasts(tap(id, R.id.details_zone)).get(0).getForecastTime().getTimeInMillis();
            assertTrue(first > System.currentTimeMillis() - 3600000L);
            // twelve hours that ended an hour ago: nothing is left to draw, and the update ends
            ArrayList<WeatherForecastYR> past = new ArrayList<>(cached.subList(24, 36));
            for (WeatherForecastYR forecast : past) {
                forecast.getForecastTime().add(Calendar.HOUR_OF_DAY, -13);
            }
            writeCache("cache_", id, past);
            // No assertion follows: this update only has to return without throwing.
            update(provider(kind), id);
            // Restores the saved network so that the next kind starts online.
            shadowOf(network).setActiveNetworkInfo(online);
        }
    }
}
