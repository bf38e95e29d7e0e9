/*
 * Shows one water order passed in the intent under "BizWaterOder", including its goods name, total
 * price, quantity and thumbnail. The user rates delivery speed and goods quality on two RatingBars
 * and writes text. submitData copies these values into the order and posts it as JSON to
 * water/submitMallEvaluation. A reply with state "1" returns WATER_COMMENT_OK and closes the
 * screen; any other state shows a toast, and the back arrow returns WATER_COMMENT.
 */
package com.zennolio.uestc.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zennolio.uestc.commons.LoadingDialog;
import com.zennolio.uestc.commons.ThreadHandler;
import com.zennolio.uestc.commons.ThreadHelper;
import com.zennolio.uestc.config.ConfigManager;
import com.zennolio.uestc.entity.BizWaterOder;
import com.zennolio.uestc.util.AsyncImageLoader;
import com.zennolio.uestc.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Water_CommentActivity extends Activity implements View.OnClickListener {
	
	private TextView water_spec,tv_title;
	
	private RatingBar rb_service, rb_speed;
	
	private EditText et_evaluation;
	
	private BizWaterOder order;
	
	private ImageView iv_back;

	private ThreadHelper threadHelper = new ThreadHelper(new Handler());
	
	private static final int WATER_COMMENT = 11;

	private static final int WATER_COMMENT_OK = 15;// 评价成功返回码

	
	AsyncImageLoader loader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.water_comment);

		tv_title=(TextView)findViewById(R.id.tv_title);
		tv_title.setText("评价商品");
		iv_back=(ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		
		loader = new AsyncImageLoader(getApplicationContext());
		water_spec = (TextView) findViewById(R.id.water_spec);
		rb_service = (RatingBar) findViewById(R.id.rb_service);
		rb_speed = (RatingBar) findViewById(R.id.rb_speed);
		
		et_evaluation = (EditText) findViewById(R.id.et_evaluation);

		// The intent must carry this order, since its fields are read straight away to fill the
		// screen.
		order = (BizWaterOder) getIntent().getSerializableExtra("BizWaterOder");
		
		TextView watertitl = (TextView) findViewById(R.id.watertitl);
		watertitl.setText(order.getGoodsName());
		
		TextView water_totl_price = (TextView) findViewById(R.id.water_totl_price);
		water_totl_price.setText(order.getTotalprice()+"");

		Button bt_repair_submit = (Button) findViewById(R.id.bt_repair_submit);
		bt_repair_submit.setOnClickListener(this);
		
		water_spec.setText(order.getGoodsnumber()+"");
		ImageView imageView1 = (ImageView) findViewById(R.id.imageView1);
		// The image URL is the configured web host followed by the order's thumbnail path.
		String path = ConfigManager.getInstance().getConfig().getWebHost()+order.getThumbnail();
		
		loadImg(path, imageView1);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// 返回键监听
		case R.id.iv_back:
			Intent intent = new Intent();
			setResult(WATER_COMMENT, intent);
			finish();
			break;

		// Each press starts a new submission with its own loading dialog.
		case R.id.bt_repair_submit:
			submitData();
		}
	}
	
	public void loadImg(String url, final ImageView image) {
		// 设置本地缓存替代现在的二级缓存
		loader.setCache2File(true);

		// 设置缓存路径
		loader.setCachedDir(this.getCacheDir().getAbsolutePath());

		loader.downloadImage(url, true, new AsyncImageLoader.ImageCallback() {
			public void onImageLoaded(Bitmap bitmap, String imageUrl) {
				if (bitmap != null) {
					image.setImageBitmap(bitmap);
				}
			}
		});
	}

	/*
	 * 提交功能处理
	 */
	public void submitData() {
		final Dialog dialog = LoadingDialog.makeDialog(Water_CommentActivity.this);
		LoadingDialog.showDialog(Water_CommentActivity.this, dialog, "请稍候...");

		threadHelper.dataHander(new ThreadHandler() {

			@Override
			public Object run() {
				List<NameValuePair> pList = new ArrayList<NameValuePair>();

				// The RatingBars' progress values are stored, not their float ratings; rb_speed
				// fills the delivery speed and rb_service fills the goods quality.
				order.setDeliveryspeed(rb_speed.getProgress());
				order.setGoodsquality(rb_service.getProgress());
				order.setEvaluation(et_evaluation.getText().toString());

				Gson gson = new Gson();
				// The whole order, including the fields it arrived with, is sent under the single
				// "json" parameter.
				pList.add(new BasicNameValuePair("json", gson.toJson(order)));

				Object obj = null;
				try {
					obj = new HttpUtil().excute(getApplicationContext(), pList,
							"water/submitMallEvaluation");
				} catch (Exception ex) {
					// Returning the exception makes result() fail to parse it as JSON; that error
					// is printed, and no toast is shown.
					obj = ex;
					Log.d("error", obj + "");
				}
				return obj;
			}

			@Override
			public void result(Object obj) {
				try {
					// Dismissed before parsing, so the dialog also closes when the reply is not
					// valid JSON.
					dialog.dismiss();
					JSONObject json = new JSONObject(obj.toString());
					if (json.getString("state").equals("1")) {
						Intent intent = new Intent();
						setResult(WATER_COMMENT_OK, intent);
						finish();
					}else{
						Toast.makeText(Water_CommentActivity.this, "评价失败", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
