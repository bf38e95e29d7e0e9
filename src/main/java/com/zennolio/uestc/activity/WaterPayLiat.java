/*
 * Builds the checkout screen for the water cart, which shows the items in the shared WaterApp
 * cart, a delivery address and a remark, and then submits the order. onCreate binds the views,
 * reads the user from the local database and fills the list and total from WaterApp.shoppingCarMsg
 * and WaterApp.price. The default address comes from the local database, or from the server when
 * none is stored locally. play posts one order entry per cart item. On success it clears the
 * shared cart and opens the payment screen; on an off-sale reply it removes those goods from the
 * cart and recomputes the total.
 */
package com.zennolio.uestc.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennolio.uestc.commons.LoadingDialog;
import com.zennolio.uestc.commons.ThreadHandler;
import com.zennolio.uestc.commons.ThreadHelper;
import com.zennolio.uestc.db.DBManager;
import com.zennolio.uestc.entity.BizGoods;
import com.zennolio.uestc.entity.BizMallreceiveaddress;
import com.zennolio.uestc.entity.BizWaterOder;
import com.zennolio.uestc.entity.New_User;
import com.zennolio.uestc.util.AsyncImageLoader;
import com.zennolio.uestc.util.DESUtil;
import com.zennolio.uestc.util.HttpUtil;
import com.zennolio.uestc.util.ListViewHeightUtils;
import com.zennolio.uestc.widget.AllListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 去结算及下订单界面
 */
public class WaterPayLiat extends Activity implements View.OnClickListener {
	private View lv_have_address;
	private TextView receuser;
	private TextView receuserTV;
	private TextView receivePhoneTv;
	private TextView receivePhone;
	private TextView receiveAddressTv;
	private TextView receiveAddress;
	private TextView add_newAddress;
	
	private TextView remark_detial;
	/**
	 * Used both as the result code sent back on leaving this screen and as the request code when
	 * starting the payment screen.
	 */
	private static final int DETAIL_PAY_REQUEST = 21;
	/**
	 * The address the order is delivered to: the last stored entry whose state is 2. While it is
	 * null, pressing submit only shows a toast.
	 */
	private BizMallreceiveaddress address;
	private TextView tv_title;
	private ImageView iv_back;
	private Button bt_order_submit;

	private RelativeLayout addressLayout;
	private AllListView cardatalv;
	private ThreadHelper threadHelper = new ThreadHelper(new Handler());
	private New_User user;
	private List<BizMallreceiveaddress> addressList;

	/**
	 * Request code for the address list screen; onActivityResult also expects it back as that
	 * screen's result code.
	 */
	private static final int ADDRESS_LIST = 8;

	private MyAdept adapter;

	private DBManager mgr;

	// 异步加载图片
	AsyncImageLoader loader;

	private TextView tv_order_total;

	private boolean checked = true;

	private EditText remark;// 备注
	
	private RelativeLayout remark_lv;// 备注布局

	private ImageView arrows;
	
	private ScrollView sv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.water_pay_liat);

		loader = new AsyncImageLoader(getApplicationContext());
		cardatalv = (AllListView) findViewById(R.id.checkOut_listView);
		addressLayout = (RelativeLayout) findViewById(R.id.rl_order_address);
		lv_have_address = findViewById(R.id.lv_have_address);
		
		receuserTV = (TextView) findViewById(R.id.receuserTV);
		receuser = (TextView) findViewById(R.id.receuser);
		receivePhoneTv = (TextView) findViewById(R.id.receivePhoneTv);
		receivePhone = (TextView) findViewById(R.id.receivePhone);
		receiveAddressTv = (TextView) findViewById(R.id.receiveAddressTv);
		receiveAddress = (TextView) findViewById(R.id.receiveAddress);
		add_newAddress = (TextView) findViewById(R.id.add_newAddress);
		add_newAddress.setOnClickListener(this);
		
		remark = (EditText) findViewById(R.id.et_remark);
		
		remark_detial = (TextView) findViewById(R.id.remark_detial);
		remark_lv = (RelativeLayout) findViewById(R.id.remark_lv);
		remark_lv.setOnClickListener(this);
		
		arrows = (ImageView) findViewById(R.id.remark_img);

		remark = (EditText) findViewById(R.id.et_remark);
		
		sv = (ScrollView) findViewById(R.id.scrolls);
		
		adapter = new MyAdept();
		mgr = new DBManager(this);
		user = mgr.queryUser();

		// The list adapter and total are only set up when the shared cart count is non-zero;
		// tv_order_total is assigned only inside this branch.
		if (WaterApp.order_sum != 0) {
			cardatalv.setAdapter(adapter);
			ListViewHeightUtils.setListViewHeight(cardatalv);
			sv.smoothScrollBy(0, 0);
			tv_order_total = (TextView) findViewById(R.id.tv_order_total);
			tv_order_total.setText("￥" + WaterApp.price);
		}
		// Runs after mgr and user are set, because it queries addresses by the user's id.
		initDefaultAddress();

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("在线支付");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);

		bt_order_submit = (Button) findViewById(R.id.bt_order_submit);
		bt_order_submit.setText("确认下单");
		bt_order_submit.setOnClickListener(this);
		
		getRemarkInfo();
		
	}
	
	
	/**
	 * Fetches remark text from index/getWaterOrderInfo off the UI thread. The "data" field is
	 * decrypted and shown in remark_detial unless it is empty or "[]"; any failure is only logged.
	 */
	public void getRemarkInfo() {
		threadHelper.dataHander(new ThreadHandler() {

			@Override
			public Object run() {
				Object obj = null;
				try {
					obj = new HttpUtil().excute(getApplicationContext(), null,
							"index/getWaterOrderInfo");

				} catch (Exception ex) {
					// The exception is returned as the result, so result() receives it. Its
					// toString is not JSON, so parsing fails and the error is logged.
					obj = ex;
				}
				return obj;
			}

			@Override
			public void result(Object obj) {
				try {
					JSONObject json = new JSONObject(obj.toString());
					String result = DESUtil.decrypt(json.getString("data"));
					if (result == "" || result.equals("[]")) {
					} else {
						remark_detial.setText(result);
					}
				} catch (Exception ex) {
					Log.d("jl", ex.getMessage());
				}
			}
		});
	}


	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			Intent intent = new Intent();

			setResult(DETAIL_PAY_REQUEST, intent);
			finish();
			break;
		// This case only fires once initDefaultAddress or onActivityResult has attached the
		// listener, which happens when an address has been found.
		case R.id.rl_order_address:
			Intent new_intent=new Intent(this,WaterAddressListActivity.class);
			startActivityForResult(new_intent, ADDRESS_LIST);
			break;
		case R.id.add_newAddress:
			Intent default_intent=new Intent(this,WaterAddressListActivity.class);
			startActivityForResult(default_intent, ADDRESS_LIST);
			break;
		case R.id.bt_order_submit:
			if(address != null){
				play();
			}else{
				Toast.makeText(WaterPayLiat.this, "请设置收货地址", Toast.LENGTH_LONG).show();
			}
			break;
		}

	}

	/**
	 * Downloads an image through AsyncImageLoader with a file cache in the app's cache directory.
	 * The bitmap is set only when one arrives, so a failed load leaves the ImageView unchanged.
	 */
	public void loadImg(String url, final ImageView image) {
		// 设置本地缓存替代现在的二级缓存
		loader.setCache2File(true);

		// 设置缓存路径
		loader.setCachedDir(this.getCacheDir().getAbsolutePath());

		loader.downloadImage(url, true, new AsyncImageLoader.ImageCallback() {
			public void onImageLoaded(Bitmap bitmap, String imageUrl) {
				if (bitmap != null) {
					image.setImageBitmap(bitmap);
				}
			}
		});
	}
	
	/**
	 * Picks the default address from the local database. When no addresses are stored locally, it
	 * loads them from the server, which saves them and calls this method again.
	 */
	public void initDefaultAddress() {
		addressList = mgr.queryBizaddressList((long) user.getId().intValue());
		if(addressList.size()>0){
			// The loop does not stop at the first match, so the last state-2 entry wins. With
			// entries of states [2, 1, 2], the third one is chosen.
			for(int i=0;i<addressList.size();i++){
				if(addressList.get(i).getState()==2){//默认状态
					address=addressList.get(i);
				}
			}
			if(address!=null){
				lv_have_address.setVisibility(View.VISIBLE);
				
				addressLayout.setOnClickListener(this);
				receuserTV.setVisibility(View.VISIBLE);
				receuser.setVisibility(View.VISIBLE);
				receuser.setText(address.getReceiveuser());
				receivePhoneTv.setVisibility(View.VISIBLE);
				receivePhone.setVisibility(View.VISIBLE);
				receivePhone.setText(address.getReceivetel());
				receiveAddressTv.setVisibility(View.VISIBLE);
				receiveAddress.setVisibility(View.VISIBLE);
				receiveAddress.setText(address.getReceiveaddress());
				add_newAddress.setVisibility(View.INVISIBLE);
			
			}else{
				// Addresses exist, but none is marked default: the address block is hidden and
				// only the add-address prompt is shown.
				lv_have_address.setVisibility(View.GONE);
				add_newAddress.setVisibility(View.VISIBLE);
			}

		}else{
			getUserAddress();
		}
	}
	
	

	/**
	 * Loads the user's addresses from water/mallreceiveAddressList while a loading dialog is
	 * shown. The decrypted list replaces every stored water address, and initDefaultAddress then
	 * runs again. An empty reply only shows the add-address prompt.
	 */
	public void getUserAddress() {
		final Dialog dialog = LoadingDialog.makeDialog(WaterPayLiat.this);
		LoadingDialog.showDialog(WaterPayLiat.this, dialog, "正在读取数据...");
		
		threadHelper.dataHander(new ThreadHandler() {

			@Override
			public Object run() {
				Object obj = null;
				try {
					List<NameValuePair> pList = new ArrayList<NameValuePair>();
					pList.add(new BasicNameValuePair("userid", user.getId() + ""));
					obj = new HttpUtil().excute(getApplicationContext(), pList,
							"water/mallreceiveAddressList");

				} catch (Exception ex) {
					obj = ex;
				}
				return obj;
			}

			@Override
			public void result(Object obj) {
				// Dismissed before parsing, so the dialog closes even when the reply cannot be
				// parsed.
				dialog.dismiss();
				try {
					JSONObject json = new JSONObject(obj.toString());
					String result = DESUtil.decrypt(json.getString("data"));
					if (result == "" || result.equals("[]")) {
						add_newAddress.setVisibility(View.VISIBLE);
					} else {
						Gson gson = new Gson();
						addressList = gson.fromJson(result, 
								new TypeToken<List<BizMallreceiveaddress>>() {}.getType());
						Log.e("jl", addressList.toString());
						
						mgr.deleteAllWaterAddress();
						mgr.addWaterAddressLists(addressList);
						initDefaultAddress();
					}
				} catch (Exception ex) {
					Log.d("jl", ex.getMessage());
				}
			}
		});
	}

	/**
	 * Backed directly by the static WaterApp.shoppingCarMsg list. After that list changes,
	 * notifyDataSetChanged must be called, as play does after removing off-sale goods.
	 */
	class MyAdept extends BaseAdapter {

		@Override
		public int getCount() {
			return WaterApp.shoppingCarMsg.size();
		}

		@Override
		public Object getItem(int position) {
			return WaterApp.shoppingCarMsg.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View cView, ViewGroup parent) {
			ViewHolder holder;
			BizGoods good = WaterApp.shoppingCarMsg.get(position);
			// Standard view recycling: a new row is inflated only when no view is passed in. Its
			// TextViews are cached in a ViewHolder stored as the view's tag.
			if (cView == null) {
				holder = new ViewHolder();
				cView = LayoutInflater.from(WaterPayLiat.this).inflate(
						R.layout.water_pay_liat_item_new, null);
				holder.goodsname = (TextView) cView.findViewById(R.id.title);
				holder.water_price = (TextView) cView
						.findViewById(R.id.water_price);
				holder.number = (TextView) cView.findViewById(R.id.goods_number);
				
				cView.setTag(holder);
			} else {
				holder = (ViewHolder) cView.getTag();
			}
			
			holder.goodsname.setText(good.getGoodsname());
			holder.water_price.setText("￥ "+good.getPrice());
			holder.number.setText(" × "+good.getGoodsnum());
			
		
			for (int i = 0; i < WaterApp.shoppingCarMsg.size(); i++) {
				if (WaterApp.shoppingCarMsg.get(i).getId().intValue() == good
						.getId().intValue()) {
					if (WaterApp.shoppingCarMsg.get(i).getGoodsnum()
							.intValue() > 0
							&& WaterApp.shoppingCarMsg.get(i)
									.getOpenclosestate().intValue() == 1) {
						
					} else if (WaterApp.shoppingCarMsg.get(i).getGoodsnum()
							.intValue() > 0
							&& WaterApp.shoppingCarMsg.get(i)
									.getOpenclosestate().intValue() == 0) {
						
					}

				}
			}

			return cView;
		}

		class ViewHolder {
			TextView number;
			TextView goodsname;
			TextView water_price;
		}
	}

	@SuppressLint("NewApi")
	public void play() {
		final Dialog dialog = LoadingDialog.makeDialog(WaterPayLiat.this);
		LoadingDialog.showDialog(WaterPayLiat.this, dialog, "正在提交订单...");
		
		threadHelper.dataHander(new ThreadHandler() {
			
			@Override
			public Object run() {
				List<NameValuePair> pList = new ArrayList<NameValuePair>();
				BizWaterOder bizWaterObj;
				List<BizWaterOder> bizList = new ArrayList<BizWaterOder>();
				Gson gson = new Gson();
				
				// Builds one order entry per cart item, all sharing the chosen address, the user
				// id and the same remark text.
				for (int i = 0; i < WaterApp.shoppingCarMsg.size(); i++) {
					bizWaterObj = new BizWaterOder();
					bizWaterObj.setAddressid(address.getId());
					bizWaterObj.setGoodsid(WaterApp.shoppingCarMsg.get(i).getId());
					bizWaterObj.setGoodsnumber(WaterApp.shoppingCarMsg.get(i).getGoodsnum());
					bizWaterObj.setUserid((long) user.getId().intValue());
					int number=WaterApp.shoppingCarMsg.get(i).getGoodsnum();
					BigDecimal price = WaterApp.shoppingCarMsg.get(i).getPrice();
					// Line total is unit price times quantity; for example, a price of 12.50 and 3
					// units gives 37.50.
					BigDecimal totl=price.multiply(new BigDecimal(number));
					bizWaterObj.setTotalprice(totl);
					bizWaterObj.setOrderdescription(remark.getText().toString());
					bizList.add(bizWaterObj);
				}
				pList.add(new BasicNameValuePair("json", gson.toJson(bizList)));
				Object obj=null;
				try {
					obj = new HttpUtil().excute(
							getApplicationContext(), pList,
							"water/submitMallOrder");
				} catch (Exception e) {
					obj = e;
					e.printStackTrace();
				}
				return obj;
			}
			
			@Override
			public void result(Object obj) {
				dialog.dismiss();
				try {
					JSONObject jb = new JSONObject(obj.toString());
					String state = jb.getString("state");
					String msg = jb.getString("msg");
					String orderid = DESUtil.decrypt(jb.getString("data"));
					// A success needs both state "1" and a non-empty decrypted order id.
					if (state.equals("1") && !orderid.equals("")) {
						Toast.makeText(WaterPayLiat.this, "订单提交成功", Toast.LENGTH_LONG)
								.show();// 付款
						Intent intent = new Intent(WaterPayLiat.this,
								WaterAliPayActivity.class);
						String name = "";
						String describe = "";
						for (int i = 0; i < WaterApp.shoppingCarMsg.size(); i++) {
							name += WaterApp.shoppingCarMsg.get(i)
									.getGoodsname()
									+ ",";
							describe += WaterApp.shoppingCarMsg.get(i)
									.getDescription();
						}
						// Drops the trailing comma, so "A,B," becomes "A,B".
						name = name.substring(0, name.length() - 1);
						describe = describe.substring(0, describe.length() - 1);

						intent.putExtra("orderid", orderid);
						intent.putExtra("price", WaterApp.price.toString());
						intent.putExtra("names", name);
						intent.putExtra("describe", describe);
						// The cart, count and total are cleared after their values have been
						// copied into the intent extras.
						WaterApp.shoppingCarMsg.clear();
						WaterApp.order_sum = 0;// 选择的个数，底部
						WaterApp.price = new BigDecimal(0);
						
						 WaterPayLiat.this.finish();
						
						 startActivityForResult(intent, DETAIL_PAY_REQUEST);
					} else if (state.equals("2") && !orderid.equals("")) {
						// 商品下架
						new AlertDialog.Builder(WaterPayLiat.this, AlertDialog.THEME_HOLO_LIGHT)
								.setTitle("商品已下架！")
								.setMessage("抱歉，在您下单途中" + msg + ",我们还有很多优质商品在等着你。")
								.setPositiveButton("好的",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).setCancelable(false).show();
						Gson json = new Gson();
						Long[] offSaleIds = json.fromJson(orderid, Long[].class);
						// For each cart item that matches an off-sale id, its quantity comes off
						// order_sum and price times quantity comes off the total. For example, 2
						// units at 3 reduce the total by 6. The item is then removed, and i is
						// stepped back so the next item, now shifted into this index, is still
						// checked.
						for (int i = 0; i < WaterApp.shoppingCarMsg.size(); i++) {
							for (int j = 0; j < offSaleIds.length; j++) {
								if (offSaleIds[j] != null && offSaleIds[j].equals(WaterApp.shoppingCarMsg.get(i).getId())) {
									WaterApp.order_sum -= WaterApp.shoppingCarMsg
											.get(i).getGoodsnum();
									
									Log.e("waterpay","hehehehe==="+WaterApp.shoppingCarMsg
									.get(i).getPrice());
									
									WaterApp.price = WaterApp.price
											.subtract(WaterApp.shoppingCarMsg
													.get(i).getPrice()
													.multiply(
															new BigDecimal(
																	WaterApp.shoppingCarMsg
																			.get(i).getGoodsnum())));
									
									WaterApp.shoppingCarMsg.remove(WaterApp.shoppingCarMsg
											.get(i));
									
									tv_order_total.setText("￥" + WaterApp.price);
									// 当前位置已移除，下一件商品移到了此位置
									i--;
									break;
								}
							}
						}

						// Refreshes the list after the removals, and disables submit when
						// order_sum drops to 0 or below.
						adapter.notifyDataSetChanged();
						setSubmitVis();
					}
				} catch (Exception ex) {
					Log.d("jl", ex + "");
				}
			}
		});
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Matches on the result code, not the request code. The returned intent must carry the
		// full address list under "new_addressList", because the code reads it without a null
		// check.
		switch (resultCode) {
		case ADDRESS_LIST:
			addressList=(List<BizMallreceiveaddress>) data.getSerializableExtra("new_addressList");
			// Cleared first so that, when no returned entry has state 2, the screen shows the
			// add-address prompt and submit is blocked.
			address = null;
			for(int i=0;i<addressList.size();i++){
				if(addressList.get(i).getState()==2){//默认状态
					address=addressList.get(i);
				}
			}
			if(address!= null){
				addressLayout.setOnClickListener(this);
				receuserTV.setVisibility(View.VISIBLE);
				receuser.setVisibility(View.VISIBLE);
				receuser.setText(address.getReceiveuser());
				receivePhoneTv.setVisibility(View.VISIBLE);
				receivePhone.setVisibility(View.VISIBLE);
				receivePhone.setText(address.getReceivetel());
				receiveAddressTv.setVisibility(View.VISIBLE);
				receiveAddress.setVisibility(View.VISIBLE);
				receiveAddress.setText(address.getReceiveaddress());
				add_newAddress.setVisibility(View.INVISIBLE);
			}else{
				add_newAddress.setVisibility(View.VISIBLE);
				add_newAddress.setOnClickListener(this);
				
				receuserTV.setVisibility(View.INVISIBLE);
				receuser.setVisibility(View.INVISIBLE);
				receivePhoneTv.setVisibility(View.INVISIBLE);
				receivePhone.setVisibility(View.INVISIBLE);
				receiveAddressTv.setVisibility(View.INVISIBLE);
				receiveAddress.setVisibility(View.INVISIBLE);
				
			}
			break;
		
		}
		
	}
	
	

	/*
	 * 设置提交按钮是否可用
	 */
	private void setSubmitVis() {
		// Submit stays clickable only while the shared cart count is positive, and the background
		// image shows which state applies.
		if (WaterApp.order_sum <= 0) {
			bt_order_submit.setClickable(false);
			bt_order_submit.setBackgroundResource(R.drawable.new_order_submit_un);
		} else {
			bt_order_submit.setClickable(true);
			bt_order_submit.setBackgroundResource(R.drawable.new_order_submit);
		}
	}
	

	// 重写返回键的方法
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles only the first back press, not key repeats. It returns the same result code as
		// the back arrow and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			setResult(DETAIL_PAY_REQUEST, intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
