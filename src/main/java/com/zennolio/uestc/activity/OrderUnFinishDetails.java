/*
 * Shows the details of one delivery order passed in through the launching intent and lets the user
 * ask the server to cancel it. onCreate reads the intent extras and the stored user, then initView
 * looks up every view and draws an order-code barcode when asked; initResource fills the views
 * only when an order was passed. setStateAndCancelLayout turns payment status and state into a
 * status label and hides the cancel button in most states. A cancel click sends the order id to
 * the server; the reply's decrypted new state updates the order, the label and the result returned
 * to the caller.
 */
package com.zennolio.uestc.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennolio.uestc.commons.ThreadHandler;
import com.zennolio.uestc.commons.ThreadHelper;
import com.zennolio.uestc.db.DBManager;
import com.zennolio.uestc.entity.New_User;
import com.zennolio.uestc.entity.SendOrderVO;
import com.zennolio.uestc.util.DESUtil;
import com.zennolio.uestc.util.ECodeUtil;
import com.zennolio.uestc.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class OrderUnFinishDetails extends Activity implements OnClickListener{
	/**
	 * Result code used with setResult after a successful cancel, so the caller can tell it apart
	 * and read the updated order from the "order" extra.
	 */
	private static final int CANCEL_ORDER = 2;
	private TextView tv_title;
	private ImageView iv_back;
	private TextView orderstate;
	private TextView order_total_price;
	private TextView order_total_num;
	private TextView order_name;
	private TextView order_price;
	private TextView order_contacter;
	private TextView order_contacter_phone;
	private TextView order_contacter_address;
	private TextView order_paymode;
	private TextView order_time;
	private Button order_cancel;
	private View refundinfoline;
	private LinearLayout refundinfolayout;
	private TextView refundinfo;
	/**
	 * Comes from the "bussesList" extra; when it is null, initResource is skipped and the detail
	 * views stay unfilled.
	 */
	private SendOrderVO order;
	/**
	 * From the "finish" extra; when true, initResource replaces the status label with a review
	 * label and hides the cancel button.
	 */
	private boolean finish = false;
	private ThreadHelper threadHelper = new ThreadHelper(new Handler());
	private TextView order_number;
	/**
	 * From the "cantakeout" extra; when true, initView shows a barcode of the order code.
	 */
	private boolean cantakeout = false;
	private DBManager dbManager;
	private New_User user;
	private ImageView ecode_image;
	private TextView send_address;
	private TextView send_tel;
	private TextView order_send_time_area;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.water_order_detial);
		order = (SendOrderVO) getIntent().getSerializableExtra("bussesList");
		cantakeout = getIntent().getBooleanExtra("cantakeout", false);
		dbManager = new DBManager(this);
		user= dbManager.queryUser();
		// initView must run first because initResource and setStateAndCancelLayout write into the
		// views it looks up.
		initView();
		if(order!=null){
			initResource();
		}
	}
	private void initResource() {
		finish = getIntent().getBooleanExtra("finish", false);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("订单详细");
	    iv_back=(ImageView)findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		order_cancel.setOnClickListener(this);
		// The label is set here first so the finished-order branch below can overwrite it; a
		// finished order with a state other than 3 or 4 keeps this label.
		setStateAndCancelLayout();
		if(finish){
			if(order.getState().intValue()==4){
				orderstate.setText("订单已评价");
			}else if(order.getState().intValue()==3){
				orderstate.setText("订单未评价");
			}
			order_cancel.setVisibility(View.GONE);
		}
		order_number = (TextView) findViewById(R.id.order_number);
		order_number.setText(order.getOrdercode());
		// Amounts get a yuan sign, and the count is wrapped in a unit phrase, e.g. productcount 3
		// shows "共3份".
		order_total_price.setText("￥"+order.getTotalprice());
		order_total_num.setText("共"+order.getProductcount()+"份");
		order_name.setText(order.getGoodsname());
		order_price.setText("￥"+order.getPrice());
		order_contacter.setText(order.getContacter());
		order_contacter_phone.setText(order.getContactphone());
		order_contacter_address.setText(order.getAddress());
		order_paymode.setText(order.getPayplatform()==null?"":order.getPayplatform());
		order_time.setText(order.getCreatetimeStr()==null?"":order.getCreatetimeStr());
		send_address.setText(order.getSendusername()==null?"":order.getSendusername());
		send_tel.setText(order.getSendusertel()==null?"":order.getSendusertel());
		order_send_time_area.setText(order.getSendgrouptime()==null?"":order.getSendgrouptime());
	}
	/**
	 * Branches are tested in order and the first match wins; a payment status of "1" means paid.
	 * Example: status "1" with state 2 shows the delivering label and hides cancel. The cancel
	 * button stays visible only for state 1, whether paid or not, and this method only ever hides
	 * it. It runs again after a cancel, and the label colour is set only in the orange branches.
	 */
	private void setStateAndCancelLayout() {
		if(!"1".equals(order.getPaymentstatus())&&order.getState()==1){
			orderstate.setText("待付款");
		}else if("1".equals(order.getPaymentstatus())&&order.getState()==1){
			orderstate.setText("已付款，待配送");
		}else if("1".equals(order.getPaymentstatus())&&order.getState()==2){
			orderstate.setText("已付款，配送中");
			order_cancel.setVisibility(View.GONE);
		}else if(order.getState()==0){
			order_cancel.setVisibility(View.GONE);
			orderstate.setText("退单申请中");
			orderstate.setTextColor(Color.parseColor("#FF8A00"));
		}else if(order.getState()==-2){
			order_cancel.setVisibility(View.GONE);
			orderstate.setText("订单已取消");
			orderstate.setTextColor(Color.parseColor("#FF8A00"));
		}else if(order.getState()==-1){
			order_cancel.setVisibility(View.GONE);
			orderstate.setText("已退单");
			orderstate.setTextColor(Color.parseColor("#FF8A00"));
			// The refund views are looked up and shown only for state -1, together with the
			// order's refund text.
			refundinfoline = findViewById(R.id.refundinfoline);
			refundinfoline.setVisibility(View.VISIBLE);
			refundinfolayout = (LinearLayout)findViewById(R.id.refundinfolayout);
			refundinfolayout.setVisibility(View.VISIBLE);
			refundinfo = (TextView)findViewById(R.id.refundinfo);
			refundinfo.setText(order.getRefundinfo());
		}else{
			order_cancel.setVisibility(View.GONE);
			orderstate.setText("订单进行中");
		}
	}
	private void initView() {
		ecode_image = (ImageView)findViewById(R.id.ecode_image);
		if(cantakeout){
			ecode_image.setVisibility(View.VISIBLE);
			// The barcode is as wide as the screen in pixels and 300 pixels high.
			WindowManager wm = getWindowManager();
			DisplayMetrics metrics = new DisplayMetrics();   
			wm.getDefaultDisplay().getMetrics(metrics);  
			int width = metrics.widthPixels;   
			ecode_image.setImageBitmap(ECodeUtil.creatBarcode(this, order.getOrdercode()+"", width, 300, true));
		}
		else{
			ecode_image.setVisibility(View.GONE);
		}
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("订单详细");
	    iv_back=(ImageView)findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		order_cancel = (Button)findViewById(R.id.order_cancel);
		order_cancel.setOnClickListener(this);
		orderstate = (TextView)findViewById(R.id.orderstate);
		order_total_price = (TextView)findViewById(R.id.order_total_price);
		order_total_num = (TextView)findViewById(R.id.order_total_num);
		order_name = (TextView)findViewById(R.id.order_name);
		order_price = (TextView)findViewById(R.id.order_price);
		order_contacter = (TextView)findViewById(R.id.order_contacter);
		order_contacter_phone = (TextView)findViewById(R.id.order_contacter_phone);
		order_contacter_address = (TextView)findViewById(R.id.order_contacter_address);
		order_paymode = (TextView)findViewById(R.id.order_paymode);
		order_time = (TextView)findViewById(R.id.order_time);
		send_address = (TextView) findViewById(R.id.order_send_address);
		send_tel = (TextView) findViewById(R.id.order_send_tel);
		order_send_time_area = (TextView) findViewById(R.id.order_send_time_area);
		finish = getIntent().getBooleanExtra("finish", false);

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.order_cancel:
			cancelOrder();
			break;
		default:
			break;
		}
	}
	/**
	 * run() posts the order id to the "cancelSendOrder" action and returns either the response or
	 * the caught exception, so result() receives both success and failure as one object.
	 */
	private void cancelOrder() {
		threadHelper.dataHander(new ThreadHandler() {
			@Override
			public Object run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("id",order.getId()+""));
                Object result = null;
				try {
					result = new HttpUtil().excute(getApplicationContext(), params, "cancelSendOrder");
				} catch (Exception e) {
					result = e;
			       Log.d("error", result+"");

				}
				return result;
			}

			@Override
			public void result(Object result) {
				JSONObject jb;
				// Defaults used when the reply cannot be parsed: state 1, no data and an empty
				// message.
				int state = 1;
				String resultstr = null;
				String msg = "";
				try {
					// When result is an exception, its text is not JSON, so parsing fails here and
					// the instanceof check below skips the update.
					jb = new JSONObject(result.toString());
					state = jb.getInt("state");
					resultstr = jb.getString("data");
					msg = jb.getString("msg");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				if(!(result instanceof Exception)){
					try {
						if(state==1){
							// The data field carries the new state encrypted; it is decrypted and
							// parsed, e.g. "0" gives state 0, which shows the refund-request label
							// and hides cancel. The updated order is then set as the result so the
							// caller gets it when this screen closes.
							order.setState(Integer.parseInt(DESUtil.decrypt(resultstr)));
							Intent intent = new Intent();
							intent.putExtra("order", order);
							setResult(CANCEL_ORDER, intent);
							setStateAndCancelLayout();
							Toast.makeText(OrderUnFinishDetails.this, msg, Toast.LENGTH_SHORT).show();
						}
						else{
							// A non-1 state leaves the order untouched and only shows the server's
							// message.
							Toast.makeText(OrderUnFinishDetails.this, msg, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}


}
