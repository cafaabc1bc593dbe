/*
 * Renders a long-term meteogram for one home-screen widget as queued background work and pushes it
 * through AppWidgetManager. onHandleWork reads that widget's settings from the default
 * SharedPreferences, under keys suffixed with its id, and fetches forecasts from the YR service.
 * If that fails it makes up to five more attempts, and after that it falls back to the per-widget
 * serialized cache files. It then shifts slot times by the location offset, converts units and
 * folds the leading finer-grained slots into 6-hour slots. getChartAsBitmap builds the
 * achartengine series, sets axes and title through setChartSettings, renders the chart off-screen
 * and paints weather icons, temperature badges and wind vanes onto the bitmap. Instance fields
 * carry the settings, the working forecast list and the precipitation sums between these steps;
 * finally click zones, colours and the title line are set, the widget is refreshed, and a
 * notification is posted when the newest model run differs from the cached one.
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
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import be.allavik.location.service.geonames.GeonamesLocationService;
import be.allavik.location.service.google.geocodeapi.GoogleGeocodeAPI;
import be.allavik.rainwidget_lib.R;
import be.allavik.rainwidget_lib.WeatherIconMapper;
import be.allavik.rainwidget_lib.WeatherIconMapperHelper;
import be.allavik.rainwidget_lib.WeatherWidgetProviderTempLongTerm;
import be.allavik.rainwidget_lib.exceptions.ChartBuilderException;
import be.allavik.rainwidget_lib.ui.ConfigLineThicknessActivity;
import be.allavik.rainwidget_lib.ui.ConfigPreferencesUnitsFragment;
import be.allavik.rainwidget_lib.ui.ConfigWidgetActivityLongTerm;
import be.allavik.rainwidget_lib.ui.DetailsActivity;
import be.allavik.rainwidget_lib.ui.util.TemperatureColorUtils;
import be.allavik.weather.business.WeatherForecastLocation;
import be.allavik.weather.business.WindObservation;
import be.allavik.weather.business.yr.WeatherForecast;
import be.allavik.weather.business.yr.WeatherForecastModelRun;
import be.allavik.weather.business.yr.WeatherForecastYR;
import be.allavik.weather.service.WeatherForecastService;
import be.allavik.weather.service.yr.YRForecastLocationService;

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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Each enqueued intent is one refresh of one widget. onHandleWork expects an extras bundle holding
 * appWidgetId, and for current-location widgets also useCurrentLocation, currentLatitude and
 * currentLongitude.
 */
public class UpdateChartServiceLongTerm extends JobIntentService {
  private final static String TAG = "UpdChrtServiceLT";

  /**
   * Pads to at least two digits, so 7 becomes "07". setupWidgetTitle uses it for the day, month,
   * hour and minute of the model-run timestamp.
   */
  protected static DecimalFormat decimalHourformat = new DecimalFormat("00");
  protected static DecimalFormat decimalPrecipformat =
      new DecimalFormat("0.0");
  /**
   * Wind-speed axis labels get at most one decimal and none when the value is whole: 5.0 prints
   * "5" and 13.5 prints "13.5".
   */
  protected static DecimalFormat decimalWindspeedformat =
      new DecimalFormat("0.#");
  protected final static int NUMBER_OF_PRECIP_24H = 24;
  protected final static int NUMBER_OF_PRECIP_48H = 48;

  /**
   * Number of extra fetch attempts in onHandleWork after the first fetch returns nothing. Each
   * attempt waits three seconds and only runs while a network is active and an update is due.
   */
  private final static int NUMBER_OF_CONNECTION_TRIES = 5;
  private final static int WAIT_PERIOD_BETWEEN_CONNECTION_TRIES = 5 * 1000; // 5seconds
  private final static int NUMBER_OF_WEATHER_ICONS = 12;
  /**
   * Used when the stored LOC preference is null, or when both it and the title description are
   * empty, and the widget does not follow the current location.
   */
  private final static String DEFAULT_YRLOCATIONSTRING = "Belgium/Brussels/Brussels";
  private final static String DEFAULT_TITLELOCATIONSTRING = "Brussels (Belgium)";

  /**
   * Width-to-height ratio of the chart bitmap and of the background bitmap. onHandleWork
   * overwrites it from the portrait or landscape grid size, or from DIM_CUSTOMRATIO when a custom
   * ratio is on.
   */
  private double chartRatio = 3.5;
  /**
   * When true, chartRatio comes straight from the DIM_CUSTOMRATIO preference, and weather icons
   * are scaled by 3.5 / chartRatio so a wider ratio gives smaller icons.
   */
  boolean useCustomRatio;

  protected WeatherForecast weatherForecast;
  protected WeatherForecastLocation forecastLocation;
  /**
   * Working list mutated in place during one run. Slot times are shifted to local time, values are
   * converted to the chosen units, and leading slots are removed and some re-inserted with summed
   * precipitation, so index 0 is the first plotted slot.
   */
  protected List<WeatherForecastYR> forecasts;
  protected List<WeatherForecastModelRun> forecastModelRuns;
  private int updateInterval;
  /**
   * Total precipitation over the plotted slots, in the display unit. initPrecipValues zeroes it,
   * getChartAsBitmap accumulates it, and the chart title and notification text read it afterwards.
   */
  private double sumPrecip;
  private double sumPrecipMax;
  /**
   * Offset in hours from UTC, read from the TZ preference or derived from the device time zone for
   * current-location widgets. It is added to slot times as a whole number of hours, and to the
   * model-run time in minutes.
   */
  private float locationUTCOffset;
  /**
   * Number of slots drawn, set in onHandleWork to at most 32. Every per-slot loop in
   * getChartAsBitmap and setChartSettings runs over this count, not over the list size.
   */
  protected int numberOfPrecip;
  private int precipBarColor;
  private boolean useMetrics;
  private boolean useMM;
  private int windSpeedUnit;
  private int pressureUnit;
  private int backgroundColor;
  protected int textColor;
  private int windspeedColor;
  private int pressureColor;
  private int humidityColor;
  private int dewpointColor;
  private int cloudinessColor;
  private boolean showDayNumber;
  private boolean showDayFirstFormat;
  private boolean showHourIn24HFormat;
  private boolean showGrid;
  /**
   * Base for the precipitation axis: setChartSettings sets the top of scale 0 to three times this
   * value.
   */
  private double maxPrecipValue;
  /**
   * Upper bound of the wind-speed axis, already in the chosen wind unit; setChartSettings places
   * five labels from 0 up to it.
   */
  private int maxWindspeedValue;
  private boolean expandMeteogram;
  private boolean autoScaleTemp;
  private boolean autoScaleIncludeDewPoint;
  private int customMinTemp;
  private int customMaxTemp;
  protected int appWidgetId;
  private String locationTitleDescription;
  /**
   * A value of 1 selects the fixed-width layouts in getWidgetLayout; any other value selects the
   * flexible ones.
   */
  private int fixedWidth;
  private boolean showPrecipitationInTitleLongTerm;
  private boolean showLocation;
  private boolean prefNotifyNew;
  /**
   * Lowest and highest plotted temperatures in the display unit. They are captured before the axis
   * range is widened for dew point or replaced by the custom scale, so the notification reflects
   * forecast values only.
   */
  private double notificationMinTemp;
  private double notificationMaxTemp;
  private int theme;
  /**
   * 0.3 is the neutral scale. getChartAsBitmap snaps anything from 0.2 to 0.4 to 0.3 and otherwise
   * scales icons by weatherIconScale / 0.3, so 0.6 doubles their size.
   */
  private float weatherIconScale;
  protected RemoteViews updateViews;
  protected int layoutIdWidget;
  protected Class configurationClass;
  /**
   * Set when the chart is drawn from cached forecasts; the location subtitle then gets a " -"
   * suffix.
   */
  private boolean usedCacheForForecasts = false;
  // Scale Figures
  int scalePortraitWidth;
  /**
   * Grid sizes of the widget in portrait and landscape. calculateChartRatio turns them into
   * chartRatio; the default 4 by 1 gives 3.5 in portrait and 4.5 in landscape.
   */
  int scalePortraitHeight;
  int scaleLandscapeWidth;
  int scaleLandscapeHeight;

  // Thickness/style per series
  private float tempThickness;
  /**
   * Thickness values scale relative to 0.25. The temperature line width is (t / 0.25) * 3, other
   * lines use * 2, and point strokes use * 4 for temperature and * 3 otherwise; the default 0.25
   * gives widths of 3 and 2.
   */
  private float pressureThickness;
  private float winddirectionThickness;
  private float windspeedThickness;
  private float humidityThickness;
  private float dewpointThickness;

  /**
   * Stroke style codes handed to ConfigLineThicknessActivity.getStroke. Only the temperature line
   * also checks LINE_STYLE_NONE, which sets its width to zero.
   */
  private int tempLineStyle;
  private int pressureLineStyle;
  private int winddirectionLineStyle;
  private int windspeedLineStyle;
  private int humidityLineStyle;
  private int dewpointLineStyle;

  private boolean tempBadges; // activate/deactivate temp min/max badges
  private boolean tempBadgesNoDecimals;
  private int tempBadgesColor; // 0: fixed colors, 1: conditional colors, 2: heatmap
  // colors, 3: no badge background
  private float tempBadgeSize; // in fraction of default size

  /**
   * Point style codes per series. LINE_STYLE_POINT_NOTHING leaves the renderer without a point
   * style; any other code is mapped by ConfigLineThicknessActivity.getPointStyle.
   */
  private int tempLineStylePoint;
  private int pressureLineStylePoint;
  private int winddirectionLineStylePoint;
  private int windspeedLineStylePoint;
  private int humidityLineStylePoint;
  private int dewpointLineStylePoint;

  /**
   * With click zones on, the widget shows separate refresh, config and details zones. Without
   * them, a tap anywhere on the chart opens the configuration activity.
   */
  private boolean activateClickZones;
  private boolean activateForecastDetailClickZone;

  public UpdateChartServiceLongTerm() {
    super();
  }

  /**
   * In millimetres the total is rounded to a whole number and shown as "-" when it rounds to zero,
   * so 0.4 gives "-" and 12.6 gives "13 mm". In inches it keeps one decimal and shows "-" only for
   * exactly 0.0, so 0.04 gives "0.0 in".
   */
  private String addPrecipitationToTitle(String title) {
    String result = title + getString(R.string.chart_title_precip) + ": ";
    if (useMM) {
      if (Math.round(sumPrecip) == 0)
        return result + "-";
      return result + Math.round(sumPrecip) + " mm";
    }
    if (sumPrecip == 0.0)
      return result + "-";
    return result + Math.round(sumPrecip * 10.0) / 10.0 + " in";
  }

  /**
   * Reports a new forecast by comparing the last model run in the cache file with the last run
   * just fetched, by day of year and hour of day. It must run before saveForecastsInCache
   * overwrites that file. It returns false when notifications are off, when nothing is cached, or
   * when either list is empty.
   */
  private boolean isNewForecast(WeatherForecast weatherForecast) {
    boolean result = false;
    if (!prefNotifyNew)
      return false;
    List<WeatherForecastModelRun> oldRuns = getForecastModelRunsInCache(appWidgetId);
    List<WeatherForecastModelRun> newRuns = weatherForecast.getForecastModelRuns();

    if (oldRuns != null && oldRuns.size() > 0 && newRuns.size() > 0) {
      result = (oldRuns.get(oldRuns.size() - 1).getDateOfModelRun()
              .get(Calendar.DAY_OF_YEAR) != newRuns.get(newRuns.size() - 1).getDateOfModelRun()
              .get(Calendar.DAY_OF_YEAR))
              || (oldRuns.get(oldRuns.size() - 1).getDateOfModelRun().get(Calendar.HOUR_OF_DAY) != newRuns
              .get(newRuns.size() - 1).getDateOfModelRun()
              .get(Calendar.HOUR_OF_DAY));
    }

    return result;
  }
  
  
  
  /**
   * Walks the removed slots backwards from the one just before the first kept slot, adding up
   * precipitation. Whenever a slot's hour equals the target hour, that slot gets the running sum,
   * is inserted at the front of the target list, and the target moves six hours earlier. Example:
   * with removed hourly slots 09 to 17 and a first kept slot at 18, the slot at 12 receives the
   * sum of 12 through 17; slots 09 to 11 match no target and are dropped. At most four slots are
   * inserted, and targetForecastList must not be empty.
   */
  private void addRemovedForecastsAsLongTermForecasts(List<WeatherForecastYR> removedForecasts,
          List<WeatherForecastYR> targetForecastList) {
    // get first value
    int firstHour = targetForecastList.get(0).getForecastTime().get(Calendar.HOUR_OF_DAY);
    // The target hour wraps around midnight: a first kept hour of 3 gives -3, which becomes 21.
    int newValue = firstHour - 6;
    if (newValue < 0) {
      newValue = firstHour + 18;
    }
    double summedPrecip = 0.0;
    int count = 0;
    // loop and add if count < 4
    for (int i = removedForecasts.size() - 1; i >= 0 && count < 4; i--) {
      // The sum includes the matching slot itself and every removed slot after it, up to the
      // previously inserted one. Each inserted slot therefore stands for the six hours that begin
      // at its own time.
      summedPrecip += removedForecasts.get(i).getPrecip();
      if (removedForecasts.get(i).getForecastTime().get(Calendar.HOUR_OF_DAY) == newValue) {
        removedForecasts.get(i).setPrecip(summedPrecip);
        targetForecastList.add(0, removedForecasts.get(i));
        // Same wrap for the following target: 0 becomes 18 and 3 becomes 21.
        if (newValue - 6 < 0) {
          newValue = 24 - (6 - newValue);
        } else {
          newValue -= 6;
        }
        count++;
        summedPrecip = 0.0;
      }
    }
  }
  
  /**
   * Picks, among the first four slots, the one whose hour is nearest midnight. Hours from 12 up
   * are folded to 24 - hour, and ties keep the earlier index. Example: hours 14, 20, 2, 8 fold to
   * 10, 4, 2, 8, giving index 2. It needs at least four slots, and its result anchors both the
   * icon positions and the day labels.
   */
  private int calcMidnightIndex(List<WeatherForecastYR> forecasts) {
    // assumptions: forecast per 6 hours
    // Calc midnight index for first 4 forecasts
    int result = 0;
    int lowestLoc = 24;
    for (int i = 0; i < 4; i++) {
      int value = forecasts.get(i).getForecastTime().get(Calendar.HOUR_OF_DAY);
      if (value >= 12) {
        value = 24 - value;
      }
      if (value < lowestLoc) {
        lowestLoc = value;
        result = i;
      }
    }
    return result;
  }

  /**
   * Example: a 4 by 1 grid gives 4.0 - 0.5 = 3.5 in portrait and 4.5 in landscape. A 1 by 1 grid
   * in portrait gives 0.5, which the lower bound raises to 1.0.
   */
  private double calculateChartRatio(int width, int height, boolean isPortrait) {
    double ratio = (double) width / (double) height + (isPortrait ? -0.5 : 0.5);
    // ratio is at least 1.0
    return ratio < 1.0 ? 1.0 : ratio;
  }

  /**
   * Called as (maxLoc, minLoc), where the first argument is not below the second. In every branch
   * reached that way the result equals a - b: for -2 and -9 it returns 9 - 2 = 7, and for 5 and -3
   * it returns 8.
   */
  private long calculateDifference(long a, long b) {
    // calculates the distance between two long values
    if (a < 0) {
      return Math.abs(b) - Math.abs(a);
    } else if (a >= 0) {
      if (b < 0)
        return a + Math.abs(b);
      else
        return a - b;
    }
    return 0;
  }

  /**
   * Divides hPa by 33.86 for inches of mercury, so 1013 becomes about 29.92. Every other unit code
   * returns the value unchanged.
   */
  private double convertPressureInhPaToOtherUnit(double value, int pressureUnit) {
    if (pressureUnit == ConfigPreferencesUnitsFragment.PRESSURE_UNIT_INHG) {
      return value / 33.86;
    } else
      return value;
  }

  /**
   * Converts in place, each quantity only when its own setting asks for it. Temperature and dew
   * point use F = 1.8 * C + 32, so 20 becomes 68. Precipitation and its min and max use 0.0394
   * inches per mm, so 10 mm becomes 0.394. onHandleWork calls this once per run, after the
   * unconverted forecasts have been written to the cache.
   */
  private void convertToNonMetrics(List<WeatherForecastYR> pr) {
    if (!useMetrics) {
      for (WeatherForecastYR f : pr) {
        f.setTemperature((1.8 * f.getTemperature() + 32));
        f.setDewpoint((1.8 * f.getDewpoint() + 32));
      }
    }
    if (!useMM) {
      double factor = 0.0394;
      for (WeatherForecastYR f : pr) {
        f.setPrecip(f.getPrecip() * factor);
        f.setPrecipMax(f.getPrecipMax() * factor);
        f.setPrecipMin(f.getPrecipMin() * factor);
      }
    }
    // Wind speeds arrive in metres per second and are converted only when another unit is
    // selected.
    if (windSpeedUnit != WindObservation.METER_PER_SECOND) {
      for (WeatherForecastYR f : pr) {
        f.setWindSpeed(WindObservation.convertWindSpeedInMeterPerSecondToOtherUnit(
                f.getWindSpeed(), windSpeedUnit));
      }
    }
    if (pressureUnit != ConfigPreferencesUnitsFragment.PRESSURE_UNIT_HPA) {
      for (WeatherForecastYR f : pr) {
        f.setPressure(
                convertPressureInhPaToOtherUnit(f.getPressure(), pressureUnit));
      }
    }
  }

  /**
   * Convenience method for enqueuing work in to this service.
   */
  public static void enqueueWork(Context context, Intent work) {
    // JobIntentService expects one fixed job id for all work enqueued to the same service class,
    // so every widget uses this id.
    JobIntentService.enqueueWork(context, UpdateChartServiceLongTerm.class, 72132, work);
  }

  /**
   * Looks up the offset through Geonames at most once every four hours per widget, keyed by
   * UTCOffsetCall plus the widget id. Inside that window it returns -999 without a lookup. The
   * call time is stored even when the lookup itself returns -999.
   */
  @Deprecated
  private int geLocationUTCOffsetForALocation(double lat, double lon) {
    int result = -999;
    Date today = new Date();
    long now = today.getTime();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    long lastUTCCall = prefs.getLong("UTCOffsetCall" + appWidgetId, 28489245000L);
    // 4 * 60 * 60 * 1000 is 14,400,000 ms, which is four hours.
    if ((now - lastUTCCall) > 4 * 60 * 60 * 1000) {
      result = GeonamesLocationService.getUTCOffsetForAGivenLocation(lat, lon);
      SharedPreferences.Editor editor = prefs.edit();
      editor.putLong("UTCOffsetCall" + appWidgetId, now);
      editor.commit();
    } else {
      return result;
    }
    if (result == -999)
      return result;
    else
      return result;
  }

  /**
   * Builds the dataset in a fixed order: precipitation bars, maximum-precipitation bars,
   * temperature, then pressure, wind direction, wind speed, humidity, dew point and cloudiness
   * when enabled. It lays the combined chart out off-screen, takes its bitmap, and paints icons,
   * temperature badges and wind vanes onto that bitmap. As side effects it adds to sumPrecip and
   * sumPrecipMax and sets the notification temperatures. It throws ChartBuilderException when no
   * bitmap is produced. numberOfPrecip must not exceed the list size, and the list needs at least
   * four slots.
   */
  private Bitmap getChartAsBitmap(final Context context, int windowWidth, int windowHeight,
                                  boolean weatherSymbols, boolean showPressure,
                                  boolean showWindDirections, boolean showWindSpeed,
                                  int cloudiness, boolean showWindVane, boolean showHumidity,
                                  boolean showDewPoint) throws ChartBuilderException, InsufficientForecastsException {
    // Sizes are fractions of the window height, except the left margin, which uses the width. For
    // a 720 by 1280 window: icon top margin 30, left margin 45, bottom margin 24, badge text 20,
    // and title margin 26.
    int topMarginWithIcon = (int) Math.round((windowHeight * 0.0234375));
    int leftMarginWithSymbols = (int) Math.round(windowWidth * 0.0625);
    int bottomMargin = (int) Math.round((windowHeight * 0.01875));
    int tempBadgeTextSize = (int) Math.round((windowHeight * 0.015625));
    int topMarginWithoutIcon;
    // The expanded layout uses the smaller bottom-margin size for the chart title text.
    if (expandMeteogram)
      topMarginWithoutIcon = bottomMargin;
    else
      topMarginWithoutIcon = (int) Math.round((windowHeight * 0.0203125));

    // build a multiple series renderer in order to add precipitation
    int numberOfSeries = getNumberOfScales(showPressure, showWindDirections,
            showWindSpeed, cloudiness, showWindVane, showHumidity, showDewPoint);
    // numberOfSeries counts y-scales. types holds one entry per dataset series, and has one more
    // slot than the scale count because both bar series share scale 0. Each later series therefore
    // has type index equal to its scale index plus one; pressure, for example, is series 3 on
    // scale 2.
    XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer(numberOfSeries);
    String[] types = new String[numberOfSeries + 1];
    types[0] = "Bar";
    types[1] = "Bar";
    types[2] = "Temperature";

    renderer.setChartTitleTextSize(topMarginWithoutIcon);

    // add margins
    renderer.setLabelsTextSize(bottomMargin);
    renderer.setMargins(new int[]{topMarginWithIcon, leftMarginWithSymbols, 0, 0});

    // Slot 0 seeds the running extremes, so a later slot must be strictly lower or higher to
    // replace it.
    double minValue = this.forecasts.get(0).getTemperature();
    double minPressureValue = this.forecasts.get(0).getPressure();
    double maxValue = minValue;
    double maxPressureValue = minPressureValue;

    // add precipitation
    XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
    // The sum grows with +=, so it depends on initPrecipValues in onHandleWork zeroing it before
    // this runs.
    CategorySeries rain = new CategorySeries("Neerslag");
    for (int i = 0; i < numberOfPrecip; i++) {
      double val = this.forecasts.get(i).getPrecip();
      rain.add(val);
      sumPrecip += val;
    }
    dataset.addSeries(rain.toXYSeries());
    SimpleSeriesRenderer barRenderer = new SimpleSeriesRenderer();
    barRenderer.setColor(precipBarColor);
    renderer.addSeriesRenderer(barRenderer);

    // add max precipitation
    renderer.setZoomEnabled(false);
    CategorySeries rainMax = new CategorySeries("Max Neerslag");
    for (int i = 0; i < numberOfPrecip; i++) {
      double val = this.forecasts.get(i).getPrecipMax();

      rainMax.add(val);
      sumPrecipMax += val;
    }
    dataset.addSeries(rainMax.toXYSeries());
    SimpleSeriesRenderer barRendererMax = new SimpleSeriesRenderer();
    // Maximum precipitation is drawn in the same colour as the main bars at alpha 80 of 255, so it
    // shows as a lighter band behind them.
    barRendererMax.setColor(Color.argb(80, Color.red(precipBarColor),
        Color.green(precipBarColor), Color.blue(precipBarColor)));

    renderer.addSeriesRenderer(barRendererMax);

    // Temps
    int temperatureThreshold;
    // The whole temperature line is red when any plotted slot is above freezing (0 °C or 32 °F),
    // and blue only when every slot is at or below it.
    if (useMetrics) {
      temperatureThreshold = 0;
    } else {
      temperatureThreshold = 32;
    }

    // Scale 1 is the temperature axis that setChartSettings aligns left and labels in degrees.
    XYSeries temperatures = new XYSeries("Temp.", 1);
    double value = 0f;
    boolean aboveThreshold = false;
    boolean minInLastSlot = false;
    boolean maxInLastSlot = false;
    int indexMinValue = 0;
    int indexMaxValue = 0;
    for (int i = 0; i < numberOfPrecip; i++) {
      value = this.forecasts.get(i).getTemperature();
      if (value > temperatureThreshold)
        aboveThreshold = true;
      temperatures.add(i, value);
      // minInLastSlot and maxInLastSlot are reset on every slot. After the loop they are true only
      // when the last slot set a new strict minimum or maximum. Ties keep the earlier index, since
      // the seed comes from slot 0.
      if (value < minValue) {
        minValue = value;
        indexMinValue = i;
        minInLastSlot = true;
      } else {
        minInLastSlot = false;
      }
      if (value > maxValue) {
        maxValue = value;
        indexMaxValue = i;
        maxInLastSlot = true;
      } else {
        maxInLastSlot = false;
      }
    }
    dataset.addSeries(temperatures);
    // Captured before the dew-point widening and the custom scale below, which only change the
    // axis range.
    notificationMinTemp = minValue;
    notificationMaxTemp = maxValue;
    XYSeriesRenderer temperatureRenderer = new XYSeriesRenderer();
    // The renderer receives its bounds in Celsius whatever the display unit, so 68 °F is handed
    // over as 20.
    temperatureRenderer.setMinTemperatureCelsius(useMetrics ? minValue : (minValue - 32) / 1.8);
    temperatureRenderer.setMaxTemperatureCelsius(useMetrics ? maxValue : (maxValue - 32) / 1.8);
    // Dew point widens the temperature axis only when it is shown and included in auto scale. The
    // badges still use indexMinValue and indexMaxValue from the temperature loop.
    if (showDewPoint && autoScaleIncludeDewPoint) {
      for (int i = 0; i < numberOfPrecip; i++) {
        value = this.forecasts.get(i).getDewpoint();
        if (value < minValue)
          minValue = value;
        if (value > maxValue)
          maxValue = value;
      }
    }
    if (!autoScaleTemp) {
      minValue = this.customMinTemp; // Custom temp: no conversion for imperial
      maxValue = this.customMaxTemp;
    }

    if (tempLineStylePoint != ConfigLineThicknessActivity.LINE_STYLE_POINT_NOTHING) { // Points visible
      temperatureRenderer.setPointStyle(ConfigLineThicknessActivity.getPointStyle(tempLineStylePoint));
      // Point stroke is (thickness / 0.25) * 4, which is 4 at the default 0.25 and 8 at 0.5.
      temperatureRenderer.setPointStrokeWidth((tempThickness / 0.25f) * 4);
    }
    temperatureRenderer.setFillPoints(true);
    if (aboveThreshold)
      temperatureRenderer.setColor(Color.rgb(230, 55, 41));
    else
      temperatureRenderer.setColor(Color.rgb(33, 113, 246));
    // LINE_STYLE_NONE (99) sets a line width of 0.
    if (tempLineStyle != ConfigLineThicknessActivity.LINE_STYLE_NONE)
      temperatureRenderer.setLineWidth((tempThickness / 0.25f) * 3);
    else
      temperatureRenderer.setLineWidth(0f);

    temperatureRenderer.setStroke(ConfigLineThicknessActivity.getStroke(tempLineStyle));
    renderer.addSeriesRenderer(temperatureRenderer);

    // Next free y-scale. Scale 0 is precipitation and scale 1 temperature; each optional series
    // takes the current value, then increments it before writing its chart type at that index.
    int typeNr = 2;
    // add pressure if needed
    if (showPressure) {
      XYSeries pressures = new XYSeries("Pres.", typeNr);
      for (int i = 0; i < numberOfPrecip; i++) {
        value = this.forecasts.get(i).getPressure();
        pressures.add(i, value);
        if (value < minPressureValue)
          minPressureValue = value;
        if (value > maxPressureValue)
          maxPressureValue = value;
      }
      dataset.addSeries(pressures);
      XYSeriesRenderer pressuresRenderer = new XYSeriesRenderer();
      pressuresRenderer.setColor(pressureColor);
      pressuresRenderer.setLineWidth((pressureThickness / 0.25f) * 2);
      pressuresRenderer.setStroke(ConfigLineThicknessActivity.getStroke(pressureLineStyle));
      if (pressureLineStylePoint != ConfigLineThicknessActivity.LINE_STYLE_POINT_NOTHING) { // Points visible
        pressuresRenderer.setPointStyle(ConfigLineThicknessActivity.getPointStyle(pressureLineStylePoint));
        pressuresRenderer.setPointStrokeWidth((pressureThickness / 0.25f) * 3);
      }
      renderer.addSeriesRenderer(pressuresRenderer);
      typeNr++;
      types[typeNr] = "Cubic";
    }

    // This series is created even when wind direction is not plotted. The wind-speed renderer
    // keeps a reference to it, and the vane drawing later reads directions back from it.
    XYSeries windDirections;
    windDirections = new XYSeries("Wind.", typeNr);
    if (showWindDirections) {
      for (int i = 0; i < numberOfPrecip; i++) {
        value = this.forecasts.get(i).getWindDirection();
        windDirections.add(i, value);
      }

      // When vanes are on, directions are not plotted as a line and get no scale. This matches
      // getNumberOfScales and the wind-direction block in setChartSettings.
      if (showWindDirections && !showWindVane) {
        dataset.addSeries(windDirections);
        XYSeriesRenderer windDirectionRenderer = new XYSeriesRenderer();
        windDirectionRenderer.setColor(textColor);
        windDirectionRenderer
            .setStroke(ConfigLineThicknessActivity.getStroke(winddirectionLineStyle));
        windDirectionRenderer.setLineWidth((winddirectionThickness / 0.25f) * 2);
        if (winddirectionLineStylePoint != ConfigLineThicknessActivity.LINE_STYLE_POINT_NOTHING) { // Points visible
          windDirectionRenderer.setPointStyle(ConfigLineThicknessActivity.getPointStyle(winddirectionLineStylePoint));
          windDirectionRenderer.setPointStrokeWidth((winddirectionThickness / 0.25f) * 3);
        }
        renderer.addSeriesRenderer(windDirectionRenderer);
        typeNr++;
        types[typeNr] = "Cubic";
      }
    }
    if (showWindSpeed) {
      XYSeries windSpeeds = new XYSeries("Speed", typeNr);
      for (int i = 0; i < numberOfPrecip; i++) {
        value = this.forecasts.get(i).getWindSpeed();
        windSpeeds.add(i, value);
      }
      dataset.addSeries(windSpeeds);
      XYSeriesRenderer windSpeedRenderer = new XYSeriesRenderer();
      windSpeedRenderer.setColor(windspeedColor);
      windSpeedRenderer.setLineWidth((windspeedThickness / 0.25f) * 2);
      windSpeedRenderer.setStroke(ConfigLineThicknessActivity.getStroke(windspeedLineStyle));
      if (windspeedLineStylePoint != ConfigLineThicknessActivity.LINE_STYLE_POINT_NOTHING) { // Points visible
        windSpeedRenderer.setPointStyle(ConfigLineThicknessActivity.getPointStyle(windspeedLineStylePoint));
        windSpeedRenderer.setPointStrokeWidth((windspeedThickness / 0.25f) * 3);
      }

      // The vane overlay later retrieves this series through getWindDirectionSeries on this
      // renderer, so it must be attached here.
      windSpeedRenderer.setWindDirectionSeries(windDirections);
      renderer.addSeriesRenderer(windSpeedRenderer);

      typeNr++;
      types[typeNr] = "Cubic";
    }

    if (showHumidity) {
      XYSeries humidities = new XYSeries("Humidity", typeNr);
      for (int i = 0; i < numberOfPrecip; i++) {
        value = this.forecasts.get(i).getHumidity();
        humidities.add(i, value);
      }
      dataset.addSeries(humidities);
      XYSeriesRenderer humidityRenderer = new XYSeriesRenderer();
      humidityRenderer.setColor(humidityColor);
      humidityRenderer.setLineWidth((humidityThickness / 0.25f) * 2);
      humidityRenderer.setStroke(ConfigLineThicknessActivity.getStroke(humidityLineStyle));
      if (humidityLineStylePoint != ConfigLineThicknessActivity.LINE_STYLE_POINT_NOTHING) { // Points visible
        humidityRenderer.setPointStyle(ConfigLineThicknessActivity.getPointStyle(humidityLineStylePoint));
        humidityRenderer.setPointStrokeWidth((humidityThickness / 0.25f) * 3);
      }
      renderer.addSeriesRenderer(humidityRenderer);

      typeNr++;
      types[typeNr] = "Cubic";
    }

    if (showDewPoint) {
      XYSeries dewpoints = new XYSeries("Dewpt.", typeNr);
      for (int i = 0; i < numberOfPrecip; i++) {
        value = this.forecasts.get(i).getDewpoint();
        dewpoints.add(i, value);
      }
      dataset.addSeries(dewpoints);
      XYSeriesRenderer dewpointRenderer = new XYSeriesRenderer();
      dewpointRenderer.setColor(dewpointColor);
      dewpointRenderer.setLineWidth((dewpointThickness / 0.25f) * 2);
      dewpointRenderer.setStroke(ConfigLineThicknessActivity.getStroke(dewpointLineStyle));
      if (dewpointLineStylePoint != ConfigLineThicknessActivity.LINE_STYLE_POINT_NOTHING) { // Points visible
        dewpointRenderer.setPointStyle(ConfigLineThicknessActivity.getPointStyle(dewpointLineStylePoint));
        dewpointRenderer.setPointStrokeWidth((dewpointThickness / 0.25f) * 3);
      }
      renderer.addSeriesRenderer(dewpointRenderer);

      typeNr++;
      types[typeNr] = "Cubic";
    }

    // Cloudiness mode 1 plots the value as read and mode 2 plots 100 minus it; any other mode adds
    // no series. The area fill is added only when at least one plotted value is above zero.
    if ((cloudiness == 1) || (cloudiness == 2)) {
      XYSeries clouds = new XYSeries("Cloudiness", typeNr);
      boolean aboveZero = false;
      for (int i = 0, j = 0; i < numberOfPrecip; i++) {
        if (cloudiness == 2) // Clouds
          value = 100 - this.forecasts.get(j++).getCloudiness();
        else
          // Clear
          value = (this.forecasts.get(j++).getCloudiness());
        clouds.add(i, value);
        if (!aboveZero && value > 0)
          aboveZero = true;
      }
      dataset.addSeries(clouds);
      XYSeriesRenderer cloudRenderer = new XYSeriesRenderer();
      if (aboveZero) {
        XYSeriesRenderer.FillOutsideLine cloudFill = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL);
        cloudFill.setColor(cloudinessColor);
        cloudRenderer.addFillOutsideLine(cloudFill);
      }
      cloudRenderer.setColor(Color.rgb(
          Color.red(cloudinessColor), Color.green(cloudinessColor),
          Color.blue(cloudinessColor)));
      renderer.addSeriesRenderer(cloudRenderer);

      typeNr++;
      types[typeNr] = "Cubic";
    }

    // Called after every series is added and after sumPrecip is complete, because the chart title
    // built inside reads that sum.
    setChartSettings(renderer, minValue, maxValue, minPressureValue,
        maxPressureValue, showPressure, showWindDirections,
        showWindSpeed, showWindVane, showHumidity, showDewPoint);

    // Each series is drawn with the chart type at its own index in types.
    GraphicalView viewChart = ChartFactory
        .getCombinedXYChartView(context, dataset, renderer, types);

    viewChart.setDrawingCacheEnabled(true);
    // The chart is laid out with the shorter window side as width and width / chartRatio as
    // height. A 720 by 1280 window with ratio 3.5 gives 720 by 206.
    int size = Math.min(windowWidth, windowHeight);
    viewChart.layout(0, 0, size, (int) Math.round(size / chartRatio));
    viewChart.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
    viewChart.buildDrawingCache(true);
    Bitmap bitmap = viewChart.toBitmap();
    // A null bitmap ends the run in onHandleWork without pushing an update.
    if (bitmap == null) {
      throw new ChartBuilderException();
    }

    Canvas canvas = new Canvas(bitmap);

    // Add weather icons (if wished), as well as Temp. min/max values
    if (weatherSymbols || tempBadges) {

      // Pixel width per slot across the plot. With a 720-pixel bitmap, a 45-pixel margin and 32
      // slots, round(675 / 32) gives 21.
      int tempSize = bitmap.getWidth() - leftMarginWithSymbols;
      int stepSizeSymbol = Math.round((tempSize / (float) numberOfPrecip));
      int maxWeatherIcons = Math.round((tempSize / 7f));

      WeatherIconMapper wMapper = WeatherIconMapperHelper
          .getWeatherIconMapper(theme, false);

      int weatherSymbol;

      WeatherForecastYR forecast = this.forecasts.get(0);
      // Icons are drawn two slots after the slot nearest midnight and then every fourth slot, as
      // long as that slot exists. One extra icon goes two slots before the first one when startX
      // is at least 2. With startX 1 and 32 slots, icons fall on slots 3, 7, 11 and so on up to
      // 31.
      int startX = calcMidnightIndex(forecasts);
      boolean firstDrawn = true;
      while (weatherSymbols && (startX + 2 < numberOfPrecip)) {
        if (firstDrawn) {
          // Draw after symbol, if required
          if ((startX >= 2) && ((startX - 2) >= 0)) {
            WeatherForecastYR previousForecast = this.forecasts.get(startX - 2);
            weatherSymbol = wMapper.getWeatherIcon(previousForecast.getWeatherSymbolVar(), false, false);
            Bitmap bMap = BitmapFactory.decodeResource(getResources(),
                weatherSymbol);
            // With a custom ratio, icons shrink in proportion: a ratio of 7 halves them.
            double iconRatio = useCustomRatio ? 3.5 / chartRatio : 1d;
            int w = (int) Math.round(bMap.getWidth() * iconRatio);
            int h = (int) Math.round(bMap.getHeight() * iconRatio);
            // Snapping writes back to the field, so later icons in the same run see 0.3 as well.
            if (weatherIconScale >= 0.2f && weatherIconScale <= 0.4f)
              weatherIconScale = 0.3f;
            canvas.drawBitmap(Bitmap.createScaledBitmap(bMap,
                (int) ((double) w * (weatherIconScale / 0.3f)),
                (int) ((double) h * (weatherIconScale / 0.3f)), false),
                    leftMarginWithSymbols + ((startX - 2) * stepSizeSymbol),
                    topMarginWithIcon, null);
          }
          firstDrawn = false;
        }

        forecast = this.forecasts.get(startX + 2);
        weatherSymbol = wMapper.getWeatherIcon(forecast.getWeatherSymbolVar(), false, false);
        Bitmap bMap = BitmapFactory.decodeResource(getResources(),
            weatherSymbol);
        double iconRatio = useCustomRatio ? 3.5 / chartRatio : 1d;
        int w = (int) Math.round(bMap.getWidth() * iconRatio);
        int h = (int) Math.round(bMap.getHeight() * iconRatio);
        if (weatherIconScale >= 0.2f && weatherIconScale <= 0.4f)
          weatherIconScale = 0.3f;
        // Bitmap.createScaledBitmap throws for a width or height of zero, so each dimension is
        // kept at least 1 pixel.
        canvas.drawBitmap(
            Bitmap.createScaledBitmap(bMap, Math.max((int) ((double) w * (weatherIconScale / 0.3f)), 1),
                    Math.max((int) ((double) h * (weatherIconScale / 0.3f)), 1), false),
                leftMarginWithSymbols + ((startX + 2) * stepSizeSymbol), topMarginWithIcon, null);
        startX += 4;
      }

      // Renderer 2 is the temperature series. After rendering, its screen points are a flat list
      // of x, y pairs, so entry 2k is the x of slot k and 2k + 1 its y.
      List<Float> pointsTemp = renderer.getSeriesRendererAt(2).getScreenPoints();

      // Add temp. min/max values (if required)
      if (tempBadges) {
        // Determine temp min/max values
        Paint p = new Paint();
        // White text is drawn on filled circles. pBold, in the widget text colour, is used for the
        // gradient and no-background modes.
        p.setColor(Color.WHITE);
        p.setAntiAlias(true);
        p.setTextSize(tempBadgeTextSize);
        p.setTextAlign(Paint.Align.CENTER);

        Paint pBold = new Paint();
        pBold.setColor(textColor);
        pBold.setAntiAlias(true);
        pBold.setTextSize(tempBadgeTextSize);
        pBold.setTextAlign(Paint.Align.CENTER);
        pBold.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        double tempValue = this.forecasts.get(indexMinValue).getTemperature();
        double maxTempValue = this.forecasts.get(indexMaxValue)
            .getTemperature();
        String tempMin;
        String tempMax;
        // Whole degrees are shown when the no-decimals option is on or the units are imperial;
        // otherwise the double is printed as is, for example "12.3".
        if (tempBadgesNoDecimals || !useMetrics) {
          tempMin = "" + Math.round(this.forecasts.get(indexMinValue).getTemperature());
          tempMax = ""
                  + Math.round(this.forecasts.get(indexMaxValue).getTemperature());
        } else {
          tempMin = "" + this.forecasts.get(indexMinValue).getTemperature();
          tempMax = "" + this.forecasts.get(indexMaxValue).getTemperature();
        }
        // The longer label is measured, and its width times sizeFactor is the circle radius for
        // both badges. At the default size, sizeFactor is (0.25 / 0.25) * 0.75 = 0.75.
        int maxStringLength = Math.max(tempMin.length(), tempMax.length());
        String maxString = tempMin.length() > tempMax.length() ? tempMin
            : tempMax;
        Rect bounds = new Rect();

        p.getTextBounds(maxString, 0, maxStringLength, bounds);

        // A badge for an extreme in the last plotted slot is moved left by tempBadgeTextSize
        // pixels; every other badge is centred on its point.
        int xMinOffset = minInLastSlot ? tempBadgeTextSize : 0;
        int xMaxOffset = maxInLastSlot ? tempBadgeTextSize : 0;

        float xPointTempMin;
        float xPointTempMax;
        float sizeFactor = (tempBadgeSize / 0.25f) * 0.75f;

        // Only even indices are visited, and i / 2 is the slot index of each x, y pair. Both the
        // maximum and the minimum check run for every pair.
        for (int i = 0; i < pointsTemp.size(); i++) {

          if (i % 2 == 0) {
            // TEMP MAX
            xPointTempMax = pointsTemp.get(i);
            if ((i / 2) == indexMaxValue) {
              Paint circleBg = new Paint();
              // In graph mode the colour follows the sign of the value (blue below 0, red
              // otherwise) in either unit. Default mode is fixed red for the maximum and blue for
              // the minimum. Gradient mode takes a heatmap colour. Every mode uses alpha 170.
              if (tempBadgesColor == ConfigLineThicknessActivity.TEMP_BADGES_COLOR_GRAPH) {
                if (maxTempValue < 0) {
                  circleBg.setColor(Color.argb(170, 37, 120, 205));
                } else {
                  circleBg.setColor(Color.argb(170, 230, 55, 41));
                }
              } else if (tempBadgesColor == ConfigLineThicknessActivity.TEMP_BADGES_COLOR_DEFAULT) {
                circleBg.setColor(Color.argb(170, 230, 55, 41));
              } else if (tempBadgesColor == ConfigLineThicknessActivity.TEMP_BADGES_COLOR_GRADIENT) {
                double nTempMax = TemperatureColorUtils
                    .getNormalizedValueForTemperature(maxTempValue,
                        useMetrics);
                circleBg.setColor(TemperatureColorUtils
                    .getHeatmapColor(nTempMax, 170));
              }
              circleBg.setAntiAlias(true);
              if (tempBadgesColor != ConfigLineThicknessActivity.TEMP_BADGES_COLOR_NO) {
                canvas.drawCircle(xPointTempMax - xMaxOffset, pointsTemp.get(i + 1),
                        bounds.width() * sizeFactor, circleBg);
              }
              // Adding half the text height to the point's y centres the text vertically on the
              // point.
              canvas.drawText(tempMax, xPointTempMax - xMaxOffset,
                      pointsTemp.get(i + 1) + bounds.height() / 2,
                      tempBadgesColor == ConfigLineThicknessActivity.TEMP_BADGES_COLOR_GRADIENT
                              || tempBadgesColor == ConfigLineThicknessActivity.TEMP_BADGES_COLOR_NO ? pBold : p);
            }

            // TEMP MIN
            xPointTempMin = pointsTemp.get(i);

            if ((i / 2) == indexMinValue) {
              Paint circleBg = new Paint();

              if (tempBadgesColor == ConfigLineThicknessActivity.TEMP_BADGES_COLOR_GRAPH) {
                if (tempValue < 0) {
                  circleBg.setColor(Color.argb(170, 37, 120, 205));
                } else {
                  circleBg.setColor(Color.argb(170, 230, 55, 41));
                }
              } else if (tempBadgesColor == ConfigLineThicknessActivity.TEMP_BADGES_COLOR_DEFAULT) {
                circleBg.setColor(Color.argb(170, 37, 120, 205));
              } else if (tempBadgesColor == ConfigLineThicknessActivity.TEMP_BADGES_COLOR_GRADIENT) {
                double nTempMin = TemperatureColorUtils
                    .getNormalizedValueForTemperature(tempValue, useMetrics);
                circleBg.setColor(TemperatureColorUtils
                    .getHeatmapColor(nTempMin, 170));
              }
              circleBg.setAntiAlias(true);

              if (tempBadgesColor != ConfigLineThicknessActivity.TEMP_BADGES_COLOR_NO) {
                canvas.drawCircle(xPointTempMin - xMinOffset, pointsTemp.get(i + 1),
                        bounds.width() * sizeFactor, circleBg);
              }

              canvas.drawText(tempMin, xPointTempMin - xMinOffset,
                      pointsTemp.get(i + 1) + bounds.height() / 2,
                      tempBadgesColor == ConfigLineThicknessActivity.TEMP_BADGES_COLOR_GRADIENT
                              || tempBadgesColor == ConfigLineThicknessActivity.TEMP_BADGES_COLOR_NO ? pBold : p);
            }
          }
        }
      }
    }

    // Add wind vane as a graphical representation of the wind direction
    if (showWindVane) {
      // Vanes are only on together with wind speed and without a direction line. The speed
      // renderer therefore follows temperature (index 2), or pressure (index 3) when pressure is
      // shown, so it sits at index 4 with pressure and 3 without.
      SimpleSeriesRenderer windSpeedRenderer = renderer.getSeriesRendererAt(showPressure ? 4 : 3);
      XYSeries windDirectionSeries = windSpeedRenderer.getWindDirectionSeries();
      List<Float> pointsWind = windSpeedRenderer.getScreenPoints();

      Bitmap arrowBitmap = getColoredWindVaneBitmap();

      int w = arrowBitmap.getWidth();
      int h = arrowBitmap.getHeight();
      // Only x entries whose index is a multiple of 4 are used, which means even slot indices:
      // with 6-hour slots, one vane every 12 hours.
      for (int i = 0; i < pointsWind.size(); i++) {
        if (i % 2 == 0) {
          if (i == 0 || i % 4 == 0) {

            Matrix matrix = new Matrix();
            // The arrow is rotated by the direction minus 180 degrees, so a direction of 270 gives
            // a rotation of 90.
            matrix.postRotate(((float) windDirectionSeries.getY(i / 2) - 180f));
            // Rotate
            Bitmap rotatedBitmap = Bitmap.createBitmap(arrowBitmap, 0, 0,
                arrowBitmap.getWidth(), arrowBitmap.getHeight(),
                matrix, true);

            // Half the arrow's unrotated size is subtracted, which centres it on the wind-speed
            // point.
            canvas.drawBitmap(rotatedBitmap, pointsWind.get(i) - w / 2,
                    pointsWind.get(i + 1) - h / 2, null);
          }
        }
      }
    }

    return bitmap;
  }

  /**
   * The location appears in the title only for the expanded layout, because the other layout shows
   * it in its own text view. The " | " separator is added only when precipitation follows it.
   */
  private String getChartTitle() {
    String result = "";
    if (expandMeteogram && showLocation) {
      result = "" + locationTitleDescription;
      if (showPrecipitationInTitleLongTerm)
        result += " | ";
    }
    if (showPrecipitationInTitleLongTerm)
      result = addPrecipitationToTitle(result);
    return result;
  }

  /**
   * The copy is mutable, which Canvas requires. SRC_ATOP paints the wind-speed colour only over
   * the arrow's opaque pixels, so its transparent background stays clear.
   */
  private Bitmap getColoredWindVaneBitmap() {
    Bitmap result = BitmapFactory.decodeResource(getResources(),
        R.drawable.arrow_2);

    result = result.copy(Bitmap.Config.ARGB_8888, true);

    Canvas canvas = new Canvas(result);

    final Paint paint = new Paint();
    paint.setColor(windspeedColor);
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

    canvas.drawRect(0, 0, result.getWidth(), result.getHeight(), paint);

    return result;
  }

  /**
   * The weekday comes from a formatter whose zone has a raw offset of 2 milliseconds with the ID
   * "UTC". Day and month come from the calendar's own fields.
   */
  private String getDateDescriptionForForecast(Calendar date,
      boolean firstChartDate) {
    SimpleDateFormat sdf = new SimpleDateFormat("EEE");
    sdf.setTimeZone(new SimpleTimeZone(2, "UTC"));
    String dateString;
    // With day-first format, 3 June gives "3/6"; otherwise it gives "6/3".
    String day = showDayFirstFormat ? date.get(Calendar.DAY_OF_MONTH) + "/"
        + (date.get(Calendar.MONTH) + 1) : (date.get(Calendar.MONTH) + 1)
        + "/" + date.get(Calendar.DAY_OF_MONTH);
    // The first label on the chart always carries both the weekday and the date. Later labels show
    // either the date or the weekday, depending on showDayNumber.
    if (firstChartDate)
      dateString = sdf.format(date.getTime()) + " " + day;
    else
      dateString = showDayNumber ? day : sdf.format(date.getTime());

    return dateString;
  }

  /**
   * Difference in hours between the first two forecasts
   */
  private long getDifferenceBetweenTimeSteps() {
    WeatherForecastYR forecast1 = this.forecasts.get(0);
    WeatherForecastYR forecast2 = this.forecasts.get(1);
    long val1 = forecast1.getForecastTime().getTimeInMillis();
    long val2 = forecast2.getForecastTime().getTimeInMillis();
    return (val2 - val1) / (1000 * 60 * 60);
  }

  /**
   * Whole hours from the first slot to the second, truncated toward zero: 90 minutes gives 1, and
   * reversed arguments give a negative value.
   */
  private long getDifferenceBetweenTimeSteps(WeatherForecastYR forecast1, WeatherForecastYR forecast2) {
    long val1 = forecast1.getForecastTime().getTimeInMillis();
    long val2 = forecast2.getForecastTime().getTimeInMillis();
    return (val2 - val1) / (1000 * 60 * 60);
  }

  /**
   * Deserializes the object saveForecastsInCache wrote to cachelocation_<id> in the app cache
   * directory. It returns null when the file is missing, unreadable, or holds an incompatible
   * class.
   */
  private WeatherForecastLocation getForecastLocationInCache(int appWidgetId) {
    WeatherForecastLocation result = null;
    FileInputStream fis = null;
    ObjectInputStream ois = null;
    try {
      File file = new File(getCacheDir(), "cachelocation_" + appWidgetId);
      fis = new FileInputStream(file);
      ois = new ObjectInputStream(fis);
      result = (WeatherForecastLocation) ois.readObject();
      ois.close();
    } catch (FileNotFoundException e) {
      // An error occurred
      e.printStackTrace();
    } catch (StreamCorruptedException e) {
      // File in cache corrupted
      e.printStackTrace();
    } catch (IOException e) {
      // File in cache corrupted
      e.printStackTrace();
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Reads cacheforecastmodel_<id>. Null here makes isNewForecast report no new forecast, and makes
   * the cache path in onHandleWork run without model runs.
   */
  private ArrayList<WeatherForecastModelRun> getForecastModelRunsInCache(int appWidgetId) {
    ArrayList<WeatherForecastModelRun> result = null;
    FileInputStream fis = null;
    ObjectInputStream ois = null;
    try {
      File file = new File(getCacheDir(), "cacheforecastmodel_" + appWidgetId);
      fis = new FileInputStream(file);
      ois = new ObjectInputStream(fis);
      result = (ArrayList<WeatherForecastModelRun>) ois.readObject();
      ois.close();
    } catch (FileNotFoundException e) {
      // An error occurred
      e.printStackTrace();
    } catch (StreamCorruptedException e) {
      // File in cache corrupted
      e.printStackTrace();
    } catch (IOException e) {
      // File in cache corrupted
      e.printStackTrace();
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Reads cache_<id>. Slot times and values are stored before the local-time shift and unit
   * conversion, so onHandleWork applies both again after loading.
   */
  private ArrayList<WeatherForecastYR> getForecastsInCache(int appWidgetId) {
    ArrayList<WeatherForecastYR> result = null;
    FileInputStream fis = null;
    ObjectInputStream ois = null;
    try {
      File file = new File(getCacheDir(), "cache_" + appWidgetId);
      fis = new FileInputStream(file);
      ois = new ObjectInputStream(fis);
      result = (ArrayList<WeatherForecastYR>) ois.readObject();
      ois.close();
    } catch (FileNotFoundException e) {
      // An error occurred
      e.printStackTrace();
    } catch (StreamCorruptedException e) {
      // File in cache corrupted
      e.printStackTrace();
    } catch (IOException e) {
      // File in cache corrupted
      e.printStackTrace();
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Returns the hour of day, 0 to 23, of the given calendar in that calendar's own zone.
   * onHandleWork uses it for the sunrise and sunset extras.
   */
  private int getLocalSunHour(Calendar nowGmt) {
    boolean correct = false;
    int hour = nowGmt.get(Calendar.HOUR_OF_DAY);
    int minutes = nowGmt.get(Calendar.MINUTE);
    if (hour >= 24) {
      hour -= 24;
      correct = true;
    } else if (hour < 0) {
      hour += 24;
      correct = true;
    }
    return correct ? hour
        : hour;
  }

  /**
   * Uses the platform Geocoder's first result: its locality, or its sub-admin area when the
   * locality is null. An IOException keeps the not-found marker, while any other exception falls
   * back to GoogleGeocodeAPI.
   */
  private String getLocationNameByGeocoder(double lat, double lon) {
    List<Address> addresses = null;
    String result = "geocode_api.location_not_found";
    Geocoder geocoder = new Geocoder(this);

    try {
      addresses = geocoder.getFromLocation(lat, lon, 1);
      if (addresses != null && addresses.size() > 0) {
        result = addresses.get(0).getLocality();
        if (result == null) {
          result = addresses.get(0).getSubAdminArea();
        }
      }

    } catch (IOException e) {
      // Catch network or other I/O problems.
      e.printStackTrace();
    } catch (Exception e) {
      result = getLocationNameByGeocodingAPI(lat, lon);
    }

    // The marker string is what onHandleWork compares against to choose the localized "current
    // location" text instead of a place name.
    if (result == null)
      result = "geocode_api.location_not_found";

    return result;

  }

  private String getLocationNameByGeocodingAPI(double lat, double lon) {
    return GoogleGeocodeAPI.getLocationNameForAGivenLocation(lat,
        lon);
  }

  /**
   * Temperatures are printed as raw doubles and precipitation is rounded to a whole unit, for
   * example "Tn: 3.2°, Tx: 14.8°, <label>: 5 mm". In inches, 0.4 rounds to 0.
   */
  private String getNewForecastNotificationText() {
    return "Tn: " + notificationMinTemp + "°, Tx: "
        + notificationMaxTemp + "°, " + getString(R.string.notification_precip) + ": "
        + Math.round(sumPrecip) + " " + (useMM ? "mm" : "in");
  }

  /**
   * Must match the series getChartAsBitmap adds. Precipitation and temperature give 2, and each
   * enabled optional series adds one; for example, pressure, wind speed and humidity give 5.
   */
  private short getNumberOfScales(boolean showPressure,
                                  boolean showWindDirection, boolean showWindSpeed, int cloudiness,
                                  boolean showWindVane, boolean showHumidity, boolean showDewPoint) {
    short result = 2; // precip + temp;
    if (showPressure)
      result++;
    // Wind direction only needs a scale when it is drawn as a line, not as vanes.
    if (showWindDirection && !showWindVane)
      result++;
    if (showWindSpeed)
      result++;
    if (cloudiness == 1 || cloudiness == 2)
      result++;
    if (showHumidity)
      result++;
    if (showDewPoint)
      result++;

    return result;
  }

  /**
   * @return The offset of the local tz compared to UTC, based on the current
   * date in millis
   */
  private int getUTCOffsetForLocalTimezone() {
    TimeZone tz = TimeZone.getDefault();
    Calendar date = Calendar.getInstance();
    // Includes daylight saving time at the current instant; onHandleWork divides the result by
    // 3,600,000 to get whole hours.
    return tz.getOffset(date.getTimeInMillis());
  }

  /**
   * Four layouts: fixed-width or flexible, each in an expanded or a normal variant.
   */
  private int getWidgetLayout() {
    if (fixedWidth == 1) {
      if (expandMeteogram)
        return R.layout.widget_layout_temp_2_fixed320dp;
      else
        return R.layout.widget_layout_temp_fixed320dp;
    } else {
      if (expandMeteogram) {
        return R.layout.widget_layout_temp_2;
      }
      return R.layout.widget_layout_temp;
    }
  }

  /**
   * Must run before getChartAsBitmap, which adds to these sums.
   */
  private void initPrecipValues() {
    sumPrecip = 0.0;
    sumPrecipMax = 0.0;
  }

  /**
   * False when there is no active network. Connecting counts as connected.
   */
  private boolean isConnected() {
    ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(
        Context.CONNECTIVITY_SERVICE);

    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
  }

  /**
   * Adds the offset to every slot's Calendar in place. The int cast drops any fraction, so an
   * offset of 5.5 shifts by 5 hours. This runs once per run, on either freshly fetched or cached
   * slots.
   */
  private void modifyForecastTimeToLocalTime() {
    // Update forecast time to local time.
    for (int i = 0; i < forecasts.size(); i++) {
      forecasts.get(i).getForecastTime().add(Calendar.HOUR, (int) locationUTCOffset);
    }
  }

  /**
   * An update is due once updateInterval hours have passed since the last recorded fetch. With
   * nothing stored, the default equals now minus the interval, which counts as due. An interval of
   * 0 makes every run due; with 3 hours and a fetch 2 hours ago, it returns false.
   */
  private boolean needsWidgetUpdate() {
    boolean result = true;
    long millis = updateInterval * 60 * 60 * 1000;
    Calendar date = Calendar.getInstance();
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
    long latestUpdateTime = preferences.getLong("UPDATETIME" + appWidgetId,
        date.getTimeInMillis() - millis);
    if (latestUpdateTime + millis > date.getTimeInMillis()) {
      result = false;
    }
    return result;
  }

  /**
   * Only the successful first fetch in onHandleWork calls this, so retries and cache fallbacks
   * leave the previous time in place.
   */
  private void registerCurrentUpdateTimeAsPreference() {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
    Calendar date = Calendar.getInstance();
    SharedPreferences.Editor editor = preferences.edit();
    editor.putLong("UPDATETIME" + appWidgetId, date.getTimeInMillis());
    editor.commit();
  }


  /**
   * Writes three per-widget files under the names the cache readers use. Each write is
   * independent, so a failure in one does not stop the others. A null modelRuns list leaves the
   * previous model-run file as it was.
   */
  private void saveForecastsInCache(List<WeatherForecastYR> forecasts,
      WeatherForecastLocation forecastLocation,
      List<WeatherForecastModelRun> modelRuns, int appWidgetId) {
    // Store forecasts in cache
    FileOutputStream fos = null;
    ObjectOutputStream oos = null;
    try {
      File file = new File(getCacheDir(), "cache_" + appWidgetId);
      fos = new FileOutputStream(file);
      oos = new ObjectOutputStream(fos);
      oos.writeObject(forecasts);
    } catch (FileNotFoundException e) {
      // An error occurred
      e.printStackTrace();
    } catch (IOException e) {
      // An error occurred
      e.printStackTrace();
    } catch (IllegalArgumentException e) {
      // An error occurred
      e.printStackTrace();
    } finally {
      // Closing the object stream also closes the file stream under it; the file stream is closed
      // directly only when the object stream was never created.
      try {
        if (oos != null)
          oos.close();
        else if (fos != null)
          fos.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    // Store location in cache
    oos = null;
    fos = null;
    try {
      File file = new File(getCacheDir(), "cachelocation_" + appWidgetId);
      fos = new FileOutputStream(file);
      oos = new ObjectOutputStream(fos);
      oos.writeObject(forecastLocation);
    } catch (FileNotFoundException e) {
      // An error occurred
      e.printStackTrace();
    } catch (IOException e) {
      // An error occurred
      e.printStackTrace();
    } catch (IllegalArgumentException e) {
      // An error occurred
      e.printStackTrace();
    }
    finally {
      try {
        if (oos != null)
          oos.close();
        else if (fos != null)
          fos.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    if (modelRuns != null) {
      // Store modelruns in cache
      oos = null;
      FileOutputStream fos1 = null;
      File file = new File(getCacheDir(), "cacheforecastmodel_" + appWidgetId);
      try {
        fos1 = new FileOutputStream(file);
        oos = new ObjectOutputStream(fos1);
        oos.writeObject(modelRuns);
      } catch (FileNotFoundException e) {
        // An error occurred
        e.printStackTrace();
      } catch (IOException e) {
        // An error occurred
        e.printStackTrace();
      } catch (IllegalArgumentException e) {
        // An error occurred
        e.printStackTrace();
      }
      finally {
        try {
          if (oos != null)
            oos.close();
          else if (fos1 != null)
            fos1.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

  }

  /**
   * Scale 0 is precipitation, whose top is set to three times maxPrecipValue at the end. Scale 1
   * is temperature, labelled in degrees. The following scales are assigned in the same order
   * getChartAsBitmap adds series. The method also sets the title, grid and colours, and places day
   * labels on the x axis.
   */
  private void setChartSettings(XYMultipleSeriesRenderer renderer, double minValue,
      double maxValue, double minPressureValue, double maxPressureValue,
                                boolean showPressure, boolean showWindDirection, boolean showWindSpeed,
                                boolean showWindVane, boolean showHumidity, boolean showDewPoint) {
    // Set chart settings depending on temperatures and pressure

    // Temperatures
    // widen the temperature range by one degree on each side
    long minLoc = Math.round(minValue) - 1L;
    long maxLoc = Math.round(maxValue) + 1L;

    // Assure that range is divisible by 4
    boolean increase = true;
    // The widened range grows alternately at the top and the bottom until its span is divisible by
    // 4, so the three inner labels fall on quarter steps. Example: 3.4 to 14.6 becomes 2 to 16
    // (span 14), then 2 to 17 (15), then 1 to 17 (16).
    long difference = calculateDifference(maxLoc, minLoc);
    while (difference % 4 != 0) {
      if (increase) {
        maxLoc = ++maxLoc;
        increase = false;
      } else {
        minLoc = --minLoc;
        increase = true;
      }
      difference = calculateDifference(maxLoc, minLoc);
    }

    // The custom scale replaces the computed range here as well, so the temperature labels and the
    // dew-point scale use the custom bounds.
    if (!autoScaleTemp) {
      minLoc = this.customMinTemp;
      maxLoc = this.customMaxTemp;
    }
    // The temperature axis is on the left; scale 0 and every later scale are aligned right.
    renderer.setYAxisMin(minLoc, 1);
    renderer.setYAxisMax(maxLoc, 1);
    renderer.setYAxisAlign(Paint.Align.RIGHT, 0);
    renderer.setYAxisAlign(Paint.Align.LEFT, 1);
    renderer.setYLabelsAlign(Paint.Align.RIGHT, 1);

    int currentScale = 2;
    if (showPressure) {
      renderer.setYAxisMin(minPressureValue, currentScale);
      renderer.setYAxisMax(maxPressureValue, currentScale);
      renderer.setYAxisAlign(Paint.Align.RIGHT, currentScale);
      // Five spaces are appended when a wind-direction line or wind speed also puts labels on the
      // right.
      String suffix = (showWindDirection && !showWindVane) || showWindSpeed ? "     "
          : "";
      // Only the extremes are labelled: hPa is truncated to an integer (1013.7 gives 1013) and
      // inHg keeps two decimals (29.934 gives 29.93).
      renderer
          .addYTextLabel(minPressureValue,
              (pressureUnit == ConfigPreferencesUnitsFragment.PRESSURE_UNIT_HPA ? (int) minPressureValue
                  : Math.round(minPressureValue * 100) / 100.0)
                  + suffix,
              currentScale);
      renderer
          .addYTextLabel(maxPressureValue,
              (pressureUnit == ConfigPreferencesUnitsFragment.PRESSURE_UNIT_HPA ? (int) maxPressureValue
                  : Math.round(maxPressureValue * 100) / 100.0)
                  + suffix,
              currentScale);
      renderer.setYLabelsAlign(Paint.Align.RIGHT, currentScale);
      renderer.setYLabelsColor(currentScale, Color.argb(150,
              Color.red(textColor), Color.green(textColor),
              Color.blue(textColor)));
      currentScale++;
    }

    if (showWindDirection && !showWindVane) {
      // Degrees map to compass labels: 0 and 360 are north, 90 east, 180 south and 270 west.
      renderer.setYAxisMin(0d, currentScale);
      renderer.setYAxisMax(360d, currentScale);
      renderer.setYAxisAlign(Paint.Align.RIGHT, currentScale);
      renderer.addYTextLabel(0d, getString(R.string.windDirectionNorth), currentScale);
      renderer.addYTextLabel(90d, getString(R.string.windDirectionEast), currentScale);
      renderer.addYTextLabel(180d, getString(R.string.windDirectionSouth), currentScale);
      renderer.addYTextLabel(270d, getString(R.string.windDirectionWest), currentScale);
      renderer.addYTextLabel(360d, getString(R.string.windDirectionNorth), currentScale);
      renderer.setYLabelsAlign(Paint.Align.RIGHT, currentScale);
      renderer.setYLabelsColor(currentScale, Color.argb(200,
              Color.red(textColor), Color.green(textColor),
              Color.blue(textColor)));
      currentScale++;
    }
    if (showWindSpeed) {
      // Five labels at quarter steps from 0 to the maximum: 20 gives 0, 5, 10, 15 and 20, and 18
      // gives 0, 4.5, 9, 13.5 and 18.
      double maxScale = maxWindspeedValue;
      double scale = maxScale / 4d;
      double nextScale = 0d;

      renderer.setYAxisMin(0d, currentScale);
      renderer.setYAxisMax(maxScale, currentScale);
      renderer.setYAxisAlign(Paint.Align.RIGHT, currentScale);
      // Labels are left out when pressure and wind direction are both enabled, even if direction
      // is shown as vanes.
      if (!(showPressure && showWindDirection)) {
        int i = 0;
        String suffix = (showWindDirection && !showWindVane) ? "     " : "";
        while (i < 5) {
          renderer.addYTextLabel(nextScale,
              decimalWindspeedformat.format(nextScale) + suffix,
              currentScale);
          nextScale += scale;
          i++;
        }
      }

      renderer.setYLabelsAlign(Paint.Align.RIGHT, currentScale);
      renderer.setYLabelsColor(currentScale, Color.argb(200,
              Color.red(windspeedColor), Color.green(windspeedColor),
              Color.blue(windspeedColor)));
      currentScale++;
    }
    // Humidity is on a fixed 0 to 100 scale with no text labels.
    if (showHumidity) {
      renderer.setYAxisMin(0d, currentScale);
      renderer.setYAxisMax(100d, currentScale);
      currentScale++;
    }
    // Dew point uses the temperature range, so its line can be read against the temperature axis.
    if (showDewPoint) {
      renderer.setYAxisMin(minLoc, currentScale);
      renderer.setYAxisMax(maxLoc, currentScale);
    }

    renderer.setChartTitle(getChartTitle());
    // Zero automatic labels, so only the custom text labels added here appear.
    renderer.setXLabels(0);
    renderer.setYLabels(0);
    renderer.setLabelsColor(textColor);
    renderer.setXLabelsColor(textColor);
    renderer.setYLabelsColor(0, textColor);
    renderer.setYLabelsColor(1, textColor);

    renderer.setShowGrid(showGrid);
    renderer.setGridColor(Color.rgb(81, 87, 81));
    renderer.setShowCustomTextGrid(showGrid);
    renderer.setApplyBackgroundColor(true);
    renderer.setBackgroundColor(Color.TRANSPARENT);
    renderer.setMarginsColor(Color.argb(0, 255, 0, 0));

    // Set day labels
    // peakOneDay contains the first relevant date
    int peakOneDay = calcMidnightIndex(forecasts);

    // When slot 0 is nearest midnight, day labels start at slot 4, one day later with 6-hour
    // slots.
    if (peakOneDay == 0) peakOneDay = 4;

    int xTextForecast = peakOneDay;
    boolean firstChartDate = true;

    // When the anchor slot is in the evening, the label takes its date from the next slot.
    // Example: first hours 23, 05, 11, 17 give anchor index 0, which moves to slot 4 at 23; the
    // date then comes from slot 5 at 05.
    int xDifference = this.forecasts.get(xTextForecast).getForecastTime().get(Calendar.HOUR_OF_DAY) > 12 ? 1 : 0;
    // A label goes at x = i + 1 for each anchor slot i, stepping four slots at a time, and only
    // while i + 1 is still a plotted slot.
    for (int i = 1; i < numberOfPrecip; i++) {
      if (i == xTextForecast) {
        if (i + 1 < numberOfPrecip) {
          renderer.addXTextLabel(i + 1, getDateDescriptionForForecast(
                  this.forecasts.get(i + xDifference).getForecastTime(), firstChartDate));
          xTextForecast += 4;
          firstChartDate = false;
        }
      }
    }
    renderer.setShowCustomTextGridX(true);
    // Add temps
    renderer.addYTextLabel((int) minLoc, ((int) minLoc) + "°", 1);
    // With a range of 1 to 17 the interval is 4, so the inner labels are 13, 9 and 5.
    renderer.addYTextLabel((int) maxLoc, ((int) maxLoc) + "°", 1);

    // The interval is rounded to two decimals; a custom span of 15 gives 3.75.
    double chartInterval = (Math.round(
            (double) calculateDifference(maxLoc, minLoc) / 4 * 100d)) / 100d;
    // An empty label at 0 is added when the range crosses zero.
    if (maxLoc > 0 && minLoc < 0)
      renderer.addYTextLabel(0d, "", 1);
    double temp;
    for (int i = 1; i <= 3; i++) {
      temp = maxLoc - (i * chartInterval);
      renderer.addYTextLabel(temp, "" + Math.round(temp) + "°", 1);
    }

    // Set max precip to maxPrecip * 3
    renderer.setYAxisMax(maxPrecipValue * 3, 0);

    renderer.setYLabelsAlign(Paint.Align.RIGHT);
    renderer.setShowLegend(false);
  }

  /**
   * Draws the border or borderless background drawable, filled with backgroundColor, into a bitmap
   * windowWidth wide and windowWidth / chartRatio high. That bitmap becomes the widget background
   * image.
   */
  private void setupWidgetColors(RemoteViews updateViews, int windowWidth, boolean createBorder) {
    GradientDrawable sd = (GradientDrawable) getResources()
        .getDrawable(createBorder ? R.drawable.background : R.drawable.background_noborder);
    sd.setColor(backgroundColor);
    Bitmap bm = Bitmap.createBitmap(windowWidth, (int) (windowWidth / chartRatio),
        Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bm);
    sd.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
    sd.draw(canvas);

    updateViews.setImageViewBitmap(R.id.backgroundChart, bm);
  }

  /**
   * Shows "Update" with the newest model run's time in local time, for example "Update 03/06 12:00
   * | <long-term label>". Without the model-run option it shows only the long-term label or
   * nothing.
   */
  private void setupWidgetTitle(RemoteViews updateViews, int numberOfPrecip,
      List<WeatherForecastModelRun> localForecastModelRuns,
                                boolean showModelRunCode, boolean includeLongtermLabel) {

    if (!showModelRunCode) {
      if (includeLongtermLabel)
        updateViews.setTextViewText(R.id.viewType,
                getString(R.string.common_short_longterm));
      else
        updateViews.setTextViewText(R.id.viewType, "");
      return;
    }
    Calendar val = localForecastModelRuns.get(localForecastModelRuns.size() - 1)
        .getDateOfModelRun();
    // The offset is applied in minutes, so 5.5 hours adds 330 minutes. The add changes the model
    // run's Calendar itself.
    val.add(Calendar.MINUTE, (int) Math.floor(locationUTCOffset * 60f));
    String day = showDayFirstFormat ? decimalHourformat.format(val
        .get(Calendar.DAY_OF_MONTH))
            + "/"
            + decimalHourformat.format(val.get(Calendar.MONTH) + 1) : decimalHourformat
        .format(val.get(Calendar.MONTH) + 1)
            + "/"
            + decimalHourformat.format(val.get(Calendar.DAY_OF_MONTH));
    String dateString = day
        + " " + decimalHourformat.format(val.get(Calendar.HOUR_OF_DAY))
        + ":" + decimalHourformat.format(val.get(Calendar.MINUTE));

    String longtermLabel = includeLongtermLabel ? " | "
            + getString(R.string.common_short_longterm) : "";

    updateViews.setTextViewText(R.id.viewType, "Update " + dateString
        + longtermLabel);
  }

  /**
   * One full refresh of one widget, with steps in this order: read settings, fetch or load from
   * cache, shift and convert, merge slots, build click intents, draw the chart, set texts and
   * background, push the update, notify. Each early return leaves the widget showing what was last
   * pushed, which may be "Updating..." or a connection error.
   */
  @Override
  protected void onHandleWork(Intent intent) {
    // Get data from preferences

    // read appWidgetId
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
    Bundle extras = intent.getExtras();
    // Every preference key below is suffixed with this id, so each widget keeps its own settings.
    appWidgetId = extras.getInt("appWidgetId");

    this.expandMeteogram = pref.getBoolean("EXPANDMETEOGRAM" + appWidgetId, false);
    this.fixedWidth = pref.getInt("FIXEDWIDTH" + appWidgetId, 0);
    // Depends on the two preferences just read, so it must follow them.
    layoutIdWidget = getWidgetLayout();

    String yrLocationString = pref.getString("LOC" + appWidgetId, DEFAULT_YRLOCATIONSTRING);
    locationTitleDescription = pref.getString("LOCTITLEDESCR" + appWidgetId, DEFAULT_TITLELOCATIONSTRING);
    boolean weatherSymbols = pref.getBoolean("WEATHERSYBMOLS" + appWidgetId, true);

    float currentLatitude = pref.getFloat("LAT" + appWidgetId, 50.855595f);
    float currentLongitude = pref.getFloat("LON" + appWidgetId, 4.351908f);
    boolean useWidgetBorder = pref.getBoolean("BORDER" + appWidgetId, false);
    boolean showModelRunCode = pref.getBoolean("SHOWMODEL" + appWidgetId, false);
    boolean showPressure = pref.getBoolean("PRESSURE" + appWidgetId, false);
    int showCloudiness = pref.getInt("SHOWCLOUDS" + appWidgetId, 0);
    boolean showWindDirection = pref.getBoolean("WINDDIRECTIONS" + appWidgetId, false);
    boolean showWindSpeed = pref.getBoolean("WINDSPEED" + appWidgetId, false);
    // The vanes are drawn on the wind speed line from the wind directions, so they need both;
    // settings stored before the settings screen enforced this can have them on alone.
    boolean showWindVane = showWindDirection && showWindSpeed && pref.getBoolean("WINDVANE" + appWidgetId, false);
    boolean showHumidity = pref.getBoolean("HUMIDITY" + appWidgetId, false);
    boolean showDewPoint = pref.getBoolean("DEWPOINT" + appWidgetId, false);
    boolean showAltitude = pref.getBoolean("LOCATION_ALT" + appWidgetId, false);
    showLocation = pref.getBoolean("LOCATION_NAME" + appWidgetId, true);
    boolean showLongtermLabel = pref.getBoolean("WIDGET_TYPE" + appWidgetId, true);
    useCustomRatio = pref.getBoolean("USECUSTOMRATIO" + appWidgetId, false);
    useMetrics = pref.getBoolean("USE_METR" + appWidgetId, true);
    autoScaleTemp = pref.getBoolean("AUTO_SCALE_TEMP" + appWidgetId, true);
    autoScaleIncludeDewPoint = pref.getBoolean("AUTO_SCALE_INCLUDE_DEWPOINT" + appWidgetId, true);
    customMinTemp = pref.getInt("CUSTOM_MIN_TEMP" + appWidgetId, 0);
    customMaxTemp = pref.getInt("CUSTOM_MAX_TEMP" + appWidgetId, 28);
    useMM = pref.getBoolean("UNITMM" + appWidgetId, true);
    windSpeedUnit = pref.getInt("WINDSPEEDUNIT" + appWidgetId, 0);
    pressureUnit = pref.getInt("PRESSUREUNIT" + appWidgetId, 0);
    updateInterval = pref.getInt("UPDATEINTERVAL" + appWidgetId, 0);
    showPrecipitationInTitleLongTerm = pref.getBoolean("TITLE_PRECIPITATION_LT" + appWidgetId, true);
    showDayNumber = pref.getBoolean("DAYNUMBER" + appWidgetId, true);
    showHourIn24HFormat = pref.getBoolean("HOUR24H" + appWidgetId, true);
    showDayFirstFormat = pref.getBoolean("DAYFORMAT" + appWidgetId, true);
    showGrid = pref.getBoolean("SHOWGRID" + appWidgetId, true);
    prefNotifyNew = pref.getBoolean("NOTIFYNEW" + appWidgetId, false);
    activateClickZones = pref.getBoolean("ACTIVATECLICKZONES" + appWidgetId, false);
    activateForecastDetailClickZone = pref.getBoolean("ACTIVATEFORECASTDETAILCLICKZONE" + appWidgetId,
        false);

    // Default: the resource value times 3 in millimetres, or converted at 0.0394 inches per mm and
    // then times 3. setChartSettings multiplies by 3 again for the axis top.
    this.maxPrecipValue = pref.getFloat("MAX_PRECIP" + appWidgetId, useMM ? getResources()
                              .getInteger(R.integer.defaultMaxPrecipitation) * 3f
                          : (float) (getResources().getInteger(
                                  R.integer.defaultMaxPrecipitation) * 0.0394) * 3f);

    // Default: 20 m/s converted to the chosen unit and truncated to an integer.
    this.maxWindspeedValue = pref.getInt("MAX_WINDSPEED" + appWidgetId,
        (int) WindObservation.convertWindSpeedInMeterPerSecondToOtherUnit(20,
            windSpeedUnit));

    tempThickness = pref.getFloat("TEMP_THICKNESSV2" + appWidgetId, 0.25f);
    pressureThickness = pref.getFloat("PRESSURE_THICKNESSV2" + appWidgetId, 0.25f);
    winddirectionThickness = pref.getFloat("WINDDIRECTION_THICKNESSV2" + appWidgetId, 0.25f);
    windspeedThickness = pref.getFloat("WINDSPEED_THICKNESSV2" + appWidgetId, 0.25f);
    humidityThickness = pref.getFloat("HUMIDITY_THICKNESSV2" + appWidgetId, 0.25f);
    dewpointThickness = pref.getFloat("DEWPOINT_THICKNESSV2" + appWidgetId, 0.25f);
    tempLineStyle = pref.getInt("TEMP_LINE_STYLE" + appWidgetId, 10);
    pressureLineStyle = pref.getInt("PRESSURE_LINE_STYLE" + appWidgetId, 10);
    winddirectionLineStyle = pref.getInt("WINDDIRECTION_LINE_STYLE" + appWidgetId, 30);
    windspeedLineStyle = pref.getInt("WINDSPEED_LINE_STYLE" + appWidgetId, 10);
    humidityLineStyle = pref.getInt("HUMIDITY_LINE_STYLE" + appWidgetId, 10);
    dewpointLineStyle = pref.getInt("DEWPOINT_LINE_STYLE" + appWidgetId, 20);

    tempBadges = pref.getBoolean("TEMP_BADGES" + appWidgetId, false);
    tempBadgesNoDecimals = pref.getBoolean("TEMP_BADGES_NO_DECIMALS" + appWidgetId, false);
    tempBadgesColor = pref.getInt("TEMP_BADGES_COLOR" + appWidgetId, 0);
    tempBadgeSize = pref.getFloat("TEMP_BADGES_SIZEV2" + appWidgetId, 0.25f);

    tempLineStylePoint = pref.getInt("TEMP_LINE_STYLE_POINT" + appWidgetId, 0);
    pressureLineStylePoint = pref.getInt("PRESSURE_LINE_STYLE_POINT" + appWidgetId, 0);
    winddirectionLineStylePoint = pref.getInt("WINDDIRECTION_LINE_STYLE_POINT" + appWidgetId, 0);
    windspeedLineStylePoint = pref.getInt("WINDSPEED_LINE_STYLE_POINT" + appWidgetId, 0);
    humidityLineStylePoint = pref.getInt("HUMIDITY_LINE_STYLE_POINT" + appWidgetId, 0);
    dewpointLineStylePoint = pref.getInt("DEWPOINT_LINE_STYLE_POINT" + appWidgetId, 0);

    theme = pref.getInt("WEATHER_ICON_THEME" + appWidgetId, 0);
    weatherIconScale = pref.getFloat("WEATHER_ICON_SCALEV2" + appWidgetId, 0.3f);

    scalePortraitWidth = pref.getInt("DIM_PORTRAIT_WIDTH" + appWidgetId, 4);
    scalePortraitHeight = pref.getInt("DIM_PORTRAIT_HEIGHT" + appWidgetId, 1);
    scaleLandscapeWidth = pref.getInt("DIM_LANDSCAPE_WIDTH" + appWidgetId, 4);
    scaleLandscapeHeight = pref.getInt("DIM_LANDSCAPE_HEIGHT" + appWidgetId, 1);

    // Set chartRatio
    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
        || pref.getBoolean("PORTRAIT_MODE" + appWidgetId, false)) {
      // Portrait grid sizes are used in portrait orientation, or whenever PORTRAIT_MODE is set for
      // this widget.
      chartRatio = calculateChartRatio(scalePortraitWidth, scalePortraitHeight, true);
    } else {
      chartRatio = calculateChartRatio(scaleLandscapeWidth, scaleLandscapeHeight, false);
    }

    // A custom ratio overrides the grid-based one and defaults to 3.5.
    if (useCustomRatio)
      chartRatio = pref.getFloat("DIM_CUSTOMRATIO" + appWidgetId, 3.5f);

    updateViews = new RemoteViews(getApplicationContext()
        .getPackageName(), layoutIdWidget);
    // The normal layout shows "Updating..." straight away, before any network work.
    if (!expandMeteogram) {
      updateViews.setTextViewText(R.id.chartImageTitleTextView,
          "Updating...");
      AppWidgetManager.getInstance(getApplicationContext()).updateAppWidget(
          appWidgetId, updateViews);
    }
    // Stored as hours. Current-location widgets replace it after a fetch and write the new value
    // back.
    this.locationUTCOffset = pref.getFloat("TZ" + appWidgetId, 0f);

    Resources resource = getResources();

    precipBarColor = pref.getInt("PRECIPCOL" + appWidgetId,
        resource.getInteger(R.integer.COLOR_PRECIP_DEFAULT));
    backgroundColor = pref.getInt("BGCOL" + appWidgetId,
        resource.getInteger(R.integer.COLOR_BACKGROUND_DEFAULT));
    textColor = pref.getInt("TXCOL" + appWidgetId,
        resource.getInteger(R.integer.COLOR_TEXT_DEFAULT));
    // Wind speed defaults to the precipitation bar colour, which also tints the wind vanes.
    windspeedColor = pref.getInt("WINDSPEEDCOL" + appWidgetId,
        precipBarColor);
    pressureColor = pref.getInt("PRESSURECOL" + appWidgetId,
        resource.getInteger(R.integer.COLOR_PRESSURE_DEFAULT));
    humidityColor = pref.getInt("HUMIDITYCOL" + appWidgetId,
        resource.getInteger(R.integer.COLOR_HUMIDITY_DEFAULT));
    dewpointColor = pref.getInt("DEWPOINTCOL" + appWidgetId,
        resource.getInteger(R.integer.COLOR_DEWPOINT_DEFAULT));
    cloudinessColor = pref.getInt("CLOUDINESSCOL" + appWidgetId,
        resource.getInteger(R.integer.COLOR_CLOUDINESS_CLEAR));
    int headingColor = pref.getInt("HDCOL" + appWidgetId,
        resource.getInteger(R.integer.COLOR_HEADING_DEFAULT));

    // Precipitation sums must be zero before getChartAsBitmap adds to them.
    initPrecipValues();

    boolean useCurrentLocation = extras.getBoolean("useCurrentLocation");
    boolean useDefaultAltitude = pref.getBoolean("DEFAULT_LOC_ALT" + appWidgetId, true);
    int locationAltitude = pref.getInt("LOC_ALT" + appWidgetId, -1);

    // Defaults apply when no location string is stored, or when both it and the title are empty.
    // Current-location widgets only get the localized title.
    if (yrLocationString == null || (yrLocationString.equalsIgnoreCase("") && locationTitleDescription.compareTo("") == 0)) {
      if (!useCurrentLocation) {
        yrLocationString = DEFAULT_YRLOCATIONSTRING;
        locationTitleDescription = DEFAULT_TITLELOCATIONSTRING;
      } else {
        locationTitleDescription = resource.getString(R.string.widget_chart_currentLocation);
      }
    }

    // Build forecastservice, retrieve forecasts
    WeatherForecastService service = new YRForecastLocationService();
    boolean newForecastAvailable = false;
    // Evaluated once. When no update is due or there is no network, forecasts stay null and the
    // retry loop does not run, so the widget is redrawn from the cache with past slots dropped.
    boolean needsWidgetUpdate = needsWidgetUpdate();
    if (isConnected() && needsWidgetUpdate) {
      if (!useCurrentLocation) {
        if (useDefaultAltitude)
          weatherForecast = service.getWeatherForecast(currentLatitude, currentLongitude, locationUTCOffset);
        else
          weatherForecast = service.getWeatherForecast(currentLatitude, currentLongitude,
                  locationAltitude, locationUTCOffset);
      } else {
        int utcOffset = getUTCOffsetForLocalTimezone();
        // Integer division comes before rounding: 7,200,000 ms gives 2, and 19,800,000 ms (5.5 h)
        // gives 5.
        locationUTCOffset = (utcOffset != -999) ? Math.round(utcOffset / 3600000)
                : locationUTCOffset;
        if (useDefaultAltitude)
          weatherForecast = service.getWeatherForecast((float) extras.getDouble("currentLatitude"),
                  (float) extras.getDouble("currentLongitude"), locationUTCOffset);
        else
          weatherForecast = service.getWeatherForecast((float) extras.getDouble("currentLatitude"),
                  (float) extras.getDouble("currentLongitude"), locationAltitude,
                  locationUTCOffset);
        String locString = getLocationNameByGeocoder(
            extras.getDouble("currentLatitude"),
            extras.getDouble("currentLongitude"));
        // A resolved place name gets a " *" suffix; otherwise the localized current-location text
        // is used. The title and offset are saved for later runs.
        locationTitleDescription = locString
            .compareTo("geocode_api.location_not_found") != 0 ? locString
            + " *"
            : resource.getString(R.string.widget_chart_currentLocation);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("LOCTITLEDESCR" + appWidgetId, locationTitleDescription);
        editor.putFloat("TZ" + appWidgetId, locationUTCOffset);
        editor.commit();
      }
      forecasts = weatherForecast.getForecasts();
      forecastLocation = weatherForecast.getForecastLocation();
      forecastModelRuns = weatherForecast.getForecastModelRuns();
    } else {
      forecasts = null;
      forecastLocation = null;
      forecastModelRuns = null;
    }

    // Retry connection if connection error occurs
    if (forecasts == null || forecasts.size() == 0) {
      // Error messages are shown in the base layout whatever layout was chosen; updateViews is
      // rebuilt from layoutIdWidget before the chart is drawn.
      updateViews = new RemoteViews(getApplicationContext().getPackageName(),
          R.layout.widget_layout_temp);
      AppWidgetManager appWM = AppWidgetManager
          .getInstance(getApplicationContext());
      // Each pass that still has no forecasts shows the error with its attempt number, waits three
      // seconds and fetches again. Passes after a success do nothing, and the loop stops when the
      // network drops.
      for (int i = 0; isConnected() && needsWidgetUpdate
          && i < NUMBER_OF_CONNECTION_TRIES; i++) {
        if (forecasts == null || forecasts.size() == 0) {
          String connectionError = getResources().getString(
              R.string.widget_chart_errorconnection);
          if (!expandMeteogram) {
            updateViews.setTextViewText(R.id.chartImageTitleTextView,
                connectionError + " (" + (i + 1) + ")");
          }
          appWM.updateAppWidget(appWidgetId, updateViews);
          SystemClock
              .sleep(3000L);

          if (!useCurrentLocation) {
            if (useDefaultAltitude)
              weatherForecast = service.getWeatherForecast(currentLatitude, currentLongitude,
                      locationUTCOffset);
            else
              weatherForecast = service.getWeatherForecast(currentLatitude, currentLongitude,
                      locationAltitude, locationUTCOffset);
          } else {
            int utcOffset = getUTCOffsetForLocalTimezone();
            locationUTCOffset = (utcOffset != -999) ? Math.round(utcOffset / 3600000)
                    : locationUTCOffset;
            if (useDefaultAltitude)
              weatherForecast = service.getWeatherForecast(
                      (float)extras.getDouble("currentLatitude"),
                      (float)extras.getDouble("currentLongitude"), locationUTCOffset);
            else
              weatherForecast = service.getWeatherForecast(
                      (float) extras.getDouble("currentLatitude"),
                      (float) extras.getDouble("currentLongitude"), locationAltitude,
                      locationUTCOffset);
          }
          forecasts = weatherForecast.getForecasts();
          forecastLocation = weatherForecast.getForecastLocation();
          forecastModelRuns = weatherForecast.getForecastModelRuns();
        }
      }
      // With retries exhausted, the cache is used; without cached forecasts the run ends here.
      // When a retry did succeed, only the new-forecast check runs: that path neither writes the
      // cache nor records the update time.
      if (forecasts == null || forecasts.size() == 0) {
        ArrayList<WeatherForecastYR> forecastsFromCache = getForecastsInCache(appWidgetId);
        WeatherForecastLocation forecastLocationFromCache = getForecastLocationInCache(appWidgetId);
        ArrayList<WeatherForecastModelRun> forecastModelRunsFromCache =
                getForecastModelRunsInCache(appWidgetId);
        // Location and model runs come from their own files and may be null even when forecasts
        // were found.
        if (forecastsFromCache != null && forecastsFromCache.size() > 0) {
          // Use cached forecasts
          forecasts = forecastsFromCache;
          forecastLocation = forecastLocationFromCache;
          forecastModelRuns = forecastModelRunsFromCache;
          usedCacheForForecasts = true;
          Calendar nowGmt = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
          Calendar date = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
          date.setTimeInMillis(forecasts.get(0).getForecastTime().getTimeInMillis());
          // Drops cached slots from the front while they lie in an hour before the current one
          // (whole GMT hours since the epoch); with fewer than the two slots the chart needs, it
          // returns. The cached times were stored before modifyForecastTimeToLocalTime, so they
          // are compared unshifted.
          while (date.getTimeInMillis() / 3600000 < nowGmt.getTimeInMillis() / 3600000) {
            forecasts.remove(0);
            if (forecasts.size() < 2)
              return;
            date.setTimeInMillis(forecasts.get(0).getForecastTime().getTimeInMillis());
          }
        } else
          return;
      } else {
        // New forecasts via retry on connection
        newForecastAvailable = isNewForecast(this.weatherForecast);
      }
    } else {
      // First forecast try succeeded
      newForecastAvailable = isNewForecast(this.weatherForecast);
      // isNewForecast has already read the old model runs, so overwriting the cache here is in the
      // right order. The data saved is unshifted and in metric units.
      saveForecastsInCache(forecasts, weatherForecast.getForecastLocation(),
          forecastModelRuns, appWidgetId);
      // Starts the update interval only after a successful first fetch.
      registerCurrentUpdateTimeAsPreference();
    }

    // Both steps mutate the slots in place and must each run exactly once; the cache, written
    // before them, keeps the raw values.
    modifyForecastTimeToLocalTime();
    convertToNonMetrics(forecasts);

    // Get width and height from preferences

    Display display = ((WindowManager) getApplicationContext().getSystemService(
        Context.WINDOW_SERVICE)).getDefaultDisplay();
    // The window size comes from global preferences shared by all widgets, with the display size
    // as fallback.
    int windowWidth = pref.getInt("WINDOW_WIDTH", display.getWidth());
    int windowHeight = pref.getInt("WINDOW_HEIGHT", display.getHeight());

    // Adapt list of forecasts and add removed forecasts as a "long_term" forecast
    List<WeatherForecastYR> removedForecasts = new ArrayList<>();
    // Drops leading slots until the first two are six hours apart. Example: hourly slots 09 to 17
    // followed by 18, 00, 06 leaves 18 first, with 09 to 17 removed.
    while (getDifferenceBetweenTimeSteps(this.forecasts.get(0), this.forecasts.get(1)) != 6) {
      removedForecasts.add(forecasts.get(0));
      forecasts.remove(0);
    }
    // Folds the removed slots back in as 6-hour slots with summed precipitation; the example above
    // adds a slot at 12 holding the sum of 12 to 17.
    addRemovedForecastsAsLongTermForecasts(removedForecasts, forecasts);

    // At most 32 slots, which is eight days at six hours per slot.
    int minRange = Math.min(this.forecasts.size(), 32);
    numberOfPrecip = minRange;

    // Configuration Intent Widget Provider
    Intent configIntent = new Intent(this.getApplicationContext(),
        ConfigWidgetActivityLongTerm.class);
    configIntent.putExtra("appWidgetId", appWidgetId);

    // Carries the whole slot list with offset 0, because those slots were already shifted to local
    // time.
    Intent forecastIntent = new Intent(this.getApplicationContext(),
            DetailsActivity.class);
    forecastIntent.putExtra("appWidgetId", appWidgetId);
    forecastIntent.putExtra("forecast",
        (Serializable) forecasts);
    forecastIntent.putExtra("utcOffset", 0);
    // forecastLocation can be null, for example when only the forecast cache file was readable;
    // the exception is caught and the sun extras are left out.
    try {
      forecastIntent.putExtra("sunriseHour", getLocalSunHour(forecastLocation.getSunRise()));
      forecastIntent.putExtra("sunsetHour", getLocalSunHour(forecastLocation.getSunSet()));
      forecastIntent.putExtra("sunriseMinute", forecastLocation.getSunRise().get(Calendar.MINUTE));
      forecastIntent.putExtra("sunsetMinute", forecastLocation.getSunSet().get(Calendar.MINUTE));
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    forecastIntent.putExtra("useMM", useMM);
    forecastIntent.putExtra("useMetrics", useMetrics);
    forecastIntent.putExtra("windspeedUnit", windSpeedUnit);
    forecastIntent.putExtra("pressureUnit", pressureUnit);
    forecastIntent.putExtra("showDewPoint", showDewPoint);
    forecastIntent.putExtra("theme", theme);
    forecastIntent.putExtra("show24H", showHourIn24HFormat);
    forecastIntent.putExtra("isLongTermWidget", true);
    forecastIntent.putExtra("forecastLocation", locationTitleDescription);

    updateViews = new RemoteViews(getApplicationContext()
        .getPackageName(), layoutIdWidget);

    // Activate click zones
    if (activateClickZones) {
      // The three tap zones appear only in this mode; the else branch hides them again.
      updateViews.setViewVisibility(R.id.toggle_24h, View.VISIBLE);
      updateViews.setViewVisibility(R.id.refresh_zone, View.VISIBLE);
      updateViews.setViewVisibility(R.id.config_zone, View.VISIBLE);

      Intent i = new Intent(this.getApplicationContext(), WeatherWidgetProviderTempLongTerm.class);
      i.setAction("REFRESH");
      i.putExtra("toggleAppWidgetId", appWidgetId);
      i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      PendingIntent light24hHInt;
      // From Android 12 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is added
      // there.
      if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S) {
        // The toggle and refresh intents share action, component and request code, so the platform
        // resolves them to the same PendingIntent.
        light24hHInt = PendingIntent.getBroadcast(getApplicationContext(), appWidgetId, i,
                PendingIntent.FLAG_UPDATE_CURRENT);
      } else {
        light24hHInt = PendingIntent.getBroadcast(getApplicationContext(), appWidgetId, i,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      }
      if (light24hHInt != null) {
        updateViews.setOnClickPendingIntent(R.id.toggle_24h, light24hHInt);
      }

      Intent refreshIntent = new Intent(this.getApplicationContext(), WeatherWidgetProviderTempLongTerm.class);
      refreshIntent.setAction("REFRESH");
      refreshIntent.putExtra("toggleAppWidgetId", appWidgetId);
      refreshIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      PendingIntent refreshPending;
      if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S) {
        refreshPending = PendingIntent.getBroadcast(getApplicationContext(), appWidgetId,
            refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
      } else {
        refreshPending = PendingIntent.getBroadcast(getApplicationContext(), appWidgetId,
                refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      }
      if (refreshPending != null) {
        updateViews.setOnClickPendingIntent(R.id.refresh_zone, refreshPending);
      }

      PendingIntent resultPendingIntent;
      if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S) {
        resultPendingIntent = PendingIntent.getActivity(
                getApplicationContext(), appWidgetId, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
      } else {
        resultPendingIntent = PendingIntent.getActivity(
                getApplicationContext(), appWidgetId, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      }
      updateViews.setOnClickPendingIntent(R.id.config_zone, resultPendingIntent);

      // Opens the detail view with the slot list. If the platform rejects that intent, for example
      // because its extras are too large, the details zone opens the configuration activity
      // instead.
      if (activateForecastDetailClickZone)
        try {
          PendingIntent resultPendingIntent_Forecast;
          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            resultPendingIntent_Forecast = PendingIntent.getActivity(
                    getApplicationContext(), appWidgetId, forecastIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
          } else {
            resultPendingIntent_Forecast = PendingIntent.getActivity(
                    getApplicationContext(), appWidgetId, forecastIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
          }
          updateViews.setOnClickPendingIntent(R.id.details_zone,
                  resultPendingIntent_Forecast);
        } catch (IllegalArgumentException ex) {
          Log.e(TAG,
              "Catching IAE while trying to register the forecast-detail intent; setting to config "
                  + "activity instead");
          ex.printStackTrace();
          updateViews.setOnClickPendingIntent(R.id.details_zone,
              resultPendingIntent);
        }
      else
        updateViews.setOnClickPendingIntent(R.id.details_zone,
              resultPendingIntent);

      // Set dummy onclick event
      Intent dummyIntent = new Intent(this.getApplicationContext(), WeatherWidgetProviderTempLongTerm.class);
      // The chart itself gets a broadcast with its own action, so a tap outside the zones reaches
      // the provider rather than an activity.
      dummyIntent.setAction("meteogram_dummy");
      PendingIntent dummyOnClickPendingIntent;
      if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S) {
        dummyOnClickPendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
                appWidgetId, dummyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
      } else {
        dummyOnClickPendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
                appWidgetId, dummyIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      }
      updateViews.setOnClickPendingIntent(R.id.widget_chart, dummyOnClickPendingIntent);
    } else {
      // No click activation
      PendingIntent resultPendingIntent;
      if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S) {
        resultPendingIntent = PendingIntent.getActivity(
                getApplicationContext(), appWidgetId, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
      } else {
        resultPendingIntent = PendingIntent.getActivity(
                getApplicationContext(), appWidgetId, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      }
      // Without zones, a tap anywhere on the chart opens the configuration activity.
      updateViews.setOnClickPendingIntent(R.id.widget_chart, resultPendingIntent);
      updateViews.setViewVisibility(R.id.toggle_24h, View.GONE);
      updateViews.setViewVisibility(R.id.refresh_zone, View.GONE);
      updateViews.setViewVisibility(R.id.config_zone, View.GONE);
    }
    // A failed chart build ends the run before any texts are set or the widget is updated.
    try {
      updateViews.setImageViewBitmap(R.id.chartImageView, getChartAsBitmap(getApplicationContext(), windowWidth, windowHeight,
              weatherSymbols, showPressure, showWindDirection, showWindSpeed, showCloudiness, showWindVane, showHumidity, showDewPoint));
    } catch (InsufficientForecastsException e) {
      return; // no update
    } catch (ChartBuilderException e) {
      Log.d(TAG, "onHandleIntent: ChartBuilderException");
      return;
    }

    if (!expandMeteogram) {
      if (showLocation)
        updateViews.setTextViewText(R.id.chartImageTitleTextView,
            locationTitleDescription);
      else
        updateViews
            .setTextViewText(
                R.id.chartImageTitleTextView, "");

      // " -" marks data drawn from the cache; the altitude, in metres, comes from the first slot.
      String usedCache = usedCacheForForecasts ? " -" : "";
      if (showAltitude)
        updateViews.setTextViewText(R.id.chartImageTitleLocationTextView,
                " (" + this.forecasts.get(0).getAltitude() + "m)" + usedCache);
      else
        updateViews.setTextViewText(R.id.chartImageTitleLocationTextView, "" + usedCache);

      updateViews.setTextColor(R.id.chartImageTitleTextView, textColor);
      updateViews.setTextColor(R.id.chartImageTitleLocationTextView, textColor);
      updateViews.setTextColor(R.id.viewType, textColor);
      updateViews.setInt(R.id.widgetTitle, "setBackgroundColor", headingColor);
    }
    // The background bitmap is allocated once more after an OutOfMemoryError; a second failure
    // ends the run without pushing the chart.
    try {
      setupWidgetColors(updateViews, windowWidth, useWidgetBorder);
    } catch (OutOfMemoryError ex) {
      Log.e(TAG,
              "Catching a OutOfMemoryError while handling 'setupWidgetColors'. Retrying");
      try {
        setupWidgetColors(updateViews, windowWidth, useWidgetBorder);
      } catch (OutOfMemoryError ex2) {
        Log.e(TAG,
                "Catching OutOfMemoryError, once again, while handling 'setupWidgetColors'. " +
                        "Returning now.");
        return;
      }
    }

    // The model-run line exists only in the normal layout and needs at least one model run.
    if (!expandMeteogram && forecastModelRuns != null && forecastModelRuns.size() != 0)
      setupWidgetTitle(updateViews, minRange, forecastModelRuns, showModelRunCode,
              showLongtermLabel);

    // Replaces the widget's whole view with updateViews.
    refreshWidget();
    if (newForecastAvailable) {
      NotificationManager nm = (NotificationManager) getSystemService(
          NOTIFICATION_SERVICE);
      // The id is offset from the widget id, so each widget has one notification, which is
      // replaced on the next new forecast.
      int notificationId = appWidgetId + 2222;

      // Channels exist from Android 8.0; creating one with an existing id does not add a second
      // channel.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        NotificationChannel notificationChannel = new NotificationChannel("channel-meteogramwidget-01",
                "meteogramwidget", NotificationManager.IMPORTANCE_DEFAULT);
        nm.createNotificationChannel(notificationChannel);
      }

      NotificationCompat.Builder builder = new NotificationCompat.Builder(this,
              "channel-meteogramwidget-01")
              .setSmallIcon(R.drawable.raindrop2_donate)
              .setContentTitle(getString(R.string.notification_new) + " " + locationTitleDescription)
              .setContentText(getNewForecastNotificationText());
      Notification notification = builder.build();
      nm.notify(notificationId, notification);
    }
  }

  /**
   * Pushes the current updateViews for appWidgetId; onHandleWork calls it only once the chart,
   * texts and background are set.
   */
  protected void refreshWidget() {
    AppWidgetManager.getInstance(getApplicationContext()).updateAppWidget(
            appWidgetId, updateViews);
  }
}
