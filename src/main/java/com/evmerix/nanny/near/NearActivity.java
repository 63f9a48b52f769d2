/*
 * Hosts a two-tab screen that shows nearby nannies and managers either as a list (tab 0,
 * NearActivityList) or on a map (tab 1, NearActivityMap), and starts the push service on creation.
 * Two fields drive it: currentTab says which tab is shown, and currentPage says which category is
 * selected, 0 for nannies and 1 for managers. The category buttons update currentPage through
 * changeButton, and the toggle button flips tabs through change. Both then push currentPage into
 * whichever tab activity is current, either by moving the list's ViewPager or by calling the map's
 * changeDraw.
 */
package com.evmerix.nanny.near;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import cn.evmerix.common.Personal;
import cn.evmerix.common.SPHelper;
import cn.evmerix.nanny.MainActivity;
import cn.evmerix.nanny.R;

import com.baidu.android.pushservice.PushManager;
import com.baidu.receiver.Utils;

/**
 * 类说明：附近
 */
public class NearActivity extends TabActivity {
	public TabHost mTabHost = null;
	private int currentTab = 0;//当前页面

	private int currentPage = 0;// 页数

	private ImageButton imgB_manager;// 经纪人选择按钮
	private ImageButton imgB_nanny;// 保姆选择按钮
	private ImageButton imgB_select;//地图列表按钮

	private TextView tv_head;// 顶部提示

	private MyOnClickListener myOnClickListener;

	private AlertDialog dialog;
	
	private SPHelper helper;//SP框架
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_near);
		mTabHost = getTabHost();
		
		// The tab tags "0" and "1" match the values currentTab takes, so setCurrentTab(currentTab)
		// in change selects the list for 0 and the map for 1.
		mTabHost.addTab(mTabHost.newTabSpec("0").setIndicator("0")
				.setContent(new Intent(this, NearActivityList.class)));
		mTabHost.addTab(mTabHost.newTabSpec("1").setIndicator("1")
				.setContent(new Intent(this, NearActivityMap.class)));
		InitView();
		
		//初始化PUSH服务
		// 初始化百度推送ApiKey
		initWithApiKey();
		
	}

	/**
	 * 初始化百度推送
	 */
	private void initWithApiKey() {
		// Registers with the push service using the key that Utils.getMetaValue reads under the
		// name "api_key".
		PushManager.startWork(getApplicationContext(),
				0,
				Utils.getMetaValue(this, "api_key"));
	}
	
	/**
	 * 初始化控件
	 */
	public void InitView() {
		imgB_nanny = (ImageButton) findViewById(R.id.imgB_near_nanny);
		imgB_manager = (ImageButton) findViewById(R.id.imgB_near_manager);
		imgB_select=(ImageButton)findViewById(R.id.imgB_near_select);
		
		tv_head = (TextView) findViewById(R.id.tv_near_place);

		myOnClickListener = new MyOnClickListener();
		
		imgB_nanny.setOnClickListener(myOnClickListener);
		imgB_manager.setOnClickListener(myOnClickListener);
		imgB_select.setOnClickListener(myOnClickListener);
		helper=new SPHelper(this);
	}

	/**
	 * 按钮监听类
	 */
	class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.imgB_near_nanny:// 切换到保姆页面
				// changeButton runs first so that currentPage already holds the new category when
				// it is handed to the current tab below.
				changeButton(0);
				if (currentTab == 0) {
					((NearActivityList) getCurrentActivity()).viwP
							.setCurrentItem(currentPage, true);
				} else {
					((NearActivityMap) getCurrentActivity())
					.changeDraw(currentPage);
				}
				break;
			case R.id.imgB_near_manager:// 切换到经纪人页面

				changeButton(1);
				if (currentTab == 0) {
					((NearActivityList) getCurrentActivity()).viwP
							.setCurrentItem(currentPage, true);
				} else {
					((NearActivityMap) getCurrentActivity())
					.changeDraw(currentPage);
				}
				break;
			case R.id.imgB_near_select:
				change();//切换列表或地图
				break;
			}
		}
	}

	/**
	 * 修改为列表或地图
	 */
	public void change() {
		if(currentTab==0){
			// While the map is shown, the toggle shows the list icon, and while the list is shown
			// it shows the map icon.
			imgB_select.setBackgroundResource(R.drawable.near_list);
			currentTab=1;
		}else{
			imgB_select.setBackgroundResource(R.drawable.near_map);
			currentTab=0;
		}
		//切换页面，并让新页面显示当前选择的类别
		mTabHost.setCurrentTab(currentTab);
		// The tab is switched before getCurrentActivity is read, so the cast matches the newly
		// shown activity; reading it first would cast the old activity to the wrong type.
		if (currentTab == 0) {
			((NearActivityList) getCurrentActivity()).viwP
					.setCurrentItem(currentPage, true);
		} else {
			((NearActivityMap) getCurrentActivity())
					.changeDraw(currentPage);
		}
	}
	/**
	 * 修改顶部按钮的状态
	 * 
	 * @param index
	 *            当前按钮选择的位置
	 */
	public void changeButton(int index) {

		// Any index other than 0 selects managers, so currentPage only ever holds 0 or 1.
		if (index == 0) {
			currentPage = 0;
			imgB_nanny
					.setBackgroundResource(R.drawable.near_nanny_press);
			imgB_manager
					.setBackgroundResource(R.drawable.near_broker_normal);
		} else {
			currentPage = 1;
			imgB_nanny
					.setBackgroundResource(R.drawable.near_nanny_normal);
			imgB_manager
					.setBackgroundResource(R.drawable.near_broker_press);
		}

	}

	
	/**
	 * 显示登录界面对话框
	 */
	public void showAlartLoginDialog() {
		AlertDialog.Builder bu = new AlertDialog.Builder(this);
		bu.setTitle("提示");
		bu.setMessage("请先登录");
		bu.setIcon(android.R.drawable.ic_dialog_info);
		bu.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				((MainActivity) getParent()).mTabHost.setCurrentTab(2);
			}
		});
		// Not cancelable, so the confirm button, which moves MainActivity's tab host to index 2,
		// is the only way out; the dialog is kept in a field so onPause can dismiss it.
		bu.setCancelable(false);
		dialog = bu.create();
		dialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set again on each resume, so a location stored in Personal.USERLOCATION while the screen
		// was hidden appears on return.
		tv_head.setText("你当前位置：" + Personal.USERLOCATION);
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this screen; returning false reports the key as unhandled in every case.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}
}
