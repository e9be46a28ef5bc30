/*
 * Robolectric tests of the home screen, each starting from cleared statics and from the local MTA
 * server that Host starts over stubs/mta. The online test waits for the status list to fill and
 * checks the row texts, their colours and the route icons. It then clicks each button and checks
 * which activity each click started. The offline test removes the active network, so the home
 * screen shows the transit map in place of the list, and checks that a tap on the map opens the
 * full map screen.
 */
package com.fendara.anywheretransit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fendara.Host;
import com.fendara.maps.TransitMap;
import com.fendara.mta.ServiceStatusActivity;
import com.symeza.anywheretransit.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	@Before
	public void setUp() throws Exception {
		// Clears the cached singletons and sets the clock to Host.NOW, so data loaded by an
		// earlier test can't answer for this one.
		Host.newProcess();
		// Must run before any activity starts, so that its requests go through the proxy to files
		// under stubs/mta.
		Host.standIn();
	}

	@Test
	public void homeListsTheSubwayStatusAndItsButtonsOpenEachScreen() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		// shownList lays the window out at 480x800 and runs the main looper until the list has
		// child rows, so getChildAt below finds real row views.
		ListView list = Host.shownList(activity.getWindow().getDecorView());
		assertEquals(11, list.getCount());
		// ACE has DELAYS (red), 123 GOOD SERVICE (blue)
		TextView ace = list.getChildAt(3).findViewById(R.id.status);
		TextView first = list.getChildAt(0).findViewById(R.id.status);
		assertEquals("Delays", ace.getText().toString());
		assertEquals(activity.getResources().getColor(R.color.bright_red), ace.getCurrentTextColor());
		assertEquals("Good Service", first.getText().toString());
		assertEquals(activity.getResources().getColor(R.color.bright_blue), first.getCurrentTextColor());
		// one route icon a digit or letter
		assertEquals(3, ((android.widget.LinearLayout) list.getChildAt(0).findViewById(R.id.line)).getChildCount());

		int[] buttons = { R.id.transitStatusButton, R.id.transitAlertButton, R.id.transitMapButton, R.id.settingsButton };
		Class<?>[] screens = { ServiceStatusActivity.class, AlertListActivity.class, TransitMapActivity.class, SettingsActivity.class };
		// getNextStartedActivity takes each intent off the queue, so every click is checked only
		// against the activity it started; screens[i] must stay in the same order as buttons[i].
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}

		// turned: one status list again, not the old one under a new one
		activity = controller.recreate().get();
		assertEquals(11, Host.shownList(activity.getWindow().getDecorView()).getCount());
		assertEquals(1, ((android.view.ViewGroup) activity.findViewById(R.id.transitStatusFragment)).getChildCount());
	}

	@Test
	public void offlineHomeShowsTheMapAndATapOpensIt() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, a check such as NetworkHelper.checkNetworkConnection
		// returns false, which sends the home screen down its offline path.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("No data", ShadowToast.getTextOfLatestToast());
		// the fragment's view is wrapped in the support library's frame
		View map = ((android.view.ViewGroup) ((android.view.ViewGroup) activity.findViewById(R.id.transitStatusFragment)).getChildAt(0)).getChildAt(0);
		assertTrue(map instanceof TransitMap);

		// A down and an up at one point count as a tap, not a drag.
		Host.tap(map, 100, 100);
		assertEquals(TransitMapActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
