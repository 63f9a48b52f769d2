/*
 * Loads nearby nannies and nearby managers from two paged HTTP endpoints and shows them in two
 * pull-to-refresh lists, one per page of a ViewPager. Each list has its own page counter, its own
 * flag choosing between replacing and appending, and its own in-flight flag. refreshNanny and
 * refreshManager send the current values with the user's coordinates, and the replies come back as
 * messages to one Handler. The Handler parses each reply, merges it into the static lists and
 * stops that list's pull indicator. A loading dialog covers the first load until a reply ends it.
 */
package com.evmerix.nanny.near;

import static cn.evmerix.nanny.data.Mydata.MANAGERNEAR_SUCCEED;
import static cn.evmerix.nanny.data.Mydata.NANNYNEAR_SUCCEED;
import static cn.evmerix.nanny.data.Mydata.NEAR_FAILURE;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import cn.evmerix.adapter.ManagerInfoAdapter;
import cn.evmerix.adapter.MyPagerAdapter;
import cn.evmerix.adapter.NannyInfoAdapter;
import cn.evmerix.adapter.NoDataAdapter;
import cn.evmerix.bean.AllResponse;
import cn.evmerix.bean.MyGson;
import cn.evmerix.common.Common;
import cn.evmerix.common.ManagerInfo;
import cn.evmerix.common.NannyDialog;
import cn.evmerix.common.NannyInfo;
import cn.evmerix.common.NannyToast;
import cn.evmerix.common.Personal;
import cn.evmerix.nanny.ManagerDetailsActivity;
import cn.evmerix.nanny.NannyDetailsActivity;
import cn.evmerix.nanny.R;

import com.evmerix.nanny.XListview.XListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 类说明：附近的列表展示
 */
public class NearActivityList extends Activity {
	private AlertDialog dialog;
	private Handler handler;
	public ViewPager viwP;
	private MyPagerAdapter pagerAdapter;
	private ArrayList<View> viwP_lists;
	private XListView listV_nanny;// 保姆列表
	private XListView listV_manager;// 经纪人列表
	
	public static ArrayList<NannyInfo> nannylists;// 保姆列表数据
	public static ArrayList<ManagerInfo> managerlists;// 经纪人列表数据
	private NannyInfoAdapter nannyAdapter;// 保姆列表适配器
	private ManagerInfoAdapter managerAdapter;// 经纪人列表适配器
	
	private int nannylimit=20;//每次请求的数量
	private int nannypage=1;//请求的页数
	private int nannyrange=5000;//请求的距离
	
	private int managerlimit=20;//每次请求的数量
	private int managerpage=1;//请求的页数
	private int managerange=5000;//请求的距离
	
	private boolean IsRefershnanny=true;//保姆列表是否是刷新
	private boolean IsRefershmanager=true;//经纪人列表是否是刷新
	private boolean nannyIng=false;//保姆正在刷新
	private boolean managerIng=false;//经纪人正在刷新
	
	private boolean isFirst=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_near);
		// The Handler is built on this thread's looper, so replies are handled on the UI thread
		// one at a time and never race with the listeners that set the in-flight flags.
		handler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				String Jsondata = msg.getData().getString("Jsondata");
				switch (msg.what) {
				// NEAR_FAILURE is refreshNanny's failure code, 27 refreshManager's.
				case NANNYNEAR_SUCCEED:
					handleNannySucceed(Jsondata);
					break;
				case MANAGERNEAR_SUCCEED:
					handleManagerSucceed(Jsondata);
					break;
				case NEAR_FAILURE:
				case 27:
					NannyToast.showToast(R.string.NetWorkFailure, NearActivityList.this);
					// A failed load-more takes its page back, so the next one asks for it again.
					if (msg.what == NEAR_FAILURE && !IsRefershnanny) {
						nannypage--;
					} else if (msg.what == 27 && !IsRefershmanager) {
						managerpage--;
					}
					// On the first load a failure still ends the loading state and reveals both
					// lists, so the screen is not left behind the dialog.
					if(isFirst){
						((TabNearActivity) getParent()).change();
						isFirst=false;
						listV_nanny.setVisibility(View.VISIBLE);
						listV_manager.setVisibility(View.VISIBLE);
					}
					break;
				}
				// While isFirst is still true the dialog stays up. After a nanny success, the
				// delayed task in handleNannySucceed dismisses it; after a manager success, it
				// waits for a later reply.
				if (!isFirst) {
					dialog.dismiss();
				}
				
				// Only the list whose reply this is stops loading; the other may still wait for its own.
				if (msg.what == NANNYNEAR_SUCCEED || msg.what == NEAR_FAILURE) {
					stopNannyload();
				} else {
					stopManagerload();
				}
				return false;
			}
		});
		InitView();
	}
	/**
	 * Parses a nanny reply. A code of 0 with a "data" entry either replaces the list (refresh) or
	 * appends to it (load-more); every other case only disables load-more.
	 */
	public void handleNannySucceed(String Jsondata){
		HashMap<String, Object> map=MyGson.parsePersonCollect(Jsondata);
		int code =(Integer) map.get("code");
		String msg =(String) map.get("msg");
		if(code==0){
			if(map.containsKey("data")){
				if(IsRefershnanny)
					nannylists.clear();
				nannylists.addAll((ArrayList<NannyInfo>) map.get("data"));
				int loadcount=((ArrayList<NannyInfo>) map.get("data")).size();
				isnannyRemoveFoot(loadcount);
				// The adapter is set again here because the list starts out on the NoDataAdapter
				// placeholder from InitView.
				listV_nanny.setAdapter(nannyAdapter);
				// Scrolls to the first row just received. After a load-more with 20 rows shown and
				// 20 new ones, 40 minus 20 selects index 20; after a refresh, size equals
				// loadcount and it selects 0.
				listV_nanny.setSelection(nannylists.size()-loadcount);
			}else{
				isnannyRemoveFoot(0);
			}
		}else{
			isnannyRemoveFoot(0);
		}
		
		if(isFirst){
			// The first reveal is posted 50 ms later. It flips the parent's tab, dismisses the
			// loading dialog and shows both lists.
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					((TabNearActivity) getParent()).change();
					dialog.dismiss();
					listV_nanny.setVisibility(View.VISIBLE);
					listV_manager.setVisibility(View.VISIBLE);
					isFirst=false;
				}
			}, 50);
		}
		nannyAdapter.notifyDataSetChanged();
	}
	/**
	 * Follows the same flow as handleNannySucceed for managers, except that it never ends the
	 * first-load state.
	 */
	public void handleManagerSucceed(String Jsondata){
		HashMap<String, Object> map=MyGson.parseManagerInfo(Jsondata, 0);
		int code =(Integer) map.get("code");
		String msg =(String) map.get("msg");
		if(code==0){
			if(map.containsKey("data")){
				if(IsRefershmanager)
					managerlists.clear();
				managerlists.addAll((ArrayList<ManagerInfo>) map.get("data"));
				int loadcount=((ArrayList<ManagerInfo>) map.get("data")).size();
				ismanagerRemoveFoot(loadcount);
				listV_manager.setAdapter(managerAdapter);
				listV_manager.setSelection(managerlists.size()-loadcount);
			}else{
				ismanagerRemoveFoot(0);
			}
		}else{
			ismanagerRemoveFoot(0);
		}
		managerAdapter.notifyDataSetChanged();
	}
	
	/**
	 *判断是否将nanny底部去除 
	 * 
	 * @param loadcount
	 */
	public void isnannyRemoveFoot(int loadcount){
		// A short page disables pull-up loading: 7 rows under the limit of 20 turns it off, while
		// a full 20 keeps it on. Error paths pass 0, so they turn it off too.
		if (loadcount < nannylimit) {
			listV_nanny.setPullLoadEnable(false);
		}else{
			listV_nanny.setPullLoadEnable(true);
		}
	}
	/**
	 *判断是否将manager底部去除 
	 * 
	 * @param loadcount
	 */
	public void ismanagerRemoveFoot(int loadcount){
		if (loadcount < managerlimit) {
			listV_manager.setPullLoadEnable(false);
		}else{
			listV_manager.setPullLoadEnable(true);
		}
	}
	/**
	 * 初始化控件
	 */
	public void InitView(){
		viwP=(ViewPager)findViewById(R.id.viwP_near);
		
		// The lists are static and re-created in each InitView call. The adapters are built on
		// these same instances, so later clear and addAll calls show through them.
		nannylists=new ArrayList<NannyInfo>();
		managerlists=new ArrayList<ManagerInfo>();
		nannyAdapter=new NannyInfoAdapter(this, nannylists);
		managerAdapter=new ManagerInfoAdapter(this, managerlists);
		
		viwP_lists = new ArrayList<View>();
		
		View vg_nanny=LayoutInflater.from(this).inflate(R.layout.nearnanny_vgp1, null);
		View vg_manager=LayoutInflater.from(this).inflate(R.layout.nearmanager_vgp2, null);
		
		listV_nanny=(XListView)vg_nanny.findViewById(R.id.nearnanny_list);
		listV_manager=(XListView)vg_manager.findViewById(R.id.nearmanager_list);
		
		// These are placeholder adapters until data arrives. Load-more stays off until a full page
		// has been received.
		listV_nanny.setAdapter(new NoDataAdapter(this, "下　拉　可　刷　新"));
		listV_manager.setAdapter(new NoDataAdapter(this, "下　拉　可　刷　新"));
		
		listV_nanny.setPullLoadEnable(false);
		listV_manager.setPullLoadEnable(false);
		listV_nanny.setXListViewListener(new MyXlistListener(0));
		listV_manager.setXListViewListener(new MyXlistListener(1));
		
		listV_nanny.setOnItemClickListener(new MyItemonClickListener(0));
		listV_manager.setOnItemClickListener(new MyItemonClickListener(1));
		
		viwP_lists.add(vg_nanny);
		viwP_lists.add(vg_manager);
		
		pagerAdapter=new MyPagerAdapter(viwP_lists);
		viwP.setAdapter(pagerAdapter);
		viwP.setOnPageChangeListener(new MyOnpagerChangeListener());
		// These first requests run with the in-flight flags false, so their replies leave the pull
		// indicators alone. The refresh flags are true, so the replies replace the lists.
		refreshNanny();//第一次进行刷新
		refreshManager();
		// The dialog is built on getParent(), the activity hosting this one. It is dismissed in
		// the Handler, in the delayed first-reveal task and in onPause.
		dialog=new AlertDialog.Builder(getParent()).create();
		NannyDialog.Display(getParent(), dialog, "正在加载数据.....");
	}
	
	/**
	 * 刷新Nanny列表
	 */
	public void refreshNanny(){
		// The page sent is whatever nannypage holds at call time, so onRefresh and onLoadMore set
		// it before calling.
		AllResponse response=new AllResponse(handler,NANNYNEAR_SUCCEED,NEAR_FAILURE);
		RequestParams params=new RequestParams();
		params.put("longitude", String.valueOf(Personal.USERLONGITUDE));
		params.put("latitude", String.valueOf(Personal.USERLATITUDE));
		params.put("range", String.valueOf(nannyrange));
		params.put("limit", String.valueOf(nannylimit));
		params.put("page", String.valueOf(nannypage));
		response.get("Nurse/searchNearBy", params);
	}
	/**
	 * 刷新经纪人
	 */
	public void refreshManager(){
		AllResponse response=new AllResponse(handler,MANAGERNEAR_SUCCEED,27);
		RequestParams params=new RequestParams();
		params.put("longitude", String.valueOf(Personal.USERLONGITUDE));
		params.put("latitude", String.valueOf(Personal.USERLATITUDE));
		params.put("range", String.valueOf(managerange));
		params.put("limit", String.valueOf(managerlimit));
		params.put("page", String.valueOf(managerpage));
		response.get("Manager/searchNearBy", params);
	}
	/**
	 * 刷新整个页面
	 */
	public void refreshAll(){
		refreshNanny();
		refreshManager();
	}
	/**
	 * nanny列表加载停止
	 */
	public void stopNannyload(){
		// Only ends a pull started through MyXlistListener; the initial requests never set
		// nannyIng, so their replies skip this.
		if (nannyIng) {
			listV_nanny.stopRefresh();
			listV_nanny.stopLoadMore();
			listV_nanny.setRefreshTime(Common.getDate());
			nannyIng=false;
		}
	}
	/**
	 * manager列表加载停止
	 */
	public void stopManagerload(){
		if (managerIng) {
			listV_manager.stopRefresh();
			listV_manager.stopLoadMore();
			listV_manager.setRefreshTime(Common.getDate());
			managerIng=false;
		}
	}

	/**
	 * ViewPager的左右滑动事件
	 */
	class MyOnpagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Swiping the pager keeps the parent's category buttons in step: page 0 selects
			// nannies and any other page selects managers.
			if (position == 0) {
				((TabNearActivity) getParent()).changeButton(0);
			} else {
				((TabNearActivity) getParent()).changeButton(1);
			}
		}

	}
	/**
	 * 刷新列表实例
	 */
	class MyXlistListener implements XListView.IXListViewListener {
		int who=0;
		public MyXlistListener(int who){
			this.who=who;
		}
		@Override
		public void onRefresh() {
			// A who of 0 drives the nanny list, and any other value drives the manager list. The
			// in-flight flag drops a pull while that list's request is pending, so each page
			// counter changes once per request.
			if (who==0) {
				if (!nannyIng) {
					// A refresh restarts at page 1 and marks the reply to replace the list.
					nannypage=1;
					refreshNanny();
					nannyIng=true;
					IsRefershnanny=true;
				}
			}else{
				if (!managerIng) {
					managerpage=1;
					refreshManager();
					managerIng=true;
					IsRefershmanager=true;	
				}
			}
		}

		@Override
		public void onLoadMore() {
			if (who==0) {
				if (!nannyIng) {
					// Load-more asks for the next page and marks the reply to be appended; if it
					// fails, the Handler steps the page back.
					nannypage++;
					refreshNanny();
					nannyIng=true;
					IsRefershnanny=false;
				}
			}else{
				if (!managerIng) {
					managerpage++;
					refreshManager();
					managerIng=true;
					IsRefershmanager=false;	
				}
			}
		}
	}
	
	/**
	 * 列表点击监听器
	 */
	class MyItemonClickListener implements AdapterView.OnItemClickListener {
		private int who = 0;

		public MyItemonClickListener(int who) {
			this.who = who;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			if (who == 0) {// 保姆更多信息
				// The empty check stops taps on the placeholder rows from indexing an empty list.
				if (!nannylists.isEmpty()) {
					// Row positions run one ahead of list indices, so position 1 opens the first
					// entry.
					NannyInfo nanny = nannylists.get(position-1);
					// The selected id reaches the details screen through the static Personal field
					// rather than the Intent.
					Personal.ID = nanny.getId();
					startActivityForResult(new Intent(NearActivityList.this,
							NannyDetailsActivity.class), 2);

				}
			} else {
				if (!managerlists.isEmpty()) {
					ManagerInfo manager = managerlists.get(position-1);
					Personal.MID = manager.getId();
					startActivityForResult(new Intent(NearActivityList.this,
							ManagerDetailsActivity.class), 2);
				}
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key without handling it.
		return false;
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Dismisses without a null check; InitView always creates the dialog during onCreate.
		dialog.dismiss();
	}
	
}
