/*
 * Shows the campus headlines screen: it inflates the layout, sets the custom title bar's text and
 * makes its back icon close the activity.
 */
package com.zennolio.uestc.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

public class News_Life_Activity extends FragmentActivity {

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
		setContentView(R.layout.new_life_news);

		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		
		tv_title.setText("校园头条");
		
		// The back icon only finishes this activity and returns to the previous screen.
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
