/*
 * Static helpers that show a message, either as a titled alert or as a short toast.
 */
package com.zennolio.uestc.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * 弹出显示的对话框
 */

public final class Dialog {
	private final static String DIALOG_TITLE = "系统提示";

	private Dialog() {
	}

	/**
	 * 系统提示的框
	 */
	public static AlertDialog show(Context context, String msg) {
		// The button has a null listener, so tapping it only dismisses the alert; show() displays
		// the dialog and returns it to the caller.
		return new AlertDialog.Builder(context).setTitle(DIALOG_TITLE).setMessage(msg)
				// 设置显示的内容
				.setNegativeButton("确定", null).show();// 显示
	}

	/**
	 * 提示框
	 */
	public static void showShort(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
