/*
 * Drives the near tab through Robolectric as a user would. open() launches MainActivity, taps the
 * near radio button and polls until the map tab is current and the agent list has loaded. The
 * tests then click, drag and read views of TabNearActivity and of its two embedded activities,
 * fetched by id "0" (list) and "1" (map) from its LocalActivityManager. Results are read from
 * static state: NearActivityList's nanny and manager lists and Personal's fields. Time moves only
 * through Host.advance, and until() polls the asynchronous loads, failing after 500 rounds.
 */
package com.evmerix.nanny.near;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.evmerix.common.ManagerInfo;
import cn.evmerix.common.NannyInfo;
import cn.evmerix.common.Personal;
import cn.evmerix.nanny.MainActivity;
import cn.evmerix.nanny.ManagerDetailsActivity;
import cn.evmerix.nanny.NannyDetailsActivity;
import cn.evmerix.nanny.R;
import cn.evmerix.nanny.host.Host;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;
import java.util.concurrent.Callable;

/** The near tab (TabNearActivity with NearActivityList and NearActivityMap), from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class NearJobsTest {
	/**
	 * Set by open(), or directly in the failed-load test; every helper that finds views or
	 * embedded activities reads it, so one of those must run first.
	 */
	private TabNearActivity near;

	@Before
	public void fixAtTheDefaultPlace() {
		// Removes any position an earlier test put in these properties, so each test starts
		// without a set position.
		System.clearProperty("nanny.location.latitude");
		System.clearProperty("nanny.location.longitude");
	}

	@Test
	public void openingTheTabLoadsWhatIsAroundTheUserAndShowsItOnTheMap() throws Exception {
		open();
		// The header is a fixed prefix followed by Personal.USERLOCATION; the next line checks
		// that the location is not empty, so this match is not trivially true.
		assertEquals("你当前位置：" + Personal.USERLOCATION, text(near, R.id.tv_near_place));
		assertFalse(Personal.USERLOCATION.isEmpty());
		assertTrue(NearActivityList.nannylists.size() > 1);
		// Each list must lie within 5000 m of Personal's position and be sorted nearest first:
		// last holds the previous distance, so a row at 1200 m after one at 1500 m fails.
		double last = 0;
		for (NannyInfo n : NearActivityList.nannylists) {
			double d = metres(n.getLatitude(), n.getLongitude());
			assertTrue(d <= 5000 && d >= last);
			last = d;
		}
		last = 0;
		for (ManagerInfo m : NearActivityList.managerlists) {
			double d = metres(m.getLatitude(), m.getLongitude());
			assertTrue(d <= 5000 && d >= last);
			last = d;
		}
		assertTrue(Host.showing(near.getParent()) instanceof NearActivityMap);
		NearActivityMap map = map();
		assertEquals(NearActivityList.nannylists.size(), map.listsNanny.size());
		// The map view holds three children besides the markers, so 5 nannies give 8 children.
		assertEquals(3 + map.listsNanny.size(), map.mapView.getChildCount());
		for (int i = 0; i < map.listsNanny.size(); i++) {
			MapView.LayoutParams lp = (MapView.LayoutParams) map.listsNanny.get(i).getLayoutParams();
			// Marker points are in microdegrees, truncated by the int cast: a latitude of 23.5
			// gives 23500000.
			assertEquals((int) (NearActivityList.nannylists.get(i).getLatitude() * 1E6), lp.point.getLatitudeE6());
			assertEquals((int) (NearActivityList.nannylists.get(i).getLongitude() * 1E6), lp.point.getLongitudeE6());
		}
		assertTrue(map.mapView.getOverlays().get(0) instanceof MyLocationOverlay);
		// A dialog must have been shown during loading, since getLatestDialog gives null otherwise
		// and this line throws; by now it must be closed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void groupButtonsAndSwipesSwitchTheGroupOnTheMapAndInTheList() throws Exception {
		open();
		NearActivityMap map = map();
		// Switching to agents on the map swaps the marker set: agent markers are added, the nanny
		// markers are emptied, and the two button backgrounds swap their pressed and normal
		// images.
		near.findViewById(R.id.imgB_near_manager).performClick();
		assertEquals(NearActivityList.managerlists.size(), map.listsManager.size());
		assertEquals(3 + map.listsManager.size(), map.mapView.getChildCount());
		assertTrue(map.listsNanny.isEmpty());
		assertPressed(R.drawable.near_nanny_normal, R.drawable.near_broker_press);
		near.findViewById(R.id.imgB_near_nanny).performClick();
		assertEquals(NearActivityList.nannylists.size(), map.listsNanny.size());
		assertTrue(map.listsManager.isEmpty());
		assertPressed(R.drawable.near_nanny_press, R.drawable.near_broker_normal);

		near.findViewById(R.id.imgB_near_select).performClick();
		// The 500 ms advance lets the tab switch finish before the list activity is fetched.
		Host.advance(500);
		NearActivityList list = list();
		near.findViewById(R.id.imgB_near_manager).performClick();
		Host.advance(500);
		// With the list shown, the agent button pages the ViewPager to page 1.
		assertEquals(1, list.viwP.getCurrentItem());
		// A rightward swipe (10% to 90% of the width) goes back to page 0, and the group buttons
		// follow the page.
		drag(list.viwP, 0.1f, 0.5f, 0.9f, 0.5f);
		assertEquals(0, list.viwP.getCurrentItem());
		assertPressed(R.drawable.near_nanny_press, R.drawable.near_broker_normal);
		drag(list.viwP, 0.9f, 0.5f, 0.1f, 0.5f);
		assertEquals(1, list.viwP.getCurrentItem());
		assertPressed(R.drawable.near_nanny_normal, R.drawable.near_broker_press);
	}

	@Test
	public void listMapButtonSwitchesTheViewAndKeepsTheGroup() throws Exception {
		open();
		View select = near.findViewById(R.id.imgB_near_select);
		select.performClick();
		Host.advance(500);
		// Tab 0 holds the list; the select button then shows the map image, and shows the list
		// image again once the map is back.
		assertEquals(0, near.mTabHost.getCurrentTab());
		assertTrue(Host.showing(near.getParent()) instanceof NearActivityList);
		assertEquals(R.drawable.near_map, shadowOf(select.getBackground()).getCreatedFromResId());
		NearActivityList list = list();
		assertEquals(0, list.viwP.getCurrentItem());
		// A left swipe moves the list to the agents page; returning to the map must keep that
		// group (currentPage 1, agent markers), and returning to the list again keeps page 1.
		drag(list.viwP, 0.9f, 0.5f, 0.1f, 0.5f);
		select.performClick();
		Host.advance(500);
		assertEquals(1, near.mTabHost.getCurrentTab());
		assertEquals(R.drawable.near_list, shadowOf(select.getBackground()).getCreatedFromResId());
		NearActivityMap map = map();
		assertEquals(1, map.currentPage);
		assertEquals(NearActivityList.managerlists.size(), map.listsManager.size());
		select.performClick();
		Host.advance(500);
		assertEquals(1, list.viwP.getCurrentItem());
		assertPressed(R.drawable.near_nanny_normal, R.drawable.near_broker_press);
	}

	@Test
	public void pullToRefreshReplacesAndLoadMoreAppendsWhileAFullPageCameBack() throws Exception {
		open();
		near.findViewById(R.id.imgB_near_select).performClick();
		Host.advance(500);
		NearActivityList list = list();
		ListView rows = (ListView) list.findViewById(R.id.nearnanny_list);
		// The test keeps this reference and reads sizes from it, so it relies on the activity
		// filling this list in place rather than replacing the field.
		final List<NannyInfo> nannies = NearActivityList.nannylists;
		final String nearest = nannies.get(0).getId();
		final int count = nannies.size();
		// Fewer than 20 rows is less than a full page, so no load-more footer shows at the start.
		assertTrue(count < 20);
		assertFalse(footerShows(rows));

		// a full page (20) replaces the first page and turns load-more on
		list.handleNannySucceed(page("a", 20));
		assertEquals(20, nannies.size());
		assertEquals("a0", nannies.get(0).getId());
		assertTrue(footerShows(rows));
		// tapping the footer asks for page 2, which is empty here: kept, and load-more off
		rows.setSelection(rows.getCount() - 1);
		Host.advance(200);
		rows.findViewById(R.id.xlistview_footer_content).performClick();
		// The page-2 reply arrives asynchronously; the check fetches the list activity afresh on
		// every round.
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !footerShows((ListView) list().findViewById(R.id.nearnanny_list));
			}
		});
		assertEquals(20, nannies.size());
		// a reply to that load-more appends
		list.handleNannySucceed(page("b", 3));
		// 20 kept plus 3 appended gives 23, with the new rows starting at index 20.
		assertEquals(23, nannies.size());
		assertEquals("a19", nannies.get(19).getId());
		assertEquals("b0", nannies.get(20).getId());

		// pulling down reloads page 1, which replaces the list
		rows.setSelection(0);
		Host.advance(200);
		// Dragging down from 10% to 90% of the height while at the top of the list starts the
		// refresh; its page-1 reply brings the size back to the first count and the nearest nanny
		// back to the top.
		drag(rows, 0.5f, 0.1f, 0.5f, 0.9f);
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return nannies.size() == count;
			}
		});
		assertEquals(nearest, nannies.get(0).getId());
		assertFalse(footerShows(rows));
		// The first nanny's name must be among the texts Host.texts reads from the list.
		assertTrue(Host.texts(rows).contains(nannies.get(0).getName()));
	}

	@Test
	public void tappingARowOrAMarkerOpensThatNannyOrAgent() throws Exception {
		open();
		// Loops until Host.nextStarted gives null, so assertStarted below only meets intents that
		// the taps cause.
		while (Host.nextStarted() != null) {
			// drop what the start opened
		}
		NearActivityMap map = map();
		near.findViewById(R.id.imgB_near_manager).performClick();
		map.listsManager.get(1).performClick();
		assertStarted(ManagerDetailsActivity.class);
		// The intent is checked only for its target class; which record was opened is read from
		// Personal.MID (Personal.ID for nannies).
		assertEquals(NearActivityList.managerlists.get(1).getId(), Personal.MID);

		near.findViewById(R.id.imgB_near_nanny).performClick();
		map.listsNanny.get(2).performClick();
		assertStarted(NannyDetailsActivity.class);
		assertEquals(NearActivityList.nannylists.get(2).getId(), Personal.ID);

		near.findViewById(R.id.imgB_near_select).performClick();
		Host.advance(500);
		ListView rows = (ListView) list().findViewById(R.id.nearnanny_list);
		// List positions are one ahead of the records: position 2 opens nannylists[1] here and
		// agent position 1 opens managerlists[0] below, so the list puts one row before the
		// records.
		rows.performItemClick(rows.getChildAt(2), 2, rows.getItemIdAtPosition(2));
		assertStarted(NannyDetailsActivity.class);
		assertEquals(NearActivityList.nannylists.get(1).getId(), Personal.ID);
		near.findViewById(R.id.imgB_near_manager).performClick();
		Host.advance(500);
		rows = (ListView) list().findViewById(R.id.nearmanager_list);
		rows.performItemClick(rows.getChildAt(1), 1, rows.getItemIdAtPosition(1));
		assertStarted(ManagerDetailsActivity.class);
		assertEquals(NearActivityList.managerlists.get(0).getId(), Personal.MID);
	}

	@Test
	public void aFailedFirstLoadToastsAndStillShowsTheScreen() throws Exception {
		MainActivity main = (MainActivity) Host.launch();
		// The API base is pointed at a path under the test server that the app's requests fail on,
		// so the first load fails; finally puts the working base back even if the wait fails.
		System.setProperty("nanny.api.base", Host.server.getBaseUrl() + "gone/");
		try {
			((RadioButton) main.findViewById(R.id.rdoBtn_near)).performClick();
			near = (TabNearActivity) main.getCurrentActivity();
			until(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return near.mTabHost.getCurrentTab() == 1;
				}
			});
		} finally {
			System.setProperty("nanny.api.base", Host.server.getBaseUrl());
		}
		assertEquals(main.getString(R.string.NetWorkFailure), ShadowToast.getTextOfLatestToast());
		// A failed load leaves the nanny list empty and still closes the dialog.
		assertTrue(NearActivityList.nannylists.isEmpty());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		near.findViewById(R.id.imgB_near_select).performClick();
		Host.advance(500);
		View rows = list().findViewById(R.id.nearnanny_list);
		assertEquals(View.VISIBLE, rows.getVisibility());
		// The list stays visible with its pull-to-refresh hint, so the user can retry by pulling.
		assertTrue(Host.texts(rows).contains("下　拉　可　刷　新"));
	}

	@Test
	public void theDefaultPositionBeforeAFixIsGuangzhou() throws Exception {
		// Personal as the app starts (other tests may have moved it): latitude about 23, longitude about 113
		String file = Personal.class.getName().replace('.', '/') + ".class";
		// Stripping the class file's path from its URL leaves the root of the compiled classes:
		// ".../classes/cn/evmerix/common/Personal.class" becomes ".../classes/".
		String url = Personal.class.getClassLoader().getResource(file).toString();
		URL classes = new URL(url.substring(0, url.length() - file.length()));
		// With a null parent, this loader defines its own copy of Personal, whose static
		// initialiser runs afresh, untouched by changes made to the copy already loaded.
		Class<?> fresh = new URLClassLoader(new URL[] { classes }, null).loadClass(Personal.class.getName());
		double lat = fresh.getField("USERLATITUDE").getDouble(null);
		double lng = fresh.getField("USERLONGITUDE").getDouble(null);
		// The message shows the position found; each coordinate may be off by less than 0.3
		// degrees.
		assertTrue(lat + "," + lng, Math.abs(lat - 23.13) < 0.3 && Math.abs(lng - 113.26) < 0.3);
	}

	// ---- the app as a user opens it ----

	private void open() throws Exception {
		MainActivity main = (MainActivity) Host.launch();
		((RadioButton) main.findViewById(R.id.rdoBtn_near)).performClick();
		near = (TabNearActivity) main.getCurrentActivity();
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A non-empty agent list is taken as the sign that loading has finished; the tests
				// then read both lists.
				return near.mTabHost.getCurrentTab() == 1 && !NearActivityList.managerlists.isEmpty();
			}
		});
	}

	private NearActivityList list() {
		// The casts depend on the list being registered under "0" and the map under "1".
		return (NearActivityList) near.getLocalActivityManager().getActivity("0");
	}

	private NearActivityMap map() {
		return (NearActivityMap) near.getLocalActivityManager().getActivity("1");
	}

	private static void until(Callable<Boolean> done) throws Exception {
		// Runs at most 500 rounds, each moving Host's clock 60 ms and sleeping 20 ms of real time
		// so that background threads can reply: up to 30 s of app time and about 10 s of wall time
		// before the final check fails.
		for (int i = 0; i < 500 && !done.call(); i++) {
			Host.advance(60);
			Thread.sleep(20);
		}
		assertTrue(done.call());
	}

	private void assertPressed(int nanny, int manager) {
		// Compares the resource ids that each group button's background was created from.
		assertEquals(nanny, shadowOf(near.findViewById(R.id.imgB_near_nanny).getBackground()).getCreatedFromResId());
		assertEquals(manager, shadowOf(near.findViewById(R.id.imgB_near_manager).getBackground()).getCreatedFromResId());
	}

	private static void assertStarted(Class<?> type) {
		// If nothing was started, this is null and the next line throws a NullPointerException
		// instead of failing an assertion.
		Intent intent = Host.nextStarted();
		assertEquals(type.getName(), intent.getComponent().getClassName());
	}

	private static String text(TabNearActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean footerShows(ListView rows) {
		View footer = rows.findViewById(R.id.xlistview_footer_content);
		// A footer that is missing from the list counts as hidden.
		return footer != null && footer.getVisibility() == View.VISIBLE;
	}

	/** A finger drawn across the view, from and to fractions of its size. */
	private static void drag(View v, float x0, float y0, float x1, float y1) {
		// All events share one down time; the moves are 15 ms apart, and the up comes 15 ms after
		// the tenth move, at 165 ms.
		long t = SystemClock.uptimeMillis();
		int w = v.getWidth(), h = v.getHeight();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0 * w, y0 * h, 0));
		for (int i = 1; i <= 10; i++) {
			// Step i puts the finger i/10 of the way along: from x 0.1 to 0.9 on a 480-pixel-wide
			// view, step 5 is at 0.5 × 480 = 240.
			float f = i / 10f;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 15 * i, MotionEvent.ACTION_MOVE,
					(x0 + (x1 - x0) * f) * w, (y0 + (y1 - y0) * f) * h, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 165, MotionEvent.ACTION_UP, x1 * w, y1 * h, 0));
		// Lets the paging or scrolling that follows the gesture settle before the caller checks
		// the result.
		Host.advance(1000);
	}

	/** Metres from Personal's position (haversine). */
	private static double metres(double lat, double lng) {
		double dLat = Math.toRadians(lat - Personal.USERLATITUDE), dLng = Math.toRadians(lng - Personal.USERLONGITUDE);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(Personal.USERLATITUDE))
				* Math.cos(Math.toRadians(lat)) * Math.pow(Math.sin(dLng / 2), 2);
		// Uses an Earth radius of 6371000 m: 0.01 degree of latitude is about 6371000 × 0.0001745
		// ≈ 1112 m.
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** A Nurse/searchNearBy reply with n nannies named prefix0.. */
	private static String page(String prefix, int n) {
		StringBuilder data = new StringBuilder();
		for (int i = 0; i < n; i++) {
			// Every nanny sits at the same point (latitude 23.13, longitude 113.27); with n = 0
			// the data array is empty.
			data.append(i == 0 ? "" : ",").append("{\"id\":\"").append(prefix).append(i).append("\",\"name\":\"阿姨")
					.append(prefix).append(i).append("\",\"img\":\"\",\"star\":3,\"business\":\"保姆\",\"age\":40,")
					.append("\"native_place\":\"湖南\",\"workage\":3,\"salary\":\"4000\",\"longitude\":113.27,\"latitude\":23.13}");
		}
		return "{\"code\":0,\"msg\":\"\",\"data\":[" + data + "]}";
	}
}
