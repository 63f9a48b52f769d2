/*
 * Drives the personal page end to end under Robolectric. Each test registers a new user on the
 * test server through Host, starts the app and logs in from the "me" tab with loggedIn, then taps
 * views and polls conditions built by never, toast, rowsAre, textIs and finishing. serverUser
 * reads the server's record back by reflection while holding the server's lock, and credit pays
 * for a card with server calls only. The static users counter gives every login its own phone
 * number. The Gallery provider, registered under the media authority, answers the avatar picker
 * with the file named in its static path.
 */
package cn.evmerix.nanny.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.evmerix.common.Personal;
import cn.evmerix.common.SPHelper;
import cn.evmerix.nanny.MainActivity;
import cn.evmerix.nanny.NannyDetailsActivity;
import cn.evmerix.nanny.R;
import cn.evmerix.nanny.RemarkActivity;
import cn.evmerix.nanny.host.Host;
import cn.garrebex.dao.Dao;

import com.alipay.android.app.sdk.AliPay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** The personal page: profile, my lists, avatar, device, membership cards; from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class PersonalJobsTest {
	/**
	 * Counts logins across the whole class; loggedIn pre-increments it so each registration gets a
	 * phone number the server has not seen yet.
	 */
	private static int users;

	/**
	 * Runs after every test, failed ones included, so a test that set payment to succeed cannot
	 * make a later card tap pay.
	 */
	@After
	public void unpaid() {
		AliPay.setPaid(false);
	}

	// ---- jobs ----

	@Test
	public void profileShowsTheUserAndNoMembership() throws Exception {
		MainActivity main = loggedIn();
		PersonalActivity page = (PersonalActivity) Host.showing(main);
		String texts = Host.texts(page.getWindow().getDecorView());
		// The check expects the user's name immediately followed, on the next text line, by the
		// phone saved in preferences.
		assertTrue(texts, texts.contains("王女士\n" + Host.pref("phone")));
		// The length check stops the test passing on an empty address, which contains() would
		// always accept.
		assertTrue(texts, texts.contains("我的位置:" + Personal.ADDRESS) && Personal.ADDRESS.length() > 0);
		// A new user has no card, so the page shows the no-membership wording and a count of zero.
		assertTrue(texts, texts.contains("没有充值 没无效期\n还可以查看 0个保姆电话"));
		final ImageView head = (ImageView) page.findViewById(R.id.imgV_mycenter_head);
		// The avatar arrives asynchronously, so the test polls until the image view holds a
		// bitmap.
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return head.getDrawable() instanceof BitmapDrawable; // the user's img from the server
			}
		}));
	}

	@Test
	public void myCollectionsShowWhatDetailsCollectedAndOpenIt() throws Exception {
		MainActivity main = loggedIn();
		PersonalActivity page = (PersonalActivity) Host.showing(main);
		ListView list = (ListView) page.findViewById(R.id.nannyinfo_list);
		// A new user has no collected nannies; rows leaves out the header, the footer and any
		// empty-list placeholder.
		assertEquals(0, rows(list));
		// Collecting from the details page is the path that adds to this list; details sets
		// Personal.ID first so the page loads nanny 3.
		NannyDetailsActivity details = details("3");
		details.findViewById(R.id.imgB_nannydetails_collect).performClick();
		assertTrue(Host.waitFor(toast("收藏成功")));
		// Pausing and resuming the main activity makes the page reload its lists, as coming back
		// from the details page would.
		backTo(main);
		assertTrue(Host.waitFor(rowsAre(list, 1)));
		// Data rows start at position 1 because the list's header takes position 0.
		String name = text(list, 1, R.id.tv_nannyinfo_name);
		// Collects a second nanny straight through the server API, so only a refresh can show it.
		Host.call("User/collect", "nid=5&" + auth());
		pull(list);
		assertTrue(Host.waitFor(rowsAre(list, 2)));
		// After the refresh nanny 3 has moved from position 1 to 2, so the newer collection is
		// listed first.
		assertEquals(name, text(list, 2, R.id.tv_nannyinfo_name));
		// Tapping the older row must open details for that row's nanny, which the test reads back
		// from Personal.ID.
		list.performItemClick(list.getChildAt(2), 2, 0);
		assertEquals(NannyDetailsActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		assertEquals("3", Personal.ID);
	}

	@Test
	public void myReviewsShowWhatDetailsWroteAndOpenIt() throws Exception {
		MainActivity main = loggedIn();
		PersonalActivity page = (PersonalActivity) Host.showing(main);
		// Switches the bottom area to the reviews list before that list is looked up.
		page.findViewById(R.id.imgV_mycenter_evalution).performClick();
		ListView list = (ListView) page.findViewById(R.id.nannyevalution_list);
		NannyDetailsActivity details = details("4");
		details.findViewById(R.id.imgB_nannydetails_evalution).performClick();
		RemarkActivity remark = Host.show(Host.nextStarted());
		remark.findViewById(R.id.rab4).performClick();
		((EditText) remark.findViewById(R.id.edit_evalution_content)).setText("做饭好吃，很细心");
		// Submitting sends the chosen rating and the text entered above.
		remark.findViewById(R.id.imgB_evalution_submit2).performClick();
		assertTrue(Host.waitFor(toast("评论成功")));
		backTo(main);
		assertTrue(Host.waitFor(rowsAre(list, 1)));
		assertEquals("做饭好吃，很细心", text(list, 1, R.id.tv_nannyevalution_details));
		// Clears the shared id so the last check shows the row tap set it, not the earlier details
		// page.
		Personal.ID = "";
		list.performItemClick(list.getChildAt(1), 1, 0);
		assertEquals(NannyDetailsActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		assertEquals("4", Personal.ID);
	}

	@Test
	public void myMessagesTenAtATimeAndTheTabsFollowThePager() throws Exception {
		MainActivity main = loggedIn();
		// After these ten credits the server holds eleven messages for this user, as the later
		// check for 11 rows shows: one more than a page of ten.
		for (int i = 0; i < 10; i++) {
			credit("1");
		}
		PersonalActivity page = (PersonalActivity) Host.showing(main);
		ViewPager pager = (ViewPager) page.findViewById(R.id.vip_mycenter_buttom);
		ImageView collect = (ImageView) page.findViewById(R.id.imgV_mycenter_collect);
		ImageView message = (ImageView) page.findViewById(R.id.imgV_mycenter_message);
		// On opening, the collections tab shows its selected background, compared by resource id.
		assertEquals(R.drawable.mycenter_collected, background(collect));
		message.performClick();
		Host.idle();
		// The message tab selects page 2 of the pager and swaps the tab backgrounds.
		assertEquals(2, pager.getCurrentItem());
		assertEquals(R.drawable.mycenter_collect, background(collect));
		assertEquals(R.drawable.message_press, background(message));
		ListView list = (ListView) page.findViewById(R.id.xlist_message);
		// The message list loads only when pulled, and the first load brings ten rows.
		pull(list);
		assertTrue(Host.waitFor(rowsAre(list, 10)));
		assertTrue(texts(list).contains("您已开通体验卡"));
		// The footer loads the next page; once the last row has come, the footer hides because
		// nothing is left to fetch.
		list.findViewById(R.id.xlistview_footer_content).performClick();
		assertTrue(Host.waitFor(rowsAre(list, 11)));
		assertFalse(list.findViewById(R.id.xlistview_footer_content).isShown());
		// Moving the pager directly, not through a tab, must still update the tab backgrounds.
		pager.setCurrentItem(0);
		Host.idle();
		assertEquals(R.drawable.mycenter_collected, background(collect));
		assertEquals(R.drawable.message, background(message));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start runs
	public void theAvatarPickedIsShownAndUploaded() throws Exception {
		// A 120 by 80 landscape PNG, so the picked picture can be told apart from the square
		// avatar the user already has.
		File png = File.createTempFile("avatar", ".png");
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(120, 80,
				java.awt.image.BufferedImage.TYPE_INT_RGB);
		image.setRGB(3, 3, 0xFF0000);
		ImageIO.write(image, "png", png);
		// The Gallery provider answers any query with this path, so the picked content URI
		// resolves to this temp file.
		Gallery.path = png.getAbsolutePath();
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		MainActivity main = loggedIn();
		PersonalActivity page = (PersonalActivity) Host.showing(main);
		// Tapping the avatar starts a content pick for any image type.
		page.findViewById(R.id.imgV_mycenter_head).performClick();
		Intent ask = Host.nextStarted();
		assertEquals(Intent.ACTION_GET_CONTENT, ask.getAction());
		assertEquals("image/*", ask.getType());
		android.app.Instrumentation phone = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		// Pauses the main activity as leaving for the gallery would; it is resumed inside the
		// locked block below.
		phone.callActivityOnPause(main);
		final ImageView head = (ImageView) page.findViewById(R.id.imgV_mycenter_head);
		TextView upload = (TextView) page.findViewById(R.id.tv_upload);
		// On a phone the upload's reply comes long after the resume has shown the old picture again
		// from the image cache; here the server holds its reply until then.
		synchronized (Host.server) {
			// Holding the server's monitor keeps its replies back. The result is delivered to the
			// parent activity with a media URI that the Gallery provider resolves.
			shadowOf(page.getParent()).receiveResult(ask, Activity.RESULT_OK,
					new Intent().setData(Uri.parse("content://media/external/images/media/7")));
			// The picked picture shows at once at its full 120-pixel width, before any upload
			// reply.
			assertEquals(120, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());
			assertTrue(upload.getText() + "", upload.isShown());
			phone.callActivityOnResume(main);
			// This check only passes because the upload reply is still held back: resuming shows
			// the cached square avatar first.
			assertTrue(Host.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					android.graphics.Bitmap b = ((BitmapDrawable) head.getDrawable()).getBitmap();
					return b.getWidth() == b.getHeight(); // the old, square avatar
				}
			}));
		}
		// Leaving the synchronized block lets the server answer the upload, and the status text
		// then reports success.
		assertTrue(Host.waitFor(textIs(upload, "上传成功")));
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				android.graphics.Bitmap b = ((BitmapDrawable) head.getDrawable()).getBitmap();
				return b.getWidth() > b.getHeight(); // the server's copy of the landscape picture
			}
		}));
		// The status line is hidden again one second after the success text.
		Host.advance(1000);
		assertFalse(upload.isShown());
		// The image address saved after the upload serves exactly the bytes of the picked file, so
		// the upload sent the file unchanged.
		assertTrue(Arrays.equals(Files.readAllBytes(png.toPath()), get(Host.pref("img"))));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aLargeSquareAvatarIsShownScaledDown() throws Exception {
		// A 900 by 900 PNG.
		PersonalActivity page = pickAvatar(900, "png");
		ImageView head = (ImageView) page.findViewById(R.id.imgV_mycenter_head);
		// The shown bitmap is at most 112 pixels wide (900 / 8 in integer division), so a large
		// picture is shown at reduced size while the upload still succeeds.
		assertTrue(((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() <= 900 / 8);
		assertTrue(Host.waitFor(textIs((TextView) page.findViewById(R.id.tv_upload), "上传成功")));
	}

	@Test
	public void aPictureTheServerRefusesIsAFailedUpload() throws Exception {
		PersonalActivity page = pickAvatar(60, "bmp"); // the server takes PNG, JPEG and GIF only
		// The status text reports failure when the server rejects the BMP file.
		assertTrue(Host.waitFor(textIs((TextView) page.findViewById(R.id.tv_upload), "上传失败")));
	}

	@Test
	public void thePageRegistersThePushChannelId() throws Exception {
		MainActivity main = loggedIn();
		// The channel id stored on the device must be non-empty and, after login, must reach the
		// server's device field for this user.
		final String channel = Dao.getChanelId(Host.app());
		assertTrue(channel.length() > 0);
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return channel.equals(serverUser("device"));
			}
		}));
		// Points the API base at a path the server does not serve, so the next call fails; finally
		// restores it so later tests reach the server.
		System.setProperty("nanny.api.base", Host.server.getBaseUrl() + "gone/");
		try {
			((PersonalActivity) Host.showing(main)).setDevice();
			assertTrue(Host.waitFor(toast(main.getString(R.string.NetWorkFailure)))); // said, not sent again
		} finally {
			System.setProperty("nanny.api.base", Host.server.getBaseUrl());
		}
	}

	@Test
	public void aPaidCardIsCreditedAndShown() throws Exception {
		MainActivity main = loggedIn();
		PersonalActivity page = (PersonalActivity) Host.showing(main);
		// openCards returns only once the card list holds its four rows.
		CardActivity cards = openCards(page);
		String texts = texts(cards.findViewById(R.id.list_card));
		assertTrue(texts, texts.contains("￥98元\n（有效期：3个月）\n可以查看20个保姆电话号码"));
		// Makes the next order report as paid.
		AliPay.setPaid(true);
		ListView list = (ListView) cards.findViewById(R.id.list_card);
		// Row 2 is the card whose credit gives type 2 and twenty phone lookups, per the checks
		// below.
		list.performItemClick(list.getChildAt(2), 2, 0);
		// The card page finishes itself after a successful payment.
		assertTrue(Host.waitFor(finishing(cards)));
		assertEquals("2", Host.pref("type"));
		backTo(main);
		texts = Host.texts(page.getWindow().getDecorView());
		// The shown validity comes from the server's record of the user, so the page and the
		// server agree.
		assertTrue(texts, texts.contains("银卡（有效期至：" + serverUser("valid") + "）\n还可以查看20个保姆电话"));
	}

	// ---- rules the jobs rest on ----

	@Test
	public void anUnpaidAnswerLeavesTheUserAsTheyWere() throws Exception {
		MainActivity main = loggedIn();
		PersonalActivity page = (PersonalActivity) Host.showing(main);
		CardActivity cards = openCards(page);
		ListView list = (ListView) cards.findViewById(R.id.list_card);
		// Cleared so the poll below sees only the order this tap places.
		AliPay.lastOrder = null;
		list.performItemClick(list.getChildAt(1), 1, 0);
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AliPay.lastOrder != null;
			}
		}));
		// The never-true condition means the wait cannot end early; it gives any handling of the
		// unpaid answer up to a second to run.
		Host.waitFor(never(), 1000);
		// Without payment the card page stays open, and the local type, the server's type and its
		// lookup count stay at zero.
		assertFalse(cards.isFinishing());
		assertEquals("0", Host.pref("type"));
		assertEquals("0", serverUser("type"));
		assertEquals(0, serverUser("maxphone"));
	}

	@Test
	public void membershipTextWithAndWithoutACard() throws Exception {
		MainActivity main = loggedIn();
		PersonalActivity page = (PersonalActivity) Host.showing(main);
		// Writes membership fields straight into preferences; pausing and resuming then make the
		// page redraw from them.
		SPHelper prefs = new SPHelper(page);
		prefs.putValue("type", "3");
		prefs.putValue("title", "金卡");
		prefs.putValue("vaild", "2031-05-01");
		prefs.putValue("maxphone", "50");
		backTo(main);
		TextView identify = (TextView) page.findViewById(R.id.tv_mycenter_identify);
		Spanned text = (Spanned) identify.getText();
		assertEquals("金卡（有效期至：2031-05-01）", text.toString());
		// smaller from the title's end to before "）", orange from after "（"
		AbsoluteSizeSpan size = text.getSpans(0, text.length(), AbsoluteSizeSpan.class)[0];
		assertEquals("（有效期至：2031-05-01", text.subSequence(text.getSpanStart(size), text.getSpanEnd(size)).toString());
		ForegroundColorSpan colour = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
		assertEquals("有效期至：2031-05-01", text.subSequence(text.getSpanStart(colour), text.getSpanEnd(colour)).toString());
		assertEquals("还可以查看50个保姆电话",
				((TextView) page.findViewById(R.id.tv_mycenter_check)).getText().toString());
		// Setting type 0 alone brings back the no-card wording, although the title and count are
		// still stored.
		prefs.putValue("type", "0");
		backTo(main);
		assertEquals("没有充值 没无效期", identify.getText().toString());
		assertEquals("还可以查看 0个保姆电话", ((TextView) page.findViewById(R.id.tv_mycenter_check)).getText().toString());
	}

	// ---- helpers ----

	/** The gallery's answer: the picked image's file, as the media provider gives it. */
	public static class Gallery extends ContentProvider {
		/**
		 * Set by each avatar test before the provider is registered.
		 */
		static String path;

		public boolean onCreate() {
			return true;
		}

		/**
		 * Returns one row with path in the DATA column, whatever URI, projection or selection is
		 * asked for.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		/**
		 * Reports PNG for every URI, whatever format the file at path has.
		 */
		public String getType(Uri uri) {
			return "image/png";
		}

		/**
		 * Writes are not supported: insert returns null, and delete and update report zero rows.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Registers a user through the server, starts the app, logs in on the "me" tab: the personal page shows. */
	private static MainActivity loggedIn() throws Exception {
		Host.prepare();
		// The first call gives 13800000001 and the second 13800000002; %04d pads the counter to
		// four digits.
		String phone = "1380000" + String.format("%04d", ++users);
		Host.register(phone, "secret1", "王女士");
		final MainActivity main = (MainActivity) Host.launch();
		// The "me" tab shows the login page while no one is logged in.
		main.findViewById(R.id.rdoBtn_me).performClick();
		Host.idle();
		Activity login = Host.showing(main);
		((EditText) login.findViewById(R.id.login_tel)).setText(phone);
		((EditText) login.findViewById(R.id.login_pwd)).setText("secret1");
		login.findViewById(R.id.imgB_login_ing).performClick();
		// Login has succeeded once the "me" tab shows the personal page instead of the login page.
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Host.showing(main) instanceof PersonalActivity;
			}
		}));
		// Waits a further second so the loads the page starts after login can finish before the
		// test acts.
		Host.waitFor(never(), 1000);
		return main;
	}

	/** A nanny's details page, as a list of the app opens it. */
	/** Logs in, taps the avatar and picks a square picture of that size and format from the gallery. */
	private static PersonalActivity pickAvatar(int size, String format) throws Exception {
		// The extension follows the format so the temp file and ImageIO.write agree; the image is
		// square, size by size, and all black.
		File file = File.createTempFile("avatar", "." + format);
		ImageIO.write(new java.awt.image.BufferedImage(size, size, java.awt.image.BufferedImage.TYPE_INT_RGB), format, file);
		Gallery.path = file.getAbsolutePath();
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		PersonalActivity page = (PersonalActivity) Host.showing(loggedIn());
		page.findViewById(R.id.imgV_mycenter_head).performClick();
		// Delivers the pick result at once, without pausing the activity first.
		shadowOf(page.getParent()).receiveResult(Host.nextStarted(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/8")));
		return page;
	}

	/**
	 * Sets the shared id the details page reads, shows the page, then waits a second for its data.
	 */
	private static NannyDetailsActivity details(String id) throws Exception {
		Personal.ID = id;
		NannyDetailsActivity details = Host.show(NannyDetailsActivity.class);
		Host.waitFor(never(), 1000);
		return details;
	}

	private static CardActivity openCards(PersonalActivity page) throws Exception {
		// The recharge button starts the card page.
		page.findViewById(R.id.btn_mycenter_chongzhi).performClick();
		CardActivity cards = Host.show(Host.nextStarted());
		assertTrue(Host.waitFor(rowsAre((ListView) cards.findViewById(R.id.list_card), 4)));
		return cards;
	}

	/** A card order paid and notified as the payment service does it, through the server only. */
	private static void credit(String card) throws Exception {
		// The charge reply is JSON text. Each regex pulls out one field, and replaceAll returns
		// the whole reply unchanged when the field is missing.
		String order = Host.call("Combo/charge", "comboid=" + card + "&" + auth());
		String no = order.replaceAll(".*\"out_trade_no\":\"([^\"]*)\".*", "$1");
		String sign = order.replaceAll(".*\"sign\":\"([^\"]*)\".*", "$1");
		// The sign is URL-encoded so characters that mean something in a form body reach the
		// server unchanged.
		Host.call("Combo/notify", "out_trade_no=" + no + "&trade_status=TRADE_SUCCESS&sign=" + URLEncoder.encode(sign, "UTF-8"));
	}

	/** A field of the server's record of the logged-in user. */
	private static Object serverUser(String field) throws Exception {
		// Reads the server's private usersByUid map, keyed by the uid saved at login.
		Field users = Host.server.getClass().getDeclaredField("usersByUid");
		users.setAccessible(true);
		Object user;
		// Reads under the server's monitor, the same lock the tests hold to keep replies back.
		synchronized (Host.server) {
			user = ((Map<?, ?>) users.get(Host.server)).get(Host.pref("uid"));
		}
		// The field names are those of the server's user record, such as device, type, maxphone
		// and valid.
		Field f = user.getClass().getDeclaredField(field);
		f.setAccessible(true);
		return f.get(user);
	}

	private static String auth() {
		// Query parameters that identify the logged-in user to the server.
		return "uid=" + Host.pref("uid") + "&key=" + Host.pref("key");
	}

	private static byte[] get(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		// Copies the body in 4096-byte chunks until read signals the end of the stream.
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/** The activity on top finished: the one under it comes back (paused and resumed as on a phone). */
	private static void backTo(Activity activity) {
		// Calls only pause and resume, without stop, and then runs the posted work.
		android.app.Instrumentation phone = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		phone.callActivityOnPause(activity);
		phone.callActivityOnResume(activity);
		Host.idle();
	}

	/** A finger pulls the list down from its top and lets go. */
	private static void pull(ListView list) {
		// Every event shares one timestamp. After a down at y 10, thirteen moves go from 40 to 400
		// in steps of 30, a 390-pixel drag before the release.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 40; y <= 400; y += 30) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 400, 0));
	}

	/** The data rows an XListView holds (without its header and footer). */
	private static int rows(ListView list) {
		// Counts the wrapped adapter's items and subtracts 1 when that adapter is NoDataAdapter,
		// so an empty list with its single placeholder row gives 0.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount()
				- (((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getClass().getSimpleName()
						.equals("NoDataAdapter") ? 1 : 0);
	}

	private static String text(ListView list, int position, int id) {
		Host.idle();
		// Builds a new row view for the position instead of reading a child on screen, so rows
		// outside the visible area can be read too.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private static String texts(View view) {
		// Lays the view out at 480 by 4000 pixels first, so its rows are created and measured
		// before their text is collected.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 4000);
		return Host.texts(view);
	}

	private static int background(ImageView view) {
		// Compares backgrounds by the resource id Robolectric records for each drawable.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/**
	 * A condition that is never met, so waitFor spends its whole time limit.
	 */
	private static Callable<Boolean> never() {
		return new Callable<Boolean>() {
			public Boolean call() {
				return false;
			}
		};
	}

	private static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Looks only at the latest toast, so a matching toast stops counting once another
				// one appears.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	private static Callable<Boolean> rowsAre(final ListView list, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return rows(list) == n;
			}
		};
	}

	private static Callable<Boolean> textIs(final TextView view, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(view.getText().toString());
			}
		};
	}

	private static Callable<Boolean> finishing(final Activity activity) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		};
	}
}
