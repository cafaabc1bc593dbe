package be.allavik.rainwidget_lib.ui;

import androidx.lifecycle.Observer;

import be.allavik.rainwidget_lib.ui.viewmodel.WeatherProviderViewModelData;

/**
 * Casts each observed value to WeatherProviderViewModelData before applying it to the fragment, so
 * any other type throws ClassCastException.
 */
public final class ConfigFragmentWeatherProviderObserver implements Observer {
    public final ConfigPreferencesFragment fragment;

    public ConfigFragmentWeatherProviderObserver(ConfigPreferencesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        ConfigPreferencesFragment.applyWeatherProviderData(this.fragment, (WeatherProviderViewModelData) obj);
    }
}
