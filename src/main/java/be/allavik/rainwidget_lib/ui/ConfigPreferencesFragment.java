/*
 * Builds a widget's first settings screen from the XML that the hosting ConfigPreferencesActivity
 * chooses. Values come from two places: SharedPreferences, read under a name followed by the
 * widget id, and the activity-scoped ConfigPreferencesViewModel, whose holders the sub-screens
 * share. Changes to the data source and the weather symbols go into those holders. The location is
 * picked from a GeoNames search dialog run on a background thread. Chart switches stay on their
 * preferences, and colours are kept in a map. save() gathers all of this, commits it, sets the
 * activity result, sends an update broadcast to the provider of this widget kind, and finishes the
 * activity.
 */
package be.allavik.rainwidget_lib.ui;

import android.Manifest;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SeekBarPreference;
import androidx.preference.TwoStatePreference;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import be.allavik.location.service.geonames.GeonamesLocationService;
import be.allavik.rainwidget_lib.R;
import be.allavik.rainwidget_lib.WeatherWidgetProviderTemp;
import be.allavik.rainwidget_lib.WeatherWidgetProviderTempBig;
import be.allavik.rainwidget_lib.WeatherWidgetProviderTempLongTerm;
import be.allavik.rainwidget_lib.ui.util.ConfigPreferencesViewModel;
import be.allavik.rainwidget_lib.ui.util.LocationListAdapter;
import be.allavik.rainwidget_lib.ui.util.WeatherConstants;
import be.allavik.rainwidget_lib.ui.viewmodel.AdvancedViewModelData;
import be.allavik.rainwidget_lib.ui.viewmodel.DayNightModelData;
import be.allavik.rainwidget_lib.ui.viewmodel.LineThicknessViewModelData;
import be.allavik.rainwidget_lib.ui.viewmodel.TitleViewModelData;
import be.allavik.rainwidget_lib.ui.viewmodel.UnitsViewModelData;
import be.allavik.rainwidget_lib.ui.viewmodel.WeatherProviderViewModelData;
import be.allavik.rainwidget_lib.ui.viewmodel.WeatherSymbolViewModelData;
import be.allavik.weather.business.geonames.GeonamesLocation;
import be.allavik.weather.service.yr.YRUrlAPI;

import net.margaritov.preference.colorpicker.androidx.colorpicker.ColorPickerPreference;

/**
 * First settings screen of a widget. It holds the settings no sub-screen holds (location, data
 * source, weather symbols, chart series and colours), opens the sub-screens, and saves everything
 * under the widget's keys.
 */
public class ConfigPreferencesFragment extends PreferenceFragmentCompat {
    /**
     * Log tag used by save().
     */
    private static final String TAG = "CPF";

    /**
     * These are preference keys in the screen's XML, not the stored keys. save() writes under
     * other names, such as "USECURRENTLOC" or "WEATHERSYBMOLS", followed by the widget id.
     */
    public static final String KEY_PREF_SAVE = "save";
    public static final String KEY_PREF_LOCATION = "location";
    public static final String KEY_PREF_USECURRENTLOCATION = "useCurrentLocation";
    public static final String KEY_PREF_WEATHERPROVIDER = "weatherProvider";
    public static final String KEY_PREF_SHOWCLOUDS = "showClouds";
    public static final String KEY_PREF_SHOW_WEATHER_SYMBOLS = "showWeatherSymbols";
    public static final String KEY_PREF_WEATHER_ICON_THEME = "weatherIconTheme";
    public static final String KEY_PREF_WEATHER_ICON_SCALE = "weatherIconScale";
    public static final String KEY_PREF_SHOW_GRAY_MOON = "showGrayMoonIcons";
    public static final String KEY_PREF_WEATHERICONSTEMPERATURE = "weatherIconsTemperature";

    /**
     * Chart switches and colours are keyed by their stored names; the widget id is appended on
     * save. Keys missing from the screen (the long-term one has fewer) are skipped.
     */
    private static final String[] SERIES_KEYS = {"PRESSURE", "HUMIDITY", "DEWPOINT", "WINDSPEED", "WINDDIRECTIONS", "WINDVANE", "UVINDEX_ON_CHART", "NBRPRECIP", "DAYNUMBER", "SHOWGRID", "BORDER"};
    /**
     * Matched to COLOR_DEFAULTS by index: the loop in onCreatePreferences reads COLOR_KEYS[i]
     * together with COLOR_DEFAULTS[i]. A new colour needs an entry in both arrays at the same
     * position, and a ColorPickerPreference with that key on the screen, because setColor is
     * called without a null check.
     */
    private static final String[] COLOR_KEYS = {"BGCOL", "TXCOL", "HDCOL", "PRECIPCOL", "WINDSPEEDCOL", "PRESSURECOL", "HUMIDITYCOL", "DEWPOINTCOL", "CLOUDINESSCOL"};
    // the wind speed colour defaults to the precipitation colour, as the services read it
    private static final int[] COLOR_DEFAULTS = {R.integer.COLOR_BACKGROUND_DEFAULT, R.integer.COLOR_TEXT_DEFAULT, R.integer.COLOR_HEADING_DEFAULT, R.integer.COLOR_PRECIP_DEFAULT, R.integer.COLOR_PRECIP_DEFAULT,
            R.integer.COLOR_PRESSURE_DEFAULT, R.integer.COLOR_HUMIDITY_DEFAULT, R.integer.COLOR_DEWPOINT_DEFAULT, R.integer.COLOR_CLOUDINESS_CLEAR};

    /**
     * Taken from the activity's ViewModelProvider, not the fragment's, so the sub-screen fragments
     * see the same holders and their edits reach save().
     */
    private ConfigPreferencesViewModel model;
    /**
     * Suffix of every stored key for this widget. It comes from the fragment arguments, and
     * requireArguments() throws when there are none.
     */
    private int appWidgetId;
    /**
     * Mirrors the current-location switch. save() reads it both to decide on the location keys and
     * to decide whether location access must be requested.
     */
    private boolean useCurrentLocation;
    /**
     * The place picked in this session; null keeps the stored one.
     */
    private GeonamesLocation chosenLocation;
    /**
     * Colour per COLOR_KEYS entry. Each entry is seeded in onCreatePreferences and replaced by
     * that key's change listener. save() unboxes every entry, which works because the seeding loop
     * fills every key.
     */
    private final Map<String, Integer> colors = new HashMap<>();

    /**
     * Shows the data source and hands it to the title and advanced holders, whose screens decide
     * from it what they offer.
     */
    public static void applyWeatherProviderData(ConfigPreferencesFragment fragment, WeatherProviderViewModelData data) {
        // The provider is an int in the holder but a string in the ListPreference; for example 2
        // becomes "2", which must match one of the list's entry values.
        int provider = data.getWeatherProvider();
        ListPreference providerPreference = fragment.findPreference(KEY_PREF_WEATHERPROVIDER);
        providerPreference.setValue("" + provider);
        providerPreference.setSummary(WeatherConstants.getDataSourceSummary(fragment.requireContext(), provider));

        // The holder objects are changed in place and then set back on the model, so their
        // observers are told of the new data source.
        TitleViewModelData titleData = fragment.model.getTitleData().getValue();
        titleData.setWeatherModel(provider);
        fragment.model.setTitleData(titleData);
        AdvancedViewModelData advancedData = fragment.model.getAdvancedData().getValue();
        advancedData.setPrefWeatherDataSource(provider);
        fragment.model.setAdvancedData(advancedData);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The cast means this fragment can only be hosted by ConfigPreferencesActivity. Its
        // preferencesXmlId selects the screen layout for the widget kind.
        ConfigPreferencesActivity activity = (ConfigPreferencesActivity) requireActivity();
        setPreferencesFromResource(activity.preferencesXmlId, rootKey);
        // Activity scope, so this fragment and the sub-screens share the holders.
        model = new ViewModelProvider(activity).get(ConfigPreferencesViewModel.class);
        appWidgetId = requireArguments().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);

        // location
        useCurrentLocation = sharedPreferences.getBoolean("USECURRENTLOC" + appWidgetId, false);
        ((TwoStatePreference) findPreference(KEY_PREF_USECURRENTLOCATION)).setChecked(useCurrentLocation);
        // Using the current location disables the search field. Returning true lets the switch
        // take the new value.
        findPreference(KEY_PREF_USECURRENTLOCATION).setOnPreferenceChangeListener((preference, newValue) -> {
            useCurrentLocation = (Boolean) newValue;
            findPreference(KEY_PREF_LOCATION).setEnabled(!useCurrentLocation);
            return true;
        });
        // The field starts disabled when the stored setting uses the current location.
        Preference locationPreference = findPreference(KEY_PREF_LOCATION);
        locationPreference.setEnabled(!useCurrentLocation);
        String locationTitle = sharedPreferences.getString("LOCTITLEDESCR" + appWidgetId, "");
        // An empty stored title, which save() writes when the current location is used, keeps the
        // summary from the XML.
        if (locationTitle.length() > 0) {
            locationPreference.setSummary(locationTitle);
        }
        // The entered name is only a search: the preference keeps no text, the picked place counts.
        locationPreference.setOnPreferenceChangeListener((preference, newValue) -> {
            // Leading and trailing spaces are removed before the text is searched.
            searchLocation(((String) newValue).trim());
            return false;
        });

        // data source: every change goes through the holder, whose observer shows it
        findPreference(KEY_PREF_WEATHERPROVIDER).setOnPreferenceChangeListener((preference, newValue) -> {
            // The list entry value arrives as a string, such as "2". It is parsed and put into the
            // shared holder, so the title and advanced sub-screens see the new source.
            WeatherProviderViewModelData data = model.getWeatherProviderData().getValue();
            data.setWeatherProvider(Integer.parseInt((String) newValue));
            model.setWeatherProviderData(data);
            return true;
        });
        // Observed with the fragment as lifecycle owner. LiveData gives the current value to a new
        // active observer, so the stored source also reaches the screen this way.
        model.getWeatherProviderData().observe(this, new ConfigFragmentWeatherProviderObserver(this));

        // weather symbols
        WeatherSymbolViewModelData symbolData = model.getWeatherSymbolData().getValue();
        ((TwoStatePreference) findPreference(KEY_PREF_SHOW_WEATHER_SYMBOLS)).setChecked(symbolData.isPrefShowWeatherIcons());
        ((ListPreference) findPreference(KEY_PREF_WEATHER_ICON_THEME)).setValue("" + symbolData.getPrefWeatherIconTheme());
        ((SeekBarPreference) findPreference(KEY_PREF_WEATHER_ICON_SCALE)).setValue((int) (symbolData.getPrefWeatherIconScale() * 20));
        // The gray-moon and icon-temperature switches are not on every screen XML, so each is set
        // only when it is found.
        TwoStatePreference grayMoonPreference = findPreference(KEY_PREF_SHOW_GRAY_MOON);
        if (grayMoonPreference != null) grayMoonPreference.setChecked(symbolData.isPrefShowGrayMoonIcons());
        TwoStatePreference iconsTemperaturePreference = findPreference(KEY_PREF_WEATHERICONSTEMPERATURE);
        if (iconsTemperaturePreference != null) iconsTemperaturePreference.setChecked(symbolData.isPrefWeatherIconsTemperature());
        // One listener serves every symbol key. Keys missing from this screen get no listener.
        for (String key : new String[]{KEY_PREF_SHOW_WEATHER_SYMBOLS, KEY_PREF_WEATHER_ICON_THEME, KEY_PREF_WEATHER_ICON_SCALE, KEY_PREF_SHOW_GRAY_MOON, KEY_PREF_WEATHERICONSTEMPERATURE}) {
            if (findPreference(key) != null) findPreference(key).setOnPreferenceChangeListener(this::onWeatherSymbolChanged);
        }

        // chart series and colours, straight from the stored values
        for (String key : SERIES_KEYS) {
            TwoStatePreference seriesPreference = findPreference(key);
            if (seriesPreference != null) {
                // When nothing is stored, only SHOWGRID and DAYNUMBER start switched on; every
                // other series starts off.
                seriesPreference.setChecked(sharedPreferences.getBoolean(key + appWidgetId, key.equals("SHOWGRID") || key.equals("DAYNUMBER")));
            }
        }
        ((ListPreference) findPreference(KEY_PREF_SHOWCLOUDS)).setValue("" + sharedPreferences.getInt("SHOWCLOUDS" + appWidgetId, 0));
        for (int i = 0; i < COLOR_KEYS.length; i++) {
            // The stored colour wins. Without one, the default is read from an integer resource,
            // so COLOR_DEFAULTS holds resource ids, not colours.
            colors.put(COLOR_KEYS[i], sharedPreferences.getInt(COLOR_KEYS[i] + appWidgetId, getResources().getInteger(COLOR_DEFAULTS[i])));
            ColorPickerPreference colorPreference = findPreference(COLOR_KEYS[i]);
            colorPreference.setColor(colors.get(COLOR_KEYS[i]));
            // The lambda looks up its key from the preference, so the same body works for each
            // colour.
            colorPreference.setOnPreferenceChangeListener((preference, newValue) -> {
                colors.put(preference.getKey(), (Integer) newValue);
                return true;
            });
        }

        // Returning true marks the click as handled.
        findPreference(KEY_PREF_SAVE).setOnPreferenceClickListener(preference -> {
            save();
            return true;
        });
    }

    /**
     * The cast of newValue follows the preference type: a switch gives a Boolean, the icon theme
     * list gives a String, and the seek bar gives an Integer. A key outside these cases leaves the
     * holder unchanged but still sets it back.
     */
    private boolean onWeatherSymbolChanged(Preference preference, Object newValue) {
        WeatherSymbolViewModelData data = model.getWeatherSymbolData().getValue();
        switch (preference.getKey()) {
            case KEY_PREF_SHOW_WEATHER_SYMBOLS:
                data.setPrefShowWeatherIcons((Boolean) newValue);
                break;
            case KEY_PREF_WEATHER_ICON_THEME:
                data.setPrefWeatherIconTheme(Integer.parseInt((String) newValue));
                break;
            // Worked example: a seek value of 30 becomes a scale of 1.5f. onCreatePreferences does
            // the reverse, 1.5 * 20 = 30, and drops any fraction when it casts to int.
            case KEY_PREF_WEATHER_ICON_SCALE:
                // the seek bar works in steps of 1/20, like the line thicknesses
                data.setPrefWeatherIconScale(((Integer) newValue) / 20f);
                break;
            case KEY_PREF_SHOW_GRAY_MOON:
                data.setPrefShowGrayMoonIcons((Boolean) newValue);
                break;
            case KEY_PREF_WEATHERICONSTEMPERATURE:
                data.setPrefWeatherIconsTemperature((Boolean) newValue);
                break;
        }
        // Setting the changed holder back notifies its observers.
        model.setWeatherSymbolData(data);
        // Accepting the change lets the preference show the new value.
        return true;
    }

    /**
     * Searches off the main thread and lists the places found; picking one makes it the widget's
     * location.
     */
    private void searchLocation(final String name) {
        // The GeoNames call blocks on the network, which Android does not allow on the main
        // thread. searchLocations catches its own errors and returns an empty list instead.
        new Thread(() -> {
            final List<GeonamesLocation> locations = GeonamesLocationService.searchLocations(name);
            // The fragment may have left its activity while the search ran. In that case the
            // results are dropped.
            Activity activity = getActivity();
            if (activity == null) return;
            activity.runOnUiThread(() -> {
                // Checked again on the UI thread, because the fragment can be removed between
                // posting and running.
                if (!isAdded()) return;
                // An empty list covers both no match and a failed search, and both show the same
                // toast.
                if (locations.isEmpty()) {
                    Toast.makeText(activity, R.string.settings_location_not_found, Toast.LENGTH_SHORT).show();
                    return;
                }
                new AlertDialog.Builder(activity)
                        .setTitle(name)
                        .setAdapter(new LocationListAdapter(activity, R.layout.location_list_adapter_row, locations), (dialog, which) -> {
                            // The pick is kept only in memory and reaches storage when save()
                            // runs. A new pick replaces an earlier one.
                            chosenLocation = locations.get(which);
                            findPreference(KEY_PREF_LOCATION).setSummary(getLocationTitle(chosenLocation));
                        })
                        .show();
            });
        }).start();
    }

    /**
     * Used both as the summary and as the stored LOCTITLEDESCR value, in the form name followed by
     * the country in parentheses.
     */
    private static String getLocationTitle(GeonamesLocation location) {
        return location.getName() + " (" + location.getCountryName() + ")";
    }

    /**
     * The current location needs location access, in the background too (the widget updates
     * itself), asked in two steps as Android wants it. Returns true when it had to ask.
     */
    private boolean requestLocationPermissions() {
        // The background permission is asked for only once coarse access is granted, and only from
        // Android Q on, because older versions have no separate background permission. Below Q,
        // coarse access alone makes this return false.
        Context context = requireContext();
        String[] permissions;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Fine and coarse are requested together in the first step.
            permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissions = new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION};
        } else {
            return false;
        }
        // ConfigPreferencesActivity.onRequestPermissionsResult handles request code 1000
        ActivityCompat.requestPermissions(requireActivity(), permissions, 1000);
        // True means a request is showing and the caller should not continue.
        return true;
    }

    /**
     * Writes every holder and the settings of this screen under the widget's keys, marks the
     * widget configured, returns it to the launcher and asks its provider to redraw it.
     */
    private void save() {
        // The cast gives access to isBig and isLongTerm, which pick the stored keys and the
        // provider below.
        ConfigPreferencesActivity activity = (ConfigPreferencesActivity) requireActivity();
        // When access had to be requested, nothing is stored and the screen stays open, so the
        // settings are written only on a later save.
        if (useCurrentLocation && requestLocationPermissions()) {
            return;
        }
        // Every stored key below is a name followed by this id, e.g. "DATASOURCE" + 7 gives
        // "DATASOURCE7".
        int id = appWidgetId;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();

        // Written in every case, so that onCreatePreferences shows the switch as it was saved.
        editor.putBoolean("USECURRENTLOC" + id, useCurrentLocation);
        if (useCurrentLocation) {
            // an empty location makes the services title the widget by the current location
            editor.putString("LOC" + id, "");
            editor.putString("LOCTITLEDESCR" + id, "");
        } else if (chosenLocation != null) {
            // The coordinates are stored as floats, so they are rounded to float precision.
            editor.putFloat("LAT" + id, (float) chosenLocation.getLatitude());
            editor.putFloat("LON" + id, (float) chosenLocation.getLongitude());
            editor.putString("LOC" + id, YRUrlAPI.buildYRLocationString(chosenLocation));
            editor.putString("LOCTITLEDESCR" + id, getLocationTitle(chosenLocation));
            // the services look the time zone up again for the new place
            editor.remove("TIMEZONE_ID" + id);
        }
        // The data source comes from the shared holder, not from the ListPreference, so an
        // observed change made elsewhere is also saved.
        editor.putInt("DATASOURCE" + id, model.getWeatherProviderData().getValue().getWeatherProvider());
        // Written from the switch states on the screen. Series keys that this screen lacks keep
        // their stored values.
        for (String key : SERIES_KEYS) {
            TwoStatePreference seriesPreference = findPreference(key);
            if (seriesPreference != null) editor.putBoolean(key + id, seriesPreference.isChecked());
        }
        // the vanes are drawn on the wind speed line from the wind directions: they need both
        if (!((TwoStatePreference) findPreference("WINDSPEED")).isChecked() || !((TwoStatePreference) findPreference("WINDDIRECTIONS")).isChecked()) {
            // This only forces the vanes off. When both wind switches are on, WINDVANE keeps the
            // value written in the loop above.
            editor.putBoolean("WINDVANE" + id, false);
        }
        // The list value is a string such as "0" and is stored as an int.
        editor.putInt("SHOWCLOUDS" + id, Integer.parseInt(((ListPreference) findPreference(KEY_PREF_SHOWCLOUDS)).getValue()));
        for (String key : COLOR_KEYS) {
            editor.putInt(key + id, colors.get(key));
        }

        // The symbol settings are written from the holder that onWeatherSymbolChanged keeps up to
        // date, not from the preferences.
        WeatherSymbolViewModelData symbols = model.getWeatherSymbolData().getValue();
        editor.putBoolean("WEATHERSYBMOLS" + id, symbols.isPrefShowWeatherIcons());
        editor.putInt("WEATHER_ICON_THEME" + id, symbols.getPrefWeatherIconTheme());
        editor.putFloat("WEATHER_ICON_SCALEV2" + id, symbols.getPrefWeatherIconScale());
        editor.putBoolean("SHOW_GRAY_MOON_ICONS" + id, symbols.isPrefShowGrayMoonIcons());
        editor.putBoolean("WEATHERICONSTEMP" + id, symbols.isPrefWeatherIconsTemperature());

        // The unit settings come from the holder shared with a sub-screen. Whatever it holds is
        // written, including values the user never opened.
        UnitsViewModelData units = model.getUnitsData().getValue();
        editor.putBoolean("USE_METR" + id, units.isPrefUseMetrics());
        editor.putBoolean("UNITMM" + id, units.isPrefUseMM());
        editor.putInt("WINDSPEEDUNIT" + id, units.getPrefUnitWind());
        editor.putBoolean("HOUR24H" + id, units.isPrefHour24H());
        editor.putBoolean("DAYFORMAT" + id, units.isPrefDayFirstFormat());
        editor.putFloat("MAX_PRECIP" + id, (float) units.getPrefMaxPrecip());
        editor.putInt("MAX_WINDSPEED" + id, units.getPrefMaxWindspeed());
        editor.putBoolean("AUTO_SCALE_TEMP" + id, units.isPrefAutoScaleTemp());
        editor.putBoolean("AUTO_SCALE_INCLUDE_DEWPOINT" + id, units.isPrefAutoScaleIncludeDewPoint());
        editor.putInt("CUSTOM_MIN_TEMP" + id, units.getPrefCustomMinTemp());
        editor.putInt("CUSTOM_MAX_TEMP" + id, units.getPrefCustomMaxTemp());
        editor.putInt("PRESSUREUNIT" + id, units.getPrefUnitPressure());

        TitleViewModelData title = model.getTitleData().getValue();
        editor.putBoolean("TITLE_PRECIPITATION" + id, title.isPrefTitlePrecipitation());
        // Only long-term widgets write TITLE_PRECIPITATION_LT. For other kinds, any stored value
        // under that key is left as it is.
        if (activity.isLongTerm) {
            editor.putBoolean("TITLE_PRECIPITATION_LT" + id, title.isPrefTitlePrecipitationLT());
        }
        editor.putBoolean("TITLE_TEMPERATURE" + id, title.isPrefTitleTemperature());
        editor.putBoolean("FEELLIKE_TEMP" + id, title.isPrefFeelLikeTemperature());
        editor.putBoolean("TITLE_PRESSURE" + id, title.isPrefTitlePressure());
        editor.putBoolean("TITLE_WIND" + id, title.isPrefTitleWind());
        editor.putBoolean("TITLE_HUMIDITY" + id, title.isPrefTitleHumidity());
        editor.putBoolean("TITLE_DEWPOINT" + id, title.isPrefTitleDewPoint());
        editor.putBoolean("UNITTITLEWINDBFT" + id, title.isPrefUnitWindTitleInBft());
        editor.putBoolean("TITLE_MOON_PHASE" + id, title.isPrefTitleMoonPhase());
        editor.putBoolean("TITLE_UVINDEX" + id, title.isPrefTitleUVIndex());
        editor.putBoolean("SUN_TITLE" + id, title.isPrefShowSunriseSunsetInTitle());
        editor.putBoolean("SHOWMODEL" + id, title.isPrefShowModelRun());
        editor.putBoolean("LOCATION_ALT" + id, title.isPrefShowLocationAltitude());
        editor.putBoolean("LOCATION_NAME" + id, title.isPrefShowLocation());
        editor.putBoolean("WIDGET_TYPE" + id, title.isPrefShowWidgetType());

        // Day/night settings, taken from their shared holder.
        DayNightModelData dayNight = model.getDayNightData().getValue();
        editor.putBoolean("DAYNIGHT" + id, dayNight.isPrefDayNight());
        editor.putBoolean("HIDECLOUDINESSDURINGNIGHT" + id, dayNight.isHideCloudinessDuringNight());
        editor.putBoolean("NIGHTSTRIP" + id, dayNight.isPrefNightStrip());
        editor.putInt("NIGHTCOLOR" + id, dayNight.getPrefNightStripColor());
        editor.putBoolean("DAYSTRIP" + id, dayNight.isPrefDayStrip());
        editor.putInt("DAYCOLOR" + id, dayNight.getPrefDayStripColor());

        // Line thickness, style and badge settings. The float values are written as the holder
        // keeps them.
        LineThicknessViewModelData lines = model.getLineThicknessData().getValue();
        editor.putFloat("TEMP_THICKNESSV2" + id, lines.getPrefTempThickness());
        editor.putFloat("PRESSURE_THICKNESSV2" + id, lines.getPrefPressureThickness());
        editor.putFloat("WINDDIRECTION_THICKNESSV2" + id, lines.getPrefWinddirectionThickness());
        editor.putFloat("WINDSPEED_THICKNESSV2" + id, lines.getPrefWindspeedThickness());
        editor.putFloat("HUMIDITY_THICKNESSV2" + id, lines.getPrefHumidityThickness());
        editor.putFloat("DEWPOINT_THICKNESSV2" + id, lines.getPrefDewpointThickness());
        editor.putFloat("TEMP_BADGES_SIZEV2" + id, lines.getPrefTempBadgesSize());
        editor.putInt("TEMP_LINE_STYLE" + id, lines.getPrefTempLineStyle());
        editor.putInt("PRESSURE_LINE_STYLE" + id, lines.getPrefPressureLineStyle());
        editor.putInt("WINDDIRECTION_LINE_STYLE" + id, lines.getPrefWinddirectionLineStyle());
        editor.putInt("WINDSPEED_LINE_STYLE" + id, lines.getPrefWindspeedLineStyle());
        editor.putInt("HUMIDITY_LINE_STYLE" + id, lines.getPrefHumidityLineStyle());
        editor.putInt("DEWPOINT_LINE_STYLE" + id, lines.getPrefDewpointLineStyle());
        editor.putInt("TEMP_LINE_STYLE_POINT" + id, lines.getPrefTempLineStylePoint());
        editor.putInt("PRESSURE_LINE_STYLE_POINT" + id, lines.getPrefPressureLineStylePoint());
        editor.putInt("WINDDIRECTION_LINE_STYLE_POINT" + id, lines.getPrefWinddirectionLineStylePoint());
        editor.putInt("WINDSPEED_LINE_STYLE_POINT" + id, lines.getPrefWindspeedLineStylePoint());
        editor.putInt("HUMIDITY_LINE_STYLE_POINT" + id, lines.getPrefHumidityLineStylePoint());
        editor.putInt("DEWPOINT_LINE_STYLE_POINT" + id, lines.getPrefDewpointLineStylePoint());
        editor.putBoolean("TEMP_BADGES" + id, lines.isPrefTempBadges());
        editor.putBoolean("TEMP_BADGES_NO_DECIMALS" + id, lines.isPrefTempBadgesNoDecimals());
        editor.putInt("TEMP_BADGES_COLOR" + id, lines.getPrefTempBadgesColor());

        // Update interval, click zones, altitude and dimension settings, taken from the advanced
        // holder.
        AdvancedViewModelData advanced = model.getAdvancedData().getValue();
        editor.putInt("UPDATEINTERVAL" + id, advanced.getPrefUpdateInterval());
        editor.putBoolean("EXPANDMETEOGRAM" + id, advanced.isPrefExpandMeteogram());
        editor.putBoolean("ACTIVATECLICKZONES" + id, advanced.isPrefActivateClickZones());
        editor.putBoolean("ACTIVATEFORECASTDETAILCLICKZONE" + id, advanced.isPrefActivateForecastDetailClickZone());
        editor.putBoolean("NOTIFYNEW" + id, advanced.isPrefNotifyNew());
        editor.putInt("FIXEDWIDTH" + id, advanced.getPrefFixedWidth());
        editor.putBoolean("DEFAULT_LOC_ALT" + id, advanced.isPrefUseDefaultLocationAltitude());
        editor.putInt("LOC_ALT" + id, advanced.getPrefLocationAltitude());
        editor.putInt("DIM_PORTRAIT_WIDTH" + id, advanced.getPrefPortraitWidth());
        editor.putInt("DIM_PORTRAIT_HEIGHT" + id, advanced.getPrefPortraitHeight());
        editor.putInt("DIM_LANDSCAPE_WIDTH" + id, advanced.getPrefLandscapeWidth());
        editor.putInt("DIM_LANDSCAPE_HEIGHT" + id, advanced.getPrefLandscapeHeight());
        editor.putFloat("DIM_CUSTOMRATIO" + id, advanced.getPrefCustomRatio());
        editor.putBoolean("USECUSTOMRATIO" + id, advanced.isPrefUseCustomRatio());
        editor.putBoolean("PORTRAIT_MODE" + id, advanced.isPrefForcePortraitModeUpdate());

        // Marks the widget as configured, in the same commit as its settings.
        editor.putBoolean("CONFIG_OK" + id, true);
        // written at once: the provider reads these keys as soon as it gets the broadcast below
        editor.commit();
        Log.d(TAG, "save: settings stored for appWidgetId " + id);

        // The widget host expects RESULT_OK with the widget id before it keeps a newly added
        // widget.
        Intent result = new Intent();
        result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        activity.setResult(Activity.RESULT_OK, result);

        // the provider of this widget kind redraws the widget (onUpdate)
        Class<?> provider = activity.isBig ? WeatherWidgetProviderTempBig.class
                : activity.isLongTerm ? WeatherWidgetProviderTempLongTerm.class
                : WeatherWidgetProviderTemp.class;
        // The broadcast goes directly to the chosen provider class and lists only this widget id.
        // isBig is checked before isLongTerm, so a widget with both flags set goes to the big
        // provider.
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        update.setComponent(new ComponentName(activity, provider));
        update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id});
        activity.sendBroadcast(update);

        // Finishing closes the configuration screen, and the result set above goes back to the
        // launcher.
        activity.finish();
    }
}
