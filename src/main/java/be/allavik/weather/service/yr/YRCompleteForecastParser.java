/*
 * Converts a met.no locationforecast JSON document into a WeatherForecast of WeatherForecastYR
 * entries. The constructor turns the sunrise and sunset from SunMoonData into a list of daylight
 * hours, which isNight consults for every parsed time step. mapSymbolCode rewrites met.no symbol
 * names into yr numeric icon codes with a d or n suffix. parse reads altitude and model run time
 * once, then walks the timeseries. From each step it takes the instant readings, and it takes
 * symbol and precipitation from the next_1_hours block or, when that is absent, from next_6_hours.
 */
package be.allavik.weather.service.yr;

import be.allavik.location.business.sunrise.SunMoonData;
import be.allavik.weather.business.WindObservation;
import be.allavik.weather.business.yr.WeatherForecast;
import be.allavik.weather.business.yr.WeatherForecastModelRun;
import be.allavik.weather.business.yr.WeatherForecastYR;

import java.time.Instant;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

public class YRCompleteForecastParser {
    
    private static final DecimalFormat format = new DecimalFormat("00");

    private final SunMoonData sunMoonData;
    private final int sunriseHour;
    private final int sunsetHour;
    /**
     * Hours of day, 0 to 23, counted as daylight; built once in the constructor and read by
     * isNight.
     */
    private final List<Integer> sunLightHours;

    /**
     * Each time is rounded to the nearest hour: minutes above 30 push it to the next hour, so
     * 06:31 gives 7 while 06:30 stays 6. Hours are read in the Calendar's own time zone.
     */
    public YRCompleteForecastParser(SunMoonData sunMoonData) {
        this.sunMoonData = sunMoonData;

        if(sunMoonData != null) {
            int sunriseHour = sunMoonData.getSunrise().get(Calendar.HOUR_OF_DAY);
            if(sunMoonData.getSunrise().get(Calendar.MINUTE) > 30) {
                sunriseHour ++;
            }
            int sunsetHour = sunMoonData.getSunset().get(Calendar.HOUR_OF_DAY);
            if(sunMoonData.getSunset().get(Calendar.MINUTE) > 30) {
                sunsetHour ++;
            }
            this.sunriseHour = sunriseHour;
            this.sunsetHour = sunsetHour;
            sunLightHours = buildSunLightHours(sunriseHour, sunsetHour);
        } else {
            // Let's take default values.
            this.sunriseHour = 6;
            this.sunsetHour = 20;
            sunLightHours = buildSunLightHours(6, 20);
        }
    }

    /**
     * Lists each whole hour from sunrise up to but excluding sunset. When sunrise is later than
     * sunset the range wraps past midnight: 22 and 4 become 22 to 27, stored modulo 24 as 22, 23,
     * 0, 1, 2, 3. Equal hours give an empty list, making every step night.
     */
    private List<Integer> buildSunLightHours(int sunriseHour, int sunsetHour) {
        List<Integer> sunLightHours = new ArrayList<Integer>();
        if(sunriseHour > sunsetHour) {
            sunsetHour += 24;
        }
        for(int hour = sunriseHour; hour < sunsetHour; hour ++) {
            sunLightHours.add(hour % 24);
        }
        return sunLightHours;
    }

    /**
     * Returns defaultValue when the key is absent or holds JSON null; any other non-number value
     * makes asDouble throw.
     */
    private double getDoubleOrDefault(JsonObject node, String key, double defaultValue) {
        JsonValue value = node.get(key);
        if(value == null || value.isNull()) {
            return defaultValue;
        }
        return value.asDouble();
    }

    /**
     * A step counts as night when its hour is not in the daylight list. For 6-hour records the
     * hour is moved back 3 hours modulo 24, so a 12:00 step is judged as 09:00 and a 02:00 step as
     * 23:00.
     */
    private boolean isNight(Calendar forecastTime, boolean is6HoursRecord) {
        int hour = forecastTime.get(Calendar.HOUR_OF_DAY);
        if(is6HoursRecord) {
            hour = (hour + 21);
            hour = hour % 24;
        }
        return !sunLightHours.contains(hour);
    }

    private String mapSymbolCode(String symbolCode) {
        // Strips the day/night/polar twilight suffix and maps the remaining code to a yr symbol number.
        boolean isDay = (!symbolCode.endsWith("_night") && !symbolCode.endsWith("_polartwilight"));
        boolean useDayNightIcon = symbolCode.contains("_day") || symbolCode.contains("_night") || symbolCode.contains("_polartwilight");

        symbolCode = symbolCode.replace("_day", "");
        symbolCode = symbolCode.replace("_night", "");
        symbolCode = symbolCode.replace("_polartwilight", "");

        String wfYrSymbolCode = "04"; // cloud as default.
        // Names not listed keep "04" and still receive a d or n suffix if the original carried a
        // marker, so an unknown "x_day" gives "04d".
        switch (symbolCode) {
            case "clearsky":
                wfYrSymbolCode = "01";
            break;
            case "cloudy":
                wfYrSymbolCode = "04";
            break;
            case "fair":
                wfYrSymbolCode = "02";
            break;
            case "partlycloudy":
                wfYrSymbolCode = "03";
            break;
            case "rain":
                wfYrSymbolCode = "09";
            break;
            case "lightrain":
                wfYrSymbolCode = "09";
            break;
            case "fog":
                wfYrSymbolCode = "15";
            break;
            case "heavysnow":
                wfYrSymbolCode = "13";
            break;
            case "lightsnow":
                wfYrSymbolCode = "13";
            break;
            case "snow":
                wfYrSymbolCode = "13";
            break;
            case "heavysnowandthunder":
                wfYrSymbolCode = "14";
            break;
            case "lightsnowandthunder":
                wfYrSymbolCode = "14";
            break;
            case "snowandthunder":
                wfYrSymbolCode = "14";
            break;
            case "rainandthunder":
                wfYrSymbolCode = "11";
            break;
            case "heavyrainandthunder":
                wfYrSymbolCode = "11";
            break;
            case "lightrainandthunder":
                wfYrSymbolCode = "11";
            break;
            case "lightsleet":
                wfYrSymbolCode = "12";
            break;
            case "sleet":
                wfYrSymbolCode = "12";
            break;
            case "lightsnowshowers":
                wfYrSymbolCode = "08";
            break;
            case "lightsnowshowersandthunder":
                wfYrSymbolCode = "21";
            break;
            case "rainshowers":
                wfYrSymbolCode = "05";
            break;
            case "lightrainshowers":
                wfYrSymbolCode = "05";
            break;
            case "rainshowersandthunder":
                wfYrSymbolCode = "06";
            break;
            case "lightrainshowersandthunder":
                wfYrSymbolCode = "06";
            break;
            case "snowshowersandthunder":
                wfYrSymbolCode = "21";
            break;
            case "heavyrain":
                wfYrSymbolCode = "10";
            break;
            case "snowshowers":
                wfYrSymbolCode = "08";
            break;
            case "lightsleetshowers":
                wfYrSymbolCode = "07";
            break;
            case "sleetshowers":
                wfYrSymbolCode = "07";
            break;
            case "sleetshowersandthunder":
                wfYrSymbolCode = "20";
            break;
            case "lightsleetshowersandthunder":
                wfYrSymbolCode = "20";
            break;
            case "heavyrainshowers":
                wfYrSymbolCode = "05";
            break;
            case "heavyrainshowersandthunder":
                wfYrSymbolCode = "06";
            break;
            case "heavysleetshowers":
                wfYrSymbolCode = "07";
            break;
            case "heavysnowshowers":
                wfYrSymbolCode = "08";
            break;
            case "heavysleet":
                wfYrSymbolCode = "12";
            break;
            case "heavysleetshowersandthunder":
            case "lightssleetshowersandthunder": // spelled so by met.no
                wfYrSymbolCode = "20";
            break;
            case "heavysnowshowersandthunder":
            case "lightssnowshowersandthunder": // spelled so by met.no
                wfYrSymbolCode = "21";
            break;
            case "sleetandthunder":
            case "lightsleetandthunder":
            case "heavysleetandthunder":
                wfYrSymbolCode = "23";
            break;
        }

        // Names without any day or night marker are returned bare, e.g. "fog" gives "15" and
        // "cloudy" gives "04".
        if (useDayNightIcon) {
            wfYrSymbolCode = wfYrSymbolCode + (isDay ? "d" : "n");
        }

        return wfYrSymbolCode;
    }

	/**
	 * Reads the whole stream as one JSON object with the platform default charset and does not
	 * close the stream. properties, properties.meta and properties.timeseries must exist, while
	 * geometry and meta.updated_at are optional.
	 */
	public WeatherForecast parse(java.io.InputStream ins) throws IOException {
        WeatherForecast weatherForecast = new WeatherForecast();
		List<WeatherForecastYR> forecasts     = new ArrayList<WeatherForecastYR>();

		JsonObject node = Json.parse(
            new java.io.InputStreamReader(ins)
		).asObject();
        JsonObject properties = node.get("properties").asObject();

        // Get the altitude
        JsonValue geometryNode = node.get("geometry");
        // Altitude defaults to 0 and is otherwise taken from the third coordinate, rounded, so
        // 12.6 becomes 13. It is copied onto every step.
        int altitude = 0;
        if (geometryNode != null && !geometryNode.isNull()) {
            JsonObject geometry = geometryNode.asObject();
            JsonValue coordinatesValue = geometry.get("coordinates");
            if (coordinatesValue != null && coordinatesValue.isArray()) {
                JsonArray coordinates = coordinatesValue.asArray();
                if (coordinates.size() >= 3) {
                    altitude = (int) Math.round(coordinates.get(2).asDouble());
                }
            }
        }

        // Get the model run time.
        JsonValue updatedAtValue = properties.get("meta").asObject().get("updated_at");
        // When present, updated_at is an ISO-8601 instant that becomes the model run labelled
        // MET.no, held in a GMT Calendar. Without it the forecast has no model run.
        if(updatedAtValue != null) {
            Calendar forecastCalendar = Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT"));
            Instant forecastInstant = Instant.parse(updatedAtValue.asString());
            forecastCalendar.setTimeInMillis(forecastInstant.toEpochMilli());
            weatherForecast.addForecastModelRun(
                new WeatherForecastModelRun("MET.no", forecastCalendar)
            );
        }

        JsonArray timeseries = properties.get("timeseries").asArray();

        for(JsonValue jsonValueEntry : timeseries) {
            boolean is6HoursRecord = false;

            JsonObject timeseriesNode = jsonValueEntry.asObject();
            JsonObject data = timeseriesNode.get("data").asObject();
            JsonValue next_1_hours = data.get("next_1_hours");
            JsonValue next_6_hours = data.get("next_6_hours");
    
            if(next_1_hours == null && next_6_hours == null) {
                continue; // No data, skip
            }

            // The 1-hour block wins when both blocks exist, so only steps lacking it are treated
            // as 6-hour records. This choice changes both the data source and the night test.
            if(next_1_hours == null) {
                is6HoursRecord = true;
            }

            // The chosen block must carry a summary object and a details object; symbol_code
            // inside summary is optional.
            JsonObject rainfallNode = is6HoursRecord ? next_6_hours.asObject() : next_1_hours.asObject();

            WeatherForecastYR forecast = new WeatherForecastYR();
            forecast.setAltitude(altitude);


            String strTime = timeseriesNode.get("time").asString();
            // Holding the ISO-8601 step time in a GMT Calendar makes isNight read the UTC hour of
            // day.
            Calendar forecastCalendar = Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT"));
            Instant forecastInstant = Instant.parse(strTime);
            forecastCalendar.setTimeInMillis(forecastInstant.toEpochMilli());

            forecast.setForecastTime(forecastCalendar);
            forecast.setNight(
                isNight(
                    forecastCalendar, 
                    is6HoursRecord
                )
            );

            JsonObject instantNode = data.get("instant").asObject();
            JsonObject details = instantNode.get("details").asObject();

            // Temperature is rounded to one decimal: 12.345 times 10 is 123.45, which rounds to
            // 123, and dividing by 10.0 gives 12.3. Missing readings become 0 here and in the
            // settings below.
            forecast.setTemperature(
                Math.round(
                    getDoubleOrDefault(details, "air_temperature", 0) * 10) / 10.0
            );
            forecast.setPressure(getDoubleOrDefault(details, "air_pressure_at_sea_level", 0));
            forecast.setWindDirection(getDoubleOrDefault(details, "wind_from_direction", 0));
            double windSpeed = getDoubleOrDefault(details, "wind_speed", 0);
            forecast.setWindSpeed(windSpeed);
            // Beaufort is computed from the same speed, so a missing wind_speed yields the
            // Beaufort value for 0.
            forecast.setWindSpeedBeaufort(WindObservation.convertWindSpeedInMeterPerSecondToBeaufortScale(windSpeed));
            forecast.setCloudiness(getDoubleOrDefault(details, "cloud_area_fraction", 0));
            forecast.setDewpoint(getDoubleOrDefault(details, "dew_point_temperature", 0));
            forecast.setHumidity(getDoubleOrDefault(details, "relative_humidity", 0));
            forecast.setUvIndex(getDoubleOrDefault(details, "ultraviolet_index_clear_sky", 0));

            JsonValue symbolValue = rainfallNode.get("summary").asObject().get("symbol_code");
            // Without symbol_code the step is left with no weather symbol set.
            if(symbolValue != null) {
                forecast.setWeatherSymbolVar(
                    mapSymbolCode(symbolValue.asString())
                );
            }

            JsonObject detailsRainfall = rainfallNode.get("details").asObject();
            // Precipitation comes from the same 1-hour or 6-hour block as the symbol, so amounts
            // cover that block's period; absent values become 0.
            forecast.setPrecip(getDoubleOrDefault(detailsRainfall, "precipitation_amount", 0));
            forecast.setPrecipMin(getDoubleOrDefault(detailsRainfall, "precipitation_amount_min", 0));
            forecast.setPrecipMax(getDoubleOrDefault(detailsRainfall, "precipitation_amount_max", 0));

            forecasts.add(forecast);
        }
        weatherForecast.setForecasts(forecasts);
        
        return weatherForecast;
    }

}
