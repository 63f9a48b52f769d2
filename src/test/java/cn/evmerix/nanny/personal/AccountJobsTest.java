/*
 * Account tests that drive real activities, started from the launcher or from a direct intent. The
 * app talks to the API server replacement through Host, and the tests check toasts, shown texts,
 * saved preferences and the server's own replies. newUser creates users straight on the server
 * with distinct phone numbers, and SMS codes are read back from the server instead of a phone. The
 * Callable factories at the end are the conditions that Host.waitFor polls, so each check waits
 * for replies delivered on the main looper instead of asserting at once.
 */
package cn.evmerix.nanny.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.evmerix.common.Personal;
import cn.evmerix.common.SPHelper;
import cn.evmerix.nanny.Login2Activity;
import cn.evmerix.nanny.MainActivity;
import cn.evmerix.nanny.NannyDetailsActivity;
import cn.evmerix.nanny.R;
import cn.evmerix.nanny.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

/** Accounts: log in, register, recover the password, stay logged in; from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * Static so that phone numbers differ between tests even when they share one server.
	 */
	private static int users;

	// ---- jobs ----

	@Test
	public void logInOnTheMeTab() throws Exception {
		String phone = newUser("secret1");
		MainActivity main = openMe();
		Activity login = Host.showing(main);
		assertTrue(login instanceof LoginActivity);
		logIn(login, phone, "wrong12");
		assertTrue(Host.waitFor(toast("密码错误")));
		assertTrue(Host.showing(main) instanceof LoginActivity);
		// A failed login leaves the auto-login flag unset.
		assertEquals("", Host.pref("auto"));
		logIn(login, phone, "secret1");
		// A successful login replaces the Me tab's nested activity, which is why the check polls
		// Host.showing rather than the login activity.
		assertTrue(Host.waitFor(showing(main, PersonalActivity.class)));
		assertEquals("true", Host.pref("auto"));
		assertEquals(phone, Host.pref("phone"));
		assertEquals("", Host.pref("pwd")); // no password kept on the phone
		String texts = Host.texts(main.getWindow().getDecorView());
		// The profile screen shows the name that newUser registered and the phone.
		assertTrue(texts, texts.contains("王女士") && texts.contains(phone));
	}

	@Test
	public void logInFromNannyDetailsReturnsToThem() throws Exception {
		String phone = newUser("secret2");
		// Set before show, so that the details screen loads nanny 1, the id later found in the
		// collect list.
		Personal.ID = "1";
		NannyDetailsActivity details = Host.show(NannyDetailsActivity.class);
		assertTrue(Host.waitFor(shows(details, "王秀英")));
		// Collecting while logged out gives a toast and starts Login2Activity.
		details.findViewById(R.id.imgB_nannydetails_collect).performClick();
		assertEquals("请登录", ShadowToast.getTextOfLatestToast());
		Intent asked = Host.nextStarted();
		assertEquals(Login2Activity.class.getName(), asked.getComponent().getClassName());
		Login2Activity login = Host.show(asked);
		logIn(login, phone, "secret2");
		assertTrue(Host.waitFor(finishing(login)));
		// Login2Activity ends with result code 2 after a successful login.
		assertEquals(2, shadowOf(login).getResultCode());
		assertEquals("", Host.pref("pwd"));
		// The login result is handed to details by hand, as the framework would on return; the
		// collect then goes through.
		shadowOf(details).receiveResult(asked, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertTrue(Host.waitFor(toast("收藏成功")));
		// Confirms on the server that the collect was stored, using the uid and key that the login
		// saved.
		assertTrue(Host.call("User/collectList", "page=1&limit=10&uid=" + Host.pref("uid") + "&key=" + Host.pref("key"))
				.contains("\"id\":\"1\""));
	}

	@Test
	public void registerLogsTheNewUserIn() throws Exception {
		MainActivity main = openMe();
		// The register link is a ClickableSpan inside the text, so its first span is clicked
		// directly.
		TextView link = (TextView) Host.showing(main).findViewById(R.id.login_register);
		((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
		RegisterActivity register = Host.show(Host.nextStarted());
		register.findViewById(R.id.tv_register_state).performClick();
		Activity agreement = Host.show(Host.nextStarted());
		assertTrue(agreement instanceof RegisterStateActivity);
		// The agreement text arrives from the server, so the test waits for it.
		assertTrue(Host.waitFor(shows(agreement, "一、用户注册时须提供真实的手机号码")));

		String phone = "13600000001";
		Button code = (Button) register.findViewById(R.id.btn_code);
		// Filled without a code first, because asking for the code needs only the phone.
		fillRegister(register, phone, "", "李阿姨", "abc123", "abc123", true);
		code.performClick();
		assertTrue(Host.waitFor(toast("验证短信已发送，请留意")));
		Host.advance(1000);
		// One second into the countdown the label reads between 50 and 59 seconds, and the button
		// cannot be pressed again.
		assertTrue(code.getText().toString(), code.getText().toString().matches("5\\d秒"));
		assertFalse(code.isClickable());
		// Filled again with the code the server generated for this phone.
		fillRegister(register, phone, Host.server.getSmsCode(phone), "李阿姨", "abc123", "abc123", true);
		register.findViewById(R.id.imgV_register_decide).performClick();
		// Success is shown in a dialog rather than a toast, so the dialog window's texts are read.
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && Host.texts(d.getWindow().getDecorView()).contains("注册成功");
			}
		}));
		assertEquals(phone, Host.pref("phone"));
		assertEquals("", Host.pref("pwd"));
		// Three seconds later the register screen has finished itself.
		Host.advance(3000);
		assertTrue(register.isFinishing());
		// Pausing and resuming MainActivity stands in for returning to it, after which the Me tab
		// shows the profile.
		backTo(main);
		assertTrue(Host.showing(main) instanceof PersonalActivity);
	}

	@Test
	public void recoverThePasswordThenLogInWithIt() throws Exception {
		String phone = newUser("oldpwd1");
		MainActivity main = openMe();
		Activity login = Host.showing(main);
		login.findViewById(R.id.tv_searchPwd).performClick();
		SearchPwdActivity search = Host.show(Host.nextStarted());
		((EditText) search.findViewById(R.id.edt_searchTel)).setText(phone);
		// Saved before the request: the server still holds the register code from newUser, so a
		// changed code proves that the password code was sent.
		final String registerCode = Host.server.getSmsCode(phone);
		search.findViewById(R.id.btn_pwdCheck).performClick();
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !registerCode.equals(Host.server.getSmsCode(phone)); // the new code is sent
			}
		}));
		Host.advance(1000);
		assertTrue(((Button) search.findViewById(R.id.btn_pwdCheck)).getText().toString().endsWith("秒"));
		((EditText) search.findViewById(R.id.edt_checkCode)).setText(Host.server.getSmsCode(phone));
		search.findViewById(R.id.btn_searchNext).performClick();
		// A correct code finishes the search screen and starts ResetPwdActivity with the phone in
		// the tel extra.
		assertTrue(Host.waitFor(finishing(search)));
		Intent next = Host.nextStarted();
		assertEquals(phone, next.getStringExtra("tel"));
		ResetPwdActivity reset = Host.show(next);
		((EditText) reset.findViewById(R.id.edt_pwdNew)).setText("newpwd1");
		((EditText) reset.findViewById(R.id.edt_pwdSure)).setText("newpwd1");
		reset.findViewById(R.id.btn_pwdSure).performClick();
		assertTrue(Host.waitFor(toast("密码修改成功")));
		// The reset screen has finished by the time the success toast shows.
		assertTrue(reset.isFinishing());
		backTo(main);
		// Only the new password is accepted from now on.
		logIn(login, phone, "oldpwd1");
		assertTrue(Host.waitFor(toast("密码错误")));
		logIn(login, phone, "newpwd1");
		assertTrue(Host.waitFor(showing(main, PersonalActivity.class)));
	}

	@Test
	public void aNewStartLogsInAgainByItself() throws Exception {
		String phone = newUser("secret5");
		MainActivity first = openMe();
		logIn(Host.showing(first), phone, "secret5");
		assertTrue(Host.waitFor(showing(first, PersonalActivity.class)));
		// Clearing the saved name makes the second start fetch the profile again, which the assert
		// below checks.
		new SPHelper(Host.app()).putValue("name", "");
		// A second launch in the same app, with the saved preferences still in place.
		MainActivity main = openMe();
		assertTrue(Host.showing(main) instanceof PersonalActivity);
		assertEquals("王女士", Host.pref("name")); // the saved key fetched the user again
		// The key saved on the phone is still accepted by the server.
		assertTrue(Host.call("User/userDetail", "uid=" + Host.pref("uid") + "&key=" + Host.pref("key")).contains("\"code\":0"));
	}

	// ---- rules the jobs rest on ----

	@Test
	public void registerRefusesBadInputWithItsMessages() throws Exception {
		RegisterActivity register = Host.show(RegisterActivity.class);
		// The message for an unticked agreement is read from resources.
		String agree = register.getString(R.string.eroor_register_uncheck_useragreement);
		String[][] cases = {
				// phone, code, pwd, confirm, agreement ticked, message
				{ "13600000002", "123456", "abc123", "abc123", "", agree },
				{ "1360000000", "123456", "abc123", "abc123", "y", "手机号输入有误" },
				{ "13600000002", "123456", "abc123", "abc124", "y", "两次密码不对应" },
				{ "13600000002", "123456", "abc12", "abc12", "y", "密码长度不够" },
				{ "13600000002", "", "abc123", "abc123", "y", "验证码不能为空" }, };
		for (String[] c : cases) {
			// Clears the last toast so that a toast left from the previous case cannot satisfy the
			// wait.
			ShadowToast.reset();
			// An empty c[4] leaves the agreement box unticked.
			fillRegister(register, c[0], c[1], "赵先生", c[2], c[3], c[4].length() > 0);
			register.findViewById(R.id.imgV_register_decide).performClick();
			assertTrue(c[5], Host.waitFor(toast(c[5])));
		}
		fillRegister(register, "1360000000", "", "", "", "", true);
		// Asking for a code checks the phone format at once, with its own message.
		register.findViewById(R.id.btn_code).performClick();
		assertEquals("手机格式不正确", ShadowToast.getTextOfLatestToast());
		assertEquals("", Host.pref("auto"));
		assertFalse(register.isFinishing());
	}

	@Test
	public void aWrongCodeIsRefused() throws Exception {
		String phone = newUser("secret6");
		// Asks for a password code so that the server holds one to compare against.
		Host.call("User/getPwdCode", "phone=" + phone);
		// The intent carries the phone and a wrong code in extras, so next is pressed without
		// typing anything.
		SearchPwdActivity search = Host.show(new Intent(Host.app(), SearchPwdActivity.class)
				.putExtra("tel", phone).putExtra("code", wrongCode(phone)));
		search.findViewById(R.id.btn_searchNext).performClick();
		// The latest dialog is the one the check opened; the wait ends when it closes.
		final Dialog checking = ShadowDialog.getLatestDialog();
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !checking.isShowing();
			}
		}));
		assertFalse(search.isFinishing());
		// A refused code keeps the screen open and starts nothing.
		assertNull(Host.nextStarted());
		((EditText) search.findViewById(R.id.edt_checkCode)).setText("12345");
		search.findViewById(R.id.btn_searchNext).performClick();
		// A five-digit code is refused on the spot with its own message.
		assertEquals("验证码格式不正确", ShadowToast.getTextOfLatestToast());

		RegisterActivity register = Host.show(RegisterActivity.class);
		Host.call("User/getRegisterCode", "phone=13600000003");
		fillRegister(register, "13600000003", wrongCode("13600000003"), "钱女士", "abc123", "abc123", true);
		register.findViewById(R.id.imgV_register_decide).performClick();
		assertTrue(Host.waitFor(toast("验证码错误")));
		assertEquals("", Host.pref("auto"));
	}

	@Test
	public void aServerOutOfReachIsSaidNotAskedAgain() throws Exception {
		String phone = newUser("secret8");
		RegisterActivity register = Host.show(RegisterActivity.class);
		Intent asked = new Intent(Host.app(), SearchPwdActivity.class).putExtra("tel", phone).putExtra("code", "123456");
		SearchPwdActivity search = Host.show(asked);
		ResetPwdActivity reset = Host.show(asked.setClass(Host.app(), ResetPwdActivity.class));
		// Binds a free port and closes it again, so the app's base URL points at a port with
		// nothing listening.
		ServerSocket closed = new ServerSocket(0);
		System.setProperty("nanny.api.base", "http://127.0.0.1:" + closed.getLocalPort() + "/");
		closed.close();
		try {
			// Built directly because Host.show would call prepare, which restores the base URL.
			Activity agreement = Robolectric.buildActivity(RegisterStateActivity.class).setup().get();
			assertTrue(Host.waitFor(shows(agreement, agreement.getString(R.string.NetWorkFailure))));
			fillRegister(register, "13600000004", "", "", "", "", false);
			Button[] codes = { (Button) register.findViewById(R.id.btn_code), (Button) search.findViewById(R.id.btn_pwdCheck) };
			for (Button code : codes) {
				ShadowToast.reset();
				code.performClick();
				assertTrue(Host.waitFor(toast("网络连接超时")));
				Host.advance(1000);
				assertEquals("验证", code.getText().toString()); // asked again at once if the user wants
			}
			ShadowToast.reset();
			search.findViewById(R.id.btn_searchNext).performClick();
			assertTrue(Host.waitFor(toast("网络连接超时")));
			// The check's dialog is closed again after the failure.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			ShadowToast.reset();
			((EditText) reset.findViewById(R.id.edt_pwdNew)).setText("newpwd8");
			((EditText) reset.findViewById(R.id.edt_pwdSure)).setText("newpwd8");
			reset.findViewById(R.id.btn_pwdSure).performClick();
			assertTrue(Host.waitFor(toast("网络连接超时")));
		} finally {
			// Restored even if an assertion fails, because the property is JVM-wide and outlives
			// the test.
			System.setProperty("nanny.api.base", Host.server.getBaseUrl());
		}
	}

	@Test
	public void autoLoginTurnsItselfOffWhenRefused() throws Exception {
		String phone = newUser("secret7");
		SPHelper prefs = new SPHelper(Host.app());
		prefs.putValue("auto", "true");
		prefs.putValue("phone", phone);
		// The regex replaces the whole reply with the uid field's value, e.g. a reply holding
		// "uid":"7" gives 7; the reply must be a single line, since . does not match a line break.
		prefs.putValue("uid", Host.call("User/login", "username=" + phone + "&pwd=secret7").replaceAll(".*\"uid\":\"([^\"]*)\".*", "$1"));
		// The real uid together with a key the server refuses, as a stale session would leave
		// them.
		prefs.putValue("key", "changed");
		MainActivity main = openMe();
		// The refused key turns auto-login off and leaves the Me tab on the login screen.
		assertEquals("false", Host.pref("auto"));
		assertTrue(Host.showing(main) instanceof LoginActivity);
	}

	// ---- helpers ----

	/** Registers a user through the server's own calls; gives the phone. */
	private static String newUser(String pwd) throws Exception {
		Host.prepare();
		// Phones run 13900000001, 13900000002 and on; %04d pads the counter to four digits so that
		// every number has eleven.
		String phone = "1390000" + String.format("%04d", ++users);
		Host.register(phone, pwd, "王女士");
		return phone;
	}

	/** A code that is not the one sent to phone. */
	private static String wrongCode(String phone) {
		// Any code but the sent one: 111111, or 222222 when the sent code is 111111.
		return Host.server.getSmsCode(phone).equals("111111") ? "222222" : "111111";
	}

	/** Starts the app and taps the "me" tab. */
	private static MainActivity openMe() throws Exception {
		MainActivity main = (MainActivity) Host.launch();
		main.findViewById(R.id.rdoBtn_me).performClick();
		// Runs the tab switch the click posted.
		Host.idle();
		return main;
	}

	/** The activity on top finished: the one under it comes back (paused and resumed as on a phone). */
	private static void backTo(Activity activity) {
		// Pausing and then resuming the same activity makes the app's onResume code run again, as
		// it would when the screen above finishes.
		Instrumentation phone = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		phone.callActivityOnPause(activity);
		phone.callActivityOnResume(activity);
		Host.idle();
	}

	private static void logIn(Activity login, String phone, String pwd) {
		((EditText) login.findViewById(R.id.login_tel)).setText(phone);
		((EditText) login.findViewById(R.id.login_pwd)).setText(pwd);
		login.findViewById(R.id.imgB_login_ing).performClick();
	}

	private static void fillRegister(Activity register, String phone, String code, String name, String pwd,
			String confirm, boolean agreed) {
		((EditText) register.findViewById(R.id.edt_register_tel)).setText(phone);
		((EditText) register.findViewById(R.id.edt_register_code)).setText(code);
		((EditText) register.findViewById(R.id.edt_register_name)).setText(name);
		((EditText) register.findViewById(R.id.edt_register_pwd)).setText(pwd);
		((EditText) register.findViewById(R.id.edt_register_confirm)).setText(confirm);
		((CheckBox) register.findViewById(R.id.chk_agreement)).setChecked(agreed);
	}

	private static Callable<Boolean> shows(final Activity activity, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Reads the visible texts on each call, so the condition sees later updates.
				return Host.texts(activity.getWindow().getDecorView()).contains(text);
			}
		};
	}

	private static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Exact match with the latest toast, which is null while none has been shown.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	private static Callable<Boolean> showing(final Activity main, final Class<?> type) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Checked on the innermost showing activity, so nested tabs are seen through.
				return type.isInstance(Host.showing(main));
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
