/*
 * Checks that a launcher start goes from the loading screen to MainActivity. Its current tab
 * should be TabHeadActivity, with a HeadActivity nested under it, four tab buttons, home checked
 * and the expected labels on screen.
 */
package cn.evmerix.nanny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.RadioGroup;

import cn.evmerix.nanny.host.Host;

import com.evmerix.nanny.head.HeadActivity;
import com.evmerix.nanny.head.TabHeadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherLeadsToTheHomeTab() throws Exception {
		Activity main = Host.launch();
		assertTrue(main instanceof MainActivity);
		Activity home = ((MainActivity) main).getCurrentActivity();
		assertTrue(home instanceof TabHeadActivity);
		assertTrue(Host.showing(main) instanceof HeadActivity);
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.rdoGrp_main);
		assertEquals(4, tabs.getChildCount());
		assertEquals(R.id.rdoBtn_home, tabs.getCheckedRadioButtonId());
		String texts = Host.texts(main.getWindow().getDecorView());
		// Host.texts gathers only visible, non-blank TextViews, so a label that is hidden or blank
		// fails here.
		for (String label : new String[] { "首页", "附近", "我的", "更多", "找阿姨", "找经纪人" }) {
			assertTrue(label, texts.contains(label));
		}
	}
}
