/*
 * Hosts the nearby screen as two tabs, a list activity at index 0 and a map activity at index 1,
 * with header buttons that steer them. Two fields hold the shared state: currentTab says which
 * child is shown and currentPage says whether nannies (0) or managers (1) are chosen. The nanny
 * and manager buttons set currentPage and their images, then pass the page to the visible child,
 * either as a ViewPager item for the list or as changeDraw for the map. The select button switches
 * tabs and passes the page to the newly shown child in the same way. onCreate also starts push
 * work with an api_key meta value.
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

@SuppressWarnings("deprecation")
public class TabNearActivity extends TabActivity{
	public TabHost mTabHost = null;	
	private ImageButton imgB_nanny;
	private ImageButton imgB_manager;
	private ImageButton imgB_select;
	private MyOnClickListener myOnClickListener;
	
	private int currentTab=0;
	private int currentPage=0;
	private AlertDialog dialog;
	private TextView tv_head;
	private SPHelper helper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_near);
		mTabHost = getTabHost();
		// Tabs are added in this order so index 0 is the list and index 1 is the map, which the
		// casts on currentTab depend on.
		mTabHost.addTab(
				mTabHost.newTabSpec("0")
						.setIndicator("0")
						.setContent(new Intent(this, NearActivityList.class)));
		mTabHost.addTab(
				mTabHost.newTabSpec("1")
						.setIndicator("1")
						.setContent(new Intent(this, NearActivityMap.class)));
		InitView();
		initWithApiKey();
	}

	private void initWithApiKey() {
		PushManager.startWork(getApplicationContext(),
				0, Utils
						.getMetaValue(this, "api_key"));
	}
	
	public void InitView() {
		
		imgB_nanny=(ImageButton) findViewById(R.id.imgB_near_nanny);
		imgB_manager=(ImageButton) findViewById(R.id.imgB_near_manager);
		imgB_select=(ImageButton) findViewById(R.id.imgB_near_select);
		tv_head=(TextView) findViewById(R.id.tv_near_place);
		myOnClickListener=new MyOnClickListener();
		imgB_nanny.setOnClickListener(myOnClickListener);
		imgB_manager.setOnClickListener(myOnClickListener);
		imgB_select.setOnClickListener(myOnClickListener);
		helper=new SPHelper(this);
	}
	
	class MyOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			int id=v.getId();
			switch (id) {
			case R.id.imgB_near_nanny:
				changeButton(0);
				// The cast is chosen by currentTab, so it holds only while currentTab matches the
				// tab the host is showing.
				if(currentTab==0){
					((NearActivityList)getCurrentActivity()).viwP.setCurrentItem(currentPage,true);
				}else{
					((NearActivityMap)getCurrentActivity()).changeDraw(currentPage);
				}
				
				break;
			case R.id.imgB_near_manager:
				changeButton(1);
				if(currentTab==0){
					((NearActivityList)getCurrentActivity()).viwP.setCurrentItem(currentPage,true);
				}else{
					((NearActivityMap)getCurrentActivity()).changeDraw(currentPage);
				}				
				break;
			case R.id.imgB_near_select:
				change();
				
				break;
			}
		}
		
	}
	
	/**
	 * Flips currentTab, shows that tab, then syncs the child; setCurrentTab must come first so
	 * getCurrentActivity returns the activity the cast expects. From the list, for example, the
	 * map is shown and changeDraw(currentPage) draws the chosen markers.
	 */
	public void change(){
		if(currentTab==0){
			imgB_select.setBackgroundResource(R.drawable.near_list);
			currentTab=1;
		}else{
			imgB_select.setBackgroundResource(R.drawable.near_map);
			currentTab=0;
		}
		mTabHost.setCurrentTab(currentTab);
		if(currentTab==0){
			((NearActivityList)getCurrentActivity()).viwP.setCurrentItem(currentPage,true);
		}else{
			((NearActivityMap)getCurrentActivity()).changeDraw(currentPage);
		}		
	}
	
	/**
	 * 0 selects nannies; any other value selects managers and stores 1.
	 */
	public void changeButton(int i) {
		if(i==0){
			currentPage=0;
			imgB_nanny.setBackgroundResource(R.drawable.near_nanny_press);
			imgB_manager.setBackgroundResource(R.drawable.near_broker_normal);
		}else{
			currentPage=1;
			imgB_nanny.setBackgroundResource(R.drawable.near_nanny_normal);
			imgB_manager.setBackgroundResource(R.drawable.near_broker_press);
		}
	}
	
	/**
	 * Not cancelable, so only the confirm button closes it; confirming switches the parent
	 * MainActivity's tab host to index 2. The dialog is kept in a field so onPause can dismiss it.
	 */
	public void showAlartLoginDialog(){
		// 获取Builder对象
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("请先登录");
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	((MainActivity)getParent()).mTabHost.setCurrentTab(2);
            }
        });
        builder.setCancelable(false);
        
        //获取Dialog对象
        dialog = builder.create();
        //最后显示出来
        dialog.show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on every resume so the header shows the latest Personal.USERLOCATION.
		tv_head.setText("你当前位置："+Personal.USERLOCATION);
	};
	@Override
	protected void onPause() {
		super.onPause();
		// Closes a dialog still on screen when the activity pauses.
		if(dialog!=null&&dialog.isShowing()){
			dialog.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Reports every key as unhandled and does not call the superclass handler.
		return false;
	}
}
