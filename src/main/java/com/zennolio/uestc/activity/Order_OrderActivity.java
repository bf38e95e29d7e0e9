/*
 * Hosts the user's order lists in one container and swaps in a new fragment each time a tab is
 * chosen. Two top tags (unfinished and finished) and a five-button RadioGroup act as one
 * selection. Choosing a top tag clears the group, and choosing a radio button leaves both tags
 * grey with their underlines hidden. showList sets all of this view state and replaces the
 * fragment, and onCreate opens on the unfinished list.
 */
package com.zennolio.uestc.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.zennolio.uestc.fragment.OrderFinishedFragment;
import com.zennolio.uestc.fragment.OrderUnfinishedFragment;
import com.zennolio.uestc.fragment.v2.OrderAllFragment;
import com.zennolio.uestc.fragment.v2.OrderBackFragment;
import com.zennolio.uestc.fragment.v2.OrderHavePayFragment;
import com.zennolio.uestc.fragment.v2.OrderNoEvaluationFragment;
import com.zennolio.uestc.fragment.v2.OrderTobePayFragment;

/**
 * 我的订单（外卖）：顶部“未完成/已完成”两个标签，下面“全部、待付款、已付款、待评价、退单”五个标签，
 * 选中哪个就在 container_view 中显示哪个订单列表
 */
public class Order_OrderActivity extends FragmentActivity implements OnClickListener {
	private TextView weater_unfinish_tag, weater_finish_tag;
	private View unfinishView1, finishView1;
	private RadioGroup group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order_topbutton_tab);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("我的订单");
		findViewById(R.id.iv_back).setOnClickListener(this);
		weater_unfinish_tag = (TextView) findViewById(R.id.weater_unfinish_tag);
		weater_finish_tag = (TextView) findViewById(R.id.weater_finish_tag);
		unfinishView1 = findViewById(R.id.unfinishView1);
		finishView1 = findViewById(R.id.finishView1);
		weater_unfinish_tag.setOnClickListener(this);
		weater_finish_tag.setOnClickListener(this);
		group = (RadioGroup) findViewById(R.id.group);
		// clearCheck in showList also fires this listener with -1, which falls to default, so no
		// second fragment replace happens.
		group.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.btn1:
					showList(new OrderAllFragment(), null);
					break;
				case R.id.btn2:
					showList(new OrderTobePayFragment(), null);
					break;
				case R.id.btn3:
					showList(new OrderHavePayFragment(), null);
					break;
				case R.id.btn4:
					showList(new OrderNoEvaluationFragment(), null);
					break;
				case R.id.btn5:
					showList(new OrderBackFragment(), null);
					break;
				default:
					break;
				}
			}
		});
		showList(new OrderUnfinishedFragment(), weater_unfinish_tag);
	}

	/** 显示一个订单列表；tag 是选中的顶部标签，选中下面五个标签之一时为 null */
	private void showList(Fragment fragment, TextView tag) {
		// Clearing the group first means no radio button stays checked while a top tag is
		// selected.
		if (tag != null) {
			group.clearCheck();
		}
		// The tag is compared by reference. A null tag matches neither, so both underlines are
		// hidden and both texts turn grey.
		unfinishView1.setVisibility(tag == weater_unfinish_tag ? View.VISIBLE : View.INVISIBLE);
		finishView1.setVisibility(tag == weater_finish_tag ? View.VISIBLE : View.INVISIBLE);
		weater_unfinish_tag.setTextColor(tag == weater_unfinish_tag ? App.title_orange : Color.GRAY);
		weater_finish_tag.setTextColor(tag == weater_finish_tag ? App.title_orange : Color.GRAY);
		// replace drops the previous fragment. Each call passes a fresh instance, so choosing the
		// same tab again reloads its list.
		getSupportFragmentManager().beginTransaction().replace(R.id.container_view, fragment).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.weater_unfinish_tag:
			showList(new OrderUnfinishedFragment(), weater_unfinish_tag);
			break;
		case R.id.weater_finish_tag:
			showList(new OrderFinishedFragment(), weater_finish_tag);
			break;
		default:
			break;
		}
	}
}
