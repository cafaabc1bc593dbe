/*
 * Edits the widget's units and chart scale limits and returns them to the caller as result extras.
 * onCreate inflates the screen and attaches change listeners, then fills the values from the
 * launch Intent or saved edits through setPrefValues. The fields useMetrics and windSpeedUnit hold
 * the current temperature and wind units for all listeners and for the result. When a unit
 * changes, the matching listener rewrites the dependent numbers in the new unit. The text
 * listeners refuse empty input, and some also refuse non-numeric text. finish gathers every value
 * through addPreferencesToResult into a RESULT_OK Intent.
 */
package be.allavik.rainwidget_lib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.util.Log;

import be.allavik.rainwidget_lib.R;
import be.allavik.weather.business.WindObservation;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ConfigUnitsActivity extends AppCompatPreferenceActivity {
    private final static String TAG = "ConfigUnitsActivity";

    /**
     * Each key names both a preference in the inflated XML and the extra used on the way in and
     * out. The XML types must match the casts below: switches for the toggles except the
     * precipitation-unit checkbox, edit texts for the numbers and a list for the wind unit.
     */
    public static final String KEY_PRECIPITATION_UNIT           = "useMM";
    public static final String KEY_TEMPERATURE_UNIT             = "useMetrics";
    public static final String KEY_HOUR_24H                     = "showHour24HFormat";
    public static final String KEY_DAY_MONTH                    = "showDayFirstFormat";
    public static final String KEY_MAX_PRECIP                   = "maxPrecipitation";
    public static final String KEY_MAX_WINDSPEED                = "maxWindspeed";
    public static final String KEY_WINDSPEED_UNIT               = "windSpeedUnit";
    public static final String KEY_AUTO_SCALE_TEMP              = "autoScaleTemp";
    public static final String KEY_CUSTOM_SCALE_MIN_TEMP        = "customScaleMinTemp";
    public static final String KEY_CUSTOM_SCALE_MAX_TEMP        = "customScaleMaxTemp";
    public static final String KEY_AUTO_SCALE_INCLUDE_DEWPOINT  = "autoScaleIncludeDewPoint";


    /**
     * Uses one decimal with US symbols so the text always has a point, never a comma, and
     * Double.parseDouble can read it back. For example 10 mm times 0.0394 gives 0.394, formatted
     * as "0.4".
     */
    private static final DecimalFormat formatPrecipInInches = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
    /**
     * These are the fallbacks when the launch extras lack custom scale limits. The auto-scale
     * listener writes the same two numbers as the literals "0" and "28" when a field is empty.
     */
    public static final int customScaleMinTemperatureDefault = 0;
    public static final int customScaleMaxTemperatureDefault = 28;

    /**
     * Holds the current temperature unit, true for Celsius. It is seeded from the extra in
     * setPrefValues and updated by the switch listener before it converts, so the min, max and
     * auto-scale listeners pick the right suffix.
     */
    private boolean useMetrics;
    /**
     * Holds the current WindObservation unit code, 0 when the extra is missing. The result takes
     * the unit from here, not from the ListPreference, so the list listener must keep it updated.
     */
    private int windSpeedUnit;


    /**
     * A code matching none of the five constants falls back to "m/s", so an unknown unit still
     * gets a summary.
     */
    private String getSummaryDescriptionForWindSpeedUnit(int unit) {
        if (unit==WindObservation.METER_PER_SECOND)
            return "m/s";
        else if (unit==WindObservation.MILE_PER_HOUR)
            return "mi/h";
        else if (unit==WindObservation.KNOTS)
            return "knots";
        else if (unit==WindObservation.KM_PER_HOUR)
            return "km/h";
        else if (unit==WindObservation.BEAUFORT)
            return "Beaufort";
        return "m/s";
    }


    /**
     * Every EditTextPreference text must parse as a number here. Empty or non-numeric text throws
     * NumberFormatException, which is why the listeners reject such input.
     */
    protected void addPreferencesToResult(Intent resultIntent) {
        resultIntent.putExtra(ConfigUnitsActivity.KEY_TEMPERATURE_UNIT, ((SwitchPreference) findPreference(ConfigUnitsActivity.KEY_TEMPERATURE_UNIT)).isChecked());
        resultIntent.putExtra(ConfigUnitsActivity.KEY_HOUR_24H, ((SwitchPreference) findPreference(ConfigUnitsActivity.KEY_HOUR_24H)).isChecked());
        resultIntent.putExtra(ConfigUnitsActivity.KEY_DAY_MONTH, ((SwitchPreference) findPreference(ConfigUnitsActivity.KEY_DAY_MONTH)).isChecked());
        resultIntent.putExtra(ConfigUnitsActivity.KEY_AUTO_SCALE_TEMP, ((SwitchPreference) findPreference(ConfigUnitsActivity.KEY_AUTO_SCALE_TEMP)).isChecked());
        resultIntent.putExtra(ConfigUnitsActivity.KEY_AUTO_SCALE_INCLUDE_DEWPOINT, ((SwitchPreference) findPreference(ConfigUnitsActivity.KEY_AUTO_SCALE_INCLUDE_DEWPOINT)).isChecked());
        resultIntent.putExtra(ConfigUnitsActivity.KEY_PRECIPITATION_UNIT, ((CheckBoxPreference) findPreference(ConfigUnitsActivity.KEY_PRECIPITATION_UNIT)).isChecked());
        // The maximum precipitation goes out as a double while the other number fields go out as
        // ints. The caller must read each extra with the matching type, since a mismatched getter
        // returns its default.
        resultIntent.putExtra(ConfigUnitsActivity.KEY_MAX_PRECIP, Double.parseDouble(((EditTextPreference) findPreference(ConfigUnitsActivity.KEY_MAX_PRECIP)).getText()));
        resultIntent.putExtra(ConfigUnitsActivity.KEY_MAX_WINDSPEED, Integer.parseInt(((EditTextPreference) findPreference(ConfigUnitsActivity.KEY_MAX_WINDSPEED)).getText()));
        resultIntent.putExtra(ConfigUnitsActivity.KEY_WINDSPEED_UNIT, windSpeedUnit);

        resultIntent.putExtra(ConfigUnitsActivity.KEY_CUSTOM_SCALE_MIN_TEMP, Integer.parseInt(((EditTextPreference) findPreference(ConfigUnitsActivity.KEY_CUSTOM_SCALE_MIN_TEMP)).getText()));
        resultIntent.putExtra(ConfigUnitsActivity.KEY_CUSTOM_SCALE_MAX_TEMP, Integer.parseInt(((EditTextPreference) findPreference(ConfigUnitsActivity.KEY_CUSTOM_SCALE_MAX_TEMP)).getText()));
    }


    /**
     * All boolean extras default to true when absent, the wind unit to 0, and the two maxima to
     * integer resources. Summaries are built from the extras rather than from the preferences, so
     * each shows the launch value with its unit.
     */
    private void setPrefValues(Intent intent) {
        ((SwitchPreference) findPreference(ConfigUnitsActivity.KEY_TEMPERATURE_UNIT)).setChecked(intent.getBooleanExtra(ConfigUnitsActivity.KEY_TEMPERATURE_UNIT, true));
        ((SwitchPreference) findPreference(ConfigUnitsActivity.KEY_HOUR_24H)).setChecked(intent.getBooleanExtra(ConfigUnitsActivity.KEY_HOUR_24H, true));
        ((SwitchPreference) findPreference(ConfigUnitsActivity.KEY_DAY_MONTH)).setChecked(intent.getBooleanExtra(ConfigUnitsActivity.KEY_DAY_MONTH, true));
        ((SwitchPreference) findPreference(ConfigUnitsActivity.KEY_AUTO_SCALE_TEMP)).setChecked(intent.getBooleanExtra(ConfigUnitsActivity.KEY_AUTO_SCALE_TEMP, true));
        ((SwitchPreference) findPreference(ConfigUnitsActivity.KEY_AUTO_SCALE_INCLUDE_DEWPOINT)).setChecked(intent.getBooleanExtra(ConfigUnitsActivity.KEY_AUTO_SCALE_INCLUDE_DEWPOINT, true));
        ((CheckBoxPreference) findPreference(ConfigUnitsActivity.KEY_PRECIPITATION_UNIT)).setChecked(intent.getBooleanExtra(ConfigUnitsActivity.KEY_PRECIPITATION_UNIT, true));
        useMetrics = intent.getBooleanExtra(ConfigUnitsActivity.KEY_TEMPERATURE_UNIT, true);

        // The ListPreference stores strings, so the int code is appended to "" to select the
        // matching entry; for example 2 becomes "2".
        windSpeedUnit = intent.getIntExtra(ConfigUnitsActivity.KEY_WINDSPEED_UNIT, 0);
        ((ListPreference) findPreference(ConfigUnitsActivity.KEY_WINDSPEED_UNIT)).setValue(windSpeedUnit + "");
        findPreference(ConfigUnitsActivity.KEY_WINDSPEED_UNIT).setSummary(getSummaryDescriptionForWindSpeedUnit(windSpeedUnit));

        // The resource integer widens to double, and Double.toString always shows a decimal, so a
        // value of 10 appears as "10.0" in both text and summary.
        double maxPrecip = intent.getDoubleExtra(ConfigUnitsActivity.KEY_MAX_PRECIP, this.getResources().getInteger(R.integer.defaultMaxPrecipitation));
        ((EditTextPreference) findPreference(ConfigUnitsActivity.KEY_MAX_PRECIP)).setText(Double.toString(maxPrecip));
        String suffix;
        // Reads the same extra and default as the checkbox, so the suffix and the checkbox agree
        // at start.
        if (intent.getBooleanExtra(ConfigUnitsActivity.KEY_PRECIPITATION_UNIT,true))
            suffix = "mm";
        else
            suffix = "in";
        findPreference(ConfigUnitsActivity.KEY_MAX_PRECIP).setSummary(Double.toString(maxPrecip) + " " + suffix);

        // Holds an int in the current wind unit. Its summary suffix comes from the same mapping as
        // the list summary.
        int maxWindspeed = intent.getIntExtra(ConfigUnitsActivity.KEY_MAX_WINDSPEED, this.getResources().getInteger(R.integer.defaultMaxWindspeedMaxMeterPerSecond));
        ((EditTextPreference) findPreference(ConfigUnitsActivity.KEY_MAX_WINDSPEED)).setText(Integer.toString(maxWindspeed));
        String suffixWind = getSummaryDescriptionForWindSpeedUnit(windSpeedUnit);
        findPreference(ConfigUnitsActivity.KEY_MAX_WINDSPEED).setSummary(maxWindspeed + " " + suffixWind);

        // The limits are loaded as given, in whatever unit useMetrics selects; no conversion is
        // applied on load.
        int minTemp = intent.getIntExtra(ConfigUnitsActivity.KEY_CUSTOM_SCALE_MIN_TEMP, ConfigUnitsActivity.customScaleMinTemperatureDefault);
        int maxTemp = intent.getIntExtra(ConfigUnitsActivity.KEY_CUSTOM_SCALE_MAX_TEMP, ConfigUnitsActivity.customScaleMaxTemperatureDefault);
        EditTextPreference custmScaleMinPref = ((EditTextPreference) findPreference(ConfigUnitsActivity.KEY_CUSTOM_SCALE_MIN_TEMP));
        // The custom limits are editable only when auto scaling is off, while the dew point option
        // is usable only when it is on. The auto-scale listener repeats this split on each toggle.
        custmScaleMinPref.setEnabled(!intent.getBooleanExtra(ConfigUnitsActivity.KEY_AUTO_SCALE_TEMP, true));
        EditTextPreference custmScaleMaxPref = ((EditTextPreference) findPreference(ConfigUnitsActivity.KEY_CUSTOM_SCALE_MAX_TEMP));
        custmScaleMaxPref.setEnabled(!intent.getBooleanExtra(ConfigUnitsActivity.KEY_AUTO_SCALE_TEMP, true));
        findPreference(ConfigUnitsActivity.KEY_AUTO_SCALE_INCLUDE_DEWPOINT).setEnabled(intent.getBooleanExtra(ConfigUnitsActivity.KEY_AUTO_SCALE_TEMP, true));

        custmScaleMinPref.setText(Integer.toString(minTemp));
        // The suffix follows useMetrics, which was set above from the same extra as the switch.
        String sufix = " \u00B0F";
        if (useMetrics == true)
            sufix = " \u00B0C";
        custmScaleMinPref.setSummary(minTemp + sufix);
        custmScaleMaxPref.setText(Integer.toString(maxTemp));
        custmScaleMaxPref.setSummary(maxTemp + sufix);
    }


    /**
     * Each listener runs on a user edit before the value is stored: returning true lets the
     * framework store newValue, and false keeps the old one. The setText and setChecked calls made
     * in code here do not pass through these listeners, so the conversions do not cascade.
     */
    private void addPreferenceListeners() {
        SwitchPreference switchUseMertrics = (SwitchPreference) findPreference(ConfigUnitsActivity.KEY_TEMPERATURE_UNIT);
        switchUseMertrics.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The field changes before the conversion so every later listener sees the new
                // unit.
                useMetrics = (boolean) newValue;

                String temperatureUnit;
                if (useMetrics == true)
                    temperatureUnit = " \u00B0C";
                else
                    temperatureUnit = " \u00B0F";
                Log.d(TAG, "temperatureUnit: " + temperatureUnit + " useMetrics:" + useMetrics);
                EditTextPreference custmScaleMinPref = (EditTextPreference) findPreference(ConfigUnitsActivity.KEY_CUSTOM_SCALE_MIN_TEMP);
                EditTextPreference custmScaleMaxPref = (EditTextPreference) findPreference(ConfigUnitsActivity.KEY_CUSTOM_SCALE_MAX_TEMP);

                int minTemp = Integer.parseInt(custmScaleMinPref.getText());
                int maxTemp = Integer.parseInt(custmScaleMaxPref.getText());


                // Converts both limits into the new unit, treating the stored texts as the old
                // one: to Celsius by (F-32)*5/9, to Fahrenheit by C*1.8+32, truncated toward zero
                // by the int cast. For example 28 °C becomes 82 °F (82.4), switching back gives 27
                // °C (27.78), and -5 °F becomes -20 °C. The limits are converted even while auto
                // scaling disables them.
                custmScaleMinPref.setText("" + (int) (useMetrics ? ((minTemp-32) * 0.5555555555555556) : minTemp * 1.8 + 32.0));
                custmScaleMinPref.setSummary("" + (int) (useMetrics ? ((minTemp-32) * 0.5555555555555556) : minTemp * 1.8 + 32.0) + temperatureUnit);
                custmScaleMaxPref.setText("" + (int) (useMetrics ? ((maxTemp-32) * 0.5555555555555556) : maxTemp * 1.8 + 32.0));
                custmScaleMaxPref.setSummary("" + (int) (useMetrics ? ((maxTemp-32) * 0.5555555555555556) : maxTemp * 1.8 + 32.0) + temperatureUnit);
                return true;
            }
        });

        SwitchPreference switchAutoScaleTemp = (SwitchPreference) findPreference(ConfigUnitsActivity.KEY_AUTO_SCALE_TEMP);
        switchAutoScaleTemp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Turning auto scaling on locks the custom limits and frees the dew point option;
                // turning it off does the reverse.
                if ((boolean) newValue) {
                    findPreference(ConfigUnitsActivity.KEY_CUSTOM_SCALE_MIN_TEMP).setEnabled(false);
                    findPreference(ConfigUnitsActivity.KEY_CUSTOM_SCALE_MAX_TEMP).setEnabled(false);
                    findPreference(ConfigUnitsActivity.KEY_AUTO_SCALE_INCLUDE_DEWPOINT).setEnabled(true);
                } else {
                    findPreference(ConfigUnitsActivity.KEY_AUTO_SCALE_INCLUDE_DEWPOINT).setEnabled(false);
                    String temperatureUnit;
                    if (useMetrics == true)
                        temperatureUnit = " \u00B0C";
                    else
                        temperatureUnit = " \u00B0F";

                    EditTextPreference custmScaleMinPref = (EditTextPreference) findPreference(ConfigUnitsActivity.KEY_CUSTOM_SCALE_MIN_TEMP);
                    EditTextPreference custmScaleMaxPref = (EditTextPreference) findPreference(ConfigUnitsActivity.KEY_CUSTOM_SCALE_MAX_TEMP);
                    custmScaleMinPref.setEnabled(true);
                    custmScaleMaxPref.setEnabled(true);
                    // An empty limit is seeded with the default so later Integer.parseInt calls
                    // get a number; existing values are left alone.
                    if (custmScaleMinPref.getText().compareTo("")==0) {
                        custmScaleMinPref.setText("0");
                        custmScaleMinPref.setSummary("0" + temperatureUnit);
                    }

                    if (custmScaleMaxPref.getText().compareTo("")==0) {
                        custmScaleMaxPref.setText("28");
                        custmScaleMaxPref.setSummary("28" + temperatureUnit);
                    }

                }
                return true;
            }
        });


        // Rejects empty or non-integer input (a lone minus sign) and any minimum that leaves less
        // than 4 degrees below the maximum. For example, with max 28, a min of 25 is refused and
        // 24 is accepted. Returning false leaves the stored value and summary unchanged.
        final EditTextPreference custmScaleMinPref = (EditTextPreference) findPreference(ConfigUnitsActivity.KEY_CUSTOM_SCALE_MIN_TEMP);;
        custmScaleMinPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                String newValueStr = (String)newValue;
                if (!newValueStr.matches("-?\\d+")) {
                    return false;
                }
                int minTemp = Integer.parseInt(newValueStr);
                String temperatureUnit;
                if (useMetrics==true)
                    temperatureUnit = " \u00B0C";
                else
                    temperatureUnit = " \u00B0F";

                // Compares against the maximum as currently stored. The check runs only on edits,
                // so limits from the extras or from a unit conversion are never tested against the
                // gap of 4.
                EditTextPreference custmScaleMaxPref = (EditTextPreference) findPreference(ConfigUnitsActivity.KEY_CUSTOM_SCALE_MAX_TEMP);
                int maxTemp = Integer.parseInt(custmScaleMaxPref.getText());

                int scale = maxTemp-minTemp;
                if (scale<4) {
                    return false;
                }

                // Only the summary is set here; the framework stores the text after the listener
                // returns true.
                custmScaleMinPref.setSummary(newValueStr + temperatureUnit);
                return true;
            }
        });

        final EditTextPreference custmScaleMaxPref = (EditTextPreference) findPreference(ConfigUnitsActivity.KEY_CUSTOM_SCALE_MAX_TEMP);;
        custmScaleMaxPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                String newValueStr = (String)newValue;
                if (!newValueStr.matches("-?\\d+")) {
                    return false;
                }
                int maxTtemp = Integer.parseInt(newValueStr);
                String temperatureUnit;
                if (useMetrics==true)
                    temperatureUnit = " \u00B0C";
                else
                    temperatureUnit = " \u00B0F";

                EditTextPreference custmScaleMinPref = (EditTextPreference) findPreference(ConfigUnitsActivity.KEY_CUSTOM_SCALE_MIN_TEMP);
                int minTemp = Integer.parseInt(custmScaleMinPref.getText());

                // This mirrors the minimum check: with a min of 0, a max of 3 is refused and 4 is
                // accepted.
                int scale = maxTtemp - minTemp;
                if (scale<4) {
                    return false;
                }


                custmScaleMaxPref.setSummary(newValueStr + temperatureUnit);
                return true;
            }
        });


        // Empty input and text that is no number (a lone decimal point) are rejected, because
        // finish parses the text. The suffix follows the checkbox as it stands at this moment.
        EditTextPreference maxPrecipPref = (EditTextPreference) findPreference(ConfigUnitsActivity.KEY_MAX_PRECIP);;
        maxPrecipPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                CheckBoxPreference precip = (CheckBoxPreference) findPreference(ConfigUnitsActivity.KEY_PRECIPITATION_UNIT);
                boolean useMM = precip.isChecked();

                String newValueStr = (String)newValue;
                if (newValueStr.length()==0) {
                    return false;
                }
                try {
                    Double.parseDouble(newValueStr);
                } catch (NumberFormatException e) {
                    return false;
                }

                String suffix;
                if (useMM)
                    suffix = " mm";
                else
                    suffix = " in";

                // The summary repeats the raw input, so typing 5 shows "5 mm", while setPrefValues
                // would show "5.0 mm".
                preference.setSummary(newValueStr + suffix);

                return true;
            }
        });


        final EditTextPreference maxWindspeedPref = (EditTextPreference) findPreference(ConfigUnitsActivity.KEY_MAX_WINDSPEED);;
        maxWindspeedPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String newValueStr = (String)newValue;
                if (newValueStr.length()==0) {
                    return false;
                }

                // Beaufort scale snaps to 4, 8 or 12
                if (windSpeedUnit==WindObservation.BEAUFORT) {
                    // Values below 8 snap to 4 and values above 8 snap to 12; only exactly 8 is
                    // accepted as typed. The snap writes the text itself and returns false, so the
                    // framework does not overwrite it with the raw input; for example 10 is stored
                    // as 12.
                    int speed = Integer.parseInt(newValueStr);
                    if (speed<8) {
                        maxWindspeedPref.setText("4");
                        preference.setSummary("4 " + getSummaryDescriptionForWindSpeedUnit(windSpeedUnit));
                        return false;
                    }
                    if (speed>8) {
                        maxWindspeedPref.setText("12");
                        preference.setSummary("12 " + getSummaryDescriptionForWindSpeedUnit(windSpeedUnit));
                        return false;
                    }
                    preference.setSummary(newValueStr + " " + getSummaryDescriptionForWindSpeedUnit(windSpeedUnit));
                    return true;
                }
                // Other units accept any non-empty text as typed.
                preference.setSummary(newValueStr + " " + getSummaryDescriptionForWindSpeedUnit(windSpeedUnit));
                return true;
            }
        });

        Preference switchUseMM = findPreference(ConfigUnitsActivity.KEY_PRECIPITATION_UNIT);
        switchUseMM.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Rewrites the stored maximum in the new unit, treating the old text as the other
                // unit: mm is inches/0.0394 truncated to an int, and inches is mm*0.0394 with one
                // decimal. For example 25 mm becomes "1.0" in (0.985) and goes back to 25 mm
                // (25.38), and 10 mm becomes "0.4" in and goes back to 10 mm (10.15).
                boolean useMM = (boolean) newValue;

                EditTextPreference maxPrecipPref = (EditTextPreference) findPreference(ConfigUnitsActivity.KEY_MAX_PRECIP);;
                double maxPrecip = Double.parseDouble(maxPrecipPref.getText());

                String convertedMaxPrecip;
                if (useMM)
                    convertedMaxPrecip = String.valueOf((int) (maxPrecip / 0.0394d));
                else
                    convertedMaxPrecip = formatPrecipInInches.format(maxPrecip * 0.0394);


                String suffix;
                if (useMM)
                    suffix = "mm";
                else
                    suffix = "in";

                maxPrecipPref.setText(convertedMaxPrecip);
                maxPrecipPref.setSummary(convertedMaxPrecip + " " + suffix);

                return true;
            }
        });

        final ListPreference prefWindSpeedUnit = (ListPreference) findPreference(ConfigUnitsActivity.KEY_WINDSPEED_UNIT);
        prefWindSpeedUnit.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String newValueStr = (String)newValue;
                // Updates the shared field first, because the result and the Beaufort check in the
                // max wind listener read it.
                windSpeedUnit = Integer.parseInt(newValueStr);

                prefWindSpeedUnit.setSummary(getSummaryDescriptionForWindSpeedUnit(windSpeedUnit));

                EditTextPreference maxWindspeedPref = (EditTextPreference) findPreference(ConfigUnitsActivity.KEY_MAX_WINDSPEED);
                // A unit change resets the maximum to 20 m/s expressed in the new unit and
                // truncated, discarding the previous value. For Beaufort the value snaps to 4 or
                // 12 as in the max listener, and exactly 8 is kept.
                int defValue = (int) WindObservation.convertWindSpeedInMeterPerSecondToOtherUnit(20.0, windSpeedUnit);
                String defValueStr=defValue + "";
                if (windSpeedUnit==WindObservation.BEAUFORT) {
                    if (defValue<8)
                        defValueStr = "4";
                    else if (defValue>8)
                        defValueStr = "12";
                }
                maxWindspeedPref.setText(defValueStr);
                maxWindspeedPref.setSummary(defValueStr + " " + getSummaryDescriptionForWindSpeedUnit(windSpeedUnit));
                return true;
            }
        });
    }


    /** Set up the action bar.
     *
     */
    private void setupActionBar() {
        // Turns on the up affordance and titles the bar with the shared settings string.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.common_settings);
    }


    /**
     * Every close, including back navigation, returns RESULT_OK with all values. setResult must
     * precede super.finish(), or the result is lost. Parsing in addPreferencesToResult relies on
     * the listeners having refused non-numeric text.
     */
    @Override
    public void finish() {
        Intent resultIntent = new Intent();
        addPreferencesToResult(resultIntent);
        setResult(Activity.RESULT_OK, resultIntent);
        super.finish();
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Inflation must come first, since findPreference returns null before it. The listeners
        // can be attached before the values are filled because the setters in setPrefValues do not
        // call them.
        super.onCreate(savedInstanceState);
        setupActionBar();
        addPreferencesFromResource(R.xml.widget_config_units_preferences);
        addPreferenceListeners();

        // A recreated screen takes the saved edits over the launch extras.
        setPrefValues(getIntentWithEdits(savedInstanceState));
    }
}
