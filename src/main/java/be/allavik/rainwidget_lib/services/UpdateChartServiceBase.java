/*
 * Rebuilds one meteogram home-screen widget per queued job. onHandleWork reads that widget's
 * settings from the default shared preferences, under keys suffixed with its appWidgetId, and
 * picks a forecast service from the stored data-source number. It fetches forecasts with retries,
 * falls back to Java-serialized copies in the cache directory, converts units and fills
 * RemoteViews, which it pushes through AppWidgetManager. getChartAsBitmap renders an AChartEngine
 * combined chart off-screen and paints UV bars, wind vanes, icons and badges onto the bitmap. It
 * also adds up the precipitation sums and temperature extremes that the title and notification
 * text read, so the chart must be built first.
 */
package be.allavik.rainwidget_lib.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import be.allavik.location.service.geonames.GeonamesLocationService;
import be.allavik.location.service.google.geocodeapi.GoogleGeocodeAPI;
import be.allavik.rainwidget_lib.MoonPhaseIconMapper;
import be.allavik.rainwidget_lib.R;
import be.allavik.rainwidget_lib.WeatherIconMapper;
import be.allavik.rainwidget_lib.WeatherIconMapperHelper;
import be.allavik.rainwidget_lib.WeatherWidgetProviderTemp;
import be.allavik.rainwidget_lib.WeatherWidgetProviderTempBig;
import be.allavik.rainwidget_lib.exceptions.ChartBuilderException;
import be.allavik.rainwidget_lib.ui.ConfigLineThicknessActivity;
import be.allavik.rainwidget_lib.ui.ConfigPreferencesUnitsFragment;
import be.allavik.rainwidget_lib.ui.ConfigWidgetActivity;
import be.allavik.rainwidget_lib.ui.ConfigWidgetActivityBig;
import be.allavik.rainwidget_lib.ui.DetailsActivity;
import be.allavik.rainwidget_lib.ui.util.TemperatureColorUtils;
import be.allavik.rainwidget_lib.ui.util.UVIndexColorUtils;
import be.allavik.weather.business.MoonPhase;
import be.allavik.weather.business.WeatherForecastLocation;
import be.allavik.weather.business.WindObservation;
import be.allavik.weather.business.util.WeatherForecastUtil;
import be.allavik.weather.business.yr.LongTermForecast;
import be.allavik.weather.business.yr.WeatherForecast;
import be.allavik.weather.business.yr.WeatherForecastModelRun;
import be.allavik.weather.business.yr.WeatherForecastYR;
import be.allavik.weather.exceptions.WeatherServiceOfflineException;
import be.allavik.weather.service.WeatherForecastService;
import be.allavik.weather.service.forecastio.ForecastIOWeatherService;
import be.allavik.weather.service.noaa.NOAAWeatherService;
import be.allavik.weather.service.openweathermap.OpenWeatherMapWeatherService;
import be.allavik.weather.service.yr.YRForecastLocationService;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Runs as a JobIntentService, so onHandleWork executes on a background worker and may block on
 * network calls and sleeps. It also registers itself as the billing client's purchase listener,
 * whose callback is empty. Settings and results live in instance fields, so a job handled by the
 * same instance starts with the previous job's values until onHandleWork overwrites them; the
 * precipitation sums are reset explicitly at the start of each run.
 */
public class UpdateChartServiceBase extends JobIntentService implements PurchasesUpdatedListener {
    private static final String TAG = "UpdateChartServiceBase";
    // defaults
    private static final String DEFAULT_YRLOCATIONSTRING = "Belgium/Brussels/Brussels";
    private static final String DEFAULT_TITLELOCATIONSTRING = "Brussels (Belgium)";
    /**
     * Number of icon slots the chart width is split into when forecasts are one hour apart; with
     * other step sizes the icon width follows the step instead.
     */
    private static final int NUMBER_OF_WEATHER_ICONS = 12;
    /**
     * Together with the wait period below, the retry loop in onHandleWork makes at most five fetch
     * attempts about five seconds apart, so a failing source can hold the worker for roughly 25
     * seconds before the cache is used.
     */
    private final static int NUMBER_OF_CONNECTION_TRIES = 5;
    private final static int WAIT_PERIOD_BETWEEN_CONNECTION_TRIES = 5000;
    /**
     * Zero-pads to two digits, for example 7 becomes "07"; used for hours, minutes, days and
     * months in the sunrise text, the x-axis labels and the model-run date.
     */
    protected static DecimalFormat decimalHourformat = new DecimalFormat("00");
    protected static DecimalFormat decimalPrecipformat = new DecimalFormat("0.0");
    /**
     * Drops a trailing zero decimal: 12.0 prints as "12" and 4.5 as "4.5"; used for the wind speed
     * tick labels and the precipitation axis maximum.
     */
    protected static DecimalFormat decimalWindspeedformat = new DecimalFormat("0.#");
    /**
     * The two possible values of numberOfPrecip, the number of hourly slots across the x axis; the
     * 48-hour setting also thins the x labels and weather icons.
     */
    protected final static int NUMBER_OF_PRECIP_48H = 48;
    protected final static int NUMBER_OF_PRECIP_24H = 24;
    /**
     * Width-to-height ratio of the chart. It sets the height of both the background bitmap and the
     * rendered chart frame, and it rescales icons when a custom ratio is used. 3.5 is only the
     * starting value; onHandleWork replaces it from the grid dimensions or the custom ratio
     * preference.
     */
    private double chartRatio = 3.5;
    protected int appWidgetId;
    /**
     * A value of 1 selects the fixed320dp variants of the four widget layouts; any other value
     * selects the regular ones.
     */
    private int fixedWidth;
    protected boolean useMM;
    protected boolean useMetrics;
    private int windSpeedUnit;
    private int pressureUnit;
    /**
     * Running totals of per-slot precipitation and maximum precipitation. They are added up while
     * getChartAsBitmap builds the bar series and read afterwards by the chart title and the
     * new-forecast notification; initPrecipValues sets both to zero at the start of every run.
     */
    private double sumPrecip;
    private double sumPrecipMax;
    /**
     * Top of the precipitation axis (scale 0), in millimetres or inches depending on useMM; it
     * comes from a preference, not from the data.
     */
    private double maxPrecipValue;
    /**
     * Top of the wind speed axis in the chosen wind unit; the five tick labels divide it into
     * quarters.
     */
    private int maxWindspeedValue;
    /**
     * Icon scale relative to 0.3, the value at which icons keep their bitmap size;
     * getChartAsBitmap snaps anything from 0.2 to 0.4 to 0.3 before scaling.
     */
    private float weatherIconScale;
    private boolean weatherIconsTemperature;
    private int updateInterval;
    private boolean autoScaleTemp;
    private boolean autoScaleIncludeDewPoint;
    private int customMinTemp;
    private int customMaxTemp;
    boolean useCustomRatio;
    private int tempBadgesColor;
    private float tempThickness;
    private float pressureThickness;
    private float winddirectionThickness;
    private float windspeedThickness;
    private float humidityThickness;
    private float dewpointThickness;
    private int tempLineStyle;
    private int pressureLineStyle;
    private int winddirectionLineStyle;
    private int windspeedLineStyle;
    private int humidityLineStyle;
    private int dewpointLineStyle;
    private int tempLineStylePoint;
    private int pressureLineStylePoint;
    private int winddirectionLineStylePoint;
    private int windspeedLineStylePoint;
    private int humidityLineStylePoint;
    private int dewpointLineStylePoint;

    private boolean tempBadgesNoDecimals;
    private float tempBadgeSize;
    private boolean tempBadges;
    private boolean showCurrentFeelLikeTemperature;
    private double currentFeelLikeTemperature;
    private boolean expandMeteogram;
    private boolean unitWindSpeedTitleInBft;
    private String locationTitleDescription;
    private boolean showLocation;
    protected boolean showGrayMoonIcons;
    private boolean showPrecipitationInTitle;
    private boolean showTemperatureInTitle;
    private boolean showPressureInTitle;
    private boolean showWindInTitle;
    private boolean showGrid;
    private boolean showHourIn24HFormat;
    private boolean showDayFirstFormat;
    private boolean showUVIndexOnChart;
    private boolean buildBigWidget;
    protected Class configurationClass;
    private boolean prefNotifyNew;
    private boolean activateClickZones;
    private boolean activateForecastDetailClickZone;
    private double notificationMinTemp;
    private double notificationMaxTemp;
    /**
     * Set when the drawn forecasts come from the cache files rather than a fresh fetch; the title
     * then gets a trailing " -" marker.
     */
    private boolean usedCacheForForecasts = false;

    /**
     * Stored data-source number: 0 selects the YR service, 1 forecast.io, 2 OpenWeatherMap for
     * small widgets, and 3 NOAA. Several places branch on it. Only 0 drives new-forecast
     * notifications, 1 and 2 disable the model and altitude title parts, 3 shifts forecast times,
     * and 1 requires a forecast for every slot.
     */
    protected int forecastDataModel;

    /**
     * Location's offset from UTC in hours, read from the TZ preference and replaced by the stored
     * time zone's or the device's current offset when available. Forecast hours, sun hours and
     * x-axis labels add it as whole hours; the model-run time adds it in minutes.
     */
    protected float locationUTCOffset;
    private boolean showDewPoint;
    private boolean showHumidityInTitle;
    private boolean showDewPointInTitle;
    protected int theme;
    private int backgroundColor;
    protected int layoutIdWidget;
    /** Text color of the widget titles and the chart labels */
    protected int textColor;
    private int humidityColor;
    private int dewpointColor;
    private int windspeedColor;
    private int pressureColor;
    private int precipBarColor;
    private int cloudinessColor;
    private int nightStripColor;
    private int dayStripColor;
    /**
     * Forecast entries in time order, one per time step. Index 0 is the first chart slot and
     * supplies the current values shown in the title. After convertToNonMetrics the entries hold
     * values in the user's units.
     */
    protected List<WeatherForecastYR> forecasts;
    protected List<LongTermForecast> longTermForecasts;
    protected WeatherForecast weatherForecast;
    protected List<WeatherForecastYR> forecastsBeforeRemoval;
    protected List<WeatherForecastModelRun> forecastModelRuns;
    protected WeatherForecastLocation forecastLocation;
    /**
     * RemoteViews for this widget; onHandleWork replaces it with a fresh instance several times,
     * and refreshWidget pushes whatever instance it holds at that moment.
     */
    protected RemoteViews updateViews;
    /**
     * Lower and upper bounds of the temperature axis, set in setChartSettings and also reused for
     * the dew point axis, so both curves share one scale.
     */
    private long minPlot;
    private long maxPlot;
    /**
     * Widget size in grid cells for landscape and portrait, read from preferences with a default
     * of 4 by 1; only their ratio matters, through calculateChartRatio.
     */
    int scaleLandscapeWidth;
    int scalePortraitWidth;
    int scaleLandscapeHeight;
    int scalePortraitHeight;

    /**
     * The Android framework creates services through a public no-argument constructor; fields then
     * keep their defaults, and onHandleWork reads buildBigWidget from the intent.
     */
    public UpdateChartServiceBase() {
    }

    /**
     * Lets a subclass pass the big-widget flag and a class; onHandleWork still overwrites
     * buildBigWidget from the ISBIG extra of each intent.
     */
    public UpdateChartServiceBase(boolean buildBigWidget, Class configurationClass) {
        this.buildBigWidget = buildBigWidget;
        this.configurationClass = configurationClass;
    }

    /**
     * Queues work for this base class itself with job id 1, whichever subclass calls it;
     * JobIntentService expects every enqueue for one class to use the same job id.
     */
    public static void enqueueWork(Context context, Intent work) {
        JobIntentService.enqueueWork(context, UpdateChartServiceBase.class, 1, work);
    }

    /**
     * Handles one update for the widget whose appWidgetId is in the extras. The steps run in a
     * fixed order: load settings, show an "Updating..." title, fetch or retry, fall back to the
     * cache and drop past hours, convert units, wire click zones, draw the chart, set title parts,
     * paint the background, push the views and possibly notify. A step that finds no usable data
     * returns early and leaves the widget as last pushed. An InsufficientForecastsException from
     * the chart restarts this method once, with the update interval ignored.
     */
    @Override
    protected void onHandleWork(Intent _intent) {
        Log.d(TAG, "onHandleWork: arriving in onHandleWork...");
        // The ISBIG extra decides the big or small variant for this run, whatever the constructor
        // received; a missing extra means small.
        buildBigWidget = _intent.getBooleanExtra("ISBIG", false);

        SharedPreferences chartWidgetPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        Bundle extras = _intent.getExtras();

        // The intent must carry extras; without them this line throws. Every per-widget preference
        // below is read with appWidgetId appended to the key, so EXPANDMETEOGRAM for widget 7 is
        // stored as EXPANDMETEOGRAM7.
        appWidgetId = extras.getInt("appWidgetId");

        expandMeteogram = chartWidgetPreferences.getBoolean("EXPANDMETEOGRAM" + appWidgetId, false);
        weatherIconsTemperature = chartWidgetPreferences.getBoolean("WEATHERICONSTEMP" + appWidgetId, false);

        // values to be used with current location
        boolean useCurrentLocation = extras.getBoolean("useCurrentLocation");
        float currentLatitude;
        float currentLongitude;

        // default latitude and longitude of Brussels
        float prefLatitude = chartWidgetPreferences.getFloat("LAT" + appWidgetId, 50.855595f);
        float prefLongitude = chartWidgetPreferences.getFloat("LON" + appWidgetId, 4.351908f);

        // With useCurrentLocation the coordinates come from the intent's double extras, narrowed
        // to float; otherwise the saved coordinates are used, which default to a fixed city when
        // the widget has none.
        currentLatitude = useCurrentLocation ? (float) extras.getDouble("currentLatitude") : prefLatitude;
        currentLongitude = useCurrentLocation ? (float) extras.getDouble("currentLongitude") : prefLongitude;

        // A time zone id is looked up online only for saved locations that have none yet. An empty
        // answer is not stored, so the next run tries again; a found id is saved and then picked
        // up below when the offset is computed.
        String timeZoneIdfromPrefs = chartWidgetPreferences.getString("TIMEZONE_ID" + appWidgetId, "");
        if (timeZoneIdfromPrefs.compareTo("") == 0 && !useCurrentLocation) {
            String timezoneId = getTimeZoneIdByGeonames(prefLatitude, prefLongitude);
            if (timezoneId.compareTo("") != 0) {
                SharedPreferences.Editor editor = chartWidgetPreferences.edit();
                editor.putString("TIMEZONE_ID" + appWidgetId, timezoneId);
                editor.commit();
            }
        }


        forecastDataModel = chartWidgetPreferences.getInt("DATASOURCE" + appWidgetId, 0);

        if (forecastDataModel == 1) {
            boolean hasBoughtForecastIO = chartWidgetPreferences.getBoolean("BOUGHT_FORECASTIO", false);
            // the purchase is currently not enforced
            hasBoughtForecastIO = true;
            if (!hasBoughtForecastIO) {
                forecastDataModel = 0;
                SharedPreferences.Editor editor = chartWidgetPreferences.edit();
                editor.putInt("DATASOURCE" + appWidgetId, 0);
                editor.putInt("DATASOURCE", 0);
                editor.commit();
            }
        }

        String locationTitle = chartWidgetPreferences.getString("LOC" + appWidgetId, DEFAULT_YRLOCATIONSTRING);

        locationTitleDescription = chartWidgetPreferences.getString("LOCTITLEDESCR" + appWidgetId, DEFAULT_TITLELOCATIONSTRING);

        boolean showWeatherIcons = chartWidgetPreferences.getBoolean("WEATHERSYBMOLS" + appWidgetId, true);
        boolean drawBorder = chartWidgetPreferences.getBoolean("BORDER" + appWidgetId, false);
        // The model-run title and, below, the altitude suffix are forced off for data sources 1
        // and 2, whatever the preference says.
        boolean showModel = forecastDataModel != 1 && forecastDataModel != 2 ? chartWidgetPreferences.getBoolean("SHOWMODEL" + appWidgetId, false) : false;
        boolean showPressure = chartWidgetPreferences.getBoolean("PRESSURE" + appWidgetId, false);
        // 0 hides the cloud series, 1 plots the cloudiness percentage and 2 plots 100 minus it;
        // getNumberOfScales and getChartAsBitmap treat any other value as off.
        int showClouds = chartWidgetPreferences.getInt("SHOWCLOUDS" + appWidgetId, 0);
        boolean showWindDirections = chartWidgetPreferences.getBoolean("WINDDIRECTIONS" + appWidgetId, false);
        boolean showWindSpeeds = chartWidgetPreferences.getBoolean("WINDSPEED" + appWidgetId, false);
        // The vanes are drawn on the wind speed line from the wind directions, so they need both;
        // settings stored before the settings screen enforced this can have them on alone.
        boolean showWindVane = showWindDirections && showWindSpeeds && chartWidgetPreferences.getBoolean("WINDVANE" + appWidgetId, false);
        boolean showHumidity = chartWidgetPreferences.getBoolean("HUMIDITY" + appWidgetId, false);
        showDewPoint = chartWidgetPreferences.getBoolean("DEWPOINT" + appWidgetId, false);
        showUVIndexOnChart = chartWidgetPreferences.getBoolean("UVINDEX_ON_CHART" + appWidgetId, false);
        boolean showMoonPhase = chartWidgetPreferences.getBoolean("TITLE_MOON_PHASE" + appWidgetId, false);
        boolean showUVIndexInTitle = chartWidgetPreferences.getBoolean("TITLE_UVINDEX" + appWidgetId, false);
        boolean showSunriseSunsetInTitle = chartWidgetPreferences.getBoolean("SUN_TITLE" + appWidgetId, false);

        // Night and day strips each need both the master DAYNIGHT switch and their own switch.
        boolean showDayNightStrips = chartWidgetPreferences.getBoolean("DAYNIGHT" + appWidgetId, false);
        boolean showHideCloudinessDuringNight = chartWidgetPreferences.getBoolean("HIDECLOUDINESSDURINGNIGHT" + appWidgetId, false);
        boolean showNightStrip = false;
        if (showDayNightStrips && chartWidgetPreferences.getBoolean("NIGHTSTRIP" + appWidgetId, false))
            showNightStrip = true;

        boolean showDayStrip = false;
        if (showDayNightStrips && chartWidgetPreferences.getBoolean("DAYSTRIP" + appWidgetId, false))
            showDayStrip = true;

        boolean showLocationAlt = forecastDataModel != 1 && forecastDataModel != 2 ? chartWidgetPreferences.getBoolean("LOCATION_ALT" + appWidgetId, false) : false;
        showLocation = chartWidgetPreferences.getBoolean("LOCATION_NAME" + appWidgetId, true);
        boolean showWidgetTypeInTitle = chartWidgetPreferences.getBoolean("WIDGET_TYPE" + appWidgetId, true);
        useCustomRatio = chartWidgetPreferences.getBoolean("USECUSTOMRATIO" + appWidgetId, false);
        useMetrics = chartWidgetPreferences.getBoolean("USE_METR" + appWidgetId, true);
        autoScaleTemp = chartWidgetPreferences.getBoolean("AUTO_SCALE_TEMP" + appWidgetId, true);
        autoScaleIncludeDewPoint = chartWidgetPreferences.getBoolean("AUTO_SCALE_INCLUDE_DEWPOINT" + appWidgetId, true);
        customMinTemp = chartWidgetPreferences.getInt("CUSTOM_MIN_TEMP" + appWidgetId, 0);
        customMaxTemp = chartWidgetPreferences.getInt("CUSTOM_MAX_TEMP" + appWidgetId, 28);
        useMM = chartWidgetPreferences.getBoolean("UNITMM" + appWidgetId, true);
        windSpeedUnit = chartWidgetPreferences.getInt("WINDSPEEDUNIT" + appWidgetId, 0);
        pressureUnit = chartWidgetPreferences.getInt("PRESSUREUNIT" + appWidgetId, 0);
        updateInterval = chartWidgetPreferences.getInt("UPDATEINTERVAL" + appWidgetId, 0);
        showPrecipitationInTitle = chartWidgetPreferences.getBoolean("TITLE_PRECIPITATION" + appWidgetId, true);
        showTemperatureInTitle = chartWidgetPreferences.getBoolean("TITLE_TEMPERATURE" + appWidgetId, false);
        showPressureInTitle = chartWidgetPreferences.getBoolean("TITLE_PRESSURE" + appWidgetId, false);
        showWindInTitle = chartWidgetPreferences.getBoolean("TITLE_WIND" + appWidgetId, false);
        showHumidityInTitle = chartWidgetPreferences.getBoolean("TITLE_HUMIDITY" + appWidgetId, false);
        showDewPointInTitle = chartWidgetPreferences.getBoolean("TITLE_DEWPOINT" + appWidgetId, false);
        unitWindSpeedTitleInBft = chartWidgetPreferences.getBoolean("UNITTITLEWINDBFT" + appWidgetId, false);
        showHourIn24HFormat = chartWidgetPreferences.getBoolean("HOUR24H" + appWidgetId, true);
        showDayFirstFormat = chartWidgetPreferences.getBoolean("DAYFORMAT" + appWidgetId, true);
        showGrid = chartWidgetPreferences.getBoolean("SHOWGRID" + appWidgetId, true);
        fixedWidth = chartWidgetPreferences.getInt("FIXEDWIDTH" + appWidgetId, 0);
        prefNotifyNew = chartWidgetPreferences.getBoolean("NOTIFYNEW" + appWidgetId, false);
        activateClickZones = chartWidgetPreferences.getBoolean("ACTIVATECLICKZONES" + appWidgetId, false);
        activateForecastDetailClickZone = chartWidgetPreferences.getBoolean("ACTIVATEFORECASTDETAILCLICKZONE" + appWidgetId, false);
        // The default precipitation axis top is the resource integer in millimetres, or that value
        // times 0.0394 in inches; for instance, a resource value of 10 would give 0.394. A stored
        // value is used as is.
        maxPrecipValue = chartWidgetPreferences.getFloat("MAX_PRECIP" + appWidgetId, useMM ? getResources().getInteger(R.integer.defaultMaxPrecipitation) : (float) (getResources().getInteger(R.integer.defaultMaxPrecipitation) * 0.0394));
        // The default wind axis top is 20 m/s converted into the selected unit and truncated to an
        // int.
        maxWindspeedValue = chartWidgetPreferences.getInt("MAX_WINDSPEED" + appWidgetId, (int) WindObservation.convertWindSpeedInMeterPerSecondToOtherUnit(20, windSpeedUnit));
        tempThickness = chartWidgetPreferences.getFloat("TEMP_THICKNESSV2" + appWidgetId, 0.25f);
        pressureThickness = chartWidgetPreferences.getFloat("PRESSURE_THICKNESSV2" + appWidgetId, 0.25f);
        winddirectionThickness = chartWidgetPreferences.getFloat("WINDDIRECTION_THICKNESSV2" + appWidgetId, 0.25f);
        windspeedThickness = chartWidgetPreferences.getFloat("WINDSPEED_THICKNESSV2" + appWidgetId, 0.25f);
        humidityThickness = chartWidgetPreferences.getFloat("HUMIDITY_THICKNESSV2" + appWidgetId, 0.25f);
        dewpointThickness = chartWidgetPreferences.getFloat("DEWPOINT_THICKNESSV2" + appWidgetId, 0.25f);
        // Line and point style codes are passed unchanged to ConfigLineThicknessActivity, which
        // turns them into strokes and point styles; the temperature line gets zero width when its
        // style equals LINE_STYLE_NONE.
        tempLineStyle = chartWidgetPreferences.getInt("TEMP_LINE_STYLE" + appWidgetId, 10);
        pressureLineStyle = chartWidgetPreferences.getInt("PRESSURE_LINE_STYLE" + appWidgetId, 10);
        winddirectionLineStyle = chartWidgetPreferences.getInt("WINDDIRECTION_LINE_STYLE" + appWidgetId, 30);
        windspeedLineStyle = chartWidgetPreferences.getInt("WINDSPEED_LINE_STYLE" + appWidgetId, 10);
        humidityLineStyle = chartWidgetPreferences.getInt("HUMIDITY_LINE_STYLE" + appWidgetId, 10);
        dewpointLineStyle = chartWidgetPreferences.getInt("DEWPOINT_LINE_STYLE" + appWidgetId, 20);
        tempLineStylePoint = chartWidgetPreferences.getInt("TEMP_LINE_STYLE_POINT" + appWidgetId, 0);
        pressureLineStylePoint = chartWidgetPreferences.getInt("PRESSURE_LINE_STYLE_POINT" + appWidgetId, 0);
        winddirectionLineStylePoint = chartWidgetPreferences.getInt("WINDDIRECTION_LINE_STYLE_POINT" + appWidgetId, 0);
        windspeedLineStylePoint = chartWidgetPreferences.getInt("WINDSPEED_LINE_STYLE_POINT" + appWidgetId, 0);
        humidityLineStylePoint = chartWidgetPreferences.getInt("HUMIDITY_LINE_STYLE_POINT" + appWidgetId, 0);
        dewpointLineStylePoint = chartWidgetPreferences.getInt("DEWPOINT_LINE_STYLE_POINT" + appWidgetId, 0);
        tempBadges = chartWidgetPreferences.getBoolean("TEMP_BADGES" + appWidgetId, false);
        tempBadgesNoDecimals = chartWidgetPreferences.getBoolean("TEMP_BADGES_NO_DECIMALS" + appWidgetId, false);
        tempBadgesColor = chartWidgetPreferences.getInt("TEMP_BADGES_COLOR" + appWidgetId, 0);
        tempBadgeSize = chartWidgetPreferences.getFloat("TEMP_BADGES_SIZEV2" + appWidgetId, 0.25f);
        showGrayMoonIcons = chartWidgetPreferences.getBoolean("SHOW_GRAY_MOON_ICONS" + appWidgetId, false);
        theme = chartWidgetPreferences.getInt("WEATHER_ICON_THEME" + appWidgetId, 0);
        weatherIconScale = chartWidgetPreferences.getFloat("WEATHER_ICON_SCALEV2" + appWidgetId, 0.3f);
        // portrait scalePortraitWidth and height
        scalePortraitWidth = chartWidgetPreferences.getInt("DIM_PORTRAIT_WIDTH" + appWidgetId, 4);
        scalePortraitHeight = chartWidgetPreferences.getInt("DIM_PORTRAIT_HEIGHT" + appWidgetId, 1);
        // landscape scalePortraitWidth and height
        scaleLandscapeWidth = chartWidgetPreferences.getInt("DIM_LANDSCAPE_WIDTH" + appWidgetId, 4);
        scaleLandscapeHeight = chartWidgetPreferences.getInt("DIM_LANDSCAPE_HEIGHT" + appWidgetId, 1);
        // Portrait ratios apply when the device is in portrait or the widget forces portrait mode.
        // With the default 4 by 1 cells this gives 3.5 in portrait and 4.5 in landscape; a custom
        // ratio preference then overrides either.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT || chartWidgetPreferences.getBoolean("PORTRAIT_MODE" + appWidgetId, false)) {
            chartRatio = calculateChartRatio(scalePortraitWidth, scalePortraitHeight, true);
            if (scalePortraitWidth == 4 && scalePortraitHeight == 1)
                ;
        } else {
            chartRatio = calculateChartRatio(scaleLandscapeWidth, scaleLandscapeHeight, false);
            if (scaleLandscapeWidth == 4 && scaleLandscapeHeight == 1)
                ;
        }
        if (useCustomRatio) {
            chartRatio = chartWidgetPreferences.getFloat("DIM_CUSTOMRATIO" + appWidgetId, 3.5f);
        }
        // The layout depends on buildBigWidget, expandMeteogram and fixedWidth, so those must be
        // read before this call; a zero id ends the run before anything is shown.
        layoutIdWidget = getWidgetLayout();

        if (layoutIdWidget == 0) return;

        // This class never writes the title text view when the meteogram is expanded, so the
        // "Updating..." placeholder is set only otherwise; it stays until the retry loop or the
        // final views replace it.
        updateViews = new RemoteViews(getApplicationContext().getPackageName(), layoutIdWidget);
        if (!expandMeteogram) {
            updateViews.setTextViewText(R.id.chartImageTitleTextView, "Updating...");
            AppWidgetManager.getInstance(getApplicationContext()).updateAppWidget(appWidgetId, updateViews);
        }

        // NBRPRECIP switches the chart span between 48 and 24 hourly slots; the span text in the
        // header shows the same number.
        if (chartWidgetPreferences.getBoolean("NBRPRECIP" + appWidgetId, false))
            numberOfPrecip = NUMBER_OF_PRECIP_48H;
        else
            numberOfPrecip = NUMBER_OF_PRECIP_24H;

        // The TZ preference is only the fallback; a stored time zone id wins and yields its
        // current offset, daylight saving included. The division happens on ints, so the offset is
        // truncated to whole hours before rounding: a +5:30 zone gives 19800000 / 3600000 = 5.
        locationUTCOffset = chartWidgetPreferences.getFloat("TZ" + appWidgetId, 0);

        String timezoneId = chartWidgetPreferences.getString("TIMEZONE_ID" + appWidgetId, "");
        if (timezoneId.compareTo("") != 0)
            locationUTCOffset = Math.round(TimeZone.getTimeZone(timezoneId).getOffset(System.currentTimeMillis()) / (60 * 60 * 1000));

        // fetch chart preferences
        Resources resources = getResources();
        // Colours fall back to resource integers. The wind speed colour defaults to the
        // precipitation bar colour instead, and it also tints the wind vane arrows.
        precipBarColor = chartWidgetPreferences.getInt("PRECIPCOL" + appWidgetId, resources.getInteger(R.integer.COLOR_PRECIP_DEFAULT));
        backgroundColor = chartWidgetPreferences.getInt("BGCOL" + appWidgetId, resources.getInteger(R.integer.COLOR_BACKGROUND_DEFAULT));
        textColor = chartWidgetPreferences.getInt("TXCOL" + appWidgetId, resources.getInteger(R.integer.COLOR_TEXT_DEFAULT));
        windspeedColor = chartWidgetPreferences.getInt("WINDSPEEDCOL" + appWidgetId, precipBarColor);
        pressureColor = chartWidgetPreferences.getInt("PRESSURECOL" + appWidgetId, resources.getInteger(R.integer.COLOR_PRESSURE_DEFAULT));
        humidityColor = chartWidgetPreferences.getInt("HUMIDITYCOL" + appWidgetId, resources.getInteger(R.integer.COLOR_HUMIDITY_DEFAULT));
        dewpointColor = chartWidgetPreferences.getInt("DEWPOINTCOL" + appWidgetId, resources.getInteger(R.integer.COLOR_DEWPOINT_DEFAULT));
        cloudinessColor = chartWidgetPreferences.getInt("CLOUDINESSCOL" + appWidgetId, resources.getInteger(R.integer.COLOR_CLOUDINESS_CLEAR));
        nightStripColor = chartWidgetPreferences.getInt("NIGHTCOLOR" + appWidgetId, resources.getInteger(R.integer.COLOR_NIGHT_DEFAULT));
        dayStripColor = chartWidgetPreferences.getInt("DAYCOLOR" + appWidgetId, resources.getInteger(R.integer.COLOR_DAY_DEFAULT));

        int headingColor = chartWidgetPreferences.getInt("HDCOL" + appWidgetId, resources.getInteger(R.integer.COLOR_HEADING_DEFAULT));

        // The sums are added to inside getChartAsBitmap. Without this reset, a service instance
        // reused for another job, or the restart after InsufficientForecastsException, would carry
        // the previous totals into the title and notification.
        initPrecipValues();


        // A custom altitude is sent to the forecast service only when the default-altitude switch
        // is off; -1 is just the fallback when none was saved.
        boolean useDefaultAltitude = chartWidgetPreferences.getBoolean("DEFAULT_LOC_ALT" + appWidgetId, true);
        int customAltitude = chartWidgetPreferences.getInt("LOC_ALT" + appWidgetId, -1);

        // in case the location name cannot be set, we use the title
        if (
                (locationTitle == null
                        || locationTitle.equalsIgnoreCase(""))
                        && locationTitleDescription.compareTo("") == 0) {

            // Only when both the stored location string and its description are empty does the
            // title fall back: to the default title for a saved location, or to a localized
            // current-location label.
            if (!useCurrentLocation) {
                locationTitleDescription = DEFAULT_TITLELOCATIONSTRING;
            } else {
                locationTitleDescription = resources.getString(R.string.widget_chart_currentLocation);
            }

        }



        // Starts an asynchronous purchase check that later rewrites the BOUGHT_FORECASTIO flag.
        // This run has already read that flag above and does not wait for the answer.
        setupInAppBilling();

        WeatherForecastService weatherForecastService = null;
        // Data sources: 0 YR, 1 forecast.io, 2 OpenWeatherMap for small widgets only (big widgets
        // fall through to YR), 3 NOAA, and any other value YR.
        if (forecastDataModel == 0) {
            weatherForecastService = new YRForecastLocationService();
        } else if (forecastDataModel == 1) {
            weatherForecastService = new ForecastIOWeatherService();
        } else if (forecastDataModel == 2 && !buildBigWidget) {
            weatherForecastService = new OpenWeatherMapWeatherService();
        } else if (forecastDataModel == 3) {
            weatherForecastService = new NOAAWeatherService();
        } else {
            weatherForecastService = new YRForecastLocationService();
        }
        // needsUpdate is true once the configured interval has passed since the last recorded
        // fetch; the IGNORE_UPDATE_INTERVAL extra forces a fetch anyway, as the restart after
        // InsufficientForecastsException does.
        boolean needsUpdate = needsWidgetUpdate();
        Log.d(TAG, "onHandleIntent: IGNORE_UPDATE_INTERVAL" + _intent.getBooleanExtra("IGNORE_UPDATE_INTERVAL", false));
        boolean forceUpdate = _intent.getBooleanExtra("IGNORE_UPDATE_INTERVAL", false);

        // A fetch happens only with a network and a due or forced update. Every other case sets
        // the four data fields to null, which sends the code below into the cache path; so a run
        // that is not due redraws the widget from the cache files instead of calling the service.
        if (isConnected()) {
            if (needsUpdate || forceUpdate) {
                if (useCurrentLocation) {

                    // For the device's own location, the device time zone gives the offset. The
                    // milliseconds are divided as ints, so 7200000 becomes 2 and a half-hour zone
                    // is cut to whole hours; -999 is treated as a marker for no value.
                    int localOffsetMillis = getUTCOffsetForLocalTimezone();
                    if (localOffsetMillis != -999) {
                        locationUTCOffset = Math.round(localOffsetMillis / (60 * 60 * 1000));
                    }

                    currentLatitude = (float) extras.getDouble("currentLatitude");
                    currentLongitude = (float) extras.getDouble("currentLongitude");

                    if (useDefaultAltitude)
                        weatherForecast = weatherForecastService.getWeatherForecast(currentLatitude, currentLongitude, locationUTCOffset);
                    else
                        weatherForecast = weatherForecastService.getWeatherForecast(currentLatitude, currentLongitude, customAltitude, locationUTCOffset);
                    // The place name is looked up from the unrounded double extras. A found name
                    // is marked with a trailing " *"; the sentinel string from
                    // getLocationNameByGeocoder means none was found, and the localized
                    // current-location label is used instead.
                    locationTitle = getLocationNameByGeocoder(_intent.getExtras().getDouble("currentLatitude"), _intent.getExtras().getDouble("currentLongitude"));
                    if (locationTitle.compareTo("geocode_api.location_not_found") != 0)
                        locationTitleDescription = locationTitle + " *";
                    else
                        locationTitleDescription = resources.getString(R.string.widget_chart_currentLocation);
                    // The derived title and offset are saved for this widget, so later runs that
                    // read LOCTITLEDESCR and TZ, including ones without a fresh fetch, show the
                    // same name.
                    SharedPreferences widgetPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor preferenceEditor = widgetPreferences.edit();
                    preferenceEditor.putString("LOCTITLEDESCR" + appWidgetId, locationTitleDescription);
                    preferenceEditor.putFloat("TZ" + appWidgetId, locationUTCOffset);
                    preferenceEditor.commit();
                } else {
                    if (useDefaultAltitude)
                        weatherForecast = weatherForecastService.getWeatherForecast(prefLatitude, prefLongitude, locationUTCOffset);
                    else
                        weatherForecast = weatherForecastService.getWeatherForecast(prefLatitude, prefLongitude, customAltitude, locationUTCOffset);
                }
                if (forecastDataModel == 3) {
                    // NOAA forecasts are shifted back by the location's UTC offset
                    if (weatherForecast.getForecasts() != null)
                        expressForecastsInUTC(weatherForecast.getForecasts());
                }
                forecasts = weatherForecast.getForecasts();
                longTermForecasts = weatherForecast.getLongTermForecasts();
                forecastLocation = weatherForecast.getForecastLocation();
                forecastModelRuns = weatherForecast.getForecastModelRuns();
            } else {
                // not a forced update and no need to update
                forecasts = null;
                longTermForecasts = null;
                forecastLocation = null;
                forecastModelRuns = null;
            }
        } else {
            forecasts = null;
            longTermForecasts = null;
            forecastLocation = null;
            forecastModelRuns = null;
        }

        usedCacheForForecasts = false;

        boolean isNew = false;

        // No usable forecast yet: either the first fetch returned nothing or no fetch was made. A
        // fresh RemoteViews is built, so the error text in the retry loop is shown on an otherwise
        // empty layout.
        if (forecasts == null || forecasts.size() == 0) {
            updateViews = new RemoteViews(getApplicationContext().getPackageName(), layoutIdWidget);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());

            int trycounter = 0;
            // Retries only while the network is up and the update is due or forced, at most
            // NUMBER_OF_CONNECTION_TRIES times. Each pass shows the connection error with its
            // attempt number, for example "(1)", sleeps five seconds and fetches again; the check
            // at the top of the next pass ends the loop once a non-empty list arrives. When the
            // update was not due, the loop does not run at all.
            while (isConnected() && (needsUpdate || _intent.getBooleanExtra("IGNORE_UPDATE_INTERVAL", false)) && trycounter < NUMBER_OF_CONNECTION_TRIES) {

                if (forecasts != null && forecasts.size() != 0) {
                    break;
                }
                String errorConnection = getResources().getString(R.string.widget_chart_errorconnection);
                if (!expandMeteogram)
                    updateViews.setTextViewText(R.id.chartImageTitleTextView, errorConnection + " " + "(" + (trycounter + 1) + ")");
                appWidgetManager.updateAppWidget(appWidgetId, updateViews);

                SystemClock.sleep(WAIT_PERIOD_BETWEEN_CONNECTION_TRIES);

                if (useCurrentLocation) {

                    currentLatitude = (float) extras.getDouble("currentLatitude");
                    currentLongitude = (float) extras.getDouble("currentLongitude");
                    if (useDefaultAltitude)
                        weatherForecast = weatherForecastService.getWeatherForecast(currentLatitude, currentLongitude, locationUTCOffset);
                    else
                        weatherForecast = weatherForecastService.getWeatherForecast(currentLatitude, currentLongitude, customAltitude, locationUTCOffset);

                    int local_locationUTCOffset = getUTCOffsetForLocalTimezone();
                    if (local_locationUTCOffset != -999) {
                        locationUTCOffset = Math.round(local_locationUTCOffset / (60 * 60 * 1000));
                    }

                } else {
                    if (useDefaultAltitude)
                        weatherForecast = weatherForecastService.getWeatherForecast(prefLatitude, prefLongitude, locationUTCOffset);
                    else
                        weatherForecast = weatherForecastService.getWeatherForecast(prefLatitude, prefLongitude, customAltitude, locationUTCOffset);
                }
                if (forecastDataModel == 3) {
                    // NOAA forecasts are shifted back by the location's UTC offset
                    if (weatherForecast.getForecasts() != null)
                        expressForecastsInUTC(weatherForecast.getForecasts());
                }
                forecasts = weatherForecast.getForecasts();
                longTermForecasts = weatherForecast.getLongTermForecasts();
                forecastLocation = weatherForecast.getForecastLocation();
                forecastModelRuns = weatherForecast.getForecastModelRuns();
                trycounter++;
            }

            // Only the cached forecast list decides whether the cache is usable; the long-term
            // list, location and model runs are taken as read, even when null. With no cached list
            // the widget keeps whatever was last pushed, which may be the connection error text.
            if (forecasts == null || forecasts.size() == 0) {
                // use cache
                List<WeatherForecastYR> cachedForecastYR = getForecastsInCache(appWidgetId);
                List<LongTermForecast> cachedLongTermForecast = getLongTermForecastsInCache(appWidgetId);
                WeatherForecastLocation cachedForecastLocation = getForecastLocationInCache(appWidgetId);
                List<WeatherForecastModelRun> modelRunsInCache = getForecastModelRunsInCache(appWidgetId);
                if (cachedForecastYR != null && cachedForecastYR.size() > 0) {
                    forecasts = cachedForecastYR;
                    longTermForecasts = cachedLongTermForecast;
                    forecastLocation = cachedForecastLocation;
                    forecastModelRuns = modelRunsInCache;
                    usedCacheForForecasts = true;
                    forecastsBeforeRemoval = cachedForecastYR;
                } else {
                    // the widget was unable to retrieve a forecast from the weather service or
                    // from the cache so we return at this point.
                    return;
                }
                // Both calendars use GMT, so the whole-hour counts since the epoch compare
                // directly. For example, with a cached first forecast at 09:00 and the current
                // time 11:20, the entries for 09:00 and 10:00 are removed and 11:00 becomes the
                // first slot.
                Calendar gmtRightNow = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                Calendar gmtForecastTime = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

                gmtForecastTime.setTimeInMillis(forecasts.get(0).getForecastTime().getTimeInMillis());

                // drop the cached forecasts of the hours before the current one (whole GMT hours
                // since the epoch); the chart needs two forecasts, so with fewer left it returns
                while (gmtForecastTime.getTimeInMillis() / DateUtils.HOUR_IN_MILLIS < gmtRightNow.getTimeInMillis() / DateUtils.HOUR_IN_MILLIS) {
                    forecasts.remove(0);
                    if (forecasts.size() < 2)
                        return;
                    gmtForecastTime.setTimeInMillis(forecasts.get(0).getForecastTime().getTimeInMillis());
                }
            } else if (isNewForecast(weatherForecast)) {
                isNew = true;
            }
        } else {
            // The new-forecast check must run before saving, because isNewForecast compares
            // against the model runs in the cache file that the save below overwrites. The update
            // time is recorded only here, after fresh data, so cache-only runs do not push back
            // the next fetch.
            if (isNewForecast(weatherForecast)) {
                isNew = true;
            }
            saveForecastsInCache(forecasts, longTermForecasts, weatherForecast.getForecastLocation(), weatherForecast.getForecastModelRuns(), appWidgetId);
            registerCurrentUpdateTimeAsPreference();
        }

        // Both lines read the first forecast before convertToNonMetrics, so the 10-degree limit
        // and the feel-like calculation work in Celsius; convertToNonMetrics then converts the
        // feel-like value along with the list.
        showCurrentFeelLikeTemperature = chartWidgetPreferences.getBoolean("FEELLIKE_TEMP" + appWidgetId, false) && forecasts.get(0).getTemperature() <= 10;
        currentFeelLikeTemperature = WeatherForecastUtil.calculateFeelLikeTemperature(forecasts.get(0));

        // Converts the forecast objects in place. The cache file was written earlier from the same
        // objects, so cached data stay in metric units and are converted again on each later run
        // that uses them.
        convertToNonMetrics(forecasts);

        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();
        // The chart size comes from the global WINDOW_WIDTH and WINDOW_HEIGHT preferences, which
        // are not per widget, with the default display's size as fallback.
        int windowWidth = chartWidgetPreferences.getInt("WINDOW_WIDTH", display.getWidth());
        int windowHeight = chartWidgetPreferences.getInt("WINDOW_HEIGHT", display.getHeight());

        // setup Intents
        Intent configIntent = new Intent(getApplicationContext(), (_intent.getIntExtra("WIDGETTYPE", 0) == 0 ? ConfigWidgetActivity.class : ConfigWidgetActivityBig.class));
        // WIDGETTYPE 0 opens the small-widget configuration screen; any other value opens the big
        // one.
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        Log.d(TAG, "onHandleWork: configIntent = " + _intent.getIntExtra("WIDGETTYPE", 0));

        // The details screen receives the already converted forecast list together with the unit
        // settings. The sun extras sit in a try block because forecastLocation or its sun times
        // can be null, for example when read from the cache; the screen then gets no sun extras.
        Intent detailActivityIntent = new Intent(getApplicationContext(), DetailsActivity.class);
        detailActivityIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        detailActivityIntent.putExtra("forecast", (Serializable) forecasts);
        detailActivityIntent.putExtra("utcOffset", (int) Math.floor(locationUTCOffset));
        try {
            detailActivityIntent.putExtra("sunriseHour", getLocalSunHour(forecastLocation.getSunRise()));
            detailActivityIntent.putExtra("sunsetHour", getLocalSunHour(forecastLocation.getSunSet()));
            detailActivityIntent.putExtra("sunriseMinute", forecastLocation.getSunRise().get(Calendar.MINUTE));
            detailActivityIntent.putExtra("sunsetMinute", forecastLocation.getSunSet().get(Calendar.MINUTE));
        } catch (Exception e) {
            e.printStackTrace();
        }
        detailActivityIntent.putExtra("useMM", useMM);
        detailActivityIntent.putExtra("useMetrics", useMetrics);
        detailActivityIntent.putExtra("windspeedUnit", windSpeedUnit);
        detailActivityIntent.putExtra("pressureUnit", pressureUnit);
        detailActivityIntent.putExtra("showDewPoint", showDewPoint);
        detailActivityIntent.putExtra("theme", theme);
        detailActivityIntent.putExtra("show24H", showHourIn24HFormat);
        detailActivityIntent.putExtra("isLongTermWidget", false);
        detailActivityIntent.putExtra("forecastLocation", locationTitleDescription);


        // A fresh RemoteViews drops the "Updating..." and error texts before the final content is
        // set.
        updateViews = new RemoteViews(getApplicationContext().getPackageName(), layoutIdWidget);
        PendingIntent configPendingIntent = null;


        // Every PendingIntent here uses appWidgetId as request code, so each widget gets its own,
        // and FLAG_UPDATE_CURRENT refreshes the extras of an existing one. From Android 12 (API
        // 31) a mutability flag is mandatory, hence FLAG_IMMUTABLE on those versions. The
        // TOGGLE_24H and REFRESH actions keep the two broadcasts apart, because intents that
        // differ only in extras match the same PendingIntent.
        if (activateClickZones) {
            // --------------------------------------------------------------- //
            // initialize and add the 24/48h toggle to change chart span
            updateViews.setViewVisibility(R.id.toggle_24h, View.VISIBLE);

            updateViews.setViewVisibility(R.id.refresh_zone, View.VISIBLE);
            updateViews.setViewVisibility(R.id.config_zone, View.VISIBLE);
            updateViews.setViewVisibility(R.id.details_zone, View.VISIBLE);

            // --------------------------------------------------------------- //
            // 24/48h toggle to change chart span
            Intent toggle24hIntent = new Intent(getApplicationContext(), buildBigWidget ? WeatherWidgetProviderTempBig.class : WeatherWidgetProviderTemp.class);
            toggle24hIntent.setAction("TOGGLE_24H");
            toggle24hIntent.putExtra("toggleAppWidgetId", appWidgetId);
            toggle24hIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                configPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), appWidgetId, toggle24hIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                configPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), appWidgetId, toggle24hIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            if (configPendingIntent != null) {
                updateViews.setOnClickPendingIntent(R.id.toggle_24h, configPendingIntent);
            }


            Intent refreshIntent = new Intent(getApplicationContext(), buildBigWidget ? WeatherWidgetProviderTempBig.class : WeatherWidgetProviderTemp.class);
            refreshIntent.setAction("REFRESH");
            refreshIntent.putExtra("toggleAppWidgetId", appWidgetId);
            refreshIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                configPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), appWidgetId, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                configPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), appWidgetId, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            if (configPendingIntent != null) {
                updateViews.setOnClickPendingIntent(R.id.refresh_zone, configPendingIntent);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                configPendingIntent = PendingIntent.getActivity(getApplicationContext(), appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                configPendingIntent = PendingIntent.getActivity(getApplicationContext(), appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            updateViews.setOnClickPendingIntent(R.id.config_zone, configPendingIntent);

            // With the detail zone on, a tap opens DetailsActivity with the serialized forecasts;
            // an IllegalArgumentException while creating it is logged, and the zone is left
            // without an action.
            if (activateForecastDetailClickZone) {
                try {
                    PendingIntent forecastDetailActivityPendingIntent = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        forecastDetailActivityPendingIntent = PendingIntent.getActivity(getApplicationContext(), appWidgetId, detailActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    } else {
                        forecastDetailActivityPendingIntent = PendingIntent.getActivity(getApplicationContext(), appWidgetId, detailActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                    updateViews.setOnClickPendingIntent(R.id.details_zone, forecastDetailActivityPendingIntent);
                } catch (IllegalArgumentException iae) {
                    Log.e(TAG, "Catching IAE while trying to register the forecast-detail intent");
                    iae.printStackTrace();
                }
            } else {
                // Without the detail zone, the details area reuses the configuration PendingIntent
                // created just above.
                updateViews.setOnClickPendingIntent(R.id.details_zone, configPendingIntent);
            }

            // --------------------------------------------------------------- //
            // meteogram intent
            Intent meteoGramNullIntent = new Intent(getApplicationContext(), buildBigWidget ? WeatherWidgetProviderTempBig.class : WeatherWidgetProviderTemp.class);

            PendingIntent meteoGramPendingIntent = null;
            // The chart area itself gets a broadcast with the meteogram_dummy action, so a tap on
            // it goes to the widget provider instead of opening the configuration screen as in the
            // branch without click zones.
            meteoGramNullIntent.setAction("meteogram_dummy");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                meteoGramPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), appWidgetId, meteoGramNullIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                meteoGramPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), appWidgetId, meteoGramNullIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            updateViews.setOnClickPendingIntent(R.id.widget_chart, meteoGramPendingIntent);
            // --------------------------------------------------------------- //

        } else {
            // Without click zones, the whole chart opens the configuration screen and the four
            // zone views are hidden.
            PendingIntent pendingIntent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(getApplicationContext(), appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(getApplicationContext(), appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            updateViews.setOnClickPendingIntent(R.id.widget_chart, pendingIntent);

            updateViews.setViewVisibility(R.id.toggle_24h, View.GONE);
            updateViews.setViewVisibility(R.id.refresh_zone, View.GONE);
            updateViews.setViewVisibility(R.id.config_zone, View.GONE);
            updateViews.setViewVisibility(R.id.details_zone, View.GONE);
        }

        // draw the chart
        try {
            // The bitmap is built from the converted forecasts and the sizes read above; this call
            // also fills sumPrecip, sumPrecipMax and the notification temperatures used later in
            // this method.
            updateViews.setImageViewBitmap(R.id.chartImageView, getChartAsBitmap(getApplicationContext(), windowWidth, windowHeight, showWeatherIcons, showPressure, showWindDirections, showWindSpeeds, showClouds, showNightStrip, showDayStrip, showWindVane, showHumidity, showDewPoint, showHideCloudinessDuringNight));
        } catch (InsufficientForecastsException e) {
            Log.d(TAG, "onHandleIntent: InsufficientForecastsException");
            Log.d(TAG, "onHandleIntent: forecasts.size() " + forecasts.size());

            for (int v = 0; v < forecasts.size(); v++) {
                Log.d(TAG, "onHandleIntent: " + v + " " + forecasts.get(v).getTemperature() + " " + forecasts.get(v).getForecastTime().get(Calendar.HOUR_OF_DAY));
            }
            // The first failure on an unforced run marks the same intent as forced and handles it
            // again from the start, which fetches fresh data instead of using the cache; a failure
            // on a forced run just returns, so at most one restart happens.
            if (!needsUpdate && !_intent.getBooleanExtra("IGNORE_UPDATE_INTERVAL", false)) {
                // try again with a forced update of the forecasts
                _intent.putExtra("IGNORE_UPDATE_INTERVAL", true);
                onHandleWork(_intent);
                return;
            } else {
                return;
            }
        } catch (ChartBuilderException e) {
            // A null bitmap from the chart view is only logged; the method goes on and pushes the
            // views without a chart image.
            Log.d(TAG, "onHandleIntent: ChartBuilderException - something went wrong while building the chart canvas");
        }

        if (!expandMeteogram) {
            if (showLocation)
                updateViews.setTextViewText(R.id.chartImageTitleTextView, locationTitleDescription);
            else
                updateViews.setTextViewText(R.id.chartImageTitleTextView, "");
            updateViews.setTextColor(R.id.chartImageTitleTextView, textColor);
            updateViews.setTextColor(R.id.chartImageTitleLocationTextView, textColor);
            updateViews.setTextColor(R.id.viewType, textColor);

            String appendText = "";
            // A trailing " -" after the location marks a chart drawn from cached forecasts; the
            // altitude, when shown, is the first forecast's value in metres.
            if (usedCacheForForecasts) {
                appendText = " -";
            }
            // Set location title in widget
            if (showLocationAlt) {
                updateViews.setTextViewText(R.id.chartImageTitleLocationTextView, " (" + forecasts.get(0).getAltitude() + "m)" + appendText);
            } else {
                updateViews.setTextViewText(R.id.chartImageTitleLocationTextView, "" + appendText);
            }
            updateViews.setInt(R.id.widgetTitle, "setBackgroundColor", headingColor);

            if (showMoonPhase) {
                updateViews.setViewVisibility(R.id.moonPhaseIcon, View.VISIBLE);
                // The hemisphere is taken from the sign of the latitude used for this run; the
                // phase is computed for the current device time.
                boolean southernHemisphere = useCurrentLocation ? extras.getDouble("currentLatitude") < 0 : prefLatitude < 0;
                updateViews.setImageViewResource(R.id.moonPhaseIcon, MoonPhaseIconMapper.getMoonPhaseIcon(MoonPhase.phase(MoonPhase.calendarToJD(Calendar.getInstance())), southernHemisphere));
            } else {
                updateViews.setViewVisibility(R.id.moonPhaseIcon, View.GONE);
            }

            if (showUVIndexInTitle) {
                updateViews.setViewVisibility(R.id.uvIndexTextView, View.VISIBLE);

                try {
                    // The UV value is cut to an int for the text, while the background colour uses
                    // the unrounded value; when neither service nor cache has a value, the badge
                    // shows N/A on the lowest-level background.
                    double currentUVIndex = getCurrentUVIndex(currentLatitude, currentLongitude, needsUpdate, _intent.getBooleanExtra("IGNORE_UPDATE_INTERVAL", false));
                    updateViews.setInt(R.id.uvIndexTextView, "setBackgroundResource", getDrawableByUVIndex(currentUVIndex));
                    updateViews.setTextViewText(R.id.uvIndexTextView, ((int) currentUVIndex) + "");
                } catch (WeatherServiceOfflineException e) {
                    e.printStackTrace();
                    updateViews.setInt(R.id.uvIndexTextView, "setBackgroundResource", R.drawable.uv_index_rounded_corner_value_1);
                    updateViews.setTextViewText(R.id.uvIndexTextView, "N/A");
                }
            } else {
                updateViews.setViewVisibility(R.id.uvIndexTextView, View.GONE);
            }

            // Needs forecastLocation with a sunrise time, which a cache fallback may lack. In
            // 12-hour mode, hours up to 12 get "am" and later ones "pm" before 12 is subtracted,
            // so sunrise 06:05 and sunset 21:40 show as (06:05am-09:40pm), and as (06:05-21:40) in
            // 24-hour mode.
            if (showSunriseSunsetInTitle && forecastLocation != null && forecastLocation.getSunRise() != null) {
                    updateViews.setViewVisibility(R.id.sunriseTitle, View.VISIBLE);
                    int sunriseLocalHour = getLocalSunHour(forecastLocation.getSunRise());
                    int sunsetLocalHour = getLocalSunHour(forecastLocation.getSunSet());

                    String am1 = (showHourIn24HFormat) ? "" : (sunriseLocalHour <= 12) ? "am" : "pm";
                    String am2 = (showHourIn24HFormat) ? "" : (sunsetLocalHour <= 12) ? "am" : "pm";
                    if (!showHourIn24HFormat) {
                        sunriseLocalHour = sunriseLocalHour < 12 ? sunriseLocalHour : sunriseLocalHour - 12;
                        sunsetLocalHour = sunsetLocalHour < 12 ? sunsetLocalHour : sunsetLocalHour - 12;
                    }
                    String sunString = "(" + decimalHourformat.format(sunriseLocalHour) + ":"
                            + decimalHourformat.format(forecastLocation.getSunRise().get(Calendar.MINUTE)) + am1 + "-"
                            + decimalHourformat.format(sunsetLocalHour) + ":"
                            + decimalHourformat.format(forecastLocation.getSunSet().get(Calendar.MINUTE)) + am2 + ")";
                    updateViews.setTextViewText(R.id.sunriseTitle, sunString);
                    updateViews.setTextColor(R.id.sunriseTitle, textColor);
            } else {
                updateViews.setViewVisibility(R.id.sunriseTitle, View.GONE);
            }
        }

        // The background is a full-width ARGB_8888 bitmap, so it can run out of memory; the call
        // is retried once, and on a second failure the method returns without pushing the views.
        try {
            setupWidgetColors(updateViews, windowWidth, drawBorder);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "Catching a OutOfMemoryError while handling 'setupWidgetColors'. Retrying");
            try {
                setupWidgetColors(updateViews, windowWidth, drawBorder);
            } catch (OutOfMemoryError e2) {
                Log.e(TAG, "Catching OutOfMemoryError, once again, while handling 'setupWidgetColors'. Returning now.");
                return;
            }

        }
        // The model-run header needs at least one model run, which the cache fallback may not
        // provide.
        if (!expandMeteogram && forecastModelRuns != null && forecastModelRuns.size() != 0) {
            setupWidgetTitle(updateViews, numberOfPrecip, forecastModelRuns, showModel, showWidgetTypeInTitle);
        }
        // Pushes the final views; every earlier return leaves the widget as last pushed.
        refreshWidget();

        // The notification id is appWidgetId plus a fixed offset, so each widget has its own
        // notification and a newer one replaces the older. From Android 8 the channel is created
        // on each run; creating a channel that already exists does not add a second one. The text
        // relies on the temperature extremes and precipitation sum filled by getChartAsBitmap.
        if (isNew) {
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            int notificationId = appWidgetId + 1111;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("channel-meteogramwidget-01", "meteogramwidget", NotificationManager.IMPORTANCE_DEFAULT);
                mNotificationManager.createNotificationChannel(notificationChannel);
            }

            NotificationCompat.Builder normalNotification = new NotificationCompat.Builder(this, "channel-meteogramwidget-01")
                    .setSmallIcon(R.drawable.raindrop2_donate)
                    .setContentTitle(getString(R.string.notification_new) + " " + locationTitleDescription)
                    .setContentText(getNewForecastNotificationText());

            Notification notification = normalNotification.build();

            //Show the notification
            mNotificationManager.notify(notificationId, notification);
        }

    }

    /**
     * Connects to the billing service and, once setup succeeds, queries the user's subscriptions.
     * If any purchase lists the forecast.io subscription product, BOUGHT_FORECASTIO is set to
     * true, otherwise to false. Everything happens in billing callbacks after onHandleWork has
     * moved on.
     */
    private void setupInAppBilling() {
        // Start setup. This is asynchronous and the specified listener
        // will be called when the setup finishes.
        final BillingClient billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            // Setup finished.
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                Log.d(TAG, "onBillingSetupFinished: ");
                // Code 0 is BillingResponseCode.OK; on any other setup result nothing is written,
                // so the stored flag keeps its earlier value.
                if (result.getResponseCode() != 0) {
                    // setting up in-app billing failed
                } else {
                    // retrieve what products were bought
                    billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build(), new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                            if (billingResult.getResponseCode() != 0) {
                                Log.d(TAG, "onBillingSetupFinished: queried purchases, but no OK response code.");
                                return;
                            }
                            Log.d(TAG, "onBillingSetupFinished: checking purchased items");
                            boolean hasPurchase = false;
                            for (int i = 0; i < purchases.size(); i++) {
                                Purchase purchase = purchases.get(i);
                                // The product id is lower-cased before the lookup and matched
                                // against each purchase's product list; the first match ends the
                                // search.
                                if (purchase.getProducts().contains("weather_provider_forecastio_sub_months3".toLowerCase())) {
                                    Log.d(TAG, "onBillingSetupFinished: found purchase");
                                    hasPurchase = true;
                                    break;
                                }
                            }

                            SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(UpdateChartServiceBase.this);
                            SharedPreferences.Editor editor = prefs.edit();
                            if (hasPurchase) {
                                editor.putBoolean("BOUGHT_FORECASTIO", true);
                                editor.apply();
                            } else {
                                Log.d(TAG, "onBillingSetupFinished: no purchases found...");
                                editor.putBoolean("BOUGHT_FORECASTIO", false);
                                editor.apply();
                            }
                        }
                    });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Required by PurchasesUpdatedListener, because the billing client is built with this service
     * as its listener; purchases are not handled here.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // not implemented
    }

    /**
     * A network counts as available while it is connected or still connecting; with no active
     * network the method returns false.
     */
    private boolean isConnected() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Returns a fresh value from OpenWeatherMap, and caches it, when the network is up and an
     * update is due or forced; otherwise, or if that request fails, it uses the cached value.
     * Because 0 is never cached and a failed read yields 0, a cached 0 means no value and raises
     * WeatherServiceOfflineException, so a real reading of 0 is shown only when fetched in this
     * run.
     */
    private double getCurrentUVIndex(float _latitude, float _longitude, boolean needsUpdate, boolean forceUpdate) throws WeatherServiceOfflineException {
        if (isConnected() && (needsUpdate || forceUpdate)) {
            // retrieve UV index from weather service
            try {
                double uvIndex = new OpenWeatherMapWeatherService().getCurrentUVIndexByLocation(_latitude, _longitude);
                // put the info in cache
                saveUVIndexInCache(uvIndex);
                return uvIndex;
            } catch (WeatherServiceOfflineException ex) {
                ex.printStackTrace();
            }
        }
        // can be 0 on error
        double cachedUVIndex = getUVIndexFromCache();
        if (cachedUVIndex == 0d) {
            throw new WeatherServiceOfflineException("Could not get UV index from cache");
        } else {
            return cachedUVIndex;
        }
    }

    /**
     * Picks one of eight layouts from three flags; for example, a big, expanded widget with
     * fixedWidth 1 gets widget_layout_temp_big_2_fixed320dp.
     */
    private int getWidgetLayout() {
        int layoutId = 0;
        if (fixedWidth == 1)
            layoutId = buildBigWidget ?
                    (expandMeteogram ? R.layout.widget_layout_temp_big_2_fixed320dp : R.layout.widget_layout_temp_big_fixed320dp) :
                    (expandMeteogram ? R.layout.widget_layout_temp_2_fixed320dp : R.layout.widget_layout_temp_fixed320dp);
        else
            layoutId = buildBigWidget ?
                    (expandMeteogram ? R.layout.widget_layout_temp_big_2 : R.layout.widget_layout_temp_big) :
                    (expandMeteogram ? R.layout.widget_layout_temp_2 : R.layout.widget_layout_temp);

        return layoutId;
    }


    /**
     * Reports a new forecast only when notifications are on, the data source is 0, and both the
     * cached and fetched model-run lists are non-empty. It compares the first run's day of year
     * and hour, so a cached run at hour 6 and a fetched one at hour 12 of the same day count as
     * new. Without a cache file, as on a first update, the answer is false.
     */
    private boolean isNewForecast(WeatherForecast forecast) {
        if (!prefNotifyNew) return false;
        if (forecastDataModel == 0) {
            List<WeatherForecastModelRun> modelRunsFromCache = getForecastModelRunsInCache(appWidgetId);
            List<WeatherForecastModelRun> modelRunsFromRemote = forecast.getForecastModelRuns();
            if (modelRunsFromCache != null && modelRunsFromCache.size() > 0 && modelRunsFromRemote.size() > 0)
                if (modelRunsFromCache.get(0).getDateOfModelRun().get(Calendar.DAY_OF_YEAR) != modelRunsFromRemote.get(0).getDateOfModelRun().get(Calendar.DAY_OF_YEAR) ||
                        modelRunsFromCache.get(0).getDateOfModelRun().get(Calendar.HOUR_OF_DAY) != modelRunsFromRemote.get(0).getDateOfModelRun().get(Calendar.HOUR_OF_DAY)) {
                    return true;
                }
        }
        return false;
    }

    protected int numberOfPrecip;

    /**
     * Due when the stored last update time plus the interval in hours is not in the future. With
     * no stored time, the default is now minus the interval, so a new widget is due at once; with
     * interval 0, every run is due. For example, interval 3, last update 10:00 and now 12:30 gives
     * 13:00, so not due.
     */
    private boolean needsWidgetUpdate() {
        long updateInterval_inMilliseconds = updateInterval * 60 * 60 * 1000;
        Calendar currentDate_calendarObj = Calendar.getInstance();
        SharedPreferences chartWidgetPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        long previousUpdateTime = chartWidgetPreferences.getLong("UPDATETIME" + appWidgetId, (currentDate_calendarObj.getTimeInMillis() - updateInterval_inMilliseconds));
        long nextUpdateTime = previousUpdateTime + updateInterval_inMilliseconds;

        if (nextUpdateTime <= currentDate_calendarObj.getTimeInMillis()) {
            return true;
        }
        return false;
    }

    /**
     * Store the registered, and current,  update time as a preference for the specific widgetId
     */
    private void registerCurrentUpdateTimeAsPreference() {
        SharedPreferences chartWidgetPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        Calendar currentUpdateTime = Calendar.getInstance();
        SharedPreferences.Editor prefsEditor = chartWidgetPreferences.edit();
        prefsEditor.putLong("UPDATETIME" + appWidgetId, currentUpdateTime.getTimeInMillis());
        prefsEditor.apply();
    }

    /**
     * Initialise the precipitation watermarks
     */
    private void initPrecipValues() {
        sumPrecip = 0;
        sumPrecipMax = 0;
    }

    /**
     * Writes the small header text. Without the model flag it is the chart span, 24 or 48 plus the
     * short hour notation, or nothing. With it, the header is "Update" and the first model run's
     * date and time shifted by the offset in minutes, then the span after a bar when enabled. The
     * date is day/month or month/day per showDayFirstFormat; an offset of 2.5 turns a run at 06:00
     * into 08:30.
     */
    private void setupWidgetTitle(RemoteViews updateViews, int numberOfPrecip, List<WeatherForecastModelRun> forecastModelRuns, boolean forceShowModel, boolean showWidgetTypeInTitle) {
        if (!forceShowModel) {
            if (showWidgetTypeInTitle) {
                updateViews.setTextViewText(R.id.viewType, "" + numberOfPrecip + getResources().getText(R.string.common_shorthournotation));
            } else {
                updateViews.setTextViewText(R.id.viewType, "");
            }
        } else {
            WeatherForecastModelRun modelRun = forecastModelRuns.get(0);

            Calendar modelRunCal = modelRun.getDateOfModelRun();
            modelRunCal.add(Calendar.MINUTE, (int) Math.floor((locationUTCOffset * 60)));
            String sDateOfModelRun = "";
            if (showDayFirstFormat) {
                sDateOfModelRun = decimalHourformat.format(modelRunCal.get(Calendar.DAY_OF_MONTH)) + "/" + decimalHourformat.format(modelRunCal.get(Calendar.MONTH) + 1);
            } else {
                sDateOfModelRun = decimalHourformat.format(modelRunCal.get(Calendar.MONTH) + 1) + "/" + decimalHourformat.format(modelRunCal.get(Calendar.DAY_OF_MONTH));
            }
            sDateOfModelRun += " " + decimalHourformat.format(modelRunCal.get(Calendar.HOUR_OF_DAY)) + ":" + decimalHourformat.format(modelRunCal.get(Calendar.MINUTE));
            updateViews.setTextViewText(R.id.viewType, "Update " + sDateOfModelRun + (showWidgetTypeInTitle ? (" | " + numberOfPrecip + getResources().getText(R.string.common_shorthournotation)) : ""));
        }
    }

    /**
     * Protected so subclasses can push updateViews after changing it; it sends the current
     * instance to AppWidgetManager for this widget only.
     */
    protected void refreshWidget() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        appWidgetManager.updateAppWidget(appWidgetId, updateViews);
    }

    /**
     * Moves each forecast time back by the offset in whole hours, changing the calendars in place;
     * the cast truncates, so 5.5 becomes 5. NOAA forecasts pass through here right after fetching.
     */
    private void expressForecastsInUTC(List<WeatherForecastYR> forecasts) {
        for (WeatherForecastYR forecast : forecasts) {
            forecast.getForecastTime().add(Calendar.HOUR, -(int) locationUTCOffset);
        }
    }

    /**
     * Writes up to four Java-serialized files, named with the widget id, into the app cache
     * directory: the forecast list, the location, the model runs and the long-term list. Each
     * write fails on its own and is only logged, so a partial set can remain. The last two are
     * skipped when null, which leaves any older file in place, while a null location is written as
     * null and read back as null.
     */
    private void saveForecastsInCache(List<WeatherForecastYR> forecasts,
                                      List<LongTermForecast> longTermForecasts,
                                      WeatherForecastLocation weatherForecastLocation,
                                      List<WeatherForecastModelRun> forecastModelRuns,
                                      int appWidgetId) {

        FileOutputStream fileOutputStream = null;
        ObjectOutputStream outputStream = null;
        try {
            // The forecast list goes to cache_ plus the widget id, the file getForecastsInCache
            // reads; each write replaces the whole file.
            File cacheFile = new File(getCacheDir(), "cache_" + appWidgetId);
            fileOutputStream = new FileOutputStream(cacheFile);
            outputStream = new ObjectOutputStream(fileOutputStream);
            outputStream.writeObject(forecasts);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing the ObjectOutputStream also closes the file stream under it, so the file
                // stream is closed directly only when the object stream was never created.
                if (outputStream != null) {
                    outputStream.close();
                } else if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        fileOutputStream = null;
        outputStream = null;
        try {
            File cacheFile = new File(getCacheDir(), "cachelocation_" + appWidgetId);
            fileOutputStream = new FileOutputStream(cacheFile);
            outputStream = new ObjectOutputStream(fileOutputStream);
            outputStream.writeObject(weatherForecastLocation);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                } else if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (forecastModelRuns != null) {
            FileOutputStream forecastModelOutputStream = null;
            ObjectOutputStream oosForecastModel = null;

            File cacheForecastModelFile = new File(getCacheDir(), "cacheforecastmodel_" + appWidgetId);
            try {
                forecastModelOutputStream = new FileOutputStream(cacheForecastModelFile);
                oosForecastModel = new ObjectOutputStream(forecastModelOutputStream);
                oosForecastModel.writeObject(forecastModelRuns);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (oosForecastModel != null) {
                        oosForecastModel.close();
                    } else if (forecastModelOutputStream != null) {
                        forecastModelOutputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        if (longTermForecasts != null) {
            File cacheLongTermForecastFile = new File(getCacheDir(), "cachelongterm_" + appWidgetId);
            FileOutputStream fileOutputLongTermForecastStream = null;
            outputStream = null;
            try {
                fileOutputLongTermForecastStream = new FileOutputStream(cacheLongTermForecastFile);
                outputStream = new ObjectOutputStream(fileOutputLongTermForecastStream);
                outputStream.writeObject(longTermForecasts);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    } else if (fileOutputLongTermForecastStream != null) {
                        fileOutputLongTermForecastStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * The four cache readers share one pattern: open the widget's file, read one object and cast
     * it unchecked. A missing file, corrupt data or an unknown class all end in a logged exception
     * and null, which callers treat as no cache.
     */
    private ArrayList<LongTermForecast> getLongTermForecastsInCache(int appWidgetId) {
        FileInputStream fileInputLongTermForecastStream = null;
        ObjectInputStream inputStream = null;
        try {
            File cacheFile = new File(getCacheDir(), "cachelongterm_" + appWidgetId);
            fileInputLongTermForecastStream = new FileInputStream(cacheFile);
            inputStream = new ObjectInputStream(fileInputLongTermForecastStream);
            ArrayList<LongTermForecast> cached = (ArrayList<LongTermForecast>) inputStream.readObject();
            inputStream.close();
            return cached;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the forecast list written by saveForecastsInCache; onHandleWork then trims this list
     * in memory, which does not change the file.
     */
    private ArrayList<WeatherForecastYR> getForecastsInCache(int appWidgetId) {
        FileInputStream fileInputStream = null;
        ObjectInputStream inputStream = null;
        try {
            File cacheFile = new File(getCacheDir(), "cache_" + appWidgetId);
            fileInputStream = new FileInputStream(cacheFile);
            inputStream = new ObjectInputStream(fileInputStream);
            ArrayList<WeatherForecastYR> cached = (ArrayList<WeatherForecastYR>) inputStream.readObject();
            inputStream.close();
            return cached;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Read both as a fallback in onHandleWork and by isNewForecast, which needs the previous run's
     * model runs before they are overwritten.
     */
    private ArrayList<WeatherForecastModelRun> getForecastModelRunsInCache(int appWidgetId) {
        FileInputStream fileInputStream = null;
        ObjectInputStream inputStream = null;
        try {
            File cacheFile = new File(getCacheDir(), "cacheforecastmodel_" + appWidgetId);
            fileInputStream = new FileInputStream(cacheFile);
            inputStream = new ObjectInputStream(fileInputStream);
            ArrayList<WeatherForecastModelRun> cached = (ArrayList<WeatherForecastModelRun>) inputStream.readObject();
            inputStream.close();
            return cached;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns 0 when the file is missing or unreadable, which getCurrentUVIndex treats as no
     * cached value.
     */
    private double getUVIndexFromCache() {
        double uvIndex = 0;
        FileInputStream fileInputStream = null;
        ObjectInputStream inputStream = null;
        try {
            File cacheFile = new File(getCacheDir(), "cacheuvindex_" + appWidgetId);
            fileInputStream = new FileInputStream(cacheFile);
            inputStream = new ObjectInputStream(fileInputStream);
            uvIndex = (Double) inputStream.readObject();
            inputStream.close();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        return uvIndex;
    }

    private void saveUVIndexInCache(double uvIndex) {
        // A zero index is not cached, keeping 0 free to mean no value when the cache is read.
        if (uvIndex == 0d) return;
        FileOutputStream fileOutputStream = null;
        ObjectOutputStream outputStream = null;
        try {
            File cacheFile = new File(getCacheDir(), "cacheuvindex_" + appWidgetId);
            fileOutputStream = new FileOutputStream(cacheFile);
            outputStream = new ObjectOutputStream(fileOutputStream);
            outputStream.writeObject(uvIndex);
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                } else if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null both when the location was never written and when it was written as null;
     * callers guard sun-time use with null checks or catch blocks.
     */
    private WeatherForecastLocation getForecastLocationInCache(int appWidgetId) {
        FileInputStream fileInputStream = null;
        ObjectInputStream inputStream = null;
        try {
            File cacheFile = new File(getCacheDir(), "cachelocation_" + appWidgetId);
            fileInputStream = new FileInputStream(cacheFile);
            inputStream = new ObjectInputStream(fileInputStream);
            WeatherForecastLocation cached = (WeatherForecastLocation) inputStream.readObject();
            inputStream.close();
            return cached;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * widget color specifics
     */
    private void setupWidgetColors(RemoteViews updateViews, int widgetWidth, boolean drawBorder) {

        // Fills a rounded background shape with the configured colour and renders it into a bitmap
        // sized widgetWidth by widgetWidth / chartRatio, for example 1080 by 308 at ratio 3.5. At
        // four bytes per pixel that bitmap takes about 1.3 MB, and the caller retries once on
        // OutOfMemoryError. The border flag picks between the two background drawables.
        GradientDrawable gradientDrawable = (GradientDrawable) getResources().getDrawable(!drawBorder ? R.drawable.background_noborder : R.drawable.background);
        gradientDrawable.setColor(backgroundColor);

        // this bitmap carries the background
        Bitmap bmp = Bitmap.createBitmap(
                widgetWidth,
                (int) (widgetWidth / chartRatio),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        gradientDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        gradientDrawable.draw(canvas);

        updateViews.setImageViewBitmap(R.id.backgroundChart, bmp);
    }

    /**
     * Maps the UV index to one of eleven badge backgrounds by upper bound: up to 1 gives level 1,
     * above 1 up to 2 gives level 2, and so on, with anything above 10 giving level 11; 6.3 picks
     * level 7. Only NaN, which fails every comparison, reaches the exception.
     */
    private int getDrawableByUVIndex(double uvIndex) {
        int drawableId;
        if (uvIndex <= 1) {
            drawableId = R.drawable.uv_index_rounded_corner_value_1;
        } else if (uvIndex <= 2) {
            drawableId = R.drawable.uv_index_rounded_corner_value_2;
        } else if (uvIndex <= 3) {
            drawableId = R.drawable.uv_index_rounded_corner_value_3;
        } else if (uvIndex <= 4) {
            drawableId = R.drawable.uv_index_rounded_corner_value_4;
        } else if (uvIndex <= 5) {
            drawableId = R.drawable.uv_index_rounded_corner_value_5;
        } else if (uvIndex <= 6) {
            drawableId = R.drawable.uv_index_rounded_corner_value_6;
        } else if (uvIndex <= 7) {
            drawableId = R.drawable.uv_index_rounded_corner_value_7;
        } else if (uvIndex <= 8) {
            drawableId = R.drawable.uv_index_rounded_corner_value_8;
        } else if (uvIndex <= 9) {
            drawableId = R.drawable.uv_index_rounded_corner_value_9;
        } else if (uvIndex <= 10) {
            drawableId = R.drawable.uv_index_rounded_corner_value_10;
        } else if (uvIndex > 10) {
            drawableId = R.drawable.uv_index_rounded_corner_value_11;
        } else {
            throw new IllegalArgumentException("Invalid currentUVIndex value");
        }
        return drawableId;
    }

    /**
     * Configures every axis of the combined chart. Scale 0 is precipitation and scale 1
     * temperature; the optional scales follow from index 2 in the fixed order pressure, wind
     * direction line, wind speed, humidity, dew point and cloudiness, each taking a slot only when
     * enabled. That order must match getNumberOfScales and the scale numbers given to the series
     * in getChartAsBitmap. It also sets the x-axis hour labels and the chart title.
     */
    private void setChartSettings(XYMultipleSeriesRenderer chart, double minTempValue, double maxTempValue, double minPressure, double maxPressure, boolean showPressure, boolean showWindDirections, boolean showWindSpeeds, int showCloudiness, boolean showVaneWindDirections, boolean showHumidity, boolean showDewPoint) {
        boolean plus = true;
        // The temperature range is padded by one degree on each side, then widened alternately at
        // the top and bottom until it splits into four whole-degree parts. For example, min 3 and
        // max 10 give 2 to 11 (a span of 9), then 2 to 12, then 1 to 12, and finally 1 to 13: a
        // span of 12 in steps of 3.
        minPlot = Math.round(minTempValue) - 1;

        maxPlot = Math.round(maxTempValue) + 1;
        long absoluteDifferenceMinMax = calculateDifference(maxPlot, minPlot);

        // widen the range until it can be split in 4 equal parts
        while (!((absoluteDifferenceMinMax % 4) == 0L)) {
            if (plus) {
                // add
                maxPlot = maxPlot + 1;
                plus = false;
            } else {
                // minus
                minPlot = minPlot - 1;
                plus = true;
            }
            absoluteDifferenceMinMax = calculateDifference(maxPlot, minPlot);
        }

        // if the min and max temp is user defined
        if (!autoScaleTemp) {
            // Custom bounds replace the computed ones and need not split evenly, so 0 to 28 gives
            // labels every 7 degrees, while other spans give fractional steps that are rounded for
            // display.
            minPlot = customMinTemp;
            maxPlot = customMaxTemp;
        }

        chart.setYAxisMin(minPlot, 1);
        chart.setYAxisMax(maxPlot, 1);
        chart.setYAxisAlign(Paint.Align.RIGHT, 0);

        chart.setYAxisAlign(Paint.Align.LEFT, 1);
        chart.setYLabelsAlign(Paint.Align.RIGHT, 1);

        int currentScaleindex = 2;

        String pressureTick = "";
        String verySmallTick = "     ";
        if (showPressure) {

            chart.setYAxisMin(minPressure, currentScaleindex);

            chart.setYAxisMax(maxPressure, currentScaleindex);
            chart.setYAxisAlign(Paint.Align.RIGHT, currentScaleindex);
            // Five spaces are appended to the pressure labels when a wind direction line or wind
            // speed scale is also shown, which moves the right-aligned text. Labels show whole
            // hPa, or inches of mercury to two decimals, so 29.9213 becomes 29.92.
            pressureTick = ((showWindDirections && !showVaneWindDirections) || showWindSpeeds) ? verySmallTick : "";
            double minPressureTickValue = minPressure;
            chart.addYTextLabel(minPressureTickValue, (pressureUnit == ConfigPreferencesUnitsFragment.PRESSURE_UNIT_HPA ? ((int) minPressureTickValue) : (Math.round(minPressureTickValue * 100) / 100d)) + pressureTick, currentScaleindex);

            double maxPressureTickValue = maxPressure;
            chart.addYTextLabel(maxPressureTickValue, (pressureUnit == ConfigPreferencesUnitsFragment.PRESSURE_UNIT_HPA ? ((int) maxPressureTickValue) : (Math.round(maxPressureTickValue * 100) / 100d)) + pressureTick, currentScaleindex);
            chart.setYLabelsAlign(Paint.Align.RIGHT, currentScaleindex);
            chart.setYLabelsColor(currentScaleindex, Color.argb(150, Color.red(textColor), Color.green(textColor), Color.blue(textColor)));
            currentScaleindex++;
        }

        if ((showWindDirections && !showVaneWindDirections)) {
            // The wind direction scale spans 0 to 360 degrees with a compass label every 90, north
            // at both ends.
            chart.setYAxisMin(0, currentScaleindex);
            chart.setYAxisMax(360, currentScaleindex);

            chart.setYAxisAlign(Paint.Align.RIGHT, currentScaleindex);
            chart.addYTextLabel(0, getString(R.string.windDirectionNorth), currentScaleindex);
            chart.addYTextLabel(90, getString(R.string.windDirectionEast), currentScaleindex);
            chart.addYTextLabel(180, getString(R.string.windDirectionSouth), currentScaleindex);
            chart.addYTextLabel(270, getString(R.string.windDirectionWest), currentScaleindex);
            chart.addYTextLabel(360, getString(R.string.windDirectionNorth), currentScaleindex);
            chart.setYLabelsAlign(Paint.Align.RIGHT, currentScaleindex);
            chart.setYLabelsColor(currentScaleindex, Color.argb(200, Color.red(textColor), Color.green(textColor), Color.blue(textColor)));

            currentScaleindex++;
        }

        if (showWindSpeeds) {
            // we calculate 5 ticks on the scale, from 0 up to the maximum windspeed
            double minWindspeedTickValue = 0;
            // Five wind ticks divide 0 to the axis top into quarters: a top of 20 gives 0, 5, 10,
            // 15 and 20, and a top of 18 gives 0, 4.5, 9, 13.5 and 18.
            double maxWindspeedTickValue = maxWindspeedValue;
            double incrementWindspeedTicks = maxWindspeedTickValue / 4;
            chart.setYAxisMin(minWindspeedTickValue, currentScaleindex);
            chart.setYAxisMax(maxWindspeedTickValue, currentScaleindex);
            chart.setYAxisAlign(Paint.Align.RIGHT, currentScaleindex);

            // no tick labels when both the pressure and the wind direction scale are shown
            if (!showPressure || !showWindDirections || showVaneWindDirections) {
                pressureTick = (showWindDirections && !showVaneWindDirections) ? verySmallTick : "";
                for (int i = 0; i < 5; i++) {
                    double currentTick = minWindspeedTickValue + (i * incrementWindspeedTicks);
                    String currentTickToString = decimalWindspeedformat.format(currentTick) + pressureTick;
                    chart.addYTextLabel(currentTick, currentTickToString, currentScaleindex);
                }
            }
            chart.setYLabelsAlign(Paint.Align.RIGHT, currentScaleindex);
            chart.setYLabelsColor(currentScaleindex, Color.argb(200, Color.red(windspeedColor), Color.green(windspeedColor), Color.blue(windspeedColor)));

            currentScaleindex++;
        }

        if (showHumidity) {
            // Humidity uses a fixed 0 to 100 axis. Dew point reuses the temperature bounds, so
            // both curves are drawn against one scale.
            chart.setYAxisMin(0d, currentScaleindex);
            chart.setYAxisMax(100d, currentScaleindex);
            currentScaleindex++;
        }

        if (showDewPoint) {
            chart.setYAxisMin(minPlot, currentScaleindex);
            chart.setYAxisMax(maxPlot, currentScaleindex);
            currentScaleindex++;
        }

        // Cloudiness, the last optional scale, uses 0 to 100; no index increment is needed after
        // it.
        if (showCloudiness == 2 || showCloudiness == 1) {
            chart.setYAxisMin(0, currentScaleindex);
            chart.setYAxisMax(100, currentScaleindex);
            chart.setYAxisAlign(Paint.Align.RIGHT, currentScaleindex);
        }

        // The title is built here, after getChartAsBitmap has summed the precipitation, so the
        // title's precipitation figure covers the whole chart.
        chart.setChartTitle(getChartTitle());
        // Zero automatic labels leave only the text labels added in this method on both axes.
        chart.setXLabels(0x00);
        chart.setYLabels(0);
        chart.setLabelsColor(textColor);
        chart.setXLabelsColor(textColor);


        chart.setYLabelsColor(0, textColor);
        chart.setYLabelsColor(1, textColor);

        chart.setShowGrid(showGrid);

        chart.setGridColor(Color.rgb(81, 87, 81));

        chart.setShowCustomTextGrid(showGrid);
        chart.setApplyBackgroundColor(true);
        chart.setBackgroundColor(Color.TRANSPARENT);
        chart.setMarginsColor(Color.argb(0x00, 255, 0, 0));

        // we display a hour on the X scale
        int firstForecastHourOfDay = forecasts.get(0).getForecastTime().get(Calendar.HOUR_OF_DAY);
        // The first forecast's hour plus the whole-hour offset, wrapped into 0 to 23; hour 22 with
        // offset 3 gives 1.
        int forecastHourOfDay = firstForecastHourOfDay + (int) Math.floor(locationUTCOffset);
        forecastHourOfDay = forecastHourOfDay >= 24 ? forecastHourOfDay - 24 : (forecastHourOfDay < 0 ? forecastHourOfDay + 24 : forecastHourOfDay);


        // Hour labels go on every second slot for 24 hours and every fourth for 48. Slot i is
        // placed at x = i + 1; the final slot gets an empty label, and with 24 hours the
        // unlabelled slots get blank ticks. In 12-hour mode hour 15 shows as 3p and hour 9 as 9a.
        int timeScaleStepCount = numberOfPrecip == NUMBER_OF_PRECIP_48H ? 4 : 2;


        // forecast hours should run one time too long to include the last value..
        for (int i = 0; i <= numberOfPrecip; i++) {
            if (forecastHourOfDay == 24) {
                forecastHourOfDay = 0;
            }
            if (i % timeScaleStepCount == 0) {
                // if the scale is at the last one, display no label
                chart.addXTextLabel(i + 1, (i == numberOfPrecip) ?
                        "" :
                        ((showHourIn24HFormat) ? (decimalHourformat.format(forecastHourOfDay) + "") : ((forecastHourOfDay > 12) ? ("" + (forecastHourOfDay - 12)) : "" + forecastHourOfDay) + "") + (showHourIn24HFormat ? "" : (forecastHourOfDay < 12) ? "a" : "p"));
            } else if (numberOfPrecip == NUMBER_OF_PRECIP_24H) {
                // with 24h show simple tick
                chart.addXTextLabel(i + 1, "");
            }

            forecastHourOfDay++;
        }

        // y-axis labels
        // the right-side temperature label

        chart.addYTextLabel((int) minPlot, (int) minPlot + "\u00B0", 1);
        chart.addYTextLabel((int) maxPlot, (int) maxPlot + "\u00B0", 1);


        // The three inner labels step down from the top by a quarter of the span, rounded to two
        // decimals, so 1 to 13 gives labels at 10, 7 and 4. A range crossing zero also gets an
        // unlabelled tick at 0.
        double absoluteTickIncrement = ((double) Math.round(((double) calculateDifference(maxPlot, minPlot) / 4) * 100)) / 100;
        if (maxPlot > 0 && minPlot < 0) {
            // then the zero tick must be set
            chart.addYTextLabel(0, "", 1);
        }
        for (int i = 1; i <= 3; i++) {
            double currentLabel = maxPlot - (i * absoluteTickIncrement);
            chart.addYTextLabel(currentLabel, Math.round(currentLabel) + "\u00B0", 1);
        }

        // the left-side maximum (precipitation)
        int leftScaleToUse = 0;


        Log.d(TAG, "maxPrecipValue " + maxPrecipValue);


        // The precipitation axis top is always set, but its 0 and maximum labels are drawn only
        // when no pressure, wind direction or wind speed scale is shown.
        chart.setYAxisMax(maxPrecipValue, leftScaleToUse);
        chart.setYLabelsAlign(Paint.Align.RIGHT, leftScaleToUse);
        if (!showWindSpeeds && !showPressure && !showWindDirections) {
            chart.setYAxisAlign(Paint.Align.RIGHT, leftScaleToUse);
            chart.setYAxisMin(0, leftScaleToUse);
            chart.addYTextLabel(maxPrecipValue, "" + decimalWindspeedformat.format(maxPrecipValue), leftScaleToUse);
            chart.addYTextLabel(0, "0", leftScaleToUse);
        }

        chart.setShowLegend(false);


    }

    /**
     * For minPlot not above maxPlot, every branch returns maxPlot - minPlot: -2 and -10 give 8, 5
     * and -3 give 8, and 14 and 2 give 12.
     */
    private long calculateDifference(long maxPlot, long minPlot) {
        long absoluteDifferenceMinMax = 0;
        if (maxPlot < 0) {
            absoluteDifferenceMinMax = Math.abs(minPlot) - Math.abs(maxPlot);
        } else if (maxPlot >= 0) {
            if (minPlot < 0) {
                absoluteDifferenceMinMax = maxPlot + Math.abs(minPlot);
            } else {
                absoluteDifferenceMinMax = maxPlot - minPlot;
            }
        }
        return absoluteDifferenceMinMax;
    }


    /**
     * Converts the forecast objects in place according to the unit settings. Temperature and dew
     * point go to Fahrenheit (10 becomes 50); precipitation and its maximum and minimum go from
     * millimetres to inches by 0.0394 (5 becomes 0.197); wind speed goes through WindObservation
     * and pressure through convertPressureInhPaToOtherUnit. The current feel-like temperature is
     * converted with the list, so this must run after it is computed.
     */
    private void convertToNonMetrics(List<WeatherForecastYR> forecasts) {
        if (!useMetrics) {
            for (WeatherForecastYR weatherForecast : forecasts) {
                weatherForecast.setTemperature((weatherForecast.getTemperature() * 1.8) + 32);
                weatherForecast.setDewpoint((weatherForecast.getDewpoint() * 1.8) + 32);
            }
            currentFeelLikeTemperature = ((currentFeelLikeTemperature * 1.8) + 32);
        }

        if (!useMM) {
            for (WeatherForecastYR weatherForecast : forecasts) {
                weatherForecast.setPrecip(weatherForecast.getPrecip() * 0.0394);
                weatherForecast.setPrecipMax(weatherForecast.getPrecipMax() * 0.0394);
                weatherForecast.setPrecipMin(weatherForecast.getPrecipMin() * 0.0394);
            }
        }

        if (windSpeedUnit != WindObservation.METER_PER_SECOND) {
            for (WeatherForecastYR weatherForecast : forecasts) {
                weatherForecast.setWindSpeed(WindObservation.convertWindSpeedInMeterPerSecondToOtherUnit(weatherForecast.getWindSpeed(), windSpeedUnit));
            }
        }
        if (pressureUnit != ConfigPreferencesUnitsFragment.PRESSURE_UNIT_HPA) {
            for (WeatherForecastYR weatherForecast : forecasts) {
                weatherForecast.setPressure(convertPressureInhPaToOtherUnit(weatherForecast.getPressure(), pressureUnit));
            }
        }
    }

    /**
     * Only the inches-of-mercury unit changes the value, so 1013.25 hPa becomes about 29.92 inHg;
     * every other unit returns hPa unchanged.
     */
    private double convertPressureInhPaToOtherUnit(double _hPa, int unit) {
        double dataToChartUnit = _hPa;
        if (unit == ConfigPreferencesUnitsFragment.PRESSURE_UNIT_INHG) {
            // inch of mercury
            final double HPA_TO_INHG_FACTOR = 33.86;
            dataToChartUnit = dataToChartUnit / HPA_TO_INHG_FACTOR;
        }
        return dataToChartUnit;
    }


    /**
     * Appends parts in a fixed order: location (only when the meteogram is expanded), temperature,
     * pressure, wind, humidity, dew point and precipitation. Each comes from the first forecast,
     * except precipitation, which uses the sums over the whole chart.
     */
    private String getChartTitle() {
        WeatherForecastYR weatherForecastYR = forecasts.get(0);
        String title = "";
        if (expandMeteogram && showLocation) {
            title = addLocationToTitle(title, locationTitleDescription);
        }

        if (showTemperatureInTitle) {
            title = addTemperatureToTitle(title, weatherForecastYR);
        }

        if (showPressureInTitle) {
            title = addPressureToTitle(title, weatherForecastYR);
        }

        if (showWindInTitle) {
            title = addWindToTitle(title, weatherForecastYR);
        }
        if (showHumidityInTitle) {
            title = addHumidityToTitle(title, weatherForecastYR);
        }
        if (showDewPointInTitle) {
            title = addDewPointToTitle(title, weatherForecastYR);
        }

        if (showPrecipitationInTitle) {
            title = addPrecipitationToTitle(title, weatherForecastYR);
        }
        return title;
    }

    /**
     * The separator bar follows the location only when temperature, pressure, wind or
     * precipitation can come after it; with only humidity or dew point there is no bar.
     */
    private String addLocationToTitle(String _title, String _locationTitleDescription) {
        if (showTemperatureInTitle || showPressureInTitle || showWindInTitle || showPrecipitationInTitle) {
            _title = _title + _locationTitleDescription + " |";
        } else {
            _title = _title + _locationTitleDescription;
        }
        return _title;
    }

    private String addHumidityToTitle(String _title, WeatherForecastYR weatherForecast) {
        if (_title.length() != 0) _title = _title + " ";
        String humiditySuffix = "%";
        return _title + Math.round(weatherForecast.getHumidity()) + humiditySuffix;
    }

    private String addDewPointToTitle(String _title, WeatherForecastYR weatherForecast) {
        if (_title.length() != 0) _title = _title + " ";
        _title = _title + getString(R.string.chart_title_dewpoint) + ": ";
        if (useMetrics) {
            _title = _title + (Math.round(weatherForecast.getDewpoint() * 10.0) / 10.0);
        } else {
            _title = _title + Math.round(weatherForecast.getDewpoint());
        }
        _title = _title + "\u00b0";
        return _title;
    }

    /**
     * Precipitation starts with its label when the title is empty and with a bar separator
     * otherwise. In millimetres both sums are rounded: 2.4 and 5.6 give 2-6 mm, two zeros give a
     * dash, and the range part is dropped when the maximum rounds to zero or to the same value. In
     * inches one decimal is kept, and a dash appears only when both sums are exactly zero.
     */
    private String addPrecipitationToTitle(String _title, WeatherForecastYR weatherForecast) {
        if (_title.length() != 0) {
            _title = _title + " | ";
        } else {
            _title = _title + getString(R.string.chart_title_precip) + ": ";
        }
        if (useMM) {
            long precipMax = Math.round(sumPrecipMax);
            long precipFormatted = Math.round(sumPrecip);
            if (precipFormatted == 0 && precipMax == 0) {
                _title = _title + "-";
                return _title;
            }
            _title = _title + precipFormatted;
            if (precipMax == 0 || precipMax == precipFormatted) {
                // display nothing
            } else {
                _title = _title + "-" + precipMax;
            }
            _title = _title + " mm";

        } else {
            if (sumPrecip == 0 && sumPrecipMax == 0) {
                _title = _title + "-";
                return _title;
            }
            _title = _title + (Math.round(sumPrecip * 10.0) / 10.0);
            if (sumPrecipMax == 0 || Math.round(sumPrecipMax * 10) == Math.round(sumPrecip * 10))
                ; // display nothing
            else
                _title = _title + "-" + ((Math.round(sumPrecipMax * 10) / 10.0));
            _title = _title + " in";
        }

        return _title;
    }

    /**
     * hPa values are appended as stored, while inches of mercury are rounded to two decimals.
     */
    private String addPressureToTitle(String _title, WeatherForecastYR weatherForecast) {
        if (_title.length() != 0) _title = _title + " ";
        String pressureSuffix = (pressureUnit == ConfigPreferencesUnitsFragment.PRESSURE_UNIT_HPA) ? " hPa" : " inHg";
        return _title + (pressureUnit == ConfigPreferencesUnitsFragment.PRESSURE_UNIT_HPA ? weatherForecast.getPressure() : (Math.round(weatherForecast.getPressure() * 100d) / 100d)) + pressureSuffix;
    }

    /**
     * Metric temperatures keep one decimal and Fahrenheit ones are rounded. The feel-like value
     * follows in square brackets when onHandleWork enabled it, which happens only when the first
     * temperature is 10 °C or below.
     */
    private String addTemperatureToTitle(String _title, WeatherForecastYR weatherForecast) {
        if (_title.length() != 0) _title = _title + " ";
        if (useMetrics) {
            _title = _title + (Math.round(weatherForecast.getTemperature() * 10.0) / 10.0);
        } else {
            _title = _title + Math.round(weatherForecast.getTemperature());
        }
        _title = _title + "\u00b0";

        if (showCurrentFeelLikeTemperature) {
            _title = _title + " [" + (Math.round(currentFeelLikeTemperature * 10.0) / 10.0) + "] ";
        }
        return _title;
    }

    /**
     * Appends the localized compass direction and then the speed, either as the forecast's
     * Beaufort number or as the converted speed rounded to one decimal with its unit, for example
     * 5.4 km/h.
     */
    private String addWindToTitle(String _title, WeatherForecastYR weatherForecast) {
        if (_title.length() != 0) _title = _title + " ";
        _title = _title + windToI18N(WindObservation.getWindDirectionString((int) Math
                .round(weatherForecast
                        .getWindDirection()))) + " ";
        double beaufortDouble = Math.round(weatherForecast.getWindSpeed() * 10.0) / 10.0;
        if (unitWindSpeedTitleInBft) {
            _title = _title + weatherForecast.getWindSpeedBeaufort();
            _title = _title + " Bft";
        } else {
            _title = _title + beaufortDouble;
            _title = _title + " " + windSpeedUnitToI18N(windSpeedUnit);
        }
        return _title;
    }

    /**
     * Minimum and maximum are the plotted extremes in display units, unrounded, and precipitation
     * is the rounded chart sum, so this must be called after getChartAsBitmap.
     */
    private String getNewForecastNotificationText() {
        return "Tn: " + notificationMinTemp + "\u00b0, Tx: " + notificationMaxTemp + "\u00b0, " + (getString(R.string.notification_precip)) + ": " + Math.round(sumPrecip) + " " + (useMM ? "mm" : "in");
    }

    /**
     * Replaces each N, W, Z and O in the direction string with the localized north, west, south
     * and east word; any other character is dropped, so the string from WindObservation must use
     * these letters.
     */
    private String windToI18N(String windDirection) {
        char[] characters = windDirection.toCharArray();
        StringBuilder sb = new StringBuilder();
        for (char c : characters) {
            if (c == 'N') {
                sb.append(getString(R.string.windDirectionNorth));
            } else if (c == 'W') {
                sb.append(getString(R.string.windDirectionWest));
            } else if (c == 'Z') {
                sb.append(getString(R.string.windDirectionSouth));
            } else if (c == 'O') {
                sb.append(getString(R.string.windDirectionEast));
            }
        }
        return sb.toString();
    }

    /**
     * Any unit code not listed falls back to m/s.
     */
    private String windSpeedUnitToI18N(int windSpeedUnit) {
        String unit = "m/s";
        if (windSpeedUnit == WindObservation.METER_PER_SECOND) {
            unit = "m/s";
        } else if (windSpeedUnit == WindObservation.MILE_PER_HOUR) {
            unit = "mi/h";
        } else if (windSpeedUnit == WindObservation.KNOTS) {
            unit = "knots";
        } else if (windSpeedUnit == WindObservation.KM_PER_HOUR) {
            unit = "km/h";
        }
        return unit;
    }

    /**
     * Hours between the first two forecasts by integer division, so 3 hours give 3 and 30 minutes
     * give 0, which getChartAsBitmap treats as too few forecasts. The list must hold at least two
     * entries; the cache trimming in onHandleWork keeps two.
     */
    private long getDifferenceBetweenTimeSteps() {
        WeatherForecastYR wfyr1 = forecasts.get(0);
        WeatherForecastYR wfyr2 = forecasts.get(1);

        long timeInMillis1 = wfyr1.getForecastTime().getTimeInMillis();
        long timeInMillis2 = wfyr2.getForecastTime().getTimeInMillis();
        long diff = timeInMillis2 - timeInMillis1;
        return diff / (60 * 60 * 1000);
    }

    /**
     * Counts hours forward on the 24-hour clock from the first forecast's hour to the second's,
     * ignoring dates: 22 to 1 gives 3, and equal hours give 0.
     */
    private long getDifferenceBetweenTimeSteps(WeatherForecastYR wfyr1, WeatherForecastYR wfyr2) {
        long result = 0;
        long hourOfDay1 = wfyr1.getForecastTime().get(Calendar.HOUR_OF_DAY);
        long hourOfDay2 = wfyr2.getForecastTime().get(Calendar.HOUR_OF_DAY);

        while (hourOfDay1 != hourOfDay2) {
            hourOfDay1 = (hourOfDay1 + 1) % 24;
            result++;
        }
        return result;
    }

    /**
     * Adds the whole-hour offset to the forecast and long-term calendars in place; calling it
     * twice shifts them twice.
     */
    protected void modifyForecastTimeToLocalTime() {
        for (int i = 0; i < forecasts.size(); i++) {
            forecasts.get(i).getForecastTime().add(Calendar.HOUR_OF_DAY, (int) locationUTCOffset);
        }
        if (longTermForecasts != null)
            for (int i = 0; i < longTermForecasts.size(); i++) {
                longTermForecasts.get(i).getCal().add(Calendar.HOUR_OF_DAY, (int) locationUTCOffset);
            }
    }

    /**
     * Builds the chart in three stages: first the series and renderers, one value per slot index
     * from 0 to numberOfPrecip plus the correction below; then setChartSettings for the axes; then
     * an off-screen render whose bitmap gets the overlays. Each forecast covers
     * differenceBetweenTimeSteps slots, so with 3-hour data forecast k sits at slot 3k. Series are
     * added in the same order as the types array and the scale numbers, which setChartSettings
     * relies on.
     */
    private Bitmap getChartAsBitmap(Context context, int squareLength, int _squareHeight, boolean showSymbols, boolean showPressure, boolean showWindDirections, boolean showWindSpeeds, int showCloudiness, boolean showNightStrip, boolean showDayStrip, boolean showWindVane, boolean showHumidity, boolean showDewPoint, boolean showHideCloudinessDuringNight) throws ChartBuilderException, InsufficientForecastsException {

        // forecast.io data must cover every slot, so fewer forecasts than numberOfPrecip is
        // rejected before any drawing.
        if (forecastDataModel == 1 && forecasts.size() < numberOfPrecip)
            throw new InsufficientForecastsException();

        int rectangleLength = squareLength;
        int rectangleHeight = _squareHeight;

        // chart defaults
        int chartTopSpacer = (int) Math.round(0.0234375d * rectangleHeight);
        // Spacing and text sizes scale with the given height, and the label margin with the width.
        // A height of 1280 gives a top spacer of 30, label text of 24, badge text of 20 and,
        // unexpanded, a title of 26; a width of 1080 gives a 68-pixel label margin.
        int sLab = (int) Math.round(rectangleLength * 0.0625d);
        int chartBottomSpacer = 0;
        int titleSize = (int) Math.round(0.01875d * rectangleHeight);
        int sLegend = (int) Math.round(0.015625d * rectangleHeight);
        int chartTitleSize;
        if (expandMeteogram) {
            chartTitleSize = titleSize;
        } else {
            chartTitleSize = (int) Math.round(rectangleHeight * 0.0203125d);
        }
        // One entry per series: the precipitation and maximum bars both use scale 0, so the series
        // count is the scale count plus one. The first three entries are fixed; each optional
        // series sets its own Cubic entry below.
        short yAxisCount = getNumberOfScales(showPressure, showWindDirections, showWindSpeeds, showCloudiness, showWindVane, showHumidity, showDewPoint);
        XYMultipleSeriesRenderer chart = new XYMultipleSeriesRenderer(yAxisCount);
        String types[] = new String[yAxisCount + 1];
        types[0] = "Bar";
        types[1] = "Bar";
        types[2] = "Temperature";
        chart.setChartTitleTextSize(chartTitleSize);
        chart.setLabelsTextSize(titleSize);
        chart.setMargins(new int[]{chartTopSpacer, sLab, chartBottomSpacer, 0});

        // A zero step, from forecasts less than an hour apart, is rejected here before the slot
        // arithmetic below uses it as a divisor.
        int differenceBetweenTimeSteps = (int) getDifferenceBetweenTimeSteps();
        if (differenceBetweenTimeSteps == 0) {
            throw new InsufficientForecastsException();
        }


        WeatherForecastYR weatherForecast = null;

        // Extremes start from the first forecast, so the low and high badge indexes default to 0.
        double maxTemp = forecasts.get(0).getTemperature();
        double minTemp = maxTemp;

        double minPressure = forecasts.get(0).getPressure();
        double maxPressure = forecasts.get(0).getPressure();

        //////////////////////////// Bars dataset
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        // precip
        CategorySeries precipValuesRenderer = new CategorySeries("Neerslag");
        int indexPrecip = 0;

        int amountToTickIndexPrecipRate = 0;

        // Correction to the slot count when the data are short for the span. With 30 hourly
        // forecasts and 24 slots it is 0, giving slots 0 to 24. With eight 6-hour forecasts and 48
        // slots, 48 / 6 = 8 is not below 8, so it becomes 8 - 8 - 1 = -1 and the slots run from 0
        // to 47.
        if (differenceBetweenTimeSteps != 0) {
            if (numberOfPrecip / differenceBetweenTimeSteps < forecasts.size()) {
                // don't add any more ticks on X-axis
                amountToTickIndexPrecipRate = 0;
            } else {
                amountToTickIndexPrecipRate = (numberOfPrecip / differenceBetweenTimeSteps) - forecasts.size() - 1;
            }
        }

        // Each forecast's precipitation is spread evenly over the slots it covers, so 6 mm in a
        // 3-hour step adds 2 to each of three slots, and the index moves to the next forecast
        // after every step. If the next slot is still inside the span and the list has ended, or
        // the next forecast lies more than one hour beyond the usual step, the chart is rejected;
        // with hourly data, 10:00 followed by 13:00 is such a gap.
        for (int i = 0; i <= (numberOfPrecip + amountToTickIndexPrecipRate); i++) {
            weatherForecast = forecasts.get(indexPrecip);

            double amountOfRain = weatherForecast.getPrecip() / differenceBetweenTimeSteps;
            precipValuesRenderer.add(amountOfRain);
            sumPrecip += amountOfRain;
            if (differenceBetweenTimeSteps != 0 && (i + 1) % differenceBetweenTimeSteps == 0) {
                indexPrecip = indexPrecip + 1;
                if (((indexPrecip) * differenceBetweenTimeSteps) < numberOfPrecip && (indexPrecip >= forecasts.size() || getDifferenceBetweenTimeSteps(forecasts.get(indexPrecip - 1), forecasts.get(indexPrecip)) > (differenceBetweenTimeSteps + 1))) {
                    throw new InsufficientForecastsException();
                }

            }

        }
        dataset.addSeries(precipValuesRenderer.toXYSeries());


        // max precipitation
        CategorySeries maxPrecipValuesRenderer = new CategorySeries("Max Neerslag");
        // Maximum precipitation is spread the same way but without the gap check, which the loop
        // above has already made for the same indexes.
        for (int i = 0, indexMaxPrecip = 0; i <= (numberOfPrecip + amountToTickIndexPrecipRate); ) {
            weatherForecast = forecasts.get(indexMaxPrecip);

            double maxAmountOfRain = weatherForecast.getPrecipMax() / differenceBetweenTimeSteps;
            maxPrecipValuesRenderer.add(maxAmountOfRain);
            i++;
            sumPrecipMax += maxAmountOfRain;
            if (i % differenceBetweenTimeSteps == 0) {
                indexMaxPrecip++;
            }

        }
        dataset.addSeries(maxPrecipValuesRenderer.toXYSeries());


        SimpleSeriesRenderer precipRenderer = new SimpleSeriesRenderer();

        //Set the color of the bars
        precipRenderer.setColor(precipBarColor);

        //Then we add this series renderer to the dataset renderer
        chart.addSeriesRenderer(precipRenderer);
        chart.setZoomEnabled(false);

        SimpleSeriesRenderer maxPrecipRenderer = new SimpleSeriesRenderer();
        // Maximum bars use the precipitation bar colour at alpha 80 out of 255, so they appear
        // fainter than the main bars.
        int transparency = 80;
        //Set the color of the bars
        maxPrecipRenderer.setColor(Color.argb(transparency, Color.red(precipBarColor), Color.green(precipBarColor), Color.blue(precipBarColor)));
        //Then we add this series renderer to the dataset renderer

        chart.addSeriesRenderer(maxPrecipRenderer);

        //////////////////////////// Temp dataset
        XYSeries valuesRenderer;

        // Temperature is series 1 on scale 1. Only slots at the start of a step get a point, with
        // the slot number as x, so 3-hour data put points at 0, 3, 6 and so on.
        valuesRenderer = new XYSeries("Temp.", 1);

        // keeping track of low and high temp index for badges
        int lowestTempIndex = 0, highestTempIndex = 0;
        // we need to know if any temperature was above the freezing point
        boolean aboveFreezingPoint = false;
        // used to check if this point is the lowest temp value
        boolean isLowestTempCurrentHour = false, isHighestTempCurrentHour = false;
        // Strict comparisons keep the first occurrence of each extreme. After the loop, the two
        // flags tell only whether the last iteration set a new low or high, since skipped slots
        // reset them; they move the matching badge left later.
        int temperatureIndex = 0;
        for (int i = 0; i <= (numberOfPrecip + amountToTickIndexPrecipRate); i++) {
            if (((i % differenceBetweenTimeSteps) != 0)) {
                isLowestTempCurrentHour = isHighestTempCurrentHour = false;
                continue;
            }
            weatherForecast = forecasts.get(temperatureIndex);
            temperatureIndex++;
            double currentTemp = weatherForecast.getTemperature();
            // Freezing is 0 in Celsius or 32 in Fahrenheit, since the values were already
            // converted; any point above it selects the first of the two line colours.
            if (currentTemp > (useMetrics ? 0 : 32)) {
                aboveFreezingPoint = true;
            }
            valuesRenderer.add(i, currentTemp);

            if (currentTemp < minTemp) {
                isLowestTempCurrentHour = true;
                minTemp = currentTemp;
                lowestTempIndex = temperatureIndex - 1;
            } else {
                isLowestTempCurrentHour = false;
            }

            if (currentTemp > maxTemp) {
                isHighestTempCurrentHour = true;
                maxTemp = currentTemp;
                highestTempIndex = temperatureIndex - 1;
            } else {
                isHighestTempCurrentHour = false;
            }
        }

        dataset.addSeries(valuesRenderer);

        // used in the new-forecast notification
        notificationMinTemp = minTemp;
        notificationMaxTemp = maxTemp;

        XYSeriesRenderer tempRenderer = new XYSeriesRenderer();
        // The renderer gets the unwidened temperature extremes converted back to Celsius, so 50 °F
        // becomes 10 °C, before the dew point and custom bounds below change the axis range.
        tempRenderer.setMinTemperatureCelsius(useMetrics ? minTemp : (minTemp - 32) / 1.8);
        tempRenderer.setMaxTemperatureCelsius(useMetrics ? maxTemp : (maxTemp - 32) / 1.8);

        // With dew point included in autoscaling, the axis range widens to cover the dew points in
        // the plotted slots; a dew point of 2 under a minimum temperature of 5 lowers the range to
        // 2.
        if (showDewPoint && autoScaleIncludeDewPoint) {
            int dewpointIndex = 0;
            for (int i = 0; i <= (numberOfPrecip + amountToTickIndexPrecipRate); i++) {
                if (((i % differenceBetweenTimeSteps) != 0)) {
                    continue;
                }
                weatherForecast = forecasts.get(dewpointIndex);
                dewpointIndex++;
                double dewpointTemp = weatherForecast.getDewpoint();
                if (dewpointTemp < minTemp) {
                    minTemp = dewpointTemp;
                }
                if (dewpointTemp > maxTemp) {
                    maxTemp = dewpointTemp;
                }
            }
        }

        if (!autoScaleTemp) {
            minTemp = customMinTemp;
            maxTemp = customMaxTemp;
        }

        // Point markers are drawn only for a point style other than LINE_STYLE_POINT_NOTHING,
        // sized from the thickness: the default 0.25 gives stroke width 4 for temperature points
        // and 3 for the other series.
        if (tempLineStylePoint != ConfigLineThicknessActivity.LINE_STYLE_POINT_NOTHING) {
            tempRenderer.setPointStyle(ConfigLineThicknessActivity.getPointStyle(tempLineStylePoint));
            tempRenderer.setPointStrokeWidth((tempThickness / .25f) * 4);
        }
        tempRenderer.setFillPoints(true);

        if (aboveFreezingPoint)
            tempRenderer.setColor(Color.rgb(230, 55, 41));
        else
            tempRenderer.setColor(Color.rgb(33, 113, 246));

        if (tempLineStyle != ConfigLineThicknessActivity.LINE_STYLE_NONE) {
            tempRenderer.setLineWidth((tempThickness / .25f) * 3);
        } else {
            tempRenderer.setLineWidth(0);
        }
        tempRenderer.setStroke(ConfigLineThicknessActivity.getStroke(tempLineStyle));

        chart.addSeriesRenderer(tempRenderer);

        // linestyle pressure
        if (showPressure) {
            XYSeries pressureValuesRenderer;
            // Pressure is series 2 on scale 2 when shown, which is why the later series raise
            // their scale number by one when it is on. Its range starts from the first forecast
            // and grows over the plotted slots; those bounds become the pressure axis limits.
            pressureValuesRenderer = new XYSeries("Pres.", 2);
            int pressureTime = 0;
            for (int i = 0; i <= (numberOfPrecip + amountToTickIndexPrecipRate); i++) {
                if (((i % differenceBetweenTimeSteps) == 0)) {
                    weatherForecast = forecasts.get(pressureTime);
                    pressureTime++;

                    double pres = weatherForecast.getPressure();
                    pressureValuesRenderer.add(i, pres);

                    if (pres < minPressure) {
                        minPressure = pres;
                    }
                    if (pres > maxPressure) {
                        maxPressure = pres;
                    }
                }
            }
            dataset.addSeries(pressureValuesRenderer);
            XYSeriesRenderer pressureRenderer = new XYSeriesRenderer();
            pressureRenderer.setColor(pressureColor);

            pressureRenderer.setLineWidth(pressureThickness / .25f * 2);
            pressureRenderer.setStroke(ConfigLineThicknessActivity.getStroke(pressureLineStyle));

            if (pressureLineStylePoint != ConfigLineThicknessActivity.LINE_STYLE_POINT_NOTHING) {
                pressureRenderer.setPointStyle(ConfigLineThicknessActivity.getPointStyle(pressureLineStylePoint));
                pressureRenderer.setPointStrokeWidth((pressureThickness / .25f) * 3);
            }
            chart.addSeriesRenderer(pressureRenderer);
            types[3] = "Cubic"; // auto smoothing
        }

        // we will now add extra entries
        // linestyle winddirection
        XYSeries winddirectionsValuesRenderer = new XYSeries("Wind.", ((showPressure) ? 3 : 2));
        // The wind direction series is filled whenever directions are enabled, even in vane mode,
        // because the wind speed renderer carries it for the arrows; it is added to the chart as a
        // line only when vanes are off.
        if (showWindDirections) {
            int winddirectionTimeCounter = 0;
            for (int i = 0; i <= (numberOfPrecip + amountToTickIndexPrecipRate); i++) {
                if (((i % differenceBetweenTimeSteps) == 0)) {
                    weatherForecast = forecasts.get(winddirectionTimeCounter);
                    winddirectionTimeCounter++;
                    double windDirection = weatherForecast.getWindDirection();
                    winddirectionsValuesRenderer.add(i, windDirection);
                }
            }

            if (showWindDirections && !showWindVane) {
                dataset.addSeries(winddirectionsValuesRenderer);
                XYSeriesRenderer winddirectionRenderer = new XYSeriesRenderer();
                winddirectionRenderer.setColor(textColor);
                winddirectionRenderer.setStroke(ConfigLineThicknessActivity.getStroke(winddirectionLineStyle));
                winddirectionRenderer.setLineWidth(winddirectionThickness / .25f * 2);
                if (winddirectionLineStylePoint != ConfigLineThicknessActivity.LINE_STYLE_POINT_NOTHING) {
                    winddirectionRenderer.setPointStyle(ConfigLineThicknessActivity.getPointStyle(winddirectionLineStylePoint));
                    winddirectionRenderer.setPointStrokeWidth((winddirectionThickness / .25f) * 3);
                }

                chart.addSeriesRenderer(winddirectionRenderer);
                types[(showPressure) ? 4 : 3] = "Cubic"; // auto smoothing
            }
        }

        // we will now add extra entries
        // linestyle windspeed
        XYSeries windspeedValuesRenderer = new XYSeries("Speed", ((showPressure) ? 3 : 2) + ((showWindDirections && !showWindVane) ? 1 : 0));
        // Wind speed's scale is 2, plus one for pressure and one for a direction line, so 4 with
        // both. Attaching the direction series lets the vane code read one direction per plotted
        // point.
        if (showWindSpeeds) {
            int windspeedTimeCounter = 0;
            for (int i = 0; i <= (numberOfPrecip + amountToTickIndexPrecipRate); i++) {
                if (((i % differenceBetweenTimeSteps) == 0)) {
                    weatherForecast = forecasts.get(windspeedTimeCounter);
                    windspeedTimeCounter++;
                    double windspeed = weatherForecast.getWindSpeed();
                    windspeedValuesRenderer.add(i, windspeed);
                }
            }
            dataset.addSeries(windspeedValuesRenderer);
            XYSeriesRenderer windspeedRenderer = new XYSeriesRenderer();
            windspeedRenderer.setColor(windspeedColor);
            windspeedRenderer.setLineWidth(windspeedThickness / .25f * 2);
            windspeedRenderer.setStroke(ConfigLineThicknessActivity.getStroke(windspeedLineStyle));
            if (windspeedLineStylePoint != ConfigLineThicknessActivity.LINE_STYLE_POINT_NOTHING) {
                windspeedRenderer.setPointStyle(ConfigLineThicknessActivity.getPointStyle(windspeedLineStylePoint));
                windspeedRenderer.setPointStrokeWidth((windspeedThickness / .25f) * 3);
            }


            windspeedRenderer.setWindDirectionSeries(winddirectionsValuesRenderer);
            chart.addSeriesRenderer(windspeedRenderer);
            types[((showPressure) ? 4 : 3) + ((showWindDirections && !showWindVane) ? 1 : 0)] = "Cubic";
        }

        // Humidity and dew point continue the same scale numbering, each adding one when a series
        // before it is shown; dew point values are not printed on the chart.
        if (showHumidity) {
            // we will now add extra entries
            // linestyle humidity
            XYSeries humidityValuesRenderer = new XYSeries("Humidity", ((showPressure) ? 3 : 2) + ((showWindDirections && !showWindVane) ? 1 : 0) + ((showWindSpeeds) ? 1 : 0));
            int amountOfHumiditytickCounter = 0;
            for (int humidityTimeCounter = 0; humidityTimeCounter <= (numberOfPrecip + amountToTickIndexPrecipRate); humidityTimeCounter++) {
                if (((humidityTimeCounter % differenceBetweenTimeSteps) == 0)) {
                    weatherForecast = forecasts.get(amountOfHumiditytickCounter);
                    amountOfHumiditytickCounter++;
                    double humidity = weatherForecast.getHumidity();
                    humidityValuesRenderer.add(humidityTimeCounter, humidity);
                }
            }
            dataset.addSeries(humidityValuesRenderer);
            XYSeriesRenderer humidityRenderer = new XYSeriesRenderer();
            humidityRenderer.setColor(humidityColor);
            humidityRenderer.setLineWidth(humidityThickness / .25f * 2);
            humidityRenderer.setStroke(ConfigLineThicknessActivity.getStroke(humidityLineStyle));
            if (humidityLineStylePoint != ConfigLineThicknessActivity.LINE_STYLE_POINT_NOTHING) {
                humidityRenderer.setPointStyle(ConfigLineThicknessActivity.getPointStyle(humidityLineStylePoint));
                humidityRenderer.setPointStrokeWidth((humidityThickness / .25f) * 3);
            }
            chart.addSeriesRenderer(humidityRenderer);
            types[((showPressure) ? 4 : 3) + ((showWindDirections && !showWindVane) ? 1 : 0) + ((showWindSpeeds) ? 1 : 0)] = "Cubic";
        }

        if (showDewPoint) {
            // we will now add extra entries
            // linestyle dewpoint
            XYSeries dewpointValuesRenderer = new XYSeries("Dewpt.", ((showPressure) ? 3 : 2) + ((showWindDirections && !showWindVane) ? 1 : 0) + ((showWindSpeeds) ? 1 : 0) + ((showHumidity) ? 1 : 0));
            int amountOfDewointtickCounter = 0;
            for (int dewpointTimeCounter = 0; dewpointTimeCounter <= (numberOfPrecip + amountToTickIndexPrecipRate); dewpointTimeCounter++) {
                if (((dewpointTimeCounter % differenceBetweenTimeSteps) == 0)) {
                    weatherForecast = forecasts.get(amountOfDewointtickCounter);
                    amountOfDewointtickCounter++;
                    double dewpoint = weatherForecast.getDewpoint();
                    dewpointValuesRenderer.add(dewpointTimeCounter, dewpoint);
                }
            }
            dataset.addSeries(dewpointValuesRenderer);
            XYSeriesRenderer dewpointRenderer = new XYSeriesRenderer();
            dewpointRenderer.setColor(dewpointColor);
            dewpointRenderer.setLineWidth(dewpointThickness / .25f * 2);
            dewpointRenderer.setStroke(ConfigLineThicknessActivity.getStroke(dewpointLineStyle));
            if (dewpointLineStylePoint != ConfigLineThicknessActivity.LINE_STYLE_POINT_NOTHING) {
                dewpointRenderer.setPointStyle(ConfigLineThicknessActivity.getPointStyle(dewpointLineStylePoint));
                dewpointRenderer.setPointStrokeWidth((dewpointThickness / .25f) * 3);
            }
            dewpointRenderer.setDisplayChartValues(false);
            chart.addSeriesRenderer(dewpointRenderer);
            types[((showPressure) ? 4 : 3) + ((showWindDirections && !showWindVane) ? 1 : 0) + ((showWindSpeeds) ? 1 : 0) + ((showHumidity) ? 1 : 0)] = "Cubic";
        }

        // Mode 2 plots 100 minus cloudiness and mode 1 the cloudiness itself. When hidden at
        // night, the hour tested comes from the forecast at the already advanced counter, and the
        // value becomes 0 if that local hour is at or before the sunrise hour or after the sunset
        // hour. The last forecast has no next entry and is never hidden, and missing sun times are
        // caught and leave the value unchanged.
        if (showCloudiness == 1 || showCloudiness == 2) {
            // we will now add cloudiness
            XYSeries cloudinessValuesRenderer = new XYSeries("Cloudiness", ((showPressure) ? 3 : 2) + ((showWindDirections && !showWindVane) ? 1 : 0) + ((showWindSpeeds) ? 1 : 0) + ((showHumidity) ? 1 : 0) + ((showDewPoint) ? 1 : 0));
            int cloudinessTimeCounter = 0;
            boolean renderingTypeFill = false;
            for (int i = 0; i <= (numberOfPrecip + amountToTickIndexPrecipRate); i++) {
                if (((i % differenceBetweenTimeSteps) == 0)) {
                    weatherForecast = forecasts.get(cloudinessTimeCounter);
                    cloudinessTimeCounter++;
                    double cloudiness = (showCloudiness == 2) ? (100 - weatherForecast.getCloudiness()) : (weatherForecast.getCloudiness());
                    if (showHideCloudinessDuringNight) {
                        // we have to check if this timeslot falls during night or day
                        if (forecasts.size() > cloudinessTimeCounter) {

                            int hourOfDayCloudinessTimeCounter = (forecasts.get(cloudinessTimeCounter)
                                    .getForecastTime()
                                    .get(Calendar.HOUR_OF_DAY) +
                                    (int) locationUTCOffset + 24) % 24;
                            try {
                                if (hourOfDayCloudinessTimeCounter <= getLocalSunHour(forecastLocation.getSunRise()) ||
                                        hourOfDayCloudinessTimeCounter > getLocalSunHour(forecastLocation.getSunSet())) {
                                    cloudiness = 0;
                                }
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    cloudinessValuesRenderer.add(i, cloudiness);
                    // The fill outside the line is added only if some value is above 0, so an
                    // all-zero series is drawn as a bare line.
                    if (!renderingTypeFill && cloudiness > 0d) {
                        renderingTypeFill = true;
                    }
                }
            }
            dataset.addSeries(cloudinessValuesRenderer);
            XYSeriesRenderer cloudinessRenderer = new XYSeriesRenderer();
            if (renderingTypeFill) {
                // attempting to fill this as a shape
                XYSeriesRenderer.FillOutsideLine
                        cff = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL);
                cff.setColor(cloudinessColor);
                cloudinessRenderer.addFillOutsideLine(cff);
            }
            cloudinessRenderer.setColor(Color.rgb(Color.red(cloudinessColor), Color.green(cloudinessColor), Color.blue(cloudinessColor)));
            chart.addSeriesRenderer(cloudinessRenderer);
            types[((showPressure) ? 4 : 3) + ((showWindDirections && !showWindVane) ? 1 : 0) + ((showWindSpeeds) ? 1 : 0) + ((showHumidity) ? 1 : 0) + ((showDewPoint) ? 1 : 0)] = "Cubic";
        }

        // Strips are configured only when sun times exist. Night runs from the sunset hour to the
        // sunrise hour, each with its minute fraction, so a sunset at 21:45 starts the strip at
        // hour 21 plus 0.75.
        if (showNightStrip || showDayStrip) {
            if (forecastLocation != null && forecastLocation.getSunSet() != null) {
                chart.setShowNightStrip(showNightStrip);
                chart.setShowDayStrip(showDayStrip);

                int nightStartDisplay = getLocalSunHour(forecastLocation.getSunSet());
                int nightEndDisplay = getLocalSunHour(forecastLocation.getSunRise());

                chart.setNightStartHour(nightStartDisplay);
                chart.setNightStartMinuteFraction((forecastLocation.getSunSet().get(Calendar.MINUTE) / 60.0));
                chart.setNightEndHour(nightEndDisplay);
                chart.setNightEndMinuteFraction((forecastLocation.getSunRise().get(Calendar.MINUTE) / 60.0));

                Paint nightStripPaint = new Paint();
                nightStripPaint.setColor(nightStripColor);
                chart.setNightStripPaint(nightStripPaint);

                Paint dayStripPaint = new Paint();
                dayStripPaint.setColor(dayStripColor);
                chart.setDayStripPaint(dayStripPaint);
            }
        }

        // Axes are set last, once the temperature and pressure extremes and the precipitation sums
        // are final.
        setChartSettings(chart, minTemp, maxTemp, minPressure, maxPressure, showPressure, showWindDirections, showWindSpeeds, showCloudiness, showWindVane, showHumidity, showDewPoint);

        // create the combined chart view from the dataset and the renderer
        GraphicalView mChartView = ChartFactory.getCombinedXYChartView(context, dataset, chart, types);

        // The view is never attached to a window, so it is laid out by hand to a frame as wide as
        // the smaller of the two sizes and as tall as that width divided by chartRatio: 1080 by
        // 1920 at 3.5 gives 1080 by 309. The overlays below read the series screen points produced
        // by this render.
        mChartView.setDrawingCacheEnabled(true);


        int definitionOfWidgetSave = Math.min(rectangleLength, rectangleHeight);
        int finalWidgetFrameHeight = (int) Math.round(definitionOfWidgetSave / chartRatio);
        mChartView.layout(0, 0, definitionOfWidgetSave, finalWidgetFrameHeight);
        mChartView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        mChartView.buildDrawingCache(true);
        Bitmap bitmap = mChartView.toBitmap();

        if (bitmap == null) {
            throw new ChartBuilderException();
        }

        Canvas finalChartCanvas = new Canvas(bitmap);

        // Draw UV Index on chart canvas (below temperature curve)
        if (showUVIndexOnChart) {
            // UV bars hang down from the top of the plot area, one per slot, each (bitmap width
            // minus label margin) / slot count wide. A bar's height is the UV value, capped at 11,
            // as a share of 40 percent of the plot height, with a minimum scaled from 8 pixels at
            // a 1280 height: a 279-pixel plot allows 111.6 pixels, and UV 5.5 draws 55.8.
            int chartWidth = bitmap.getWidth();
            int chartAreaHeight = finalWidgetFrameHeight - chartTopSpacer;
            float barMaxHeight = chartAreaHeight * 0.40f; // Use up to 40% of chart height
            float squareFactor = rectangleHeight / 1280.0f;
            float barHeightMin = 8 * squareFactor; // Minimum visible height for tiny values

            // Calculate bar width and spacing to span the left-margin
            float chartAreaWidth = chartWidth - sLab;
            float barTotalWidth = chartAreaWidth / (numberOfPrecip + amountToTickIndexPrecipRate + 1);

            // Prepare paint for filled rectangles
            Paint uvBarPaint = new Paint();
            uvBarPaint.setStyle(Paint.Style.FILL);
            uvBarPaint.setAntiAlias(true);

            // Prepare paint for subtle border outlines
            Paint uvBarBorderPaint = new Paint();
            uvBarBorderPaint.setStyle(Paint.Style.STROKE);
            uvBarBorderPaint.setAntiAlias(true);
            float borderWidth = 1f * squareFactor;
            uvBarBorderPaint.setStrokeWidth(Math.max(borderWidth, 0.5f));

            // Track bounds of bars for the boundary line placement
            float uvBarsBottom = chartTopSpacer; // Top of chart area
            float uvBarsTop = chartTopSpacer;    // Will grow downward

            // Track peak UV value and its bar position for text display
            float peakUVValue = 0;
            float peakUVBarCenterX = 0;
            float peakUVBarTop = 0;

            // Draw a rectangle for each UV index value
            for (int uvIndex = 0, forecastIndex = 0; uvIndex <= (numberOfPrecip + amountToTickIndexPrecipRate); uvIndex++) {
                // The forecast index advances before the low-UV skip, so skipped slots still keep
                // the later bars aligned with their forecasts.
                WeatherForecastYR uvForecast = forecasts.get(forecastIndex);
                double uvRaw = uvForecast.getUvIndex();

                // Group forecasts to match the chart's hourly time steps
                if (differenceBetweenTimeSteps != 0 && (uvIndex + 1) % differenceBetweenTimeSteps == 0) {
                    forecastIndex = forecastIndex + 1;
                }

                // Skip very low UV (below 0.5)
                if (uvRaw < 0.5) {
                    continue;
                }

                // Get color based on UV index
                int uvColor = UVIndexColorUtils.getColorByUVIndex(uvRaw);
                uvBarPaint.setColor(uvColor);
                // Slight transparency to avoid overpowering the temperature curve
                int alpha = 210; // 0-255, 255 = fully opaque
                uvBarPaint.setAlpha(alpha);

                // Calculate normalized height based on UV value with a max cap
                float normalizedHeight = (float) (Math.min(uvRaw, 11) / 11d) * barMaxHeight;
                normalizedHeight = Math.max(normalizedHeight, barHeightMin);

                float barLeft = sLab + (uvIndex * barTotalWidth);
                float barRight = barLeft + barTotalWidth;

                // Draw bars downward from the top of the chart area
                float barTop = uvBarsBottom + normalizedHeight;
                finalChartCanvas.drawRect(barLeft, uvBarsBottom, barRight, barTop, uvBarPaint);

                // Draw subtle darkish border to separate bars
                uvBarBorderPaint.setColor(Color.BLACK);
                uvBarBorderPaint.setAlpha(50);
                finalChartCanvas.drawRect(barLeft, uvBarsBottom, barRight, barTop, uvBarBorderPaint);

                // Track the bottom-most point of all bars (deepest `barTop`) to draw the line
                if (barTop > uvBarsTop) {
                    uvBarsTop = barTop;
                }

                // Track the bar with highest UV value for text display
                if (uvRaw > peakUVValue) {
                    peakUVValue = (float) uvRaw;
                    peakUVBarCenterX = (barLeft + barRight) / 2f;
                    peakUVBarTop = barTop;
                }
            }

            // Draw a thin white boundary line below the bars
            if (uvBarsTop > uvBarsBottom) {
                // The boundary line sits at the lowest bar bottom and is drawn only when at least
                // one bar was drawn.
                Paint nowLinePaint = new Paint();
                nowLinePaint.setColor(Color.WHITE);
                nowLinePaint.setAlpha(100);
                nowLinePaint.setStrokeWidth(Math.max(1.5f * squareFactor, 1f));
                nowLinePaint.setAntiAlias(true);
                finalChartCanvas.drawLine(sLab, uvBarsTop, bitmap.getWidth(), uvBarsTop, nowLinePaint);
            }

            // Draw peak UV value on chart
            if (peakUVValue >= 6.0f) {  // Only show for high UV
                // The peak value is written only when it reaches 6, rounded to a whole number and
                // centred in the peak bar. Adding a third of the text size to the midpoint lowers
                // the baseline so the text looks vertically centred; a shadow copy is drawn first,
                // offset by one scaled pixel.
                String uvText = String.valueOf(Math.round(peakUVValue));
                // Use a slightly smaller text size for UV badge
                float uvBadgeTextSize = sLegend * 0.85f;

                // Shadow with dark transparent color and slight offset
                Paint uvTextShadow = new Paint();
                uvTextShadow.setColor(Color.BLACK);
                uvTextShadow.setAlpha(120);
                uvTextShadow.setAntiAlias(true);
                uvTextShadow.setTextSize(uvBadgeTextSize);
                uvTextShadow.setTextAlign(Paint.Align.CENTER);
                uvTextShadow.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

                // Foreground text paint
                Paint uvTextPaint = new Paint();
                uvTextPaint.setColor(Color.WHITE);
                uvTextPaint.setAntiAlias(true);
                uvTextPaint.setTextSize(uvBadgeTextSize);
                uvTextPaint.setTextAlign(Paint.Align.CENTER);
                uvTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

                // Vertically center within the peak bar
                float textY = (uvBarsBottom + peakUVBarTop) / 2f + (uvBadgeTextSize / 3f);
                float shadowOffset = 1f * squareFactor;
                // Draw shadow slightly offset for visibility
                finalChartCanvas.drawText(uvText, peakUVBarCenterX + shadowOffset, textY + shadowOffset, uvTextShadow);
                // Draw foreground text on top
                finalChartCanvas.drawText(uvText, peakUVBarCenterX, textY, uvTextPaint);
            }
        }

        // Draw wind vane arrows on canvas (if enabled)
        if (showWindVane) {
            // In vane mode the direction line is not in the chart, so the wind speed renderer sits
            // at position 3, or 4 after pressure. Its screen points alternate x and y: for data
            // that are not hourly an arrow goes at every point, and for hourly data at points 0,
            // 4, 8 and so on. Each arrow is rotated by the direction minus 180 degrees and centred
            // on its point; ++j then skips the y value.
            SimpleSeriesRenderer windspeedTicks = chart.getSeriesRendererAt(showPressure ? 4 : 3);
            XYSeries arrowValueSeries = windspeedTicks.getWindDirectionSeries();
            List<Float> windspeedScreenPoints = windspeedTicks.getScreenPoints();
            Bitmap arrow = getColoredWindVaneBitmap();
            int arrowWidth = arrow.getWidth();
            int arrowHeight = arrow.getHeight();

            // the screen points are stored as x,y pairs
            for (int j = 0; j < windspeedScreenPoints.size(); j++) {
                if (((j & 1) == 0) && (j == 0 || (j % 8) == 0 || differenceBetweenTimeSteps != 1)) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate((float) arrowValueSeries.getY(j / 2) - 180);
                    Bitmap rotatedBMP = Bitmap.createBitmap(arrow, 0, 0, arrow.getWidth(), arrow.getHeight(), matrix, true);
                    finalChartCanvas.drawBitmap(rotatedBMP, windspeedScreenPoints.get(j) - (arrowWidth / 2), windspeedScreenPoints.get(++j) - (arrowHeight / 2), null);
                }
            }
        }

        // we now show the weather icons
        if ((showSymbols || tempBadges)) {
            int skipForecasts;

            // setup positioning...
            int arrayCounter = 0; //counter to keep track of the icon positions in the array
            float weatherAssetsSize;
            int chartLength = bitmap.getWidth() - sLab;

            // Hourly data get 12 icon slots across the chart and show every second forecast for 24
            // hours or every fourth for 48, twelve icons either way. Other steps get one icon per
            // forecast, as wide as its step: 3-hour data on a 1012-pixel chart with 24 slots gives
            // about 127 pixels.
            if (differenceBetweenTimeSteps == 1) {
                // with hourly steps the chart width is divided into 12 icon slots
                weatherAssetsSize = Math.round(chartLength / (float) NUMBER_OF_WEATHER_ICONS);
                skipForecasts = numberOfPrecip == NUMBER_OF_PRECIP_48H ? 3 : 1;
            } else {
                weatherAssetsSize = Math.round(differenceBetweenTimeSteps * (chartLength / (float) numberOfPrecip));
                skipForecasts = 0;
            }

            // based on the theme we get an mapping class
            WeatherIconMapper weatherIconMapper = WeatherIconMapperHelper.getWeatherIconMapper(theme, showGrayMoonIcons);

            // keep track of all icons printed
            int indexForecast = 0, indexTemperature = 0;


            List<Float> temperatureScreenPoints = chart.getSeriesRendererAt(2).getScreenPoints();
            // The loop stops once either index reaches numberOfPrecip; with tempBadges alone, no
            // icons are drawn.
            while (showSymbols && indexForecast < numberOfPrecip && indexTemperature < numberOfPrecip) {

                float xAxisIconPosition = arrayCounter * weatherAssetsSize + sLab;

                // weathericons
                boolean isNight = false;
                // Night means a local hour before the sunrise hour, or from the sunset hour on;
                // without sun times the exception is logged and the day icon is used.
                int forecastHr = (forecasts.get(indexForecast)
                        .getForecastTime()
                        .get(Calendar.HOUR_OF_DAY) +
                        (int) locationUTCOffset + 24) % 24;
                try {
                    if (forecastHr < getLocalSunHour(forecastLocation.getSunRise()) || forecastHr >= getLocalSunHour(forecastLocation.getSunSet())) {
                        isNight = true;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                // The icon resource depends on the theme mapper, the forecast's symbol and the
                // night flag, and it is decoded anew for each icon.
                int iconWeatherRef = weatherIconMapper.getWeatherIcon(forecasts.get(indexForecast).getWeatherSymbolVar(), false, isNight);
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), iconWeatherRef);

                double widthHeightRatioDimension = 1;
                // Icons scale with a custom ratio relative to 3.5, then with weatherIconScale
                // relative to 0.3, never below 1 pixel; a scale of 0.6 doubles them, while 0.2 to
                // 0.4 keep the bitmap size.
                if (useCustomRatio) {
                    widthHeightRatioDimension = (chartRatio / 3.5);
                }
                int width = (int) Math.round(bmp.getWidth() * widthHeightRatioDimension);
                int height = (int) Math.round(bmp.getHeight() * widthHeightRatioDimension);

                if (weatherIconScale >= 0.2f && weatherIconScale <= 0.4f) {
                    weatherIconScale = 0.3f;
                }

                final int minimumDimensionWeatherIcon = 1;

                int iconWidth = Math.max((int) ((weatherIconScale / 0.3f) * (double) width), minimumDimensionWeatherIcon);
                int iconHeight = Math.max((int) ((double) (weatherIconScale / 0.3f) * height), minimumDimensionWeatherIcon);

                final Bitmap weatherBitMap = Bitmap.createScaledBitmap(bmp, iconWidth, iconHeight, false);
                // On the temperature curve, the icon's top is placed three quarters of its height
                // above the point, using that forecast's y screen coordinate; otherwise icons sit
                // at the top spacer.
                int deltaWeatherIcon = (int) (iconHeight * 0.75);
                int correctionY;

                if (weatherIconsTemperature) {
                    int temperatureY = temperatureScreenPoints.get((2 * indexForecast) + 1).intValue();
                    correctionY = temperatureY - deltaWeatherIcon;
                } else {
                    // place the icons at the top of the chart
                    correctionY = chartTopSpacer;
                }


                finalChartCanvas.drawBitmap(weatherBitMap, xAxisIconPosition, correctionY, null);

                // The forecast index jumps by the skip plus one, while the x position moves one
                // icon slot each time.
                indexForecast += skipForecasts + 1;
                indexTemperature += differenceBetweenTimeSteps;
                arrayCounter++;
            }

            if (tempBadges) {
                Paint whiteLabelPaint = new Paint();
                whiteLabelPaint.setColor(Color.rgb(255, 255, 255));
                whiteLabelPaint.setAntiAlias(true);
                whiteLabelPaint.setTextSize(sLegend);
                whiteLabelPaint.setTextAlign(Paint.Align.CENTER);

                Paint labelPaint = new Paint();
                labelPaint.setColor(textColor);
                labelPaint.setAntiAlias(true);
                labelPaint.setTextSize(sLegend);
                labelPaint.setTextAlign(Paint.Align.CENTER);
                labelPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

                double fillTopTemperature = forecasts.get(highestTempIndex).getTemperature();
                double fillLowTemperature = forecasts.get(lowestTempIndex).getTemperature();

                String lowTempText = "", highTempText = "";
                // Badge text is rounded in Fahrenheit or when decimals are off; otherwise the
                // stored value is printed as Java formats a double, such as 12.3.
                if (tempBadgesNoDecimals || !useMetrics)
                    lowTempText += Math.round(forecasts.get(lowestTempIndex).getTemperature());
                else {
                    lowTempText += forecasts.get(lowestTempIndex).getTemperature();
                }

                if (tempBadgesNoDecimals || !useMetrics)
                    highTempText += Math.round(forecasts.get(highestTempIndex).getTemperature());
                else {
                    highTempText += forecasts.get(highestTempIndex).getTemperature();
                }

                int longestTempStringLength = Math.max(lowTempText.length(), highTempText.length());
                String longestTempString = (lowTempText.length() > highTempText.length()) ? lowTempText : highTempText;

                Rect bounds = new Rect();
                whiteLabelPaint.getTextBounds(longestTempString, 0, longestTempStringLength, bounds);

                // The circle radius is the width of the wider of the two texts, measured with the
                // badge paint, times tempBadgeSize / 0.25 × 0.75, so the default size gives three
                // quarters of the text width. Badges whose flag was set by the temperature loop
                // are moved left by the badge text size.
                int labelXShiftHighTemp = isHighestTempCurrentHour ? sLegend : 0;
                int labelXShiftLowTemp = isLowestTempCurrentHour ? sLegend : 0;

                // Badge centers and add high temp circle first
                float radiusDefiner = (tempBadgeSize / 0.25f) * 0.75f;

                // the screen points are stored as x,y pairs
                for (int tempIndex = 0, tempTimeCounter = 0; tempIndex < temperatureScreenPoints.size(); tempIndex++) {
                    if ((tempIndex & 1) != 0) {
                        continue;
                    }
                    // Colours follow the badge mode. Graph mode picks by the sign of the value,
                    // default mode uses fixed high and low colours, and gradient mode uses the
                    // heatmap colour for the temperature; with no colour, no circle is drawn.
                    // Gradient and no-colour badges use the text colour for the label, the others
                    // white.
                    if (tempTimeCounter == highestTempIndex) {
                        // add the circle first
                        Paint circle = new Paint();
                        if (tempBadgesColor == ConfigLineThicknessActivity.TEMP_BADGES_COLOR_GRAPH) {
                            // over/under freezing point
                            if (fillTopTemperature < 0) {
                                circle.setColor(Color.argb(170, 37, 120, 205));
                            } else {
                                circle.setColor(Color.argb(170, 230, 55, 41));
                            }
                        } else if (tempBadgesColor == ConfigLineThicknessActivity.TEMP_BADGES_COLOR_DEFAULT)
                            circle.setColor(Color.argb(170, 230, 55, 41));
                        else if (tempBadgesColor == ConfigLineThicknessActivity.TEMP_BADGES_COLOR_GRADIENT) {
                            // heatmap
                            circle.setColor(TemperatureColorUtils.getHeatmapColor(TemperatureColorUtils.getNormalizedValueForTemperature(fillTopTemperature, useMetrics), 170));
                        }
                        circle.setAntiAlias(true);
                        if (tempBadgesColor != ConfigLineThicknessActivity.TEMP_BADGES_COLOR_NO) {
                            finalChartCanvas.drawCircle(temperatureScreenPoints.get(tempIndex) - labelXShiftHighTemp, temperatureScreenPoints.get(tempIndex + 1), (bounds.width() * radiusDefiner), circle);
                        }
                        // add the temp string on top of it...
                        finalChartCanvas.drawText(highTempText, temperatureScreenPoints.get(tempIndex) - labelXShiftHighTemp, temperatureScreenPoints.get(tempIndex + 1) + (bounds.height() / 2), (tempBadgesColor == ConfigLineThicknessActivity.TEMP_BADGES_COLOR_GRADIENT || tempBadgesColor == ConfigLineThicknessActivity.TEMP_BADGES_COLOR_NO) ? labelPaint : whiteLabelPaint);
                    }
                    if (tempTimeCounter == lowestTempIndex) {
                        // add the circle first
                        Paint circle = new Paint();
                        if (tempBadgesColor == ConfigLineThicknessActivity.TEMP_BADGES_COLOR_GRAPH) {
                            if (fillLowTemperature < 0)
                                circle.setColor(Color.argb(170, 37, 120, 205));
                            else
                                circle.setColor(Color.argb(170, 230, 55, 41));
                        } else if (tempBadgesColor == ConfigLineThicknessActivity.TEMP_BADGES_COLOR_DEFAULT)
                            circle.setColor(Color.argb(170, 37, 120, 205));
                        else if (tempBadgesColor == ConfigLineThicknessActivity.TEMP_BADGES_COLOR_GRADIENT) {
                            // heatmap
                            circle.setColor(TemperatureColorUtils.getHeatmapColor(TemperatureColorUtils.getNormalizedValueForTemperature(fillLowTemperature, useMetrics), 170));
                        }
                        circle.setAntiAlias(true);
                        if (tempBadgesColor != ConfigLineThicknessActivity.TEMP_BADGES_COLOR_NO) {
                            finalChartCanvas.drawCircle(temperatureScreenPoints.get(tempIndex) - labelXShiftLowTemp, temperatureScreenPoints.get(tempIndex + 1), (bounds.width() * radiusDefiner), circle);
                        }
                        // add the temp string on top of it.
                        finalChartCanvas.drawText(lowTempText, temperatureScreenPoints.get(tempIndex) - labelXShiftLowTemp, temperatureScreenPoints.get(tempIndex + 1) + (bounds.height() / 2), (tempBadgesColor == ConfigLineThicknessActivity.TEMP_BADGES_COLOR_GRADIENT || tempBadgesColor == ConfigLineThicknessActivity.TEMP_BADGES_COLOR_NO) ? labelPaint : whiteLabelPaint);
                    }
                    tempTimeCounter++;
                }
            }
        }

        return bitmap;
    }

    /**
     * Canvas drawing needs a mutable bitmap, hence the ARGB_8888 copy; SRC_ATOP then paints the
     * wind speed colour only where the arrow already has pixels, keeping its shape and
     * transparency.
     */
    private Bitmap getColoredWindVaneBitmap() {
        Bitmap arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_2);
        Bitmap mutableBitmap = arrowBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(mutableBitmap);
        Paint paint = new Paint();
        paint.setColor(windspeedColor);
        // this should allow us to keep the transparency, but change the color
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        canvas.drawRect(
                0, 0,
                mutableBitmap.getWidth(),
                mutableBitmap.getHeight(),
                paint);

        return mutableBitmap;
    }

    private int getPositionXAxisWeatherIcon(final int minXAxisPosition, final int maxXAxisPosition, final double minXAxisValue, final double maxXAxisValue, final double xAxisValue) {
        int result = 0;
        result += minXAxisPosition;
        result += (int) ((maxXAxisValue - xAxisValue) * 10 * ((maxXAxisPosition - minXAxisPosition) / ((maxXAxisValue - minXAxisValue) * 10)));
        return result;
    }

    /**
     * Two fixed scales, precipitation and temperature, plus one per enabled optional series; a
     * direction shown as vanes adds none. With pressure, wind speed and cloudiness on, the result
     * is 5.
     */
    private short getNumberOfScales(boolean showPressure, boolean showWindDirections, boolean showWindSpeed, int showCloudiness, boolean showVaneWindDirections, boolean showHumidity, boolean showDewPoint) {
        short result = 2;
        if (showPressure) result++;
        if (showWindDirections && !showVaneWindDirections) result++;
        if (showWindSpeed) result++;
        if (showCloudiness == 1 || showCloudiness == 2) result++;
        if (showHumidity) result++;
        if (showDewPoint) result++;
        return result;
    }

    /**
     * Reads the hour of day in the calendar's own time zone; a null calendar throws
     * NullPointerException, which several callers catch.
     */
    private int getLocalSunHour(Calendar sunCal) {
        int hour = sunCal.get(Calendar.HOUR_OF_DAY);
        sunCal.get(Calendar.MINUTE);
        if (hour >= 24) hour -= 24;
        else if (hour < 0) hour += 24;
        return hour;
    }

    /**
     * Looks up the locality with the Android {@link Geocoder}, falling back to the Google Geocoding API.
     * @param latitude the latitude to check
     * @param longitude the longitude to check
     * @return the name of the locality for a given latitude,longitude
     */
    private String getLocationNameByGeocoder(double latitude, double longitude) {
        // An IOException keeps the not-found sentinel without trying the web API, while any other
        // exception falls back to GoogleGeocodeAPI. A missing locality falls back to the sub-admin
        // area, and a null result becomes the sentinel, which onHandleWork compares against.
        Geocoder geocoder = new Geocoder(this);
        String locality = "geocode_api.location_not_found";
        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                locality = addresses.get(0).getLocality();
                if (locality == null) {
                    locality = addresses.get(0).getSubAdminArea();
                }
            } else {
                locality = "geocode_api.location_not_found";
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (Exception e) {
            // fallback to Geocoding API if Android native Geocoder does not work for some reasons
            locality = getLocationNameByGeocodingAPI(latitude, longitude);
        }
        return locality == null ? "geocode_api.location_not_found" : locality;
    }

    /**
     * Uses a 3rd party API to fetch locality of given lat,lon values
     * @param latitude  the latitude to get the locality for
     * @param longitude the longitude to get the locality for
     * @return  the locality of geo coordinates based on Google Geocoding API
     */
    private String getLocationNameByGeocodingAPI(double latitude, double longitude) {
        return GoogleGeocodeAPI.getLocationNameForAGivenLocation(latitude, longitude);
    }

    @Deprecated
    private int geLocationUTCOffsetForALocation(final double latitude, final double longitude) {
        long currentDate_inMs = (new Date()).getTime();
        SharedPreferences chartWidgetPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        long lastCallNewLocation_inMs = chartWidgetPreferences.getLong("UTCOffsetCall" + appWidgetId, 28489245000L);
        if (currentDate_inMs - lastCallNewLocation_inMs > (1000 * 60 * 240)) {
            int result = 0;
            result = GeonamesLocationService.getUTCOffsetForAGivenLocation(latitude, longitude);
            SharedPreferences.Editor prefEditor = chartWidgetPreferences.edit();
            prefEditor.putLong("UTCOffsetCall" + appWidgetId, currentDate_inMs);
            prefEditor.commit();
            if (result == -999)
                return -999;
            return result;
        }
        return -999;
    }

    /**
     * Fetch the timezone Id for the Geonames service for the given latitude/longitude.
     *
     * @param latitude  the latitude to fetch the timezone id for
     * @param longitude the longitude to fetch the timezone id for
     * @return the timezone id for the location
     */
    private String getTimeZoneIdByGeonames(double latitude, double longitude) {
        // Any failure, a null time zone included, yields an empty string, which onHandleWork
        // treats as not found and does not store.
        String timezoneId = "";
        try {
            timezoneId = GeonamesLocationService.getTimeZoneByLocation(latitude, longitude).getID();
        } catch (Exception e) {
        }
        return timezoneId;
    }

    /**
     * Grid width over height, minus 0.5 in portrait or plus 0.5 in landscape, never below 1: 4 by
     * 1 gives 3.5 or 4.5, and 2 by 2 in portrait gives 0.5, which is raised to 1.
     */
    private double calculateChartRatio(int chartWidth, int chartHeight, boolean portrait) {
        double result = (double) chartWidth / chartHeight;
        if (portrait)
            result -= 0.5;
        else
            result += 0.5;
        if (result < 1)
            result = 1d;
        return result;
    }

    /**
     * @return the current offset of the local timezone in milliseconds.
     */
    private int getUTCOffsetForLocalTimezone() {
        TimeZone localTZ = TimeZone.getDefault();
        // Includes daylight saving at the current instant; onHandleWork divides the result into
        // whole hours.
        return localTZ.getOffset(System.currentTimeMillis());
    }


}
