/*
 * Runs the "more" tab inside MainActivity, switching between two panels, body1 and body2, whose
 * buttons open help, about, messages, the official site, sharing, the version check and logout.
 * The unread point follows the news flag kept by Dao. It is refreshed on create, on resume and on
 * each broadcast of the shared action, and cleared when the message list opens. Logout posts uid
 * and key to User/logout through AllResponse, whose reply reaches the handler as Succeed or
 * Failure. Sharing sends a web page either through the IWXAPI client or through the social
 * controller to SHARE_MEDIA.SINA, and the update check reports its result through a listener.
 */
package com.evmerix.nanny.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrebex.dao.Dao;
import cn.evmerix.bean.AllResponse;
import cn.evmerix.bean.ImageUtils;
import cn.evmerix.common.NannyDialog;
import cn.evmerix.common.SPHelper;
import cn.evmerix.nanny.MainActivity;
import cn.evmerix.nanny.R;
import cn.evmerix.nanny.WebViewActivity;
import cn.evmerix.nanny.data.Mydata;
import cn.evmerix.nanny.personal.TabPersonalActivity;

import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.umeng.analytics.MobclickAgent;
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

public class MoreActivity extends Activity implements View.OnClickListener{
	private ViewGroup body1,body2;
	private ImageView imgV_point,imgV_back;
	private ImageButton imgB_more1,imgB_more2,imgB_more3,imgB_more4,imgB_more5,imgB_more6,imgB_more7,imgB_share;
	private Handler handler;
	private SPHelper helper;
	AlertDialog dialog=null;
	public String path="";
	BroadcastReceiver receiver;
	private String action="aaaappppppccccc";
	/**
	 * Codes AllResponse sends back to the handler after logout; any code other than Succeed is
	 * handled as a failure.
	 */
	private int Succeed=-6,Failure=-7;
	String appID="WECHAT_APP_ID",sinaId="SINA_APP_ID",sinaUrl="www.sharesite.example";
	private String shareContent="分享一个很好用的找保姆软件 ，可以按照自己的需求找保姆，"
			+ "能看保姆的独家视频，还能和保姆直接交流，这么好，你造吗？赶快下载来试试吧！ 连接 #找保姆 app#";
	//友盟分享
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share",
			RequestType.SOCIAL);
	Context context;
	//微信分享
	IWXAPI iwxapi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		// Built on the parent activity that hosts this tab, and created here so that the logout
		// click can show it later.
		dialog=new AlertDialog.Builder(this.getParent()).create();
		// context and helper are set before InitView runs and before any click can happen.
		// InitView reads the news flag through context, and requestExit reads uid and key through
		// helper.
		context=this;
		helper=new SPHelper(this);
		handler=new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				// A success clears login state, turns off auto login, puts the personal tab host
				// (where it exists) back on its login page and shows the 我的 tab. Any reply closes the
				// progress dialog; a failure says so instead.
				dialog.dismiss();
				if (msg.what==Succeed) {
					Mydata.LOGINSUCCEED=false;
					helper.putValue("auto","false");
					if (TabPersonalActivity.mTabHost!=null) {
						TabPersonalActivity.mTabHost.setCurrentTab(0);
					}
					((MainActivity)getParent()).mTabHost.setCurrentTab(2);
				}else{
					Toast.makeText(MoreActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		});
		InitView();
		initReceiver();
	}
	public void initReceiver(){
		receiver=new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				// Every broadcast on the shared action re-reads the flag, so the point can be
				// turned on or off.
				if (Dao.getNewsMessage(context).equals("true")) {
					imgV_point.setVisibility(View.VISIBLE);
				}else{
					imgV_point.setVisibility(View.GONE);
				}
				
			}
		};
		IntentFilter filter=new IntentFilter(action);
		registerReceiver(receiver, filter);
	}
	public void InitView(){
		body1=(ViewGroup)findViewById(R.id.more_body1);
		imgV_point=(ImageView)findViewById(R.id.imgV_more_point);
		imgB_more1=(ImageButton)findViewById(R.id.imgB_more_01);
		imgB_more2=(ImageButton)findViewById(R.id.imgB_more_02);
		imgB_more3=(ImageButton)findViewById(R.id.imgB_more_03);
		imgB_more4=(ImageButton)findViewById(R.id.imgB_more_04);
		imgB_share=(ImageButton)findViewById(R.id.imgB_more_share);
		body2=(ViewGroup)findViewById(R.id.more_body2);
		imgV_back=(ImageView)findViewById(R.id.imgV_more_titleb);
		imgB_more5=(ImageButton)findViewById(R.id.imgB_more_05);
		imgB_more6=(ImageButton)findViewById(R.id.imgB_more_06);
		imgB_more7=(ImageButton)findViewById(R.id.imgB_more_07);
		imgB_more1.setOnClickListener(this);
		imgB_more2.setOnClickListener(this);
		imgB_more3.setOnClickListener(this);
		imgB_more4.setOnClickListener(this);
		imgB_more5.setOnClickListener(this);
		imgB_more6.setOnClickListener(this);
		imgB_more7.setOnClickListener(this);
		imgB_share.setOnClickListener(this);
		imgV_back.setOnClickListener(this);
		// Reads the flag through context, which onCreate assigns before calling InitView.
		if (Dao.getNewsMessage(context).equals("true")) {
			imgV_point.setVisibility(View.VISIBLE);
		}else{
			imgV_point.setVisibility(View.GONE);
		}
	}
	public void requestExit(){
		RequestParams params=new RequestParams();
		// uid and key are read from SPHelper storage when the request is built.
		params.put("uid", helper.getValue("uid"));
		params.put("key", helper.getValue("key"));
		AllResponse response=new AllResponse(handler, Succeed, Failure);
		response.post("User/logout", params);
	}
	@Override
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
		case R.id.imgB_more_03:  //使用帮助
			it=new Intent(this,WebViewActivity.class);
			it.putExtra("url", "http://www.nanny.example/index.php?m=Article&a=show&id=1");
			startActivity(it);
			break;
		case R.id.imgB_more_01: //消息
			// The point and the stored flag are cleared before the message list opens, so onResume
			// keeps the point hidden on return.
			imgV_point.setVisibility(View.GONE);
			Dao.saveNewsMessage(context, "false");
			startActivity(new Intent(this,MessageNewsActivity.class));
			break;
		case R.id.imgB_more_share: //分享
			showShareDialog();
			break;
		case R.id.imgB_more_02: //关于
			startActivity(new Intent(this,AboutActivity.class));
			break;
		case R.id.imgB_more_04:
			// This button and the title-bar back image swap body1 and body2; onKeyDown does the
			// same swap back.
			body1.setVisibility(View.GONE);
			body2.setVisibility(View.VISIBLE);
			break;
		case R.id.imgV_more_titleb:
			body2.setVisibility(View.GONE);
			body1.setVisibility(View.VISIBLE);
			break;
		case R.id.imgB_more_05: //版本检查
			check();
			break;
		case R.id.imgB_more_06: //官方网站
			it=new Intent(this,WebViewActivity.class);
			it.putExtra("url", "http://www.company.example");
			startActivity(it);
			break;
		case R.id.imgB_more_07:
			requestExit();
			// The progress dialog stays up until the handler dismisses it on the reply.
			NannyDialog.Display(getParent(), dialog, "正在退出登录.....");
			break;
		default:
			break;

		}
	}
	public void showShareDialog(){
		// This local dialog shadows the field used for logout progress. Like that one it is built
		// on the parent, whose window the tab's views live in.
		final Dialog dialog=new Dialog(getParent(),R.style.defaultDialog);
		View contain=LayoutInflater.from(this).inflate(R.layout.dialog_share, null);
		TextView shareWx=(TextView)contain.findViewById(R.id.share_wx);
		TextView shareWxLine=(TextView)contain.findViewById(R.id.share_wx_line);
		TextView shareSina=(TextView)contain.findViewById(R.id.share_sina);
		shareWx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first option sends to a chat (flag 1) and the second to the timeline (flag
				// 0), following weixinShare's flag rule.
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
	/***
	 * @param flag 0为朋友圈 1为微信朋友
	 */
	public void weixinShare(int flag){
		// A new client is created and registered with appID on every share.
		iwxapi=WXAPIFactory.createWXAPI(this, appID, true);
		iwxapi.registerApp(appID);
		WXWebpageObject webpageObject=new WXWebpageObject(shareContent);
		webpageObject.webpageUrl="http://www.nanny.example/";
		WXMediaMessage MediaMessage=new WXMediaMessage(webpageObject);
		MediaMessage.description=shareContent;
		// The thumbnail is the loading_small drawable, passed through compressImageByMaxSize with
		// 15 and then turned into bytes.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.loading_small);
		Bitmap thumb = ImageUtils.compressImageByMaxSize(bitmap, 15);
		MediaMessage.thumbData= ImageUtils.bitmapToByte(thumb);
		SendMessageToWX.Req req=new SendMessageToWX.Req();
		if (flag==0) {
			req.scene=SendMessageToWX.Req.WXSceneTimeline; //朋友圈
		}else{
			req.scene=SendMessageToWX.Req.WXSceneSession;  //微信好友
		}
		// The current time in milliseconds serves as this request's transaction id.
		req.transaction=String.valueOf(System.currentTimeMillis());
		req.message=MediaMessage;
		iwxapi.sendReq(req);
	}
	public void sinaShare(){
		// The shared controller gets its text and image before postShare; only a status code other
		// than 200 in onComplete leads to a toast.
		mController.setShareContent(shareContent);
		mController.setShareImage(new UMImage(this, R.drawable.loading_small));
		mController.postShare(this, SHARE_MEDIA.SINA, new SocializeListeners.SnsPostListener() {

			@Override
			public void onStart() {
			}
			@Override
			public void onComplete(SHARE_MEDIA platform, int stCode,
					SocializeEntity entity) {
				if (stCode!=200) {
					Toast.makeText(MoreActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	//更新
	public void check() {
		// The settings and the listener go in before the check starts; the SDK's own popup is off,
		// since the listener shows the dialog.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener(){

			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0:
					// Status 0 stores the update's path in the public field and shows the update
					// dialog on the parent. Statuses 1 to 3 each show a toast (no update, Wi-Fi
					// only, timeout), and any other code does nothing.
					path=updateInfo.path;
					System.out.println("有更新");
					UmengUpdateAgent.showUpdateDialog(getParent(), updateInfo);
					break;
				case 1:
					Toast.makeText(getParent(), "没有更新", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(getParent(), "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(getParent(), "超时", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}

		});
		// Starts the check only after the settings and the listener are in place.
		UmengUpdateAgent.update(getApplicationContext());
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled=false;
		// While body2 is shown, the key brings back body1 and reports the key as handled;
		// otherwise this returns false and the key is not consumed here.
		if (body2.getVisibility()==View.VISIBLE) {
			body2.setVisibility(View.GONE);
			body1.setVisibility(View.VISIBLE);
			handled=true;
		}
		return handled;
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (Dao.getNewsMessage(context).equals("true")) {
			imgV_point.setVisibility(View.VISIBLE);
		}else{
			imgV_point.setVisibility(View.GONE);
		}
		// The logout button shows only while the "auto" setting reads "true"; a successful logout
		// sets it to "false".
		if (helper.getValue("auto").equals("true")) {
			imgB_more7.setVisibility(View.VISIBLE);
		}else{
			imgB_more7.setVisibility(View.GONE);
		}
		((MainActivity)getParent()).showPoint();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in initReceiver.
		unregisterReceiver(receiver);
	}

}
