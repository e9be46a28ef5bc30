package com.fendara;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fendara.androidcore.data.ResourceCache;
import com.fendara.maps.MapData;
import com.fendara.maps.pathfinding.SubwayPathFinder;
import com.fendara.mta.RouteIndicatorHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import mta.MtaServer;

/** The host's part for the tests and the start: the stand-in, waiting, reading the screen. */
public class Host {
	/**
	 * Kept across tests so the server starts only once per test JVM.
	 */
	private static MtaServer _server;

	/** The app's "now" in the tests: Wednesday 9 December 2026, 8:00 in the morning. */
	public static final long NOW = java.time.LocalDateTime.of(2026, 12, 9, 8, 0)
			.atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();

	/** Starts the MTA stand-in once, serving stubs/mta, and points the proxy at it. */
	public static MtaServer standIn() throws IOException {
		// Only the first call starts the server; later calls reuse it.
		if (_server == null) {
			_server = MtaServer.start(new File("stubs/mta"));
		}
		// Reset on every call, so a test that pointed the root elsewhere with setRoot does not
		// leak its feed into the next test.
		_server.setRoot(new File("stubs/mta"));
		_server.useAsProxy();
		return _server;
	}

	/** A new process: the statics Robolectric keeps between tests are cleared; the clock reads NOW. */
	public static void newProcess() throws Exception {
		// NOW is built in the system zone, so the app reads 8:00 local time whatever zone the host
		// runs in.
		android.os.SystemClock.setCurrentTimeMillis(NOW);
		// These singletons would otherwise survive from an earlier test; nulling them makes the
		// next getInstance build afresh.
		clear(ResourceCache.class, "_cache");
		clear(MapData.class, "_instance");
		clear(SubwayPathFinder.class, "_instance");
		RouteIndicatorHelper._drawables = null;
	}

	/**
	 * Sets a static field to null by reflection; the null target works only because the field is
	 * static.
	 */
	private static void clear(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	/** Runs the main looper until the condition holds, as background work finishes (20 s at most: the clock here is Robolectric's, which stands still). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 1000 rounds of 20 ms give about 20 s of wall time. The sleep lets background threads run
		// in real time between idles.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/** The screen's list, once background work has filled it. */
	public static ListView shownList(final View screen) throws InterruptedException {
		waitFor(() -> {
			// Without a layout pass the list makes no child views, so getChildCount would stay 0.
			layout(screen);
			ListView list = screen.findViewById(android.R.id.list);
			return list != null && list.getChildCount() > 0;
		});
		return screen.findViewById(android.R.id.list);
	}

	/** A finger down and up at (x, y) on the view. */
	public static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// Both events share the same down time; the up comes 50 ms later.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Presses a dialog's positive button; the dialog hands the click on through the main looper. */
	public static void ok(Dialog dialog) {
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lays the view out as a 480x800 screen. */
	public static void layout(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
	}

	/** The texts shown in the view, in order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		addTexts(view, texts);
		return texts;
	}

	private static void addTexts(View view, List<String> texts) {
		// Hidden views are skipped along with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				addTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** Writes what the view shows as a PNG (needs NATIVE graphics). */
	public static void screenshot(View view, File file) throws IOException {
		// The same 480x800 size that layout uses.
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
