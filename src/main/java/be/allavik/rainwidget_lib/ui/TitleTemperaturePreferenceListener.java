/*
 * Forwards every change of its preference to ConfigPreferencesTitleFragment.onTemperatureChanged,
 * together with the fragment and title view-model data captured at construction. The new value is
 * saved only when that call returns true.
 */
package be.allavik.rainwidget_lib.ui;

import androidx.preference.Preference;

import be.allavik.rainwidget_lib.ui.viewmodel.TitleViewModelData;

public final class TitleTemperaturePreferenceListener implements Preference.OnPreferenceChangeListener {
    public final ConfigPreferencesTitleFragment fragment;
    public final TitleViewModelData viewModelData;

    public TitleTemperaturePreferenceListener(ConfigPreferencesTitleFragment fragment, TitleViewModelData viewModelData) {
        this.fragment = fragment;
        this.viewModelData = viewModelData;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        return ConfigPreferencesTitleFragment.onTemperatureChanged(this.fragment, this.viewModelData, preference, newValue);
    }
}
