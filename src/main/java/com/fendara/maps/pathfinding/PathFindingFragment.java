/*
 * List screen that runs one route search in the background and shows the collapsed result. The
 * activity first hands it the stop ids, and onActivityCreated starts a task once both are set. The
 * task loads transfers and trip times, searches, and wraps the resulting steps in an adapter. Back
 * on the UI thread it then either styles the list or shows a no-route message.
 */
package com.fendara.maps.pathfinding;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.widget.ListAdapter;

import com.fendara.maps.R;
import com.fendara.mta.alerts.TransitTime;

public class PathFindingFragment extends ListFragment {

	private short _begin;
	private short _end;
	
	public PathFindingFragment() {
		// -1 marks an id that was never supplied; the search starts only when both ids are set.
		_begin = -1;
		_end = -1;
	}
	
	public void findAndDisplayPath(short begin, short end) {
		_begin = begin;
		_end = end;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setEmptyText("Finding a route");
		
		if (_begin != -1 && _end != -1) {
			PathFindTask task = new PathFindTask();
			task.execute(_begin, _end);
		}
		
	}
	
	// loads the path
	class PathFindTask extends AsyncTask<Short, Integer, ListAdapter> {

		private ProgressDialog _dialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			_dialog = new ProgressDialog(getActivity());
			_dialog.setMessage("Finding a route...");
			_dialog.setCancelable(false);
			_dialog.show();
		}
		
		@Override
		protected ListAdapter doInBackground(Short... params) {
			// Without exactly a begin and an end id the task yields null, which leads to the
			// no-route message.
			if (params.length == 2) {
				short begin = params[0];
				short end = params[1];
				
				// Transfers and trip edges must be loaded before searching, and trips are loaded
				// for the current time so the search starts from now.
				SubwayPathFinder.getInstance().initialize();
				TransitTime currentTime = TransitTime.getCurrentTime();
				System.out.println(currentTime.formatToString(true));
				SubwayPathFinder.getInstance().addTripTimes(currentTime);

				System.out.println(begin + " " + end);
				FullPath path = SubwayPathFinder.getInstance().findSinglePath(begin, end, currentTime);

				if (path != null) {
					System.out.println("time to find path " + SubwayPathFinder.getInstance().getTimeToFindPath());
					for (FullPath.PathEntry entry : path.getPath()) {
						System.out.println(entry.node.getId() + " on " + entry.tripId + " at " + entry.arrivalTime.formatToString(true));
					}

					System.out.println("penalties" + path.getEndNode().node.getPathTime().getPenalties());
					
					// Collapsing relies on the trips loaded above to look up routes and headsigns.
					return new PathAdapter(SubwayPathFinder.getInstance().collapsePath(path));
				}
				
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(ListAdapter result) {
			super.onPostExecute(result);
			_dialog.dismiss();
			if (result != null) {
				setListAdapter(result);
				getListView().setVerticalFadingEdgeEnabled(false);
				getListView().setDivider(getResources().getDrawable(R.drawable.list_divider));
				getListView().setBackgroundDrawable(getResources().getDrawable(R.drawable.background));
				getListView().setCacheColorHint(Color.TRANSPARENT);
			}
			else {
				System.out.println("no route found!");
				setEmptyText("No route found!");
				// Showing the list makes the empty text visible in place of the loading indicator.
				setListShown(true);
			}
		}

	}
}
