package be.allavik.rainwidget_lib;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;

import be.allavik.rainwidget_lib.services.WeatherWidgetProviderTempBigUpdateWorker;
import be.allavik.rainwidget_lib.services.WeatherWidgetProviderTempLongTermUpdateWorker;
import be.allavik.rainwidget_lib.services.WeatherWidgetProviderTempUpdateWorker;

import java.util.concurrent.TimeUnit;

/**
 * Utility for enqueueing periodic WorkManager jobs for each widget type.
 */
public final class WidgetUpdateScheduler {

  /**
   * WorkManager does not run periodic work more often than every 15 minutes, so 30 is above that
   * floor.
   */
  private static final long UPDATE_INTERVAL_MINUTES = 30L;

  private WidgetUpdateScheduler() {
    // Utility class
  }

  /**
   * Enqueue all supported widget update workers.
   *
   * @param context Application or widget context
   */
  public static void scheduleAllWidgets(Context context) {
    // Converted once here; each schedule method converts again, so callers may pass any context.
    Context appContext = context.getApplicationContext();
    scheduleTempWidget(appContext);
    scheduleTempBigWidget(appContext);
    scheduleTempLongTermWidget(appContext);
  }

  /**
   * Enqueue the temperature widget worker.
   *
   * @param context Application or widget context
   */
  public static void scheduleTempWidget(Context context) {
    enqueuePeriodicWork(context.getApplicationContext(), "WidgetTempUpdateWork",
        WeatherWidgetProviderTempUpdateWorker.class);
  }

  /**
   * Enqueue the large chart widget worker.
   *
   * @param context Application or widget context
   */
  public static void scheduleTempBigWidget(Context context) {
    enqueuePeriodicWork(context.getApplicationContext(), "WidgetTempBigUpdateWork",
        WeatherWidgetProviderTempBigUpdateWorker.class);
  }

  /**
   * Enqueue the long-term widget worker.
   *
   * @param context Application or widget context
   */
  public static void scheduleTempLongTermWidget(Context context) {
    enqueuePeriodicWork(context.getApplicationContext(), "WidgetTempLongTermUpdateWork",
        WeatherWidgetProviderTempLongTermUpdateWorker.class);
  }

  /**
   * Trigger immediate widget updates by notifying the AppWidgetProviders.
   *
   * @param context Application or widget context
   */
  public static void requestImmediateUpdates(Context context) {
    Context appContext = context.getApplicationContext();
    sendUpdateBroadcast(appContext, WeatherWidgetProviderTemp.class);
    sendUpdateBroadcast(appContext, WeatherWidgetProviderTempBig.class);
    sendUpdateBroadcast(appContext, WeatherWidgetProviderTempLongTerm.class);
  }

  /**
   * One unique name per widget type. KEEP leaves an existing job with that name in place, so
   * repeated calls neither duplicate it nor restart its period.
   */
  private static void enqueuePeriodicWork(Context context, String workName,
      Class<? extends Worker> workerClass) {
    PeriodicWorkRequest request =
        new PeriodicWorkRequest.Builder(workerClass, UPDATE_INTERVAL_MINUTES, TimeUnit.MINUTES)
            .build();
    WorkManager.getInstance(context)
        .enqueueUniquePeriodicWork(workName, ExistingPeriodicWorkPolicy.KEEP, request);
  }

  private static void sendUpdateBroadcast(Context context,
      Class<? extends AppWidgetProvider> providerClass) {
    int[] widgetIds = AppWidgetManager.getInstance(context)
        .getAppWidgetIds(new ComponentName(context, providerClass));
    // No placed widgets of this type means no broadcast is sent.
    if (widgetIds == null || widgetIds.length == 0) {
      return;
    }

    // An explicit intent to the provider carrying all its ids, which its onUpdate receives.
    Intent intent = new Intent(context, providerClass);
    intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
    context.sendBroadcast(intent);
  }
}
