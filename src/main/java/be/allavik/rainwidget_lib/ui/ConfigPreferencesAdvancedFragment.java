/*
 * Builds the advanced settings screen of the widget configuration and keeps its values in a
 * ConfigPreferencesViewModel shared with the hosting activity. onCreatePreferences loads the
 * preference XML, gets the activity-scoped model and passes its current AdvancedViewModelData to
 * setPrefValues. setPrefValues copies that data into fields, fills each preference control and
 * attaches listeners. Changes are written back by changing that one data object in place and
 * handing it to model.setAdvancedData. Altitude and scaling edits go through dialogs whose buttons
 * are handled by the two inner listener classes, which check the input before storing it. The
 * fields are a local copy used to build summaries and to pre-fill the dialogs.
 */
package be.allavik.rainwidget_lib.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import be.allavik.rainwidget_lib.R;
import be.allavik.rainwidget_lib.ui.util.ConfigPreferencesViewModel;
import be.allavik.rainwidget_lib.ui.util.WeatherConstants;
import be.allavik.rainwidget_lib.ui.viewmodel.AdvancedViewModelData;

/**
 * Preference fragment for the advanced options; it needs a ConfigPreferencesActivity host and a
 * model whose advanced data is already set when the preferences are created.
 */
public class ConfigPreferencesAdvancedFragment extends PreferenceFragmentCompat {
    private static final String TAG = "CPAF";

    // preference keys
    public static final String KEY_PREF_ISLTWIDGET = "isLTWidget";
    /**
     * Keys must match the keys in the preference XML, since each control is found through
     * findPreference with one of them.
     */
    public static final String KEY_PREF_ISBIGWIDGET = "isBigWidget";
    public static final String KEY_CHOSEN_WEATHERPROVIDER = "weather_provider";
    public static final String KEY_PREF_UPDATEINTERVAL = "updateInterval";
    public static final String KEY_PREF_PORTRAITWIDTH = "portraitWidth";
    public static final String KEY_PREF_PORTRAITHEIGHT = "portraitHeight";
    public static final String KEY_PREF_LANDSCAPEWIDTH = "landscapeWidth";
    public static final String KEY_PREF_LANDSCAPEHEIGHT = "landscapeHeight";
    public static final String KEY_PREF_CUSTOMRATIO = "customRatio";
    public static final String KEY_PREF_USECUSTOMRATIO = "useCustomRatio";
    public static final String KEY_PREF_FIXEDWIDTH = "fixedWidth";
    public static final String KEY_PREF_LOCATIONALTITUDE = "locationAltitude";
    public static final String KEY_PREF_USEDEFAULTLOCATIONALTITUDE = "useDefaultLocationAltitude";
    public static final String KEY_PREF_SCALINGFORCEPORTRAIT = "scalingForcePortraitUpdate";
    public static final String KEY_PREF_NOTIFYNEW = "notifyNew";
    public static final String KEY_PREF_ACTIVATE_CLICK_ZONES = "activateClickZones";
    public static final String KEY_PREF_ACTIVATE_FORECAST_DETAIL_CLICK_ZONE = "activateForecastDetailClickZones";
    public static final String KEY_PREF_EXPANDMETEOGRAM = "expandMeteogram";

    // variables to store preference data
    private boolean isBigWidget;
    /**
     * Copies of the model's values, filled by setPrefValues and updated by the listeners, so
     * summaries and dialogs can be built without reading the model again.
     */
    private boolean isLongTermWidget;
    private int weatherDataSource;
    private int prefUpdateInterval;
    private float prefCustomRatio;
    private int prefPortraitWidth;
    private int prefPortraitHeight;
    private int prefLandscapeWidth;
    private int prefLandscapeHeight;
    private int prefFixedWidth;
    private int prefLocationAltitude;
    private boolean prefUseCustomRatio;
    private boolean prefUseDefaultLocationAltitude;
    private boolean prefForcePortraitModeUpdate;
    private boolean prefNotifyNew;
    private boolean prefExpandMeteogram;
    private boolean prefActivateClickZones;
    private boolean prefActivateForecastDetailClickZone;

    /**
     * Activity-scoped model, set in onCreatePreferences; the inner listeners and the static change
     * handlers (through parent.model) write to it.
     */
    private ConfigPreferencesViewModel model;


    /**
     * Handles the Set and Cancel buttons of the altitude dialog and reads the dialog's fields
     * through the view it was built with.
     */
    private class LocationAltitudeListener implements DialogInterface.OnClickListener {
        private static final String TAG_LISTENER = "PromptListener";
        private View dialogView;

        public LocationAltitudeListener(View view) {
            this.dialogView = view;
        }

        /**
         * Only an upper bound is checked: 7000 passes and 7001 fails.
         */
        private boolean isValidLocationAltitude(int value) {
            return value <= 7000;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which is the AlertDialog button constant that the builder passes for the pressed
            // button.
            switch (which) {
                case AlertDialog.BUTTON_POSITIVE:
                    Log.d(TAG_LISTENER, "Positive button clicked");
                    CheckBox div = dialogView.findViewById(R.id.useDefaultLocationAltitudeCheckBox);
                    EditText let = dialogView.findViewById(R.id.locationAltitudeEditText);

                    boolean newValueUseDefault = div.isChecked();
                    String newValueLocationAltitude = let.getText().toString();


                    // With the default box checked the field is not read. Otherwise the entered
                    // altitude must be a whole number of at most 7000.
                    if (newValueUseDefault || (newValueLocationAltitude.matches("-?\\d+") && isValidLocationAltitude(Integer.parseInt(newValueLocationAltitude)))) {
                        // store the ViewModel
                        prefUseDefaultLocationAltitude = newValueUseDefault;
                        // -1 marks "use default altitude": with the box checked the result is -1,
                        // and with it unchecked and "350" entered it is 350. The dialog shows -1
                        // as an empty field.
                        prefLocationAltitude = prefUseDefaultLocationAltitude?-1:Integer.parseInt(newValueLocationAltitude);

                        // The data object from the model is changed in place and then given back
                        // to setAdvancedData, so the model receives the update.
                        AdvancedViewModelData data = model.getAdvancedData().getValue();
                        data.setPrefUseDefaultLocationAltitude(newValueUseDefault);
                        data.setPrefLocationAltitude(prefUseDefaultLocationAltitude?-1:Integer.parseInt(newValueLocationAltitude));
                        model.setAdvancedData(data);
                    } else {
                        // Nothing is stored on invalid input; a short message is shown and the
                        // previous values stay in the fields and the model.
                        Toast.makeText(dialogView.getContext(), R.string.altitudedialog_error_altitude, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Cancel changes nothing.
                case AlertDialog.BUTTON_NEGATIVE:
                    Log.d(TAG_LISTENER, "Negative button clicked");
                    break;
            }

        }
    }


    /**
     * Handles the Set, Cancel and Reset buttons of the scaling dialog, validating the four cell
     * sizes and the custom ratio before anything is stored.
     */
    private class ScalingListener implements DialogInterface.OnClickListener {
        private static final String TAG_LISTENER = "ScalingListener";
        private View dialogView;

        public ScalingListener(View view) {
            this.dialogView = view;
        }

        /**
         * Both bounds are exclusive: 3.5 passes, while 2 and 5 fail.
         */
        private boolean isValidCustomRatio(float value) {
            return value > 2 && value < 5;
        }

        private boolean isValidScale(int min, int max) {
            return min <= max;
        }

        /**
         * Any value below 20 except 0 passes: 4 and 19 pass, while 20 and 0 fail.
         */
        private boolean isValidCellWidthOrHeight(int value) {
            return value < 20 && value != 0;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case AlertDialog.BUTTON_POSITIVE:
                    Log.d(TAG_LISTENER, "Positive button clicked");
                    EditText np = dialogView.findViewById(R.id.portrait_width);
                    EditText nq = dialogView.findViewById(R.id.portrait_height);
                    EditText nl = dialogView.findViewById(R.id.landscape_width);
                    EditText nm = dialogView.findViewById(R.id.landscape_height);
                    EditText nr = dialogView.findViewById(R.id.custom_ratio);
                    CheckBox nz = dialogView.findViewById(R.id.use_custom_ratio);

                    // Left unassigned here; the try block either assigns all five values or leaves
                    // the switch.
                    int newPortraitWidth, newPortraitHeight, newLandscapeWidth, newLandscapeHeight;
                    float newCustomRatio;
                    // An empty or unreadable field is refused like an out-of-range one.
                    try {
                        newPortraitWidth = Integer.parseInt(np.getText().toString());
                        newPortraitHeight = Integer.parseInt(nq.getText().toString());
                        newLandscapeWidth = Integer.parseInt(nl.getText().toString());
                        newLandscapeHeight = Integer.parseInt(nm.getText().toString());
                        // Parsed as a float, so "3.5" reads as 3.5, and an integer entry such as
                        // "3" also parses.
                        newCustomRatio = Float.parseFloat(nr.getText().toString());
                    } catch (NumberFormatException e) {
                        Toast.makeText(dialogView.getContext(), R.string.scalingdialog_error_dimension, Toast.LENGTH_SHORT).show();
                        // Leaves the switch without storing anything or refreshing the summary,
                        // since no value changed.
                        break;
                    }
                    // The checkbox is read only after all the text fields have parsed.
                    boolean newUseCustomRatio = nz.isChecked();
                    // All five values must pass, even the ratio when the custom ratio box is
                    // unchecked; a ratio of 1.5 with the box unchecked still rejects the whole
                    // input.
                    if (isValidCellWidthOrHeight(newPortraitWidth) && isValidCellWidthOrHeight(newPortraitHeight) &&
                            isValidCellWidthOrHeight(newLandscapeWidth) && isValidCellWidthOrHeight(newLandscapeHeight) &&
                            isValidCustomRatio(newCustomRatio)) {
                        // store
                        prefPortraitWidth = newPortraitWidth;
                        prefPortraitHeight = newPortraitHeight;
                        prefLandscapeWidth = newLandscapeWidth;
                        prefLandscapeHeight = newLandscapeHeight;
                        prefCustomRatio = newCustomRatio;
                        prefUseCustomRatio = newUseCustomRatio;

                        AdvancedViewModelData data = model.getAdvancedData().getValue();
                        data.setPrefPortraitWidth(newPortraitWidth);
                        data.setPrefPortraitHeight(newPortraitHeight);
                        data.setPrefLandscapeWidth(newLandscapeWidth);
                        data.setPrefLandscapeHeight(newLandscapeHeight);
                        data.setPrefCustomRatio(newCustomRatio);
                        data.setPrefUseCustomRatio(newUseCustomRatio);
                        model.setAdvancedData(data);

                    } else {
                        // On rejection nothing is stored and the previous values stay in effect.
                        Toast.makeText(dialogView.getContext(), R.string.scalingdialog_error_dimension, Toast.LENGTH_SHORT).show();
                    }

                    // update the screen to reflect the current settings
                    Preference ps = findPreference("scaling");
                    // Runs after both branches; after a rejection it shows the values that were
                    // already stored.
                    ps.setSummary(getScalingSummary(prefUseCustomRatio, prefPortraitWidth, prefPortraitHeight, prefLandscapeWidth, prefLandscapeHeight, prefCustomRatio));

                    break;

                case AlertDialog.BUTTON_NEGATIVE:
                    Log.d(TAG_LISTENER, "Negative button clicked");
                    break;
                // Reset writes the defaults into the dialog fields, the fragment fields and the
                // model without validation: 4x1 in portrait and landscape, ratio 3.5, custom ratio
                // off.
                case AlertDialog.BUTTON_NEUTRAL:
                    Log.d(TAG_LISTENER, "Neutral button clicked");
                    EditText npx = dialogView.findViewById(R.id.portrait_width);
                    EditText nqx = dialogView.findViewById(R.id.portrait_height);
                    EditText nlx = dialogView.findViewById(R.id.landscape_width);
                    EditText nmx = dialogView.findViewById(R.id.landscape_height);
                    EditText nrx = dialogView.findViewById(R.id.custom_ratio);
                    CheckBox nzx = dialogView.findViewById(R.id.use_custom_ratio);

                    npx.setText("4");
                    nqx.setText("1");
                    nlx.setText("4");
                    nmx.setText("1");
                    nrx.setText("3.5");
                    nzx.setChecked(false);

                    // These are the values getScalingSummary treats as default, so the summary
                    // after a reset is the default-settings text.
                    prefPortraitWidth = 4;
                    prefPortraitHeight = 1;
                    prefLandscapeWidth = 4;
                    prefLandscapeHeight = 1;
                    prefCustomRatio = 3.5F;
                    prefUseCustomRatio = false;

                    // Same in-place update of the model data as the Set button.
                    AdvancedViewModelData data = model.getAdvancedData().getValue();
                    data.setPrefPortraitWidth(prefPortraitWidth);
                    data.setPrefPortraitHeight(prefPortraitHeight);
                    data.setPrefLandscapeWidth(prefLandscapeWidth);
                    data.setPrefLandscapeHeight(prefLandscapeHeight);
                    data.setPrefCustomRatio(prefCustomRatio);
                    data.setPrefUseCustomRatio(prefUseCustomRatio);
                    model.setAdvancedData(data);

                    // update the screen to reflect all settings are the default settings
                    Preference pt = findPreference("scaling");
                    // The literal false equals prefUseCustomRatio here, because the reset has just
                    // cleared it.
                    pt.setSummary(getScalingSummary(false, prefPortraitWidth, prefPortraitHeight, prefLandscapeWidth, prefLandscapeHeight, prefCustomRatio));

                    break;
            }
        }
    }


    /*
    region HELPERS
     */


    private CharSequence getScalingSummary(boolean useCustomRatio, int portraitWidth, int portraitHeight, int landscapeWidth, int landscapeHeight, float customRatio) {
        // a custom ratio takes precedence over the cell dimensions
        if (useCustomRatio) {
            // With the flag set, the result is the custom_ratio string followed by ": 3.5" for a
            // ratio of 3.5, whatever the cell sizes are.
            return this.getString(R.string.custom_ratio) + ": " + customRatio;
        } else if (portraitWidth != 4 || portraitHeight != 1 || landscapeWidth != 4 || landscapeHeight != 1) {
            // Used when any cell size differs from 4x1. For example, portrait 5x2 and landscape
            // 4x1 give the portrait string + ":5x2 - " + the landscape string + ": 4x1".
            return this.getString(R.string.common_portrait) + ":" + portraitWidth + "x" + portraitHeight + " - " + this.getString(R.string.common_landscape) + ": " + landscapeWidth + "x" + landscapeHeight;
        } else { // if default, set the scaling for default
            // Reached only when all four sizes are 4,1,4,1 and the custom ratio is off; the ratio
            // value is ignored.
            return this.getString(R.string.default_settings);
        }
    }


    /**
     * Reads the field rather than a parameter, so callers must update prefUpdateInterval first. 0
     * gives the set-interval description, and 3 gives "3 " followed by the long-hour text.
     */
    private String getUpdateIntervalSummary() {
        String ustr = "";
        if (prefUpdateInterval == 0) {
            ustr = getString(R.string.setting_setinterval_description);
        } else {
            ustr = prefUpdateInterval + " " + getString(R.string.common_longhour_description);
        }
        return ustr;
    }


    /**
     * 1 selects the fixed-width text; any other value, such as 0, gives the default-width text.
     */
    private String getFixedWidthSummary() {
        if (prefFixedWidth == 1) {
            return getString(R.string.fixedWidth320dp);
        }
        return getString(R.string.defaultWidth);
    }

    /*
    endregion
     */


    /*
    region PREFERENCE LISTENERS
     */


    public static boolean onForcePortraitModeChange(ConfigPreferencesAdvancedFragment parent, AdvancedViewModelData data, Preference preference, Object newValue) {
        // newValue must be a Boolean, as a checkbox preference delivers; another type would throw.
        // Returning true lets the preference keep its new checked state.
        data.setPrefForcePortraitModeUpdate((boolean) newValue);
        // Only the data object and the model change here; the fragment's own field is not updated.
        parent.model.setAdvancedData(data);
        return true;
    }


    /**
     * Same pattern as onForcePortraitModeChange, for the expand-meteogram option.
     */
    public static boolean onExpandMeteogramChange(ConfigPreferencesAdvancedFragment parent, AdvancedViewModelData data, Preference preference, final Object newValue) {
        data.setPrefExpandMeteogram((boolean) newValue);
        parent.model.setAdvancedData(data);
        return true;
    }


    /**
     * Same pattern, for the forecast-detail click zone option.
     */
    public static boolean onForecastDetailClickZoneChange(ConfigPreferencesAdvancedFragment parent, AdvancedViewModelData data, Preference preference, final Object newValue) {
        data.setPrefActivateForecastDetailClickZone((boolean) newValue);
        parent.model.setAdvancedData(data);
        return true;
    }


    /**
     * Same pattern, for the notify-new option.
     */
    public static boolean onNotifyNewChange(ConfigPreferencesAdvancedFragment parent, AdvancedViewModelData data, Preference preference, final Object newValue) {
        data.setPrefNotifyNew((boolean) newValue);
        parent.model.setAdvancedData(data);
        return true;
    }


    /*
    endregion
     */


    /*
    region INIT
     */

    private void setPrefValues(AdvancedViewModelData data) {
        // the widget type decides which preferences are available
        isBigWidget = ((ConfigPreferencesActivity) getActivity()).isBig;
        // The host must be a ConfigPreferencesActivity or the cast throws. isBigWidget later
        // disables scaling, and isLongTermWidget swaps the click zone summary.
        isLongTermWidget = ((ConfigPreferencesActivity) getActivity()).isLongTerm;

        // update preference variables
        this.weatherDataSource = data.getPrefWeatherDataSource();
        // Every field is copied before any control is filled, because the summary helpers read
        // these fields.
        this.prefUpdateInterval = data.getPrefUpdateInterval();
        this.prefNotifyNew = data.isPrefNotifyNew();
        this.prefExpandMeteogram = data.isPrefExpandMeteogram();
        this.prefActivateClickZones = data.isPrefActivateClickZones();
        this.prefActivateForecastDetailClickZone = data.isPrefActivateForecastDetailClickZone();
        this.prefFixedWidth = data.getPrefFixedWidth();
        this.prefUseDefaultLocationAltitude = data.isPrefUseDefaultLocationAltitude();
        this.prefLocationAltitude = data.getPrefLocationAltitude();
        this.prefPortraitWidth = data.getPrefPortraitWidth();
        this.prefPortraitHeight = data.getPrefPortraitHeight();
        this.prefLandscapeWidth = data.getPrefLandscapeWidth();
        this.prefLandscapeHeight = data.getPrefLandscapeHeight();
        this.prefCustomRatio = data.getPrefCustomRatio();
        this.prefUseCustomRatio = data.isPrefUseCustomRatio();
        this.prefForcePortraitModeUpdate = data.isPrefForcePortraitModeUpdate();

        // set preference values
        ListPreference updateIntervalPreference = (ListPreference) findPreference(KEY_PREF_UPDATEINTERVAL);
        // ListPreference values are strings, so the int is converted, for example 3 becomes "3".
        // It must be one of the entry values to show as selected.
        updateIntervalPreference.setValue("" + prefUpdateInterval);
        updateIntervalPreference.setSummary(getUpdateIntervalSummary());
        // The update interval choices depend on the data source: the forecast.io model gets its
        // own entry and value arrays.
        updateIntervalPreference.setEntries(weatherDataSource == WeatherConstants.WEATHER_MODEL_FORECASTIO ? R.array.updateEntriesForecastIO : R.array.updateEntries);
        updateIntervalPreference.setEntryValues(weatherDataSource == WeatherConstants.WEATHER_MODEL_FORECASTIO ? R.array.updateValuesForecastIO : R.array.updateValues);
        updateIntervalPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String v = (String) newValue;

                // update the ViewModel
                prefUpdateInterval = Integer.parseInt(v);
                preference.setSummary(getUpdateIntervalSummary());

                // The anonymous listeners keep the data object passed to setPrefValues and all
                // change that same object before giving it back to the model.
                data.setPrefUpdateInterval(Integer.parseInt(v));
                model.setAdvancedData(data);

                // Returning true accepts the change so the list shows the new choice.
                return true;
            }
        });

        CheckBoxPreference noPref = (CheckBoxPreference) findPreference(KEY_PREF_NOTIFYNEW);
        noPref.setChecked(prefNotifyNew);
        // Handled by a listener class that is given this fragment and the same data object.
        noPref.setOnPreferenceChangeListener(new AdvancedNotifyNewPreferenceListener(this, data));

        CheckBoxPreference epPref = (CheckBoxPreference) findPreference(KEY_PREF_EXPANDMETEOGRAM);
        epPref.setChecked(prefExpandMeteogram);
        epPref.setOnPreferenceChangeListener(new AdvancedExpandMeteogramPreferenceListener(this, data));

        CheckBoxPreference fpPref = (CheckBoxPreference) findPreference(KEY_PREF_SCALINGFORCEPORTRAIT);
        fpPref.setChecked(prefForcePortraitModeUpdate);
        fpPref.setOnPreferenceChangeListener(new AdvancedForcePortraitModePreferenceListener(this, data));

        CheckBoxPreference acPref = (CheckBoxPreference) findPreference(KEY_PREF_ACTIVATE_CLICK_ZONES);
        acPref.setChecked(prefActivateClickZones);
        // Turning click zones on or off also controls the forecast detail zone option.
        acPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Boolean v = (Boolean) newValue;

                // The forecast detail zone depends on click zones. Turning click zones off also
                // unchecks the detail zone, on screen and in the view model.
                if (v) {
                    // Turning click zones on only re-enables the detail option; its checked state
                    // stays as it is.
                    findPreference(KEY_PREF_ACTIVATE_FORECAST_DETAIL_CLICK_ZONE).setEnabled(true);
                } else {
                    findPreference(KEY_PREF_ACTIVATE_FORECAST_DETAIL_CLICK_ZONE).setEnabled(false); // disabled
                    ((CheckBoxPreference) findPreference(KEY_PREF_ACTIVATE_FORECAST_DETAIL_CLICK_ZONE)).setChecked(false); // not checked
                    // setChecked does not call the detail option's change listener, so its stored
                    // value is cleared here to match the unchecked box.
                    data.setPrefActivateForecastDetailClickZone(false);
                }

                // store the ViewModel
                data.setPrefActivateClickZones(v);
                // The model receives both the click zone value and, when they were turned off, the
                // cleared detail value in one update.
                model.setAdvancedData(data);

                return true;
            }
        });

        CheckBoxPreference acfdcPref = (CheckBoxPreference) findPreference(KEY_PREF_ACTIVATE_FORECAST_DETAIL_CLICK_ZONE);
        acfdcPref.setChecked(prefActivateForecastDetailClickZone);
        acfdcPref.setOnPreferenceChangeListener(new AdvancedForecastDetailClickZonePreferenceListener(this, data));

        ListPreference fwPreference = (ListPreference) findPreference(KEY_PREF_FIXEDWIDTH);
        // Stored as a string in the list, for example 1 becomes "1".
        fwPreference.setValue("" + prefFixedWidth);
        fwPreference.setSummary(getFixedWidthSummary());
        fwPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String v = (String) newValue;

                // store the ViewModel
                prefFixedWidth = Integer.parseInt(v);
                preference.setSummary(getFixedWidthSummary());

                data.setPrefFixedWidth(Integer.parseInt(v));
                model.setAdvancedData(data);

                return true;
            }
        });

        Preference alPreference = findPreference(KEY_PREF_LOCATIONALTITUDE);
        // With the forecast.io source the altitude option is disabled; the click listener is still
        // attached but cannot be reached while the option is disabled.
        if (weatherDataSource == WeatherConstants.WEATHER_MODEL_FORECASTIO) {
            alPreference.setEnabled(false); // disable altitude for forecast.io provider
        }
        alPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // A new dialog view is inflated on every click, so each dialog gets fresh fields
                // filled from the current field values.
                final View textEntryView = LayoutInflater.from(ConfigPreferencesAdvancedFragment.this.getContext()).inflate(R.layout.dialog_changealtitude, null);

                AlertDialog.Builder b = new AlertDialog.Builder(ConfigPreferencesAdvancedFragment.this.getContext());
                b.setTitle(R.string.altitudedialog_title);
                b.setView(textEntryView);
                CheckBox div = textEntryView.findViewById(R.id.useDefaultLocationAltitudeCheckBox);
                EditText let = textEntryView.findViewById(R.id.locationAltitudeEditText);

                // get stored preferences and display them in the fields
                div.setChecked(prefUseDefaultLocationAltitude);
                // -1 stands for the default altitude and is shown as an empty field.
                let.setText((prefLocationAltitude!=-1)?(""+prefLocationAltitude):"");

                // One listener instance serves both buttons and reads the fields of this dialog's
                // view.
                LocationAltitudeListener l = new LocationAltitudeListener(textEntryView);

                b.setPositiveButton(R.string.common_set, l);
                b.setNegativeButton(R.string.common_cancel, l);

                b.create().show();

                return false;
            }
        });

        // The scaling option is looked up by a literal key that has no constant; the scaling
        // listener uses the same literal.
        Preference scPreference = findPreference("scaling");
        if (isBigWidget) {
            // For the big widget the option is only disabled: it gets no summary and no click
            // listener, so the scaling dialog never opens.
            scPreference.setEnabled(false); // disable scaling for the big widget
        } else {
            // The summary is set from the stored values before the first click.
            scPreference.setSummary(getScalingSummary(prefUseCustomRatio, prefPortraitWidth, prefPortraitHeight, prefLandscapeWidth, prefLandscapeHeight, prefCustomRatio));
            scPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    final View textEntryView = LayoutInflater.from(ConfigPreferencesAdvancedFragment.this.getContext()).inflate(R.layout.dialog_changescaling, null);

                    AlertDialog.Builder b = new AlertDialog.Builder(ConfigPreferencesAdvancedFragment.this.getContext());
                    b.setTitle(R.string.scalingdialog_title);
                    b.setView(textEntryView);
                    EditText np = textEntryView.findViewById(R.id.portrait_width);
                    EditText nq = textEntryView.findViewById(R.id.portrait_height);
                    EditText nl = textEntryView.findViewById(R.id.landscape_width);
                    EditText nm = textEntryView.findViewById(R.id.landscape_height);
                    EditText nr = textEntryView.findViewById(R.id.custom_ratio);
                    CheckBox nz = textEntryView.findViewById(R.id.use_custom_ratio);

                    // get stored preferences and display them in the fields
                    np.setText(""+prefPortraitWidth);
                    nq.setText(""+prefPortraitHeight);
                    nl.setText(""+prefLandscapeWidth);
                    nm.setText(""+prefLandscapeHeight);
                    nr.setText(""+prefCustomRatio);
                    nz.setChecked(prefUseCustomRatio);

                    // One listener handles all three buttons of this dialog.
                    ScalingListener l = new ScalingListener(textEntryView);

                    b.setPositiveButton(R.string.common_set, l);
                    b.setNegativeButton(R.string.common_cancel, l);
                    // The neutral button restores the default scaling values.
                    b.setNeutralButton(R.string.common_reset, l);

                    b.create().show();

                    return false;
                }
            });
        }

        if (isLongTermWidget) { // the long-term widget has its own tap zone summary
            // Replaces the click zone summary for the long-term widget.
            findPreference(KEY_PREF_ACTIVATE_CLICK_ZONES).setSummary(R.string.settings_tapzones_summary_lt);
        }
    }


    /*
    endregion
     */


    /*
    region LIFECYCLE
     */

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Load the preferences from an XML resource
        setPreferencesFromResource(R.xml.widget_preferences_advanced, rootKey);

        // Scoped to the activity, so fragments of the same activity share this model;
        // requireActivity throws if the fragment is not attached.
        model = new ViewModelProvider(requireActivity()).get(ConfigPreferencesViewModel.class);
        // Must come after the XML is loaded, since setPrefValues finds controls by key. The model
        // must already hold advanced data, because setPrefValues reads from it right away.
        setPrefValues(model.getAdvancedData().getValue());
    }


    /*
    endregion
     */
}
