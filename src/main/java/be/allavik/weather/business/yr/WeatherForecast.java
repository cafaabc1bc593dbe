package be.allavik.weather.business.yr;

import be.allavik.weather.business.WeatherForecastLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Container for weather forecast data for a certain location and a model
 */
public class WeatherForecast {

	/** The weatherforecast location. */
	private WeatherForecastLocation forecastLocation;

	/** The weatherforecasts data. */
	private List<WeatherForecastYR> forecasts;

	/** The long term forecasts. */
	private List<LongTermForecast> longTermForecasts;

	/** The forecast model runs. */
	private List<WeatherForecastModelRun> forecastModelRuns = new ArrayList<WeatherForecastModelRun>();

	/**
	 * Adds the forecast model run.
	 *
	 * @param forecastModelRun
	 *            the forecast model run
	 */
	public void addForecastModelRun(final WeatherForecastModelRun forecastModelRun) {
		// Only this list starts non-null, so runs can be added without any setup.
		this.forecastModelRuns.add(forecastModelRun);
	}

	public WeatherForecastLocation getForecastLocation() {
		return this.forecastLocation;
	}

	/**
	 * Gets the forecast model runs.
	 *
	 * @return the forecast model runs
	 */
	public List<WeatherForecastModelRun> getForecastModelRuns() {
		// Returns the live list, so changes by callers alter this forecast.
		return this.forecastModelRuns;
	}

	/**
	 * Null until setForecasts is called.
	 */
	public List<WeatherForecastYR> getForecasts() {
		return this.forecasts;
	}

	public List<LongTermForecast> getLongTermForecasts() {
		return this.longTermForecasts;
	}

	public void setForecastLocation(final WeatherForecastLocation forecastLocation) {
		this.forecastLocation = forecastLocation;
	}

	public void setForecasts(final List<WeatherForecastYR> forecasts) {
		// Keeps the caller's list itself, not a copy.
		this.forecasts = forecasts;
	}

	public void setLongTermForecasts(final List<LongTermForecast> longTermForecasts) {
		// Keeps the caller's list itself. getLongTermForecasts returns null until this is called.
		this.longTermForecasts = longTermForecasts;
	}
}
