/*
 * Shows a keyword-searchable, filterable and paged list of nanny records inside a tab host, loaded
 * from the Nurse/searchKeyword endpoint. The search box, the four header filters (status, job
 * type, native place, age) and the extra filters returned from SelectActivity all write into
 * fields that RequestNannyInfo reads when it builds the query. refersh and loadMore set page, flag
 * and the Isrefreshing guard before a request goes out. The handler then receives the response:
 * handleSucceed replaces or appends rows, and the shared cleanup hides the dialogs and calls
 * stopload to clear the guard. The static Personal.flag is set by a keyword search and cleared on
 * a successful result, and while it is set, onResume resets the filters and refreshes.
 */
package com.evmerix.nanny.head;

import static cn.evmerix.nanny.data.Mydata.NANNY_KEYINFOFSILURE;
import static cn.evmerix.nanny.data.Mydata.NANNY_KEYINFOSUCCEED;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.evmerix.adapter.NannyInfoAdapter;
import cn.evmerix.adapter.NoDataAdapter;
import cn.evmerix.bean.AllResponse;
import cn.evmerix.bean.MyGson;
import cn.evmerix.bean.OnTabActivityResultListener;
import cn.evmerix.bean.ScreenUtils;
import cn.evmerix.common.AreaId;
import cn.evmerix.common.Common;
import cn.evmerix.common.NannyDialog;
import cn.evmerix.common.NannyInfo;
import cn.evmerix.common.NannyPopurWindow;
import cn.evmerix.common.NannyToast;
import cn.evmerix.common.Personal;
import cn.evmerix.nanny.NannyDetailsActivity;
import cn.evmerix.nanny.R;

import com.evmerix.nanny.XListview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * @Description 找保姆页面
 */
public class SearchnannyActivity extends Activity implements
		OnTabActivityResultListener, XListView.IXListViewListener {

	private EditText edt_search = null;

	private ImageView imgV_back = null;

	private MyOnclickListener myOnclickListener = null;

	private XListView myxListView = null;
	/**
	 * Each options method builds a fresh list and stores it here, and selectCondition later
	 * indexes the stored list, so the list matches the one that was last shown in the popup.
	 */
	List<String> list0;
	List<String> list1;
	List<String> list2;
	List<String> list3;
	List<String> list4;
	/**
	 * This list is the same object given to adapter in InitView, so clearing or appending here
	 * followed by notifyDataSetChanged updates the rows shown.
	 */
	private ArrayList<NannyInfo> list = null;
	private NannyInfoAdapter adapter = null;
	private Handler handler = null;
	/**
	 * page is 1-based and is sent with limit as strings; a page that comes back with fewer than
	 * limit rows turns off pull-to-load in isRemoveFoot.
	 */
	private int limit = 20;
	private int page = 1;
	private String keyword = "";
	/**
	 * handleSucceed reads this to decide between clearing and appending, and the failure branch
	 * reads it to undo a load-more page step.
	 */
	private int flag = 0;// 控制网络请求 0表示refersh 1表示loadmore
	private AlertDialog dialog = null;
	private MyItemonClickListener myItemonClickListener = null;
	/**
	 * Set when a request goes out and cleared in stopload, so refersh and loadMore drop new calls
	 * while a response is pending.
	 */
	private boolean Isrefreshing = false;// 是否正在刷新数据
	private Button imgB_search = null;
	private TextView tv_item0;
	private TextView tv_item1;
	private TextView tv_item2;
	private TextView tv_item3;
	PopupWindow popupWindow;
	int editWidth = 0;
	int searchWidth = 0;

	/**
	 * "-1" is the unrestricted value for the SelectActivity filters, and an empty string is the
	 * unrestricted value for the header filters; resetFlag restores these same defaults.
	 */
	String year = "-1";
	String city = Personal.Areid; // 地区
	String wage = "-1";
	String star = "-1";
	String state = ""; // 上岗状态
	String business = ""; // 工种
	String natives = ""; // 籍贯
	String age = ""; // 年龄

	/**
	 * Item indexes chosen on SelectActivity; they are sent back to it so it can preselect, and
	 * onTabActivityResult refreshes them.
	 */
	int yearItem = 0;
	int cityItem = 0;
	int wageItem = 0;
	int starItem = 0;

	private ViewGroup vGroup_condition;
	NoDataAdapter noAdapter = null;

	private int selectCondition = 0;// 初始值 0 上岗状态 条件 选择1 工种 选择2 籍贯 3

	// 年龄

	private int SucceedAre = 200; // 获取省或者市成功的标记
	private int SucceedClassify = 201; // 获取分类信息
	private ArrayList<AreaId> cityList = null; // 请求的城市列表
	/**
	 * The Gson TypeToken keeps the generic element type, so fromJson in handleAreaSucceed yields
	 * AreaId objects rather than plain maps.
	 */
	private Type areidType = new TypeToken<ArrayList<AreaId>>() {
	}.getType();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchnanny);
		// Dialogs are built on getParent(), the hosting tab activity (cast to TabHeadActivity in
		// back), and the handler always dismisses whatever dialog this field holds at that moment.
		dialog = new AlertDialog.Builder(getParent()).create();

		// 处理网络请求的结果
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {

				// Every message, whatever its code, falls through to the cleanup below.
				case NANNY_KEYINFOSUCCEED:
					String Jsondata = msg.getData().getString("Jsondata");
					handleSucceed(Jsondata);
					break;
				case NANNY_KEYINFOFSILURE:
					NannyToast.showToast(R.string.NetWorkFailure,
							SearchnannyActivity.this);
					// A failed load-more takes its page back, so the next one asks for it again.
					if (flag == 1) {
						page--;
					}
					break;
				default:
					break;
				}
				// Runs on success and failure alike, so the loading dialogs close, the XListView
				// header and footer stop, and Isrefreshing is cleared before the list is shown
				// again.
				NannyDialog.dimiss();
				dialog.dismiss();
				stopload();
				myxListView.setVisibility(View.VISIBLE);
				// Returning false lets the Handler's own handleMessage run as well, which does
				// nothing for a plain Handler built with a callback.
				return false;
			}
		});
		// InitView posts a delayed runnable on handler, so handler must already exist when it is
		// called.
		InitView();

	}

	// 加载对话框
	public void showDialog() {
		NannyDialog.Display(getParent(), dialog, "正在加载数据....");

	}

	// 处理请求成功的数据
	public void handleSucceed(String Jsondata) {
		HashMap<String, Object> map = MyGson.parsePersonCollect(Jsondata);
		// code 0 with a data key means rows came back; any other code, or a missing data key, goes
		// to the empty branch below.
		int code = (Integer) map.get("code");
		String s = (String) map.get("msg");
		if (code == 0 && map.containsKey("data")) {
			Personal.flag = 0;// 正常
			// A refresh (flag 0) replaces the rows, while a load-more (flag 1) appends the new
			// page after the existing ones.
			if (flag == 0) {
				list.clear();// 清空原始数据，刷新时进行
			}
			list.addAll((ArrayList<NannyInfo>) map.get("data"));
			ArrayList<NannyInfo> temp = (ArrayList<NannyInfo>) map.get("data");
			// Only the size of this page is passed on, so a full page of 20 keeps pull-to-load on
			// and a partial page turns it off.
			int loadcount = temp.size();
			isRemoveFoot(loadcount);
			adapter.notifyDataSetChanged();

			// notifyDataSetChanged does not swap out noAdapter, which is attached at start and
			// after an empty refresh, so adapter is attached again whenever the shown adapter
			// reports fewer than four rows.
			if (myxListView.getAdapter().getCount() < 4) {

				myxListView.setAdapter(adapter);
			}

		} else {
			// Only a refresh clears the list and shows the empty view; an empty load-more keeps
			// the rows already shown and just disables the footer.
			if (flag == 0) {
				list.clear();// 清空原始数据，刷新时进行
				myxListView.setAdapter(noAdapter);
				NannyToast.showToast("亲,没有找到你想要的结果哦！",
						SearchnannyActivity.this);// 没有搜到结果的显示
			}
			nohasfocus();
			isRemoveFoot(0);
		}

	}

	// 处理获取地区请求成功返回的结果
	public void handleAreaSucceed(String Jsondata) {
		// Fills cityList only when code is 0 and data is not the literal "[]"; any parse error is
		// printed and swallowed, so cityList keeps its previous value.
		JSONTokener jsonTokener = new JSONTokener(Jsondata);
		try {
			JSONObject object = (JSONObject) jsonTokener.nextValue();
			int code = object.getInt("code");
			String msg = object.getString("msg");
			String data = object.getString("data");
			if (code == 0) {
				if (!data.equals("[]")) {
					Gson myGson = new Gson();

					cityList = myGson.fromJson(data, areidType);
					Personal.cflag = 0;

				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	// 初始化view等
	public void InitView() {
		edt_search = (EditText) findViewById(R.id.edt_searchnanny);
		imgV_back = (ImageView) findViewById(R.id.imgV_searchnanny_titleb);
		imgB_select = (TextView) findViewById(R.id.imgB_searchnanny_select);
		myOnclickListener = new MyOnclickListener();
		imgV_back.setOnClickListener(myOnclickListener);
		imgB_select.setOnClickListener(myOnclickListener);
		myxListView = (XListView) findViewById(R.id.xlist_searchnanny);

		// ListView添加adapter
		list = new ArrayList<NannyInfo>();
		// A separate noAdapter with a pull-to-refresh hint is shown until the first successful
		// result.
		adapter = new NannyInfoAdapter(this, list);
		myItemonClickListener = new MyItemonClickListener();
		noAdapter = new NoDataAdapter(this, "下　拉　可　刷　新");
		myxListView.setAdapter(noAdapter);

		// ListView 设置监听器
		myxListView.setOnItemClickListener(myItemonClickListener);
		myxListView.setXListViewListener(this);
		// Load-more starts off and is only enabled by isRemoveFoot after a full page arrives.
		myxListView.setPullLoadEnable(false);
		imgB_search = (Button) findViewById(R.id.imgB_searchnanny);
		imgB_search.setOnClickListener(myOnclickListener);
		

		// Returning false lets the EditText still take focus and place the cursor after the box is
		// shrunk to make room for the search button.
		edt_search.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				hasfocus();
				return false;
			}
		});

		// The widths are read 50 ms later because views report a measured width of 0 until layout
		// has run; until then hasfocus and nohasfocus use 0.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				editWidth = edt_search.getMeasuredWidth();
				searchWidth = imgB_search.getMeasuredWidth();

			}
		}, 50);

		tv_item0 = (TextView) findViewById(R.id.tv_nanny_item0);
		tv_item1 = (TextView) findViewById(R.id.tv_nanny_item1);
		tv_item2 = (TextView) findViewById(R.id.tv_nanny_item2);
		tv_item3 = (TextView) findViewById(R.id.tv_nanny_item3);
		vGroup_condition = (ViewGroup) findViewById(R.id.lin_searchnanny_condition);
		tv_item0.setText("状态");
		tv_item1.setText("工种");
		tv_item2.setText("籍贯");
		tv_item3.setText("年龄");

		tv_item0.setOnClickListener(myOnclickListener);
		tv_item1.setOnClickListener(myOnclickListener);
		tv_item2.setOnClickListener(myOnclickListener);
		tv_item3.setOnClickListener(myOnclickListener);

	}

	public void hasfocus() {

		ViewGroup.LayoutParams layoutParams = edt_search.getLayoutParams();

		// For example, editWidth 600 and searchWidth 120 give 600 - 120 - 10 = 470, leaving room
		// for the button plus a 10-pixel gap.
		layoutParams.width = editWidth - searchWidth - 10;
		edt_search.setLayoutParams(layoutParams);
		imgB_search.setVisibility(View.VISIBLE);
	}

	public void nohasfocus() {

		ViewGroup.LayoutParams layoutParams = edt_search.getLayoutParams();

		// Restores the width measured in InitView and hides the button again, which happens on
		// pause and after an empty search.
		layoutParams.width = editWidth;
		edt_search.setLayoutParams(layoutParams);
		imgB_search.setVisibility(View.INVISIBLE);
	}

	// 根据地区码发送请求 获取地区名
	public void requestInfo() {
		// Sends a GET to Area/getRegions with no parameters; the result comes back through handler
		// with SucceedAre as its success code.
		AllResponse response = new AllResponse(handler, SucceedAre, 44);
		RequestParams params = new RequestParams();
		response.get("Area/getRegions", params);

	}

	public List<String> statusOptions() {

		// Index 0 of every options list is the unrestricted choice, which selectCondition maps to
		// an empty filter.
		list0 = new ArrayList<String>();

		list0.add("不限");
		list0.add("在岗");
		list0.add("空闲");

		return list0;
	}

	public List<String> businessOptions() {

		list1 = new ArrayList<String>();
		list1.add("不限");
		list1.add("钟点工");
		list1.add("保姆");
		list1.add("月嫂");
		list1.add("育婴");
		list1.add("早教");
		list1.add("养老");
		list1.add("其他");

		return list1;
	}

	public List<String> nativeOptions() {

		list2 = new ArrayList<String>();

		list2.add("不限");
		list2.add("广东");
		list2.add("广西");
		list2.add("湖南");
		list2.add("四川");
		list2.add("江西");
		list2.add("贵州");
		list2.add("云南");
		list2.add("福建");
		list2.add("其他");
		return list2;
	}
	public List<String> ageOptions() {

		list3 = new ArrayList<String>();

		list3.add("不限");
		list3.add("18-30");
		list3.add("31-40");
		list3.add("41-50");
		list3.add("50以上");
		list3.add("其他");

		return list3;
	}

	public List<String> hourWorkerOptions() {

		list4 = new ArrayList<String>();

		list4.add("不限");
		list4.add("早上钟点");
		list4.add("下午钟点");
		list4.add("全天钟点");

		return list4;
	}

	/**
	 * i indexes the list last shown for selectCondition, so the matching options method must have
	 * run first to fill list0 to list3. Index 0 clears the filter and restores the header label.
	 */
	public void selectCondition(int i) {
		// A new non-cancelable dialog replaces the field, so the handler cleanup closes this
		// search dialog.
		dialog = new AlertDialog.Builder(getParent()).create();
		dialog.setCancelable(false);
		if (selectCondition == 0) {
			if (i == 0) {
				state = "";
				tv_item0.setText("状态");
			} else {
				// The status filter sends the option index rather than its text; for example,
				// picking the third entry sends "2" as work_status.
				state = "" + i;
				tv_item0.setText(list0.get(i));
			}

			NannyPopurWindow.dimiss();
			NannyDialog.Display(getParent(), dialog, "正在搜索....");
			refersh();

			// 这里进行状态的网络请求
		} else if (selectCondition == 1) {
			if (i == 0) {
				business = "";
			} else {

				business = list1.get(i);
			}
			// Picking the hourly job type opens a second popup instead of searching, and that
			// popup sets business and the label itself.
			if (business.equals("钟点工")) {
				showHourWorker();
			} else {
				if (i == 0) {
					tv_item1.setText("工种");
				} else {
					tv_item1.setText(list1.get(i));
				}
				NannyPopurWindow.dimiss();
				NannyDialog.Display(getParent(), dialog, "正在搜索....");
				refersh();
				// 这里进行其他工种的网络请求
			}
		} else if (selectCondition == 2) {
			if (i == 0) {
				natives = "";
				tv_item2.setText("籍贯");
			} else {

				natives = list2.get(i);
				tv_item2.setText(list2.get(i));
			}
			NannyPopurWindow.dimiss();
			NannyDialog.Display(getParent(), dialog, "正在搜索....");
			refersh();
			// 这里进行籍贯的网络请求
		} else if (selectCondition == 3) {
			if (i == 0) {
				age = "";
				tv_item3.setText("年龄");
			} else {
				// Like status, age is sent as an index string; RequestNannyInfo puts it under
				// nurseage, while year goes under age.
				age = "" + i;
				tv_item3.setText(list3.get(i));
			}
			NannyPopurWindow.dimiss();
			NannyDialog.Display(getParent(), dialog, "正在搜索....");
			refersh();
			// 这里进行年龄的网络请求
		}
		
		
		


	}

	public void showHourWorker() {
		// The popup takes a third of the screen width; for example, a 1080-pixel display gives
		// 360.
		int width = getWindowManager().getDefaultDisplay().getWidth() / 3;
		View view = LayoutInflater.from(this).inflate(
				R.layout.list_nanny_condition, null);
		popupWindow = new PopupWindow(view, width,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		ListView list = (ListView) view.findViewById(R.id.list_nannycondition);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The first entry stands for any hourly work and sends a shorter business value,
				// while the other entries send their own text.
				if (position == 0) {
					business = "钟点"; // 不限
					tv_item1.setText("钟点工");
				} else {
					business = hourWorkerOptions().get(position);
					tv_item1.setText(business);
				}
				
				refersh();
				NannyPopurWindow.dimiss();
				popupWindow.dismiss();
			}
		});
		list.setAdapter(new ArrayAdapter<String>(SearchnannyActivity.this,
				R.layout.tv_item, hourWorkerOptions()));
		popupWindow.setAnimationStyle(R.style.LeftAnim);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set so that, together with setOutsideTouchable, a touch outside
		// the popup closes it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(tv_item2, 0,
				ScreenUtils.dip2px(SearchnannyActivity.this, 31));

	}

	// 请求保姆信息
	public void RequestNannyInfo() {
		// The keyword is always read fresh from the box, so text typed before a refresh or
		// load-more is included in it.
		keyword = edt_search.getText().toString();

		AllResponse response = new AllResponse(handler, NANNY_KEYINFOSUCCEED, NANNY_KEYINFOFSILURE);
		RequestParams params = new RequestParams();
		params.put("keyword", keyword);
		params.put("page", String.valueOf(page));
		params.put("limit", String.valueOf(limit));
		// Filters map to differently named parameters: age goes as nurseage, year as age, wage as
		// salary and state as work_status.
		params.put("nurseage", age);
		params.put("salary", wage);
		params.put("star", star);
		params.put("work_status", state);
		params.put("business", business);
		params.put("age", year);
		params.put("natives", natives);
		params.put("city", city);
		response.get("Nurse/searchKeyword", params);
		System.out.println("select---" + params);

	}

	public void refersh() {
		// page is reset before the request because RequestNannyInfo reads it while building the
		// parameters.
		if (!Isrefreshing) {
			page = 1;
			RequestNannyInfo();
			Isrefreshing = true;
			flag = 0;
		}

	}

	public void loadMore() {
		if (!Isrefreshing) {
			// page is advanced before the request, and the failure branch in the handler steps it
			// back.
			page++;
			RequestNannyInfo();
			Isrefreshing = true;
			flag = 1;
		}

	}

	public void stopload() {

		// The guard makes the XListView stop calls and the refresh-time update happen only when a
		// request was actually started.
		if (Isrefreshing) {
			myxListView.stopRefresh();
			myxListView.stopLoadMore();
			myxListView.setRefreshTime(Common.getDate());
			Isrefreshing = false;
		}
	}

	// 如果返回数据小于limit就隐藏上拉加载更多的脚布局
	public void isRemoveFoot(int datacount) {
		// With limit 20, a page of 20 keeps pull-to-load on and a page of 7 turns it off.
		if (datacount < limit) {
			myxListView.setPullLoadEnable(false);
		} else {
			myxListView.setPullLoadEnable(true);
		}
	}

	@Override
	public void onRefresh() {
		refersh();
	}

	@Override
	public void onLoadMore() {
		loadMore();

	}

	class MyOnclickListener implements View.OnClickListener {
		int id = 0;

		@Override
		public void onClick(View v) {

			id = v.getId();

			switch (id) {
			case R.id.imgV_searchnanny_titleb:
				back();

				break;
			case R.id.imgB_searchnanny_select:
				Intent intent = new Intent(SearchnannyActivity.this,
						SelectActivity.class);
				// The current item indexes go to SelectActivity, whose result is delivered back
				// through onTabActivityResult with result code 2.
				intent.putExtra("cityItem", cityItem);
				intent.putExtra("yearItem", yearItem);
				intent.putExtra("starItem", starItem);
				intent.putExtra("wageItem", wageItem);
				getParent().startActivityForResult(intent, 2);
				break;
			case R.id.imgB_searchnanny:
				// 这里先隐藏输入法
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the soft keyboard using the window token of the view that currently has
				// focus.
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

				// A keyword search drops the SelectActivity filters but keeps the header filters
				// state, business, natives and age.
				year = "-1";
				city = Personal.Areid; // 地区
				wage = "-1";
				star = "-1";
				keyword = edt_search.getText().toString();
				if (keyword == null) {
					keyword = "";
				}
				flag = 0;
				page = 1;
				Personal.flag = 1;
				// Sends the request directly rather than through refersh, so it goes out even when
				// Isrefreshing is already true.
				RequestNannyInfo();
				Isrefreshing = true;
				dialog = new AlertDialog.Builder(getParent()).create();
				NannyDialog.Display(getParent(), dialog, "正在搜索....");
				break;
				
			case R.id.tv_nanny_item0:
				selectCondition = 0;
				NannyPopurWindow.show(SearchnannyActivity.this, tv_item0,
						statusOptions());
				break;

			case R.id.tv_nanny_item1:
				selectCondition = 1;
				NannyPopurWindow.show(SearchnannyActivity.this, tv_item1,
						businessOptions());
				break;

			case R.id.tv_nanny_item2:
				selectCondition = 2;
				NannyPopurWindow.show(SearchnannyActivity.this, tv_item2,
						nativeOptions());
				break;

			case R.id.tv_nanny_item3:
				selectCondition = 3;
				NannyPopurWindow.show(SearchnannyActivity.this, tv_item3,
						ageOptions());
				break;

			default:
				break;
			}

		}

	}

	// Item点击事件
	class MyItemonClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			NannyInfo temp = null;

			// Position 0 is not a data row, so positions are shifted by one to index list; the
			// chosen id is handed over through the static Personal.ID.
			if (position > 0) {
				temp = list.get(position - 1);
				Personal.ID = temp.getId();
				System.out.println(Personal.ID);
				startActivityForResult(new Intent(SearchnannyActivity.this,
						NannyDetailsActivity.class), 2); // 请求码为 2

			}

		}

	}
	// 返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if(keyCode == KeyEvent.KEYCODE_BACK){
			back();
		}
		// Returning true consumes every key, not only back, so none reach the default handling.
		return true;
	}

	// 返回键的处理
	public void back() {

		// Switches the parent tab host to its first tab, then clears the search state and
		// refreshes so the list is in its default state next time.
		TabHeadActivity pr = (TabHeadActivity) getParent();
		pr.mTabHost.setCurrentTab(0);
		resetFlag();
		edt_search.setText("");
		NannyPopurWindow.dimiss();
		tv_item1.setText("工种");
		tv_item2.setText("籍贯");
		tv_item3.setText("年龄");
		refersh();
	}

	// 恢复默认设置 在activity回到前台时进行 以及返回键都需要恢复
	public void resetFlag() {

		// state and the header labels are left as they are; back resets the labels for job type,
		// native place and age itself.
		year = "-1";
		city = Personal.Areid; // 地区
		wage = "-1";
		star = "-1";
		yearItem = 0;
		cityItem = 0;
		wageItem = 0;
		starItem = 0;
		business = "";
		natives = "";
		age = "";

	}

	@Override
	protected void onPause() {
		super.onPause();
		nohasfocus();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Personal.flag stays 1 after a keyword search until a successful response clears it, so
		// returning to this tab after an empty search resets the filters and reloads.
		if (Personal.flag == 1) { // Personal.flag == 1 表示当前搜索框出现过值
									// 为了方便进行返回默认值
									// 如果为0表示从select页面进行搜索
			resetFlag();
			keyword = "";
			city = Personal.Areid; // 地区
			showDialog();
			refersh();
			Personal.flag = 0;
			edt_search.setText("");
			yearItem = 0;
			cityItem = 0;
			wageItem = 0;
			starItem = 0;
		}
		System.out.println("ONResume");
	}

	private TextView imgB_select;

	@Override
	public void onTabActivityResult(int requestCode, int resultCode,
			Intent data) {

		// Result code 2 carries the SelectActivity filters; the keyword is cleared so the refresh
		// uses those filters alone.
		if (resultCode == 2) {

			edt_search.setText("");
			keyword = "";
			year = data.getStringExtra("year");
			city = data.getStringExtra("city");
			wage = data.getStringExtra("wage");
			star = data.getStringExtra("star");
			cityItem = data.getIntExtra("cityItem", 0);
			yearItem = data.getIntExtra("yearItem", 0);
			starItem = data.getIntExtra("starItem", 0);
			wageItem = data.getIntExtra("wageItem", 0);
			System.out.println(year + city + wage + star);
			showDialog();
			refersh();
		}
		System.out.println("onResult");
	}

}
