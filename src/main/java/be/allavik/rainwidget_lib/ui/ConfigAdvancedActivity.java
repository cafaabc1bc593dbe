/*
 * Shows an advanced settings screen for a widget and hands the edited values back to the caller as
 * extras on the activity result. onCreate loads the preference XML, reads incoming values from an
 * intent into plain fields through setPrefValues, and fills the widgets from those fields. It then
 * attaches change listeners and two dialog listeners (altitude and scaling) that write the user's
 * edits back into the same fields. finish() builds the result from those fields plus five checkbox
 * states read straight from their widgets. The XML must be loaded before any preference is looked
 * up by key, and the fields must be set before the widgets are filled from them.
 */
package be.allavik.rainwidget_lib.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import be.allavik.rainwidget_lib.R;
import be.allavik.rainwidget_lib.ui.util.WeatherConstants;

/**
 * The list, altitude and scaling values live in fields that the listeners keep current, while the
 * checkbox values are only stored in their widgets. The big-widget flag, the long-term flag and
 * the provider are read from the intent to shape the screen but never returned.
 */
public class ConfigAdvancedActivity extends AppCompatPreferenceActivity {

    /* SUPPORTED SETTINGS */
    public static final String KEY_PREF_ISBIGWIDGET = "isBigWidget";
    /**
     * Most keys do three jobs: they name an incoming extra, the preference of the same key in the
     * loaded XML, and the extra returned in the result. The two widget-type keys above are only
     * read from the incoming intent.
     */
    public static final String KEY_PREF_ISLTWIDGET = "isLTWidget";
    public static final String KEY_PREF_UPDATEINTERVAL = "updateInterval";
    public static final String KEY_PREF_NOTIFYNEW = "notifyNew";
    public static final String KEY_PREF_EXPANDMETEOGRAM = "expandMeteogram";
    public static final String KEY_PREF_ACTIVATE_FORECAST_DETAIL_CLICK_ZONE = "activateForecastDetailClickZones";
    public static final String KEY_PREF_ACTIVATE_CLICK_ZONES = "activateClickZones";
    public static final String KEY_PREF_FIXEDWIDTH = "fixedWidth";
    public static final String KEY_PREF_USEDEFAULTLOCATIONALTITUDE = "useDefaultLocationAltitude";
    public static final String KEY_PREF_LOCATIONALTITUDE = "locationAltitude";
    public static final String KEY_PREF_PORTRAITWIDTH = "portraitWidth";
    public static final String KEY_PREF_PORTRAITHEIGHT = "portraitHeight";
    public static final String KEY_PREF_LANDSCAPEWIDTH = "landscapeWidth";
    public static final String KEY_PREF_LANDSCAPEHEIGHT = "landscapeHeight";
    public static final String KEY_PREF_CUSTOMRATIO = "customRatio";
    public static final String KEY_PREF_USECUSTOMRATIO = "useCustomRatio";
    /**
     * Read-only input that picks the update-interval entry arrays and decides whether the altitude
     * setting is enabled.
     */
    public static final String KEY_CHOSEN_WEATHERPROVIDER = "weather_provider";
    public static final String KEY_PREF_SCALINGFORCEPORTRAIT = "scalingForcePortraitUpdate";

    /**
     * Only changes the summary text of the tap-zones setting; it is not returned.
     */
    private boolean isLongTermWidget;

    // pref values
    private boolean prefForcePortraitModeUpdate;
    /**
     * When true, the scaling setting is disabled and gets no click listener, so the scaling fields
     * go back to the caller exactly as they came in.
     */
    private boolean isBigWidget;
    /**
     * 0 gets its own summary text; any other value is shown as the number followed by the
     * common_longhour_description string.
     */
    private int prefUpdateInterval;
    private boolean prefNotifyNew;
    private boolean prefExpandMeteogram;
    private boolean prefActivateClickZones;
    private boolean prefActivateForecastDetailClickZone;
    /**
     * Only the value 1 selects the fixed-width summary; every other value shows the default-width
     * summary.
     */
    private int prefFixedWidth;
    private boolean prefUseDefaultLocationAltitude;
    /**
     * -1 means no explicit altitude; the dialog shows it as an empty field, and it is stored again
     * whenever the default-altitude box is checked.
     */
    private int prefLocationAltitude;
    /**
     * The four cell counts default to 4x1 in both orientations, and that exact combination is what
     * the scaling summary reports as default settings.
     */
    private int prefPortraitWidth;
    private int prefPortraitHeight;
    private int prefLandscapeWidth;
    private int prefLandscapeHeight;
    /**
     * Defaults to 3.5; the scaling dialog only accepts values strictly between 2 and 5.
     */
    private float prefCustomRatio;
    private boolean prefUseCustomRatio;
    /**
     * Compared against WeatherConstants.WEATHER_MODEL_FORECASTIO to choose list entries and to
     * disable the altitude setting.
     */
    private int weatherDataSource;

    /**
     * Add preferences to activity result
     *
     * @param result - activity result
     */
    protected void addPreferencesToResult(Intent result) {
        // This must run after onCreate has loaded the preference XML, because the five checkboxes
        // are looked up by key here rather than taken from fields. Those checkboxes have no
        // listener that copies their state into a field, so reading the widgets is the only way
        // their latest state reaches the result.
        result.putExtra(KEY_PREF_UPDATEINTERVAL, this.prefUpdateInterval);
        result.putExtra(KEY_PREF_NOTIFYNEW, ((CheckBoxPreference) this.findPreference(KEY_PREF_NOTIFYNEW)).isChecked());
        result.putExtra(KEY_PREF_EXPANDMETEOGRAM, ((CheckBoxPreference) this.findPreference(KEY_PREF_EXPANDMETEOGRAM)).isChecked());
        result.putExtra(KEY_PREF_ACTIVATE_CLICK_ZONES, ((CheckBoxPreference) this.findPreference(KEY_PREF_ACTIVATE_CLICK_ZONES)).isChecked());
        result.putExtra(KEY_PREF_ACTIVATE_FORECAST_DETAIL_CLICK_ZONE, ((CheckBoxPreference) this.findPreference(KEY_PREF_ACTIVATE_FORECAST_DETAIL_CLICK_ZONE)).isChecked());
        result.putExtra(KEY_PREF_FIXEDWIDTH, this.prefFixedWidth);
        result.putExtra(KEY_PREF_USEDEFAULTLOCATIONALTITUDE, this.prefUseDefaultLocationAltitude);
        result.putExtra(KEY_PREF_LOCATIONALTITUDE, this.prefLocationAltitude);
        result.putExtra(KEY_PREF_PORTRAITWIDTH, this.prefPortraitWidth);
        result.putExtra(KEY_PREF_PORTRAITHEIGHT, this.prefPortraitHeight);
        result.putExtra(KEY_PREF_LANDSCAPEWIDTH, this.prefLandscapeWidth);
        result.putExtra(KEY_PREF_LANDSCAPEHEIGHT, this.prefLandscapeHeight);
        result.putExtra(KEY_PREF_CUSTOMRATIO, this.prefCustomRatio);
        result.putExtra(KEY_PREF_USECUSTOMRATIO, this.prefUseCustomRatio);
        result.putExtra(KEY_PREF_SCALINGFORCEPORTRAIT, ((CheckBoxPreference) this.findPreference(KEY_PREF_SCALINGFORCEPORTRAIT)).isChecked());
    }

    /**
     * Get summary for "fixed width" setting.
     *
     * @return summary to display under "fixed width" setting
     */
    private String getFixedWidthSummary() {
        // For example, a stored 1 yields the fixedWidth320dp string, while 0 or 2 yields the
        // defaultWidth string.
        return this.prefFixedWidth == 1 ? this.getString(R.string.fixedWidth320dp) : this.getString(R.string.defaultWidth);
    }

    /**
     * Get summary for scaling setting.
     *
     * @return summary to display under scaling setting
     */
    private CharSequence getScalingSummary(boolean prefUseCustomRatio,
                                           int prefPortraitWidth,
                                           int prefPortraitHeight,
                                           int prefLandscapeWidth,
                                           int prefLandscapeHeight,
                                           float prefCustomRatio) {
        // build summary
        CharSequence scalingSummary = "";
        // The values come in as parameters rather than being read from the fields, so the reset
        // path can pass its values explicitly. For example, a custom ratio of 3.5 yields the
        // custom_ratio string followed by ": 3.5".
        if (prefUseCustomRatio) {
            scalingSummary = this.getString(R.string.custom_ratio) + ": " + prefCustomRatio;
        } else {
            // When no custom ratio is used, the ratio value is ignored. 4x1 in both orientations
            // gives the default-settings text. Portrait 5x2 with landscape 4x1 gives
            // "<portrait>:5x2 - <landscape>: 4x1", with no space after the first colon.
            if (prefPortraitWidth == 4 && prefPortraitHeight == 1 && prefLandscapeWidth == 4 && prefLandscapeHeight == 1) {
                scalingSummary = this.getString(R.string.default_settings);
            } else {
                scalingSummary = this.getString(R.string.common_portrait) + ":" + prefPortraitWidth + "x" + prefPortraitHeight + " - " + this.getString(R.string.common_landscape) + ": " + prefLandscapeWidth + "x" + prefLandscapeHeight;
            }
        }
        return scalingSummary;
    }

    /**
     * Get summary for "update interval" setting.
     *
     * @return summary to display under "update interval" setting
     */
    private String getUpdateIntervalSummary() {
        // For example, 0 gives the setting_setinterval_description string, while 3 gives "3 "
        // followed by the common_longhour_description string.
        return this.prefUpdateInterval == 0 ? this.getString(R.string.setting_setinterval_description) : this.prefUpdateInterval + " " + this.getString(R.string.common_longhour_description);
    }

    /**
     * Set preferences values from intent.
     *
     * @param intent - intent containing preferences
     */
    private void setPrefValues(Intent intent) {
        // Defaults for missing extras: interval 0, width 0, default altitude on with altitude -1,
        // 4x1 in both orientations, and ratio 3.5. The scaling defaults are the same values the
        // reset button writes.
        this.prefUpdateInterval = intent.getIntExtra(KEY_PREF_UPDATEINTERVAL, 0);
        this.prefNotifyNew = intent.getBooleanExtra(KEY_PREF_NOTIFYNEW, false);
        this.prefExpandMeteogram = intent.getBooleanExtra(KEY_PREF_EXPANDMETEOGRAM, false);
        this.prefActivateClickZones = intent.getBooleanExtra(KEY_PREF_ACTIVATE_CLICK_ZONES, false);
        this.prefActivateForecastDetailClickZone = intent.getBooleanExtra(KEY_PREF_ACTIVATE_FORECAST_DETAIL_CLICK_ZONE, false);
        this.prefFixedWidth = intent.getIntExtra(KEY_PREF_FIXEDWIDTH, 0);
        this.prefUseDefaultLocationAltitude = intent.getBooleanExtra(KEY_PREF_USEDEFAULTLOCATIONALTITUDE, true);
        this.prefLocationAltitude = intent.getIntExtra(KEY_PREF_LOCATIONALTITUDE, -1);
        this.prefPortraitWidth = intent.getIntExtra(KEY_PREF_PORTRAITWIDTH, 4);
        this.prefPortraitHeight = intent.getIntExtra(KEY_PREF_PORTRAITHEIGHT, 1);
        this.prefLandscapeWidth = intent.getIntExtra(KEY_PREF_LANDSCAPEWIDTH, 4);
        this.prefLandscapeHeight = intent.getIntExtra(KEY_PREF_LANDSCAPEHEIGHT, 1);
        this.prefCustomRatio = intent.getFloatExtra(KEY_PREF_CUSTOMRATIO, 3.5F);
        this.prefUseCustomRatio = intent.getBooleanExtra(KEY_PREF_USECUSTOMRATIO, false);
        this.isBigWidget = intent.getBooleanExtra(KEY_PREF_ISBIGWIDGET, false);
        this.isLongTermWidget = intent.getBooleanExtra(KEY_PREF_ISLTWIDGET, false);
        this.weatherDataSource = intent.getIntExtra(KEY_CHOSEN_WEATHERPROVIDER, 0);
        this.prefForcePortraitModeUpdate = intent.getBooleanExtra(KEY_PREF_SCALINGFORCEPORTRAIT, false);
    }

    /**
     * Setup action bar
     */
    private void setupActionBar() {
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeButtonEnabled(true);
        this.getSupportActionBar().setTitle(R.string.common_settings);
    }

    /**
     * Add configuration from activity to result and finish activity.
     */
    @Override
    public void finish() {
        // Any call to finish, not only a confirm action, sets RESULT_OK with the current values.
        // The result must be set before super.finish() for the caller to receive it.
        Intent result = new Intent();
        this.addPreferencesToResult(result);
        this.setResult(RESULT_OK, result);
        super.finish();
    }

    /**
     * Setup config activity.
     *
     * @param savedInstanceState - saved instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* SETUP ACTION BAR */
        this.setupActionBar();

        /* LOAD PREFERENCES */
        this.addPreferencesFromResource(R.xml.widget_config_advanced_preferences);

        /* SET VALUES */
        // A recreated screen takes the saved edits over the launch extras.
        this.setPrefValues(this.getIntentWithEdits(savedInstanceState));

        /* UPDATE INTERVAL */
        final ListPreference listPreference;
        // This and every later findPreference depend on the XML loaded above; a key missing from
        // that XML would make the cast or the calls that follow fail.
        listPreference = (ListPreference) findPreference(KEY_PREF_UPDATEINTERVAL);
        // ListPreference stores its values as strings, hence the "" + int here and the
        // Integer.parseInt in the listener. The string must match one of the entry values for the
        // list to show it as selected.
        listPreference.setValue("" + this.prefUpdateInterval);
        listPreference.setSummary(this.getUpdateIntervalSummary());
        // if weather source is forecast.io use its own update interval entries
        listPreference.setEntries(this.weatherDataSource == WeatherConstants.WEATHER_MODEL_FORECASTIO ? R.array.updateEntriesForecastIO : R.array.updateEntries);
        listPreference.setEntryValues(this.weatherDataSource == WeatherConstants.WEATHER_MODEL_FORECASTIO ? R.array.updateValuesForecastIO : R.array.updateValues);
        listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // newValue is the chosen entry-value string. Updating the field first lets
                // getUpdateIntervalSummary report the new number, and returning true lets the
                // ListPreference keep the new value.
                ConfigAdvancedActivity.this.prefUpdateInterval = Integer.parseInt(((String) newValue));
                preference.setSummary(ConfigAdvancedActivity.this.getUpdateIntervalSummary());
                return true;
            }
        });

        /* NEW VERSION NOTIFICATION */
        ((CheckBoxPreference) this.findPreference(KEY_PREF_NOTIFYNEW)).setChecked(this.prefNotifyNew);

        /* EXPAND FORECAST */
        ((CheckBoxPreference) this.findPreference(KEY_PREF_EXPANDMETEOGRAM)).setChecked(this.prefExpandMeteogram);
        ((CheckBoxPreference) this.findPreference(KEY_PREF_SCALINGFORCEPORTRAIT)).setChecked(this.prefForcePortraitModeUpdate);

        /* ACTIVATE CLICK ZONES */
        final CheckBoxPreference activateClickZonesCheckBox = (CheckBoxPreference) this.findPreference(KEY_PREF_ACTIVATE_CLICK_ZONES);
        activateClickZonesCheckBox.setChecked(prefActivateClickZones);
        activateClickZonesCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // newValue arrives as a Boolean and is unboxed here. Turning click zones off also
                // unchecks the detail box, so after that toggle finish() reports the detail zone
                // as off too.
                if ((boolean) newValue) {
                    // if click zones are enabled, users always can activate forecast detail click window
                    ((CheckBoxPreference) ConfigAdvancedActivity.this.findPreference(KEY_PREF_ACTIVATE_FORECAST_DETAIL_CLICK_ZONE)).setEnabled(true);
                } else {
                    // if click zones are disabled, the forecast detail window can't be activated either
                    ((CheckBoxPreference) ConfigAdvancedActivity.this.findPreference(KEY_PREF_ACTIVATE_FORECAST_DETAIL_CLICK_ZONE)).setEnabled(false);
                    ((CheckBoxPreference) ConfigAdvancedActivity.this.findPreference(KEY_PREF_ACTIVATE_FORECAST_DETAIL_CLICK_ZONE)).setChecked(false);
                }
                return true;
            }
        });

        /* ACTIVATE FORECAST DETAIL CLICK ZONE */
        ((CheckBoxPreference) this.findPreference(KEY_PREF_ACTIVATE_FORECAST_DETAIL_CLICK_ZONE)).setChecked(this.prefActivateForecastDetailClickZone);

        /* FIXED WIDTH */
        final ListPreference fixedWidthListPreference;
        fixedWidthListPreference = ((ListPreference) findPreference(KEY_PREF_FIXEDWIDTH));
        // The same string round trip as the update interval: the int becomes the list value, and
        // the listener parses the chosen entry value back into prefFixedWidth.
        fixedWidthListPreference.setValue("" + this.prefFixedWidth);
        fixedWidthListPreference.setSummary(this.getFixedWidthSummary());
        fixedWidthListPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The field must change before the summary is rebuilt, because
                // getFixedWidthSummary reads the field, not the argument.
                ConfigAdvancedActivity.this.prefFixedWidth = Integer.parseInt(((String) newValue));
                preference.setSummary(ConfigAdvancedActivity.this.getFixedWidthSummary());
                return true;
            }
        });

        /* LOCATION ALTITUDE */
        final Preference locationAltitude;
        locationAltitude = this.findPreference(KEY_PREF_LOCATIONALTITUDE);
        // disable for forecast.io
        if(this.weatherDataSource == WeatherConstants.WEATHER_MODEL_FORECASTIO)
        {
            // A disabled preference does not receive clicks, so for this provider the altitude
            // dialog cannot be opened and the altitude fields are returned as received.
            locationAltitude.setEnabled(false);
        }
        // set listener
        locationAltitude.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // inflate dialog
                LayoutInflater inflater;
                // A new dialog is inflated on each click and pre-filled from the fields, so a
                // cancelled edit leaves nothing behind for the next opening.
                inflater = LayoutInflater.from(ConfigAdvancedActivity.this);
                final View layout;
                layout = inflater.inflate(R.layout.dialog_changealtitude, null);

                // create alert dialog
                androidx.appcompat.app.AlertDialog.Builder builder;
                builder = new androidx.appcompat.app.AlertDialog.Builder(ConfigAdvancedActivity.this);
                builder.setTitle(R.string.altitudedialog_title);

                builder.setView(layout);
                // inflate the view and populate the views
                final CheckBox useDefaultLocationAltitudeCheckbox = (CheckBox) layout.findViewById(R.id.useDefaultLocationAltitudeCheckBox);
                final EditText locationAltitudeEditText = (EditText) layout.findViewById(R.id.locationAltitudeEditText);
                useDefaultLocationAltitudeCheckbox.setChecked(ConfigAdvancedActivity.this.prefUseDefaultLocationAltitude);
                // -1 is shown as an empty field, and any other value as its decimal text; for
                // example, 350 appears as "350".
                locationAltitudeEditText.setText((ConfigAdvancedActivity.this.prefLocationAltitude == -1) ? "" : ("" + ConfigAdvancedActivity.this.prefLocationAltitude));

                LocationAltitudeListener locationAltitudeListener;
                // One listener instance serves both buttons and tells them apart by the which
                // argument. It reads the values back from this same inflated layout.
                locationAltitudeListener = new LocationAltitudeListener(layout);
                builder.setPositiveButton(R.string.common_set, locationAltitudeListener);
                builder.setNegativeButton(R.string.common_cancel, locationAltitudeListener);

                // create and show dialog
                builder.create().show();
                // Returning false reports the click as not consumed by this listener.
                return false;
            }
        });

        /* SCALING */
        final Preference scaling;
        // Scaling has no key constant; it is looked up by this literal here and again in
        // ScalingListener, while its values travel under the six separate scaling keys.
        scaling = this.findPreference("scaling");

        // disable scaling for big widgets
        if(isBigWidget)
        {
            scaling.setEnabled(false);
        }
        else
        {
            // The summary is filled from the fields as they were received, before any dialog edit.
            scaling.setSummary(getScalingSummary(prefUseCustomRatio, prefPortraitWidth, prefPortraitHeight, prefLandscapeWidth, prefLandscapeHeight, prefCustomRatio));
            scaling.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // inflate dialog
                    LayoutInflater inflater = LayoutInflater.from(ConfigAdvancedActivity.this);
                    final View layout = inflater.inflate(R.layout.dialog_changescaling, null);

                    // create alert dialog
                    androidx.appcompat.app.AlertDialog.Builder builder;
                    builder = new androidx.appcompat.app.AlertDialog.Builder(ConfigAdvancedActivity.this);
                    builder.setTitle(R.string.scalingdialog_title);

                    // inflate the view and populate the views
                    builder.setView(layout);
                    final TextView portrait_width;
                    final TextView portrait_height;
                    final TextView landscape_width;
                    final TextView landscape_height;
                    final TextView custom_ratio;
                    final CheckBox use_custom_ratio;
                    // Each field is cast to EditText but held as a TextView, since only setText is
                    // needed to pre-fill it.
                    portrait_width = (EditText) layout.findViewById(R.id.portrait_width);
                    portrait_height = (EditText) layout.findViewById(R.id.portrait_height);
                    landscape_width = (EditText) layout.findViewById(R.id.landscape_width);
                    landscape_height = (EditText) layout.findViewById(R.id.landscape_height);
                    custom_ratio = (EditText) layout.findViewById(R.id.custom_ratio);
                    use_custom_ratio = (CheckBox) layout.findViewById(R.id.use_custom_ratio);

                    portrait_width.setText("" + prefPortraitWidth);
                    portrait_height.setText("" + prefPortraitHeight);
                    landscape_width.setText("" + prefLandscapeWidth);
                    landscape_height.setText("" + prefLandscapeHeight);
                    custom_ratio.setText("" + prefCustomRatio);
                    use_custom_ratio.setChecked(prefUseCustomRatio);

                    // set buttons
                    ScalingListener scalingListener = new ScalingListener(layout);
                    builder.setPositiveButton(R.string.common_set, scalingListener);
                    builder.setNegativeButton(R.string.common_cancel, scalingListener);
                    builder.setNeutralButton(R.string.common_reset, scalingListener);

                    // create and show dialog
                    builder.create().show();
                    return false;
                }
            });
        }

        /* TAP ZONES */
        if(this.isLongTermWidget)
        {
            final Preference activateClickZones;
            activateClickZones = this.findPreference(KEY_PREF_ACTIVATE_CLICK_ZONES);
            // Only the summary text changes for long-term widgets; the checkbox behaves the same
            // in both cases.
            activateClickZones.setSummary(R.string.settings_tapzones_summary_lt);
        }
    }


    /**
     * Reads the inflated scaling dialog when a button is pressed and writes accepted values into
     * the outer activity's scaling fields, which finish() later returns.
     */
    private class ScalingListener implements DialogInterface.OnClickListener {
        private static final String TAG_LISTENER = "ScalingListener";

        private View dialogView;

        public ScalingListener(View dialogView) {
            this.dialogView = dialogView;
        }

        private boolean isValidCellWidthOrHeight(int cellMetric) {
            // For example, 4 and 19 pass, while 0 and 20 fail.
            return cellMetric < 20 && cellMetric != 0;
        }

        private boolean isValidCustomRatio(float customRatio) {
            // Both ends are excluded: 2 and 5 fail, and 3.5 passes.
            return customRatio > 2 && customRatio < 5;
        }

        private boolean isValidScale(int landscape, int portrait) {
            return landscape <= portrait;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            int portrait_width;
            int portrait_height;
            int landscape_width;
            int landscape_height;
            boolean use_custom_ratio;
            float custom_ratio;
            // which is one of the DialogInterface button constants registered in onCreate:
            // negative, positive or neutral.
            switch (which) {
                // Cancel changes no field, so the values from before the dialog was opened stay in
                // effect.
                case DialogInterface.BUTTON_NEGATIVE:    // cancel
                    Log.d(TAG_LISTENER, "Negative button clicked");
                    break;
                case DialogInterface.BUTTON_POSITIVE:    // set
                    Log.d(TAG_LISTENER, "Positive button clicked");
                    // read dialog fields
                    final EditText portrait_width_edit;
                    final EditText portrait_height_edit;
                    final EditText landscape_width_edit;
                    final EditText landscape_height_edit;
                    final EditText custom_ratio_edit;
                    final CheckBox use_custom_ratio_check;
                    portrait_width_edit = (EditText) this.dialogView.findViewById(R.id.portrait_width);
                    portrait_height_edit = (EditText) this.dialogView.findViewById(R.id.portrait_height);
                    landscape_width_edit = (EditText) this.dialogView.findViewById(R.id.landscape_width);
                    landscape_height_edit = (EditText) this.dialogView.findViewById(R.id.landscape_height);
                    custom_ratio_edit = (EditText) this.dialogView.findViewById(R.id.custom_ratio);
                    use_custom_ratio_check = (CheckBox) this.dialogView.findViewById(R.id.use_custom_ratio);

                    // parse dialog fields; an empty or unreadable field is refused like an
                    // out-of-range one
                    try {
                        // All five values are parsed before any field is written, so a failure on
                        // a later field cannot leave a partial update.
                        portrait_width = Integer.parseInt(portrait_width_edit.getText().toString());
                        portrait_height = Integer.parseInt(portrait_height_edit.getText().toString());
                        landscape_width = Integer.parseInt(landscape_width_edit.getText().toString());
                        landscape_height = Integer.parseInt(landscape_height_edit.getText().toString());
                        custom_ratio = Float.parseFloat(custom_ratio_edit.getText().toString());
                    } catch (NumberFormatException e) {
                        Toast.makeText(this.dialogView.getContext(), R.string.scalingdialog_error_dimension, Toast.LENGTH_SHORT).show();
                        // Leaving the switch here also skips the summary refresh; no field has
                        // changed, so the summary is already current.
                        break;
                    }
                    use_custom_ratio = use_custom_ratio_check.isChecked();

                    // All-or-nothing: a single bad value rejects every edit, including the
                    // checkbox. The ratio is checked even when the custom ratio is unchecked, so
                    // 4x1 with ratio 9 is refused.
                    if (isValidCellWidthOrHeight(portrait_width) &&
                            isValidCellWidthOrHeight(portrait_height) &&
                            isValidCellWidthOrHeight(landscape_width) &&
                            isValidCellWidthOrHeight(landscape_height) &&
                            isValidCustomRatio(custom_ratio)) {

                        // update values
                        ConfigAdvancedActivity.this.prefPortraitWidth = portrait_width;
                        ConfigAdvancedActivity.this.prefPortraitHeight = portrait_height;
                        ConfigAdvancedActivity.this.prefLandscapeWidth = landscape_width;
                        ConfigAdvancedActivity.this.prefLandscapeHeight = landscape_height;
                        ConfigAdvancedActivity.this.prefCustomRatio = custom_ratio;
                        ConfigAdvancedActivity.this.prefUseCustomRatio = use_custom_ratio;
                    } else {
                        Toast.makeText(this.dialogView.getContext(), R.string.scalingdialog_error_dimension, Toast.LENGTH_SHORT).show();
                    }
                    // Runs on both branches; after a rejection it simply shows the unchanged
                    // values again.
                    ConfigAdvancedActivity.this.findPreference("scaling").setSummary(ConfigAdvancedActivity.this.getScalingSummary(prefUseCustomRatio, prefPortraitWidth, prefPortraitHeight, prefLandscapeWidth, prefLandscapeHeight, prefCustomRatio));
                    break;
                case DialogInterface.BUTTON_NEUTRAL:   // quick reset
                    Log.d(TAG_LISTENER, "Neutral button clicked");
                    // read dialog fields
                    final TextView portrait_width_reset;
                    final TextView portrait_height_reset;
                    final TextView landscape_width_reset;
                    final TextView landscape_height_reset;
                    final TextView custom_ratio_reset;
                    final CheckBox use_custom_ratio_reset;
                    portrait_width_reset = (EditText) this.dialogView.findViewById(R.id.portrait_width);
                    portrait_height_reset = (EditText) this.dialogView.findViewById(R.id.portrait_height);
                    landscape_width_reset = (EditText) this.dialogView.findViewById(R.id.landscape_width);
                    landscape_height_reset = (EditText) this.dialogView.findViewById(R.id.landscape_height);
                    custom_ratio_reset = (EditText) this.dialogView.findViewById(R.id.custom_ratio);
                    use_custom_ratio_reset = (CheckBox) this.dialogView.findViewById(R.id.use_custom_ratio);

                    // Writes the same defaults that setPrefValues uses for missing extras: 4x1 in
                    // both orientations and ratio 3.5 without a custom ratio. It updates the
                    // dialog fields and the activity's fields together.
                    portrait_width_reset.setText("4");
                    portrait_height_reset.setText("1");
                    landscape_width_reset.setText("4");
                    landscape_height_reset.setText("1");
                    custom_ratio_reset.setText("3.5");
                    use_custom_ratio_reset.setChecked(false);

                    // update values
                    ConfigAdvancedActivity.this.prefPortraitWidth = 4;
                    ConfigAdvancedActivity.this.prefPortraitHeight = 1;
                    ConfigAdvancedActivity.this.prefLandscapeWidth = 4;
                    ConfigAdvancedActivity.this.prefLandscapeHeight = 1;
                    ConfigAdvancedActivity.this.prefCustomRatio = 3.5F;
                    ConfigAdvancedActivity.this.prefUseCustomRatio = false;
                    // Passing false directly matches prefUseCustomRatio, which was just set to
                    // false, so the summary becomes the default-settings text.
                    ConfigAdvancedActivity.this.findPreference("scaling").setSummary(ConfigAdvancedActivity.this.getScalingSummary(
                            false,
                            ConfigAdvancedActivity.this.prefPortraitWidth,
                            ConfigAdvancedActivity.this.prefPortraitHeight,
                            ConfigAdvancedActivity.this.prefLandscapeWidth,
                            ConfigAdvancedActivity.this.prefLandscapeHeight,
                            ConfigAdvancedActivity.this.prefCustomRatio));
                    break;
            }
        }
    }

    /**
     * Reads the altitude dialog when a button is pressed and writes the default-altitude flag and
     * the altitude into the outer activity's fields.
     */
    private class LocationAltitudeListener implements DialogInterface.OnClickListener {
        private static final String TAG_LISTENER = "PromptListener";

        private View dialogView;

        public LocationAltitudeListener(View dialogView) {
            this.dialogView = dialogView;
        }

        private boolean isValidLocationAltitude(int altitude) {
            // Only an upper bound is checked; for example, 7000 passes and 7001 fails.
            return altitude <= 7000;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only set and cancel are registered for this dialog, so there is no neutral case;
            // cancel changes nothing.
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:    // cancel
                    Log.d(TAG_LISTENER, "Negative button clicked");
                    break;
                case DialogInterface.BUTTON_POSITIVE:    // set
                    Log.d(TAG_LISTENER, "Positive button clicked");

                    // read dialog fields
                    final CheckBox useDefaultLocationAltitudeCheckBox;
                    final EditText locationAltitudeEditText;
                    useDefaultLocationAltitudeCheckBox = (CheckBox) this.dialogView.findViewById(R.id.useDefaultLocationAltitudeCheckBox);
                    locationAltitudeEditText = (EditText) this.dialogView.findViewById(R.id.locationAltitudeEditText);

                    // parse dialog fields
                    boolean use_default_location_altitude = useDefaultLocationAltitudeCheckBox.isChecked();
                    String locationAltitude = locationAltitudeEditText.getText().toString();

                    // With the default altitude checked, the text is never parsed, because the ||
                    // short-circuits. Otherwise it must be a whole number of at most 7000.
                    if (use_default_location_altitude || (locationAltitude.matches("-?\\d+") && isValidLocationAltitude(Integer.parseInt(locationAltitude)))) {
                        ConfigAdvancedActivity.this.prefUseDefaultLocationAltitude = use_default_location_altitude;
                        // With the default box checked, -1 is stored whatever the text says.
                        // Otherwise the text already matched the digit pattern, so parsing "350"
                        // stores 350. An empty field with the box unchecked fails the pattern,
                        // shows the toast and leaves both fields unchanged.
                        ConfigAdvancedActivity.this.prefLocationAltitude = (ConfigAdvancedActivity.this.prefUseDefaultLocationAltitude) ? -1 : Integer.parseInt(locationAltitude);
                    } else {
                        Toast.makeText(this.dialogView.getContext(), R.string.altitudedialog_error_altitude, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

}
