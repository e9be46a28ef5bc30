/*
 * Shows a dialog of checkable weekdays and hands the choice to a listener when OK is pressed. The
 * checkbox states live in a local array that each tap updates; OK builds a new DaysOfTheWeek from
 * that array, while Cancel just closes the dialog without calling the listener.
 */
package com.fendara.mta.alerts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.fendara.maps.R;

public class DaysOfTheWeekPickerFragment extends DialogFragment {
	
	public interface IDaysOfWeekChosenListener {
		public void onDaysChosen(DaysOfTheWeek days);
	}
	
	private IDaysOfWeekChosenListener _listener;
	private DaysOfTheWeek _days;
	
	public DaysOfTheWeekPickerFragment(IDaysOfWeekChosenListener listener, DaysOfTheWeek days)
	{
		_listener = listener;
		_days = days;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Work on a copy, so Cancel leaves the alert's days as they were
		final boolean[] selected = _days.asBooleanArray().clone();
		
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    builder.setTitle("Pick the Days")
	           .setMultiChoiceItems(R.array.days_of_the_week, selected,
	                      new DialogInterface.OnMultiChoiceClickListener() {
		           @Override
			       public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		        	   // which is the tapped item's index in the days array resource, so it
		        	   // indexes the same slot of selected.
		        	   selected[which] = isChecked;
			       }
	           })
	           .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		           @Override
		           public void onClick(DialogInterface dialog, int id) {
		        	   DaysOfTheWeek days = new DaysOfTheWeek();
		        	   days.setBooleanArray(selected);
		        	   // The listener gets a new object; the days passed to the constructor are
		        	   // never changed here.
		        	   _listener.onDaysChosen(days);
		           }
	           })
	           .setNegativeButton("Cancel", null);
	
	    return builder.create();
	}
}
