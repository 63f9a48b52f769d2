/*
 * The callbacks act only through Dao or an Intent. onBind stores the channel id, onMessage sets
 * one unread flag and broadcasts, and onNotificationClicked starts MainActivity. The broadcast
 * carries no extras, so receivers learn which flag changed only from Dao.
 */
package com.baidu.receiver;

import android.content.Context;
import android.content.Intent;

import cn.garrebex.dao.Dao;
import cn.evmerix.nanny.MainActivity;

import com.baidu.android.pushservice.PushMessageReceiver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The push service's receiver (registered in the manifest). The bind stores the channel id that
 * PersonalActivity sends to User/setDevice. A message is a Message as JSON: type "1" is a user
 * message, any other is news; it sets that unread flag and tells the screens by the
 * "aaaappppppccccc" broadcast. A tap on a notification opens MainActivity with "data1".
 */
public class PushReceiver extends PushMessageReceiver {
	private String action = "aaaappppppccccc";

	@Override
	public void onBind(Context context, int errorCode, String channelId) {
		// Only a successful bind, errorCode 0, overwrites the stored channel id.
		if (errorCode == 0) {
			Dao.saveChanelId(context, channelId);
		}
	}

	@Override
	public void onMessage(Context context, String message) {
		String type = "";
		try {
			// optString gives "" for a missing key and text for a number, so a type of 1 also
			// counts as a user message; text that does not parse leaves type "" and counts as
			// news.
			type = new JSONObject(message).optString("type");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (type.equals("1")) {
			Dao.saveUserMessage(context, "true");
		} else {
			Dao.saveNewsMessage(context, "true");
		}
		context.sendBroadcast(new Intent(action));
	}

	@Override
	public void onNotificationClicked(Context context, String title, String description) {
		Intent intent = new Intent(context, MainActivity.class);
		// NEW_TASK is needed to start an activity from a receiver's context; REORDER_TO_FRONT
		// brings a running MainActivity forward instead of stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("data1", description == null ? "" : description);
		context.startActivity(intent);
	}
}
