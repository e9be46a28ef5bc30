/*
 * Lists the legs of a found route in a list view, one row per entry, showing the entry's stop
 * name, its formatted time and a direction line.
 */
package com.fendara.maps.pathfinding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fendara.maps.R;

/**
 * One row a leg of a found route: where to board which route toward which
 * headsign, and the exit as the last row.
 */
public class PathAdapter extends BaseAdapter {

	private DisplayPathEntry[] _entries;
	
	public PathAdapter(DisplayPathEntry[] entries) {
		_entries = entries;
	}
	
	@Override
	public int getCount() {
		return _entries.length;
	}

	@Override
	public Object getItem(int position) {
		return _entries[position];
	}

	@Override
	public long getItemId(int position) {
		return _entries[position].getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		Context context = parent.getContext();
		// A recycled row is reused only when its id is path_entry; any other view is replaced by a
		// freshly inflated row.
		if (row == null || row.getId() != R.id.path_entry) {
			row = LayoutInflater.from(context).inflate(R.layout.path_entry, parent, false);
		}
		
		DisplaySubwayEntry entry = (DisplaySubwayEntry)_entries[position];
		((TextView)row.findViewById(R.id.station_identifier)).setText(entry.stopName);
		((TextView)row.findViewById(R.id.arrival_time)).setText(entry.time.formatToString(true));
		
		String direction;
		// Every row but the last says which route to take toward which headsign, and the last says
		// where to exit, so with three entries rows 0 and 1 say take and row 2 says exit.
		if (position < _entries.length - 1) {
			direction = context.getString(R.string.subway_take) + " " + entry.routeName + " "
					+ context.getString(R.string.subway_toward) + " " + entry.headsign;
		} else {
			direction = context.getString(R.string.subway_exit) + " " + entry.stopName;
		}
		((TextView)row.findViewById(R.id.direction_holder)).setText(direction);
		
		return row;
	}
}
