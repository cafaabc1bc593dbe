package be.allavik.rainwidget_lib.services;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;
import androidx.work.impl.WorkManagerImpl;
import be.allavik.StandInServers;
import be.allavik.rainwidget_lib.WeatherWidgetProviderTemp;
import be.allavik.rainwidget_lib.WeatherWidgetProviderTempBig;
import be.allavik.rainwidget_lib.WeatherWidgetProviderTempLongTerm;
import be.allavik.weather.business.yr.WeatherForecastYR;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part in the widget tests: WorkManager started by the manifest's androidx.startup
 * provider, widgets placed on a home screen, broadcasts delivered to the providers, and the chart
 * jobs that they queue run as JobScheduler runs a JobIntentService (a new service, onHandleWork
 * with the queued intent). Robolectric's JobScheduler keeps only the JobInfo; {@link Jobs} also
 * keeps the work.
 */
public final class Widgets {

    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class Jobs extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        static final List<Object[]> queued = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            queued.add(new Object[] {job.getService().getClassName(), work.getIntent()});
            return super.enqueue(job, work);
        }
    }

    /** The device's geocoder, which knows the tests' current location. */
    @Implements(Geocoder.class)
    public static class Places {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.ENGLISH);
            address.setLocality("Brussels");
            return List.of(address);
        }
    }

    static final Map<String, Class<?>> PROVIDERS = Map.of(
            UpdateChartServiceBase.class.getName(), WeatherWidgetProviderTemp.class,
            UpdateChartServiceBig.class.getName(), WeatherWidgetProviderTempBig.class,
            UpdateChartServiceLongTerm.class.getName(), WeatherWidgetProviderTempLongTerm.class);

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Static fields live on between tests: WorkManager and androidx.startup would keep an earlier
     * test's application. Forget them, then start WorkManager through the manifest's provider.
     */
    public static void startWorkManager() throws Exception {
        WorkManagerImpl.setDelegate(null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        ReflectionHelpers.setStaticField(AppInitializer.class, "sInstance", null);
        Robolectric.setupContentProvider(InitializationProvider.class, app().getPackageName() + ".androidx-startup");
        Jobs.queued.clear();
        StandInServers.ensureStarted();
    }

    public static ShadowAppWidgetManager host() {
        return shadowOf(AppWidgetManager.getInstance(app()));
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /** Places a widget and stores what its configuration screen stores for a fixed place. */
    public static int place(Class<? extends AppWidgetProvider> provider, int layout, String title, float lat, float lon) {
        int id = host().createWidget(provider, layout);
        settle();
        prefs().edit().putBoolean("CONFIG_OK" + id, true).putFloat("LAT" + id, lat).putFloat("LON" + id, lon)
                .putString("LOC" + id, title).putString("LOCTITLEDESCR" + id, title).commit();
        return id;
    }

    /**
     * Placing a provider's first widget schedules its periodic refresh, whose first run comes at
     * once, on WorkManager's threads. Waits until each refresh has run and its broadcast is in.
     */
    public static void settle() {
        long end = System.currentTimeMillis() + 10000;
        boolean pending = true;
        while (pending && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            pending = false;
            try {
                for (WorkInfo work : WorkManager.getInstance(app()).getWorkInfos(WorkQuery.fromStates(WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING)).get()) {
                    pending |= work.getNextScheduleTimeMillis() < System.currentTimeMillis() + 60000;
                }
                Thread.sleep(20);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The home screen asks the provider to update the widget; the queued chart jobs then run. */
    public static int update(Class<? extends AppWidgetProvider> provider, int id) {
        app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(app(), provider))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        return runJobs();
    }

    public static int runJobs() {
        int run = 0;
        shadowOf(Looper.getMainLooper()).idle();
        while (!Jobs.queued.isEmpty()) {
            Object[] job = Jobs.queued.remove(0);
            Intent work = (Intent) job[1];
            // Robolectric also hands an explicit APPWIDGET_UPDATE to the other receivers whose
            // filter names the action; a device hands it to the named provider only. Jobs that such
            // a copy queues for a widget of another provider are left out.
            if (host().getAppWidgetProviderFor(work.getIntExtra("appWidgetId", 0)).getClass() != PROVIDERS.get(job[0])) {
                continue;
            }
            Class<? extends android.app.Service> type = ReflectionHelpers.loadClass(
                    Widgets.class.getClassLoader(), (String) job[0]).asSubclass(android.app.Service.class);
            Object service = Robolectric.buildService(type).create().get();
            if (service instanceof UpdateChartServiceLongTerm) {
                ((UpdateChartServiceLongTerm) service).onHandleWork(work);
            } else {
                ((UpdateChartServiceBase) service).onHandleWork(work);
            }
            shadowOf(Looper.getMainLooper()).idle();
            run++;
        }
        return run;
    }

    public static View view(int widgetId, int viewId) {
        return host().getViewFor(widgetId).findViewById(viewId);
    }

    public static String text(int widgetId, int viewId) {
        return ((TextView) view(widgetId, viewId)).getText().toString();
    }

    public static Bitmap image(int widgetId, int viewId) {
        ImageView view = (ImageView) view(widgetId, viewId);
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    /** A drawn chart: not blank, but bars, lines, labels and icons in many colours. */
    public static boolean drawn(Bitmap chart) {
        return chart != null && colours(chart, 0, chart.getHeight()).size() > 20;
    }

    /** The opaque enough colours in the rows from top to bottom. */
    public static Set<Integer> colours(Bitmap bitmap, int top, int bottom) {
        Set<Integer> colours = new HashSet<>();
        for (int y = top; y < bottom; y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                if ((pixel >>> 24) > 0x40) {
                    colours.add(pixel);
                }
            }
        }
        return colours;
    }

    /** The intent that a tap on the zone starts or sends. */
    public static Intent tap(int widgetId, int zoneId) {
        view(widgetId, zoneId).performClick();
        Intent started = shadowOf(app()).getNextStartedActivity();
        if (started == null) {
            List<Intent> sent = shadowOf(app()).getBroadcastIntents();
            started = sent.get(sent.size() - 1);
        }
        return started;
    }

    @SuppressWarnings("unchecked")
    public static <T> T readCache(String name, int id) throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(app().getCacheDir(), name + id)))) {
            return (T) in.readObject();
        }
    }

    public static void writeCache(String name, int id, Serializable value) throws Exception {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(app().getCacheDir(), name + id)))) {
            out.writeObject(value);
        }
    }

    @SuppressWarnings("unchecked")
    public static List<WeatherForecastYR> forecasts(Intent details) {
        return (List<WeatherForecastYR>) details.getSerializableExtra("forecast");
    }

    private Widgets() {
    }
}
