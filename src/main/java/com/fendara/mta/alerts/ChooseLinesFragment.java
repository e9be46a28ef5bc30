package com.fendara.mta.alerts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.fendara.maps.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Multi-choice dialog over R.array.line_names. On OK it reports the chosen names to the listener;
 * Cancel reports nothing.
 */
public class ChooseLinesFragment extends DialogFragment {
	
	public interface ILinesChosenListener {
		public void onLinesChosen(List<String> selectedLines);
	}
	
	private ILinesChosenListener _listener;
	private List<String> _selected;
	
	public ChooseLinesFragment(ILinesChosenListener listener, List<String> selected)
	{
		_listener = listener;
		_selected = selected;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    // Use the Builder class for convenient dialog construction
		// Work on a copy, so Cancel leaves the alert's lines as they were
		final List<String> selectedItems = new ArrayList<String>(_selected);
		
		// The same array feeds setMultiChoiceItems, so the "which" index in the click handler
		// points into this array.
		final String[] lines = getResources().getStringArray(R.array.line_names);
		boolean[] selected = new boolean[lines.length];
		Arrays.fill(selected, false);
		
		// Ticks the box for each stored line that matches a name. Stored names missing from the
		// array stay in the list but have no box.
		for (String string : selectedItems)
		{
			for (int i = 0; i < lines.length; i++)
			{
				if (lines[i].equals(string))
				{
					selected[i] = true;
				}
			}
		}
		
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    builder.setTitle("Pick the Lines")
	           .setMultiChoiceItems(R.array.line_names, selected,
	                      new DialogInterface.OnMultiChoiceClickListener() {
		           @Override
			       public void onClick(DialogInterface dialog, int which,
			                       boolean isChecked) {
			           // A box starts checked exactly when its name is already in the list, so
			           // checking it adds a name that was absent.
			           if (isChecked) {
			               // If the user checked the item, add it to the selected items
			        	   selectedItems.add(lines[which]);
		               } else if (selectedItems.contains(lines[which])) {
		                   // Else, if the item is already in the array, remove it 
		            	   selectedItems.remove(lines[which]);
		               }
			       }
	           })
	               // Set the action buttons
	           .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		           @Override
		           public void onClick(DialogInterface dialog, int id) {
			            // User clicked OK, so hand the selected lines to the listener
		        	   _listener.onLinesChosen(selectedItems);
			           
		           }
	           })
	           .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		               @Override
		               public void onClick(DialogInterface dialog, int id) {
		            	   
		            	   // Nothing is done.
		               }
	           });
	
	    return builder.create();
	}
}
