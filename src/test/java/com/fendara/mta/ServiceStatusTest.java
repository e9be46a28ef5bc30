/*
 * Robolectric tests for the transit status screens and the classes behind them. The first test
 * drives ServiceStatusActivity end to end. It reads the tab labels and uses page() to wait for
 * each pager fragment's list to fill. It then taps rows to start ViewStatusInformationActivity and
 * checks that the text those rows carry is shown in a WebView. The other tests call
 * TransitHandler, StatusTextProcessor and TransitStatusModel directly: they parse a saved feed,
 * clean status markup and look up a line's status by name.
 */
package com.fendara.mta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendara.Host;
import com.fendara.androidcore.view.ViewPagerTabBar;
import com.symeza.anywheretransit.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.FileInputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

@RunWith(RobolectricTestRunner.class)
public class ServiceStatusTest {

	@Before
	public void setUp() throws Exception {
		Host.newProcess();
		Host.standIn();
	}

	/**
	 * Finds the list on the pager page at position and waits until it has laid-out rows, because
	 * the fragment, its view and its rows may not exist yet right after a tab change or a
	 * recreate.
	 */
	private ListView page(ServiceStatusActivity activity, ViewPager pager, int position) throws Exception {
		final View screen = activity.getWindow().getDecorView();
		// FragmentPagerAdapter tags each page fragment as android:switcher: plus the pager id and
		// the position, so the fragment is found by that tag; for pager id 7 and position 2 the
		// tag is android:switcher:7:2.
		final String tag = "android:switcher:" + pager.getId() + ":" + position;
		Host.waitFor(() -> {
			// Layout is redone on every poll because getChildCount counts only the rows that a
			// layout pass has created.
			Host.layout(screen);
			ListFragment f = (ListFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
			return f != null && f.getView() != null && f.getListView().getChildCount() > 0;
		});
		// Looked up again after the wait, when the fragment is known to exist with its list
		// attached.
		return ((ListFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getListView();
	}

	@Test
	public void tabsListEachSectionOfTheFeedAndATapShowsTheText() throws Exception {
		ActivityController<ServiceStatusActivity> controller = Robolectric.buildActivity(ServiceStatusActivity.class).setup();
		ServiceStatusActivity activity = controller.get();
		ViewPager pager = activity.findViewById(R.id.pager);
		ViewPagerTabBar bar = activity.findViewById(R.id.tabs);
		// Tab labels sit at even child indices of the tab bar, so tab 0 is child 0 and tab 3 is
		// child 6, the same rule the loop below uses.
		assertEquals("Subway", ((TextView) bar.getChildAt(0)).getText().toString());
		assertEquals("Bridges & Tunnels", ((TextView) bar.getChildAt(6)).getText().toString());

		ListView subway = page(activity, pager, 0);
		assertEquals(11, subway.getCount());
		subway.performItemClick(null, 0, 0); // 123: GOOD SERVICE, no text
		assertNull(shadowOf(activity).getNextStartedActivity());
		// The position argument picks the row; the delay row carries its text, and this intent is
		// kept as details for the viewer check at the end.
		subway.performItemClick(null, 3, 3); // ACE: DELAYS
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertTrue(details.getStringExtra(Intent.EXTRA_TEXT).contains("<span class=\"routeID\">[A]</span>"));

		// Index 0 holds the subway values already checked above, so both arrays can be indexed by
		// tab.
		int[] counts = { 11, 3, 4, 3 };
		String[] firsts = { "123", "Harlem", "B1 - B84", "Bronx-Whitestone" };
		for (int tab = 1; tab < 4; tab++) {
			// The label for tab is child tab * 2, and clicking it must move the pager to that
			// page.
			bar.getChildAt(tab * 2).performClick();
			assertEquals(tab, pager.getCurrentItem());
			ListView list = page(activity, pager, tab);
			assertEquals(counts[tab], list.getCount());
			assertEquals(firsts[tab], ((TextView) list.getChildAt(0).findViewById(R.id.lineNumbers)).getText().toString());
			if (tab == 1) {
				// Metro-North: Hudson has DELAYS (red), no line colour, and its text opens on a tap
				TextView hudson = list.getChildAt(1).findViewById(R.id.status);
				assertEquals(activity.getResources().getColor(R.color.bright_red), hudson.getCurrentTextColor());
				assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.route_indicator).getVisibility());
				hudson.performClick();
				assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).contains("Croton-Harmon"));
			}
		}

		// turned: the tab shown keeps its list
		activity = controller.recreate().get();
		// After recreate the activity is a new object, so the pager is looked up again; page 3
		// still holding 3 rows shows that the tab on screen and its list survive.
		assertEquals(3, page(activity, (ViewPager) activity.findViewById(R.id.pager), 3).getCount());

		ViewStatusInformationActivity view = Robolectric.buildActivity(ViewStatusInformationActivity.class, details).setup().get();
		WebView web = (WebView) ((ViewGroup) view.findViewById(android.R.id.content)).getChildAt(0);
		// Loading with the asset folder as the base URL lets the relative mta.css link in the page
		// resolve to an app asset.
		assertEquals("file:///android_asset/", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("href=\"mta.css\""));
	}

	@Test
	public void statusDetailsWithoutTextSayTheLoadFailed() {
		// Built without an intent, the activity has no EXTRA_TEXT and shows a TextView with the
		// failure message instead of a WebView.
		ViewStatusInformationActivity view = Robolectric.buildActivity(ViewStatusInformationActivity.class).setup().get();
		assertEquals("HTML Load Failed!", ((TextView) ((ViewGroup) view.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
	}

	@Test
	public void handlerReadsEachSectionOfTheFeed() throws Exception {
		TransitStatusModel model = new TransitStatusModel();
		TransitHandler handler = new TransitHandler();
		handler.setStatusModel(model);
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Namespace awareness is set before the parser is created; it only affects parsers made
		// afterwards.
		factory.setNamespaceAware(true);
		SAXParser parser = factory.newSAXParser();
		parser.parse(new FileInputStream("stubs/mta/status/serviceStatus.txt"), handler);

		assertEquals(11, model.getSubwayStatus().size());
		assertEquals(4, model.getBusStatus().size());
		assertEquals(3, model.getBridgeAndTunnelStatus().size());
		List<LineStatus> rails = model.getRailsStatus();
		assertEquals("Hudson", rails.get(1).getLine());
		assertEquals("DELAYS", rails.get(1).getStatus());
		// The first subway entry is a good-service line with no notice, and its text is an empty
		// string rather than null.
		assertEquals("", model.getSubwayStatus().get(0).getText());
	}

	@Test
	public void statusTextIsCleanedAndRoutesAreMarked() {
		assertEquals("", StatusTextProcessor.process(""));
		// The example shows the cleaning: font and u tags are dropped while b stays, a bracketed
		// route such as [L] is wrapped in a routeID span, and the bgcolor attribute is removed,
		// leaving <td >.
		assertEquals("<b><span class=\"routeID\">[L]</span> trains</b> <td >x</td>",
				StatusTextProcessor.process("<b><font color=#0066CC><u>[L] trains</u></font></b> <td bgcolor=#FFFFFF>x</td>"));
	}

	@Test
	public void modelFindsTheStatusOfEachKindOfLine() {
		TransitStatusModel model = new TransitStatusModel();
		model.setSubwayStatus(List.of(status("ACE", "DELAYS"), status("123", "GOOD SERVICE"), status("S", "PLANNED WORK"), status("SIR", "GOOD SERVICE")));
		model.setBusStatus(List.of(status("M1 - M116", "DELAYS")));
		model.setBridgeAndTunnelStatus(List.of(status("Throgs Neck", "GOOD SERVICE")));
		// Subway entries name a group of lines, so C is found under ACE and 2 under 123, while S
		// and SIR each match their own entry rather than each other.
		assertEquals("DELAYS", model.getStatus("C").getStatus());
		assertEquals("GOOD SERVICE", model.getStatus("2").getStatus());
		assertEquals("PLANNED WORK", model.getStatus("S").getStatus());
		assertEquals("GOOD SERVICE", model.getStatus("SIR").getStatus());
		// Bus entries are ranges: M15 falls within M1 - M116, and Q15 matches no entry, so null
		// comes back.
		assertEquals("DELAYS", model.getStatus("M15").getStatus());
		assertNull(model.getStatus("Q15"));
		assertEquals("GOOD SERVICE", model.getStatus("Throgs Neck").getStatus());
	}

	/**
	 * Builds a LineStatus with only a line name and a status set, which is enough for getStatus
	 * lookups.
	 */
	private static LineStatus status(String line, String status) {
		LineStatus s = new LineStatus();
		s.setLine(line);
		s.setStatus(status);
		return s;
	}
}
