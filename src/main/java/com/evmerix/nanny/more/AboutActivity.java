/*
 * Shows the app's name and its installed version as a small centred HTML page in a WebView. The
 * back image closes the screen, and resume and pause are reported to MobclickAgent.
 */
package com.evmerix.nanny.more;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import cn.evmerix.nanny.R;

import com.umeng.analytics.MobclickAgent;

/**
 * 关于：应用名称和版本号。Opened from MoreActivity and from the home page's drawer.
 */
public class AboutActivity extends Activity implements View.OnClickListener {
	private ImageView imgV_back;
	private WebView web_about;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		imgV_back = (ImageView) findViewById(R.id.imgV_about_titleb);
		imgV_back.setOnClickListener(this);
		web_about = (WebView) findViewById(R.id.web_Aboutus);
		// Both values are HTML-escaped before they go into the markup, so characters such as < or
		// & in them show as text.
		String html = "<html><body style='text-align:center'><h2>"
				+ TextUtils.htmlEncode(getString(R.string.app_name)) + "</h2><p>版本 "
				+ TextUtils.htmlEncode(getVersionName()) + "</p></body></html>";
		// Passes null for both the base URL and the history URL, because the page is built in
		// memory and needs nothing else.
		web_about.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}

	/** 清单里的 versionName */
	public String getVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// If the package info cannot be found, the page shows the version label followed by an
			// empty version.
			return "";
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
