/*
 * Opens the school-scene web page for the stored user's school in a WebView, with a back button
 * that finishes the activity.
 */
package com.zennolio.uestc.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zennolio.uestc.config.ConfigManager;
import com.zennolio.uestc.db.DBManager;

/**
 * 校园风光：在 WebView 中打开服务器上用户所在校区的风光页面（webhost + scene.html?schoolId=）
 */
public class SchoolSceneActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.v2_activity_school_scene);
		// The config must be loaded before getWebHost is read below.
		ConfigManager.getInstance().loader(getAssets());
		((TextView) findViewById(R.id.tv_title)).setText("校园风光");
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webview = (WebView) findViewById(R.id.webview);
		// 页面内的链接仍在本界面打开
		webview.setWebViewClient(new WebViewClient());
		// The URL is the web host, then "scene.html?schoolId=", then the user's school. A stored
		// user must exist.
		webview.loadUrl(ConfigManager.getInstance().getConfig().getWebHost() + "scene.html?schoolId=" + new DBManager(this).queryUser().getSchool());
	}
}
