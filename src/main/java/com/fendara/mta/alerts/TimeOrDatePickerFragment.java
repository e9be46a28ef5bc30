/*
 * Dialog fragment that opens either a time picker or a date picker, seeded from a Time. The picked
 * value goes straight to the given ConfigureAlertFragment, which implements both listener
 * interfaces.
 */
package com.fendara.mta.alerts;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.text.format.Time;

import com.fendara.maps.R;

public class TimeOrDatePickerFragment extends DialogFragment {
	
	private boolean _time;
	private Time _dialogTime;
	private boolean _twentyFourHour;
	private ConfigureAlertFragment _fragment;
	
	/**
	 * Everything the dialog needs arrives here and is kept in fields that onCreateDialog reads.
	 */
	public TimeOrDatePickerFragment(ConfigureAlertFragment fragment, boolean time, Time t, boolean twentyFourHour) {
		_fragment = fragment;
		_time = time;
		_dialogTime = t;
		_twentyFourHour = twentyFourHour;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A time dialog uses 24-hour mode if the caller asked for it or the device prefers it; a
		// date dialog uses the Time's year, month and monthDay.
		return _time ? 
			new TimePickerDialog(getActivity(), R.style.TimeDateDialogTheme, _fragment, 
					_dialogTime.hour, _dialogTime.minute, _twentyFourHour || DateFormat.is24HourFormat(getActivity())) :
			new DatePickerDialog(getActivity(), _fragment, _dialogTime.year, _dialogTime.month, _dialogTime.monthDay);
	}
}
