/*
 * Splash screen that tries an automatic login and always ends by opening MainActivity and
 * finishing. When the "auto" preference is "true", it posts the saved uid and key to
 * User/userDetail; a reply with code 0 saves the user and sends the same request again, and that
 * reply (USER2) saves again before moving on. A failure or a nonzero first code sets "auto" to
 * "false". Otherwise a plain delayed message reaches the handler after one second. The handler
 * must exist before login() runs, which is why onCreate calls login() last.
 */
package cn.evmerix.nanny;

import static cn.evmerix.nanny.data.Mydata.LOGIN_FAILURE;
import static cn.evmerix.nanny.data.Mydata.LOGIN_SUCCEED;
import static cn.evmerix.nanny.data.Mydata.USER2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import cn.evmerix.bean.AllResponse;
import cn.evmerix.bean.MyGson;
import cn.evmerix.common.SPHelper;
import cn.evmerix.nanny.http.UserDao;

import com.loopj.android.http.RequestParams;

import java.util.HashMap;

public class Loading_Activity extends Activity {
	private Handler handler=null;
	SPHelper helper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loading);
		helper=new SPHelper(this);
		handler=new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				String Jsondata;
				switch (msg.what) {
				case LOGIN_FAILURE:
					helper.putValue("auto", "false");
					startActivity(new Intent(Loading_Activity.this, MainActivity.class)
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					finish();
					break;
				case LOGIN_SUCCEED:
					Jsondata=msg.getData().getString("Jsondata");
					handleSucceed(Jsondata);
					break;
				case USER2:
					//下载数据成功
					Jsondata=msg.getData().getString("Jsondata");
					handleSucceed2(Jsondata);
					startActivity(new Intent(Loading_Activity.this, MainActivity.class)
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					finish();
					
					break;
				default:
					startActivity(new Intent(Loading_Activity.this, MainActivity.class)
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					finish();
					break;
				}
				return false;
			}
		});

		login();
	}
	public void handleSucceed(String Jsondata){
		HashMap<String, Object> map=MyGson.parseLoginRegister(Jsondata);
		// Code 0 means the server accepted the saved uid and key.
		int code=(Integer)map.get("code");
		if (code==0) {
			UserDao.saveUser(this, map);
			login2();
		}else {
			// Turning auto-login off means the next launch skips the request, and Login2Activity's
			// onResume no longer closes the login screen at once.
			new SPHelper(this).putValue("auto", "false");
			startActivity(new Intent(Loading_Activity.this, MainActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			finish();
		}
		
	}
	public void handleSucceed2(String Jsondata){
		HashMap<String, Object> map=MyGson.parseLoginRegister(Jsondata);
		int code=(Integer)map.get("code");
		// The caller opens MainActivity afterwards whatever the code was.
		if (code==0) {
			UserDao.saveUser(this, map);
		}
    System.out.println("用户详细情况返回成功");
	}
	public void login(){
		SPHelper helper=new SPHelper(this);
		String uid=helper.getValue("uid");
		String key=helper.getValue("key");
		// 自动登录：用保存的uid和key（不保存密码）向服务器取回用户信息
		if (helper.getValue("auto").equals("true")) {
			// The two codes passed here are the what values the handler switches on for a reply or
			// a failure.
			AllResponse response=new AllResponse(handler, LOGIN_SUCCEED, LOGIN_FAILURE);
			RequestParams params=new RequestParams();
			params.put("uid", uid);
			params.put("key", key);
			response.post("User/userDetail", params);
		}else {
			// An empty Message carries what 0, and the handler opens MainActivity for it, so a
			// launch without auto-login still moves on after about a second.
			handler.sendMessageDelayed(new Message(), 1000);
		}	
	}
	public void login2(){
		System.out.println("login2-----");
		SPHelper helper=new SPHelper(this);
		String key=helper.getValue("key");
		String uid=helper.getValue("uid");
		AllResponse response=new AllResponse(handler, USER2, LOGIN_FAILURE);
		RequestParams params=new RequestParams();
		params.put("key", key);
		params.put("uid", uid);
		response.post("User/userDetail", params);	
	}
}
