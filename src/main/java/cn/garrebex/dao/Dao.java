/*
 * Every getter opens the same private preferences file and returns a default instead of null:
 * "false" for both flags and "" for the id lists and channel id. Every write goes through
 * putValue, whose commit writes synchronously, so a value is stored by the time a save method
 * returns.
 */
package cn.garrebex.dao;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values kept in the "dao" SharedPreferences file: the unread flags for user messages and
 * news ("true"/"false", "false" until set), the comma-joined ids of the messages already shown,
 * and the push channel id.
 */
public class Dao {

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences("dao", Context.MODE_PRIVATE);
	}

	private static void putValue(Context context, String key, String value) {
		SharedPreferences.Editor editor = getSp(context).edit();
		editor.putString(key, value);
		editor.commit();
	}

	/** 用户消息是否有未读："true"/"false" */
	public static String getUserMessage(Context context) {
		return getSp(context).getString("userMessage", "false");
	}

	public static void saveUserMessage(Context context, String value) {
		putValue(context, "userMessage", value);
	}

	/** 资讯是否有未读："true"/"false" */
	public static String getNewsMessage(Context context) {
		return getSp(context).getString("newsMessage", "false");
	}

	public static void saveNewsMessage(Context context, String value) {
		putValue(context, "newsMessage", value);
	}

	/**
	 * The ids stored under key, joined as saveId appended them ("3,7,"); "" when none.
	 */
	public static String getId(Context context, String key) {
		return getSp(context).getString(key, "");
	}

	/** Appends id (the caller adds the comma) to the ids stored under key. */
	public static void saveId(Context context, String key, String id) {
		// Read, then write: with "3," stored, saving "7," stores "3,7,". An id saved twice is
		// appended twice.
		putValue(context, key, getId(context, key) + id);
	}

	/** 推送的channel id，未绑定时为"" */
	public static String getChanelId(Context context) {
		return getSp(context).getString("chanelId", "");
	}

	public static void saveChanelId(Context context, String chanelId) {
		putValue(context, "chanelId", chanelId);
	}
}
