/*
 * Keeps the long-term temperature chart widgets up to date by enqueuing work on
 * UpdateChartServiceLongTerm for each configured widget. Widgets that follow the device add
 * coordinates to that work. Those coordinates come from the first source that has one, in this
 * order: the best provider's last known fix, the most accurate last fix of any enabled provider,
 * coordinates cached per widget, and finally a one-shot listener. Enabling the widget and every
 * received broadcast schedule the periodic update job through WidgetUpdateScheduler. A REFRESH
 * broadcast carrying a widget id reruns the update for that one widget, and deleting widgets
 * clears their configured flag.
 */
package be.allavik.rainwidget_lib;

import android.Manifest;
import android.app.NotificationManager;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import be.allavik.rainwidget_lib.services.UpdateChartServiceLongTerm;

import java.util.List;

/**
 * This class is the class for the long-term temperature weather-chart widget
 */
public class WeatherWidgetProviderTempLongTerm extends AppWidgetProvider {

  private static final String TAG = "WidgetProviderTempLT";

  /**
   * Shared by onUpdate and initLocationManager, which both assign it. The listener unregisters
   * itself through this field, so it must still hold the manager the listener was registered on.
   */
  private LocationManager locationManager;

  /**
   * One-shot listener for a single widget: the first fix it gets is turned into an update request,
   * and then the listener unregisters. onUpdate also calls onLocationChanged directly to reuse the
   * same request-building path for a location it found itself.
   */
  private class MeteogramLocationListener implements LocationListener {

    private Context context;
    private int appWidgetId;

    public MeteogramLocationListener(Context context, int appWidgetId) {
      this.context = context;
      this.appWidgetId = appWidgetId;
    }

    @Override
    public void onLocationChanged(Location location) {
      // Launch service to update
      Intent serviceIntent = new Intent();
      // These extras have the same shape as those built in onUpdate for a last known fix, so the
      // service gets identical input whichever path supplied the coordinates.
      serviceIntent.putExtra("appWidgetId", appWidgetId);
      serviceIntent.putExtra("useCurrentLocation", true);
      serviceIntent.putExtra("currentLatitude", location.getLatitude());
      serviceIntent.putExtra("currentLongitude", location.getLongitude());
      serviceIntent.putExtra("WIDGETTYPE", 1);
      Log.d(TAG, "onUpdate() for appWidgetId: " + appWidgetId + " - Got new location - Launching update service");

      // Work is enqueued before the listener unregisters, so the fix that arrived is always used.
      UpdateChartServiceLongTerm.enqueueWork(context, serviceIntent);

      // Clean up after completion
      locationManager.removeUpdates(this);
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

  }

  /**
   * Last resort when no last known or cached location exists. It registers the listener on the
   * best enabled provider matching coarse, low-power criteria. With no provider or no location
   * permission, it posts a notification instead.
   */
  private void initLocationManager(Context context, int appWidgetId) {
    locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

    Criteria gpsCritera = new Criteria();
    gpsCritera.setAccuracy(Criteria.ACCURACY_COARSE);
    gpsCritera.setPowerRequirement(Criteria.POWER_LOW);
    gpsCritera.setSpeedRequired(false);
    gpsCritera.setAltitudeRequired(false);
    gpsCritera.setBearingRequired(false);
    gpsCritera.setCostAllowed(true);

    // Passing true limits the choice to enabled providers, so this is null when none qualifies,
    // and the else branch below then runs.
    String bestProvider = locationManager.getBestProvider(gpsCritera, true);
    Log.i(TAG, "Will use " + bestProvider + " as locationProvider");

    MeteogramLocationListener locationListener = new MeteogramLocationListener(context, appWidgetId);

    if (bestProvider != null && (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
        == PackageManager.PERMISSION_GRANTED || ContextCompat
        .checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
        == PackageManager.PERMISSION_GRANTED)) {
      // A minimum time and distance of 0 ask for fixes as soon as possible; the listener removes
      // itself after the first one.
      locationManager.requestLocationUpdates(bestProvider, 0, 0, locationListener);
    } else {
      // No provider or no permission !! -> inform the user
      NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
          context).setSmallIcon(R.drawable.raindrop2_donate)
          .setContentTitle("Missing permissions")
          .setContentText("Meteogram could not update because of missing permissions. Please open the widget settings to grant permissions (save settings).");
      NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      // Offsetting the widget id gives each widget its own notification that replaces its earlier
      // one, e.g. widget 5 gets id 11120004.
      mNotificationManager.notify(appWidgetId + 11119999, mBuilder.build());
    }
  }

  /**
   * Schedule the widget update job
   *
   * @param context
   */
  private void scheduleWidgetUpdate(Context context) {
    Log.d(TAG, "scheduleWidgetUpdate: scheduled");

    // Repeated calls are harmless: the scheduler enqueues unique periodic work under a fixed name
    // with a KEEP policy, so an existing 30-minute job stays in place.
    WidgetUpdateScheduler.scheduleTempLongTermWidget(context);
  }

  /**
   * Default on delete. Loop over all Ids
   *
   * @param context
   * @param appWidgetIds
   */
  @Override
  public void onDeleted(Context context, int[] appWidgetIds) {
    // mark the deleted widgets as not configured and release their ids
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
    for (int appWidgetId : appWidgetIds) {
      // With the flag false, onUpdate skips this id until it is configured again.
      editor.putBoolean("CONFIG_OK" + appWidgetId, false);
      new AppWidgetHost(context, 1).deleteAppWidgetId(appWidgetId);
    }
    // One apply after the loop writes all flags together, asynchronously.
    editor.apply();
    super.onDeleted(context, appWidgetIds);
  }

  @Override
  public void onEnabled(Context context) {
    Log.i(TAG, "onEnabled()");
    super.onEnabled(context);

    scheduleWidgetUpdate(context);
  }

  /**
   * Refreshes a single widget when a refresh action for it is received,
   * and always schedules the next widget update.
   *
   * @param context
   * @param intent
   */
  @Override
  public void onReceive(Context context, Intent intent) {
    // The superclass first dispatches the standard widget broadcasts to onUpdate, onDeleted and
    // onEnabled.
    super.onReceive(context, intent);

    // Only a REFRESH action with a real id runs here; -1 is the default that means the extra is
    // absent.
    if (intent.getAction() != null && intent.getAction().compareTo("REFRESH") == 0 && intent
        .getIntExtra("toggleAppWidgetId", -1) != -1) {

      int[] appWidgetIds = new int[]{intent.getIntExtra("toggleAppWidgetId", -1)};

      // Updates just that widget, e.g. a toggleAppWidgetId of 42 becomes the array {42}.
      onUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds);
    }
    // Runs for every broadcast, not just REFRESH, so the periodic job is re-checked often.
    scheduleWidgetUpdate(context);
  }

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    Log.i(TAG, "onUpdate()");

    // get prefs for update
    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

    ComponentName weatherWidget = new ComponentName(context, WeatherWidgetProviderTempLongTerm.class);

    // Used only for the log line below; the loop works on the ids passed in.
    int[] allAppWidgetIds = appWidgetManager.getAppWidgetIds(weatherWidget);

    Log.d(TAG, "Number of widgets (retrieved) : " + allAppWidgetIds.length);
    Log.d(TAG, "Number of widgets (parameter) : " + appWidgetIds.length);

    // loop through widget instances
    widgets:
    for (int appWidgetId : appWidgetIds) {

      // Each widget takes exactly one path: skipped if not configured, resolved by location if it
      // follows the device, or otherwise updated directly.
      Log.i(TAG, "onUpdate() for appWidgetId: " + appWidgetId);

      boolean useCurrentLocation = sharedPrefs.getBoolean("USECURRENTLOC" + appWidgetId, false);

      // skip widgets that are not configured yet
      if (!sharedPrefs.getBoolean("CONFIG_OK" + appWidgetId, false)) {
        Log.i(TAG, "onUpdate() for appWidgetId: " + appWidgetId + " - Widget not configured: skip update widget");
      } else if (useCurrentLocation) {

        Log.i(TAG, "onUpdate() for appWidgetId: " + appWidgetId + " - Init location manager");
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        Criteria gpsCritera = new Criteria();
        gpsCritera.setAccuracy(Criteria.ACCURACY_COARSE);
        gpsCritera.setPowerRequirement(Criteria.POWER_LOW);
        gpsCritera.setSpeedRequired(false);
        gpsCritera.setAltitudeRequired(false);
        gpsCritera.setBearingRequired(false);
        gpsCritera.setCostAllowed(true);

        String bestProvider = locationManager.getBestProvider(gpsCritera, true);
        Location bestLocation = null;
        if (bestProvider != null) {
          try {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED || ContextCompat
                .checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {

              // This can still be null when the provider has no fix yet, which leads to the
              // fallback below.
              bestLocation = locationManager.getLastKnownLocation(bestProvider);
            } else {
              // No permission !! -> inform the user
              NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                  context).setSmallIcon(R.drawable.raindrop2_donate)
                  .setContentTitle("Missing permissions")
                  .setContentText("Meteogram could not update because of missing permissions. Please open the widget settings to grant permissions (save settings).");
              NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
              mNotificationManager.notify(appWidgetId + 11119999, mBuilder.build());
              // Only this widget is skipped; widgets later in appWidgetIds are still updated.
              continue;
            }
          } catch (IllegalArgumentException e) {
            // An unknown provider name makes getLastKnownLocation throw this, and bestLocation
            // then stays null so the fallback still runs.
            Log.e(TAG, "Catching IAE while trying to get the last known location");
            e.printStackTrace();
          }
        }

        // The -99 default marks that nothing is cached yet; the cached branch below needs both
        // values to differ from it.
        float cachedLatitude = sharedPrefs.getFloat("CACHED_CURRENT_LATITUDE" + appWidgetId, -99f);
        float cachedLongitude = sharedPrefs.getFloat("CACHED_CURRENT_LONGITUDE" + appWidgetId, -99f);

        if (bestLocation != null) {
          Log.i(TAG, "Current location feature: lastKnownLocation will be used: " + bestLocation.getLatitude() + "-" + bestLocation.getLongitude());

          // Launch service to update
          Intent serviceIntent = new Intent();
          serviceIntent.putExtra("appWidgetId", appWidgetId);
          serviceIntent.putExtra("useCurrentLocation", true);
          serviceIntent.putExtra("currentLatitude", bestLocation.getLatitude());
          serviceIntent.putExtra("currentLongitude", bestLocation.getLongitude());
          serviceIntent.putExtra("WIDGETTYPE", 1);

          // Cache the current last known location to fallback
          SharedPreferences.Editor editor = sharedPrefs.edit();
          // Stored as floats, so the cached fallback is less precise than the double coordinates
          // sent with this update.
          editor.putFloat("CACHED_CURRENT_LATITUDE" + appWidgetId, (float) bestLocation.getLatitude());
          editor.putFloat("CACHED_CURRENT_LONGITUDE" + appWidgetId, (float) bestLocation.getLongitude());

          // The commit is synchronous, so the cache is written before the work is enqueued.
          editor.commit();

          // Enqueue the chart update work
          UpdateChartServiceLongTerm.enqueueWork(context, serviceIntent);
        } else {
          Log.i(TAG, "onUpdate: trying fall-back and checking all available providers");

          Log.i(TAG, "onUpdate: when no provider has a last known location, well ...");

          // Only enabled providers are scanned; each one's last fix competes with the others.
          List<String> allProviders = locationManager.getProviders(true);
          for (String provider : allProviders) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED || ContextCompat
                .checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {

              Location providerLocation = locationManager.getLastKnownLocation(provider);
              if (providerLocation != null) {
                // A smaller accuracy radius wins, e.g. a 20 m fix replaces a 150 m one.
                if (bestLocation == null || providerLocation.getAccuracy() < bestLocation.getAccuracy()) {
                  bestLocation = providerLocation;
                }
              }
            } else {
              // No permission !! -> inform the user
              NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                  context).setSmallIcon(R.drawable.raindrop2_donate)
                  .setContentTitle("Missing permissions")
                  .setContentText("Meteogram could not update because of missing permissions. Please open the widget settings to grant permissions (save settings).");
              NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
              mNotificationManager.notify(appWidgetId + 11119999, mBuilder.build());
              // This skips the rest of the provider scan and moves on to the next widget id, so no
              // update is enqueued for this widget.
              continue widgets;
            }
          }

          MeteogramLocationListener locationListener = new MeteogramLocationListener(context, appWidgetId);

          if (bestLocation != null) {
            Log.i(TAG, "onUpdate: okay, found one...");
            Log.i(TAG, "onUpdate: the coordinates are " + bestLocation.getLatitude() + "-" + bestLocation.getLongitude());

            // Goes through the listener path, which enqueues work with these coordinates.
            locationListener.onLocationChanged(bestLocation);

          } else if (cachedLatitude != -99f && cachedLongitude != -99f) {
            Log.i(TAG, "Current location feature: cached location will be used: " + cachedLatitude + "-" + cachedLongitude);

            // Launch service to update
            Intent serviceIntent = new Intent();
            serviceIntent.putExtra("appWidgetId", appWidgetId);
            serviceIntent.putExtra("useCurrentLocation", true);
            // The cached floats are widened to double to match the extra type of the other paths.
            serviceIntent.putExtra("currentLatitude", (double) cachedLatitude);
            serviceIntent.putExtra("currentLongitude", (double) cachedLongitude);
            serviceIntent.putExtra("WIDGETTYPE", 1);

            // Enqueue the chart update work
            UpdateChartServiceLongTerm.enqueueWork(context, serviceIntent);
          } else {
            // otherwise, listen for location updates
            Log.i(TAG, "onUpdate: trying the old method... listening for updates");

            Log.i(TAG, "onUpdate: trying the old method... should never happen");

            // Reached only when no provider and no cache has coordinates; the widget updates
            // later, when a fix arrives.
            initLocationManager(context, appWidgetId);
          }
        }
      } else {
        Log.i(TAG, "onUpdate() for appWidgetId: " + appWidgetId + " - Launching update service");
        // Update the widget
        Intent serviceIntent = new Intent();
        serviceIntent.putExtra("appWidgetId", appWidgetId);
        // Widgets that do not follow the device send only their id and type, with no coordinates.
        serviceIntent.putExtra("WIDGETTYPE", 1);

        // Enqueue the chart update work
        UpdateChartServiceLongTerm.enqueueWork(context, serviceIntent);
      }

    }

  }

}
