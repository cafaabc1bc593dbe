/*
 * Routes each change of the preference it listens on to
 * ConfigPreferencesAdvancedFragment.onForecastDetailClickZoneChange, together with the fragment
 * and advanced view-model data it was built with. The framework stores the new value only when
 * that call returns true.
 */
package be.allavik.rainwidget_lib.ui;

import androidx.preference.Preference;

import be.allavik.rainwidget_lib.ui.viewmodel.AdvancedViewModelData;

public final class AdvancedForecastDetailClickZonePreferenceListener implements Preference.OnPreferenceChangeListener {
    public final ConfigPreferencesAdvancedFragment fragment;
    public final AdvancedViewModelData viewModelData;

    public AdvancedForecastDetailClickZonePreferenceListener(ConfigPreferencesAdvancedFragment fragment, AdvancedViewModelData viewModelData) {
        this.fragment = fragment;
        this.viewModelData = viewModelData;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        return ConfigPreferencesAdvancedFragment.onForecastDetailClickZoneChange(this.fragment, this.viewModelData, preference, newValue);
    }
}
