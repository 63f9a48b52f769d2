/*
 * Drives the find-a-nanny and find-an-agent screens under Robolectric, from the home page through
 * to Host.server's replies. Each test reaches its screen through open(), which launches the app at
 * most once per test and waits for the first list reply. Every later step (pick, search, pullDown,
 * a tap) is followed by until(rowsAre(...)), which polls until the list shows the expected number
 * of rows. Row counts and row texts come from the adapter wrapped inside the list's
 * HeaderViewListAdapter, so the pull header and load-more footer are never counted. The app keeps
 * its filters and location in Personal statics, so @Before resets them and @After waits for late
 * replies.
 */
package com.evmerix.nanny.head;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.evmerix.adapter.NoDataAdapter;
import cn.evmerix.common.Personal;
import cn.evmerix.nanny.ManagerDetailsActivity;
import cn.evmerix.nanny.NannyDetailsActivity;
import cn.evmerix.nanny.R;
import cn.evmerix.nanny.host.Host;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Find a nanny and find an agent, run from the app's start against the API server replacement. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
	/**
	 * Toast text the app shows when a search returns nothing; the keyword test and the area test
	 * both compare against it.
	 */
	private static final String NO_RESULT = "亲,没有找到你想要的结果哦！";
	/**
	 * The launched home activity. JUnit makes a new instance for every test, so this starts null
	 * in each one and open() launches the app on first use.
	 */
	private Activity main;

	@Before
	public void freshStart() {
		// the app keeps these in statics; a fresh start of the process has them so
		Personal.flag = 1;
		Personal.mflag = 1;
		Personal.cflag = 1;
		Personal.Areid = "-1";
		Personal.PROVINCEID = "";
		Personal.ADDRESS = ""; // the home page looks the place up again
	}

	@After
	public void letRepliesLand() throws Exception {
		// a reply still on its way would land in the next test and change the statics there
		Host.waitFor(new Callable<Boolean>() {
			// Never true, so waitFor only returns once its 1500 ms limit has run out, giving any
			// reply still pending time to arrive.
			public Boolean call() {
				return false;
			}
		}, 1500);
	}

	// ---- find a nanny

	@Test
	public void nannyListShowsRowsLoadsMoreAndRefreshesPageOne() throws Exception {
		Activity nanny = open(R.id.imgV_head_searchNanny);
		ListView list = list(nanny);
		// A full first page is 20 rows; row() gives one row's texts, one per line, each ending in
		// a newline.
		assertEquals(20, rows(list));
		assertEquals("王秀英\n保姆\n42岁|湖南人\n从业8.0年|期望工资:\n4500元/月\n", row(list, 0));
		View more = list.findViewById(R.id.xlistview_footer_content);
		assertEquals(View.VISIBLE, more.getVisibility());

		more.performClick(); // a full page came back: the next one is appended
		// 20 rows from page 1 plus the 6 that page 2 returned makes 26.
		until(rowsAre(list, 26));
		assertTrue(row(list, 20).startsWith("宋金凤"));
		assertEquals(View.GONE, more.getVisibility()); // 6 < 20: nothing more to load

		pullDown(list); // page 1 again, replacing the rows
		until(rowsAre(list, 20));
		assertTrue(row(list, 0).startsWith("王秀英"));
		// Page 1 came back full again, so load-more shows again.
		assertEquals(View.VISIBLE, more.getVisibility());
	}

	@Test
	public void keywordSearchShowsMatchesOrNoResult() throws Exception {
		Activity nanny = open(R.id.imgV_head_searchNanny);
		ListView list = list(nanny);
		// Loading page 2 first shows that the keyword search starts again from page 1 rather than
		// adding to the 26 rows.
		list.findViewById(R.id.xlistview_footer_content).performClick();
		until(rowsAre(list, 26));

		search(nanny, R.id.edt_searchnanny, R.id.imgB_searchnanny, "王"); // from page 1, also after a load-more
		until(rowsAre(list, 1));
		assertTrue(row(list, 0).startsWith("王秀英"));

		search(nanny, R.id.edt_searchnanny, R.id.imgB_searchnanny, "没有这个人");
		until(rowsAre(list, 0));
		assertEquals(NO_RESULT, ShadowToast.getTextOfLatestToast());
		// With no rows, the pull-down header's hint is still on screen.
		assertTrue(Host.texts(list).contains("下　拉　可　刷　新"));
	}

	@Test
	public void keywordSearchHoldsOffALoadMoreUntilItsReply() throws Exception {
		Activity nanny = open(R.id.imgV_head_searchNanny);
		ListView list = list(nanny);
		// The load-more tap happens while the search is still pending. A single matching row
		// proves that the load-more neither appended a second page nor replaced the search result.
		synchronized (Host.server) { // both taps come before the server answers
			search(nanny, R.id.edt_searchnanny, R.id.imgB_searchnanny, "王");
			list.findViewById(R.id.xlistview_footer_content).performClick();
		}
		until(rowsAre(list, 1));
		assertTrue(row(list, 0).startsWith("王秀英"));
	}

	@Test
	public void quickFiltersNarrowTheListAndUnlimitedClearsThem() throws Exception {
		Activity nanny = open(R.id.imgV_head_searchNanny);
		ListView list = list(nanny);
		// Three of the quick-filter labels: item0 opens the status popup, item1 the job popup and
		// item3 the age popup.
		TextView status = (TextView) nanny.findViewById(R.id.tv_nanny_item0);
		TextView job = (TextView) nanny.findViewById(R.id.tv_nanny_item1);
		TextView age = (TextView) nanny.findViewById(R.id.tv_nanny_item3);

		pick(status, "在岗");
		until(rowsAre(list, 10));
		assertEquals("在岗", status.getText().toString());

		pick(job, "钟点工"); // opens the hourly popup instead of searching
		assertEquals("[不限, 早上钟点, 下午钟点, 全天钟点]", choices());
		// A null label picks from the hourly popup already open instead of tapping a label first.
		pick(null, "早上钟点");
		until(rowsAre(list, 1));
		assertTrue(row(list, 0).startsWith("刘素珍"));
		assertEquals("早上钟点", job.getText().toString());

		pick(status, "不限");
		// Clearing status resets its label to 状态 and leaves only the 早上钟点 filter, which 2 nannies
		// match.
		until(rowsAre(list, 2));
		assertEquals("状态", status.getText().toString());

		pick(age, "18-30");
		until(rowsAre(list, 1));
		assertTrue(row(list, 0).startsWith("马小红\n钟点工(早上钟点)\n24岁|广西人"));

		pick(job, "不限");
		// Clearing the job filter leaves only the 18-30 age filter: 3 rows.
		until(rowsAre(list, 3));
		assertEquals("工种", job.getText().toString());
	}

	@Test
	public void advancedFilterGoesBackThroughTheTabsAndIsRestored() throws Exception {
		// Launches first so that the city can be changed on the home page before the nanny screen
		// opens.
		launch();
		chooseCity("广州市");
		Activity nanny = open(R.id.imgV_head_searchNanny);
		ListView list = list(nanny);
		until(rowsAre(list, 20));

		final Activity select = openSelect(nanny);
		final GridView districts = (GridView) select.findViewById(R.id.gidV2);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return districts.getAdapter().getCount() == 12; // 不限 and Guangzhou's 11 districts
			}
		});
		assertEquals("不限", cell(districts, 0).getText().toString());
		GridView years = (GridView) select.findViewById(R.id.gidV1);
		click(districts, "海珠区");
		click(years, "5-10年");
		// Finishing sets a result on the select page and closes it.
		select.findViewById(R.id.btn_select_finish).performClick();
		assertTrue(select.isFinishing());
		// The nanny screen sits inside a tab activity, which is the one that receives the select
		// page's result. Robolectric does not deliver results by itself, so the result is handed
		// to the parent here.
		Activity tabs = ((Activity) nanny).getParent();
		shadowOf(tabs).receiveResult(select.getIntent(), shadowOf(select).getResultCode(),
				shadowOf(select).getResultIntent());
		until(rowsAre(list, 2)); // district 海珠区 and 5 to 10 years of work
		assertTrue(row(list, 0).startsWith("刘素珍"));
		assertTrue(row(list, 1).startsWith("杨淑华"));

		Activity again = openSelect(nanny);
		GridView years2 = (GridView) again.findViewById(R.id.gidV1);
		final GridView districts2 = (GridView) again.findViewById(R.id.gidV2);
		// Chosen cells are drawn in white and the others in gray 109,109,109; index 5 of the years
		// grid is 5-10年.
		assertEquals(Color.WHITE, cell(years2, 5).getCurrentTextColor()); // 5-10年 chosen
		assertEquals(Color.rgb(109, 109, 109), cell(years2, 0).getCurrentTextColor());
		// Index 2 of the districts grid comes right after 不限 and one other district.
		assertEquals(Color.WHITE, cell(districts2, 2).getCurrentTextColor()); // 海珠区 chosen
		assertEquals("海珠区", cell(districts2, 2).getText().toString());

		again.finish(); // another city: the filter page offers its districts
		nanny.findViewById(R.id.imgV_searchnanny_titleb).performClick();
		// Before the city changes, the back arrow must have cleared the filters, or the Shenzhen
		// list would still be narrowed.
		until(rowsAre(list, 20)); // back resets the filters and reloads; a refresh is not sent while one is pending
		chooseCity("深圳市");
		Host.showing(main).findViewById(R.id.imgV_head_searchNanny).performClick();
		until(rowsAre(list, 4)); // the list follows the city chosen: Shenzhen's nannies
		final GridView districts3 = (GridView) openSelect(nanny).findViewById(R.id.gidV2);
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Shenzhen's districts come up: 6 cells, with 福田区 right after 不限.
				return districts3.getAdapter().getCount() == 6 && "福田区".equals(cell(districts3, 1).getText().toString());
			}
		});
	}

	@Test
	public void tappingANannyOpensHerDetailsAndBackGoesHome() throws Exception {
		Activity nanny = open(R.id.imgV_head_searchNanny);
		ListView list = list(nanny);
		list.performItemClick(list.getChildAt(2), 2, 0); // row 0 is the pull-down header
		Intent next = Host.nextStarted();
		assertEquals(NannyDetailsActivity.class.getName(), next.getComponent().getClassName());
		// The app stores the tapped row's id in Personal.ID before it starts the details page.
		assertEquals("2", Personal.ID);
		final Activity details = Host.show(next);
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the details reply has filled in the second nanny's name.
				return Host.texts(details.getWindow().getDecorView()).contains("李桂芳");
			}
		});
		details.finish();

		// Back goes to the main activity itself, which must bring the home tab up instead of
		// closing.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.idle();
		assertTrue(Host.showing(main) instanceof HeadActivity);
	}

	// ---- find an agent

	@Test
	public void agentsOfTheLocatedAreaNarrowedByTheAreaPopups() throws Exception {
		Activity agents = open(R.id.imgV_head_searchCompany);
		ListView list = list(agents);
		TextView province = (TextView) agents.findViewById(R.id.tv_manager_province);
		TextView city = (TextView) agents.findViewById(R.id.tv_manager_city);
		TextView area = (TextView) agents.findViewById(R.id.tv_manager_area);
		// the stand-in locates the phone in Guangzhou's 越秀区
		assertEquals("广东 广州市 越秀区", province.getText() + " " + city.getText() + " " + area.getText());
		// The located district gives exactly one agent.
		assertEquals(1, rows(list));
		assertTrue(row(list, 0).startsWith("张丽\n经纪人\n主营住家保姆"));

		pick(province, "北京市");
		until(rowsAre(list, 0));
		// Picking a province resets city and area to their prompt texts; Beijing has no agents.
		assertEquals("北京市 选择城市 选择区域", province.getText() + " " + city.getText() + " " + area.getText());
		pick(province, "广东省");
		// Province alone widens the list to Guangdong's 5 agents.
		until(rowsAre(list, 5));
		pick(city, "深圳市");
		until(rowsAre(list, 1));
		assertTrue(row(list, 0).startsWith("刘芳"));
		pick(area, "罗湖区");
		until(rowsAre(list, 0));
		assertEquals(NO_RESULT, ShadowToast.getTextOfLatestToast());
		pick(area, "福田区");
		until(rowsAre(list, 1));
		// One row is less than a page, so load-more stays hidden.
		assertEquals(View.GONE, list.findViewById(R.id.xlistview_footer_content).getVisibility());

		pullDown(list);
		// Pulling down reloads page 1 with the same area filter, so the single row remains.
		until(rowsAre(list, 1));
	}

	@Test
	public void agentKeywordCountDetailsAndCall() throws Exception {
		Activity agents = open(R.id.imgV_head_searchCompany);
		ListView list = list(agents);
		pick((TextView) agents.findViewById(R.id.tv_manager_city), "广州市"); // the city it is in: no change
		pick((TextView) agents.findViewById(R.id.tv_manager_area), "选择区域"); // the whole of Guangzhou
		// With the area cleared, all 3 agents in Guangzhou are listed.
		until(rowsAre(list, 3));

		search(agents, R.id.edt_searchmanager, R.id.imgB_searchmanager, "钟点工");
		until(rowsAre(list, 1));
		// A keyword search shows the count bar with the number of agents found.
		assertEquals(View.VISIBLE, agents.findViewById(R.id.rel_head22).getVisibility());
		assertEquals("共找到1位经纪人",
				((TextView) agents.findViewById(R.id.tv_searchmanager_count)).getText().toString());

		// Child 0 is the pull header, so child 1 is the first agent.
		View rowView = list.getChildAt(1);
		rowView.findViewById(R.id.imgB_managerinfo_call).performClick();
		Intent dial = Host.nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The call button opens the dialer on that agent's number as a tel: URI, without placing
		// the call.
		assertEquals("tel:020-84440002", dial.getDataString());

		list.performItemClick(rowView, 1, 0);
		Intent next = Host.nextStarted();
		assertEquals(ManagerDetailsActivity.class.getName(), next.getComponent().getClassName());
		// Tapping the row stores the agent's id in Personal.MID.
		assertEquals("2", Personal.MID);
	}

	@Test
	public void agentListAsksForTheRightPageAfterAFailureAndASearch() throws Exception {
		// Makes sure Host.server exists before its private field is read.
		Host.prepare();
		// The server's agents map, keyed by id string, is private, so it is reached through
		// reflection.
		Field field = Host.server.getClass().getDeclaredField("agents");
		field.setAccessible(true);
		@SuppressWarnings("unchecked")
		Map<String, JsonObject> agents = (Map<String, JsonObject>) field.get(Host.server);
		// Writes happen under the server's lock so that a request being answered never sees a
		// half-filled map.
		synchronized (Host.server) { // 21 agents in Changsha: a full page and one more
			for (int i = 101; i <= 121; i++) {
				// Each new agent is a deep copy of agent "1", so agent "1" itself stays unchanged.
				JsonObject agent = agents.get("1").deepCopy();
				agent.addProperty("id", String.valueOf(i));
				agent.addProperty("name", "经纪人" + i);
				agent.addProperty("district", 1121);
				agents.put(String.valueOf(i), agent);
			}
		}
		// The finally block puts back the base URL and removes the 21 agents, so later tests see
		// the usual data.
		try {
			Activity screen = open(R.id.imgV_head_searchCompany);
			ListView list = list(screen);
			pick((TextView) screen.findViewById(R.id.tv_manager_province), "湖南省");
			// 21 agents fill a first page of 20.
			until(rowsAre(list, 20));
			View more = list.findViewById(R.id.xlistview_footer_content);
			// The toast count is taken here, so the next toast shown marks the failed page-2
			// request.
			final int toasts = ShadowToast.shownToastCount();
			// The base URL now points to a path under gone/, so the next request fails.
			System.setProperty("nanny.api.base", Host.server.getBaseUrl() + "gone/");
			more.performClick(); // page 2 fails, then is asked for again
			until(new Callable<Boolean>() {
				public Boolean call() {
					return ShadowToast.shownToastCount() > toasts;
				}
			});
			System.setProperty("nanny.api.base", Host.server.getBaseUrl());
			more.performClick();
			// Load-more after the failure must ask for page 2 again, not page 3: 20 + 1 = 21 rows.
			until(rowsAre(list, 21));
			assertTrue(row(list, 20).startsWith("经纪人121"));
			search(screen, R.id.edt_searchmanager, R.id.imgB_searchmanager, "经纪人12"); // from page 1 again
			// Only 经纪人120 and 经纪人121 contain 经纪人12, so 2 rows, counted from page 1.
			until(rowsAre(list, 2));
		} finally {
			System.setProperty("nanny.api.base", Host.server.getBaseUrl());
			synchronized (Host.server) {
				for (int i = 101; i <= 121; i++) {
					agents.remove(String.valueOf(i));
				}
			}
		}
	}

	// ---- the user's steps

	private void launch() throws Exception {
		main = Host.launch();
		// Advances the clock 3 s so the launch page's timed steps run before the home page is
		// used.
		Host.advance(3000);
	}

	/** From the home page, taps 找阿姨 or 找经纪人 and waits for the first list. */
	private Activity open(int button) throws Exception {
		if (main == null) {
			launch();
		}
		Host.showing(main).findViewById(button).performClick();
		Host.idle();
		final Activity screen = Host.showing(main);
		final ListView list = list(screen);
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Done once real rows replace the NoDataAdapter, or once a toast shows, since an
				// empty first reply keeps NoDataAdapter.
				return !(wrapped(list) instanceof NoDataAdapter) || ShadowToast.shownToastCount() > 0;
			}
		});
		return screen;
	}

	/** Picks the city on the home page's city dialog. */
	private void chooseCity(String name) throws Exception {
		Host.showing(main).findViewById(R.id.tv_headtitle).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		final ListView cities = (ListView) dialog.findViewById(R.id.list_dialog_city);
		until(new Callable<Boolean>() {
			public Boolean call() {
				// The list's first two rows are not cities, so at least one city must have loaded.
				return cities.getAdapter().getCount() > 2;
			}
		});
		for (int i = 2; i < cities.getAdapter().getCount(); i++) {
			// Each city row is read as its text plus a newline, so only a whole-name match is
			// accepted.
			if (Host.texts(cities.getAdapter().getView(i, null, cities)).equals(name + "\n")) {
				cities.performItemClick(null, i, 0);
				Host.idle();
				return;
			}
		}
		throw new AssertionError("no city " + name);
	}

	private Activity openSelect(Activity nanny) throws Exception {
		nanny.findViewById(R.id.imgB_searchnanny_select).performClick();
		Intent intent = Host.nextStarted();
		assertEquals(SelectActivity.class.getName(), intent.getComponent().getClassName());
		return Host.show(intent);
	}

	/** Taps the edit box (the search button shows), types and taps search. */
	private void search(Activity screen, int edit, int button, String text) {
		EditText box = (EditText) screen.findViewById(edit);
		long t = SystemClock.uptimeMillis();
		// A touch down and up on the box is what makes the search button appear.
		box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		box.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		View go = screen.findViewById(button);
		assertEquals(View.VISIBLE, go.getVisibility());
		box.setText(text);
		go.performClick();
		Host.idle();
	}

	/** Taps a filter label (null: the popup already showing) and the choice in its popup. */
	private void pick(TextView label, final String choice) throws Exception {
		if (label != null) {
			label.performClick();
			Host.idle();
		}
		final ListView popup = popupList();
		until(new Callable<Boolean>() {
			public Boolean call() {
				// The popup may fill in later from a reply, so this waits until the choice is
				// listed.
				return choicesOf(popup).contains(choice);
			}
		});
		int i = 0;
		// The choice is known to be present from the wait above, so this loop stops at its
		// position.
		while (!choice.equals(popup.getAdapter().getItem(i))) {
			i++;
		}
		popup.performItemClick(null, i, 0);
		Host.idle();
	}

	private static ListView popupList() {
		// Reads the most recent popup window; the filter labels all show their choices in the same
		// list id.
		return (ListView) shadowOf(Host.app()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.list_nannycondition);
	}

	private static String choices() {
		return choicesOf(popupList());
	}

	private static String choicesOf(ListView popup) {
		// Builds the same form as List.toString, for example "[不限, 早上钟点, 下午钟点, 全天钟点]".
		StringBuilder out = new StringBuilder("[");
		for (int i = 0; i < popup.getAdapter().getCount(); i++) {
			out.append(i == 0 ? "" : ", ").append(popup.getAdapter().getItem(i));
		}
		return out.append(']').toString();
	}

	private static void click(GridView grid, String label) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (label.equals(cell(grid, i).getText().toString())) {
				grid.performItemClick(null, i, 0);
				return;
			}
		}
		throw new AssertionError("no cell " + label);
	}

	private static TextView cell(GridView grid, int i) {
		// A null convertView makes the adapter build a fresh cell, so text and colour come from
		// the adapter's current state.
		return (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_gid);
	}

	/** Drags the list down well past its header's height and lets go. */
	private static void pullDown(ListView list) {
		long t = SystemClock.uptimeMillis();
		// Ten moves of 40 px, from y 20 down to 420, drag well past the header before the finger
		// lifts.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 20, 0));
		for (int y = 60; y <= 420; y += 40) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 50, 420, 0));
		Host.idle();
	}

	// ---- what the screen shows

	private static ListView list(Activity screen) {
		View v = screen.findViewById(R.id.xlist_searchnanny);
		// The nanny screen and the agent screen use different list ids.
		return (ListView) (v != null ? v : screen.findViewById(R.id.xlist_searchmanager));
	}

	private static ListAdapter wrapped(ListView list) {
		// A ListView with a header or footer wraps its adapter; unwrapping leaves only the data
		// rows.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Rows the list shows (the no-result row is none). */
	private static int rows(ListView list) {
		ListAdapter a = wrapped(list);
		// A NoDataAdapter has a row of its own for "no result", which is counted here as none.
		return a instanceof NoDataAdapter ? 0 : a.getCount();
	}

	private static String row(ListView list, int i) {
		return Host.texts(wrapped(list).getView(i, null, list));
	}

	private static Callable<Boolean> rowsAre(final ListView list, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return rows(list) == n;
			}
		};
	}

	private static void until(Callable<Boolean> done) throws Exception {
		// Fails the test when the condition is still false after 8 s.
		if (!Host.waitFor(done, 8000)) {
			throw new AssertionError("the screen did not get there");
		}
		// The extra 100 ms lets work posted right after the change run before the test goes on.
		Host.advance(100);
	}
}
