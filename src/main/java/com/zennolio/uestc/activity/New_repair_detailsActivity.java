/*
 * Shows one repair order passed in through the launching intent, lists its attachment images in a
 * grid, and lets the user rate and review it. onCreate reads the order, binds the views, sets up
 * the shared ImageLoader, then fills the screen; the grid adapter depends on that loader, so
 * initImageLoader must run before loadorderDate. Each rating bar change is copied into
 * new_Evaluate. The submit button serialises new_Evaluate with Gson and posts it on a worker
 * through evaluation. Both the back key and the back icon return the order, with any local edits,
 * to the caller under result code 1.
 */
package com.zennolio.uestc.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.MemoryCacheAware;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.zennolio.uestc.commons.LoadingDialog;
import com.zennolio.uestc.commons.ThreadHandler;
import com.zennolio.uestc.commons.ThreadHelper;
import com.zennolio.uestc.config.ConfigManager;
import com.zennolio.uestc.db.DBManager;
import com.zennolio.uestc.entity.New_Attachment;
import com.zennolio.uestc.entity.New_Evaluate;
import com.zennolio.uestc.entity.New_RepairBusiness;
import com.zennolio.uestc.entity.New_User;
import com.zennolio.uestc.util.HttpUtil;
import com.zennolio.uestc.util.SquareCenterImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class New_repair_detailsActivity extends Activity implements View.OnClickListener,
		RatingBar.OnRatingBarChangeListener {

	private TextView tv_repair_time, tv_repair_user, tv_repair_phone, tv_repair_address, tv_repair_content, tv_title,
			tv_repair_type, tv_repair_status;

	private Button bt_repair_submit;

	private ImageView iv_back;

	private New_User user;
	/**
	 * Static, so it is shared by all instances and rebuilt on every initImageLoader call.
	 */
	private static DisplayImageOptions mNormalImageOptions;
	/**
	 * Disk cache folder for downloaded images, resolved once under the external storage root when
	 * the class loads.
	 */
	private static final String IMAGES_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/UestcLogisticsApp/cache/image/";

	private DBManager dbManager;

	private Gson gson;

	private ThreadHelper threadHelper;

	private EditText et_evaluation;

	/**
	 * The order taken from the intent; submission writes the new ratings into it and the back
	 * paths hand it back to the caller.
	 */
	private New_RepairBusiness current_Repair;
	private GridView mGridView;

	private LinearLayout ll_repair_comment;

	private RatingBar rb_service, rb_speed, rb_quality;

	/**
	 * Collects the three ratings as strings plus the text; each rating stays null until its bar
	 * fires onRatingChanged.
	 */
	private New_Evaluate new_Evaluate;
	/**
	 * Passed to setResult as the result code, not used as a request code.
	 */
	private static final int DETAIL_REPAIR_REQUEST = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_repair_detail);
		// If the extra is absent this is null, and loadorderDate then throws a
		// NullPointerException on the first getOrderstate call.
		current_Repair = (New_RepairBusiness) getIntent().getSerializableExtra("current_Repair");
		initView();
		// Must run before loadorderDate, because the grid adapter it installs calls
		// ImageLoader.getInstance().displayImage.
		initImageLoader(this);
		loadorderDate();
	}

	private void initView() {
		tv_repair_time = (TextView) findViewById(R.id.tv_repair_time);
		tv_repair_user = (TextView) findViewById(R.id.tv_repair_user);
		tv_repair_phone = (TextView) findViewById(R.id.tv_repair_phone);
		tv_repair_address = (TextView) findViewById(R.id.tv_repair_address);
		tv_repair_content = (TextView) findViewById(R.id.tv_repair_content);

		tv_repair_type = (TextView) findViewById(R.id.tv_repair_type);
		tv_repair_status = (TextView) findViewById(R.id.tv_repair_status);

		mGridView = (GridView) findViewById(R.id.multi_photo_grid);

		dbManager = new DBManager(this);
		user = dbManager.queryUser();

		gson = new Gson();

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("报修明细");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);

		rb_quality = (RatingBar) findViewById(R.id.rb_quality);
		rb_service = (RatingBar) findViewById(R.id.rb_service);
		rb_speed = (RatingBar) findViewById(R.id.rb_speed);

		rb_quality.setOnRatingBarChangeListener(this);
		rb_service.setOnRatingBarChangeListener(this);
		rb_speed.setOnRatingBarChangeListener(this);

		// Created in onCreate on the UI thread, so this Handler is bound to the main looper.
		threadHelper = new ThreadHelper(new Handler());

		bt_repair_submit = (Button) findViewById(R.id.bt_repair_submit);
		bt_repair_submit.setOnClickListener(this);

		new_Evaluate = new New_Evaluate();
		et_evaluation = (EditText) findViewById(R.id.et_evaluation);
		ll_repair_comment = (LinearLayout) findViewById(R.id.ll_repair_comment);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Only the first press is handled; auto-repeat events (repeat count above 0) go to the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.putExtra("current_Repair", current_Repair);
			setResult(DETAIL_REPAIR_REQUEST, intent);
			finish();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			Intent intent = new Intent();
			intent.putExtra("current_Repair", current_Repair);
			setResult(DETAIL_REPAIR_REQUEST, intent);
			this.finish();
			break;
		case R.id.bt_repair_submit:
			// Unboxes the order id, so a null id throws here.
			new_Evaluate.setId(current_Repair.getId().intValue());
			new_Evaluate.setEvaluation(et_evaluation.getText().toString());
			// A bar the user never moved leaves its field null, so all three must be touched
			// before a submit is accepted.
			if (new_Evaluate.getServiceattitude() == null || new_Evaluate.getServiceratae() == null
					|| new_Evaluate.getRepairquality() == null) {
				Toast.makeText(this, "请评分", Toast.LENGTH_SHORT).show();
			} else {
				if (new_Evaluate.getEvaluation() == null || new_Evaluate.getEvaluation().length() == 0) {
					Toast.makeText(this, "请填写评价", Toast.LENGTH_SHORT).show();
					return;
				}
				// The local order is updated as soon as the request starts, not when the server
				// answers; orderstate itself changes only in evaluation's result callback.
				evaluation(gson.toJson(new_Evaluate));
				current_Repair.setServiceattitude(new_Evaluate.getServiceattitude());
				current_Repair.setServiceratae(new_Evaluate.getServiceratae());
				current_Repair.setRepairquality(new_Evaluate.getRepairquality());
				current_Repair.setEvaluation(new_Evaluate.getEvaluation());

			}
			break;

		default:
			break;
		}
	}

	/**
	 * 评价完成或者本身有评价不可修改
	 */
	private void changeLayout() {
		// Indicator mode makes the bars display-only so the saved rating cannot be changed.
		rb_quality.setIsIndicator(true);
		rb_service.setIsIndicator(true);
		rb_speed.setIsIndicator(true);
		et_evaluation.setEnabled(false);
		bt_repair_submit.setVisibility(View.GONE);
	}

	private void loadorderDate() {
		// Codes 0 to 3 map to pending, in progress, done and rated; any other value leaves the
		// layout's default status text.
		switch (current_Repair.getOrderstate()) {
		case 0:
			tv_repair_status.setText("待处理");
			break;
		case 1:
			tv_repair_status.setText("处理中");
			break;
		case 2:
			tv_repair_status.setText("已处理");
			break;
		case 3:
			tv_repair_status.setText("已评价");
			break;

		}

		tv_repair_time.setText(current_Repair.getSubmitTime());
		tv_repair_user.setText(current_Repair.getContacts());
		tv_repair_phone.setText(current_Repair.getContactphone());
		tv_repair_address.setText(current_Repair.getDetailarea());
		tv_repair_content.setText(current_Repair.getRepairscontent());
		tv_repair_type.setText(current_Repair.getSrepairTypeName());
		Log.e("repairdetail", "current_Repair==" + current_Repair.toString());
		// Saved ratings are shown and locked only when the order is rated and all three values
		// exist; Float.parseFloat throws NumberFormatException if a stored value is not numeric.
		if (current_Repair.getOrderstate() == 3) {
			if (!(current_Repair.getServiceattitude() == null || current_Repair.getServiceratae() == null || current_Repair
					.getRepairquality() == null)) {
				rb_quality.setRating(Float.parseFloat(current_Repair.getRepairquality()));
				rb_service.setRating(Float.parseFloat(current_Repair.getServiceattitude()));
				rb_speed.setRating(Float.parseFloat(current_Repair.getServiceratae()));
				et_evaluation.setText(current_Repair.getEvaluation());
				changeLayout();
			}
		}

		// INVISIBLE hides the rating section for pending or in-progress orders while keeping its
		// space in the layout.
		if (current_Repair.getOrderstate() == 0 || current_Repair.getOrderstate() == 1) {
			ll_repair_comment.setVisibility(View.INVISIBLE);
		}

		List<String> datas = new ArrayList<String>();
		List<New_Attachment> new_Attachments = current_Repair.getPicList();
		if (new_Attachments != null) {
			for (New_Attachment ac : new_Attachments) {
				// Attachment paths are relative and get the configured web host prepended, e.g.
				// host "H" and path "/p.jpg" give "H/p.jpg".
				datas.add(ConfigManager.getInstance().getConfig().getWebHost() + ac.getLpath());
			}
		}
		ImagesInnerGridViewAdapter mImageAdapetr = new ImagesInnerGridViewAdapter(datas);
		mGridView.setAdapter(mImageAdapetr);

	}

	private void initImageLoader(Context context) {
		MemoryCacheAware<String, Bitmap> memoryCache;
		// One fifth of the heap limit, e.g. a 67108864 byte limit gives 13421772 bytes after the
		// int cast drops the fraction.
		int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 5);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			memoryCache = new LruMemoryCache(memoryCacheSize);
		} else {
			memoryCache = new LRULimitedMemoryCache(memoryCacheSize);
		}

		mNormalImageOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisc(true).resetViewBeforeLoading(true).build();
		// LIFO loads the most recently requested images first, three worker threads share the
		// queue, and only one decoded size per image URL is kept in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.defaultDisplayImageOptions(mNormalImageOptions).denyCacheImageMultipleSizesInMemory()
				.discCache(new UnlimitedDiscCache(new File(IMAGES_FOLDER))).memoryCache(memoryCache)
				.tasksProcessingOrder(QueueProcessingType.LIFO).threadPriority(3).threadPoolSize(3).build();

		ImageLoader.getInstance().init(config);
	}

	private class ImagesInnerGridViewAdapter extends BaseAdapter {

		private List<String> datas;

		public ImagesInnerGridViewAdapter(List<String> datas) {
			this.datas = datas;
		}

		@Override
		public int getCount() {
			// One cell per image URL; an order without attachments gives an empty grid.
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the URL.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh view is built for every call; convertView is not reused.
			final SquareCenterImageView imageView = new SquareCenterImageView(New_repair_detailsActivity.this);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader.getInstance().displayImage(datas.get(position), imageView);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(New_repair_detailsActivity.this, SpaceWlImageDetailActivity.class);
					// The cast holds because loadorderDate always builds the list as an ArrayList.
					intent.putExtra("images", (ArrayList<String>) datas);
					intent.putExtra("position", position);
					// The thumbnail's screen position and size are passed so the detail screen can
					// start its display from that spot; overridePendingTransition(0, 0) turns off
					// the default window animation.
					int[] location = new int[2];
					imageView.getLocationOnScreen(location);
					intent.putExtra("locationX", location[0]);
					intent.putExtra("locationY", location[1]);

					intent.putExtra("width", imageView.getWidth());
					intent.putExtra("height", imageView.getHeight());
					startActivity(intent);
					New_repair_detailsActivity.this.overridePendingTransition(0, 0);
				}
			});
			return imageView;
		}
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		switch (ratingBar.getId()) {
		case R.id.rb_service:
			// The float is stored as its string form, e.g. 3.5 becomes "3.5", which loadorderDate
			// later parses back.
			new_Evaluate.setServiceattitude(ratingBar.getRating() + "");
			break;

		case R.id.rb_speed:
			new_Evaluate.setServiceratae(ratingBar.getRating() + "");
			break;

		case R.id.rb_quality:
			new_Evaluate.setRepairquality(ratingBar.getRating() + "");
			break;
		default:
			break;
		}

	}

	/**
	 * Shows a loading dialog, sends the JSON as the "json" form field to the
	 * "submitRepairEvaluation" action on a worker, then handles the reply in result. When run
	 * catches an exception it returns the exception itself; its toString is not JSON, so result's
	 * parse throws JSONException, which is caught, leaving only the dismissed dialog.
	 */
	private void evaluation(final String data) {
		final Dialog dialog = LoadingDialog.makeDialog(this);
		LoadingDialog.showDialog(this, dialog, "正在提交...");
		threadHelper.dataHander(new ThreadHandler() {

			@Override
			public Object run() {
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("json", data));
					return new HttpUtil().excute(getApplicationContext(), params, "submitRepairEvaluation");
				} catch (Exception e) {
					e.printStackTrace();
					return e;
				}
			}

			@Override
			public void result(Object obj) {
				LoadingDialog.dismissDialog(dialog);
				try {
					// The reply must carry "msg" and "state" keys; a missing key also ends in the
					// caught JSONException.
					JSONObject jb = new JSONObject(obj.toString());
					Toast.makeText(New_repair_detailsActivity.this, jb.getString("msg"), Toast.LENGTH_SHORT).show();

					// State "1" means the server accepted the evaluation, and only then are the
					// inputs locked and the record marked as rated.
					if ("1".equals(jb.getString("state"))) {
						changeLayout();
						current_Repair.setOrderstate(3);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
