// Stand-in for the Baidu push SDK's PushManager. startWork keeps what it was handed in static
// fields (startedContext, loginType, apiKey) so a run can read it; there is no push service here.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
	public static Context startedContext;
	public static int loginType;
	public static String apiKey;

	public static void startWork(Context context, int loginType, String apiKey) {
		PushManager.startedContext = context;
		PushManager.loginType = loginType;
		PushManager.apiKey = apiKey;
	}
}
