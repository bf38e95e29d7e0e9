/*
 * Shows reservation orders in five tabs, one RadioGroup button each, and swaps a freshly built
 * fragment into container_view whenever the checked button changes. The unfinished-orders fragment
 * is placed at start so the container has content before any tab is chosen. The back image only
 * closes the screen.
 */
package com.zennolio.uestc.activity.v2;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.zennolio.uestc.activity.R;
import com.zennolio.uestc.fragment.v2.ReserveOrderCanTakeOutFragment;
import com.zennolio.uestc.fragment.v2.ReserveOrderFinishedFragment;
import com.zennolio.uestc.fragment.v2.ReserveOrderRecordFragment;
import com.zennolio.uestc.fragment.v2.ReserveOrderUnfinishedFragment;

public class ReserveOrderActivity extends FragmentActivity implements OnClickListener{
	private RadioGroup group;
	private FragmentManager fragmentManager;
	private TextView tv_title;
	private ImageView iv_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, otherwise the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.v2_activity_reserve_order);
		tv_title =(TextView)findViewById(R.id.tv_title);
		tv_title.setText("预定订单");
		iv_back =(ImageView)findViewById(R.id.iv_back);
		// Resource id 0 removes whatever background the layout gave the back image.
		iv_back.setBackgroundResource(0);
		iv_back.setOnClickListener(this);
		
		group =(RadioGroup)findViewById(R.id.group);
		fragmentManager=getSupportFragmentManager();
		// Each replace commits a new fragment instance and drops the previous one from the
		// container, so no tab fragment is reused.
		fragmentManager.beginTransaction().replace(R.id.container_view, new ReserveOrderUnfinishedFragment()).commit();
		group.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.btn1:
					fragmentManager.beginTransaction().replace(R.id.container_view, new ReserveOrderUnfinishedFragment()).commit();
					break;
				case R.id.btn2:
					fragmentManager.beginTransaction().replace(R.id.container_view, new ReserveOrderFinishedFragment()).commit();
					break;
				case R.id.btn3:
					fragmentManager.beginTransaction().replace(R.id.container_view, new ReserveOrderCanTakeOutFragment()).commit();
					break;
				case R.id.btn4:
					// The two record tabs share one fragment class and differ only in the argument
					// passed to newInstance: btn4 passes 3 and btn5 passes 4.
					fragmentManager.beginTransaction().replace(R.id.container_view, ReserveOrderRecordFragment.newInstance(3)).commit(); 
					break;
				case R.id.btn5: 
					fragmentManager.beginTransaction().replace(R.id.container_view, ReserveOrderRecordFragment.newInstance(4)).commit(); 
					break;
				// Any other id, including the -1 a RadioGroup reports when its check is cleared,
				// leaves the current fragment in place.
				default:
					break;
				}
			}
		});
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
