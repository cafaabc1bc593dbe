/*
 * Lifecycle observer that keeps a reference to the configuration fragment it was built for and
 * forwards each emitted value to the static ConfigPreferencesFragment.applyWeatherProviderData.
 * The fragment is held for as long as the observer stays registered.
 */
package be.allavik.rainwidget_lib.ui;

import androidx.lifecycle.Observer;

import be.allavik.rainwidget_lib.ui.viewmodel.WeatherProviderViewModelData;

/**
 * Applies each observed WeatherProviderViewModelData to the fragment.
 */
public final class ConfigFragmentWeatherProviderObserver implements Observer<WeatherProviderViewModelData> {
    public final ConfigPreferencesFragment fragment;

    public ConfigFragmentWeatherProviderObserver(ConfigPreferencesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(WeatherProviderViewModelData data) {
        ConfigPreferencesFragment.applyWeatherProviderData(this.fragment, data);
    }
}
