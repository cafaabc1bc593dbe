/*
 * Holds the chart's weather-symbol settings as a mutable bean with five fields, each read and
 * written through plain accessors that do no checking.
 */
package be.allavik.rainwidget_lib.ui.viewmodel;

/**
 * The weather symbols drawn on the chart: shown or not, icon theme, scale and placement.
 */
public class WeatherSymbolViewModelData {
    private boolean prefShowGrayMoonIcons;
    private boolean prefShowWeatherIcons;
    private int prefWeatherIconTheme;
    private float prefWeatherIconScale;
    private boolean prefWeatherIconsTemperature;

    /**
     * Unlike the other view-model data, nothing is set here, so until the setters run every flag
     * is false, the theme is 0 and the icon scale is 0.0f.
     */
    public WeatherSymbolViewModelData() {
    }

    public boolean isPrefShowGrayMoonIcons() {
        return prefShowGrayMoonIcons;
    }

    public void setPrefShowGrayMoonIcons(boolean prefShowGrayMoonIcons) {
        this.prefShowGrayMoonIcons = prefShowGrayMoonIcons;
    }

    public boolean isPrefShowWeatherIcons() {
        return prefShowWeatherIcons;
    }

    public void setPrefShowWeatherIcons(boolean prefShowWeatherIcons) {
        this.prefShowWeatherIcons = prefShowWeatherIcons;
    }

    public int getPrefWeatherIconTheme() {
        return prefWeatherIconTheme;
    }

    public void setPrefWeatherIconTheme(int prefWeatherIconTheme) {
        this.prefWeatherIconTheme = prefWeatherIconTheme;
    }

    public float getPrefWeatherIconScale() {
        return prefWeatherIconScale;
    }

    /**
     * No range check: a zero or negative scale is stored as given.
     */
    public void setPrefWeatherIconScale(float prefWeatherIconScale) {
        this.prefWeatherIconScale = prefWeatherIconScale;
    }

    public boolean isPrefWeatherIconsTemperature() {
        return prefWeatherIconsTemperature;
    }

    public void setPrefWeatherIconsTemperature(boolean prefWeatherIconsTemperature) {
        this.prefWeatherIconsTemperature = prefWeatherIconsTemperature;
    }
}
