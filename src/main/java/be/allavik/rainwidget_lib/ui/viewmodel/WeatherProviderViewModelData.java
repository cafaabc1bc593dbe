package be.allavik.rainwidget_lib.ui.viewmodel;

/**
 * The data source of the widget and whether the forecast.io source may be chosen.
 */
public class WeatherProviderViewModelData {
    private boolean boughtForecastIO;
    private int weatherProvider;

    public WeatherProviderViewModelData(boolean boughtForecastIO, int weatherProvider) {
        this.boughtForecastIO = boughtForecastIO;
        this.weatherProvider = weatherProvider;
    }

    public int getWeatherProvider() {
        return weatherProvider;
    }

    public void setWeatherProvider(int weatherProvider) {
        this.weatherProvider = weatherProvider;
    }
}
