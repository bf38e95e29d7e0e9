/*
 * Lets a signed-in user change their password. The activity loads the stored user through
 * DBManager and checks that both password fields are filled. It then sends the user id, old
 * password and new password to the server's update endpoint through ThreadHelper. Whatever
 * ThreadHandler.run returns, either the response or the caught exception, is passed to result.
 * That method closes the loading dialog and parses the reply as JSON. A state of 1 clears the
 * saved login preferences and opens the login screen; any other state shows an error toast.
 */
package com.zennolio.uestc.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennolio.uestc.R;
import com.zennolio.uestc.commons.LoadingDialog;
import com.zennolio.uestc.commons.ThreadHandler;
import com.zennolio.uestc.commons.ThreadHelper;
import com.zennolio.uestc.db.DBManager;
import com.zennolio.uestc.entity.New_User;
import com.zennolio.uestc.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class New_ModifyPwd_Activity extends Activity implements
		View.OnClickListener {
	private EditText et_old_pwd;
	private EditText et_new_pwd;
	private Button bt_submit;
	private TextView tv_title;
	private ImageView iv_back;
	private New_User user;
	private DBManager dbManager;
	/**
	 * The no-argument Handler is tied to the looper of the thread that constructs the activity.
	 */
	private ThreadHelper threadHelper=new ThreadHelper(new Handler());
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		  setContentView(R.layout.new_modify_pwd);
		  initView();
		
	}

	private void initView() {
		dbManager = new DBManager(this);
		// The user is read once here, and its id is sent with every password change request from
		// this screen.
		user = dbManager.queryUser();
		et_old_pwd=(EditText)findViewById(R.id.et_old_pwd);
		et_new_pwd=(EditText)findViewById(R.id.et_new_pwd);
		bt_submit=(Button)findViewById(R.id.bt_submit);
		bt_submit.setOnClickListener(this);
		tv_title=(TextView)findViewById(R.id.tv_title);
		iv_back=(ImageView)findViewById(R.id.iv_back);
		tv_title.setText("修改密码");
		iv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.bt_submit:
			// Both fields only need to be non-empty, so input made only of spaces passes this
			// check and is sent as typed.
			if("".equals(et_new_pwd.getText().toString())||"".equals(et_old_pwd.getText().toString()))
			{
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			}else{
				modifyPwd();
			}
			break;
		case  R.id.iv_back:
			finish();
			break;
		}
	}

	private void modifyPwd(){
		Dialog dialog= LoadingDialog.makeDialog(this);
		LoadingDialog.showDialog(this, dialog, "正在修改...");
		threadHelper.dataHander(new ThreadHandler() {
			
			@Override
			public Object run() {
				Object object=null;
				try {
					List<NameValuePair> list=new ArrayList<NameValuePair>();
						list.add(new BasicNameValuePair("id",user.getId()+""));
						list.add(new BasicNameValuePair("oldpassword",et_old_pwd.getText().toString()));
					list.add(new BasicNameValuePair("stupassword",et_new_pwd.getText().toString()));
					object= new HttpUtil().excute(getApplicationContext(), list,"index/updateUserPassword.shtml");
				} catch (Exception e) {
					// The exception itself is returned, so result gets it, its toString text fails
					// JSON parsing, and the catch there swallows it without a toast.
					object=e;
					e.printStackTrace();
				}
				
				return object;
			}
			
			@Override
			public void result(Object obj) {
				// The dialog is dismissed before parsing, so it closes whether or not the reply is
				// valid JSON.
				dialog.dismiss();
				try {
					JSONObject jb=new JSONObject(obj.toString());
					Log.e("modifypwd","jbasdasd===="+jb);
					if(jb.getInt("state")==1)
					{
						Toast.makeText(getBaseContext(), "密码修改成功",3000).show();
						
						// Clear saved login data so the user must sign in with the new password
						SharedPreferences setting = getSharedPreferences(
								"LoginData", MODE_PRIVATE);
						setting.edit().clear().commit();
						// This activity is not finished here, so it stays on the back stack
						// beneath the login screen.
						Intent intent = new Intent(New_ModifyPwd_Activity.this, NewLoginActivity.class);	
						startActivity(intent);
						
					}
					else{
						// Any state other than 1 is reported as a wrong old password.
						Toast.makeText(getBaseContext(), "旧密码输入错误",3000).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
}
