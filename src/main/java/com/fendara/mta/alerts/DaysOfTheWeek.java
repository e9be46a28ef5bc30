/*
 * Holds an on/off flag for each weekday in a seven-slot array, from Sunday at index 0 to Saturday
 * at index 6. The flags can be read and set per day, or packed into a byte and unpacked again.
 */
package com.fendara.mta.alerts;

public class DaysOfTheWeek {
	
	enum Day {
		SUNDAY,
		MONDAY,
		TUESDAY,
		WEDNESDAY, 
		THURSDAY,
		FRIDAY,
		SATURDAY,
	}
	
	/**
	 * Slot order follows the declaration order of Day.
	 */
	private boolean[] _days = new boolean[7];
	
	public static DaysOfTheWeek getDefault() {
		DaysOfTheWeek days = new DaysOfTheWeek();
		
		//just set every one to true
		for(int i = 0; i < days._days.length; i++) {
			days._days[i] = true;
		}
		return days;
	}
	
	public boolean isThisDayActive(Day day) {
		
		boolean isActive = false;
		switch (day) {
		case SUNDAY:
			isActive = _days[0];
			break;
		case MONDAY:
			isActive = _days[1];
			break;
		case TUESDAY:
			isActive = _days[2];
			break;
		case WEDNESDAY:
			isActive = _days[3];
			break;
		case THURSDAY:
			isActive = _days[4];
			break;
		case FRIDAY:
			isActive = _days[5];
			break;
		case SATURDAY:
			isActive = _days[6];
			break;
		}
		
		return isActive;
	}
	
	public void setDay(Day day, boolean isActive) {
		switch (day) {
		case SUNDAY:
			_days[0] = isActive;
			break;
		case MONDAY:
			_days[1] = isActive;
			break;
		case TUESDAY:
			_days[2] = isActive;
			break;
		case WEDNESDAY:
			_days[3] = isActive;
			break;
		case THURSDAY:
			_days[4] = isActive;
			break;
		case FRIDAY:
			_days[5] = isActive;
			break;
		case SATURDAY:
			_days[6] = isActive;
			break;
		}
	}
	
	/**
	 * Bit i holds slot i, so Sunday plus Tuesday gives 1 | 4 = 5. Saturday is the highest bit at
	 * 64, so the sign bit is never set.
	 */
	public byte toByte() {
		byte bits = 0;
		
		//the first bit is the first day, second bit second day, etc.
		byte mod = 1;
		for(boolean day : _days) {
			if (day)
				bits = (byte) (bits | mod);
			
			mod <<= 1;
		}
		
		return bits;
	}
	
	/**
	 * Reads only the low seven bits and overwrites every slot. The mask peaks at 64, so the "> 0"
	 * test never sees a negative value.
	 */
	public void fromByte(byte days) {
		byte mod = 1;
		
		for(int i = 0; i < 7; i++) {
			if ((days&mod) > 0) {
				_days[i] = true;
			} else {
				_days[i] = false;
			}
			mod <<= 1;
		}
	}
	
	/**
	 * Keeps the given array itself, and asBooleanArray hands back that same array, so outside
	 * writes change these days; it needs at least seven slots.
	 */
	public void setBooleanArray(boolean[] days) {
		_days = days;
	}
	
	public boolean[] asBooleanArray() {
		return _days;
	}
	
	
}
