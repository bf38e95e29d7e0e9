/*
 * Personal-center tab: onCreateView builds the views once, and each onResume refreshes them from
 * the local database through the showUser runnable. The same runnable is handed to updateUserInfo
 * after a nickname save, so both paths end in the same read-only state. Every entry's clicks go
 * through one onClick. Most cases choose an Intent that is started after the switch; edit, save,
 * settings and logout act in place.
 */
package com.zennolio.uestc.fragment.v2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolio.uestc.activity.AboutActivity;
import com.zennolio.uestc.activity.CouponInviteNewUserActivity;
import com.zennolio.uestc.activity.My_CodeActivity;
import com.zennolio.uestc.activity.New_MainActivity;
import com.zennolio.uestc.activity.New_ModifyInfo_Activity;
import com.zennolio.uestc.activity.New_ModifyPwd_Activity;
import com.zennolio.uestc.activity.New_My_Coupon_Activity;
import com.zennolio.uestc.activity.Order_OrderActivity;
import com.zennolio.uestc.activity.R;
import com.zennolio.uestc.activity.Repair_Life_Activity;
import com.zennolio.uestc.activity.WaterAddressListActivity;
import com.zennolio.uestc.activity.v2.NoticeActivity;
import com.zennolio.uestc.activity.v2.ReserveOrderActivity;
import com.zennolio.uestc.activity.v2.WeaterOrderActivity;
import com.zennolio.uestc.config.ConfigManager;
import com.zennolio.uestc.db.DBManager;
import com.zennolio.uestc.entity.New_User;

/**
 * 个人中心（主界面第 5 个标签）：头像、昵称（可直接修改）、账号、校区、二维码，各类订单、报修、收货地址、优惠券、
 * 邀请、账号信息、系统/学校通知、设置和退出登录的入口
 */
public class PersonalCenterFragment extends Fragment implements View.OnClickListener {

	private ImageView iv_user_pic;
	private EditText edit_username;
	private TextView account_txt, school_txt, save_txt, address_num_txt;
	private DBManager dbManager;
	/**
	 * Replaced on every showUser run and read only inside it.
	 */
	private New_User user;

	/** 重新显示本地用户（返回本界面和修改昵称后） */
	private Runnable showUser = new Runnable() {
		@Override
		public void run() {
			// Re-read on each run so changes made in other screens appear on return; a null user
			// or school here would throw on the following lines.
			user = dbManager.queryUser();
			// Locks the nickname field and hides Save, undoing the edit mode that the edit_image
			// click turns on.
			edit_username.setEnabled(false);
			save_txt.setVisibility(View.GONE);
			edit_username.setText(user.getNickname());
			account_txt.setText("账号：" + user.getPhoneno());
			school_txt.setText("校区：" + user.getBizSchoolSchool().getSchoolname());
			// Count of the user's saved addresses, so three stored addresses show as "3个".
			address_num_txt.setText(dbManager.queryBizaddressList(user.getId().longValue()).size() + "个");
			((New_MainActivity) getActivity()).loadImg(ConfigManager.getInstance().getConfig().getWebHost() + user.getUserminheadimg(), iv_user_pic);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the root element's layout params are not resolved against
		// the container.
		View view = inflater.inflate(R.layout.fragment_personal_center, null);
		// Created here rather than as a field initializer, because getActivity() is still null
		// while the fragment is being constructed.
		dbManager = new DBManager(getActivity());
		iv_user_pic = (ImageView) view.findViewById(R.id.iv_user_pic);
		edit_username = (EditText) view.findViewById(R.id.edit_username);
		account_txt = (TextView) view.findViewById(R.id.account_txt);
		school_txt = (TextView) view.findViewById(R.id.school_txt);
		save_txt = (TextView) view.findViewById(R.id.save_txt);
		address_num_txt = (TextView) view.findViewById(R.id.address_num_txt);
		// Registers this fragment for every clickable entry; an id missing from the layout makes
		// findViewById return null and this line throw.
		for (int id : new int[] { R.id.iv_user_pic, R.id.edit_image, R.id.save_txt, R.id.ecode_image, R.id.waimai_view, R.id.yuding_view,
				R.id.shangcheng_view, R.id.songshui_view, R.id.weixiu_view, R.id.address_view, R.id.youhui_view, R.id.yaoqing_view,
				R.id.zhanghao_view, R.id.xitongtongzhi_view, R.id.xuexiaotongzhi_view, R.id.shezhi_view, R.id.bt_info_logout }) {
			view.findViewById(id).setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshing here rather than in onCreateView keeps the data current after returning from
		// any screen opened below, such as the info or address editors.
		showUser.run();
	}

	@Override
	public void onClick(View v) {
		// Stays null for actions handled in place; only a non-null Intent is started after the
		// switch.
		Intent it = null;
		switch (v.getId()) {
		case R.id.iv_user_pic:
		case R.id.zhanghao_view:
			it = new Intent(getActivity(), New_ModifyInfo_Activity.class);
			break;
		case R.id.edit_image:
			// Enters edit mode by enabling the field and showing Save; showUser reverses both.
			edit_username.setEnabled(true);
			edit_username.requestFocus();
			save_txt.setVisibility(View.VISIBLE);
			break;
		case R.id.save_txt:
			// Sends the typed nickname with null as the second argument and passes showUser along,
			// so the view can be reloaded from there.
			New_ModifyInfo_Activity.updateUserInfo(getActivity(), edit_username.getText().toString(), null, showUser);
			break;
		case R.id.ecode_image:
			it = new Intent(getActivity(), My_CodeActivity.class);
			break;
		case R.id.waimai_view:
			it = new Intent(getActivity(), Order_OrderActivity.class);
			break;
		case R.id.yuding_view:
			it = new Intent(getActivity(), ReserveOrderActivity.class);
			break;
		case R.id.shangcheng_view:
		case R.id.songshui_view:
			// 送水订单也是商城订单
			it = new Intent(getActivity(), WeaterOrderActivity.class);
			break;
		case R.id.weixiu_view:
			it = new Intent(getActivity(), Repair_Life_Activity.class);
			break;
		case R.id.address_view:
			it = new Intent(getActivity(), WaterAddressListActivity.class);
			break;
		case R.id.youhui_view:
			it = new Intent(getActivity(), New_My_Coupon_Activity.class);
			break;
		case R.id.yaoqing_view:
			it = new Intent(getActivity(), CouponInviteNewUserActivity.class);
			break;
		case R.id.xitongtongzhi_view:
			it = new Intent(getActivity(), NoticeActivity.class);
			// Opens the same screen as the next entry; only the extra_notice value differs, 1 here
			// and 2 there.
			it.putExtra("extra_notice", 1);
			break;
		case R.id.xuexiaotongzhi_view:
			it = new Intent(getActivity(), NoticeActivity.class);
			it.putExtra("extra_notice", 2);
			break;
		case R.id.shezhi_view:
			// `which` is the index of the tapped item, so 0 opens the password editor and any
			// other value opens About.
			new AlertDialog.Builder(getActivity()).setTitle("设置").setItems(new String[] { "修改密码", "关于我们" }, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startActivity(new Intent(getActivity(), which == 0 ? New_ModifyPwd_Activity.class : AboutActivity.class));
				}
			}).show();
			break;
		case R.id.bt_info_logout:
			// No Intent is set, so nothing else is started from this click.
			New_ModifyInfo_Activity.logOut(getActivity());
			break;
		}
		if (it != null) {
			startActivity(it);
		}
	}
}
