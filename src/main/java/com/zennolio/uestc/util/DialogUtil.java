/*
 * The constructor only stores the four texts; onCreate, which runs on the first show(), binds them
 * to the layout and wires both buttons. Neither button dismisses the dialog, so doYes or doNo must
 * call dismiss() if the dialog should close.
 */
package com.zennolio.uestc.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zennolio.uestc.activity.R;

/**
 * 带标题、内容和两个按钮的确认对话框：第一个按钮回调 doYes，第二个按钮回调 doNo
 */
public class DialogUtil extends Dialog {

	private String title;
	private String msg;
	private String yesLabel;
	private String noLabel;
	private ClickListenerInterface clickListenerInterface;

	public DialogUtil(Context context, String title, String msg, String yesLabel, String noLabel) {
		super(context);
		this.title = title;
		this.msg = msg;
		this.yesLabel = yesLabel;
		this.noLabel = noLabel;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because window features can't be requested once
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.diolag_view);

		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		TextView txtContent = (TextView) findViewById(R.id.txtContent);
		Button btnOne = (Button) findViewById(R.id.btnOne);
		Button btnTwo = (Button) findViewById(R.id.btnTwo);
		txtTitle.setText(title);
		txtContent.setText(msg);
		btnOne.setText(yesLabel);
		btnTwo.setText(noLabel);
		// 监听在点击时才读取，所以 show() 之后再设置也有效
		btnOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a listener, a click does nothing and the dialog stays open.
				if (clickListenerInterface != null) {
					clickListenerInterface.doYes();
				}
			}
		});
		btnTwo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListenerInterface != null) {
					clickListenerInterface.doNo();
				}
			}
		});
	}

	public void setClickListener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}

	public interface ClickListenerInterface {
		void doYes();

		void doNo();
	}
}
