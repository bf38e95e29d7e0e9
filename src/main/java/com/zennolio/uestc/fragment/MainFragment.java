/*
 * Builds a home screen with an auto-scrolling banner, a row of dots that tracks the banner page,
 * and five featured dish slots. onCreateView binds the views, reads the user from DBManager and
 * starts two independent request chains: initSchoolPic followed by initAction, which fill the
 * banner, and initGoods, which fills the dish slots. Each request is a ThreadHandler: run calls
 * HttpUtil, and result parses the reply's "data" field, decrypts it with DESUtil and, for lists,
 * turns it into entities with Gson. imageIdList is shared along the banner chain and must be
 * created by initSchoolPic's result before initAction appends to it. Taps on banner pages and dish
 * slots open detail activities.
 */
package com.zennolio.uestc.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennolio.uestc.activity.ActivityDetial;
import com.zennolio.uestc.activity.New_MainActivity;
import com.zennolio.uestc.activity.NewsInfoActivity;
import com.zennolio.uestc.activity.OrderDetailActivity;
import com.zennolio.uestc.activity.R;
import com.zennolio.uestc.adapter.RecyclingPagerAdapter;
import com.zennolio.uestc.commons.ThreadHandler;
import com.zennolio.uestc.commons.ThreadHelper;
import com.zennolio.uestc.config.ConfigManager;
import com.zennolio.uestc.db.DBManager;
import com.zennolio.uestc.entity.BizAction;
import com.zennolio.uestc.entity.BizGoods;
import com.zennolio.uestc.entity.New_News;
import com.zennolio.uestc.entity.New_User;
import com.zennolio.uestc.util.AsyncImageLoader;
import com.zennolio.uestc.util.CircleImageView;
import com.zennolio.uestc.util.DESUtil;
import com.zennolio.uestc.util.HttpUtil;
import com.zennolio.uestc.util.ListUtils;
import com.zennolio.uestc.widget.AutoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The lint suppression covers the constructor that takes the activity. The framework recreates
 * fragments through the empty constructor, so onCreateView sets mainActivity again from the host.
 */
@SuppressLint("ValidFragment")
public class MainFragment extends Fragment {

	private TextView dishes_more;
	/**
	 * new Handler() binds to the looper of the thread that constructs the fragment, and
	 * ThreadHelper is given that handler.
	 */
	private ThreadHelper threadHelper = new ThreadHelper(new Handler());
	/**
	 * The five image, name, price and layout fields form five slots; slot n shows element n-1 of
	 * the dish list in initgoodsView.
	 */
	private CircleImageView goodsImage1, goodsImage2, goodsImage3, goodsImage4,
			goodsImage5;
	private TextView goodsName1, goodsName2, goodsName3, goodsName4, goodsName5;
	private TextView goodsPrice1, goodsPrice2, goodsPrice3, goodsPrice4, goodsPrice5;
	private RelativeLayout layout1;
	private LinearLayout layout2, layout3, layout4, layout5;
	AsyncImageLoader loader;
 private New_MainActivity mainActivity;
	public MainFragment() {
		super();
	}

	/**
	 * The dishes_more click needs mainActivity; onCreateView also takes it from the host, for an
	 * instance made through the no-arg constructor.
	 */
	public MainFragment(New_MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.new_home2, container, false);
		// Replaces whatever the constructor stored, so the tab switch also works for an instance
		// made through the empty constructor.
		mainActivity = (New_MainActivity) getActivity();
		loader = new AsyncImageLoader(getActivity().getApplicationContext());
		context = getActivity().getApplicationContext();
		viewPager = (AutoScrollViewPager) view.findViewById(R.id.view_pager);
		mDotLayout = (LinearLayout) view.findViewById(R.id.dot_layout);
		// The user must be read before initSchoolPic, whose request sends user.getSchool(). If
		// queryUser gives null, getSchool throws inside run's try, run returns null, and result
		// falls through to initAction, so the banner shows only the actions.
		dbManager = new DBManager(getActivity());
		user = dbManager.queryUser();
		initSchoolPic();
		dishes_more = (TextView) view.findViewById(R.id.dishes_more);
		dishes_more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switches the host activity to tab index 1.
				mainActivity.updateTabSelection(1);
			}
		});
		layout1 = (RelativeLayout) view.findViewById(R.id.layout1);
		layout2 = (LinearLayout) view.findViewById(R.id.layout2);
		layout3 = (LinearLayout) view.findViewById(R.id.layout3);
		layout4 = (LinearLayout) view.findViewById(R.id.layout4);
		layout5 = (LinearLayout) view.findViewById(R.id.layout5);
		goodsName1 = (TextView) view.findViewById(R.id.textView1);
		// Names use the odd-numbered text views and prices the even-numbered ones, except slot 2's
		// price, which uses textTitleView4.
		goodsName2 = (TextView) view.findViewById(R.id.textView3);
		goodsName3 = (TextView) view.findViewById(R.id.textView5);
		goodsName4 = (TextView) view.findViewById(R.id.textView7);
		goodsName5 = (TextView) view.findViewById(R.id.textView9);

		goodsPrice1 = (TextView) view.findViewById(R.id.textView2);
		goodsPrice2 = (TextView) view.findViewById(R.id.textTitleView4);
		goodsPrice3 = (TextView) view.findViewById(R.id.textView6);
		goodsPrice4 = (TextView) view.findViewById(R.id.textView8);
		goodsPrice5 = (TextView) view.findViewById(R.id.textView10);

		goodsImage1 = (CircleImageView) view.findViewById(R.id.goodsImage1);
		goodsImage2 = (CircleImageView) view.findViewById(R.id.goodsImage2);
		goodsImage3 = (CircleImageView) view.findViewById(R.id.goodsImage3);
		goodsImage4 = (CircleImageView) view.findViewById(R.id.goodsImage4);
		goodsImage5 = (CircleImageView) view.findViewById(R.id.goodsImage5);

		
		// Runs alongside the banner chain; the two chains share no state.
		initGoods();
		return view;

	}

	/**
	 * First step of the banner chain: fetches the school picture URL for the user's school, then
	 * always hands over to initAction from its result callback.
	 */
	public void initSchoolPic() {

		// UI 线程
		ThreadHandler postHandler = new ThreadHandler() {
			@Override
			// 线程池
			public Object run() {

				Object result = null;
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// The school id is sent as a string through concatenation with an empty
					// string.
					params.add(new BasicNameValuePair("schoolId", ""
							+ user.getSchool()));
					HttpUtil httpUtil = new HttpUtil();
					result = httpUtil.excute(getActivity(), params,
							"index/getSchoolPicByUserSchoolId");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			public void result(Object result) {
				// UI 线程，耗时操作之后
				// The actions follow the school picture, or come alone when there is none.
				imageIdList = new ArrayList<BizAction>();
				try {
					// A null result from run() makes toString throw here. The outer catch then
					// drops it silently and only the actions are shown.
					JSONObject root = new JSONObject(result.toString());
					String data = root.getString("data");
					String schoolPicUrl = DESUtil.decrypt(data);
						try {
							// The decrypted text is skipped both when it is null and when it is
							// the four-letter text "null".
							if (schoolPicUrl != null
									&& !"null".equals(schoolPicUrl)) {
								BizAction vo = new BizAction();
								// Type 5 marks the school picture; ImagePagerAdapter.getView
								// attaches no click listener to pages of this type.
								vo.setType(5);
								vo.setImageurl(schoolPicUrl);
								// The school picture goes first; initAction adds the actions
								// after it.
								imageIdList.add(vo);
							} 							
						} catch (Exception e) {
							Log.d("jl ------------- ", e+"");
						}
				} catch (Exception e) {
				}
				// Called after both catch blocks, so the actions load even when the school picture
				// request fails. Because this call comes only from here, imageIdList has always
				// been created before initAction's result appends to it.
				initAction();

			}
		};
		// 执行异步操作
		threadHelper.dataHander(postHandler);
	}

	/**
	 * Second step of the banner chain: fetches the action list, appends it to imageIdList, then
	 * installs the adapter, page listener, auto-scroll and dots.
	 */
	public void initAction() {
		
		ThreadHandler postHandler = new ThreadHandler() {
			@Override
			// 线程池
			public Object run() {

				Object result = null;
				try {
					HttpUtil httpUtil = new HttpUtil();
					// This request sends no parameters.
					result = httpUtil.excute(getActivity(), null,
							"index/getActionList");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}
			 
			@Override
			public void result(Object result) {
				// UI 线程，耗时操作之后
				try {
					JSONObject root = new JSONObject(result.toString());
					String data = root.getString("data");
					String str = DESUtil.decrypt(data);
					try {
						Gson gson = new Gson();
						List<BizAction> actions = gson.fromJson(str,
								new TypeToken<List<BizAction>>() {
								}.getType());
						// If Gson yields null, addAll throws and the inner catch logs it, so no
						// adapter is installed and even the school picture is not shown.
						imageIdList.addAll(actions);
						// The adapter receives the same list object, so it sees every entry added
						// up to this point.
						viewPager.setAdapter(new ImagePagerAdapter(context,
								imageIdList).setInfiniteLoop(true));
						viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

						// Pages advance every 3000 ms.
						viewPager.setInterval(3000);
						viewPager.startAutoScroll();
						// Starting far from zero lets the user swipe backwards. With 4 entries the
						// pager starts at 400, and 400 % 4 = 0, so the first page shown is entry
						// 0, the school picture when there is one.
						viewPager.setCurrentItem(imageIdList.size() * 100);
						// Dots are added only after the pager is set up, one per entry of
						// imageIdList.
						initDots();
					} catch (Exception e) {
						Log.d("jl ------------- ", e+"");
					}

				} catch (Exception e) {
				}

			}
		};
		// 执行异步操作
		threadHelper.dataHander(postHandler);
	}

	/* @04 初始化小圆点 */
	private void initDots() {
		// Dots are added in list order, so dot i matches the entry i that onPageSelected computes.
		for (int i = 0; i < imageIdList.size(); i++) {
			View view = new View(getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(8, 8);
			// The 8 by 8 size passed to the constructor is replaced here, so each dot is 15 by 15
			// pixels.
			params.width = 15;
			params.height = 15;
			// Only dots after the first get a left margin, which leaves gaps between the dots but
			// none before the first.
			if (i != 0)
				params.leftMargin = 8;
			view.setLayoutParams(params);
			view.setBackgroundResource(R.drawable.selector_dot);
			mDotLayout.addView(view);
		}
	}

	/* @05 自定义页面更改监听器 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Maps the pager's virtual position back to a list index; for example, position 401
			// with 4 entries gives 1, so only dot 1 is enabled.
			int currentPage = position % ListUtils.getSize(imageIdList);
			for (int i = 0; i < mDotLayout.getChildCount(); i++) {
				View childAt = mDotLayout.getChildAt(i);
				childAt.setEnabled(i == currentPage);
			}
		}
	}

	private AutoScrollViewPager viewPager;
	private LinearLayout mDotLayout;
	private Context context;
	private List<BizAction> imageIdList;
	private New_User user;
	private DBManager dbManager;
	/**
	 * Request code passed with every dish tap in initgoodsView.
	 */
	private static final int ORDER_DETAILS_REQUEST = 0x12;
	/* @ 广告栏适配器 */
	public class ImagePagerAdapter extends RecyclingPagerAdapter {
		private Context context;
		private List<BizAction> imageIdList;
		private int size;
		private boolean isInfiniteLoop;

		public ImagePagerAdapter(Context context, List<BizAction> imageIdList) {
			this.context = context;
			this.imageIdList = imageIdList;
			// size is fixed at construction; getPosition wraps by this value, not by the list's
			// current length.
			this.size = ListUtils.getSize(imageIdList);
			isInfiniteLoop = false;
		}

		/**
		 * With no entries the count is 0, so the pager has no pages. In infinite mode with 3
		 * entries it is Integer.MAX_VALUE; otherwise it is the list size.
		 */
		@Override
		public int getCount() {
			// Infinite loop
			return size == 0 ? 0
					: isInfiniteLoop ? Integer.MAX_VALUE : ListUtils
							.getSize(imageIdList);
		}

		/**
		 * get really position
		 * 
		 * @param position
		 * @return
		 */
		private int getPosition(int position) {
			// Example: in infinite mode with size 3, position 7 maps to entry 1.
			return isInfiniteLoop ? position % size : position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup container) {
			// The recycled view argument is ignored; each call builds a new ImageView.
			final BizAction vo = imageIdList.get(getPosition(position));
			ImageView imageView = new ImageView(context);

			// The placeholder stays visible until loadImg's callback delivers a bitmap, and it
			// remains if none arrives.
			imageView.setImageResource(R.drawable.def_bann);
			
				if (vo.getType() != 5) {
			        imageView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							// 测试点击动画图片后的反应
							Log.e("banner", "position " + position);
							Log.e("banner",
									"getPosition(position) "
											+ getPosition(position));
							// Type 1 opens NewsInfoActivity with the action's text fields as
							// extras. Every other clickable type passes the whole BizAction to
							// ActivityDetial under the key "bizAction".
							if (vo.getType() == 1) {
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putString("title", vo.getTitle());
								bundle.putString("content", vo.getContent());
								bundle.putString("createTime",
										vo.getCreatetimesrc());
								bundle.putString("creator", vo.getCreatename());
								intent.putExtras(bundle);
								intent.setClass(getActivity(),
										NewsInfoActivity.class);
								startActivity(intent);
							} else {
								Intent intent = new Intent(getActivity(),
										ActivityDetial.class);
								intent.putExtra("bizAction", vo);
								startActivity(intent);
							}
						}
					});
				}

		
			// The full image URL is the configured web host followed by the entry's relative image
			// path.
			String path = ConfigManager.getInstance().getConfig().getWebHost()
					+ vo.getImageurl();
			loadImg(path, imageView);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			return imageView;
		}

		/**
		 * @return the isInfiniteLoop
		 */
		public boolean isInfiniteLoop() {
			return isInfiniteLoop;
		}

		/**
		 * @param isInfiniteLoop
		 *            the isInfiniteLoop to set
		 */
		public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
			this.isInfiniteLoop = isInfiniteLoop;
			return this;
		}
	}

	
	
	/**
	 * Holds the parsed dish list from initGoods; initgoodsView reads its entries by index.
	 */
	private ArrayList<BizGoods> goodsList;

	/**
	 * Fetches the featured dishes and fills the five slots. A failure at any point, including in
	 * initgoodsView, is caught here without any message.
	 */
	public void initGoods() {
		// UI 线程
		ThreadHandler postHandler = new ThreadHandler() {
			@Override
			// 线程池
			public Object run() {

				Object result = null;
				try {
					HttpUtil httpUtil = new HttpUtil();
					result = httpUtil.excute(getActivity(), null,
							"index/indexDishes");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			public void result(Object result) {
				// UI 线程，耗时操作之后
				try {

					JSONObject root = new JSONObject(result.toString());
					String data = root.getString("data");
					String str = DESUtil.decrypt(data);
					Gson gson = new Gson();
					goodsList = gson.fromJson(str,
							new TypeToken<List<BizGoods>>() {
							}.getType());
					// Any exception from initgoodsView lands in the empty catch below. With only 3
					// dishes, for example, list.get(3) throws after slots 1 to 3 have their names
					// and prices, so slot 3's image, which is loaded later, never appears.
					initgoodsView(goodsList);
				} catch (Exception e) {
				}

			}
		};
		// 执行异步操作
		threadHelper.dataHander(postHandler);
	}


	/**
	 * Needs at least five entries. Each slot sets its name, a price shown as "￥ price/份", an image
	 * from web host plus thumbnail, and a tap that opens OrderDetailActivity with that dish under
	 * the key "bizGoods".
	 */
	public void initgoodsView(final ArrayList<BizGoods> list) {
		goodsName1.setText(list.get(0).getGoodsname());
		goodsPrice1.setText("￥ " + list.get(0).getPrice() + "/份");
		String path = ConfigManager.getInstance().getConfig().getWebHost()
				+ list.get(0).getThumbnail();
		loadImg(path, goodsImage1);
		layout1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						OrderDetailActivity.class);
				intent.putExtra("bizGoods", list.get(0));
				MainFragment.this
						.startActivityForResult(intent, ORDER_DETAILS_REQUEST);
				
			}
		});
		
		goodsName2.setText(list.get(1).getGoodsname());
		goodsPrice2.setText("￥ " + list.get(1).getPrice() + "/份");
		String path2 = ConfigManager.getInstance().getConfig().getWebHost()
				+ list.get(1).getThumbnail();
		loadImg(path2, goodsImage2);
		layout2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						OrderDetailActivity.class);
				intent.putExtra("bizGoods", list.get(1));
				MainFragment.this
						.startActivityForResult(intent, ORDER_DETAILS_REQUEST);
				
			}
		});

		goodsName3.setText(list.get(2).getGoodsname());
		goodsPrice3.setText("￥ " + list.get(2).getPrice() + "/份");
		layout3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						OrderDetailActivity.class);
				intent.putExtra("bizGoods", list.get(2));
				MainFragment.this
						.startActivityForResult(intent, ORDER_DETAILS_REQUEST);
				
			}
		});

		goodsName4.setText(list.get(3).getGoodsname());
		goodsPrice4.setText("￥ " + list.get(3).getPrice() + "/份");
		String path4 = ConfigManager.getInstance().getConfig().getWebHost()
				+ list.get(3).getThumbnail();
		loadImg(path4, goodsImage4);
		layout4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						OrderDetailActivity.class);
				intent.putExtra("bizGoods", list.get(3));
				MainFragment.this
						.startActivityForResult(intent, ORDER_DETAILS_REQUEST);
				
			}
		});
		
		goodsName5.setText(list.get(4).getGoodsname());
		// Slot 3's image is loaded here, between slot 5's name and price, not with the rest of
		// slot 3.
		String path3 = ConfigManager.getInstance().getConfig().getWebHost()
				+ list.get(2).getThumbnail();
		loadImg(path3, goodsImage3);
		goodsPrice5.setText("￥ " + list.get(4).getPrice() + "/份");
		String path5 = ConfigManager.getInstance().getConfig().getWebHost()
				+ list.get(4).getThumbnail();
		loadImg(path5, goodsImage5);
		layout5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						OrderDetailActivity.class);
				intent.putExtra("bizGoods", list.get(4));
				MainFragment.this
						.startActivityForResult(intent, ORDER_DETAILS_REQUEST);
				
			}
		});
	}

	/**
	 * Sets the list view's height so that every row is shown. Each row is measured with a zero
	 * spec, which is the unspecified mode, then the divider height times the row count minus one
	 * is added. For example, 3 rows of 40 pixels with a 2-pixel divider give 120 + 4 = 124.
	 */
	public void setListViewHeight(ListView listView) {
		// 获取listview的adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// 计算子项View 的宽高
			listItem.measure(0, 0);
			// 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	/**
	 * Writes the loader's file cache settings before every download; the fragment must be
	 * attached, since the cache directory comes from getActivity().
	 */
	public void loadImg(final String url, final ImageView image) {
		loader.setCache2File(true);
		loader.setCachedDir(getActivity().getCacheDir().getAbsolutePath());

		loader.downloadImage(url, true,
				new AsyncImageLoader.ImageCallback() {

					@Override
					public void onImageLoaded(Bitmap bitmap, String imageUrl) {
						// A null bitmap leaves whatever the view already shows, such as the banner
						// placeholder.
						if (bitmap != null) {
							image.setImageBitmap(bitmap);
						}
					}
				});

	}

	/**
	 * Adapter for New_News rows. It inflates a row only when no convertView is supplied and
	 * otherwise reuses the ViewHolder stored in the view's tag.
	 */
	@SuppressWarnings("unused")
	class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private ArrayList<New_News> newsLists;

		public MyAdapter(ArrayList<New_News> newsLists) {
			// 根据context上下文加载布局
			this.mInflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			this.newsLists = newsLists;
		}

		@Override
		public int getCount() {
			return newsLists.size();
		}

		@Override
		public Object getItem(int position) {
			return newsLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.new_news_item, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.content = (TextView) convertView
						.findViewById(R.id.content);
				holder.url = (ImageView) convertView
						.findViewById(R.id.news_url);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 每次绑定当前位置，复用的视图也打开对应的新闻
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("title", newsLists.get(position)
							.getTitle());
					bundle.putString("content", newsLists.get(position)
							.getContent());
					bundle.putString("createTime", newsLists.get(position)
							.getCreateDate());

					bundle.putString("creator", newsLists.get(position)
							.getPublishname());
					intent.putExtras(bundle);

					intent.setClass(getActivity(), NewsInfoActivity.class);
					startActivity(intent);
				}
			});
			// The news content is rendered as HTML, while the title is set as plain text.
			holder.content.setText(Html.fromHtml(newsLists.get(position)
					.getContent()));
			holder.title.setText(newsLists.get(position).getTitle());

			String path = ConfigManager.getInstance().getConfig().getWebHost()
					+ newsLists.get(position).getThumbnail();
			// The row image is loaded through the same cached loader as the banner and dish slots,
			// from web host plus thumbnail.
			loadImg(path, holder.url);
			return convertView;
		}
	}

	/**
	 * Caches a row's views so that reused rows skip the findViewById lookups.
	 */
	public static class ViewHolder {
		// 控件
		public TextView title;
		public TextView content;
		public ImageView url;
	}

}
