/*
 * Robolectric unit tests for the alert rules: when a TransitAlert next goes off, how alerts and
 * their days survive a save and load through AlertManagerLoader, and how TransitTime does clock
 * arithmetic. wednesday() builds Time values on one fixed Wednesday, so expected results can be
 * written as a weekday and time through format(). interval() builds INTERVAL alerts and sets their
 * private _lastTime field by reflection to give each one a last firing time.
 */
package com.fendara.mta.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.format.Time;

import com.fendara.androidcore.data.ResourceLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlertRulesTest {

	// Wednesday 9 December 2026 at the given time
	private static Time wednesday(int hour, int minute) {
		Time time = new Time();
		// Time.set takes seconds, minutes, hours, day of month, zero-based month and year, in that
		// order.
		time.set(0, minute, hour, 9, 11, 2026);
		// normalize works out the weekday from the date, which the %a in format needs.
		time.normalize(false);
		return time;
	}

	private static String format(Time time) {
		return time.format("%a %H:%M");
	}

	private static TransitAlert interval(int every, TransitTime start, TransitTime end, Time last) throws Exception {
		TransitAlert alert = new TransitAlert();
		alert.setAlertType(TransitAlertType.INTERVAL);
		// The interval length goes in the minutes field with zero hours, so 15 means every 15
		// minutes.
		alert.setTime(new TransitTime(0, every));
		alert.setStartTime(start);
		alert.setEndTime(end);
		// getDeclaredField ties this helper to the exact name _lastTime; renaming the field makes
		// every interval test throw NoSuchFieldException.
		Field lastTime = TransitAlert.class.getDeclaredField("_lastTime");
		lastTime.setAccessible(true);
		lastTime.set(alert, last);
		return alert;
	}

	@Test
	public void timeOfDayAlertGoesOffAtItsTimeOnTheNextChosenDay() {
		TransitAlert alert = new TransitAlert();
		alert.setTime(new TransitTime(9, 0));
		// Before 9:00 the alarm falls on the same day; at 9:30 that time has passed, so the next
		// day's 9:00 is chosen.
		assertEquals("Wed 09:00", format(alert.getNextAlarmTime(wednesday(8, 0))));
		assertEquals("Thu 09:00", format(alert.getNextAlarmTime(wednesday(9, 30))));

		DaysOfTheWeek friday = new DaysOfTheWeek();
		friday.setDay(DaysOfTheWeek.Day.FRIDAY, true);
		alert.setDays(friday);
		assertEquals("Fri 09:00", format(alert.getNextAlarmTime(wednesday(8, 0))));

		alert.setDays(new DaysOfTheWeek());
		// An alert with no active day has no next time and returns null.
		assertNull(alert.getNextAlarmTime(wednesday(8, 0)));
	}

	@Test
	public void intervalAlertKeepsToItsDailyWindow() throws Exception {
		TransitAlert day = interval(15, new TransitTime(9, 0), new TransitTime(17, 0), wednesday(8, 0));
		assertEquals("Wed 09:00", format(day.getNextAlarmTime(wednesday(8, 10))));
		// Firings fall on 9:00 plus whole intervals, so from 12:05 the next one is 12:15; after
		// the 17:00 end the alarm moves to the next day's start.
		assertEquals("Wed 12:15", format(day.getNextAlarmTime(wednesday(12, 5))));
		assertEquals("Thu 09:00", format(day.getNextAlarmTime(wednesday(17, 10))));

		// an inverted window runs overnight, from 22:00 to 6:00
		TransitAlert night = interval(15, new TransitTime(22, 0), new TransitTime(6, 0), wednesday(8, 0));
		assertEquals("Wed 22:00", format(night.getNextAlarmTime(wednesday(12, 5))));
		// Inside the overnight window, 23:10 moves up to the next 15-minute mark, 23:15.
		assertEquals("Wed 23:15", format(night.getNextAlarmTime(wednesday(23, 10))));
	}

	@Test
	public void alertsFileReadsBackWhatWasWritten() throws Exception {
		TransitAlert morning = new TransitAlert();
		morning.setTime(new TransitTime(7, 5));
		morning.setLines(new ArrayList<String>(Arrays.asList("A", "SIR")));
		TransitAlert every = interval(20, new TransitTime(22, 0), new TransitTime(6, 30), wednesday(8, 0));
		every.setLines(new ArrayList<String>(Arrays.asList("7")));
		every.getDays().setDay(DaysOfTheWeek.Day.WEDNESDAY, false);

		AlertManagerLoader loader = new AlertManagerLoader();
		ResourceLink<AlertManager> link = loader.getLink(0, RuntimeEnvironment.getApplication());
		// The link must finish its first load before saveResource and loadResource are called
		// directly on the loader.
		link.waitOnLoaded(5000);
		loader.saveResource(new AlertManager(new ArrayList<TransitAlert>(Arrays.asList(morning, every))));
		List<TransitAlert> read = loader.loadResource(null, true).getAlerts();

		assertEquals(2, read.size());
		// The writeToString output of each read alert equals that of the written one, so every
		// serialized field round-trips, in list order.
		assertEquals(morning.writeToString(), read.get(0).writeToString());
		assertEquals(every.writeToString(), read.get(1).writeToString());
		assertEquals(TransitAlertType.INTERVAL, read.get(1).getAlertType());
		assertEquals(Arrays.asList("A", "SIR"), read.get(0).getLines());
		assertFalse(read.get(1).getDays().isThisDayActive(DaysOfTheWeek.Day.WEDNESDAY));
	}

	@Test
	public void daysOfTheWeekAreOneBitEachFromSunday() {
		DaysOfTheWeek days = new DaysOfTheWeek();
		days.setDay(DaysOfTheWeek.Day.SUNDAY, true);
		days.setDay(DaysOfTheWeek.Day.SATURDAY, true);
		// Sunday is bit 0 (0x01) and Saturday is bit 6 (0x40), giving 0x41; the default with all
		// seven days set is 0x7F.
		assertEquals(0x41, days.toByte());
		assertEquals(0x7F, DaysOfTheWeek.getDefault().toByte());

		DaysOfTheWeek read = new DaysOfTheWeek();
		read.fromByte((byte) 0x41);
		assertTrue(read.isThisDayActive(DaysOfTheWeek.Day.SATURDAY));
		assertFalse(read.isThisDayActive(DaysOfTheWeek.Day.MONDAY));
	}

	@Test
	public void transitTimeWrapsAroundMidnight() {
		TransitTime late = new TransitTime(23, 50);
		// Results wrap modulo 24 hours: 23:50 plus 0:30 is 0:20, 0:10 minus 0:30 is 23:40, and
		// 25:10:00 parses to 1:10.
		assertEquals("0:20", str(late.add(new TransitTime(0, 30))));
		assertEquals("23:40", str(new TransitTime(0, 10).subtract(new TransitTime(0, 30))));
		assertEquals("1:30", str(new TransitTime(0, 45).multiply(2)));
		assertEquals("23:50", str(new TransitTime(late.toInteger())));
		assertEquals("1:10", str(TransitTime.getTimeFromString("25:10:00")));
		assertEquals("12:05 AM", new TransitTime(0, 5).formatToString(true));
		assertEquals("11:50 PM", late.formatToString(true));
		// compare does not wrap, so 23:50 counts as later than 0:20 even though 0:20 follows it
		// after midnight.
		assertTrue(late.compare(new TransitTime(0, 20)) > 0);
		// Adding to a Time does carry into the date: 23:50 on Wednesday plus 0:20 is Thursday
		// 00:10.
		assertEquals("Thu 00:10", format(new TransitTime(0, 20).add(wednesday(23, 50))));
	}

	private static String str(TransitTime time) {
		// Hours are unpadded and minutes are padded to two digits, matching expected strings such
		// as 0:20.
		return time.hour + ":" + String.format("%02d", time.minute);
	}
}
