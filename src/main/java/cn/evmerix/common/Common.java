/*
 * Static formatting helpers: two-decimal number text and the current time as text.
 */
package cn.evmerix.common;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Common {
	public static final DecimalFormat nf = new DecimalFormat("0.00");

	public static String formatTo(Float s) {
		// Zero returns "0.00" directly; other values go through nf, so 3.456 gives "3.46". A null
		// argument throws on unboxing.
		return s == 0f ? "0.00" : nf.format(s);
	}

	private static String time = "";

	public static String getDate() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间 	 
		time = formatter.format(curDate);
		return time;
	}
}
