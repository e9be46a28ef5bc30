/*
 * Tests of the data-update path: the settings screen and the values it stores, the receiver that
 * schedules the next update alarm, the service that fetches and processes a GTFS feed, and the
 * parts it uses, namely the GTFS reader, the file merge sort and the unzipper. The
 * scheduled-update test serves a changed copy of the stub feed and runs the service in the test
 * thread. It then clears the statics and reloads MapData to check that the new stops and trips are
 * used. Alarm times are read back from Robolectric's alarm manager as a weekday, a day of the
 * month and a time, and are counted from Host.NOW, a Wednesday at 8:00.
 */
package com.fendara.maps.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import com.fendara.Host;
import com.fendara.anywheretransit.SettingsActivity;
import com.fendara.maps.MapData;
import com.fendara.maps.SubwayStops;
import com.fendara.mta.alerts.TransitTime;
import com.fendara.mta.schedule.GTFSItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataUpdateTest {
	private Application _app;
	private SharedPreferences _prefs;

	@Before
	public void setUp() throws Exception {
		// newProcess sets the clock to Host.NOW, and every alarm time below is counted from it.
		Host.newProcess();
		_app = RuntimeEnvironment.getApplication();
		_prefs = PreferenceManager.getDefaultSharedPreferences(_app);
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) _app.getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * Depth-first search for the first view of the given type, the view itself included; returns
	 * null when there is none.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Clicks the preference at the given position and runs the main looper so that its dialog
	 * shows, then returns the newest dialog.
	 */
	private static Dialog open(ListView list, int position) {
		list.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	@SuppressWarnings("deprecation")
	@Test
	public void settingsShowAndStoreEachChoice() {
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ListView list = activity.getListView();
		// Six preferences, in this order: sync, its time, how often, which day, ringtone on or
		// off, and the ringtone itself.
		assertEquals(6, list.getCount());
		// Before anything is stored, the summary reads 3:00.
		assertEquals("3:00", activity.findPreference("transit_sync_time").getSummary().toString());

		// A click on the check-box row turns pref_sync on and stores it straight away.
		list.performItemClick(null, 0, 0);
		assertTrue(_prefs.getBoolean("pref_sync", false));

		Dialog time = open(list, 1);
		TimePicker picker = find(time.getWindow().getDecorView(), TimePicker.class);
		// The time is stored as H:mm text with no leading zero on the hour, as 6:45 and 3:00 show.
		picker.setCurrentHour(6);
		picker.setCurrentMinute(45);
		Host.ok(time);
		assertEquals("6:45", _prefs.getString("transit_sync_time", null));
		assertEquals("6:45", activity.findPreference("transit_sync_time").getSummary().toString());

		Dialog often = open(list, 2);
		((AlertDialog) often).getListView().performItemClick(null, 0, 0);
		// The list dialog hands the choice on through the main looper; its first entry is Daily.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Daily", _prefs.getString("how_often", null));

		Dialog day = open(list, 3);
		// which_day keeps the typed text as a string, the same form that nextUpdate below stores
		// for the receiver.
		find(day.getWindow().getDecorView(), EditText.class).setText("5");
		Host.ok(day);
		assertEquals("5", _prefs.getString("which_day", null));

		list.performItemClick(null, 4, 4);
		assertEquals(false, _prefs.getBoolean("play_ringtone", true));
		// The second click turns play_ringtone back on; the sixth row then opens the system
		// ringtone picker for a result.
		list.performItemClick(null, 4, 4);
		list.performItemClick(null, 5, 5);
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void scheduledUpdateDownloadsProcessesAndUsesTheNewData() throws Exception {
		// the stand-in serves a feed with one more station than the bundled one
		File feed = Files.createTempDirectory("mta").toFile();
		// The same relative path as under stubs/mta, so setRoot(feed) below serves these copies in
		// its place.
		File gtfs = new File(feed, "developers/data/nyct/subway/google_transit");
		gtfs.mkdirs();
		for (File f : new File("stubs/mta/developers/data/nyct/subway/google_transit").listFiles()) {
			Files.copy(f.toPath(), new File(gtfs, f.getName()).toPath());
		}
		// Appends a stop row named Court Sq to the copied stops.txt.
		Files.write(new File(gtfs, "stops.txt").toPath(), "719,Court Sq,40.747023,-73.945264,1,\n".getBytes(), StandardOpenOption.APPEND);
		// and no trains from 1:00 to 5:00 nor after 23:00 (a trip's id ends in its start)
		List<String> stopTimes = new ArrayList<String>();
		for (String line : Files.readAllLines(new File(gtfs, "stop_times.txt").toPath())) {
			// Characters 4 to 7 of a trip id such as 1_S_0610L hold its start as HHMM, here 0610;
			// the header line is kept by the startsWith check.
			String start = line.substring(4, 8);
			// && binds tighter than ||, so a row stays when it starts before 0100, or from 0500 up
			// to but not including 2300; rows from 0100 to 0459 and from 2300 on are dropped.
			if (line.startsWith("trip_id") || start.compareTo("0100") < 0 || start.compareTo("0500") >= 0 && start.compareTo("2300") < 0) {
				stopTimes.add(line);
			}
		}
		// and one train at 6:10 that calls 130 times
		for (int i = 0; i < 130; i++) {
			// Row i calls at hour 6 + (10 + i) / 60 and minute (10 + i) % 60: i = 0 gives 06:10, i
			// = 50 gives 07:00 and i = 129 gives 08:19; the stops alternate between 120S and 123S,
			// and the sequence runs from 1 to 130.
			stopTimes.add(String.format("1_S_0610L,%2$02d:%3$02d:00,%2$02d:%3$02d:00,%1$s,%4$d", i % 2 == 0 ? "120S" : "123S", 6 + (10 + i) / 60, (10 + i) % 60, i + 1));
		}
		// Adds the trips.txt row that the 130 stop times belong to.
		Files.write(new File(gtfs, "trips.txt").toPath(), "1,WKD,1_S_0610L,South Ferry,1,1..S\n".getBytes(), StandardOpenOption.APPEND);
		Files.write(new File(gtfs, "stop_times.txt").toPath(), stopTimes);
		// standIn resets the root to stubs/mta, so setRoot has to come after it.
		Host.standIn().setRoot(feed);

		_prefs.edit().putBoolean("pref_sync", true).putString("transit_sync_time", "4:30").putString("how_often", "Daily").commit();
		// The receiver is called directly, and the test expects it to start the update service.
		new TransitDataUpdateReceiver().onReceive(_app, new Intent(_app, TransitDataUpdateReceiver.class));
		Intent started = shadowOf(_app).getNextStartedService();
		assertEquals(TransitDataUpdateService.class.getName(), started.getComponent().getClassName());
		TransitDataUpdateService service = Robolectric.buildService(TransitDataUpdateService.class, started).create().get();
		// onHandleIntent runs in this thread, so fetching and processing are finished when it
		// returns, and the next alarm has been set.
		service.onHandleIntent(started);

		// Daily at 4:30: that time has passed by 8:00, so the alarm falls on the next day.
		assertEquals("Thu 10 04:30", nextAlarm()); // now is Wednesday 9 December, 8:00

		// the app's next start unpacks and uses it
		Host.newProcess();
		// After newProcess the MapData singleton is new, so initializeIfNeeded loads from the
		// updated files.
		MapData data = MapData.getInstance();
		data.initializeIfNeeded(_app);
		SubwayStops stops = data.getSubwayStops();
		// The appended stop reads back as stop 9, and stop 1 keeps its name.
		assertEquals("Court Sq", stops.getStop((short) 9).getName());
		assertEquals("96 St", stops.getStop((short) 1).getName());
		assertEquals(2, data.getSubwayRoutes().getRoutes().size());
		assertEquals(2, data.getShapes().size());
		assertEquals(4, data.getTripReader().getEntries(new TransitTime(12, 0)).size());
		// After the filtering, no trips are left starting in the 2:00 or the 23:00 half hour.
		assertEquals(0, data.getTripReader().getEntries(new TransitTime(2, 0)).size());
		assertEquals(0, data.getTripReader().getEntries(new TransitTime(23, 15)).size());
		java.util.Collection<TripFileEntry> five = data.getTripReader().getEntries(new TransitTime(5, 0)).values();
		// The 5:00 half hour keeps four trips, and every one of them starts in hour 5, since 0500
		// passes the filter.
		assertEquals(4, five.size());
		for (TripFileEntry trip : five) {
			assertEquals(5, trip.getStops().get(0).time.hour);
		}
		assertEquals(4, data.getTripReader().getEntries(new TransitTime(22, 30)).size());
		int longest = 0;
		// The 6:10 trip falls in the 6:00 half hour, and all 130 of its stops must be read back.
		for (TripFileEntry trip : data.getTripReader().getEntries(new TransitTime(6, 0)).values()) {
			longest = Math.max(longest, trip.getStops().size());
		}
		assertEquals(130, longest);
	}

	@Test
	public void noUpdateIsScheduledWithSyncOff() {
		// pref_sync was never set, so no alarm is scheduled.
		new TransitDataUpdateReceiver().setNextUpdate(_app);
		assertNull(alarms().peekNextScheduledAlarm());
	}

	private String nextAlarm() {
		// getNextScheduledAlarm takes the alarm off Robolectric's list, so each call reads the
		// alarm set since the previous call; the time is formatted in the default zone, as
		// Host.NOW is.
		return new java.text.SimpleDateFormat("EEE d HH:mm", java.util.Locale.US).format(alarms().getNextScheduledAlarm().triggerAtTime);
	}

	private String nextUpdate(String howOften, String day, String time) {
		// commit() writes synchronously, so setNextUpdate reads these values.
		_prefs.edit().putBoolean("pref_sync", true).putString("how_often", howOften).putString("which_day", day).putString("transit_sync_time", time).commit();
		new TransitDataUpdateReceiver().setNextUpdate(_app);
		return nextAlarm();
	}

	@Test
	public void nextUpdateFallsOnTheChosenDayOfTheWeekOrMonth() {
		// now is Wednesday 9 December, 8:00
		assertEquals("Fri 11 05:15", nextUpdate("Weekly", "5", "5:15"));
		// Weekly day numbers: 5 gives Friday and 2 gives Tuesday, each the first one after now.
		assertEquals("Tue 15 05:15", nextUpdate("Weekly", "2", "5:15"));
		// Day 3 is today: at 9:00 the time is still ahead of 8:00, so the alarm falls today, while
		// 5:15 has passed and moves to the next week.
		assertEquals("Wed 9 09:00", nextUpdate("Weekly", "3", "9:00"));
		assertEquals("Wed 16 05:15", nextUpdate("Weekly", "3", "5:15"));
		// Monthly: the 2nd has passed, so next month's 2nd; the 9th at 9:00 is today, but at 5:15
		// it moves to next month's 9th; the 12th is still ahead this month.
		assertEquals("Sat 2 05:15", nextUpdate("Monthly", "2", "5:15"));
		assertEquals("Wed 9 09:00", nextUpdate("Monthly", "9", "9:00"));
		assertEquals("Sat 9 05:15", nextUpdate("Monthly", "9", "5:15"));
		assertEquals("Sat 12 05:15", nextUpdate("Monthly", "12", "5:15"));
	}

	@Test
	public void gtfsReaderKeepsQuotedCommasInTheirField() throws IOException {
		// Reads the stub routes.txt directly; the first row is route 1.
		GTFSReader reader = new GTFSReader(new File("stubs/mta/developers/data/nyct/subway/google_transit/routes.txt"));
		GTFSItem route = reader.getNextGTFSItem();
		assertEquals("1", route.getValue("route_id"));
		// The description is a quoted field with commas inside it, and the reader keeps it as one
		// value.
		assertTrue(route.getValue("route_desc").contains("in the Bronx and South Ferry in Manhattan, at all times"));
		assertEquals("EE352E", route.getValue("route_color"));
		// An empty field and a column missing from the header both read as an empty string.
		assertEquals("", route.getValue("route_text_color"));
		assertEquals("", route.getValue("no_such_column"));
		// The file has two route rows, so the third read returns null.
		reader.getNextGTFSItem();
		assertNull(reader.getNextGTFSItem());
	}

	/** Sorted ints, one file a run; equal ints merge. */
	static class Ints implements FileMergeSort.IFileItemReader, FileMergeSort.IFileItemWrittenResponder {
		/**
		 * Each item the sort reports as written, with the file offset it was written at.
		 */
		List<int[]> written = new ArrayList<int[]>();

		class Item implements FileMergeSort.IFileItem {
			int value;

			Item(int v) {
				value = v;
			}

			/**
			 * Orders by value; the values here are small, so the difference can't overflow.
			 */
			public int compare(FileMergeSort.IFileItem other) {
				return value - ((Item) other).value;
			}

			/**
			 * Returns true for every pair it is offered, so duplicates leave one item, and the two
			 * 5s below come out once.
			 */
			public boolean tryMerge(FileMergeSort.IFileItem other) {
				return true;
			}

			public void writeToFile(RandomAccessFile file) {
				try {
					file.writeInt(value);
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		}

		/**
		 * Reads one int; end of file or any read error gives null, which ends that run.
		 */
		public FileMergeSort.IFileItem getNextItem(RandomAccessFile file) {
			try {
				return new Item(file.readInt());
			} catch (IOException e) {
				return null;
			}
		}

		public boolean onlyOnFinal() {
			return true;
		}

		public void fileStarted(RandomAccessFile file) {
		}

		/**
		 * Records the value with the file pointer at this moment, which the test reads back as the
		 * item's start.
		 */
		public void written(FileMergeSort.IFileItem item, RandomAccessFile file) {
			try {
				written.add(new int[] { ((Item) item).value, (int) file.getFilePointer() });
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Writes each run as raw ints to files n_0, n_1 and so on in a new folder, merges them, then
	 * checks the output against what the responder was told.
	 */
	private static List<Integer> merge(int[]... runs) throws IOException {
		File dir = Files.createTempDirectory("runs").toFile();
		for (int i = 0; i < runs.length; i++) {
			RandomAccessFile run = new RandomAccessFile(new File(dir, "n_" + i), "rw");
			for (int v : runs[i]) {
				run.writeInt(v);
			}
			run.close();
		}
		Ints ints = new Ints();
		FileMergeSort sort = new FileMergeSort();
		// The prefix n selects the run files by name; ints is both the reader and the responder.
		sort.initialize(dir, "n", ints, ints);
		File output = sort.merge();
		RandomAccessFile out = new RandomAccessFile(output, "r");
		List<Integer> values = new ArrayList<Integer>();
		for (int[] w : ints.written) {
			out.seek(w[1]); // the responder is told where each item starts
			assertEquals(w[0], out.readInt());
			values.add(w[0]);
		}
		// Four bytes per int, so the output holds the reported items and nothing more.
		assertEquals(values.size() * 4, out.length());
		out.close();
		// Only one file is left in the folder after the merge.
		assertEquals(1, dir.list().length);
		return values;
	}

	@Test
	public void mergeSortMergesRunsIntoOneSortedFile() throws IOException {
		// Seven ints in three runs merge into six, because the two 5s join into one.
		assertEquals(Arrays.asList(1, 2, 3, 5, 8, 9), merge(new int[] { 1, 5, 9 }, new int[] { 2, 3, 5 }, new int[] { 8 }));
		// A single run comes through unchanged.
		assertEquals(Arrays.asList(4, 7), merge(new int[] { 4, 7 }));
		// a run that can't be read ends the merge
		File dir = Files.createTempDirectory("runs").toFile();
		// n_0 is a folder and can't be opened as a file, so merge returns null.
		new File(dir, "n_0").mkdir();
		new File(dir, "n_1").createNewFile();
		new File(dir, "n_2").createNewFile();
		Ints ints = new Ints();
		FileMergeSort sort = new FileMergeSort();
		sort.initialize(dir, "n", ints, ints);
		assertNull(sort.merge());
	}

	@Test
	public void unzipMakesTheArchivesFolders() throws IOException {
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
			// An entry for the folder, then a one-byte file inside it.
			zip.putNextEntry(new java.util.zip.ZipEntry("google_transit/"));
			zip.putNextEntry(new java.util.zip.ZipEntry("google_transit/stops.txt"));
			zip.write('1');
		}
		File dir = Files.createTempDirectory("gtfs").toFile();
		// unZip returns the folder it unpacked into, dir/data, and creates google_transit inside
		// it before writing stops.txt.
		assertEquals(new File(dir, "data"), new Unzipper(new java.io.ByteArrayInputStream(bytes.toByteArray())).unZip(dir, "data"));
		assertEquals(1, new File(dir, "data/google_transit/stops.txt").length());
	}
}
