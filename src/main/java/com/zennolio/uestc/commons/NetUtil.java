/*
 * Reports whether the device has a connected network, judged from the connectivity service's
 * active network.
 */
package com.zennolio.uestc.commons;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具
 */
public class NetUtil {

	/**
	 * 是否有可用的网络（移动网络或 WLAN）
	 */
	public static boolean isExistNetWorkOrWlan(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null, and one that exists but is not connected gives false.
		return info != null && info.isConnected();
	}
}
