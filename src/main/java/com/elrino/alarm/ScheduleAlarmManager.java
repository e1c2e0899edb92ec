/*
 * Schedules and cancels one-shot wall-clock alarms that broadcast to ScheduleAlarmReceiver for a
 * given schedule item. The minutes-based overload turns a lead time into an absolute instant and
 * hands it to the millisecond overload, which drops non-positive or past times. Each alarm is
 * keyed by a data URI carrying the item id, and removeAlarm rebuilds that URI to find the same
 * pending broadcast.
 */
package com.elrino.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.elrino.model.ScheduleItem;

import java.util.Calendar;
import java.util.Date;

public class ScheduleAlarmManager {
	
	private static final String URI_SCHEME = "addalarm"; 

	public static void addAlarm(Context context, ScheduleItem schedule, long timeInMillis, boolean isTablet){
		if(timeInMillis > 0){
			AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE); 
			Date startTime = schedule.getStartTime();
			if(startTime != null){
				// Предупреждение: установить будильник перед временем начала мероприятия
				Date dateRinger = new Date(timeInMillis);
				Date dateNow = Calendar.getInstance().getTime();
				// Ring times already in the past are skipped, so a 15-minute reminder for an event
				// starting in 10 minutes is never set.
				if(dateRinger.after(dateNow)){
					Intent intent = new Intent(context, ScheduleAlarmReceiver.class);	
					intent.putExtra(ScheduleAlarmReceiver.EXTRA_IS_TABLET, isTablet);
					// Добавим идентификатор мероприятия в URI интента чтобы рассказать, какое мероприятие показывать
					Uri uri = Uri.fromParts(URI_SCHEME, String.valueOf(schedule.getId()), "");
					intent.setData(uri);
					// PendingIntents for different items stay distinct because intent matching
					// compares the data URI; request code 0 and the ignored extras do not separate
					// them.
					PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0); 
					// RTC does not wake a sleeping device; the broadcast is delivered at the next
					// wake after that time.
					alarmManager.set(AlarmManager.RTC, dateRinger.getTime(), pendingIntent);
				}
			}
		}
	}
	
	public static void addAlarm(Context context, ScheduleItem schedule, int minutesTillStart, boolean isTablet){
		Date startTime = schedule.getStartTime();
		if(startTime != null){
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(startTime);
			// Example: a start of 10:00 with minutesTillStart 15 gives 9:45; a negative value
			// would move the alarm after the start.
			calendar.add(Calendar.MINUTE, -minutesTillStart);       	
			addAlarm(context, schedule, calendar.getTimeInMillis(), isTablet);	
		}
	}
	
	public static void removeAlarm(Context context, ScheduleItem schedule){
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent intentToCancell = new Intent(context, ScheduleAlarmReceiver.class);
		// Добавим идентификатор мероприятия в URI интента чтобы определить, какое мероприятие показывать
		intentToCancell.setData(Uri.fromParts(URI_SCHEME, String.valueOf(schedule.getId()), ""));
        // A match needs only the same receiver class and URI, so the tablet extra can be left out
        // here.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intentToCancell, 0);
        alarmManager.cancel(pendingIntent);	
	}
}
