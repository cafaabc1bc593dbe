/*
 * Drives the app as a launcher and home screen would, in a run that writes screenshots and prints
 * one line per screen. start opens the MAIN/LAUNCHER activity, restarts WorkManager and then calls
 * widget for each widget kind. widget reads the provider's widget XML, places the widget, goes
 * through its configuration screen, runs the chart work and opens the details screen. The Widgets
 * helpers place the widget, run its queued work and tap its zones, and save writes every image
 * under OUT.
 */
package be.allavik.rainwidget_lib.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;
import be.allavik.rainwidget_lib.R;
import be.allavik.rainwidget_lib.services.Widgets;
import be.allavik.rainwidget_lib.ui.DetailsActivity;
import be.allavik.weather.business.yr.WeatherForecastYR;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: Robolectric is the host, doing what a launcher and a home screen do. It creates the
 * application from the manifest and launches the MAIN/LAUNCHER activity; then, for each widget
 * kind (-Dkinds, default small,big,longterm) with its place (-Dplaces, default Ghent,Oslo,Paris),
 * it places the widget, opens its configuration activity, searches the place by name and saves
 * through the screen's own controls, delivers the update and runs the queued chart work as the
 * system would, and taps the details zone. PNGs go to target/start/. Run it with the command in
 * the README (it is left out of the plain test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {Widgets.Jobs.class})
public class StartApp {

    // Output folder, relative to the working directory of the run, created by save when it first
    // writes.
    static final File OUT = new File("target/start");
    // Maps each name given in the kinds property to the class name of its provider.
    static final Map<String, String> PROVIDERS = Map.of(
            "small", "be.allavik.rainwidget_lib.WeatherWidgetProviderTemp",
            "big", "be.allavik.rainwidget_lib.WeatherWidgetProviderTempBig",
            "longterm", "be.allavik.rainwidget_lib.WeatherWidgetProviderTempLongTerm");

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // The launcher entry is resolved through the package manager, as a launcher would find it,
        // rather than named in the code.
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        assertNotNull("no MAIN/LAUNCHER activity in the manifest", launcher);
        launch.setClassName(app, launcher.activityInfo.name);
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // the screenshot sees laid-out views.
        Activity activity = Robolectric.buildActivity(activityClass(launcher.activityInfo.name), launch).setup().get();
        System.out.println("START screen launcher: opened " + launcher.activityInfo.name + " (MAIN/LAUNCHER of "
                + app.getPackageName() + "), screenshot " + screenshot(activity, "launcher"));

        // WorkManager is restarted only after the launcher activity; the restart also empties the
        // job queue before the first widget.
        Widgets.startWorkManager();
        String[] kinds = System.getProperty("kinds", "small,big,longterm").split(",");
        // Places are reused in turn: with four kinds and three places, the fourth kind gets the
        // first place again.
        String[] places = System.getProperty("places", "Ghent,Oslo,Paris").split(",");
        for (int i = 0; i < kinds.length; i++) {
            widget(kinds[i].trim(), places[i % places.length].trim());
        }
    }

    /** One widget kind, from its placing on the home screen to its details screen. */
    private void widget(String kind, String place) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the provider's appwidget-provider XML, as the home screen reads it
        ActivityInfo receiver = app.getPackageManager().getReceiverInfo(
                new android.content.ComponentName(app, PROVIDERS.get(kind)), PackageManager.GET_META_DATA);
        // The provider's meta-data names the XML resource that describes the widget.
        XmlResourceParser info = app.getResources().getXml(receiver.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
        // Advances to the first start tag, the root element, whose attributes hold the initial
        // layout and the configuration activity.
        while (info.next() != XmlResourceParser.START_TAG) {
        }
        String androidNs = "http://schemas.android.com/apk/res/android";
        int initialLayout = info.getAttributeResourceValue(androidNs, "initialLayout", 0);
        String configure = info.getAttributeValue(androidNs, "configure");
        @SuppressWarnings("unchecked")
        Class<? extends AppWidgetProvider> provider = (Class<? extends AppWidgetProvider>) Class.forName(receiver.name);
        // The widget gets the provider's own initial layout; settle then waits for the periodic
        // refresh that the first widget of a provider schedules.
        int id = Widgets.host().createWidget(provider, initialLayout);
        Widgets.settle();

        // the home screen opens the configuration activity with the new widget's id
        Intent configureIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClassName(app, configure).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // The configuration activity receives the new widget id in the extra a home screen uses.
        FragmentActivity settings = (FragmentActivity) Robolectric.buildActivity(activityClass(configure), configureIntent).setup().get();
        // The advanced screen is opened so both click zone switches can be turned on, which the
        // details tap at the end needs; navigating up returns to the screen that holds the
        // location preference.
        screen(settings).findPreference("advancedSettings").performClick();
        screen(settings).findPreference("activateClickZones").performClick();
        screen(settings).findPreference("activateForecastDetailClickZones").performClick();
        ((androidx.appcompat.app.AppCompatActivity) settings).onSupportNavigateUp();
        // Opens the dialog that asks for a place name.
        screen(settings).findPreference("location").performClick();
        idle();
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(android.R.id.edit)).setText(place);
        ((androidx.appcompat.app.AlertDialog) nameDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The search answers off the main thread, so the loop idles the main looper every 25 ms
        // for at most 400 rounds, about 10 seconds, until a new dialog replaces the name dialog.
        for (int wait = 0; wait < 400 && ShadowDialog.getLatestDialog() == nameDialog; wait++) {
            Thread.sleep(25);
            idle();
        }
        // The newest dialog lists the places found, and the first one is chosen.
        ListView found = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        idle();
        // The location summary shows the chosen place and goes into the printed line.
        String chosen = screen(settings).findPreference("location").getSummary().toString();
        File settingsPng = screenshot(settings, kind + "-settings");
        screen(settings).findPreference("save").performClick();
        idle();
        // Saving must end the activity with RESULT_OK, which a home screen takes as the widget
        // having been configured.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

        // the update that the save asked for reaches the provider; its chart work runs
        Widgets.runJobs();
        // The chart comes from the update that the save asked for, run by runJobs just above.
        Bitmap chart = Widgets.image(id, R.id.chartImageView);
        File chartPng = save(chart, kind + "-chart");
        Intent details = Widgets.tap(id, R.id.details_zone);
        @SuppressWarnings("unchecked")
        List<WeatherForecastYR> forecasts = (List<WeatherForecastYR>) details.getSerializableExtra("forecast");
        // useMetrics decides the unit printed after the first temperature.
        System.out.println("START widget " + kind + ": " + chosen + ", " + Widgets.text(id, R.id.viewType) + " chart of "
                + forecasts.size() + " forecast points, first "
                + forecasts.get(0).getTemperature() + (details.getBooleanExtra("useMetrics", false) ? " °C" : " °F")
                + ", chart " + chartPng);
        System.out.println("START screen " + kind + " settings: " + configure + ", screenshot " + settingsPng);
        // The details screen is built from the very intent that the tap produced.
        DetailsActivity detailsScreen = Robolectric.buildActivity(DetailsActivity.class, details).setup().get();
        System.out.println("START screen " + kind + " details: " + DetailsActivity.class.getName()
                + ", screenshot " + screenshot(detailsScreen, kind + "-details"));
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(String name) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(name);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Idles first so that pending fragment changes are done, then looks the fragment up afresh, so
    // it returns whichever one holds settings_container after the earlier clicks and navigation.
    private static PreferenceFragmentCompat screen(FragmentActivity activity) {
        idle();
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    static File screenshot(Activity activity, String name) throws Exception {
        idle();
        View root = activity.getWindow().getDecorView();
        // Math.max keeps both sizes at 1 or more, since createBitmap rejects a width or height of
        // 0.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return save(bitmap, name);
    }

    static File save(Bitmap bitmap, String name) throws Exception {
        OUT.mkdirs();
        File file = new File(OUT, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
