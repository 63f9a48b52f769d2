/*
 * Last step of a password reset, using the phone number and code passed in the intent extras. The
 * user enters the new password twice, and checkNull must pass before requestPwd posts phone, code
 * and newPwd to User/findPwd. handlePwd closes the screen when the returned code is 0 and
 * otherwise shows the server message. Going back reopens SearchPwdActivity with the same tel and
 * code, so nothing typed earlier is lost.
 */
package cn.evmerix.nanny.personal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.evmerix.bean.StringUtils;
import cn.evmerix.common.NannyToast;
import cn.evmerix.nanny.R;
import cn.evmerix.nanny.http.HttpClient;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ResetPwdActivity extends Activity implements View.OnClickListener {

	private EditText edt_new, edt_sure;
	private Button btn_commit;
	private ImageView imgV_back;
	private Context mContext;
	private String url = "User/findPwd";
	private String tel, code;
	private AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_pwd);
		initView();
	}

	public void initView() {
		mContext = this;
		// Read once at start; each is null if the extra was not supplied.
		code = getIntent().getStringExtra("code");
		tel = getIntent().getStringExtra("tel");
		imgV_back = (ImageView) findViewById(R.id.imgV_titleb);
		edt_new = (EditText) findViewById(R.id.edt_pwdNew);
		edt_sure = (EditText) findViewById(R.id.edt_pwdSure);
		btn_commit = (Button) findViewById(R.id.btn_pwdSure);
		imgV_back.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
		dialog = new AlertDialog.Builder(mContext).create();
	}

	public void requestPwd() {
		RequestParams params = new RequestParams();
		params.put("phone", tel);
		params.put("code", code);
		// edt_sure is sent; after checkNull it always equals edt_new.
		params.put("newPwd", edt_sure.getText().toString());
		HttpClient.post(url, params, new JsonHttpResponseHandler() {
			public void onFailure(Throwable arg0, String arg1) {
				NannyToast.showToast("网络连接超时", mContext);
				dialog.dismiss();
			}

			public void onSuccess(int statusCode, JSONObject response) {
				handlePwd(response);
			};
		});
	}

	public void handlePwd(JSONObject object) {
		dialog.dismiss();
		// A missing code defaults to 0, so it is treated as success.
		int code = object.optInt("code", 0);
		String msg = object.optString("msg");
		if (code == 0) {
			NannyToast.showToast("密码修改成功", mContext);
			finish();
		} else {
			NannyToast.showToast(msg, mContext);
		}
	}

	/**
	 * Checks only that the new password is not empty and that both entries match; no length rule
	 * applies here.
	 */
	public boolean checkNull() {
		boolean b = true;
		String newPwd = edt_new.getText().toString();
		String surePwd = edt_sure.getText().toString();
		if (StringUtils.isEmpty(newPwd)) {
			b = false;
			NannyToast.showToast("新密码不能为空", mContext);
		} else if (!newPwd.equals(surePwd)) {
			b = false;
			NannyToast.showToast("两次密码不正确", mContext);
		}
		return b;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == imgV_back.getId()) {
			onBackPressed();
		} else if (v.getId() == btn_commit.getId()) {
			if (checkNull()) {
				requestPwd();
			}
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(mContext, SearchPwdActivity.class);
		intent.putExtra("tel", tel);
		intent.putExtra("code", code);
		startActivity(intent);
		finish();
	}
}
