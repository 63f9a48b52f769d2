/*
 * Stands in for the phone around the app under Robolectric. prepare starts one ApiServer and
 * publishes its base URL in the nanny.api.base system property, and every show and call runs it
 * first. show builds activities and brings them up, and nextStarted and showNext pick up the
 * intents the app started from the application shadow's queue. idle and advance drive the main
 * looper, while waitFor mixes looper runs with real sleeps so that work done on other threads is
 * delivered. launch chains these steps from the loading screen to the next activity, and texts and
 * screenshot read the window that results.
 */
package cn.evmerix.nanny.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityThread;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import cn.evmerix.common.SPHelper;
import cn.evmerix.nanny.Loading_Activity;

import stubserver.ApiServer;

/**
 * The host's part, as a phone would do it: runs the API server replacement and points the app at it,
 * creates and shows the activities the app starts, and moves the main looper and its clock on.
 */
public final class Host {
	public static ApiServer server;

	private Host() {
	}

	/** Before the first activity of each test; the server runs once per sandbox. */
	public static void prepare() {
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getSystemContext();
		// The property below is set again on every call, so a base URL that a test changed is put
		// back by the next show or call.
		if (server == null) {
			server = ApiServer.start(0);
		}
		// each sandbox has its own server; the setting is the JVM's
		System.setProperty("nanny.api.base", server.getBaseUrl());
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Creates, starts, resumes and shows the activity of the intent. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T show(Intent intent) throws ClassNotFoundException {
		prepare();
		// Loads the class named by the intent's component, so the intent must be explicit; with no
		// component getComponent returns null and this line throws.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// setup runs create, start, post-create, resume and visible in that order; idle then runs
		// what those steps posted to the main looper.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	public static <T extends Activity> T show(Class<T> type) throws ClassNotFoundException {
		return show(new Intent(app(), type));
	}

	/** Shows the activity that the app started last, or returns null when it started none. */
	public static Activity showNext() throws ClassNotFoundException {
		Intent intent = nextStarted();
		// An intent without a component is answered with null instead of being passed to show,
		// which could not load a class for it.
		return intent == null || intent.getComponent() == null ? null : show(intent);
	}

	/** The next Intent the app handed to startActivity (any activity, also a nested one). */
	public static Intent nextStarted() {
		// Takes the intent off the shadow's queue, so each one is returned once; null when the
		// queue is empty.
		return shadowOf(app()).getNextStartedActivity();
	}

	/** Posts form fields to the API server replacement as the app does; returns the reply. */
	public static String call(String path, String form) throws IOException {
		prepare();
		// Every request is a POST of the form body.
		HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		// The \A delimiter makes the Scanner yield the whole reply as one token; an empty reply
		// gives an empty string.
		Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
		String body = in.hasNext() ? in.next() : "";
		in.close();
		return body;
	}

	/** Registers a user on the server with the code it "sent"; returns the register reply. */
	public static String register(String phone, String pwd, String name) throws IOException {
		// The code must be requested first, because getSmsCode reads the code the server holds for
		// that phone after this call.
		call("User/getRegisterCode", "phone=" + phone);
		// Only name is URL-encoded; phone and pwd are sent as given, so they must not contain & or
		// =.
		return call("User/register", "phone=" + phone + "&pwd=" + pwd + "&name=" + URLEncoder.encode(name, "UTF-8")
				+ "&code=" + server.getSmsCode(phone));
	}

	/** Runs what is due on the main looper now. */
	public static void idle() {
		// Runs only what is due at the current clock time, without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Moves the clock on, running the delayed messages that fall due. */
	public static void advance(long millis) {
		// For example, advance(3000) moves the clock three seconds and runs every delayed message
		// due within them, in order.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Lets replies from the server arrive (they are delivered on the main looper) until done is true. */
	public static boolean waitFor(Callable<Boolean> done, long timeoutMillis) throws Exception {
		// The deadline is wall-clock time, not looper time, because network work on other threads
		// needs real time; the looper is run and done is checked at least once, even with a
		// timeout of 0.
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			idle();
			if (done.call()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			// Gives background threads real time; the looper clock does not move during the sleep.
			Thread.sleep(20);
		}
	}

	/** waitFor with ten seconds. */
	public static boolean waitFor(Callable<Boolean> done) throws Exception {
		return waitFor(done, 10000);
	}

	/** A value the app saved with SPHelper (the login profile, "auto"). */
	public static String pref(String key) {
		return new SPHelper(app()).getValue(key);
	}

	/** The activity the user sees: the current tab's activity, down through nested tab activities. */
	public static Activity showing(Activity activity) {
		// Walks down ActivityGroup.getCurrentActivity until it reaches an activity that is not a
		// group or a group with no current child, e.g. MainActivity, then TabHeadActivity, then
		// HeadActivity in StartTest.
		while (activity instanceof ActivityGroup && ((ActivityGroup) activity).getCurrentActivity() != null) {
			activity = ((ActivityGroup) activity).getCurrentActivity();
		}
		return activity;
	}

	/** Launches the app as the phone's launcher does and follows the loading screen to MainActivity. */
	public static Activity launch() throws Exception {
		// The launcher's action and category are set so that Loading_Activity gets the same intent
		// as from a real launcher.
		Activity loading = show(new Intent(app(), Loading_Activity.class).setAction(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER));
		Activity next = null;
		// At most 100 rounds of 100 ms looper time, which is ten seconds of clock, each with a 20
		// ms real sleep; null is returned if the loading screen never finishes in that time or its
		// started intent has no component.
		for (int i = 0; i < 100 && next == null; i++) {
			advance(100);
			Thread.sleep(20);
			// The queue is read only once the loading screen is finishing, so the intent taken is
			// the one it started on its way out.
			next = loading.isFinishing() ? showNext() : null;
		}
		return next;
	}

	/** The texts the user sees on the screen, one a line. */
	public static String texts(View root) {
		StringBuilder out = new StringBuilder();
		collect(root, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// A view that is not VISIBLE hides its whole subtree; only each view's own flag is
		// checked.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// Texts are trimmed and blank ones are left out, so the result has no empty lines.
			if (text != null && text.toString().trim().length() > 0) {
				out.append(text.toString().trim()).append('\n');
			}
		}
		// Depth-first in child index order, so a parent's text comes before its children's texts.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** Draws the window of the activity to a PNG (needs @GraphicsMode(NATIVE)). */
	public static void screenshot(Activity activity, File file) throws IOException {
		// Runs pending work first so that the drawing shows the latest state.
		idle();
		View root = activity.getWindow().getDecorView();
		// A window that has not been laid out has width or height 0, which createBitmap refuses;
		// clamping to 1 gives a 1x1 image instead.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// getParentFile is null for a bare file name, so file must include a directory.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
