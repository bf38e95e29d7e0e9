/*
 * Shows one order passed in the "order" extra, with its name, price and thumbnail, and lets the
 * user rate it on four bars with a written comment. An order whose state is 4 is shown read-only
 * with its stored scores and no submit button. Submitting writes the bars and text into the order,
 * posts it as JSON, and on server state "1" returns the order marked 4 under WATER_COMMENT_OK.
 * Back returns WATER_COMMENT with no data.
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
import com.zennolio.uestc.entity.SendOrderVO;
import com.zennolio.uestc.util.AsyncImageLoader;
import com.zennolio.uestc.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 进行评论
 */
public class Order_CommentActivity extends Activity implements View.OnClickListener {

	private ImageView iv_back;
	private TextView tv_title;
	AsyncImageLoader loader;
	private RatingBar rb_service,rb_speed,rb_total,rb_attitude;
	private EditText et_evaluation;
	/**
	 * Result codes: 11 when leaving by the back icon, 15 after a successful submit.
	 */
	private static final int WATER_COMMENT = 11;
	private static final int WATER_COMMENT_OK = 15;
	private ThreadHelper threadHelper = new ThreadHelper(new Handler());
	private SendOrderVO order;
	private Button bt_repair_submit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order_comment);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		loader = new AsyncImageLoader(getApplicationContext());
		rb_service=(RatingBar)findViewById(R.id.rb_service);
		rb_speed=(RatingBar)findViewById(R.id.rb_speed);
		rb_total=(RatingBar)findViewById(R.id.rb_total);
		rb_attitude=(RatingBar)findViewById(R.id.rb_attitude);
		et_evaluation=(EditText)findViewById(R.id.et_evaluation);
		//获取传递过来的order
		order=(SendOrderVO)getIntent().getSerializableExtra("order");
		Log.e("AppDebug", "order item == "+order.toString());
		TextView watertitl=(TextView)findViewById(R.id.watertitl);
		watertitl.setText(order.getGoodsname());
		TextView water_totl_price=(TextView)findViewById(R.id.water_totl_price);
		water_totl_price.setText("\uffe5"+order.getPrice()+"/份");
		bt_repair_submit=(Button)findViewById(R.id.bt_repair_submit);
		bt_repair_submit.setOnClickListener(this);
		ImageView imageView1=(ImageView)findViewById(R.id.imageView1);
		// The thumbnail is a path relative to the configured web host.
		String path = ConfigManager.getInstance().getConfig().getWebHost()
                + order.getThumbnail();
		loadImg(path, imageView1);
		initOrderData();
	}
	
	private void initOrderData(){
		// State 4 is what a successful submit sets, so such an order has scores to show and cannot
		// be rated again.
		if(order.getState().intValue()==4){
			// intValue() drops any fraction, so a stored 3.5 shows as 3 stars.
			rb_total.setRating(order.getAveragescore().intValue());
			rb_attitude.setRating(order.getServiceattitude().intValue());
			rb_service.setRating(order.getGoodsquality().intValue());
			rb_speed.setRating(order.getDeliveryspeed().intValue());
			et_evaluation.setText(order.getEvaluation());
			changeLayout();
		}
	}
	
	private void changeLayout(){
		// Indicator mode keeps the bars display-only.
		rb_total.setIsIndicator(true);
		rb_attitude.setIsIndicator(true);
		rb_service.setIsIndicator(true);
		rb_speed.setIsIndicator(true);
		et_evaluation.setEnabled(false);
		bt_repair_submit.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			Intent intent = new Intent();
			setResult(WATER_COMMENT, intent);
			finish();
			break;
		case R.id.bt_repair_submit:
			submitData();
			break;
		default:
			break;
		}
	}
	public void loadImg(String url, final ImageView image) {
        // Cache settings must be set before downloadImage so the bitmap is saved under the app
        // cache directory.
        loader.setCache2File(true);// 是否保存到文件
        loader.setCachedDir(this.getCacheDir().getAbsolutePath());// 保存的地址
        loader.downloadImage(url, true, new AsyncImageLoader.ImageCallback() {
            @Override
            public void onImageLoaded(Bitmap imageDrawable, String imageUrl) {
                // A null bitmap leaves imageView1 as it was.
                if (imageDrawable != null) {
                    image.setImageBitmap(imageDrawable);
                }
            }
        });
    }
	//提交数据服务器
public void submitData() {
		
		final Dialog dialog = LoadingDialog.makeDialog(this);
		LoadingDialog.showDialog(this, dialog, "请稍候...");
		threadHelper.dataHander(new ThreadHandler() {
			@Override
			public Object run() {
				Object obj = null;
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Progress values are sent, while initOrderData restores with setRating; the two
				// agree only when each bar's max equals its star count.
				order.setDeliveryspeed(rb_speed.getProgress());
				order.setServiceattitude(rb_attitude.getProgress());
				order.setAveragescore(rb_total.getProgress());
				order.setGoodsquality(rb_service.getProgress());
				// The order is changed before the request, so these scores stay on it even if the
				// submit fails.
				order.setEvaluation(et_evaluation.getText().toString());
				Gson gson = new Gson();
				// The whole order is serialized into one "json" parameter.
				params.add(new BasicNameValuePair("json",gson.toJson(order)));
				try {
					HttpUtil httpUtil=new HttpUtil();
					obj=httpUtil.excute(getApplicationContext(), params, "addSendOrderEvaluation");
				} catch (Exception e) {
					obj = e;
					Log.d("error", e + "");
				}
				return obj;
			}

			@Override
			public void result(Object obj) {
				try {
					dialog.dismiss();
					JSONObject jb = new JSONObject(obj.toString());
					Log.e("AppDebug", "evaluation====" + jb);
					// The state is compared as the string "1"; on success the same order object,
					// now at state 4, goes back to the caller.
					if (jb.getString("state").equals("1")) {
						Intent intent = new Intent();
						order.setState(4);
						intent.putExtra("order", order);
						setResult(WATER_COMMENT_OK, intent);
						finish();
					} else {
						Toast.makeText(Order_CommentActivity.this, "评价失败",
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(Order_CommentActivity.this, "评价失败",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		
	}
}
