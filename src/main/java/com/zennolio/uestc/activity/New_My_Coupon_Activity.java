/*
 * Shows the signed-in user's coupons and lets them claim one or apply it to an order. getAllCoupon
 * fetches the list, decrypts the response's data field with DESUtil and parses it into couponVos,
 * which MyAdapter renders. A row tap records currentPosition and currentCouponVo, then picks an
 * action from the coupon's state and tableType: claim it through getCoupon or getOfflineCoupon, or
 * confirm and apply it through useCoupon or useStoreCoupon. Every request goes through
 * threadHelper, where run builds the JSON parameter and calls HttpUtil, and result gets back
 * either the response or the caught exception. A successful apply returns coupon_price with result
 * code USE_COUPONS and finishes.
 */
package com.zennolio.uestc.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennolio.uestc.R;
import com.zennolio.uestc.commons.LoadingDialog;
import com.zennolio.uestc.commons.ThreadHandler;
import com.zennolio.uestc.commons.ThreadHelper;
import com.zennolio.uestc.config.ConfigManager;
import com.zennolio.uestc.db.DBManager;
import com.zennolio.uestc.entity.CouponVo;
import com.zennolio.uestc.entity.New_User;
import com.zennolio.uestc.entity.Order_Submit;
import com.zennolio.uestc.util.DESUtil;
import com.zennolio.uestc.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/** 我的优惠券 */
public class New_My_Coupon_Activity extends Activity implements
		OnClickListener {
	/**
	 * Result code passed to setResult when the server accepts a coupon for the order, so the
	 * calling activity can tell a chosen coupon from a plain back press.
	 */
	private static final int USE_COUPONS = 1;
	private ImageView iv_back;
	private TextView tv_title;
	private ListView listView;
	private MyAdapter myAdapter;
	/**
	 * Null until the first fetch whose data is not "[]"; MyAdapter reads it directly, and the
	 * claim callbacks swap single entries in place.
	 */
	private List<CouponVo> couponVos;
	/**
	 * Read from the launching intent; when true a confirmed coupon goes to useCoupon and
	 * "shangchengyouhuiquan" coupons are refused, otherwise useStoreCoupon is used and
	 * "canyinyouhuiquan" coupons are refused.
	 */
	private boolean isFromOrder;
	/**
	 * Always set to 1 before a request; only getAllCoupon puts it into the request body.
	 */
	private int page;
	/**
	 * Read from the launching intent; a claimed but unused coupon can only be applied when this is
	 * true.
	 */
	private boolean isOrder;
	/**
	 * Loaded from the local database in initView; its id and phone number identify the user in
	 * every request.
	 */
	private New_User user;
	/** 当前点击的优惠券 */
	private CouponVo currentCouponVo;
	/**
	 * Used only in initView to load the stored user.
	 */
	private DBManager dbManager;
	/**
	 * Built with a Handler created on the thread that constructs the activity; every request below
	 * goes through this helper.
	 */
	private ThreadHelper threadHelper = new ThreadHelper(new Handler());
	/**
	 * Index into couponVos of the last tapped row; the claim callbacks replace the coupon at this
	 * index.
	 */
	private int currentPosition;
	/**
	 * Holds the coupon most recently parsed from a claim response before it replaces the tapped
	 * entry.
	 */
	private CouponVo newCouponVo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_coupons_list);
		// initView must run first, because the request built by getAllCoupon reads user.
		initView();
		getAllCoupon();
	}

	private void initView() {
		// Loads the configuration from the app assets before any database or network work.
		ConfigManager.getInstance().loader(getAssets()); // 加载配置文件

		dbManager = new DBManager(this);
		user = dbManager.queryUser();
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("我的优惠券");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.lv_my_coupons_list);
		// Both flags default to false when the launching intent lacks the extra.
		isOrder = getIntent().getBooleanExtra("isOrder", false);
		isFromOrder = getIntent().getBooleanExtra("isFromOrder", false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}

	/** 获取所有的优惠券 */
	public void getAllCoupon() {
		// The loading dialog cannot be cancelled, so it stays up until result dismisses it.
		final Dialog dialog = LoadingDialog.makeDialog(this);
		dialog.setCancelable(false);
		LoadingDialog.showDialog(this, dialog, "正在领取...");
		threadHelper.dataHander(new ThreadHandler() {

			@Override
			public Object run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				page = 1;
				CouponVo couponVo_param = new CouponVo();
				// Limit 1000 on page 1 asks for up to 1000 coupons at once; no later page is ever
				// requested.
				couponVo_param.setLimit(1000);
				couponVo_param.setPage(page);
				// The id is turned into a long through its string form.
				couponVo_param.setUserid(Long.parseLong(user.getId() + ""));
				couponVo_param.setPhoneNo(user.getPhoneno());
				Gson gson = new Gson();
				String json = gson.toJson(couponVo_param);
				params.add(new BasicNameValuePair("json", json));
				Object object = null;
				try {
					object = new HttpUtil().excute(
							New_My_Coupon_Activity.this.getApplicationContext(),
							params, "coupon/selectMycouponByPage");
				} catch (Exception e) {
					// Returning the exception instead of a response lets result tell a failed call
					// apart with instanceof.
					object = e;
					Log.e("CouponDebug", "error===" + e);
					e.printStackTrace();
				}
				return object;
			}

			@SuppressLint("NewApi")
			@Override
			public void result(Object object) {
				dialog.dismiss();
				String data = null;
				try {
					// When object is an exception its text is not JSON, so this throws, the catch
					// logs it and data stays null.
					data = new JSONObject(object.toString()).getString("data");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!(object instanceof Exception)) {
					try {
						// "[]" means no coupons. In that case no adapter is set and couponVos
						// keeps its old value, null on the first load, so the list stays empty.
						// Otherwise data is an encrypted string that is decrypted and parsed as a
						// list.
						if (!"[]".equals(data)) {
							Gson gson = new Gson();
							Log.e("CouponDebug", "haha===" + DESUtil.decrypt(data));
							couponVos = gson.fromJson(
									DESUtil.decrypt(data),
									new TypeToken<List<CouponVo>>() {
									}.getType());
							// A new adapter is built over the new list instead of refreshing the
							// old one.
							myAdapter = new MyAdapter();
							listView.setAdapter(myAdapter);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("CouponDebug", "error===" + e);
					}
				}
			}
		});
	}

	/** 使用优惠券 */
	public void useCoupon() {
		// Relies on currentCouponVo having been set by the row click that led to the confirmation
		// dialog.
		final Dialog dialog = LoadingDialog.makeDialog(this);
		dialog.setCancelable(false);
		LoadingDialog.showDialog(this, dialog, "正在使用...");
		threadHelper.dataHander(new ThreadHandler() {
			@Override
			public Object run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				page = 1;
				Order_Submit submit = new Order_Submit();
				// 订单id
				String orderid = getIntent().getStringExtra("orderid");
				submit.setOuttradeno(orderid);
				// 优惠券id
				submit.setUsercouponid(currentCouponVo.getId());

				Gson gson = new Gson();
				String json = gson.toJson(submit);
				params.add(new BasicNameValuePair("json", json));
				Object object = null;
				try {
					object = new HttpUtil().excute(
							New_My_Coupon_Activity.this.getApplicationContext(),
							params, "coupon/selectUseOrderCoupon");
				} catch (Exception e) {
					object = e;
					Log.e("CouponDebug", "error===" + e);
					e.printStackTrace();
				}
				return object;
			}

			@SuppressLint("NewApi")
			@Override
			public void result(Object object) {
				dialog.dismiss();
				try {
					// A state other than "1", or a response that cannot be parsed, leaves the
					// activity open and only logs the exception.
					String state = new JSONObject(object.toString())
							.getString("state");
					if (state.equals("1")) {
						Intent intent = new Intent();
						// 优惠券金额
						intent.putExtra("coupon_price",
								currentCouponVo.getCouponMoney());
						New_My_Coupon_Activity.this
								.setResult(USE_COUPONS, intent);
						New_My_Coupon_Activity.this.finish();
					}
				} catch (Exception e) {
					Log.e("CouponDebug", "error===" + e);
				}
			}
		});
	}

	/** 商城订单使用优惠券 */
	public void useStoreCoupon() {
		// Same flow as useCoupon but sends the order to the water/orderUseCoupon endpoint and
		// shows a toast before returning the result.
		final Dialog dialog = LoadingDialog.makeDialog(this);
		dialog.setCancelable(false);
		LoadingDialog.showDialog(this, dialog, "正在使用...");
		threadHelper.dataHander(new ThreadHandler() {
			@Override
			public Object run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				page = 1;
				Order_Submit submit = new Order_Submit();
				// 订单id
				String orderid = getIntent().getStringExtra("orderid");
				submit.setOuttradeno(orderid);
				// 优惠券id
				submit.setUsercouponid(currentCouponVo.getId());

				Gson gson = new Gson();
				String json = gson.toJson(submit);
				params.add(new BasicNameValuePair("json", json));
				Object object = null;
				try {
					object = new HttpUtil().excute(
							New_My_Coupon_Activity.this.getApplicationContext(),
							params, "water/orderUseCoupon");
				} catch (Exception e) {
					object = e;
					Log.e("CouponDebug", "error===" + e);
					e.printStackTrace();
				}
				return object;
			}

			@SuppressLint("NewApi")
			@Override
			public void result(Object object) {
				dialog.dismiss();
				try {
					String state = new JSONObject(object.toString())
							.getString("state");
					// Only state "1" counts as accepted; any other value does nothing visible.
					if (state.equals("1")) {
						Toast.makeText(New_My_Coupon_Activity.this, "优惠码可用", Toast.LENGTH_SHORT)
								.show();
						Intent intent = new Intent();
						// 优惠券金额
						intent.putExtra("coupon_price",
								currentCouponVo.getCouponMoney());
						New_My_Coupon_Activity.this
								.setResult(USE_COUPONS, intent);
						New_My_Coupon_Activity.this.finish();
					}
				} catch (Exception e) {
					Log.e("CouponDebug", "error===" + e);
				}
			}
		});
	}

	/**
	 * Claims currentCouponVo by sending the user id plus the coupon's state, id and tableType. No
	 * loading dialog is shown, so nothing blocks the list while the request runs.
	 */
	public void getCoupon() {
		threadHelper.dataHander(new ThreadHandler() {
			@Override
			public Object run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				page = 1;
				CouponVo couponVo_param = new CouponVo();
				couponVo_param.setUserid(Long.parseLong(user.getId() + ""));
				couponVo_param.setState(currentCouponVo.getState());
				couponVo_param.setId(currentCouponVo.getId());
				couponVo_param.setTableType(currentCouponVo.getTableType());

				Gson gson = new Gson();
				String json = gson.toJson(couponVo_param);
				params.add(new BasicNameValuePair("json", json));
				Object object = null;
				try {
					object = new HttpUtil().excute(
							New_My_Coupon_Activity.this.getApplicationContext(),
							params, "coupon/getOneCoupon");
				} catch (Exception e) {
					object = e;
					Log.e("CouponDebug", "error===" + e);
					e.printStackTrace();
				}
				return object;
			}

			@SuppressLint("NewApi")
			@Override
			public void result(Object object) {
				String data = null;
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(object.toString());
					data = jsonObject.getString("data");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!(object instanceof Exception)) {
					try {
						// org.json's getString gives "null" for a JSON null, which the server uses
						// to reject a claim; its msg field is shown to the user instead.
						if ("null".equals(data)) {
							Toast.makeText(New_My_Coupon_Activity.this,
									jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
						} else {
							Gson gson = new Gson();
							newCouponVo = gson.fromJson(DESUtil.decrypt(data),
									CouponVo.class);
							// Removing and re-adding at the same index keeps the order: claiming
							// row 2 of 5 leaves 5 rows, with the updated coupon still at index 2.
							couponVos.remove(currentPosition);
							couponVos.add(currentPosition, newCouponVo);
							myAdapter = new MyAdapter();
							listView.setAdapter(myAdapter);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("CouponDebug", "error===" + e);
					}
				}
			}
		});
	}

	/** 通过券码获取 */
	public void getOfflineCoupon(final String couponKey, final AlertDialog alertDialog) {
		threadHelper.dataHander(new ThreadHandler() {
			@Override
			public Object run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				page = 1;
				CouponVo couponVo_param = new CouponVo();
				couponVo_param.setUserid(Long.parseLong(user.getId() + ""));
				// Unlike getCoupon, this request sends couponType and the typed code instead of
				// the coupon's state.
				couponVo_param.setCouponType(currentCouponVo.getCouponType());
				couponVo_param.setId(currentCouponVo.getId());
				couponVo_param.setTableType(currentCouponVo.getTableType());
				couponVo_param.setCouponCode(couponKey); // 输入的优惠券码

				Gson gson = new Gson();
				String json = gson.toJson(couponVo_param);
				params.add(new BasicNameValuePair("json", json));
				Object object = null;
				try {
					object = new HttpUtil().excute(
							New_My_Coupon_Activity.this.getApplicationContext(),
							params, "coupon/getOneLineCoupon");
				} catch (Exception e) {
					object = e;
					Log.e("CouponDebug", "error===" + e);
					e.printStackTrace();
				}
				return object;
			}

			@SuppressLint("NewApi")
			@Override
			public void result(Object object) {
				String data = null;
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(object.toString());
					data = jsonObject.getString("data");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!(object instanceof Exception)) {
					try {
						if ("null".equals(data)) {
							Toast.makeText(New_My_Coupon_Activity.this,
									jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
						} else {
							Gson gson = new Gson();
							newCouponVo = gson.fromJson(DESUtil.decrypt(data),
									CouponVo.class);
							couponVos.remove(currentPosition);
							couponVos.add(currentPosition, newCouponVo);
							myAdapter = new MyAdapter();
							listView.setAdapter(myAdapter);
							Toast.makeText(New_My_Coupon_Activity.this, "领取成功", Toast.LENGTH_SHORT).show();
							// Closing the code dialog here is the only path that dismisses it
							// after a success.
							alertDialog.dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("CouponDebug", "error===" + e);
					}
				}
			}
		});
	}
	
	/**
	 * Binds couponVos to the rows and holds the click rules. getCount reads couponVos directly, so
	 * an adapter must be created only after the list is assigned, as both construction points do.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;// 得到一个LayoutInfalter对象用来导入布局

		public MyAdapter() {
			this.mInflater = LayoutInflater.from(New_My_Coupon_Activity.this);
		}

		@Override
		public int getCount() {// 返回列表的长度
			return couponVos.size();
		}

		@Override
		public Object getItem(int position) {
			return couponVos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the row id; nothing else identifies a row here.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Read fresh on each bind, because recycled views may have shown a different coupon
			// before.
			final CouponVo couponVo = couponVos.get(position);
			ViewHolder holder;
			// Inflates and caches child views only when no recycled view is offered; otherwise it
			// reuses the holder stored in the view's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.order_coupons, null);
				holder.tv_coupons_price = (TextView) convertView.findViewById(R.id.tv_coupons_price);
				holder.tv_coupons_price_yuan = (TextView) convertView
						.findViewById(R.id.tv_coupons_price_yuan);
				holder.tv_coupons_coupon = (TextView) convertView.findViewById(R.id.tv_coupons_coupon);
				holder.tv_coupons_one = (TextView) convertView.findViewById(R.id.tv_coupons_one);
				holder.tv_coupons_two = (TextView) convertView.findViewById(R.id.tv_coupons_two);
				holder.iv_coupons_get = (ImageView) convertView.findViewById(R.id.iv_coupon_get);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The listener is replaced on every bind so it captures this binding's position and
			// coupon rather than those of an earlier, recycled row.
			convertView.setOnClickListener(new OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					// Shared state is set before any request starts, because the request builders
					// read currentCouponVo and the claim callbacks read currentPosition.
					currentPosition = position;
					currentCouponVo = couponVos.get(position);
					// 未领取
					if ((couponVo.getState() == 1 && couponVo.getTableType()
							.equals("1"))
							|| (couponVo.getState() == 1 && couponVo
									.getTableType().equals("3"))) {

						// These two coupon types need a code typed by the user; every other
						// unclaimed coupon is claimed at once through getCoupon.
						if (couponVo.getCouponType().equals(
								"xianxiacanyinyouhuijuan")
								|| couponVo.getCouponType().equals(
										"xianxiashangchengyouhuiquan")) {// 是线下食堂和商城的券
							final AlertDialog alertDialog = new AlertDialog.Builder(
									New_My_Coupon_Activity.this,
									ProgressDialog.THEME_HOLO_LIGHT).create();
							View layout_coupon = LayoutInflater.from(
									New_My_Coupon_Activity.this).inflate(
									R.layout.coupons_receive_offline, null);
							alertDialog.setView(layout_coupon);
							// The dialog is shown first and its button and field are then looked
							// up in the inflated layout.
							alertDialog.show();
							Button bt = (Button) layout_coupon
									.findViewById(R.id.bt_receive_coupon);
							final EditText et = (EditText) layout_coupon
									.findViewById(R.id.et_coupon);
							bt.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									String couponKey = et.getText().toString();
									// An empty code is rejected locally with a toast and no
									// request is sent.
									if (!"".equals(couponKey)) { // 券码不为空
										getOfflineCoupon(couponKey, alertDialog);
									} else {
										Toast.makeText(
												New_My_Coupon_Activity.this,
												"请输入领取券", Toast.LENGTH_SHORT).show();
									}
								}
							});
						} else {
							getCoupon(); // 领取优惠券
						}

					} else if (couponVo.getState() == 1
							&& couponVo.getTableType().equals("2")) { // 已领取未使用

						// Claimed but unused coupons are applied only when the screen was opened
						// for an order; isFromOrder then decides which coupon type is refused.
						if (isOrder) {

							if (isFromOrder) {

								if (couponVo.getCouponType().equals(
										"shangchengyouhuiquan")) {
									Toast.makeText(
											New_My_Coupon_Activity.this,
											"不能选择送水券", Toast.LENGTH_SHORT).show();
								}else{
									AlertConfrim(isFromOrder);
								}

							} else {

								if (couponVo.getCouponType().equals(
										"canyinyouhuiquan")) {
									Toast.makeText(
											New_My_Coupon_Activity.this,
											"不能选择送餐券", Toast.LENGTH_SHORT).show();
								}else{
									AlertConfrim(isFromOrder);
								}
							}

						} else { // 如果没有下单，提示先下单优惠券才能使用
							Toast.makeText(New_My_Coupon_Activity.this,
									"请下单之后再使用此优惠券", Toast.LENGTH_SHORT).show();
						}

					} else if (couponVo.getState() == 2
							&& couponVo.getTableType().equals("2")) { // 已使用
						// Any state and tableType pair not matched by these branches ignores the
						// tap.
						Toast.makeText(New_My_Coupon_Activity.this, "优惠券已使用", Toast.LENGTH_SHORT)
								.show();
					} else if (couponVo.getState() == 3
							&& couponVo.getTableType().equals("2")) {
						Toast.makeText(New_My_Coupon_Activity.this, "优惠券已过期", Toast.LENGTH_SHORT)
								.show();
					}
				}
			});

			// couponMoney fills the threshold text and couponPrice the large price text.
			holder.tv_coupons_one.setText("满" + couponVo.getCouponMoney() + "元可用");
			holder.tv_coupons_price.setText("" + couponVo.getCouponPrice());
			holder.tv_coupons_coupon.setText(couponVo.getCouponName());
			// 有效期
			holder.tv_coupons_two.setText(String.format(New_My_Coupon_Activity.this
					.getResources().getString(R.string.coupon_usedate_time),
					couponVo.getStartDate(), couponVo.getEndDate()));

			// Every bind resets colors, icon and background first, so a recycled row never keeps
			// the gray text or claim icon of the coupon it showed before.
			setDefaultLayout(holder, convertView);
			// 未领取
			if ((couponVo.getState() == 1 && couponVo.getTableType()
					.equals("1"))
					|| (couponVo.getState() == 1 && couponVo
							.getTableType().equals("3"))) {

				// Unclaimed coupons (state 1 with tableType "1" or "3") get their own background
				// and show the claim icon.
				convertView.setBackgroundResource(R.drawable.coupon_bj_unget);
				holder.iv_coupons_get.setVisibility(View.VISIBLE);
			} else if (couponVo.getState() == 1
					&& couponVo.getTableType().equals("2")) {// 已领取未使用，保持默认样式

			} else if (couponVo.getState() == 2
					&& couponVo.getTableType().equals("2")) { // 已使用

				convertView.setBackgroundResource(R.drawable.coupon_bj_used);
				setUsedOrTimeout(holder);
			} else if (couponVo.getState() == 3
					&& couponVo.getTableType().equals("2")) { // 已过期

				// Expired coupons get the same background and gray text as used ones.
				convertView.setBackgroundResource(R.drawable.coupon_bj_used);
				setUsedOrTimeout(holder);
			}
			return convertView;
		}

		/**
		 * The dialog cannot be cancelled by tapping outside, so it closes only through one of its
		 * two buttons; confirming calls useCoupon when isFromOrder is true and useStoreCoupon
		 * otherwise.
		 */
		private void AlertConfrim(final boolean isFromOrder) {
			new AlertDialog.Builder(New_My_Coupon_Activity.this, ProgressDialog.THEME_HOLO_LIGHT)
					.setTitle("优惠券")
					.setMessage("是否确认使用该优惠券？")
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							})
					.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									if (isFromOrder) {
										useCoupon();
									} else {
										useStoreCoupon();
									}
								}
							}).setCancelable(false).show();
		}

		/**
		 * Default look of a claimed, unused coupon: red price and name, black detail text, no
		 * claim icon.
		 */
		private void setDefaultLayout(ViewHolder holder, View convertView) {
			holder.iv_coupons_get.setVisibility(View.GONE);
			holder.tv_coupons_price.setTextColor(Color.RED);
			holder.tv_coupons_price_yuan.setTextColor(Color.RED);
			holder.tv_coupons_coupon.setTextColor(Color.RED);
			holder.tv_coupons_one.setTextColor(Color.BLACK);
			holder.tv_coupons_two.setTextColor(Color.BLACK);
			convertView.setBackgroundResource(R.drawable.coupon_bj_get);
		}

		/**
		 * Grays out all five text views with the same color; the background is set by the caller.
		 */
		private void setUsedOrTimeout(ViewHolder holder) {
			holder.tv_coupons_price.setTextColor(Color.rgb(172, 171, 171));
			holder.tv_coupons_price_yuan.setTextColor(Color.rgb(172, 171, 171));
			holder.tv_coupons_coupon.setTextColor(Color.rgb(172, 171, 171));
			holder.tv_coupons_one.setTextColor(Color.rgb(172, 171, 171));
			holder.tv_coupons_two.setTextColor(Color.rgb(172, 171, 171));
		}

		/**
		 * Cached child views stored in each row's tag, so findViewById runs only when a row is
		 * first inflated.
		 */
		class ViewHolder {
			TextView tv_coupons_price;
			TextView tv_coupons_price_yuan;
			TextView tv_coupons_coupon;
			TextView tv_coupons_one;
			TextView tv_coupons_two;
			ImageView iv_coupons_get;
		}
	}
}
