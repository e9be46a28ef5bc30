/*
 * Tests of the transit map screen and of route finding on the bundled data, run with native
 * graphics so that drawn frames hold real pixels. The map test sizes the surface by hand and picks
 * two stops by tapping their screen points. It then checks that a drag, or taps near a stop's
 * name, pick nothing, and draws frames through the map's draw thread to count coloured pixels. The
 * route test opens the path screen with the two stop ids as short extras, as the map's find button
 * sends them, and checks each leg's row after the activity is recreated.
 */
package com.fendara.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fendara.Host;
import com.fendara.anywheretransit.TransitMapActivity;
import com.fendara.maps.pathfinding.PathFindingActivity;
import com.symeza.anywheretransit.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest {

	@Before
	public void setUp() throws Exception {
		Host.newProcess();
	}

	private static void tap(TransitMap map, SubwayStop stop) {
		// getPoint maps latitude and longitude to view pixels at the current zoom, so taps still
		// land on the stop after zooming.
		PointF p = map.getViewPort().getPoint(stop.getLatitude(), stop.getLongitude());
		Host.tap(map, p.x, p.y);
	}

	/**
	 * Counts the pixels whose summed RGB distance from the colour is under 40, ignoring alpha; a
	 * pixel of 0xFFEE3530 differs from 0xFFEE352E by 2 and is counted, so anti-aliased edges still
	 * add to the total.
	 */
	private static int count(Bitmap bitmap, int color) {
		int n = 0;
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				int p = bitmap.getPixel(x, y);
				int d = Math.abs((p >> 16 & 0xFF) - (color >> 16 & 0xFF)) + Math.abs((p >> 8 & 0xFF) - (color >> 8 & 0xFF)) + Math.abs((p & 0xFF) - (color & 0xFF));
				n += d < 40 ? 1 : 0;
			}
		}
		return n;
	}

	@Test
	public void mapDrawsTheDataAndPicksTwoStopsToFindARouteBetween() throws Exception {
		TransitMapActivity activity = Robolectric.buildActivity(TransitMapActivity.class).setup().get();
		// The map data loads behind a dialog, and once that dialog is hidden the stops and shapes
		// are ready.
		Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		TransitMap map = activity.findViewById(R.id.transitMap);
		map.surfaceChanged(map.getHolder(), 0, 480, 700); // the host has no surface: size it as a screen would

		activity.findViewById(R.id.find).performClick();
		// Before any stops are chosen, find starts no activity.
		assertNull(shadowOf(activity).getNextStartedActivity());

		SubwayStops stops = MapData.getInstance().getSubwayStops();
		// Each stop button first sets which end the next tap on the map will pick.
		activity.findViewById(R.id.begin_stop).performClick();
		tap(map, stops.getStop((short) 1));
		activity.findViewById(R.id.end_stop).performClick();
		tap(map, stops.getStop((short) 8));
		assertEquals("96 St", ((Button) activity.findViewById(R.id.begin_stop)).getText().toString());
		assertEquals("34 St-Hudson Yards", ((Button) activity.findViewById(R.id.end_stop)).getText().toString());
		// a drag from a stop and back picks nothing
		activity.findViewById(R.id.begin_stop).performClick();
		PointF p = map.getViewPort().getPoint(stops.getStop((short) 3).getLatitude(), stops.getStop((short) 3).getLongitude());
		long now = android.os.SystemClock.uptimeMillis();
		// Down on stop 3, a move 60 px away and back, then up where it began: the movement makes
		// this a drag, so no stop is picked even though it ends on the stop.
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, p.x + 60, p.y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_MOVE, p.x, p.y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, p.x, p.y, 0));
		assertEquals("96 St", ((Button) activity.findViewById(R.id.begin_stop)).getText().toString());

		activity.findViewById(R.id.find).performClick();
		Intent find = shadowOf(activity).getNextStartedActivity();
		assertEquals(PathFindingActivity.class.getName(), find.getComponent().getClassName());
		// The stop ids travel as short extras; a missing extra, or one of another type, would read
		// as the default 0.
		assertEquals(1, find.getShortExtra("begin", (short) 0));
		assertEquals(8, find.getShortExtra("end", (short) 0));

		// a frame of the draw thread, zoomed in as a pinch would: land, both routes in their colours, the stops
		PointF times = map.getViewPort().getPoint(40.7555f, -73.9876f);
		map.getViewPort().zoomFromPoint(times.x, times.y, 10);
		Bitmap frame = Bitmap.createBitmap(480, 700, Bitmap.Config.ARGB_8888);
		// doDraw is called directly on a bitmap canvas, so no running thread or real surface is
		// needed; the frame is also saved to target/map.png for inspection.
		map.new TransitMapDrawThread(map.getHolder()).doDraw(new Canvas(frame));
		try (FileOutputStream out = new FileOutputStream(new File("target/map.png"))) {
			frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertTrue(count(frame, 0xFFFFFFFF) > 1000);
		// EE352E is also the route_color that the stub routes.txt gives route 1.
		assertTrue(count(frame, 0xFFEE352E) > 10);
		assertTrue(count(frame, 0xFFB933AD) > 10);
		assertTrue(count(frame, 0xFF99CC00) > 10); // the chosen begin stop
		assertTrue(count(frame, 0xFF33B5E5) > 10); // and the others
		// closer in, the stops show their names; taps above a name, however many, pick nothing
		map.getViewPort().zoomFromPoint(times.x, times.y, 4);
		map.new TransitMapDrawThread(map.getHolder()).doDraw(new Canvas(frame));
		activity.findViewById(R.id.begin_stop).performClick();
		// Stop 6's screen point at the new zoom; the taps land 10 px to the right of it and 60 px
		// above it.
		PointF fifth = map.getViewPort().getPoint(stops.getStop((short) 6).getLatitude(), stops.getStop((short) 6).getLongitude());
		// Repeating the tap ten times checks that not one of the taps picks a stop.
		for (int i = 0; i < 10; i++) {
			Host.tap(map, fifth.x + 10, fifth.y - 60);
		}
		assertEquals("96 St", ((Button) activity.findViewById(R.id.begin_stop)).getText().toString());
	}

	@Test
	public void routeFindingListsEachLegWithItsTransfer() throws Exception {
		// the map screen that opens route finding has loaded the map data
		MapData.getInstance().initializeIfNeeded(org.robolectric.RuntimeEnvironment.getApplication());
		Intent intent = new Intent().putExtra("begin", (short) 1).putExtra("end", (short) 8);
		ActivityController<PathFindingActivity> controller = Robolectric.buildActivity(PathFindingActivity.class, intent).setup();
		// Waiting here makes sure the first activity has filled its list before it is recreated.
		Host.shownList(controller.get().getWindow().getDecorView());
		// turned: one list, found again
		PathFindingActivity activity = controller.recreate().get();
		ListView list = Host.shownList(activity.getWindow().getDecorView());
		// A single child means the recreated activity reused the restored fragment and did not add
		// a second one.
		assertEquals(1, ((android.view.ViewGroup) activity.findViewById(R.id.path_fragement_container)).getChildCount());
		// Three rows: the boarding stop, the transfer stop and the exit.
		assertEquals(3, list.getCount());
		// now is 8:00: each row shows when its leg's train reaches the next stop
		String[][] rows = {
				{ "96 St", "8:04 AM", "Take the 1 toward South Ferry" },
				{ "Times Sq-42 St", "8:19 AM", "Take the 7 toward 34 St-Hudson Yards" },
				{ "34 St-Hudson Yards", "8:19 AM", "Exit at 34 St-Hudson Yards" } };
		int[] views = { R.id.station_identifier, R.id.arrival_time, R.id.direction_holder };
		// Each row's three views are compared in order with its station, its time and its
		// direction.
		for (int i = 0; i < rows.length; i++) {
			for (int j = 0; j < views.length; j++) {
				assertEquals(rows[i][j], ((TextView) list.getChildAt(i).findViewById(views[j])).getText().toString());
			}
		}
	}
}
