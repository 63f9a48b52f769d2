/*
 * Persists the logged-in user's fields through SPHelper and raises the login and refresh flags in
 * Mydata; it also keeps a city-info string in the private "user" SharedPreferences file, with a
 * matching getter.
 */
package cn.evmerix.nanny.http;

import android.content.Context;
import android.content.SharedPreferences;

import cn.evmerix.common.SPHelper;
import cn.evmerix.nanny.data.Mydata;

import java.util.HashMap;

public class UserDao {
	
	/** 当我登陆成功的时候 把用户信息储存在本地 */
	public static void saveUser(Context mContext,HashMap<String, Object> map) {
		SPHelper helper = new SPHelper(mContext);
		Mydata.ISfreshCollect = true;
		Mydata.ISfreshRemark = true;
		Mydata.ISFIRSTLOGIN = true;
		Mydata.LOGINSUCCEED = true;
		helper.putValue("auto", "true");
		System.out.println("auto-------"+helper.getValue("auto"));
		// uid and key are what login2 in CardActivity and LoginActivity later read back to call
		// User/userDetail, so they must be stored before that call.
		helper.putValue("uid", (String) map.get("uid"));
		helper.putValue("key", (String) map.get("key"));

		helper.putValue("phone", (String) map.get("phone"));
		helper.putValue("name", (String) map.get("name"));
		helper.putValue("type",(String) map.get("type") );
		helper.putValue("title",(String) map.get("title") );
		// The map's "valid" entry is stored under the key "vaild"; readers must use that spelling.
		helper.putValue("vaild", (String) map.get("valid"));
		helper.putValue("img", (String) map.get("img"));
		helper.putValue("maxphone", (String) map.get("maxphone"));
		// No password is kept: the next start logs in again with uid and key (User/userDetail).
	}

	/** 储存城市信息 */
	public static void setCityInfos(Context mContext,String cityInfos) {
		SharedPreferences settings = mContext.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("cityInfos", cityInfos);
		// commit writes synchronously on the calling thread; its boolean result is not checked.
		editor.commit();
	}
	
	public static String getCityInfos(Context mContext) {
		SharedPreferences settings = mContext.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		return settings.getString("cityInfos", "");
	}

}
