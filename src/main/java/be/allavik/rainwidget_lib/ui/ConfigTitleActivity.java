/*
 * Lets the user pick which readings appear in the widget title and hands the choices back to the
 * caller as result extras. onCreate inflates the preference screen, then setPrefValues copies
 * boolean extras onto eleven checkboxes and one switch. The int extra "weather_model" disables and
 * clears the items the chosen model cannot supply. On every close, finish collects the twelve
 * checked states through addPreferencesToResult into a RESULT_OK Intent. The key strings tie
 * together the preference XML, the launch extras and the result extras.
 */
package be.allavik.rainwidget_lib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.SwitchPreference;

import be.allavik.rainwidget_lib.R;
import be.allavik.rainwidget_lib.ui.util.WeatherConstants;

/**
 * Settings screen for which items the widget title shows. It is filled from the extras of the
 * launching Intent (once recreated, from the edits it saved) and returns every value as result
 * extras when it closes.
 */
public class ConfigTitleActivity extends AppCompatPreferenceActivity {
    private static final String TAG = "ConfigTitleActivity";

    /**
     * Each key is both the key of a preference in the inflated XML, looked up by findPreference,
     * and the name of the boolean extra read at launch and written back in the result. Renaming
     * only one side makes findPreference return null or drops the value.
     */
    public static final String KEY_PREF_CURRENT_WIND        = "showCurrentWind";
    public static final String KEY_PREF_CURRENT_HUMIDITY    = "showCurrentHumidity";
    public static final String KEY_PREF_FEEL_LIKE           = "showWindChill";
    public static final String KEY_PREF_PRECIPITATION       = "showPrecipitation";
    public static final String KEY_PREF_CURRENT_TEMP        = "showCurrentTemperature";
    public static final String KEY_PREF_CURRENT_PRESSURE    = "showCurrentPressure";
    public static final String KEY_PREF_MOON_PHASE          = "showTitleMoonPhaseIcon";
    public static final String KEY_SUNRISE_SUNSET_TITLE     = "showTitleSunriseSunset";
    public static final String KEY_PREF_UVINDEX             = "showTitleUVIndex";
    public static final String KEY_PREF_LOCATION_ALTITUDE   = "showLocationAltitude";
    public static final String KEY_PREF_MODEL_RUN           = "showModelRun";
    /**
     * This key is the only one backed by a SwitchPreference; the others are CheckBoxPreference.
     * The casts in both methods must match the XML types or a ClassCastException follows.
     */
    public static final String KEY_PREF_WINDSPEED_TITLE_BFT = "showTitleWindSpeedInBft";


    /**
     * Reads the checked state of each of the twelve keys straight from the preference objects, so
     * the result reflects edits made on screen. Items disabled by setPrefValues still report their
     * state, which is false for them because they were cleared when disabled and a disabled item
     * cannot be toggled.
     */
    protected void addPreferencesToResult(Intent resultIntent) {
        resultIntent.putExtra(ConfigTitleActivity.KEY_PREF_PRECIPITATION, ((CheckBoxPreference) findPreference(ConfigTitleActivity.KEY_PREF_PRECIPITATION)).isChecked());
        resultIntent.putExtra(ConfigTitleActivity.KEY_PREF_CURRENT_TEMP, ((CheckBoxPreference) findPreference(ConfigTitleActivity.KEY_PREF_CURRENT_TEMP)).isChecked());
        resultIntent.putExtra(ConfigTitleActivity.KEY_PREF_CURRENT_PRESSURE, ((CheckBoxPreference) findPreference(ConfigTitleActivity.KEY_PREF_CURRENT_PRESSURE)).isChecked());
        resultIntent.putExtra(ConfigTitleActivity.KEY_PREF_CURRENT_WIND, ((CheckBoxPreference) findPreference(ConfigTitleActivity.KEY_PREF_CURRENT_WIND)).isChecked());
        resultIntent.putExtra(ConfigTitleActivity.KEY_PREF_CURRENT_HUMIDITY, ((CheckBoxPreference) findPreference(ConfigTitleActivity.KEY_PREF_CURRENT_HUMIDITY)).isChecked());
        resultIntent.putExtra(ConfigTitleActivity.KEY_PREF_FEEL_LIKE, ((CheckBoxPreference) findPreference(ConfigTitleActivity.KEY_PREF_FEEL_LIKE)).isChecked());
        resultIntent.putExtra(ConfigTitleActivity.KEY_PREF_WINDSPEED_TITLE_BFT, ((SwitchPreference) findPreference(ConfigTitleActivity.KEY_PREF_WINDSPEED_TITLE_BFT)).isChecked());
        resultIntent.putExtra(ConfigTitleActivity.KEY_PREF_MOON_PHASE, ((CheckBoxPreference) findPreference(ConfigTitleActivity.KEY_PREF_MOON_PHASE)).isChecked());
        resultIntent.putExtra(ConfigTitleActivity.KEY_PREF_UVINDEX, ((CheckBoxPreference) findPreference(ConfigTitleActivity.KEY_PREF_UVINDEX)).isChecked());
        resultIntent.putExtra(ConfigTitleActivity.KEY_SUNRISE_SUNSET_TITLE, ((CheckBoxPreference) findPreference(ConfigTitleActivity.KEY_SUNRISE_SUNSET_TITLE)).isChecked());
        resultIntent.putExtra(ConfigTitleActivity.KEY_PREF_LOCATION_ALTITUDE, ((CheckBoxPreference) findPreference(ConfigTitleActivity.KEY_PREF_LOCATION_ALTITUDE)).isChecked());
        resultIntent.putExtra(ConfigTitleActivity.KEY_PREF_MODEL_RUN, ((CheckBoxPreference) findPreference(ConfigTitleActivity.KEY_PREF_MODEL_RUN)).isChecked());
    }


    /**
     * Precipitation defaults to checked when its extra is absent; every other item defaults to
     * unchecked, and a missing "weather_model" reads as 0. With NOAA, pressure, model run and
     * altitude are all cleared and disabled. With FORECASTIO, model run and altitude are, while
     * pressure follows its extra. Any other model leaves all three enabled and set from their
     * extras.
     */
    private void setPrefValues(Intent intent) {
        ((CheckBoxPreference) findPreference(ConfigTitleActivity.KEY_PREF_PRECIPITATION)).setChecked(intent.getBooleanExtra(ConfigTitleActivity.KEY_PREF_PRECIPITATION, true));
        ((CheckBoxPreference) findPreference(ConfigTitleActivity.KEY_PREF_CURRENT_TEMP)).setChecked(intent.getBooleanExtra(ConfigTitleActivity.KEY_PREF_CURRENT_TEMP, false));
        ((CheckBoxPreference) findPreference(ConfigTitleActivity.KEY_PREF_CURRENT_PRESSURE)).setChecked(intent.getIntExtra("weather_model", 0) != WeatherConstants.WEATHER_MODEL_NOAA && intent.getBooleanExtra(ConfigTitleActivity.KEY_PREF_CURRENT_PRESSURE, false));
        // The enabled test matches the checked expression above it, so pressure can only be on for
        // a model other than NOAA.
        findPreference(ConfigTitleActivity.KEY_PREF_CURRENT_PRESSURE).setEnabled(intent.getIntExtra("weather_model", 0) != WeatherConstants.WEATHER_MODEL_NOAA);
        // Model run and altitude use the same two-model test, both for enabling here and for
        // clearing further down, so the tests must change together.
        findPreference(ConfigTitleActivity.KEY_PREF_MODEL_RUN).setEnabled(intent.getIntExtra("weather_model", 0) != WeatherConstants.WEATHER_MODEL_NOAA && intent.getIntExtra("weather_model", 0) != WeatherConstants.WEATHER_MODEL_FORECASTIO);
        findPreference(ConfigTitleActivity.KEY_PREF_LOCATION_ALTITUDE).setEnabled(intent.getIntExtra("weather_model", 0) != WeatherConstants.WEATHER_MODEL_NOAA && intent.getIntExtra("weather_model", 0) != WeatherConstants.WEATHER_MODEL_FORECASTIO);
        ((CheckBoxPreference) findPreference(ConfigTitleActivity.KEY_PREF_CURRENT_WIND)).setChecked(intent.getBooleanExtra(ConfigTitleActivity.KEY_PREF_CURRENT_WIND, false));
        ((CheckBoxPreference) findPreference(ConfigTitleActivity.KEY_PREF_CURRENT_HUMIDITY)).setChecked(intent.getBooleanExtra(ConfigTitleActivity.KEY_PREF_CURRENT_HUMIDITY, false));
        ((CheckBoxPreference) findPreference(ConfigTitleActivity.KEY_PREF_FEEL_LIKE)).setChecked(intent.getBooleanExtra(ConfigTitleActivity.KEY_PREF_FEEL_LIKE, false));
        ((SwitchPreference) findPreference(ConfigTitleActivity.KEY_PREF_WINDSPEED_TITLE_BFT)).setChecked(intent.getBooleanExtra(ConfigTitleActivity.KEY_PREF_WINDSPEED_TITLE_BFT, false));
        ((CheckBoxPreference) findPreference(ConfigTitleActivity.KEY_PREF_MOON_PHASE)).setChecked(intent.getBooleanExtra(ConfigTitleActivity.KEY_PREF_MOON_PHASE, false));
        ((CheckBoxPreference) findPreference(ConfigTitleActivity.KEY_PREF_UVINDEX)).setChecked(intent.getBooleanExtra(ConfigTitleActivity.KEY_PREF_UVINDEX, false));
        ((CheckBoxPreference) findPreference(ConfigTitleActivity.KEY_SUNRISE_SUNSET_TITLE)).setChecked(intent.getBooleanExtra(ConfigTitleActivity.KEY_SUNRISE_SUNSET_TITLE, false));
        ((CheckBoxPreference) findPreference(ConfigTitleActivity.KEY_PREF_LOCATION_ALTITUDE)).setChecked(intent.getIntExtra("weather_model", 0) != WeatherConstants.WEATHER_MODEL_NOAA && intent.getIntExtra("weather_model", 0) != WeatherConstants.WEATHER_MODEL_FORECASTIO && intent.getBooleanExtra(ConfigTitleActivity.KEY_PREF_LOCATION_ALTITUDE, false));
        ((CheckBoxPreference) findPreference(ConfigTitleActivity.KEY_PREF_MODEL_RUN)).setChecked(intent.getIntExtra("weather_model", 0) == WeatherConstants.WEATHER_MODEL_NOAA || intent.getIntExtra("weather_model", 0) == WeatherConstants.WEATHER_MODEL_FORECASTIO ? false : intent.getBooleanExtra(ConfigTitleActivity.KEY_PREF_MODEL_RUN, false));
    }


    /** Set up the action bar.
     *
     */
    private void setupActionBar() {
        // Shows the up affordance and replaces the bar title with the shared settings string.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.common_settings);
    }


    @Override
    public void finish() {
        // Because finish itself builds the result, every way of closing returns the current
        // choices with RESULT_OK. The result must be set before super.finish() or it is not
        // delivered.
        Intent resultIntent = new Intent();
        addPreferencesToResult(resultIntent);
        setResult(Activity.RESULT_OK, resultIntent);
        super.finish();
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The hierarchy must be inflated before setPrefValues, since findPreference returns null
        // until then and each cast call would throw.
        super.onCreate(savedInstanceState);
        setupActionBar();
        addPreferencesFromResource(R.xml.widget_config_title_preferences);

        // A recreated screen takes the saved edits over the launch extras; "weather_model" stays.
        setPrefValues(getIntentWithEdits(savedInstanceState));
    }
}
