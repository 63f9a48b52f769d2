/*
 * Login screen opened for a result. Tapping the login button posts the phone number and password
 * to User/login and shows a loading box. A code 0 reply saves the user and chains User/userDetail,
 * and that reply with code 0 saves again, sets result 2 or 3 according to the "type" extra, and
 * finishes. The handler dismisses the loading box after every message. onResume finishes at once
 * with the same result whenever the "auto" preference is "true", and that includes the first
 * resume right after onCreate.
 */
package cn.evmerix.nanny;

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
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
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
import cn.evmerix.nanny.http.UserDao;
import cn.evmerix.nanny.personal.RegisterActivity;
import cn.evmerix.nanny.personal.SearchPwdActivity;

import com.loopj.android.http.RequestParams;

import java.util.HashMap;

public class Login2Activity extends Activity{
	private ImageButton imgB_close,imgB_login;
	private TextView tv_register=null;
	private TextView tv_searchPwd;
	private TextView tv_location=null;
	private ImageView imageView;
	private EditText edt_tel;
	private EditText edt_pwd;
	private MyListener myListener=null;
	private Handler handler=null;
	private AllResponse response=null;
	private AlertDialog dialog=null;
	/**
	 * Taken from the "type" extra, defaulting to 0; 0 gives result code 2 and any other value
	 * gives 3.
	 */
	int type=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		type=getIntent().getIntExtra("type", 0);
		System.out.println("登录页面生成了");
		handler=new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				String jsonData;
				switch (msg.what) {
				case LOGIN_FAILURE://请求失败
					handleFailure();
					break;
				case LOGIN_SUCCEED://登录成功后返回数据进行解析
					jsonData=msg.getData().getString("Jsondata");
					handleSucceed(jsonData);
					break;
				case USER2:
					//完成登录加载完数据，是否进入用户详细情况
					jsonData=msg.getData().getString("Jsondata");
					handleSucceed2(jsonData);
					break;
				default:
					break;
				}
				// Runs after every message, including LOGIN_SUCCEED, so the follow-up detail
				// request runs without the loading box. dialog is always set by then, because
				// replies arrive on the main thread only after the click handler that created the
				// dialog has returned.
				dialog.dismiss();
				return false;
			}
		});
		InitView();
		Init_tv();
	}
	/**
	 * 请求失败时提示网络错误
	 */
	public void handleFailure(){
		NannyToast.showToast(R.string.NetWorkFailure,this);
	}
	/**
	 * 登录成功，登录返回的Json数据进行解析,解析成功后保存在本地，加载用户详细情况
	 */
	public void handleSucceed(String Jsondata){
		HashMap<String, Object> map=MyGson.parseLoginRegister(Jsondata);
		int code=(Integer)map.get("code");
		String msg=(String)map.get("msg");
		// A nonzero code shows the server's msg text and leaves the user on this screen.
		if (code!=0) {
			NannyToast.showToast(msg, this);
		}else {
			//成功进行数据保存
			UserDao.saveUser(this, map);
			login2();
		}
	}
	/**
	 * 加载完数据，是否进入用户详细情况
	 */
	public void handleSucceed2(String Jsondata){
		HashMap<String, Object> map=MyGson.parseLoginRegister(Jsondata);
		int code=(Integer)map.get("code");
		String msg=(String)map.get("msg");
		if (code!=0) {
			NannyToast.showToast(msg, this);
		}else {
			UserDao.saveUser(this, map);
			if (type==0) {
				// The caller reads only the result code; the intent's target class starts nothing.
				setResult(2, new Intent(Login2Activity.this, NannyDetailsActivity.class));
			}else {
				setResult(3, new Intent(Login2Activity.this, NannyDetailsActivity.class));
			}
			finish();
		}
	}
	public void InitView(){
		tv_location=(TextView) this.findViewById(R.id.tv_login_place);
		imgB_close=(ImageButton)this.findViewById(R.id.imgB_login_close);
		imgB_login=(ImageButton)this.findViewById(R.id.imgB_login_ing);
		edt_tel=(EditText)this.findViewById(R.id.login_tel);
		edt_pwd=(EditText)this.findViewById(R.id.login_pwd);
		imageView=(ImageView)findViewById(R.id.imgV_login_ing);
		tv_searchPwd=(TextView)this.findViewById(R.id.tv_searchPwd);
		myListener=new MyListener();
		
		imgB_close.setOnClickListener(myListener);
		imgB_login.setOnClickListener(myListener);
		imageView.setOnClickListener(myListener);
		tv_searchPwd.setOnClickListener(myListener);
		//获取保存的电话号码，显示在界面上
		SPHelper helper=new SPHelper(this);
		// Prefills the phone number saved under "phone", or leaves the field empty when none was
		// saved.
		String tel=helper.getValue("phone");
		edt_tel.setText(tel);
	}
	/**
	 * 下载加载详细信息
	 */
	public void login2(){
		SPHelper helper=new SPHelper(this);
		String key=helper.getValue("key");
		String uid=helper.getValue("uid");
		AllResponse response=new AllResponse(handler, USER2, LOGIN_FAILURE);
		RequestParams params=new RequestParams();
		params.put("key", key);
		params.put("uid", uid);
		response.post("User/userDetail", params);	
	}
	public void Init_tv(){
		SpannableString ss=new SpannableString(getString(R.string.login_text5,"UTF-8"));
		// Characters 0 to 3 turn gray, and index 5 to the end becomes blue, underlined and
		// clickable; index 4 keeps the default style. For a nine-character text, 0 to 3 are gray
		// and 5 to 8 form the link.
		ss.setSpan(new ForegroundColorSpan(Color.rgb(109, 109, 109)),0,4,
				SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(Color.BLUE),5,ss.length(),
				SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
		ss.setSpan(new UnderlineSpan(),5,ss.length(),
				SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
		ss.setSpan(new MyclickableSpan(), 5, ss.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_register=(TextView)findViewById(R.id.login_register);
		tv_register.setText(ss);
		// Without LinkMovementMethod the ClickableSpan would never receive taps.
		tv_register.setMovementMethod(LinkMovementMethod.getInstance());
	}
	class MyListener implements View.OnClickListener{
		private int id=0;
		@Override
		public void onClick(View v) {
			// Routes each click by comparing the view id with each widget's id.
			id=v.getId();
			if (id==imgB_close.getId()) {
				finish();
			}else if (id==imgB_login.getId()) {
				String tel=edt_tel.getText().toString();
				String pwd=edt_pwd.getText().toString();
				if (tel!=null&&pwd!=null) {
					RequestParams params=new RequestParams();
					params.put("username",tel);
					params.put("pwd", pwd);
					// Each tap starts a new request and replaces the stored response and loading
					// box.
					response=new AllResponse(handler, LOGIN_SUCCEED, LOGIN_FAILURE);
					response.post("User/login", params);//登录信息上传
					dialog=new AlertDialog.Builder(Login2Activity.this).create();
					NannyDialog.Display(Login2Activity.this,dialog, Login2Activity.this.getString(R.string.logining));
				}
				
			}else if (id==tv_searchPwd.getId()) {
				Intent intent=new Intent(Login2Activity.this,SearchPwdActivity.class);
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
		// onResume also runs when this screen returns from registration or password search, so an
		// auto-login saved meanwhile closes the login screen with the result for its type.
		SPHelper helper=new SPHelper(this);
		if (helper.getValue("auto").equals("true")) {
			if (type==0) {
				setResult(2, new Intent(Login2Activity.this, NannyDetailsActivity.class));
			}else {
				setResult(3, new Intent(Login2Activity.this, NannyDetailsActivity.class));
			}
			finish();
		}
		// Shows Personal.ADDRESS, which is an empty string until set.
		tv_location.setText(Personal.ADDRESS);
		// The password field is emptied on every resume.
		edt_pwd.setText("");
		super.onResume();
	}
	class MyclickableSpan extends ClickableSpan{
		@Override
		public void onClick(View arg0) {
			Intent intent=new Intent();
			intent.setClass(Login2Activity.this, RegisterActivity.class);
			// Opens registration with request code 2; once it returns, the auto check in onResume
			// decides whether this screen closes.
			Login2Activity.this.startActivityForResult(intent, 2);
		}	
	}
}
