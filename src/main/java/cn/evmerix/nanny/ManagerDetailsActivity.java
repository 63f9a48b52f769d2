/*
 * Shows one service center's details and the paged list of its nannies, both requested for the id
 * in Personal.MID. requestHttp sends the detail request and the first list page together. Each
 * AllResponse is given the shared Handler and a success and a failure what code, and handleMessage
 * routes the results to the handle methods. A successful detail fills the header views and shows
 * the body. List results replace or extend nannylists depending on flag, and a footer view works
 * as a load-more button that stays visible only after a full page. isFreshing keeps at most one
 * list request in flight.
 */
package cn.evmerix.nanny;

import static cn.evmerix.nanny.data.Mydata.MANAGER_DETAILSFAILURE;
import static cn.evmerix.nanny.data.Mydata.MANAGER_DETAILSSUCCEED;
import static cn.evmerix.nanny.data.Mydata.MANAGWR_HASNANNYFAILURE;
import static cn.evmerix.nanny.data.Mydata.MANAGWR_HASNANNYSUCCEED;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evmerix.adapter.NannyDetailPagerAdapter;
import cn.evmerix.adapter.NannyInfoAdapter;
import cn.evmerix.bean.AllResponse;
import cn.evmerix.bean.DrawStars;
import cn.evmerix.bean.MyGson;
import cn.evmerix.common.ImageLoad;
import cn.evmerix.common.ManagerInfo;
import cn.evmerix.common.NannyDialog;
import cn.evmerix.common.NannyInfo;
import cn.evmerix.common.NannyToast;
import cn.evmerix.common.Personal;

import com.evmerix.nanny.XListview.MListView;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 月嫂中心详情
 * 
 */
public class ManagerDetailsActivity extends Activity {
	/** 标题栏的控件 */
	private ImageView imgB_back;
	private TextView tv_name, btn_constact, imgB_call, tv_do, tv_sourse, tv_wages,
			tv_service, tv_introduce, tv_hascount;
	private ImageView imgV_photo;
	private ViewGroup starGroup;
	private ManagerInfo managerInfo;
	private ViewGroup body, viewG_Pager;
	private ViewPager viewP_ad;
	private ArrayList<NannyInfo> nannylists;
	private MyOnClicklistener myOnClicklistener;
	private NannyInfoAdapter myAdapter;
	private MListView myxListView;
	private View footView;
	private Handler handler;
	/**
	 * limit is both the page size sent to the server and the count that marks a full page; page
	 * counts from 1.
	 */
	private int limit = 10, page = 1;
	/**
	 * True while a list request is in flight; refreshNanny and loadMoreNanny do nothing until
	 * loadfinish clears it.
	 */
	private boolean isFreshing = false;
	private View mProgressBar;
	private TextView mHintView;
	/**
	 * 0 when the pending list request replaces the list (refresh), 1 when it appends to it (load
	 * more).
	 */
	private int flag = 0;
	private AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manager_details);
		// Only the detail results dismiss the loading dialog.
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Every result carries its body under the "Jsondata" key.
				String Jsondata = msg.getData().getString("Jsondata");
				switch (msg.what) {
				case MANAGER_DETAILSSUCCEED:
					handleDetailsSucceed(Jsondata);
					break;
				case MANAGWR_HASNANNYSUCCEED:
					handleNannySucceed(Jsondata);
					break;
				case MANAGER_DETAILSFAILURE:
					handleFailure(Jsondata);
					dialog.dismiss();
					break;
				case MANAGWR_HASNANNYFAILURE:
					// The failed page is given back, so tapping the footer asks for it again.
					page--;
					loadfinish();
					// limit + 1 is more than limit, so isRemoveFoot leaves the footer visible.
					isRemoveFoot(limit + 1);
				default:
					break;
				}
				return false;
			}
		});
		// Created before requestHttp, so the handler always has a dialog to dismiss.
		dialog = new AlertDialog.Builder(this).create();
		NannyDialog.Display(this, dialog, "正在加载数据........");
		InitView();
		requestHttp();
	}

	public void handleFailure(String Jsondata) {
		NannyToast.showToast(R.string.NetWorkFailure, ManagerDetailsActivity.this);
	}

	public void handleDetailsSucceed(String Jsondata) {
		// A code of 0 together with a "data" entry counts as success; any other reply toasts the
		// server's msg.
		HashMap<String, Object> map = MyGson.parseManagerInfo(Jsondata, 1);
		int code = (Integer) map.get("code");
		String msg = (String) map.get("msg");
		if (code == 0 && map.containsKey("data")) {
			/** 获取数据实列 */
			managerInfo = (ManagerInfo) map.get("data");
			InstanceManagerInfo();
			body.setVisibility(View.VISIBLE);
			imgB_call.setVisibility(View.VISIBLE);
		} else {
			NannyToast.showToast(msg, ManagerDetailsActivity.this);
		}
		// Dismissed on both branches, so the loading dialog never stays up after a detail reply.
		dialog.dismiss();
	}

	public void handleNannySucceed(String Jsondata) {
		HashMap<String, Object> map = MyGson.parsePersonCollect(Jsondata);
		int code = (Integer) map.get("code");
		String msg = (String) map.get("msg");
		// count stays 0 on an error code or a reply without data, which hides the footer.
		int count = 0;
		if (code == 0) {
			if (map.containsKey("data")) {
				// A refresh drops the old rows before the new page is added; a load-more keeps
				// them.
				if (flag == 0) {
					nannylists.clear();
				}
				// With limit 10, a reply of 10 items keeps the footer visible and a reply of 7
				// hides it.
				count = ((ArrayList<NannyInfo>) map.get("data")).size();
				nannylists.addAll((ArrayList<NannyInfo>) map.get("data"));
				myAdapter.notifyDataSetChanged();
			}
		}
		loadfinish();
		isRemoveFoot(count);
	}

	/*** 初始化加载界面 */
	public void InitView() {
		/*** 标题栏的控件 */
		imgB_back = (ImageView) this
				.findViewById(R.id.imgV_managerdetails_titleb);
		imgB_call = (TextView) this
				.findViewById(R.id.imgB_managerdetails_call);
		/** 详情页的控件 */
		imgV_photo = (ImageView) this
				.findViewById(R.id.imgV_managerdetails_photo);
		tv_name = (TextView) this.findViewById(R.id.tv_managerdetails_name);
		tv_do = (TextView) this
				.findViewById(R.id.tv_managerdetails_do);
		starGroup = (ViewGroup) this.findViewById(R.id.lin_managerdetails_star);
		tv_sourse = (TextView) this
				.findViewById(R.id.tv_managerdetails_sourse);
		tv_wages = (TextView) this.findViewById(R.id.tv_managerdetails_wage);
		tv_service = (TextView) this
				.findViewById(R.id.tv_managerdetails_service);
		tv_introduce = (TextView) this
				.findViewById(R.id.tv_managerdetails_introduce);
		tv_hascount = (TextView) this
				.findViewById(R.id.tv_managerdetails_hascount);
		body = (ViewGroup) findViewById(R.id.rel_managerdetails_body);
		myxListView = (MListView) findViewById(R.id.xlist_managerdetails_nanny);
		/** 按钮的监听事件 */
		myOnClicklistener = new MyOnClicklistener();
		imgB_back.setOnClickListener(myOnClicklistener);
		imgB_call.setOnClickListener(myOnClicklistener);
		nannylists = new ArrayList<>();
		myAdapter = new NannyInfoAdapter(this, nannylists);
		// Inflated by hand and added as a list footer; it is both the load-more button and its
		// progress display.
		footView = LayoutInflater.from(this).inflate(
				R.layout.xlistview_footer, null);
		mProgressBar = footView.findViewById(R.id.xlistview_footer_progressbar);
		mHintView = (TextView) footView
				.findViewById(R.id.xlistview_footer_hint_textview);
		// Any touch on the footer requests the next page, not only a click. The several events of
		// one gesture are held off by isFreshing while the request is running.
		footView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				loadMoreNanny();
				return true;
			}
		});
		myxListView.addFooterView(footView);
		myxListView.setAdapter(myAdapter);
		myxListView.setOnItemClickListener(new MyOnItemClickListener());
		// Kept hidden until a full page arrives.
		footView.setVisibility(View.GONE);
		btn_constact=(TextView) findViewById(R.id.btn_nannydetails_constact);
		btn_constact.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("tel:5550100");   
			    Intent it = new Intent(Intent.ACTION_DIAL, uri);  
			    startActivity(it);  
				
			}
		});
		// The extras come from managerInfo, which is set only after a successful detail response.
		tv_service.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ManagerDetailsActivity.this, ManagerMapPlaceActivity.class);
				intent.putExtra("name", managerInfo.getName());
				intent.putExtra("service", managerInfo.getServicepoit());
				intent.putExtra("lat", managerInfo.getLatitude());
				intent.putExtra("lag", managerInfo.getLongitude());
				startActivity(intent);
			}
		});
		viewG_Pager = (ViewGroup) findViewById(R.id.rel_pager_ad);
		viewP_ad = (ViewPager) findViewById(R.id.viewpager_nannyDetail);
	}

	/** 月嫂中心信息 */
	public void InstanceManagerInfo() {
		// 获取头像
		ImageLoad.loadImage("" + managerInfo.getImg(), imgV_photo);
		/** 抬头 */
		tv_do.setText(managerInfo.getTitle());
		/** 显示名称 */
		tv_name.setText(managerInfo.getName());
		/** 画星星 */
		new DrawStars().draw(managerInfo.getStar(), starGroup,
				ManagerDetailsActivity.this);
		// The span from 0 to 3 colors the three-character label "电话:" black and leaves the number
		// after it as it is.
		SpannableString spanString = new SpannableString("电话:"
				+ managerInfo.getPhone());
		ForegroundColorSpan span = new ForegroundColorSpan(Color.BLACK);
		spanString.setSpan(span, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_sourse.setText(spanString);

		SpannableString spanString1 = new SpannableString("服务佣金:面议");
		ForegroundColorSpan span1 = new ForegroundColorSpan(Color.BLACK);
		// Indexes 0 to 5 cover the five-character label "服务佣金:".
		spanString1.setSpan(span1, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_wages.setText(spanString1);

		SpannableString spanString3 = new SpannableString("服务点位置:"
				+ managerInfo.getServicepoit());
		ForegroundColorSpan span3 = new ForegroundColorSpan(Color.BLUE);
		// The label "服务点位置:" has six characters, so the blue span covers only the address after
		// it.
		spanString3.setSpan(span3, 6, spanString3.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_service.setText(spanString3);
		tv_introduce.setText(managerInfo.getIntroduce());

		SpannableString spanString2 = new SpannableString("（"
				+ managerInfo.getNum() + "人）");
		ForegroundColorSpan span2 = new ForegroundColorSpan(Color.RED);
		// Colors only the number: for a count of 12 the text "（12人）" has length 5, so the span
		// runs from 1 to 3 and covers "12".
		spanString2.setSpan(span2, 1, spanString2.length() - 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_hascount.setText(spanString2);

		// The adapter is given the pager and the advert images; no reference to it is kept here.
		new NannyDetailPagerAdapter(this, viewP_ad,
				managerInfo.getAdvert_img());
	}

	public void requestHttp() {
		AllResponse response = new AllResponse(handler,
				MANAGER_DETAILSSUCCEED, MANAGER_DETAILSFAILURE);
		RequestParams params = new RequestParams();
		params.put("id", Personal.MID);
		response.get("Manager/detail", params);
		// The first list page is requested together with the details, without waiting for them.
		refreshNanny();
	}

	public void requestNanny() {
		AllResponse response = new AllResponse(handler,
				MANAGWR_HASNANNYSUCCEED, MANAGWR_HASNANNYFAILURE);
		RequestParams params = new RequestParams();
		params.put("id", Personal.MID);
		// page and limit are sent as strings.
		params.put("page", String.valueOf(page));
		params.put("limit", String.valueOf(limit));
		response.get("Manager/nurseList", params);
	}

	public void refreshNanny() {
		if (!isFreshing) {
			page = 1;
			flag = 0;
			requestNanny();
			isFreshing = true;
		}
	}

	public void loadMoreNanny() {
		if (!isFreshing) {
			page++;
			flag = 1;
			requestNanny();
			isFreshing = true;
			// Switches the footer to its loading text while the next page is fetched.
			setState(1);
		}
	}

	public void loadfinish() {
		isFreshing = false;
		// Only a load-more changed the footer text, so only a load-more sets it back to "查看更多".
		if (flag == 1) {
			setState(0);
		}
	}

	public void setState(int state) {
		mHintView.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.GONE);
		if (state == 1) {
			mProgressBar.setVisibility(View.VISIBLE);
			mHintView.setVisibility(View.VISIBLE);
			mHintView.setText("正在加载...");
		} else {
			mHintView.setVisibility(View.VISIBLE);
			mHintView.setText("查看更多");
		}
	}

	/**
	 * A page shorter than limit is taken as the last one, and the footer is hidden.
	 */
	public void isRemoveFoot(int count) {
		if (count < limit) {
			footView.setVisibility(View.GONE);
		} else {
			footView.setVisibility(View.VISIBLE);
		}
	}

	class MyOnClicklistener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == imgB_back.getId()) {
				finish();
			} else if (id == imgB_call.getId()) {
				// ACTION_DIAL opens the dialer with the center's number filled in, without placing
				// the call.
				Uri uri = Uri.parse("tel:" + managerInfo.getPhone());
				Intent it = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(it);
			}
		}

	}

	class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The chosen nanny's id is passed through the static Personal.ID, not an extra;
			// NannyDetailsActivity is started for a result with request code 1.
			Personal.ID = nannylists.get(position).getId();
			startActivityForResult(new Intent(ManagerDetailsActivity.this,
					NannyDetailsActivity.class), 1);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	    MobclickAgent.onResume(this);   
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
