/*
 * Builds a long-term variant of the title settings screen. It inflates a smaller preference
 * resource, fills five checkboxes from the title data held by the activity-scoped view model, and
 * wires a listener to each. Every listener sets one flag on the single data object read at
 * creation and republishes it to the view model. Model run and altitude are disabled and shown
 * unchecked for WEATHER_MODEL_NOAA and WEATHER_MODEL_FORECASTIO.
 */
package be.allavik.rainwidget_lib.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import be.allavik.rainwidget_lib.R;
import be.allavik.rainwidget_lib.ui.util.ConfigPreferencesViewModel;
import be.allavik.rainwidget_lib.ui.util.WeatherConstants;
import be.allavik.rainwidget_lib.ui.viewmodel.TitleViewModelData;

public class ConfigPreferencesTitleLTFragment extends PreferenceFragmentCompat
{
    private static final String TAG = "CPTF";
    /**
     * Only precipitation has a key of its own. The other four keys are the same strings as in the
     * short title fragment and set the same data flags, so toggling them in either screen edits
     * the same setting.
     */
    public static final String KEY_PREF_PRECIPITATION = "showPrecipitationLT";
    public static final String KEY_PREF_LOCATION_ALTITUDE = "showLocationAltitude";
    public static final String KEY_PREF_SHOW_WIDGETTYPE = "showWidgetType";
    public static final String KEY_PREF_LOCATION = "showLocation";
    public static final String KEY_PREF_MODEL_RUN = "showModelRun";

    private ConfigPreferencesViewModel model;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
        setPreferencesFromResource(R.xml.widget_preferences_title_lt, rootKey);
        final FragmentActivity activity = requireActivity();
        // This obtains the view model scoped to the activity, the same one the short title
        // fragment uses, so edits from both title screens flow into one view model.
        model = new ViewModelProvider(activity).get(ConfigPreferencesViewModel.class);
        // The title data must be non-null here. It is captured by every lambda below, so all five
        // handlers mutate this one instance.
        final TitleViewModelData data = model.getTitleData().getValue();
        setPrefValues(data);
        findPreference(KEY_PREF_PRECIPITATION).setOnPreferenceChangeListener((preference, newValue) -> onPrecipitationLTChanged(this, data, preference, newValue));
        findPreference(KEY_PREF_MODEL_RUN).setOnPreferenceChangeListener((preference, newValue) -> onModelRunChanged(this, data, preference, newValue));
        findPreference(KEY_PREF_LOCATION).setOnPreferenceChangeListener((preference, newValue) -> onLocationChanged(this, data, preference, newValue));
        findPreference(KEY_PREF_SHOW_WIDGETTYPE).setOnPreferenceChangeListener((preference, newValue) -> onWidgetTypeChanged(this, data, preference, newValue));
        findPreference(KEY_PREF_LOCATION_ALTITUDE).setOnPreferenceChangeListener((preference, newValue) -> onLocationAltitudeChanged(this, data, preference, newValue));
    }

    /**
     * Only reads data into the widgets. The forced-unchecked state for unsupported models does not
     * clear the flags stored in data.
     */
    private void setPrefValues(final TitleViewModelData data)
    {
        // Model run and altitude are unavailable for weather models 3 and 1
        int modelType = data.getWeatherModel();
        ((CheckBoxPreference) findPreference(KEY_PREF_PRECIPITATION)).setChecked(data.isPrefTitlePrecipitationLT());
        // Example: with WEATHER_MODEL_FORECASTIO, model run and altitude are disabled and
        // unchecked, while precipitation, location and widget type still reflect their stored
        // flags.
        findPreference(KEY_PREF_MODEL_RUN).setEnabled((modelType != WeatherConstants.WEATHER_MODEL_NOAA && modelType != WeatherConstants.WEATHER_MODEL_FORECASTIO));
        findPreference(KEY_PREF_LOCATION_ALTITUDE).setEnabled((modelType != WeatherConstants.WEATHER_MODEL_NOAA && modelType != WeatherConstants.WEATHER_MODEL_FORECASTIO));
        ((CheckBoxPreference) findPreference(KEY_PREF_LOCATION)).setChecked(data.isPrefShowLocation());
        ((CheckBoxPreference) findPreference(KEY_PREF_SHOW_WIDGETTYPE)).setChecked(data.isPrefShowWidgetType());
        ((CheckBoxPreference) findPreference(KEY_PREF_LOCATION_ALTITUDE)).setChecked(modelType != WeatherConstants.WEATHER_MODEL_NOAA && modelType != WeatherConstants.WEATHER_MODEL_FORECASTIO && data.isPrefShowLocationAltitude());
        ((CheckBoxPreference) findPreference(KEY_PREF_MODEL_RUN)).setChecked(modelType != WeatherConstants.WEATHER_MODEL_NOAA && modelType != WeatherConstants.WEATHER_MODEL_FORECASTIO && data.isPrefShowModelRun());
    }

    /**
     * Sets the long-term precipitation flag, which is separate from the flag set by the short
     * title fragment's precipitation handler. It returns true so the checkbox keeps its new state.
     */
    public static boolean onPrecipitationLTChanged(final ConfigPreferencesTitleLTFragment fragment, final TitleViewModelData data, final Preference preference, final Object newValue)
    {
        data.setPrefTitlePrecipitationLT((Boolean) newValue);
        fragment.model.setTitleData(data);
        return true;
    }
    public static boolean onLocationAltitudeChanged(final ConfigPreferencesTitleLTFragment fragment, final TitleViewModelData data, final Preference preference, final Object newValue)
    {
        data.setPrefShowLocationAltitude((Boolean) newValue);
        fragment.model.setTitleData(data);
        return true;
    }
    public static boolean onWidgetTypeChanged(final ConfigPreferencesTitleLTFragment fragment, final TitleViewModelData data, final Preference preference, final Object newValue)
    {
        data.setPrefShowWidgetType((Boolean) newValue);
        fragment.model.setTitleData(data);
        return true;
    }
    public static boolean onLocationChanged(final ConfigPreferencesTitleLTFragment fragment, final TitleViewModelData data, final Preference preference, final Object newValue)
    {
        data.setPrefShowLocation((Boolean) newValue);
        fragment.model.setTitleData(data);
        return true;
    }
    /**
     * Like the other handlers, this casts newValue to Boolean, which is valid because each entry
     * here is a CheckBoxPreference. It pushes the whole data object rather than the single field.
     */
    public static boolean onModelRunChanged(final ConfigPreferencesTitleLTFragment fragment, final TitleViewModelData data, final Preference preference, final Object newValue)
    {
        data.setPrefShowModelRun((Boolean) newValue);
        fragment.model.setTitleData(data);
        return true;
    }
}
