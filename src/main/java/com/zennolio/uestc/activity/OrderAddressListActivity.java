/*
 * Shows the signed-in user's delivery addresses for ordering, lets them pick one as the default,
 * and keeps a local database copy in step with every change. onCreate fills the shared addressList
 * either from the server (after a re-login) or from the local table, and AddressAdapter renders
 * that list. Tapping a row sends the choice to the server; on success the whole list is rewritten
 * locally and, unless the screen was opened from profile editing, returned to the caller. Adding
 * and editing open OrderAddAddressActity, and onActivityResult merges what it sends back into
 * addressList, using current_position for edits and deletes.
 */
package com.zennolio.uestc.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennolio.uestc.commons.LoadingDialog;
import com.zennolio.uestc.commons.ThreadHandler;
import com.zennolio.uestc.commons.ThreadHelper;
import com.zennolio.uestc.db.DBManager;
import com.zennolio.uestc.entity.BizSendAddress;
import com.zennolio.uestc.entity.New_User;
import com.zennolio.uestc.util.DESUtil;
import com.zennolio.uestc.util.HttpUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**   
 * @Description: 订餐需要的地址列表  这里从订餐界面进来
 */
public class OrderAddressListActivity extends Activity implements View.OnClickListener {

	private ListView receiptlv;
	private DBManager mgr;
	private ImageView iv_back;
	private TextView tv_title, empty;
	private New_User user;
	private int windowHeight;
	private List<BizSendAddress> addressList;
	private AddressAdapter adapter;
	private View addAddrress;
	
	private ThreadHelper threadHelper = new ThreadHelper(new Handler());
	private DBManager dbManager;
	// 是否从修改用户信息进来的 ，如果是 就不用返回选择地址了
	private boolean isFromModifyInfo;
	/**
	 * The row last tapped or edited; setDefaultAddress marks this exact list element as the
	 * default, so it must be the object held in addressList.
	 */
	private BizSendAddress current_bizAddress;
	/**
	 * Index in addressList used by onActivityResult to replace or remove the edited entry; set
	 * before the edit screen is started.
	 */
	private int current_position;

	/**
	 * These values are used both as request codes for startActivityForResult and as the result
	 * codes matched in onActivityResult; CHOOSE_DEFAULT_ADDRESS is the result this screen sends
	 * back to its caller.
	 */
	private static final int ADDRESS_LIST = 8,ADD_ADDRESS_REQUEST=10,CHOOSE_DEFAULT_ADDRESS = 11,ALI_REQUEST=19,EDIT_ADDRESS_REQUEST=18,DEL_ADDRESS_REQUEST=20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.order_send_place_list);
		addressList = new ArrayList<BizSendAddress>();
		isFromModifyInfo = getIntent().getBooleanExtra("isFromModifyInfo", false);
		// 获取地址数据库管理
		mgr = new DBManager(OrderAddressListActivity.this);
		// Display height minus 45 pixels, used only by setListViewHeight to decide whether the
		// list must be capped.
		windowHeight = getWindowManager().getDefaultDisplay().getHeight() - 45;
		dbManager = new DBManager(OrderAddressListActivity.this);
		user = dbManager.queryUser();

		receiptlv = (ListView) findViewById(R.id.receiptlv);
		empty = (TextView) this.findViewById(R.id.empty);
		empty.setOnClickListener(this);
		receiptlv.setEmptyView(empty);
		tv_title = (TextView) this.findViewById(R.id.tv_title);
		tv_title.setText("送餐地址");

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		addressList = new ArrayList<BizSendAddress>();

		// After a re-login the cached rows may be stale, so they are fetched from the server and
		// the flag is cleared so the next visit reads the local table instead.
		if (App.isReLogin) {
			initAddress();
			App.isReLogin = false;
		} else {
			// The user id is converted to a long through its string form and used to load only
			// this user's stored addresses.
			addressList = mgr.query(Long.parseLong(""+user.getId()));
			adapter = new AddressAdapter();
			receiptlv.setAdapter(adapter);
		}
		
		 receiptlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long index) {
				current_position = position;
				current_bizAddress = addressList.get(position);
				setDefaultAddress(current_bizAddress.getId());
			}
		});

		addAddrress = findViewById(R.id.add);
		addAddrress.setOnClickListener(this);
	}

	// 获取地址数据
	public void initAddress() {
		// The dialog is not cancelable, so the screen stays blocked until result() dismisses it,
		// whether the request succeeded or failed.
		final Dialog dialog = LoadingDialog.makeDialog(OrderAddressListActivity.this);
		dialog.setCancelable(false);
		LoadingDialog.showDialog(OrderAddressListActivity.this, dialog, "正在获取...");
		threadHelper.dataHander(new ThreadHandler() {
			public Object run() {
				Object object = null;
				try {
					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					parameters.add(new BasicNameValuePair("userId",""+user.getId()));
					object = new HttpUtil().excute(getApplicationContext(),parameters, "selectSendAddressByUser");
				} catch (Exception e) {
					// The exception is returned as the result so result() can tell a failed
					// request from a response.
					object = e;
					Log.e("devlog", "eeeee====" +object);
				}
				return object;
			}
			public void result(Object result) {
				dialog.dismiss();
				int state = 0;
				String data = null;
				try {
					// If the request failed, result is the exception, its text is not JSON,
					// parsing throws, and state stays 0, so the branch below is skipped and the
					// list is left unchanged.
					JSONObject jb = new JSONObject(result.toString());
					state = jb.getInt("state");
					data = jb.getString("data");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				// Only a non-zero state with a payload replaces the list; data holds the encrypted
				// JSON array, which is decrypted before Gson reads it as a list of BizSendAddress.
				if (!(result instanceof Exception) && state != 0) {
					try {
						Gson gson = new Gson();
						addressList = gson.fromJson(DESUtil.decrypt(data),new TypeToken<List<BizSendAddress>>() {}.getType());
						adapter = new AddressAdapter();
						receiptlv.setAdapter(adapter);
						// The local table is cleared and refilled so it mirrors the server copy
						// exactly; the same delete-then-insert pattern is used after every change
						// below.
						mgr.deleteAllOrderAddress();
						mgr.addOrderAddressLists(addressList);
					} catch(Exception e) {
						e.printStackTrace();
						Log.e("devlog", "error===" + e);
					}
				}
			}
		});
	}

	// 地址列表适配器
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
			// Rows are identified by their position, not by the address id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are recycled: a new view is inflated and its child views cached in a ViewHolder
			// only when no old row is offered.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(OrderAddressListActivity.this).inflate(R.layout.order_place_address_item, null);
				viewHolder.recipients = (TextView)convertView.findViewById(R.id.recipients);
				viewHolder.phone = (TextView)convertView.findViewById(R.id.phone);
				viewHolder.recipAddress = (TextView) convertView.findViewById(R.id.recipAddress);
				viewHolder.checkimage = (ImageView)convertView.findViewById(R.id.checkAddress);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final BizSendAddress vo = (BizSendAddress) getItem(position);
			if (vo != null) {
				//收件人
				viewHolder.recipients.setText(String.format(getResources().getString(R.string.order_recipients), vo.getContacter()));
				//手机号码
				viewHolder.phone.setText(String.format(getResources().getString(R.string.order_phone), vo.getContactphone()));
				//地址  学校+地址+门牌号
				viewHolder.recipAddress.setText(vo.getSchoolareaName()+vo.getAreaname()+vo.getBuildname()+vo.getFloorid()+vo.getAddress());
			}
			
			/****编辑地址********/
			ImageView editAddress = (ImageView) convertView.findViewById(R.id.editAddress);
			// The listener is set on every bind because a recycled row may now show a different
			// position; the tapped entry is recorded before the edit screen opens so
			// onActivityResult can replace it in place.
			editAddress.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					current_position = position;
					current_bizAddress = addressList.get(position);
					Intent edit_intent = new Intent(OrderAddressListActivity.this,OrderAddAddressActity.class);
					edit_intent.putExtra("edit", "edit");
					edit_intent.putExtra("address", vo);
					Log.e("devlog", "vo==="+vo.toString());
					startActivityForResult(edit_intent, EDIT_ADDRESS_REQUEST);
				}
			});
			
			//设置了1 则选中 默认选中要设置为1
			viewHolder.checkimage.setVisibility(View.INVISIBLE);
			if(vo.getDefaultaddress() != null && vo.getDefaultaddress().intValue()==1){
				viewHolder.checkimage.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		class ViewHolder {
			TextView recipients;
			TextView phone;
			TextView recipAddress;
			ImageView checkimage;
		}
	}

	
	/**
	 * Asks the server to make the address with this id the user's default, sending a JSON body
	 * that holds only the user id and the address id.
	 */
	private void setDefaultAddress(final Long id){
		threadHelper.dataHander(new ThreadHandler() {
			public Object run() {
				Object result = null;
				try {
					Gson gson = new Gson();
					BizSendAddress bizSendAddress = new BizSendAddress();
					bizSendAddress.setUserid(Long.parseLong(""+user.getId()));
					bizSendAddress.setId(id);
				    List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					parameters.add(new BasicNameValuePair("json", gson.toJson(bizSendAddress)));
					HttpUtil httpUtil = new HttpUtil();
					result = httpUtil.excute(getApplicationContext(), parameters,"modifyDefaultSendAddress");
				} catch (Exception e) {
					result=e;
					Log.e("devlog", "eeee="+result);
				}
				return result;
			}
			public void result(Object result) {
				try {
					JSONObject jsonObject = new JSONObject(result.toString());
					String flag = jsonObject.getString("state");
					// On state "1" every entry is cleared to 0 before the chosen one is set to 1,
					// so at most one row shows the check mark; any other state or a parse error
					// leaves the list untouched.
					if (flag.equals("1")) {
						for(int i =0 ;i<addressList.size();i++)
							addressList.get(i).setDefaultaddress(0);
						
						current_bizAddress.setDefaultaddress(1);
						adapter.notifyDataSetChanged();
						mgr.deleteAllOrderAddress();
						mgr.addOrderAddressLists(addressList);
						// When opened from profile editing the screen stays open; otherwise the
						// updated list goes back to the caller under "addressList" with result
						// code CHOOSE_DEFAULT_ADDRESS.
						if(!isFromModifyInfo){
							Intent intent = new Intent();
							intent.putExtra("addressList", (Serializable)addressList);
							setResult(CHOOSE_DEFAULT_ADDRESS, intent);
							finish();
						}
						return;
					}
				} catch (Exception e) {
					Log.e("devlog", "error===" + e);
				}
			}
		});
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			Intent intent = new Intent();
			// Going back sends CHOOSE_DEFAULT_ADDRESS with no extras, unlike a successful
			// selection, which carries the list.
			OrderAddressListActivity.this.setResult(CHOOSE_DEFAULT_ADDRESS,intent);
			OrderAddressListActivity.this.finish();
			break;
		// The empty-list label and the add button both open the address form in "new" mode.
		case R.id.empty:
		case R.id.add:
			// 添加地址
			Intent add_intent = new Intent(OrderAddressListActivity.this, OrderAddAddressActity.class);
			add_intent.putExtra("edit", "new");
			startActivityForResult(add_intent, ADD_ADDRESS_REQUEST);  //成功后返回到这个界面
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event is handled here; repeats fall through to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			OrderAddressListActivity.this.setResult(CHOOSE_DEFAULT_ADDRESS,intent);
			OrderAddressListActivity.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The branch is chosen by the result code the form returns, not by requestCode.
		if(resultCode == ADD_ADDRESS_REQUEST){    //添加了新地址 且 成功了
			if (data != null){
				BizSendAddress bizSendAddress = (BizSendAddress) data.getSerializableExtra("bizSendAddress");
				addressList.add(bizSendAddress);   //更新地址list
				// The adapter is null when the server fetch in initAddress did not succeed, so it
				// is created here before the new entry can be shown.
				if(adapter==null){
					adapter = new AddressAdapter();
					receiptlv.setAdapter(adapter);
					mgr.deleteAllOrderAddress();
					mgr.addOrderAddressLists(addressList);
				}else{
					adapter.notifyDataSetChanged();
				}
				// 更新数据库
				mgr.deleteAllOrderAddress();
				mgr.addOrderAddressLists(addressList);
			}
		}else if(resultCode == EDIT_ADDRESS_REQUEST){
			if (data != null){
				BizSendAddress bizSendAddress = (BizSendAddress) data.getSerializableExtra("bizSendAddress");
				Log.e("devlog", "biz==="+bizSendAddress);
				// Removing and re-inserting at current_position keeps the edited address in its
				// original place in the list.
				addressList.remove(current_position);
				addressList.add(current_position, bizSendAddress);
				adapter.notifyDataSetChanged();
				
				mgr.deleteAllOrderAddress();
				mgr.addOrderAddressLists(addressList);
			}
		}else if(resultCode == DEL_ADDRESS_REQUEST){
			if (data != null){
				// A delete result carries no address; the entry at current_position is dropped and
				// the local table rewritten.
				addressList.remove(current_position);  //更新list
				adapter.notifyDataSetChanged();
				mgr.deleteAllOrderAddress();
				mgr.addOrderAddressLists(addressList);
			}
		}
	}

	/**
	 * Sums the measured height of every row plus the dividers between them; for example, with
	 * windowHeight 1000 and a total of 850, the gap of 150 is under 200, so the list is capped at
	 * 700; otherwise its height is left as it was.
	 */
	public void setListViewHeight() {
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View listItem = adapter.getView(i, null, receiptlv);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = receiptlv.getLayoutParams();
		int totalhei = totalHeight+ (receiptlv.getDividerHeight() * (adapter.getCount() - 1));
		if (windowHeight - totalhei < 200) {
			params.height = windowHeight - 300;
		}
		receiptlv.setLayoutParams(params);
	}
}
