/*
 * Shows the payment screen for a dormitory or order bill and lets the user pay through Alipay,
 * WeChat Pay or a coupon that covers the full amount. The launching intent supplies the order id,
 * price, name and description. Two flags, isFromOrder and fromorder, pick the server method to
 * call and where to go after success. The displayed amount lives in tempPrice, which a coupon can
 * lower and resetPriceAndState restores. Network and SDK calls run on a worker through
 * ThreadHelper, and their results come back through the Handler to update the UI. WeChat results
 * arrive later as a broadcast.
 */
package com.zennolio.uestc.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zennolio.uestc.activity.v2.WeaterOrderActivity;
import com.zennolio.uestc.commons.LoadingDialog;
import com.zennolio.uestc.commons.ThreadHandler;
import com.zennolio.uestc.commons.ThreadHelper;
import com.zennolio.uestc.config.ConfigManager;
import com.zennolio.uestc.entity.OrderMode;
import com.zennolio.uestc.util.AliPayUtil;
import com.zennolio.uestc.util.DESUtil;
import com.zennolio.uestc.util.HttpUtil;
import com.zennolio.uestc.util.PayResult;
import com.zennolio.uestc.wxutil.WxPayUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 宿舍缴费支付界面
 */
@SuppressLint("NewApi")
public class WaterAliPayActivity extends Activity implements View.OnClickListener{
	
	private ListView lv_alipay;
	private TextView tv_title;
	private TextView totl_price;
	private ImageView iv_back;
	private RelativeLayout ll_use_sale;
	/**
	 * Holds exactly two modes, Alipay with id 0 and WeChat with id 1. confirmPay branches on that
	 * id, and the list click handler marks at most one of them as chosen.
	 */
	private List<OrderMode> orderModeLists;//支付方式数据源
	private Button bt_order_submit;
	private MyAdapter adapter;
	private RelativeLayout wxpaylayout,alipaylayout;
	/**
	 * The Handler is bound to the thread that constructs the activity, so every
	 * ThreadHandler.result callback runs there and can touch views.
	 */
	private ThreadHelper threadHelper = new ThreadHelper(new Handler());
	/**
	 * price is the original amount from the intent and is never changed after onCreate; tempPrice
	 * holds the amount actually charged.
	 */
	private String orderid,names,describe,price;//产品名字，描述，支付的钱
	private String prepay_id;
	/**
	 * Stays true until the first WeChatPayment call, so the WeChat result receiver is registered
	 * at most once per activity instance.
	 */
	private boolean iswxpay = true;
	private BroadcastReceiver mBroadcastReceiver;// 微信支付结果，销毁时注销
	private WxPayUtil wxUtil;
	/**
	 * Static and assigned in onCreate; the static isWXAppInstalledAndSupported reads it, so that
	 * check needs onCreate to have run first.
	 */
	private static IWXAPI api;
	private static boolean sIsWXAppInstalledAndSupported;
	/**
	 * When true, a successful payment returns result code 30 to the caller instead of opening an
	 * order list.
	 */
	private boolean fromorder;
	private static final int USE_COUPONS = 1;
	private static final int ALI_REQUEST = 21;
	/**
	 * Selects both the server method names (order variants versus water/ variants) and the order
	 * list shown after success.
	 */
	private boolean isFromOrder;
	/**
	 * Starts equal to price and becomes the coupon-reduced amount after onActivityResult. It is
	 * the value sent to Alipay and converted to fen for WeChat.
	 */
	private String tempPrice;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alipay);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		isFromOrder = getIntent().getBooleanExtra("isFromOrder", false);
		fromorder = getIntent().getBooleanExtra("fromorder", false);
		orderid = getIntent().getStringExtra("orderid");
		price = getIntent().getStringExtra("price");
		names = getIntent().getStringExtra("names");
		describe = getIntent().getStringExtra("describe");
		
		totl_price = (TextView) findViewById(R.id.totl_price);
		totl_price.setText("￥" + price);
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("在线支付");
		
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		
		ll_use_sale = (RelativeLayout) findViewById(R.id.ll_use_sale);
		ll_use_sale.setOnClickListener(this);
		
		// Until a coupon is applied, the charged amount equals the intent's price.
		tempPrice = price;
		
		orderModeLists = new ArrayList<OrderMode>();
		
		OrderMode orderMode_Alipay = new OrderMode();
		orderMode_Alipay.setId(0);
		orderMode_Alipay.setImg(R.drawable.alipay);
		orderMode_Alipay.setTitle("支付宝客户端支付");
		orderMode_Alipay.setDes("推荐已安装支付宝的用户使用");
		
		OrderMode orderMode_WeChat = new OrderMode();
		orderMode_WeChat.setId(1);
		orderMode_WeChat.setImg(R.drawable.weix);
		orderMode_WeChat.setTitle("微信客户端支付");
		orderMode_WeChat.setDes("推荐已安装微信的用户使用");
		
		orderModeLists.add(orderMode_Alipay);
		orderModeLists.add(orderMode_WeChat);
		
		bt_order_submit = (Button) findViewById(R.id.bt_order_submit);
		bt_order_submit.setOnClickListener(this);
		
		adapter = new MyAdapter();
		lv_alipay = (ListView) findViewById(R.id.lv_alipay);
		lv_alipay.setAdapter(adapter);
		lv_alipay.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,long arg3) {
				// Clears every flag before setting the tapped one, so the list acts as a single
				// choice; notifyDataSetChanged makes getView redraw the check marks.
				for(OrderMode orderMode : orderModeLists) {
					orderMode.setChoose(false);
				}
				orderModeLists.get(arg2).setChoose(true);
				adapter.notifyDataSetChanged();
			}
		});
	}
	/**
	 * Fills the {method} placeholder of the configured URL with the order or water status-update
	 * method and hands it to AliPayUtil along with the current tempPrice. The blocking PayTask.pay
	 * call runs in run() off the Handler thread. Its raw result string is parsed in result() back
	 * on the Handler thread.
	 */
	public void play() {
		String url = ConfigManager.getInstance().getConfig().getHttpUrl();
		if (isFromOrder) {
			url = url.replace("{method}", "updatePaymentStatusInOrder");
		} else {
			url = url.replace("{method}", "water/updateMallOrderState");
		}
		final AliPayUtil payUtil = new AliPayUtil(names, describe, tempPrice, url, orderid);
		threadHelper.dataHander(new ThreadHandler(){
			
			@Override
			public Object run() {
				// 要调用支付必须构造PayTask对象，然后通过它的pay方法来启动支付支持
				PayTask alipay = new PayTask(WaterAliPayActivity.this);
				// 调用支付方法
				String result = (String)alipay.pay(payUtil.getPayInfo());
				return result;
			}
			@Override
			public void result(Object result) {
				PayResult payResult = new PayResult((String) result);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 9000 means paid and leads to navigation. 8000 means the outcome is still being
				// confirmed, and every other status is a failure. Only in the non-success branches
				// is the button re-enabled so the user can retry.
				if (TextUtils.equals(resultStatus, "9000")){//支付成功后跳转
					payResult();
				}else {
					if (TextUtils.equals(resultStatus, "8000")) {		
						Toast.makeText(WaterAliPayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();			
					} else {
						Toast.makeText(WaterAliPayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
					}
					bt_order_submit.setClickable(true);
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//确认支付
		case R.id.bt_order_submit:
			// Acts only on the mode the list click handler marked as chosen; when nothing has been
			// tapped yet, pressing submit does nothing.
			for(final OrderMode orderMode : orderModeLists) {
				if(orderMode.isChoose()) {
					confirmPay(orderMode);
					new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
						.setTitle("优惠券")
						.setMessage("优惠券使用之后不能退还，是否确认使用？")
						.setNegativeButton(
								"取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										
										resetPriceAndState();
									}
								}).setPositiveButton("确认",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										confirmPay(orderMode);
									}
								}).setCancelable(false);
				}
			}
			break;
		//优惠卷选择
		case R.id.ll_use_sale:
			// Opens the coupon picker with the order id. The chosen coupon comes back through
			// onActivityResult, matched by the result code USE_COUPONS.
			Intent i = new Intent(this,New_My_Coupon_Activity.class);
			i.putExtra("isOrder", true);
			i.putExtra("isFromOrder", isFromOrder);
			i.putExtra("orderid", orderid);
			startActivityForResult(i, USE_COUPONS);
			break;
		//返回
		case R.id.iv_back:
			Intent intent = new Intent();
			// Reports ALI_REQUEST (21) to the caller to mean the user left without paying;
			// onKeyDown does the same for the hardware back key.
			setResult(ALI_REQUEST, intent);
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Disables submit before starting a payment to block double submits. Id 0 runs Alipay, and any
	 * other id runs WeChat only if the WeChat client is installed and supports the API. Otherwise
	 * the button is re-enabled and an explanatory dialog is shown.
	 */
	private void confirmPay(OrderMode orderMode) {
		// 确定支付
		bt_order_submit.setClickable(false);
		if (orderMode.getId() == 0) {
			play();
		} else if (isWXAppInstalledAndSupported()) {
			// 微信支付
			wxplay();
		} else {
			bt_order_submit.setClickable(true);
			// 提示用户未安装微信客户端
			AlertDialog.Builder alert = new AlertDialog.Builder(
					this,3)
					.setTitle("支付失败")
					.setMessage("你的设备没有安装微信客户端，不能使用微信支付，请安装微信后重试")
					.setPositiveButton("好的",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).setCancelable(false);
			alert.show();
		}
	}
	/**
	 * Drops any coupon reduction by copying the original price back, refreshes the label and
	 * allows submitting again.
	 */
	private void resetPriceAndState() {
		tempPrice = price;
		totl_price.setText("￥" + tempPrice);
		bt_order_submit.setClickable(true);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on resultCode, not requestCode, so the coupon picker must finish with result
		// code USE_COUPONS and a BigDecimal extra named coupon_price.
		switch (resultCode) {
		case USE_COUPONS:
			// Example: price "10.00" minus a coupon of 3 gives "7.00". Minus a coupon of 15 gives
			// -5.00, which the next check clamps to zero, so the full-deduction dialog appears.
			BigDecimal priceBigDecimal = new BigDecimal(price).subtract((BigDecimal)data.getSerializableExtra("coupon_price"));
			if (priceBigDecimal.compareTo(BigDecimal.ZERO) < 0) {
				priceBigDecimal = BigDecimal.ZERO;
			}
			tempPrice = priceBigDecimal.toString();
			totl_price.setText("￥" + tempPrice);
			// Only a zero amount offers the no-payment path; a partial discount just updates
			// tempPrice for a later Alipay or WeChat payment.
			if (priceBigDecimal.compareTo(BigDecimal.ZERO) <= 0) {//优惠券已抵扣全部金额，无需支付
				new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
					.setTitle("抵扣成功")
					.setMessage("本次交易已使用优惠券抵扣全部金额，所以您无需支付就可直接享受。")
					.setNegativeButton("暂不使用", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							resetPriceAndState();
						}
					})
					.setPositiveButton("确认使用", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							payDinner();
						}
					}).setCancelable(false).show();
				}
			break;
		default:
			break;
		}
	}
	//使用优惠券抵扣全部金额
	public void payDinner() {
		// Settles the order entirely with the coupon by posting outtradeno to payDinnerByCouponId
		// or water/payWaterByCouponId. Any exception becomes the result object, whose toString
		// fails JSON parsing in result() and is swallowed silently. A state of "1" shows a
		// confirmation before navigating.
		final Dialog dialog = com.zennolio.uestc.commons.LoadingDialog.makeDialog(this);
		dialog.setCancelable(false);
		com.zennolio.uestc.commons.LoadingDialog.showDialog(this, dialog, "正在结算...");
		threadHelper.dataHander(new ThreadHandler() {
			@Override
			public Object run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("outtradeno", orderid));
				Object result = null;
				try {
					if (isFromOrder) {
						result = new HttpUtil().excute(getApplicationContext(), params, "payDinnerByCouponId");
					} else {
						result = new HttpUtil().excute(getApplicationContext(), params, "water/payWaterByCouponId");
					}
				} catch (Exception e) {
					result = e;
					Log.e("WaterAliPayActivity", "error===" + result);
					e.printStackTrace();
				}
				return result;
			}
			@Override
			public void result(Object result) {
				dialog.dismiss();
				try {
					JSONObject jb = new JSONObject(result.toString());
					if (jb.getString("state").equals("1")) {
						new AlertDialog.Builder(WaterAliPayActivity.this, AlertDialog.THEME_HOLO_LIGHT)
						.setTitle("抵扣成功")
						.setMessage(
								"本次交易已使用优惠券抵扣全部金额，所以您无需支付就可直接享受。")
						.setPositiveButton("好的",
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										// Checks isFromOrder before fromorder here, while
										// payResult checks fromorder first; the two differ only
										// when both flags are true.
										if (isFromOrder) {
											Intent intent = new Intent(WaterAliPayActivity.this, 
													Order_OrderActivity.class);
											finish();
											startActivity(intent);
										} else if (fromorder){
											Intent intent = new Intent();
											setResult(30, intent);
											finish();
										} else {
											Intent intent = new Intent(WaterAliPayActivity.this,
													WeaterOrderActivity.class);
											finish();
											startActivity(intent);
										}
									}
								}).setCancelable(false).show();
					} else {
						Toast.makeText(WaterAliPayActivity.this, "抵扣失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
				}
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 handles only the first press, so holding the key does not finish the
		// activity repeatedly.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			setResult(ALI_REQUEST, intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	//微信订单支付
	public void wxplay(){		
		// The receiver listens for the "WXPayEntryActivity" action and reads errCode, defaulting
		// to -6 when missing. Code 0 leads to payResult, -2 is a user cancel and -1 shows errStr.
		// In every case submit is re-enabled.
		if(iswxpay){						
			mBroadcastReceiver = new BroadcastReceiver() {  
			    @Override  
			    public void onReceive(Context context, Intent intent) {  
			        String action = intent.getAction();  
			        if (action.equals("WXPayEntryActivity")) {           
			            int errCode = intent.getIntExtra("errCode", -6);   
			            switch (errCode) {
			    		case 0:
			    			// 支付成功，验证完成后在跳到成功界面
			    			payResult();
			    			break;
			    		case -2:
			    			// 用户取消
			    			Toast.makeText(WaterAliPayActivity.this, "取消支付", Toast.LENGTH_SHORT).show();
			    			break;
			    		case -1:
			    			// 一般错误
			    			Toast.makeText(WaterAliPayActivity.this, "支付系统错误,错误信息："+intent.getStringExtra("errStr"), Toast.LENGTH_SHORT).show();
			    			break;
			    		default:
			    			break;
			    		}  
			            bt_order_submit.setClickable(true);
			        }  
			    }  
			};
			IntentFilter myIntentFilter = new IntentFilter();  
			myIntentFilter.addAction("WXPayEntryActivity");  
			this.registerReceiver(mBroadcastReceiver, myIntentFilter);  
			WeChatPayment();
		}else{
			WeChatPayment();
		}
	}
	//微信支付
	public void WeChatPayment(){	
		// Re-enables submit at once, unlike Alipay, because the WeChat outcome arrives later
		// through the broadcast receiver.
		bt_order_submit.setClickable(true);
		//先把元单位转化成分
		BigDecimal b2=new BigDecimal("100");
		BigDecimal bd=new BigDecimal(tempPrice);
		// Converts yuan to whole fen and truncates any fraction. For example, "12.5" becomes 1250,
		// and "12.345" gives 1234.5, which becomes 1234.
		int price=(int)(bd.multiply(b2).doubleValue());//单位：分
		// Caps the product name at 125 characters before it goes into the WeChat order.
		if(names.length()>125){
			names=names.substring(0, 125);
		}
		String notify_url = ConfigManager.getInstance().getConfig().getHttpUrl();
		notify_url = notify_url.replace("{method}", "tenpay/wxpay");
		IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
		// The trade number is orderid plus "_" and the current Unix seconds, so each attempt on
		// the same order gets a distinct number.
		wxUtil = new WxPayUtil(msgApi, orderid+"_"+genTimeStamp(),notify_url, price+"", names, this);
		final Dialog dialog = com.zennolio.uestc.commons.LoadingDialog.makeDialog(this);
		com.zennolio.uestc.commons.LoadingDialog.showDialog(this, dialog, "正在提交数据......");
		dialog.setCancelable(false);
		threadHelper.dataHander(new ThreadHandler(){
			@Override
			public Object run() {
				List<NameValuePair> params=new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("xml", wxUtil.getXML()));
				Object result=null;
				try {
					result=new HttpUtil().excute(WaterAliPayActivity.this, params, "tenpay/getPrePayId");
				} catch (Exception e) {
					result=e;
					e.printStackTrace();
				}
				return result;
			}
			@Override
			public void result(Object result) {
				dialog.dismiss();
				try {
					JSONObject jb=new JSONObject(result.toString());
					// The server's data field is DES-decrypted to get the prepay id. wxpay is
					// invoked only when that id is non-empty and state is "1". Parse or decrypt
					// errors show a connection-error toast.
					String data=DESUtil.decrypt(jb.getString("data"));
					
					if(data!=null && !data.isEmpty() && jb.getString("state").equals("1")){
						prepay_id=data;
						wxUtil.wxpay(prepay_id);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(WaterAliPayActivity.this, "服务器连接错误 ！", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		iswxpay=false;
	}
	private int genTimeStamp() {
		// Whole seconds since the epoch, narrowed to int.
		return (int) (System.currentTimeMillis() / 1000);
	}
	
	// 支付成功
	public void payResult() {
		Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
		if (fromorder) {
			Intent intent = new Intent();
			setResult(30, intent);
			finish();
		} else if (isFromOrder) {
			Intent intent = new Intent(this, 
					Order_OrderActivity.class);
			finish();
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, 
					WeaterOrderActivity.class);
			finish();
			startActivity(intent);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Returning from the Alipay or WeChat app resumes this screen, so submit is made clickable
		// again whatever state the payment left it in.
		bt_order_submit.setClickable(true);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver exists only if a WeChat payment was started, so the null check prevents
		// unregistering one that was never registered.
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
		}
	}
	/**
	 * 微信支付检测是否安装微信客户端
	 * @return
	 */
	private static boolean isWXAppInstalledAndSupported() {
		// Needs both conditions: the WeChat client is installed and it supports the API level the
		// SDK requires.
		sIsWXAppInstalledAndSupported = api.isWXAppInstalled()
				&& api.isWXAppSupportAPI();
		return sIsWXAppInstalledAndSupported;
	}
	/**
	 * Renders orderModeLists using the view-holder pattern, so inflated rows are reused while
	 * scrolling.
	 */
	private class MyAdapter extends BaseAdapter {
		HashMap<String, Boolean> states = new HashMap<String, Boolean>();
		private LayoutInflater mInflater = LayoutInflater.from(WaterAliPayActivity.this);
		public MyAdapter() {
		}

		public int getCount() {
			return orderModeLists.size();
		}

		public Object getItem(int position) {
			return orderModeLists.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		public View getView(final int position, View convertView,ViewGroup parent) {
			final ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.order_mode_item,null);
				viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				viewHolder.tv_des = (TextView) convertView.findViewById(R.id.tv_des);
				viewHolder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
				viewHolder.iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			OrderMode orderMode = orderModeLists.get(position);
			viewHolder.tv_title.setText(orderMode.getTitle());
			viewHolder.tv_des.setText(orderMode.getDes());
			viewHolder.iv_img.setImageResource(orderMode.getImg());
			// Reset to INVISIBLE first because a recycled row may still show the check from a
			// previously chosen mode.
			viewHolder.iv_check.setVisibility(View.INVISIBLE);
			if (orderMode.isChoose()) {
				viewHolder.iv_check.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		/**
		 * Caches the row's child views in the row tag so findViewById runs only when a row is
		 * first inflated.
		 */
		class ViewHolder {
			TextView tv_title;
			TextView tv_des;
			ImageView iv_img;
			ImageView iv_check;
		}
	}
}
