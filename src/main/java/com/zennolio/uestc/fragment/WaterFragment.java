/*
 * Shows a category menu beside a paged list of goods, keeps a shared shopping cart in sync with
 * the rows, and enables checkout once the cart holds items. loadMenue fetches the categories in
 * the background and then builds one ViewPager page per category. Selecting a page runs
 * loadDetails, which points the shared list field and leftListItem at that page and starts
 * refresh; paging then continues through loadMore. Both requests send a paged JSON query and
 * decrypt the "data" field of the response. Row add and remove buttons change the static WaterApp
 * cart, count and total; setSubmitVis updates the checkout bar to match.
 */
package com.zennolio.uestc.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennolio.uestc.activity.App;
import com.zennolio.uestc.activity.R;
import com.zennolio.uestc.activity.WaterApp;
import com.zennolio.uestc.activity.WaterDetailActivity;
import com.zennolio.uestc.activity.WaterPayLiat;
import com.zennolio.uestc.commons.ThreadHandler;
import com.zennolio.uestc.commons.ThreadHelper;
import com.zennolio.uestc.config.ConfigManager;
import com.zennolio.uestc.entity.BizGoods;
import com.zennolio.uestc.entity.SysConfigInfo;
import com.zennolio.uestc.entity.Water_Page;
import com.zennolio.uestc.util.AsyncImageLoader;
import com.zennolio.uestc.util.DESUtil;
import com.zennolio.uestc.util.HttpUtil;
import com.zennolio.uestc.util.SimpleFooter;
import com.zennolio.uestc.util.ZrcListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class WaterFragment extends Fragment {
	/**
	 * Request code for the order screen. It is started through the activity's
	 * startActivityForResult, so the result goes to the hosting activity and not to this fragment.
	 */
	private static final int DETAIL_PAY_REQUEST = 7;
	/**
	 * Request code for the goods detail screen. It is started through the fragment's own
	 * startActivityForResult, so the result is routed back to this fragment.
	 */
	private static final int WATER_DETAIL_REQUEST = 9;
	private View view;
	private TextView onemenuetext;
	/**
	 * Goods for the current category. refresh replaces the list and loadMore appends to it, and
	 * MyOrderDetailsAdapter reads it by position.
	 */
	private List<BizGoods> waterBusinessList;
	/**
	 * Request parameters, rebuilt inside each background run before the request is sent.
	 */
	private List<NameValuePair> params;
	private ThreadHelper threadHelper = new ThreadHelper(new Handler());
	/**
	 * One inflated page per menu entry, so index i here matches index i in storeBusinessMenueList.
	 */
	private ArrayList<View> detailsLists;// pageview的数据
	/**
	 * Created empty in initLeftData and filled by loadMenue. An entry whose checked flag is 1 is
	 * drawn highlighted.
	 */
	private ArrayList<SysConfigInfo> storeBusinessMenueList;// 左侧菜单的数据
	private ViewPager mPager;
	/**
	 * Always the list on the page that loadDetails bound most recently; the refresh and loadMore
	 * callbacks write into this list.
	 */
	private ZrcListView weaterListView;
	private ListView storeMenueListView;
	AsyncImageLoader loader;
	private MenueAdapter menueAdapter;
	private MyOrderDetailsAdapter mMyOrderDetailsAdapter;
	/**
	 * Makes MenueAdapter highlight the first row it binds after onCreateView, and only that row.
	 */
	private boolean defaultload;
	private RelativeLayout layout_order_checkout;
	private TextView shopping_car;// 购物车
	private ImageView buyImg;// 动画效果buy的imageview
	private ViewGroup anim_mask_layout;// 动画层
	private static TextView count_price;
	private View footer_button;// 滑动底部加载
	private Button order_submit;
	private SysConfigInfo leftListItem;
	/**
	 * One-based page number. refresh resets it to 1 and each loadMore adds 1 before building its
	 * query.
	 */
	private int page;
	/**
	 * An empty string means no merchant filter. loadDetails clears it when the category changes,
	 * and getWaterByMerchant sets it.
	 */
	private String merchantids="";//商家ids
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The configuration must be loaded before rows are bound, because each row builds its
		// image URL from the configured web host.
		ConfigManager.getInstance().loader(getActivity().getAssets());
		loader = new AsyncImageLoader(getActivity().getApplicationContext());
		
		view = inflater.inflate(R.layout.waterorder, container, false);
		menueAdapter = new MenueAdapter();
		defaultload = true;
		// initView must run before setSubmitVis, which uses the button and checkout layout that
		// initView looks up.
		initView();
		setSubmitVis();
		// The menu list has to exist before the asynchronous loadMenue callback appends to it.
		initLeftData();
		loadMenue();
		return view;
	}

	private void initView() {
		count_price = (TextView) view.findViewById(R.id.tv_order_total);
		waterBusinessList = new ArrayList<BizGoods>();
		storeMenueListView = (ListView) view.findViewById(R.id.left_list);
		footer_button = getActivity().getLayoutInflater().inflate(
				R.layout.footer_button, null);
		layout_order_checkout = (RelativeLayout) view
				.findViewById(R.id.layout_order_checkout);
		shopping_car = (TextView) layout_order_checkout
				.findViewById(R.id.shopping_car);
		order_submit = (Button) view.findViewById(R.id.bt_order_submit);
		order_submit.setText("下单");
		// 下单按钮监听
		order_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), WaterPayLiat.class);
				getActivity().startActivityForResult(intent, DETAIL_PAY_REQUEST);
			}
		});

		// 菜单分类监听
		storeMenueListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long index) {
				// Only one entry stays checked: every flag is cleared, then the tapped one is set.
				// The adapter's getItemId returns the position, so index equals position.
				for (int i = 0; i < storeBusinessMenueList.size(); i++) {
					storeBusinessMenueList.get(i).setChecked(0);
				}
				storeBusinessMenueList.get((int) index).setChecked(1);
				menueAdapter.notifyDataSetChanged();
				// Switching pages fires onPageSelected, which runs loadDetails for the chosen
				// category.
				mPager.setCurrentItem(position);
			}
		});
	}

	private void InitViewPager() {
		mPager = (ViewPager) view.findViewById(R.id.details_viewpager);
		detailsLists = new ArrayList<View>();
		LayoutInflater mInflater = getActivity().getLayoutInflater();
		// Page views are created up front, one per category, and MyPagerAdapter reuses them
		// instead of inflating them again.
		for (int i = 0; i < storeBusinessMenueList.size(); i++) {
			detailsLists.add(mInflater.inflate(R.layout.order_details_base,
					null));
		}
		// 将要分页显示的View装入数组中
		MyPagerAdapter mPagerAdapter = new MyPagerAdapter(detailsLists);
		mPager.setAdapter(mPagerAdapter);
		// Loaded directly because the page listener is attached afterwards, and the first page is
		// shown without a selection event.
		loadDetails(0);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				loadDetails(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	// 加载每个分类的详情信息
	@SuppressWarnings("deprecation")
	private void loadDetails(int item) {
		merchantids="";//点击左侧分类的时候清空
		// Saved in a field so the background runs of refresh and loadMore read this category when
		// they build their query.
		leftListItem = storeBusinessMenueList.get(item);
		// 详情餐品标题
		View detailsView = detailsLists.get(item);
		onemenuetext = (TextView) detailsView.findViewById(R.id.tv_title);
		onemenuetext.setText(leftListItem.getParentname());
		weaterListView = (ZrcListView) detailsView.findViewById(R.id.zListView);
		
		weaterListView.setFooterDividersEnabled(false);
		float density = getResources().getDisplayMetrics().density;
		// Offsets the first row by 10 density-independent pixels; on a density 2.0 screen that is
		// 20 px.
		weaterListView.setFirstTopOffset((int) (10 * density));

		SimpleFooter footer = new SimpleFooter(getActivity());
		footer.setCircleColor(App.title_orange);
		weaterListView.setFootable(footer);
		// 设置item动画
		weaterListView.setItemAnimForTopIn(R.anim.topitem_in);
		weaterListView.setItemAnimForBottomIn(R.anim.bottomitem_in);

		weaterListView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
			}
		});
		weaterListView.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				loadMore();
			}
		});
		// The list enters its load-more state, and refresh then starts the first page request.
		weaterListView.startLoadMore();
		refresh();
	}

	private void setSubmitVis() {
		// A count of zero or less makes the button unclickable, gives it the disabled background
		// and hides the whole checkout bar.
		if (WaterApp.order_sum <= 0) {
			order_submit.setClickable(false);
			order_submit.setBackgroundResource(R.drawable.new_order_submit_un);
			layout_order_checkout.setVisibility(View.INVISIBLE);
		} else {
			order_submit.setClickable(true);
			order_submit.setBackgroundResource(R.drawable.new_order_submit);
			layout_order_checkout.setVisibility(View.VISIBLE);
		}
	}

	private class MenueAdapter extends BaseAdapter {
		public int getCount() {
			return storeBusinessMenueList.size();
		}

		public Object getItem(int arg0) {
			return storeBusinessMenueList.get(arg0);
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int arg0, View convertView, ViewGroup arg2) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.store_menue_item, null);
				viewHolder.menuename = (TextView) convertView
						.findViewById(R.id.store_menue_text);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.menuename
					.setText(storeBusinessMenueList.get(arg0).getParentname());
			// The flag is cleared as soon as it is used, so only the first bound row is marked
			// checked and later binds follow each entry's own flag.
			if (defaultload) {
				storeBusinessMenueList.get(arg0).setChecked(1);
				defaultload = false;
			}
			LinearLayout lay = (LinearLayout) convertView
					.findViewById(R.id.layoutid);
			if (storeBusinessMenueList.get(arg0).getChecked() == 1) {
				lay.setBackgroundResource(R.drawable.menue_bg1);
			} else {
				lay.setBackgroundResource(R.drawable.menue_bg2);
			}
			return convertView;
		}

		class ViewHolder {
			TextView menuename;
		}
	}

	private class MyOrderDetailsAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyOrderDetailsAdapter() {
			mInflater = LayoutInflater.from(getActivity());
		}

		public int getCount() {
			return waterBusinessList.size();
		}

		public Object getItem(int arg0) {
			return waterBusinessList.get(arg0);
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		/**
		 * Returns a row whose add and remove buttons read and write WaterApp.shoppingCarMsg,
		 * WaterApp.order_sum and WaterApp.price, so every category page shares the same cart.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			final BizGoods bizGoods = waterBusinessList.get(position);
			ViewHolder viewHolder;
			// 每次都重新创建条目，监听器绑定的是当前位置的商品
			if (true) {
				viewHolder = new ViewHolder();
				convertView = mInflater
						.inflate(R.layout.weater_item, null);
				viewHolder.tv_details_title = (TextView) convertView
						.findViewById(R.id.title);
				viewHolder.tv_order_price = (TextView) convertView
						.findViewById(R.id.watertitl);
				viewHolder.iv_details_img = (ImageView) convertView
						.findViewById(R.id.imageView1);
				viewHolder.rb_evaluate = (RatingBar) convertView
						.findViewById(R.id.rb_service);

				viewHolder.iv_order_add = (ImageView) convertView
						.findViewById(R.id.add1);
				viewHolder.tv_order_number = (TextView) convertView.findViewById(R.id.tv_order_number);
				viewHolder.iv_order_del = (ImageView) convertView
						.findViewById((R.id.iv_order_del));
				viewHolder.salesnum = (TextView) convertView
						.findViewById((R.id.salesnum));
				// Final locals, so the click listeners below can show, hide and update this row's
				// count and remove button.
				final ImageView iv_order_del = (ImageView) convertView
						.findViewById((R.id.iv_order_del));
				final TextView tv_order_number = (TextView) convertView
						.findViewById((R.id.tv_order_number));
				// 商品加一（有动画）
				viewHolder.iv_order_add
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View V) {
								iv_order_del.setVisibility(View.VISIBLE);
								tv_order_number.setVisibility(View.VISIBLE);
								// The add path changes three shared values together: the item
								// count, the price total and the cart entry. The remove listener
								// must reverse all three.
								WaterApp.order_sum++;
								layout_order_checkout
										.setVisibility(View.VISIBLE);

								// BigDecimal keeps the total exact. For example, a total of 0 plus
								// a price of 12.50 gives "￥12.50".
								WaterApp.price = bizGoods.getPrice().add(
										WaterApp.price);
								count_price.setText("￥" + WaterApp.price);

								// The cart holds its own copy starting at quantity 1, so changing
								// a cart count never changes the listed BizGoods.
								BizGoods menu = new BizGoods();
								menu.setDescription(bizGoods.getDescription());
								menu.setGoodsname(bizGoods.getGoodsname());
								menu.setCategoryname(bizGoods.getCategoryname());
								menu.setPrice(bizGoods.getPrice());
								menu.setId(bizGoods.getId());
								menu.setSysConfigInfo(bizGoods
										.getSysConfigInfo());
								menu.setThumbnail(bizGoods.getThumbnail());
								menu.setGoodsnum(1);
								menu.setOpenclosestate(bizGoods
										.getOpenclosestate());

								// Cart entries are matched by id. If goods with id 5 are already
								// in the cart at quantity 2, the count becomes 3 and the row shows
								// "3"; otherwise the copy is added at quantity 1.
								if (WaterApp.shoppingCarMsg.size() != 0) {
									boolean isExist = false;
									for (BizGoods fm : WaterApp.shoppingCarMsg) {
										if (menu.getId().intValue() == fm.getId()
												.intValue()) {
											isExist = true;
										}
									}
									if (isExist) {
										for (BizGoods fm : WaterApp.shoppingCarMsg) {
											if (menu.getId().intValue() == fm
													.getId().intValue()) {
												fm.setGoodsnum(fm.getGoodsnum().intValue() + 1);
												tv_order_number.setText(fm
														.getGoodsnum() + "");
												break;
											}
										}
									} else {
										WaterApp.shoppingCarMsg.add(menu);
										tv_order_number.setText(menu
												.getGoodsnum() + "");
									}
								} else {
									WaterApp.shoppingCarMsg.add(menu);
									tv_order_number
											.setText(menu.getGoodsnum() + "");
								}
								setSubmitVis();
								// 动画
								int[] start_location = new int[2];
								// The tapped button's window position is where the flying icon
								// starts; setAnim moves it from there.
								V.getLocationInWindow(start_location);
								buyImg = new ImageView(getActivity());
								buyImg.setImageResource(R.drawable.anim_jia);
								setAnim(buyImg, start_location);
								buyImg = null;
							}
						});
				// 商品减一
				viewHolder.iv_order_del
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// When a count reaches 0 the entry is removed, and i is
								// decremented so the next entry is not skipped after the list
								// shifts left.
								for (int i = 0; i < WaterApp.shoppingCarMsg.size(); i++) {
									BizGoods fm = WaterApp.shoppingCarMsg
											.get(i);
									if (bizGoods.getId().intValue() == fm
											.getId().intValue()) {
										fm.setGoodsnum(fm.getGoodsnum().intValue() - 1);
										tv_order_number.setText(fm
												.getGoodsnum() + "");
										if (fm.getGoodsnum().intValue() == 0) {
											tv_order_number.setVisibility(View.INVISIBLE);
											iv_order_del.setVisibility(View.INVISIBLE);
											WaterApp.shoppingCarMsg.remove(fm);
											i--;
										}
									}
								}
								// Reverses the add listener's changes. For example, at quantity 1
								// the row hides its count and remove button, the entry leaves the
								// cart and the item's price is subtracted from the total.
								WaterApp.order_sum--;
								WaterApp.price = WaterApp.price
										.subtract(bizGoods.getPrice());
								count_price.setText("￥" + WaterApp.price);
								setSubmitVis();
							}
						});
				// 商品详情点击监听
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(getActivity(),WaterDetailActivity.class);
						intent.putExtra("bizGoods", bizGoods);
						startActivityForResult(intent, WATER_DETAIL_REQUEST);
					}
				});
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The count and remove button start hidden. The cart loop below shows them only when
			// the cart holds this id with a quantity above 0.
			viewHolder.iv_order_del.setVisibility(View.INVISIBLE);
			viewHolder.tv_order_number.setVisibility(View.INVISIBLE);

			viewHolder.iv_order_add.setImageResource(R.drawable.new_order_add);

			// 商家休息的情况下
			if (bizGoods.getOpenclosestate().intValue() == 0) {
				viewHolder.iv_order_add
						.setImageResource(R.drawable.new_order_add_onuse);
				viewHolder.iv_order_add.setClickable(false);
			}

			for (int i = 0; i < WaterApp.shoppingCarMsg.size(); i++) {
				if (WaterApp.shoppingCarMsg.get(i).getId().intValue() == bizGoods
						.getId().intValue()
						&& WaterApp.shoppingCarMsg.get(i).getGoodsnum().intValue() > 0) {
					viewHolder.iv_order_del.setVisibility(View.VISIBLE);
					viewHolder.tv_order_number.setVisibility(View.VISIBLE);
					viewHolder.tv_order_number.setText(WaterApp.shoppingCarMsg
							.get(i).getGoodsnum()
							+ "");
				}
			}
			viewHolder.tv_details_title.setText(bizGoods.getGoodsname());
			viewHolder.rb_evaluate.setRating(bizGoods.getAverageevaluation().intValue());
			viewHolder.tv_order_price.setText("单价:"+bizGoods.getPrice()+"元");
			viewHolder.salesnum.setText("已售："+bizGoods.getSalesnum());
			
			// The thumbnail value is appended to the configured web host to form the image URL.
			final String path = ConfigManager.getInstance().getConfig().getWebHost()
			+ bizGoods.getThumbnail();
			
			loadImg(path, viewHolder.iv_details_img);
			

			return convertView;
		}

		class ViewHolder {
			ImageView iv_details_img;
			TextView tv_details_title;
			TextView tv_order_price;
			TextView salesnum;
			ImageView iv_order_add;
			TextView tv_order_number;
			ImageView iv_order_del;
			RatingBar rb_evaluate;
		}
	}

	/**
	 * Serves the pre-inflated category pages. Each page view is also its own key, so
	 * isViewFromObject compares by identity.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(mListViews.get(arg1));
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public int getCount() {

			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {

			((ViewPager) arg0).addView(mListViews.get(arg1), 0);

			return mListViews.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {

			return arg0 == (arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {

			// Returns no state, so the pager has nothing of its own to restore when it is
			// recreated.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}
	}

	// 刷新
	private void refresh() {
		// Removes the end-of-list button that loadMore may have added, since a fresh first page
		// starts again.
		weaterListView.removeFooterView(footer_button);
		threadHelper.dataHander(new ThreadHandler() {
			// 线程执行的方法
			public Object run() {
				Object result = null;
				params = new ArrayList<NameValuePair>();
				// run executes on a background thread. It reads leftListItem and merchantids when
				// it runs, and page is reset so the next loadMore asks for page 2.
				page = 1;
				Water_Page new_page = new Water_Page();
				new_page.setLimit(10);
				new_page.setPage(page);
				// The two named labels switch the query from a category id to the salesnum or
				// averageevaluation flag. Any other entry filters by its own id.
				if (leftListItem.getParentname().equals("热销榜")) {
					new_page.setSalesnum("1");
				} else if (leftListItem.getParentname().equals("好评榜")) {
					new_page.setAverageevaluation("1");
				} else {
					new_page.setCategoryid(leftListItem.getId()+"");
				}
				
				// The merchant filter is sent only when getWaterByMerchant has set one.
				if(!merchantids.equals("")){
					new_page.setMerchantids(merchantids);
				}
				Gson gson = new Gson();
				params.add(new BasicNameValuePair("json", gson.toJson(new_page)));
				try {
					HttpUtil httpUtil = new HttpUtil();
					result = httpUtil.excute(getActivity(), params,
							"water/selectWaterGoodsByPage");
				} catch (Exception e1) {
					// Returning the exception lets result tell a failed request apart from a
					// response.
					result = e1;
					e1.printStackTrace();
				}
				return result;
			}

			@SuppressLint("NewApi")
			public void result(Object obj) {
				String decryptData = null;
				try {
					// The response carries its payload under "data", which goes through
					// DESUtil.decrypt before Gson parses it. When obj is an exception, this parse
					// fails, decryptData stays null, and the branch below reports the error.
					JSONObject json = new JSONObject(obj.toString());
					decryptData = DESUtil.decrypt(json.getString("data"));

				} catch (Exception e1) {
					e1.printStackTrace();
				}
				if (obj instanceof Exception) {
					weaterListView.setRefreshSuccess("加载异常");
				} else {
					try {
						// An empty array clears the adapter so the previous category's goods stop
						// showing. Any other payload replaces waterBusinessList and gets a new
						// adapter.
						if ("[]".equals(decryptData)) {
							weaterListView.setRefreshSuccess("无数据");
							weaterListView.setAdapter(null);// 不再显示上一次查询的商品
						} else {
							Gson gson = new Gson();
							waterBusinessList = gson.fromJson(decryptData,
									new TypeToken<List<BizGoods>>() {
									}.getType());
							Log.e("waterlog", "news==="
									+ waterBusinessList.toString());
							weaterListView.setRefreshSuccess("加载成功");
							weaterListView.startLoadMore();
							mMyOrderDetailsAdapter = new MyOrderDetailsAdapter();
							weaterListView.setAdapter(mMyOrderDetailsAdapter);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("waterlog", "error===" + e);
						weaterListView.setRefreshSuccess("加载失败");
					}
				}
			}
		});
	}

	private void loadMore() {
		threadHelper.dataHander(new ThreadHandler() {
			// 线程执行的方法
			public Object run() {
				Object result = null;
				try {
					// Advanced before the query is built. Right after refresh this asks for page 2
					// with up to 10 items.
					page+=1;
					params = new ArrayList<NameValuePair>();
					Water_Page new_page = new Water_Page();
					new_page.setLimit(10);
					new_page.setPage(page);
					if (leftListItem.getParentname().equals("热销榜")) {
						new_page.setSalesnum("1");
					} else if (leftListItem.getParentname().equals("好评榜")) {
						new_page.setAverageevaluation("1");
					} else {
						new_page.setCategoryid(leftListItem.getId()+"");
					}
					if(!merchantids.equals("")){
						new_page.setMerchantids(merchantids);
					}
					Gson gson = new Gson();
					params.add(new BasicNameValuePair("json",
							gson.toJson(new_page)));
					HttpUtil httpUtil = new HttpUtil();
					result = httpUtil.excute(getActivity(), params, "water/selectWaterGoodsByPage");
				} catch (Exception e1) {
					result = e1;
					e1.printStackTrace();
					Log.e("waterlog","wocao"+ result);
				}
				return result;
			}

			@Override
			public void result(Object obj) {
				String decryptData = null;
				try {
					JSONObject json = new JSONObject(obj.toString());
					decryptData = DESUtil.decrypt(json.getString("data"));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				if (obj instanceof Exception) {
					weaterListView.setRefreshSuccess("加载异常");
					weaterListView.stopLoadMore();
				} else {
					try {
						// An empty page ends paging. The footer button is added only when at least
						// three goods are already listed.
						if ("[]".equals(decryptData)) {
							weaterListView.setRefreshSuccess("无数据");
							weaterListView.stopLoadMore();
							Log.e("waterlog", "iiii");
							if (waterBusinessList.size() >= 3) {
								weaterListView.addFooterView(footer_button);
							}
						} else {
							Gson gson = new Gson();
							List<BizGoods> moreWater = gson.fromJson(decryptData,
									new TypeToken<List<BizGoods>>() {
									}.getType());
							// Appended to the list the current adapter already reads, so
							// notifyDataSetChanged below is enough to show the new rows.
							waterBusinessList.addAll(moreWater);
						}
						weaterListView.setLoadMoreSuccess();
						mMyOrderDetailsAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("waterlog", "wori" + e);
						weaterListView.stopLoadMore();
					}
				}
			}
		});
	}
	 public void loadImg(String url,final ImageView image){
		 // Downloaded images are cached as files in the activity's cache directory.
		 loader.setCache2File(true);
		 loader.setCachedDir(this.getActivity().getCacheDir().getAbsolutePath());
		 loader.downloadImage(url, true, new AsyncImageLoader.ImageCallback() {
		         //这参数完成了回调的核心机制，当图片加载成功后回将其传入
			 @Override
		     public void onImageLoaded(Bitmap bitmap, String imageUrl) {
		         // A null bitmap leaves the ImageView as it was.
		         if (bitmap != null){
		        	 image.setImageBitmap(bitmap);
		         }
		     }
		 });
	 }	
	// 加载左侧菜单
	public void loadMenue() {
		threadHelper.dataHander(new ThreadHandler() {
			// 线程执行的方法
			public Object run() {
				Object result = null;
				try {
					HttpUtil httpUtil = new HttpUtil();
					// No parameters are sent; the category list is fetched whole.
					result = httpUtil.excute(getActivity(), null,
							"water/selectGoodsTypeByList");
				} catch (Exception e1) {
					result = e1;
					e1.printStackTrace();
				}
				return result;
			}

			@Override
			public void result(Object obj) {
				String decryptData = null;

				try {
					JSONObject json = new JSONObject(obj.toString());
					decryptData = DESUtil.decrypt(json.getString("data"));
					Gson gson = new Gson();
					ArrayList<SysConfigInfo> menus = gson.fromJson(decryptData,
							new TypeToken<List<SysConfigInfo>>() {
							}.getType());
					// Appended, then the pager is built from the filled list, so there is one page
					// per category. Any failure is only printed, which leaves the menu empty and
					// the pager unbuilt.
					storeBusinessMenueList.addAll(menus);
					// 初始化左侧的menue
					storeMenueListView.setAdapter(menueAdapter);
					InitViewPager();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});
	}

	private void initLeftData() {
		storeBusinessMenueList = new ArrayList<SysConfigInfo>();
	}

	public void updateOrderData() {
		// A zero total leaves the old text unchanged; setSubmitVis then hides the bar when the
		// count is zero or less.
		if (WaterApp.price.compareTo(new BigDecimal(0)) != 0) {
			count_price.setText("￥" + WaterApp.price);
		}
		setSubmitVis();
		// The rows re-read the cart so their counts and remove buttons match changes made outside
		// this list.
		if (mMyOrderDetailsAdapter != null) {
			mMyOrderDetailsAdapter.notifyDataSetChanged();
		}
	}
	//根据商家查询商品
	public void getWaterByMerchant(String ids){
		merchantids = ids;
		// Reloads the current category from page 1 with the merchant filter; the filter lasts
		// until loadDetails runs again.
		refresh();
	}
	
	/** 添加动画 */
	private void setAnim(View v, int[] start_location) {
		anim_mask_layout = null;
		// Each call creates a new full-window overlay and adds the icon to it.
		anim_mask_layout = createAnimLayout();
		anim_mask_layout.addView(v);
		View view = addViewToAnimLayout(anim_mask_layout, v, start_location);
		 
		
		
		int[] end_location = new int[2];// 动画结束的开始点
		shopping_car.getLocationInWindow(end_location);
		
		// The horizontal move ends at window x 140, whatever the cart's x. For example, a start of
		// (600, 900) with the cart at y 1700 gives x = -460 and y = 800.
		int x = 0-start_location[0]+140;
		int y = end_location[1] - start_location[1];
		TranslateAnimation translateAnimationX = new TranslateAnimation(0, x, 0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);
		translateAnimationX.setFillAfter(true);
		 
		// X moves with a linear interpolator and Y with an accelerating one, so the icon follows a
		// curve that speeds up as it falls.
		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0,y);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);
		translateAnimationX.setFillAfter(true);
 
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		// The 500 ms duration set on the AnimationSet applies to both translations.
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

			// 动画的结束
			@Override
			public void onAnimationEnd(Animation animation) {
				// The icon is hidden at the end because the set does not keep its final position.
				v.setVisibility(View.GONE);
			}
		});

	}

	// 创建动画层
	private ViewGroup createAnimLayout() {
		ViewGroup rootView = (ViewGroup) getActivity().getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(getActivity());
		// The layer fills the window, so margins taken from getLocationInWindow place the icon
		// over the tapped button.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	private View addViewToAnimLayout(final ViewGroup vg, final View view,
			int[] location) {
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Window coordinates become margins inside the full-window overlay, placing the icon at
		// the start location.
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}
}
