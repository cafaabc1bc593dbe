/*
 * Checks, on a small widget placed in Ghent, the rules behind its chart: the bitmap's height
 * follows the widget's shape or a custom ratio, the temperature line follows automatic or user
 * limits, and the details intent carries values in the chosen units. It also checks that a cache
 * that is too short forces a download, and that a server without forecasts leads to a give-up
 * message. Each test changes preferences keyed by the widget id, then calls update, which delivers
 * the broadcast and runs the queued chart jobs before the bitmap or texts are read.
 */
package be.allavik.rainwidget_lib.services;

import static be.allavik.rainwidget_lib.services.Widgets.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import be.allavik.rainwidget_lib.R;
import be.allavik.rainwidget_lib.WeatherWidgetProviderTemp;
import be.allavik.weather.business.yr.WeatherForecastModelRun;
import be.allavik.weather.business.yr.WeatherForecastYR;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The rules that the small widget's chart rests on: its shape, units, cache, retry and give-up. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Widgets.Jobs.class)
public class ChartRulesTest {

    int id;

    /**
     * Runs before each test, so each test starts with WorkManager restarted, a new widget id and
     * the click zones on; the zones let the unit test tap the details zone.
     */
    @Before
    public void placeInGhent() throws Exception {
        startWorkManager();
        id = place(WeatherWidgetProviderTemp.class, R.layout.widget_layout_temp, "Ghent (Belgium)", 51.05f, 3.72f);
        prefs().edit().putBoolean("ACTIVATECLICKZONES" + id, true).putBoolean("ACTIVATEFORECASTDETAILCLICKZONE" + id, true).commit();
    }

    /**
     * Updates the widget and returns the chart's height; the width is fixed at 320, so each
     * expected height below is 320 divided by a ratio.
     */
    int chartHeight() {
        update(WeatherWidgetProviderTemp.class, id);
        Bitmap chart = image(id, R.id.chartImageView);
        assertEquals(320, chart.getWidth());
        return chart.getHeight();
    }

    @Test
    public void theChartTakesTheWidgetsShape() {
        // width over height, less 0.5 upright (4x1: 3.5), plus 0.5 lying (4x1: 4.5), or a ratio of one's own
        assertEquals(91, chartHeight());
        // A portrait height of 2 gives 4 over 2, less 0.5, so 1.5, and 320 / 1.5 is about 213.
        prefs().edit().putInt("DIM_PORTRAIT_HEIGHT" + id, 2).commit();
        assertEquals(213, chartHeight());
        // A custom ratio of 2 replaces the computed one: 320 / 2 = 160.
        prefs().edit().putBoolean("USECUSTOMRATIO" + id, true).putFloat("DIM_CUSTOMRATIO" + id, 2f).commit();
        assertEquals(160, chartHeight());
        prefs().edit().putBoolean("USECUSTOMRATIO" + id, false).commit();
        // Lying, the ratio is 4.5 and 320 / 4.5 is about 71, so the portrait height of 2 set above
        // does not enter it.
        RuntimeEnvironment.setQualifiers("+land");
        assertEquals(71, chartHeight());
    }

    /** Pixels of the temperature line: red above the freezing point, blue below. */
    int temperatureLine() {
        update(WeatherWidgetProviderTemp.class, id);
        Bitmap chart = image(id, R.id.chartImageView);
        int line = 0;
        for (int y = 0; y < chart.getHeight(); y++) {
            for (int x = 0; x < chart.getWidth(); x++) {
                int pixel = chart.getPixel(x, y);
                // Only exact matches with the two line colours count, so pixels of any other shade
                // are not counted.
                line += pixel == Color.rgb(230, 55, 41) || pixel == Color.rgb(33, 113, 246) ? 1 : 0;
            }
        }
        return line;
    }

    @Test
    public void theTemperatureScaleFollowsTheForecastsOrTheUsersLimits() {
        // With automatic scaling the line lies within the chart, so well over 100 pixels carry its
        // colours.
        assertTrue(temperatureLine() > 100);
        // limits of 40 to 60 degrees leave the temperatures of Ghent below the chart
        prefs().edit().putBoolean("AUTO_SCALE_TEMP" + id, false).putInt("CUSTOM_MIN_TEMP" + id, 40)
                .putInt("CUSTOM_MAX_TEMP" + id, 60).commit();
        assertEquals(0, temperatureLine());
    }

    @Test
    public void forecastsAreShownInTheChosenUnits() {
        update(WeatherWidgetProviderTemp.class, id);
        // The second forecast, at index 1, is kept in metric units; its time is the key for
        // finding the same point after the switch.
        WeatherForecastYR metric = forecasts(tap(id, R.id.details_zone)).get(1);
        prefs().edit().putBoolean("USE_METR" + id, false).putBoolean("UNITMM" + id, false)
                .putInt("WINDSPEEDUNIT" + id, 3).putInt("PRESSUREUNIT" + id, 1).commit();
        update(WeatherWidgetProviderTemp.class, id);
        // Points are matched by forecast time rather than by position, so the check holds if the
        // second list starts at a different point.
        for (WeatherForecastYR shown : forecasts(tap(id, R.id.details_zone))) {
            if (shown.getForecastTime().equals(metric.getForecastTime())) {
                // For example 10 °C must become 10 * 1.8 + 32 = 50 °F; the wind check allows 0.01
                // of rounding, the others 1e-9.
                assertEquals(metric.getTemperature() * 1.8 + 32, shown.getTemperature(), 1e-9);
                assertEquals(metric.getPrecip() * 0.0394, shown.getPrecip(), 1e-9);
                assertEquals(metric.getWindSpeed() * 3.6, shown.getWindSpeed(), 0.01);
                assertEquals(metric.getPressure() / 33.86, shown.getPressure(), 1e-9);
                return;
            }
        }
        // Reached only when no shown forecast has the kept time.
        throw new AssertionError("no forecast for " + metric.getForecastTime().getTime());
    }

    @Test
    public void tooShortACacheForcesOneFreshUpdate() throws Exception {
        prefs().edit().putBoolean("SHOWMODEL" + id, true).commit();
        update(WeatherWidgetProviderTemp.class, id);
        // not yet due, and the cache holds five hours only
        prefs().edit().putInt("UPDATEINTERVAL" + id, 3).commit();
        // Five entries are less than a day, which the update treats as too short, even though the
        // interval of 3 hours means no update is due.
        ArrayList<WeatherForecastYR> cached = readCache("cache_", id);
        writeCache("cache_", id, new ArrayList<>(cached.subList(0, 5)));
        update(WeatherWidgetProviderTemp.class, id);
        assertTrue(drawn(image(id, R.id.chartImageView)));
        // An empty location suffix marks a fresh download, where a chart drawn from the cache gets
        // " -".
        assertEquals("", text(id, R.id.chartImageTitleLocationTextView));
        // After the forced download the cache again holds more than 24 entries.
        assertTrue(((List<?>) readCache("cache_", id)).size() > 24);
        // the model run time, in the place's time, shifted once
        List<WeatherForecastModelRun> runs = readCache("cacheforecastmodel_", id);
        Calendar run = runs.get(0).getDateOfModelRun();
        // The offset in milliseconds is divided by 3600000 into whole hours: 7200000 ms becomes 2
        // hours.
        run.add(Calendar.HOUR_OF_DAY, TimeZone.getTimeZone("Europe/Brussels").getOffset(System.currentTimeMillis()) / 3600000);
        // The same Calendar is formatted four times through %1$, as day/month hour:minute,
        // followed by the 24h view type.
        assertEquals(String.format("Update %1$td/%1$tm %1$tH:%1$tM | 24h", run), text(id, R.id.viewType));
    }

    @Test
    public void withoutForecastsItGivesUp() {
        // the server has no forecast for the place: five tries, then it gives up
        prefs().edit().putFloat("LAT" + id, 95f).commit();
        update(WeatherWidgetProviderTemp.class, id);
        // The number in brackets is the count of tries, and no chart bitmap is set.
        assertEquals("Connection error (5)", text(id, R.id.chartImageTitleTextView));
        assertNull(image(id, R.id.chartImageView));
        // offline and nothing cached: the widget keeps saying that it is updating
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        update(WeatherWidgetProviderTemp.class, id);
        assertEquals("Updating...", text(id, R.id.chartImageTitleTextView));
        assertNull(image(id, R.id.chartImageView));
    }
}
