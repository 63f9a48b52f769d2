/*
 * Replaces Robolectric's default shadows for the tab and activity-group classes so that the
 * framework's own code runs. The activity shadow answers getParent and getCurrentFocus from the
 * real activity's state, and the group and tab-activity shadows inherit that behaviour. The last
 * shadow makes the SDK sandbox check answer false, so started intents are handled as ordinary
 * activity intents.
 */
package cn.evmerix.nanny.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host set-up: empty shadows in place of Robolectric's fakes of TabHost, TabSpec, ActivityGroup and
 * TabActivity, so that a tab's Intent starts its activity through LocalActivityManager as on a phone.
 * robolectric.properties registers them for every test and the start.
 */
public class RealTabs {
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/**
	 * getParent() and getCurrentFocus() as on a phone: the group that started the activity, and the
	 * focused view of its window (Robolectric's fake keeps its own fields for both, never set).
	 */
	@Implements(Activity.class)
	public static class RealActivity extends ShadowActivity {
		@RealObject
		private Activity self;

		@Implementation
		protected Activity getParent() {
			// Reads the framework's mParent field, which is set when the activity is attached
			// under a parent; null for a top-level activity.
			return ReflectionHelpers.getField(self, "mParent");
		}

		@Implementation
		protected View getCurrentFocus() {
			// Returns null before a window exists instead of throwing.
			return self.getWindow() == null ? null : self.getWindow().getCurrentFocus();
		}
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends RealActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		public static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// False for every context and intent.
			return false;
		}
	}
}
