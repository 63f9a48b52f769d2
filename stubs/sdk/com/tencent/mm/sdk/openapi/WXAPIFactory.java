// Stand-in for the WeChat SDK's WXAPIFactory and the IWXAPI it makes (WeChat, a share service).
// registerApp and sendReq keep what they were handed in static fields (registeredAppId, lastReq)
// so a run can read it; handleIntent hands a BaseResp built from the Intent's extras (see
// BaseResp) to the handler's onResp, and returns false when the Intent carries no answer.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

public class WXAPIFactory {
	public static String registeredAppId;
	public static BaseReq lastReq;

	/**
	 * appId and checkSignature are ignored here, so no signature check is made, unlike the WeChat
	 * SDK when checkSignature is true.
	 */
	public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				registeredAppId = id;
				return id != null;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (req == null) {
					return false;
				}
				lastReq = req;
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || handler == null || !intent.hasExtra(BaseResp.EXTRA_ERR_CODE)) {
					return false;
				}
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra(BaseResp.EXTRA_ERR_CODE, 0);
				resp.errStr = intent.getStringExtra(BaseResp.EXTRA_ERR_STR);
				resp.transaction = intent.getStringExtra(BaseResp.EXTRA_TRANSACTION);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
