/*
 * Shows an about screen: the header reads "关于", tapping the back image closes the screen, and the
 * body text comes from the "index/getAboutDongInfo" request. The request sits in run() and parsing
 * sits in result(), both handed to threadHelper, and result() expects run()'s return value as JSON
 * text.
 */
package com.zennolio.uestc.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolio.uestc.commons.ThreadHandler;
import com.zennolio.uestc.commons.ThreadHelper;
import com.zennolio.uestc.util.DESUtil;
import com.zennolio.uestc.util.HttpUtil;

import org.json.JSONObject;

public class AboutActivity extends Activity {

	private TextView tv_title, tv_about_details;
	private ImageView iv_back;
	/**
	 * The Handler binds to the looper of the thread that constructs the activity.
	 */
	private ThreadHelper threadHelper = new ThreadHelper(new Handler());
	private String about_details = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires this before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.about_detial);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_about_details = (TextView) findViewById(R.id.tv_about_details);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title.setText("关于");

		iv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AboutActivity.this.finish();
			}
		});
		// Called only after the views are bound, because result() writes to tv_about_details.
		getAboutDetails();
	}

	private void getAboutDetails() {
		threadHelper.dataHander(new ThreadHandler() {

			@Override
			public Object run() {
				Object object = null;
				try {
					HttpUtil httpUtil = new HttpUtil();
					object = httpUtil
							.excute(getApplicationContext(), null,
									"index/getAboutDongInfo");
				} catch (Exception e) {
					// The exception itself is returned, so result() gets its toString, which the
					// JSONObject constructor rejects.
					object = e;
					Log.e("appdebug", "eeeee====" + object);
					e.printStackTrace();
				}
				return object;
			}

			@Override
			public void result(Object result) {
				try {
					JSONObject jb = new JSONObject(result.toString());
					// the "data" field arrives DES-encrypted
					about_details = DESUtil.decrypt(jb
							.getString("data"));
					tv_about_details.setText(about_details);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
