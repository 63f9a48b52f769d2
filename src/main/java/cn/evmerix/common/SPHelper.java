/*
 * Wraps the private SharedPreferences file "nanny" for string values: putValue writes at once with
 * commit(), and getValue returns an empty string, never null, for a missing key.
 */
package cn.evmerix.common;

import android.content.Context;
import android.content.SharedPreferences;

public class SPHelper {
	Context context;
	SharedPreferences sp;
	SharedPreferences.Editor ed;
	public final static String IS_LOGIN="islogin";
	public final static String IS_AUTO_LOGIN="isautologin";
	public final static String SID="sid";
	
	public SPHelper(Context c){
		context=c;
		sp=context.getSharedPreferences("nanny", Context.MODE_PRIVATE);
	}
	public void putValue(String key,String value){
		ed=sp.edit();
		ed.putString(key, value);
		ed.commit();
	}
	public String getValue(String key){
		return sp.getString(key, "");
	}
	
}
