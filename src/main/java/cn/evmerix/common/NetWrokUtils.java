/*
 * Asks the connectivity service for the active network. No service, no active network, or one that
 * is not yet connected all count as unavailable.
 */
package cn.evmerix.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWrokUtils {

	/** 是否有可用的网络连接 */
	public static boolean isNetAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
