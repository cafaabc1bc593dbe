/*
 * Background job that redraws the big widget after the base class has handled a work intent. It
 * fills five day slots of the inherited updateViews with long-term forecasts: an icon, the weekday
 * and day of month, rounded min and max temperatures, and precipitation with its unit. It then
 * colours those labels and refreshes the widget. When forecastDataModel is 1 the days come from
 * the base's longTermForecasts list; otherwise they are derived from forecasts and the location's
 * UTC offset. Everything relies on inherited state, such as forecasts, updateViews, theme, useMM
 * and textColor, that super.onHandleWork sets, so that call must come first.
 */
package be.allavik.rainwidget_lib.services;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.JobIntentService;

import be.allavik.rainwidget_lib.R;
import be.allavik.rainwidget_lib.WeatherIconMapper;
import be.allavik.rainwidget_lib.WeatherIconMapperHelper;
import be.allavik.rainwidget_lib.ui.ConfigWidgetActivityBig;
import be.allavik.weather.business.yr.LongTermForecast;
import be.allavik.weather.business.yr.WeatherForecastYR;
import be.allavik.weather.service.yr.util.LongTermForecastAnalyzer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class UpdateChartServiceBig extends UpdateChartServiceBase
{
	private static final String TAG = "UpdateChartServiceBig";
	
	public UpdateChartServiceBig()
	{
		// Passes true where UpdateChartService passes false, along with the big widget's
		// configuration activity.
		super(true, ConfigWidgetActivityBig.class);
		
		Log.d(TAG, "Constructor"); 
	}

	/**
	 * JobIntentService binds one job id to one service class, so every enqueue for this service
	 * must keep using 72133.
	 */
	public static void enqueueWork(Context context, Intent work) 
	{
		JobIntentService.enqueueWork(context, UpdateChartServiceBig.class, 72133, work);
	}
	
    /**
     * Converts each entry in place, so calling it twice on the same list converts the values
     * twice.
     */
    private void convertDarkSkyLongTermForecastInFunctionOfMetrics(List<LongTermForecast> longTermForecastList)
    {
    	// Celsius to Fahrenheit
    	if (!useMetrics)
    	{
    		for (LongTermForecast longTermForecast : longTermForecastList)
    		{
    			// For example, 20.0 °C becomes 20.0 * 1.8 + 32.0 = 68.0 °F.
    			longTermForecast.setMinTemperature(longTermForecast.getMinTemperature() * 1.8 + 32.0);
    			longTermForecast.setMaxTemperature(longTermForecast.getMaxTemperature() * 1.8 + 32.0);
    		}
    	}
    	
    	// Inches to millimetres
    	if (useMM)
    	{
    		for (LongTermForecast longTermForecast : longTermForecastList)
    		{
    			// For example, 0.5 is multiplied by 25.4 and becomes 12.7.
    			longTermForecast.setPrecipSum(longTermForecast.getPrecipSum() * 25.4);
    		}
    	}
    }
	
    /**
     * With a null forecasts list it returns before touching any view or colour, even for model 1,
     * which reads longTermForecasts instead. Any later failure, such as a list with fewer than
     * index + 5 entries, is printed and swallowed. Slots filled before the failure keep their new
     * values, and the label colours are still applied.
     */
    private void updateLongTermForecast()
    {
    	if(forecasts == null)
    		return; // Sorry no longterm yet
    	
        try
        {

        	List<LongTermForecast> tmpLongTermForecasts;
        	
        	// Model 1 delivers its own long term forecasts
        	if (forecastDataModel == 1)
        		tmpLongTermForecasts = longTermForecasts;
        	else
        		tmpLongTermForecasts = LongTermForecastAnalyzer.analyzeForecastsYR(forecasts, (int)locationUTCOffset);
        
            // One mapper, picked by theme and the gray-moon setting, supplies the icons for all
            // five days.
            WeatherIconMapper weatherIconMapper = WeatherIconMapperHelper.getWeatherIconMapper(theme, showGrayMoonIcons);
             
            int index=0;
             
            // Entry 0 is always skipped, so the five slots show entries 1 to 5 for 24-hour
            // precipitation and entries 2 to 6 otherwise.
            if (numberOfPrecip == NUMBER_OF_PRECIP_24H)
                index++;
            else
                index += 2; //Skip today and tomorrow
            
			// Only the unit label follows useMM here; the precipitation value is formatted exactly
			// as the list stores it.
			String rainUnit = "";
			if (useMM)
				rainUnit = "mm";
			else
				rainUnit = "in";                        
             
          //DAY 1
            LongTermForecast day1LongTermForecast = tmpLongTermForecasts.get(index++);
            
			// The icon resource id comes from the day's symbol variant with the same fixed flags
			// for every slot, and it is decoded to a bitmap because RemoteViews takes the image by
			// value.
			updateViews.setImageViewBitmap(R.id.forecastImageDay1, BitmapFactory.decodeResource(getResources(), weatherIconMapper.getWeatherIcon(day1LongTermForecast.getWeatherSymbolVar(), true, false) ));
			// For model 1 this call also shifts the day's own Calendar by the UTC offset.
			updateViews.setTextViewText(R.id.forecastDateDay1, getDateDescriptionForForecast(day1LongTermForecast.getCal()));
			// For example, a min of -2.5 and a max of 7.5 are shown as "-3° | 8°".
			updateViews.setTextViewText(R.id.forecastTemperatureDay1, roundDecimalTemperature(day1LongTermForecast.getMinTemperature()) + "° | " + roundDecimalTemperature(day1LongTermForecast.getMaxTemperature()) + "°");
			updateViews.setTextViewText(R.id.forecastPrecipDay1, decimalPrecipformat.format(day1LongTermForecast.getPrecipSum()) + " " + rainUnit);

         //DAY 2
            LongTermForecast day2LongTermForecast = tmpLongTermForecasts.get(index++);
            
  			updateViews.setImageViewBitmap(R.id.forecastImageDay2, BitmapFactory.decodeResource(getResources(), weatherIconMapper.getWeatherIcon(day2LongTermForecast.getWeatherSymbolVar(), true, false) ));
  			updateViews.setTextViewText(R.id.forecastDateDay2, getDateDescriptionForForecast(day2LongTermForecast.getCal()));
  			updateViews.setTextViewText(R.id.forecastTemperatureDay2, roundDecimalTemperature(day2LongTermForecast.getMinTemperature()) + "° | " + roundDecimalTemperature(day2LongTermForecast.getMaxTemperature()) + "°");
  			updateViews.setTextViewText(R.id.forecastPrecipDay2, decimalPrecipformat.format(day2LongTermForecast.getPrecipSum()) + " " + rainUnit);        		
    		
         //DAY 3
            LongTermForecast day3LongTermForecast = tmpLongTermForecasts.get(index++);
            
  			updateViews.setImageViewBitmap(R.id.forecastImageDay3, BitmapFactory.decodeResource(getResources(), weatherIconMapper.getWeatherIcon(day3LongTermForecast.getWeatherSymbolVar(), true, false) ));
  			updateViews.setTextViewText(R.id.forecastDateDay3, getDateDescriptionForForecast(day3LongTermForecast.getCal()));
  			updateViews.setTextViewText(R.id.forecastTemperatureDay3, roundDecimalTemperature(day3LongTermForecast.getMinTemperature()) + "° | " + roundDecimalTemperature(day3LongTermForecast.getMaxTemperature()) + "°");
  			updateViews.setTextViewText(R.id.forecastPrecipDay3, decimalPrecipformat.format(day3LongTermForecast.getPrecipSum()) + " " + rainUnit);
    		
         //DAY 4
            LongTermForecast day4LongTermForecast = tmpLongTermForecasts.get(index++);
            
  			updateViews.setImageViewBitmap(R.id.forecastImageDay4, BitmapFactory.decodeResource(getResources(), weatherIconMapper.getWeatherIcon(day4LongTermForecast.getWeatherSymbolVar(), true, false) ));
  			updateViews.setTextViewText(R.id.forecastDateDay4, getDateDescriptionForForecast(day4LongTermForecast.getCal()));
  			updateViews.setTextViewText(R.id.forecastTemperatureDay4, roundDecimalTemperature(day4LongTermForecast.getMinTemperature()) + "° | " + roundDecimalTemperature(day4LongTermForecast.getMaxTemperature()) + "°");
  			updateViews.setTextViewText(R.id.forecastPrecipDay4, decimalPrecipformat.format(day4LongTermForecast.getPrecipSum()) + " " + rainUnit);
    		
         //DAY 5
            LongTermForecast day5LongTermForecast = tmpLongTermForecasts.get(index++);
            
  			updateViews.setImageViewBitmap(R.id.forecastImageDay5, BitmapFactory.decodeResource(getResources(), weatherIconMapper.getWeatherIcon(day5LongTermForecast.getWeatherSymbolVar(), true, false) ));
  			updateViews.setTextViewText(R.id.forecastDateDay5, getDateDescriptionForForecast(day5LongTermForecast.getCal()));
  			updateViews.setTextViewText(R.id.forecastTemperatureDay5, roundDecimalTemperature(day5LongTermForecast.getMinTemperature()) + "° | " + roundDecimalTemperature(day5LongTermForecast.getMaxTemperature()) + "°");
  			updateViews.setTextViewText(R.id.forecastPrecipDay5, decimalPrecipformat.format(day5LongTermForecast.getPrecipSum()) + " " + rainUnit);
        		
        }
        catch(Exception e)
        {
			e.printStackTrace();
        }
        
        // Runs whether or not the try block failed, so the labels always follow textColor.
        updateLongTermLabelColors(updateViews);
    }
    
    /**
     * Gives the date, temperature and precipitation labels of all five days the same textColor;
     * the icon images are left unchanged.
     */
    private void updateLongTermLabelColors(final RemoteViews updateViews)
    {
    	//DAY 1
		
	 	updateViews.setTextColor(R.id.forecastDateDay1, textColor);
	 	updateViews.setTextColor(R.id.forecastTemperatureDay1, textColor);
	 	updateViews.setTextColor(R.id.forecastPrecipDay1, textColor);
	 	
    	//DAY 2
	 	updateViews.setTextColor(R.id.forecastDateDay2, textColor);
	 	updateViews.setTextColor(R.id.forecastTemperatureDay2, textColor);
	 	updateViews.setTextColor(R.id.forecastPrecipDay2, textColor);
    	//DAY 3
	 	updateViews.setTextColor(R.id.forecastDateDay3, textColor);
	 	updateViews.setTextColor(R.id.forecastTemperatureDay3, textColor);
	 	updateViews.setTextColor(R.id.forecastPrecipDay3, textColor);
    	//DAY 4
	 	updateViews.setTextColor(R.id.forecastDateDay4, textColor);
	 	updateViews.setTextColor(R.id.forecastTemperatureDay4, textColor);
	 	updateViews.setTextColor(R.id.forecastPrecipDay4, textColor);
    	//DAY 5
	 	updateViews.setTextColor(R.id.forecastDateDay5, textColor);
	 	updateViews.setTextColor(R.id.forecastTemperatureDay5, textColor);
	 	updateViews.setTextColor(R.id.forecastPrecipDay5, textColor);
    }
    
    private String getDateDescriptionForForecast(Calendar forecastCal)
    {
		// The formatter is formatting in GMT, so the weekday is read from the Calendar's instant
		// as UTC rather than in the device's time zone.
		SimpleDateFormat formatWeekDay=new SimpleDateFormat("EEE");
		formatWeekDay.setTimeZone(TimeZone.getTimeZone("GMT"));
		
		// For model 1 the forecast time is shifted to the location's time
		if (forecastDataModel == 1)
		{	
			// Changes the passed Calendar itself, keeping whole hours only. For example, 23:00 UTC
			// with an offset of +2 becomes 01:00, and the weekday and day of month move to the
			// next day.
			forecastCal.add(Calendar.HOUR_OF_DAY, (int)locationUTCOffset);
		}
		
		// Returns the weekday abbreviation in the default locale, a space, then the day of month
		// passed through decimalHourformat.
		return (formatWeekDay.format(forecastCal.getTime()) + " " + decimalHourformat.format(forecastCal.get(Calendar.DAY_OF_MONTH)) );
    }
    
    /**
     * Rounds halves away from zero: 2.5 gives 3, -2.5 gives ceil(-3.0) = -3, and -2.4 gives
     * ceil(-2.9) = -2.
     */
    private int roundDecimalTemperature(double decimalTemp)
    {
		int rounded;
		if (decimalTemp < 0.0)
			rounded = (int)Math.ceil(decimalTemp - 0.5);
		else
			rounded = (int)Math.floor(decimalTemp + 0.5);
		
		return rounded;
    }
    
	@Override
	protected void onHandleWork(Intent intent)
	{
		Log.d(TAG, "onHandleWork: onHandleWork");
		// Must run first, because it prepares the views and the forecast data that the next two
		// steps read.
		super.onHandleWork(intent);
		
		updateLongTermForecast();
		
		// Sends the views after the long-term slots have been filled.
		super.refreshWidget();
	}
}
