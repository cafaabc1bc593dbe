package be.allavik.location.service.sunrise;

import be.allavik.connection.ConnectionFactory;
import be.allavik.location.business.sunrise.SunMoonData;

import java.io.InputStreamReader;
import java.time.OffsetDateTime;
import java.util.Calendar;
import java.util.SimpleTimeZone;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * Reads sunrise and sunset from the MET sunrise 3.0 JSON ("properties.sunrise.time" and
 * "properties.sunset.time").
 */
public class YRSunrise30Service {

    private ConnectionFactory connectionFactory;

    public void setConnectionFactory(ConnectionFactory connectionFactory) {
        this.connectionFactory = connectionFactory;
    }

    /**
     * Never returns null; when the answer cannot be read, sunrise and sunset are null. On a day
     * without sunrise or sunset (polar day or night) both are set to the start of the day, and
     * for polar day the sunset moves to 23:59, so every hour counts as daylight.
     */
    public SunMoonData retrieveSunMoonData() {
        Calendar sunrise = null;
        Calendar sunset = null;
        try {
            JsonObject properties = Json.parse(new InputStreamReader(connectionFactory.getData(), "UTF-8"))
                    .asObject().get("properties").asObject();
            sunrise = toCalendar(properties.get("sunrise").asObject().get("time"));
            sunset = toCalendar(properties.get("sunset").asObject().get("time"));
            if (sunrise == null || sunset == null) {
                JsonObject solarNoon = properties.get("solarnoon").asObject();
                sunrise = toCalendar(solarNoon.get("time"));
                sunrise.set(Calendar.HOUR_OF_DAY, 0);
                sunrise.set(Calendar.MINUTE, 0);
                sunset = (Calendar) sunrise.clone();
                if (solarNoon.get("visible").asBoolean()) {
                    sunset.add(Calendar.MINUTE, 24 * 60 - 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new SunMoonData(sunrise, sunset);
    }

    private static Calendar toCalendar(JsonValue time) {
        return time == null || time.isNull() ? null : toCalendar(time.asString());
    }

    /**
     * An ISO time with offset, e.g. "2024-05-03T06:12+02:00", as a Calendar in that offset.
     */
    static Calendar toCalendar(String time) {
        OffsetDateTime dateTime = OffsetDateTime.parse(time);
        int offsetMillis = dateTime.getOffset().getTotalSeconds() * 1000;
        Calendar calendar = Calendar.getInstance(new SimpleTimeZone(offsetMillis, dateTime.getOffset().getId()));
        calendar.setTimeInMillis(dateTime.toInstant().toEpochMilli());
        return calendar;
    }
}
