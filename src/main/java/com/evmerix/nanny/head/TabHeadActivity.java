/*
 * Hosts the main screen as three tabs, which embed the head, nanny search and manager search
 * activities. The TabHost is kept in a static field, so it is reachable process-wide and replaced
 * on each onCreate. Activity results are passed on to the embedded activity that is current, when
 * it implements OnTabActivityResultListener.
 */
package com.evmerix.nanny.head;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TabHost;

import cn.evmerix.bean.OnTabActivityResultListener;
import cn.evmerix.nanny.R;

/**
 * 主界面的标签页管理
 * 
 */
public class TabHeadActivity extends TabActivity {
	static public TabHost mTabHost = null;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tabhead);
		mTabHost = this.getTabHost();
		Intent headIntent = new Intent(this, HeadActivity.class);
		Intent nannyIntent = new Intent(this, SearchnannyActivity.class);
		Intent managerIntent = new Intent(this, SearchmanagerActivity.class);
		mTabHost.addTab(mTabHost.newTabSpec("0").setIndicator("aa")
				.setContent(headIntent));
		mTabHost.addTab(mTabHost.newTabSpec("1").setIndicator("aa")
				.setContent(nannyIntent));
		mTabHost.addTab(mTabHost.newTabSpec("2").setIndicator("aa")
				.setContent(managerIntent));

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results reach this host activity, so they are forwarded to the current tab; tabs without
		// the listener get nothing.
		Activity subActivity = getLocalActivityManager().getCurrentActivity();
		if (subActivity instanceof OnTabActivityResultListener) {
			// Forward the result to the current tab's activity
			OnTabActivityResultListener resultListener = (OnTabActivityResultListener) subActivity;
			resultListener.onTabActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

}
