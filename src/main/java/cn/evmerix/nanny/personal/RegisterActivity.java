/*
 * Runs phone registration in two network stages and a resend countdown for the verification code.
 * The submit button checks the agreement box, copies the fields with assignEdit and validates them
 * with check_null, then posts User/register through AllResponse. The shared handler routes
 * REGISTER_SUCCEED to handleSucceed, which saves the user and calls login2. login2 fetches
 * User/userDetail under USER2, and handleSucceed2 shows a success dialog and closes the screen
 * three seconds later. The code button posts the phone number and starts TimeOut. The network
 * callbacks share currentSecond with TimeOut and can end the countdown early by setting it to 0.
 */
package cn.evmerix.nanny.personal;

import static cn.evmerix.nanny.data.Mydata.LOGIN_FAILURE;
import static cn.evmerix.nanny.data.Mydata.REGISTER_FAILURE;
import static cn.evmerix.nanny.data.Mydata.REGISTER_SUCCEED;
import static cn.evmerix.nanny.data.Mydata.USER2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.evmerix.bean.AllResponse;
import cn.evmerix.bean.MyGson;
import cn.evmerix.bean.StringUtils;
import cn.evmerix.common.NannyDialog;
import cn.evmerix.common.NannyToast;
import cn.evmerix.common.SPHelper;
import cn.evmerix.nanny.R;
import cn.evmerix.nanny.http.HttpClient;
import cn.evmerix.nanny.http.UserDao;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity {

	/**
	 * Filled by assignEdit and read by check_null and the register request; they start empty so
	 * check_null never sees null before the first submit.
	 */
	private String register_tel = "";
	private String register_pwd1 = "";
	private String register_pwd2 = "";
	private String register_name = "";

	/**
	 * Built in onCreate before InitView, so it exists before any click can start a request that
	 * reports back to it.
	 */
	private Handler handler = null;
	private AllResponse response = null;
	/**
	 * Progress dialog created in InitView and shown while registering; the handler and the code
	 * callbacks dismiss it.
	 */
	private AlertDialog dialog = null;

	/**
	 * Success dialog built by showDialog; it is closed only by the delayed runnable in
	 * handleSucceed2.
	 */
	private Dialog registerDialog = null;

	private String urlGetCode = "User/getRegisterCode"; // 获取验证码的接口

	private EditText edt_tel;
	private EditText edt_pwd1;
	private EditText edt_pwd2;
	private EditText edt_name;
	private EditText edt_code;
	private Button imgB_decide;
	private ImageView imgV_back;
	private ImageView imgV_close;
	private CheckBox chk_agreement;

	private Button btn_code;

	private TextView tv_state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);

		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {

				switch (msg.what) {
				// This case only means the request completed; the code field inside the JSON still
				// decides whether registration worked.
				case REGISTER_SUCCEED:
					String jsondata = msg.getData().getString("Jsondata");
					handleSucceed(jsondata);
					break;

				case REGISTER_FAILURE:
					handleFailure();
					break;
				// Reply to login2's user-detail request, the second stage after a successful
				// registration.
				case USER2:
					String Jsondata2 = msg.getData().getString("Jsondata");
					handleSucceed2(Jsondata2);
				}
				// Runs after every message, whatever its what value, so the progress dialog never
				// outlives a reply.
				dialog.dismiss();
				return false;
			}
		});

		InitView();
	}

	public void handleFailure() {
		NannyToast.showToast(R.string.NetWorkFailure, RegisterActivity.this);
	}

	/**
	 * Reads key and uid from SPHelper, so it depends on them already being stored; handleSucceed
	 * calls it right after UserDao.saveUser. It uses a local AllResponse, so the field is left
	 * unchanged.
	 */
	public void login2() {
		SPHelper spHelper = new SPHelper(RegisterActivity.this);
		String key = spHelper.getValue("key");
		String uid = spHelper.getValue("uid");
		AllResponse response = new AllResponse(handler, USER2, LOGIN_FAILURE);
		RequestParams params = new RequestParams();
		params.put("key", key);
		params.put("uid", uid);
		response.post("User/userDetail", params);
	}

	public void handleSucceed(String Jsondata) {

		System.out.println("已传过来" + Jsondata);
		HashMap<String, Object> map = MyGson.parseLoginRegister(Jsondata);
		int code = (Integer) map.get("code"); // 获取返回码
		String msg = (String) map.get("msg"); // 获取提示信息

		// On a non-zero code the server's message is shown and the form stays open for another
		// try.
		if (code != 0) { // 如果返回码不等于0，就说明不成功
			NannyToast.showToast(msg, RegisterActivity.this); // 弹文字信息给用户看
		} else {
			// Saving comes before login2 because login2 reads the stored key and uid.
			UserDao.saveUser(RegisterActivity.this, map);
			login2();
		}
	}

	public void handleSucceed2(String Jsondata) {
		System.out.println("已传过来" + Jsondata);
		HashMap<String, Object> map = MyGson.parseLoginRegister(Jsondata);
		int code = (Integer) map.get("code"); // 获取返回码
		String msg = (String) map.get("msg"); // 获取提示信息

		if (code != 0) { // 如果返回码不等于0，就说明不成功
			NannyToast.showToast(msg, RegisterActivity.this); // 弹文字信息给用户看
		} else {

			UserDao.saveUser(RegisterActivity.this, map);
			// The dialog is shown first, then handler runs the runnable after 3000 ms, which
			// dismisses the dialog and finishes the activity.
			showDialog();
			handler.postDelayed(new Runnable() { // 停留三秒钟
						@Override
						public void run() {
							if (registerDialog != null) {
								registerDialog.dismiss();
							}
							finish();
						}
					}, 3000);
		}
	}

	public void InitView() {

		dialog = new AlertDialog.Builder(this).create();

		// This second Handler serves only the countdown; it must be created here because onDestroy
		// removes timeOut from it.
		mHandler = new Handler();
		timeOut = new TimeOut();

		imgV_back = (ImageView) findViewById(R.id.imgV_register_titleb);
		imgV_close = (ImageView) findViewById(R.id.imgV_register_close);
		imgB_decide = (Button) findViewById(R.id.imgV_register_decide);

		edt_tel = (EditText) findViewById(R.id.edt_register_tel);
		edt_pwd1 = (EditText) findViewById(R.id.edt_register_pwd);
		edt_pwd2 = (EditText) findViewById(R.id.edt_register_confirm);
		edt_name = (EditText) findViewById(R.id.edt_register_name);

		// One listener serves the back, close, submit and code buttons and tells them apart by
		// view id.
		ImageListener imageListemer = new ImageListener();
		imgV_back.setOnClickListener(imageListemer);
		imgV_close.setOnClickListener(imageListemer);
		imgB_decide.setOnClickListener(imageListemer);

		chk_agreement = (CheckBox) findViewById(R.id.chk_agreement);

		tv_state = (TextView) findViewById(R.id.tv_register_state); // 免责申述抬头
		// 给免责申述添加下划线
		SpannableString sp = new SpannableString(tv_state.getText());
		// Both spans cover the whole text, from 0 to its length; SPAN_EXCLUSIVE_EXCLUSIVE leaves
		// any text inserted at either end unstyled.
		sp.setSpan(new UnderlineSpan(), 0, tv_state.getText().length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(new ForegroundColorSpan(Color.BLUE), 0, tv_state.getText()
				.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_state.setText(sp);

		// Opens RegisterStateActivity, which downloads and shows the agreement text.
		tv_state.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 要显示注册协议
				startActivity(new Intent(RegisterActivity.this,
						RegisterStateActivity.class));
			}
		});

		// 输入验证码
		edt_code = (EditText) findViewById(R.id.edt_register_code);
		btn_code = (Button) findViewById(R.id.btn_code);
		btn_code.setOnClickListener(imageListemer);
	}

	class ImageListener implements View.OnClickListener {
		/**
		 * Overwritten on every click, so it only holds the id of the view being handled.
		 */
		int id = 0;

		public void onClick(View v) {

			id = v.getId();

			if (id == imgV_back.getId()) {
				finish();
				return;
			} else if (id == imgV_close.getId()) {
				finish();
				return;
			} else if (id == imgB_decide.getId()) {
				// The agreement box is checked before anything else, so no field is read or
				// checked until it is ticked.
				boolean agreement = chk_agreement.isChecked();
				// 如果没有勾选注册协议
				if (agreement == false) {
					Toast toast = Toast.makeText(RegisterActivity.this,
							R.string.eroor_register_uncheck_useragreement,
							Toast.LENGTH_SHORT);
					toast.show();
					return;
				}

				// 或是返回码不为零，就不发送请求
				assignEdit();
				int result = check_null();
				if (result == 0) {
					// Stored in the field; its results come back to handler as REGISTER_SUCCEED or
					// REGISTER_FAILURE.
					response = new AllResponse(handler, REGISTER_SUCCEED, REGISTER_FAILURE);
					RequestParams params = new RequestParams();
					params.put("phone", register_tel);
					params.put("pwd", register_pwd1);
					params.put("name", register_name);
					// The code is read straight from its box; check_null has already rejected an
					// empty one.
					params.put("code", edt_code.getText().toString());
					response.post("User/register", params);
					NannyDialog.Display(RegisterActivity.this, dialog,
							getString(R.string.registering)); // 对话框显示注册中
				}
			} else if (id == btn_code.getId()) { // 获取验证码
				 // Here the number must be exactly 11 characters, while check_null only asks for
				 // at least 11; for example, 12 digits pass check_null but are refused here.
				 if (edt_tel.length() != 11) {
					 NannyToast.showToast("手机格式不正确", RegisterActivity.this);
				 } else {
					 requestCode(); // 请求获取验证码
					 // The first tick comes after 1 ms and takes currentSecond from 60 to 59,
					 // which disables the button and schedules the next tick.
					 mHandler.postDelayed(timeOut, 1);
				 }
			}
		}
	}

	// 显示注册成功的对话框
	public void showDialog() {
		registerDialog = new Dialog(this, R.style.defaultDialog);
		LayoutInflater in = LayoutInflater.from(this);
		View view = in.inflate(R.layout.dialog_registersucceed, null);
		registerDialog.setContentView(view);
		// Not cancellable, so the user cannot dismiss it before the 3-second runnable does.
		registerDialog.setCancelable(false);
		registerDialog.setCanceledOnTouchOutside(false);
		registerDialog.show();
	}

	// 获取验证码请求
	public void requestCode() {
		RequestParams params = new RequestParams();
		params.put("phone", edt_tel.getText().toString());
		HttpClient.post(urlGetCode, params, new AsyncHttpResponseHandler() {
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				NannyToast.showToast("网络连接超时", RegisterActivity.this);
				// Setting 0 makes the next TimeOut tick fall to -1, pass the <= 0 test, reset to
				// 60 and enable the button again, for example midway at 45 seconds.
				currentSecond = 0;
				dialog.dismiss();
			};

			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					JSONObject object = new JSONObject(content);
					handleCode(object);
				} catch (JSONException e) {
					e.printStackTrace();
					NannyToast.showToast("网络连接超时", RegisterActivity.this);
					currentSecond = 0;
				}
				System.out.println("找回密码获取验证码返回----" + content);
			};

		});
	}

	// 处理获取验证码返回的数据
	public void handleCode(JSONObject object) {
		// A missing code field defaults to 0 and so counts as success.
		int code = object.optInt("code", 0);
		String msg = object.optString("msg");
		if (code == 0) {
			NannyToast.showToast("验证短信已发送，请留意", RegisterActivity.this);
		} else {
			currentSecond = 0;
			NannyToast.showToast(msg, RegisterActivity.this);
		}
		dialog.dismiss();
	}

	/*
	 * 把编辑框的东西赋给别的变量
	 */
	public void assignEdit() {
		register_tel = edt_tel.getText().toString();
		register_pwd1 = edt_pwd1.getText().toString();
		register_pwd2 = edt_pwd2.getText().toString();
		register_name = edt_name.getText().toString();
	}

	/*
	 * 非空检查
	 */
	public int check_null() {

		// 处理一下规则之外的情况
		if (register_tel == null) {
			register_tel = "";
		}
		if (register_pwd1 == null) {
			register_pwd1 = "";
		}
		if (register_pwd2 == null) {
			register_pwd2 = "";
		}
		if (register_name == null) {
			register_name = "";
		}

		// 处理检查
		int result = 0;
		if (register_tel.length() < 11) {
			NannyToast.showToast("手机号输入有误", RegisterActivity.this);
			result = -1;
		} else if (!register_pwd1.equals(register_pwd2)) { // 判断两次输入的密码是否一致
			NannyToast.showToast("两次密码不对应", RegisterActivity.this);
			result = -1;
		} else if (register_pwd1.length() < 6) { // 判断密码的长度是否齐全
			NannyToast.showToast("密码长度不够", RegisterActivity.this);
			result = -1;
		} else if (StringUtils.isEmpty(edt_code.getText().toString())) {
			NannyToast.showToast("验证码不能为空", RegisterActivity.this);
			result = -1;
		}

		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("停止了");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("退出了");
		// Removes any pending tick so TimeOut no longer touches btn_code after the screen is
		// destroyed.
		mHandler.removeCallbacks(timeOut);
	}

	// 计时器部分-------------------------------------------

	private Handler mHandler;
	TimeOut timeOut;
	/**
	 * Holds 60 while idle; ticks count it down, and the code callbacks set it to 0 to end the
	 * countdown early.
	 */
	private int currentSecond = 60; // 一分钟倒计时

	/**
	 * Each run takes one off currentSecond; above 0 it shows the seconds left on a disabled button
	 * and runs again after 1000 ms, otherwise it restores 60 and enables the button. From 60, the
	 * button is enabled again after about 59 seconds.
	 */
	class TimeOut implements Runnable {

		@Override
		public void run() {
			currentSecond--;
			if (currentSecond <= 0) {
				currentSecond = 60;
				btn_code.setText("验证");
				btn_code.setClickable(true);
				btn_code.setBackgroundResource(R.drawable.btn_orange_sel);
			} else {
				btn_code.setClickable(false);
				btn_code.setBackgroundResource(R.drawable.btn_orange_disable);
				btn_code.setText(currentSecond + "秒");
				mHandler.postDelayed(this, 1000);
			}
		}
	}

}
