/*
 * Schedules and cancels alarms that fire AlarmReceiver before a favourited program starts.
 * setNotificationForFavourite derives the trigger time from the program's start and the user's
 * alert offset. setAlarm registers a broadcast PendingIntent keyed by the program id, so
 * removeNotificationForFavourite can cancel it with a matching one.
 */
package com.milator.bl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.format.DateUtils;

import com.milator.bo.Day;
import com.milator.bo.Program;
import com.milator.receiver.AlarmReceiver;

import java.util.Calendar;

import timber.log.Timber;

public class NotificationManager {
	private static NotificationManager instance;
	private Context context;
	private AlarmManager alarmManager;

	/**
	 * Lazily created and not synchronized. The first caller's context is kept for the singleton's
	 * lifetime, and later contexts are ignored.
	 */
	public static NotificationManager getInstance(Context context) {
		if (instance == null) instance = new NotificationManager(context);
		return instance;
	}

	private NotificationManager(Context context) {
		this.context = context;
		alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
	}

	public void setNotificationForFavourite(Program program, Day day, boolean executeImmediately) {
		final Calendar programTime = program.getStartTime(day.getDayCalendar());
		final long millisecondsBeforeOffset = PrefManager.getInstance().getFavouritesAlertTime();
		// Example: a 10:00 start with a 15-minute offset gives a 09:45 trigger. An offset of 0
		// schedules nothing.
		final long trigger = programTime.getTimeInMillis() - millisecondsBeforeOffset;

		if (millisecondsBeforeOffset != 0) {
			// A future trigger gets a normal alarm. A past trigger gets an alarm two seconds from
			// now only when executeImmediately is set and the program has not started yet.
			if (trigger > System.currentTimeMillis()) {
				setAlarm(program, trigger, false);
			} else if (executeImmediately && trigger < System.currentTimeMillis()
				&& programTime.getTimeInMillis() > System.currentTimeMillis()) {
				// alert time already passed but the program has not started yet
				setAlarm(program, System.currentTimeMillis() + 2 * DateUtils.SECOND_IN_MILLIS, true);
			}
		}
	}

	private void setAlarm(Program program, long when, boolean executeImmediately) {
		final Intent intentAlarm = AlarmReceiver.getIntent(context, program.getId(), executeImmediately);
		// The request code is the program id, so scheduling the same program again replaces its
		// pending alarm instead of adding a second one.
		final PendingIntent pendingIntent = PendingIntent.getBroadcast(
			context,
			program.getId(),
			intentAlarm,
			PendingIntent.FLAG_UPDATE_CURRENT);

		// From API 23 the alarm is exact even in Doze, from API 19 it is exact, and below that
		// plain set() is used.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, when,
				pendingIntent);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, when,
				pendingIntent);
		} else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, when,
				pendingIntent);
		}
		Timber.d("alarm set for program id %d", program.getId());
	}

	public void removeNotificationForFavourite(Program program) {
		// AlarmManager.cancel matches PendingIntents by request code and Intent.filterEquals,
		// which ignores extras, so this bare intent is compared with the one setAlarm registered.
		final Intent intentAlarm = new Intent(context, AlarmReceiver.class);
		alarmManager.cancel(PendingIntent.getBroadcast(
			context,
			program.getId(),
			intentAlarm,
			PendingIntent.FLAG_UPDATE_CURRENT));
		Timber.d("alarm canceled for program id %d", program.getId());
	}

}
