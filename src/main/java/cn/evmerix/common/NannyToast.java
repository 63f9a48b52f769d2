/*
 * Both overloads show a short toast, one from text and one from a string resource id.
 */
package cn.evmerix.common;

import android.content.Context;
import android.widget.Toast;

/** 短时提示 */
public class NannyToast {

	public static void showToast(String text, Context context) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(int resId, Context context) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
