/*
 * Resets a forgotten password with an SMS code. The verification button validates the phone number
 * and asks the server (sendMsg) to text a code; a successful reply starts MyCount, which locks the
 * button for 60 seconds. The submit button runs isYz() and then sends the phone, code and new
 * password to findPassword. When the reply carries data, the saved login password is blanked and
 * the login screen opens. An SmsContent observer on the SMS provider receives the code field; it
 * is registered in onCreate and unregistered in onDestroy.
 */
package com.zennolio.uestc.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennolio.uestc.commons.LoadingDialog;
import com.zennolio.uestc.commons.ThreadHandler;
import com.zennolio.uestc.commons.ThreadHelper;
import com.zennolio.uestc.util.HttpUtil;
import com.zennolio.uestc.util.SmsContent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class New_FindPwdActivity extends Activity implements View.OnClickListener {

	private EditText phoneEdit;
	private EditText pwdEdit;
	private Button verificationBtn;
	private Button loginBtn;
	private EditText verificationEdit;
	private ThreadHelper threadHelper;
	private MyCount mc;
	// 注册短信广播监听
	private SmsContent content;
	private TextView tv_title;
	private ImageView iv_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_findpwd);
		initView();
		// Must follow initView(), because verificationEdit is still null until that method assigns
		// it.
		content = new SmsContent(new Handler(), this, verificationEdit);
		getContentResolver().registerContentObserver(
				Uri.parse("content://sms/"), true, content);
	}

	private void initView() {

		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);

		tv_title.setText("找回密码");
		iv_back.setOnClickListener(this);

		threadHelper = new ThreadHelper(new Handler());
		// 60000 ms in total with 1000 ms ticks. The label counts whole seconds down from about 60
		// (remaining millis / 1000, truncated), then onFinish re-enables the button.
		mc = new MyCount(60000, 1000);

		phoneEdit = (EditText) findViewById(R.id.PhoneEdit);
		verificationEdit = (EditText) findViewById(R.id.verificationEdit);
		pwdEdit = (EditText) findViewById(R.id.PwdEdit);
		verificationBtn = (Button) findViewById(R.id.verificationBtn);
		verificationBtn.setOnClickListener(this);
		loginBtn = (Button) findViewById(R.id.loginBtn);
		loginBtn.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering keeps the observer from outliving this activity.
		getContentResolver().unregisterContentObserver(content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loginBtn:
			if (isYz()) {
				findPwd();
			}
			break;
		case R.id.verificationBtn:
			String tel = phoneEdit.getText().toString().trim();
			// 验证手机号码
			String st = "\\d{11}$";
			Pattern phone_p = Pattern.compile(st);
			Matcher phone_m = phone_p.matcher(tel);
			if (phone_m.matches() == false) {
				Toast.makeText(getApplicationContext(), "手机号格式不正确", 5 * 1000)
						.show();
			} else if (tel.equals("")) {
				Toast.makeText(getApplicationContext(), "请输入手机号", 5 * 1000)
						.show();
			} else {
				getVerification(phoneEdit.getText().toString());
			}
			break;
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void findPwd() {
		final Dialog dialog = LoadingDialog.makeDialog(this);
		LoadingDialog.showDialog(this, dialog, "正在登录...");

		threadHelper.dataHander(new ThreadHandler() {
			@Override
			public Object run() {
				Object obj = null;
				try {
					List<NameValuePair> parames = new ArrayList<NameValuePair>();
					parames.add(new BasicNameValuePair("phoneNo", phoneEdit
							.getText().toString()));
					parames.add(new BasicNameValuePair("smsCode", verificationEdit
							.getText().toString().trim()));
					parames.add(new BasicNameValuePair("stuPassword", pwdEdit
							.getText().toString()));
					obj = new HttpUtil().excute(getApplicationContext(),
							parames, "findPassword");
				} catch (Exception e) {
					obj = e;
					e.printStackTrace();
				}
				return obj;
			}

			@Override
			public void result(Object obj) {
				dialog.dismiss();
				// The countdown restarts on every reply, whether or not the reset succeeded.
				mc.start();
				try {
					JSONObject jsonObject = new JSONObject(obj.toString());
					String data = jsonObject.getString("data");
					Toast.makeText(New_FindPwdActivity.this,
							jsonObject.getString("msg"), Toast.LENGTH_SHORT)
							.show();
					// getString returns the text "null" when data is JSON null. For example,
					// {"data":null,"msg":"..."} keeps the user here with the message shown; any
					// other data counts as success.
					if (!"null".equals(data)) {
						SharedPreferences setting = getSharedPreferences(
								"LoginData", NewLoginActivity.MODE_PRIVATE);
						// Only loginPwd is blanked. loginName and ismm stay, so the login screen
						// refills the name but not the old password.
						setting.edit().putString("loginPwd", "").commit();
						Intent intent = new Intent(New_FindPwdActivity.this,
								NewLoginActivity.class);
						startActivity(intent);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("findpwd_debug", "error====" + e);
				}
			}
		});
	}

	private void getVerification(final String phone) {
		final Dialog dialog = LoadingDialog.makeDialog(this);
		LoadingDialog.showDialog(this, dialog, "正在获取验证码...");

		threadHelper.dataHander(new ThreadHandler() {
			@Override
			public Object run() {
				Object obj = null;
				try {
					List<NameValuePair> parames = new ArrayList<NameValuePair>();
					parames.add(new BasicNameValuePair("phoneNo", phone));
					obj = new HttpUtil().excute(getApplicationContext(),
							parames, "sendMsg");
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
					// State 0 means failure and shows the server's msg. Any other state starts the
					// 60-second lock on the button.
					if (jb.getInt("state") == 0) {
						Toast.makeText(New_FindPwdActivity.this,
								jb.getString("msg"), Toast.LENGTH_SHORT).show();
					} else {
						// The code goes to the phone only; the server checks it on reset.
						mc.start();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Countdown that disables the verification button and shows the seconds left on each tick,
	 * then restores its label, enabled state and background when time runs out.
	 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			verificationBtn.setText("获取验证码");
			verificationBtn.setEnabled(true);
			verificationBtn.setBackgroundResource(R.drawable.verificationbtnbga);
		}

		// 计时过程显示
		@Override
		public void onTick(long millisUntilFinished) {
			verificationBtn.setText(millisUntilFinished / 1000 + "秒后获取");
			verificationBtn.setEnabled(false);
			verificationBtn.setBackgroundResource(R.drawable.verificationbtnbgb);
		}
	}

	/**
	 * Checks fields in this order: password non-empty, password made only of letters, digits or
	 * underscore, code non-empty, phone exactly 11 digits. Only the first failing check shows a
	 * toast, so an empty password hides any problem with the phone number.
	 */
	private boolean isYz() {
		boolean isyz = true;
		if (pwdEdit.getText().toString().trim().equals("")) {
			isyz = false;
			Toast.makeText(getApplicationContext(), "密码不能为空！", 3 * 1000).show();
		} else if (!pwdEdit.getText().toString().matches("[A-Za-z0-9_]+")) {
			isyz = false;
			Toast.makeText(getApplicationContext(), "密码必须只能由字母数字或者下划线组成！", 3 * 1000)
					.show();
		} else if (verificationEdit.getText().toString().trim().equals("")) {
			isyz = false;
			Toast.makeText(getApplicationContext(), "验证码不能为空！", 3 * 1000).show();
		} else {
			String tel = phoneEdit.getText().toString().trim();
			// 验证手机号码
			String st = "\\d{11}$";
			Pattern phone_p = Pattern.compile(st);
			Matcher phone_m = phone_p.matcher(tel);
			if (phone_m.matches() == false) {
				isyz = false;
				Toast.makeText(getApplicationContext(), "手机号格式不正确", 5 * 1000)
						.show();
			} else if (tel.equals("")) {
				isyz = false;
				Toast.makeText(getApplicationContext(), "请输入手机号", 5 * 1000)
						.show();
			}
		}
		return isyz;
	}
}
