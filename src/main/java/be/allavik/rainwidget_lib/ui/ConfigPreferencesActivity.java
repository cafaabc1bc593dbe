/*
 * Hosts the settings screens for one widget instance. On first creation it reads that widget's
 * stored settings from the default SharedPreferences, where every key ends with the widget id, and
 * fills seven data holders kept in an activity-scoped ConfigPreferencesViewModel. Only holders the
 * view model does not already have are loaded. It then shows ConfigPreferencesFragment with the
 * launching intent's extras. Sub-screens opened from a preference go through
 * onPreferenceStartFragment, which copies the widget id in and pushes them on the back stack; the
 * up arrow pops that stack through the back-press dispatcher.
 */
package be.allavik.rainwidget_lib.ui;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import be.allavik.rainwidget_lib.R;
import be.allavik.rainwidget_lib.ui.util.ConfigPreferencesViewModel;
import be.allavik.rainwidget_lib.ui.viewmodel.AdvancedViewModelData;
import be.allavik.rainwidget_lib.ui.viewmodel.DayNightModelData;
import be.allavik.rainwidget_lib.ui.viewmodel.LineThicknessViewModelData;
import be.allavik.rainwidget_lib.ui.viewmodel.TitleViewModelData;
import be.allavik.rainwidget_lib.ui.viewmodel.UnitsViewModelData;
import be.allavik.rainwidget_lib.ui.viewmodel.WeatherProviderViewModelData;
import be.allavik.rainwidget_lib.ui.viewmodel.WeatherSymbolViewModelData;

/**
 * Settings activity that also receives preference-screen navigation callbacks. It lays out edge to
 * edge and pads the settings container with the system bar insets so content stays clear of the
 * bars.
 */
public class ConfigPreferencesActivity extends AppCompatActivity implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    private static final String TAG = "CFA";

    /**
     * Last sub-screen fragment created by onPreferenceStartFragment; the root fragment built in
     * onCreate is a local and never stored here.
     */
    private Fragment fragment;
    /**
     * Set only by the three-argument constructor; with the no-argument constructor it stays false.
     */
    protected boolean isBig;
    /**
     * Written by updateScreenOnePreferences from the "setting_new" intent extra.
     */
    protected boolean fragmentDataSettingNew;
    /**
     * When true, onCreate also loads the long-term precipitation title flag; otherwise that holder
     * field is left unset.
     */
    protected boolean isLongTerm;
    /**
     * Stays 0 unless the three-argument constructor supplies a resource id.
     */
    protected int preferencesXmlId;


    /**
     * The system creates activities through a public no-argument constructor, so these values
     * reach an instance when a subclass's no-argument constructor calls this one with its own
     * flags.
     */
    public ConfigPreferencesActivity(boolean isBig, boolean isLongTerm, int preferencesXmlId) {
        super();
        this.preferencesXmlId = preferencesXmlId;
        this.isBig = isBig;
        this.isLongTerm = isLongTerm;
    }

    /**
     * Leaves isBig and isLongTerm false and preferencesXmlId 0.
     */
    public ConfigPreferencesActivity() {
        super();
    }

    /**
     * Turns the system bar insets into padding on all four sides. For example, a 24 px status bar
     * and a 48 px navigation bar give padding (0, 24, 0, 48). It is static and matches the
     * listener signature, so onCreate can pass it as a method reference.
     */
    public static WindowInsetsCompat applyWindowInsetsPadding(View view, WindowInsetsCompat windowInsets) {
        // Only systemBars insets are used, so the keyboard (IME) inset does not change the
        // padding.
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        int left = insets.left;
        int top = insets.top;
        int right = insets.right;
        int bottom = insets.bottom;
        // Apply the insets as padding to the view
        view.setPadding(left, top, right, bottom);
        // Return the insets to allow proper propagation
        return windowInsets;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With decor fitting off, the layout draws behind the status and navigation bars; the
        // inset listener below gives that space back as padding.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.widget_preferences);

        View view = findViewById(R.id.settings_container);
        // The listener runs each time insets are dispatched, so the padding follows rotation and
        // changes in bar size.
        ViewCompat.setOnApplyWindowInsetsListener(view, ConfigPreferencesActivity::applyWindowInsetsPadding);


        // Runs only on first creation. On recreation the fragment manager restores the shown
        // fragment and the view model keeps its holders, so doing this again would replace the
        // restored screen and reread settings over unsaved edits.
        if (savedInstanceState == null) {

            Bundle arguments = getIntent().getExtras();
            // getInt returns 0 when the extra is absent. Every key below is a base name plus this
            // id, so widget 42 reads "DATASOURCE42", "USE_METR42" and so on.
            int appWidgetId = arguments.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);

            // The provider is scoped to this activity, so the view model survives configuration
            // changes. Any fragment that asks for it with the activity as owner gets this same
            // instance.
            ViewModelProvider viewModelProvider = new ViewModelProvider(this);

            ConfigPreferencesViewModel configPreferencesViewModel = viewModelProvider.get(ConfigPreferencesViewModel.class);


            // Each holder is null until set. Nulls are filled from SharedPreferences below, and
            // non-null holders keep their in-memory values.
            WeatherProviderViewModelData weatherProviderViewModelData = configPreferencesViewModel.getWeatherProviderData().getValue();
            UnitsViewModelData unitsViewModelData = configPreferencesViewModel.getUnitsData().getValue();
            TitleViewModelData titleViewModelData = configPreferencesViewModel.getTitleData().getValue();
            DayNightModelData dayNightModelData = configPreferencesViewModel.getDayNightData().getValue();
            LineThicknessViewModelData lineThicknessViewModelData = configPreferencesViewModel.getLineThicknessData().getValue();
            WeatherSymbolViewModelData weatherSymbolViewModelData = configPreferencesViewModel.getWeatherSymbolData().getValue();
            AdvancedViewModelData advancedViewModelData = configPreferencesViewModel.getAdvancedData().getValue();
            // Load preferences directly from sharedPreferences and populate data holders
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

            if (weatherProviderViewModelData == null) {
                boolean bought = sharedPreferences.getBoolean("BOUGHT_FORECASTIO", false);

                // 0 is used when no data source has been stored for this widget yet.
                int dataSource = sharedPreferences.getInt("DATASOURCE" + appWidgetId, 0);

                // The first argument is always true here.
                weatherProviderViewModelData = new WeatherProviderViewModelData(true, dataSource);
                configPreferencesViewModel.setWeatherProviderData(weatherProviderViewModelData);
            }

            // Defaults for a widget with no stored units: metric, millimetres, 24-hour clock,
            // temperature autoscale on with dew point included, and a custom range of 0 to 28.
            if (unitsViewModelData == null) {
                boolean prefUseMetr = sharedPreferences.getBoolean("USE_METR" + appWidgetId, true);
                boolean prefUnitMm = sharedPreferences.getBoolean("UNITMM" + appWidgetId, true);
                int prefUnitWind = sharedPreferences.getInt("WINDSPEEDUNIT" + appWidgetId, 0);
                boolean prefUnitClockHour24h = sharedPreferences.getBoolean("HOUR24H" + appWidgetId, true);
                boolean prefUnitDateFormat = sharedPreferences.getBoolean("DAYFORMAT" + appWidgetId, true);
                // The int resource default is widened to float for getFloat, and the float result
                // is widened again to double for the holder.
                double prefMaxPrecipitation = sharedPreferences.getFloat("MAX_PRECIP" + appWidgetId, getResources().getInteger(R.integer.defaultMaxPrecipitation));
                // The wind speed cap defaults to an integer resource, so its value can change
                // without code changes.
                int prefMaxWindspeed = sharedPreferences.getInt("MAX_WINDSPEED" + appWidgetId, getResources().getInteger(R.integer.defaultMaxWindspeedMaxMeterPerSecond));
                boolean prefAutoscaleTemperatures = sharedPreferences.getBoolean("AUTO_SCALE_TEMP" + appWidgetId, true);
                boolean prefAutoscaleTemperaturesIncludeDewpoint = sharedPreferences.getBoolean("AUTO_SCALE_INCLUDE_DEWPOINT" + appWidgetId, true);
                int prefTempThresholdMin = sharedPreferences.getInt("CUSTOM_MIN_TEMP" + appWidgetId, 0);
                int prefTempThresholdMax = sharedPreferences.getInt("CUSTOM_MAX_TEMP" + appWidgetId, 28);
                int prefUnitPressure = sharedPreferences.getInt("PRESSUREUNIT" + appWidgetId, 0);

                // The argument order must match the UnitsViewModelData constructor exactly.
                // Several neighbours share a type (booleans, ints), so a swap would still compile
                // and silently mix settings.
                unitsViewModelData = new UnitsViewModelData(prefUseMetr, prefUnitMm, prefUnitWind, prefUnitClockHour24h, prefUnitDateFormat, prefMaxPrecipitation,
                        prefMaxWindspeed, prefAutoscaleTemperatures, prefAutoscaleTemperaturesIncludeDewpoint, prefTempThresholdMin, prefTempThresholdMax, prefUnitPressure);

                configPreferencesViewModel.setUnitsData(unitsViewModelData);
            }

            if (titleViewModelData == null) {
                titleViewModelData = new TitleViewModelData();
                titleViewModelData.setPrefTitlePrecipitation(sharedPreferences.getBoolean("TITLE_PRECIPITATION" + appWidgetId, false));

                // The long-term flag defaults to true, unlike the other title flags. It is read
                // only for long-term widgets.
                if (isLongTerm) {
                    titleViewModelData.setPrefTitlePrecipitationLT(sharedPreferences.getBoolean("TITLE_PRECIPITATION_LT" + appWidgetId, true));
                }
                titleViewModelData.setPrefTitleTemperature(sharedPreferences.getBoolean("TITLE_TEMPERATURE" + appWidgetId, false));
                titleViewModelData.setPrefFeelLikeTemperature(sharedPreferences.getBoolean("FEELLIKE_TEMP" + appWidgetId, false));
                titleViewModelData.setPrefTitlePressure(sharedPreferences.getBoolean("TITLE_PRESSURE" + appWidgetId, false));
                titleViewModelData.setPrefTitleWind(sharedPreferences.getBoolean("TITLE_WIND" + appWidgetId, false));
                titleViewModelData.setPrefTitleHumidity(sharedPreferences.getBoolean("TITLE_HUMIDITY" + appWidgetId, false));
                titleViewModelData.setPrefTitleDewPoint(sharedPreferences.getBoolean("TITLE_DEWPOINT" + appWidgetId, false));
                titleViewModelData.setPrefUnitWindTitleInBft(sharedPreferences.getBoolean("UNITTITLEWINDBFT" + appWidgetId, false));
                titleViewModelData.setPrefTitleMoonPhase(sharedPreferences.getBoolean("TITLE_MOON_PHASE" + appWidgetId, false));
                titleViewModelData.setPrefTitleUVIndex(sharedPreferences.getBoolean("TITLE_UVINDEX" + appWidgetId, false));
                titleViewModelData.setPrefShowSunriseSunsetInTitle(sharedPreferences.getBoolean("SUN_TITLE" + appWidgetId, false));
                titleViewModelData.setPrefShowModelRun(sharedPreferences.getBoolean("SHOWMODEL" + appWidgetId, false));
                titleViewModelData.setPrefShowLocationAltitude(sharedPreferences.getBoolean("LOCATION_ALT" + appWidgetId, false));
                // Location name and widget type are the only title items shown by default; the
                // other title items default to false.
                titleViewModelData.setPrefShowLocation(sharedPreferences.getBoolean("LOCATION_NAME" + appWidgetId, true));
                titleViewModelData.setPrefShowWidgetType(sharedPreferences.getBoolean("WIDGET_TYPE" + appWidgetId, true));
                // The same "DATASOURCE" key is read for the provider, title and advanced holders,
                // so all three start from the same stored value.
                titleViewModelData.setWeatherModel(sharedPreferences.getInt("DATASOURCE" + appWidgetId, 0));

                configPreferencesViewModel.setTitleData(titleViewModelData);
            }

            if (dayNightModelData == null) {
                dayNightModelData = new DayNightModelData();

                dayNightModelData.setPrefDayNight(sharedPreferences.getBoolean("DAYNIGHT" + appWidgetId, false));
                dayNightModelData.setHideCloudinessDuringNight(sharedPreferences.getBoolean("HIDECLOUDINESSDURINGNIGHT" + appWidgetId, false));
                dayNightModelData.setPrefNightStrip(sharedPreferences.getBoolean("NIGHTSTRIP" + appWidgetId, false));
                // Strip colours are stored as ints and fall back to integer resources when unset.
                dayNightModelData.setPrefNightStripColor(sharedPreferences.getInt("NIGHTCOLOR" + appWidgetId, getResources().getInteger(R.integer.COLOR_NIGHT_DEFAULT)));
                dayNightModelData.setPrefDayStrip(sharedPreferences.getBoolean("DAYSTRIP" + appWidgetId, false));
                dayNightModelData.setPrefDayStripColor(sharedPreferences.getInt("DAYCOLOR" + appWidgetId, getResources().getInteger(R.integer.COLOR_DAY_DEFAULT)));
                configPreferencesViewModel.setDayNightData(dayNightModelData);
            }

            if (lineThicknessViewModelData == null) {
                lineThicknessViewModelData = new LineThicknessViewModelData();

                // Thickness and badge-size keys carry a "V2" suffix and are floats defaulting to
                // 0.25; the line-style ints below use their own defaults per series.
                lineThicknessViewModelData.setPrefTempThickness(sharedPreferences.getFloat("TEMP_THICKNESSV2" + appWidgetId, 0.25f));
                lineThicknessViewModelData.setPrefPressureThickness(sharedPreferences.getFloat("PRESSURE_THICKNESSV2" + appWidgetId, 0.25f));
                lineThicknessViewModelData.setPrefWinddirectionThickness(sharedPreferences.getFloat("WINDDIRECTION_THICKNESSV2" + appWidgetId, 0.25f));
                lineThicknessViewModelData.setPrefWindspeedThickness(sharedPreferences.getFloat("WINDSPEED_THICKNESSV2" + appWidgetId, 0.25f));
                lineThicknessViewModelData.setPrefHumidityThickness(sharedPreferences.getFloat("HUMIDITY_THICKNESSV2" + appWidgetId, 0.25f));
                lineThicknessViewModelData.setPrefDewpointThickness(sharedPreferences.getFloat("DEWPOINT_THICKNESSV2" + appWidgetId, 0.25f));
                lineThicknessViewModelData.setPrefTempBadgesSize(sharedPreferences.getFloat("TEMP_BADGES_SIZEV2" + appWidgetId, 0.25f));

                lineThicknessViewModelData.setPrefTempLineStyle(sharedPreferences.getInt("TEMP_LINE_STYLE" + appWidgetId, 10));
                lineThicknessViewModelData.setPrefPressureLineStyle(sharedPreferences.getInt("PRESSURE_LINE_STYLE" + appWidgetId, 10));
                lineThicknessViewModelData.setPrefWinddirectionLineStyle(sharedPreferences.getInt("WINDDIRECTION_LINE_STYLE" + appWidgetId, 30));
                lineThicknessViewModelData.setPrefWindspeedLineStyle(sharedPreferences.getInt("WINDSPEED_LINE_STYLE" + appWidgetId, 10));
                lineThicknessViewModelData.setPrefHumidityLineStyle(sharedPreferences.getInt("HUMIDITY_LINE_STYLE" + appWidgetId, 10));
                lineThicknessViewModelData.setPrefDewpointLineStyle(sharedPreferences.getInt("DEWPOINT_LINE_STYLE" + appWidgetId, 20));

                lineThicknessViewModelData.setPrefTempLineStylePoint(sharedPreferences.getInt("TEMP_LINE_STYLE_POINT" + appWidgetId, 0));
                lineThicknessViewModelData.setPrefPressureLineStylePoint(sharedPreferences.getInt("PRESSURE_LINE_STYLE_POINT" + appWidgetId, 0));
                lineThicknessViewModelData.setPrefWinddirectionLineStylePoint(sharedPreferences.getInt("WINDDIRECTION_LINE_STYLE_POINT" + appWidgetId, 0));
                lineThicknessViewModelData.setPrefWindspeedLineStylePoint(sharedPreferences.getInt("WINDSPEED_LINE_STYLE_POINT" + appWidgetId, 0));
                lineThicknessViewModelData.setPrefHumidityLineStylePoint(sharedPreferences.getInt("HUMIDITY_LINE_STYLE_POINT" + appWidgetId, 0));
                lineThicknessViewModelData.setPrefDewpointLineStylePoint(sharedPreferences.getInt("DEWPOINT_LINE_STYLE_POINT" + appWidgetId, 0));

                lineThicknessViewModelData.setPrefTempBadges(sharedPreferences.getBoolean("TEMP_BADGES" + appWidgetId, false));
                lineThicknessViewModelData.setPrefTempBadgesNoDecimals(sharedPreferences.getBoolean("TEMP_BADGES_NO_DECIMALS" + appWidgetId, false));
                lineThicknessViewModelData.setPrefTempBadgesColor(sharedPreferences.getInt("TEMP_BADGES_COLOR" + appWidgetId, 0));

                configPreferencesViewModel.setLineThicknessData(lineThicknessViewModelData);
            }

            // Icons are off by default, with theme 0 and a scale of 0.3.
            if (weatherSymbolViewModelData == null) {
                weatherSymbolViewModelData = new WeatherSymbolViewModelData();

                weatherSymbolViewModelData.setPrefShowGrayMoonIcons(sharedPreferences.getBoolean("SHOW_GRAY_MOON_ICONS" + appWidgetId, false));
                weatherSymbolViewModelData.setPrefShowWeatherIcons(sharedPreferences.getBoolean("WEATHERSYBMOLS" + appWidgetId, false));
                weatherSymbolViewModelData.setPrefWeatherIconTheme(sharedPreferences.getInt("WEATHER_ICON_THEME" + appWidgetId, 0));
                weatherSymbolViewModelData.setPrefWeatherIconScale(sharedPreferences.getFloat("WEATHER_ICON_SCALEV2" + appWidgetId, 0.3f));
                weatherSymbolViewModelData.setPrefWeatherIconsTemperature(sharedPreferences.getBoolean("WEATHERICONSTEMP" + appWidgetId, false));

                configPreferencesViewModel.setWeatherSymbolData(weatherSymbolViewModelData);
            }

            if (advancedViewModelData == null) {
                advancedViewModelData = new AdvancedViewModelData();

                // Update interval, fixed width and data source default to 0. Portrait and
                // landscape dimensions default to 4 by 1, and the custom ratio to 3.5, which is
                // not used unless USECUSTOMRATIO is set.
                advancedViewModelData.setPrefUpdateInterval(sharedPreferences.getInt("UPDATEINTERVAL" + appWidgetId, 0));
                advancedViewModelData.setPrefExpandMeteogram(sharedPreferences.getBoolean("EXPANDMETEOGRAM" + appWidgetId, false));
                advancedViewModelData.setPrefActivateClickZones(sharedPreferences.getBoolean("ACTIVATECLICKZONES" + appWidgetId, false));
                advancedViewModelData.setPrefActivateForecastDetailClickZone(sharedPreferences.getBoolean("ACTIVATEFORECASTDETAILCLICKZONE" + appWidgetId, false));
                advancedViewModelData.setPrefNotifyNew(sharedPreferences.getBoolean("NOTIFYNEW" + appWidgetId, false));
                advancedViewModelData.setPrefFixedWidth(sharedPreferences.getInt("FIXEDWIDTH" + appWidgetId, 0));
                advancedViewModelData.setPrefUseDefaultLocationAltitude(sharedPreferences.getBoolean("DEFAULT_LOC_ALT" + appWidgetId, false));
                advancedViewModelData.setPrefLocationAltitude(sharedPreferences.getInt("LOC_ALT" + appWidgetId, -1));
                advancedViewModelData.setPrefPortraitWidth(sharedPreferences.getInt("DIM_PORTRAIT_WIDTH" + appWidgetId, 4));
                advancedViewModelData.setPrefPortraitHeight(sharedPreferences.getInt("DIM_PORTRAIT_HEIGHT" + appWidgetId, 1));
                advancedViewModelData.setPrefLandscapeWidth(sharedPreferences.getInt("DIM_LANDSCAPE_WIDTH" + appWidgetId, 4));
                advancedViewModelData.setPrefLandscapeHeight(sharedPreferences.getInt("DIM_LANDSCAPE_HEIGHT" + appWidgetId, 1));
                advancedViewModelData.setPrefCustomRatio(sharedPreferences.getFloat("DIM_CUSTOMRATIO" + appWidgetId, 3.5f));
                advancedViewModelData.setPrefUseCustomRatio(sharedPreferences.getBoolean("USECUSTOMRATIO" + appWidgetId, false));
                advancedViewModelData.setPrefForcePortraitModeUpdate(sharedPreferences.getBoolean("PORTRAIT_MODE" + appWidgetId, false));
                advancedViewModelData.setPrefWeatherDataSource(sharedPreferences.getInt("DATASOURCE" + appWidgetId, 0));

                configPreferencesViewModel.setAdvancedData(advancedViewModelData);
            }

            // The root screen gets the whole intent extras bundle, so it finds the widget id under
            // EXTRA_APPWIDGET_ID just as this method did.
            Fragment fragment = new ConfigPreferencesFragment();
            fragment.setArguments(arguments);

            // replace keeps one fragment in the container. The root is not added to the back
            // stack, so back from the root screen finishes the activity.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings_container, fragment)
                    .commit();
        }

        // The up arrow's taps arrive in onSupportNavigateUp. The check covers themes without an
        // action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Called when a preference that names a fragment class is clicked. It builds that fragment and
     * shows it in place of the current screen.
     */
    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {

        // The preference's own extras are reused as the new fragment's arguments, so anything
        // declared on the preference is passed along with the widget id.
        final Bundle args = pref.getExtras();

        Bundle extras = getIntent().getExtras();

        // Every sub-screen needs the widget id to build its keys. When the intent lacks it,
        // INVALID_APPWIDGET_ID is used, which is 0, the same value onCreate would get.
        args.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID));

        // Instantiate the new Fragment
        fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), pref.getFragment());
        // Arguments must be set before the transaction commits, while the fragment is not yet
        // attached.
        fragment.setArguments(args);
        // Links the sub-screen to the preference fragment that opened it, so the sub-screen can
        // reach that caller.
        fragment.setTargetFragment(caller, 0);

        // addToBackStack lets back or the up arrow return to the calling screen instead of leaving
        // the activity.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.settings_container, fragment)
                .addToBackStack(null)
                .commit();

        // Returning true tells the preference framework this activity has handled the navigation,
        // so it does none of its own.
        return true;


    }


    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {

        // Only results for request code 1000 are handled; other codes are ignored. The two arrays
        // are index-aligned, so entry i of grantResults belongs to permissions[i].
        if (requestCode == 1000) {

            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];

                // Granted permissions produce no message; each denied one produces one long toast.
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    // True when the user denied but can still be asked again. False after "never
                    // ask again", so the user is sent to the system settings instead.
                    if (shouldShowRequestPermissionRationale(permission)) {
                        Toast.makeText(this, "When using the current location setting, thhe app needs background location access but was denied access. Please try again and grant access (all the time).", Toast.LENGTH_LONG).show();
                    } else {
                        // user denied flagging "NEVER ASK AGAIN"
                        Toast.makeText(this, "When using the current location setting, the app needs background location access but was denied access. Please go the the app settings and allow location access all the time, or switch off the current location feature for this widget.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Up is routed through the back dispatcher. On a sub-screen this pops the back stack to the
     * calling screen; on the root screen it finishes the activity unless a registered callback
     * handles it.
     */
    @Override
    public boolean onSupportNavigateUp() {
        getOnBackPressedDispatcher().onBackPressed();
        return true; // Return true to indicate the event was handled
    }


    /**
     * Stores the intent's "setting_new" flag, which is false when the extra is absent. It only
     * updates the field and does not touch the view model or any fragment.
     */
    public void updateScreenOnePreferences(Intent intent) {

        fragmentDataSettingNew = intent.getBooleanExtra("setting_new", false);

    }
}
