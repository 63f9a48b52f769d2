/*
 * Receives callbacks from the WeChat SDK. onCreate registers an API object for the app ID and
 * passes the launching intent to handleIntent, which calls back onReq or onResp. onResp shows a
 * toast for a successful or cancelled share, prints a line for a denied one and then closes the
 * activity.
 */
package cn.evmerix.nanny.wxapi;

import android.app.Activity;
import android.os.Bundle;

import cn.evmerix.common.NannyToast;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler
{
	private IWXAPI api;
	String appID="YOUR_WECHAT_APP_ID";
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		
		api=WXAPIFactory.createWXAPI(this,appID,false);
		api.handleIntent(getIntent(), this);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onReq(BaseReq arg0) 
	{
		
	}

	@Override
	public void onResp(BaseResp resp) 
	{
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			NannyToast.showToast("分享成功", this);
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			NannyToast.showToast("分享取消", this);
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			System.out.println("key认知错误");
			break;

		default:
			break;
		}
		// Reached for every response code, so the activity never stays open after a reply.
		finish();
	}

	

}
