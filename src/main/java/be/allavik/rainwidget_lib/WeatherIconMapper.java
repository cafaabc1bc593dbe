package be.allavik.rainwidget_lib;

public interface WeatherIconMapper {
    /**
     * Maps an icon code to a drawable resource id; big and gray select the variant.
     */
    Integer getWeatherIcon(String id, boolean big, boolean gray);
}
