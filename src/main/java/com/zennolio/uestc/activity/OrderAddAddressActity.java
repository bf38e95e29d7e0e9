/*
 * Lets the user add a new delivery address or edit or delete an existing one, then sends it to the
 * server and returns the outcome to the calling screen. onCreate picks the mode from the "edit"
 * extra and fills the form, and the location field opens Order_Address_ChooseActivity, whose reply
 * is stored in bizSendAddress. The submit button checks the form and then calls newAddress or
 * editAddress, while the delete icon calls delAddress after a confirm dialog. Each call runs
 * through threadHelper, and on server state "1" it sets a result code with the address and
 * finishes.
 */
package com.zennolio.uestc.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zennolio.uestc.R;
import com.zennolio.uestc.commons.ThreadHandler;
import com.zennolio.uestc.commons.ThreadHelper;
import com.zennolio.uestc.db.DBManager;
import com.zennolio.uestc.entity.BizSendAddress;
import com.zennolio.uestc.entity.New_User;
import com.zennolio.uestc.util.DESUtil;
import com.zennolio.uestc.util.HttpUtil;
import com.zennolio.uestc.util.StringRestrict;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class OrderAddAddressActity extends Activity implements View.OnClickListener {
	private ImageView iv_back, iv_del;
	private Button bt_repair_submit;
	private TextView tv_title,address_username,address_phone,address_address,address;
	/**
	 * Mode flag read from the intent; only the exact value "edit" switches to edit mode, and any
	 * other value means add mode.
	 */
	private String edit;
	/**
	 * The address being edited, taken from the "address" extra; only set in edit mode, and used by
	 * editAddress and delAddress.
	 */
	private BizSendAddress Vo;
	/**
	 * These request constants are used as result codes in setResult (10 add, 18 edit, 20 delete),
	 * so the caller tells the outcomes apart by resultCode.
	 */
	private static final int EDIT_ADDRESS_REQUEST=18;
	private static final int ADD_ADDRESS_REQUEST=10;
	private static final int DEL_ADDRESS_REQUEST=20;
	private static final int CHOOSE_ADDRESS = 0;
	/**
	 * Location returned by the chooser; in add mode it is the object sent to the server, and in
	 * edit mode only its location fields are copied onto Vo.
	 */
	private BizSendAddress bizSendAddress;
	private ThreadHelper threadHelper = new ThreadHelper(new Handler());
	private DBManager dbManager;
	private New_User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order_add_address);
		dbManager=new DBManager(this);
		// The stored user supplies the default phone in add mode and the userid in edit mode.
		user=dbManager.queryUser();
		edit=getIntent().getStringExtra("edit");
		tv_title=(TextView)findViewById(R.id.tv_title);
		tv_title.setText("新增地址");
		iv_back=(ImageView)findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		iv_del=(ImageView)findViewById(R.id.iv_del);
		iv_del.setOnClickListener(this);
		bt_repair_submit=(Button)findViewById(R.id.bt_repair_submit);
		bt_repair_submit.setOnClickListener(this);
		address_username=(TextView)findViewById(R.id.address_username);
		address_phone=(TextView)findViewById(R.id.address_phone);
		address_address=(TextView)findViewById(R.id.address_address);
		address=(TextView)findViewById(R.id.address);
		
		if (edit.equals("edit")) {
			Vo=(BizSendAddress)getIntent().getSerializableExtra("address");
			address_username.setText(Vo.getContacter());
			address_phone.setText(Vo.getContactphone());
			address_address.setText(Vo.getAddress());
			// The location line is the school area, area, building and floor joined with no
			// separator.
			address.setText(Vo.getSchoolareaName()+Vo.getAreaname()+Vo.getBuildname()+Vo.getFloorid());
			bt_repair_submit.setText("修改并使用");
			tv_title.setText("修改地址");
			iv_del.setVisibility(View.VISIBLE);
		}
		else {
			// A new address starts with the logged-in user's phone number.
			address_phone.setText(user.getPhoneno());
		}
		address.setOnClickListener(this);
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a reply with result code CHOOSE_ADDRESS (0) and a non-null intent is taken; other
		// replies leave the location unchanged.
		if (resultCode == CHOOSE_ADDRESS && data != null) {
			address.setText(data.getStringExtra("choose_address"));
			bizSendAddress=(BizSendAddress) data.getSerializableExtra("bizSendAddress");
			//bizSendAddress为修改后的地址
			Log.e("liupan", "bizSendAddress=="+bizSendAddress.toString());
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.iv_del:
			new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
			.setTitle("删除地址？")
			.setMessage("确认删除该送餐地址？")
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {@Override public void onClick(DialogInterface dialog, int which) {dialog.dismiss();}})
			.setPositiveButton("确定",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int which) {
					dialog.dismiss();
					delAddress();
				}
			}).show();
			break;
		case R.id.bt_repair_submit:
			//判断名字是否合法
			//1.不包含特殊字符或者空
			String name=address_username.getText().toString();
			// Any single character from this set makes m.find() succeed, so one such symbol
			// anywhere in the name rejects it.
			String regEx="[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";  
			Pattern p = Pattern.compile(regEx);  
			Matcher m = p.matcher(name);  
			if (name == null||name.trim().equals("")||m.find()) {
				Toast.makeText(OrderAddAddressActity.this, "用户名不能为空，不能包含特殊字符！",Toast.LENGTH_LONG)
				.show();
				break;
			}
			//判断手机号是否合法
			String tel=address_phone.getText().toString();
			// With matches() the whole text must be exactly 11 digits, so "13800138000" passes and
			// a 10-digit number or one with a "+86" prefix fails.
			Pattern phone_p = Pattern.compile("\\d{11}$");
			Matcher phone_m = phone_p.matcher(tel);
			if(!phone_m.matches()){
				Toast.makeText(OrderAddAddressActity.this, "手机号码不正确！",Toast.LENGTH_LONG).show();
				break;
			}
			// 2.姓名 全中文
			if (!StringRestrict.checkNameAllChinese(address_username.getText().toString())) {
				Toast.makeText(OrderAddAddressActity.this, "收件人必须全为中文！",	Toast.LENGTH_LONG).show();
				break;
			}
			String addresss=address_address.getText().toString().trim();
			// Both the detail line and the chosen location must be non-empty, and spaces alone
			// count as empty in the detail line.
			if (TextUtils.isEmpty(addresss.trim())||
				TextUtils.isEmpty(address.getText().toString())) {
				Toast.makeText(OrderAddAddressActity.this, "收货地址不能为空！",Toast.LENGTH_LONG).show();
				break;
			}
			if(edit.equals("edit")){
				editAddress();
			}
			else {
				newAddress();
			}
			break;
		case R.id.address:
			Intent intent = new Intent(OrderAddAddressActity.this,
						Order_Address_ChooseActivity.class);
			// The chooser's reply arrives in onActivityResult.
			startActivityForResult(intent, CHOOSE_ADDRESS);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Deletes Vo on the server by id; only reachable in edit mode, since iv_del is made visible
	 * only there.
	 */
	private void delAddress() {
		threadHelper.dataHander(new ThreadHandler() {
			
			@Override
			public Object run() {
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// The id is sent as a string, for example id 42 is sent as "42".
					params.add(new BasicNameValuePair("id", "" + Vo.getId()));
					return new HttpUtil().excute(OrderAddAddressActity.this.getApplicationContext(),
							params, "deleteSendAddress");
				} catch (Exception e) {
					Log.e("liupan", "eeee=" + e);
					return e;
				}
			}
			
			@Override
			public void result(Object result) {
				try {
					// When run() returned an exception, its text is not JSON, so the parse throws
					// and is only logged; the screen stays open, as it also does for any state
					// other than "1".
					JSONObject jb = new JSONObject(result.toString());
					if (jb.getString("state").equals("1")) {
						Toast.makeText(OrderAddAddressActity.this, "删除成功",
								Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						setResult(DEL_ADDRESS_REQUEST, intent);
						finish();
					}
				} catch (Exception e) {
					Log.e("liupan", "error===" + e);
				}
			}
		});
	}
	
	/**
	 * Sends the form as a new address, copying the three text fields onto the chooser's
	 * bizSendAddress and serialising it with Gson under the "json" key.
	 */
	private void newAddress() {
		threadHelper.dataHander(new ThreadHandler() {
			@Override
			public Object run() {
				try {
					bizSendAddress.setContacter(address_username.getText()
							.toString());
					bizSendAddress.setContactphone(address_phone.getText()
							.toString());
					bizSendAddress.setAddress(address_address.getText()
							.toString());
					Gson gson = new Gson();
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("json", gson
							.toJson(bizSendAddress)));
					return new HttpUtil().excute(OrderAddAddressActity.this.getApplicationContext(),
							params, "addSendAddress");
				} catch (Exception e) {
					Log.e("liupan", "eeee=" + e);
					return e;
				}
			}
			
			@Override
			public void result(Object result) {
				try {
					JSONObject jb = new JSONObject(result.toString());
					String data = jb.getString("data");
					// The "data" field is decrypted before the state check, so an undecryptable
					// payload throws here and skips even the success path.
					String decryptData=DESUtil.decrypt(data);
					Log.e("liupan", "ddddd3=jb==" + jb.toString());
					Log.e("liupan", "ddddd3=decryptData==" + decryptData);
					if (jb.getString("state").equals("1")) {
						Toast.makeText(OrderAddAddressActity.this, "添加成功",
								Toast.LENGTH_SHORT).show();
						// The decrypted data is taken as the new record's id, for example "57"
						// becomes 57L; non-numeric data throws and is caught below.
						bizSendAddress.setId(Long.parseLong(decryptData));
						// A newly added address is marked with default flag 0 before being handed
						// back.
						bizSendAddress.setDefaultaddress(0);
						Intent intent = new Intent();
						intent.putExtra("bizSendAddress", bizSendAddress);
						OrderAddAddressActity.this.setResult(
								ADD_ADDRESS_REQUEST, intent);
						finish();
					}
				} catch (Exception e) {
					Log.e("liupan", "error===" + e);
				}
			}
		});
	}
	/**
	 * Sends the edited address: Vo takes the form fields and the user's id, and takes the
	 * chooser's location fields only if a location was picked on this screen.
	 */
	private void editAddress() {
		threadHelper.dataHander(new ThreadHandler() {
			@Override
			public Object run() {
				try {
					Vo.setContacter(address_username.getText()
							.toString());
					// The user id is turned into text and parsed back as a long, so it must print
					// as a plain integer.
					Vo.setUserid(Long.parseLong(""+user.getId()));
					Vo.setContactphone(address_phone.getText()
							.toString());
					Vo.setAddress(address_address.getText()
							.toString());
					 // Without a new pick, Vo keeps the location it arrived with.
					 if (bizSendAddress!=null) {
						Vo.setAreaname(bizSendAddress.getAreaname());
						Vo.setAreaid(bizSendAddress.getAreaid());
						Vo.setBuildname(bizSendAddress.getBuildname());
						Vo.setBuildid(bizSendAddress.getBuildid());
						Vo.setFloornum(bizSendAddress.getFloornum());
						Vo.setFloorid(bizSendAddress.getFloorid());
						Vo.setSchoolareaId(bizSendAddress.getSchoolareaId());
						Vo.setSchoolareaName(bizSendAddress.getSchoolareaName());
					 }
					Gson gson = new Gson();
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("json", gson
							.toJson(Vo)));
					return new HttpUtil().excute(OrderAddAddressActity.this.getApplicationContext(),
							params, "modifySendAddress");
				} catch (Exception e) {
					Log.e("liupan", "eeee=" + e);
					return e;
				}
			}
			
			@Override
			public void result(Object result) {
				try {
					JSONObject jb = new JSONObject(result.toString());
					String data = jb.getString("data");
					// The decrypted value is discarded; the call only matters because a decryption
					// failure throws and skips the success branch.
					DESUtil.decrypt(data);
					if (jb.getString("state").equals("1")) {
						Toast.makeText(OrderAddAddressActity.this, "修改成功",
								Toast.LENGTH_SHORT).show();
						Log.e("liupan", "Vo====="+String.valueOf(Vo));
						Intent intent = new Intent();
						// The updated Vo goes back to the caller under the same "bizSendAddress"
						// key the add path uses.
						intent.putExtra("bizSendAddress", Vo);
						OrderAddAddressActity.this.setResult(
								EDIT_ADDRESS_REQUEST, intent);
						finish();
					}
				} catch (Exception e) {
					Log.e("liupan", "error===" + e);
				}
			}
		});
	}

}
