package com.fendara.anywheretransit;

import android.view.View;
import android.widget.ListView;

import com.fendara.Host;
import com.fendara.mta.LineStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: runs MainActivity in its host as a phone would, against the MTA
 * stand-in, prints the texts on the screen and writes it to target/screen.png.
 * Run with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dmaven.test.redirectTestOutputToFile=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// No newProcess here, so the clock is Robolectric's own, not NOW.
		Host.standIn();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View screen = activity.getWindow().getDecorView();
		Host.waitFor(() -> {
			Host.layout(screen);
			ListView list = screen.findViewById(android.R.id.list);
			// The wait also ends when there is no list at all, as on the offline home that shows
			// the map.
			return list == null || list.getChildCount() > 0;
		});
		for (String text : Host.texts(screen)) {
			System.out.println(text);
		}
		// the route icons are plain circles with no letter: name each row's line too
		ListView list = screen.findViewById(android.R.id.list);
		// The list can be null when the screen shows the map.
		for (int i = 0; list != null && i < list.getCount(); i++) {
			LineStatus status = (LineStatus) list.getItemAtPosition(i);
			System.out.println(status.getLine() + ": " + status.getStatus());
		}
		Host.screenshot(screen, new File("target/screen.png"));
		System.out.println("Screen written to target/screen.png");
	}
}
