/*
 * Runs the password recovery screen: the user enters a phone number, asks the server for a
 * verification code, then submits phone and code for checking and, on success, moves on to
 * ResetPwdActivity. Both requests go through HttpClient.post and their replies are read by
 * handleCode and handleNext. The shared field currentSecond drives a 60-second countdown on the
 * code button through the TimeOut runnable. Any path that sets it to 0 ends the countdown at the
 * next tick and re-enables the button.
 */
package cn.evmerix.nanny.personal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.evmerix.common.NannyDialog;
import cn.evmerix.common.NannyToast;
import cn.evmerix.nanny.R;
import cn.evmerix.nanny.http.HttpClient;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchPwdActivity extends Activity implements View.OnClickListener
{
	private ImageButton btn_back;
	private EditText edt_tel, edt_code;
	private Button btn_check, btn_next;
	
	private Context mContext;
	private Handler mHandler;
	/**
	 * Posted to mHandler once per tap on the code button, and then again by itself every second
	 * while the countdown runs.
	 */
	TimeOut timeOut; 
	AlertDialog dialog;
	
	private String urlGetCode="User/getPwdCode";
	private String urlCheckCode="User/checkPwdCode";
	/**
	 * Seconds left on the code button; 60 is the idle value, and 0 asks TimeOut to stop and reset
	 * on its next tick.
	 */
	private int currentSecond=60;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_pwd);
		initView();
	}
	
	private void initView()
	{
		mContext=this;
		btn_back=(ImageButton)findViewById(R.id.imgB_title_close);
		edt_tel=(EditText)findViewById(R.id.edt_searchTel);
		edt_code=(EditText)findViewById(R.id.edt_checkCode);
		btn_check=(Button)findViewById(R.id.btn_pwdCheck);
		btn_next=(Button)findViewById(R.id.btn_searchNext);
		
		btn_back.setOnClickListener(this);
		btn_check.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		// Phone and code may arrive pre-filled from the starting intent under the keys "tel" and
		// "code".
		edt_tel.setText(getIntent().getStringExtra("tel"));
		edt_code.setText(getIntent().getStringExtra("code"));
		dialog=new AlertDialog.Builder(mContext).create();
		mHandler=new Handler();
		timeOut=new TimeOut();
	}
	
	/**
	 * 请求验证码
	 */
	public void requestCode()
	{
		RequestParams params=new RequestParams();
		params.put("phone", edt_tel.getText().toString());
		HttpClient.post(urlGetCode, params, new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// Any failure is said and ends the countdown, so the user may ask again.
				NannyToast.showToast("网络连接超时",mContext);
				// Zeroing here makes the pending TimeOut tick restore the button instead of
				// counting on.
				currentSecond=0;
				dialog.dismiss();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(content);
					handleCode(jsonObj);
				} catch (JSONException e) {
					e.printStackTrace();
					NannyToast.showToast("网络连接超时",mContext);
					currentSecond=0;
				}
				System.out.println("找回密码获取验证码返回----"+content);
			}
		});
	}
		
	public void handleCode(JSONObject jObj)
	{
		// A reply with no "code" field reads as 0, which counts as success, so no toast is shown
		// and the countdown keeps running.
		int code=jObj.optInt("code",0);
		String msg=jObj.optString("msg");
		if(code!=0){
			NannyToast.showToast(msg, mContext);
			currentSecond=0;
		}
		dialog.dismiss();
	}
	
	
	/**
	 * 校验验证码
	 */
	public void requestNext()
	{
		RequestParams params=new RequestParams();
		params.put("phone", edt_tel.getText().toString());
		params.put("code", edt_code.getText().toString());
		HttpClient.post(urlCheckCode, params, new JsonHttpResponseHandler(){
			@Override
			public void onFailure(Throwable error, String content) {
				// Said as in requestCode; here the countdown is left running.
				NannyToast.showToast("网络连接超时",mContext);
				dialog.dismiss();
			}

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				handleNext(response);
			}
		});
	}
		
	public void handleNext(JSONObject jObj)
	{
		// As in handleCode, 0 (or a missing field) means the code was accepted.
		int code=jObj.optInt("code",0);
		String msg=jObj.optString("msg");
		if(code==0){
			Intent intent=new Intent(mContext, ResetPwdActivity.class);
			intent.putExtra("tel", edt_tel.getText().toString());
			intent.putExtra("code", edt_code.getText().toString());
			startActivity(intent);
			// Phone and code are handed on as extras, and this screen is closed so Back does not
			// return to it.
			finish();
			NannyToast.showToast(msg, mContext);
		}else{
			// A rejected code ends the countdown so a new code can be requested at once.
			currentSecond=0;
		}
		dialog.dismiss();
	}
	
	public boolean checkNull()
	{
		boolean flag=true;
		// Only the first failing check is reported: an 11-character phone number, then a
		// 6-character code.
		if(edt_tel.getText().toString().length()!=11){
			NannyToast.showToast("手机格式不正确", this);
			flag=false;
		}else if (edt_code.getText().toString().length()!=6) {
			NannyToast.showToast("验证码格式不正确", this);
			flag=false;
		}
		return flag;
	}
	
	@Override
	public void onClick(View v) 
	{
		if(v.getId()==btn_back.getId()){
		      finish();
		      
		}else if (v.getId()==btn_check.getId()) {
			if(edt_tel.getText().toString().length()==11){
				requestCode();
				// The 1 ms delay starts the countdown almost at once: the first run turns 60 into
				// 59 and shows "59秒".
				mHandler.postDelayed(timeOut, 1);
			}else{
				NannyToast.showToast("手机格式不正确", this);
			}
			
		}else if (v.getId()==btn_next.getId()) {
			if(checkNull()){
				NannyDialog.Display(mContext, dialog, "正在验证..");
				requestNext();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// If a tick is still pending, it now sees 0, resets the button and stops rescheduling.
		currentSecond=0;
	}
	
	class TimeOut implements Runnable
	{
		@Override
		public void run() {
			currentSecond--;
			// At 0 the value goes back to 60 for the next request and the chain ends because
			// nothing is reposted.
			if(currentSecond<=0){
				 currentSecond=60;
				 btn_check.setText("验证");
				 btn_check.setClickable(true);
				 btn_check.setBackgroundResource(R.drawable.btn_orange_sel);
			}else{
				 btn_check.setClickable(false);
				 btn_check.setBackgroundResource(R.drawable.btn_orange_disable);
				 btn_check.setText(currentSecond+"秒");
				 mHandler.postDelayed(this, 1000);
			}
		}
	}
}
