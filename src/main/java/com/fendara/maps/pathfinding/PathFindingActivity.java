/*
 * Screen that reads the begin and end stop ids from its launching intent, defaulting each to 0,
 * and hosts a fragment that searches for and lists the route between them.
 */
package com.fendara.maps.pathfinding;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.fendara.maps.R;

public class PathFindingActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pathfinding_activity);
		short begin = getIntent().getShortExtra("begin", (short)0);
		short end = getIntent().getShortExtra("end", (short)0);
		PathFindingFragment fragment = new PathFindingFragment();
		// The ids must be stored before the fragment is attached, because the fragment starts its
		// search when its activity is created.
		fragment.findAndDisplayPath(begin, end);
		getSupportFragmentManager().beginTransaction().
			replace(R.id.path_fragement_container, fragment).
			commit();
	}
}
