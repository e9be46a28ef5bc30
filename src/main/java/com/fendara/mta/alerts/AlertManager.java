/*
 * Keeps the user's transit alerts, works out which one fires next, and schedules it with an
 * AlertReceiver alarm. Changes go through commitChanges or removeAlert, which notify registered
 * listeners. setNextAlert is separate and must be called to move the alarm after a change.
 * getAllLines gathers the distinct lines across all alerts.
 */
package com.fendara.mta.alerts;

import android.content.Context;
import android.text.format.Time;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlertManager {

	public interface OnAlertManagerChangedListener
	{
		public void onAlertChanged();
	}

	private List<OnAlertManagerChangedListener> _listeners;
	private List<TransitAlert> _alerts;

	public AlertManager(List<TransitAlert> alerts)
	{
		_listeners = new ArrayList<OnAlertManagerChangedListener>();
		// The given list is stored directly; it is what getAlerts returns and what the change
		// methods edit.
		_alerts = alerts;
	}
	
	public List<TransitAlert> getAlerts()
	{
		return _alerts;
	}
	
	/**
	 * Returns a comprehensive list of all transit lines 
	 * that are used in any of this manager's alerts.
	 */
	public List<String> getAllLines()
	{
		List<String> lines = new ArrayList<String>();
		
		for (TransitAlert alert : _alerts)
		{
			lines.addAll(alert.getLines());
		}
		
		return removeDuplicates(lines);
	}
	
	/**
	 * Sets the next alert that will go off. 
	 */
	public void setNextAlert(Context context)
	{
		AlertReceiver alarm = new AlertReceiver();
		
		TransitAlert next = getNextAlert();
		
		// With no alerts, any pending alert alarm is cancelled.
		if (next != null)
		{
			Time timeNow = new Time();
			timeNow.setToNow();
			
			
			Time alarmTime = next.getNextAlarmTime(timeNow);
			alarm.setAlarm(context, alarmTime, next.getLines());
			System.out.println("set alarm");
		}
		else
		{
			alarm.disableAlarm(context);
			System.out.println("disabled alarm");
		}
	}
	
	/**
	 * Obtains the alert that will go off next.
	 */
	public TransitAlert getNextAlert()
	{
		Time nextTime = null;
		TransitAlert next = null;
		
		Time timeNow = new Time();
		timeNow.setToNow();
		
		for (TransitAlert alert : _alerts)
		{
			Time tempNextTime = alert.getNextAlarmTime(timeNow);
			
			// Keeps the earliest time; because after() is strict, on a tie the alert met first in
			// the list wins. Returns null for an empty list.
			if (nextTime == null || nextTime.after(tempNextTime))
			{
				nextTime = tempNextTime;
				next = alert;
			}
		}
		
		return next;
	}
	
	/**
	 * Obtains the next alert time.
	 */
	public Time getNextAlertTime()
	{
		// Same selection as getNextAlert, but returns the time instead of the alert.
		Time nextTime = null;
		
		Time timeNow = new Time();
		timeNow.setToNow();
		
		for (TransitAlert alert : _alerts)
		{
			Time tempNextTime = alert.getNextAlarmTime(timeNow);
			
			if (nextTime == null || nextTime.after(tempNextTime))
			{
				nextTime = tempNextTime;
			}
		}
		
		return nextTime;
	}
	
	public void commitChanges(TransitAlert alert)
	{
		// An alert edited in place is already in the list, so it is not added again, but listeners
		// are still told.
		if (!_alerts.contains(alert))
		{
			_alerts.add(alert);
		}
		
		alertListeners();
	}
	
	public void removeAlert(TransitAlert alert)
	{
		_alerts.remove(alert);
		alertListeners();
	}
	
	public void addListener(OnAlertManagerChangedListener listener)
	{
		if (!_listeners.contains(listener))
		{
			System.out.println("listenerAdded: "+ listener.toString());
			System.out.println("added to " + hashCode());
			_listeners.add(listener);
		}
	}
	
	public void removeListener(OnAlertManagerChangedListener listener)
	{
		System.out.println("removed " + listener.toString());
		_listeners.remove(listener);
	}
	
	private void alertListeners()
	{
		System.out.println("alertListeners");
		for (OnAlertManagerChangedListener listener : _listeners)
		{
			listener.onAlertChanged();
			System.out.println("alert: " + listener.toString());
		}
	}
	
	private static List<String> removeDuplicates(List<String> list)
	{
		// Sorting brings equal strings together so one pass can drop repeats: [B, A, B] sorts to
		// [A, B, B] and yields [A, B]. The passed list is reordered in place.
		Collections.sort(list);
		
	
		List<String> noDups = new ArrayList<String>();	
		String current = null;
		for (String i : list)
		{
			if (!i.equals(current))
			{
				noDups.add(i);
				current = i;
			}	
		}
		
		return noDups;
	}
}
