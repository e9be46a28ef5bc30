/*
 * Runs one status check per incoming intent on the IntentService worker thread. onHandleIntent
 * loads the AlertManager, then starts a TransitStatusUpdater with this service as its listener.
 * modelUpdated relies on the _intent and _manager fields set by that earlier call. It checks the
 * requested lines, posts one notification for any line not in good service, optionally plays a
 * ringtone, and always asks the manager to schedule the next alert.
 */
package com.fendara.mta.alerts;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.fendara.androidcore.data.ResourceCache;
import com.fendara.androidcore.data.ResourceLink;
import com.fendara.maps.R;
import com.fendara.mta.LineStatus;
import com.fendara.mta.ServiceStatusActivity;
import com.fendara.mta.TransitStatusModel;
import com.fendara.mta.TransitStatusModelUpdateListener;
import com.fendara.mta.TransitStatusUpdater;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TransitStatusService extends IntentService implements TransitStatusModelUpdateListener
{
	private TransitStatusModel _model;
	private AlertManager _manager;
	private Intent _intent;   
	
	public TransitStatusService()
	{
		super("Transit Alert Service");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		System.out.println("here");
		_intent = intent;
		ResourceCache cache = ResourceCache.getResourceCache(getApplicationContext());
		
		ResourceLink<AlertManager> link = cache.getResource(0, AlertManagerLoader.class);
		// _manager is set only when the load succeeds; otherwise no update is started and
		// modelUpdated is never reached through this call.
		if (link.waitOnLoaded())
			_manager = link.getResource();
		
		if (_manager != null)
		{
			TransitStatusModel model = new TransitStatusModel();
	        TransitStatusUpdater updater = new TransitStatusUpdater(this);
	        updater.execute(model);
		}
	}

	/**
	 * Keeps the first occurrence of each status in its original order. contains uses
	 * LineStatus.equals and scans the whole result, so the cost grows with the square of the list
	 * length.
	 */
	private static List<LineStatus> removeDuplicates(List<LineStatus> list) 
	{            
		// Store unique items in result.
		List<LineStatus> result = new ArrayList<LineStatus>();
		for (LineStatus item : list)
		{   
			// Add the item only if it is not already in the result.
			if (!result.contains(item))
			{
				result.add(item);
			}
		}
		
		return result;
	}
	
	@Override
	public void modelUpdated(TransitStatusModel model)
	{
		// The "LINES" extra narrows the check to specific lines; without it, every line used by
		// any alert is checked.
		String linesToCheckFromIntent[] = _intent.getStringArrayExtra("LINES");
		
		List<String> linesToCheck = new ArrayList<String>();
		
		if (linesToCheckFromIntent != null)
		{
			linesToCheck = Arrays.asList(linesToCheckFromIntent);
		}
		else
		{
			linesToCheck = _manager.getAllLines();
		}
		
		List<LineStatus> linesWithProblems = new ArrayList<LineStatus>();
		
		// See if the lines we want to know about are down.
		for (String line : linesToCheck)
		{
			LineStatus status = model.getStatus(line);
			// The match ignores case, so "Good Service" also counts as healthy.
			if (status.getStatus().equalsIgnoreCase("GOOD SERVICE") == false)
				linesWithProblems.add(status);
		}
		
		// Nuke duplicates
		linesWithProblems = removeDuplicates(linesWithProblems);

		// Only notify when there are problems.
		if (linesWithProblems.size() > 0)
		{
	        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);        
	        
			int icon = R.drawable.ic_status_alert_2;
			StringBuilder tickerText = new StringBuilder();
			
			if (linesWithProblems.size() > 1)
				tickerText.append("Status Alert: Problems with the ");
			else
				tickerText.append("Status Alert: Problem with the ");
			
			int i = 0;
			for(LineStatus status : linesWithProblems)
			{
				// Joins the line names with commas, e.g. lines A and C give "Status Alert:
				// Problems with the A, C lines".
				tickerText.append(status.getLine());
				i++;
				if (i < linesWithProblems.size())
				{
					tickerText.append(", ");
				}
			}
			
			if (linesWithProblems.size() > 1)
				tickerText.append(" lines");
			else
				tickerText.append(" line");
			
			long when = System.currentTimeMillis();
	
			Notification notification = new Notification(icon, tickerText, when);
			
			// Auto-cancel clears the notification when it is tapped. The LED blinks one second on
			// and three seconds off.
			notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
	        notification.ledARGB = Color.MAGENTA;
	        notification.ledOnMS = 1000;
	        notification.ledOffMS = 3000;        
						
	        Context context = getApplicationContext();
	        CharSequence contentTitle = "Service Alert!";
			
	        Intent notificationIntent = new Intent(this, ServiceStatusActivity.class);
	        
	        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
	
	        notification.setLatestEventInfo(context, contentTitle, tickerText, contentIntent);
	        // The fixed id 1 means each new status notification replaces the previous one instead
	        // of stacking.
	        notificationManager.notify(1, notification);
	        		
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
			// Playing a sound defaults to on, and the ringtone defaults to the system's default
			// notification sound.
			boolean doRingTone = preferences.getBoolean("play_ringtone", true);
			
			if (doRingTone)
			{			
				String ringtone = preferences.getString("ringtone", Settings.System.DEFAULT_NOTIFICATION_URI.toString());
				
				Uri ringUri = Uri.parse(ringtone);
				
				Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), ringUri);
	
				r.play();
			}
		
		}
		
		// Runs whether or not problems were found, so the alarm chain continues after every check.
		_manager.setNextAlert(getApplicationContext());
	}
}
