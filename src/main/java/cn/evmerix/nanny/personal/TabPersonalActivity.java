/*
 * Hosts two tabs, a login tab (tag "0") and a personal tab (tag "1"). It picks the personal tab
 * whenever the stored "auto" value is "true", on creation and on every resume, and the login tab
 * otherwise. Results from started activities are forwarded to the current child activity when it
 * implements OnTabActivityResultListener.
 */
package cn.evmerix.nanny.personal;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TabHost;

import cn.evmerix.bean.OnTabActivityResultListener;
import cn.evmerix.common.SPHelper;
import cn.evmerix.nanny.R;

/**
 * 个人中心Tab，把onActivityResult转发给当前子Activity，避免子Activity收不到回调
 */
public class TabPersonalActivity extends TabActivity{
	
	/**
	 * Static, so the tab host of the most recently created instance can be reached from other
	 * classes.
	 */
	public static TabHost mTabHost = null;
	SPHelper helper;
    @Override
	protected void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_personal);
		mTabHost = getTabHost();	
		Intent personalIntent = new Intent(TabPersonalActivity.this,PersonalActivity.class);
		Intent loginIntent = new Intent(TabPersonalActivity.this,LoginActivity.class);
		mTabHost.addTab(mTabHost.newTabSpec("0").setIndicator("bb").setContent(loginIntent));
		mTabHost.addTab(mTabHost.newTabSpec("1").setIndicator("aa").setContent(personalIntent));	
		helper=new SPHelper(this);
		if(helper.getValue("auto").equals("true"))
		 {
		   mTabHost.setCurrentTab(1);
		 }
	}
    
    /**
     * 子Activity调用结束后，返回数据到当前Activity
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
		if(resultCode==5){

			// The tab is switched before the lookup below, so the result goes to the activity of
			// the personal tab.
			mTabHost.setCurrentTab(1);
		}
		
		Activity subActivity = getLocalActivityManager().getCurrentActivity();
		
		if (subActivity instanceof OnTabActivityResultListener) {
			OnTabActivityResultListener listener = (OnTabActivityResultListener) subActivity;
			listener.onTabActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
     // Returns false without calling super, so no key is handled here, and the default handling
     // such as Back is skipped.
     return false;
    }

    @Override
	protected void onResume() {
		super.onResume();
		if(helper.getValue("auto").equals("true"))
		 {
		   mTabHost.setCurrentTab(1);
		 }else{
		   mTabHost.setCurrentTab(0);
		 }
	}  
}
