/*
 * Drives the big chart widgets of this provider by handing work intents to UpdateChartServiceBig
 * for each configured widget id, each carrying WIDGETTYPE 2 and ISBIG, plus coordinates when
 * USECURRENTLOC is set for that widget. For current-location widgets onUpdate tries the best
 * enabled provider's last fix, then the most accurate last fix among all enabled providers, then
 * coordinates cached in preferences, and finally a live listener set up by initLocationManager.
 * The locationManager field is assigned before any listener runs, because the listener unregisters
 * itself through it. onReceive handles TOGGLE_24H and REFRESH for a single id and reschedules
 * after every broadcast.
 */
package be.allavik.rainwidget_lib;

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

import java.util.List;

import be.allavik.rainwidget_lib.services.UpdateChartServiceBig;

/**
 * Settings and cached coordinates live in the default shared preferences under the key name
 * followed by the appWidgetId, so CONFIG_OK7 belongs to widget 7.
 */
public class WeatherWidgetProviderTempBig extends AppWidgetProvider {

    private final static String TAG = "WidgetProviderTempBig";
    /**
     * Written by onUpdate's current-location branch and by initLocationManager;
     * MeteogramLocationListener.onLocationChanged calls removeUpdates on it, so it has to be set
     * before any listener fires.
     */
    private LocationManager locationManager;

    /**
     * Used only when no last known fix and no cached coordinates exist: registers a listener that
     * enqueues the update once a location arrives. Without an enabled provider or any location
     * permission it posts a notification and enqueues nothing.
     */
    private void initLocationManager(Context context, int appWidgetId) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setSpeedRequired(false);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        // enabledOnly true means a disabled location setting gives null here, which selects the
        // notification branch below.
        String locationProvider = locationManager.getBestProvider(criteria, true);
        Log.i(TAG, "Will use " + locationProvider + " as locationProvider");
        MeteogramLocationListener mlocListener = new MeteogramLocationListener(context, appWidgetId);
        if (locationProvider != null
                && (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            // Zero minimum time and distance let the first fix through immediately; the listener
            // removes itself after handling it, so one call leads to at most one enqueued update.
            locationManager.requestLocationUpdates(locationProvider, 0, 0.0f, mlocListener);
        } else {
            int icon = R.drawable.raindrop2_donate;
            String titleNoti = "Missing permissions";
            NotificationCompat.Builder builderNoti = new NotificationCompat.Builder(context)
                    .setSmallIcon(icon)
                    .setContentTitle(titleNoti)
                    .setContentText("Meteogram could not update because of missing permissions. Please open the widget settings to grant permissions (save settings).");
            NotificationManager notificationManagerNoti = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Adding the widget id to a fixed offset gives each widget its own notification id, so
            // repeated failures for one widget replace its notification rather than stacking.
            notificationManagerNoti.notify(appWidgetId + 11119999, builderNoti.build());
        }
    }

    /**
     * Schedules the periodic update of the widget.
     */
    private void scheduleWidgetUpdate(Context context) {
        Log.d(TAG, "scheduleWidgetUpdate: scheduled");
        // Invoked from onEnabled and at the end of every onReceive, so each broadcast this
        // provider handles renews the schedule.
        WidgetUpdateScheduler.scheduleTempBigWidget(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        for (int appWidgetId : appWidgetIds) {
            // Setting CONFIG_OK to false makes onUpdate skip these ids until configuration sets it
            // again; the edits are saved together by the apply after the loop.
            editor.putBoolean("CONFIG_OK" + appWidgetId, false);
            // A host with id 1 is built for each deleted widget only to release its widget id.
            AppWidgetHost appWidgetHost = new AppWidgetHost(context, 1);
            appWidgetHost.deleteAppWidgetId(appWidgetId);
        }
        editor.apply();
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onEnabled(Context context) {
        Log.i(TAG, "onEnabled()");
        super.onEnabled(context);
        // Starts the periodic schedule as soon as the first widget of this provider is added.
        scheduleWidgetUpdate(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Standard widget broadcasts reach onUpdate, onDeleted and onEnabled through the
        // superclass before the custom actions are examined.
        super.onReceive(context, intent);
        // Both custom actions need a toggleAppWidgetId extra other than -1; otherwise only the
        // rescheduling runs. compareTo equal to 0 is an exact string match.
        if (intent.getAction() != null && intent.getAction().compareTo("TOGGLE_24H") == 0 && intent.getIntExtra("toggleAppWidgetId", -1) != -1) { //toggle action for appWidgetId
            int toggleAppWidgetId = intent.getIntExtra("toggleAppWidgetId", -1);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), WeatherWidgetProviderTempBig.class.getName()));
            for (int i = 0; i < appWidgetIds.length; i++) {
                int appWidgetId = appWidgetIds[i];
                // The preference is flipped only if toggleAppWidgetId is a current id of this
                // provider; the onUpdate call after the loop runs for toggleAppWidgetId either way.
                if (appWidgetId == toggleAppWidgetId) {
                    //we've found the matching appWidgetId
                    //now toggle the 24h mode
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    // A missing value reads as true, so the first toggle of a widget stores false.
                    boolean nbrPrecip = prefs.getBoolean("NBRPRECIP" + appWidgetId, true);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("NBRPRECIP" + appWidgetId, !nbrPrecip);
                    // The synchronous commit stores the flipped value before onUpdate enqueues
                    // work for this id.
                    editor.commit();
                }
            }
            //at the end, we call a widget update for this appWidgetId
            onUpdate(context, appWidgetManager, new int[]{toggleAppWidgetId});
        } else if (intent.getAction() != null && intent.getAction().compareTo("REFRESH") == 0 && intent.getIntExtra("toggleAppWidgetId", -1) != -1) { //refresh action only for appWidgetId
            // Refreshes just the id carried by the intent; other widgets wait for the scheduled
            // update.
            int[] appWidgetIds = new int[]{intent.getIntExtra("toggleAppWidgetId", -1)};
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            onUpdate(context, appWidgetManager, appWidgetIds);
        }

        //Here's the rescheduling
        scheduleWidgetUpdate(context);
    }

    /**
     * Works through each id independently: unconfigured ids are logged and skipped, fixed-location
     * widgets get a plain work intent, and current-location widgets run the location chain. Chart
     * building happens in UpdateChartServiceBig; this method and the listener only enqueue work.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.i(TAG, "WeatherWidgetProviderTempBig - onUpdate()");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Log.d(TAG, "WeatherWidgetProviderTempBig - Number of widgets (retrieved) : " + appWidgetManager.getAppWidgetIds(new ComponentName(context, WeatherWidgetProviderTempBig.class)).length);
        Log.d(TAG, "WeatherWidgetProviderTempBig - Number of widgets (parameter) : " + appWidgetIds.length);
        for(int appWidgetId : appWidgetIds) {
            Log.d(TAG, "WeatherWidgetProviderTempBig - onUpdate() for appWidgetId: " + appWidgetId);
            boolean useCurrentLocation = prefs.getBoolean("USECURRENTLOC" + appWidgetId, false);
            // CONFIG_OK stays false until configuration and again after onDeleted; the matching
            // else at the end of the loop body logs the skip.
            if (prefs.getBoolean("CONFIG_OK" + appWidgetId, false)) {
                if(!useCurrentLocation) {
                    Log.d(TAG, "onUpdate() for appWidgetId: " + appWidgetId + " - Launching update service for the big widget");
                    Intent intent = new Intent();
                    intent.putExtra("appWidgetId", appWidgetId);
                    // WIDGETTYPE 2 and ISBIG true go with every intent this provider sends to
                    // UpdateChartServiceBig.
                    intent.putExtra("WIDGETTYPE", 2);
                    intent.putExtra("ISBIG", true);
                    UpdateChartServiceBig.enqueueWork(context, intent);
                } else {
                    Log.i(TAG, "onUpdate() for appWidgetId: " + appWidgetId + " - Init location manager");
                    // Assigned before any MeteogramLocationListener is created in this branch, so
                    // its removeUpdates call has a manager to use.
                    locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                    Criteria criteria = new Criteria();
                    criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                    criteria.setPowerRequirement(Criteria.POWER_LOW);
                    criteria.setSpeedRequired(false);
                    criteria.setAltitudeRequired(false);
                    criteria.setBearingRequired(false);
                    criteria.setCostAllowed(true);
                    // Coarse accuracy and low power, as in initLocationManager; a null provider
                    // skips straight to the scan of all enabled providers.
                    String locationProvider = locationManager.getBestProvider(criteria, true);
                    Location lastKnownLocation = null;
                    if(locationProvider != null) {
                        try {
                            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                    || ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                // Returns a cached fix without requesting a new one; a null result
                                // also falls through to the scan below.
                                lastKnownLocation = locationManager.getLastKnownLocation(locationProvider);
                            } else {
                                int icon = R.drawable.raindrop2_donate;
                                String titleNoti = "Missing permissions";
                                // Without location permission a notification is posted and this
                                // widget is skipped; the ids after it in appWidgetIds are still
                                // updated.
                                NotificationCompat.Builder builderNoti = new NotificationCompat.Builder(context)
                                        .setSmallIcon(icon)
                                        .setContentTitle(titleNoti)
                                        .setContentText("Meteogram could not update because of missing permissions. Please open the widget settings to grant permissions (save settings).");
                                NotificationManager notificationManagerNoti = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                notificationManagerNoti.notify(appWidgetId + 11119999, builderNoti.build());
                                //no permission so there's nothing to do for this widget
                                continue;
                            }
                        } catch (IllegalArgumentException iAE) {
                            // getLastKnownLocation throws IllegalArgumentException for an unknown
                            // or null provider name; the exception is logged and lastKnownLocation
                            // stays null.
                            Log.e(TAG, "Catching IAE while trying to get the last known location");
                            iAE.printStackTrace();
                        }
                    }
                    // The -99.0 default marks coordinates that were never cached and is tested
                    // before the cache is used.
                    float lastLatitude = prefs.getFloat("CACHED_CURRENT_LATITUDE" + appWidgetId, -99.0f);
                    float lastLongitude = prefs.getFloat("CACHED_CURRENT_LONGITUDE" + appWidgetId, -99.0f);
                    if(lastKnownLocation != null) {
                        Log.i(TAG, "Current location feature: lastKnownLocation will be used: " + lastKnownLocation.getLatitude() + "-" + lastKnownLocation.getLongitude());
                        Intent intent = new Intent();
                        intent.putExtra("appWidgetId", appWidgetId);
                        intent.putExtra("useCurrentLocation", true);
                        intent.putExtra("currentLatitude", lastKnownLocation.getLatitude());
                        intent.putExtra("currentLongitude", lastKnownLocation.getLongitude());
                        intent.putExtra("WIDGETTYPE", 2);
                        intent.putExtra("ISBIG", true);
                        SharedPreferences.Editor editor = prefs.edit();
                        // Stored as floats of about seven significant digits, e.g. 4.3517103
                        // becomes roughly 4.35171, and widened back to double when the cache is
                        // read.
                        editor.putFloat("CACHED_CURRENT_LATITUDE" + appWidgetId, (float) lastKnownLocation.getLatitude());
                        editor.putFloat("CACHED_CURRENT_LONGITUDE" + appWidgetId, (float) lastKnownLocation.getLongitude());
                        editor.commit();
                        // The cache is committed before the work is enqueued, so a later update
                        // without any fix can fall back on these values.
                        UpdateChartServiceBig.enqueueWork(context, intent);
                    } else {
                        Log.i(TAG, "onUpdate: trying to check all available providers");
                        Log.i(TAG, "onUpdate: when no provider has a last known location, well ...");
                        Location bestLastKnownLocation = null;
                        // Picks, among enabled providers, the last fix with the smallest accuracy
                        // radius; with fixes of 25 m and 60 m the 25 m one wins, and providers
                        // returning null are ignored.
                        List<String> matchingProviders = locationManager.getProviders(true);
                        for (String provider : matchingProviders) {
                            // Without location permission no last fix can be read: the cached
                            // coordinates or initLocationManager's notification below take over.
                            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                    && ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                break;
                            }
                            Location lastKnownLocationProvider = locationManager.getLastKnownLocation(provider);
                            if (lastKnownLocationProvider != null) {
                                if(bestLastKnownLocation == null || lastKnownLocationProvider.getAccuracy() < bestLastKnownLocation.getAccuracy()) {
                                    //this location is better than the current one
                                    bestLastKnownLocation = lastKnownLocationProvider;
                                }
                            }
                        }
                        // Only called directly below, never registered; it supplies the caching
                        // and enqueueing that a live fix would trigger.
                        MeteogramLocationListener mlocListener = new MeteogramLocationListener(context, appWidgetId);
                        if(bestLastKnownLocation != null) {
                            Log.i(TAG, "onUpdate: okay, found one...");
                            Log.i(TAG, "onUpdate: the coordinates are " + bestLastKnownLocation.getLatitude() + "-" + bestLastKnownLocation.getLongitude());
                            // The best stored fix goes through the listener so it is cached and
                            // enqueued exactly like a live location.
                            mlocListener.onLocationChanged(bestLastKnownLocation);
                        } else {
                            // Cached coordinates are used only when both differ from the -99.0
                            // default; otherwise a live fix is requested.
                            if (lastLatitude != -99.0f && lastLongitude != -99.0f) {
                                Log.i(TAG, "Current location feature: cached location will be used: " + lastLatitude + "-" + lastLongitude);
                                // This intent names UpdateChartServiceBig as its component, unlike
                                // the ones created with no arguments above; all are handed to
                                // enqueueWork the same way.
                                Intent intentDownload = new Intent(context.getApplicationContext(), UpdateChartServiceBig.class);
                                intentDownload.putExtra("appWidgetId", appWidgetId);
                                intentDownload.putExtra("useCurrentLocation", true);
                                intentDownload.putExtra("currentLatitude", (double) lastLatitude);
                                intentDownload.putExtra("currentLongitude", (double) lastLongitude);
                                intentDownload.putExtra("WIDGETTYPE", 2);
                                intentDownload.putExtra("ISBIG", true);
                                UpdateChartServiceBig.enqueueWork(context, intentDownload);
                            } else {
                                Log.i(TAG, "onUpdate: trying the old method... listening for updates");
                                Log.i(TAG, "onUpdate: trying the old method... should never happen");
                                // Registers a live listener for this widget, or posts the
                                // permission notification if no provider or permission is
                                // available; nothing is enqueued until a fix arrives.
                                initLocationManager(context, appWidgetId);
                            }
                        }
                    }
                }
            } else {
                Log.d(TAG, "onUpdate() for appWidgetId: " + appWidgetId + " - Widget not configured: skip update widget");
            }
        }
    }

    /**
     * Tied to one widget id: on a fix it caches the coordinates for that widget, enqueues the
     * big-chart work and unregisters through the outer locationManager field.
     */
    private class MeteogramLocationListener implements LocationListener {

        private Context context;
        private int appWidgetId;

        public MeteogramLocationListener(Context context, int appWidgetId) {
            super();
            this.context = context;
            this.appWidgetId = appWidgetId;
        }

        @Override
        public void onLocationChanged(Location loc) {
            // Built like the cached-location intent in onUpdate, with the coordinates as doubles
            // plus WIDGETTYPE 2 and ISBIG true.
            Intent intent = new Intent(context.getApplicationContext(), UpdateChartServiceBig.class);
            intent.putExtra("appWidgetId", appWidgetId);
            intent.putExtra("useCurrentLocation", true);
            intent.putExtra("currentLatitude", loc.getLatitude());
            intent.putExtra("currentLongitude", loc.getLongitude());
            intent.putExtra("WIDGETTYPE", 2);
            intent.putExtra("ISBIG", true);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putFloat("CACHED_CURRENT_LATITUDE" + appWidgetId, (float) loc.getLatitude());
            editor.putFloat("CACHED_CURRENT_LONGITUDE" + appWidgetId, (float) loc.getLongitude());
            editor.commit();
            // Unregistering comes after the work is enqueued, so a registered listener handles a
            // single fix; when onUpdate calls this directly the listener was never registered.
            UpdateChartServiceBig.enqueueWork(context, intent);
            //stop listening
            locationManager.removeUpdates(this);
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }
}
