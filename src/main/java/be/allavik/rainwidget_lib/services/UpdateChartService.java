/*
 * Update job that passes false and ConfigWidgetActivity to the base class. It lets the base
 * process each work intent and then redraws the widget, with no long-term forecast step.
 */
package be.allavik.rainwidget_lib.services;

import android.content.Intent;
import android.util.Log;

import be.allavik.rainwidget_lib.ui.ConfigWidgetActivity;

public class UpdateChartService extends UpdateChartServiceBase
{
	private static final String TAG = "UpdateChartService";
	
	public UpdateChartService()
	{
		super(false, ConfigWidgetActivity.class);
		
		Log.d(TAG, "Constructor");
	}

		  
	@Override
	protected void onHandleWork(Intent intent)
	{
		super.onHandleWork(intent);
		
		// Runs only after the base has handled the intent, so the redraw uses whatever state that
		// handling set.
		super.refreshWidget();
	}

}
