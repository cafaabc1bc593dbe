/*
 * Builds the weather-symbol settings screen and returns the chosen values to the activity that
 * launched it. onCreate inflates the preferences first, then fills them from the launch Intent or
 * saved edits through setPrefValues. Change listeners keep dependent options consistent: the
 * temperature checkbox follows the show-symbols checkbox, and the gray-moon checkbox follows the
 * theme. finish() reads every control back through addPreferencesToResult and always returns
 * RESULT_OK. Each KEY_PREF_ string is used both as the preference key and as the extra name in the
 * incoming and outgoing Intents, so the caller must use the same names.
 */
package be.allavik.rainwidget_lib.ui;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import be.allavik.rainwidget_lib.R;

import net.jayschwa.android.preference.SliderPreference;

public class ConfigWeatherSymbolsActivity extends AppCompatPreferenceActivity {
    /**
     * Each key must match a key in widget_config_weathersymbols_preferences, because
     * findPreference looks controls up by these strings and the casts that follow assume the
     * control types.
     */
    public static final String KEY_PREF_WEATHER_ICON_THEME = "weatherIconTheme";
    public static final String KEY_PREF_SHOW_WEATHER_SYMBOLS = "showWeatherSymbols";
    public static final String KEY_PREF_SHOW_GRAY_MOON = "showGrayMoonIcons";
    public static final String KEY_PREF_WEATHER_ICON_SCALE = "weatherIconScale";
    public static final String KEY_PREF_WEATHERICONSTEMPERATURE = "weatherIconsTemperature";

    /**
     * Slider value used when the launch Intent carries no scale extra.
     */
    public static final float DEFAULT_ICON_SCALE = 0.3f;

    // Module constants for selected weather theme
    public static final int WEATHER_ICON_THEME_DEFAULT = 0;
    /**
     * The list preference stores these ids as strings; they are parsed with Integer.parseInt, and
     * getWeatherIconThemeSummary maps each id from 0 to 5 to a label.
     */
    public static final int WEATHER_ICON_THEME_CLIMACONS_BLACK = 1;
    public static final int WEATHER_ICON_THEME_CLIMACONS_WHITE = 2;
    public static final int WEATHER_ICON_THEME_GOOGLE_NOW = 3;
    public static final int WEATHER_ICON_THEME_TICK = 4;
    public static final int WEATHER_ICON_THEME_FLAT1 = 5;

    /**
     * Sends the theme as an int rather than the list's string value, so the result can be read
     * with getIntExtra, the same way setPrefValues reads it.
     */
    protected void addPreferencesToResult(Intent resultIntent){
        resultIntent.putExtra(KEY_PREF_SHOW_GRAY_MOON, ((CheckBoxPreference) findPreference(KEY_PREF_SHOW_GRAY_MOON)).isChecked());
        resultIntent.putExtra(KEY_PREF_SHOW_WEATHER_SYMBOLS, ((CheckBoxPreference) findPreference(KEY_PREF_SHOW_WEATHER_SYMBOLS)).isChecked());
        // The list value was set from String.valueOf of an int in setPrefValues, so it parses back
        // to that int; a non-numeric entry value would throw NumberFormatException here.
        resultIntent.putExtra(KEY_PREF_WEATHER_ICON_THEME, Integer.parseInt(((ListPreference) findPreference(KEY_PREF_WEATHER_ICON_THEME)).getValue()));
        resultIntent.putExtra(KEY_PREF_WEATHER_ICON_SCALE, ((SliderPreference) findPreference(KEY_PREF_WEATHER_ICON_SCALE)).getValue());
        resultIntent.putExtra(KEY_PREF_WEATHERICONSTEMPERATURE, ((CheckBoxPreference) findPreference(KEY_PREF_WEATHERICONSTEMPERATURE)).isChecked());
    }

    /**
     * Only ever disables the temperature option and leaves its checked state unchanged; for a
     * non-long-term widget it does nothing.
     */
    private void disableWeatherSymbolsOnCurve(boolean isLongTerm) {
        if (isLongTerm)
            findPreference(KEY_PREF_WEATHERICONSTEMPERATURE).setEnabled(false);
    }

    /**
     * Any id outside 0 to 5 throws. Because setPrefValues calls this during onCreate, a theme
     * extra of 6 would crash the screen when it opens.
     */
    private String getWeatherIconThemeSummary(int theme){
        switch (theme) {
            case WEATHER_ICON_THEME_DEFAULT:
                return getString(R.string.icon_theme_default);
            case WEATHER_ICON_THEME_CLIMACONS_BLACK:
                return getString(R.string.icon_theme_climacons_black);
            case WEATHER_ICON_THEME_CLIMACONS_WHITE:
                return getString(R.string.icon_theme_climacons_white);
            case WEATHER_ICON_THEME_GOOGLE_NOW:
                return "Google Now";
            case WEATHER_ICON_THEME_TICK:
                return "Tick";
            case WEATHER_ICON_THEME_FLAT1:
                return "Flat";
            default:
                throw new RuntimeException("Invalid weather icon theme");
        }
    }

    /**
     * Defaults when an extra is missing: gray moon off, symbols shown, default theme, scale 0.3,
     * temperature icons on. Must run after addPreferencesFromResource, or findPreference returns
     * null.
     */
    private void setPrefValues(Intent sourceIntent){
        CheckBoxPreference cbpGrayedIcons = (CheckBoxPreference) findPreference(KEY_PREF_SHOW_GRAY_MOON);
        cbpGrayedIcons.setChecked(sourceIntent.getBooleanExtra(KEY_PREF_SHOW_GRAY_MOON, false));
        // Uses the same rule as the theme listener: gray moon icons can be changed only for the
        // default theme. With no theme extra the id is 0, so the checkbox is enabled.
        cbpGrayedIcons.setEnabled(sourceIntent.getIntExtra(KEY_PREF_WEATHER_ICON_THEME, 0) == WEATHER_ICON_THEME_DEFAULT);

        CheckBoxPreference cbpShowSymbols = (CheckBoxPreference) findPreference(KEY_PREF_SHOW_WEATHER_SYMBOLS);
        cbpShowSymbols.setChecked(sourceIntent.getBooleanExtra(KEY_PREF_SHOW_WEATHER_SYMBOLS, true));

        ListPreference listPreferenceWeatherIconTheme = (ListPreference) findPreference(KEY_PREF_WEATHER_ICON_THEME);
        listPreferenceWeatherIconTheme.setValue(String.valueOf(sourceIntent.getIntExtra(KEY_PREF_WEATHER_ICON_THEME, WEATHER_ICON_THEME_DEFAULT)));
        // The summary is set by hand from the id, and the theme listener updates it on each change
        // so the label keeps matching the selection.
        listPreferenceWeatherIconTheme.setSummary(getWeatherIconThemeSummary(sourceIntent.getIntExtra(KEY_PREF_WEATHER_ICON_THEME, 0)));

        SliderPreference sliderPreference = (SliderPreference) findPreference(KEY_PREF_WEATHER_ICON_SCALE);
        sliderPreference.setValue(sourceIntent.getFloatExtra(KEY_PREF_WEATHER_ICON_SCALE, DEFAULT_ICON_SCALE));

        CheckBoxPreference cbpWeatherIconsTemperature = (CheckBoxPreference) findPreference(KEY_PREF_WEATHERICONSTEMPERATURE);
        // Only the checked state is set here; the long-term disable is applied later in onCreate.
        cbpWeatherIconsTemperature.setChecked(sourceIntent.getBooleanExtra(KEY_PREF_WEATHERICONSTEMPERATURE, true));
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.common_settings);
    }

    /**
     * Every way of leaving the screen, including back and up, goes through here, so the current
     * values are always delivered. The Intent is built before super.finish while the preferences
     * can still be read.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        addPreferencesToResult(intent);

        // The result must be set before super.finish for the caller to receive it.
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupActionBar();

        // Must come before setPrefValues and the findPreference calls below, because those look up
        // controls that this call inflates.
        addPreferencesFromResource(R.xml.widget_config_weathersymbols_preferences);

        // A recreated screen takes the saved edits over the launch extras.
        setPrefValues(getIntentWithEdits(savedInstanceState));
        // Reads the long-term flag from the original launch Intent, not from the saved edits.
        disableWeatherSymbolsOnCurve(getIntent().getBooleanExtra("isLongTerm", false));

        final CheckBoxPreference weatherIconsFollowTemperaturePreference = (CheckBoxPreference) findPreference(KEY_PREF_WEATHERICONSTEMPERATURE);
        final CheckBoxPreference showSymbolsPreference = (CheckBoxPreference) findPreference(KEY_PREF_SHOW_WEATHER_SYMBOLS);
        showSymbolsPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The preference passes the new checked state as a Boolean.
                boolean showWeatherSymbols = (Boolean) newValue;
                // The temperature option is usable only while symbols are shown and the widget is
                // not long-term. Turning symbols off also unchecks it.
                if (showWeatherSymbols && !getIntent().getBooleanExtra("isLongTerm", false)) {
                    weatherIconsFollowTemperaturePreference.setEnabled(true);
                } else {
                    weatherIconsFollowTemperaturePreference.setEnabled(false);
                    weatherIconsFollowTemperaturePreference.setChecked(false);
                }
                // Returning true accepts the change; false would keep the old checked state.
                return true;
            }
        });

        //weather icon theme
        final ListPreference listPreferenceWeatherIconTheme = (ListPreference) findPreference(KEY_PREF_WEATHER_ICON_THEME);

        listPreferenceWeatherIconTheme.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // A ListPreference passes its new value as a String, here a theme id such as "3".
                int selectedTheme = Integer.parseInt((String) newValue);
                listPreferenceWeatherIconTheme.setSummary(getWeatherIconThemeSummary(selectedTheme));
                ((CheckBoxPreference) findPreference(KEY_PREF_SHOW_GRAY_MOON)).setEnabled(selectedTheme == WEATHER_ICON_THEME_DEFAULT);
                return true;
            }
        });
    }
}
