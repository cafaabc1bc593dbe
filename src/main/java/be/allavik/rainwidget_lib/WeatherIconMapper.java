package be.allavik.rainwidget_lib;

public interface WeatherIconMapper {
    /**
     * Maps an icon code to a drawable resource id; big and night select the variant.
     */
    Integer getWeatherIcon(String id, boolean big, boolean night);
}
