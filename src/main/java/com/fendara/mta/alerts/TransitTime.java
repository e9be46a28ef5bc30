/*
 * Holds an hour and minute of the day with arithmetic that wraps at 24 hours. All operations
 * convert to total minutes first. Values can be packed into a 16-bit integer, with the hour in the
 * high byte and the minute in the low byte. The class also compares against android Time, parses
 * "h:mm" text and formats for display.
 */
package com.fendara.mta.alerts;

import android.text.format.Time;

// Encapsulates 24-hour Day Time

public class TransitTime
{
	public int minute;
	public int hour;
	
	/**
	 * Unpacks the form produced by toInteger, e.g. 0x0E1E gives hour 0x0E = 14 and minute 0x1E =
	 * 30.
	 */
	public TransitTime(int time)
	{
		minute = (time & 0x00FF);
		hour = (time & 0xFF00) >> 8;
	}
	
	public TransitTime(int hour, int minute)
	{
		this.hour = hour;
		this.minute = minute;
	}
	
	public static TransitTime getCurrentTime()
	{
		Time time = new Time();
		time.set(System.currentTimeMillis());
		
		return new TransitTime(time.hour, time.minute);
	}
	
	/**
	 * Wraps past midnight: 23:30 + 1:00 = 1470 minutes, which gives 0:30.
	 */
	public TransitTime add(TransitTime time)
	{
		int min = minute + hour * 60;
		min += time.minute + time.hour * 60;
		
		final int minute = min % 60;
		final int hour = (min / 60) % 24;

		return new TransitTime(hour, minute);
	}
	
	/**
	 * Returns a new Time; normalizing after each field rolls overflow into the date, so 23:50 plus
	 * 0:20 reaches 00:10 on the next day.
	 */
	public Time add(Time time)
	{
		Time retTime = new Time(time);
		retTime.hour += hour;
		retTime.normalize(false);
		
		retTime.minute += minute;
		retTime.normalize(false);
		
		return retTime;
	}

	/**
	 * Wraps once below zero: 1:00 - 2:00 = -60 minutes, plus 1440, gives 23:00.
	 */
	public TransitTime subtract(TransitTime time)
	{
		int min = minute + hour * 60;
		min -= (time.minute + time.hour * 60);
		
		if (min < 0)
			min += 24*60;
		
		final int minute = min % 60;
		final int hour = (min / 60) % 24;

		return new TransitTime(hour, minute);
	}
	
	/**
	 * Example: 0:30 times 3 = 90 minutes, giving 1:30. Products past a day wrap modulo 24 hours.
	 */
	public TransitTime multiply(int multiplier)
	{
		int min = minute + hour * 60;
		min *= multiplier;
		
		if (min < 0)
			min += 24*60;
		
		final int minute = min % 60;
		final int hour = (min / 60) % 24;

		return new TransitTime(hour, minute);
	}
	
	
	/**
	 * Returns the signed difference in minutes, ignoring the date and seconds of the Time; a
	 * positive value means this time of day is later.
	 */
	public int compareToTime(Time time)
	{
		int min = minute + hour * 60;
		int tMin = time.minute + time.hour * 60;
		
		return min - tMin;
	}
	
	public int compare(TransitTime time)
	{
		int min = minute + hour * 60;
		int tMin = time.minute + time.hour * 60;
		
		return min - tMin;
	}
	
	/**
	 * The hour is taken modulo 24, so "25:10" gives 1:10. The minute is not range-checked, and
	 * non-numeric parts make Integer.parseInt throw NumberFormatException.
	 */
	public static TransitTime getTimeFromString(String time)
	{
		String timeComponent[] = time.split(":");
		int hour = Integer.parseInt(timeComponent[0]) % 24;
		int minute = Integer.parseInt(timeComponent[1]);
		
		return new TransitTime(hour, minute);
	}
	
	public short toInteger()
	{
		return (short)(minute | (hour << 8));
	}
	
	/**
	 * The 12-hour form maps 0 to 12 AM and 13:05 to "1:05 PM". The other form prints the raw
	 * 24-hour values.
	 */
	public String formatToString(boolean withAMPM)
	{
		String time = null;
		
		if (withAMPM)
		{
			if (hour == 0)
				time = String.format("12:%1$02d AM", minute);
			else if (hour == 12)
				time = String.format("12:%1$02d PM", minute);
			else if (hour > 12)
				time = String.format("%1$d:%2$02d PM", hour-12, minute);
			else
				time = String.format("%1$d:%2$02d AM", hour, minute);
		}
		else
		{
			time = String.format("%1$d:%2$02d", hour, minute);
		}

		return time;
	}

}
