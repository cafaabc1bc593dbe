/*
 * Application subclass that holds only a log tag and adds no behaviour.
 */
package be.allavik.rainwidget_lib;

import android.app.Application;

public class WidgetApplicationContext extends Application {
    private static final String TAG = "WidgetApplicationContext";
}
