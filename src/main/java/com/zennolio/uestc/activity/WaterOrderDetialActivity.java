/*
 * Shows one water order passed in the launching intent and lets the user cancel it. onCreate maps
 * the order's pay state and order state to a status label, decides whether the cancel button
 * shows, then fills the detail fields. Cancelling sends the order id and the stored user's id to
 * the server through ThreadHelper, then updates both the label and the in-memory order from the
 * reply. Both back paths return that order, with any changes, under the "new_order" extra with
 * result code 40. take() sends a receipt confirmation and finishes with result code 30 when the
 * reply's state is "1".
 */
package com.zennolio.uestc.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zennolio.uestc.commons.LoadingDialog;
import com.zennolio.uestc.commons.ThreadHandler;
import com.zennolio.uestc.commons.ThreadHelper;
import com.zennolio.uestc.db.DBManager;
import com.zennolio.uestc.entity.BizWaterOder;
import com.zennolio.uestc.entity.New_User;
import com.zennolio.uestc.entity.WaterTakeVo;
import com.zennolio.uestc.util.DESUtil;
import com.zennolio.uestc.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class WaterOrderDetialActivity extends Activity implements View.OnClickListener {

	private ImageView iv_back;
	private Button order_cancel;
	private TextView tv_title;
	private TextView orderstate;
	private TextView refundinfo;

	private TextView order_number;
	private TextView order_total_price;
	private TextView order_total_num;
	private TextView order_name;
	private TextView order_price;

	private TextView order_contacter;
	private TextView order_contacter_phone;
	private TextView order_contacter_address;

	private TextView order_paymode;
	private TextView order_time;
	private TextView orderdescription;

	/**
	 * Read from the "order" extra in onCreate and changed in place by cancelOrder. The back paths
	 * hand this same object back to the caller.
	 */
	private BizWaterOder order;
	private DBManager dbManager;
	/**
	 * The first user from the local database. Both requests read its id, so it must be non-null
	 * before cancelOrder or take runs.
	 */
	private New_User user;
	/**
	 * new Handler() binds to the looper of the thread that creates the activity.
	 */
	private ThreadHelper threadHelper = new ThreadHelper(new Handler());
	private boolean finish = false;    //调入页面finish为false，已支付完成显示配送中和菜单一致，完成订单显示完成与否
	private LinearLayout refundinfolayout;
	private View refundinfoline;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order_form);

		// onCreate dereferences this without a check, so the launcher must always supply the
		// "order" extra.
		order = (BizWaterOder) getIntent().getSerializableExtra("order");
		dbManager = new DBManager(this);
		user = dbManager.queryUser();
		finish = getIntent().getBooleanExtra("finish", false);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("订单详细");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		order_cancel = (Button) findViewById(R.id.order_cancel);
		order_cancel.setOnClickListener(this);
		orderstate = (TextView) findViewById(R.id.orderstate);
		

				// The checks run in order, so the state 0 and -2 branches are reached only when no
				// pay/state pair matched. For example, pay state 1 with state 0 shows "退单申请中". Any
				// remaining combination ends in the last branch, such as state -1, or pay state 0
				// with state 2.
				if(order.getPaystate() == 0&& order.getState()== 1){
					orderstate.setText("待付款");
					order_cancel.setText("取消订单");
				}else if(order.getPaystate() == 1&& order.getState()== 1){				
						orderstate.setText("已付款，待配送");
						order_cancel.setText("取消订单");
				}else if(order.getPaystate() == 1&& order.getState()== 2){					
						orderstate.setText("已付款，配送中");
						order_cancel.setVisibility(View.GONE);
				}else if(order.getPaystate() == 1&& order.getState()== 3){
						orderstate.setText("已付款，已配送");
						order_cancel.setVisibility(View.GONE);
				}
				else if (order.getState() == 0) {
					orderstate.setText("退单申请中");
					orderstate.setTextColor(Color.parseColor("#FF8A00"));
					// INVISIBLE keeps the button's space in the layout, while the other branches
					// use GONE to remove it.
					order_cancel.setVisibility(View.INVISIBLE);}		
				else if (order.getState() == -2) {
					order_cancel.setVisibility(View.GONE);
					orderstate.setText("订单已取消");
					order_cancel.setVisibility(View.GONE);}		
						
				else {
					order_cancel.setVisibility(View.GONE);
					orderstate.setText("已退单");
					// The refund views are looked up only in this branch, so refundinfoline,
					// refundinfolayout and refundinfo stay null in every other case.
					refundinfoline = findViewById(R.id.refundinfoline);
					refundinfoline.setVisibility(View.VISIBLE);
					refundinfolayout = (LinearLayout) findViewById(R.id.refundinfolayout);
					refundinfolayout.setVisibility(View.VISIBLE);
					refundinfo = (TextView) findViewById(R.id.refundinfo);
					refundinfo.setText(order.getRefundinfo());
				}
		
		
		// 如果是已完成订单 ，且为待评价状态，呈现未评价，已评价状态呈现 已评价
		if (finish) {
			// This runs after the status table and overrides its label. For example, state 3 first
			// shows "已付款，已配送", then "订单未评价" when finish is true. The cancel button is hidden in
			// every finished case.
			if (order.getState() == 4) {
				orderstate.setText("订单已评价");
			} else if (order.getState() == 3) {
				orderstate.setText("订单未评价");
			}
			order_cancel.setVisibility(View.GONE);
		}

		order_number = (TextView) findViewById(R.id.order_number);
		order_number.setText(order.getOrdercode());
		order_total_price = (TextView) findViewById(R.id.order_total_price);
		// The price value is concatenated as it is after the yuan sign, with no formatting.
		order_total_price.setText("￥" + order.getTotalprice());
		order_total_num = (TextView) findViewById(R.id.order_total_num);
		order_total_num.setText("共" + order.getGoodsnumber() + "份");

		order_name = (TextView) findViewById(R.id.order_name);
		order_name.setText(order.getGoodsName());
		order_price = (TextView) findViewById(R.id.order_price);
		order_price.setText("￥" + order.getGoodsPrice());

		order_contacter = (TextView) findViewById(R.id.order_contacter);
		order_contacter.setText(order.getReceiveuser());
		order_contacter_phone = (TextView) findViewById(R.id.order_contacter_phone);
		order_contacter_phone.setText(order.getReceivetel());
		order_contacter_address = (TextView) findViewById(R.id.order_contacter_address);
		order_contacter_address.setText(order.getReceiveaddress());

		order_paymode = (TextView) findViewById(R.id.order_paymode);
		// A null pay type, creation date or description is shown as an empty string.
		order_paymode.setText(order.getPaytype() == null ? ""
				: order.getPaytype());
		order_time = (TextView) findViewById(R.id.order_time);
		order_time.setText(order.getCreateDate() == null ? "" : order
				.getCreateDate());

		orderdescription = (TextView) findViewById(R.id.orderdescription);
		orderdescription.setText(order.getOrderdescription() == null ? ""
				: order.getOrderdescription());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.order_cancel:
			cancelOrder();
			break;

		// The caller gets the current order, including any state set by cancelOrder, under
		// "new_order" with code 40.
		case R.id.iv_back:
			Intent intent1 = new Intent();
			intent1.putExtra("new_order", order);
			setResult(40, intent1);
			finish();
			break;

		default:
			break;
		}
	}

	// 订单取消
	public void cancelOrder() {
		// The loading dialog is shown before the background work starts and is dismissed first in
		// result(), whatever the outcome.
		final Dialog dialog = LoadingDialog.makeDialog(this);
		LoadingDialog.showDialog(this, dialog, "正在提交数据...");
		threadHelper.dataHander(new ThreadHandler() {

			@Override
			public Object run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				// The request body is a single form field "json" holding the Gson serialization of
				// the order id and the user id. The user id is narrowed with intValue.
				WaterTakeVo takeVo = new WaterTakeVo();
				takeVo.setId(order.getId());
				takeVo.setUserid(user.getId().intValue());

				Gson gson = new Gson();
				params.add(new BasicNameValuePair("json", gson.toJson(takeVo)));

				HttpUtil httpUtil = new HttpUtil();
				Object object = null;
				try {
					object = httpUtil.excute(getApplicationContext(), params,
							"water/cancelMallGoodsOrder");
				} catch (Exception e) {
					// The exception becomes the result object. result() then fails to parse its
					// text as JSON and leaves the screen unchanged.
					object = e;
					Log.d("error", "" + e);
				}
				return object;
			}

			@Override
			public void result(Object object) {
				dialog.dismiss();
				try {
					// The reply holds "data", passed through DESUtil.decrypt, and "msg". A
					// decrypted "0" means a refund request is pending and "-2" means the order was
					// cancelled. Any other value changes nothing.
					JSONObject js = new JSONObject(object.toString());
					String result = DESUtil.decrypt(js.getString("data"));
					String msg = js.getString("msg");
					 if (result.equals("0")) { // 退单申请中
						// The state is updated on the order object as well as on the label, so the
						// order returned on back matches what is shown.
						order.setState(0);
						orderstate.setText("退单申请中");
						orderstate.setTextColor(Color.parseColor("#FF8A00"));
						order_cancel.setVisibility(View.INVISIBLE);
						Toast.makeText(WaterOrderDetialActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}else if (result.equals("-2")) { // 订单已取消
						// Unlike the "0" case, this branch shows no toast. Its label "已取消" also
						// differs from onCreate's "订单已取消".
						order.setState(-2);
						orderstate.setText("已取消");
						orderstate.setTextColor(Color.parseColor("#FF8A00"));
						order_cancel.setVisibility(View.INVISIBLE);
					}
				} catch (Exception e) {
				}
			}
		});
	}

	// 确认收货按钮
	public void take() {
		final Dialog dialog = LoadingDialog.makeDialog(this);
		LoadingDialog.showDialog(this, dialog, "正在提交数据...");
		threadHelper.dataHander(new ThreadHandler() {

			@Override
			public Object run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				WaterTakeVo takeVo = new WaterTakeVo();
				// Builds the same id/userid payload as cancelOrder but posts it to the receipt
				// endpoint.
				takeVo.setId(order.getId());
				takeVo.setUserid(user.getId().intValue());

				Gson gson = new Gson();
				params.add(new BasicNameValuePair("json", gson.toJson(takeVo)));

				HttpUtil httpUtil = new HttpUtil();
				Object object = null;
				try {
					object = httpUtil.excute(getApplicationContext(), params,
							"water/hasReceivedMallGoods");
				} catch (Exception e) {
					object = e;
					Log.d("error", "" + e);
				}
				return object;
			}

			@Override
			public void result(Object object) {
				dialog.dismiss();
				try {
					JSONObject js = new JSONObject(object.toString());
					// Unlike cancelOrder, this reads the plain "state" field rather than decrypted
					// data.
					String state = js.getString("state");
					if (state.equals("1")) {
						Intent intent = new Intent();
						// Code 30 comes with an empty intent, so the caller gets no order back on
						// this path.
						setResult(30, intent);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Hardware back returns the order with result code 40, like the on-screen back arrow.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			setResult(40, new Intent().putExtra("new_order", order));
			finish();
			// Returning true consumes the event so the default back handling does not also run.
			// Repeat events from holding the key skip this block and go to super.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
