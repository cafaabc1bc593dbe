/*
 * Holds the integer codes for the weather data sources and turns a code into its localized label
 * from string resources.
 */
package be.allavik.rainwidget_lib.ui.util;

import android.content.Context;
import android.content.res.Resources;

import be.allavik.rainwidget_lib.R;

public final class WeatherConstants {
    
    /**
     * These codes are matched by value in getDataSourceSummary, so their numbers must stay
     * distinct.
     */
    public static final int WEATHER_MODEL_YR = 0;
    public static final int WEATHER_MODEL_FORECASTIO = 1;
    public static final int WEATHER_MODEL_OPENWEATHERMAP = 2;
    public static final int WEATHER_MODEL_NOAA = 3;
    
    
    public static String getDataSourceSummary(Context context, int currentWeatherDataSource){
        Resources resources = context.getResources();
        if(currentWeatherDataSource == WEATHER_MODEL_YR){
            return resources.getString(R.string.setting_datasource_default);
        } else if(currentWeatherDataSource == WEATHER_MODEL_FORECASTIO){
            return resources.getString(R.string.setting_datasource_forecastsIO);
        } else if(currentWeatherDataSource == WEATHER_MODEL_OPENWEATHERMAP){
            return resources.getString(R.string.setting_datasource_openweathermap);
        } else if(currentWeatherDataSource == WEATHER_MODEL_NOAA) {
            return resources.getString(R.string.setting_datasource_noaa);
        } else {
            return resources.getString(R.string.setting_datasource_default);
        }
    }
}
