/*
 * Runs the more tab, the news list, push messages and the unread marks through the app as launched
 * under Robolectric. Screens are reached through click(), which taps a view and idles the main
 * looper, and through started(), which also checks the class of the next activity started.
 * loggedIn() registers a new phone number on Host.server for every use and logs it in on the "me"
 * tab. Push traffic enters through PushManager.deliverMessage and deliverNotificationClick, and
 * the flags it sets are read back through Dao. news() grows the server's news array in place under
 * the server's lock.
 */
package com.evmerix.nanny.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.evmerix.adapter.MessageNewsAdapter;
import cn.evmerix.adapter.MessageUserAdapter;
import cn.evmerix.common.Message;
import cn.evmerix.nanny.MainActivity;
import cn.evmerix.nanny.R;
import cn.evmerix.nanny.WebViewActivity;
import cn.evmerix.nanny.data.Mydata;
import cn.evmerix.nanny.host.Host;
import cn.evmerix.nanny.personal.LoginActivity;
import cn.evmerix.nanny.personal.PersonalActivity;
import cn.evmerix.nanny.personal.TabPersonalActivity;
import cn.garrebex.dao.Dao;

import com.baidu.android.pushservice.PushManager;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** The more tab, the news, the push receiver and the unread marks, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {
	/**
	 * Static so that every loggedIn() call in the run registers a new number; the first one is
	 * 13700000001.
	 */
	private static int users;
	private MainActivity main;

	@Before
	public void reset() {
		// Both fields record the last share request, so they are cleared here to keep one test's
		// share from showing in another.
		WXAPIFactory.lastReq = null;
		UMSocialService.lastPlatform = null;
	}

	@Test
	public void moreTabOpensItsPagesAndTheSettingsPanel() throws Exception {
		MoreActivity more = openMore();
		String texts = Host.texts(more.getWindow().getDecorView());
		// Passing the text as the message shows the whole screen text when the check fails.
		assertTrue(texts, texts.contains("更多\n阿姨资讯\n关于我们\n使用帮助\n设置\n分享给好友"));
		assertTrue(started(more, R.id.imgB_more_01, MessageNewsActivity.class) != null);
		assertTrue(started(more, R.id.imgB_more_02, AboutActivity.class) != null);
		assertEquals("http://www.nanny.example/index.php?m=Article&a=show&id=1",
				started(more, R.id.imgB_more_03, WebViewActivity.class).getStringExtra("url"));

		// Button 04 swaps the main list for the settings panel.
		click(more, R.id.imgB_more_04);
		View body1 = more.findViewById(R.id.more_body1), body2 = more.findViewById(R.id.more_body2);
		assertFalse(body1.isShown());
		texts = Host.texts(more.getWindow().getDecorView());
		assertTrue(texts, texts.contains("设置\n检查更新\n官方网站"));
		// The log-out button is hidden when no one is logged in.
		assertFalse(more.findViewById(R.id.imgB_more_07).isShown());
		click(more, R.id.imgB_more_05);
		assertEquals("没有更新", ShadowToast.getTextOfLatestToast());
		assertEquals("http://www.company.example",
				started(more, R.id.imgB_more_06, WebViewActivity.class).getStringExtra("url"));
		click(more, R.id.imgV_more_titleb);
		assertTrue(body1.isShown() && !body2.isShown());
		click(more, R.id.imgB_more_04);
		// The back key in the settings panel is consumed, returning true, and brings the main list
		// back instead of leaving the tab.
		assertTrue(more.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(body1.isShown() && !body2.isShown());

		click(more, R.id.imgB_more_share);
		Dialog share = ShadowDialog.getLatestDialog();
		share.findViewById(R.id.share_wx_line).performClick();
		// Picking a share target closes the dialog.
		assertFalse(share.isShowing());
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) WXAPIFactory.lastReq).scene);
		assertTrue(((SendMessageToWX.Req) WXAPIFactory.lastReq).message.description.startsWith("分享一个很好用的找保姆软件"));
		click(more, R.id.imgB_more_share);
		ShadowDialog.getLatestDialog().findViewById(R.id.share_sina).performClick();
		Host.idle();
		assertEquals(SHARE_MEDIA.SINA, UMSocialService.lastPlatform);
		// After the SINA share, the latest toast is not the share-failed text.
		assertFalse("分享失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void logOutShowsTheLoginPageAgain() throws Exception {
		loggedIn();
		final MoreActivity more = openMore();
		click(more, R.id.imgB_more_04);
		// The old key is saved so that, after log-out, the server can be asked whether it still
		// accepts it.
		String key = Host.pref("key");
		assertTrue(more.findViewById(R.id.imgB_more_07).isShown());
		click(more, R.id.imgB_more_07);
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Host.showing(main) instanceof LoginActivity;
			}
		}));
		assertEquals("me", main.mTabHost.getCurrentTabTag());
		assertEquals("false", Host.pref("auto"));
		// A reply code of 1 to 9 shows that the server refuses the old key after log-out.
		assertTrue(Host.call("User/userDetail", "uid=" + Host.pref("uid") + "&key=" + key).matches("\\{\"code\":[1-9].*"));
		click(main, R.id.rdoBtn_more);
		// Back on the more tab, the log-out button is hidden again.
		assertFalse(more.findViewById(R.id.imgB_more_07).isShown());
	}

	@Test
	public void logOutAfterAnAutomaticLoginWithoutOpeningTheMeTab() throws Exception {
		loggedIn();
		TabPersonalActivity.mTabHost = null; // the app closed: a new process starts and logs in by itself
		Mydata.LOGINSUCCEED = false;
		main = (MainActivity) Host.launch();
		// The new launch logs in by itself using the saved preferences.
		assertTrue(Mydata.LOGINSUCCEED);
		MoreActivity more = openMore();
		click(more, R.id.imgB_more_04);

		// The base URL is pointed at a missing path so that the log-out request fails.
		System.setProperty("nanny.api.base", Host.server.getBaseUrl() + "gone/");
		try {
			click(more, R.id.imgB_more_07);
			assertTrue(Host.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return "网络连接错误".equals(ShadowToast.getTextOfLatestToast());
				}
			}));
		} finally {
			System.setProperty("nanny.api.base", Host.server.getBaseUrl());
		}
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// A failed log-out closes its dialog but keeps automatic login on.
		assertEquals("true", Host.pref("auto"));

		click(more, R.id.imgB_more_07);
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Host.showing(main) instanceof LoginActivity;
			}
		}));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// A successful log-out clears the login flag and turns automatic login off.
		assertFalse(Mydata.LOGINSUCCEED);
		assertEquals("false", Host.pref("auto"));
	}

	@Test
	public void newsListPagesRefreshesAndOpensAMessage() throws Exception {
		// Asks for at least 26 items, more than one page of 20.
		int total = news(26);
		MoreActivity more = openMore();
		final MessageNewsActivity list = (MessageNewsActivity) Host.show(started(more, R.id.imgB_more_01,
				MessageNewsActivity.class));
		final ListView rows = (ListView) list.findViewById(R.id.xlist_messageNews);
		assertTrue(Host.waitFor(count(rows, 20)));
		String texts = Host.texts(rows);
		// The newest item comes first: its title, a time in yyyy-MM-dd HH:mm, and its content with
		// the <p> tags removed.
		assertTrue(texts, texts.matches("(?s).*\n新闻" + total + "\n20\\d\\d-\\d\\d-\\d\\d \\d\\d:\\d\\d\n第" + total
				+ "条资讯的内容\n.*"));
		// Row 1 is the first item; it shows its unread dot the first time it is drawn.
		assertEquals(View.VISIBLE, row(rows, 1).findViewById(R.id.imgV_listnewMessage_index).getVisibility());
		rows.findViewById(R.id.xlistview_footer_content).performClick();
		// Load-more brings in the remaining items, so every item is listed.
		assertTrue(Host.waitFor(count(rows, total)));
		pull(rows);
		// Pulling down reloads only the first page of 20.
		assertTrue(Host.waitFor(count(rows, 20)));

		// Position 2 is the second item, the next newest: 新闻(total-1).
		rows.performItemClick(row(rows, 2), 2, 0);
		Intent open = Host.nextStarted();
		assertEquals("新闻" + (total - 1), ((Message) open.getSerializableExtra("message")).getTitle());
		MessageDetailActivity detail = Host.show(open);
		texts = Host.texts(detail.getWindow().getDecorView());
		assertTrue(texts, texts.contains("新闻" + (total - 1) + "\n") && texts.endsWith("第" + (total - 1) + "条资讯的内容\n"));
		detail.findViewById(R.id.imgV_back).performClick();
		assertTrue(detail.isFinishing());
		list.findViewById(R.id.imgV_back).performClick();
		Intent back = Host.nextStarted();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		// Leaving the news list brings the existing main activity to the front instead of stacking
		// a new one.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
		assertTrue(list.isFinishing());
	}

	@Test
	public void pushBindsAndAUserMessageAndItsNotificationReachTheUser() throws Exception {
		loggedIn();
		// Logging in binds push and stores the channel id through Dao.
		assertTrue(PushManager.channelId.length() > 0);
		assertEquals(PushManager.channelId, Dao.getChanelId(Host.app()));
		PersonalActivity page = (PersonalActivity) Host.showing(main);
		// Leaves the "me" tab first so that the unread mark on the bottom bar can show.
		click(main, R.id.rdoBtn_home);
		// Type "1" is a message for the user.
		PushManager.deliverMessage(Host.app(), "{\"type\":\"1\",\"title\":\"会员卡开通成功\"}");
		Host.idle();
		assertEquals("true", Dao.getUserMessage(Host.app()));
		assertEquals(View.VISIBLE, marker(0).getVisibility());
		assertEquals(R.drawable.message_point,
				shadowOf(page.findViewById(R.id.imgV_mycenter_message).getBackground()).getCreatedFromResId());

		PushManager.deliverNotificationClick(Host.app(), "会员卡开通成功", "您已开通银卡");
		Host.idle();
		Intent tap = Host.nextStarted();
		assertEquals("您已开通银卡", tap.getStringExtra("data1"));
		// The app is already running, so the tap's intent is delivered to the main activity as a
		// new intent.
		new Instrumentation().callActivityOnNewIntent(main, tap); // the app is running: it comes to the front
		Host.idle();
		assertEquals("me", main.mTabHost.getCurrentTabTag());
		assertTrue(Host.showing(main) instanceof PersonalActivity);
		// Opening the "me" tab from the notification clears the user mark.
		assertEquals(View.GONE, marker(0).getVisibility());
	}

	@Test
	public void newsMessageMarksTheMoreTabItsDotAndReloadsTheList() throws Exception {
		main = (MainActivity) Host.launch();
		assertEquals(View.GONE, marker(1).getVisibility());
		// Type "0" is a news message; it marks only the more tab.
		PushManager.deliverMessage(Host.app(), "{\"type\":\"0\"}");
		Host.idle();
		assertEquals(View.VISIBLE, marker(1).getVisibility());
		assertEquals(View.GONE, marker(0).getVisibility());
		MoreActivity more = openMore();
		// Opening the more tab clears its bottom-bar mark, but the dot inside the page stays until
		// the news list is opened.
		assertEquals(View.GONE, marker(1).getVisibility());
		View dot = more.findViewById(R.id.imgV_more_point);
		assertTrue(dot.isShown());
		MessageNewsActivity list = (MessageNewsActivity) Host.show(started(more, R.id.imgB_more_01,
				MessageNewsActivity.class));
		assertFalse(dot.isShown());
		assertEquals("false", Dao.getNewsMessage(Host.app()));
		final ListView rows = (ListView) list.findViewById(R.id.xlist_messageNews);
		// news(0) adds nothing and only returns how many items the server holds.
		assertTrue(Host.waitFor(count(rows, Math.min(20, news(0)))));
		// One more item is added while the list is open; the next news push must make the open
		// list reload and show it first.
		news(news(0) + 1);
		PushManager.deliverMessage(Host.app(), "{\"type\":\"0\"}");
		Host.idle();
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Host.texts(row(rows, 1)).startsWith("新闻" + news(0) + "\n");
			}
		}));
		// The new push turns the in-page dot back on.
		assertTrue(dot.isShown());
	}

	// ---- rules the jobs rest on ----

	@Test
	public void eachKindOfPushMessageSetsItsOwnFlag() throws Exception {
		main = (MainActivity) Host.launch();
		// Each case is a payload, then the expected user flag, then the expected news flag; a
		// payload that is not JSON counts as news.
		String[][] cases = { { "{\"type\":\"1\"}", "true", "false" }, { "{\"type\":\"0\"}", "false", "true" },
				{ "not json", "false", "true" } };
		for (String[] c : cases) {
			// Both flags are reset before each case so that each case is judged on its own.
			Dao.saveUserMessage(Host.app(), "false");
			Dao.saveNewsMessage(Host.app(), "false");
			PushManager.deliverMessage(Host.app(), c[0]);
			Host.idle();
			assertEquals(c[0], c[1], Dao.getUserMessage(Host.app()));
			assertEquals(c[0], c[2], Dao.getNewsMessage(Host.app()));
		}
		String bound = Dao.getChanelId(Host.app());
		// Starting push again leaves the stored channel id unchanged.
		PushManager.startWork(Host.app(), 0, null);
		Host.idle();
		assertEquals(bound, Dao.getChanelId(Host.app()));
	}

	@Test
	public void aNewsOrUserMessageRowShowsUnreadTheFirstTimeItIsDrawnOnly() throws Exception {
		ArrayList<Message> infos = new ArrayList<Message>();
		// Ids 11 and 1 are chosen so that one is contained in the other's text.
		for (String id : new String[] { "11", "1" }) {
			infos.add(new Gson().fromJson("{id:" + id + ",title:t,content:c,updatetime:1389000000,createtime:t}",
					Message.class));
		}
		MessageNewsAdapter adapter = new MessageNewsAdapter(Host.app(), infos);
		assertEquals(View.VISIBLE, dot(adapter, 0));
		assertEquals(View.VISIBLE, dot(adapter, 1)); // "1" is not "11"
		// The second time a row is drawn, its dot is hidden.
		assertEquals(View.GONE, dot(adapter, 0));
		assertEquals(View.GONE, dot(adapter, 1));
		// Seen ids are kept as one text with a comma after each, so "1" must be matched as a whole
		// id and not inside "11".
		assertEquals("11,1,", Dao.getId(Host.app(), "MessageNewsId"));

		// the personal page's messages: black until drawn once, then gray
		MessageUserAdapter messages = new MessageUserAdapter(Host.app(), infos);
		int gray = Host.app().getResources().getColor(R.color.gray);
		assertEquals(Color.BLACK, colour(messages, 0));
		assertEquals(Color.BLACK, colour(messages, 1)); // "1" is not "11"
		assertEquals(gray, colour(messages, 0));
		assertEquals(gray, colour(messages, 1));
	}

	// ---- helpers ----

	private MoreActivity openMore() throws Exception {
		if (main == null) {
			main = (MainActivity) Host.launch();
		}
		click(main, R.id.rdoBtn_more);
		return (MoreActivity) Host.showing(main);
	}

	private static void click(Activity activity, int id) {
		// Searches the window's whole view tree, so ids inside the embedded tab pages are found
		// too.
		activity.getWindow().getDecorView().findViewById(id).performClick();
		Host.idle();
	}

	private static Intent started(Activity activity, int id, Class<?> type) {
		click(activity, id);
		Intent intent = Host.nextStarted();
		assertNotNull(intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static Callable<Boolean> count(final ListView rows, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// The list counts its pull header and load-more footer, hence the 2 subtracted.
				return rows.getCount() - 2 == n;
			}
		};
	}

	/** A finger pulls the list down past its header and lets go. */
	private static void pull(ListView rows) {
		long t = SystemClock.uptimeMillis();
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		// Nine moves of 50 px, from y 50 down to 500, before the finger lifts.
		for (int y = 100; y <= 500; y += 50) {
			rows.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 100, 500, 0));
		Host.idle();
	}

	/** The row the list shows for an adapter position (the header is 0). */
	private static View row(ListView rows, int position) {
		// Child views are counted from the first visible position, so this offset gives the view
		// for an adapter position.
		return rows.getChildAt(position - rows.getFirstVisiblePosition());
	}

	private View marker(int position) {
		ViewGroup bottom = (ViewGroup) main.findViewById(R.id.rel_mainBottom);
		// The two marks are the last two children of the bottom bar: position 0 is the user mark
		// and position 1 the news mark.
		return bottom.getChildAt(bottom.getChildCount() - 2 + position);
	}

	private static int dot(MessageNewsAdapter adapter, int position) {
		// Each call builds a new row view, so each call counts as one more drawing of that row.
		return adapter.getView(position, null, null).findViewById(R.id.imgV_listnewMessage_index).getVisibility();
	}

	private static int colour(MessageUserAdapter adapter, int position) {
		return ((TextView) adapter.getView(position, null, null).findViewById(R.id.tv_listUserMessage_title)).getCurrentTextColor();
	}

	/** Registers a user through the server, launches the app and logs in on the "me" tab. */
	private void loggedIn() throws Exception {
		Host.prepare();
		// Four digits from the counter; the first call gives 13700000001.
		String phone = "1370000" + String.format("%04d", ++users);
		Host.register(phone, "secret1", "李女士");
		main = (MainActivity) Host.launch();
		click(main, R.id.rdoBtn_me);
		Activity login = Host.showing(main);
		((EditText) login.findViewById(R.id.login_tel)).setText(phone);
		((EditText) login.findViewById(R.id.login_pwd)).setText("secret1");
		// Taps log-in; the wait below then holds until the personal page replaces the login page.
		login.findViewById(R.id.imgB_login_ing).performClick();
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Host.showing(main) instanceof PersonalActivity;
			}
		}));
	}

	private static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** Grows the server's news to n items (新闻7, 新闻8, ... after its own six); returns how many it has. */
	private static int news(int n) {
		try {
			Host.prepare();
			synchronized (Host.server) {
				JsonArray news = ((JsonObject) field(Host.server, "data")).getAsJsonArray("news");
				// Titles and content are numbered from the array's size, so the server's six items
				// are followed by 新闻7, 新闻8 and so on.
				while (news.size() < n) {
					JsonObject item = new JsonObject();
					item.addProperty("title", "新闻" + (news.size() + 1));
					item.addProperty("content", "<p>第" + (news.size() + 1) + "条资讯的内容</p>");
					// Each item's time is one hour after the one before; the seventh item gets
					// 1400000000 + 6 × 3600 = 1400021600.
					item.addProperty("time", 1400000000L + news.size() * 3600);
					news.add(item);
				}
				return news.size();
			}
		} catch (Exception e) {
			// Checked exceptions are wrapped so that news() can be called inside Callable.call().
			throw new RuntimeException(e);
		}
	}
}
