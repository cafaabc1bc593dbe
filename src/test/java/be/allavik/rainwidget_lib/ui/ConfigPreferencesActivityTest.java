/*
 * Drives the widget configure activity and its preference fragments under Robolectric, from the
 * intent the launcher sends through to the save. Each test opens one widget kind for a widget id
 * and moves between the root screen and its sub-screens, all shown in R.id.settings_container. It
 * changes values by clicks, dialogs or change listeners, then saves. The asserts read the default
 * SharedPreferences, where each setting is stored under its key with the widget id appended, such
 * as LAT11 for widget 11. assertSavedAndUpdated checks the rest of a good save: the ok flag, the
 * RESULT_OK intent and an update broadcast to that kind's provider. Every helper drains the main
 * looper after it acts, so the click's queued work has run before the next step.
 */
package be.allavik.rainwidget_lib.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.TwoStatePreference;
import be.allavik.StandInServers;
import be.allavik.rainwidget_lib.R;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConfigPreferencesActivityTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        StandInServers.ensureStarted();
        // saving asks the widget providers to update, which renew their WorkManager refresh
        be.allavik.rainwidget_lib.services.Widgets.startWorkManager();
        // prefs is the app's default store, the same one the activity saves into, so each assert
        // reads exactly what a save wrote.
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** Started as the launcher starts a widget's configure screen. */
    private static ConfigPreferencesActivity open(Class<? extends ConfigPreferencesActivity> kind, int appWidgetId) {
        // This is the configure action and widget id extra that the launcher sends; the id later
        // appears in every stored key and in the result intent.
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        return Robolectric.buildActivity(kind, intent).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first so pending fragment transactions are applied, then returns whatever fragment the
     * container now holds, whether the root screen or a sub-screen.
     */
    private static PreferenceFragmentCompat screen(ConfigPreferencesActivity activity) {
        idle();
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    private static PreferenceFragmentCompat openSubScreen(ConfigPreferencesActivity activity, String key) {
        // Clicking a sub-screen row shows that screen in the same container, so the second lookup
        // returns the new fragment.
        screen(activity).findPreference(key).performClick();
        return screen(activity);
    }

    private static PreferenceFragmentCompat back(ConfigPreferencesActivity activity) {
        // Navigating up returns to the root screen; what was changed on the sub-screen is still
        // written by the later save.
        activity.onSupportNavigateUp();
        return screen(activity);
    }

    /** Types the name in the location field and picks the first place that the search lists. */
    private static void choosePlace(ConfigPreferencesActivity activity, String name) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        // callChangeListener runs the location row's listener with the typed text, which starts
        // the search; this call does not set the row's value.
        screen(activity).findPreference(ConfigPreferencesFragment.KEY_PREF_LOCATION).callChangeListener(name);
        // The list of places shows only after the search answers, so the loop sleeps and drains
        // the looper until a new latest dialog appears, for at most 400 × 25 ms = 10 s; after that
        // the lines below run on whatever dialog was latest.
        for (int i = 0; i < 400 && ShadowDialog.getLatestDialog() == before; i++) {
            Thread.sleep(25);
            idle();
        }
        ListView places = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Picks position 0, the first place listed, passing the row view that the adapter builds
        // for that position.
        places.performItemClick(places.getAdapter().getView(0, null, places), 0, 0);
        idle();
    }

    private static void save(ConfigPreferencesActivity activity) {
        // Save is itself a preference row; a successful click stores the values, broadcasts the
        // update and finishes, which assertSavedAndUpdated checks.
        screen(activity).findPreference(ConfigPreferencesFragment.KEY_PREF_SAVE).performClick();
        idle();
    }

    /** Clicks a button of the latest dialog, as the user does. */
    private static AlertDialog dialogButton(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(which).performClick();
        idle();
        return dialog;
    }

    private void assertSavedAndUpdated(ConfigPreferencesActivity activity, int id, String provider) {
        // CONFIG_OK plus the id marks the widget as configured; the location test shows it stays
        // absent while a save is held back.
        assertTrue(prefs.getBoolean("CONFIG_OK" + id, false));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(activity.isFinishing());
        // Takes the last broadcast the application sent, so the update must be the save's final
        // broadcast, aimed at the opened kind's provider class and carrying this single id.
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent update = broadcasts.get(broadcasts.size() - 1);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
        assertEquals("be.allavik.rainwidget_lib." + provider, update.getComponent().getClassName());
        assertArrayEquals(new int[]{id}, update.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
    }

    @Test
    public void newWidgetsOfEachKindAreConfiguredByAPlaceSearch() throws Exception {
        // Ids 11, 12 and 13 keep the three kinds' keys apart in the one store: LAT11 belongs to
        // the small widget, LAT12 to the big one.
        ConfigPreferencesActivity small = open(ConfigWidgetActivity.class, 11);
        choosePlace(small, "Ghent");
        // The chosen place shows as name and country, and that text is stored as LOCTITLEDESCR;
        // LOC holds the country/region/place path.
        assertEquals("Ghent (Belgium)", screen(small).findPreference(ConfigPreferencesFragment.KEY_PREF_LOCATION).getSummary());
        save(small);
        assertSavedAndUpdated(small, 11, "WeatherWidgetProviderTemp");
        assertEquals(51.05f, prefs.getFloat("LAT11", 0), 0.001f);
        assertEquals(3.71667f, prefs.getFloat("LON11", 0), 0.001f);
        assertEquals("Belgium/Flanders/Ghent", prefs.getString("LOC11", null));
        assertEquals("Ghent (Belgium)", prefs.getString("LOCTITLEDESCR11", null));
        // Picking a place from the search stores the current-location flag as false.
        assertFalse(prefs.getBoolean("USECURRENTLOC11", true));

        ConfigPreferencesActivity big = open(ConfigWidgetActivityBig.class, 12);
        choosePlace(big, "Amsterdam");
        save(big);
        assertSavedAndUpdated(big, 12, "WeatherWidgetProviderTempBig");
        assertEquals(52.374f, prefs.getFloat("LAT12", 0), 0.001f);
        assertEquals("The_Netherlands/North_Holland/Amsterdam", prefs.getString("LOC12", null));
        assertEquals("Amsterdam (The Netherlands)", prefs.getString("LOCTITLEDESCR12", null));

        ConfigPreferencesActivity longTerm = open(ConfigWidgetActivityLongTerm.class, 13);
        // The long-term kind offers the DAYNUMBER row, and the save stores it as true without it
        // being touched.
        assertNotNull(screen(longTerm).findPreference("DAYNUMBER"));
        choosePlace(longTerm, "Paris");
        save(longTerm);
        assertSavedAndUpdated(longTerm, 13, "WeatherWidgetProviderTempLongTerm");
        assertEquals("France/Île-de-France/Paris", prefs.getString("LOC13", null));
        assertTrue(prefs.getBoolean("DAYNUMBER13", false));
    }

    @Test
    public void reopenedSettingsShowTheStoredValuesAndSaveAChange() {
        // Seeds widget 21 with values a previous save could have left, CONFIG_OK included, so the
        // screens must show these instead of their defaults.
        prefs.edit().putString("LOCTITLEDESCR21", "Ghent (Belgium)").putString("LOC21", "Belgium/Flanders/Ghent")
                .putInt("DATASOURCE21", 3).putBoolean("PRESSURE21", true).putInt("BGCOL21", 0xFF102030)
                .putBoolean("USE_METR21", false).putInt("WEATHER_ICON_THEME21", 2).putBoolean("CONFIG_OK21", true).commit();
        ConfigPreferencesActivity activity = open(ConfigWidgetActivity.class, 21);
        PreferenceFragmentCompat root = screen(activity);
        assertEquals("Ghent (Belgium)", root.findPreference(ConfigPreferencesFragment.KEY_PREF_LOCATION).getSummary());
        // The stored source 3 shows as "NOAA (USA only)", and the stored colour shows as its # hex
        // text.
        assertEquals("NOAA (USA only)", root.findPreference(ConfigPreferencesFragment.KEY_PREF_WEATHERPROVIDER).getSummary());
        assertTrue(((TwoStatePreference) root.findPreference("PRESSURE")).isChecked());
        assertEquals("#FF102030", root.findPreference("BGCOL").getSummary());
        assertEquals("Climacons white", root.findPreference(ConfigPreferencesFragment.KEY_PREF_WEATHER_ICON_THEME).getSummary());
        // The units sub-screen reads the stored values too, so metric shows as off.
        assertFalse(((TwoStatePreference) openSubScreen(activity, "unitsSettings").findPreference("useMetrics")).isChecked());
        back(activity);

        // HUMIDITY and WINDDIRECTIONS are not seeded, and a single click leaves each saved as
        // true.
        screen(activity).findPreference("HUMIDITY").performClick();
        // vanes without the wind speed line they are drawn on are not kept
        screen(activity).findPreference("WINDDIRECTIONS").performClick();
        screen(activity).findPreference("WINDVANE").performClick();
        save(activity);
        assertFalse(prefs.getBoolean("WINDVANE21", true));
        assertTrue(prefs.getBoolean("WINDDIRECTIONS21", false));
        assertTrue(prefs.getBoolean("HUMIDITY21", false));
        // PRESSURE, BGCOL, the icon theme, the source and the place were not touched, and each
        // must come through the save unchanged.
        assertTrue(prefs.getBoolean("PRESSURE21", false));
        assertEquals(0xFF102030, prefs.getInt("BGCOL21", 0));
        assertEquals(2, prefs.getInt("WEATHER_ICON_THEME21", 0));
        assertEquals(3, prefs.getInt("DATASOURCE21", 0));
        assertEquals("Belgium/Flanders/Ghent", prefs.getString("LOC21", null));
        assertSavedAndUpdated(activity, 21, "WeatherWidgetProviderTemp");
    }

    @Test
    public void eachSubScreenChangesItsHolderAndTheChangeIsSaved() {
        ConfigPreferencesActivity activity = open(ConfigWidgetActivity.class, 31);
        // Every change below, across five sub-screens, is written by the single save at the end
        // and read back under id 31.
        openSubScreen(activity, "titleSettings").findPreference("showCurrentTemperature").performClick();
        back(activity);

        PreferenceFragmentCompat units = openSubScreen(activity, "unitsSettings");
        units.findPreference("showHour24HFormat").performClick();
        back(activity);

        PreferenceFragmentCompat dayNight = openSubScreen(activity, "dayNightSettings");
        // The night strip row stays disabled until the day/night shade is turned on.
        assertFalse(dayNight.findPreference("showNightStrip").isEnabled());
        dayNight.findPreference("showDayNightShade").performClick();
        dayNight.findPreference("showNightStrip").performClick();
        // The colour dialog takes text in #AARRGGBB form, so "#FF112233" is stored as the int
        // 0xFF112233.
        dayNight.findPreference("nightStripColor").performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(android.R.id.edit)).setText("#FF112233");
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        back(activity);

        PreferenceFragmentCompat lines = openSubScreen(activity, "thicknessSettings");
        // callChangeListener only runs the listener, so the listener must apply the value: the
        // slider value 8 is saved as TEMP_THICKNESSV2 0.4, and the style "20" both sets the
        // summary to "Dashed" and is saved as 20.
        lines.findPreference("tempThicknessV2").callChangeListener(8);
        lines.findPreference("tempLineStyle").callChangeListener("20");
        assertEquals("Dashed", lines.findPreference("tempLineStyle").getSummary());
        back(activity);

        PreferenceFragmentCompat advanced = openSubScreen(activity, "advancedSettings");
        // The default box is cleared and the field emptied, so the empty altitude is refused with
        // the error toast; the second try with 250 is accepted and saved with the default flag
        // off.
        advanced.findPreference("locationAltitude").performClick();
        AlertDialog altitude = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) altitude.findViewById(R.id.useDefaultLocationAltitudeCheckBox)).setChecked(false);
        ((EditText) altitude.findViewById(R.id.locationAltitudeEditText)).setText("");
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.altitudedialog_error_altitude), ShadowToast.getTextOfLatestToast());
        advanced.findPreference("locationAltitude").performClick();
        altitude = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) altitude.findViewById(R.id.locationAltitudeEditText)).setText("250");
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        advanced.findPreference("scaling").performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.portrait_width)).setText("5");
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        // Only the portrait width changed; the other cells keep the values the summary shows.
        assertEquals("Portrait:5x1 - Landscape: 4x1", advanced.findPreference("scaling").getSummary().toString());
        advanced.findPreference("notifyNew").performClick();
        back(activity);

        save(activity);
        assertTrue(prefs.getBoolean("TITLE_TEMPERATURE31", false));
        assertFalse(prefs.getBoolean("HOUR24H31", true));
        assertTrue(prefs.getBoolean("DAYNIGHT31", false));
        assertTrue(prefs.getBoolean("NIGHTSTRIP31", false));
        assertEquals(0xFF112233, prefs.getInt("NIGHTCOLOR31", 0));
        assertEquals(0.4f, prefs.getFloat("TEMP_THICKNESSV231", 0), 0.0001f);
        assertEquals(20, prefs.getInt("TEMP_LINE_STYLE31", 0));
        assertEquals(250, prefs.getInt("LOC_ALT31", 0));
        assertFalse(prefs.getBoolean("DEFAULT_LOC_ALT31", true));
        assertEquals(5, prefs.getInt("DIM_PORTRAIT_WIDTH31", 0));
        assertTrue(prefs.getBoolean("NOTIFYNEW31", false));
        assertSavedAndUpdated(activity, 31, "WeatherWidgetProviderTemp");

        ConfigPreferencesActivity longTerm = open(ConfigWidgetActivityLongTerm.class, 32);
        // The long-term kind has no day/night sub-screen, and its title screen uses the LT keys,
        // where one click saves TITLE_PRECIPITATION_LT as false.
        assertEquals(null, screen(longTerm).findPreference("dayNightSettings"));
        openSubScreen(longTerm, "titleSettings").findPreference("showPrecipitationLT").performClick();
        back(longTerm);
        save(longTerm);
        assertFalse(prefs.getBoolean("TITLE_PRECIPITATION_LT32", true));
    }

    @Test
    public void theDataSourceDecidesWhatTheOtherScreensOffer() {
        // The big kind with its default source allows an altitude, disables scaling and offers 6
        // update intervals.
        ConfigPreferencesActivity activity = open(ConfigWidgetActivityBig.class, 41);
        PreferenceFragmentCompat advanced = openSubScreen(activity, "advancedSettings");
        assertTrue(advanced.findPreference("locationAltitude").isEnabled());
        assertFalse(advanced.findPreference("scaling").isEnabled());
        assertEquals(6, ((ListPreference) advanced.findPreference("updateInterval")).getEntryValues().length);
        back(activity);

        // The source is switched to "1" through the listener, and the looper is drained before the
        // summary reads "forecast.io".
        screen(activity).findPreference(ConfigPreferencesFragment.KEY_PREF_WEATHERPROVIDER).callChangeListener("1");
        idle();
        assertEquals("forecast.io", screen(activity).findPreference(ConfigPreferencesFragment.KEY_PREF_WEATHERPROVIDER).getSummary());
        // The advanced screen is opened again after the switch, so its rows follow the new source:
        // altitude is off and the intervals come from updateValuesForecastIO.
        advanced = openSubScreen(activity, "advancedSettings");
        assertFalse(advanced.findPreference("locationAltitude").isEnabled());
        assertArrayEquals(app.getResources().getStringArray(R.array.updateValuesForecastIO),
                ((ListPreference) advanced.findPreference("updateInterval")).getEntryValues());
        advanced.findPreference("updateInterval").callChangeListener("3");
        back(activity);
        // The title screen also follows the source, so showModelRun is disabled.
        assertFalse(openSubScreen(activity, "titleSettings").findPreference("showModelRun").isEnabled());
        back(activity);
        save(activity);
        // Both the source set on the root screen and the interval set on the sub-screen are saved.
        assertEquals(1, prefs.getInt("DATASOURCE41", 0));
        assertEquals(3, prefs.getInt("UPDATEINTERVAL41", 0));
    }

    @Test
    public void unitSwitchesConvertTheScaleLimitsAndTheConvertedValuesAreSaved() {
        ConfigPreferencesActivity activity = open(ConfigWidgetActivity.class, 51);
        PreferenceFragmentCompat units = openSubScreen(activity, "unitsSettings");
        units.findPreference("useMetrics").performClick();
        // Turning metric off switches the maximum's summary to Fahrenheit at once.
        assertEquals("82 °F", units.findPreference("customScaleMaxTemp").getSummary());
        units.findPreference("useMM").performClick();
        units.findPreference("windSpeedUnit").callChangeListener("3");
        // the custom scale must span at least 4 degrees, and an empty field is refused
        assertFalse(units.findPreference("customScaleMinTemp").callChangeListener("80"));
        assertFalse(units.findPreference("customScaleMaxTemp").callChangeListener(""));
        back(activity);
        save(activity);
        assertFalse(prefs.getBoolean("USE_METR51", true));
        // Both limits are saved in Fahrenheit, 32 and 82, and the maximum precipitation of 10 mm
        // is saved as 0.4 in inches.
        assertEquals(32, prefs.getInt("CUSTOM_MIN_TEMP51", 0));
        assertEquals(82, prefs.getInt("CUSTOM_MAX_TEMP51", 0));
        assertFalse(prefs.getBoolean("UNITMM51", true));
        assertEquals(0.4f, prefs.getFloat("MAX_PRECIP51", 0), 0.0001f);
        assertEquals(3, prefs.getInt("WINDSPEEDUNIT51", 0));
        // Wind unit 3 stores the maximum wind speed as 72.
        assertEquals(72, prefs.getInt("MAX_WINDSPEED51", 0));

        // Widget 51 is opened again, so the screens start from the values just saved.
        activity = open(ConfigWidgetActivity.class, 51);
        units = openSubScreen(activity, "unitsSettings");
        units.findPreference("useMetrics").performClick();
        // Back to metric, 82 °F gives (82 − 32) × 5/9 = 27.8, which shows and is saved as 27; 32
        // °F becomes exactly 0.
        assertEquals("27 °C", units.findPreference("customScaleMaxTemp").getSummary());
        units.findPreference("useMM").performClick();
        // Beaufort: 20 m/s is force 8; a maximum is snapped to 4 or 12
        units.findPreference("windSpeedUnit").callChangeListener("4");
        assertEquals("8 Beaufort", units.findPreference("maxWindspeed").getSummary());
        // 10 is refused, and the maximum saved at the end is 12, not the 8 that was first shown.
        assertFalse(units.findPreference("maxWindspeed").callChangeListener("10"));
        back(activity);
        save(activity);
        assertEquals(0, prefs.getInt("CUSTOM_MIN_TEMP51", -1));
        assertEquals(27, prefs.getInt("CUSTOM_MAX_TEMP51", 0));
        // The 0.4 inch maximum goes back to 10.0 mm.
        assertEquals(10.0f, prefs.getFloat("MAX_PRECIP51", 0), 0.0001f);
        assertEquals(12, prefs.getInt("MAX_WINDSPEED51", 0));
    }

    @Test
    public void scalingDialogRefusesOutOfRangeCells() {
        // On the long-term kind the scaling row opens its dialog, unlike on the big kind in the
        // data source test.
        ConfigPreferencesActivity activity = open(ConfigWidgetActivityLongTerm.class, 71);
        PreferenceFragmentCompat advanced = openSubScreen(activity, "advancedSettings");
        advanced.findPreference("scaling").performClick();
        AlertDialog scaling = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) scaling.findViewById(R.id.landscape_height)).setText("20");
        // A landscape height of 20 is refused with the dimension error toast.
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.scalingdialog_error_dimension), ShadowToast.getTextOfLatestToast());
        advanced.findPreference("scaling").performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.custom_ratio)).setText("5");
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        // A custom ratio of 5 is refused too; the toast count covers the whole test, so it reaches
        // 2.
        assertEquals(2, ShadowToast.shownToastCount());
        advanced.findPreference("scaling").performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.landscape_height)).setText("2");
        ((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.use_custom_ratio)).setChecked(true);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        // Height 2 with the custom ratio box checked passes, and the summary then shows the ratio,
        // 3.5, in place of the cells.
        assertEquals("Custom ratio: 3.5", advanced.findPreference("scaling").getSummary().toString());
        back(activity);
        save(activity);
        assertEquals(2, prefs.getInt("DIM_LANDSCAPE_HEIGHT71", 0));
        assertTrue(prefs.getBoolean("USECUSTOMRATIO71", false));
    }

    @Test
    public void emptyOrUnreadableEntriesAreRefused() {
        ConfigPreferencesActivity activity = open(ConfigWidgetActivity.class, 72);
        PreferenceFragmentCompat advanced = openSubScreen(activity, "advancedSettings");
        advanced.findPreference("scaling").performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.portrait_width)).setText("");
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.scalingdialog_error_dimension), ShadowToast.getTextOfLatestToast());
        back(activity);
        assertFalse(openSubScreen(activity, "unitsSettings").findPreference("maxPrecipitation").callChangeListener("."));
        back(activity);
        save(activity);
        // Both entries were refused, so the width of 4 and the maximum of 10.0 saved here are the
        // values the widget already had.
        assertEquals(4, prefs.getInt("DIM_PORTRAIT_WIDTH72", 0));
        assertEquals(10.0f, prefs.getFloat("MAX_PRECIP72", 0), 0.0001f);
    }

    @Test
    public void tapZonesOffAlsoSaveTheDetailZoneOff() {
        ConfigPreferencesActivity activity = open(ConfigWidgetActivity.class, 73);
        PreferenceFragmentCompat advanced = openSubScreen(activity, "advancedSettings");
        // Three clicks (zones, then detail zones, then zones again); whatever state the detail
        // zone reaches in between, the save must store it as off.
        advanced.findPreference("activateClickZones").performClick();
        advanced.findPreference("activateForecastDetailClickZones").performClick();
        advanced.findPreference("activateClickZones").performClick();
        back(activity);
        save(activity);
        assertFalse(prefs.getBoolean("ACTIVATEFORECASTDETAILCLICKZONE73", true));
    }

    @Test
    public void theCurrentLocationAsksForLocationAccessBeforeSaving() {
        ConfigPreferencesActivity activity = open(ConfigWidgetActivity.class, 61);
        screen(activity).findPreference(ConfigPreferencesFragment.KEY_PREF_USECURRENTLOCATION).performClick();
        // Choosing the current location disables the place row.
        assertFalse(screen(activity).findPreference(ConfigPreferencesFragment.KEY_PREF_LOCATION).isEnabled());
        save(activity);
        // A save without location access requests it instead of finishing; 1000 is the request
        // code the activity uses.
        assertEquals(1000, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(activity.isFinishing());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        save(activity);
        // With fine and coarse access granted, the next save asks only for background access and
        // still writes no CONFIG_OK flag.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertFalse(prefs.contains("CONFIG_OK61"));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // With all three permissions granted, the save goes through, stores the current-location
        // flag and updates the widget.
        save(activity);
        assertTrue(prefs.getBoolean("USECURRENTLOC61", false));
        assertEquals("", prefs.getString("LOC61", null));
        assertSavedAndUpdated(activity, 61, "WeatherWidgetProviderTemp");
    }
}
