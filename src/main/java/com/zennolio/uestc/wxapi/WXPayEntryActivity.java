/*
 * Receives the WeChat SDK's payment response. onCreate passes the launching intent to
 * IWXAPI.handleIntent, which calls onResp. onResp rebroadcasts the error code and error string
 * under the action "WXPayEntryActivity" and finishes the screen.
 */
package com.zennolio.uestc.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调：WeChat starts this screen with its answer; the result is broadcast to
 * WaterAliPayActivity (action "WXPayEntryActivity", extras errCode and errStr).
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onResp(BaseResp resp) {
		// The broadcast and finish happen together, so the screen closes as soon as the result is
		// passed on.
		sendBroadcast(new Intent("WXPayEntryActivity").putExtra("errCode", resp.errCode).putExtra("errStr", resp.errStr));
		finish();
	}
}
