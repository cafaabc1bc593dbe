/*
 * Robolectric tests that start DetailsActivity with one fixed list of 32 forecasts and the same
 * display extras, once as opened from a small widget and once from a long-term widget, then read
 * the header, the list rows and the toolbar. The default zone is pinned to UTC around each test so
 * that times and day names come out the same on any machine, and the utcOffset extra of 2 then
 * moves every UTC entry two hours later. Rows are built straight through the adapter, so any
 * position can be checked without layout.
 */
package be.allavik.rainwidget_lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import be.allavik.rainwidget_lib.R;
import be.allavik.weather.business.yr.WeatherForecastYR;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The forecast details screen, opened with the extras that the widgets' details zones send. */
@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {
    /**
     * The default zone from before each test, put back afterwards so later tests are not left in
     * UTC.
     */
    private TimeZone savedZone;

    @Before
    public void utc() {
        savedZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(savedZone);
    }

    /** 24 hourly entries from 08:00 UTC on 10 March 2026, then 6-hourly ones for two more days. */
    private static ArrayList<WeatherForecastYR> forecasts() {
        ArrayList<WeatherForecastYR> list = new ArrayList<>();
        for (int i = 0; i < 32; i++) {
            Calendar time = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            // clear() drops the current time's seconds and milliseconds, so every entry lands on
            // the whole hour.
            time.clear();
            time.set(2026, Calendar.MARCH, 10, 8, 0);
            // Offsets 0 to 23 give 08:00 on the 10th to 07:00 on the 11th UTC; from i = 24 the
            // step is 6 hours, e.g. i = 24 gives 23 + 6 = 29 h, 13:00 on the 11th, and i = 31
            // gives 71 h, 07:00 on the 13th.
            time.add(Calendar.HOUR_OF_DAY, i < 24 ? i : 23 + (i - 23) * 6);
            // Only entries 2 and 3 carry precipitation, 1.2 + 0.3 = 1.5 mm, the total the header
            // shows; temperatures run 5 + i, so the local 10th (i = 0 to 13) spans 5 to 18
            // degrees.
            double precip = i == 2 ? 1.2 : i == 3 ? 0.3 : 0;
            list.add(new WeatherForecastYR(time, 0, i == 3 ? "13" : i == 2 ? "09" : "03d", precip, 0, 0,
                    90, 5 + i, 1013.2, false, 3.46, 2, 50, 1, 80));
        }
        return list;
    }

    private static Intent extras(boolean longTerm) {
        return new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class)
                .putExtra("forecast", forecasts()).putExtra("utcOffset", 2)
                .putExtra("sunriseHour", 7).putExtra("sunsetHour", 19)
                .putExtra("sunriseMinute", 5).putExtra("sunsetMinute", 40)
                .putExtra("useMM", true).putExtra("useMetrics", true).putExtra("windspeedUnit", 0)
                .putExtra("pressureUnit", 0).putExtra("showDewPoint", false).putExtra("theme", 0)
                .putExtra("show24H", true).putExtra("isLongTermWidget", longTerm)
                .putExtra("forecastLocation", "Leuven");
    }

    /**
     * Creates and binds a holder for one position directly through the adapter, so rows are
     * checked without the RecyclerView laying out or scrolling; each call makes a fresh holder.
     */
    private static RecyclerView.ViewHolder bind(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    /**
     * Assumes the view with that id is a TextView; a missing id gives a NullPointerException.
     */
    private static String text(RecyclerView.ViewHolder holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void smallWidgetDetailsShowHeaderDaysAndCards() {
        DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class, extras(false)).setup().get();
        assertEquals("Leuven", ((TextView) activity.findViewById(R.id.toolbar_summary)).getText().toString());
        assertEquals("5\u00B0 \u2014 18\u00B0C", ((TextView) activity.findViewById(R.id.headerTempRange)).getText().toString());
        // Sunrise and sunset come straight from the hour and minute extras, not from the forecast
        // times.
        assertEquals("\u2191 07:05  \u2193 19:40  \u2022  1.5 mm",
                ((TextView) activity.findViewById(R.id.headerDaySummary)).getText().toString());

        // the 6-hourly tail is cut; local days: 10:00-23:00 on the 10th, 00:00-09:00 on the 11th
        RecyclerView list = activity.findViewById(R.id.forecastRecyclerView);
        // Positions 1 to 14 hold the hourly rows for the 10th, position 15 holds the second
        // header, and positions 16 to 25 hold the rows for the 11th.
        assertEquals(2 + 24, list.getAdapter().getItemCount());
        assertEquals("Tuesday 10 March", text(bind(list, 0), R.id.dayHeaderLabel));
        assertEquals("Wednesday 11 March", text(bind(list, 15), R.id.dayHeaderLabel));

        RecyclerView.ViewHolder day = bind(list, 3);   // 12:00 local, rain
        // Position 3 is entry i = 2: temperature 5 + 2 = 7, 10:00 UTC plus 2 hours, 1.2 mm; the
        // pressure 1013.2 shows as a whole number and the speed 3.46 is rounded to one decimal.
        assertEquals("7.0", text(day, R.id.forecastTemperature));
        assertEquals("12:00", text(day, R.id.forecastHour));
        assertEquals("Tue", text(day, R.id.forecastDate));
        assertEquals("1013 hPa", text(day, R.id.forecastPressure));
        assertEquals("E 3.5 m/s", text(day, R.id.forecastWind));
        assertEquals("1.2 mm", text(day, R.id.forecastRain));
        ImageView rainIcon = day.itemView.findViewById(R.id.forecastRainIcon);
        assertEquals(R.drawable.rain_blue_4, shadowOf(rainIcon.getDrawable()).getCreatedFromResId());
        // Position 4 is entry 3, symbol "13" with 0.3 mm, which is expected to get the snow icon
        // instead of the rain one.
        ImageView snowIcon = bind(list, 4).itemView.findViewById(R.id.forecastRainIcon);
        assertEquals(R.drawable.snow_1, shadowOf(snowIcon.getDrawable()).getCreatedFromResId());

        RecyclerView.ViewHolder night = bind(list, 16);   // 00:00 local on the 11th, 22:00 UTC on the 10th
        assertEquals("00:00", text(night, R.id.forecastHour));
        assertEquals("Wed", text(night, R.id.forecastDate));
        // Entry 14 has no precipitation, so its whole precipitation block is hidden.
        assertEquals(View.GONE, night.itemView.findViewById(R.id.forecastPrecip).getVisibility());
        // The 12:00 row falls between the 07:05 sunrise and the 19:40 sunset and the 00:00 row
        // does not, and their card colours are expected to differ.
        assertNotEquals(((ForecastAdapter.ItemViewHolder) day).mCardView.getCardBackgroundColor().getDefaultColor(),
                ((ForecastAdapter.ItemViewHolder) night).mCardView.getCardBackgroundColor().getDefaultColor());
    }

    @Test
    public void longTermDetailsHaveNoHeaderAndBackCloses() {
        DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class, extras(true)).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.heroContainer).getVisibility());
        // all but the last entry: 31 entries over the 10th to the 13th (local)
        RecyclerView list = activity.findViewById(R.id.forecastRecyclerView);
        // Entry 30 falls at 01:00 UTC on the 13th, 03:00 local, so each of the four local days
        // gets a header.
        assertEquals(4 + 31, list.getAdapter().getItemCount());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The navigation button is found by type among the toolbar's children; clicking it is
        // expected to finish the activity.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }
}
