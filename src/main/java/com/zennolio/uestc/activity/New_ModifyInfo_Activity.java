/*
 * Shows the stored user's phone number, nickname and small head image, and lets the user change
 * the nickname or upload a new head image. Both edits end in the static updateUserInfo. It posts
 * the change, replaces the local user row with the one the server returns, then runs the showUser
 * Runnable to redraw from the database. A head image change takes two network trips. uploadHeadImg
 * sends the picked picture to the upload URL, and the first returned path becomes both the small
 * and the large head image. logOut clears the local user and goes back to login; the other rows
 * only open other screens.
 */
package com.zennolio.uestc.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennolio.uestc.commons.LoadingDialog;
import com.zennolio.uestc.commons.ThreadHandler;
import com.zennolio.uestc.commons.ThreadHelper;
import com.zennolio.uestc.config.ConfigManager;
import com.zennolio.uestc.db.DBManager;
import com.zennolio.uestc.entity.New_User;
import com.zennolio.uestc.util.AsyncImageLoader;
import com.zennolio.uestc.util.DESUtil;
import com.zennolio.uestc.util.ExitManager;
import com.zennolio.uestc.util.HttpUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 账号信息：头像（从相册选图上传）、昵称的修改，送餐地址、我的二维码、修改密码的入口，退出登录
 */
public class New_ModifyInfo_Activity extends Activity implements View.OnClickListener {

	/**
	 * Request code for the gallery pick; onActivityResult acts only on this code.
	 */
	private static final int PICK_HEAD_IMG = 1;
	private ImageView iv_head_pic;
	private TextView tv_username, tv_nickname;
	private DBManager dbManager;
	private New_User user;
	private AsyncImageLoader loader;
	/**
	 * The Handler is created while the activity is being constructed, which happens on the main
	 * thread, so it is bound to the main looper.
	 */
	private ThreadHelper threadHelper = new ThreadHelper(new Handler());

	/** 修改成功后重新显示本地用户 */
	private Runnable showUser = new Runnable() {
		@Override
		public void run() {
			// The user is re-read from the database rather than taken from the server reply, so
			// the user field used by the nickname dialog is refreshed too. The head image URL is
			// the web host followed by the stored relative path.
			user = dbManager.queryUser();
			tv_username.setText(user.getPhoneno());
			tv_nickname.setText(user.getNickname());
			loadImg(ConfigManager.getInstance().getConfig().getWebHost() + user.getUserminheadimg(), iv_head_pic);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.modify_info);
		// The config must be loaded from assets before showUser or uploadHeadImg read getWebHost
		// or getUploadFileUrl.
		ConfigManager.getInstance().loader(getAssets());
		loader = new AsyncImageLoader(getApplicationContext());
		dbManager = new DBManager(this);
		((TextView) findViewById(R.id.tv_title)).setText("账号信息");
		iv_head_pic = (ImageView) findViewById(R.id.iv_head_pic);
		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		// All seven clickable rows share this activity as their listener, and onClick tells them
		// apart by view id.
		for (int id : new int[] { R.id.iv_back, R.id.iv_head_pic, R.id.tv_nickname, R.id.tv_address, R.id.tv_code, R.id.tv_pwd, R.id.bt_info_logout }) {
			findViewById(id).setOnClickListener(this);
		}
		// The first display runs synchronously inside onCreate, so a user row must already exist
		// in the database.
		showUser.run();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_head_pic:
			// The picked image comes back to onActivityResult under PICK_HEAD_IMG.
			Intent pick = new Intent(Intent.ACTION_PICK);
			pick.setType("image/*");
			startActivityForResult(pick, PICK_HEAD_IMG);
			break;
		case R.id.tv_nickname:
			final EditText et_nickname = new EditText(this);
			// The dialog starts with the current nickname. An emptied field gives an empty string,
			// not null, so it is still sent as a nickname.
			et_nickname.setText(user.getNickname());
			new AlertDialog.Builder(this).setTitle("修改昵称").setView(et_nickname)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// headimg is null, so updateUserInfo sends only the id and nickname.
							updateUserInfo(New_ModifyInfo_Activity.this, et_nickname.getText().toString(), null, showUser);
						}
					}).setNegativeButton("取消", null).show();
			break;
		case R.id.tv_address:
			Intent address = new Intent(this, OrderAddressListActivity.class);
			address.putExtra("isFromModifyInfo", true);
			startActivity(address);
			break;
		case R.id.tv_code:
			startActivity(new Intent(this, My_CodeActivity.class));
			break;
		case R.id.tv_pwd:
			startActivity(new Intent(this, New_ModifyPwd_Activity.class));
			break;
		case R.id.bt_info_logout:
			logOut(this);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or a result without a URI, is ignored.
		if (requestCode == PICK_HEAD_IMG && resultCode == RESULT_OK && data != null && data.getData() != null) {
			uploadHeadImg(data.getData());
		}
	}

	/**
	 * 把选中的图片上传到配置的 uploadFileUrl（multipart/form-data），再把返回的图片路径设为头像
	 */
	private void uploadHeadImg(final Uri uri) {
		// The dialog is dismissed first thing in result, on both success and failure.
		final Dialog dialog = LoadingDialog.makeDialog(this);
		LoadingDialog.showDialog(this, dialog, "正在上传...");
		threadHelper.dataHander(new ThreadHandler() {
			@Override
			public Object run() {
				try {
					Map<String, InputStream> files = new HashMap<String, InputStream>();
					// The stream is opened on the worker thread. The part name is always head.png,
					// whatever the real image type is.
					files.put("head.png", getContentResolver().openInputStream(uri));
					return new HttpUtil().upload(ConfigManager.getInstance().getConfig().getUploadFileUrl(), files);
				} catch (Exception e) {
					e.printStackTrace();
					// The exception becomes the result object; result then calls toString on it,
					// JSON parsing fails, and the failure toast is shown.
					return e;
				}
			}

			@Override
			public void result(Object obj) {
				dialog.dismiss();
				try {
					JSONObject jb = new JSONObject(obj.toString());
					// The data field is decrypted with DESUtil and parsed as a JSON array of path
					// strings. An empty array makes get(0) throw, which also ends in the failure
					// toast.
					List<String> paths = new Gson().fromJson(DESUtil.decrypt(jb.getString("data")), new TypeToken<List<String>>() {
					}.getType());
					// This is a second request that sets only the head image; the nickname is null
					// and stays unchanged.
					updateUserInfo(New_ModifyInfo_Activity.this, null, paths.get(0), showUser);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(New_ModifyInfo_Activity.this, "头像上传失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public void loadImg(String url, final ImageView image) {
		// The cache settings are applied again on every call before the download starts, so images
		// are cached under the app cache directory.
		loader.setCache2File(true);
		loader.setCachedDir(this.getCacheDir().getAbsolutePath());
		loader.downloadImage(url, true, new AsyncImageLoader.ImageCallback() {
			@Override
			public void onImageLoaded(Bitmap bitmap, String imageUrl) {
				// A null bitmap leaves the image that was already shown in place.
				if (bitmap != null) {
					image.setImageBitmap(bitmap);
				}
			}
		});
	}

	/**
	 * 提交昵称或头像的修改（为 null 的不改）；成功后用服务器返回的用户重写本地用户，再在主线程执行 onSaved；失败时提示服务器的信息
	 */
	public static void updateUserInfo(final Activity activity, final String nickname, final String headimg, final Runnable onSaved) {
		// The user id is read on the calling thread before any background work starts.
		final DBManager dbManager = new DBManager(activity);
		final New_User user = dbManager.queryUser();
		// A new Handler is made on the caller's thread, so this method must be called from the
		// main thread or another looper thread.
		new ThreadHelper(new Handler()).dataHander(new ThreadHandler() {
			@Override
			public Object run() {
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// The id is always sent. Optional fields are added only when they are
					// non-null, and a head image path is stored as both the small and the large
					// image.
					params.add(new BasicNameValuePair("id", user.getId() + ""));
					if (nickname != null) {
						params.add(new BasicNameValuePair("nickname", nickname));
					}
					if (headimg != null) {
						params.add(new BasicNameValuePair("userminheadimg", headimg));
						params.add(new BasicNameValuePair("usermaxheadimg", headimg));
					}
					return new HttpUtil().excute(activity.getApplicationContext(), params, "index/updateUserInfo");
				} catch (Exception e) {
					e.printStackTrace();
					return e;
				}
			}

			@Override
			public void result(Object obj) {
				try {
					JSONObject jb = new JSONObject(obj.toString());
					// The server msg is shown whatever the state is.
					Toast.makeText(activity, jb.getString("msg"), Toast.LENGTH_SHORT).show();
					// Only state 1 counts as success. Any other state shows msg and skips the
					// rewrite and onSaved.
					if (jb.getInt("state") == 1) {
						New_User saved = new Gson().fromJson(DESUtil.decrypt(jb.getString("data")), New_User.class);
						// 没有更新用户的方法：删除后重新保存
						dbManager.deleteUser();
						dbManager.addUser(saved);
						// onSaved runs only after the new row is written, so showUser's queryUser
						// reads the updated user.
						onSaved.run();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 退出登录：删除本地用户，关闭已打开的界面，回到登录
	 */
	public static void logOut(Activity activity) {
		// The local user row is deleted first. The caller is finished explicitly after the login
		// screen is started.
		new DBManager(activity).deleteUser();
		ExitManager.getInstance().exit();
		activity.startActivity(new Intent(activity, NewLoginActivity.class));
		activity.finish();
	}
}
