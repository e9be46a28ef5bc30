/*
 * Schedules and receives the periodic transit-data sync. setNextUpdate works out the next run time
 * from the preferences and sets an RTC_WAKEUP alarm that broadcasts back to this receiver.
 * onReceive starts TransitDataUpdateService, which runs the update and then calls setNextUpdate to
 * set the next alarm.
 */
package com.fendara.maps.file;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.widget.Toast;

public class TransitDataUpdateReceiver extends BroadcastReceiver
{

    /**
     * Does nothing unless pref_sync is on. The new alarm uses the same PendingIntent each time, so
     * it replaces any earlier one.
     */
    public void setNextUpdate(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isOn = prefs.getBoolean("pref_sync", false);
        
        if(isOn)
        {
            String timeString = prefs.getString("transit_sync_time", "3:00");
            int hour = TimePreference.getHour(timeString);
            int minute = TimePreference.getMinute(timeString);
            Time nextUpdate = new Time();
            nextUpdate.setToNow();
            String howOften = prefs.getString("how_often", "Weekly");
            if(howOften.equals("Daily"))
            {
                // Daily: if today's time has already passed, the date moves to tomorrow.
                if(nextUpdate.hour > hour || nextUpdate.hour == hour && nextUpdate.minute > minute)
                {
                    nextUpdate.monthDay += 1;
                    nextUpdate.normalize(false);
                }
            }
            else if(howOften.equals("Weekly"))
            {
                // Weekly: which_day is compared with Time.weekDay, where 0 is Sunday. For example,
                // today Tuesday (2) and target Friday (5) gives +3 days. Today Saturday (6) and
                // target Monday (1) gives 7 - 6 + 1 = 2 days. On the target day before the set
                // time, the date stays today.
                int weekDay = Integer.parseInt(prefs.getString("which_day", "0"));
                if(nextUpdate.weekDay < weekDay)
                {
                    nextUpdate.monthDay += weekDay - nextUpdate.weekDay;
                    nextUpdate.normalize(false);
                }
                else if(nextUpdate.weekDay == weekDay && (nextUpdate.hour > hour || nextUpdate.hour == hour && nextUpdate.minute > minute))
                {
                    nextUpdate.monthDay += 7;
                    nextUpdate.normalize(false);
                }
                else if(nextUpdate.weekDay > weekDay)
                {
                    nextUpdate.monthDay += 7 - nextUpdate.weekDay + weekDay;
                    nextUpdate.normalize(false);
                }
            }
            else
            {
                // Monthly: if the chosen day, or its time, has already passed, the month moves
                // forward before the day is set. normalize carries a day past the month's end into
                // the following month.
                int monthDay = Integer.parseInt(prefs.getString("which_day", "1"));
                if((nextUpdate.monthDay > monthDay) || nextUpdate.monthDay == monthDay && (nextUpdate.hour > hour || nextUpdate.hour == hour && nextUpdate.minute > minute))
                {
                    nextUpdate.month += 1;
                }
                nextUpdate.monthDay = monthDay;
                nextUpdate.normalize(false);
            }
            // Hour and minute are set after normalizing, and the seconds keep their value from
            // setToNow.
            nextUpdate.hour = hour;
            nextUpdate.minute = minute;
            
            AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            Intent i = new Intent(context, TransitDataUpdateReceiver.class);
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
            
            alarm.set(AlarmManager.RTC_WAKEUP, nextUpdate.toMillis(true), pi);
            
            Toast toast = Toast.makeText(context, "Set Update for " + nextUpdate.format("%d.%m.%Y %H:%M:%S"), Toast.LENGTH_LONG);
            toast.show();
        }
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Toast toast = Toast.makeText(context, "made it", Toast.LENGTH_LONG);
        toast.show();
        Intent i = new Intent(context, TransitDataUpdateService.class);
        context.startService(i);
    }

}
