/*
 * Drives six of the older PreferenceActivity settings screens under Robolectric. Each test starts
 * one screen with its values as intent extras and changes some of them through taps, dialogs and
 * list choices. It then finishes the screen and checks the values in the result intent. Every
 * helper acts on a view and then drains the main looper, so the work a click queues has run before
 * the next step reads any state. The finish helper requires RESULT_OK, so a screen must hand back
 * its values even when the user changed nothing.
 */
package be.allavik.rainwidget_lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import be.allavik.rainwidget_lib.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The older settings screens: seeded from extras, changed by the user, every value returned on finish. */
@RunWith(RobolectricTestRunner.class)
public class ConfigActivitiesTest {

    /**
     * Runs the activity through setup (create, start, post-create, resume, visible), so the screen
     * has read its extras before the test touches it; setClass points the given Intent at the
     * requested class and returns that same Intent.
     */
    private static <T extends Activity> T start(Class<T> type, Intent extras) {
        return Robolectric.buildActivity(type, extras.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /** Taps the preference's row in the list, as the user would. */
    private static void tap(PreferenceActivity activity, String key) {
        // Looks only at the rows of the root screen's adapter, so a key that is not a row there
        // matches nothing and the tap silently does nothing.
        ListAdapter adapter = activity.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Matches by identity, because the adapter's items are the Preference objects
            // themselves; the index found is the list position that performItemClick needs.
            if (adapter.getItem(i) == activity.findPreference(key)) {
                activity.getListView().performItemClick(null, i, i);
            }
        }
        // Clicks run their listeners and show their dialogs through posted work, so the looper
        // must be drained before the caller reads a summary or the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent finish(Activity activity) {
        activity.finish();
        // The code is checked after finish(), so a screen passes only if it has set RESULT_OK by
        // then; the returned Intent carries its values as extras.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    /** Picks an item of the list dialog that a ListPreference tap opened. */
    private static void chooseListItem(int index) {
        // Works on whichever AlertDialog Robolectric saw last, so it must directly follow the tap
        // that opened the list; the index counts from 0 in the list's order.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The custom dialogs of these screens are androidx AlertDialogs, so the cast and the positive
     * button lookup go through that class, not the framework one.
     */
    private static void pressSet(Dialog dialog) {
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void advancedReturnsValuesAndItsDialogsRefuseBadEntries() {
        // Both zone kinds start on, the altitude is 120 with its default off, and the portrait
        // width is 5; the height is not given.
        ConfigAdvancedActivity activity = start(ConfigAdvancedActivity.class, new Intent()
                .putExtra("updateInterval", 3).putExtra("activateClickZones", true)
                .putExtra("activateForecastDetailClickZones", true).putExtra("locationAltitude", 120)
                .putExtra("useDefaultLocationAltitude", false).putExtra("portraitWidth", 5));
        // The summary is built from the stored interval, so 3 shows as "3 hours".
        assertEquals("3 hours", activity.findPreference("updateInterval").getSummary().toString());
        tap(activity, "activateClickZones");   // off: the details zone goes off with it

        tap(activity, "locationAltitude");
        Dialog altitude = ShadowDialog.getLatestDialog();
        ((EditText) altitude.findViewById(R.id.locationAltitudeEditText)).setText("8000");
        pressSet(altitude);
        // 8000 is refused: the dialog answers with the altitude error toast instead of taking the
        // value.
        assertEquals(activity.getString(R.string.altitudedialog_error_altitude), ShadowToast.getTextOfLatestToast());

        tap(activity, "scaling");
        Dialog scaling = ShadowDialog.getLatestDialog();
        ((EditText) scaling.findViewById(R.id.portrait_height)).setText("0");
        pressSet(scaling);
        // A height of 0 fails the dimension check; the next try with 2 passes, and 2 is the height
        // that comes back.
        assertEquals(activity.getString(R.string.scalingdialog_error_dimension), ShadowToast.getTextOfLatestToast());

        tap(activity, "scaling");
        scaling = ShadowDialog.getLatestDialog();
        ((EditText) scaling.findViewById(R.id.portrait_height)).setText("2");
        pressSet(scaling);
        tap(activity, "locationAltitude");
        altitude = ShadowDialog.getLatestDialog();
        ((CheckBox) altitude.findViewById(R.id.useDefaultLocationAltitudeCheckBox)).setChecked(true);
        pressSet(altitude);

        // Each getter's fallback differs from the expected value, so an extra missing from the
        // result fails the assert instead of passing by default.
        Intent result = finish(activity);
        assertEquals(3, result.getIntExtra("updateInterval", 0));
        assertFalse(result.getBooleanExtra("activateClickZones", true));
        assertFalse(result.getBooleanExtra("activateForecastDetailClickZones", true));
        // The width was never edited and passes through as 5; the height was never given, so the 2
        // can only come from the accepted dialog.
        assertEquals(5, result.getIntExtra("portraitWidth", 0));
        assertEquals(2, result.getIntExtra("portraitHeight", 0));
        assertTrue(result.getBooleanExtra("useDefaultLocationAltitude", false));
        // With the default box checked, the altitude comes back as -1 rather than the 120 it was
        // given.
        assertEquals(-1, result.getIntExtra("locationAltitude", 0));
    }

    @Test
    public void dayNightReturnsTheColoursItWasGiven() {
        ConfigDayNightActivity activity = start(ConfigDayNightActivity.class, new Intent()
                .putExtra("showDayNightShade", true).putExtra("showNightStrip", true)
                .putExtra("nightStripColor", 0xFF102030).putExtra("dayStripColor", 0xFFFFEE00));
        // The day strip is not in the extras and starts off, so its colour row stays disabled
        // until the tap turns the strip on.
        assertFalse(activity.findPreference("dayStripColor").isEnabled());
        tap(activity, "showDayStrip");
        assertTrue(activity.findPreference("dayStripColor").isEnabled());

        Intent result = finish(activity);
        assertTrue(result.getBooleanExtra("showDayStrip", false));
        // Neither colour was edited, so both must come back as the same ints.
        assertEquals(0xFF102030, result.getIntExtra("nightStripColor", 0));
        assertEquals(0xFFFFEE00, result.getIntExtra("dayStripColor", 0));
    }

    @Test
    public void lineThicknessReturnsTheChosenStyle() {
        ConfigLineThicknessActivity activity = start(ConfigLineThicknessActivity.class, new Intent()
                .putExtra("tempThickness", 0.5f).putExtra("humidityLineStylePoint", 3));
        // tempLineBadges is not given, so its colour row starts disabled.
        assertFalse(activity.findPreference("tempLineBadgesColor").isEnabled());
        tap(activity, "tempLineBadges");
        assertTrue(activity.findPreference("tempLineBadgesColor").isEnabled());
        tap(activity, "tempLineStyle");
        chooseListItem(1);
        // Item 1 shows as "Dashed" but is returned as 20, so the list position and the returned
        // value differ.
        assertEquals("Dashed", activity.findPreference("tempLineStyle").getSummary().toString());

        Intent result = finish(activity);
        assertEquals(20, result.getIntExtra("tempLineStyle", 0));
        // winddirectionLineStyle was not passed in, so 30 is the screen's own value for it.
        assertEquals(30, result.getIntExtra("winddirectionLineStyle", 0));
        assertEquals(3, result.getIntExtra("humidityLineStylePoint", 0));
        assertEquals(0.5f, result.getFloatExtra("tempThickness", 0), 0.0001f);
        assertTrue(result.getBooleanExtra("tempLineBadges", false));
    }

    @Test
    public void titleDropsPressureForModelThree() {
        // With weather_model 3 the screen drops the pressure: showCurrentPressure is given as true
        // but comes back false, while the other flags pass through.
        ConfigTitleActivity activity = start(ConfigTitleActivity.class, new Intent()
                .putExtra("weather_model", 3).putExtra("showCurrentPressure", true)
                .putExtra("showTitleWindSpeedInBft", true).putExtra("showPrecipitation", false));
        tap(activity, "showCurrentWind");

        Intent result = finish(activity);
        assertFalse(result.getBooleanExtra("showCurrentPressure", true));
        assertTrue(result.getBooleanExtra("showCurrentWind", false));
        assertTrue(result.getBooleanExtra("showTitleWindSpeedInBft", false));
        assertFalse(result.getBooleanExtra("showPrecipitation", true));
    }

    @Test
    public void titleKeepsItsEditsWhenRecreated() {
        // Built through a controller so the same activity can be recreated; unlike start, the
        // intent names the class through its constructor.
        ActivityController<ConfigTitleActivity> controller = Robolectric.buildActivity(ConfigTitleActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ConfigTitleActivity.class).putExtra("showPrecipitation", true)).setup();
        tap(controller.get(), "showPrecipitation");
        tap(controller.get(), "showCurrentWind");
        // recreate destroys the activity and builds a new one from its saved state; both taps must
        // survive that, and finish runs on the new instance.
        Intent result = finish(controller.recreate().get());
        assertFalse(result.getBooleanExtra("showPrecipitation", true));
        assertTrue(result.getBooleanExtra("showCurrentWind", false));
    }

    @Test
    public void textThatIsNoNumberIsRefused() {
        // customScaleMinTemp is left out of the extras and starts from the screen's own value,
        // which the result shows as 0.
        ConfigUnitsActivity units = start(ConfigUnitsActivity.class, new Intent()
                .putExtra("autoScaleTemp", false).putExtra("maxPrecipitation", 10.0));
        // "-" and "." are not numbers and are refused, so the minimum stays 0 and the maximum
        // precipitation stays 10.0.
        for (String[] entry : new String[][]{{"customScaleMinTemp", "-"}, {"maxPrecipitation", "."}}) {
            tap(units, entry[0]);
            ((EditTextPreference) units.findPreference(entry[0])).getEditText().setText(entry[1]);
            // These are framework EditTextPreferences, so their dialog is an
            // android.app.AlertDialog and its OK button is found through that class.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent result = finish(units);
        // The fallback of -1 makes this fail if the extra is missing, instead of matching 0 by
        // default.
        assertEquals(0, result.getIntExtra("customScaleMinTemp", -1));
        assertEquals(10.0, result.getDoubleExtra("maxPrecipitation", 0), 0.0001);

        // The advanced screen's scaling dialog also refuses an empty width, and the width given in
        // the extras survives.
        ConfigAdvancedActivity advanced = start(ConfigAdvancedActivity.class, new Intent().putExtra("portraitWidth", 5));
        tap(advanced, "scaling");
        Dialog scaling = ShadowDialog.getLatestDialog();
        ((EditText) scaling.findViewById(R.id.portrait_width)).setText("");
        pressSet(scaling);
        assertEquals(advanced.getString(R.string.scalingdialog_error_dimension), ShadowToast.getTextOfLatestToast());
        assertEquals(5, finish(advanced).getIntExtra("portraitWidth", 0));
    }

    @Test
    public void unitsConvertTheCustomScaleToFahrenheitAndRefuseANarrowOne() {
        // Both limits are given in Celsius (minimum 0, maximum 28), together with wind unit 4 and
        // a wind maximum of 8.
        ConfigUnitsActivity activity = start(ConfigUnitsActivity.class, new Intent()
                .putExtra("autoScaleTemp", false).putExtra("customScaleMinTemp", 0)
                .putExtra("customScaleMaxTemp", 28).putExtra("windSpeedUnit", 4).putExtra("maxWindspeed", 8));
        // Turning metric off converts both limits: 0 °C becomes 32 °F, and 28 °C becomes 82.4 °F,
        // kept as 82.
        tap(activity, "useMetrics");
        // A minimum of 80 would leave a span of only 2 degrees below 82, which is too narrow, so
        // the entry is refused and the minimum stays 32.
        tap(activity, "customScaleMinTemp");
        ((EditTextPreference) activity.findPreference("customScaleMinTemp")).getEditText().setText("80");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent result = finish(activity);
        assertFalse(result.getBooleanExtra("useMetrics", true));
        assertEquals(32, result.getIntExtra("customScaleMinTemp", 0));
        assertEquals(82, result.getIntExtra("customScaleMaxTemp", 0));
        // The unit switch leaves the wind settings alone, so they come back as given.
        assertEquals(4, result.getIntExtra("windSpeedUnit", 0));
        assertEquals(8, result.getIntExtra("maxWindspeed", 0));
    }

    @Test
    public void weatherSymbolsReturnTheChosenTheme() {
        ConfigWeatherSymbolsActivity activity = start(ConfigWeatherSymbolsActivity.class, new Intent()
                .putExtra("weatherIconTheme", 2).putExtra("weatherIconScale", 0.6f).putExtra("showGrayMoonIcons", true));
        // The stored theme 2 shows as "Climacons white"; list item 5 shows as "Flat" and is
        // returned as 5.
        assertEquals("Climacons white", activity.findPreference("weatherIconTheme").getSummary().toString());
        tap(activity, "weatherIconTheme");
        chooseListItem(5);
        assertEquals("Flat", activity.findPreference("weatherIconTheme").getSummary().toString());

        Intent result = finish(activity);
        assertEquals(5, result.getIntExtra("weatherIconTheme", 0));
        assertEquals(0.6f, result.getFloatExtra("weatherIconScale", 0), 0.0001f);
        assertTrue(result.getBooleanExtra("showGrayMoonIcons", false));
    }
}
