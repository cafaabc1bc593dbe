/*
 * Fetches an OpenWeatherMap forecast for a coordinate and turns it into the same WeatherForecast
 * model that the yr services produce. getWeatherForecast downloads the forecast JSON and hands it
 * to convertOpenWeatherMapDataIntoWeatherForecast, which builds one WeatherForecastYR per list
 * entry and picks yr symbol codes through getWeatherSymbol. It then attaches sunrise and sunset
 * fetched separately from the met.no sun API. getCurrentUVIndexByLocation is an independent
 * request to a UV endpoint. Each call builds its own connection factory, so no state is kept
 * between calls.
 */
package be.allavik.weather.service.openweathermap;

import be.allavik.connection.HttpUrlConnectionFactory;
import be.allavik.location.business.sunrise.SunMoonData;
import be.allavik.location.service.sunrise.YRSunrise30Service;
import be.allavik.weather.business.WeatherForecastLocation;
import be.allavik.weather.business.WindObservation;
import be.allavik.weather.business.yr.WeatherForecast;
import be.allavik.weather.business.yr.WeatherForecastModelRun;
import be.allavik.weather.business.yr.WeatherForecastYR;
import be.allavik.weather.exceptions.WeatherServiceOfflineException;
import be.allavik.weather.service.WeatherForecastService;
import be.allavik.weather.service.yr.YRUrlAPI;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

public class OpenWeatherMapWeatherService implements WeatherForecastService {

	/**
	 * Expects an object whose "list" array holds one entry per forecast step, each with main,
	 * wind, clouds, weather and sys objects. If any of these is missing, the chain of get calls
	 * fails and the exception propagates to getWeatherForecast.
	 */
	private WeatherForecast convertOpenWeatherMapDataIntoWeatherForecast(JsonObject jsonData) {
		WeatherForecast weatherForecast = new WeatherForecast();
		List<WeatherForecastYR> forecasts = new ArrayList<WeatherForecastYR>();

		JsonValue forecastList = jsonData.get("list");
		for (JsonValue forecast : forecastList.asArray()) {
			WeatherForecastYR wfyr = new WeatherForecastYR();
			JsonObject node = forecast.asObject();
			// dt is in epoch seconds; multiplying by 1000 gives milliseconds, so 60 becomes 60000.
			wfyr.setForecastTime(node.get("dt").asLong() *  1000);
			// Temperatures arrive in kelvin; subtracting 273.15 gives Celsius, so 293.15 becomes
			// 20.0.
			wfyr.setTemperature(node.get("main").asObject().get("temp").asDouble() - 273.15);
			wfyr.setPressure(node.get("main").asObject().get("pressure").asDouble());
			wfyr.setWindDirection(node.get("wind").asObject().get("deg").asDouble());
			wfyr.setWindSpeed(node.get("wind").asObject().get("speed").asDouble());
			// Beaufort force is derived from the same metres-per-second speed stored on the line
			// above.
			wfyr.setWindSpeedBeaufort(WindObservation.convertWindSpeedInMeterPerSecondToBeaufortScale(node.get("wind").asObject().get("speed").asDouble()));
			wfyr.setCloudiness(node.get("clouds").asObject().get("all").asDouble());
			// rain is optional in an entry: when it is absent precip is left unset, and when it is
			// present only its 3h amount is read.
			if(node.get("rain") != null) {
				wfyr.setPrecip(node.get("rain").asObject().get("3h").asDouble());
			}
			// Only the first weather condition of the entry is used, combined with sys.pod as the
			// day or night marker.
			wfyr.setWeatherSymbolVar(
				getWeatherSymbol(
					node.get("weather").asArray().get(0).asObject().get("id").asInt(),
					node.get("sys").asObject().get("pod").asString()
				)
			);
			forecasts.add(wfyr);
		}

		weatherForecast.setForecasts(forecasts);
		// The model run carries an empty source name and the moment of conversion in GMT, not a
		// run time supplied by the service.
		weatherForecast.addForecastModelRun(
			new WeatherForecastModelRun("", Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT")))
		);

		return weatherForecast;
	}

    /**
     * Uses offset as the UTC offset in hours for the sun request. The returned SunMoonData must be
     * non-null, since its getters are called directly.
     */
    private WeatherForecastLocation getWeatherForecastLocation(float latitude, float longitude, float offset) {
		WeatherForecastLocation weatherForecastLocation = new WeatherForecastLocation();

    	HttpUrlConnectionFactory connectionFactory = new HttpUrlConnectionFactory(
			YRUrlAPI.buildSunMoonAPI30Url(latitude, longitude, offset)
    	);
		YRSunrise30Service service = new YRSunrise30Service();
		service.setConnectionFactory(connectionFactory);

		SunMoonData sunMoonData = service.retrieveSunMoonData();

		weatherForecastLocation.setSunRise(sunMoonData.getSunrise());
		weatherForecastLocation.setSunSet(sunMoonData.getSunset());

		return weatherForecastLocation;
    }

	/**
	 * Ids matching no branch keep the cloud code "04", as do day/night branches whose dayState is
	 * neither "d" nor "n". For example, 521 with "n" gives "05n".
	 */
	private String getWeatherSymbol(int weatherId, String dayState) {
		// Maps an OpenWeatherMap condition id to a yr symbol code; "d"/"n" is appended for day or night.
		String symbol = "04";

		if(weatherId >= 200 && weatherId <= 299) {		// Thunderstorm, group
			symbol = "11";
		} else if(weatherId >= 300 && weatherId <= 399) {		// Drizzle, group
			symbol = "09";
		} else if(weatherId == 500) {					// Light rain, code
			symbol = "09"; // LightRain
		} else if(weatherId == 501) {					// Moderate rain, code
			symbol = "09"; // LightRain
		} else if(weatherId >= 502 && weatherId <= 504) {		// Rain (heavy, extremm) group
			symbol = "10"; // Rain
		} else if(weatherId == 511) {					// Freezing Rain, code
			symbol = "12";  // Sleet
		} else if(weatherId >= 520 && weatherId <= 531) {		// Shower, group
			if(dayState.compareTo("d") == 0) {
				symbol = "05d"; // LightRainSun
			} else if(dayState.compareTo("n") == 0) {
				symbol = "05n";
			}
		} else if(weatherId == 600) {					// Light snow, code
			symbol = "13";  // Snow
		} else if(weatherId == 601) {					// Snow, code
			symbol = "13";  // Snow
		} else if(weatherId >= 602 && weatherId <= 604) {		// HEvy snow group
			symbol = "13";  // Snow
		} else if(weatherId == 611) {					// Sleet, code
			symbol = "12";  // Sleet
		} else if(weatherId == 612) {					// Shower sleet, code
			if(dayState.compareTo("d") == 0) {
				symbol = "07d"; // SleetSun
			} else if(dayState.compareTo("n") == 0) {
				symbol = "07n";
			}
		} else if(weatherId == 615 || weatherId == 616) {				// Rain and snow, group
			symbol = "12";  // Sleet
		} else if(weatherId >= 620 && weatherId <= 631) {				// Shower snow, group
			if(dayState.compareTo("d") == 0) {
				symbol = "08d"; // SnowSun
			} else if(dayState.compareTo("n") == 0) {
				symbol = "08n";
			}
		} else if(weatherId >= 701 && weatherId <= 781) {				// Mist (701), Dust sand ash (731), haze(721), dust (751), smoke (711), tornado (781)
			symbol = "04"; // Cloud
		} else if(weatherId == 800) {									// Clear Sky
			if(dayState.compareTo("d") == 0) {
				symbol = "01d"; // Sun
			} else if(dayState.compareTo("n") == 0) {
				symbol = "01n";
			}
		} else if(weatherId == 801) {									// Few clouds: 11-25%
			if(dayState.compareTo("d") == 0) {
				symbol = "02d"; // Few clouds
			} else if(dayState.compareTo("n") == 0) {
				symbol = "02n";
			}
		} else if(weatherId < 802 || weatherId > 803) {					// Not scattered clouds
			symbol = "04"; // Cloud
		} else if(weatherId >= 802 && weatherId <= 803) {				// Scattered clouds: 25-50%
			if(dayState.compareTo("d") == 0) {
				symbol = "03d"; // Scattered clouds
			} else if(dayState.compareTo("n") == 0) {
				symbol = "03n";
			}
		}

		return symbol;
	}
	
	/**
	 * Parses the toString form of the "value" field, so a JSON number such as 7.25 gives 7.25,
	 * while a quoted string fails to parse.
	 */
	public double getCurrentUVIndexByLocation(float latitude, float longitude) throws WeatherServiceOfflineException {
        double currentUVIndex = 0;

		HttpUrlConnectionFactory uvIndexDataProvider = new HttpUrlConnectionFactory(
			OpenWeatherMapUrlAPI.buildCurrentUVIndexUrl(latitude, longitude)
		);
		try {
	        JsonObject jsonData = Json.parse(
                new java.io.InputStreamReader(uvIndexDataProvider.getData())
			).asObject();
			// The outer catch also catches the exception thrown here, as well as a missing value
			// field, so callers receive the generic message in every failure case.
			try {
				currentUVIndex = Double.parseDouble(jsonData.get("value").toString());
			} catch(NumberFormatException e) {
				throw new WeatherServiceOfflineException("Could not retrieve the current UV index - Casting error");
			}

		} catch(Exception ex) {
			throw new WeatherServiceOfflineException("Could not retrieve the current UV index");
		}
		
		return currentUVIndex;
	}

	/**
	 * Any failure in downloading, parsing or the sun lookup is printed and turns into a null
	 * result, so callers must check for null.
	 */
	@Override
	public WeatherForecast getWeatherForecast(float latitude, float longitude, float offset) {
		HttpUrlConnectionFactory weatherForeCastDataProvider = new HttpUrlConnectionFactory(
			OpenWeatherMapUrlAPI.buildForecastUrl(latitude, longitude)
		);
		try {
			WeatherForecast weatherForecast = convertOpenWeatherMapDataIntoWeatherForecast(
				Json.parse(
					new java.io.InputStreamReader(weatherForeCastDataProvider.getData())
				).asObject()
			);
			// Sun times are requested only after the forecast parsed, so a forecast failure skips
			// the second request.
			weatherForecast.setForecastLocation(
				getWeatherForecastLocation(latitude, longitude, offset)
			);
			return weatherForecast;
		} catch(Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public WeatherForecast getWeatherForecast(float latitude, float longitude, int altitude, float offset) {
		// altitude is not used by this service
		return getWeatherForecast(latitude, longitude, offset);
	}
}
