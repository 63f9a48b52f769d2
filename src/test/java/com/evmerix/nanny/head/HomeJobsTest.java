/*
 * Exercises the home page from app start: the location fix and the city title, the city picker
 * with its letter index, the tab and dial buttons, the side drawer, sharing and the update check.
 * reset restores the shared Personal city fields and clears the last recorded share request before
 * each test, and noFix clears the location properties afterwards, so one test's fix never reaches
 * another. start launches MainActivity and keeps it and the home activity in fields that click and
 * avatarFetched use. Tests that need a user register through Host and save the reply's uid and
 * key, so the app logs in by itself on start.
 */
package com.evmerix.nanny.head;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.evmerix.common.CitySelectDialog;
import cn.evmerix.common.Personal;
import cn.evmerix.common.SPHelper;
import cn.evmerix.nanny.MainActivity;
import cn.evmerix.nanny.R;
import cn.evmerix.nanny.host.Host;
import cn.evmerix.nanny.http.UserDao;

import com.baidu.location.LocationClient;
import com.evmerix.nanny.more.AboutActivity;
import com.evmerix.nanny.more.MessageNewsActivity;
import com.evmerix.nanny.more.SettingsActivity;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The home page (HeadActivity in TabHeadActivity in MainActivity), from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
	private MainActivity main;
	private HeadActivity head;

	@Before
	public void reset() {
		Personal.ADDRESS = "";
		Personal.CITYCurrent = "广州市";
		Personal.CITYLocation = "广州市";
		WXAPIFactory.lastReq = null;
		UMSocialService.lastPlatform = null;
	}

	@After
	public void noFix() {
		System.clearProperty(LocationClient.PROP_LATITUDE);
		System.clearProperty(LocationClient.PROP_LONGITUDE);
	}

	private void start() throws Exception {
		main = (MainActivity) Host.launch();
		head = (HeadActivity) Host.showing(main);
	}

	private void click(int id) {
		// performClick returns true only when a click listener ran, so the assert also checks that
		// the view is wired; idle then runs the posted work.
		assertTrue(head.getWindow().getDecorView().findViewById(id).performClick());
		Host.idle();
	}

	@Test
	public void locatesTheUserAndShowsTheCity() throws Exception {
		// a fix in Shenzhen; the code adds its offsets (+0.006335, +0.006442) before the look-up
		System.setProperty(LocationClient.PROP_LATITUDE, "22.5347");
		System.setProperty(LocationClient.PROP_LONGITUDE, "114.0486");
		start();
		TextView title = (TextView) head.findViewById(R.id.tv_headtitle);
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Personal.ADDRESS.length() > 0;
			}
		}));
		// The title changes from the preset city to the located one.
		assertEquals("深圳市", title.getText().toString());
		assertEquals("广东省深圳市福田区深南大道", Personal.ADDRESS);
		assertEquals("广东", Personal.PROVINCE);
		assertEquals("深圳市", Personal.CITY);
		assertEquals("深圳市", Personal.CITYLocation);
		assertEquals("福田区", Personal.AREA);
		assertEquals(22.5347 + 0.006335, Personal.USERLATITUDE, 1e-9);
	}

	@Test
	public void choosesACityFromTheList() throws Exception {
		start();
		click(R.id.tv_headtitle);
		// Tapping the title opens the city picker.
		final Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof CitySelectDialog && dialog.isShowing());
		final ListView list = (ListView) dialog.findViewById(R.id.list_dialog_city);
		// More than two rows means cities have loaded below the located-city section.
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() > 2;
			}
		}));
		Host.advance(200); // the letter index is built after 100 ms
		ViewGroup letters = (ViewGroup) dialog.findViewById(R.id.lin_dialog_city_right);
		// Twenty-seven index letters: # first, then A to Z.
		assertEquals(27, letters.getChildCount());
		assertEquals("#", ((TextView) letters.getChildAt(0)).getText().toString());
		assertEquals("Z", ((TextView) letters.getChildAt(26)).getText().toString());
		// The located-city section comes first, then the cities grouped under each initial letter.
		assertTrue(rows(list).startsWith("定位城市\n广州市\nB\n北京市\nC\n"));
		String seen = Host.texts(dialog.getWindow().getDecorView());
		assertTrue(seen, seen.contains("选择城市\n定位城市\n广州市\nB\n北京市\n"));
		// a finger on letter S of the index scrolls the list to the S cities
		long now = SystemClock.uptimeMillis();
		// Index 0 is #, so S is index 19; 19.5 letter heights down is the middle of S.
		float y = letters.getChildAt(0).getLayoutParams().height * 19.5f;
		letters.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		Host.idle();
		assertEquals("S", ((TextView) dialog.findViewById(R.id.tv_dialog_city_current)).getText().toString());
		// The list has scrolled so the S header is the first visible row.
		assertEquals(row(list, "S"), list.getFirstVisiblePosition());
		int shenzhen = row(list, "深圳市");
		// A click with a null view still selects the row at that position.
		list.performItemClick(null, shenzhen, 0);
		Host.idle();
		assertFalse(dialog.isShowing());
		assertEquals("深圳市", ((TextView) head.findViewById(R.id.tv_headtitle)).getText().toString());
		// Choosing a city stores the area id and province fields that came with its list entry.
		assertEquals("524", Personal.Areid);
		assertEquals("3", Personal.PROVINCEID);
		assertEquals("广东省", Personal.PROVINCE);
		// the list was kept: a new picker (next start) fills from it without asking the server
		assertTrue(UserDao.getCityInfos(head).contains("深圳市"));
		CitySelectDialog again = new CitySelectDialog(main);
		assertTrue(((ListView) again.findViewById(R.id.list_dialog_city)).getCount() > 2);
		// The title arrow opens the same dialog again, and its back button closes it.
		click(R.id.imgB_head_title);
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.imgV_dialog_city_titleBack).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aFailedCityListHidesItsProgressAndSaysSo() throws Exception {
		start();
		// An empty saved list makes the picker ask the server.
		UserDao.setCityInfos(main, ""); // nothing kept yet
		System.setProperty("nanny.api.base", Host.server.getBaseUrl() + "gone/");
		try {
			// The picker starts loading as soon as it is built.
			final CitySelectDialog picker = new CitySelectDialog(main);
			assertTrue(Host.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					// The progress view is hidden even though the request failed.
					return picker.findViewById(R.id.proG_dialog_city).getVisibility() == View.GONE;
				}
			}));
		} finally {
			System.setProperty("nanny.api.base", Host.server.getBaseUrl());
		}
		assertEquals(main.getString(R.string.NetWorkFailure), ShadowToast.getTextOfLatestToast());
	}

	private static int row(ListView list, String name) {
		// Builds each row view and returns the first position whose text equals the name; the test
		// fails when no row matches.
		for (int i = 0; i < list.getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (((TextView) v).getText().toString().equals(name)) {
				return i;
			}
		}
		throw new AssertionError(name);
	}

	@Test
	public void buttonsSwitchTabsAndDial() throws Exception {
		start();
		// The home tab has its own TabHost; the search buttons switch it, with tab 1 for nanny
		// search.
		TabHeadActivity tabs = (TabHeadActivity) main.getCurrentActivity();
		click(R.id.imgV_head_searchNanny);
		assertEquals(1, tabs.getTabHost().getCurrentTab());
		assertTrue(Host.showing(main) instanceof SearchnannyActivity);
		// Goes back to tab 0 each time so the next button is on the home page that is showing.
		tabs.getTabHost().setCurrentTab(0);
		click(R.id.imgV_head_searchCompany);
		assertTrue(Host.showing(main) instanceof SearchmanagerActivity);
		tabs.getTabHost().setCurrentTab(0);
		click(R.id.imgV_head_near);
		// The near button switches the main activity's tabs, not the home tab's own.
		assertEquals("near", main.getTabHost().getCurrentTabTag());
		click(R.id.imgV_head_constact);
		Intent dial = Host.nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial intent carries the service number from Personal.ServiceTel.
		assertEquals("tel:" + Personal.ServiceTel, dial.getDataString());
	}

	@Test
	public void volumeKeysAreLeftToTheSystem() throws Exception {
		start();
		// onKeyDown returns false for volume up, so the key goes on to the system.
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	@Test
	public void drawerShowsTheUserAndGoesWhereItSays() throws Exception {
		Host.prepare();
		String phone = "13912345678";
		String reply = Host.register(phone, "secret1", "周小姐");
		// A code of 0 means registration succeeded.
		assertTrue(reply, reply.contains("\"code\":0"));
		// The drawer shows the phone saved in preferences under the user's name.
		new SPHelper(Host.app()).putValue("phone", phone);
		staysLoggedIn(reply);
		start();
		assertFalse(head.side_drawer.isSecondaryMenuShowing());
		click(R.id.more);
		assertTrue(head.side_drawer.isSecondaryMenuShowing());
		String texts = Host.texts(head.side_drawer);
		// The name, then the phone, then the first drawer entry.
		assertTrue(texts, texts.contains("周小姐\n" + phone + "\n我的收藏"));
		// the avatar fetched from the user's img address replaces the grey placeholder
		assertTrue(Host.waitFor(avatarFetched()));

		// The favourites and login entries open the "me" tab and near opens the near tab; the test
		// goes back home after each.
		click(R.id.tv_my_favorite);
		assertEquals("me", main.getTabHost().getCurrentTabTag());
		main.getTabHost().setCurrentTabByTag("home");
		click(R.id.tv_near);
		assertEquals("near", main.getTabHost().getCurrentTabTag());
		main.getTabHost().setCurrentTabByTag("home");
		click(R.id.login_layout);
		assertEquals("me", main.getTabHost().getCurrentTabTag());
		main.getTabHost().setCurrentTabByTag("home");

		click(R.id.tv_nanny_news);
		assertEquals(MessageNewsActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		click(R.id.tv_settiings);
		// Settings and About are started and shown, and their titles are checked.
		Activity settings = Host.showNext();
		assertTrue(settings instanceof SettingsActivity);
		assertTrue(Host.texts(settings.getWindow().getDecorView()).contains("设置\n检查更新"));
		click(R.id.tv_about_us);
		Activity about = Host.showNext();
		assertTrue(about instanceof AboutActivity);
		assertTrue(Host.texts(about.getWindow().getDecorView()).contains("关于我们"));
		// Tapping more again closes the drawer.
		click(R.id.more);
		assertFalse(head.side_drawer.isSecondaryMenuShowing());
	}

	@Test
	public void homePageIsMadeWithoutWaitingForTheAvatar() throws Exception {
		Host.prepare();
		String reply = Host.register("13912345679", "secret1", "吴小姐");
		staysLoggedIn(reply);
		start(); // logs in by itself and keeps the avatar's address
		synchronized (Host.server) { // the server answers nothing until the home page is made again
			main = Host.show(MainActivity.class);
		}
		head = (HeadActivity) Host.showing(main);
		// The avatar still arrives once the server answers again.
		assertTrue(Host.waitFor(avatarFetched()));
	}

	/** Saves what a login keeps for the next start: its uid and key, with auto-login on. */
	private static void staysLoggedIn(String reply) {
		SPHelper saved = new SPHelper(Host.app());
		saved.putValue("auto", "true");
		// Each regex pulls one field from the reply; when a field is missing, the whole reply is
		// stored instead.
		saved.putValue("uid", reply.replaceAll(".*\"uid\":\"([^\"]*)\".*", "$1"));
		saved.putValue("key", reply.replaceAll(".*\"key\":\"([^\"]*)\".*", "$1"));
	}

	private Callable<Boolean> avatarFetched() {
		return new Callable<Boolean>() {
			public Boolean call() {
				// The drawer avatar's background becomes a bitmap once the image has been fetched.
				return head.findViewById(R.id.iv_avatar).getBackground() instanceof BitmapDrawable;
			}
		};
	}

	@Test
	public void sharesToWeChatAndSina() throws Exception {
		start();
		click(R.id.tv_share);
		Dialog dialog = ShadowDialog.getLatestDialog();
		String texts = Host.texts(dialog.getWindow().getDecorView());
		assertTrue(texts, texts.contains("微信好友\n朋友圈\n新浪微博"));
		dialog.findViewById(R.id.share_wx).performClick();
		// Choosing WeChat closes the share dialog.
		assertFalse(dialog.isShowing());
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		// The friends choice sends to a WeChat session.
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertTrue(req.message.description.startsWith("分享一个很好用的找保姆软件"));
		assertEquals("http://www.nanny-app.example/", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		// The thumbnail must be non-empty and at most 15 KB (15360 bytes).
		assertTrue(req.message.thumbData.length > 0 && req.message.thumbData.length <= 15 * 1024);

		click(R.id.tv_share);
		ShadowDialog.getLatestDialog().findViewById(R.id.share_wx_line).performClick();
		// The Moments choice sends to the WeChat timeline.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) WXAPIFactory.lastReq).scene);

		click(R.id.tv_share);
		ShadowDialog.getLatestDialog().findViewById(R.id.share_sina).performClick();
		Host.idle();
		// Sina sharing goes through UMSocialService with the same text and reports success with a
		// toast.
		assertEquals(SHARE_MEDIA.SINA, UMSocialService.lastPlatform);
		assertTrue(UMSocialService.lastContent.startsWith("分享一个很好用的找保姆软件"));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void checksForAnUpdate() throws Exception {
		start();
		click(R.id.tv_update);
		// With no newer version, the update check says so in a toast.
		assertEquals("没有更新", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void titleCutsLongCityNamesToFiveCharacters() throws Exception {
		start();
		TextView title = (TextView) head.findViewById(R.id.tv_headtitle);
		// Eleven characters: the title keeps the first five and adds "...".
		Personal.CITYCurrent = "克孜勒苏柯尔克孜自治州";
		head.setCitywithTextView();
		assertEquals("克孜勒苏柯...", title.getText().toString());
		// A name of exactly five characters is shown whole.
		Personal.CITYCurrent = "大兴安岭地";
		head.setCitywithTextView();
		assertEquals("大兴安岭地", title.getText().toString());
	}

	@Test
	public void cityListIsGroupedByInitialLetter() throws Exception {
		start();
		// Waits until the home page's own picker has saved its list, so that load cannot overwrite
		// the list saved below.
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return UserDao.getCityInfos(main).length() > 0; // the home page's own picker has loaded
			}
		}));
		Personal.CITYLocation = "桂林市";
		// The letters come in G then B order, and the saved reply has no province_id for
		// Guangzhou.
		UserDao.setCityInfos(main, "{\"code\":0,\"msg\":\"\",\"data\":{\"G\":[{\"id\":\"424\",\"name\":\"广州市\"},"
				+ "{\"id\":\"202\",\"name\":\"桂林市\",\"province_id\":\"4\"}],\"B\":[{\"id\":\"101\",\"name\":\"北京市\"}]}}");
		CitySelectDialog picker = new CitySelectDialog(main);
		ListView list = (ListView) picker.findViewById(R.id.list_dialog_city);
		// The located city heads the list, and the letter groups are sorted, B before G, whatever
		// order the reply gave them.
		assertEquals("定位城市\n桂林市\nB\n北京市\nG\n广州市\n桂林市\n", rows(list));
		// a reply that is not code 0 leaves the list as it is
		picker.handleCityInfos("{\"code\":1,\"msg\":\"x\",\"data\":{\"A\":[{\"id\":\"9\",\"name\":\"安庆市\"}]}}");
		// Still the seven rows above.
		assertEquals(7, list.getCount());
		// the located-city row stands for the same city further down, with its id and province
		picker.show();
		// Position 1 is the located-city row; choosing it stores the id and province of the
		// matching city lower in the list.
		list.performItemClick(null, 1, 0);
		assertEquals("202", Personal.Areid);
		assertEquals("4", Personal.PROVINCEID);
		// header rows cannot be chosen
		picker.show();
		// Position 4 is the G header: tapping it keeps the picker open.
		list.performItemClick(null, 4, 0);
		assertTrue(picker.isShowing());
	}

	private static String rows(ListView list) {
		// Joins the text of every row, one row per line, each ending with a newline.
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			out.append(((TextView) list.getAdapter().getView(i, null, list)).getText()).append('\n');
		}
		return out.toString();
	}

}
