/*
 * Thin wrapper that writes messages to Android's error-level log.
 */
package com.zennolio.uestc.util;

import android.util.Log;

/**
 * 日志输出
 */
public class LogUtits {

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
