package com.evmerix.nanny.head;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.evmerix.common.Personal;
import cn.evmerix.nanny.R;
import cn.evmerix.nanny.host.Host;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchJobsTest {
	static void p(String s) { System.out.println("XX " + s); }
	static void settle() throws Exception {
		Host.waitFor(new Callable<Boolean>() { public Boolean call() { return false; } }, 1500);
	}

	@Test
	public void explore() throws Exception {
		final Activity main = Host.launch();
		Host.advance(3000);
		Activity head = Host.showing(main);
		p("P=" + Personal.PROVINCE + " C=" + Personal.CITY + " A=" + Personal.AREA + " id=" + Personal.Areid);
		head.findViewById(R.id.imgV_head_searchNanny).performClick();
		settle();
		final Activity nanny = Host.showing(main);
		final ListView lv = (ListView) nanny.findViewById(R.id.xlist_searchnanny);
		p("count " + lv.getAdapter().getCount());
		// keyword
		EditText edt = (EditText) nanny.findViewById(R.id.edt_searchnanny);
		long t = SystemClock.uptimeMillis();
		edt.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		edt.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		Host.idle();
		p("f0 " + nanny.getCurrentFocus() + " " + edt.isFocusable() + " " + edt.isInTouchMode() + " " + edt.isFocused() + " hasWF " + edt.hasWindowFocus());
		p("focus " + nanny.getCurrentFocus() + " btn vis " + nanny.findViewById(R.id.imgB_searchnanny).getVisibility());
		edt.setText("王");
		nanny.findViewById(R.id.imgB_searchnanny).performClick();
		settle();
		p("after kw count " + lv.getAdapter().getCount() + "\n" + Host.texts(lv));
		edt.setText("没有这个人");
		nanny.findViewById(R.id.imgB_searchnanny).performClick();
		settle();
		p("after kw2 count " + lv.getAdapter().getCount() + " toast " + ShadowToast.getTextOfLatestToast() + "\n" + Host.texts(lv));
		// quick filter
		nanny.findViewById(R.id.tv_nanny_item1).performClick();
		Host.idle();
		PopupWindow pw = shadowOf(Host.app()).getLatestPopupWindow();
		ListView pl = (ListView) pw.getContentView().findViewById(R.id.list_nannycondition);
		p("popup showing " + pw.isShowing() + " items " + pl.getAdapter().getCount());
		pl.performItemClick(pl.getChildAt(1), 1, 0);
		Host.idle();
		PopupWindow pw2 = shadowOf(Host.app()).getLatestPopupWindow();
		p("hour popup " + (pw2 != pw) + " " + pw2.isShowing());
		ListView pl2 = (ListView) pw2.getContentView().findViewById(R.id.list_nannycondition);
		pl2.performItemClick(null, 1, 0);
		settle();
		p("after hourly count " + lv.getAdapter().getCount() + "\n" + Host.texts(nanny.getWindow().getDecorView()));
		// select
		nanny.findViewById(R.id.imgB_searchnanny_select).performClick();
		Intent it = Host.nextStarted();
		p("started " + it);
		Activity sel = Host.show(it);
		settle();
		p("select texts\n" + Host.texts(sel.getWindow().getDecorView()));
		Host.screenshot(sel, new File("target-h8/select.png"));
		// manager
		TabHeadActivity.mTabHost.setCurrentTab(0);
		Host.idle();
		Host.showing(main).findViewById(R.id.imgV_head_searchCompany).performClick();
		settle();
		Activity mgr = Host.showing(main);
		p("mgr texts\n" + Host.texts(mgr.getWindow().getDecorView()));
		Host.screenshot(main, new File("target-h8/manager.png"));
	}
}
