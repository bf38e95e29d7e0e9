/*
 * Shows the user's mall orders as four tabs on one screen: checking a RadioGroup button builds a
 * new list fragment and swaps it into the content area, and the back image closes the screen.
 * Because every switch creates a fresh fragment, no list state carries over between tabs.
 */
package com.zennolio.uestc.activity.v2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.zennolio.uestc.activity.R;
import com.zennolio.uestc.fragment.v2.MallOrderFinishedFragment;
import com.zennolio.uestc.fragment.v2.MallOrderFragment;
import com.zennolio.uestc.fragment.v2.MallOrderUnfinishedFragment;
import com.zennolio.uestc.fragment.v2.WeaterOrderFragment;

/**
 * 我的商城订单：未完成、已完成、待评价（订单状态3）、送水订单（已完成的送水订单）
 */
public class WeaterOrderActivity extends FragmentActivity implements OnClickListener{
	private RadioGroup group;
	private TextView tv_title;
	private ImageView iv_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.v2_activity_mall_order);
		tv_title =(TextView)findViewById(R.id.tv_title);
		tv_title.setText("商城订单");
		iv_back =(ImageView)findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		
		group =(RadioGroup)findViewById(R.id.group);
		// The first list is shown before the listener is attached, because no check-change event
		// fires for the initial state and the content area would otherwise start empty.
		show(new MallOrderUnfinishedFragment());
		group.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.btn1:
					show(new MallOrderUnfinishedFragment());
					break;
				case R.id.btn2:
					show(new MallOrderFinishedFragment());
					break;
				case R.id.btn3:
					// newInstance is called on a throwaway instance, and the fragment it returns
					// is the one shown.
					show(new MallOrderFragment().newInstance(3));
					break;
				case R.id.btn4:
					show(new WeaterOrderFragment().newInstance(1));
					break;
				default:
					break;
				}
			}
		});
	}

	/** 在订单区显示一个订单列表 */
	private void show(Fragment fragment) {
		// replace removes whatever fragment is in the container, so only one list exists at a
		// time; commit schedules the change for a later main-loop pass.
		getSupportFragmentManager().beginTransaction().replace(R.id.weater_order_content, fragment).commit();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}
	}
}
