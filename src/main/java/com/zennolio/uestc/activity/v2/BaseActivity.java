/*
 * Base for v2 screens that removes the title bar before a subclass calls setContentView.
 */
package com.zennolio.uestc.activity.v2;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

/**
 * v2 页面的基类：无标题栏
 */
public class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
