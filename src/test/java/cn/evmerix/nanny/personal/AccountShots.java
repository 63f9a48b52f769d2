package cn.evmerix.nanny.personal;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.evmerix.nanny.MainActivity;
import cn.evmerix.nanny.R;
import cn.evmerix.nanny.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** temporary: screenshots of the account screens (issue 11), not kept */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountShots {
	static final String DIR = "/work/main/target-h11/shots/";

	@Test
	public void shots() throws Exception {
		MainActivity main = (MainActivity) Host.launch();
		main.findViewById(R.id.rdoBtn_me).performClick();
		Host.idle();
		Host.advance(500);
		Host.screenshot(main, new File(DIR + "login.png"));
		System.out.println("LOGIN SCREEN:\n" + Host.texts(main.getWindow().getDecorView()));
		Activity login = Host.showing(main);
		((EditText) login.findViewById(R.id.login_tel)).setText("13912345678");
		((EditText) login.findViewById(R.id.login_pwd)).setText("abcdef");
		login.findViewById(R.id.imgB_login_ing).performClick();
		Host.waitFor(new java.util.concurrent.Callable<Boolean>() { public Boolean call() { return ShadowToast.getTextOfLatestToast() != null; } }, 5000);
		System.out.println("TOAST: " + ShadowToast.getTextOfLatestToast());

		RegisterActivity reg = Host.show(RegisterActivity.class);
		((EditText) reg.findViewById(R.id.edt_register_tel)).setText("13611112222");
		reg.findViewById(R.id.btn_code).performClick();
		Host.waitFor(new java.util.concurrent.Callable<Boolean>() { public Boolean call() { return Host.server.getSmsCode("13611112222") != null; } }, 5000);
		Host.advance(3000);
		Host.screenshot(reg, new File(DIR + "register.png"));
		System.out.println("REGISTER:\n" + Host.texts(reg.getWindow().getDecorView()));
		((EditText) reg.findViewById(R.id.edt_register_code)).setText(Host.server.getSmsCode("13611112222"));
		((EditText) reg.findViewById(R.id.edt_register_name)).setText("李阿姨");
		((EditText) reg.findViewById(R.id.edt_register_pwd)).setText("abc123");
		((EditText) reg.findViewById(R.id.edt_register_confirm)).setText("abc123");
		((CheckBox) reg.findViewById(R.id.chk_agreement)).setChecked(true);
		reg.findViewById(R.id.imgV_register_decide).performClick();
		Host.waitFor(new java.util.concurrent.Callable<Boolean>() { public Boolean call() { return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog) == null; } }, 5000);
		Dialog d = ShadowDialog.getLatestDialog();
		System.out.println("DIALOG: " + Host.texts(d.getWindow().getDecorView()));
		Host.screenshot(reg, new File(DIR + "register_done.png"));
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(Math.max(1, d.getWindow().getDecorView().getWidth()), Math.max(1, d.getWindow().getDecorView().getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
		d.getWindow().getDecorView().draw(new android.graphics.Canvas(b));
		java.io.FileOutputStream o = new java.io.FileOutputStream(DIR + "dialog.png"); b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o); o.close();

		Activity state = Host.show(RegisterStateActivity.class);
		Host.waitFor(new java.util.concurrent.Callable<Boolean>() { public Boolean call() { return false; } }, 1500);
		Host.screenshot(state, new File(DIR + "state.png"));
		Activity search = Host.show(SearchPwdActivity.class);
		Host.screenshot(search, new File(DIR + "search.png"));
		Activity reset = Host.show(ResetPwdActivity.class);
		Host.screenshot(reset, new File(DIR + "reset.png"));
		Host.advance(3000);
		Host.idle();
	}
}
