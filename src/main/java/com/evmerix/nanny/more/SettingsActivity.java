/*
 * Settings panel with an update check, the official site, logout and back. Logout posts the saved
 * uid and key to User/logout through AllResponse and shows a waiting dialog. The Handler built in
 * onCreate then takes the reply: it closes the dialog and, on Succeed, clears the login state and
 * leaves the screen. The logout button's visibility is worked out again from the saved "auto"
 * value on every resume.
 */
package com.evmerix.nanny.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import cn.evmerix.bean.AllResponse;
import cn.evmerix.common.NannyDialog;
import cn.evmerix.common.SPHelper;
import cn.evmerix.nanny.R;
import cn.evmerix.nanny.WebViewActivity;
import cn.evmerix.nanny.data.Mydata;
import cn.evmerix.nanny.personal.TabPersonalActivity;

import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * 设置，from the home page's drawer. It shows the same panel (more_body2) as MoreActivity's
 * settings button, and its buttons do what they do there: update check, official site, log out
 * (shown only while logged in), back.
 */
public class SettingsActivity extends Activity implements View.OnClickListener {
	private ImageView imgV_back;
	private ImageButton imgB_more5, imgB_more6, imgB_more7;
	private Handler handler;
	private SPHelper helper;
	/**
	 * Created once in onCreate and shared by two places: the logout click shows it, and the
	 * handler dismisses it on every reply, whether success or failure.
	 */
	AlertDialog dialog = null;
	/** what codes AllResponse uses for the logout reply */
	private int Succeed = -6, Failure = -7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_body2);
		dialog = new AlertDialog.Builder(this).create();
		helper = new SPHelper(this);
		// The Handler is built here on the main thread, so messages sent to it are handled there,
		// one after another, and never while a click is still running.
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				dialog.dismiss();
				if (msg.what == Succeed) {
					// Both the in-memory login flag and the saved "auto" value are cleared, so the
					// next onResume hides the logout button.
					Mydata.LOGINSUCCEED = false;
					helper.putValue("auto", "false");
					// mTabHost is a static field that can be null, so the tab host is sent back to
					// its first tab only if it exists.
					if (TabPersonalActivity.mTabHost != null) {
						TabPersonalActivity.mTabHost.setCurrentTab(0);
					}
					Toast.makeText(SettingsActivity.this, "已退出登录", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(SettingsActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		});
		InitView();
	}

	public void InitView() {
		imgV_back = (ImageView) findViewById(R.id.imgV_more_titleb);
		imgB_more5 = (ImageButton) findViewById(R.id.imgB_more_05);
		imgB_more6 = (ImageButton) findViewById(R.id.imgB_more_06);
		imgB_more7 = (ImageButton) findViewById(R.id.imgB_more_07);
		imgV_back.setOnClickListener(this);
		imgB_more5.setOnClickListener(this);
		imgB_more6.setOnClickListener(this);
		imgB_more7.setOnClickListener(this);
	}

	public void requestExit() {
		RequestParams params = new RequestParams();
		// The logout request names the session by the uid and key saved in preferences.
		params.put("uid", helper.getValue("uid"));
		params.put("key", helper.getValue("key"));
		AllResponse response = new AllResponse(handler, Succeed, Failure);
		response.post("User/logout", params);
	}

	@Override
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
		case R.id.imgV_more_titleb:
			finish();
			break;
		case R.id.imgB_more_05: //版本检查
			check();
			break;
		case R.id.imgB_more_06: //官方网站
			it = new Intent(this, WebViewActivity.class);
			it.putExtra("url", "http://www.company.example");
			startActivity(it);
			break;
		case R.id.imgB_more_07: //退出登录
			requestExit();
			// The request goes out before the dialog is shown. A reply delivered through handler
			// cannot be handled until this click returns, so the dismiss always comes after this
			// display.
			NannyDialog.Display(this, dialog, "正在退出登录.....");
			break;
		default:
			break;
		}
	}

	//更新
	public void check() {
		// Auto popup is off so that the listener below decides the reaction to each status. The
		// listener is set before update() so it is in place when the reply arrives.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0:
					// Status 0 means an update is available; the update library's own dialog
					// offers it.
					UmengUpdateAgent.showUpdateDialog(SettingsActivity.this, updateInfo);
					break;
				case 1:
					Toast.makeText(SettingsActivity.this, "没有更新", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(SettingsActivity.this, "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(SettingsActivity.this, "超时", Toast.LENGTH_SHORT).show();
					break;
				// Any other status is ignored without a message.
				default:
					break;
				}
			}

		});
		UmengUpdateAgent.update(getApplicationContext());
	}

	@Override
	protected void onResume() {
		// Checked on every resume, not once, so the button follows a login or logout made on
		// another screen.
		super.onResume();
		// The logout button shows only while logged in ("auto" is "true").
		if (helper.getValue("auto").equals("true")) {
			imgB_more7.setVisibility(View.VISIBLE);
		} else {
			imgB_more7.setVisibility(View.GONE);
		}
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
