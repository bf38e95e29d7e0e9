/*
 * Signs a user in by phone number and password, then opens the main screen. onCreate loads
 * configuration, may log in at once from intent extras, then wires the views and refills them from
 * the LoginData preferences. login() sends the credentials through a ThreadHelper worker. Its
 * result callback decrypts the returned user, replaces the stored user in DBManager, rewrites or
 * clears LoginData according to the remember-password box, and finishes this activity. The ismm
 * field is shared by the checkbox listener, init() and that callback: 0 means remember the
 * password, 1 means forget it.
 */
package com.zennolio.uestc.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zennolio.uestc.commons.LoadingDialog;
import com.zennolio.uestc.commons.ThreadHandler;
import com.zennolio.uestc.commons.ThreadHelper;
import com.zennolio.uestc.config.ConfigManager;
import com.zennolio.uestc.db.DBManager;
import com.zennolio.uestc.entity.New_User;
import com.zennolio.uestc.util.AsyncImageLoader;
import com.zennolio.uestc.util.DESUtil;
import com.zennolio.uestc.util.HttpUtil;
import com.zennolio.uestc.util.LogUtits;
import com.zennolio.uestc.widget.SwitchView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class NewLoginActivity extends Activity {
	private final static String TAG = "NewLoginActivity";

	private SharedPreferences settings;
	private CheckBox jzmmbtn;
	private TextView lostPwd;
	private EditText loginNameEdit;
	private EditText loginPwdEdit;
	private Button loginBtn;
	private Button registerBtn;
	private ThreadHelper threadHelper = new ThreadHelper(new Handler());

	private DBManager dbManager;

	/**
	 * Holds the most recently created instance; assigned in onCreate and never cleared here.
	 */
	public static NewLoginActivity _login;
	private static final String num = "1065500000000000000";
	/**
	 * Absolute path of a cache folder under the external storage root, computed once when the
	 * class loads.
	 */
	public static final String IMAGES_FOLDER = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/UestcLogisticsApp/cache/image/";
	AsyncImageLoader loader;
	/**
	 * Remember-password flag: 0 when the checkbox is ticked, 1 when it is not. init() overwrites
	 * it from the saved value, which defaults to 1.
	 */
	private int ismm = 0;
	private New_User new_user = new New_User();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.new_login);
		_login = this;
		/**
		 * 配置管理类加载配置文件
		 */
		ConfigManager.getInstance().loader(getAssets());
		// With isAutoLogin set, the name and pwd extras go to the server straight away, without
		// the empty checks that the login button applies.
		if (this.getIntent().getBooleanExtra("isAutoLogin", false)) {
			login(this.getIntent().getStringExtra("name"), this.getIntent()
					.getStringExtra("pwd"));
		}
		/**
		 * 下面是初始化控件的事件注册和自动填写登录时用户名和密码的功能
		 */
		init();

		dbManager = new DBManager(this);
	}

	/**
	 * 初始化方法 判断是否记住密码 设置相关属性
	 */
	private void init() {
		loginNameEdit = (EditText) findViewById(R.id.et_username);
		loginPwdEdit = (EditText) findViewById(R.id.et_pwd);
		registerBtn = (Button) findViewById(R.id.iv_retister);
		loginBtn = (Button) findViewById(R.id.bt_login);
		jzmmbtn = (CheckBox) findViewById(R.id.cb_rememberPwd);
		lostPwd = (TextView) findViewById(R.id.tv_lostPwd);
		registerBtn.setOnClickListener(onClickListener);
		loginBtn.setOnClickListener(onClickListener);
		lostPwd.setOnClickListener(onClickListener);
		// 注册记住密码事件
		jzmmbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Only updates the flag; nothing is written to preferences until a login succeeds.
				if (isChecked) {
					ismm = 0;
				} else {
					ismm = 1;
				}
			}
		});

		/**
		 * 初始化界面自动填写登录信息
		 */
		settings = getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		loginNameEdit.setText(settings.getString("loginName", ""));
		loginPwdEdit.setText(settings.getString("loginPwd", ""));
		// A missing ismm entry gives 1, so on first start the box is unticked. After LoginData has
		// been cleared, both text fields are empty as well.
		ismm = settings.getInt("ismm", 1);
		if (ismm == 0) {
			jzmmbtn.setChecked(true);
		} else {
			jzmmbtn.setChecked(false);
		}
		loader = new AsyncImageLoader(this.getApplicationContext());
		// 设置登陆框文本光标的位置到文本结尾处
		setEtSelection();
		// 设置隐藏与显示密码的按钮
		setSwitchEditView();
	}

	// 设置隐藏与显示密码的按钮
	private void setSwitchEditView() {
		final SwitchView viewSwitch = (SwitchView) findViewById(R.id.view_switch);
		// 设置switchView初始状态
		viewSwitch.setState(false);
		// switchview点击监听事件，可以实现切换
		viewSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
			@Override
			public void toggleToOn() {
				viewSwitch.toggleSwitch(true);
				loginPwdEdit
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
			}

			@Override
			public void toggleToOff() {
				viewSwitch.toggleSwitch(false);
				loginPwdEdit
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
			}
		});

	}

	// 设置登陆框文本光标的位置到文本结尾处
	private void setEtSelection() {
		// Moves each cursor to the end of the text restored from preferences, e.g. after "abc" the
		// cursor sits at 3.
		loginNameEdit.setSelection(loginNameEdit.length());
		loginPwdEdit.setSelection(loginPwdEdit.length());
	}

	/**
	 * 注册登录界面控件的点击事件
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == registerBtn) {
				// 注册
				Intent intent = new Intent(NewLoginActivity.this,
						RegisterActivity.class);
				startActivity(intent);
			} else if (v == loginBtn) {
				// Both fields are checked after trimming, so input made only of spaces counts as
				// empty. The trimmed values are what get sent.
				if (loginNameEdit.getText().toString().trim().equals("")) {
					Toast.makeText(getApplicationContext(), "登录名不能为空！", 3000)
							.show();
				} else if (loginPwdEdit.getText().toString().trim().equals("")) {
					Toast.makeText(getApplicationContext(), "密码不能为空！", 3000)
							.show();
				} else {
					login(loginNameEdit.getText().toString().trim(),
							loginPwdEdit.getText().toString().trim());
				}
			} else if (v == lostPwd) {
				// 找回密码
				Intent intent = new Intent(NewLoginActivity.this,
						New_FindPwdActivity.class);
				startActivity(intent);
			}
		}
	};

	/**
	 * 登录成功的回调填写用户信息
	 * 
	 * @param phoneNo
	 *            手机号
	 * @param pwd
	 *            密码
	 */
	private void login(final String phoneNo, final String pwd) {
		final Dialog dialog = LoadingDialog.makeDialog(this);
		LoadingDialog.showDialog(NewLoginActivity.this, dialog, "正在登陆...");

		threadHelper.dataHander(new ThreadHandler() {
			@Override
			public Object run() {
				Object obj = null;
				try {
					List<NameValuePair> parames = new ArrayList<NameValuePair>();
					parames.add(new BasicNameValuePair("username", phoneNo));
					parames.add(new BasicNameValuePair("password", pwd));
					// Any exception is returned as the result object instead of being thrown, so
					// result() always runs and receives either the server reply or the exception.
					obj = new HttpUtil().excute(
							NewLoginActivity.this.getApplicationContext(),
							parames, "login");
				} catch (Exception e) {
					obj = e;
					e.printStackTrace();
				}
				return obj;
			}

			@SuppressWarnings("static-access")
			@Override
			public void result(Object obj) {
				dialog.dismiss();
				try {
					// If run() returned an exception, its text is not JSON, so this constructor
					// throws and the catch below only prints it: the dialog closes and no toast
					// appears. Any state other than 1 shows the wrong-credentials toast.
					JSONObject jb = new JSONObject(obj.toString());
					if (jb.getInt("state") == 1) {
						// pageCount is read before the data is decoded. A value of exactly 1 later
						// adds isShowCoupon=true to the main-screen intent.
						int pageCount = jb.getInt("pageCount");
						// 根据响应信息状态的不同进行信息的获取或提示
						JSONObject jsonObject = new JSONObject(obj.toString());
						if (obj != "") {
							Gson gson = new Gson();
							LogUtits.e(TAG,
									"login:"
											+ DESUtil.decrypt(jsonObject
													.getString("data")));
							// The data field holds a DESUtil-encrypted JSON string; it is
							// decrypted and mapped onto New_User with Gson.
							new_user = gson.fromJson(
									DESUtil.decrypt(jsonObject
											.getString("data")),
									New_User.class);
							// 保存个人信息到数据库
							dbManager.deleteUser();
							dbManager.addUser(new_user);
							if (ismm == 0) {
								SharedPreferences setting = getSharedPreferences(
										"LoginData", NewLoginActivity.MODE_PRIVATE);
								// Clearing first drops every old entry before the new ones are
								// committed. The saved name and password are read back from the
								// text fields at this moment, not taken from the login arguments.
								setting.edit().clear().commit();
								setting.edit()
										.putString(
												"loginName",
												loginNameEdit.getText()
														.toString().trim())
										.putString(
												"loginPwd",
												loginPwdEdit.getText()
														.toString().trim())
										.putInt("ismm", ismm).commit();
							} else {
								// Without remember-password all LoginData is wiped, so the next
								// init() shows empty fields and an unticked box.
								SharedPreferences setting = getSharedPreferences(
										"LoginData", NewLoginActivity.MODE_PRIVATE);
								setting.edit().clear().commit();
							}
							// 登录成功后进入主界面
							Intent intent = new Intent(
									NewLoginActivity.this,
									New_MainActivity.class);
							if (1 == pageCount) {
								intent.putExtra("isShowCoupon", true);
							}
							startActivity(intent);
							// Finishing removes this screen from the back stack once the main
							// screen has started.
							finish();
						}
					} else {
						Toast.makeText(getBaseContext(), "登录失败，用户名或密码错误！",
								3000).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 下载界面背景图片
	 */
	public void loadBgImg(final String url, final String isLogo) {
		// Downloads an image into the app cache directory and records its local path in the
		// ImagePath preferences. An isLogo of "Y" sets LogoimgPath, "N" sets BgimgPath, and any
		// other value stores nothing.
		loader.setCache2File(true);
		loader.setCachedDir(this.getCacheDir().getAbsolutePath());
		loader.downloadImageUrl(url, true, new AsyncImageLoader.ImageUrlCallback() {
			@Override
			public void onImageLoaded(String cahceImgUrl, String imageUrl) {
				// With an empty cached path, the stored paths are left unchanged.
				if (!cahceImgUrl.equals("")) {
					SharedPreferences sp = getSharedPreferences("ImagePath",
							Context.MODE_PRIVATE);
					// 更换图片路径
					if (isLogo.equals("Y")) {
						// 换Logo
						sp.edit().putString("LogoimgPath", cahceImgUrl)
								.commit();
					} else if (isLogo.equals("N")) {
						// 换背景图片
						sp.edit().putString("BgimgPath", cahceImgUrl).commit();
					}
				}
			}
		});
	}
}
