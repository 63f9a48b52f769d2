package com.evmerix.nanny.head;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import cn.evmerix.nanny.R;
import cn.evmerix.nanny.host.Host;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class H8PeekTest {
	static void draw(View v, String f) throws Exception {
		Host.idle();
		View r = v.getRootView();
		Bitmap b = Bitmap.createBitmap(Math.max(1, r.getWidth()), Math.max(1, r.getHeight()), Bitmap.Config.ARGB_8888);
		r.draw(new Canvas(b));
		FileOutputStream o = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, o);
		o.close();
	}
	static void settle() throws Exception {
		Host.waitFor(new Callable<Boolean>() { public Boolean call() { return false; } }, 1500);
	}
	@Test
	public void peek() throws Exception {
		Activity main = Host.launch();
		Host.advance(3000);
		Host.showing(main).findViewById(R.id.imgV_head_searchNanny).performClick();
		settle();
		Activity nanny = Host.showing(main);
		nanny.findViewById(R.id.tv_nanny_item1).performClick();
		Host.idle();
		PopupWindow pw = shadowOf(Host.app()).getLatestPopupWindow();
		draw(pw.getContentView(), "/tmp/h8tmp/popup.png");
		System.out.println("XX popup " + pw.getWidth() + "x" + pw.getHeight());
		pw.dismiss();
		TabHeadActivity.mTabHost.setCurrentTab(0);
		Host.idle();
		Host.showing(main).findViewById(R.id.imgV_head_searchCompany).performClick();
		settle();
		Activity mgr = Host.showing(main);
		EditText e = (EditText) mgr.findViewById(R.id.edt_searchmanager);
		e.requestFocus();
		mgr.findViewById(R.id.imgB_searchmanager).setVisibility(View.VISIBLE);
		e.setText("经纪人");
		mgr.findViewById(R.id.imgB_searchmanager).performClick();
		settle();
		Host.screenshot(main, new java.io.File("/tmp/h8tmp/count.png"));
		mgr.findViewById(R.id.tv_manager_province).performClick();
		Host.idle();
		settle();
		draw(shadowOf(Host.app()).getLatestPopupWindow().getContentView(), "/tmp/h8tmp/prov.png");
	}
}
