/*
 * Robolectric tests of the alert features as a user meets them: the alert list screen, the alert
 * editor, a fired alarm that checks line status, and the boot receiver. Alerts live in the
 * AlertManager that ResourceCache holds under id 0. Tests change it through manager() and check
 * persistence by polling the Alerts file in the app's files folder with Host.waitFor. Scheduled
 * alarms are read back from Robolectric's AlarmManager shadow and compared with what TransitAlert
 * computes. Host.newProcess is also called partway through some tests, before checking that alerts
 * are read back.
 */
package com.fendara.mta.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fendara.Host;
import com.fendara.androidcore.data.ResourceCache;
import com.fendara.androidcore.data.ResourceLink;
import com.fendara.anywheretransit.AlertListActivity;
import com.fendara.mta.ServiceStatusActivity;
import com.fendara.maps.file.TransitDataUpdateReceiver;
import com.symeza.anywheretransit.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlertsTest {
	private Application _app;

	@Before
	public void setUp() throws Exception {
		Host.newProcess();
		Host.standIn();
		_app = RuntimeEnvironment.getApplication();
	}

	private AlertManager manager() {
		// The loader class and id 0 select the alert resource, and waitOnLoaded blocks until it
		// has been read, so the manager returned has finished loading.
		ResourceLink<AlertManager> link = ResourceCache.getResourceCache(_app).getResource(0, AlertManagerLoader.class);
		link.waitOnLoaded();
		return link.getResource();
	}

	private String alertsFile() {
		File file = new File(_app.getFilesDir(), "Alerts");
		try {
			return new String(Files.readAllBytes(file.toPath()));
		} catch (java.io.IOException e) {
			// A missing or unreadable file reads as empty text, so Host.waitFor keeps polling
			// instead of failing with an exception.
			return "";
		}
	}

	private void save(TransitAlert alert) throws Exception {
		// commitChanges stores the alert in the manager and saveResource then writes the file; the
		// wait ends only once the alert's serialized form appears in that file.
		manager().commitChanges(alert);
		ResourceCache.getResourceCache(_app).getResource(0, AlertManagerLoader.class).saveResource();
		Host.waitFor(() -> alertsFile().contains(alert.writeToString()));
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) _app.getSystemService(Context.ALARM_SERVICE));
	}

	private static TransitAlert alert(TransitAlertType type, int hour, int minute, String... lines) {
		TransitAlert alert = new TransitAlert();
		alert.setAlertType(type);
		alert.setTime(new TransitTime(hour, minute));
		alert.setLines(new ArrayList<String>(Arrays.asList(lines)));
		return alert;
	}

	private ListView list(AlertListActivity activity) throws Exception {
		final View screen = activity.getWindow().getDecorView();
		Host.layout(screen);
		// Layout is forced first so the list has created its row views before getChildAt is used
		// on them.
		return screen.findViewById(android.R.id.list);
	}

	@Test
	public void alertListShowsSavesEditsAndDeletesAlerts() throws Exception {
		ActivityController<AlertListActivity> controller = Robolectric.buildActivity(AlertListActivity.class).setup();
		AlertListActivity activity = controller.get();
		activity.findViewById(R.id.addAlertButton).performClick();
		Intent add = shadowOf(activity).getNextStartedActivity();
		assertEquals(ConfigureAlertActivity.class.getName(), add.getComponent().getClassName());
		// ALERTINDEX -1 marks a new alert; for an existing alert its position is passed instead,
		// as the edit button shows later.
		assertEquals(-1, add.getIntExtra("ALERTINDEX", 0));

		// what ConfigureAlertActivity does on OK
		TransitAlert alert = alert(TransitAlertType.TIMEOFDAY, 7, 30, "A", "C");
		// A new alert starts with every day active; clearing Sunday and Saturday leaves bits 1 to
		// 5, which is 62 (0x3E), the Days value expected in the file and after reloading.
		alert.getDays().setDay(DaysOfTheWeek.Day.SUNDAY, false);
		alert.getDays().setDay(DaysOfTheWeek.Day.SATURDAY, false);
		manager().commitChanges(alert);
		ListView list = list(activity);
		assertEquals(1, list.getCount());
		assertEquals("7:30 AM", ((TextView) list.getChildAt(0).findViewById(R.id.alert_time)).getText().toString());
		// There is one child view for each chosen line, A and C.
		assertEquals(2, ((android.view.ViewGroup) list.getChildAt(0).findViewById(R.id.alert_lines)).getChildCount());
		// No explicit save is made here, yet the alert reaches the file, so committing a change is
		// enough to persist it.
		Host.waitFor(() -> alertsFile().contains("{TOD Time=7:30 Start=0:00 End=24:00 Days=62 Lines=[A,C]}"));
		Time now = new Time();
		now.setToNow();
		// The scheduled alarm must fire at exactly the alert's own next time in milliseconds,
		// computed from the current time.
		assertEquals(alert.getNextAlarmTime(now).toMillis(false), alarms().getNextScheduledAlarm().triggerAtTime);

		// a new process reads it back
		controller.pause().stop().destroy();
		Host.newProcess();
		// Recreating right after setup checks that the rotated screen holds one alert list, not
		// two.
		activity = Robolectric.buildActivity(AlertListActivity.class).setup().recreate().get(); // and turned: one list
		assertEquals(1, ((android.view.ViewGroup) activity.findViewById(R.id.alertList)).getChildCount());
		list = list(activity);
		assertEquals(1, list.getCount());
		assertEquals("7:30 AM", ((TextView) list.getChildAt(0).findViewById(R.id.alert_time)).getText().toString());
		assertEquals(62, manager().getAlerts().get(0).getDays().toByte());

		list.getChildAt(0).findViewById(R.id.edit_button).performClick();
		assertEquals(0, shadowOf(activity).getNextStartedActivity().getIntExtra("ALERTINDEX", -1));

		list.getChildAt(0).findViewById(R.id.delete_button).performClick();
		// The list is laid out again after the delete, so its count reflects the adapter's new
		// state.
		assertEquals(0, list(activity).getCount());
		// The deletion is checked in the file as well as in memory, and the wait for TOD to
		// disappear allows for the write finishing later.
		Host.waitFor(() -> !alertsFile().contains("TOD"));
		assertTrue(manager().getAlerts().isEmpty());
	}

	private static Object clickDialog(View opener) {
		opener.performClick();
		// Showing a dialog posts work to the main looper, so the looper is idled before the latest
		// dialog is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void configureAlertPicksTimeDaysAndLinesAndOkSavesIt() throws Exception {
		manager().commitChanges(alert(TransitAlertType.TIMEOFDAY, 12, 0, "L"));
		Intent edit = new Intent(_app, ConfigureAlertActivity.class).putExtra("ALERTINDEX", 0);
		ConfigureAlertActivity activity = Robolectric.buildActivity(ConfigureAlertActivity.class, edit).setup().get();
		TextView time = activity.findViewById(R.id.timetext);
		TextView days = activity.findViewById(R.id.days_of_the_week_text);
		assertEquals("12:00 PM", time.getText().toString());
		// Day abbreviations each carry a trailing space, with Sunday first.
		assertEquals("Su M Tu W Th F Sa ", days.getText().toString());

		// the interval tab, then a time of 0:15
		TabHost host = (TabHost) activity.findViewById(android.R.id.tabs).getParent().getParent();
		host.setCurrentTabByTag("intervalTab"); // Robolectric's TabHost keeps its tabs out of the view
		assertTrue(time.getText().toString().startsWith("Every "));
		// Tapping the time text opens a TimePickerDialog; for 0 hours and 15 minutes the interval
		// label leaves out the zero hour, giving Every :15.
		TimePickerDialog picker = (TimePickerDialog) clickDialog(time);
		picker.updateTime(0, 15);
		Host.ok(picker);
		assertEquals("Every :15", time.getText().toString());

		// weekdays only
		AlertDialog dayPicker = (AlertDialog) clickDialog(days);
		// Rows 0 and 6 are Sunday and Saturday; clicking toggles them off and leaves the weekdays.
		dayPicker.getListView().performItemClick(null, 0, 0);
		dayPicker.getListView().performItemClick(null, 6, 6);
		Host.ok(dayPicker);
		assertEquals("M Tu W Th F ", days.getText().toString());

		// lines: a pick cancelled changes nothing, then add the 7
		AlertDialog linePicker = (AlertDialog) clickDialog(activity.findViewById(R.id.linesButton));
		linePicker.getListView().performItemClick(null, 7, 7);
		// Cancelling must discard the toggle of row 7, so the button still reads L.
		linePicker.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("L", ((TextView) activity.findViewById(R.id.linesButton)).getText().toString());
		linePicker = (AlertDialog) clickDialog(activity.findViewById(R.id.linesButton));
		linePicker.getListView().performItemClick(null, 6, 6);
		Host.ok(linePicker);
		assertEquals("L, 7", ((TextView) activity.findViewById(R.id.linesButton)).getText().toString());

		// saved is the manager's own instance, and the asserts after OK read that same object, so
		// OK updates it in place and the alert count stays 1.
		TransitAlert saved = manager().getAlerts().get(0);
		assertEquals(TransitAlertType.TIMEOFDAY, saved.getAlertType()); // nothing changes before OK
		activity.findViewById(R.id.okButton).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(1, manager().getAlerts().size());
		assertEquals(TransitAlertType.INTERVAL, saved.getAlertType());
		assertEquals(15, saved.getTime().minute);
		assertEquals(Arrays.asList("L", "7"), saved.getLines());
		assertFalse(saved.getDays().isThisDayActive(DaysOfTheWeek.Day.SUNDAY));
		assertTrue(saved.getDays().isThisDayActive(DaysOfTheWeek.Day.MONDAY));

		// reopened, the time of day tab starts from its own 3:00 AM; unchecking all day ends the day at 11:59 PM
		activity = Robolectric.buildActivity(ConfigureAlertActivity.class, edit).setup().get();
		((TabHost) activity.findViewById(android.R.id.tabs).getParent().getParent()).setCurrentTabByTag("timeOfDayTab");
		assertEquals("3:00 AM", ((TextView) activity.findViewById(R.id.timetext)).getText().toString());
		((android.widget.CheckBox) activity.findViewById(R.id.interval_all_day)).setChecked(false);
		activity.findViewById(R.id.okButton).performClick();
		// With all day unchecked, the end time becomes 23:59 and the time of day keeps its 3:00.
		assertEquals("3:00 23:59", saved.getTime().formatToString(false) + " " + saved.getEndTime().formatToString(false));

		// a new alert, turned while its lines are picked, then cancelled: one screen, nothing is added
		ActivityController<ConfigureAlertActivity> controller = Robolectric.buildActivity(ConfigureAlertActivity.class, new Intent(_app, ConfigureAlertActivity.class)).setup();
		// The line picker is left open while the activity is recreated, and the rebuilt screen
		// must still have a single child in its configure view group.
		clickDialog(controller.get().findViewById(R.id.linesButton));
		activity = controller.recreate().get();
		assertEquals(1, ((android.view.ViewGroup) activity.findViewById(R.id.configure_alert_viewgroup)).getChildCount());
		activity.findViewById(R.id.cancelButton).performClick();
		assertTrue(activity.isFinishing());
		// Cancelling a new alert leaves the manager holding only the alert edited above.
		assertEquals(1, manager().getAlerts().size());
	}

	@Test
	public void firedAlertNotifiesForALineInTroubleAndSetsTheNextAlarm() throws Exception {
		manager().commitChanges(alert(TransitAlertType.TIMEOFDAY, 8, 0, "C"));
		NotificationManager notifications = (NotificationManager) _app.getSystemService(Context.NOTIFICATION_SERVICE);
		// the host has no ringtones: the chosen one is a media file it knows
		Uri tone = Uri.parse("file:///sdcard/Notifications/tone.ogg");
		// ShadowMediaPlayer is told the tone's data source with a 1000 ms duration and no
		// preparation delay, so the app can play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(_app, tone), new ShadowMediaPlayer.MediaInfo(1000, 0));
		PreferenceManager.getDefaultSharedPreferences(_app).edit().putString("ringtone", tone.toString()).commit();

		fire(new String[] { "1" }); // GOOD SERVICE
		// A line in good service gets no notification, but the next alarm is still scheduled for
		// AlertReceiver.
		assertNull(shadowOf(notifications).getNotification(1));
		assertEquals(AlertReceiver.class.getName(), shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());

		fire(new String[] { "C" }); // DELAYS on the ACE
		// Notification id 1 names the ACE subway group that holds line C, and its content intent
		// opens the status screen.
		assertEquals("Status Alert: Problem with the ACE line", shadowOf(notifications).getNotification(1).tickerText.toString());
		assertEquals(ServiceStatusActivity.class.getName(), shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntent().getComponent().getClassName());
	}

	private void fire(String[] lines) throws Exception {
		new AlertReceiver().disableAlarm(_app);
		// The receiver gets the lines in the LINES extra and passes the work to
		// TransitStatusService, which must be the next service started.
		new AlertReceiver().onReceive(_app, new Intent(_app, AlertReceiver.class).putExtra("LINES", lines));
		Intent started = shadowOf(_app).getNextStartedService();
		assertEquals(TransitStatusService.class.getName(), started.getComponent().getClassName());
		// Robolectric creates the service, and onHandleIntent is then called directly on the test
		// thread, so the status check runs synchronously.
		TransitStatusService service = Robolectric.buildService(TransitStatusService.class, started).create().get();
		service.onHandleIntent(started);
		// The next alarm is scheduled as part of handling the alert, so the test waits until one
		// is present.
		Host.waitFor(() -> alarms().peekNextScheduledAlarm() != null);
	}

	@Test
	public void bootSetsTheNextAlertAndTheNextDataUpdate() throws Exception {
		save(alert(TransitAlertType.TIMEOFDAY, 8, 0, "C"));
		// With pref_sync set to true, boot is expected to schedule the data update alarm as well.
		PreferenceManager.getDefaultSharedPreferences(_app).edit().putBoolean("pref_sync", true).commit();
		// Because a new process starts before boot, the receiver has to read the alert from the
		// file, which is why save waited for the write.
		Host.newProcess();
		new AlertStartupReceiver().onReceive(_app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		List<String> receivers = new ArrayList<String>();
		// Each scheduled alarm's PendingIntent is unwrapped to its target class, so the checks
		// below do not depend on the order of the alarms.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			receivers.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		}
		assertTrue(receivers.contains(AlertReceiver.class.getName()));
		assertTrue(receivers.contains(TransitDataUpdateReceiver.class.getName()));
	}
}
