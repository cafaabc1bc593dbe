/*
 * Builds the title-line settings screen of a widget configuration from an XML preference resource
 * and keeps it in step with a title data object held by an activity-scoped view model. On creation
 * the fragment reads the current title data once and copies its flags into the checkboxes and the
 * wind-unit switch. It then attaches one change listener per preference. Each listener writes the
 * new boolean into that same data object and hands the whole object back to the view model.
 * Pressure, model run and altitude are shown disabled and unchecked for weather models that cannot
 * supply them.
 */
package be.allavik.rainwidget_lib.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import be.allavik.rainwidget_lib.R;
import be.allavik.rainwidget_lib.ui.util.ConfigPreferencesViewModel;
import be.allavik.rainwidget_lib.ui.util.WeatherConstants;
import be.allavik.rainwidget_lib.ui.viewmodel.TitleViewModelData;

public class ConfigPreferencesTitleFragment extends PreferenceFragmentCompat
{
    private static final String TAG = "CPTF";

    /**
     * These keys must match the keys declared in widget_preferences_title, because every lookup
     * below goes through findPreference with these strings. The altitude, widget type, location
     * and model run strings are also used, unchanged, by the long-term title fragment.
     */
    public static final String KEY_PREF_PRECIPITATION = "showPrecipitation";
    public static final String KEY_PREF_CURRENT_TEMP = "showCurrentTemperature";
    public static final String KEY_PREF_LOCATION_ALTITUDE = "showLocationAltitude";
    public static final String KEY_PREF_SHOW_WIDGETTYPE = "showWidgetType";
    public static final String KEY_PREF_CURRENT_PRESSURE = "showCurrentPressure";
    public static final String KEY_PREF_CURRENT_WIND = "showCurrentWind";
    public static final String KEY_PREF_CURRENT_HUMIDITY = "showCurrentHumidity";
    public static final String KEY_PREF_CURRENT_DEWPOINT = "showCurrentDewPoint";
    public static final String KEY_PREF_FEEL_LIKE = "showWindChill";
    public static final String KEY_PREF_MOON_PHASE = "showTitleMoonPhaseIcon";
    public static final String KEY_PREF_UVINDEX = "showTitleUVIndex";
    public static final String KEY_SUNRISE_SUNSET_TITLE = "showTitleSunriseSunset";
    public static final String KEY_PREF_LOCATION = "showLocation";
    public static final String KEY_PREF_MODEL_RUN = "showModelRun";
    public static final String KEY_PREF_WINDSPEED_TITLE_BFT = "showTitleWindSpeedInBft";

    /**
     * Activity-scoped view model that receives the edited title data. It is assigned in
     * onCreatePreferences and read by the static handlers through the fragment reference they are
     * given.
     */
    private ConfigPreferencesViewModel model;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
        // The resource must be inflated first, because setPrefValues and the listener wiring look
        // preferences up by key and would get null otherwise.
        setPreferencesFromResource(R.xml.widget_preferences_title, rootKey);
        final FragmentActivity activity = requireActivity();
        // Scoping to the activity rather than the fragment gives every fragment of the same
        // activity the same view model instance, so edits made here reach the rest of the
        // configuration screen.
        model = new ViewModelProvider(activity).get(ConfigPreferencesViewModel.class);
        // The title data must already be present in the view model at this point. The object read
        // here is captured by every listener lambda below, so all handlers mutate this one
        // instance for the life of the screen.
        final TitleViewModelData data = model.getTitleData().getValue();
        setPrefValues(data);
        // Each handler returns true, which lets the preference accept the new value. The
        // preference argument is passed along only to fit the listener signature.
        findPreference(KEY_PREF_PRECIPITATION).setOnPreferenceChangeListener((preference, newValue) -> onPrecipitationChanged(this, data, preference, newValue));
        findPreference(KEY_PREF_CURRENT_TEMP).setOnPreferenceChangeListener((preference, newValue) -> onTemperatureChanged(this, data, preference, newValue));
        findPreference(KEY_PREF_CURRENT_PRESSURE).setOnPreferenceChangeListener((preference, newValue) -> onPressureChanged(this, data, preference, newValue));
        findPreference(KEY_PREF_MODEL_RUN).setOnPreferenceChangeListener((preference, newValue) -> onModelRunChanged(this, data, preference, newValue));
        findPreference(KEY_PREF_LOCATION).setOnPreferenceChangeListener((preference, newValue) -> onLocationChanged(this, data, preference, newValue));
        findPreference(KEY_PREF_SHOW_WIDGETTYPE).setOnPreferenceChangeListener((preference, newValue) -> onWidgetTypeChanged(this, data, preference, newValue));
        findPreference(KEY_PREF_LOCATION_ALTITUDE).setOnPreferenceChangeListener((preference, newValue) -> onLocationAltitudeChanged(this, data, preference, newValue));
        findPreference(KEY_PREF_CURRENT_WIND).setOnPreferenceChangeListener((preference, newValue) -> onWindChanged(this, data, preference, newValue));
        findPreference(KEY_PREF_CURRENT_HUMIDITY).setOnPreferenceChangeListener((preference, newValue) -> onHumidityChanged(this, data, preference, newValue));
        // The dew point entry is looked up with a null check because the resource may not declare
        // it. Every other key is assumed present and would throw if missing.
        if (findPreference(KEY_PREF_CURRENT_DEWPOINT) != null)
        {
            findPreference(KEY_PREF_CURRENT_DEWPOINT).setOnPreferenceChangeListener((preference, newValue) -> onDewPointChanged(this, data, preference, newValue));
        }
        findPreference(KEY_PREF_FEEL_LIKE).setOnPreferenceChangeListener((preference, newValue) -> onFeelLikeChanged(this, data, preference, newValue));
        findPreference(KEY_PREF_WINDSPEED_TITLE_BFT).setOnPreferenceChangeListener((preference, newValue) -> onWindSpeedBftChanged(this, data, preference, newValue));
        findPreference(KEY_PREF_MOON_PHASE).setOnPreferenceChangeListener((preference, newValue) -> onMoonPhaseChanged(this, data, preference, newValue));
        findPreference(KEY_PREF_UVINDEX).setOnPreferenceChangeListener((preference, newValue) -> onUvIndexChanged(this, data, preference, newValue));
        findPreference(KEY_SUNRISE_SUNSET_TITLE).setOnPreferenceChangeListener((preference, newValue) -> onSunriseSunsetChanged(this, data, preference, newValue));
    }

    /**
     * Copies flags from the data object into the widgets and never writes back to data, so forcing
     * a box unchecked here leaves the stored flag untouched until the user toggles it. The
     * wind-unit key is cast to SwitchPreferenceCompat and the rest to CheckBoxPreference, so the
     * resource must declare matching types.
     */
    private void setPrefValues(final TitleViewModelData data)
    {
        // Pressure, model run and altitude are unavailable for weather models 3 and/or 1
        int modelType = data.getWeatherModel();
        ((CheckBoxPreference) findPreference(KEY_PREF_PRECIPITATION)).setChecked(data.isPrefTitlePrecipitation());
        ((CheckBoxPreference) findPreference(KEY_PREF_CURRENT_TEMP)).setChecked(data.isPrefTitleTemperature());
        ((CheckBoxPreference) findPreference(KEY_PREF_CURRENT_PRESSURE)).setChecked(modelType != WeatherConstants.WEATHER_MODEL_NOAA && data.isPrefTitlePressure());
        // Example: with WEATHER_MODEL_NOAA, pressure is unchecked and disabled. With
        // WEATHER_MODEL_FORECASTIO, pressure stays enabled and shows its stored flag, while model
        // run and altitude are disabled.
        findPreference(KEY_PREF_CURRENT_PRESSURE).setEnabled((modelType != WeatherConstants.WEATHER_MODEL_NOAA));
        findPreference(KEY_PREF_MODEL_RUN).setEnabled((modelType != WeatherConstants.WEATHER_MODEL_NOAA && modelType != WeatherConstants.WEATHER_MODEL_FORECASTIO));
        findPreference(KEY_PREF_LOCATION_ALTITUDE).setEnabled((modelType != WeatherConstants.WEATHER_MODEL_NOAA && modelType != WeatherConstants.WEATHER_MODEL_FORECASTIO));
        ((CheckBoxPreference) findPreference(KEY_PREF_CURRENT_WIND)).setChecked(data.isPrefTitleWind());
        ((CheckBoxPreference) findPreference(KEY_PREF_CURRENT_HUMIDITY)).setChecked(data.isPrefTitleHumidity());
        // This is the same optional dew point entry as in onCreatePreferences; when it is absent,
        // its flag is simply not shown.
        CheckBoxPreference dewPoint = (CheckBoxPreference) findPreference(KEY_PREF_CURRENT_DEWPOINT);
        if (dewPoint != null) dewPoint.setChecked(data.isPrefTitleDewPoint());
        ((CheckBoxPreference) findPreference(KEY_PREF_FEEL_LIKE)).setChecked(data.isPrefFeelLikeTemperature());
        ((SwitchPreferenceCompat) findPreference(KEY_PREF_WINDSPEED_TITLE_BFT)).setChecked(data.isPrefUnitWindTitleInBft());
        ((CheckBoxPreference) findPreference(KEY_PREF_MOON_PHASE)).setChecked(data.isPrefTitleMoonPhase());
        ((CheckBoxPreference) findPreference(KEY_PREF_UVINDEX)).setChecked(data.isPrefTitleUVIndex());
        ((CheckBoxPreference) findPreference(KEY_SUNRISE_SUNSET_TITLE)).setChecked(data.isPrefShowSunriseSunsetInTitle());
        ((CheckBoxPreference) findPreference(KEY_PREF_LOCATION)).setChecked(data.isPrefShowLocation());
        ((CheckBoxPreference) findPreference(KEY_PREF_SHOW_WIDGETTYPE)).setChecked(data.isPrefShowWidgetType());
        ((CheckBoxPreference) findPreference(KEY_PREF_LOCATION_ALTITUDE)).setChecked(modelType != WeatherConstants.WEATHER_MODEL_NOAA && modelType != WeatherConstants.WEATHER_MODEL_FORECASTIO && data.isPrefShowLocationAltitude());
        ((CheckBoxPreference) findPreference(KEY_PREF_MODEL_RUN)).setChecked(modelType != WeatherConstants.WEATHER_MODEL_NOAA && modelType != WeatherConstants.WEATHER_MODEL_FORECASTIO && data.isPrefShowModelRun());
    }

    /**
     * Handlers are static and take the fragment explicitly so they can reach its private model.
     * newValue is cast to Boolean, which holds because each listened preference is a checkbox or a
     * switch. The whole shared data object is pushed, not just the changed field.
     */
    public static boolean onPrecipitationChanged(final ConfigPreferencesTitleFragment fragment, final TitleViewModelData data, final Preference preference, final Object newValue)
    {
        data.setPrefTitlePrecipitation((Boolean) newValue);
        fragment.model.setTitleData(data);
        return true;
    }
    /**
     * This and each following handler follow the same three steps: set one flag on the shared
     * data, republish it to the view model, then accept the change.
     */
    public static boolean onSunriseSunsetChanged(final ConfigPreferencesTitleFragment fragment, final TitleViewModelData data, final Preference preference, final Object newValue)
    {
        data.setPrefShowSunriseSunsetInTitle((Boolean) newValue);
        fragment.model.setTitleData(data);
        return true;
    }
    public static boolean onLocationAltitudeChanged(final ConfigPreferencesTitleFragment fragment, final TitleViewModelData data, final Preference preference, final Object newValue)
    {
        data.setPrefShowLocationAltitude((Boolean) newValue);
        fragment.model.setTitleData(data);
        return true;
    }
    public static boolean onLocationChanged(final ConfigPreferencesTitleFragment fragment, final TitleViewModelData data, final Preference preference, final Object newValue)
    {
        data.setPrefShowLocation((Boolean) newValue);
        fragment.model.setTitleData(data);
        return true;
    }
    public static boolean onModelRunChanged(final ConfigPreferencesTitleFragment fragment, final TitleViewModelData data, final Preference preference, final Object newValue)
    {
        data.setPrefShowModelRun((Boolean) newValue);
        fragment.model.setTitleData(data);
        return true;
    }
    public static boolean onWidgetTypeChanged(final ConfigPreferencesTitleFragment fragment, final TitleViewModelData data, final Preference preference, final Object newValue)
    {
        data.setPrefShowWidgetType((Boolean) newValue);
        fragment.model.setTitleData(data);
        return true;
    }
    public static boolean onWindChanged(final ConfigPreferencesTitleFragment fragment, final TitleViewModelData data, final Preference preference, final Object newValue)
    {
        data.setPrefTitleWind((Boolean) newValue);
        fragment.model.setTitleData(data);
        return true;
    }
    public static boolean onTemperatureChanged(final ConfigPreferencesTitleFragment fragment, final TitleViewModelData data, final Preference preference, final Object newValue)
    {
        data.setPrefTitleTemperature((Boolean) newValue);
        fragment.model.setTitleData(data);
        return true;
    }
    /**
     * This can only fire while the pressure entry is enabled, which setPrefValues allows only when
     * the weather model is not WEATHER_MODEL_NOAA.
     */
    public static boolean onPressureChanged(final ConfigPreferencesTitleFragment fragment, final TitleViewModelData data, final Preference preference, final Object newValue)
    {
        data.setPrefTitlePressure((Boolean) newValue);
        fragment.model.setTitleData(data);
        return true;
    }
    public static boolean onDewPointChanged(final ConfigPreferencesTitleFragment fragment, final TitleViewModelData data, final Preference preference, final Object newValue)
    {
        data.setPrefTitleDewPoint((Boolean) newValue);
        fragment.model.setTitleData(data);
        return true;
    }
    public static boolean onFeelLikeChanged(final ConfigPreferencesTitleFragment fragment, final TitleViewModelData data, final Preference preference, final Object newValue)
    {
        data.setPrefFeelLikeTemperature((Boolean) newValue);
        fragment.model.setTitleData(data);
        return true;
    }
    /**
     * This handler is bound to the switch rather than a checkbox. The flag it sets is the one read
     * back through isPrefUnitWindTitleInBft in setPrefValues.
     */
    public static boolean onWindSpeedBftChanged(final ConfigPreferencesTitleFragment fragment, final TitleViewModelData data, final Preference preference, final Object newValue)
    {
        data.setPrefUnitWindTitleInBft((Boolean) newValue);
        fragment.model.setTitleData(data);
        return true;
    }
    public static boolean onHumidityChanged(final ConfigPreferencesTitleFragment fragment, final TitleViewModelData data, final Preference preference, final Object newValue)
    {
        data.setPrefTitleHumidity((Boolean) newValue);
        fragment.model.setTitleData(data);
        return true;
    }
    public static boolean onMoonPhaseChanged(final ConfigPreferencesTitleFragment fragment, final TitleViewModelData data, final Preference preference, final Object newValue)
    {
        data.setPrefTitleMoonPhase((Boolean) newValue);
        fragment.model.setTitleData(data);
        return true;
    }
    /**
     * To add a title option, add a key constant, a setChecked line in setPrefValues, a listener
     * line in onCreatePreferences and a handler shaped like this one.
     */
    public static boolean onUvIndexChanged(final ConfigPreferencesTitleFragment fragment, final TitleViewModelData data, final Preference preference, final Object newValue)
    {
        data.setPrefTitleUVIndex((Boolean) newValue);
        fragment.model.setTitleData(data);
        return true;
    }
}
