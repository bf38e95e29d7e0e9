/*
 * Drives a phone-number sign-up screen. On creation it loads the list of schools from the server
 * into a spinner and watches the SMS content provider so an incoming message can reach the code
 * field. Requesting a code checks the phone number and calls sendMsg; on success it locks the
 * button for a sixty-second countdown, and the server may instead reply that no code is needed,
 * which turns that check off. Registering validates the inputs, serializes a New_User with Gson
 * and posts it, then on success hands the phone number and password to NewLoginActivity. Each
 * request is split into run, which does the HTTP call and returns the response or the caught
 * exception, and result, which parses what was returned.
 */
package com.zennolio.uestc.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennolio.uestc.R;
import com.zennolio.uestc.commons.LoadingDialog;
import com.zennolio.uestc.commons.ThreadHandler;
import com.zennolio.uestc.commons.ThreadHelper;
import com.zennolio.uestc.entity.New_School;
import com.zennolio.uestc.entity.New_User;
import com.zennolio.uestc.entity.SystemRole;
import com.zennolio.uestc.util.DESUtil;
import com.zennolio.uestc.util.HttpUtil;
import com.zennolio.uestc.util.SmsContent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RegisterActivity extends Activity {
	private MyCount mc;
	private EditText verificationEdit;
	private EditText PhoneEdit;
	private EditText PwdEdit;
	private Button verificationBtn;
	private Button registerBtn;
	private Spinner sp_repair_area;
	private Spinner schoolSpinner;
	private List<New_School>  schoolList;
	private LinearLayout DanSchoolView;
	/**
	 * Shared by all three requests; its Handler is made when the activity object is constructed.
	 */
	private ThreadHelper threadHelper = new ThreadHelper(new Handler());
	private ArrayAdapter<String> adapter;
	/**
	 * SchoolName and SchoolCode are parallel lists filled together from the same school, so one
	 * spinner position indexes both.
	 */
	List<String> SchoolName = new ArrayList<String>();
	List<Integer> SchoolCode = new ArrayList<Integer>();
	String selRoleSchoolCode="";
	/**
	 * Server id of the chosen school, sent as the user's school; it stays 0 until the spinner
	 * reports a selection.
	 */
	Integer selSchoolCode=0;
	Set<SystemRole> RoleSet=new HashSet<SystemRole>();
	private Integer selState=0;
	/**
	 * Turned off when sendMsg answers with state 2, after which an empty code no longer fails
	 * validation.
	 */
	private boolean shouldVer=true;
	private SmsContent content;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.new_register);
		// Sixty seconds counted in one-second ticks.
		mc = new MyCount(1000 * 60, 1000);
		init();
		content = new SmsContent(new Handler(), this, verificationEdit);
		this.getContentResolver().registerContentObserver(
				Uri.parse("content://sms/"), true, content);
	}

	private void init() {
		PhoneEdit = (EditText) findViewById(R.id.PhoneEdit);
		PwdEdit=(EditText) findViewById(R.id.PwdEdit);
		verificationEdit = (EditText) findViewById(R.id.verificationEdit);
		registerBtn = (Button)findViewById(R.id.registerBtn);
		registerBtn.setOnClickListener(onclickListener);
		verificationBtn = (Button) findViewById(R.id.verificationBtn);
		// The tag keeps the button's starting label, and the click handler requests a code only
		// when this tag equals 获取验证码; the countdown rewrites the text but never the tag.
		verificationBtn.setTag(verificationBtn.getText());
		verificationBtn.setOnClickListener(onclickListener);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title.setText("注册");
		iv_back.setOnClickListener(onclickListener);
		schoolSpinner=(Spinner) findViewById(R.id.schoolSpinner);
		DanSchoolView=(LinearLayout) findViewById(R.id.DanSchoolView);
		sp_repair_area = (Spinner) findViewById(R.id.sp_repair_area);
		schoolList=new ArrayList<New_School>();
		// Starts the school request at once; the spinner gets its adapter only after a non-empty
		// list arrives.
		getSchoolDatas();
	}
  
    /**
     * 当Activity退出时,注销短信观察者
     */
    @Override
    protected void onDestroy() {
            super.onDestroy();
            this.getContentResolver().unregisterContentObserver(content);
    }
	
	/**
	 * Runs every check and shows a toast for each failure instead of stopping at the first, so
	 * several messages can appear; it returns true only if all pass. The password must be
	 * non-blank and contain only letters, digits or underscores, the code is required only while
	 * shouldVer holds, and the phone must be exactly eleven digits because matches() needs the
	 * whole string to fit.
	 */
	private boolean isYz() {
		boolean isyz = true;
		if (PwdEdit.getText().toString().trim().equals("")) {
			isyz = false;
			Toast.makeText(getApplicationContext(), "密码不能为空！", 3000)
					.show();
		}
		if(!PwdEdit.getText().toString().matches("[A-Za-z0-9_]+")){
			isyz = false;
			Toast.makeText(getApplicationContext(), "密码必须只能由字母数字或者下划线组成！", 3000)
			.show();
		}
		if(shouldVer){
			if (verificationEdit.getText().toString().trim().equals("")) {
				isyz = false;
				Toast.makeText(getApplicationContext(), "验证码不能为空！", 3000)
						.show();
			}
		}
		
		String tel = PhoneEdit.getText().toString().trim();
		String st = "\\d{11}$";
		Pattern phone_p = Pattern.compile(st);
		Matcher phone_m = phone_p.matcher(tel);
		if (!phone_m.matches()) {
			Toast.makeText(getApplicationContext(), "手机号格式不正确", 5000).show();
			isyz = false;
		} else if (tel.equals("")) {
			Toast.makeText(getApplicationContext(), "请输入手机号", 5000).show();
			isyz = false;
		}
		return isyz;
	}

	// 倒计时类：六十秒后才能重新获取验证码
	class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores the label and look and enables the button again once the sixty seconds are
			// up.
			verificationBtn.setText("获取验证码");
			verificationBtn.setEnabled(true);
			verificationBtn.setBackgroundResource(R.drawable.verificationbtnbga);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows whole seconds left, truncated: 59800 ms becomes 59秒后获取. The button stays
			// disabled through every tick.
			verificationBtn.setText(millisUntilFinished / 1000 + "秒后获取");
			verificationBtn.setEnabled(false);
			verificationBtn.setBackgroundResource(R.drawable.verificationbtnbgb);
		}

	}

	/**
	 * Shows a loading dialog and posts phoneNo to sendMsg, then branches on the reply's state. A
	 * state of 0 shows the server message, 2 shows it and drops the code requirement, and any
	 * other state starts the countdown.
	 */
	private void getVerification(final String phone) {
		final Dialog dialog = LoadingDialog
				.makeDialog(RegisterActivity.this);
		LoadingDialog.showDialog(
				RegisterActivity.this, dialog, "正在获取验证码...");
		threadHelper.dataHander(new ThreadHandler() {
			@Override
			public Object run() {
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("phoneNo", phone));
					return new HttpUtil().excute(getApplicationContext(),
							params, "sendMsg");
				} catch (Exception e) {
					e.printStackTrace();
					return e;
				}
			}

			@Override
			public void result(Object obj) {
				dialog.dismiss();
				try {
					// If run returned an exception, its text is not JSON, so the parse throws and
					// is only logged; the dialog has already been dismissed above.
					JSONObject jb = new JSONObject(obj.toString());
					if (jb.getInt("state") == 0) {
						Toast.makeText(RegisterActivity.this,
								jb.getString("msg"), Toast.LENGTH_SHORT).show();
					}else if (jb.getInt("state")==2){
						Toast.makeText(RegisterActivity.this,
								jb.getString("msg"), Toast.LENGTH_SHORT).show();
						shouldVer=false;
						// Disabling the field matches shouldVer being off, so no code is asked
						// for.
						verificationEdit.setEnabled(false);
					} else {
						// The code goes to the phone only; the server checks it on register.
						mc.start();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * Sends the serialized user as the json parameter to register. The server message is always
	 * shown, but the screen moves on only when data is present.
	 */
	private void register(final String data) {
		final Dialog dialog = LoadingDialog.makeDialog(this);
		LoadingDialog.showDialog(this, dialog, "正在注册...");
		threadHelper.dataHander(new ThreadHandler() {
			@Override
			public Object run() {
				dialog.dismiss();
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("json", data));
					return new HttpUtil().excute(getApplicationContext(),
							params, "register");
				} catch (Exception e) {
					e.printStackTrace();
					return e;
				}
			}

			@Override
			public void result(Object obj) {
				try {
					JSONObject jsonObject = new JSONObject(obj.toString());
					String data=jsonObject.getString("data");
					Toast.makeText(RegisterActivity.this,
							jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
					// JSONObject.getString turns a JSON null into the string null, so this
					// comparison is how a reply without data is recognized.
					if(!"null".equals(data)){
						// Passes the entered phone and password with isAutoLogin to the login
						// screen; finish then removes this screen from the back stack.
						Intent it=new Intent(RegisterActivity.this,NewLoginActivity.class);
						it.putExtra("isAutoLogin", true);
						it.putExtra("name", PhoneEdit.getText().toString());
						it.putExtra("pwd", PwdEdit.getText().toString());
						startActivity(it);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("liupan", "error====" + e);
				}
			}
		});
	}

	/**
	 * Binds SchoolName to sp_repair_area and maps each selected position back to an id through
	 * SchoolCode at the same index. For example, picking the third name sets selSchoolCode to
	 * SchoolCode.get(2).
	 */
	private void loadSchoolSpinner() {
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, SchoolName);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_repair_area.setAdapter(adapter);
		sp_repair_area.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int postion, long id) {
				selSchoolCode = SchoolCode.get(postion);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
	}

	/**
	 * Calls selectAllSchool with no parameters. The data field of the reply is decrypted with
	 * DESUtil and parsed by Gson into New_School objects.
	 */
	private void getSchoolDatas() {
		threadHelper.dataHander(new ThreadHandler() {

			@Override
			public Object run() {
				try {
					return new HttpUtil().excute(getApplicationContext(),
							null, "selectAllSchool");
				} catch (Exception e) {
					e.printStackTrace();
					return e;
				}
			}

			@Override
			public void result(Object obj) {
				try {
					JSONObject jb = new JSONObject(obj.toString());
					Gson gson = new Gson();
					 schoolList=gson.fromJson(DESUtil.decrypt(jb.getString("data")),  
				    new TypeToken<List<New_School>>(){}.getType());
					// An empty list leaves the spinner without an adapter, so selSchoolCode stays
					// 0. The lists are appended to, and they hold one entry per school because
					// this runs once, from init.
					if (schoolList.size() > 0) {
						for (New_School ch : schoolList) {
							SchoolName.add(ch.getSchoolname());
							SchoolCode.add(ch.getId());
						}
						loadSchoolSpinner();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("liupan", "error====" + e);
				}

			}

		});
	}

	
	/* 按钮点击事件 */
	OnClickListener onclickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			/** 获取验证码 */
			if (verificationBtn == view
					&& verificationBtn.getTag().toString().equals("获取验证码")) {
				// Applies the same eleven-digit rule as isYz; only a matching number reaches
				// getVerification.
				String tel = PhoneEdit.getText().toString().trim();
				String st = "\\d{11}$";
				Pattern phone_p = Pattern.compile(st);
				Matcher phone_m = phone_p.matcher(tel);
				if (!phone_m.matches()) {
					Toast.makeText(getApplicationContext(), "手机号格式不正确", 5000)
							.show();
				} else if (tel.equals("")) {
					Toast.makeText(getApplicationContext(), "请输入手机号", 5000).show();
				} else {
					getVerification(tel);
				}
			}
			/** 注册 */
			else if (registerBtn == view) {
				if (isYz()) {
					// The code is trimmed, but the phone and password are sent as typed; isYz
					// trimmed the phone only for checking.
					New_User user=new New_User();
					user.setPhoneno(PhoneEdit.getText().toString());
					user.setStupassword(PwdEdit.getText().toString());
					user.setSmscode(verificationEdit.getText().toString().trim());
					user.setSchool(selSchoolCode);
					Log.e("liupan", "sel="+"-="+selSchoolCode);
					Gson gson=new Gson();
					String data = gson.toJson(user);
					register(data);
				}
			}
			else if(view.getId() == R.id.iv_back){
				finish();
			}
		}

	};
	
  /**
   * Adapter over schoolList that shows each school's name in a new_repair_school_item row; each
   * item id is simply its position.
   */
  class MyAdapter extends BaseAdapter{
  		
  		@Override
  		public int getCount() {
  			return schoolList.size();
  		}
  		
  		@Override
  		public Object getItem(int position) {
  			return schoolList.get(position);
  		}
  		
  		@Override
  		public long getItemId(int position) {
  			return position;
  		}
  		
  		@Override
  		public View getView(int position, View convertView, ViewGroup parent) {
  			ViewHolder viewHolder;
  			// Inflates a row only when no recycled view is given and stores its ViewHolder in the
  			// tag, so reused rows skip findViewById.
  			if(convertView == null){
  				viewHolder = new ViewHolder();
  				convertView = LayoutInflater.from(RegisterActivity.this).inflate(R.layout.new_repair_school_item, null);
  				viewHolder.tv_repair_school = (TextView) convertView.findViewById(R.id.tv_repair_school);
  				
  				convertView.setTag(viewHolder);
  			}else{
  				viewHolder = (ViewHolder) convertView.getTag();
  			}
  			//更新位置的界面
  			New_School new_School =  (New_School) getItem(position);
  			if(new_School!=null){
  				viewHolder.tv_repair_school.setText(new_School.getSchoolname());
  			}
  			
  			return convertView;
  		}
  		
  		class ViewHolder {
  			TextView tv_repair_school ;
  		}
  	}
}
