/*
 * Shows one nanny's profile, chosen by the shared static Personal.ID, with paged member comments,
 * two auto-scrolling ad lists and an optional embedded video. Except for the call-count post, each
 * request is built through AllResponse with a success and a failure message code, and its reply
 * comes back as a Message to the single Handler made in onCreate, which routes it to a handle
 * method. The paging state (page, flag, isFreshing), iscollect, detailsdata and the dialog field
 * are shared between the request methods and these handlers. detailsdata is set only when the
 * detail reply succeeds, and the collect, order and evaluation actions read it. Personal.ID is
 * saved and restored with the instance state, so a recreated screen asks for the same nanny.
 */
package cn.evmerix.nanny;

import static cn.evmerix.nanny.data.Mydata.MEMREMARK_FAILURE;
import static cn.evmerix.nanny.data.Mydata.MEMREMARK_SUCCEED;
import static cn.evmerix.nanny.data.Mydata.MYCOLLECT_SUCCEED;
import static cn.evmerix.nanny.data.Mydata.MYCOLLECT_SUCCEED2;
import static cn.evmerix.nanny.data.Mydata.NANNYDETAIL_FAILURE;
import static cn.evmerix.nanny.data.Mydata.NANNYDETAIL_SUCCEED;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.evmerix.adapter.AdAdapter;
import cn.evmerix.adapter.NannyDetailPagerAdapter;
import cn.evmerix.adapter.NannyMemRemarkAdapter;
import cn.evmerix.bean.AllResponse;
import cn.evmerix.bean.DrawStars;
import cn.evmerix.bean.MyGson;
import cn.evmerix.bean.ScreenUtils;
import cn.evmerix.common.AdInfo;
import cn.evmerix.common.ImageLoad;
import cn.evmerix.common.NannyDetails;
import cn.evmerix.common.NannyDialog;
import cn.evmerix.common.NannyMemRemark;
import cn.evmerix.common.NannyToast;
import cn.evmerix.common.Personal;
import cn.evmerix.common.SPHelper;
import cn.evmerix.nanny.data.Mydata;
import cn.evmerix.nanny.http.HttpClient;

import com.evmerix.nanny.XListview.MListView;
import com.evmerix.nanny.mywebviewplayer.VideoEnabledWebChromeClient;
import com.evmerix.nanny.mywebviewplayer.VideoEnabledWebView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class NannyDetailsActivity extends Activity {

	private ImageView imgV_back, imgV_nphoto, imgV_mphoto;
	private TextView imgB_collect, imgB_order, imgB_evalution, tv_nname,
			tv_mname, tv_ndo, tv_mdo, tv_mhave, tv_nagenwhere, tv_ndoage,
			tv_nwages, tv_nexperience, tv_mevalution, tv_status;
	private ViewGroup viwG_stars = null, rel_body, viewG_Pager;
	private ViewPager viewP_ad;
	private MListView listView = null;
	private MyImgBListener myImgBListener = null;
	private NannyMemRemarkAdapter myadapter = null;
	private Handler handler = null;
	private NannyDetails detailsdata = null;
	private ArrayList<NannyMemRemark> remarkdataLists = null;
	/**
	 * page is the 1-based number of the comment page last requested. loadMoreNanny moves it up
	 * before sending, and a failed reply moves it back.
	 */
	private int page = 1;
	/**
	 * Page size sent to the server. isRemoveFoot also uses it as the threshold that decides
	 * whether more pages may exist.
	 */
	private int limit = 5;
	private AlertDialog dialog = null;
	/**
	 * -1 until the details arrive, then 1 for collected or 0 for not collected, as reported by the
	 * server. instanceOrder ignores any other value.
	 */
	private int iscollect = -1;
	private ScrollView scroll = null;
	private VideoEnabledWebView webView;
	private View footView;
	private View mProgressBar;
	private TextView mHintView;
	/**
	 * Set when a comment request is sent and cleared by loadfinish on both success and failure.
	 * While it is set, refreshNanny and loadMoreNanny do nothing, so only one comment request is
	 * in flight at a time.
	 */
	private boolean isFreshing = false;
	private int flag = 0; // 0-刷新 1-加载更多
	private SPHelper helper;
	TextView btn_constact;
	private ListView hScrollView1, hScrollView2;
	private ArrayList<AdInfo> adInfos1, adInfos2;
	/**
	 * Message codes given to AllResponse for the two ad requests.
	 */
	private final int adSucceed1 = 69;
	private int adFailure1 = 70;
	private final int adSucceed2 = 71;
	private int adFailure2 = 72;
	/**
	 * Current target row of each ad list's auto-scroll. Each tick adds one: 1, 2, 3 and so on,
	 * every 5 seconds.
	 */
	private int ad1 = 0, ad2 = 0;
	int totalHeight1;
	int totalHeight2;

	/**
	 * Kept in fields so onDestroy can remove the self-reposting ad scroll tasks from the handler.
	 */
	private Runnable run1, run2;

	private ViewGroup videoView;
	private ViewGroup nonVideoLayout;
	/**
	 * Relative path passed to HttpClient.post by requestTongJi.
	 */
	private String urlString = "User/statisticsCall";

	VideoEnabledWebChromeClient chromeClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_nanny_details);
		// Restores the id before InitView and InstanceView send requests that read it.
		if (savedInstanceState != null) {
			Personal.ID = savedInstanceState.getString("id");
		}
		// Loading dialog shown during the first fetch. It is dismissed by instanceOrder, by the
		// detail failure case, or one second after the video page loads. Because it is cancelable,
		// the user can also close it.
		dialog = new AlertDialog.Builder(this).create();
		helper = new SPHelper(this);
		NannyDialog.Display(this, dialog, "正在加载数据....");
		dialog.setCancelable(true);
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Each request posts its result here under the success or failure code it was
				// built with. NANNYDETAIL_FAILURE is shared by the detail, collect and cancel
				// requests. The ad failure codes have no case, so those messages are dropped.
				String Jsondata = msg.getData().getString("Jsondata");
				switch (msg.what) {
				case NANNYDETAIL_FAILURE:
					handleFailure();
					if (dialog != null) {
						dialog.dismiss();
					}
					break;
				case adSucceed1:
					handleAd(1, Jsondata);
					break;
				case adSucceed2:
					handleAd(2, Jsondata);
					break;
				case NANNYDETAIL_SUCCEED:
					handleSucceed(Jsondata);
					break;
				case MEMREMARK_SUCCEED:
					handleMemSucceed(Jsondata);
					break;
				case MEMREMARK_FAILURE:
					// The failed page is given back, so touching the footer asks for it again.
					page--;
					loadfinish();
					isRemoveFoot(limit + 1);
					break;
				case MYCOLLECT_SUCCEED2:
					handleMycollect(Jsondata);
					break;
				case MYCOLLECT_SUCCEED:
					handleMycollectDefault(Jsondata);
					break;
				}
				return false;
			}
		});
		// The handler must exist before this call, because InitView already sends both ad requests
		// with it. InitView must also run before InstanceView so that replies find their views.
		InitView();
		InstanceView();
	}

	/**
	 * Stores the shared id as a string so onCreate or onRestoreInstanceState can put it back after
	 * recreation.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("id", String.valueOf(Personal.ID));
		super.onSaveInstanceState(outState);
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Personal.ID = savedInstanceState.getString("id");
	}

	/**
	 * Routes the four header buttons by view id. Collect and evaluation first check the "auto"
	 * value in SPHelper. When it is not "true", they open Login2Activity with a type extra and
	 * request code 5 or 6; request 5 is resumed by onActivityResult.
	 */
	class MyImgBListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imgV_nannydetails_back:
				finish();
				break;
			case R.id.imgB_nannydetails_collect:
				if (helper.getValue("auto").equals("true")) {
					requestCollectDefault();
				} else {
					NannyToast.showToast("请登录", NannyDetailsActivity.this);
					Intent intent = new Intent(NannyDetailsActivity.this,
							Login2Activity.class);
					intent.putExtra("type", 0);
					startActivityForResult(intent, 5);
				}
				break;
			case R.id.imgB_nannydetails_order:
				orderNanny();
				break;
			case R.id.imgB_nannydetails_evalution:
				if (helper.getValue("auto").equals("true")) {
					Intent intent = new Intent(NannyDetailsActivity.this,
							RemarkActivity.class);
					intent.putExtra("nanny_name", detailsdata.getName());
					// Request code 1. When RemarkActivity returns result 1, onActivityResult
					// reloads the comments from page 1.
					startActivityForResult(intent, 1);
				} else {
					NannyToast.showToast("请登录", NannyDetailsActivity.this);
					Intent intent = new Intent(NannyDetailsActivity.this,
							Login2Activity.class);
					intent.putExtra("type", 1);
					startActivityForResult(intent, 6);
				}
				break;
			}
		}
	}

	public void InitView() {
		imgV_back = (ImageView) findViewById(R.id.imgV_nannydetails_back);
		imgV_nphoto = (ImageView) findViewById(R.id.imgV_nannydetails_photo);
		imgV_mphoto = (ImageView) findViewById(R.id.imgV_nannydetails_manager);
		imgB_collect = (TextView) findViewById(R.id.imgB_nannydetails_collect);
		imgB_order = (TextView) findViewById(R.id.imgB_nannydetails_order);
		imgB_evalution = (TextView) findViewById(R.id.imgB_nannydetails_evalution);
		scroll = (ScrollView) findViewById(R.id.scroll_detail);
		tv_nname = (TextView) findViewById(R.id.tv_nannydetails_name);
		tv_mname = (TextView) findViewById(R.id.tv_nannydetails_mname);
		tv_ndo = (TextView) findViewById(R.id.tv_nannydetails_do);
		tv_mdo = (TextView) findViewById(R.id.tv_nannydetails_mdo);
		tv_mhave = (TextView) findViewById(R.id.tv_nannydetails_mhave);
		tv_nagenwhere = (TextView) findViewById(R.id.tv_nannydetails_ageandwhere);
		tv_ndoage = (TextView) findViewById(R.id.tv_nannydetails_doage);
		tv_nwages = (TextView) findViewById(R.id.tv_nannydetails_wages);
		tv_nexperience = (TextView) findViewById(R.id.tv_nannydetails_experiences);
		tv_mevalution = (TextView) findViewById(R.id.tv_nannydetails_mevalution);
		viwG_stars = (ViewGroup) findViewById(R.id.lin_nannydetails_stars);
		listView = (MListView) findViewById(R.id.lisV_nannydetails_menlist);
		listView.setFocusable(false);
		rel_body = (ViewGroup) findViewById(R.id.rel_body);
		myImgBListener = new MyImgBListener();
		imgV_back.setOnClickListener(myImgBListener);
		imgB_collect.setOnClickListener(myImgBListener);
		imgB_order.setOnClickListener(myImgBListener);
		imgB_evalution.setOnClickListener(myImgBListener);

		// The adapter holds this same list. handleMemSucceed clears and fills it in place and then
		// calls notifyDataSetChanged, so the field must not be replaced with a new list.
		remarkdataLists = new ArrayList<NannyMemRemark>();
		myadapter = new NannyMemRemarkAdapter(this, remarkdataLists);
		footView = LayoutInflater.from(this).inflate(
				R.layout.xlistview_footer, null);
		mProgressBar = (View) footView
				.findViewById(R.id.xlistview_footer_progressbar);
		mHintView = (TextView) footView
				.findViewById(R.id.xlistview_footer_hint_textview);
		// Every touch event on the footer calls loadMoreNanny, including down, move and up. The
		// isFreshing guard turns the extra calls from one gesture into no-ops while the request is
		// pending.
		footView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				loadMoreNanny();
				return true;
			}
		});
		// The footer is added before setAdapter, which older ListView versions require. It then
		// stays hidden until isRemoveFoot sees a full page.
		listView.addFooterView(footView);
		listView.setAdapter(myadapter);
		footView.setVisibility(View.GONE);

		webView = (VideoEnabledWebView) findViewById(R.id.web);
		videoView = (ViewGroup) findViewById(R.id.lin_nannydetails_all);
		nonVideoLayout = (ViewGroup) findViewById(R.id.rel_nannydetails_nanny);

		hScrollView1 = (ListView) findViewById(R.id.hScroll_ad1);
		hScrollView2 = (ListView) findViewById(R.id.hScroll_ad2);
		adInfos1 = new ArrayList<AdInfo>();
		adInfos2 = new ArrayList<AdInfo>();
		// Both ad requests start here, before the detail and comment requests sent from
		// InstanceView.
		requestAd1();
		requestAd2();
		btn_constact = (TextView) findViewById(R.id.btn_nannydetails_constact);
		btn_constact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the fixed number filled in. It does not
				// place the call.
				Uri uri = Uri.parse("tel:" + "55501");
				Intent it = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(it);

			}
		});

		tv_status = (TextView) findViewById(R.id.tv_nannydetails_status);
		viewG_Pager = (ViewGroup) findViewById(R.id.rel_pager_ad);
		viewP_ad = (ViewPager) findViewById(R.id.viewpager_nannyDetail);

	}

	public void handleFailure() {
		NannyToast.showToast(R.string.NetWorkFailure, this);
	}

	/**
	 * MyGson.parseNannydetails returns the code as an Integer and the parsed NannyDetails under
	 * "data". With a nonzero code or no data, nothing is filled in and the loading dialog stays
	 * until the user cancels it.
	 */
	public void handleSucceed(String Jsondata) {
		HashMap<String, Object> map = MyGson.parseNannydetails(Jsondata);
		int code = (Integer) map.get("code");
		String s = (String) map.get("msg");
		if (code == 0) {
			if (map.containsKey("data")) {
				detailsdata = (NannyDetails) map.get("data");
				// is_valid is set to "1" whatever the server sent. orderNanny and
				// requestCollectDefault later branch on this value.
				detailsdata.setIs_valid("1");
				instanceNannyInfo();
				rel_body.setVisibility(View.VISIBLE);
				imgB_evalution.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * flag picks the mode. With 0 (refresh), the list is cleared before adding; with 1 (load
	 * more), the reply is appended. count is the size of this reply only.
	 */
	public void handleMemSucceed(String Jsondata) {
		HashMap<String, Object> map = MyGson.parseMemEvalution(Jsondata);
		int code = (Integer) map.get("code");
		String s = (String) map.get("msg");
		int count = 0;
		if (code == 0) {
			if (map.containsKey("data")) {
				if (flag == 0) {
					remarkdataLists.clear();
				}
				// Example with limit 5: a reply of 5 comments keeps the footer visible, and a
				// reply of 3 hides it. On a nonzero code count stays 0, so the footer is hidden.
				count = ((ArrayList<NannyMemRemark>) map.get("data")).size();
				remarkdataLists.addAll(((ArrayList<NannyMemRemark>) map
						.get("data")));
				myadapter.notifyDataSetChanged();
			}
		}
		// Called on every reply, so isFreshing is always cleared and the next refresh or load can
		// go out.
		loadfinish();
		isRemoveFoot(count);
	}

	/**
	 * Copies detailsdata into the views, then loads both photos and the star row. It calls
	 * instanceOrder last, which also starts the video and dismisses the dialog.
	 */
	public void instanceNannyInfo() {
		helper = new SPHelper(this);
		tv_nname.setText(detailsdata.getName());
		if (detailsdata.getWork_status().equals("1")) {
			tv_status.setText(" （在岗）");
		} else {
			tv_status.setText(" （空闲）");
		}
		tv_mname.setText("" + detailsdata.getBroker_name());
		tv_ndo.setText("" + detailsdata.getBusiness());
		tv_mdo.setText("" + detailsdata.getBroker_business());
		tv_mhave.setText("");
		// Replaces the plain broker name set a few lines above with the name plus a resource-count
		// suffix.
		SpannableString spannableString = new SpannableString(
				detailsdata.getBroker_name() + "（拥有保姆资源"
						+ detailsdata.getBroker_num() + "人）");
		// The black span runs from the end of the name to the end of the string, so only the
		// suffix is recoloured. With a 2-character name, the span covers [2, length).
		spannableString.setSpan(new ForegroundColorSpan(Color.BLACK),
				detailsdata.getBroker_name().length(),
				spannableString.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_mname.setText(spannableString);

		tv_nagenwhere.setText(detailsdata.getAge() + "岁|"
				+ detailsdata.getNative_place() + "人");
		tv_ndoage.setText("从业" + detailsdata.getWorkage() + "年|工资:");
		tv_nwages.setText("" + detailsdata.getSalary());
		tv_nexperience.setText("" + detailsdata.getIntroduce());
		tv_mevalution.setText("" + detailsdata.getBroker_introduce());
		new DrawStars().draw(detailsdata.getStar(), viwG_stars, this);
		ImageLoad.loadImage("" + detailsdata.getImg(), imgV_nphoto);
		ImageLoad.loadImage("" + detailsdata.getBroker_img(), imgV_mphoto);

		// iscollect is taken from the server here, before instanceOrder reads it to label the
		// button.
		iscollect = detailsdata.getIscollect();
		instanceOrder();
		new NannyDetailPagerAdapter(this, viewP_ad,
				detailsdata.getAdvert_img());
	}

	/**
	 * Button text follows iscollect: 1 (collected) shows "已收藏", 0 shows "收藏", and any other value
	 * leaves the text unchanged.
	 */
	public void instanceOrder() {
		if (iscollect == 1) {
			imgB_collect.setText("已收藏");
		} else if (iscollect == 0) {
			imgB_collect.setText("收藏");
		}

		// Posted with a 50 ms delay so the scroll to the top runs after the new content has been
		// laid out, not before.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				scroll.smoothScrollTo(0, 0);
			}
		}, 50);

		if (!detailsdata.getIs_valid().equals("0")) {

		}
		// initWebView reads the second piece of the value split on double quotes. The value
		// therefore has to contain at least one double quote.
		if (detailsdata.getVideourl() != null
				&& detailsdata.getVideourl().length() > 1) {
			initWebView(detailsdata.getVideourl());

			// After 6 seconds the web view is shown and the ad pager fades out with alpha_out.
			// Both pager views are set to GONE only when the animation ends.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					webView.setVisibility(View.VISIBLE);
					Animation ani = AnimationUtils.loadAnimation(
							NannyDetailsActivity.this, R.anim.alpha_out);
					ani.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							viewG_Pager.setVisibility(View.GONE);
							viewP_ad.setVisibility(View.GONE);
						}
					});

					viewG_Pager.startAnimation(ani);
				}
			}, 6000);

		} else {
			webView.setVisibility(View.GONE);
		}
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Loads the video into the web view inside a fixed 300 by 290 iframe built from the detail's
	 * video value. Direct video file links are handed to an external player.
	 */
	public void initWebView(String data) {
		chromeClient = new VideoEnabledWebChromeClient(nonVideoLayout,
				videoView, null, webView);
		String[] datas = data.split("\"");
		webView.setWebChromeClient(chromeClient);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// htmlEncode escapes the URL before it is placed inside the single-quoted src attribute.
		webView.loadData("<html><center><iframe  height=290 width=300 src='"
				+ TextUtils.htmlEncode(datas[1])
				+ "' frameborder=0 allowfullscreen></iframe><html>",
				"text/html", "utf-8");
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The first test matches the raw suffix. The MIME subtype is then taken from the
				// lower-cased suffix with its dot, so ".../clip.mov" becomes "video/mov".
				// Returning true tells the WebView the link was handled outside.
				if (url.endsWith("mp4") || url.endsWith("3gp")
						|| url.endsWith("mov") || url.endsWith("wmv")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri uri = Uri.parse(url);
					String strend = "";
					if (url.toLowerCase().endsWith(".mp4")) {
						strend = "mp4";
					} else if (url.toLowerCase().endsWith(".3gp")) {
						strend = "3gp";
					} else if (url.toLowerCase().endsWith(".mov")) {
						strend = "mov";
					} else if (url.toLowerCase().endsWith(".wmv")) {
						strend = "wmv";
					}
					intent.setDataAndType(uri, "video/" + strend);
					startActivity(intent);
					return true;

				} else{
				// Any other link is loaded into the same web view.
				view.loadUrl(url);
				}
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				System.out.println("网页加载完成");
				// Closes the loading dialog one second after the embedded page finishes.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				}, 1000);

			}
		});
	}

	/**
	 * Starts the detail request and the first comment page. Their replies arrive later through the
	 * handler, in either order.
	 */
	public void InstanceView() {
		refershNannyDetail();
		refreshNanny();
	}

	/**
	 * pos picks the ad slot. Replies come back as adSucceed1 or adFailure1, and only the success
	 * code is handled.
	 */
	public void requestAd1() {
		AllResponse allRes = new AllResponse(handler, adSucceed1, adFailure1);
		RequestParams params = new RequestParams();
		params.put("pos", "1");
		allRes.get("Text/getAd", params);
	}

	public void requestAd2() {
		AllResponse allRes = new AllResponse(handler, adSucceed2, adFailure2);
		RequestParams params = new RequestParams();
		params.put("pos", "2");
		allRes.get("Text/getAd", params);
	}

	/**
	 * MyGson.parseRemark returns code, msg and data as strings. data is a JSON array that Gson
	 * turns into AdInfo objects through the TypeToken.
	 */
	public void handleAd(int position, String Jsondata) {
		Gson gson = new Gson();
		HashMap<String, String> map = MyGson.parseRemark(Jsondata);
		ArrayList<AdInfo> alldata = new ArrayList<AdInfo>();
		String code = map.get("code");
		String msg = map.get("msg");
		String data = map.get("data");
		if (code.equals("0")) {
			alldata = gson.fromJson(data,
					new TypeToken<ArrayList<AdInfo>>() {
					}.getType());
			if (position == 1) {
				// The new ads are appended, and a new AdAdapter is set over the whole list each
				// time a reply arrives.
				adInfos1.addAll(alldata);

				AdAdapter adapter = new AdAdapter(this, adInfos1);
				hScrollView1.setAdapter(adapter);

				// Auto-scroll starts only when there are at least two ads. With a single ad, the
				// list stays still.
				if (!adInfos1.isEmpty() && adInfos1.size() > 1) {
					// Each tick moves to row ad1 over one second, then snaps the selection to that
					// row one second later, then reschedules itself after 5 seconds. The loop
					// keeps running until onDestroy removes run1.
					run1 = new Runnable() {

						@SuppressLint("NewApi")
						@Override
						public void run() {
							ad1++;
							System.out.println(hScrollView1.getHeight());
							// smoothScrollToPositionFromTop exists from API 11. Older devices fall
							// back to scrolling by 24dp, and the SDK check is why NewApi is
							// suppressed.
							if (Build.VERSION.SDK_INT > 10) {
								hScrollView1.smoothScrollToPositionFromTop(
										ad1, 0, 1000);
							} else {
								hScrollView1.smoothScrollBy(ScreenUtils
										.dip2px(NannyDetailsActivity.this, 24.0F),
										1000);

							}
							hScrollView1.postDelayed(new Runnable() {

								@Override
								public void run() {
									hScrollView1.setSelection(ad1);
									hScrollView1.setSelected(true);
								}
							}, 1000);

							handler.postDelayed(run1, 5000);
						}
					};
					handler.postDelayed(run1, 5000);
				}

			} else if (position == 2) {
				// Same as slot 1, but for the second list and run2.
				adInfos2.addAll(alldata);
				hScrollView2.setAdapter(new AdAdapter(this, adInfos2));
				if (!adInfos2.isEmpty() && adInfos2.size() > 1) {

					run2 = new Runnable() {

						@SuppressLint("NewApi")
						@Override
						public void run() {
							ad2++;
							System.out.println(hScrollView2.getHeight());

							if (Build.VERSION.SDK_INT > 10) {
								hScrollView2.smoothScrollToPositionFromTop(ad2,
										0, 1000);
							} else {
								hScrollView2.smoothScrollBy(ScreenUtils
										.dip2px(NannyDetailsActivity.this, 24.0F),
										1000);

							}

							hScrollView2.postDelayed(new Runnable() {

								@Override
								public void run() {
									hScrollView2.setSelection(ad2);
									hScrollView2.setSelected(true);

								}
							}, 1000);

							handler.postDelayed(run2, 5000);
						}
					};

					handler.postDelayed(run2, 5000);
				}

			}
		} else {
			// With a nonzero code, no list is filled; the server message is only printed.
			System.out.println("广告返回的数据----" + msg);
		}
	}

	/**
	 * Sends the nanny id with the uid and key from SPHelper. onActivityResult calls this again
	 * after the login started by orderNanny.
	 */
	public void refershNannyDetail() {
		AllResponse allRes = new AllResponse(handler, NANNYDETAIL_SUCCEED, NANNYDETAIL_FAILURE);
		RequestParams params = new RequestParams();
		params.put("id", String.valueOf(Personal.ID));
		params.put("uid", helper.getValue("uid"));
		params.put("key", helper.getValue("key"));
		allRes.get("Nurse/detail", params);
	}

	public void refershNannyRemark() {
		// Comments are paged by page and limit.
		AllResponse allRes = new AllResponse(handler, MEMREMARK_SUCCEED, MEMREMARK_FAILURE);
		RequestParams params = new RequestParams();
		params.put("id", String.valueOf(Personal.ID));
		params.put("page", String.valueOf(page));
		params.put("limit", String.valueOf(limit));
		allRes.get("Nurse/commentList", params);
	}

	/**
	 * state is "2" when iscollect is 1 and "1" otherwise. The result is handled by
	 * handleMycollect.
	 */
	public void requestCollect() {
		RequestParams params = new RequestParams();
		String url = "User/collect";
		// -1 falls into the else branch here, so a nanny whose details have not marked it
		// collected gets state "1".
		if (iscollect == 1) {
			params.put("state", "2");
		} else {
			params.put("state", "1");
		}
		AllResponse allRes = new AllResponse(handler, MYCOLLECT_SUCCEED2, NANNYDETAIL_FAILURE);
		params.put("nid", Personal.ID);
		params.put("uid", helper.getValue("uid"));
		params.put("key", helper.getValue("key"));
		allRes.post(url, params);
		// The dialog field is replaced after the post. handleMycollect dismisses whichever dialog
		// the field holds when the reply arrives.
		dialog = new AlertDialog.Builder(this).create();
		NannyDialog.Display(this, dialog, "正在提交....");
	}

	/**
	 * When iscollect is 1 this calls cancelCollect. Otherwise it calls collect, and adds state "0"
	 * only when is_valid is "0". The result is handled by handleMycollectDefault.
	 */
	public void requestCollectDefault() {
		RequestParams params = new RequestParams();
		String url = "User/collect";
		// Only 1 leads to the cancel URL; both 0 and -1 send a collect.
		if (iscollect == 1) {
			url = "User/cancelCollect";
		} else {
			if (detailsdata.getIs_valid().equals("0")) {
				params.put("state", "0");
			}
		}
		AllResponse allRes = new AllResponse(handler, MYCOLLECT_SUCCEED, NANNYDETAIL_FAILURE);
		params.put("nid", Personal.ID);
		params.put("uid", helper.getValue("uid"));
		params.put("key", helper.getValue("key"));
		allRes.post(url, params);
		dialog = new AlertDialog.Builder(this).create();
		NannyDialog.Display(this, dialog, "正在提交....");
	}

	/**
	 * On code "0", the state is flipped: 1 becomes 0 or 0 becomes 1. The shared
	 * Mydata.ISfreshCollect is set, and instanceOrder relabels the button and dismisses its
	 * dialog.
	 */
	public void handleMycollectDefault(String Jsondata) {
		HashMap<String, String> map = MyGson.parseRemark(Jsondata);
		String code = map.get("code");
		String msg = map.get("msg");
		if (code.equals("0")) {
			String ss = "收藏成功";
			// A -1 value is left unchanged, but the success toast is still shown.
			if (iscollect == 1) {
				iscollect = 0;
				ss = "取消收藏成功";
			} else if (iscollect == 0) {
				iscollect = 1;

			}
			NannyToast.showToast(ss, this);
			Mydata.ISfreshCollect = true;
			instanceOrder();
		} else {
			NannyToast.showToast(msg, this);
		}
		// Dismissed on both branches. On success, instanceOrder has already dismissed the same
		// dialog once.
		dialog.dismiss();
	}

	/**
	 * Unlike handleMycollectDefault, a successful reply always sets iscollect to 1, with no toast.
	 */
	public void handleMycollect(String Jsondata) {
		HashMap<String, String> map = MyGson.parseRemark(Jsondata);
		String code = map.get("code");
		String msg = map.get("msg");
		if (code.equals("0")) {
			// is_valid is reset to "1", so the next orderNanny takes the dialing branch.
			iscollect = 1;
			detailsdata.setIs_valid("1");
			Mydata.ISfreshCollect = true;
			instanceOrder();
		} else {
			NannyToast.showToast(msg, this);
		}
		dialog.dismiss();
	}

	/**
	 * Starts over from page 1 in refresh mode, so handleMemSucceed clears the list. It is ignored
	 * while another comment request is pending.
	 */
	public void refreshNanny() {
		if (!isFreshing) {
			page = 1;
			flag = 0;
			refershNannyRemark();
			isFreshing = true;
		}
	}

	/**
	 * Example: after page 1, this sends page 2. If the reply fails, the failure case in the
	 * handler sets page back to 1, so the next touch asks for page 2 again.
	 */
	public void loadMoreNanny() {
		if (!isFreshing) {
			// page is raised before the request is built because refershNannyRemark reads it at
			// send time.
			page++;
			flag = 1;
			refershNannyRemark();
			isFreshing = true;
			setState(1);
		}
	}

	/**
	 * Clears the in-flight guard. The footer text is reset only after a load-more, because a
	 * refresh never changed it.
	 */
	public void loadfinish() {
		isFreshing = false;
		if (flag == 1)// 加载更多结束，恢复底部提示
		{
			setState(0);
		}
	}

	/**
	 * Both footer parts are hidden first. State 1 then shows the progress bar with the loading
	 * text; any other state shows only the hint text.
	 */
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
	 * Example with limit 5: 3 hides the footer, 5 shows it, and the failure path passes 6 to keep
	 * it visible for a retry.
	 */
	public void isRemoveFoot(int i) {
		if (i < limit) {
			footView.setVisibility(View.GONE);
		} else {
			footView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Without login, this opens Login2Activity with request code 10, and onActivityResult reloads
	 * the details. With login, is_valid "0" sends requestCollect. With is_valid "1", it dials when
	 * iscollect is 1, and collects and dials when iscollect is 0. Other combinations do nothing.
	 */
	public void orderNanny()// 联系保姆
	{
		if (!helper.getValue("auto").equals("true")) {
			NannyToast.showToast("请登录", this);
			Intent intent = new Intent(this, Login2Activity.class);
			intent.putExtra("type", 0);
			startActivityForResult(intent, 10);
		} else {
			if (detailsdata.getIs_valid().equals("0")) {
				requestCollect();
			} else if (detailsdata.getIs_valid().equals("1") && iscollect == 1) {
				// A mobile value shorter than 2 characters counts as no number: only a toast is
				// shown, with no dial and no count.
				if (detailsdata.getMobile().length() < 2) {
					NannyToast.showToast("暂无电话", this);
				} else {
					Uri uri = Uri.parse("tel:" + detailsdata.getMobile());
					Intent it = new Intent(Intent.ACTION_DIAL, uri);
					startActivityForResult(it, 2);
					requestTongJi();
				}
			} else if (detailsdata.getIs_valid().equals("1") && iscollect == 0) {
				// The collect request is sent first, and then the dialer opens right away without
				// waiting for the collect reply.
				requestCollectDefault();
				if (detailsdata.getMobile().length() < 2) {
					NannyToast.showToast("暂无电话", this);
				} else {
					Uri uri = Uri.parse("tel:" + detailsdata.getMobile());
					Intent it = new Intent(Intent.ACTION_DIAL, uri);
					startActivityForResult(it, 2);
					requestTongJi();
				}
			}
		}
	}

	/**
	 * 统计拨打电话次数
	 */
	public void requestTongJi() {
		// Posts the nanny id with uid and key so the server can count the call.
		RequestParams params = new RequestParams();
		params.put("nid", Personal.ID);
		params.put("uid", helper.getValue("uid"));
		params.put("key", helper.getValue("key"));
		// The reply is not examined.
		HttpClient.post(urlString, params, new AsyncHttpResponseHandler());

	}

	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent onResume and onPause are called as a pair for session statistics.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The web view page is reloaded each time the activity pauses.
		webView.reload();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the two self-reposting tasks ends the ad scroll loops, since each run would
		// otherwise schedule the next one on the handler.
		if (run1 != null) {
			handler.removeCallbacks(run1);
		}
		if (run2 != null) {
			handler.removeCallbacks(run2);
		}
		webView.destroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is checked before requestCode. Any result of 1 reloads comments from page 1,
		// and any result of 3 opens the remark screen. Request 5 with result 2 resumes collecting
		// after login. Request 10 reloads the details after login.
		if (resultCode == 1) {
			refreshNanny();
		} else if (requestCode == 5 && resultCode == 2) {
			requestCollectDefault();
		} else if (resultCode == 3) {
			Intent intent = new Intent(this, RemarkActivity.class);
			intent.putExtra("nanny_name", detailsdata.getName());
			startActivityForResult(intent, 1);
		} else if (requestCode == 10) {
			refershNannyDetail();
		}
	}

}
