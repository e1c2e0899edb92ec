/*
 * Handles the alarm broadcasts set by ScheduleAlarmManager. It reads the schedule id back out of
 * the intent's data URI, loads that item from the local schedule store and posts a notification
 * for it. The notification shows the time range, title and person, is stamped with the event start
 * time, and opens StartActivity when tapped. Its notification id is the schedule id, so a repeated
 * alarm for one item replaces the earlier notification instead of adding another.
 */
package com.elrino.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.elrino.R;
import com.elrino.activity.StartActivity;
import com.elrino.cache.dao.SchedulesDao;
import com.elrino.model.ScheduleItem;

import java.util.Date;

public class ScheduleAlarmReceiver extends BroadcastReceiver {
	
	/**
	 * Extras key under which the sender stores the tablet flag; it is read here and passed on to
	 * showNotification.
	 */
	public static String EXTRA_IS_TABLET = "isTablet";

	@Override
	public void onReceive(Context context, Intent intent) {
		// All three must be present, so an intent without extras is ignored even though only the
		// URI is needed to find the item.
		if(intent != null && intent.getExtras() != null && intent.getData() != null){
			Uri uri = intent.getData();
			Bundle bundle = intent.getExtras();
			boolean isTablet = bundle.getBoolean(EXTRA_IS_TABLET);
			long scheduleId = -1;
			
			// Определение идентификатора мероприятия о необходимости показа которого мы были уведомлены
			try{
				// For a URI built from scheme addalarm, part "42" and an empty fragment, the
				// scheme-specific part is "42"; non-numeric text leaves scheduleId at -1.
				scheduleId = Integer.parseInt(uri.getEncodedSchemeSpecificPart());
			} catch(NumberFormatException ex) {
				ex.printStackTrace();
			}
			
			// Zero, negative ids and the -1 left by a failed parse produce no notification.
			if(scheduleId > 0){
				ScheduleItem schedule = SchedulesDao.loadSchedule(scheduleId);
				// Показать уведомление о мероприятии
				showNotification(context, schedule, isTablet);			
			}
		}
	}
	
	private void showNotification(Context context, ScheduleItem schedule, boolean isTablet){
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Joined as "start - end" from the item's short time strings and used both as the
		// collapsed text and as a line of the expanded view.
		String time = schedule.getShortStartTimeStr() + " - " + schedule.getShortEndTimeStr();
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setContentTitle(schedule.getTitle());
		builder.setContentText(time);
		
		// Построение блока развертывания
		NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle(); 
		// The expanded inbox view gets six lines: title, person, time range, then three empty
		// lines.
		String[] events = { schedule.getTitle(), schedule.getPersonName(), time, "", "", "" }; 
		inboxStyle.setBigContentTitle(schedule.getTitle());
		for (int i=0; i < events.length; i++) { 			
			inboxStyle.addLine(events[i]); 
		} 
		builder.setStyle(inboxStyle);
		
		// Время уведомления - время начала мероприятия
		Date startTime = schedule.getStartTime();
		if(startTime != null){
			builder.setWhen(startTime.getTime());	
		}
		// Установка опций вызова
		builder.setDefaults(Notification.DEFAULT_ALL); 
		// Закрыть уведомление после нажатия на него
		builder.setAutoCancel(true);
		
		// Intent для запуска главной Activity по нажатию на уведомление 
    	Intent intentToFire = new Intent(context, StartActivity.class);	
		// Request code 0 with no data or extras means every such notification shares one
		// PendingIntent to StartActivity.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentToFire, 0);
		builder.setContentIntent(pendingIntent);
		    
		// The long id is narrowed to int, so ids beyond the int range wrap to a different
		// notification id.
		notificationManager.notify((int)schedule.getId(), builder.build());		
	}
}
