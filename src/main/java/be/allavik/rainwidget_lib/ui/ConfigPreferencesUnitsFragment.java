/*
 * Builds the units settings screen of a widget configuration from the widget_preferences_units
 * resource and keeps it in step with the units data held by a ConfigPreferencesViewModel shared
 * across the activity. onCreatePreferences inflates the preferences, reads the current
 * UnitsViewModelData once, fills every widget through setPrefValues, and then attaches one change
 * listener per preference. Each listener edits that same data instance and passes it back with
 * setUnitsData. When a unit switch flips, the listeners convert the dependent values and rewrite
 * the summaries: temperature scale bounds, maximum precipitation and maximum wind speed. The
 * fields useMetrics, windSpeedUnit and pressureUnit cache the current unit choices so that later
 * listeners can label values without reading the model.
 */
package be.allavik.rainwidget_lib.ui;

import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import be.allavik.rainwidget_lib.R;
import be.allavik.rainwidget_lib.ui.util.ConfigPreferencesViewModel;
import be.allavik.rainwidget_lib.ui.viewmodel.UnitsViewModelData;
import be.allavik.weather.business.WindObservation;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * The KEY_ constants are the lookup keys passed to findPreference, so each one must match a key in
 * widget_preferences_units. If a key has no match, findPreference returns null and the casts and
 * calls on the result fail.
 */
public class ConfigPreferencesUnitsFragment extends PreferenceFragmentCompat {
    // fields
    public static final String KEY_TEMPERATURE_UNIT = "useMetrics";
    public static final String KEY_HOUR_24H = "showHour24HFormat";
    public static final String KEY_DAY_MONTH = "showDayFirstFormat";
    public static final String KEY_AUTO_SCALE_TEMP = "autoScaleTemp";
    public static final String KEY_AUTO_SCALE_INCLUDE_DEWPOINT = "autoScaleIncludeDewPoint";
    public static final String KEY_CUSTOM_SCALE_MIN_TEMP = "customScaleMinTemp";
    public static final String KEY_CUSTOM_SCALE_MAX_TEMP = "customScaleMaxTemp";
    public static final String KEY_PRECIPITATION_UNIT = "useMM";
    public static final String KEY_MAX_PRECIP = "maxPrecipitation";
    public static final String KEY_MAX_WINDSPEED = "maxWindspeed";
    public static final String KEY_WINDSPEED_UNIT = "windSpeedUnit";
    public static final String KEY_PRESSURE_UNIT = "pressureUnit";

    /**
     * Default custom scale bounds. The auto-scale listener writes the same values as the literals
     * "0" and "28" when a bound has no text, so a change here should be made there as well.
     */
    public static final int customScaleMinTemperatureDefault = 0;
    public static final int customScaleMaxTemperatureDefault = 28;

    private static final String TAG = "CPUF";

    // fields
    private ConfigPreferencesViewModel model;
    /**
     * True means Celsius labels. It is set by setPrefValues and by the temperature switch
     * listener, and the custom-scale listeners read it to choose the " °C" or " °F" suffix.
     */
    private boolean useMetrics;
    /**
     * A WindObservation unit code, parsed from the ListPreference string value. The max wind speed
     * listener reads it to decide whether the Beaufort limits apply.
     */
    private int windSpeedUnit;
    private int pressureUnit;

    /**
     * Pressure unit codes. The ListPreference stores them as the strings "0" and "1", and its
     * listener parses them back to int.
     */
    public static final int PRESSURE_UNIT_HPA = 0;
    public static final int PRESSURE_UNIT_INHG = 1;

    /**
     * Maps a wind unit code to its summary label. Any unrecognised code falls back to "m/s".
     */
    private String getSummaryDescriptionForWindSpeedUnit(int unit) {
        if (unit == WindObservation.METER_PER_SECOND) return "m/s";
        if (unit == WindObservation.MILE_PER_HOUR) return "mi/h";
        if (unit == WindObservation.KNOTS) return "knots";
        if (unit == WindObservation.KM_PER_HOUR) return "km/h";
        if (unit == WindObservation.BEAUFORT) return "Beaufort";
        return "m/s";
    }

    /**
     * Any code other than the two pressure constants falls back to "hPa".
     */
    private String getSummaryDescriptionForPressureUnit(int unit) {
        if (unit == PRESSURE_UNIT_HPA) return "hPa";
        if (unit == PRESSURE_UNIT_INHG) return "inHg";
        return "hPa";
    }

    /**
     * Used as an OnBindEditTextListener, so the dialog's text field opens with a number-only
     * keyboard. It is static so that it can be passed as a method reference.
     */
    public static void setNumberInputType(@NonNull EditText text) {
        text.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    /**
     * Adds the decimal flag so that a decimal point can be typed. Only the max precipitation field
     * uses this.
     */
    public static void setDecimalInputType(@NonNull EditText text) {
        text.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
    }

    /**
     * Locale.US symbols make the separator '.' in every locale. The precipitation-unit listener
     * needs this because it reads the formatted text back with Double.parseDouble. For example,
     * 1.97 formats as "2.0".
     */
    private final static DecimalFormat formatPrecipInInches = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));

    /**
     * Copies every value from data into the widgets and caches the unit fields. It is called once
     * in onCreatePreferences, after the resource is inflated, because every findPreference here
     * depends on that resource.
     */
    private void setPrefValues(@NonNull UnitsViewModelData data) {
        ((SwitchPreferenceCompat)findPreference(KEY_TEMPERATURE_UNIT)).setChecked(data.isPrefUseMetrics());
        ((SwitchPreferenceCompat)findPreference(KEY_HOUR_24H)).setChecked(data.isPrefHour24H());
        ((SwitchPreferenceCompat)findPreference(KEY_DAY_MONTH)).setChecked(data.isPrefDayFirstFormat());
        ((SwitchPreferenceCompat)findPreference(KEY_AUTO_SCALE_TEMP)).setChecked(data.isPrefAutoScaleTemp());
        ((SwitchPreferenceCompat)findPreference(KEY_AUTO_SCALE_INCLUDE_DEWPOINT)).setChecked(data.isPrefAutoScaleIncludeDewPoint());

        // Including the dew point only matters when auto-scaling is on, so this option is enabled
        // only then. The auto-scale listener keeps this in step afterwards.
        findPreference(KEY_AUTO_SCALE_INCLUDE_DEWPOINT).setEnabled(data.isPrefAutoScaleTemp());

        ((CheckBoxPreference)findPreference(KEY_PRECIPITATION_UNIT)).setChecked(data.isPrefUseMM());

        // The field is cached here because the temperature summaries further down build their
        // suffix from it.
        useMetrics = data.isPrefUseMetrics();

        windSpeedUnit = data.getPrefUnitWind();
        pressureUnit = data.getPrefUnitPressure();

        ((ListPreference)findPreference(KEY_WINDSPEED_UNIT)).setValue("" + windSpeedUnit);
        // A ListPreference holds string values, so the int code is stored as "" + code. The
        // summary shows the readable label instead of the code.
        findPreference(KEY_WINDSPEED_UNIT).setSummary(getSummaryDescriptionForWindSpeedUnit(windSpeedUnit));
        ((ListPreference)findPreference(KEY_PRESSURE_UNIT)).setValue("" + pressureUnit);
        findPreference(KEY_PRESSURE_UNIT).setSummary(getSummaryDescriptionForPressureUnit(pressureUnit));

        // Shown with Double.toString, so 25 appears as "25.0 mm", or "25.0 in" when the mm
        // checkbox is unchecked.
        double maxPrecip = data.getPrefMaxPrecip();
        ((EditTextPreference)findPreference(KEY_MAX_PRECIP)).setText(Double.toString(maxPrecip));
        String maxPrecipUnit = data.isPrefUseMM() ? "mm" : "in";

        findPreference(KEY_MAX_PRECIP).setSummary(Double.toString(maxPrecip) + " " + maxPrecipUnit);

        int maxWindspeed = data.getPrefMaxWindspeed();
        ((EditTextPreference)findPreference(KEY_MAX_WINDSPEED)).setText(Integer.toString(maxWindspeed));
        // The max wind speed is labelled with the current wind unit, for example "20 km/h".
        String maxWindspeedUnit = getSummaryDescriptionForWindSpeedUnit(windSpeedUnit);
        findPreference(KEY_MAX_WINDSPEED).setSummary(maxWindspeed + " " + maxWindspeedUnit);

        int minTemp = data.getPrefCustomMinTemp();
        int maxTemp = data.getPrefCustomMaxTemp();

        EditTextPreference minTempP = (EditTextPreference)findPreference(KEY_CUSTOM_SCALE_MIN_TEMP);
        // The custom bounds can be edited only while auto-scaling is off. The matching listener
        // toggles this later.
        minTempP.setEnabled(!data.isPrefAutoScaleTemp());

        EditTextPreference maxTempP = (EditTextPreference)findPreference(KEY_CUSTOM_SCALE_MAX_TEMP);
        maxTempP.setEnabled(!data.isPrefAutoScaleTemp());

        minTempP.setText(Integer.toString(minTemp));
        String unit = useMetrics ? " °C" : " °F";
        minTempP.setSummary(minTemp + unit);

        maxTempP.setText(Integer.toString(maxTemp));
        maxTempP.setSummary(maxTemp + unit);

    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.widget_preferences_units, rootKey);

        ViewModelProvider provider = new ViewModelProvider(requireActivity());
        model = provider.get(ConfigPreferencesViewModel.class);
        UnitsViewModelData modelData;
        modelData = model.getUnitsData().getValue();

        setPrefValues(modelData);

        // Converts both custom bounds whenever the temperature unit flips. Switching to Fahrenheit
        // turns 0 and 28 into 32 and 82, because 28*1.8+32 = 82.4 is cast to 82. Switching back
        // turns 82 into 27, because (82-32)*5/9 = 27.8 is cast to 27.
        findPreference(KEY_TEMPERATURE_UNIT).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                useMetrics = (Boolean)o;
                String tempUnit = useMetrics ? " °C" : " °F";
                EditTextPreference minTempP = (EditTextPreference)findPreference(KEY_CUSTOM_SCALE_MIN_TEMP);
                EditTextPreference maxTempP = (EditTextPreference)findPreference(KEY_CUSTOM_SCALE_MAX_TEMP);
                int minTemp = Integer.parseInt(minTempP.getText());
                int maxTemp = Integer.parseInt(maxTempP.getText());
                // The int cast truncates toward zero. For example, -5 °F gives (-37)*5/9 = -20.6,
                // which becomes -20 °C.
                minTempP.setText( (useMetrics ? "" + ((int)((minTemp - 32)*((double)5/9))) : "" + (int)(minTemp*1.8 + 32)) );
                minTempP.setSummary( (useMetrics ? "" + ((int)((minTemp - 32)*((double)5/9))) : "" + (int)(minTemp*1.8 + 32)) + tempUnit);
                maxTempP.setText( (useMetrics ? "" + ((int)((maxTemp - 32)*((double)5/9))) : "" + (int)(maxTemp*1.8 + 32)) );
                maxTempP.setSummary( (useMetrics ? "" + ((int)((maxTemp - 32)*((double)5/9))) : "" + (int)(maxTemp*1.8 + 32)) + tempUnit);
                // The model values are parsed back from the converted text, so the stored numbers
                // match what the fields show.
                modelData.setPrefCustomMinTemp(Integer.parseInt(minTempP.getText()));
                modelData.setPrefCustomMaxTemp(Integer.parseInt(maxTempP.getText()));
                modelData.setPrefUseMetrics(useMetrics);
                model.setUnitsData(modelData);
                return true;
            }
        });
        // Auto-scaling and the custom bounds are mutually exclusive. Turning auto-scaling on
        // disables the bounds and enables the dew point option, and turning it off does the
        // reverse.
        findPreference(KEY_AUTO_SCALE_TEMP).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean autoScale = (Boolean)newValue;
                if (autoScale) {
                    findPreference(KEY_CUSTOM_SCALE_MIN_TEMP).setEnabled(false);
                    findPreference(KEY_CUSTOM_SCALE_MAX_TEMP).setEnabled(false);
                    findPreference(KEY_AUTO_SCALE_INCLUDE_DEWPOINT).setEnabled(true);
                }
                else {
                    findPreference(KEY_AUTO_SCALE_INCLUDE_DEWPOINT).setEnabled(false);
                    String tempUnit = useMetrics ? " °C" : " °F";
                    EditTextPreference minTempP = (EditTextPreference) findPreference(KEY_CUSTOM_SCALE_MIN_TEMP);
                    EditTextPreference maxTempP = (EditTextPreference) findPreference(KEY_CUSTOM_SCALE_MAX_TEMP);
                    minTempP.setEnabled(true);
                    maxTempP.setEnabled(true);

                    // If a bound has no text, it is filled with 0 or 28 so that the fields being
                    // enabled, and the later Integer.parseInt calls on them, have a number to work
                    // with.
                    if (minTempP.getText().compareTo("") == 0) {
                        minTempP.setText("0");
                        minTempP.setSummary("0" + tempUnit);
                    }

                    if (maxTempP.getText().compareTo("") == 0) {
                        maxTempP.setText("28");
                        maxTempP.setSummary("28" + tempUnit);
                    }
                }
                modelData.setPrefAutoScaleTemp(autoScale);
                model.setUnitsData(modelData);
                return true;
            }
        });
        findPreference(KEY_AUTO_SCALE_INCLUDE_DEWPOINT).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean autoScaleIncludeDewPoint = (Boolean)newValue;
                modelData.setPrefAutoScaleIncludeDewPoint(autoScaleIncludeDewPoint);
                model.setUnitsData(modelData);
                return true;
            }
        });

        EditTextPreference customScaleMinTempPreference = (EditTextPreference)findPreference(KEY_CUSTOM_SCALE_MIN_TEMP);
        customScaleMinTempPreference.setOnBindEditTextListener(ConfigPreferencesUnitsFragment::setNumberInputType);
        // Rejects an empty value and any minimum that leaves less than 4 degrees below the current
        // maximum. With a maximum of 28, 25 is refused (difference 3) and 24 is accepted.
        // Returning false makes the EditTextPreference keep its old text.
        customScaleMinTempPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String value = (String)newValue;
                if (value.length() == 0) {
                    return false;
                }
                // The field is bound with the number input type, which keeps the typed text
                // numeric for this parse.
                int newMinTemp = Integer.parseInt(value);
                String tempUnit = useMetrics ? " °C" : " °F";
                EditTextPreference maxTempPreference = (EditTextPreference)findPreference(KEY_CUSTOM_SCALE_MAX_TEMP);
                int maxTemp = Integer.parseInt(maxTempPreference.getText());
                int difTemp = maxTemp - newMinTemp;
                if (value.length() == 0 || difTemp < 4) {
                    return false;
                }
                else {
                    customScaleMinTempPreference.setSummary(value + tempUnit);
                    modelData.setPrefCustomMinTemp(newMinTemp);
                    model.setUnitsData(modelData);
                    return true;
                }
            }
        });

        EditTextPreference customScaleMaxTempPreference = (EditTextPreference)findPreference(KEY_CUSTOM_SCALE_MAX_TEMP);
        customScaleMaxTempPreference.setOnBindEditTextListener(ConfigPreferencesUnitsFragment::setNumberInputType);
        // Mirrors the minimum listener. With a minimum of 0, a new maximum of 3 is refused and 4
        // is accepted.
        customScaleMaxTempPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String value = (String)newValue;
                if (value.length() == 0) {
                    return false;
                }
                int newMaxTemp = Integer.parseInt(value);
                String tempUnit = useMetrics ? " °C" : " °F";
                EditTextPreference minTempPreference = (EditTextPreference)findPreference(KEY_CUSTOM_SCALE_MIN_TEMP);
                int minTemp = Integer.parseInt(minTempPreference.getText());
                int difTemp = newMaxTemp - minTemp;
                if (value.length() == 0 || difTemp < 4) {
                    return false;
                }
                else {
                    customScaleMaxTempPreference.setSummary(value + tempUnit);
                    modelData.setPrefCustomMaxTemp(newMaxTemp);
                    model.setUnitsData(modelData);
                    return true;
                }
            }
        });

        EditTextPreference mEdit = (EditTextPreference)findPreference(KEY_MAX_PRECIP);
        // This is the only lookup in the method that is checked for null before use.
        if (mEdit != null) {
            mEdit.setOnBindEditTextListener(ConfigPreferencesUnitsFragment::setDecimalInputType);
            mEdit.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(@NonNull Preference preference, Object newValue) {
                    // The unit suffix comes from the checkbox's current state rather than from the
                    // model.
                    boolean useMM = ((CheckBoxPreference)findPreference(KEY_PRECIPITATION_UNIT)).isChecked();
                    String value = (String)newValue;
                    if (value.length() == 0) {
                        return false;
                    }
                    else {
                        // A lone decimal point is refused like an empty entry.
                        double maxPrecip;
                        try {
                            maxPrecip = Double.parseDouble(value);
                        } catch (NumberFormatException e) {
                            return false;
                        }
                        // The summary shows the text exactly as typed, while the model receives
                        // the parsed double.
                        preference.setSummary(value + (useMM ? " mm" : " in"));
                        modelData.setPrefMaxPrecip(maxPrecip);
                        model.setUnitsData(modelData);
                        return true;
                    }
                }
            });
        }

        EditTextPreference maxWindspeedPreference = (EditTextPreference)findPreference(KEY_MAX_WINDSPEED);
        maxWindspeedPreference.setOnBindEditTextListener(ConfigPreferencesUnitsFragment::setNumberInputType);
        // Accepts any non-empty number for the ordinary units. For Beaufort, only 4, 8 or 12 are
        // ever stored.
        maxWindspeedPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String value = (String) newValue;
                if (value.length() == 0)
                    return false;
                else {
                    if (windSpeedUnit != WindObservation.BEAUFORT)
                        preference.setSummary(value + " " + getSummaryDescriptionForWindSpeedUnit(windSpeedUnit));
                    else {
                        // Beaufort: only 4 or 12 are accepted as maximum
                        int val = Integer.parseInt(value);
                        // A Beaufort value below 8 is snapped to 4 and one above 8 is snapped to
                        // 12, while exactly 8 is kept. For example, 6 becomes 4 and 10 becomes 12.
                        // The snapped text is written directly, and false is returned so that the
                        // typed value does not overwrite it.
                        if (val < 8) {
                            maxWindspeedPreference.setText("4");
                            preference.setSummary("4 " + getSummaryDescriptionForWindSpeedUnit(windSpeedUnit));
                            modelData.setPrefMaxWindspeed(4);
                            model.setUnitsData(modelData);
                            return false;
                        }
                        else if (val > 8) {
                            maxWindspeedPreference.setText("12");
                            preference.setSummary("12 " + getSummaryDescriptionForWindSpeedUnit(windSpeedUnit));
                            modelData.setPrefMaxWindspeed(12);
                            model.setUnitsData(modelData);
                            return false;
                        }
                        else
                            preference.setSummary(value + " " + getSummaryDescriptionForWindSpeedUnit(windSpeedUnit));
                    }

                    // This is reached for non-Beaufort units and for a Beaufort value of exactly
                    // 8.
                    modelData.setPrefMaxWindspeed(Integer.parseInt(value));
                    model.setUnitsData(modelData);
                    return true;
                }
            }
        });

        // Converts the max precipitation with a factor of 0.0394 inches per millimetre. Inches are
        // shown with one decimal, and millimetres are truncated to an integer. For example, 50 mm
        // gives 1.97, shown as "2.0 in", and converting back gives 2.0/0.0394 = 50.8, shown as "50
        // mm".
        findPreference(KEY_PRECIPITATION_UNIT).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(@NonNull Preference preference, Object newValue) {
                boolean useMM = (Boolean)newValue;
                EditTextPreference eTpref = (EditTextPreference)findPreference(KEY_MAX_PRECIP);
                double maxP = Double.parseDouble(eTpref.getText());
                String outputValue = useMM ? String.valueOf((int)(maxP/0.0394)) : formatPrecipInInches.format(maxP*0.0394);
                String unit = useMM ? "mm" : "in";
                eTpref.setText(outputValue);
                eTpref.setSummary(outputValue + " " + unit);
                // The model takes the parsed output string, so it holds the rounded value that is
                // shown rather than the unrounded product.
                modelData.setPrefMaxPrecip(Double.parseDouble(outputValue));
                modelData.setPrefUseMM(useMM);
                model.setUnitsData(modelData);
                return true;
            }
        });

        ListPreference prefWindSpeedUnit = (ListPreference)findPreference(KEY_WINDSPEED_UNIT);
        // Changing the wind unit does not convert the existing maximum. It resets the maximum to
        // 20 m/s expressed in the new unit, with the result truncated to int.
        prefWindSpeedUnit.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(@NonNull Preference preference, Object newValue) {
                String value = (String)newValue;
                windSpeedUnit = Integer.parseInt(value);
                prefWindSpeedUnit.setSummary(getSummaryDescriptionForWindSpeedUnit(windSpeedUnit));
                EditTextPreference eTpref = (EditTextPreference)findPreference(KEY_MAX_WINDSPEED);
                // reset the max windspeed to 20 m/s, converted to the selected unit
                int correctedMaxWindspeed = (int)WindObservation.convertWindSpeedInMeterPerSecondToOtherUnit(20, windSpeedUnit);
                String correctedMaxWindspeedType = "" + correctedMaxWindspeed; // convert to String
                // but still, for beaufort we need to limit it to value = 4 or 12:
                if (windSpeedUnit == WindObservation.BEAUFORT) {
                    if (correctedMaxWindspeed < 8) { // set lower
                        correctedMaxWindspeedType = "4";
                    } else if (correctedMaxWindspeed > 8) {
                        correctedMaxWindspeedType = "12";
                    }
                }
                eTpref.setText(correctedMaxWindspeedType);
                eTpref.setSummary((correctedMaxWindspeedType) + " " + getSummaryDescriptionForWindSpeedUnit(windSpeedUnit));
                modelData.setPrefMaxWindspeed(Integer.parseInt(correctedMaxWindspeedType));
                // Both the new maximum and the new unit are written to the same data object before
                // the single setUnitsData call, so observers see the two changes together.
                modelData.setPrefUnitWind(windSpeedUnit);
                model.setUnitsData(modelData);
                return true;
            }
        });

        ListPreference prefPressureUnit = (ListPreference)findPreference(KEY_PRESSURE_UNIT);
        // Only the cached code, the summary and the model change. No other value depends on the
        // pressure unit on this screen.
        prefPressureUnit.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(@NonNull Preference preference, Object newValue) {
                String value = (String)newValue;
                pressureUnit = Integer.parseInt(value);
                prefPressureUnit.setSummary(getSummaryDescriptionForPressureUnit(pressureUnit));
                modelData.setPrefUnitPressure(pressureUnit);
                model.setUnitsData(modelData);
                return true;
            }
        });
        // The date and time format switches have no dependent fields, so they only copy the
        // boolean into the model.
        findPreference(KEY_HOUR_24H).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(@NonNull Preference preference, Object newValue) {
                modelData.setPrefHour24H((boolean)newValue );
                model.setUnitsData(modelData);
                return true;
            }
        });
        findPreference(KEY_DAY_MONTH).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(@NonNull Preference preference, Object newValue) {
                modelData.setPrefDayFirstFormat((boolean)newValue );
                model.setUnitsData(modelData);
                return true;
            }
        });
    }
}
