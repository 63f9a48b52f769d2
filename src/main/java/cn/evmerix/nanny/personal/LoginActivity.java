/*
 * Runs the login screen inside a tab. The login button posts the phone number and password to
 * User/login; on success the returned user is saved through UserDao and login2 is called. login2
 * posts the saved uid and key to User/userDetail, and that reply is saved again and switches
 * TabPersonalActivity's tab host to tab 1. All replies come back through one Handler, whose
 * callback also dismisses the progress dialog. Dialogs and new screens are started from
 * getParent(), because a parent activity hosts this screen.
 */
package cn.evmerix.nanny.personal;

import static cn.evmerix.nanny.data.Mydata.LOGIN_FAILURE;
import static cn.evmerix.nanny.data.Mydata.LOGIN_SUCCEED;
import static cn.evmerix.nanny.data.Mydata.USER2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evmerix.bean.AllResponse;
import cn.evmerix.bean.MyGson;
import cn.evmerix.common.NannyDialog;
import cn.evmerix.common.NannyToast;
import cn.evmerix.common.Personal;
import cn.evmerix.common.SPHelper;
import cn.evmerix.nanny.MainActivity;
import cn.evmerix.nanny.R;
import cn.evmerix.nanny.http.HttpUrl;
import cn.evmerix.nanny.http.UserDao;

import com.loopj.android.http.RequestParams;

import java.util.HashMap;

public class LoginActivity extends Activity {

	private EditText edt_tel = null;
	private EditText edt_pwd = null;
	private TextView tv_register = null;
	private TextView tv_searchPwd;
	private TextView tv_location = null;
	private ImageButton imgB_close = null;
	private ImageButton imgB_login = null;
	private MyListener myListener = null;
	private Handler handler = null;
	private AllResponse response = null;
	private AlertDialog dialog = null;
	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		System.out.println("登录页面生成了");
		// The callback returns false, so after it runs the Handler's own handleMessage is also
		// called, which is the default no-op here.
		handler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case LOGIN_FAILURE:
					handleFailure();
					break;
				case LOGIN_SUCCEED: {
					String Jsondata = msg.getData().getString("Jsondata");
					handleSucceed(Jsondata);
					break;
				}
				case USER2:{
					String Jsondata2 = msg.getData().getString("Jsondata");
					handleSucceed2(Jsondata2);
					break;
				}
				}
				// Runs for every message, so the progress dialog closes when the login reply
				// arrives, before the User/userDetail reply; the second dismiss does nothing.
				dialog.dismiss();
				return false;
			}
		});
		InitView();
		Init_tv();

	}

	/**
	 * 登陆失败
	 */
	public void handleFailure() {
		NannyToast.showToast(R.string.NetWorkFailure, this);
	}

	/**
	 * 登录返回成功
	 * 
	 * @param Jsondata
	 */
	public void handleSucceed(String Jsondata) {

		HashMap<String, Object> map = MyGson.parseLoginRegister(Jsondata);
		int code = (Integer) map.get("code");
		String msg = (String) map.get("msg");
		if (code != 0) {
			NannyToast.showToast(msg, this);
		} else {
			// Saving must come before login2, which reads uid and key back from SPHelper.
			UserDao.saveUser(this, map);
			login2();
		}
	}
	
	/** 再次登录返回成功 */
	public void handleSucceed2(String Jsondata){
		HashMap<String, Object> map = MyGson.parseLoginRegister(Jsondata);
		int code = (Integer) map.get("code");
		String msg = (String) map.get("msg");
		System.out.println("获取详细信息----"+code);
		if (code != 0) {
			NannyToast.showToast(msg, this);
		} else {
			UserDao.saveUser(this, map);
			// Switches the static tab host; saveUser has just raised the Mydata refresh flags.
			TabPersonalActivity.mTabHost.setCurrentTab(1);
		}
	}

	/**
	 * 添加相关监听
	 * */
	public void InitView() {
		tv_location = (TextView) findViewById(R.id.tv_login_place);
		imgB_close = (ImageButton) findViewById(R.id.imgB_login_close);
		imgB_login = (ImageButton) findViewById(R.id.imgB_login_ing);
		edt_tel = (EditText) findViewById(R.id.login_tel);
		edt_pwd = (EditText) findViewById(R.id.login_pwd);
		imageView = (ImageView) findViewById(R.id.imgV_login_ing);
		tv_searchPwd = (TextView) findViewById(R.id.tv_searchPwd);
		myListener = new MyListener();
		imgB_close.setOnClickListener(myListener);
		imgB_login.setOnClickListener(myListener);
		imageView.setOnClickListener(myListener);
		tv_searchPwd.setOnClickListener(myListener);
		
		// Pre-fills the phone number saved by the last successful login.
		SPHelper helper = new SPHelper(this);
		String tel = helper.getValue("phone");
		edt_tel.setText(tel);
	}

	/**
	 * 再次登录
	 */
	public void login2() {
		SPHelper helper = new SPHelper(this);
		String key = helper.getValue("key");
		String uid = helper.getValue("uid");
		// A failed detail request shows the network toast, as a failed login does.
		AllResponse response = new AllResponse(handler, USER2, LOGIN_FAILURE);
		RequestParams params = new RequestParams();
		params.put("key", key);
		params.put("uid", uid);
		response.post(HttpUrl.USERDETAIL, params);
	}

	/**
	 * 对注册监听
	 */
	public void Init_tv() {
		SpannableString ss = new SpannableString(getString(R.string.login_text5,
				"UTF-8"));

		// Colours characters 0 to 3 grey and characters 5 to the end blue, underlined and
		// clickable; the text must be at least 5 characters long or setSpan throws.
		ss.setSpan(new ForegroundColorSpan(Color.rgb(109, 109, 109)), 0, 4,
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);

		ss.setSpan(new ForegroundColorSpan(Color.BLUE), 5, ss.length(),
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		ss.setSpan(new UnderlineSpan(), 5, ss.length(),
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		ss.setSpan(new MyclickableSpan(), 5, ss.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_register = (TextView) findViewById(R.id.login_register);
		tv_register.setText(ss);
		// LinkMovementMethod is what makes the ClickableSpan react to taps.
		tv_register.setMovementMethod(LinkMovementMethod.getInstance());

	}

	// 跳转去注册
	class MyclickableSpan extends ClickableSpan {

		@Override
		public void onClick(View widget) {
			Intent intent = new Intent();
			intent.setClass(LoginActivity.this, RegisterActivity.class);
			// Started from the parent activity with request code 2, so the result is delivered
			// there, not here.
			getParent().startActivityForResult(intent, 2);

		}

	}

	class MyListener implements View.OnClickListener {
		private int id = 0;

		@Override
		public void onClick(View v) {
			id = v.getId();
			if (id == imgB_close.getId()) {
				// 切换页面配置东西
				((MainActivity) getParent().getParent()).mTabHost.setCurrentTab(0);

			} else if (id == imgB_login.getId()) {
				String tel = edt_tel.getText().toString();
				String pwd = edt_pwd.getText().toString();
				if (tel != null && pwd != null) {
					RequestParams params = new RequestParams();
					params.put("username", tel);
					params.put("pwd", pwd);
					// AllResponse sends LOGIN_SUCCEED with the reply, or LOGIN_FAILURE, to
					// handler.
					response = new AllResponse(handler, LOGIN_SUCCEED, LOGIN_FAILURE);
					response.post(HttpUrl.LOGIN, params);
					// Built on the parent activity's context, which is where this screen is shown;
					// the handler callback dismisses it.
					dialog = new AlertDialog.Builder(getParent()).create();
					NannyDialog.Display(getParent(), dialog,
							getString(R.string.logining));
				}
			} else if (id != imageView.getId() && id==tv_searchPwd.getId()) {
				//忘记密码
				Intent intent = new Intent(LoginActivity.this,SearchPwdActivity.class);
				startActivity(intent);
			}

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Each time the screen comes back, the location text is reloaded from Personal.ADDRESS and
		// the password field is emptied.
		tv_location.setText(Personal.ADDRESS);
		edt_pwd.setText("");
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key without calling super, so this activity's own key handling,
		// Back included, does not run.
		return false;
	}
}
