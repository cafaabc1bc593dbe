/*
 * Static helper that builds a NotificationChannel from an id, a visible name and an importance
 * level, without registering it anywhere.
 */
package be.allavik.rainwidget_lib.services;

import android.app.NotificationChannel;

public abstract class NotificationChannels
{
	public static NotificationChannel createNotificationChannel(String channelId, CharSequence channelName, int importance)
	{
		return new NotificationChannel(channelId, channelName, importance);
	}
}
