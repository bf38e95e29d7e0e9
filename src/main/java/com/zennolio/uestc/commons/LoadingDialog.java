/*
 * Builds, fills and closes a blocking progress dialog: makeDialog creates an empty AlertDialog
 * that ignores outside touches, and showDialog must then be called on it to show it and set a
 * layout with the message. dismissDialog closes it. The dialog keeps no state of its own between
 * calls, so callers hold the returned Dialog and pass it to the later two methods.
 */
package com.zennolio.uestc.commons;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolio.uestc.activity.R;

public class LoadingDialog {
	/**
	 * 创建进度条窗口
	 * 
	 * @param context
	 *            上线文
	 * @return 进度条窗口的Dialog
	 */
	public static Dialog makeDialog(Context context) {

		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Returning true consumes HOME and SEARCH; every other key, such as BACK, goes on
				// to the default handling.
				if (keyCode == KeyEvent.KEYCODE_HOME
						|| keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				} else {
					return false;
				}
			}
		};

		Dialog dialog = new AlertDialog.Builder(context).create();
		dialog.setOnKeyListener(keyListener);
		dialog.setCanceledOnTouchOutside(false); // 点击屏幕不关闭
		return dialog;
	}

	/**
	 * 为进度条窗口设置内容
	 * 
	 * @param context
	 *            上下文
	 * @param dialog
	 *            待显示内容的进度条窗口
	 * @param content
	 *            进度条窗口中显示的内容
	 */
	public static void showDialog(Context context, Dialog dialog,
			String content) {
		// 先show一个空的dialog,否则会报错
		dialog.show();
		// 为这个dialog设置布局
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.loading_process_dialog_color, null);
		// 设置提示内容
		TextView text = (TextView) layout.findViewById(R.id.txtLoadingText);
		text.setText(content);
		dialog.setContentView(layout);
	}

	/**
	 * 关闭窗口
	 * 
	 * @param dialog
	 *            待关闭的窗口
	 */
	public static void dismissDialog(Dialog dialog) {
		dialog.dismiss();
	}

}
