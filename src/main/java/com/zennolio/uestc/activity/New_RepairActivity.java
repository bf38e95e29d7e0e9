/*
 * Builds a repair request form. The type and area are chosen in New_Repair_ChooseActivity, the
 * text fields are typed in, and pictures are picked from the gallery and previewed in a grid.
 * Submit checks the fields in a fixed order and shows only the first missing one. submit() then
 * fills a New_RepairBusiness on the main thread and, on a worker, uploads the pictures before
 * posting the request as JSON. Picture URIs live in the images list, which the picker result, the
 * grid adapter and uploadImages all share. On success the decrypted new repair goes back to the
 * caller under result code 0 and the screen closes.
 */
package com.zennolio.uestc.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zennolio.uestc.commons.LoadingDialog;
import com.zennolio.uestc.commons.ThreadHandler;
import com.zennolio.uestc.commons.ThreadHelper;
import com.zennolio.uestc.config.ConfigManager;
import com.zennolio.uestc.db.DBManager;
import com.zennolio.uestc.entity.New_RepairBusiness;
import com.zennolio.uestc.entity.New_User;
import com.zennolio.uestc.util.DESUtil;
import com.zennolio.uestc.util.HttpUtil;
import com.zennolio.uestc.util.SquareCenterImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新建报修：报修类型和区域由 New_Repair_ChooseActivity 逐级选到末级，填写地址、联系人、电话、内容和备注，
 * 可添加图片。提交时先把图片上传到 config 的 uploadFileUrl，再提交报修单；成功后把新报修单以
 * "new_repair" 返回（结果码 0）。
 */
public class New_RepairActivity extends Activity implements View.OnClickListener {
	private static final int NEW_REPAIR_REQUEST = 0; //返回码：新建报修
	/**
	 * These values are used as request codes when the choose screen starts. onActivityResult
	 * switches on the result code, though, so the choose screen must return 1 for a type and 2 for
	 * an area.
	 */
	private static final int CHOOSE_REPAIR_TYPE = 0X01; //返回码：选择报修类型
	private static final int CHOOSE_REPAIR_AREA = 0X02; //返回码：选择报修区域
	/**
	 * The image result is recognised by this request code before the result-code switch runs.
	 */
	private static final int CHOOSE_IMAGE = 0X03; //请求码：选择图片

	private TextView tv_title, sp_repair_type, sp_repair_area;
	private EditText et_detailarea, et_username, et_phone, et_content, et_remark;
	private ImageView iv_back, iv_addImage;
	private Button bt_submit;
	private GridView mGridView;
	private DBManager dbManager;
	private New_User user;
	/**
	 * Both stay null until chosen, and submit refuses to run while either is null. They are later
	 * parsed with Integer.valueOf, so they must be numeric strings.
	 */
	private String typeId, areaId;// 选中的末级类型、区域
	/**
	 * Kept in pick order; this order drives both the grid and the upload order.
	 */
	private List<Uri> images = new ArrayList<Uri>();// 选中的图片
	private ImagesAdapter imagesAdapter;
	private ThreadHelper threadHelper = new ThreadHelper(new Handler());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_repair_new);
		ConfigManager.getInstance().loader(getAssets());
		dbManager = new DBManager(this);
		// The user is read once. Its phone number prefills the phone field, and its id and school
		// go into the request.
		user = dbManager.queryUser();
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("我要报修");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		sp_repair_type = (TextView) findViewById(R.id.sp_repair_type);
		sp_repair_area = (TextView) findViewById(R.id.sp_repair_area);
		et_detailarea = (EditText) findViewById(R.id.et_detailarea);
		et_username = (EditText) findViewById(R.id.et_username);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_content = (EditText) findViewById(R.id.et_content);
		et_remark = (EditText) findViewById(R.id.et_remark);
		iv_addImage = (ImageView) findViewById(R.id.iv_addImage);
		bt_submit = (Button) findViewById(R.id.bt_submit);
		mGridView = (GridView) findViewById(R.id.multi_photo_grid);
		imagesAdapter = new ImagesAdapter();
		mGridView.setAdapter(imagesAdapter);
		et_phone.setText(user.getPhoneno());
		iv_back.setOnClickListener(this);
		sp_repair_type.setOnClickListener(this);
		sp_repair_area.setOnClickListener(this);
		iv_addImage.setOnClickListener(this);
		bt_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.sp_repair_type:
			// The isType extra tells the shared choose screen whether to list types (true) or
			// areas (false).
			startActivityForResult(new Intent(this, New_Repair_ChooseActivity.class).putExtra("isType", true), CHOOSE_REPAIR_TYPE);
			break;
		case R.id.sp_repair_area:
			startActivityForResult(new Intent(this, New_Repair_ChooseActivity.class).putExtra("isType", false), CHOOSE_REPAIR_AREA);
			break;
		case R.id.iv_addImage:
			// Each successful pick adds one URI to images.
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), CHOOSE_IMAGE);
			break;
		case R.id.bt_submit:
			// The checks run in this order and only the first failing message is shown. Trimming
			// makes whitespace-only input count as empty, but submit sends the untrimmed text. The
			// remark and the pictures are optional.
			String error = null;
			if (typeId == null) {
				error = "请选择报修类型";
			} else if (areaId == null) {
				error = "请选择报修区域";
			} else if (TextUtils.isEmpty(et_detailarea.getText().toString().trim())) {
				error = "请填写详细地址";
			} else if (TextUtils.isEmpty(et_username.getText().toString().trim())) {
				error = "请填写联系人";
			} else if (TextUtils.isEmpty(et_phone.getText().toString().trim())) {
				error = "请填写联系电话";
			} else if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
				error = "请填写报修内容";
			}
			if (error != null) {
				Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
			} else {
				submit();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result without data is ignored, whatever its code.
		if (data == null) {
			return;
		}
		if (requestCode == CHOOSE_IMAGE) {
			if (resultCode == RESULT_OK && data.getData() != null) {
				// Picking the same image twice adds it twice to the list.
				images.add(data.getData());
				imagesAdapter.notifyDataSetChanged();
			}
			return;
		}
		// 选择界面以结果码区分类型和区域
		switch (resultCode) {
		case CHOOSE_REPAIR_TYPE:
			typeId = data.getExtras().getString("typeId");
			sp_repair_type.setText(data.getExtras().getString("typeName"));
			break;
		case CHOOSE_REPAIR_AREA:
			areaId = data.getExtras().getString("areaId");
			sp_repair_area.setText(data.getExtras().getString("areaName"));
			break;
		default:
			break;
		}
	}

	/**
	 * 上传图片并提交报修单
	 */
	private void submit() {
		final New_RepairBusiness repair = new New_RepairBusiness();
		// A non-numeric id throws here, on the main thread, outside any try block.
		repair.setFaulttypeid(Integer.valueOf(typeId));
		repair.setRepairsareaid(Integer.valueOf(areaId));
		repair.setDetailarea(et_detailarea.getText().toString());
		repair.setContacts(et_username.getText().toString());
		repair.setContactphone(et_phone.getText().toString());
		repair.setRepairscontent(et_content.getText().toString());
		repair.setOthercomment(et_remark.getText().toString());
		repair.setSubmitterid(Long.valueOf(user.getId()));
		repair.setSchoolareaid(user.getSchool());
		final Dialog dialog = LoadingDialog.makeDialog(this);
		LoadingDialog.showDialog(this, dialog, "正在提交...");
		threadHelper.dataHander(new ThreadHandler() {
			@Override
			public Object run() {
				try {
					// The upload runs on the same worker, so the request is posted only after
					// every picture has uploaded. If uploadImages throws, the exception is
					// returned and result shows the generic network failure toast.
					repair.setFiles(uploadImages());
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// The whole repair is sent as one json parameter. files stays null when there
					// are no pictures, and Gson leaves null fields out by default.
					params.add(new BasicNameValuePair("json", new Gson().toJson(repair)));
					return new HttpUtil().excute(getApplicationContext(), params, "submitRepair");
				} catch (Exception e) {
					e.printStackTrace();
					return e;
				}
			}

			@Override
			public void result(Object obj) {
				LoadingDialog.dismissDialog(dialog);
				try {
					JSONObject jb = new JSONObject(obj.toString());
					Toast.makeText(New_RepairActivity.this, jb.getString("msg"), Toast.LENGTH_SHORT).show();
					// Android's JSONObject.getString turns a numeric state into text, so both 1
					// and "1" match here.
					if ("1".equals(jb.getString("state"))) {
						New_RepairBusiness new_Repair = new Gson().fromJson(DESUtil.decrypt(jb.getString("data")), New_RepairBusiness.class);
						Intent intent = new Intent();
						intent.putExtra("new_repair", new_Repair);
						setResult(NEW_REPAIR_REQUEST, intent);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(New_RepairActivity.this, "提交失败，请检查网络", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 以 multipart/form-data 把选中的图片上传到 uploadFileUrl，返回服务器给出的路径（逗号分隔），没有图片时返回 null
	 */
	private String uploadImages() throws Exception {
		if (images.isEmpty()) {
			return null;
		}
		Map<String, InputStream> contents = new LinkedHashMap<String, InputStream>();
		for (Uri image : images) {
			// The key is the URI's last path segment. A later put with the same key replaces the
			// earlier one, so two picks of the same image upload only once, and the map keeps pick
			// order.
			contents.put(image.getLastPathSegment(), getContentResolver().openInputStream(image));
		}
		// Any state other than "1" throws with the server msg, which stops the repair from being
		// submitted.
		JSONObject jb = new JSONObject(new HttpUtil().upload(ConfigManager.getInstance().getConfig().getUploadFileUrl(), contents));
		if (!"1".equals(jb.getString("state"))) {
			throw new Exception(jb.getString("msg"));
		}
		// The decrypted data is a JSON array of paths joined with commas, for example
		// ["a.jpg","b.jpg"] becomes "a.jpg,b.jpg".
		JSONArray paths = new JSONArray(DESUtil.decrypt(jb.getString("data")));
		StringBuffer files = new StringBuffer();
		for (int i = 0; i < paths.length(); i++) {
			files.append(i == 0 ? "" : ",").append(paths.getString(i));
		}
		return files.toString();
	}

	/**
	 * 选中的图片
	 */
	private class ImagesAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new square view is built and the full image is decoded from its URI on every call;
			// convertView is not reused.
			SquareCenterImageView imageView = new SquareCenterImageView(New_RepairActivity.this);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			try {
				// If opening the stream fails, the IOException is logged and the view stays blank.
				InputStream in = getContentResolver().openInputStream(images.get(position));
				imageView.setImageBitmap(BitmapFactory.decodeStream(in));
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return imageView;
		}
	}
}
