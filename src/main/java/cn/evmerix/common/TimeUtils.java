/*
 * Formats milliseconds in the default time zone; each call builds its own formatter, so no
 * formatter is shared between threads.
 */
package cn.evmerix.common;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

	/** 毫秒时间转为 "yyyy-MM-dd HH:mm" */
	public static String getTime(long millis) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return formatter.format(new Date(millis));
	}
}
