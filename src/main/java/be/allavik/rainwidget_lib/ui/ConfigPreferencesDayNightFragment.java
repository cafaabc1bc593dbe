/*
 * Shows the widget's day/night preference screen and keeps it in step with a DayNightModelData
 * held by an activity-scoped ConfigPreferencesViewModel. On creation it inflates the preference
 * XML, reads the current data from the view model's LiveData, copies it into local fields and onto
 * the checkboxes and colour pickers, then decides which controls are enabled. Each change listener
 * updates its local field, writes the value into that same data object and pushes the object back
 * through setDayNightData. The three checkboxes that gate other controls also recompute enablement
 * after each change.
 */
package be.allavik.rainwidget_lib.ui;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import be.allavik.rainwidget_lib.R;
import be.allavik.rainwidget_lib.ui.util.ConfigPreferencesViewModel;
import be.allavik.rainwidget_lib.ui.viewmodel.DayNightModelData;

import net.margaritov.preference.colorpicker.androidx.colorpicker.ColorPickerPreference;

public class ConfigPreferencesDayNightFragment extends PreferenceFragmentCompat {
    /**
     * Each key must match a preference key in widget_preferences_daynight, because findPreference
     * looks it up there and the result is cast and used at once.
     */
    public static final String KEY_PREF_HIDE_CLOUDINESS_DURING_NIGHT = "hideCloudinessDuringNight";
    public static final String KEY_PREF_DAYNIGHTSHADE = "showDayNightShade";
    public static final String KEY_PREF_NIGHTSTRIP = "showNightStrip";
    public static final String KEY_PREF_NIGHTSTRIPCOLOR = "nightStripColor";
    public static final String KEY_PREF_DAYSTRIP = "showDayStrip";
    public static final String KEY_PREF_DAYSTRIPCOLOR = "dayStripColor";

    private static final String TAG = "CPDNF";
    private ConfigPreferencesViewModel model;

    /**
     * These fields mirror the data object so enableOrDisableControls can read the current state
     * without going back to the view model.
     */
    private int nightStripColor = 0;
    private boolean dayNightShade;
    private boolean nightStrip;
    private boolean dayStrip;
    private int dayStripColor = 0;
    private boolean hideCloudinessDuringNight;

    /**
     * Both strip checkboxes depend only on the shade toggle, while each colour picker also needs
     * its own strip on. Example: shade true, nightStrip false leaves the night-strip checkbox
     * enabled but its colour picker disabled. The hide-cloudiness checkbox is never disabled here.
     */
    private void enableOrDisableControls() {
        findPreference(KEY_PREF_NIGHTSTRIP).setEnabled(dayNightShade);
        findPreference(KEY_PREF_NIGHTSTRIPCOLOR).setEnabled(dayNightShade && nightStrip);
        findPreference(KEY_PREF_DAYSTRIP).setEnabled(dayNightShade);
        findPreference(KEY_PREF_DAYSTRIPCOLOR).setEnabled(dayNightShade && dayStrip);
    }

    /**
     * Expects a non-null data object, since LiveData.getValue() gives null before any value is set
     * and this method dereferences it immediately. Every listener captures and mutates this one
     * instance, then hands it back to the view model.
     */
    private void setPrefValues(DayNightModelData dayNightConfigData) {
        this.dayNightShade = dayNightConfigData.isPrefDayNight();
        this.nightStrip = dayNightConfigData.isPrefNightStrip();
        this.nightStripColor = dayNightConfigData.getPrefNightStripColor();
        this.dayStrip = dayNightConfigData.isPrefDayStrip();
        this.dayStripColor = dayNightConfigData.getPrefDayStripColor();
        this.hideCloudinessDuringNight = dayNightConfigData.isHideCloudinessDuringNight();

        CheckBoxPreference hideCloudinessDuringNightPreference = (CheckBoxPreference) findPreference(KEY_PREF_HIDE_CLOUDINESS_DURING_NIGHT);
        hideCloudinessDuringNightPreference.setChecked(hideCloudinessDuringNight);
        hideCloudinessDuringNightPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // A CheckBoxPreference reports its new state as a Boolean, unboxed by this cast.
                // Returning true accepts the change so the checkbox updates.
                hideCloudinessDuringNight = (boolean) newValue;
                dayNightConfigData.setHideCloudinessDuringNight(hideCloudinessDuringNight);
                model.setDayNightData(dayNightConfigData);
                return true;
            }
        });

        CheckBoxPreference dayNightShadePreference = (CheckBoxPreference) findPreference(KEY_PREF_DAYNIGHTSHADE);
        dayNightShadePreference.setChecked(dayNightShade);
        dayNightShadePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The field is updated before enableOrDisableControls runs, so enablement reflects
                // the new value rather than the old one.
                dayNightShade = (boolean) newValue;
                dayNightConfigData.setPrefDayNight(dayNightShade);
                model.setDayNightData(dayNightConfigData);
                enableOrDisableControls();
                return true;
            }
        });


        CheckBoxPreference nightStripPreference = (CheckBoxPreference) findPreference(KEY_PREF_NIGHTSTRIP);
        nightStripPreference.setChecked(nightStrip);
        nightStripPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                nightStrip = (boolean) newValue;
                dayNightConfigData.setPrefNightStrip(nightStrip);
                model.setDayNightData(dayNightConfigData);
                enableOrDisableControls();
                return true;
            }
        });

        // Colour pickers do not call enableOrDisableControls, since no other control depends on a
        // colour.
        ColorPickerPreference nightStripColorPreference = (ColorPickerPreference) findPreference(KEY_PREF_NIGHTSTRIPCOLOR);
        nightStripColorPreference.setColor(nightStripColor);
        nightStripColorPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The colour picker delivers its choice as an Integer colour value.
                nightStripColor = (int) newValue;
                dayNightConfigData.setPrefNightStripColor(nightStripColor);
                model.setDayNightData(dayNightConfigData);
                return true;
            }
        });

        CheckBoxPreference dayStripPreference = (CheckBoxPreference) findPreference(KEY_PREF_DAYSTRIP);
        dayStripPreference.setChecked(dayStrip);
        dayStripPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                dayStrip = (boolean) newValue;
                dayNightConfigData.setPrefDayStrip(dayStrip);
                model.setDayNightData(dayNightConfigData);
                enableOrDisableControls();
                return true;
            }
        });

        ColorPickerPreference dayStripColorPreference = (ColorPickerPreference) findPreference(KEY_PREF_DAYSTRIPCOLOR);
        dayStripColorPreference.setColor(dayStripColor);
        dayStripColorPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                dayStripColor = (int) newValue;
                dayNightConfigData.setPrefDayStripColor(dayStripColor);
                model.setDayNightData(dayNightConfigData);
                return true;
            }
        });
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(
                R.xml.widget_preferences_daynight,
                rootKey);
        // Scoping the view model to the activity gives this fragment the same instance as anything
        // else that requests it from the same activity, so edits made here are visible there.
        model = new ViewModelProvider(requireActivity()).get(ConfigPreferencesViewModel.class);
        // Must come after setPreferencesFromResource, because setPrefValues finds the preferences
        // it fills in by key.
        DayNightModelData dayNightConfigData = model.getDayNightData().getValue();

        setPrefValues(dayNightConfigData);
        // Runs after setPrefValues so the shade and strip fields already hold the loaded values.
        enableOrDisableControls();
    }
}
