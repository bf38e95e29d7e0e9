/*
 * Shows one news item from the extras NewsActivity sends. The title, creation time and creator go
 * into text views, and the content is rendered as HTML in a WebView. The back icon in the custom
 * title bar closes the screen.
 */
package com.zennolio.uestc.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

public class NewsInfoActivity extends Activity{
	private ImageView backBtn;
	private WebView webView;
	private TextView title;
	private TextView createTime ;
	private TextView creator;

	/**
	 * 自定义的activity_title
	 */
	private ImageView iv_back;
	private TextView tv_title;
	
	@SuppressWarnings("deprecation")
	@Override  
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.news_info);
		
		//顶部标题栏
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title.setText("详情");
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webView = (WebView) findViewById(R.id.webview);
		title = (TextView) findViewById(R.id.title);
		createTime = (TextView) findViewById(R.id.createTime);
		creator = (TextView) findViewById(R.id.creator);
        // The extras come from NewsActivity's item click, under the keys title, createTime,
        // creator and content.
        Bundle bundle = this.getIntent().getExtras(); 
		String titles = bundle.getString("title");
		String createTimes = bundle.getString("createTime");
		String creators = bundle.getString("creator");
		String contents= bundle.getString("content");
		// A null base URL gives relative links or images in the content no host to resolve
		// against. The content is declared as UTF-8 HTML.
		webView.loadDataWithBaseURL(null, contents, "text/html", "utf-8", null);
	    title.setText(titles);
	    createTime.setText(createTimes);
	    creator.setText(creators);
	}
}
