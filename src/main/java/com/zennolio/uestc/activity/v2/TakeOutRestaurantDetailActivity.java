/*
 * Shows one restaurant received as a Serializable extra: its thumbnail, its order and delivery
 * time windows, and a collapsible notice, followed by an embedded OrderFragment for that
 * restaurant. The type extra decides whether the time panel is visible and which notice text and
 * title appear. type is also copied, together with the restaurant id, into the fragment's
 * arguments. If the restaurant extra is missing, the views keep their layout defaults and no
 * fragment is added. The thumbnail is fetched through AsyncImageLoader with file caching in the
 * app cache directory.
 */
package com.zennolio.uestc.activity.v2;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolio.uestc.activity.R;
import com.zennolio.uestc.entity.v2.Restaurant;
import com.zennolio.uestc.fragment.OrderFragment;
import com.zennolio.uestc.util.AsyncImageLoader;
import com.zennolio.uestc.util.AsyncImageLoader.ImageCallback;
import com.zennolio.uestc.util.CircleImageView;
import com.zennolio.uestc.util.ImageUtil;

public class TakeOutRestaurantDetailActivity extends BaseActivity implements OnClickListener {
	private CircleImageView goods_image;
	private TextView order_noon_time_txt;
	private TextView order_night_time_txt;
	private TextView order_afternoon_time_txt;
	private TextView delivery_noon_time_txt;
	private TextView delivery_afternoon_time_txt;
	private TextView delivery_night_time_txt;
	private View notic_view;
	private TextView notice_txt;
	private AsyncImageLoader loader;
	private Restaurant restaurant = null;
	private int type=1;//1 外卖
	private View time_view;
	private TextView notice_title_txt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_activity_takeout_restaurout_detail);
		initView();
	}

	private void initView() {
		// Created first because loadImg, called later in this method, depends on it.
		loader = new AsyncImageLoader(getApplicationContext());
		type = getIntent().getIntExtra("extra_restaurant", 1);
		notice_title_txt=(TextView)findViewById(R.id.notice_title_txt);
		TextView tv_title =(TextView)findViewById(R.id.tv_title);
		ImageView iv_back = (ImageView)findViewById(R.id.iv_back);
		tv_title.setText("餐厅详情");
		iv_back.setOnClickListener(this);
		
		time_view =findViewById(R.id.time_view);
		// Only type 1 shows the time panel. Every other value sets GONE, which also gives up its
		// layout space.
		if(type==1)
		time_view.setVisibility(View.VISIBLE);
		else
		time_view.setVisibility(View.GONE);
		
		order_noon_time_txt =(TextView)findViewById(R.id.order_noon_time_txt);
		order_afternoon_time_txt =(TextView)findViewById(R.id.order_afternoon_time_txt);
		order_night_time_txt=(TextView)findViewById(R.id.order_night_time_txt);
		delivery_noon_time_txt=(TextView)findViewById(R.id.delivery_noon_time_txt);
		delivery_afternoon_time_txt=(TextView)findViewById(R.id.delivery_afternoon_time_txt);
		delivery_night_time_txt=(TextView)findViewById(R.id.delivery_night_time_txt);
		
		notic_view=findViewById(R.id.notic_view);
		notic_view.setOnClickListener(this);
		notice_txt=(TextView)findViewById(R.id.notice_txt);
		
		goods_image = (CircleImageView)findViewById(R.id.goods_image);
		// getSerializableExtra returns null when the extra is absent, and the check below then
		// skips all population and the fragment.
		restaurant = (Restaurant) getIntent().getSerializableExtra("restaurant");
		if (restaurant != null) {
			loadImg(ImageUtil.getImageUrl(this, restaurant.getThumbnail()),
					goods_image);
			// Each window is a label plus start and end joined by a dash. A null getter result
			// shows as the text null, because that is how string concatenation renders null.
			order_noon_time_txt.setText("中午"+restaurant.getOrderNoonStartTime()+"——"+restaurant.getOrderNoonEndTime());
			order_afternoon_time_txt.setText("下午"+restaurant.getOrderAfternoonStartTime()+"——"+restaurant.getOrderAfternoonEndTime());
			order_night_time_txt.setText("晚上"+restaurant.getOrderNightStartTime()+"——"+restaurant.getOrderNightEndTime());
			delivery_noon_time_txt.setText("中午"+restaurant.getDeliveryNoonStartTime()+"——"+restaurant.getDeliveryNoonEndTime());
			delivery_afternoon_time_txt.setText("下午"+restaurant.getDeliveryAfternoonStartTime()+"——"+restaurant.getDeliveryAfternoonEndTime());
			delivery_night_time_txt.setText("晚上"+restaurant.getDeliveryNightStartTime()+"——"+restaurant.getDeliveryNightEndTime());
			if(type==1){
				notice_txt.setText(restaurant.getNotice());
				notice_title_txt.setText("点餐须知");
			}else{
				notice_txt.setText(restaurant.getReserveNotice());
				notice_title_txt.setText("预定须知");
			}
			// The fragment gets the restaurant id under extra_merchantids and the mode under
			// extra_restaurant, the same keys the list screens read from their intents.
			OrderFragment orderFragment = new OrderFragment();
			Bundle bundler =new Bundle();
			bundler.putString("extra_merchantids", restaurant.getId());
			bundler.putInt("extra_restaurant", type);
			orderFragment.setArguments(bundler);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, orderFragment)
					.commit();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		// Any visibility other than VISIBLE, including INVISIBLE, switches the notice to VISIBLE.
		case R.id.notic_view:
			// toggle the notice text
			if(notice_txt.getVisibility()==View.VISIBLE)
				notice_txt.setVisibility(View.GONE);
			else
				notice_txt.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Turns on file caching into the app cache directory before every download. The callback sets
	 * the bitmap only when one arrives, so a failed load leaves the view's existing image.
	 */
	public void loadImg(String imagUrl, ImageView image) {
		loader.setCache2File(true);
		loader.setCachedDir(this.getCacheDir().getAbsolutePath());
		loader.downloadImage(imagUrl, true,
				new ImageCallback() {

					@Override
					public void onImageLoaded(Bitmap imageDrawable,
							String imageUrl) {
						if (imageDrawable != null) {
							image.setImageBitmap(imageDrawable);
						}
					}
				});
	}
}
