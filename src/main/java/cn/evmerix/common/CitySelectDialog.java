/*
 * A full-screen dialog lists cities grouped under letter headers, with a side strip of '#' and A
 * to Z that scrolls the list to a letter. Construction inflates the layout, wires the list and the
 * strip, schedules the strip's build and loads cities, from the cached response when one exists or
 * else from the server. handleCityInfos rebuilds the shared infos list as a '#' header, the
 * located-city row, then for each letter with cities a header followed by those cities; the
 * adapter reads that same list. Picking a city writes it into Personal's static fields and closes
 * the dialog.
 */
package cn.evmerix.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.evmerix.adapter.DialogCityListAdapter;
import cn.evmerix.bean.ScreenUtils;
import cn.evmerix.bean.StringUtils;
import cn.evmerix.nanny.R;
import cn.evmerix.nanny.http.HttpClient;
import cn.evmerix.nanny.http.UserDao;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CitySelectDialog extends Dialog implements View.OnClickListener,AdapterView.OnItemClickListener {
	private Context mContext;
	private ListView mListView;
	private ProgressBar pBar;
	/**
	 * Backing list shared with the adapter: once data has loaded, index 0 is the '#' header and
	 * index 1 the located city, and code that reads index 1 relies on that layout.
	 */
	private ArrayList<CityInfo> infos;
	private DialogCityListAdapter adapter;
	private TextView tv_current;
	private ViewGroup viewG_citysFisrtNum;
	private ImageView imgV_close;
	/**
	 * Pixel height of one strip row, set by initAscaii; getSelection turns a touch's y into a
	 * strip row by dividing by it.
	 */
	private int rowHeight = 0;

	public CitySelectDialog(Context context,int theme) {
		super(context,theme);
		init(context);

	}

	public CitySelectDialog(Context context) {
		this(context,R.style.dialog_top_bottom);
	}

	/**
	 * Runs once per dialog and issues the first city load, so show() only loads again when that
	 * load left the list empty.
	 */
	public void init(Context context) {
		mContext = context;
		View contain = LayoutInflater.from(context).inflate(
				R.layout.dialog_city_select, null);
		setContentView(contain);
		// Sizes the window to the full screen height and the full width before it is shown.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.height = ScreenUtils.ScreenHeight(context);
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		onWindowAttributesChanged(lp);
		getWindow().setAttributes(lp);
		this.imgV_close=(ImageView) contain.findViewById(R.id.imgV_dialog_city_titleBack);
		imgV_close.setOnClickListener(this);
		mListView = (ListView) contain.findViewById(R.id.list_dialog_city);
		pBar = (ProgressBar) contain.findViewById(R.id.proG_dialog_city);
		tv_current=(TextView) contain.findViewById(R.id.tv_dialog_city_current);
		viewG_citysFisrtNum=(ViewGroup) contain.findViewById(R.id.lin_dialog_city_right);
		infos = new ArrayList<CityInfo>();
		adapter = new DialogCityListAdapter(context, infos);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		initAscaii();
		viewG_citysFisrtNum.setOnTouchListener(new MyOntouch());
		requestCityInfos();
	}

	@Override
	public void show() {
		super.show();
		// Empty means no successful load yet, so a new request is tried; otherwise only the
		// located-city row is refreshed, since Personal.CITYLocation may have changed after the
		// list was built.
		if(infos.isEmpty()){
			//暂无内容，需要请网络
			requestCityInfos();
		}else{
			//有定位数据，时刻都有，需要修改
			infos.get(1).setName(Personal.CITYLocation);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 
	 * 说明:显示progress
	 */
	public void showProgress(){
		pBar.setVisibility(View.VISIBLE);
	}
	/**
	 * 
	 * 说明:隐藏progress
	 */
	public void dimissProgress(){
		pBar.setVisibility(View.GONE);
	}
	/**
	 * 
	 * 说明:请求网络。加载城市
	 */
	public void requestCityInfos(){
		// Cached raw response; when present it is parsed at once, with no progress bar and no
		// network call.
		String data =UserDao.getCityInfos(mContext);
		if(StringUtils.isEmpty(data)){
			showProgress();
			RequestParams params = new RequestParams();
			HttpClient.get("Area/getCityList", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, String content) {
							// Parses and caches the body; a body whose code is not "0" leaves the
							// list and the cache unchanged.
							handleCityInfos(content);
							dimissProgress();
						}

						@Override
						public void onFailure(Throwable error, String content) {
							// A failure hides the progress bar, and says so while the network reports
							// available; show() asks again while the list is empty.
							dimissProgress();
							if (NetWrokUtils.isNetAvailable(mContext)) {
								NannyToast.showToast(R.string.NetWorkFailure, mContext);
							}
						}
					});
		}else{
			handleCityInfos(data);
		}
	}

	/**
	 * 
	 * 说明:处理服务器返回数据
	 * 
	 * @param data
	 */
	public void handleCityInfos(String data) {
		JSONObject all = null;
		try {
			// A parse failure leaves all null, so the method ends without touching the list.
			all = new JSONObject(data);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// The code must be the string "0"; a missing code reads as "-1" and is rejected.
		if (all != null && all.optString("code", "-1").equals("0")) {
			JSONObject object = all.optJSONObject("data");
			if (object != null) {
				// Clears the list and re-adds the two fixed rows before the letter groups are
				// appended.
				initInfos();
				Gson mGson = new Gson();
				String firstNum = "";
				String toBeJson = "";
				// Walks char codes 65 to 90, the letters A to Z, reading each letter's array from
				// data; a missing letter yields an empty string, which Gson parses to null, so
				// that letter gets no header.
				for (int i = 65; i < 91; i++) {
					firstNum = String.valueOf((char) i);
					toBeJson = object.optString(firstNum, "");
					ArrayList<CityInfo> citys = mGson
							.fromJson(toBeJson,
									new TypeToken<ArrayList<CityInfo>>() {
									}.getType());
					if (citys != null && !citys.isEmpty()) {
						infos.add(getHeadCityInfoByFirstNum(firstNum));
						for (CityInfo city : citys) {
							// Tags each city with its letter so getSelection can find the group by
							// firstNum.
							city.setFirstNum(firstNum);
						}
						infos.addAll(citys);
					}
				}
				// Caches only a response that passed the code check, so later loads skip the
				// network.
				UserDao.setCityInfos(mContext, data);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 
	 * 说明:初始化
	 */
	public void initInfos() {
		// Both fixed rows carry firstNum "#"; the header has type 1 and the located city type 0,
		// the type onItemClick accepts.
		CityInfo headInfo = getCityInfo("#", 1, "定位城市");
		CityInfo normalInfo = getCityInfo("#", 0,
				Personal.CITYLocation);
		infos.clear();
		infos.add(headInfo);
		infos.add(normalInfo);
	}

	public CityInfo getHeadCityInfoByFirstNum(String firstNum) {
		// Header rows use type 1 and show the letter itself as their name.
		return getCityInfo(firstNum, 1, firstNum);
	}

	public CityInfo getCityInfo(String firstNum, int type, String name) {
		CityInfo cInfo = new CityInfo();
		cInfo.setFirstNum(firstNum);
		cInfo.setType(type);
		cInfo.setName(name);
		return cInfo;
	}
	/**
	 * 
	 * 说明:初始化城市首字母
	 */
	public void initAscaii(){
		Handler handler=new Handler();
		// rowHeight stays 0 until this runs. getSelection divides a float by it, giving infinity,
		// which casts to Integer.MAX_VALUE, so touches before then match no branch.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Height left after the status bar and 40 dp, split into 29 rows. Example: 1240 px
				// gives rowHeight 1240/29 = 42 by integer division, and a text size of
				// (int)(42/1.4) = 30 px.
				int totalHeight=ScreenUtils.ScreenHeight(mContext)-ScreenUtils.statusBarHeight(mContext)-ScreenUtils.dip2px(mContext, 40.0F);
				rowHeight=totalHeight/29;
				System.out.println(rowHeight);
				// Builds 27 labels, '#' for 64 and then A to Z for 65 to 90, in the order
				// getSelection maps rows.
				for(int i=64;i<91;i++){
					String str="";
					if(i==64){
						str="#";
					}else{
						str=String.valueOf((char) i);
					}
					TextView tv=new TextView(mContext);
					LinearLayout.LayoutParams lParams=new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, rowHeight);
					tv.setLayoutParams(lParams);
					tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					tv.setTextColor(Color.rgb(116, 111, 103));
					AbsoluteSizeSpan a=new AbsoluteSizeSpan((int)(rowHeight/1.4));
					SpannableString ss = new SpannableString(str);
					ss.setSpan(a, 0,str.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					tv.setText(ss);
					// The labels take no clicks or focus, which leaves touches to the strip's own
					// listener.
					tv.setClickable(false);
					tv.setFocusable(false);
					tv.setFocusableInTouchMode(false);
					viewG_citysFisrtNum.addView(tv);
				}
			}
		}, 100);
	}
	/**
	 * 
	 * 说明:获得滑动触摸区域
	 */
	class MyOntouch implements View.OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Down and move both update the selection, so dragging along the strip keeps scrolling
			// the list.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				getSelection(event);
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				getSelection(event);
			}
			return false;
		}
		
	}

	public void getSelection(MotionEvent event) {
		// Example: rowHeight 42 and y 90 give index 2, so (char)(2+64) is 'B'; index 0 is '#', and
		// indexes of 27 and up, or below 0, match no branch.
		int index =(int) (event.getY()/rowHeight);
		if(index==0){
			showCurrentTextBySelect("#");
			setListViewSelect(0);
		}else if(index>=0&&index<27){
			String str="";
			str=""+(char)(index+64);
			showCurrentTextBySelect(str);
			for(int i=0;i<infos.size();i++){
				// The first match is that letter's header row, since handleCityInfos adds it
				// before its cities; a letter with no cities finds nothing and the list stays
				// where it is.
				if(infos.get(i).getFirstNum().equals(str)){
					setListViewSelect(i);
					break;
				}
			}
		}
	}
	/**
	 * 
	 * 说明:显示当前首字母提示文本
	 * @param str
	 */
	public void showCurrentTextBySelect(String str){
		tv_current.setText(str);
		Animation anim = AnimationUtils.loadAnimation(mContext,
				R.anim.zoom_enter);
		tv_current.startAnimation(anim);
	}
	/**
	 * 
	 * 说明:移动listview到指定位置
	 * @param position
	 */
	public void setListViewSelect(int position){
		mListView.setSelection(position);
		mListView.setSelected(true);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long id) {
		// Only type 0 rows, the real cities, can be picked; taps on headers do nothing.
		if(infos.get(position).getType()==0){
			// The located-city row holds only a name, so the same-named entry further down
			// supplies the id and province; with no match the located row itself is used.
			if(position==1){
				String str=infos.get(1).getName();
				for(int m=2;m<infos.size();m++){
					if(infos.get(m).getName().equals(str)){
						position=m;
						break;
					}
				}
			}
			// Writes the choice into Personal's static fields for other screens to read, then
			// closes the dialog.
			Personal.mflag = 1;
			Personal.flag = 1; // the nanny list reloads for this city when it shows next
			Personal.Areid = infos.get(position).getId();
			Personal.cflag = 1; // the filter page asks for this city's districts
			Personal.PROVINCE = infos.get(position).getProvince_name();
			Personal.CITY = infos.get(position).getName();
			Personal.CITYCurrent=infos.get(position).getName();
			Personal.PROVINCEID=infos.get(position).getProvince_id();
			dismiss();
		}

	}

	@Override
	public void onClick(View v) {
		// The close icon is the only view given this listener, and a tap on it closes the dialog.
		dismiss();

	}

}
