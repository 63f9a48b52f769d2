/*
 * Robolectric tests that drive the nanny details, agent details, review, service map and web
 * screens against the test API server behind Host. Each screen is chosen through the statics
 * Personal.ID and Personal.MID, which are set before the screen is shown. Expected values are read
 * from the same server through call, api and mine, so the assertions follow the server's data.
 * logIn registers a fresh user and saves it the way the app does. Replies arrive asynchronously,
 * so checks poll with Host.waitFor for up to 5000 ms.
 */
package cn.evmerix.nanny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.evmerix.adapter.ManagerInfoAdapter;
import cn.evmerix.adapter.NannyInfoAdapter;
import cn.evmerix.bean.MyGson;
import cn.evmerix.common.Personal;
import cn.evmerix.nanny.host.Host;
import cn.evmerix.nanny.http.UserDao;

import com.baidu.mapapi.map.MapView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.Callable;

/** Nanny details, agent details, reviews, service map and web pages. */
@RunWith(RobolectricTestRunner.class)
public class DetailsJobsTest {
	/**
	 * Bumped by each logIn so phone numbers differ within a run. For example, with users at 1 and
	 * a nanoTime remainder of 37, the suffix is 0038 and the phone is 13900100038.
	 */
	private static int users;

	// ---- jobs ----

	@Test
	public void nannyDetailsFromTheSearch() throws Exception {
		// The row tap leaves that nanny's id in Personal.ID, and the same id is then used to fetch
		// her expected details.
		NannyDetailsActivity details = (NannyDetailsActivity) firstRowOf(R.id.imgV_head_searchNanny,
				R.id.xlist_searchnanny, NannyInfoAdapter.class);
		JsonObject nanny = api("Nurse/detail", "id", Personal.ID);
		waitShown(details, R.id.rel_body);
		String texts = Host.texts(details.getWindow().getDecorView());
		assertTrue(texts, texts.contains(nanny.get("name").getAsString()));
		// Only the start of this text is matched, because the broker's resource count follows it.
		assertTrue(texts, texts.contains(nanny.get("broker_name").getAsString() + "（拥有保姆资源"));
	}

	@Test
	public void nannyDetailsShowHerAdsReviewsAndVideo() throws Exception {
		// Nanny 1's fixed texts, two pictures and ads are the ones checked below.
		Personal.ID = "1";
		NannyDetailsActivity details = Host.show(NannyDetailsActivity.class);
		waitShown(details, R.id.rel_body);
		final ListView reviews = (ListView) details.findViewById(R.id.lisV_nannydetails_menlist);
		final ListView ads1 = (ListView) details.findViewById(R.id.hScroll_ad1);
		final ListView ads2 = (ListView) details.findViewById(R.id.hScroll_ad2);
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The reviews' count includes the footer row, so more than 2 means at least two
				// reviews. The ad lists are checked by their drawn children instead.
				return reviews.getAdapter().getCount() > 2 && ads1.getChildCount() > 0 && ads2.getChildCount() > 0;
			}
		}, 5000));
		String texts = Host.texts(details.getWindow().getDecorView());
		for (String seen : new String[] { "王秀英", "（在岗）", "保姆", "42岁|湖南人", "从业8.0年|工资:", "4500", "做过八年住家保姆",
				"李红梅（拥有保姆资源7人）", "收藏", "联系阿姨", "我要评价", "张女士:", "王阿姨做饭很好吃",
				"月嫂服务套餐火热预约中", "开通会员卡即可查看保姆电话" }) {
			assertTrue(seen + " in\n" + texts, texts.contains(seen));
		}
		// The rating is checked as five lit stars, counted by the drawable each star image was
		// made from.
		assertEquals(5, lit((ViewGroup) details.findViewById(R.id.lin_nannydetails_stars)));

		// the ad pager: her two pictures, a dot each, turning by itself
		ViewPager pager = (ViewPager) details.findViewById(R.id.viewpager_nannyDetail);
		ViewGroup dots = (ViewGroup) details.findViewById(R.id.lin_head);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, dots.getChildCount());
		assertEquals(0, pager.getCurrentItem());
		// Advancing the clock 3000 ms turns the pager from picture 0 to picture 1, and dot 1 then
		// shows the selected drawable.
		Host.advance(3000);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(R.drawable.head_indexseled, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());

		// a tapped text ad opens its page
		tap(ads1.getChildAt(0).findViewById(R.id.tv_ad));
		Intent web = Host.nextStarted();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		// The ad address is built from the API base, with pos 1 for the first ad list and index 0
		// for its first item.
		assertEquals(Host.server.getBaseUrl() + "Text/showAd?pos=1&index=0", web.getStringExtra("url"));

		// her video takes the pictures' place after six seconds
		WebView video = (WebView) details.findViewById(R.id.web);
		// The video page is loaded as data that embeds its address, and the view stays hidden
		// until its timer fires.
		assertTrue(shadowOf(video).getLastLoadData().data.contains(Host.server.getBaseUrl() + "video/1.html"));
		assertEquals(View.GONE, video.getVisibility());
		// Together with the 3000 ms advanced above, about 6100 ms have passed, just over six
		// seconds, so the video is now shown.
		Host.advance(3100);
		assertEquals(View.VISIBLE, video.getVisibility());
		// By about 7200 ms in all, the picture pager's area is hidden as well.
		Host.advance(1100);
		assertEquals(View.GONE, details.findViewById(R.id.rel_pager_ad).getVisibility());
	}

	@Test
	public void collectAndCancel() throws Exception {
		// A non-member account is enough to collect a nanny.
		logIn(false);
		Personal.ID = "2";
		NannyDetailsActivity details = Host.show(NannyDetailsActivity.class);
		waitShown(details, R.id.rel_body);
		TextView collect = (TextView) details.findViewById(R.id.imgB_nannydetails_collect);
		assertEquals("收藏", collect.getText().toString());
		collect.performClick();
		waitToast("收藏成功");
		assertEquals("已收藏", collect.getText().toString());
		// The server's is_collected for this user confirms the button's state: 1 after collecting
		// and 0 after cancelling.
		assertEquals(1, mine("Nurse/detail", "id", "2").get("is_collected").getAsInt());
		collect.performClick();
		waitToast("取消收藏成功");
		assertEquals("收藏", collect.getText().toString());
		assertEquals(0, mine("Nurse/detail", "id", "2").get("is_collected").getAsInt());
	}

	@Test
	public void contactCollectsReportsAndDials() throws Exception {
		// Only a member may see phone numbers, so this user is made one. maxphone is read first
		// because one contact should use one up.
		logIn(true);
		int before = mine("User/userDetail").get("maxphone").getAsInt();
		Personal.ID = "3";
		NannyDetailsActivity details = Host.show(NannyDetailsActivity.class);
		waitShown(details, R.id.rel_body);
		details.findViewById(R.id.imgB_nannydetails_order).performClick();
		Intent dial = Host.nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + api("Nurse/detail", "id", "3").get("mobile").getAsString(), dial.getDataString());
		// Contacting a nanny also collects her, so the collect toast and the new label follow the
		// dial.
		waitToast("收藏成功");
		assertEquals("已收藏", ((TextView) details.findViewById(R.id.imgB_nannydetails_collect)).getText().toString());
		assertEquals(before - 1, mine("User/userDetail").get("maxphone").getAsInt());

		Personal.ID = "5"; // she has no phone
		details = Host.show(NannyDetailsActivity.class);
		waitShown(details, R.id.rel_body);
		details.findViewById(R.id.imgB_nannydetails_order).performClick();
		// Without a phone, the toast appears at once and no dial intent is started.
		assertEquals("暂无电话", ShadowToast.getTextOfLatestToast());
		assertEquals(null, Host.nextStarted());
		// her collect reply closes the submit dialog within this test, not in the next one
		waitToast("收藏成功");
	}

	@Test
	public void reviewGoesToHerReviews() throws Exception {
		logIn(false);
		Personal.ID = "4";
		NannyDetailsActivity details = Host.show(NannyDetailsActivity.class);
		waitShown(details, R.id.imgB_nannydetails_evalution);
		details.findViewById(R.id.imgB_nannydetails_evalution).performClick();
		// The review page is started for a result, which is handed back by hand further down.
		ShadowActivity.IntentForResult asked = shadowOf(details).getNextStartedActivityForResult();
		assertEquals(RemarkActivity.class.getName(), asked.intent.getComponent().getClassName());
		final RemarkActivity remark = Host.show(asked.intent);
		String name = api("Nurse/detail", "id", "4").get("name").getAsString();
		assertEquals(name, ((TextView) remark.findViewById(R.id.tv_evalution_title)).getText().toString());
		// The fourth rating button gives the 4 lit stars checked on the new review.
		remark.findViewById(R.id.rab4).performClick();
		((TextView) remark.findViewById(R.id.edit_evalution_content)).setText("做事细心，很有耐心");
		remark.findViewById(R.id.imgB_evalution_submit2).performClick();
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return remark.isFinishing();
			}
		}, 5000));
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// Result code 1 from the review page is what makes the details screen reload its reviews.
		assertEquals(1, shadowOf(remark).getResultCode());
		shadowOf(details).receiveResult(asked.intent, shadowOf(remark).getResultCode(), shadowOf(remark).getResultIntent());
		final ListView reviews = (ListView) details.findViewById(R.id.lisV_nannydetails_menlist);
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return reviews.getAdapter().getCount() > 1 && reviews.getChildCount() > 1;
			}
		}, 5000));
		View first = reviews.getChildAt(0);
		// The newest review comes first, headed by the saved user name and a colon.
		assertEquals(Host.pref("name") + ":", ((TextView) first.findViewById(R.id.tv_memevalution_name)).getText().toString());
		assertEquals("做事细心，很有耐心", ((TextView) first.findViewById(R.id.tv_nannyevalution_details)).getText().toString());
		assertEquals(4, lit((ViewGroup) first.findViewById(R.id.lin_memevalution_stars)));
	}

	@Test
	public void agentDetailsFromTheSearchTheirNanniesCallAndServiceMap() throws Exception {
		final ManagerDetailsActivity agent = (ManagerDetailsActivity) firstRowOf(R.id.imgV_head_searchCompany,
				R.id.xlist_searchmanager, ManagerInfoAdapter.class);
		JsonObject info = api("Manager/detail", "id", Personal.MID);
		waitShown(agent, R.id.rel_managerdetails_body);
		final ListView nannies = (ListView) agent.findViewById(R.id.xlist_managerdetails_nanny);
		// count is the agent's total number of nannies. The list holds that many rows plus a
		// footer, hence count + 1.
		final int count = info.get("num").getAsInt();
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return nannies.getAdapter().getCount() == count + 1;
			}
		}, 5000));
		String texts = Host.texts(agent.getWindow().getDecorView());
		for (String seen : new String[] { info.get("name").getAsString(), info.get("title").getAsString(),
				"电话:" + info.get("phone").getAsString(), "服务佣金:面议", "服务点位置:" + info.get("servicepoint").getAsString(),
				info.get("introduce").getAsString(), "（" + count + "人）", "拨打电话" }) {
			assertTrue(seen + " in\n" + texts, texts.contains(seen));
		}
		JsonObject firstNanny = (JsonObject) new JsonParser().parse(call("Manager/nurseList", "id", Personal.MID, "page", "1",
				"limit", "10")).getAsJsonObject().getAsJsonArray("data").get(0);
		// This list has no header, so position 0 is the first nanny. The tap stores her id in
		// Personal.ID and opens her details.
		nannies.performItemClick(nannies.getChildAt(0), 0, 0);
		assertEquals(NannyDetailsActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		assertEquals(firstNanny.get("id").getAsString(), Personal.ID);

		agent.findViewById(R.id.imgB_managerdetails_call).performClick();
		Intent dial = Host.nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + info.get("phone").getAsString(), dial.getDataString());

		agent.findViewById(R.id.tv_managerdetails_service).performClick();
		ManagerMapPlaceActivity map = (ManagerMapPlaceActivity) Host.showNext();
		assertEquals(info.get("name").getAsString(), ((TextView) map.findViewById(R.id.tv_manager_title)).getText().toString());
		MapView mapView = (MapView) map.findViewById(R.id.baiduMap);
		String mapTexts = Host.texts(mapView);
		assertTrue(mapTexts, mapTexts.contains(info.get("servicepoint").getAsString()));
		assertEquals(1, mapView.getOverlays().size());
		View popup = (View) map.findViewById(R.id.tv_mapwindow_title).getParent();
		MapView.LayoutParams at = (MapView.LayoutParams) popup.getLayoutParams();
		// Map points are held in millionths of a degree, so the server's degrees are multiplied by
		// 1E6 and truncated; for example, 28.1234567 becomes 28123456.
		assertEquals((int) (info.get("latitude").getAsDouble() * 1E6), at.point.getLatitudeE6());
		assertEquals((int) (info.get("longitude").getAsDouble() * 1E6), at.point.getLongitudeE6());
		// After 300 ms of clock time, the popup sits at the horizontal middle of the map, within 2
		// px.
		Host.advance(300);
		assertEquals(mapView.getWidth() / 2, (popup.getLeft() + popup.getRight()) / 2, 2);
	}

	@Test
	public void webPage() throws Exception {
		Host.prepare();
		String address = Host.server.getBaseUrl().substring("http://".length()) + "Text/showAd?pos=2&index=1";
		WebViewActivity page = Host.show(new Intent(Host.app(), WebViewActivity.class).putExtra("url", address));
		WebView web = (WebView) page.findViewById(R.id.webview);
		assertEquals("http://" + address, shadowOf(web).getLastLoadedUrl());
		// The shadow does not drive the page's client, so the title and full progress are
		// delivered by hand.
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "育儿知识讲座每周六开讲，欢迎报名");
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		String texts = Host.texts(page.getWindow().getDecorView());
		// A long title is shown cut short: its start appears and its tail does not.
		assertTrue(texts, texts.contains("育儿知识讲座每周六开") && !texts.contains("讲，欢迎报名"));
		assertEquals(View.GONE, page.findViewById(R.id.proB_loading).getVisibility());
		// a link tapped on the page loads in place and is the address the browser gets
		String link = Host.server.getBaseUrl() + "Text/showAd?pos=2&index=0";
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
		assertEquals(link, shadowOf(web).getLastLoadedUrl());
		shadowOf(web).pushEntryToHistory("http://" + address); // the engine's history of the two pages
		shadowOf(web).pushEntryToHistory(link);
		// Back, forward and refresh each reach the WebView once. With two history entries, the
		// forward step leaves the link as the current page.
		page.findViewById(R.id.imgV_wb_back).performClick();
		page.findViewById(R.id.imgV_wb_gp).performClick();
		page.findViewById(R.id.imgV_wb_refresh).performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertEquals(1, shadowOf(web).getGoForwardInvocations());
		assertEquals(1, shadowOf(web).getReloadInvocations());
		// Open hands the current page's address to the browser in an ACTION_VIEW intent.
		page.findViewById(R.id.imgV_wb_open).performClick();
		Intent browser = Host.nextStarted();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(link, browser.getDataString());
		page.findViewById(R.id.imgV_wb_back).performClick(); // back on the first page: the browser gets that one
		page.findViewById(R.id.imgV_wb_open).performClick();
		assertEquals("http://" + address, Host.nextStarted().getDataString());
		page.findViewById(R.id.webview_back).performClick();
		assertTrue(page.isFinishing());
	}

	// ---- rules ----

	@Test
	public void withoutLoginEachActionAsksForLoginAndGoesOnAfterIt() throws Exception {
		Personal.ID = "1";
		NannyDetailsActivity details = Host.show(NannyDetailsActivity.class);
		waitShown(details, R.id.rel_body);
		int[] buttons = { R.id.imgB_nannydetails_collect, R.id.imgB_nannydetails_order, R.id.imgB_nannydetails_evalution };
		// The request codes per button (5 collect, 10 contact, 6 review) and the login type extra,
		// which is 1 only for the review button.
		int[] codes = { 5, 10, 6 };
		int[] types = { 0, 0, 1 };
		for (int i = 0; i < 3; i++) {
			details.findViewById(buttons[i]).performClick();
			assertEquals("请登录", ShadowToast.getTextOfLatestToast());
			ShadowActivity.IntentForResult asked = shadowOf(details).getNextStartedActivityForResult();
			assertEquals(Login2Activity.class.getName(), asked.intent.getComponent().getClassName());
			assertEquals(codes[i], asked.requestCode);
			assertEquals(types[i], asked.intent.getIntExtra("type", -1));
		}
		// Each button asks for login exactly once, and no further request is left queued.
		assertEquals(null, shadowOf(details).getNextStartedActivityForResult());
		HashMap<String, Object> user = logIn(false);
		// logged in from the collect button (Login2Activity answers 2 for type 0): the collect goes on
		shadowOf(details).callOnActivityResult(5, 2, new Intent(Host.app(), NannyDetailsActivity.class));
		waitToast("收藏成功");
		TextView collect = (TextView) details.findViewById(R.id.imgB_nannydetails_collect);
		assertEquals("已收藏", collect.getText().toString());
		// from the contact button: the details load again for the user
		call("User/cancelCollect", "nid", "1", "uid", (String) user.get("uid"), "key", (String) user.get("key"));
		shadowOf(details).callOnActivityResult(10, 2, new Intent(Host.app(), NannyDetailsActivity.class));
		assertTrue(waitText(collect, "收藏"));
		// The reload keeps two dots for her two pictures rather than adding a second set.
		assertEquals(2, ((ViewGroup) details.findViewById(R.id.lin_head)).getChildCount());
		// from the review button (answer 3 for type 1): the review page opens
		shadowOf(details).callOnActivityResult(6, 3, new Intent(Host.app(), NannyDetailsActivity.class));
		Intent remark = shadowOf(details).getNextStartedActivityForResult().intent;
		assertEquals(RemarkActivity.class.getName(), remark.getComponent().getClassName());
		assertEquals(api("Nurse/detail", "id", "1").get("name").getAsString(), remark.getStringExtra("nanny_name"));
	}

	@Test
	public void reviewNeedsText() throws Exception {
		logIn(false);
		Personal.ID = "6";
		final RemarkActivity remark = Host.show(new Intent(Host.app(), RemarkActivity.class).putExtra("nanny_name", "x"));
		// An empty box is refused at once, without waiting for a reply.
		remark.findViewById(R.id.imgB_evalution_submit1).performClick();
		assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
		((TextView) remark.findViewById(R.id.edit_evalution_content)).setText("   ");
		remark.findViewById(R.id.imgB_evalution_submit1).performClick();
		// Blank spaces pass the first check, so their refusal is awaited rather than read at once.
		waitToast("评论内容不能为空");
		// Neither refusal closes the page.
		assertTrue(!remark.isFinishing());
	}

	@Test
	public void reviewsComeFiveAtATimeAndTheFooterLoadsMore() throws Exception {
		HashMap<String, Object> user = logIn(false);
		// Six reviews of nanny 7 are one more than a page of five.
		for (int i = 1; i <= 6; i++) {
			call("User/evaluate", "nid", "7", "uid", (String) user.get("uid"), "key", (String) user.get("key"), "star", "3",
					"content", "评价" + i);
		}
		Personal.ID = "7";
		NannyDetailsActivity details = Host.show(NannyDetailsActivity.class);
		final ListView reviews = (ListView) details.findViewById(R.id.lisV_nannydetails_menlist);
		// The footer is taken before loading starts, and this same view is checked as it shows and
		// then hides.
		final View footer = reviews.getAdapter().getView(reviews.getAdapter().getCount() - 1, null, reviews);
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Five reviews plus the footer row.
				return reviews.getAdapter().getCount() == 6;
			}
		}, 5000));
		assertEquals(View.VISIBLE, footer.getVisibility());
		footer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		footer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The sixth review joins the list, and with no further page the footer hides.
				return reviews.getAdapter().getCount() == 7;
			}
		}, 5000));
		assertEquals(View.GONE, footer.getVisibility());

		// a review written after the load-more: the list starts again from page 1, newest first
		call("User/evaluate", "nid", "7", "uid", (String) user.get("uid"), "key", (String) user.get("key"), "star", "4",
				"content", "评价7");
		// Request and result code 1, as the review page answers, make the list reload from page 1.
		shadowOf(details).callOnActivityResult(1, 1, null);
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Back to five reviews plus the footer, now starting with the newest.
				return reviews.getAdapter().getCount() == 6;
			}
		}, 5000));
		assertEquals("评价7", ((TextView) reviews.getAdapter().getView(0, null, reviews)
				.findViewById(R.id.tv_nannyevalution_details)).getText().toString());
	}

	@Test
	public void aFailedPageIsAskedForAgainFromTheFooter() throws Exception {
		Host.prepare();
		Personal.ID = "1";
		Personal.MID = "1";
		// Pointing the API base at a missing path makes both first pages fail. It is restored in
		// finally so that the retries and later tests use the real server.
		System.setProperty("nanny.api.base", Host.server.getBaseUrl() + "gone/");
		final ListView reviews, nannies;
		try {
			reviews = (ListView) Robolectric.buildActivity(NannyDetailsActivity.class).setup().get()
					.findViewById(R.id.lisV_nannydetails_menlist);
			nannies = (ListView) Robolectric.buildActivity(ManagerDetailsActivity.class).setup().get()
					.findViewById(R.id.xlist_managerdetails_nanny);
			assertTrue(Host.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					// A failed page leaves the footer visible as the way to ask again.
					return footer(reviews).getVisibility() == View.VISIBLE && footer(nannies).getVisibility() == View.VISIBLE;
				}
			}, 5000));
		} finally {
			System.setProperty("nanny.api.base", Host.server.getBaseUrl());
		}
		// The taps come after the base is restored, so the retried requests succeed.
		tap(footer(reviews));
		tap(footer(nannies));
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return reviews.getAdapter().getCount() > 1 && nannies.getAdapter().getCount() > 1;
			}
		}, 5000));
	}

	@Test
	public void aReplyThatIsNotJsonIsAFailedOne() throws Exception {
		Login2Activity login = Host.show(new Intent(Host.app(), Login2Activity.class));
		((TextView) login.findViewById(R.id.login_tel)).setText("13900000000");
		((TextView) login.findViewById(R.id.login_pwd)).setText("secret1");
		// A saved user lets the details page try to collect, while the login screen's own tap goes
		// through the bad base below.
		logIn(false);
		Personal.ID = "2";
		NannyDetailsActivity details = Host.show(NannyDetailsActivity.class);
		waitShown(details, R.id.rel_body);
		final int toasts = ShadowToast.shownToastCount();
		// From here every reply is a web page, not JSON.
		System.setProperty("nanny.api.base", Host.server.getBaseUrl() + "video/1.html?"); // a web page answers
		try {
			login.findViewById(R.id.imgB_login_ing).performClick();
			details.findViewById(R.id.imgB_nannydetails_collect).performClick();
			assertTrue(Host.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					// One error toast is expected from each screen.
					return ShadowToast.shownToastCount() == toasts + 2;
				}
			}, 5000));
		} finally {
			System.setProperty("nanny.api.base", Host.server.getBaseUrl());
		}
		assertEquals("网络连接错误", ShadowToast.getTextOfLatestToast());
		// A reply that is not JSON counts as a failure: the login screen stays open, the collect
		// label is unchanged and the submit dialog is closed.
		assertTrue(!login.isFinishing());
		assertEquals("收藏", ((TextView) details.findViewById(R.id.imgB_nannydetails_collect)).getText().toString());
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
	}

	// ---- helpers ----

	private static View footer(ListView list) {
		// The footer is the adapter's last position, fetched from the adapter rather than from the
		// list's drawn children.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	/**
	 * Launches the app, opens a search from its home button, waits for the list's rows and taps the
	 * first; returns the details page it starts.
	 */
	private static Activity firstRowOf(int button, int list, final Class<?> rowsAdapter) throws Exception {
		Activity main = Host.launch();
		Host.showing(main).findViewById(button).performClick();
		Host.idle();
		final ListView rows = (ListView) Host.showing(main).findViewById(list);
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The rows are ready once the list's header wrapper holds the expected adapter
				// type. Position 0 is then the header, so the tap below at 1 hits the first row.
				return rowsAdapter.isInstance(((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter());
			}
		}, 5000));
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		return Host.showNext();
	}

	private static void waitShown(final Activity activity, final int id) throws Exception {
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.findViewById(id).getVisibility() == View.VISIBLE;
			}
		}, 5000));
	}

	private static void waitToast(final String text) throws Exception {
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		}, 5000);
		// The wait's result is ignored; this assert fails with the latest toast when the expected
		// one never came.
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	private static boolean waitText(final TextView view, final String text) throws Exception {
		// Returns false instead of failing, so the caller decides what a timeout means.
		return Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(view.getText().toString());
			}
		}, 5000);
	}

	/** How many of the drawn stars are lit. */
	private static int lit(ViewGroup stars) {
		int lit = 0;
		for (int i = 0; i < stars.getChildCount(); i++) {
			if (shadowOf(((ImageView) stars.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.start) {
				lit++;
			}
		}
		return lit;
	}

	private static void tap(View view) {
		// A down and an up 100 ms apart at one point inside the view, delivered as touch events so
		// the view's touch handling sees a whole tap.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 3, 3, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 3, 3, 0));
	}

	/** A new user, registered on the server and saved as the login screens save it; a member can view phone numbers. */
	private static HashMap<String, Object> logIn(boolean member) throws Exception {
		Host.prepare();
		// The number is formatted to four digits so the phone keeps eleven digits while the sum
		// stays under 10000.
		String phone = "1390010" + String.format("%04d", ++users + (int) (System.nanoTime() % 5000));
		HashMap<String, Object> user = MyGson.parseLoginRegister(Host.register(phone, "secret1", "赵女士"));
		if (member) {
			// Membership is bought through the API: Combo/charge creates an order, and
			// Combo/notify reports it paid, using that order's out_trade_no and sign.
			JsonObject order = api("Combo/charge", "uid", (String) user.get("uid"), "key", (String) user.get("key"),
					"comboid", "1", "money", "30", "title", "体验卡");
			call("Combo/notify", "out_trade_no", order.get("out_trade_no").getAsString(), "sign",
					order.get("sign").getAsString(), "trade_status", "TRADE_SUCCESS");
		}
		// Saved the way the login screens save a user, so the app reads this user from its
		// preferences.
		UserDao.saveUser(Host.app(), user);
		return user;
	}

	/** A call as the logged-in user. */
	private static JsonObject mine(String path, String... params) throws Exception {
		// The saved uid and key are appended to the given pairs; for example, mine("Nurse/detail",
		// "id", "2") sends id, 2, uid and key.
		String[] all = java.util.Arrays.copyOf(params, params.length + 4);
		System.arraycopy(new String[] { "uid", Host.pref("uid"), "key", Host.pref("key") }, 0, all, params.length, 4);
		return api(path, all);
	}

	private static JsonObject api(String path, String... params) throws Exception {
		// Only the reply's data object is returned.
		return new JsonParser().parse(call(path, params)).getAsJsonObject().getAsJsonObject("data");
	}

	/** A call to the API server, as the app makes it (form fields, POST). */
	private static String call(String path, String... params) throws Exception {
		StringBuilder form = new StringBuilder();
		// params must come as name/value pairs, and only the values are URL-encoded. For example,
		// "id", "2", "page", "1" gives the body id=2&page=1.
		for (int i = 0; i < params.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		return Host.call(path, form.toString());
	}
}
