/*
 * Models one scheduled transit alert and works out when it should next fire. getNextAlarmTime
 * reads the type, time, daily window and chosen days to find the next moment at or after a given
 * time. TIMEOFDAY alerts fire once per chosen day. INTERVAL alerts step forward from _lastTime by
 * _time. The private helpers walk the calendar and test weekdays. getCopyForEditing and
 * syncAfterEditing let an editor change a copy and then push the result back.
 */
package com.fendara.mta.alerts;

import android.text.format.Time;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class TransitAlert
{
	/**
	 * Selects which branch of getNextAlarmTime and writeToString applies.
	 */
	private TransitAlertType _alertType;	
	/**
	 * For TIMEOFDAY this is the clock time to fire; for INTERVAL it is the period added to each
	 * occurrence.
	 */
	private TransitTime _time;
	/**
	 * _startTime and _endTime bound the daily window used only by INTERVAL; when start is later
	 * than end, inverted() treats the window as wrapping past midnight.
	 */
	private TransitTime _startTime;
	private TransitTime _endTime;
	private DaysOfTheWeek _days;
	private List<String> _lines;
	/**
	 * Anchor from which INTERVAL occurrences are counted; the default constructor sets it to the
	 * moment of construction.
	 */
	private Time _lastTime;
	
	
	public TransitAlert()
	{
		_alertType = TransitAlertType.TIMEOFDAY;
		_time = new TransitTime(12, 0);
		_startTime = new TransitTime(0,0);
		// 24:00 is 1440 minutes, later than any real time of day, so the default window covers the
		// whole day.
		_endTime = new TransitTime(24,0);
		_lines = new ArrayList<String>();
		_days = DaysOfTheWeek.getDefault();
		_lastTime = new Time();
		_lastTime.setToNow();
	}
	
	/**
	 * Only the lines list is duplicated; the TransitTime, DaysOfTheWeek and Time objects are
	 * shared, so change them on a copy through the setters rather than by editing their public
	 * fields.
	 */
	public TransitAlert(TransitAlert alert)
	{
		_alertType = alert._alertType;
		_time = alert._time;
		_startTime = alert._startTime;
		_endTime = alert._endTime;
		_lines = new ArrayList<String>(alert._lines);
		_days = alert._days;
		_lastTime = alert._lastTime;
	}
	
	
	public TransitAlertType getAlertType()
	{
		return _alertType;
	}
	
	public void setAlertType(TransitAlertType type)
	{
		_alertType = type;
	}
	
	public TransitTime getTime()
	{
		return _time;
	}
	
	public void setTime(TransitTime time) 
	{
		_time = time;
	}
	
	public DaysOfTheWeek getDays()
	{
		return _days;
	}
	
	public void setDays(DaysOfTheWeek days)
	{
		_days = days;
	}
	
	public TransitTime getStartTime()
	{
		return _startTime;
	}
	
	public void setStartTime(TransitTime time) 
	{
		_startTime = time;
	}
	
	public TransitTime getEndTime()
	{
		return _endTime;
	}
	
	public void setEndTime(TransitTime time) 
	{
		_endTime = time;
	}
	
	
	public List<String> getLines()
	{
		return _lines;
	}
	
	public void setLines(List<String> lines)
	{
		_lines = lines;
	}
	
	public TransitAlert getCopyForEditing()
	{
		return new TransitAlert(this);
	}
	
	/**
	 * Pulls every field back from an edited copy, again re-copying only the lines list.
	 */
	public void syncAfterEditing(TransitAlert alert)
	{
		_alertType = alert._alertType;
		_time = alert._time;
		_startTime = alert._startTime;
		_endTime = alert._endTime;
		_lines = new ArrayList<String>(alert._lines);
		_days = alert._days;
		_lastTime = alert._lastTime;
	}
	
	
	/**
	 * Returns a new Time, or null when no day is chosen or the type is SPECIFICDATE (no switch
	 * case handles it). currentTime and _lastTime are copied first because getStartOfNextChosenDay
	 * mutates its argument.
	 */
	public Time getNextAlarmTime(final Time currentTime)
	{
		Time nextTime = null;
		
		// If no days exist in our calendar, then this alert won't ever come up.  Easy...
		if (_days.toByte() == 0)
			return null;		
		
		
		switch (_alertType)
		{
			case TIMEOFDAY:
			{
				nextTime = new Time(currentTime);
				
				// First find the next day where this alert appears
				boolean startTimeAfterCurrentTime = _time.compareToTime(currentTime) > 0;
				// Example: now is 13:30 and _time is 12:00, so compareToTime gives 720 - 810 =
				// -90; today is skipped and the alert lands on the next chosen day at 12:00.
				if (startTimeAfterCurrentTime == false || dayChosen(nextTime) == false)
					nextTime = getStartOfNextChosenDay(nextTime);
				
				nextTime.hour = _time.hour;
				nextTime.minute = _time.minute;
				
				break;
			}
			
			case INTERVAL:
			{
				// First find the next day where this alert appears
				nextTime = new Time(_lastTime);
				
				// The anchor itself may fall on an unchosen day, so move it to midnight of the
				// next chosen day before stepping.
				if (dayChosen(nextTime) == false)
					nextTime = getStartOfNextChosenDay(nextTime);
				 
				// Adds the period until the result is no longer before currentTime, snapping into
				// the daily window after each step. Example: period 0:30, window 7:00-9:00, anchor
				// 8:45: 9:15 is past the end, so it jumps to the next chosen day at 7:00.
				while (nextTime.before(currentTime))
				{				
					nextTime = _time.add(nextTime);
					
					if (dayChosen(nextTime) == false)
						nextTime = getStartOfNextChosenDay(nextTime);
					
					boolean startTimeAfterCurrentTime = _startTime.compareToTime(nextTime) > 0;
					boolean dailyEndTimeBeforeCurrentTime = _endTime.compareToTime(nextTime) < 0;
					
					// Before the window opens on this day, jump to the start time. With an
					// inverted window, the jump happens only when the time is also past the end.
					if (startTimeAfterCurrentTime == true && (!inverted() || dailyEndTimeBeforeCurrentTime == true))
					{
						nextTime.minute = _startTime.minute;
						nextTime.hour = _startTime.hour;
					}
					else
					{
						if (dailyEndTimeBeforeCurrentTime == true && !inverted())
						{
							// Okay, we're somewhere outside of start and end time
							// On this day.  Just set ourselves to the beginning
							// of the next chosen day
							nextTime = getStartOfNextChosenDay(nextTime);

							nextTime.minute = _startTime.minute;
							nextTime.hour = _startTime.hour;
						}
						
					}
					
				}
				break;
			}
		}
		
		// For TIMEOFDAY, seconds keep the value carried over from currentTime.
		return nextTime;
	}
	
	/**
	 * Produces text such as {TOD Time=12:00 Start=0:00 End=24:00 Days=N Lines=[A,B]}, where N is
	 * the byte form of the chosen days.
	 */
	public String writeToString()
	{
		StringBuilder builder = new StringBuilder();
		
		switch(_alertType)
		{
			case TIMEOFDAY:
			{
				builder.append("{TOD");
				break;
			}
			case INTERVAL:
			{
				builder.append("{Interval");
				break;
			}
		}

		builder.append(String.format(" Time=%d:%02d", _time.hour, _time.minute));
		builder.append(String.format(" Start=%d:%02d", _startTime.hour, _startTime.minute));
		builder.append(String.format(" End=%d:%02d", _endTime.hour, _endTime.minute));
		builder.append(String.format(" Days=%d", _days.toByte()));
		builder.append(" Lines=[");
		for (int i = 0; i < _lines.size(); i++)
		{
			builder.append(_lines.get(i));
			if (i < _lines.size() - 1)
				builder.append(",");
		}
		builder.append("]}");
		
		return builder.toString();
	}
	
	
	public void writeToStream(OutputStream stream) throws IOException
	{
		// A new ObjectOutputStream writes its own stream header on each call, so the output is
		// binary. The hours and minutes go out as four-byte ints, and the text as two-byte chars.
		// The type and days are not written.
		ObjectOutputStream outStream = new ObjectOutputStream(stream);
		
		outStream.writeChars("{Alert Time=\"");
		outStream.writeInt(_time.hour);
		outStream.writeChars(":");
		outStream.writeInt(_time.minute);
		outStream.writeChars("\" Start=\"");
		outStream.writeInt(_startTime.hour);
		outStream.writeChars(":");
		outStream.writeInt(_startTime.minute);
		outStream.writeChars("\" End=\"");
		outStream.writeInt(_endTime.hour);
		outStream.writeChars(":");
		outStream.writeInt(_endTime.minute);
		outStream.writeChars("\" Lines=[");
		
		for (int i = 0, j = 1; i < _lines.size(); i++, j++)
		{
			outStream.writeChars(_lines.get(i));
			if (j < _lines.size())
				outStream.writeChars(",");
		}
		outStream.writeChars("]}");
		// Flushes but does not close, so the caller keeps ownership of the underlying stream.
		outStream.flush();
	}
	
	private boolean inverted()
	{
		// True for an overnight window such as 22:00 to 02:00, since 1320 > 120 minutes.
		return _startTime.compare(_endTime) > 0;
	}
	
	/**
	 * Moves the given Time forward in place by at least one day, up to a chosen weekday at
	 * midnight. It loops forever if no day is chosen, which getNextAlarmTime rules out with its
	 * toByte() == 0 check.
	 */
	private Time getStartOfNextChosenDay(Time time)
	{
		do
		{
			time.monthDay++;
			// Rolls the incremented monthDay over into the next month or year and recomputes
			// weekDay, which dayChosen reads.
			time.normalize(false);
		}
		while(dayChosen(time) == false);
		
		// The time of day on the next day must be midnight if we're starting 
		// at the next day
		time.hour = 0;
		time.minute = 0;
		
		return time;
	}
	
	private boolean dayChosen(Time time)
	{
		// Time.weekDay counts from Sunday as 0, so this indexing relies on the Day constants being
		// declared in that same order.
		return _days.isThisDayActive(DaysOfTheWeek.Day.values()[time.weekDay]);
	}
}
