/*
 * Tests of the map rules on freshly loaded MapData: earliest-arrival path finding with walked
 * transfers, reading trips by half hour, splitting long shapes into joined pieces, offsetting a
 * route beside a bent line, and picking the stop nearest a tap. Shapes are written in memory with
 * DataOutputStream in the layout that ShapesReader reads, so each case controls its exact points.
 * Trips for the path finder come from the trip helper, and every one of them runs in hour 8.
 */
package com.fendara.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.PointF;
import android.widget.TextView;

import com.fendara.Host;
import com.fendara.maps.file.ShapesReader;
import com.fendara.maps.file.TripFileEntry;
import com.fendara.maps.file.TripFileStop;
import com.fendara.maps.pathfinding.FullPath;
import com.fendara.maps.pathfinding.SubwayPathFinder;
import com.fendara.mta.alerts.TransitTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapRulesTest {
	private Application _app;

	@Before
	public void setUp() throws Exception {
		Host.newProcess();
		_app = RuntimeEnvironment.getApplication();
		// newProcess has cleared the MapData and SubwayPathFinder singletons, so this call loads
		// the bundled data again for every test.
		MapData.getInstance().initializeIfNeeded(_app);
	}

	/**
	 * Takes pairs of stop id and minutes past 8:00, so the varargs count must be even; trip(2, 1,
	 * 5, 3, 12) leaves stop 1 at 8:05 and reaches stop 3 at 8:12.
	 */
	private static TripFileEntry trip(int id, int... stopsAndMinutes) {
		List<TripFileStop> stops = new ArrayList<TripFileStop>();
		for (int i = 0; i < stopsAndMinutes.length; i += 2) {
			stops.add(new TripFileStop(new TransitTime(8, stopsAndMinutes[i + 1]), (short) stopsAndMinutes[i]));
		}
		return new TripFileEntry(stops, (short) id, (byte) 1, "");
	}

	/**
	 * Reduces a path to its node ids in order, so a whole route can be compared in one
	 * assertEquals.
	 */
	private static List<Short> nodes(FullPath path) {
		List<Short> ids = new ArrayList<Short>();
		for (FullPath.PathEntry entry : path.getPath()) {
			ids.add(entry.node.getId());
		}
		return ids;
	}

	@Test
	public void pathFinderTakesTheEarliestArrivalAndWalksTransfers() {
		SubwayPathFinder finder = SubwayPathFinder.getInstance();
		// a local 1-2-3 leaving 8:00, an express 1-3 leaving 8:05 that arrives first,
		// and from 30 (a transfer of 2 minutes from 3) a train to 40
		finder.generateNodesFromTrips(Arrays.asList(trip(1, 1, 0, 2, 10, 3, 20), trip(2, 1, 5, 3, 12), trip(3, 30, 15, 40, 25)));
		// With this 2-minute walk the express reaches 3 at 8:12 and 30 at 8:14, in time for the
		// 8:15 train that reaches 40 at 8:25.
		finder.getNode((short) 3).addTransfer(finder.getNode((short) 30), new TransitTime(0, 2));

		// The express leaves later (8:05) but arrives first (8:12, against the local's 8:20), so
		// the end node carries trip 2.
		FullPath path = finder.findSinglePath((short) 1, (short) 3, new TransitTime(8, 0));
		assertEquals(Arrays.asList((short) 1, (short) 3), nodes(path));
		assertEquals(2, path.getEndNode().tripId);

		path = finder.findSinglePath((short) 1, (short) 40, new TransitTime(8, 0));
		// The walk to 30 is not an entry of its own: the path is expected to read 1, 3, 40.
		assertEquals(Arrays.asList((short) 1, (short) 3, (short) 40), nodes(path));
		assertEquals(25, path.getEndNode().arrivalTime.minute);

		// too late for every train
		assertNull(finder.findSinglePath((short) 1, (short) 40, new TransitTime(8, 20)));
	}

	@Test
	public void tripReaderReadsTheTripsStartingInEachHalfHour() {
		// Asking for 7:00 returns the trips whose first stop falls in the half hour from 7:00,
		// here the four that start at 7:00, 7:05, 7:10 and 7:12.
		HashMap<Short, TripFileEntry> trips = MapData.getInstance().getTripReader().getEntries(new TransitTime(7, 0));
		assertEquals(4, trips.size());
		List<Integer> starts = new ArrayList<Integer>();
		for (TripFileEntry trip : trips.values()) {
			TransitTime start = trip.getStops().get(0).time;
			assertEquals(7, start.hour);
			starts.add(start.minute);
		}
		assertTrue(starts.containsAll(Arrays.asList(0, 5, 10, 12)));
		// 23:45, inside the day's last half hour, finds four trips as well.
		assertEquals(4, MapData.getInstance().getTripReader().getEntries(new TransitTime(23, 45)).size());
	}

	@Test
	public void shapesReaderSplitsLongShapesIntoJoinedPieces() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(1);
		out.writeByte(1); // route 1
		// 121 points follow: the 120 written by the loop plus the copy of point 10.
		out.writeShort(121);
		for (int i = 0; i < 120; i++) {
			out.writeFloat(-74f + i * 0.001f);
			out.writeFloat(40.7f);
			if (i == 10) { // a repeated point is dropped
				out.writeFloat(-74f + i * 0.001f);
				out.writeFloat(40.7f);
			}
		}
		ShapesReader reader = new ShapesReader(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		// The 120 distinct points come back as shapes of 20, 51 and 51 points, with the 20-point
		// piece returned first; 20 + 51 + 51 = 122 is two more than 120, one shared point for each
		// join.
		MapShape last = reader.getNext();
		MapShape first = reader.getNext();
		MapShape second = reader.getNext();
		// Once the pieces are read the stream is used up, and getNext returns null.
		assertNull(reader.getNext());
		assertEquals(20, last.getPoints().size());
		assertEquals(51, first.getPoints().size());
		assertEquals(51, second.getPoints().size());
		assertEquals(first.getPoints().get(50), second.getPoints().get(0));
		assertEquals("1", first.getRoutes().get(0).getName());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void offsetRoutesKeepTheirDistanceFromTheLineAtARightAngle() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(1);
		out.writeByte(1); // route 1, east then north
		out.writeShort(3);
		// Longitude and latitude pairs: a leg 0.01 east to the bend at (-73.99, 40.7), then 0.01
		// north.
		float[] points = { -74f, 40.7f, -73.99f, 40.7f, -73.99f, 40.71f };
		for (float f : points) {
			out.writeFloat(f);
		}
		MapShape shape = new ShapesReader(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))).getNext();
		float[] path = shape.getOffsetPaths(new LockedViewPort(-74.01f, 40.80f, 10000, 480, 700)).get(0).approximate(0f); // (fraction, x, y) from the end back
		// At the end the line runs north, so the whole offset shows in x; this distance is the
		// reference for the checks that follow.
		float offset = Math.abs(path[1] - points[4]);
		// the bend is as far from the east leg as from the north one
		assertEquals(offset, Math.abs(path[5] - points[3]), offset * 0.05);
		// At a right-angle bend the offset corner sits one offset from each leg: in y from the
		// east leg and in x from the north leg, each within 5%.
		assertEquals(offset, Math.abs(path[4] - points[2]), offset * 0.05);
	}

	@Test
	public void stopsAdornerPicksTheStopNearATap() {
		SubwayStops stops = MapData.getInstance().getSubwayStops();
		TextView begin = new TextView(_app);
		TextView end = new TextView(_app);
		// The adorner writes the name of the picked stop into the begin or end view.
		StopsAdorner adorner = new StopsAdorner(stops, begin, end);
		IMapViewPort viewPort = new LockedViewPort(-74.01f, 40.80f, 10000, 480, 700);
		SubwayStop columbus = stops.getStop((short) 3);
		// Stop 3's screen point in this viewport; the taps below are pixel offsets from it.
		PointF p = viewPort.getPoint(columbus.getLatitude(), columbus.getLongitude());

		adorner.chooseBegin();
		// A point 60 px to the right of stop 3 is not near any stop, so the result is -1.
		assertEquals(-1, adorner.hitCheck(p.x + 60, p.y, viewPort)); // too far from any stop
		// A point about 14 px away (10 right, 10 up) is close enough, so stop 3's id comes back
		// and, after chooseBegin, it becomes the begin stop.
		assertEquals(3, adorner.hitCheck(p.x + 10, p.y - 10, viewPort));
		assertEquals("59 St-Columbus Circle", begin.getText().toString());
		assertEquals(columbus, adorner.getBegin());
		assertNull(adorner.getEnd());
	}
}
