/*
 * Downloads the met.no forecast through a connection factory and parses it with
 * YRCompleteForecastParser, using sun data to decide day and night. setConnectionFactory must be
 * called before getWeatherForecast.
 */
package be.allavik.weather.service.yr;

import be.allavik.connection.ConnectionFactory;
import be.allavik.location.business.sunrise.SunMoonData;
import be.allavik.weather.business.yr.WeatherForecast;

public class YRDetailedWeatherForecastService {
    
    private ConnectionFactory connectionFactory;

    public YRDetailedWeatherForecastService() {

    }

    /**
     * Never returns null: a missing factory, null sun data or any download or parse failure is
     * printed and yields an empty WeatherForecast.
     */
    public WeatherForecast getWeatherForecast(SunMoonData sunMoonData) {
        WeatherForecast wf = new WeatherForecast();

        try {
            if(connectionFactory == null) {
                throw new Exception("ConnectionFactory may not be null.");
            }
            if(sunMoonData == null) {
                throw new Exception("sunMoonData may not be null.");
            }

            YRCompleteForecastParser parser = new YRCompleteForecastParser(sunMoonData);
            wf = parser.parse(connectionFactory.getData());
        } catch(Exception e) {
            e.printStackTrace();
        }

        return wf;
    }

    public void setConnectionFactory(ConnectionFactory connectionFactory) {
        this.connectionFactory = connectionFactory;
    }
}
