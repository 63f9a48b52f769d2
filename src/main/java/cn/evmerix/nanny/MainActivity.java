/*
 * Hosts the app's four tabs (home, near, me, more) in a TabHost and keeps them in step with a
 * bottom RadioGroup: a radio change calls the matching goto method, which switches the tab, and a
 * tab change checks the matching radio button. Two small marker images over the bottom bar reflect
 * Dao's user-message and news flags. They are refreshed on create, on resume, when home or near is
 * chosen and when a broadcast arrives, and they are hidden when their tab is opened. On create it
 * also starts push registration and an update check, and a "data1" extra on the intent opens the
 * me tab.
 */
package cn.evmerix.nanny;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import cn.garrebex.dao.Dao;
import cn.evmerix.common.SPHelper;
import cn.evmerix.nanny.personal.TabPersonalActivity;

import com.baidu.android.pushservice.PushManager;
import com.baidu.receiver.Utils;
import com.evmerix.nanny.head.TabHeadActivity;
import com.evmerix.nanny.more.MoreActivity;
import com.evmerix.nanny.near.TabNearActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class MainActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener {
	
	private RadioGroup radG;
	private Intent intentHome, intentNear, intentMe, intentMore;
	public TabHost mTabHost;
	private ViewGroup pointParent;
	ImageView imgV1;
	ImageView imgV2;
	/**
	 * Broadcast action the receiver from initReceiver listens for; any broadcast with it makes
	 * showPoint re-read both flags.
	 */
	private String action="aaaappppppccccc";
	SPHelper helper;
	private BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		
		helper=new SPHelper(this);
		pointParent=(ViewGroup)findViewById(R.id.rel_mainBottom);
		intentMe = new Intent(this, TabPersonalActivity.class);
		intentNear = new Intent(this, TabNearActivity.class);
		intentHome = new Intent(this, TabHeadActivity.class);
		intentMore=new Intent(this, MoreActivity.class);
		radG = (RadioGroup) findViewById(R.id.rdoGrp_main);
		radG.setOnCheckedChangeListener(this);
		// setupIntent assigns mTabHost, so it must run before the tab listener below is set on it.
		setupIntent();
		check();
		// Keeps the radio buttons in step when the tab changes by other means, such as
		// setCurrentTabByTag from the back key or a data1 intent; opening me or more also hides
		// that tab's marker.
		mTabHost
				.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
					@Override
					public void onTabChanged(String tabId) {
						if (tabId.equals("home")) {
							radG.check(R.id.rdoBtn_home);
						} else if (tabId.equals("near")) {
							radG.check(R.id.rdoBtn_near);
						} else if (tabId.equals("me")) {
							radG.check(R.id.rdoBtn_me);
							dimissPoint(0);
						}else if(tabId.equals("more")){
							radG.check(R.id.rdoBtn_more);
							dimissPoint(1);
						}
					}
				});
		
		// A RadioGroup reports no change when its already checked button is tapped again, so this
		// click listener resets the home tab's own inner TabHost to its first page on every tap,
		// repeat taps included.
		findViewById(R.id.rdoBtn_home).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mTabHost.setCurrentTabByTag("home");
				TabHeadActivity.mTabHost.setCurrentTab(0);
			}
		});
		// Needs pointParent, found above, to hold the two marker images.
		creatPoint();
		initWithApiKey();
		initReceiver();
		// A "data1" extra on the launching intent stores auto=true through SPHelper and opens the
		// me tab.
		if(getIntent().getStringExtra("data1")!=null){
			helper.putValue("auto", "true");
			mTabHost.setCurrentTabByTag("me");
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		System.out.println("onNewIntent");
		// Same handling as in onCreate, for an intent delivered to the activity while it is
		// already running.
		if(intent.getStringExtra("data1")!=null){
			helper.putValue("auto", "true");
			mTabHost.setCurrentTabByTag("me");
		}
	}
	
	private void initWithApiKey() {
		// Starts Baidu push with the value read under the "api_key" meta key.
		PushManager.startWork(getApplicationContext(),
				0,
				Utils.getMetaValue(this, "api_key"));
	}
	
	private void setupIntent() {    
		// The order of addTab fixes the tab indexes: home 0, near 1, me 2, more 3. onKeyDown
		// relies on home being index 0.
		mTabHost = this.getTabHost();
		mTabHost.addTab(buildTabSpec("home", R.string.main_home,
				R.drawable.main_tab_home, intentHome));
		mTabHost.addTab(buildTabSpec("near", R.string.main_near,
				R.drawable.main_tab_near, intentNear));
		mTabHost.addTab(buildTabSpec("me", R.string.main_me,
				R.drawable.main_tab_me, intentMe));
		mTabHost.addTab(buildTabSpec("more", R.string.main_more,
				R.drawable.main_tab_me, intentMore));
	}

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		return this.mTabHost.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon))
				.setContent(content);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rdoBtn_home:
			gotoHead();
			break;
		case R.id.rdoBtn_near:
			gotoNear();
			break;
		case R.id.rdoBtn_me:
			gotoCenter();
			break;
		case R.id.rdoBtn_more:
			gotoMore();
			break;
		default:
			break;
		}
	}

	public void gotoHead() {
		// Resets the inner home TabHost to its first page before the outer home tab is shown.
		TabHeadActivity.mTabHost.setCurrentTab(0);
		showPoint();
		mTabHost.setCurrentTabByTag("home");
	}

	public void gotoNear() {
		mTabHost.setCurrentTabByTag("near");
		showPoint();
	}

	public void gotoCenter() {
		// When the user-message flag is "true", entering me also stores auto=true before that
		// marker is hidden.
		if(Dao.getUserMessage(this).equals("true")){
			helper.putValue("auto", "true");
		}
		mTabHost.setCurrentTabByTag("me");
		dimissPoint(0);
	}
	
	public void gotoMore(){
		mTabHost.setCurrentTabByTag("more");
		dimissPoint(1);
	}

	
	private void creatPoint() {
		final float density = this.getResources().getDisplayMetrics().density;
		imgV1 = (ImageView) LayoutInflater.from(this).inflate(
				R.layout.image_point, null);
		imgV2 = (ImageView) LayoutInflater.from(this).inflate(
				R.layout.image_point, null);
		pointParent.addView(imgV1);
		pointParent.addView(imgV2);
		Bitmap point = BitmapFactory.decodeResource(getResources(),
				R.drawable.point);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Both markers sit at the same height above the bottom, 55dp plus 5dp less the bitmap
		// height; with density 2 and a 20px point this gives 110 - 20 + 10 = 100px.
		lp.bottomMargin = (int) (55 * density - point.getHeight() + density * 5);
		// Places imgV1 a quarter of the screen width further left than imgV2, which puts it over
		// the me tab, third of four. With width 720 and a 20px point, this gives 200px here and
		// 20px for imgV2.
		lp.rightMargin = this.getWindowManager().getDefaultDisplay().getWidth()
				/ 4 + point.getHeight();
		imgV1.setLayoutParams(lp);

		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
		lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp2.bottomMargin = (int) (55 * density - point.getHeight() + density * 5);
		lp2.rightMargin = point.getHeight();
		imgV2.setLayoutParams(lp2);
		// Both start invisible, and showPoint then shows whichever one has its flag set to "true".
		imgV1.setVisibility(View.INVISIBLE);
		imgV2.setVisibility(View.INVISIBLE);
		showPoint();
	}

	public void showPoint() {
		showPoint(0);
		showPoint(1);
	}

	/**
	 * Position 0 shows the "me" marker while Dao's user-message flag is "true", 1 the "more" marker
	 * while its news flag is; otherwise the marker is hidden.
	 */
	public void showPoint(int position) {
		String flag = position == 0 ? Dao.getUserMessage(this) : Dao.getNewsMessage(this);
		(position == 0 ? imgV1 : imgV2).setVisibility(flag.equals("true") ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The markers exist only once creatPoint has run in onCreate.
		if (imgV1 != null && imgV2 != null) {
			showPoint();
		}
	    // Pairs with MobclickAgent.onPause so that Umeng analytics counts the session.
	    MobclickAgent.onResume(this);   
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Only positions 0 and 1 do anything. This hides the view only; the Dao flags are left as they
	 * are, so the next showPoint can show the marker again.
	 */
	public void dimissPoint(int position) {
		if (position == 0) {
			imgV1.setVisibility(View.GONE);
		} else if (position == 1) {
			imgV2.setVisibility(View.GONE);
		}
	}

	public void showWindow() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确认退出?");
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Confirming finishes the activity and then kills the whole process.
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	public void initReceiver(){
		// Registered here and unregistered in onDestroy; each broadcast re-reads both flags.
		receiver=new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				showPoint();
			}
		};
		IntentFilter filter=new IntentFilter(action);
		registerReceiver(receiver, filter);
	}
	
	public void check(){
		// The update check runs on any network and does not pop up on its own, so the listener
		// below decides when to show the dialog.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				switch (updateStatus) {
				// Only status 0 shows the update dialog; every other status is ignored.
				case 0:
					UmengUpdateAgent.showUpdateDialog(MainActivity.this, updateInfo);
					break;
				default:
					break;
				}
			}
		});
		UmengUpdateAgent.update(getApplicationContext());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver from initReceiver, then ends the VM.
		unregisterReceiver(receiver);
		System.exit(0);
	}

	/**
	 * Back is taken here: on the home tab it asks to exit; on any other tab it returns to home.
	 * Every other key, such as volume, goes on to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("主界面接受到back");
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if (mTabHost.getCurrentTab() == 0) {
				showWindow();
			} else {
				gotoHead();
			}
		}
		// Returning true for back stops the default handling from finishing the activity.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
}
