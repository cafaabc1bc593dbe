/*
 * Same setup as ConfigWidgetActivity, except that the first superclass flag is true.
 */
package be.allavik.rainwidget_lib.ui;

import be.allavik.rainwidget_lib.R;

public class ConfigWidgetActivityBig extends ConfigPreferencesActivity {
    public ConfigWidgetActivityBig(){
        super(true, false, R.xml.widget_preferences);
    }
}
