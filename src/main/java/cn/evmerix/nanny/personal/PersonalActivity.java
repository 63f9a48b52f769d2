/*
 * Runs a personal-centre screen inside a tab host: it shows the profile kept in SPHelper and a
 * three-page ViewPager listing collected nannies, the user's remarks and messages. Each list is
 * fetched by posting uid, key, page and limit through AllResponse. Every reply comes back to one
 * Handler as a message code, with the body under "Jsondata". Static Mydata flags decide whether
 * onResume reloads everything through InstanceView or only the lists marked stale. Tapping the
 * avatar opens an image picker through the parent activity; onTabActivityResult uploads the picked
 * file, and codes 55 and 66 report the result. A broadcast on `action` marks messages unread and
 * refetches the message list.
 */
package cn.evmerix.nanny.personal;

import static cn.evmerix.nanny.data.Mydata.COLLECT_SUCCEED;
import static cn.evmerix.nanny.data.Mydata.PERSONAL_FAILURE;
import static cn.evmerix.nanny.data.Mydata.REMARKLIST_SUCCEED;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrebex.dao.Dao;
import cn.evmerix.adapter.MessageUserAdapter;
import cn.evmerix.adapter.MyPagerAdapter;
import cn.evmerix.adapter.NannyInfoAdapter;
import cn.evmerix.adapter.NannyPerRemarkAdapter;
import cn.evmerix.adapter.NoDataAdapter;
import cn.evmerix.bean.AllResponse;
import cn.evmerix.bean.AlwaysMarqueeTextView;
import cn.evmerix.bean.MyGson;
import cn.evmerix.bean.OnTabActivityResultListener;
import cn.evmerix.common.Common;
import cn.evmerix.common.ImageLoad;
import cn.evmerix.common.Message;
import cn.evmerix.common.NannyDialog;
import cn.evmerix.common.NannyInfo;
import cn.evmerix.common.NannyPerRemark;
import cn.evmerix.common.NannyToast;
import cn.evmerix.common.Personal;
import cn.evmerix.common.SPHelper;
import cn.evmerix.nanny.MainActivity;
import cn.evmerix.nanny.NannyDetailsActivity;
import cn.evmerix.nanny.R;
import cn.evmerix.nanny.data.Mydata;

import com.evmerix.nanny.XListview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalActivity extends Activity implements
		OnTabActivityResultListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {
	/**
	 * Preferences wrapper; the uid and key read from it go into every request, and "img" holds the
	 * avatar address used for loading and cache eviction.
	 */
	SPHelper helper;
	private ViewPager viwP = null;
	private MybtnListener mybtnListener = null;
	private ArrayList<View> viwP_lists = null;
	private LayoutInflater inflater = null;
	private XListView collect_list = null;
	private XListView evalution_list = null;
	private XListView message_list = null;

	private NannyInfoAdapter nInfoAdapter = null;
	private NannyPerRemarkAdapter nEvalutionAdapter = null;
	private Handler handler = null;

	private TextView tv_tel;
	private TextView tv_location;
	private TextView btn_chongzhi;

	/**
	 * Page counters restart at 1 on a pull refresh and go up by one on load-more; each request
	 * sends its page and limit as strings.
	 */
	private int nannyPage = 1;
	private int nannyLimit = 300;
	private int remarkPage = 1;
	private int remarkLimit = 300;

	private MyPagerAdapter myPager_adapter = null;
	private ArrayList<NannyInfo> nannyLists = null;
	private ArrayList<NannyPerRemark> remarkLists = null;

	private ImageView imgV_head;
	private ImageView imgV_collect;
	private ImageView imgV_evalution;
	private ImageView imgV_message;

	private TextView tv_name;
	private View collet_view;
	private View evalution_view;
	private View message_view;
	private AlertDialog dialog = null;
	private TextView tv_chongzhi;
	private AlwaysMarqueeTextView tv_identify;

	/**
	 * While set, a pull refresh or load-more on that list is in flight and further pulls are
	 * ignored; resetXlistFlag clears it after the next handler message.
	 */
	public boolean refreshCollet = false;
	public boolean refreshRemark = false;

	/**
	 * 0 means the next reply replaces the list (first page), 1 means it is appended (load-more).
	 */
	private int collectFlag = 0;
	private int remarkFlag = 0;

	private BroadcastReceiver receiver;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycenter);
		helper = new SPHelper(this);
		// ISFIRSTLOGIN sends the first onResume through InstanceView; that path leaves the two
		// ISfresh flags set, so a later resume fetches both lists once more.
		Mydata.ISfreshCollect = true;
		Mydata.ISfreshRemark = true;
		Mydata.ISFIRSTLOGIN = true;
		Mydata.LOGINSUCCEED = true;

		// One handler serves every request: each AllResponse is built with a success and a failure
		// code, and the switch routes the reply by that code before the shared tail below runs.
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 150:
					System.out.println("设置成功");
					break;

				// 151 is the failure code of setDevice itself: the failure is said, not sent again.
				case 151:
					Failure();
					break;
				// Codes for the message-list request, declared as fields near the end of the
				// class.
				case handleSucceed:
					handleMessage1(msg.getData().getString("Jsondata"));
					break;
				case handleFailure:
					message_list.resetState();
					break;
				// Collect and remark replies share PERSONAL_FAILURE, so the failure toast does not
				// say which list failed.
				case COLLECT_SUCCEED:
					String Jsondata = msg.getData().getString("Jsondata");
					nannyinfoSucceed(Jsondata);
					break;
				case PERSONAL_FAILURE:
					Failure();
					break;
				case REMARKLIST_SUCCEED:
					String jsonString = msg.getData().getString("Jsondata");
					remarklistSucceed(jsonString);
					break;
				case 55:
					// A reply whose code is not 0 refuses the picture: that upload failed.
					if (!"0".equals(MyGson.parseRemark(msg.getData().getString("Jsondata")).get("code"))) {
						tv_upload.setText("上传失败");
						break;
					}
					tv_upload.setText("上传成功");
					// The address stays the same, so the loader would keep showing the old picture
					// from its caches (resuming after the pick already did): drop it and load again.
					MemoryCacheUtil.removeFromCache(helper.getValue("img"), ImageLoad.getImageLoader().getMemoryCache());
					DiscCacheUtil.removeFromCache(helper.getValue("img"), ImageLoad.getImageLoader().getDiscCache());
					ImageLoad.loadImage(helper.getValue("img"), imgV_head);
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							tv_upload.setVisibility(View.GONE);
						}
					}, 1000);
					break;
				case 66:
					tv_upload.setText("上传失败");
					break;
				default:
					break;
				}
				// Runs after every reply, whichever request sent it: it closes the loading dialog
				// made in InstanceView, undoes the 0.2 window dimming, ends any flagged pull state
				// and makes both lists visible. The first reply to arrive therefore closes the
				// dialog, even if other requests are still pending.
				dialog.dismiss();
				setAlphe(1.0f);
				resetXlistFlag();
				collect_list.setVisibility(View.VISIBLE);
				evalution_list.setVisibility(View.VISIBLE);
				return false;
			}

		});
		InitView();
		// On broadcast, records unread messages as "true", redraws the message icon for the
		// current selection, shows the message list as refreshing and refetches it.
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				Dao.saveUserMessage(context, "true");
				VisialeMessge(messgeVasible);
				message_list.setRereshing();
				refreshMessage();
			}
		};
		// Registered for the string held in `action`; onDestroy unregisters it.
		IntentFilter filter = new IntentFilter(action);
		PersonalActivity.this.registerReceiver(receiver, filter);
	}

	/**
	 * Shows the network-failure toast for setDevice failures (151) and for PERSONAL_FAILURE.
	 */
	public void Failure() {
		NannyToast.showToast(R.string.NetWorkFailure, PersonalActivity.this);
	}

	/**
	 * Posts the channel id from Dao, with uid and key, to User/setDevice. It is called once from
	 * InitView; a 150 reply only prints.
	 */
	public void setDevice() {
		RequestParams params = new RequestParams();
		params.put("key", helper.getValue("key"));
		params.put("uid", helper.getValue("uid"));
		params.put("device", Dao.getChanelId(PersonalActivity.this));
		System.out.println("设备号-----" + Dao.getChanelId(PersonalActivity.this));
		AllResponse response = new AllResponse(handler, 150, 151);
		response.post("User/setDevice", params);

	}

	/**
	 * With collectFlag 0, the list is cleared. If the reply has data, the real adapter is put back
	 * in place of any placeholder and loadcount takes the reply's size; with no data, the
	 * placeholder adapter is shown. With collectFlag 1, entries are appended and loadcount stays
	 * 0, so load-more is disabled after any append. Example: a refresh returning 300 items keeps
	 * load-more on, and 12 items turn it off. A non-zero code leaves the list as it is and turns
	 * load-more off.
	 */
	public void nannyinfoSucceed(String Jsondata) {

		HashMap<String, Object> map = MyGson.parsePersonCollect(Jsondata);
		// The casts need "code" to be an Integer and "data" an ArrayList in the parsed map.
		int code = (Integer) map.get("code");
		String s = (String) map.get("msg");
		int loadcount = 0;
		ArrayList<NannyInfo> nannyInfos = (ArrayList<NannyInfo>) map
				.get("data");
		if (code == 0) {
			if (collectFlag == 0 && map.containsKey("data")) {
				nannyLists.clear();
				loadcount = ((ArrayList<NannyInfo>) map.get("data")).size();
				collect_list.setAdapter(nInfoAdapter);
			} else if (collectFlag == 0 && !map.containsKey("data")) {
				nannyLists.clear();
				nannyInfos = new ArrayList<NannyInfo>();
				collect_list.setAdapter(new NoDataAdapter(PersonalActivity.this,
						"下　拉　可　刷　新"));
			}
			// nannyInfos is null when a load-more reply has no data key; the guard skips the
			// append in that case.
			if (nannyInfos != null) {
				nannyLists.addAll(nannyInfos);
			}
			nInfoAdapter.notifyDataSetChanged();
			isRemoveFoot(loadcount, collect_list);

		} else {
			isRemoveFoot(0, collect_list);
		}
	}

	/**
	 * Mirrors nannyinfoSucceed for the remark list, driven by remarkFlag and the remark adapter.
	 */
	public void remarklistSucceed(String Jsondata) {
		HashMap<String, Object> map = MyGson.parseMyEvalution(Jsondata);
		int code = (Integer) map.get("code");
		String s = (String) map.get("msg");
		ArrayList<NannyPerRemark> remarks = (ArrayList<NannyPerRemark>) map
				.get("data");
		int loadcount = 0;
		if (code == 0) {
			if (remarkFlag == 0 && map.containsKey("data")) {
				remarkLists.clear();
				loadcount = ((ArrayList<NannyPerRemark>) map.get("data"))
						.size();
				evalution_list.setAdapter(nEvalutionAdapter);
			} else if (remarkFlag == 0 && !map.containsKey("data")) {
				remarkLists.clear();
				remarks = new ArrayList<NannyPerRemark>();
				evalution_list.setAdapter(new NoDataAdapter(
						PersonalActivity.this, "下　拉　可　刷　新"));
			}
			if (remarks != null) {
				remarkLists.addAll(remarks);
			}
			nEvalutionAdapter.notifyDataSetChanged();
			isRemoveFoot(loadcount, evalution_list);
		} else {
			isRemoveFoot(0, evalution_list);
		}
	}

	/** 重置所有XLIST 的FLAG标志 **/
	public void resetXlistFlag() {
		// Both stopRefresh and stopLoadMore are called because the flag does not record which
		// gesture started the request; the refresh time is stamped on the list.
		if (refreshCollet) {
			collect_list.stopRefresh();
			collect_list.stopLoadMore();
			collect_list.setRefreshTime(Common.getDate());
			refreshCollet = false;
		}
		if (refreshRemark) {
			evalution_list.stopRefresh();
			evalution_list.stopLoadMore();
			evalution_list.setRefreshTime(Common.getDate());
			refreshRemark = false;
		}
	}

	/** 判断是否需要去掉foot **/
	public void isRemoveFoot(int count, XListView myxListView) {
		if (count < remarkLimit) {
			myxListView.setPullLoadEnable(false);
		} else {
			myxListView.setPullLoadEnable(true);
		}
	}

	/** 更新数据 **/
	public void refreshRemark() {

		AllResponse response = new AllResponse(handler, REMARKLIST_SUCCEED, PERSONAL_FAILURE);
		RequestParams params = new RequestParams();
		params.put("uid", helper.getValue("uid"));
		params.put("key", helper.getValue("key"));
		params.put("page", String.valueOf(remarkPage));
		params.put("limit", String.valueOf(remarkLimit));
		response.post("User/myEvaluate", params);
	}

	/**
	 * Posts to User/collectList; the reply goes to nannyinfoSucceed through COLLECT_SUCCEED.
	 */
	public void refreshCollect() {
		AllResponse response = new AllResponse(handler, COLLECT_SUCCEED, PERSONAL_FAILURE);
		RequestParams params = new RequestParams();
		params.put("uid", helper.getValue("uid"));
		params.put("key", helper.getValue("key"));
		params.put("page", String.valueOf(nannyPage));
		params.put("limit", String.valueOf(nannyLimit));
		response.post("User/collectList", params);
	}

	/**
	 * Parses the message reply. optInt gives 0 when "code" is absent, so that case counts as
	 * success. Page 1 replaces the list and later pages append to it. IsPullEnable gets the batch
	 * size and the limit of 10 to decide whether load-more stays on. The list's pull state is
	 * reset even when parsing fails or the code is non-zero.
	 */
	public void handleMessage1(String Jsonstring) {
		try {
			JSONObject object = new JSONObject(Jsonstring);
			int code = object.optInt("code");
			String data = object.optString("data");
			if (code == 0) {
				ArrayList<Message> lists = new Gson().fromJson(data,
						new TypeToken<ArrayList<Message>>() {
						}.getType());
				if (pagenum == 1) {
					infos.clear();
				}
				infos.addAll(lists);
				adapter.notifyDataSetChanged();
				message_list.IsPullEnable(lists.size(), limit);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		message_list.resetState();
		message_list.setFooterDividersEnabled(true);
	}

	/**
	 * Sets the whole window's opacity: InstanceView dims it to 0.2 and the handler tail restores
	 * it to 1.0.
	 */
	public void setAlphe(float alphe) {
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.alpha = alphe;
		getWindow().setAttributes(layoutParams);
	}

	/**
	 * Builds the pager pages in the order collect, remark, message. That order must match
	 * positions 0, 1 and 2 used by the page listener and the tab buttons. The real adapters wrap
	 * nannyLists, remarkLists and infos, which are later changed in place, so clear or addAll
	 * followed by notifyDataSetChanged refreshes them. Collect and remark start on a placeholder
	 * adapter. The activity itself listens to the message list. setDevice runs last.
	 */
	public void InitView() {
		inflater = LayoutInflater.from(PersonalActivity.this);
		tv_upload = (TextView) findViewById(R.id.tv_upload);
		imgV_head = (ImageView) findViewById(R.id.imgV_mycenter_head);
		imgV_collect = (ImageView) findViewById(R.id.imgV_mycenter_collect);
		imgV_evalution = (ImageView) findViewById(R.id.imgV_mycenter_evalution);
		imgV_message = (ImageView) findViewById(R.id.imgV_mycenter_message);
		tv_name = (TextView) findViewById(R.id.tv_mycenter_name);
		tv_tel = (TextView) findViewById(R.id.tv_mycenter_tel);
		tv_location = (TextView) findViewById(R.id.tv_mycenter_location);
		viwP = (ViewPager) findViewById(R.id.vip_mycenter_buttom);
		mybtnListener = new MybtnListener();
		imgV_head.setOnClickListener(mybtnListener);
		imgV_collect.setOnClickListener(mybtnListener);
		imgV_evalution.setOnClickListener(mybtnListener);
		imgV_message.setOnClickListener(mybtnListener);
		viwP_lists = new ArrayList<View>();
		collet_view = inflater.inflate(R.layout.nannyinfo_vgp1, null);
		evalution_view = inflater.inflate(R.layout.nannyinfo_vgp2, null);
		message_view = inflater.inflate(R.layout.nannyinfo_vgp3, null);
		collect_list = (XListView) collet_view.findViewById(R.id.nannyinfo_list);
		evalution_list = (XListView) evalution_view
				.findViewById(R.id.nannyevalution_list);
		message_list = (XListView) message_view.findViewById(R.id.xlist_message);
		collect_list.setOnItemClickListener(new MyItemClickListener());
		evalution_list
				.setOnItemClickListener(new MyItemClickListener2());
		evalution_list.setXListViewListener(new MyXlistRemarkListener());
		collect_list.setXListViewListener(new MyXlistCollectListener());
		evalution_list.setPullLoadEnable(false);
		collect_list.setPullLoadEnable(false);
		nannyLists = new ArrayList<NannyInfo>();// 避免空指针
		nInfoAdapter = new NannyInfoAdapter(PersonalActivity.this, nannyLists);
		collect_list.setAdapter(new NoDataAdapter(PersonalActivity.this,
				"下　拉　可　刷　新"));
		remarkLists = new ArrayList<NannyPerRemark>();
		nEvalutionAdapter = new NannyPerRemarkAdapter(PersonalActivity.this,
				remarkLists);
		evalution_list.setAdapter(new NoDataAdapter(PersonalActivity.this,
				"下　拉　可　刷　新"));
		infos = new ArrayList<Message>();
		adapter = new MessageUserAdapter(PersonalActivity.this, infos);
		message_list.setAdapter(adapter);
		message_list.setPullLoadEnable(false);
		message_list.setPullRefreshEnable(true);
		message_list.setHeaderDividersEnabled(false);
		message_list.setFooterDividersEnabled(false);
		message_list.setXListViewListener(this);
		viwP_lists.add(collet_view);
		viwP_lists.add(evalution_view);
		viwP_lists.add(message_view);
		myPager_adapter = new MyPagerAdapter(viwP_lists);
		viwP.setAdapter(myPager_adapter);
		viwP.setOnPageChangeListener(new MyOnpagerChangeListener());
		tv_chongzhi = (TextView) findViewById(R.id.tv_mycenter_check);
		tv_identify = (AlwaysMarqueeTextView) findViewById(R.id.tv_mycenter_identify);
		btn_chongzhi = (TextView) findViewById(R.id.btn_mycenter_chongzhi);
		btn_chongzhi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonalActivity.this,
						CardActivity.class);
				startActivity(intent);
			}
		});
		setDevice();

	}

	/**
	 * A fresh SPHelper is read here, shadowing the field.
	 */
	public void initPersonInfoSucceed() {
		SPHelper helper = new SPHelper(PersonalActivity.this);
		tv_name.setText(helper.getValue("name"));
		tv_tel.setText(helper.getValue("phone"));
		tv_location.setText("我的位置:" + Personal.ADDRESS);
		ImageLoad.loadImage(helper.getValue("img"), imgV_head);
		// A type of "0" shows the no-recharge text. Otherwise the text is title + "（有效期至：" (6
		// chars) + vaild + "）". Example: a 3-char title and a 4-char vaild give 14 chars. The 12dp
		// size span then covers indices 3..12 (the opening bracket up to, but not including, the
		// closing bracket). The orange span covers 4..12, leaving out the opening bracket.
		if (helper.getValue("type").equals("0")) {
			tv_identify.setText("没有充值 没无效期");
			tv_chongzhi.setText("还可以查看 0个保姆电话");
			tv_chongzhi.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			SpannableString identifySpan = new SpannableString(
					helper.getValue("title") + "（有效期至：" + helper.getValue("vaild")
							+ "）");
			identifySpan.setSpan(
					new AbsoluteSizeSpan(12, true),
					helper.getValue("title").length(),
					identifySpan.length() - 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			identifySpan
					.setSpan(
							new ForegroundColorSpan(Color.rgb(255, 126, 0)),
							helper.getValue("title").length() + 1,
							identifySpan.length() - 1,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_identify.setText(identifySpan);
			SpannableString chongzhiSpan = new SpannableString("还可以查看"
					+ helper.getValue("maxphone") + "个保姆电话");
			tv_chongzhi.setText(chongzhiSpan);
			tv_chongzhi.setMovementMethod(LinkMovementMethod.getInstance());
		}
		adapter.notifyDataSetChanged();

	}

	/** 正在加载界面出现 **/
	public void InstanceView() {
		remarkLists.clear();
		nannyLists.clear();
		nInfoAdapter.notifyDataSetChanged();
		nEvalutionAdapter.notifyDataSetChanged();
		setAlphe(0.2f);

		dialog = new AlertDialog.Builder(PersonalActivity.this.getParent())
				.create();
		NannyDialog.Display(PersonalActivity.this.getParent(), dialog, "正在加载数据....");
		initPersonInfoSucceed();
		refreshCollect();
		refreshRemark();
		refreshMessage();
	}

	/**
	 * Leaving the message page (messgeVasible true) marks messages read and asks the MainActivity
	 * two levels up to update its indicator. The final VisialeMessge(false) replaces the message
	 * icon set just before it, going by the unread flag.
	 */
	public void selectedC() {
		if (messgeVasible) {
			Dao.saveUserMessage(this, "false");
			((MainActivity) getParent().getParent()).showPoint();
		}
		imgV_collect.setBackgroundResource(R.drawable.mycenter_collected);
		imgV_evalution.setBackgroundResource(R.drawable.mycenter_evalution);
		imgV_message.setBackgroundResource(R.drawable.message_point);
		VisialeMessge(false);

	}

	public void selectedE() {
		if (messgeVasible) {
			Dao.saveUserMessage(this, "false");
			((MainActivity) getParent().getParent()).showPoint();
		}
		imgV_collect.setBackgroundResource(R.drawable.mycenter_collect);
		imgV_evalution.setBackgroundResource(R.drawable.mycenter_evalutioned);
		imgV_message.setBackgroundResource(R.drawable.message_point);
		VisialeMessge(false);
	}

	/**
	 * Selecting the message page always marks messages read and updates the MainActivity
	 * indicator.
	 */
	public void selectedM() {
		imgV_collect.setBackgroundResource(R.drawable.mycenter_collect);
		imgV_evalution.setBackgroundResource(R.drawable.mycenter_evalution);
		VisialeMessge(true);
		Dao.saveUserMessage(this, "false");
		((MainActivity) getParent().getParent()).showPoint();

	}

	/**
	 * True while the message page is the selected one; selectedC and selectedE use it to know
	 * whether the user is leaving that page.
	 */
	private boolean messgeVasible = false;

	/**
	 * Picks one of four message icons from the selected state and whether Dao holds "true" for
	 * unread messages.
	 */
	public void VisialeMessge(boolean visialeMessge) {
		messgeVasible = visialeMessge;
		if (visialeMessge) {
			if (Dao.getUserMessage(this).equals("true")) {
				imgV_message.setBackgroundResource(R.drawable.message_point_press);
			} else {
				imgV_message.setBackgroundResource(R.drawable.message_press);
			}
		} else {
			if (Dao.getUserMessage(this).equals("true")) {
				imgV_message.setBackgroundResource(R.drawable.message_point);
			} else {
				imgV_message.setBackgroundResource(R.drawable.message);
			}
		}
	}

	/**
	 * Opens CardActivity when the clicked widget is the tv_chongzhi view.
	 */
	class MyClickSpan extends ClickableSpan {

		@Override
		public void onClick(View widget) {
			if (widget.getId() == tv_chongzhi.getId()) {
				Intent intent = new Intent(PersonalActivity.this,
						CardActivity.class);
				startActivity(intent);
			}
		}
	}

	class MyOnpagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Keeps the tab icons in step with swipes; positions 0, 1 and 2 follow the page order
		 * built in InitView.
		 */
		@Override
		public void onPageSelected(int position) {
			if (position == 0) {
				selectedC();
			} else if (position == 1) {
				selectedE();
			} else if (position == 2) {
				selectedM();
			}
		}

	}

	class MybtnListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// A tab tap moves the pager and updates the icons; a tap on the avatar starts the
			// image picker.
			int Id = v.getId();
			if (Id == imgV_collect.getId()) {
				viwP.setCurrentItem(0);
				System.out.println("imgV_collect");
				selectedC();
			} else if (Id == imgV_evalution.getId()) {
				System.out.println("imgV_evalution");
				viwP.setCurrentItem(1);
				selectedE();
			} else if (Id == imgV_message.getId()) {
				viwP.setCurrentItem(2);
				selectedM();
			} else if (Id == imgV_head.getId()) {
				openImage();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		tv_location.setText("我的位置:" + Personal.ADDRESS);
		initPersonInfoSucceed();
		if (Mydata.ISFIRSTLOGIN) {// 登陆之后第一次进入显示刷新
			Mydata.ISFIRSTLOGIN = false;
			InstanceView();

		} else {
			if (Mydata.ISfreshCollect) {
				Mydata.ISfreshCollect = false;
				refreshCollect();
			}
			if (Mydata.ISfreshRemark) {
				Mydata.ISfreshRemark = false;
				refreshRemark();
			}

		}
		if (Dao.getUserMessage(this).equals("true")) {
			message_list.setRereshing();
			refreshMessage();
			if (viwP.getCurrentItem() == 2) {
				selectedM();
			} else {
				viwP.setCurrentItem(2);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Started from the parent activity with request code 1, so the picked image comes back through
	 * onTabActivityResult rather than onActivityResult here.
	 */
	public void openImage() {

		Intent intent = new Intent();
		intent.setType("image/*"); // 这里是设置显示的类型
		intent.setAction(Intent.ACTION_GET_CONTENT);
		getParent().startActivityForResult(intent, 1);
	}

	/**
	 * Looks up the DATA column for the picked URI and returns the file path from the first row.
	 */
	protected String getAbsoluteImagePath(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, proj, // Which columns to return
				null, // WHERE clause; which rows to return (all rows)
				null, // WHERE clause selection arguments (none)
				null); // Order-by clause (ascending by name)

		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();

		return cursor.getString(column_index);
	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println(resultCode);
		// A cancelled pick leaves the avatar and upload label unchanged.
		if (resultCode == Activity.RESULT_OK) {
			Uri uri = data.getData();
			System.out.println("uri---" + uri.toString());
			String path = getAbsoluteImagePath(uri);
			imgV_head.setImageBitmap(getimage(path));
			AllResponse allResponse = new AllResponse(handler, 55, 66);
			RequestParams params = new RequestParams();
			System.out.println("path---" + path);
			File file = new File(path);
			try {
				params.put("avatar", file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				tv_upload.setText("上传失败");
				tv_upload.setVisibility(View.VISIBLE);
				return;
			}
			params.put("uid", helper.getValue("uid"));
			params.put("key", helper.getValue("key"));
			allResponse.post("User/uploadAvatar", params);
			tv_upload.setText("正在上传...");
			tv_upload.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 图片压缩
	 */
	private Bitmap getimage(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;// 只读边,不读内容
		// With inJustDecodeBounds set, this call only fills outWidth and outHeight; the returned
		// bitmap is discarded.
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 90f;
		float ww = 100f;
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;// be=1表示不缩放
		// A 1000x600 image gives be = 1000/100 = 10; a square one goes by its height. An image
		// smaller than 100x90 gives be 0, which is raised to 1 below.
		if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w <= h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0)
			be = 1;
		// The decoder uses inSampleSize rounded down to a power of two, so a be of 10 decodes at
		// one eighth of the size.
		newOpts.inSampleSize = be;// 设置缩放比例
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		return bitmap;
	}

	class MyItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The empty check skips taps while the placeholder adapter is shown. position - 1
			// skips the list's header row at position 0. The chosen id reaches
			// NannyDetailsActivity through the static Personal.ID.
			if (!nannyLists.isEmpty()) {
				NannyInfo info = nannyLists.get(position - 1);
				Personal.ID = info.getId();
				System.out.println(Personal.ID);
				Intent intent = new Intent(PersonalActivity.this,
						NannyDetailsActivity.class);
				startActivityForResult(intent, 2);
			}
		}
	}

	class MyItemClickListener2 implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Same as the collect list: position - 1 maps the row to its remark, and the nanny id
			// goes through Personal.ID.
			if (!remarkLists.isEmpty()) {
				NannyPerRemark info = remarkLists.get(position - 1);
				Personal.ID = info.getId();
				System.out.println(Personal.ID);
				Intent intent = new Intent(PersonalActivity.this,
						NannyDetailsActivity.class);
				startActivityForResult(intent, 2);
			}
		}
	}

	class MyXlistRemarkListener implements XListView.IXListViewListener {

		@Override
		public void onRefresh() {
			if (!refreshRemark) {
				remarkPage = 1;
				refreshRemark = true;
				remarkFlag = 0;
				refreshRemark();
			}
		}

		@Override
		public void onLoadMore() {
			if (!refreshRemark) {
				remarkPage++;
				refreshRemark = true;
				remarkFlag = 1;
				refreshRemark();
			}
		}
	}

	class MyXlistCollectListener implements XListView.IXListViewListener {

		@Override
		public void onRefresh() {
			if (!refreshCollet) {
				nannyPage = 1;
				refreshCollet = true;
				collectFlag = 0;
				refreshCollect();
			}

		}

		@Override
		public void onLoadMore() {
			if (!refreshCollet) {
				nannyPage++;
				collectFlag = 1;
				refreshCollet = true;
				refreshCollect();
			}
		}
	}

	private TextView tv_upload;

	private ArrayList<Message> infos;
	private MessageUserAdapter adapter;

	/**
	 * Broadcast action the receiver in onCreate is registered for.
	 */
	private String action = "aaaappppppccccc";

	/**
	 * Codes the message request posts back to the handler; pagenum and limit page the message list
	 * 10 at a time.
	 */
	private final int handleSucceed = -4;
	private int pagenum = 1;
	private int limit = 10;
	private final int handleFailure = -5;

	@Override
	public void onRefresh() {
		pagenum = 1;
		refreshMessage();
	}

	@Override
	public void onLoadMore() {
		pagenum++;
		refreshMessage();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/**
	 * Posts to User/checkUserMessages; replies go to handleMessage1, and failures only reset the
	 * list state.
	 */
	public void refreshMessage() {
		RequestParams entity = new RequestParams();
		entity.put("uid", helper.getValue("uid"));
		entity.put("key", helper.getValue("key"));
		entity.put("page", "" + pagenum);
		entity.put("limit", "" + limit);
		new AllResponse(handler, handleSucceed, handleFailure).post("User/checkUserMessages",
				entity);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
}
