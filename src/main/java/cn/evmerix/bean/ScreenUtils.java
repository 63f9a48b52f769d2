/*
 * Pixel sizes for the current display, all read from the DisplayMetrics of the context's
 * resources.
 */
package cn.evmerix.bean;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtils {

	/** dp 转为像素 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 25 dp at density 1.5 is 37.5, giving 38.
		return (int) (dpValue * scale + 0.5f);
	}

	/** 屏幕宽度（像素） */
	public static int ScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	/** 屏幕高度（像素） */
	public static int ScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	/** 状态栏高度（像素），系统没有给出时按 25dp 算 */
	public static int statusBarHeight(Context context) {
		// getIdentifier returns 0 when the platform has no such dimen, which leads to the 25 dp
		// fallback.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (id > 0) {
			return context.getResources().getDimensionPixelSize(id);
		}
		return dip2px(context, 25);
	}
}
