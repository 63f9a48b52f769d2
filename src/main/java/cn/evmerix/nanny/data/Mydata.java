/*
 * Gathers app-wide constants and mutable static state: integer codes that tell Handler messages
 * apart, the image folder path, a city-name-to-id table and refresh flags. Init_Map fills maps
 * from the two parallel comma-separated strings, and lookups in maps find nothing until it has
 * run. UserDao.saveUser sets four of the boolean flags to true after a login.
 */
package cn.evmerix.nanny.data;

import android.os.Environment;

import java.util.HashMap;

public class Mydata {

	// 用户更新信息后，去服务器重新获取数据，更新本地
	final static public int USER2 = 34;

	/**
	 * 收藏成功
	 */
	final static public int COLLECT_SUCCEED = 9;

	final static public int Cancel_Register = 0;
	final static public int Succeed_Register = 1;

	// 用户
	final static public int LOGIN_FAILURE = 2;
	final static public int LOGIN_SUCCEED = 3;
	final static public int REGISTER_FAILURE = 4;
	final static public int REGISTER_SUCCEED = 5;
	final static public int PERSONAL_FAILURE = 6;
	final static public int PERSONAL_SUCCEED = 7;
	final static public int MYCOLLECT_SUCCEED2 = 56;


	/**
	 * 阿姨详细页面
	 */
	final static public int NANNYDETAIL_FAILURE = 11;
	final static public int NANNYDETAIL_SUCCEED = 12;
	/**
	 * 备注列表
	 */
	final static public int MEMREMARK_SUCCEED = 13;
	final static public int MEMREMARK_FAILURE = 28;
	/**
	 * 增加备注
	 */
	final static public int REMARK_SUCCEED = 14;
	final static public int REMARK_FAILURE = 15;

	/**
	 * 查询的阿姨列表(本地+网络)
	 */
	final static public int MYCOLLECT_SUCCEED = 16;

	/**
	 * 查询的经纪人列表(本地+网络)
	 */
	final static public int MANAGER_INFOSUCCEED = 17;
	final static public int MANAGER_INFOFAILURE = 18;

	/**
	 * 查询的阿姨列表-(网络)
	 */
	final static public int NANNY_KEYINFOSUCCEED = 19;
	final static public int NANNY_KEYINFOFSILURE = 20;

	/**
	 * 我的备注
	 */
	final static public int REMARKLIST_SUCCEED = 10;

	/**
	 * 经纪人详细信息
	 */
	final static public int MANAGER_DETAILSSUCCEED = 21;
	final static public int MANAGER_DETAILSFAILURE = 22;

	/**
	 * 经纪人手下的阿姨信息
	 */
	final static public int MANAGWR_HASNANNYSUCCEED = 23;
	final static public int MANAGWR_HASNANNYFAILURE = 29;

	/**
	 * 附近阿姨信息
	 */
	final static public int NANNYNEAR_SUCCEED = 24;

	/**
	 * 附近经纪人信息
	 */
	final static public int MANAGERNEAR_SUCCEED = 25;

	/**
	 * 搜索附近的阿姨和经纪人失败
	 */
	final static public int NEAR_FAILURE = 26;

	/**
	 * 广告页上的广告
	 */
	final static public int Ad_SUCCEED = 33;
	final static public int Ad_FAILURE = 32;

	/**
	 * 图片存储的地址
	 */
	final static public String ImageUri = Environment
			.getExternalStorageDirectory() + "/找保姆";

	/**
	 * key value值
	 */
	final static public String keyString = "YOUR_KEY_HERE";

	/**
	 * Entry i here pairs with entry i of chengshiId; both hold 21 comma-separated items, and the
	 * split keeps any spaces around a name.
	 */
	final static public String chengshis = "广州,深圳,珠海,汕头,韶关,惠州,河源,梅州,汕尾,东莞,中山,江门,佛山,阳江,湛江,茂名,肇庆,清远,潮州,揭阳 ,云浮";

	final static public String chengshiId = "424,524,562,500,513,455,448,483,508,437,561,461,442,531,542,475,552,491,437,469,536";

	/**
	 * Empty until Init_Map runs; keys are city names and values are the id strings.
	 */
	public static HashMap<String, String> maps = new HashMap<String, String>();

	// 第一次登陆成功
	public static boolean ISFIRSTLOGIN = true;

	// 登陆成功
	public static boolean LOGINSUCCEED = false;

	/** 收藏后刷新 */
	public static boolean ISfreshCollect = false;
	/** 备注后刷新 */
	public static boolean ISfreshRemark = false;
	/** 修改个人资料后刷新 */
	public static boolean ISfreshPersonal = false;

	/**
	 * Splits both strings on commas and puts name i with id i, so 广州 maps to "424"; calling it
	 * again rewrites the same keys. If chengshiId had fewer items than chengshis, the loop would
	 * throw ArrayIndexOutOfBoundsException.
	 */
	public static void Init_Map() {
		String[] chengshi_array = chengshis.split("\\,");
		String[] shiqu_array = chengshiId.split("\\,");
		for (int i = 0; i < chengshi_array.length; i++) {
			maps.put(chengshi_array[i], shiqu_array[i]);
		}

	}
}
