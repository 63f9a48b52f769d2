package com.evmerix.nanny.near;

import android.app.Activity;
import android.widget.RadioButton;

import cn.evmerix.common.Personal;
import cn.evmerix.nanny.MainActivity;
import cn.evmerix.nanny.R;
import cn.evmerix.nanny.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NearJobsTest {
	@Test
	public void explore() throws Exception {
		MainActivity main = (MainActivity) Host.launch();
		System.out.println("POS " + Personal.USERLATITUDE + "," + Personal.USERLONGITUDE + " " + Personal.USERLOCATION);
		((RadioButton) main.findViewById(R.id.rdoBtn_near)).performClick();
		Host.idle();
		final TabNearActivity near = (TabNearActivity) main.getCurrentActivity();
		System.out.println("SHOWING " + Host.showing(main) + "\n" + Host.texts(main.getWindow().getDecorView()));
		for (int i = 0; i < 100 && near.mTabHost.getCurrentTab() != 1; i++) {
			Host.advance(60);
			Thread.sleep(30);
		}
		Host.advance(2000);
		Thread.sleep(500);
		Host.advance(500);
		System.out.println("TAB " + near.mTabHost.getCurrentTab() + " lists " + NearActivityList.nannylists.size() + "/" + NearActivityList.managerlists.size());
		NearActivityMap map = (NearActivityMap) near.getCurrentActivity();
		System.out.println("MAP children " + map.mapView.getChildCount() + " markers " + map.listsNanny.size());
		System.out.println(Host.texts(main.getWindow().getDecorView()));
		Host.screenshot(main, new File("/work/main/target-h9/near-map.png"));
		near.findViewById(R.id.imgB_near_select).performClick();
		Host.advance(1000);
		System.out.println(Host.texts(main.getWindow().getDecorView()));
		Host.screenshot(main, new File("/work/main/target-h9/near-list.png"));
		near.findViewById(R.id.imgB_near_manager).performClick();
		Host.advance(1000);
		System.out.println(Host.texts(main.getWindow().getDecorView()));
		Host.screenshot(main, new File("/work/main/target-h9/near-list-agents.png"));
	}
}
