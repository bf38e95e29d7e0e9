// Stand-in for the Tencent XG push SDK: registration with a per-install token, no push channel.
package com.tencent.android.tpush;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class XGPushManager {

	/** Intent extra that a notification click puts on the activity it opens. */
	public static final String EXTRA_CLICKED_TITLE = "xg_push_clicked_title";

	private static final String PREFS = "xg_push";
	private static final String KEY_TOKEN = "token";

	private static XGPushNotifactionCallback notifactionCallback;
	private static final Map<Integer, XGCustomPushNotificationBuilder> notificationBuilders = new HashMap<Integer, XGCustomPushNotificationBuilder>();

	/** Answers onSuccess on the main looper with this install's device token (made once, then kept). */
	public static void registerPush(Context context, final XGIOperateCallback callback) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String stored = prefs.getString(KEY_TOKEN, null);
		if (stored == null) {
			stored = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(KEY_TOKEN, stored).commit();
		}
		final String token = stored;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(token, 0);
			}
		});
	}

	public static void setNotifactionCallback(XGPushNotifactionCallback callback) {
		// Only stored: no notification ever arrives in this stub, so handleNotify is never called,
		// unlike in the XG SDK.
		notifactionCallback = callback;
	}

	public static void setPushNotificationBuilder(Context context, int notificationBuilderId, XGCustomPushNotificationBuilder builder) {
		// Stored but never applied to any notification in this stub.
		notificationBuilders.put(notificationBuilderId, builder);
	}

	/** The click that opened this activity, reported once; null when it was not opened from a notification. */
	public static XGPushClickedResult onActivityStarted(Activity activity) {
		Intent intent = activity.getIntent();
		String title = intent == null ? null : intent.getStringExtra(EXTRA_CLICKED_TITLE);
		if (title == null) {
			return null;
		}
		intent.removeExtra(EXTRA_CLICKED_TITLE);
		return new XGPushClickedResult(title);
	}
}
