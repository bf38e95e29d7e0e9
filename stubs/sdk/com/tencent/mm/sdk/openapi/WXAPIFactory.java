// Stand-in for the WeChat SDK: WeChat counts as installed and every payment answers "user cancelled" (unpaid).
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

	private static final String EXTRA_ERR_CODE = "wxapi_payresp_errcode";

	/** errCode that a payment answers: -2 (user cancelled) unless a test's own call sets another. */
	private static volatile int payErrCode = -2;

	public static IWXAPI createWXAPI(Context context, String appId) {
		// The appId is ignored, and nothing contacts WeChat.
		return new StandInApi(context);
	}

	/** For tests only: the errCode that payments answer from now on (-2 restores unpaid). */
	public static void setTestPayErrCode(int errCode) {
		payErrCode = errCode;
	}

	private static class StandInApi implements IWXAPI {

		private final Context context;

		StandInApi(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			// Always true, while the WeChat SDK can refuse a registration.
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			return true;
		}

		@Override
		public boolean isWXAppSupportAPI() {
			return true;
		}

		/** Answers a PayReq the way WeChat answers an app: it starts the app's wxapi.WXPayEntryActivity with a PayResp. */
		@Override
		public boolean sendReq(BaseReq req) {
			if (!(req instanceof PayReq)) {
				// Requests other than payments are refused, while the WeChat SDK also sends login
				// and share requests.
				return false;
			}
			Intent intent = new Intent();
			intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
			intent.putExtra(EXTRA_ERR_CODE, payErrCode);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
			return true;
		}

		/** Reads the PayResp that sendReq put on the Intent and hands it to handler.onResp. */
		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
				return false;
			}
			PayResp resp = new PayResp();
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
			handler.onResp(resp);
			return true;
		}
	}
}
