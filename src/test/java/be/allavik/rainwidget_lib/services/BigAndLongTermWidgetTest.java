package be.allavik.rainwidget_lib.services;

import static be.allavik.rainwidget_lib.services.Widgets.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import be.allavik.rainwidget_lib.R;
import be.allavik.rainwidget_lib.WeatherWidgetProviderTempBig;
import be.allavik.rainwidget_lib.WeatherWidgetProviderTempLongTerm;
import be.allavik.weather.business.yr.WeatherForecastYR;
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
        startWorkManager();
    }

    @Test
    public void bigWidgetDrawsItsChartAndTheNextFiveDays() {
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
        for (int[] views : days) {
            day.add(Calendar.DAY_OF_MONTH, 1);
            assertTrue(text(id, views[0]).matches("\\w{3} " + String.format("%02d", day.get(Calendar.DAY_OF_MONTH))));
            assertTrue(text(id, views[1]).matches("-?\\d+° \\| -?\\d+°"));
            assertTrue(text(id, views[2]).matches("\\d+\\.\\d mm"));
            assertNotNull(image(id, views[3]));
        }
    }

    @Test
    public void longTermWidgetDrawsEightDaysInSixHourSlots() {
        int id = place(WeatherWidgetProviderTempLongTerm.class, R.layout.widget_layout_temp, "Ghent (Belgium)", 51.05f, 3.72f);
        prefs().edit().putBoolean("ACTIVATECLICKZONES" + id, true).putBoolean("ACTIVATEFORECASTDETAILCLICKZONE" + id, true).commit();
        update(WeatherWidgetProviderTempLongTerm.class, id);
        assertTrue(drawn(image(id, R.id.chartImageView)));
        assertEquals("Ghent (Belgium)", text(id, R.id.chartImageTitleTextView));
        assertEquals("8 days", text(id, R.id.viewType));
        List<WeatherForecastYR> slots = forecasts(tap(id, R.id.details_zone));
        assertTrue(slots.size() >= 32);
        for (int i = 1; i < 32; i++) {
            assertEquals(6 * 3600000L, slots.get(i).getForecastTime().getTimeInMillis() - slots.get(i - 1).getForecastTime().getTimeInMillis());
        }
    }
}
