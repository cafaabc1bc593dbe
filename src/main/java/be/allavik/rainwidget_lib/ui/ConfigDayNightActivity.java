/*
 * Shows a settings screen for day/night shading with separate day and night strips and their
 * colours. It fills the screen from the launching Intent's extras and returns the chosen values as
 * result extras when it finishes. onCreate inflates the preferences from XML and attaches change
 * listeners that copy each new value into a field, then loads the values and sets which controls
 * are enabled. The boolean fields drive enableOrDisableControls, and the colour fields are what
 * the result carries.
 */
package be.allavik.rainwidget_lib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import be.allavik.rainwidget_lib.R;

import net.margaritov.preference.colorpicker.ColorPickerPreference;

public class ConfigDayNightActivity extends AppCompatPreferenceActivity {

    /**
     * Each key names both a preference in the XML and the Intent extra that carries its value in
     * and out.
     */
    public static final String KEY_PREF_DAYNIGHTSHADE = "showDayNightShade";
    public static final String KEY_PREF_NIGHTSTRIP = "showNightStrip";
    public static final String KEY_PREF_NIGHTSTRIPCOLOR = "nightStripColor";
    public static final String KEY_PREF_DAYSTRIP = "showDayStrip";
    public static final String KEY_PREF_DAYSTRIPCOLOR = "dayStripColor";

    private boolean dayNightShade;
    private boolean nightStrip, dayStrip;
    /**
     * The zero here is replaced by a resource default in setPrefValues, which onCreate calls
     * before finish can read these fields.
     */
    private int nightStripColor = 0;
    private int dayStripColor = 0;

    /**
     * Checkbox states are read straight from the preferences, but the colours come from the fields
     * that the colour listeners keep current. A key missing from the XML makes findPreference
     * return null, and the cast call then throws.
     */
    protected void addPreferencesToResult(Intent result) {
        result.putExtra(KEY_PREF_DAYNIGHTSHADE, ((android.preference.CheckBoxPreference) findPreference(KEY_PREF_DAYNIGHTSHADE)).isChecked());
        result.putExtra(KEY_PREF_NIGHTSTRIP, ((android.preference.CheckBoxPreference) findPreference(KEY_PREF_NIGHTSTRIP)).isChecked());
        result.putExtra(KEY_PREF_NIGHTSTRIPCOLOR, nightStripColor);
        result.putExtra(KEY_PREF_DAYSTRIP, ((android.preference.CheckBoxPreference) findPreference(KEY_PREF_DAYSTRIP)).isChecked());
        result.putExtra(KEY_PREF_DAYSTRIPCOLOR, dayStripColor);
    }

    /**
     * A strip toggle only matters when shading is on, and a colour only when its strip is also on.
     * With shading on and the night strip off, the night checkbox is enabled but its colour picker
     * is not. This reads the fields, so each listener sets its field before calling it.
     */
    private void enableOrDisableControls() {
        findPreference(KEY_PREF_NIGHTSTRIP).setEnabled(dayNightShade);
        findPreference(KEY_PREF_NIGHTSTRIPCOLOR).setEnabled(dayNightShade && nightStrip);
        findPreference(KEY_PREF_DAYSTRIP).setEnabled(dayNightShade);
        findPreference(KEY_PREF_DAYSTRIPCOLOR).setEnabled(dayNightShade && dayStrip);
    }

    /**
     * Missing boolean extras default to false. Each colour field is set to its resource default,
     * and the picker gets the extra if one is present, otherwise that same default.
     */
    private void setPrefValues(Intent intent) {
        dayNightShade = intent.getBooleanExtra(KEY_PREF_DAYNIGHTSHADE, false);
        nightStrip = intent.getBooleanExtra(KEY_PREF_NIGHTSTRIP, false);
        nightStripColor = getResources().getInteger(R.integer.COLOR_NIGHT_DEFAULT);
        dayStrip = intent.getBooleanExtra(KEY_PREF_DAYSTRIP, false);
        dayStripColor = getResources().getInteger(R.integer.COLOR_DAY_DEFAULT);

        ((android.preference.CheckBoxPreference) findPreference(KEY_PREF_DAYNIGHTSHADE)).setChecked(dayNightShade);
        ((CheckBoxPreference) findPreference(KEY_PREF_NIGHTSTRIP)).setChecked(nightStrip);
        ((ColorPickerPreference) findPreference(KEY_PREF_NIGHTSTRIPCOLOR)).onColorChanged(intent.getIntExtra(KEY_PREF_NIGHTSTRIPCOLOR, nightStripColor));
        ((CheckBoxPreference) findPreference(KEY_PREF_DAYSTRIP)).setChecked(dayStrip);
        ((ColorPickerPreference) findPreference(KEY_PREF_DAYSTRIPCOLOR)).onColorChanged(intent.getIntExtra(KEY_PREF_DAYSTRIPCOLOR, dayStripColor));
    }

    /**
     * Set up the support action bar.
     */
    private void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.common_settings);
    }

    /**
     * Overridden so that every finish, including the default back handling, returns RESULT_OK with
     * the current values; this activity never returns a cancel result.
     */
    @Override
    public void finish() {
        // pass on the chosen settings
        Intent result = new Intent();
        addPreferencesToResult(result);
        setResult(Activity.RESULT_OK, result);
        super.finish();
    }

    /**
     * Covers the deprecated PreferenceActivity calls used below, such as
     * addPreferencesFromResource and findPreference.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();

        // Add the day/night preferences, defined in the XML file
        addPreferencesFromResource(R.xml.widget_config_daynight_preferences);

        // Keep the fields in sync with the preferences and update which
        // controls are enabled when a value changes.
        Preference pref = findPreference(KEY_PREF_DAYNIGHTSHADE);
        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The listener runs before the preference stores the new value, so the field must
                // be set here for enableOrDisableControls to see it. Returning true accepts the
                // change.
                dayNightShade = (boolean) newValue;
                enableOrDisableControls();
                return true;
            }
        });

        pref = findPreference(KEY_PREF_NIGHTSTRIP);
        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                nightStrip = (boolean) newValue;
                enableOrDisableControls();
                return true;
            }
        });

        pref = findPreference(KEY_PREF_NIGHTSTRIPCOLOR);
        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                nightStripColor = (int) newValue;
                // Redraws the list rows so the colour preference shows the newly picked colour.
                getListView().invalidateViews();
                return true;
            }
        });

        pref = findPreference(KEY_PREF_DAYSTRIP);
        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                dayStrip = (boolean) newValue;
                enableOrDisableControls();
                return true;
            }
        });

        pref = findPreference(KEY_PREF_DAYSTRIPCOLOR);
        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                dayStripColor = (int) newValue;
                getListView().invalidateViews();
                return true;
            }
        });

        // Must run after addPreferencesFromResource, because before that findPreference returns
        // null and the calls on it throw. A recreated screen takes the saved edits over the
        // launch extras.
        setPrefValues(getIntentWithEdits(savedInstanceState));
        // Needed once after loading because setChecked does not fire the change listeners. After
        // this point the listeners keep the enabled states in step.
        enableOrDisableControls();
    }
}
