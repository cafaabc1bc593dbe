/*
 * Starts the shared preference activity with widget_preferences_lt, passing false and then true as
 * its flags.
 */
package be.allavik.rainwidget_lib.ui;

import be.allavik.rainwidget_lib.R;

public class ConfigWidgetActivityLongTerm extends ConfigPreferencesActivity {

    public ConfigWidgetActivityLongTerm() {
        super(false, true, R.xml.widget_preferences_lt);
    }
}
