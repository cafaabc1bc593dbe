/*
 * Hands every change of its preference, plus the fragment and view-model data fixed at
 * construction, to ConfigPreferencesTitleFragment.onWindSpeedBftChanged. That method's boolean
 * decides whether the framework stores the new value.
 */
package be.allavik.rainwidget_lib.ui;

import androidx.preference.Preference;

import be.allavik.rainwidget_lib.ui.viewmodel.TitleViewModelData;

public final class TitleWindSpeedBftPreferenceListener implements Preference.OnPreferenceChangeListener {
    public final ConfigPreferencesTitleFragment fragment;
    public final TitleViewModelData viewModelData;

    public TitleWindSpeedBftPreferenceListener(ConfigPreferencesTitleFragment fragment, TitleViewModelData viewModelData) {
        this.fragment = fragment;
        this.viewModelData = viewModelData;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        return ConfigPreferencesTitleFragment.onWindSpeedBftChanged(this.fragment, this.viewModelData, preference, newValue);
    }
}
