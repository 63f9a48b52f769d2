// Stand-in for the Baidu push SDK's PushManager (the push service, which can't be had here).
// startWork keeps what it was handed in static fields (startedContext, loginType, apiKey) and
// binds this install as the service would: it makes a channel id from the app's package and the
// api key (the same for every start of one install), keeps it in channelId and hands the bind to
// the app's receiver by a broadcast (PushMessageReceiver.ACTION_BIND; error 1 and no channel id
// without an api key). What the service does when the server pushes to this device, a run calls:
// deliverMessage (a message for the app) and deliverNotificationClick (a tap on a notification
// the service showed); both reach the receiver the manifest registers the same way.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager {
	public static Context startedContext;
	public static int loginType;
	public static String apiKey;
	public static String channelId;

	public static void startWork(Context context, int loginType, String apiKey) {
		PushManager.startedContext = context;
		PushManager.loginType = loginType;
		PushManager.apiKey = apiKey;
		// Only a null or empty key fails here; the real service checks the key with its server, so
		// a wrong but non-empty key still binds in this stub.
		boolean bound = apiKey != null && apiKey.length() > 0;
		channelId = bound ? String.valueOf(UUID.nameUUIDFromBytes((context.getPackageName() + "/" + apiKey)
				.getBytes()).getMostSignificantBits() & Long.MAX_VALUE) : null;
		send(context, new Intent(PushMessageReceiver.ACTION_BIND).putExtra(PushMessageReceiver.EXTRA_ERROR,
				bound ? 0 : 1).putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, channelId));
	}

	/** A message pushed to this device: the text the sender gave (the app reads it as JSON). */
	public static void deliverMessage(Context context, String message) {
		send(context, new Intent(PushMessageReceiver.ACTION_MESSAGE).putExtra(PushMessageReceiver.EXTRA_MESSAGE,
				message));
	}

	/** The user tapped a notification that the service showed for a push. */
	public static void deliverNotificationClick(Context context, String title, String description) {
		send(context, new Intent(PushMessageReceiver.ACTION_NOTIFICATION_CLICK).putExtra(
				PushMessageReceiver.EXTRA_TITLE, title).putExtra(PushMessageReceiver.EXTRA_DESCRIPTION, description));
	}

	private static void send(Context context, Intent intent) {
		context.sendBroadcast(intent.setPackage(context.getPackageName()));
	}
}
