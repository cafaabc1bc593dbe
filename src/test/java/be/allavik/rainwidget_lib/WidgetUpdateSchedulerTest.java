/*
 * Runs under Robolectric, with WorkManager started before each test. One test calls the scheduler
 * twice and expects exactly one periodic work per unique name, repeating every 30 minutes and not
 * finished, so a repeat call must not add duplicates. The other runs each of the three workers
 * once as a one-time request, idles the main looper until the request finishes, and then looks for
 * an APPWIDGET_UPDATE broadcast aimed at the matching provider that carries the two widget ids
 * just placed.
 */
package be.allavik.rainwidget_lib;

import static be.allavik.rainwidget_lib.services.Widgets.app;
import static be.allavik.rainwidget_lib.services.Widgets.host;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.os.Looper;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import be.allavik.rainwidget_lib.services.WeatherWidgetProviderTempBigUpdateWorker;
import be.allavik.rainwidget_lib.services.WeatherWidgetProviderTempLongTermUpdateWorker;
import be.allavik.rainwidget_lib.services.WeatherWidgetProviderTempUpdateWorker;
import be.allavik.rainwidget_lib.services.Widgets;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The periodic refresh: WorkManager (started by the manifest's provider) and the three workers. */
@RunWith(RobolectricTestRunner.class)
public class WidgetUpdateSchedulerTest {

    @Before
    public void start() throws Exception {
        // WorkManager must be ready before any getInstance call below, and Robolectric gives each
        // test a fresh application, so this runs before every test.
        Widgets.startWorkManager();
    }

    @Test
    public void schedulesThreeUniqueRefreshesEveryHalfHour() throws Exception {
        WidgetUpdateScheduler.scheduleAllWidgets(app());
        // Called twice on purpose: unique work with the same name must not double, so each name
        // should still have one entry.
        WidgetUpdateScheduler.scheduleAllWidgets(app());
        for (String name : new String[] {"WidgetTempUpdateWork", "WidgetTempBigUpdateWork", "WidgetTempLongTermUpdateWork"}) {
            // The timeout makes a stalled future fail the test after ten seconds instead of
            // hanging it.
            List<WorkInfo> works = WorkManager.getInstance(app()).getWorkInfosForUniqueWork(name).get(10, TimeUnit.SECONDS);
            assertEquals(name, 1, works.size());
            assertEquals(TimeUnit.MINUTES.toMillis(30), works.get(0).getPeriodicityInfo().getRepeatIntervalMillis());
            // Enqueued or running periodic work is not finished, so a finished state here means
            // the work was stopped.
            assertFalse(works.get(0).getState().isFinished());
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void eachWorkerAsksItsProviderToUpdateThePlacedWidgets() throws Exception {
        // Pairs each worker class with the provider it must target; the casts below rely on this
        // column order.
        Object[][] workers = {
                {WeatherWidgetProviderTempUpdateWorker.class, WeatherWidgetProviderTemp.class},
                {WeatherWidgetProviderTempBigUpdateWorker.class, WeatherWidgetProviderTempBig.class},
                {WeatherWidgetProviderTempLongTermUpdateWorker.class, WeatherWidgetProviderTempLongTerm.class}};
        for (Object[] worker : workers) {
            Class<? extends AppWidgetProvider> provider = (Class<? extends AppWidgetProvider>) worker[1];
            // Places two widgets of this provider, so the matching broadcast must carry exactly
            // these two ids.
            int[] ids = host().createWidgets(provider, R.layout.widget_layout_temp, 2);
            OneTimeWorkRequest run = OneTimeWorkRequest.from((Class<? extends ListenableWorker>) worker[0]);
            WorkManager.getInstance(app()).enqueue(run);
            WorkInfo.State state;
            // Polls for up to ten seconds: idling the main looper lets WorkManager's queued
            // main-thread work run, and then the state is read again.
            long end = System.currentTimeMillis() + 10000;
            do {
                shadowOf(Looper.getMainLooper()).idle();
                state = WorkManager.getInstance(app()).getWorkInfoById(run.getId()).get().getState();
            } while (!state.isFinished() && System.currentTimeMillis() < end);
            assertEquals(WorkInfo.State.SUCCEEDED, state);
            boolean sent = false;
            // Scans every broadcast sent so far; the action, the provider's class name and the
            // count of two together pick out the update for this round.
            for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
                if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())
                        && provider.getName().equals(intent.getComponent().getClassName())
                        && intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS).length == 2) {
                    assertArrayEquals(ids, intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
                    sent = true;
                }
            }
            // Fails with the provider's name when no matching broadcast was found.
            assertEquals(provider.getName(), true, sent);
        }
    }
}
