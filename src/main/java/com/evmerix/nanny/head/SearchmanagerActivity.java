/*
 * Shows a paged list of managers, filtered by a search keyword and a province, city and area
 * picker, inside a parent tab activity. Each network call goes through AllResponse with this
 * activity's handler and two message codes, so each reply arrives as a message whose what field
 * picks the parsing method. refersh, loadMore and the search button set page and flag, then call
 * RequestManagerInfo. handleSucceed replaces the rows or appends to them according to flag, and
 * stopload clears Isrefreshing so the next request can start. The picker state in currentHandle,
 * provinceId, cityId and areaId is shared by the click listener, the level loader and onClickItem,
 * and choosing a province or city resets the levels below it.
 */
package com.evmerix.nanny.head;

import static cn.evmerix.nanny.data.Mydata.MANAGER_INFOFAILURE;
import static cn.evmerix.nanny.data.Mydata.MANAGER_INFOSUCCEED;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evmerix.adapter.ManagerInfoAdapter;
import cn.evmerix.adapter.NoDataAdapter;
import cn.evmerix.bean.AllResponse;
import cn.evmerix.bean.MyGson;
import cn.evmerix.bean.StringUtils;
import cn.evmerix.common.AreaId;
import cn.evmerix.common.Common;
import cn.evmerix.common.ManagerInfo;
import cn.evmerix.common.ManagerPopurWindow;
import cn.evmerix.common.NannyDialog;
import cn.evmerix.common.NannyToast;
import cn.evmerix.common.Personal;
import cn.evmerix.nanny.ManagerDetailsActivity;
import cn.evmerix.nanny.R;

import com.evmerix.nanny.XListview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own XListView listener: a pull-down calls refersh and a pull-up calls loadMore.
 */
public class SearchmanagerActivity extends Activity implements XListView.IXListViewListener
{
	private XListView myxListView = null;
	private ImageView imgV_back = null;
	private MyOnclickListener myOnclickListener = null;
	private ArrayList<ManagerInfo> list = null;
	private ManagerInfoAdapter adapter = null;

	private Handler handler = null;
	/**
	 * limit is the page size sent to the server and also the threshold isRemoveFoot uses to judge
	 * whether another page may exist; page counts from 1.
	 */
	private int limit = 20, page = 1;
	private int flag = 0;// 0 刷新/搜索 1 加载更多
	private String keyword = "";
	private AlertDialog dialog = null;
	/**
	 * Guards against overlapping list requests: refersh and loadMore do nothing while it is true,
	 * and only stopload or the search button change it.
	 */
	private boolean Isrefreshing = false;
	private RelativeLayout head1 = null;
	private Button imgB_search = null;

	private LinearLayout head2 = null;
	private TextView tv_count = null;
	private ImageButton imgB_head2 = null;
	/**
	 * Set only by the search button; while it is true, handleSucceed shows the server's msg in
	 * tv_count and reveals both headers. onResume, back and the close button reset it.
	 */
	private boolean ischange = false;
	private EditText edt_search;
	// 三级联动城市
	private TextView tv_province, tv_city, tv_area;
	private ArrayList<AreaId> provinces, citys, areas;
	private ManagerPopurWindow popurWindow;
	/**
	 * Filled by the task that InitView posts with a 50 ms delay; until that task runs, both widths
	 * are 0.
	 */
	int editWidth = 0, searchWidth = 0;
	String city = Personal.Areid;
	NoDataAdapter noAdapter = null;
	/**
	 * Holds the picker level that the popup list currently belongs to. requestCityInfo and the
	 * picker clicks set it, and onClickItem reads it to know which list a position indexes.
	 */
	private int currentHandle = 0;
	/**
	 * Private message codes for the handler; as switch labels they must differ from
	 * MANAGER_INFOSUCCEED and MANAGER_INFOFAILURE.
	 */
	private final int handleAreaInfoSucceed = 53;
	private final int handleProvinceInfoSucceed = 54;
	private final int handleCityInfoSucceed = 55;
	private final int handleCityInfoFailure = 56;
	private final int handleLocationId = 57;
	/**
	 * An empty string means no choice at that level; the ids go into the search request as they
	 * are.
	 */
	private String provinceId = "", cityId = "", areaId = "";
	private Boolean handleCurrentLocationId = false;// 判断当前位置是否已经请求

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchmanager);
		// Network replies come back through this handler: the manager list, the picker levels and
		// the location-id lookup.
		handler = new Handler(new Handler.Callback()
		{
			public boolean handleMessage(Message msg)
			{
				try
				{
					String jsonData;
					switch (msg.what)
					{
						case handleAreaInfoSucceed:
						case handleProvinceInfoSucceed:
						case handleCityInfoSucceed:
							jsonData = msg.getData().getString("Jsondata");
							handleCityInfo(jsonData, msg.what);
							break;
						case handleLocationId:
							jsonData = msg.getData().getString("Jsondata");
							handleLocationId(jsonData);
							break;
						
						case MANAGER_INFOSUCCEED: // 成功返回
							jsonData = msg.getData().getString("Jsondata");
							handleSucceed(jsonData);
							// handleSucceed has already placed the new rows before the dialog and
							// the pull indicators are stopped.
							dialog.dismiss();
							stopload();
							myxListView.setVisibility(View.VISIBLE);
							break;
						case MANAGER_INFOFAILURE: // 失败返回
							NannyToast.showToast(R.string.NetWorkFailure, SearchmanagerActivity.this);
							// Only a refresh or search clears the rows. A failed load-more keeps
							// the rows already shown and takes its page back, so the next
							// load-more asks for that page again.
							if (flag == 0)
							{
								list.clear();
								myxListView.setAdapter(noAdapter);
							}
							else
							{
								page--;
							}
							dialog.dismiss();
							stopload();
							myxListView.setVisibility(View.VISIBLE);
							break;
					}
				}
				catch (Exception e)
				{
				}
				// Returning false passes the message on to the Handler's own handleMessage, which
				// is not overridden here.
				return false;
			}
		});
		InitView();
	}

	public void InitView()
	{
		edt_search = (EditText) this.findViewById(R.id.edt_searchmanager);
		imgV_back = (ImageView) this.findViewById(R.id.imgV_searchmanager_titleb);
		myOnclickListener = new MyOnclickListener();
		imgV_back.setOnClickListener(myOnclickListener);

		myxListView = (XListView) findViewById(R.id.xlist_searchmanager);
		list = new ArrayList<ManagerInfo>();
		adapter = new ManagerInfoAdapter(SearchmanagerActivity.this, list);
		// Placeholder adapter, shown before the first load and after an empty or failed refresh.
		noAdapter = new NoDataAdapter(SearchmanagerActivity.this, "下\u3000拉\u3000可\u3000刷\u3000新");
		myxListView.setAdapter(noAdapter);
		myxListView.setXListViewListener(this);
		// Load-more stays off until a page returns at least limit rows.
		myxListView.setPullLoadEnable(false);
		myxListView.setOnItemClickListener(new MyOnItemClickListener());

		head1 = (RelativeLayout) this.findViewById(R.id.rel_head11);
		head2 = (LinearLayout) this.findViewById(R.id.rel_head22);
		imgB_search = (Button) this.findViewById(R.id.imgB_searchmanager);
		imgB_search.setOnClickListener(myOnclickListener);

		imgB_head2 = (ImageButton) this.findViewById(R.id.imgB_head22_xx);
		imgB_head2.setOnClickListener(myOnclickListener);

		tv_count = (TextView) this.findViewById(R.id.tv_searchmanager_count);
		edt_search.setOnTouchListener(new View.OnTouchListener()
		{

			public boolean onTouch(View v, MotionEvent event)
			{
				// Touching the field narrows it and shows the search button; returning false lets
				// the EditText still handle the touch.
				hasfocus();
				return false;
			}
		});

		// 等待布局测量完成后记录输入框和搜索按钮宽度
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				editWidth = edt_search.getMeasuredWidth();
				searchWidth = imgB_search.getMeasuredWidth();
			}
		}, 50);

		// 三级联动
		tv_province = (TextView) this.findViewById(R.id.tv_manager_province);
		tv_city = (TextView) this.findViewById(R.id.tv_manager_city);
		tv_area = (TextView) this.findViewById(R.id.tv_manager_area);

		tv_province.setText(Personal.PROVINCE);
		tv_city.setText(Personal.CITY);
		tv_area.setText(Personal.AREA);
		
		tv_province.setOnClickListener(myOnclickListener);
		tv_city.setOnClickListener(myOnclickListener);
		tv_area.setOnClickListener(myOnclickListener);

		provinces = new ArrayList<AreaId>();
		citys = new ArrayList<AreaId>();
		areas = new ArrayList<AreaId>();
		popurWindow = new ManagerPopurWindow();
		// Loads the top-level province list up front so that the first tap on the province label
		// has options.
		requestCityInfo("0", "0");
	}

	public void hasfocus()
	{
		ViewGroup.LayoutParams layoutParams = edt_search.getLayoutParams();
		// Example: a 300 px field and a 60 px button give 230, which leaves 10 px of space next to
		// the button that is now visible.
		layoutParams.width = editWidth - searchWidth - 10;
		edt_search.setLayoutParams(layoutParams);
		imgB_search.setVisibility(View.VISIBLE);
	}

	public void nohasfocus()
	{
		ViewGroup.LayoutParams layoutParams = edt_search.getLayoutParams();
		layoutParams.width = editWidth;
		edt_search.setLayoutParams(layoutParams);
		imgB_search.setVisibility(View.INVISIBLE);
	}

	//请求获取保姆列表
	public void RequestManagerInfo()
	{
		// The two codes tell AllResponse which message to send to the handler on success and which
		// on failure.
		AllResponse response = new AllResponse(handler, MANAGER_INFOSUCCEED, MANAGER_INFOFAILURE);
		RequestParams params = new RequestParams();
		params.put("keyword", keyword);
		params.put("area", Personal.Areid);
		params.put("page", String.valueOf(page));
		params.put("limit", String.valueOf(limit));
		params.put("province", provinceId);//省
		params.put("city", cityId);//城市
		params.put("area", areaId);//区域
		response.get("Manager/searchKeyword", params);
	}

	//处理转换获取保姆数据
	public void handleSucceed(String jsonData)
	{
		// A missing code or msg keeps -1 and "", so such a reply falls into the empty-result
		// branch.
		HashMap<String, Object> map = MyGson.parseManagerInfo(jsonData, 0);
		int code = -1;
		String msg = "";
		if (map.get("code") != null)
			code = (Integer) map.get("code");
		if (map.get("msg") != null)
			msg = (String) map.get("msg");
		if (code == 0 && map.containsKey("data"))
		{// 刷新
			if (flag == 0)
				list.clear();
			list.addAll((ArrayList<ManagerInfo>) map.get("data"));
			// loadcount is the size of this page only, which is what isRemoveFoot needs to see
			// whether the server filled the page.
			int loadcount = ((ArrayList<ManagerInfo>) map.get("data")).size();
			isRemoveFoot(loadcount);
			adapter.notifyDataSetChanged();
			// Setting the adapter again also replaces the placeholder after an earlier empty
			// result.
			myxListView.setAdapter(adapter);
			// Scrolls to the first new row. With 20 rows shown and 20 more loaded, the list holds
			// 40 and the selection goes to 20; on a refresh it goes to 0.
			myxListView.setSelection(list.size() - loadcount);
		}
		else
		{
			// Reached when code is not 0 or data is missing. A load-more keeps its rows here but
			// still turns load-more off.
			if (flag == 0)
			{
				list.clear();
				myxListView.setAdapter(noAdapter);
				NannyToast.showToast("亲,没有找到你想要的结果哦！", SearchmanagerActivity.this);
			}
			nohasfocus();
			isRemoveFoot(0);
		}
		if (ischange)
		{
			tv_count.setText(msg);
			head1.setVisibility(View.VISIBLE);
			head2.setVisibility(View.VISIBLE);
		}
		
	}

	// 请求城市区域信息======================================================================
	public void requestCityInfo(String id, String type)
	{
		// Maps the type to a message code: "0" for provinces, "1" for the cities of id, "2" for
		// the areas of id. Any other type leaves currentHandle as it was.
		if (type.equals("0"))
		{
			currentHandle = handleProvinceInfoSucceed;
		}
		else if (type.equals("1"))
		{
			currentHandle = handleCityInfoSucceed;
		}
		else if (type.equals("2"))
		{
			currentHandle = handleAreaInfoSucceed;
		}
		AllResponse response = new AllResponse(handler, currentHandle, handleCityInfoFailure);
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("type", type);
		response.get("Area/getAreaPart", params);
	}

	// 填充数据
	public void handleCityInfo(String jsonData, int succeed)
	{
		JSONObject object = null;
		try
		{
			// A parse failure leaves object null, so the method ends with the lists unchanged.
			object = new JSONObject(jsonData);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		if (object != null)
		{
			String code = object.optString("code");
			if (code.equals("0"))
			{
				JSONObject data = object.optJSONObject("data");
				String info = "";
				// The reply's data object holds the list under a key named for the level, chosen
				// here from the message code.
				if (succeed == handleProvinceInfoSucceed)
				{
					info = data.optString("province");
				}
				else if (succeed == handleCityInfoSucceed)
				{
					info = data.optString("city");
				}
				else if (succeed == handleAreaInfoSucceed)
				{
					info = data.optString("area");
				}
				Gson mGson = new Gson();
				// An empty info string makes Gson return null, so the lists stay as they were.
				ArrayList<AreaId> cityInfos = mGson.fromJson(info, new TypeToken<ArrayList<AreaId>>()
				{
				}.getType());

				if (cityInfos != null)
					if (succeed == handleProvinceInfoSucceed)
					{
						// The first row, with an empty id, stands for no choice; picking it sets
						// that level's id back to "" in onClickItem.
						AreaId city = new AreaId();
						city.setId("");
						city.setName("选择省份");
						cityInfos.add(0, city);
						provinces.clear();
						provinces.addAll(cityInfos);
						// The popup shows whichever level's list was loaded last.
						popurWindow.refreshListView(provinces);

					}
					else if (succeed == handleCityInfoSucceed)
					{
						AreaId city = new AreaId();
						city.setId("");
						city.setName("选择城市");
						cityInfos.add(0, city);
						citys.clear();
						citys.addAll(cityInfos);
						popurWindow.refreshListView(citys);
					}
					else if (succeed == handleAreaInfoSucceed)
					{
						AreaId city = new AreaId();
						city.setId("");
						city.setName("选择区域");
						cityInfos.add(0, city);
						areas.clear();
						areas.addAll(cityInfos);
						popurWindow.refreshListView(areas);
					}

			}
		}
	}
	//请求获取地址的省份城市id
	public void requestLocationId(){
		
		// With a stored province id, the labels and ids come from Personal and the list reloads at
		// once. Otherwise the server turns the names into ids first, and handleLocationId runs the
		// refresh.
		if(StringUtils.isEmpty(Personal.PROVINCEID)){
			AllResponse response = new AllResponse(handler, handleLocationId, handleCityInfoFailure);
			RequestParams params = new RequestParams();
			
			params.put("province", Personal.PROVINCE);
			params.put("city", Personal.CITY);
			params.put("area", Personal.AREA);
			response.post("Area/getLocationId", params);
		}else{
			tv_province.setText(Personal.PROVINCE);
			tv_city.setText(Personal.CITY);
			tv_area.setText("选择区域");
			
			provinceId = Personal.PROVINCEID;
			// The city id is taken from Personal.Areid and the area is left unchosen.
			cityId = Personal.Areid;
			areaId = "";
			refersh();
		}
	
	}
	//处理返回的当前城市,省份，地区信息
	public void handleLocationId(String jsonData)
	{
		System.out.println("getlocationId=" + jsonData);
		JSONObject object = null;
		try
		{
			object = new JSONObject(jsonData);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		if (object != null)
		{
			String code = object.optString("code");
			if (code.equals("0"))
			{
				JSONObject data = object.optJSONObject("data");
				String provinceInfo = data.optString("province");
				String cityInfo = data.optString("city");
				String areaInfo = data.optString("area");
				Gson mGson = new Gson();
				ArrayList<AreaId> privinceList = mGson.fromJson(provinceInfo, new TypeToken<ArrayList<AreaId>>()
				{
				}.getType());
				
				ArrayList<AreaId> cityList = mGson.fromJson(cityInfo, new TypeToken<ArrayList<AreaId>>()
				{
				}.getType());
				
				ArrayList<AreaId> areaList = mGson.fromJson(areaInfo, new TypeToken<ArrayList<AreaId>>()
				{
				}.getType());
				//获取省份ID
				if(privinceList != null && !privinceList.isEmpty()){
					provinceId = privinceList.get(0).getId();
					handleCurrentLocationId = true;
				}
				//获取城市ID
				if(cityList != null && !cityList.isEmpty()){
					
					cityId = cityList.get(0).getId();
				}
				//获取区域ID
				if(areaList != null && !areaList.isEmpty()){
				
					areaId = areaList.get(0).getId();
				}
			}
		}
		// Runs even when parsing fails or the code is not 0, so the list still loads with whatever
		// ids are set.
		refersh();
	}

	//点击省,城市,区域选择后的反应
	public void onClickItem(int position)
	{
		// position indexes the list for the level in currentHandle; choosing the item that is
		// already selected does nothing.
		if (currentHandle == handleProvinceInfoSucceed)
		{// 省
			if (!provinceId.equals(provinces.get(position).getId()))
			{
				tv_province.setText(provinces.get(position).getName());
				provinceId = provinces.get(position).getId();
				// Requests the new province's cities, then clears the lower levels so that old
				// city and area ids aren't sent with the new province.
				requestCityInfo(provinceId, "1");

				citys.clear();
				tv_city.setText("选择城市");
				cityId = "";

				areas.clear();
				tv_area.setText("选择区域");
				areaId = "";
				refreshByArea();
			}
		}
		else if (currentHandle == handleCityInfoSucceed)
		{// 地级市
			if (!cityId.equals(citys.get(position).getId()))
			{
				tv_city.setText(citys.get(position).getName());
				cityId = citys.get(position).getId();
				areas.clear();
				// Asks for the new city's areas; the area choice is cleared so the search is
				// narrowed only to the city.
				requestCityInfo(cityId, "2");
				// 加入下级城市

				tv_area.setText("选择区域");
				areaId = "";
				refreshByArea();
			}

		}
		else if (currentHandle == handleAreaInfoSucceed)
		{// 区域
			if (!areaId.equals(areas.get(position).getId()))
			{
				tv_area.setText(areas.get(position).getName());
				areaId = areas.get(position).getId();
				refreshByArea();
			}
		}

	}

	//刷新保姆列表
	public void refreshByArea()
	{
		// The dialog is built on the parent activity, since this one runs inside a tab host; the
		// success or failure branch of the handler dismisses it.
		dialog = new AlertDialog.Builder(getParent()).create();
		NannyDialog.Display(getParent(), dialog, "正在搜索....");
		refersh();
	}
	public void refersh()
	{
		// While a request is in flight this is a no-op, so page and flag keep matching that
		// request's reply.
		if (Isrefreshing == false)
		{
			page = 1;
			RequestManagerInfo();
			Isrefreshing = true;
			flag = 0;
		}
	}

	public void loadMore()
	{
		if (Isrefreshing == false)
		{
			// page is raised before the request is made; a failed load-more lowers it again in the
			// handler.
			page++;
			RequestManagerInfo();
			Isrefreshing = true;
			flag = 1;
		}
	}

	public void stopload()
	{
		if (Isrefreshing == true)
		{
			// Both indicators are stopped, whichever gesture started the request, and the refresh
			// time label is set from Common.getDate().
			myxListView.stopRefresh();
			myxListView.stopLoadMore();
			myxListView.setRefreshTime(Common.getDate());
			Isrefreshing = false;
		}
	}

	public void isRemoveFoot(int count)
	{
		// A short page means the server has no more rows: with limit 20, a page of 12 rows turns
		// load-more off and a page of 20 turns it on.
		if (count < limit)
		{
			myxListView.setPullLoadEnable(false);
		}
		else
		{
			myxListView.setPullLoadEnable(true);
		}
	}
	
	//保姆点击事件
	class MyOnItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// position is shifted down by one, so row 0 is never read as a manager.
			if (list.size() > 0)
			{
				Personal.MID = list.get(position - 1).getId();
				// The chosen id is handed over through Personal.MID, and the parent starts the
				// details screen with request code 1.
				getParent().startActivityForResult(new Intent(SearchmanagerActivity.this, ManagerDetailsActivity.class), 1);
			}

		}
	}
	
	//xlistview下拉动作
	@Override
	public void onRefresh()
	{
		refersh();
	}

	//xlistview加载更多
	@Override
	public void onLoadMore()
	{
		loadMore();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		nohasfocus();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		ischange = false;
		// Personal.mflag is set to 1 by a search. On return, the screen resets to a fresh list for
		// the current location and clears the keyword.
		if (Personal.mflag == 1)
		{
			head2.setVisibility(View.GONE);
			head1.setVisibility(View.VISIBLE);
			edt_search.setText("");
			Personal.mflag = 0;
			keyword = "";
			requestLocationId();
			dialog = new AlertDialog.Builder(getParent()).create();
			NannyDialog.Display(getParent(), dialog, "正在加载数据....");
		}
		else if(!handleCurrentLocationId){
			tv_province.setText(Personal.PROVINCE);
			tv_city.setText(Personal.CITY);
			tv_area.setText(Personal.AREA);
			requestLocationId();
		}
		
	}

	class MyOnclickListener implements View.OnClickListener
	{
		int id = 0;

		@Override
		public void onClick(View v)
		{
			id = v.getId();
			switch (id)
			{
				case R.id.imgV_searchmanager_titleb:
					TabHeadActivity parent = (TabHeadActivity) getParent();
					// Switches the parent's tab host back to its first tab, then resets the
					// headers and the search text.
					TabHeadActivity.mTabHost.setCurrentTab(0);
					head2.setVisibility(View.GONE);
					head1.setVisibility(View.VISIBLE);
					edt_search.setText("");
					ischange = false;
					break;
				case R.id.imgB_searchmanager:
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					// The keyword is kept in a field so that later refreshes and load-more pages
					// repeat the same search.
					keyword = edt_search.getText().toString();
					if (keyword == null)
						keyword = "";
					dialog = new AlertDialog.Builder(getParent()).create();
					NannyDialog.Display(getParent(), dialog, "正在搜索....");
					flag = 0;
					page = 1;
					// Setting Personal.mflag makes the next onResume reset the screen to the
					// location-based list.
					Personal.mflag = 1;
					ischange = true;
					RequestManagerInfo();
					Isrefreshing = true;
					break;
					//三级联动
				case R.id.tv_manager_province:
					// If provinces haven't loaded yet, the popup opens with an empty list, and
					// handleCityInfo passes the reply to the popup when it arrives.
					if (provinces.isEmpty())
					{
						requestCityInfo("0", "0");
					}
					currentHandle = handleProvinceInfoSucceed;
					popurWindow.show(SearchmanagerActivity.this, tv_province, provinces);

					break;
				case R.id.tv_manager_city:
					// The city picker needs a chosen province; a province label that still holds
					// the placeholder word counts as unset.
					if (provinces.isEmpty() || tv_province.getText().toString().contains("选择"))
					{
						NannyToast.showToast("请先选择省份", SearchmanagerActivity.this);
					}
					else
					{
						currentHandle = handleCityInfoSucceed;
						popurWindow.show(SearchmanagerActivity.this, tv_city, citys);
						if (citys.isEmpty())
						{
							requestCityInfo(provinceId, "1");
						}
					}
					break;
				case R.id.tv_manager_area:
					// The area picker needs a chosen city, with the same placeholder check applied
					// to the city label.
					if (citys.isEmpty() || tv_city.getText().toString().contains("选择"))
					{
						NannyToast.showToast("请先选择城市", SearchmanagerActivity.this);
					}
					else
					{
						currentHandle = handleAreaInfoSucceed;
						popurWindow.show(SearchmanagerActivity.this, tv_area, areas);
						if (areas.isEmpty())
						{
							requestCityInfo(cityId, "2");
						}
					}
					break;
				//三级联动结束
				case R.id.imgB_head22_xx:
					head2.setVisibility(View.GONE);
					head1.setVisibility(View.VISIBLE);
					ischange = false;
					nohasfocus();
					break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back switches to the first tab instead of closing the activity; returning true consumes
		// every key, back included.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			TabHeadActivity parent = (TabHeadActivity) getParent();
			TabHeadActivity.mTabHost.setCurrentTab(0);
			head2.setVisibility(View.GONE);
			head1.setVisibility(View.VISIBLE);
			edt_search.setText("");
			ischange = false;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

	}
}
