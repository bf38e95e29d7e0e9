/*
 * Shows the current user's receive addresses in a list and lets the user pick a default, add an
 * address or edit one, then returns the updated list to the calling activity. On create, the list
 * comes from the server when the relogin flag is set, and from the local database otherwise. Every
 * path that changes the list rewrites the local address table and returns the list under
 * "new_addressList" with result code ADDRESS_LIST. Network work goes through ThreadHelper: run()
 * makes the request and returns either the reply or the thrown exception, and result() handles it.
 * The default address carries state 2 and all others state 0.
 */
package com.zennolio.uestc.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennolio.uestc.commons.LoadingDialog;
import com.zennolio.uestc.commons.ThreadHandler;
import com.zennolio.uestc.commons.ThreadHelper;
import com.zennolio.uestc.db.DBManager;
import com.zennolio.uestc.entity.BizMallreceiveaddress;
import com.zennolio.uestc.entity.New_User;
import com.zennolio.uestc.util.DESUtil;
import com.zennolio.uestc.util.HttpUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class WaterAddressListActivity extends Activity implements View.OnClickListener {
	private TextView addAddrress,tv_title;
	private ListView receiptlv;
	private AddressAdapter adapter;
	/**
	 * The adapter, the default update and the result callbacks all read this field, and fetches
	 * replace it wholesale, so always go through the field rather than a saved reference.
	 */
	private List<BizMallreceiveaddress> addressList = new ArrayList<BizMallreceiveaddress>();// 读取失败时也不为null
	private ImageView iv_back;
	/**
	 * Result code sent to the caller along with the list whenever this screen finishes.
	 */
	private static final int ADDRESS_LIST = 8;
	private static final int ADD_ADDRESS_REQUEST = 10;// 收货地址添加请求码
	private static final int EDIT_ADDRESS_REQUEST = 18;// 收货地址修改请求码

	/**
	 * Computed once in onCreate as screen height minus 45, and used by setListViewHeight as the
	 * height budget.
	 */
	private int windowHeight;
	
	private DBManager mgr, dbManager;
	private New_User user;
	/**
	 * The Handler is created during field initialisation, so it is bound to the thread that builds
	 * the activity.
	 */
	private ThreadHelper threadHelper = new ThreadHelper(new Handler());
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.water_placeofreceipt);
		windowHeight = this.getWindowManager().getDefaultDisplay().getHeight() - 45;
		receiptlv = (ListView) findViewById(R.id.receiptlv);
		mgr = new DBManager(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		// Created before the list is loaded; this is fine because the adapter reads addressList on
		// every call.
		adapter = new AddressAdapter();
		
		dbManager = new DBManager(this);
		user = dbManager.queryUser();
		
		receiptlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long index) {
				// The id passed here is the row position, because getItemId returns the position,
				// so it indexes addressList directly.
				updateDefaultAddress(index);
			}
		});
		addAddrress = (TextView) findViewById(R.id.add);
		addAddrress.setOnClickListener(this);
		
		// After a relogin the list is fetched once from the server and the flag is cleared, so
		// later opens use the database copy.
		if(WaterApp.isReLogin){
			initAddress();
			WaterApp.isReLogin = false;
		}else{
			addressList = mgr.queryBizaddressList((long) user.getId().intValue());
			receiptlv.setAdapter(adapter);
			setListViewHeight();
		}
		
		
		
	}
	/**
	 * Fetches the user's addresses, replaces addressList with the decoded result, attaches the
	 * adapter, resizes the list and mirrors the list into the database.
	 */
	public void initAddress(){
		final Dialog dialog = LoadingDialog.makeDialog(this);
		LoadingDialog.showDialog(this, dialog, "正在读取数据...");
		
		threadHelper.dataHander(new ThreadHandler() {
			@Override
			public Object run() {
				Object object = null;
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("userid", user.getId() +""));

					object = new HttpUtil().excute(getApplicationContext(), params,
							"water/mallreceiveAddressList");
				} catch (Exception e) {
					// A failed request reaches result() as the exception object; its text does not
					// parse as JSON, so it ends in the catch there and the list is left unchanged.
					object = e;
				}
				return object;
			}

			@Override
			public void result(Object result) {
				dialog.dismiss();
				try {
					// The reply's "data" field is a DES-encrypted JSON array of addresses.
					String data = new JSONObject(result.toString()).getString("data");
					String decode_data = DESUtil.decrypt(data);
					Gson gson = new Gson();
					addressList =  gson.fromJson(decode_data, new TypeToken<List<BizMallreceiveaddress>>(){}.getType());
					
					Log.e("jl",addressList.toString());
					receiptlv.setAdapter(adapter);
					setListViewHeight();
					
					// The table is deleted before inserting so it holds exactly the fetched list;
					// the same order is used after every change below.
					mgr.deleteAllWaterAddress();
					mgr.addWaterAddressLists(addressList);
					
				} catch (Exception e) {
					Log.d("jl", e.getMessage());
				}
			}
		});
	
	}
	/**
	 * 修改默认地址
	 */
	public void updateDefaultAddress(final long index){
		final Dialog dialog = LoadingDialog.makeDialog(this);
		LoadingDialog.showDialog(this, dialog, "正在提交数据...");
		
		threadHelper.dataHander(new ThreadHandler() {
			@Override
			public Object run() {
				Object object = null;
				try {
					BizMallreceiveaddress biz = new BizMallreceiveaddress();
					Gson gson=new Gson();
					// Only the chosen address's id and the user id are sent, serialised as JSON
					// under "json".
					biz.setId(addressList.get(new Long(index).intValue()).getId());
					biz.setUserid((long) user.getId().intValue());
					
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("json", gson.toJson(biz)));

					object = new HttpUtil().excute(getApplicationContext(), params,
							"water/updateMallreceiveAddressDefault");
				} catch (Exception e) {
					object = e;
				}
				return object;
			}

			@Override
			public void result(Object result) {
				dialog.dismiss();
				try {
					String state =new JSONObject(result.toString()).getString("state");
					// "1" means success; any other state shows a toast and keeps the screen open.
					if(state.equals("1")){
						// Every entry is cleared before the chosen one is marked, so the list ends
						// with exactly one default.
						for(int i=0;i<addressList.size();i++){
							addressList.get(i).setState(0);
						}
						addressList.get(new Long(index).intValue()).setState(2);
						adapter.notifyDataSetChanged();
						mgr.deleteAllWaterAddress();
						mgr.addWaterAddressLists(addressList);
						
						Intent intent = new Intent();
						intent.putExtra("new_addressList",	(Serializable) addressList);
						setResult(ADDRESS_LIST, intent);
						finish();
					}else{
						Toast.makeText(WaterAddressListActivity.this, "操作失败", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					Log.d("jl", "" + e);
				}
			}
		});
	}
	@Override
	public void onClick(View view) {
		// Back returns the current list even when nothing changed.
		switch (view.getId()) {
		case R.id.iv_back:
			Intent intent = new Intent();
			intent.putExtra("new_addressList",	(Serializable) addressList);
			setResult(ADDRESS_LIST, intent);
			finish();
			break;
		case R.id.add:
			Intent add_intent = new Intent(this, WaterAddAddressActity.class);
			// The same screen is opened with "new" here and with "edit" from a row's edit icon.
			add_intent.putExtra("edit", "new");
			startActivityForResult(add_intent, ADD_ADDRESS_REQUEST);
			break;
		}

	}
	/**
	 * 添加地址回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The new address becomes the default and is inserted first; the others are reset to 0
        // first so only it has state 2.
        if (requestCode == ADD_ADDRESS_REQUEST && resultCode == RESULT_OK) {
        	for(int i=0;i<addressList.size();i++){
        		addressList.get(i).setState(0);
        	}
            BizMallreceiveaddress new_biz = (BizMallreceiveaddress) data.getSerializableExtra("new_biz");
            new_biz.setState(2);//设置成默认
            addressList.add(0, new_biz);
			adapter.notifyDataSetChanged();
			setListViewHeight();
        	Toast.makeText(this, "添加成功", Toast.LENGTH_LONG).show();
        	
			mgr.deleteAllWaterAddress();
			mgr.addWaterAddressLists(addressList);
        	
        	Intent intent = new Intent();
			intent.putExtra("new_addressList", (Serializable) addressList);
			setResult(ADDRESS_LIST, intent);
			finish();
        } else if(requestCode == EDIT_ADDRESS_REQUEST && resultCode == RESULT_OK){
        	BizMallreceiveaddress new_biz = (BizMallreceiveaddress) data.getSerializableExtra("new_biz");
        	for(BizMallreceiveaddress biz : addressList){
        		if(biz.getId().longValue() == new_biz.getId().longValue()){
        			biz.setReceiveuser(new_biz.getReceiveuser());
                	biz.setReceiveaddress(new_biz.getReceiveaddress());
                	biz.setReceivetel(new_biz.getReceivetel());
                	biz.setState(2);//设置成默认
        		}else{
        			biz.setState(0);
        		}
        	}
			adapter.notifyDataSetChanged();
        	Toast.makeText(this, "修改成功", Toast.LENGTH_LONG).show();
        	
        	mgr.deleteAllWaterAddress();
			mgr.addWaterAddressLists(addressList);
        	
        	Intent intent = new Intent();
			intent.putExtra("new_addressList", (Serializable) addressList);
			setResult(ADDRESS_LIST, intent);
			finish();
        } else if(resultCode == 900){
        	Toast.makeText(this, "删除成功", Toast.LENGTH_LONG).show();
        	initAddress();
        }
    }

	
	
	/**
	 * Each row is measured unconstrained and the heights are summed with the dividers. The list is
	 * capped at windowHeight - 250 only when less than 250 would remain; otherwise the current
	 * layout height is kept. Example: windowHeight 1875 with rows of 300 and divider 2 gives 5
	 * rows = 1508, leaving 367, so there is no change; 6 rows = 1810, leaving 65, so the height
	 * becomes 1625.
	 */
	public void setListViewHeight() {
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View listItem = adapter.getView(i, null, receiptlv);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = receiptlv.getLayoutParams();
		// With zero items this gives minus one divider height, so the cap is not applied.
		int countHeight = totalHeight + receiptlv.getDividerHeight() * (adapter.getCount() - 1);
		if(windowHeight - countHeight < 250){
			params.height = windowHeight - 250;
		}
		receiptlv.setLayoutParams(params);
	}

	class AddressAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return addressList.size();
		}

		@Override
		public Object getItem(int position) {
			return addressList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// onItemClick relies on the id being the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Views are inflated once and their children are cached in a ViewHolder stored as the
			// tag; recycled rows reuse it.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(WaterAddressListActivity.this).inflate(
						R.layout.water_place_address_item, null);
				viewHolder.recipients = (TextView) convertView.findViewById(R.id.recipients);
				viewHolder.phone = (TextView) convertView.findViewById(R.id.phone);
				viewHolder.recipAddress = (TextView) convertView.findViewById(R.id.recipAddress);
				viewHolder.checkimage = (ImageView) convertView.findViewById(R.id.checkAddress);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final BizMallreceiveaddress vo = (BizMallreceiveaddress) getItem(position);//临时变量
			if (vo != null) {
				viewHolder.recipients.setText(vo.getReceiveuser());
				viewHolder.phone.setText(vo.getReceivetel());
				viewHolder.recipAddress.setText(vo.getReceiveaddress());
				// INVISIBLE rather than GONE keeps the icon's space, so rows line up.
				if(vo.getState() == 2){
					viewHolder.checkimage.setVisibility(View.VISIBLE);
				}else{
					viewHolder.checkimage.setVisibility(View.INVISIBLE);
				}
			}
			// The listener is set again on every bind so that recycled rows open the address now
			// shown in them.
			ImageView editAddress = (ImageView) convertView.findViewById(R.id.editAddress);
			editAddress.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent edit_intent = new Intent(WaterAddressListActivity.this, WaterAddAddressActity.class);
					edit_intent.putExtra("edit", "edit");
					// The edit screen's reply comes back to onActivityResult under
					// EDIT_ADDRESS_REQUEST.
					edit_intent.putExtra("address", vo);
					startActivityForResult(edit_intent, EDIT_ADDRESS_REQUEST);
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView recipients, phone, recipAddress;
			ImageView checkimage;
		}
	}

}
