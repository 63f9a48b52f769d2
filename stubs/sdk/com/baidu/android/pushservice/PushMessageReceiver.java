// Stand-in for the Baidu push SDK's receiver base class: the app's push receiver extends it and is
// registered in the manifest for the three actions below, which the push service (the PushManager
// stand-in) broadcasts to the app's package; onReceive hands each to its callback.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
	public static final String ACTION_BIND = "com.baidu.android.pushservice.action.BIND";
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	public static final String ACTION_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.NOTIFICATION_CLICK";
	static final String EXTRA_ERROR = "error", EXTRA_CHANNEL_ID = "channel_id", EXTRA_MESSAGE = "message",
			EXTRA_TITLE = "title", EXTRA_DESCRIPTION = "description";

	/** errorCode 0: bound, channelId names this install; otherwise channelId is null. */
	public abstract void onBind(Context context, int errorCode, String channelId);

	public abstract void onMessage(Context context, String message);

	public abstract void onNotificationClicked(Context context, String title, String description);

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_BIND.equals(action)) {
			onBind(context, intent.getIntExtra(EXTRA_ERROR, 1), intent.getStringExtra(EXTRA_CHANNEL_ID));
		} else if (ACTION_MESSAGE.equals(action)) {
			onMessage(context, intent.getStringExtra(EXTRA_MESSAGE));
		} else if (ACTION_NOTIFICATION_CLICK.equals(action)) {
			onNotificationClicked(context, intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_DESCRIPTION));
		}
	}
}
