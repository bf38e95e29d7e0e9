/*
 * Shows one goods item passed in the launching Intent, loads its large image and one page of its
 * evaluations, and lets the user add it to or remove it from a cart held in static fields on
 * WaterApp (shoppingCarMsg, order_sum, price). onCreate fills the views, syncs the counter with
 * any cart entry for this item, then calls refresh, which runs the network request through
 * ThreadHelper and binds MyAdapter when the result comes back. Add and remove clicks change the
 * cart entry, the running count and the BigDecimal total together, so those three must stay in
 * step. onResume and onActivityResult re-read the cart because other screens change it too. Adding
 * also plays a falling-icon animation on an overlay layer attached to the window's decor view.
 */
package com.zennolio.uestc.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennolio.uestc.commons.ThreadHandler;
import com.zennolio.uestc.commons.ThreadHelper;
import com.zennolio.uestc.config.ConfigManager;
import com.zennolio.uestc.entity.BizGoods;
import com.zennolio.uestc.entity.EvaluationVo;
import com.zennolio.uestc.entity.Water_Page;
import com.zennolio.uestc.util.AsyncImageLoader;
import com.zennolio.uestc.util.DESUtil;
import com.zennolio.uestc.util.HttpUtil;
import com.zennolio.uestc.util.SimpleFooter;
import com.zennolio.uestc.util.SimpleHeader;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class WaterDetailActivity extends Activity implements View.OnClickListener {
	private TextView shopping_car;
	/**
	 * Static, so it holds the total view of whichever instance most recently ran onCreate.
	 */
	private static TextView count_price;
	/**
	 * PAY_WATER is the request code for the pay list; DETAIL_PAY_REQUEST is used as the result
	 * code sent back when leaving this screen, and is the value onActivityResult matches.
	 */
	private static final int PAY_WATER=20;
	private static final int DETAIL_PAY_REQUEST=21;
	private static final int WATER_DETAIL_REQUEST=21;
	private Button bt_order_submit;
	private RelativeLayout layout_order_checkout;
	private TextView order_number;
	private ImageView iv_order_del;
	private ImageView iv_order_add;
	private ImageView iv_back;
	private ImageView buyImg;// 购物车动画显示的图
	private ViewGroup anim_mask_layout;// 动画层
	private BizGoods bizGoods;
	private TextView weatermoney;
	private TextView definite;
	private ImageView imglog;
	private AsyncImageLoader loader;
	private String id;
	private TextView type;
	private TextView weatername;
	private List<EvaluationVo> evalutionBusinessList;
	private ListView evalutionListView;
	private TextView empty;
	/**
	 * Only refresh assigns this, and it always sets 1.
	 */
	private int page;
	/**
	 * The Handler is created while the activity is constructed, so it is bound to that thread's
	 * looper.
	 */
	private ThreadHelper threadHelper = new ThreadHelper(new Handler());
	private MyAdapter adapter;
	/**
	 * The adapter uses this to parse and reformat evaluation times; parse(String) reads from the
	 * start and ignores trailing text, so any time-of-day part is dropped from the display.
	 */
	SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.waterdetail);
		
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		
		// The extra must be present; a missing one leaves bizGoods null and the next line throws.
		bizGoods=(BizGoods)  getIntent().getSerializableExtra("bizGoods");
		
		// String form of the id, sent later as the id field of the evaluation page request.
		id=""+bizGoods.getId();
		
		loader = new AsyncImageLoader(getApplicationContext());
		imglog=(ImageView) findViewById(R.id.imglog);
		type=(TextView) findViewById(R.id.type);
		weatermoney=(TextView) findViewById(R.id.weatermoney);
		definite=(TextView) findViewById(R.id.definite);
		weatername=(TextView) findViewById(R.id.weatername);
		evalutionBusinessList = new ArrayList<EvaluationVo>();
		evalutionListView = (ListView) findViewById(R.id.evaluation);
		empty = (TextView) findViewById(R.id.empty);
		evalutionListView.setEmptyView(empty);
		
		SimpleHeader head = new SimpleHeader(this);
		head.setTextColor(App.title_orange);
		head.setCircleColor(App.title_orange);
		SimpleFooter footer = new SimpleFooter(this);
		footer.setCircleColor(App.title_orange);
		
		weatername.setText("名称 ： "+bizGoods.getGoodsname());
		weatermoney.setText("￥ "+bizGoods.getPrice().toString());
		type.setText("类型 ： "+bizGoods.getSysConfigInfo().getParentname());
		definite.setText(bizGoods.getDescription());
		// The image URL is the configured web host followed by the item's relative big-thumbnail
		// path.
		String path=ConfigManager.getInstance().getConfig().getWebHost()+bizGoods.getBigthumbnail();
		loadImg(path,imglog);

		layout_order_checkout = (RelativeLayout) findViewById(R.id.layout_order_checkout);
		
		shopping_car=(TextView) findViewById(R.id.shopping_car);
		count_price = (TextView) findViewById(R.id.tv_order_total);
		bt_order_submit = (Button) findViewById(R.id.bt_order_submit);
		bt_order_submit.setText("结算");
		bt_order_submit.setOnClickListener(this);
		// Runs before any click so the checkout button reflects a cart count carried over from
		// earlier screens.
		setSubmitVis();

		order_number = (TextView) findViewById(R.id.order_number);
		iv_order_del = (ImageView) findViewById(R.id.iv_order_del);
		iv_order_add = (ImageView) findViewById(R.id.addImg);
		iv_order_del.setOnClickListener(this);
		iv_order_add.setOnClickListener(this);
		// When openclosestate is 0, the add icon is swapped and made unclickable; this must come
		// after setOnClickListener, which would otherwise make the view clickable again.
		if(bizGoods.getOpenclosestate().intValue()==0){
			iv_order_add.setImageResource(R.drawable.jia_onuse);
			iv_order_add.setClickable(false);
		}
		
		// Cart entries are matched by integer id value; the count and minus icon are shown only
		// when the matching entry's count is above zero.
		for(BizGoods fm:WaterApp.shoppingCarMsg){
			if(bizGoods.getId().intValue()==fm.getId().intValue()){
				if(fm.getGoodsnum().intValue()>0){
					order_number.setVisibility(View.VISIBLE);
					iv_order_del.setVisibility(View.VISIBLE);
					order_number.setText(fm.getGoodsnum()+"");
				}else{
					order_number.setVisibility(View.INVISIBLE);
					iv_order_del.setVisibility(View.INVISIBLE);
					order_number.setText("0");
				}
			}
		}
		initOrderStatus();
		refresh();
	}
	
	/**
	 * Measures every row with an unspecified size spec and sets the list's height to the sum plus
	 * the dividers, so the list can show all rows at full length without scrolling itself.
	 * Example: three rows of 100px and a 2px divider give 300 + 2×2 = 304px.
	 */
	public void setListViewHeight(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {
			int totalHeight = 0; // 统计所有子项的总高度
			int len = listAdapter.getCount();
			for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
				View listItem = listAdapter.getView(i, null, listView);
				// 计算子项View的宽高
				listItem.measure(0, 0);
				// 统计所有子项的总高度
				totalHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			// listView.getDividerHeight()获取子项间分隔符占用的高度
			// params.height最后得到整个ListView完整显示需要的高度
			listView.setLayoutParams(params);
		}
	}
	
	/**
	 * 加载图片回调
	 * 
	 * @param url
	 * @param image 
	 */
	public void loadImg(final String url,final ImageView image){
		// File caching under the app cache directory is switched on before each download.
		loader.setCache2File(true);
		loader.setCachedDir(getCacheDir().getAbsolutePath());
		
		loader.downloadImage(url, true,new AsyncImageLoader.ImageCallback() {
			
			@Override
			public void onImageLoaded(Bitmap bitmap, String imageUrl) {
			 // A null bitmap leaves whatever image the view already had.
			 if (bitmap != null) {
		           image.setImageBitmap(bitmap);
			}
		}
			});
	}
	/**
	 * Fetches the item's evaluations. run() does the HTTP call and returns either the response or
	 * the caught exception; result() gets that object back and tells the two apart.
	 */
	private void refresh(){
		threadHelper.dataHander(new ThreadHandler() {
			@Override
			public Object run() {
				List<NameValuePair> params = new ArrayList<>();
				// Each call asks for page 1 with a limit of 10, so only that first page is
				// requested.
				page = 1;
				Water_Page newPage = new Water_Page();
				newPage.setLimit(10);
				newPage.setPage(page);
				newPage.setId(id);
				Gson gson = new Gson();
				Object object = null;
				// The whole request travels as one form parameter named "json" holding the
				// serialized Water_Page.
				params.add(new BasicNameValuePair("json", gson.toJson(newPage)));
				try {
					HttpUtil http = new HttpUtil();
					object = http.excute(getApplicationContext(), params, "water/selectGoodsWaterEvaluationByPage");
				} catch (Exception e) {
					object = e;
					Log.d("error", object + "");
				}

				return object;
			}

			@Override
			public void result(Object result) {
				String decryptData = null;
				try {
					// Parsing runs before the exception check; an Exception result's text is not
					// JSON, so JSONObject throws, the error is caught, and decryptData stays null.
					JSONObject jsonObject = new JSONObject(result.toString());
					// The response's "data" field holds DES-encrypted text that decrypts to a JSON
					// array of evaluations.
					decryptData = DESUtil.decrypt(jsonObject.getString("data"));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				if (!(result instanceof Exception)) {
					if(decryptData != null) {
						try {
							Gson gson = new Gson();
							// Replaces the list field itself; MyAdapter reads the field on every
							// call, so it sees the new list.
							evalutionBusinessList = gson.fromJson(decryptData, new TypeToken<List<EvaluationVo>>() {
							}.getType());
							Log.e("data", "news===" + evalutionBusinessList.toString());
							
							adapter = new MyAdapter();
							evalutionListView.setAdapter(adapter);
							// Must follow setAdapter, because setListViewHeight measures rows
							// through the list's current adapter and does nothing when there is
							// none.
							setListViewHeight(evalutionListView);
						} catch (Exception e) {
							e.printStackTrace();
							Log.e("detail", "error===" + e);
						}
					}
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			Intent intent = new Intent() ;  
			// Returns DETAIL_PAY_REQUEST as the result code so the calling screen can re-sync its
			// cart display.
			setResult(DETAIL_PAY_REQUEST, intent);
			finish();
			break;
		case R.id.bt_order_submit:
			// 结算
			Intent pay_intent = new Intent(
					this,
					WaterPayLiat.class);
			// Opens the pay list screen, then finishes this screen.
			startActivityForResult(pay_intent, PAY_WATER);
			finish();
			break;
		case R.id.addImg:
			// 增加
			iv_order_del.setVisibility(View.VISIBLE);
			order_number.setVisibility(View.VISIBLE);
			layout_order_checkout.setVisibility(View.VISIBLE);
			// The count, the total and the cart entry change together. Example: price 3.50 and
			// total 7.00 give a new total of 10.50.
			WaterApp.order_sum++;
			WaterApp.price = bizGoods.getPrice().add(WaterApp.price);
			count_price.setText("￥" + WaterApp.price);
			
			// A fresh copy with goodsnum 1. It is added only when no cart entry has the same id;
			// otherwise the existing entry's count goes up by one and this copy is dropped.
			BizGoods menu=new BizGoods();
			menu.setDescription(bizGoods.getDescription());
			menu.setGoodsname(bizGoods.getGoodsname());
			menu.setCategoryname(bizGoods.getCategoryname());
			menu.setPrice(bizGoods.getPrice());
			menu.setId(bizGoods.getId());
			menu.setGoodsnum(1);
			menu.setSysConfigInfo(bizGoods.getSysConfigInfo());
			menu.setThumbnail(bizGoods.getThumbnail());
			menu.setOpenclosestate(bizGoods.getOpenclosestate());
			
			// An empty cart takes the copy directly, skipping the search.
			if(WaterApp.shoppingCarMsg.size()==0){
				WaterApp.shoppingCarMsg.add(menu);
				order_number.setText(menu.getGoodsnum() + "");
			}else if(WaterApp.shoppingCarMsg.size()>0){
				boolean isExait=false;
				for(BizGoods fm:WaterApp.shoppingCarMsg){
					if(menu.getId().intValue()==fm.getId().intValue()){
						isExait=true;
					}
				}
				if(isExait){
					for(BizGoods fm:WaterApp.shoppingCarMsg){
						if(menu.getId().intValue()==fm.getId().intValue()){
							fm.setGoodsnum(fm.getGoodsnum()+1);
							order_number.setText((fm.getGoodsnum() + ""));
							break;
						}
					}
				}else{
					WaterApp.shoppingCarMsg.add(menu);
					order_number.setText(menu.getGoodsnum() + "");
				}
			}
			setSubmitVis();
			// The animation starts from the clicked add icon's position in the window.
			int[] start_location = new int[2]; // 一个整型数组，用来存储按钮的在屏幕的X、Y坐标,这是一个标准数组元素就两个，就是X跟Y
			v.getLocationInWindow(start_location); // 这是获取购买按钮的在屏幕的X、Y坐标（这也是动画开始的坐标）
			buyImg = new ImageView(this); // buyImg是动画的图片（R.drawable.anim_jia）
			buyImg.setImageResource(R.drawable.anim_jia);// 设置buyImg的图片
			setAnim(buyImg, start_location); // 开始执行动画
			// Clearing the field does not stop the animation, because setAnim's listener holds its
			// own reference to the image.
			buyImg = null;
			break;
		case R.id.iv_order_del:
			// 减少
			for (int i = 0; i < WaterApp.shoppingCarMsg.size(); i++) {
				BizGoods fm = WaterApp.shoppingCarMsg.get(i);
				if(bizGoods.getId().intValue()==fm.getId().intValue()){
					fm.setGoodsnum(fm.getGoodsnum()-1);
					order_number.setText(fm.getGoodsnum() + "");
					if(fm.getGoodsnum().intValue()==0){
						order_number.setVisibility(View.INVISIBLE);
						iv_order_del.setVisibility(View.INVISIBLE);
						WaterApp.shoppingCarMsg.remove(fm);
						i--;
					}
				}
			}
			// Example: total 10.50 minus price 3.50 gives 7.00.
			WaterApp.order_sum--;
			WaterApp.price = WaterApp.price.subtract(bizGoods.getPrice());
			count_price.setText("￥" + WaterApp.price);
			setSubmitVis();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-syncs on every return to this screen, because other screens can change the shared
		// cart.
		updateOrderData();
	}

	public void updateOrderData() {
		// The total text is overwritten only when it is non-zero; at zero the view keeps whatever
		// it showed before.
		if (WaterApp.price.compareTo(new BigDecimal(0)) != 0) {
			count_price.setText("￥" + WaterApp.price);
		}
		initOrderStatus();
	}

	/**
	 * Shows or hides the count and minus icon from the cart entry that matches this item; with no
	 * matching entry the views are left as they are.
	 */
	private void initOrderStatus() {
		for(BizGoods fm:WaterApp.shoppingCarMsg){
			if(bizGoods.getId().intValue()==fm.getId().intValue()){
				if(fm.getGoodsnum().intValue()>0){
					order_number.setVisibility(View.VISIBLE);
					iv_order_del.setVisibility(View.VISIBLE);
					order_number.setText(fm.getGoodsnum()+"");
				}else{
					order_number.setVisibility(View.INVISIBLE);
					iv_order_del.setVisibility(View.INVISIBLE);
					order_number.setText("0");
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Switches on the result code rather than the request code, so any child screen that
		// returns 21 triggers this refresh.
		switch (resultCode) {
		case DETAIL_PAY_REQUEST:
			count_price.setText("￥"+WaterApp.price);
			setSubmitVis();
			// Resets to hidden and zero first, then shows the count again only if a matching entry
			// still has a positive count; a removed entry leaves the views hidden.
			order_number.setVisibility(View.INVISIBLE);
			iv_order_del.setVisibility(View.INVISIBLE);
			order_number.setText("0");
			for(BizGoods fm:WaterApp.shoppingCarMsg){
				if(bizGoods.getId().intValue()==fm.getId().intValue()){
					if(fm.getGoodsnum().intValue()>0){
						order_number.setVisibility(View.VISIBLE);
						iv_order_del.setVisibility(View.VISIBLE);
						order_number.setText(fm.getGoodsnum()+"");
					}
				}
			}
			break;

		default:
			break;
		}
	}

	private void setSubmitVis() {
		// A count of zero or less greys out the checkout button and makes it unclickable.
		if (WaterApp.order_sum <= 0) {
			bt_order_submit.setClickable(false);
			bt_order_submit.setBackgroundResource(R.drawable.new_order_submit_un);
		} else {
			bt_order_submit.setClickable(true);
			bt_order_submit.setBackgroundResource(R.drawable.new_order_submit);
		}
	}
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Only the first key-down of a held back key is handled, and it returns the same
			// result code as the back icon.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				Intent intent = new Intent() ;  
				setResult(DETAIL_PAY_REQUEST, intent);
				finish();  
				return true;
	        }  else {
	        	return super.onKeyDown(keyCode, event);
	        }
		}
	// 设置回调，即开始掉落的商品动画
	private void setAnim(final View v, int[] start_location) {
		// Each call creates a new overlay layer on the decor view and places the image in it using
		// margins.
		anim_mask_layout = null;
		anim_mask_layout = createAnimLayout();
		anim_mask_layout.addView(v);// 把动画图片添加到动画层
		View view = addViewToAnimLayout(anim_mask_layout, v, start_location);
		int[] end_location = new int[2];// 这是用来存储动画结束位置的X、Y坐标
		// The target is the cart icon's position in the window.
		shopping_car.getLocationInWindow(end_location);// shopping_car是购物车的控件

		// 计算位移
		int endX = 0 - start_location[0] + 140;// 动画位移的X坐标
		// Vertical travel is the gap between button and cart icon. Example: start y 900 and cart y
		// 1700 give 800px downward.
		int endY = end_location[1] - start_location[1];// 动画位移的y坐标
		// X moves linearly while Y accelerates. Because AnimationSet(false) does not share an
		// interpolator, each keeps its own, which makes the path a curved drop.
		TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());// 表示加速器变化
		translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		AnimationSet set = new AnimationSet(false);

		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		// On an AnimationSet, setDuration applies to every child, so both moves last 500 ms.
		set.setDuration(500);// 动画的执行时间
		view.startAnimation(set);
		// 动画监听事件
		set.setAnimationListener(new Animation.AnimationListener() {
			// 动画的开始
			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The image is hidden once the drop ends.
				v.setVisibility(View.GONE);

			}
		});

	}

	// 创建动画层
	private ViewGroup createAnimLayout() {
		// The decor view is used as the root so the overlay spans the whole window, including
		// areas outside the content layout.
		ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * The margins take the raw window coordinates from getLocationInWindow, and the same view is
	 * returned for animating.
	 */
	private View addViewToAnimLayout(final ViewGroup vg, final View view, int[] location) {
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}
	/**
	 * Reads evalutionBusinessList directly, so it reflects whatever list refresh last assigned.
	 */
	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return evalutionBusinessList.size();
		}

		@Override
		public Object getItem(int position) {
			return evalutionBusinessList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// New rows inflate the layout and cache their child views in a ViewHolder tag;
			// recycled rows reuse that holder.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(WaterDetailActivity.this).inflate(R.layout.weater_comment_item, null);
				viewHolder.userName = (TextView) convertView.findViewById(R.id.water_comm_username);
				viewHolder.evaluationTime = (TextView) convertView.findViewById(R.id.weater_comment_time);
				viewHolder.averageScore = (RatingBar) convertView.findViewById(R.id.rb_speed);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			EvaluationVo vo = (EvaluationVo) getItem(position);
			if (null != vo) {
				viewHolder.userName.setText(vo.getUserName() != null ? vo.getUserName() : "");
				try {
					// Parsing and then formatting normalizes the time to yyyy-MM-dd. On
					// ParseException, a recycled row keeps the time text from its earlier item.
					viewHolder.evaluationTime.setText(sf.format(sf.parse(vo.getEvaluationTime())));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// The score is truncated to an int and set as RatingBar progress, so its meaning
				// depends on the bar's max and step set in the layout.
				viewHolder.averageScore.setProgress(vo.getAverageScore().intValue());
			}
			return convertView;
		}

		class ViewHolder {
			TextView userName;
			TextView evaluationTime;
			RatingBar averageScore;
		}
	}
}
