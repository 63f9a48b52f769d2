/*
 * Runs the home screen, shown as a child two levels down inside tab activities, and shows the
 * current city in its title. Its home buttons and right-hand sliding menu lead to tab switches,
 * the dialer, an update check and WeChat or Sina sharing. onCreate has to build the views, map and
 * location, the preferences helper, the sliding menu, the menu's views and then the listeners in
 * that order, because each step reads what an earlier one set up. A Baidu location client passes
 * each location update to MylocationListener, which stores shifted coordinates in Personal and
 * asks MKSearch for a reverse geocode while no address is stored. Mysearch then fills Personal's
 * address and city fields and refreshes the title. The shared map manager and the location client
 * start in onResume and stop in onPause; onDestroy destroys the manager and removes the receiver
 * that InitView registered.
 */
package com.evmerix.nanny.head;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrebex.dao.Dao;
import cn.evmerix.bean.ImageUtils;
import cn.evmerix.common.CitySelectDialog;
import cn.evmerix.common.ImageLoad;
import cn.evmerix.common.Personal;
import cn.evmerix.common.SPHelper;
import cn.evmerix.nanny.MainActivity;
import cn.evmerix.nanny.NannyApplication;
import cn.evmerix.nanny.R;
import cn.evmerix.nanny.personal.TabPersonalActivity;
import cn.evmerix.nanny.view.SlidingMenu.SlidingMenu;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.evmerix.nanny.more.AboutActivity;
import com.evmerix.nanny.more.MessageNewsActivity;
import com.evmerix.nanny.more.MoreActivity;
import com.evmerix.nanny.more.SettingsActivity;
import com.evmerix.nanny.near.TabNearActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.ByteArrayOutputStream;

/**
 * Implements View.OnClickListener so that a single onClick, switching on view id, serves both the
 * home buttons and the sliding-menu rows.
 */
public class HeadActivity extends Activity implements ImageLoad.LoadFinish, View.OnClickListener {
	private TextView tv_title = null;
	private ImageButton imgB_title = null;
	MapView mapView = null; // 地图View
	MKSearch mkSearch = null;// 搜索模块，也可去掉地图模块独立使用
	/**
	 * Created and configured in initMap; it is started in onResume and stopped in onPause.
	 */
	LocationClient myLocationClient = null;
	Mysearch mysearchListener = null;
	MylocationListener mylocationListener = null;
	private CitySelectDialog citySelectDialog;// /城市选择

	private ImageView imgV_searchnanny;// 搜索保姆
	private ImageView imgV_searchmanager;// 搜索保姆管家
	private ImageView imgV_callmanager;// 打电话给保姆管家
	private ImageView imgV_near;// 附近

	private LayoutInflater inflater = null;// 布局填充器
	private View popupview = null;

	/**
	 * Set to false in onPause and to true in onResume.
	 */
	private boolean running = true;// 是否正在运行
	/**
	 * The action the receiver built in InitView is registered for; a broadcast with this action
	 * can switch the menu button to its marked icon.
	 */
	private String action = "aaaappppppccccc";
	private BroadcastReceiver receiver;
	private ViewGroup rel_title;// 标题布局
	private ImageView imgV_package;// 侧滑菜单按钮

	private Intent intentMe;
	private Intent intentNear;
	private Intent intentMore;

	/**
	 * The right-hand sliding menu; assignViews finds the header and rows through it, so it must be
	 * set before assignViews runs.
	 */
	protected SlidingMenu side_drawer;

	private LinearLayout mTvMyCenter;
	private ImageView mIvAvatar;
	private RelativeLayout mTvMyFavorite;
	private TextView mUserName;
	private TextView mUserPhone;
	private RelativeLayout mMyEvaluation;
	private RelativeLayout mTvMessage;
	private RelativeLayout mTvNear;
	private RelativeLayout mTvNannyNews;
	private RelativeLayout mTvShare;
	private RelativeLayout mTvSettings;
	private RelativeLayout mTvAboutUs;
	private RelativeLayout mTvUpdate;
	private SPHelper helper;
	/**
	 * The same instance that initSlidingMenu returns into side_drawer.
	 */
	SlidingMenu slidingMenu;
	/**
	 * The grandparent activity, resolved in InitView and used as the context of the city dialog.
	 */
	Context mContext;

	/**
	 * Download path of the last update reported by check; it stays empty until an update is found.
	 */
	public String path = "";
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share",
			RequestType.SOCIAL);
	/**
	 * Passed both to createWXAPI and to registerApp in weixinShare.
	 */
	String appID = "WECHAT_APP_ID";
	String sinaId ="SINA_APP_ID";
	String sinaUrl ="www.share-site.example";

	/**
	 * Used as the webpage object argument and the description in weixinShare, and as the share
	 * content in sinaShare.
	 */
	private String shareContent = "分享一个很好用的找保姆软件 ，可以按照自己的需求找保姆，能看保姆的独家视频，还能和保姆直接交流，这么好，你造吗？赶快下载来试试吧！ 连接 #找保姆 app#";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_head);
		// InitView comes first because it finds the title views and resolves the grandparent
		// context that the city dialog is built on.
		InitView();
		initMap();
		// helper must exist before initData reads the saved login values, and before any click on
		// the menu button writes to it.
		helper = new SPHelper(this);
		// 侧滑菜单
		side_drawer = initSlidingMenu();
		// assignViews finds the menu rows inside side_drawer, so it follows initSlidingMenu;
		// initData then attaches listeners to those rows, so it comes last.
		assignViews();
		initData();
	}

	/**
	 * Builds the menu with the mode, touch mode, offset dimension and a 0.35 fade as given, and
	 * attaches it over this activity's content. The open and close listeners are empty, so opening
	 * or closing the menu triggers nothing here.
	 */
	public SlidingMenu initSlidingMenu() {
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(1);
		slidingMenu.setTouchModeAbove(1);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setFadeDegree(0.35f);
		// The secondary menu layout is set after attaching; that secondary menu is the panel the
		// menu button opens and closes.
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT, true);
		slidingMenu.setSecondaryMenu(R.layout.slidemenu_right_draw);
		slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

			@Override
			public void onOpened() {
			}
		});

		slidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {

			@Override
			public void onClosed() {
			}
		});
		return slidingMenu;
	}

	/**
	 * Finds the home views, installs the menu-button listener and the broadcast receiver, and
	 * creates the city dialog. getParent().getParent() is read without a check, so the activity
	 * must sit two parents deep.
	 */
	public void InitView() {
		mContext = HeadActivity.this.getParent().getParent();
		tv_title = (TextView) findViewById(R.id.tv_headtitle);
		imgB_title = (ImageButton) findViewById(R.id.imgB_head_title);
		imgV_searchnanny = (ImageView) findViewById(R.id.imgV_head_searchNanny);
		imgV_searchmanager = (ImageView) findViewById(R.id.imgV_head_searchCompany);
		imgV_callmanager = (ImageView) findViewById(R.id.imgV_head_constact);
		imgV_near = (ImageView) findViewById(R.id.imgV_head_near);
		inflater = LayoutInflater.from(HeadActivity.this);
		rel_title = (ViewGroup) findViewById(R.id.rel_title);

		imgV_package = (ImageView) findViewById(R.id.more);
		// When Dao.getUserMessage returns "true", the click stores auto = "true" so that
		// initData's saved-login branch applies later. It then opens the secondary menu, or shows
		// the content again if the menu is already open.
		imgV_package.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Dao.getUserMessage(HeadActivity.this).equals("true")) {
					helper.putValue("auto", "true");
				}
				if (side_drawer.isSecondaryMenuShowing()) {
					side_drawer.showContent();
				} else {
					side_drawer.showSecondaryMenu();
				}
			}
		});
		// Swaps the menu button to its marked icon when a broadcast with action arrives and the
		// user-message flag is "true"; onResume puts the plain icon back.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (Dao.getUserMessage(context).equals("true")) {
					imgV_package.setImageResource(R.drawable.package_point_sel);
				}
			}
		};

		IntentFilter filter = new IntentFilter(action);
		// Paired with unregisterReceiver in onDestroy; the two must stay together, or the
		// registration outlives this activity.
		registerReceiver(receiver, filter);

		citySelectDialog = new CitySelectDialog(mContext);
		// Every dismiss, whether or not a city was picked, rewrites the title from
		// Personal.CITYCurrent.
		citySelectDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				setCitywithTextView();
			}
		});
	}

	/**
	 * 侧滑菜单内容
	 */
	private void assignViews() {
		// Each lookup goes through side_drawer, so these views exist only after initSlidingMenu
		// has attached the menu layout.
		mTvMyCenter = (LinearLayout) side_drawer.findViewById(R.id.login_layout);
		mIvAvatar = (ImageView) side_drawer.findViewById(R.id.iv_avatar);
		mUserName = (TextView) side_drawer.findViewById(R.id.user_name);
		mUserPhone = (TextView) side_drawer.findViewById(R.id.user_phone);

		mTvMyFavorite = (RelativeLayout) side_drawer.findViewById(R.id.tv_my_favorite);
		mMyEvaluation = (RelativeLayout) side_drawer.findViewById(R.id.my_evaluation);
		mTvMessage = (RelativeLayout) side_drawer.findViewById(R.id.tv_message);
		mTvNear = (RelativeLayout) side_drawer.findViewById(R.id.tv_near);
		mTvNannyNews = (RelativeLayout) side_drawer.findViewById(R.id.tv_nanny_news);
		mTvShare = (RelativeLayout) side_drawer.findViewById(R.id.tv_share);
		mTvSettings = (RelativeLayout) side_drawer.findViewById(R.id.tv_settiings);
		mTvAboutUs = (RelativeLayout) side_drawer.findViewById(R.id.tv_about_us);
		mTvUpdate = (RelativeLayout) side_drawer.findViewById(R.id.tv_update);

	}

	/**
	 * Routes every home button and menu row to this activity's onClick, then fills the menu header
	 * from saved values.
	 */
	public void initData() {
		tv_title.setOnClickListener(this);// 显示城市
		imgB_title.setOnClickListener(this);// 显示城市
		imgV_searchnanny.setOnClickListener(this);// 搜索保姆
		imgV_searchmanager.setOnClickListener(this);// 搜索保姆管家
		imgV_callmanager.setOnClickListener(this);// 打电话给保姆管家
		imgV_near.setOnClickListener(this);// 显示附近

		mTvMyFavorite.setOnClickListener(this);
		mMyEvaluation.setOnClickListener(this);
		mTvMessage.setOnClickListener(this);
		mTvNear.setOnClickListener(this);
		mTvNannyNews.setOnClickListener(this);
		mTvShare.setOnClickListener(this);
		mTvSettings.setOnClickListener(this);
		mTvAboutUs.setOnClickListener(this);
		mTvUpdate.setOnClickListener(this);
		mTvMyCenter.setOnClickListener(this);
		// The menu button and the favorite, evaluation and message rows store auto as "true"; only
		// after that are the saved name, phone and avatar shown.
		if (helper.getValue("auto").equals("true")) {
			mUserName.setText(helper.getValue("name"));
			mUserPhone.setText(helper.getValue("phone"));
			// The avatar is fetched from the saved "img" URL with 3000 passed to
			// getDrawableFromUrl, then rounded with radius 0. The fetch runs on a thread of its own,
			// so onCreate does not wait for the network; the view takes it on the UI thread.
			final String img = helper.getValue("img");
			new Thread() {
				public void run() {
					final Drawable avatar = ImageUtils.bitmapToDrawable(ImageUtils.getRoundedCornerBitmap(
							ImageUtils.drawableToBitmap(ImageUtils.getDrawableFromUrl(img, 3000)), 0));
					runOnUiThread(new Runnable() {
						public void run() {
							mIvAvatar.setBackgroundDrawable(avatar);
						}
					});
				}
			}.start();
		}
	}

	@Override
	public void saveBitmap(String FileName, ByteArrayOutputStream baos) {

	}

	@Override
	public void onClick(View v) {
		// The title text and the title button both open the city dialog. The company search icon
		// switches the parent tab host to tab 2, and the nanny search icon to tab 1.
		switch (v.getId()) {
		case R.id.tv_headtitle:
		case R.id.imgB_head_title:
			citySelectDialog.show();
			break;
		case R.id.imgV_head_searchCompany:
			TabHeadActivity parent = (TabHeadActivity) getParent();
			parent.mTabHost.setCurrentTab(2);
			break;
		case R.id.imgV_head_searchNanny:
			TabHeadActivity parent1 = (TabHeadActivity) getParent();
			parent1.mTabHost.setCurrentTab(1);
			break;
		case R.id.imgV_head_near:
			showNear();
			break;
		case R.id.imgV_head_constact:
			// ACTION_DIAL opens the dialer with the service number filled in; the user still has
			// to place the call.
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Personal.ServiceTel)));
			break;
		case R.id.login_layout:
			// The main activity is reached two parents up by a cast; any other host class would
			// throw ClassCastException at this point.
			MainActivity main = (MainActivity) getParent().getParent();
			main.gotoCenter();
			break;
		// The favorite, evaluation and message rows share one path: mark auto when the user flag
		// is "true", show the point, then switch the main tab host to tab 2.
		case R.id.tv_my_favorite:
		case R.id.my_evaluation:
		case R.id.tv_message:
			if (Dao.getUserMessage(HeadActivity.this).equals("true")) {
				helper.putValue("auto", "true");
			}
			MainActivity main1 = (MainActivity) getParent().getParent();
			main1.showPoint();
			main1.mTabHost.setCurrentTab(2);
			break;
		case R.id.tv_near:
			showNear();
			break;
		case R.id.tv_nanny_news:
			// The news flag is saved as "false" before the news screen opens.
			Dao.saveNewsMessage(this, "false");
			startActivity(new Intent(this, MessageNewsActivity.class));
			break;
		case R.id.tv_share:
			showShareDialog();
			break;
		case R.id.tv_settiings:
			showSettings();
			break;
		case R.id.tv_about_us:
			showAboutUs();
			break;
		case R.id.tv_update:
			check();
			break;
		default:
			break;
		}
	}

	/**
	 * Manual update check that runs on any network, because only-wifi is turned off. Status 0
	 * opens the update dialog and keeps its path; 1 to 3 show a toast; other codes are ignored.
	 * The settings and the listener are in place before the check starts, and the SDK's own popup
	 * is off, since the listener shows the dialog.
	 */
	public void check() {
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					path = updateInfo.path;
					System.out.println("有更新");
					UmengUpdateAgent.showUpdateDialog(HeadActivity.this, updateInfo);
					break;
				case 1: // has no update
					Toast.makeText(HeadActivity.this, "没有更新", Toast.LENGTH_SHORT).show();
					break;
				case 2: // none wifi
					Toast.makeText(HeadActivity.this, "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
					break;
				case 3: // time out
					Toast.makeText(HeadActivity.this, "超时", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		});
		UmengUpdateAgent.update(this);
	}

	/**
	 * 关于
	 */
	public void showAboutUs() {
		Intent intent = new Intent(this, AboutActivity.class);
		startActivity(intent);
	}

	/**
	 * 设置
	 */
	public void showSettings() {
		Intent intent = new Intent(this, SettingsActivity.class);
		startActivity(intent);
	}

	/**
	 * 分享
	 */
	public void showShareDialog() {
		// The dialog is built on the parent activity rather than on this child. Each of the three
		// options sends its share and then dismisses the dialog.
		final Dialog dialog = new Dialog(HeadActivity.this.getParent(), R.style.defaultDialog);
		View contain = LayoutInflater.from(HeadActivity.this).inflate(R.layout.dialog_share, null);
		TextView shareWx = (TextView) contain.findViewById(R.id.share_wx);
		TextView shareWxLine = (TextView) contain.findViewById(R.id.share_wx_line);
		TextView shareSina = (TextView) contain.findViewById(R.id.share_sina);
		shareWx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 1 sends to a chat session; the next option's 0 posts to the timeline.
				weixinShare(1);
				dialog.dismiss();
			}
		});
		shareWxLine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				weixinShare(0);
				dialog.dismiss();
			}
		});
		shareSina.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sinaShare();
				dialog.dismiss();
			}
		});
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(contain);
		dialog.show();
	}

	// 微信分享
	IWXAPI iwxapi;

	/**
	 * Sends a webpage message to WeChat: flag 0 posts to the timeline and any other value goes to
	 * a chat, so weixinShare(1) from the first dialog option opens a chat share. The API object is
	 * created and registered again on every call.
	 */
	public void weixinShare(int flag) {
		iwxapi = WXAPIFactory.createWXAPI(this, appID, true);
		// 通过appId将app注册到微信
		iwxapi.registerApp(appID);

		WXWebpageObject webpageObject = new WXWebpageObject(shareContent);
		webpageObject.webpageUrl = "http://www.nanny-app.example/";
		
		WXMediaMessage MediaMessage = new WXMediaMessage(webpageObject);
		MediaMessage.description = shareContent;
		 // The loading_small resource is decoded and passed to compressImageByMaxSize with 15
		 // before it becomes the thumbnail bytes.
		 Bitmap bitmap = ImageUtils.compressImageByMaxSize(BitmapFactory.decodeResource(HeadActivity.this.getResources(),
				 R.drawable.loading_small), 15);
		 MediaMessage.thumbData = ImageUtils.bitmapToByte(bitmap);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		if (flag == 0) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		} else {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}
		// The current time in milliseconds tags the request, so shares sent in different
		// milliseconds carry different transaction strings.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = MediaMessage;

		iwxapi.sendReq(req);
	}

	// 新浪微博分享
	public void sinaShare() {
		// The content and image are set on the shared controller before postShare, which sends
		// what is set at that moment.
		mController.setShareContent(shareContent);
		mController.setShareImage(new UMImage(HeadActivity.this, R.drawable.loading_small));
		mController.postShare(HeadActivity.this, SHARE_MEDIA.SINA, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
				// Only status 200 shows the success toast; any other code shows the failure toast.
				if (stCode == 200) {
					Toast.makeText(HeadActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(HeadActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 初始化
	 */
	public void initTabIntent() {
		// Builds three intents and keeps them in fields; no activity is started here.
		intentMe = new Intent(this, TabPersonalActivity.class);
		intentNear = new Intent(this, TabNearActivity.class);
		intentMore = new Intent(this, MoreActivity.class);

	}

	/**
	 * 显示附近
	 */
	public void showNear() {
		// Both the home near icon and the near menu row land here and hand off to the main
		// activity two parents up.
		MainActivity main = (MainActivity) getParent().getParent();
		main.gotoNear();
	}

	/**
	 * 初始化地图
	 */
	public void initMap() {
		// A scan span of 1000 ms asks for repeated location updates about once a second, with GPS
		// allowed. The client only starts in onResume.
		myLocationClient = new LocationClient(getApplicationContext());

		LocationClientOption option = new LocationClientOption();
		option.setScanSpan(1000);
		option.setOpenGps(true);
		option.setPriority(1);
		myLocationClient.setLocOption(option);
		mylocationListener = new MylocationListener();
		myLocationClient.registerLocationListener(mylocationListener);
		// Search results go to a new Mysearch instance; init is given the application-wide map
		// manager.
		mkSearch = new MKSearch();
		mkSearch.init(NannyApplication.bMapManager, new Mysearch());
	}

	/**
	 * Only onGetAddrResult does any work; every other search callback is empty.
	 */
	class Mysearch implements MKSearchListener {
		@Override
		public void onGetAddrResult(MKAddrInfo result, int error) {
			// 反地理编码成功
			if (result.type == MKAddrInfo.MK_REVERSEGEOCODE && error == 0) {
				// Only a successful reverse-geocode result changes Personal; any other result type
				// or error code leaves all the fields as they were.
				Personal.mflag = 1;
				Personal.ADDRESS = result.strAddr;
				// City and district are joined with no separator.
				Personal.USERLOCATION = result.addressComponents.city + result.addressComponents.district;
				// Every 省 character is removed from the province, so 广东省 becomes 广东.
				Personal.PROVINCE = result.addressComponents.province.replace("省", "");
				Personal.CITYCurrent = result.addressComponents.city;
				// CITYCurrent, CITY and CITYLocation all receive the same city; the title reads
				// CITYCurrent.
				Personal.CITY = result.addressComponents.city;
				Personal.CITYLocation = result.addressComponents.city;
				Personal.AREA = result.addressComponents.district;
				setCitywithTextView();
			}
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int arg1) {
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult result, int arg1) {
		}

		@Override
		public void onGetPoiDetailSearchResult(int arg0, int arg1) {
		}

		@Override
		public void onGetPoiResult(MKPoiResult result, int arg1, int arg2) {

		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult result, int error) {
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult result, int error) {

		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult result, int error) {
		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1, int arg2) {
		}
	}

	/**
	 * Receives each location update from the client; a null location is ignored.
	 */
	class MylocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// Each reading is shifted by the fixed offsets, for example latitude 30.0 becomes
				// 30.006335. It is then scaled by 1E6 into the integer units GeoPoint takes, and
				// the int cast drops any remaining fraction.
				double la = location.getLatitude() + offsetLat;
				double lo = location.getLongitude() + offsetLng;
				GeoPoint point = new GeoPoint((int) (la * 1E6), (int) (lo * 1E6));
				// A reverse geocode is requested only while Personal.ADDRESS equals ""; once
				// onGetAddrResult stores an address, later readings only update the coordinates.
				if (Personal.ADDRESS.equals("")) {
					mkSearch.reverseGeocode(point);
				}

				// The coordinates are stored with the offset applied, not as the client reported
				// them.
				Personal.USERLATITUDE = la;
				Personal.USERLONGITUDE = lo;
			}
		}

		@Override
		public void onReceivePoi(BDLocation arg0) {
		}
	}

	/**
	 * Added to every reading in onReceiveLocation before it is stored or geocoded.
	 */
	double offsetLat = 0.006335;
	double offsetLng = 0.006442;

	/**
	 * Names longer than 5 characters are cut to their first 5 plus "...", so a 7-character city
	 * shows 5 characters and the ellipsis; names of 5 or fewer show whole. Personal.CITYCurrent
	 * must not be null.
	 */
	public void setCitywithTextView() {
		if (Personal.CITYCurrent.length() > 5) {
			tv_title.setText(Personal.CITYCurrent.substring(0, 5) + "...");
		} else {
			tv_title.setText(Personal.CITYCurrent);
		}
	}

	@Override
	protected void onPause() {
		// The map manager and the location client are stopped only while the shared manager
		// exists; once onDestroy has set it to null, both calls are skipped.
		if (NannyApplication.bMapManager != null) {
			NannyApplication.bMapManager.stop();
			myLocationClient.stop();
		}
		running = false;
		// When the user flag is "true", the menu header is refreshed from the saved name, phone
		// and image URL.
		if (Dao.getUserMessage(HeadActivity.this).equals("true")) {
			mUserName.setText(helper.getValue("name"));
			mUserPhone.setText(helper.getValue("phone"));
			ImageLoad.loadImage(helper.getValue("img"), mIvAvatar);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (NannyApplication.bMapManager != null) {
			NannyApplication.bMapManager.start();
			myLocationClient.start();
		}
		running = true;
		super.onResume();
		// Both branches set the same plain icon, so whatever the flag, any marked icon set by the
		// receiver is cleared.
		if (Dao.getUserMessage(HeadActivity.this).equals("true")) {
			imgV_package.setImageResource(R.drawable.more);
		} else {
			imgV_package.setImageResource(R.drawable.more);
		}
		if (Dao.getUserMessage(HeadActivity.this).equals("true")) {
			mUserName.setText(helper.getValue("name"));
			mUserPhone.setText(helper.getValue("phone"));
			ImageLoad.loadImage(helper.getValue("img"), mIvAvatar);
		}
	}

	@Override
	protected void onDestroy() {
		// Destroying the shared manager and setting the static field to null makes the null checks
		// in onPause and onResume skip the map and location calls afterwards.
		if (NannyApplication.bMapManager != null) {
			NannyApplication.bMapManager.destroy();
			NannyApplication.bMapManager = null;
		}
		// Paired with registerReceiver in InitView.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

}
