/*
 * Schedules a daily broadcast starting at the next GMT midnight, and on each delivery posts a
 * notification leading to EnterNumberActivity. setAlarm does the scheduling; onReceive only builds
 * and posts the notification.
 */
package com.lanleria.twin.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanleria.sociallib.R;
import com.lanleria.twin.EnterNumberActivity;
import com.lanleria.twin.server.AbstractGCMIntentService;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Daily reminder to send the number, fired at the start of each GMT day.
 */
public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {
	private static final int NOTIFICATION_ID = 3;

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent notificationIntent = new Intent(context, EnterNumberActivity.class);
		// CLEAR_TOP reuses an EnterNumberActivity already in the task and finishes the screens
		// above it.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		AbstractGCMIntentService.showNotification(context, NOTIFICATION_ID, context.getString(R.string.alarmNotificationText), notificationIntent);
	}

	public static void setAlarm(Context context) {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		// Zeroing the time and adding a day gives the next GMT midnight, even at exactly 00:00. At
		// 15:30 GMT the first firing is 00:00 GMT the next day, then every 24 hours.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		// The same request code and intent give the same PendingIntent, so calling setAlarm again
		// replaces the alarm instead of adding one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmManagerBroadcastReceiver.class),
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
	}
}
