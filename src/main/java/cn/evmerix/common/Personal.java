/*
 * Process-wide mutable globals for the signed-in user, the chosen address and the region
 * selection, read and written directly by other classes; every value returns to these defaults
 * whenever the process restarts.
 */
package cn.evmerix.common;

public class Personal {
	public static String ID="";//用户id
	public static String MID="";//家政id
	public static String ADDRESS = "";
	/**
	 * 选择地址管理
	 */
	public static String USERLOCATION="";
	/**
	 * Default coordinates used until something replaces them.
	 */
	public static double USERLONGITUDE =113.14;
	public static double USERLATITUDE =23.08;
	public static String ServiceTel = "000-00000";
	public static String Areid="-1";
	public static int flag=1;
	public static int mflag=1;
	public static int cflag=1;//修改地址添加地址标志
	public static String PROVINCE="选择省份";
	public static String CITY="选择城市";
	public static String AREA="选择区域";
	public static String PROVINCEID="";
	public static String CITYCurrent="广州市";
	public static String CITYLocation="广州市";
}
