/*
 * Form for adding or editing a delivery address used by the "water/" server endpoints. It reads
 * the logged-in user from the local DBManager. When the Intent extra "edit" equals "edit", it
 * fills the fields from the "address" extra and shows a delete button. Submit checks the name,
 * phone and address, sends the record as JSON to the add or update endpoint through ThreadHelper,
 * decrypts the reply and returns it as "new_biz" with RESULT_OK. Delete sends the id and finishes
 * with code 900 when the server reports state "1".
 */
package com.zennolio.uestc.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import com.google.gson.reflect.TypeToken;
import com.zennolio.uestc.commons.LoadingDialog;
import com.zennolio.uestc.commons.ThreadHandler;
import com.zennolio.uestc.commons.ThreadHelper;
import com.zennolio.uestc.db.DBManager;
import com.zennolio.uestc.entity.BizMallreceiveaddress;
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

public class WaterAddAddressActity extends Activity implements View.OnClickListener {
	/**
	 * Built in the constructor around a Handler created on the thread that creates the activity.
	 */
	private ThreadHelper threadHelper;
	private DBManager dbManager;
	private Button bt_repair_submit;
	private ImageView iv_back;
	private TextView tv_title;
	private TextView address_username,address_phone,address_address;
	private ImageView iv_del;
	private String edit;
	/**
	 * The record being edited; after a successful submit it is replaced by the server's copy, and
	 * delAddress reads its id, so deleting needs edit mode.
	 */
	private BizMallreceiveaddress Vo;
	private New_User user;
	/**
	 * Used as a result code on back, not as a request code.
	 */
	private static final int ADD_ADDRESS_REQUEST = 10;

	public WaterAddAddressActity() {
		threadHelper = new ThreadHelper(new Handler());
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.water_add_address);
      dbManager = new DBManager(this);
		// The queried user supplies the id on submit, so a user record must exist before
		// submitting.
		user = dbManager.queryUser();
		
		// The caller must pass the "edit" extra: equals is called on it, so a missing extra would
		// throw.
		edit = getIntent().getStringExtra("edit");
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		bt_repair_submit = (Button) findViewById(R.id.bt_repair_submit);
		bt_repair_submit.setOnClickListener(this);
		address_username = (TextView) findViewById(R.id.address_username);
		address_phone = (TextView) findViewById(R.id.address_phone);
		address_address = (TextView) findViewById(R.id.address_address);
		
		if (edit.equals("edit")) {
			Vo = (BizMallreceiveaddress) getIntent().getSerializableExtra("address");
			
			address_username.setText(Vo.getReceiveuser());
			address_phone.setText(Vo.getReceivetel());
			address_address.setText(Vo.getReceiveaddress());
			
			iv_del = (ImageView) findViewById(R.id.iv_del);
			iv_del.setVisibility(View.VISIBLE);
			iv_del.setOnClickListener(this);
			bt_repair_submit.setText("修改并使用");
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View view) {
		final Intent intent;
		final BizMallreceiveaddress bizVo;
		switch (view.getId()) {
		case R.id.bt_repair_submit:
			
			String name = address_username.getText().toString();
			// A character class of ASCII and full-width punctuation; find() rejects the name if
			// any one of these characters appears anywhere in it.
			String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
			Pattern p = Pattern.compile(regEx);
			Matcher m = p.matcher(name);
			if (name == null || name.trim().equals("") || m.find()) {
				Toast.makeText(this, "用户名不能为空，不能包含特殊字符！",
						Toast.LENGTH_LONG).show();
			} else {
				String tel = address_phone.getText().toString();
				// With matches(), exactly 11 digits are needed; for example a 10-digit number or
				// one containing a dash fails.
				String st = "\\d{11}$";
				Pattern phone_p = Pattern.compile(st);
				Matcher phone_m = phone_p.matcher(tel);
				if (!phone_m.matches()) {
					Toast.makeText(this, "手机号码不正确！", Toast.LENGTH_LONG).show();
				} else {
						if (!StringRestrict.checkNameAllChinese(address_username.getText().toString())) {
							Toast.makeText(this, "收件人必须全为中文！", Toast.LENGTH_LONG).show();
						} else if(StringRestrict.isAllNumber(address_address.getText().toString()) || StringRestrict.isAllEnglishCharacter(address_address.getText().toString())){
							Toast.makeText(this, "地址不能全为英文或者数字！", Toast.LENGTH_LONG).show();
							
						}else if (address_address.length() < 5){
							Toast.makeText(this, "地址必须大于5个字！", Toast.LENGTH_LONG).show();
							
						}else{
							String address = address_address.getText().toString().trim();
							// Still reachable when the text has 5 or more characters that are all
							// spaces.
							if (TextUtils.isEmpty(address.trim())) {
								Toast.makeText(this, "收货地址不能为空！", Toast.LENGTH_LONG).show();
							} else {
								bizVo = new BizMallreceiveaddress(); 
								// The id is narrowed to int and then widened back to long.
								bizVo.setUserid(user.getId().intValue()*1L);
								bizVo.setReceiveuser(name);
								bizVo.setReceivetel(tel);
								bizVo.setReceiveaddress(address);
								if (edit.equals("edit")) {
									// Only in edit mode does the record carry an id, which tells
									// the update endpoint which address to change.
									bizVo.setId(Vo.getId());
								}
								
								final Dialog dialog = LoadingDialog.makeDialog(this);
								LoadingDialog.showDialog(this, dialog,"正在提交数据......");
								// run returns either the HTTP response or the caught exception,
								// and result receives that value. A failure therefore fails during
								// JSON parsing inside the empty catch: the dialog is dismissed and
								// the form stays open.
								threadHelper.dataHander(new ThreadHandler() {
									public Object run() {
										Object result = null;
										try {
											List<NameValuePair> data = new ArrayList<NameValuePair>();
											Gson json = new Gson();
											data.add(new BasicNameValuePair("json", json.toJson(bizVo)));
											if (edit.equals("edit")) {
												result = new HttpUtil().excute(getApplicationContext(), data, "water/updateMallreceiveAddress");
											} else{
												result = new HttpUtil().excute(getApplicationContext(), data, "water/addMallreceiveAddress");
											}
										} catch (Exception e) {
											result = e;
										}
										return result;
									}
									public void result(Object result) {
										dialog.dismiss();
										try {
											JSONObject jsonObject = new JSONObject(result.toString());
											// The reply's "data" field is DES-encrypted JSON of
											// the saved address.
											String data = DESUtil.decrypt(jsonObject.getString("data"));
											Gson json = new Gson();
											Vo = json.fromJson(data, new TypeToken<BizMallreceiveaddress>() {}.getType());
											Log.e("jl", Vo.toString());
											Intent intent = new Intent();
											intent.putExtra("new_biz", Vo);
											setResult(Activity.RESULT_OK, intent);
											finish();
										} catch (Exception e) {
										}
									};
								});
						}     
					}

				}

			}
			
			break;
			
			case R.id.iv_back:
				intent = new Intent();
				// Back finishes with result code 10 and an empty Intent.
				setResult(ADD_ADDRESS_REQUEST, intent);
				finish();
				break;
			case R.id.iv_del:
				// Asks for confirmation; only the positive button calls delAddress.
				new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
				.setTitle("删除地址？")
				.setMessage("确认删除该地址？")
				.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,	int which) {
										dialog.dismiss();

					}
				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	int which) {
								dialog.dismiss();
								delAddress();

							}
						}).show();
				break;
		default:
			break;
		}

	}

	

	/**
	 * Sends the current record's id to the delete endpoint. Only a reply with state "1" finishes
	 * the screen with result code 900; any other state or a parse failure leaves the screen open
	 * after the dialog closes.
	 */
	public void delAddress() {
		final Dialog dialog = LoadingDialog.makeDialog(this);
		LoadingDialog.showDialog(this, dialog, "正在提交数据......");
		threadHelper.dataHander(new ThreadHandler() {
			@Override
			public Object run() {
				Object result = null;
				try {
					List<NameValuePair> data = new ArrayList<NameValuePair>();
					data.add(new BasicNameValuePair("id", Vo.getId()
							+ ""));

					result = new HttpUtil().excute(getApplicationContext(), data,
							"water/deleteMallreceiveAddress");
				} catch (Exception e) {
					result = e;
				}
				return result;
			}

			public void result(Object result) {
				dialog.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(result.toString());
					String state = jsonObject.getString("state");

					if (state.equals("1")) {
						Intent intent = new Intent();
						setResult(900, intent);
						WaterAddAddressActity.this.finish();
					}

				} catch (Exception e) {
				}
			};
		});
	}
	
	


}
