/*
 * Shows a filter screen with four grids: experience years, area, wage and star rating. It returns
 * the chosen filter values and the chosen grid positions to the caller. Earlier positions come
 * back in through the launching intent. The area grid is filled from the list cached in City when
 * Personal.cflag is 0; otherwise requestInfo asks the server for "Area/getRegions", and the
 * handler passes the JSON reply to handleSucceed, which fills and caches that list. The handler
 * must exist before requestInfo runs, and InitView must run before any reply arrives because it
 * creates lists2 and adp2.
 */
package com.evmerix.nanny.head;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evmerix.bean.AllResponse;
import cn.evmerix.common.AreaId;
import cn.evmerix.common.Personal;
import cn.evmerix.nanny.R;
import cn.evmerix.nanny.data.City;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 筛选
 */
public class SelectActivity extends Activity {

	private MyGridView gidV1, gidV2, gidV3, gidV4;

	private TextView btn_finish = null;
	private ImageView imgV_back = null;
	private LayoutInflater inflater = null;
	private MyClickListener myClickListener = null;

	/**
	 * Query values sent back on finish; "-1" means no limit, and the city falls back to
	 * Personal.Areid when no specific area is chosen.
	 */
	private String choice_year = "-1", choice_city = Personal.Areid,
			choice_wage = "-1", choice_evla = "-1";

	private Handler handler = null;

	private ArrayList<String> lists1 = null, lists3 = null, lists4 = null;
	private ArrayList<AreaId> lists2 = null;
	private ArrayList<AreaId> cityList = null;

	/**
	 * Message what value that the handler accepts; requestInfo passes the same field to
	 * AllResponse.
	 */
	private int Succeed = 55;

	int yearItem = 0, cityItem = 0, wageItem = 0, starItem = 0;

	Myadpter adp1, adp3, adp4;
	MyAreAdpter adp2;
	Gson myGson = new Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select);
		Init_Map();
		// Only messages whose what equals Succeed are handled, and their JSON is read from the
		// "Jsondata" bundle key.
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == Succeed) {
					String Jsondata = msg.getData().getString("Jsondata");
					handleSucceed(Jsondata);
				}

				return false;
			}
		});
		InitView();

		requestInfo();

	}

	/**
	 * Pairs the name list with the id list by index into maps; the id string must split into at
	 * least as many entries as the names, or the loop throws ArrayIndexOutOfBoundsException.
	 */
	public void Init_Map() {
		String chengshis = "广州,深圳,珠海,汕头,韶关,惠州,河源,梅州,汕尾,东莞,中山,江门,佛山,阳江,湛江,茂名,肇庆,清远,潮州,揭阳 ,云浮";
		String chengshiId = "424,524,562,500,513,455,448,483,508,437,561,461,442,531,542,475,552,491,437,469,536";

		String[] chengshi_array = chengshis.split("\\,");
		String[] shiqu_array = chengshiId.split("\\,");

		for (int i = 0; i < chengshi_array.length; i++) {
			maps.put(chengshi_array[i], shiqu_array[i]);
		}

	}

	/**
	 * Expects an object with code, msg and data, where data is the JSON text of an AreaId array;
	 * bad JSON, a non-object top level or a missing key is only printed, leaving the area grid
	 * with just its first placeholder entry.
	 */
	public void handleSucceed(String Jsondata) {
		JSONTokener jsonTokener = new JSONTokener(Jsondata);
		try {
			JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
			int code = jsonObject.getInt("code");
			String msg = jsonObject.getString("msg");
			String data = jsonObject.getString("data");
			// An empty array "[]" is skipped, so the cache and the cflag flag stay unchanged and
			// the next opening requests again.
			if (code == 0 && !data.equals("[]")) {
				cityList = myGson.fromJson(data, areidType);
				City.setCityList(cityList);
				lists2.addAll(cityList);

				adp2.notifyDataSetChanged();
				// Once cflag is 0, later openings take the areas from City.getCityList() and
				// requestInfo sends no request.
				Personal.cflag = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The four positions from the intent are restored both as highlights and as query values, so
	 * reopening the screen shows the previous choices.
	 */
	public void InitView() {
		Intent it = getIntent();
		cityItem = it.getIntExtra("cityItem", 0);
		yearItem = it.getIntExtra("yearItem", 0);
		starItem = it.getIntExtra("starItem", 0);
		wageItem = it.getIntExtra("wageItem", 0);

		gidV1 = (MyGridView) findViewById(R.id.gidV1);
		gidV2 = (MyGridView) findViewById(R.id.gidV2);
		gidV3 = (MyGridView) findViewById(R.id.gidV3);
		gidV4 = (MyGridView) findViewById(R.id.gidV4);

		btn_finish = (TextView) findViewById(R.id.btn_select_finish);
		imgV_back = (ImageView) findViewById(R.id.imgV_select_back);

		inflater = LayoutInflater.from(this);
		myClickListener = new MyClickListener();

		btn_finish.setOnClickListener(myClickListener);
		imgV_back.setOnClickListener(myClickListener);

		lists1 = new ArrayList<String>();
		cityList = new ArrayList<AreaId>();
		lists2 = new ArrayList<AreaId>();
		// Position 0 of the area grid is a placeholder named years[0] ("不限"), so each area from
		// the server sits one position higher than in cityList.
		lists2.add(new AreaId());
		lists2.get(0).setName(years[0]);

		if (Personal.cflag == 0) {
			lists2.addAll(City.getCityList());
		}

		lists3 = new ArrayList<String>();
		lists4 = new ArrayList<String>();

		for (int i = 0; i < years.length; i++) {
			lists1.add(years[i]);
		}

		for (int i = 0; i < wages.length; i++) {
			lists3.add(wages[i]);
		}
		for (int i = 0; i < evaluates.length; i++) {
			lists4.add(evaluates[i]);
		}
		adp1 = new Myadpter(lists1);
		adp2 = new MyAreAdpter();
		adp3 = new Myadpter(lists3);
		adp4 = new Myadpter(lists4);

		gidV1.setAdapter(adp1);
		gidV2.setAdapter(adp2);
		gidV3.setAdapter(adp3);
		gidV4.setAdapter(adp4);

		adp1.setSeclection(yearItem);
		adp2.setSeclection(cityItem);
		adp3.setSeclection(wageItem);
		adp4.setSeclection(starItem);

		gidV1.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gidV2.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gidV3.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gidV4.setSelector(new ColorDrawable(Color.TRANSPARENT));

		gidV1.setOnItemClickListener(new MyOnItemClickListener(1, adp1));
		gidV2.setOnItemClickListener(new MyAreOnItemClickListener());
		gidV3.setOnItemClickListener(new MyOnItemClickListener(3, adp3));
		gidV4.setOnItemClickListener(new MyOnItemClickListener(4, adp4));

		// Position 0 means "不限" and maps to "-1"; any other position is sent as its own number,
		// e.g. wageItem 3 gives "3".
		if (yearItem == 0) {
			choice_year = "-1";
		} else
			choice_year = yearItem + "";
		if (wageItem == 0) {
			choice_wage = "-1";
		} else
			choice_wage = wageItem + "";
		if (starItem == 0) {
			choice_evla = "-1";
		} else
			choice_evla = starItem + "";
		if (cityItem != 0) {
			choice_city = lists2.get(cityItem).getId(); // 地区ID
		} else
			choice_city = Personal.Areid;
	}

	/**
	 * The request is made only while areas are not cached (cflag 1); the reply comes back through
	 * handler.
	 */
	public void requestInfo() {

		if (Personal.cflag == 1) {
			AllResponse allResponse = new AllResponse(handler, Succeed, 44);
			RequestParams params = new RequestParams();
			params.put("id", Personal.Areid);
			allResponse.get("Area/getRegions", params);
		}

	}

	class MyHolder {
		TextView tv = null;
	}

	/**
	 * Adapter for the plain string grids; getItem and getItemId are not used for lookups, so they
	 * return null and 0.
	 */
	class Myadpter extends BaseAdapter {

		ArrayList<String> lists = null;
		/**
		 * Highlighted position; -1 highlights nothing until setSeclection is called.
		 */
		private int clickTemp = -1;

		public Myadpter(ArrayList<String> lists) {
			this.lists = lists;
		}

		public void setSeclection(int position) {
			clickTemp = position;
		}

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View contain, ViewGroup parent) {
			MyHolder holder;
			if (contain == null) {
				holder = new MyHolder();

				contain = inflater.inflate(R.layout.grid_select, null);
				holder.tv = (TextView) contain.findViewById(R.id.tv_gid);
				contain.setTag(holder);
			} else {
				holder = (MyHolder) contain.getTag();
			}

			// Recycled views keep their MyHolder in the tag, so the text and colours must be reset
			// on every call, or a reused cell would keep an old highlight.
			holder.tv.setText("" + lists.get(position));
			if (clickTemp == position) {
				contain.setBackgroundResource(R.drawable.select_radg_bg);
				holder.tv.setTextColor(Color.WHITE);
			} else {
				contain.setBackgroundColor(Color.TRANSPARENT);

				holder.tv.setTextColor(Color.rgb(109, 109, 109));
			}
			return contain;
		}
	}

	/**
	 * Same as Myadpter but reads names from lists2, which handleSucceed can grow after creation,
	 * so getCount follows those additions once notifyDataSetChanged runs.
	 */
	class MyAreAdpter extends BaseAdapter {

		private int clickTemp = -1;

		public void setSeclection(int position) {
			clickTemp = position;
		}

		@Override
		public int getCount() {
			return lists2.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View contain, ViewGroup parent) {
			MyHolder holder;
			if (contain == null) {
				holder = new MyHolder();

				contain = inflater.inflate(R.layout.grid_select, null);
				holder.tv = (TextView) contain.findViewById(R.id.tv_gid);
				contain.setTag(holder);
			} else {
				holder = (MyHolder) contain.getTag();
			}

			holder.tv.setText("" + lists2.get(position).getName());
			if (clickTemp == position) {
				contain.setBackgroundResource(R.drawable.select_radg_bg);
				holder.tv.setTextColor(Color.WHITE);
			} else {
				contain.setBackgroundColor(Color.TRANSPARENT);

				holder.tv.setTextColor(Color.rgb(254, 242, 192));
			}
			return contain;
		}
	}

	/**
	 * One listener class serves grids 1, 3 and 4; which picks the fields to update, and grid 2
	 * uses its own listener.
	 */
	class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		int which = 0;
		Myadpter baseAdapter = null;

		public MyOnItemClickListener(int which, Myadpter baseAdapter) {
			this.baseAdapter = baseAdapter;
			this.which = which;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			baseAdapter.setSeclection(position);
			baseAdapter.notifyDataSetChanged();
			switch (which) {
			case 1:
				// The raw position is stored first so it can be restored later; only the query
				// value turns 0 into "-1", e.g. tapping "1年以下" sets yearItem 1 and choice_year
				// "1".
				yearItem = position;
				if (position == 0)
					position = -1;
				choice_year = position + "";
				break;
			case 3:
				wageItem = position;
				if (position == 0)
					position = -1;
				choice_wage = position + "";
				break;
			case 4:
				starItem = position;
				if (position == 0)
					position = -1;
				choice_evla = position + "";
				break;

			}

		}
	}

	class MyAreOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			adp2.setSeclection(position);
			adp2.notifyDataSetChanged();
			// The placeholder at position 0 has no id set, so for that position the value is
			// overwritten with Personal.Areid.
			choice_city = lists2.get(position).getId();
			cityItem = position;
			if (position == 0)
				choice_city = Personal.Areid;

		}

	}

	class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == imgV_back.getId()) {
				finish();
			} else if (id == btn_finish.getId()) {
				// Passes both the query values and the grid positions, so the caller can hand the
				// positions back on the next launch; result code 2 identifies this reply.
				Intent intent = new Intent(SelectActivity.this,
						SearchnannyActivity.class);
				intent.putExtra("year", choice_year);
				intent.putExtra("city", choice_city);
				intent.putExtra("wage", choice_wage);
				intent.putExtra("star", choice_evla);
				intent.putExtra("cityItem", cityItem);
				intent.putExtra("yearItem", yearItem);
				intent.putExtra("starItem", starItem);
				intent.putExtra("wageItem", wageItem);
				SelectActivity.this.setResult(2, intent);
				finish();
			}

		}
	}

	/**
	 * Array order defines the positions, so position i of the first grid is sent as the value i.
	 */
	public final String[] years = { "不限", "1年以下", "1-2年", "2-3年", "3-4年", "5-10年",
			"10年以上" };

	public final String[] citys = { "不限", "海珠区", "天河区", "白云区" };
	public final String[] wages = { "不限", "1000以下", "1000-2000", "2000-3000",
			"3000-4000", "4000-5000", "5000以上" };

	public final String[] evaluates = { "不限", "1颗星", "2颗星", "3颗星", "4颗星",
			"5颗星" };

	/**
	 * Filled by Init_Map with city name to id string.
	 */
	public HashMap<String, String> maps = new HashMap<>();

	public final String chengshis = "广州,深圳,珠海,汕头,韶关,惠州,河源,梅州,汕尾,东莞,中山,江门,佛山,阳江,湛江,茂名,肇庆,清远,潮州,揭阳 ,云浮";

	public final String chengshiId = "424,524,562,500,513,455,448,483,508,437,561,461,442,531,542,475,552,491,437,469,536";

	/**
	 * Gson needs this captured generic type to build an ArrayList of AreaId rather than a list of
	 * untyped maps.
	 */
	private Type areidType = new TypeToken<ArrayList<AreaId>>() {
	}.getType();

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

}
