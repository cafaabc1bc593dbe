/*
 * Sends each change of the preference it is attached to, with the fragment and title view-model
 * data captured at construction, to ConfigPreferencesTitleFragment.onFeelLikeChanged. The result
 * tells the framework whether to keep the new value.
 */
package be.allavik.rainwidget_lib.ui;

import androidx.preference.Preference;

import be.allavik.rainwidget_lib.ui.viewmodel.TitleViewModelData;

public final class TitleFeelLikePreferenceListener implements Preference.OnPreferenceChangeListener {
    public final ConfigPreferencesTitleFragment fragment;
    public final TitleViewModelData viewModelData;

    public TitleFeelLikePreferenceListener(ConfigPreferencesTitleFragment fragment, TitleViewModelData viewModelData) {
        this.fragment = fragment;
        this.viewModelData = viewModelData;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        return ConfigPreferencesTitleFragment.onFeelLikeChanged(this.fragment, this.viewModelData, preference, newValue);
    }
}
