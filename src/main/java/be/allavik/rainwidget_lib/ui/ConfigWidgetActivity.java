/*
 * Starts the shared preference activity with both flags false and widget_preferences.
 */
package be.allavik.rainwidget_lib.ui;

import be.allavik.rainwidget_lib.R;

public class ConfigWidgetActivity extends ConfigPreferencesActivity {
    public ConfigWidgetActivity() {
        super(false, false, R.xml.widget_preferences);
    }
}
