/*
 * Schedules, cancels and handles the alert alarm. setAlarm sets a wake-up broadcast back to this
 * receiver that carries the alert's lines, and onReceive passes those lines on to
 * TransitStatusService.
 */
package com.fendara.mta.alerts;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.text.format.Time;

import java.util.List;

public class AlertReceiver extends BroadcastReceiver {

	public void setAlarm(Context context, Time time, List<String> lines)
	{
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlertReceiver.class);
        if (lines != null)
        	intent.putExtra("LINES", lines.toArray(new String[lines.size()]));
        else
        	intent.putExtra("LINES", new String[0]);
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending alarm, so at most
        // one alert alarm is pending at a time.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // RTC_WAKEUP fires at the wall-clock time and wakes the device if it is asleep.
        am.set(AlarmManager.RTC_WAKEUP, time.toMillis(false), pendingIntent);
		
        System.out.println("set intent:" + DateUtils.formatDateTime(context, time.toMillis(false) , DateUtils.FORMAT_SHOW_TIME));
	}
	
	public void disableAlarm(Context context)
	{
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlertReceiver.class);
        // Built with the same component and request code as in setAlarm, so the cancel matches
        // that alarm; extras play no part in the match.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        am.cancel(pendingIntent);
	}
	
	@Override
	public void onReceive(Context context, Intent i) {
		System.out.println("alerted");
		// Null if the extra is missing; setAlarm adds one on both of its paths.
		String[] lines = i.getStringArrayExtra("LINES");
		// Hand the alerted lines to the status service.
    	
    	Intent intent = new Intent(context, TransitStatusService.class);
    	intent.putExtra("LINES", lines);
    	context.startService(intent);
	}

	
}
