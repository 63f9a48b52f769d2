// Stand-in for Umeng update's UmengUpdateAgent (the app update service). There is no newer
// version: update() posts status 1 ("no update") on the main looper to the listener set at that
// time (the callers set it before calling update).
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener listener;
	private static boolean autoPopup = true;
	private static boolean onlyWifi = true;

	public static void update(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onUpdateReturned(STATUS_NO_UPDATE, null);
				}
			}
		});
	}

	public static void setUpdateListener(UmengUpdateListener l) {
		listener = l;
	}

	public static void setUpdateAutoPopup(boolean on) {
		autoPopup = on;
	}

	public static void setUpdateOnlyWifi(boolean on) {
		onlyWifi = on;
	}

	public static void showUpdateDialog(Context context, UpdateResponse info) {
		new AlertDialog.Builder(context).setTitle("发现新版本").setMessage(info != null ? info.path : "")
				.setPositiveButton("确定", null).show();
	}
}
