/*
 * Shows the list of repair orders held by a RepairFragment that is found by the tag "tag_repair",
 * and lets the user narrow that list by order state. A radio group picks one state: it writes a
 * string such as "0," into the fragment's orderState and then calls refresh. A popup list, built
 * from four placeholder records with states 0 to 3, lets several states be ticked. It collects
 * them in isSelected and joins them with commas on submit. onActivityResult passes records
 * returned by other screens to the fragment, to be added or edited.
 */
package com.zennolio.uestc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zennolio.uestc.entity.New_RepairBusiness;
import com.zennolio.uestc.fragment.RepairFragment;

import java.util.ArrayList;
import java.util.List;

public class Repair_Life_Activity extends FragmentActivity implements
		View.OnClickListener {
	/**
	 * Codes passed to startActivityForResult; only NEW_REPAIR_REQUEST is used here to launch a
	 * screen.
	 */
	private static final int NEW_REPAIR_REQUEST = 0;
	private static final int DETAIL_REPAIR_REQUEST = 1;
	private ImageView iv_back, iv_repair_add;
	private TextView tv_title;
	private RadioGroup group;
	private RepairFragment fragment = null;
	private ImageView iv_filter_repair_img;
	private LinearLayout ll_filter;
	/**
	 * One record per order state 0 to 3, holding nothing but that state; it serves only as the row
	 * model for the filter popup.
	 */
	private ArrayList<New_RepairBusiness> repairStateLists;
	/**
	 * Order states ticked in the popup, stored as Long values; replaced by a new empty list each
	 * time the popup opens, so ticks never carry over between openings.
	 */
	public List<Long> isSelected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_life_repair);
		// initView must run first: it fetches the fragment that the listener installed by
		// initGroup writes to.
		initView();
		initRepairStateLists();
		initGroup();
	};

	private void initView() {
		// The fragment comes from the layout by tag; if none is found this stays null.
		fragment = (RepairFragment) getSupportFragmentManager()
				.findFragmentByTag("tag_repair");
		isSelected = new ArrayList<Long>();
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);

		tv_title.setText("报修");
		iv_back.setOnClickListener(this);
		ll_filter = (LinearLayout) findViewById(R.id.ll_filter);
		// The filter row and the add button start hidden, but both keep their click listeners so
		// they still work if shown.
		ll_filter.setVisibility(View.GONE);
		iv_filter_repair_img = (ImageView) findViewById(R.id.iv_filter_repair_img);
		ll_filter.setOnClickListener(this);
		iv_repair_add = (ImageView) findViewById(R.id.iv_repair_add);
		iv_repair_add.setVisibility(View.GONE);
		iv_repair_add.setOnClickListener(this);
	}

	private void initRepairStateLists() {
		New_RepairBusiness new_RepairBusiness1;
		New_RepairBusiness new_RepairBusiness2;
		New_RepairBusiness new_RepairBusiness3;
		New_RepairBusiness new_RepairBusiness4;
		repairStateLists = new ArrayList<New_RepairBusiness>();
		new_RepairBusiness1 = new New_RepairBusiness();
		new_RepairBusiness1.setOrderstate(0);
		new_RepairBusiness2 = new New_RepairBusiness();
		new_RepairBusiness2.setOrderstate(1);
		new_RepairBusiness3 = new New_RepairBusiness();
		new_RepairBusiness3.setOrderstate(2);
		new_RepairBusiness4 = new New_RepairBusiness();
		new_RepairBusiness4.setOrderstate(3);

		repairStateLists.add(new_RepairBusiness1);
		repairStateLists.add(new_RepairBusiness2);
		repairStateLists.add(new_RepairBusiness3);
		repairStateLists.add(new_RepairBusiness4);
	}

	private void initGroup() {
		group = (RadioGroup) findViewById(R.id.group);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each button maps to a single state followed by a comma, for example btn3 gives
				// "2,"; an unknown id leaves orderState as it was, and refresh still runs with
				// that old value.
				switch (checkedId) {
				case R.id.btn1:
					fragment.orderState = "0,";
					break;
				case R.id.btn2:
					fragment.orderState = "1,";
					break;
				case R.id.btn3:
					fragment.orderState = "2,";
					break;
				case R.id.btn4:
					fragment.orderState = "3,";
					break;
				default:
					break;
				}
				fragment.refresh(fragment.orderState);
			}

		});
	}

	/**
	 * Sizes the popup to 40% of the display width and 30% of its height, for example 432 by 576 on
	 * a 1080 by 1920 screen; the final true makes it focusable.
	 */
	private void showPopupWindow(View view) {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.popupwindow_layout, null);
		WindowManager wm = getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		final PopupWindow popupWindow = new PopupWindow(contentView,
				(int) (width * 0.4), (int) (height * 0.3), true);
		Button button = (Button) contentView.findViewById(R.id.bt_submit);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				StringBuffer sb = new StringBuffer();
				// Joins the ticked states without a trailing comma, for example [0, 2] gives
				// "0,2", unlike the radio group's "0,"; an empty selection gives "".
				for (int i = 0; i < isSelected.size(); i++) {

					if (i != isSelected.size() - 1) {
						sb.append(isSelected.get(i) + ",");
					} else {
						sb.append(isSelected.get(i));
					}
				}

				RepairFragment fragment = (RepairFragment) getSupportFragmentManager()
						.findFragmentByTag("tag_repair");
				fragment.orderState = sb.toString();
				fragment.refresh(sb.toString());
			}
		});

		ListView lv = (ListView) contentView.findViewById(R.id.lv_popList);
		lv.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		// Clearing the list here matches the new adapter's fresh, unticked rows.
		isSelected = new ArrayList<Long>();

		RepairAdapter adapter = new RepairAdapter(repairStateLists);
		lv.setAdapter(adapter);

		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("mengdd", "onTouch : ");
				return false;
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
			}
		});
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Restores the normal filter icon that onClick switched to the checked one before
				// showing the popup.
				iv_filter_repair_img.setImageResource(R.drawable.new_filter_normal);
			}
		});

		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_popu));

		popupWindow.showAsDropDown(view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_repair_add:
			Intent intent = new Intent(this, New_RepairActivity.class);
			startActivityForResult(intent, NEW_REPAIR_REQUEST);
			break;
		case R.id.ll_filter:
			iv_filter_repair_img.setImageResource(R.drawable.new_filter_checked);
			showPopupWindow(ll_filter);
			break;
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on the code the finished screen returned: 0 appends the "new_repair" record and
		// 1 replaces the matching record with "current_Repair"; a null Intent is ignored.
		switch (resultCode) {
		case NEW_REPAIR_REQUEST:
			if (data != null) {
				New_RepairBusiness new_Repair = (New_RepairBusiness) data
						.getSerializableExtra("new_repair");
				RepairFragment fragment = (RepairFragment) getSupportFragmentManager()
						.findFragmentByTag("tag_repair");
				fragment.addDataAdapter(new_Repair);
			}
			break;
		case DETAIL_REPAIR_REQUEST:
			if (data != null) {
				fragment.editDataAdapter((New_RepairBusiness) data.getSerializableExtra("current_Repair"));
			}
			break;
		default:
			break;
		}
	};

	/**
	 * Adapter for the filter popup; tapping a row toggles that row's order state in the activity's
	 * isSelected list.
	 */
	class RepairAdapter extends BaseAdapter {
		private ArrayList<New_RepairBusiness> moreList;

		public RepairAdapter(ArrayList<New_RepairBusiness> moreList) {
			this.moreList = moreList;
		}

		@Override
		public int getCount() {
			return moreList.size();
		}

		@Override
		public Object getItem(int position) {
			return moreList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;

			// A row is inflated, and gets its click listener, only when no recycled view is given;
			// recycled rows reuse the holder stored in the tag.
			if (convertView == null) {

				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(Repair_Life_Activity.this)
						.inflate(R.layout.popwindow_item, null);
				viewHolder.merchantName = (TextView) convertView
						.findViewById(R.id.item_tv);
				viewHolder.checkImg = (CheckBox) convertView
						.findViewById(R.id.item_cb);

				final CheckBox checkbox = viewHolder.checkImg;
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The state is turned into a Long so that contains and remove compare by
						// value; passing a Long makes remove take the object, so state 2 removes
						// the value 2 and not the element at index 2.
						if (isSelected
								.contains(Long.parseLong(""
										+ moreList.get(position)
												.getOrderstate()))) {
							isSelected.remove(Long.valueOf(Long
									.parseLong(""
											+ moreList.get(position)
													.getOrderstate())));
							checkbox.setChecked(false);
						} else {
							isSelected.add(Long.valueOf(Long.parseLong(""
									+ moreList.get(position).getOrderstate())));
							checkbox.setChecked(true);
						}

					}
				});
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			New_RepairBusiness merchant = moreList.get(position);
			if (merchant != null) {
				// Labels each row from its state; a state outside 0 to 3 keeps whatever text the
				// view already had.
				switch (merchant.getOrderstate()) {
				case 0:
					viewHolder.merchantName.setText("待处理");
					break;
				case 1:
					viewHolder.merchantName.setText("处理中");
					break;
				case 2:
					viewHolder.merchantName.setText("已处理");
					break;
				case 3:
					viewHolder.merchantName.setText("已评价");
					break;
				default:
					break;
				}
				viewHolder.checkImg
						.setTag(R.drawable.store_unchick + ";"
								+ merchant.getOrderstate());

			}

			return convertView;
		}

		class ViewHolder {
			TextView merchantName;
			CheckBox checkImg;

		}

	}
}
