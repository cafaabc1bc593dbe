/*
 * WorkManager job that refreshes every placed WeatherWidgetProviderTemp widget. It fetches that
 * provider's widget ids and sends them in an ACTION_APPWIDGET_UPDATE broadcast addressed only to
 * that provider. It returns success right after sending.
 */
package be.allavik.rainwidget_lib.services;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import be.allavik.rainwidget_lib.WeatherWidgetProviderTemp;

public class WeatherWidgetProviderTempUpdateWorker extends Worker {

    /**
     * WorkManager's default factory builds workers through this exact (Context, WorkerParameters)
     * constructor.
     */
    public WeatherWidgetProviderTempUpdateWorker(
        Context context,
        WorkerParameters params) {
        super(context, params);
    }

    @Override
    public ListenableWorker.Result doWork() {

        Context context = getApplicationContext();

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        ComponentName widgetComponent = new ComponentName(context, WeatherWidgetProviderTemp.class);
        // The broadcast still goes out when this returns no ids.
        int[] widgetIds = appWidgetManager.getAppWidgetIds(widgetComponent);

        // The intent names the provider class, so the update reaches only that receiver.
        Intent updateIntent = new Intent(context, WeatherWidgetProviderTemp.class);
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);

        context.sendBroadcast(updateIntent);

        // Indicate whether the work finished successfully with the Result
        return ListenableWorker.Result.success();
    }

}
