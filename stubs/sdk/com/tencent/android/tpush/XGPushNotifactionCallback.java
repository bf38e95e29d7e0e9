// Stand-in for the Tencent XG push SDK: the app's handler for an arriving notification.
package com.tencent.android.tpush;

public interface XGPushNotifactionCallback {

	void handleNotify(XGNotifaction notifaction);
}
