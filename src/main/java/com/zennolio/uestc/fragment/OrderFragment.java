/*
 * Drives a two-pane menu screen for one merchant: a left list of goods categories, and a right
 * ViewPager with one pull-to-refresh goods list per category. The add and remove buttons on each
 * goods row change a cart kept in static App fields. onCreateView reads the merchant id and type,
 * seeds the left list with two fixed ranking entries, then fetches the merchant's categories; when
 * they arrive, the left adapter and the pager are built and page 0 is loaded. Selecting a page
 * rebinds leftListItem, mListView and the shared page counter to that page, and refresh and
 * loadMore choose one of three request pairs from the entry's id. Each response's data field is
 * DES-decrypted and parsed by Gson into the BizGoods list held in details.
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
import com.zennolio.uestc.activity.OrderCheckOutActivity;
import com.zennolio.uestc.activity.OrderDetailActivity;
import com.zennolio.uestc.activity.R;
import com.zennolio.uestc.commons.ThreadHandler;
import com.zennolio.uestc.commons.ThreadHelper;
import com.zennolio.uestc.config.ConfigManager;
import com.zennolio.uestc.entity.BizGoods;
import com.zennolio.uestc.entity.New_Order_Type;
import com.zennolio.uestc.entity.TempOrderDetails;
import com.zennolio.uestc.entity.TempOrderDetails2;
import com.zennolio.uestc.util.AsyncImageLoader;
import com.zennolio.uestc.util.DESUtil;
import com.zennolio.uestc.util.HttpUtil;
import com.zennolio.uestc.util.SimpleFooter;
import com.zennolio.uestc.util.SimpleHeader;
import com.zennolio.uestc.util.ZrcListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class OrderFragment extends Fragment {
	private static final String TAG = "OrderFragment";
	/**
	 * Recreated by createAnimLayout on every add-to-cart tap, and each call attaches a new layer
	 * to the window's decor view.
	 */
	private ViewGroup anim_mask_layout;// 动画层
	private AsyncImageLoader loader;
	/**
	 * Runs each request as a ThreadHandler: run builds the request and returns either the response
	 * or the caught exception, and result parses whatever object it is handed.
	 */
	private ThreadHelper threadHelper = new ThreadHelper(new Handler());
	private TextView shopping_car;
	/**
	 * Root inflated in onCreateView; initView and InitViewPager look up their widgets from it.
	 */
	private View view;
	private ListView leftListView;
	// 左边列表数据
	private ArrayList<New_Order_Type> leftLists;
	// 带商品列表
	private ArrayList<View> detailsLists;
	
	/**
	 * Goods on the page currently loaded. A refresh replaces this list and a load-more appends to
	 * it, and MyOrderDetailsAdapter captures whichever list exists when the adapter is built.
	 */
	private ArrayList<BizGoods> details;
	/**
	 * Left-list entry of the page that loadDetails selected last. Its id picks the endpoint in
	 * refresh and loadMore, and it is sent as the category id for normal categories.
	 */
	private New_Order_Type leftListItem;
	// 总数
	private TextView count_price;
	/**
	 * Merchant id from the extra_merchantids argument; it is sent with every request and passed on
	 * to the detail and checkout screens.
	 */
	private String merchantIds;
	// 去提交菜单
	private Button order_submit;
	/**
	 * Bar holding the total and the submit button; setSubmitVis shows it only while App.order_sum
	 * is positive.
	 */
	private RelativeLayout layout_order_checkout;
	// details使用
	private TextView tv_description;
	private TextView tv_title;
	/**
	 * ZrcListView of the currently selected page. It is rebound in loadDetails, so callbacks that
	 * arrive after a page switch act on the new page's list.
	 */
	private ZrcListView mListView;
	/**
	 * Inflated once. A load-more that returns nothing adds it when at least three goods are shown;
	 * refresh and a non-empty load-more remove it.
	 */
	private View footer_button;

	// 跳转
	private static final int ORDER_DETAILS_REQUEST = 1;
	// Viewpager
	private ViewPager mPager;
	private ImageView buyImg;
	/**
	 * Rebuilt on every successful or empty refresh so it holds the fresh details list; load-more
	 * callbacks call notifyDataSetChanged on it.
	 */
	private MyOrderDetailsAdapter mMyOrderDetailsAdapter;
	private MyOrderTypeAdapter mMyOrderTypeAdapter;
	// 判断是那个界面
	private int type = 1;
	// 分页
	private int page = 1;
	
	/**
	 * Index of the left entry tapped last; MyOrderTypeAdapter highlights that row. It starts at 0,
	 * which matches the page loaded first.
	 */
	protected int cur_pos;

	/**
	 * The order of calls matters: initView must find the widgets before setSubmitVis styles them,
	 * and initLeftData must create leftLists before getOrderTypeDatas appends the server
	 * categories to it. The arguments bundle is dereferenced directly, so it must be set.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.new_main_order, container, false);
		merchantIds = getArguments().getString("extra_merchantids");
		type = getArguments().getInt("extra_restaurant");
		Log.e(TAG, "merchantIds:" + merchantIds);
		initView();
		setSubmitVis();
		initLeftData();
		getOrderTypeDatas();
		return view;
	}
	
	
	private void initView()
	{
		// The config is loaded here because getView later builds image URLs from its web host.
		ConfigManager.getInstance().loader(getActivity().getAssets());
		loader = new AsyncImageLoader(
				getActivity().getApplicationContext());
		count_price = (TextView) view.findViewById(R.id.tv_order_total);
		// 总价格

		details = new ArrayList<BizGoods>();
		leftListView = (ListView) view.findViewById(R.id.left_list);
		// Inflated without a parent so it can be added to and removed from whichever page's list
		// is current.
		footer_button = getActivity().getLayoutInflater().inflate(R.layout.footer_button, null);
		layout_order_checkout = (RelativeLayout) view
				.findViewById(R.id.layout_order_checkout);
		shopping_car = (TextView) view.findViewById(R.id.shopping_car);

		// A tap records the row for highlighting and jumps the pager to the matching page; left
		// index equals page index because both come from leftLists. It then redraws the rows so
		// the highlight moves.
		leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				cur_pos = position;
				mPager.setCurrentItem(position);
				mMyOrderTypeAdapter.notifyDataSetChanged();
			}
		});
		// The submit button opens the checkout screen with the same type and merchant extras; it
		// is clickable only while setSubmitVis sees items in the cart.
		order_submit = (Button) view.findViewById(R.id.bt_order_submit);
		// 下单按钮
		order_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(getActivity(),
						OrderCheckOutActivity.class);
				intent.putExtra("extra_restaurant", type);
				intent.putExtra("extra_merchantids", merchantIds);
				startActivityForResult(intent, ORDER_DETAILS_REQUEST);
			}
		});
	}
	
	/**
	 * Syncs the checkout bar with App.order_sum. A count of zero or less disables the button,
	 * swaps its background and hides the bar with INVISIBLE, so its space stays reserved; any
	 * positive count reverses all three.
	 */
	private void setSubmitVis() {
		if (App.order_sum <= 0) {
			order_submit.setClickable(false);
			order_submit
					.setBackgroundResource(R.drawable.new_order_submit_un);
			layout_order_checkout.setVisibility(View.INVISIBLE);
		} else {
			layout_order_checkout.setVisibility(View.VISIBLE);
			order_submit.setClickable(true);
			order_submit.setBackgroundResource(R.drawable.new_order_submit);
		}
	}
	// 默认加载热销榜，好评榜
	private void initLeftData()
	{
		// Seeds the two fixed ranking entries at indices 0 and 1. refresh and loadMore test their
		// negative ids (-2 for the hot list, -1 for the well-rated list), while MyOrderTypeAdapter
		// tells them apart by name.
		leftLists = new ArrayList<New_Order_Type>();
		New_Order_Type hot_order = new New_Order_Type();
		hot_order.setParentname("热销榜");
		hot_order.setId( - 2);
		New_Order_Type good_order = new New_Order_Type();
		good_order.setParentname("好评榜");
		good_order.setId(-1);
		leftLists.add(hot_order);
		leftLists.add(good_order);
	}
	
	/**
	 * Builds one page view per left entry, so it must run after the categories are appended;
	 * detailsLists is filled only here.
	 */
	private void InitViewPager() {
		mPager = (ViewPager) view.findViewById(R.id.details_viewpager);
		detailsLists = new ArrayList<View>();
		LayoutInflater mInflater = getActivity().getLayoutInflater();
		for (int i = 0; i < leftLists.size(); i++) {
			detailsLists.add(mInflater.inflate(R.layout.order_details_base,
					null));
		}
		mPager.setAdapter(new MyPagerAdapter(detailsLists));
		// Page 0 is loaded directly because the page listener is attached only afterwards.
		loadDetails(0);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// 当滑动状态改变时调用

			@Override
			public void onPageScrollStateChanged(int index) {

			}

			// 当当前页面被滑动时调用
			// arg0 :当前页面，及你点击滑动的页面
			// arg1:当前页面偏移的百分比
			// arg2:当前页面偏移的像素位置
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			// 当新的页面被选中时调用
			@Override
			public void onPageSelected(int index) {
				// Every selection reloads the chosen page from page 1, even if that page was shown
				// before.
				loadDetails(index);
			}

		});

	}
	
	/**
	 * Points leftListItem and mListView at the selected page and sets up its list from scratch:
	 * footer, colors, item animations and the load-more listener. It then starts loading. These
	 * fields are shared, so responses always land in the list of the page selected most recently.
	 */
	@SuppressWarnings("deprecation")
	private void loadDetails(int index) {
		leftListItem = leftLists.get(index);
		View detailsView = detailsLists.get(index);
		tv_description = (TextView) detailsView
				.findViewById(R.id.tv_description);
		tv_title = (TextView) detailsView.findViewById(R.id.tv_title);
		tv_title.setText(leftListItem.getParentname());
		tv_description.setText("大家都喜欢吃");
		mListView = (ZrcListView) detailsView.findViewById(R.id.zListView);

		// 底部,不显示边线
		mListView.setFooterDividersEnabled(false);
		// 第一个顶部的间距
		float density = getResources().getDisplayMetrics().density;
		// The offset is 10dp converted to pixels; at a density of 2.0 it is 20px.
		mListView.setFirstTopOffset((int) (10 * density));
		// 头
		SimpleHeader header = new SimpleHeader(getActivity());
		header.setTextColor(App.title_orange);
		header.setCircleColor(App.title_orange);
		// 脚
		SimpleFooter footer = new SimpleFooter(getActivity());
		footer.setCircleColor(App.title_orange);
		// 添加
		mListView.setFootable(footer);
		// item
		mListView.setItemAnimForTopIn(R.anim.topitem_in);
		mListView.setItemAnimForBottomIn(R.anim.bottomitem_in);
		// 刷新
		mListView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
			}
		});
		// 加载更多
		mListView.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				// merchantIds is read when the list asks for more, not when this listener is
				// created.
				loadMore(merchantIds);
			}
		});
		// 先加载更多后刷新消失footerview问题
		mListView.startLoadMore();
		refresh(merchantIds);
	}
	
	/**
	 * Fetches the merchant's categories from selectSendOrderTypeContainCashPayMent and appends
	 * them after the two fixed entries. The left adapter and the pager are created only after
	 * that, so neither list has an adapter until the response arrives.
	 */
	private void getOrderTypeDatas()
	{
		threadHelper.dataHander(new ThreadHandler()
		{

			@Override
			public Object run() {
				Object object = null;
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("merchantid", merchantIds));
					object = new HttpUtil().excute(getActivity(), params,
							"selectSendOrderTypeContainCashPayMent");
				} catch (Exception e) {
					object = e;
					e.printStackTrace();
				}
				return object;
			}

			@Override
			public void result(Object o) {
				
				try {
					// If run returned an exception, its text is not JSON, so this throws and the
					// catch below leaves both the left list and the pager unset.
					JSONObject jb = new JSONObject(o.toString());
					Gson gson = new Gson();
					// 餐厅左边的列表数据
						ArrayList<New_Order_Type> orderTypes = gson
								.fromJson(
										DESUtil.decrypt(
												jb.getString("data")),
										new TypeToken<List<New_Order_Type>>() {
										}.getType());
						// An empty category list still builds the adapter and the pager, with only
						// the two ranking pages.
						if (orderTypes.size() > 0) {
							leftLists.addAll(orderTypes);
							
						}
						mMyOrderTypeAdapter = new MyOrderTypeAdapter();
						leftListView.setAdapter(mMyOrderTypeAdapter);
						leftListView
								.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
						// 更新左边列表

						InitViewPager();
						// 对右侧列表初始化
					 
					 
				} catch (Exception e) {
					Log.e("devtrace", "e===" + e);
					e.printStackTrace();
				}
					
			}
			
		});
	}
	
	
	
	// 下拉刷新
		public void refresh(String merchantId) {
			// Also stores the id it is given, so later load-more calls use it. The ids are
			// compared as strings: an entry with id -1 goes to getBestOrder, -2 goes to
			// getHotOrder, and any other id, such as 12, goes to getOrderNormal with category 12.
			merchantIds = merchantId;
			
			// 刷新不应该跟她走上啦
			mListView.removeFooterView(footer_button);
			// 判断该列表是那个业务的
			if ((-1 + "").equals(leftListItem.getId() + "")) {
				getBestOrder(merchantIds);
			} else if ((-2 + "").equals(leftListItem.getId() + "")) {
				getHotOrder(merchantIds);
			} else {
				getOrderNormal(merchantIds);
			}
		}
		/**
		 * Requests page 1 of one category from selectGoodsByCategoryAndMerchant, sending a
		 * TempOrderDetails serialized by Gson as the json parameter.
		 */
		private void getOrderNormal(String merchantId) {
			threadHelper.dataHander(new ThreadHandler() {

				@Override
				public Object run() {
					// Resets the counter that all paging methods share; the load-more calls that
					// follow increase it from here.
					OrderFragment.this.page = 1;
					Gson gson = new Gson();
					TempOrderDetails tempOrderDetails = new TempOrderDetails();
					tempOrderDetails.setCategoryid(leftListItem.getId() + "");
					tempOrderDetails.setMerchantid(merchantId);
					tempOrderDetails.setPage(page);
					
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("json", gson
							.toJson(tempOrderDetails)));
					Object object = null;
					try {
						object = new HttpUtil().excute(getActivity(), params,
								"selectGoodsByCategoryAndMerchant");
					} catch (Exception e) {
						object = e;
						e.printStackTrace();
						Log.e("devtrace", "eee=" + object);
					}

					return object;
					 
				}

				@SuppressLint("NewApi")
				@Override
				public void result(Object result) {
					// 解析数据
				 
					String decryptData = null;
					// Decryption is tried before the result type is checked. For a failed request
					// it throws, the error is swallowed and decryptData stays null, so the
					// instanceof test below is what tells a failure apart from an empty answer.
					try {
						JSONObject data = new JSONObject(result.toString());
						decryptData = DESUtil.decrypt(data
								.getString("data"));
						
					} catch (Exception e1) {
						
						e1.printStackTrace();
					}
					
					
					if (result instanceof Exception) {
						// 后台返回的异常信息
						mListView.setRefreshSuccess("加载异常");

					} else {
						try {
							// A response without a decryptable data field counts as empty: details
							// becomes a fresh empty list, so the new adapter shows no rows.
							if (decryptData == null) {
								mListView.setRefreshSuccess("无数据");
								details = new ArrayList<BizGoods>();
								mListView.stopLoadMore();
							} else {
								Gson gson = new Gson();
								Log.e("devtrace", "dessss===" + decryptData);
								details = gson.fromJson(decryptData,
										new TypeToken<List<BizGoods>>() {
										}.getType());
								// 右侧菜单都放到一个集合里面

								mListView.setRefreshSuccess("加载成功");
							}
							
							// A new adapter is needed because details may now be a different list
							// object, and the adapter keeps the reference it saw when it was
							// built.
							mMyOrderDetailsAdapter = new MyOrderDetailsAdapter();
							mListView.setAdapter(mMyOrderDetailsAdapter);

						} catch (Exception e) {
							e.printStackTrace();
							Log.e("devtrace", "error===" + e);
							mListView.setRefreshSuccess("加载失败");
						}
					}

				}

			});

		}
		
		/**
		 * Uses the same id test as refresh to pick the load-more request that matches the current
		 * page's kind.
		 */
		private void loadMore(String merchantId) {
			if ((-1 + "").equals(leftListItem.getId() + "")) {
				getBestOrderMore(merchantId);
			} else if ((-2 + "").equals(leftListItem.getId() + "")) {
				getHotOrderMore(merchantId);
			} else {
				getOrderNormalMore(merchantId);
			}
		}

		// 加载更多
		private void getOrderNormalMore(String merchantId) {
			// Fetches the next page of the current category and appends it to details.
			threadHelper.dataHander(new ThreadHandler() {

				@Override
				public Object run() {
					// The counter is advanced before the request and is reset only by a refresh;
					// for example, after a refresh and two load-mores it is 3.
					page = page + 1;
					Gson gson = new Gson();
					
					TempOrderDetails tempOrderDetails = new TempOrderDetails();
					tempOrderDetails.setCategoryid(leftListItem.getId() + "");
					tempOrderDetails.setMerchantid(merchantId);
					tempOrderDetails.setPage(page);
					
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("json", gson
							.toJson(tempOrderDetails)));
					Object object = null;
					try {
						object = new HttpUtil().excute(getActivity(), params,
								"selectGoodsByCategoryAndMerchant");
					} catch (Exception e) {
						object = e;
						e.printStackTrace();
					}
 
					return object;
				}

				@Override
				public void result(Object result) {
					// 解析数据
					String decryptData = null;
					try {
						JSONObject data = new JSONObject(result.toString());
						decryptData = DESUtil.decrypt(data
								.getString("data"));
						
					} catch (Exception e1) {
						
						e1.printStackTrace();
					}
					if (result instanceof Exception) {
						// 后台返回的异常信息
						mListView.setRefreshSuccess("加载异常");
						mListView.stopLoadMore();
					} else {
						try {
							if (decryptData == null) {
								mListView.setRefreshSuccess("无数据");
								mListView.stopLoadMore();
								// The footer is shown only when the list holds three or more
								// goods; with 2 goods it stays off even at the end.
								if (details.size() >= 3) {
									mListView.addFooterView(footer_button);
								}
							} else {
								// More goods arrived, so any end footer left by an earlier empty
								// answer is removed before appending.
								mListView.removeFooterView(footer_button);
								Gson gson = new Gson();
								
								List<BizGoods> moreDetails = gson.fromJson(decryptData,
										new TypeToken<List<BizGoods>>() {
										}.getType());
								
								// Appends into the list the adapter already holds, so the
								// notifyDataSetChanged call below is enough to show the new rows.
								details.addAll(moreDetails);
							}
							mListView.setLoadMoreSuccess();
							mMyOrderDetailsAdapter.notifyDataSetChanged();

						} catch (Exception e) {
							e.printStackTrace();
							mListView.stopLoadMore();
						}
					}
				}

			});
		}

		/**
		 * 加载图片
		 * 
		 * @param str
		 *            图片链接
		 * @param image
		 *            显示图片控件
		 */
		public void loadImg(String str, final ImageView image) {
			// Images are cached as files in the app's cache directory. The callback leaves the
			// view unchanged when no bitmap comes back.
			loader.setCache2File(true);
			loader.setCachedDir(getActivity().getCacheDir().getAbsolutePath());
			loader.downloadImage (str, true,
					new AsyncImageLoader.ImageCallback() {

						@Override
						public void onImageLoaded(Bitmap bitmap, String imageUrl) {
							if (bitmap != null) {
								image.setImageBitmap(bitmap);
							}
						}
					});

		}

		/**
		 * Refreshes the total, the row counters and the checkout bar from the static App cart
		 * fields. A zero total leaves the label with its previous text, and setSubmitVis hides the
		 * bar when the item count is zero.
		 */
		public void updateOrderData() {
			if (App.price.compareTo(new BigDecimal(0)) != 0)
				count_price.setText("￥" + App.price);
			if (mMyOrderDetailsAdapter != null)
				mMyOrderDetailsAdapter.notifyDataSetChanged();
			setSubmitVis();
		}

		/**
		 * Runs updateOrderData on each resume, so changes made to the App cart fields while the
		 * fragment was paused are shown.
		 */
		@Override
		public void onResume() {
			super.onResume();
			updateOrderData();
		}

		// 获取热销榜
		private void getHotOrder(String merchantId) {
			// Loads page 1 of the merchant's hot list from selectMobileSendMostGoods using a
			// TempOrderDetails2, which carries no category id.
			threadHelper.dataHander(new ThreadHandler() {

				@Override
				public Object run() {
					page = 1;
					Gson gson = new Gson();
					
					TempOrderDetails2 tempOrderDetails = new TempOrderDetails2();
					tempOrderDetails.setMerchantid(merchantId);
					tempOrderDetails.setPage(page);
					Log.e("devtrace", "temp2==" + tempOrderDetails.toString());
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("json", gson
							.toJson(tempOrderDetails)));
					Object object = null;
					try {
						object = new HttpUtil().excute(getActivity(), params,
								"selectMobileSendMostGoods");
					} catch (Exception e) {
						object = e;
						e.printStackTrace();
						Log.e("devtrace", "eee=" + object);
					}

					return object;

				}

				@SuppressLint("NewApi")
				@Override
				public void result(Object result) {
					// 解析数据

					String decryptData = null;
					try {
						JSONObject data = new JSONObject(result.toString());
						decryptData = DESUtil.decrypt(data
								.getString("data"));
						
					} catch (Exception e1) {
						
						e1.printStackTrace();
					}
					
					
					if (result instanceof Exception) {
						// 后台返回的异常信息
						mListView.setRefreshSuccess("加载异常");

					} else {
						try {
							if (decryptData == null) {
								// As in the other refreshes, an empty answer replaces details with
								// an empty list before the new adapter is built.
								mListView.setRefreshSuccess("无数据");
								details = new ArrayList<BizGoods>();
								mListView.stopLoadMore();
							} else {
								Gson gson = new Gson();
								details = gson.fromJson(decryptData,
										new TypeToken<List<BizGoods>>() {
										}.getType());
								// 右侧菜单都放到一个集合里面
								for (int i = 0; i < details.size(); i++) {
									Log.e("devtrace", "detail hot===" + details.get(i).toString());
								}

								mListView.setRefreshSuccess("加载成功");
								// Unlike the other refreshes, a successful hot-list load starts a
								// load-more at once, which asks for page 2.
								mListView.startLoadMore();
							}
							
							mMyOrderDetailsAdapter = new MyOrderDetailsAdapter();
							mListView.setAdapter(mMyOrderDetailsAdapter);

						} catch (Exception e) {
							e.printStackTrace();
							Log.e("devtrace", "error===" + e);
							mListView.setRefreshSuccess("加载失败");
						}
					}

				}

			});
		}

		/**
		 * Fetches the next page of the hot list; empty answers, failures and the footer are
		 * handled as in getOrderNormalMore.
		 */
		private void getHotOrderMore(String merchantId) {
			threadHelper.dataHander(new ThreadHandler() {

				@Override
				public Object run() {
					Gson gson = new Gson();
					page = page + 1;
					
					TempOrderDetails2 tempOrderDetails = new TempOrderDetails2();
					tempOrderDetails.setMerchantid(merchantId);
					tempOrderDetails.setPage(page);
					Log.e("devtrace", "temp2==" + tempOrderDetails.toString());
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("json", gson
							.toJson(tempOrderDetails)));
					Object object = null;
					try {
						object = new HttpUtil().excute(getActivity(), params,
								"selectMobileSendMostGoods");
					} catch (Exception e) {
						object = e;
						e.printStackTrace();
						Log.e("devtrace", "eee=" + object);
					}

					return object;

				}

				@SuppressLint("NewApi")
				@Override
				public void result(Object result) {
					// 解析数据

					String decryptData = null;
					try {
						JSONObject data = new JSONObject(result.toString());
						decryptData = DESUtil.decrypt(data
								.getString("data"));
						
					} catch (Exception e1) {
						
						e1.printStackTrace();
						// Here a failed decrypt also stops the load-more indicator right away,
						// before the result type is checked.
						mListView.stopLoadMore();
					}
					
					if (result instanceof Exception) {
						// 后台返回的异常信息
						mListView.setRefreshSuccess("加载异常");
						mListView.stopLoadMore();

					} else {
						try {
							if (decryptData == null) {
								mListView.setRefreshSuccess("无数据");
								mListView.stopLoadMore();
								if (details.size() >= 3) {
									mListView.addFooterView(footer_button);
								}
							} else {
								mListView.removeFooterView(footer_button);
								Gson gson = new Gson();
								List<BizGoods> moreDetails = gson
										.fromJson(
												decryptData,
												new TypeToken<List<BizGoods>>() {
												}.getType());
								details.addAll(moreDetails);
							}
							mListView.setLoadMoreSuccess();
							mMyOrderDetailsAdapter.notifyDataSetChanged();

						} catch (Exception e) {
							e.printStackTrace();
							Log.e("devtrace", "error===" + e);
							mListView.stopLoadMore();
							mListView.setRefreshSuccess("加载失败");
						}
					}

				}

			});
		}

		// 获取好评榜
		private void getBestOrder(String merchantId) {
			// Loads page 1 of the well-rated list from selectMobileSendBestGoods; the handling
			// mirrors getOrderNormal.
			threadHelper.dataHander(new ThreadHandler() {

				@Override
				public Object run() {
					page = 1;
					Gson gson = new Gson();
					
					TempOrderDetails2 tempOrderDetails = new TempOrderDetails2();
					tempOrderDetails.setMerchantid(merchantId);
					tempOrderDetails.setPage(page);
					Log.e("devtrace", "temp best==" + tempOrderDetails.toString());
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("json", gson
							.toJson(tempOrderDetails)));
					Object object = null;
					try {
						object = new HttpUtil().excute(getActivity(), params,
								"selectMobileSendBestGoods");
					} catch (Exception e) {
						object = e;
						e.printStackTrace();
						Log.e("devtrace", "eee=" + object);
					}

					return object;

				}

				@SuppressLint("NewApi")
				@Override
				public void result(Object result) {
					// 解析数据

					String decryptData = null;
					try {
						JSONObject data = new JSONObject(result.toString());
						decryptData = DESUtil.decrypt(data
								.getString("data"));
						
					} catch (Exception e1) {
						
						e1.printStackTrace();
					}
					
					if (result instanceof Exception) {
						// 后台返回的异常信息
						mListView.setRefreshSuccess("加载异常");

					} else {
						try {
							if (decryptData == null) {
								mListView.setRefreshSuccess("无数据");
								details = new ArrayList<BizGoods>();
								mListView.stopLoadMore();
							} else {
								Gson gson = new Gson();
								details = gson.fromJson(decryptData,
										new TypeToken<List<BizGoods>>() {
										}.getType());
								// 右侧菜单都放到一个集合里面
							
								mListView.setRefreshSuccess("加载成功");
							}
							
							mMyOrderDetailsAdapter = new MyOrderDetailsAdapter();
							mListView.setAdapter(mMyOrderDetailsAdapter);

						} catch (Exception e) {
							e.printStackTrace();
							Log.e("devtrace", "error===" + e);
							mListView.setRefreshSuccess("加载失败");
						}
					}

				}

			});
		}

		/**
		 * Fetches the next page of the well-rated list; on a parse error the catch both stops the
		 * load-more and shows the failure text.
		 */
		private void getBestOrderMore(String merchantId) {
			threadHelper.dataHander(new ThreadHandler() {

				@Override
				public Object run() {
					Gson gson = new Gson();
					page = page + 1;
					
					TempOrderDetails2 tempOrderDetails = new TempOrderDetails2();
					tempOrderDetails.setMerchantid(merchantId);
					tempOrderDetails.setPage(page);
					Log.e("devtrace", "temp best==" + tempOrderDetails.toString());
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("json", gson
							.toJson(tempOrderDetails)));
					Object object = null;
					try {
						object = new HttpUtil().excute(getActivity(), params,
								"selectMobileSendBestGoods");
					} catch (Exception e) {
						object = e;
						e.printStackTrace();
						Log.e("devtrace", "eee=" + object);
					}

					return object;

				}

				@SuppressLint("NewApi")
				@Override
				public void result(Object result) {
					// 解析数据

					String decryptData = null;
					try {
						JSONObject data = new JSONObject(result.toString());
						decryptData = DESUtil.decrypt(data
								.getString("data"));
						
					} catch (Exception e1) {
						
						e1.printStackTrace();
					}
					
					if (result instanceof Exception) {
						// 后台返回的异常信息
						mListView.setRefreshSuccess("加载异常");
						mListView.stopLoadMore();
					} else {
						try {
							if (decryptData == null) {
								mListView.setRefreshSuccess("无数据");
								mListView.stopLoadMore();
								if (details.size() >= 3) {
									mListView.addFooterView(footer_button);
								}
							} else {
								mListView.removeFooterView(footer_button);
								Gson gson = new Gson();
								List<BizGoods> moreDetails = gson
										.fromJson(decryptData,
												new TypeToken<List<BizGoods>>() {
												}.getType());
								details.addAll(moreDetails);
							}
							mListView.setLoadMoreSuccess();
							mMyOrderDetailsAdapter.notifyDataSetChanged();

						} catch (Exception e) {
							e.printStackTrace();
							Log.e("devtrace", "error===" + e);
							mListView.stopLoadMore();
							mListView.setRefreshSuccess("加载失败");
						}

					}

				}

			});

		}

		// 加入购物车的动画
		private void setAnim(final View v, int[] start_location) {
			// Puts v on a new full-window layer at start_location and moves it toward the cart
			// icon in 500 ms. X moves linearly while Y accelerates, so together the two
			// translations trace a curve. Example: a tap at (600, 900) with the cart icon at y
			// 1500 gives endX = 0 - 600 + 140 = -460 and endY = 1500 - 900 = 600. Both offsets are
			// relative, and the X end does not use the icon's x.
			anim_mask_layout = null;
			anim_mask_layout = createAnimLayout();
			// v is added to the layer first; addViewToAnimLayout then positions it through
			// margins.
			anim_mask_layout.addView(v);// 把动画小球添加到动画层
			final View view = addViewToAnimLayout(anim_mask_layout, v,
					start_location);
			int[] end_location = new int[2];// 存储动画结束位置的X，Y坐标
			// 这个shopping_car就是用了加入购物车的购物车图标，就是我们这个小球最终要到达的位置
			shopping_car.getLocationInWindow(end_location);
			// 计算位移
			int endX = 0 - start_location[0] + 140;// 动画位移的X坐标
			int endY = end_location[1] - start_location[1];// 动画位移的y坐标
			TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0);

			translateAnimationX.setInterpolator(new LinearInterpolator());
			translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
			translateAnimationX.setFillAfter(true);
			TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);

			translateAnimationY.setInterpolator(new AccelerateInterpolator());
			translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
			translateAnimationX.setFillAfter(true);

			// Passing false lets each child keep its own interpolator instead of sharing one,
			// which is what makes the path curve.
			AnimationSet set = new AnimationSet(false);
			set.setFillAfter(false);
			set.addAnimation(translateAnimationY);
			set.addAnimation(translateAnimationX);
			set.setDuration(500);// 动画的执行时间
			view.startAnimation(set);

			// 动画监听事件
			set.setAnimationListener(new Animation.AnimationListener() {
				// 动画的开始，显示该动画小球
				@Override
				public void onAnimationStart(Animation animation) {

					v.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				// 动画的结束，隐藏动画小球
				@Override
				public void onAnimationEnd(Animation animation) {
					// The ball is hidden at the end so it does not stay over the cart icon.
					v.setVisibility(View.GONE);
				}
			});
		}

		/**
		 * @Description: 创建动画层
		 * @return ViewGroup
		 */
		private ViewGroup createAnimLayout() {
			// Adds a transparent, parent-filling LinearLayout on top of the window's decor view so
			// the ball can travel over every other view; each new layer gets the id
			// Integer.MAX_VALUE.
			ViewGroup rootView = (ViewGroup) getActivity().getWindow()
					.getDecorView();
			LinearLayout animLayout = new LinearLayout(getActivity());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			animLayout.setLayoutParams(lp);
			animLayout.setId(Integer.MAX_VALUE);
			animLayout.setBackgroundResource(android.R.color.transparent);
			rootView.addView(animLayout);
			return animLayout;
		}

		/**
		 * @Description: 将小球动态添加到动画层
		 * @return View
		 */
		private View addViewToAnimLayout(final ViewGroup vg, final View view,
				int[] location) {
			// Positions the view inside the LinearLayout layer by using its window coordinates as
			// left and top margins; for example, a location of (600, 900) gives margins 600 and
			// 900. It returns the same view it was given.
			int x = location[0];
			int y = location[1];
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = x;
			lp.topMargin = y;

			view.setLayoutParams(lp);
			return view;
		}

		 
		// 右边列表展示
		private class MyOrderDetailsAdapter extends BaseAdapter {

			/**
			 * Each adapter binds to the details list that exists when it is built, and later
			 * reassignment of the outer field does not reach it; this is why refreshes create a
			 * new adapter.
			 */
			private LayoutInflater mInflater;
			// 每页的列表用自己的商品，别的分类加载后不变
			private final List<BizGoods> details = OrderFragment.this.details;

			public MyOrderDetailsAdapter() {
				this.mInflater = LayoutInflater.from(getActivity());
			}

			@Override
			public int getCount() {
				return details.size();
			}

			@Override
			public Object getItem(int position) {
				return details.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			/**
			 * Rows are recycled through ViewHolder, so all per-row state (counter, minus button,
			 * add icon and click listeners) is set again for every position, not only when a row
			 * is inflated.
			 */
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final BizGoods bizGoods = details.get(position);
				final ImageView iv_order_del;
				final TextView tv_order_number;
				ViewHolder viewHolder;
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = mInflater.inflate(R.layout.new_order_details_item,
							null);
					viewHolder.tv_details_title = (TextView) convertView
							.findViewById(R.id.tv_details_title);// 商品名称

					viewHolder.tv_details_restaurant = (TextView) convertView
							.findViewById(R.id.tv_details_restaurant);// 餐厅名称

					viewHolder.tv_details_phone = (TextView) convertView
							.findViewById(R.id.tv_details_phone);// 餐厅联系电话

					viewHolder.tv_order_price = (TextView) convertView
							.findViewById(R.id.tv_order_price);// 价格

					viewHolder.rb_evaluate = (RatingBar) convertView
							.findViewById(R.id.rb_evaluate);

					viewHolder.iv_details_img = (ImageView) convertView
							.findViewById(R.id.iv_details_img);

					viewHolder.iv_order_add = (ImageView) convertView
							.findViewById(R.id.iv_order_add);// 加号

					viewHolder.iv_order_del = (ImageView) convertView
							.findViewById(R.id.iv_order_del);// 减号
					// 个数

					viewHolder.tv_order_number = (TextView) convertView
							.findViewById(R.id.tv_order_number);
					
					viewHolder.tv_order_salenum = (TextView) convertView
							.findViewById(R.id.tv_order_salenum);

					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				iv_order_del = viewHolder.iv_order_del;
				tv_order_number = viewHolder.tv_order_number;
				// One tap adds one unit: the static count rises by one and the total rises by the
				// goods' price. The cart then either gains a copy with goodsnum 1 or, if an entry
				// with the same id exists, that entry's count goes up. Example: the cart holds id
				// 7 with goodsnum 2; tapping id 7 makes it 3 and shows 3.
				viewHolder.iv_order_add.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 到第一件商品
						iv_order_del.setVisibility(View.VISIBLE);
						tv_order_number.setVisibility(View.VISIBLE);
						// 总数据
						App.order_sum++;
						layout_order_checkout.setVisibility(View.VISIBLE);
						App.price = bizGoods.getPrice().add(
								App.price);
						count_price.setText("￥" + App.price);
						// 判断购物车中是否已有该商品
						boolean isExist = false;
						// 添加商品

						// 构造一个新的对象
						final BizGoods menu = new BizGoods();
						// A separate object goes into the cart so its goodsnum can change without
						// touching the row's BizGoods.
						menu.setDescription(bizGoods.getDescription());
						menu.setAverageevaluation(bizGoods.getAverageevaluation());
						menu.setGoodsname(bizGoods.getGoodsname());
						menu.setSysConfigInfo(bizGoods.getSysConfigInfo());
						menu.setThumbnail(bizGoods.getThumbnail());
						menu.setCategoryname(bizGoods.getCategoryname());
						menu.setPrice(bizGoods.getPrice());
						menu.setId(bizGoods.getId());
						menu.setGoodsnum(1);
						 
						menu.setOpenclosestate(bizGoods.getOpenclosestate());
						menu.setIssurportcashpayment(bizGoods.getIssurportcashpayment());
						// An empty cart skips the search and takes the copy directly.
						if (App.shoppingCarMsg.size() == 0) {
							// 一份都没有
							App.shoppingCarMsg.add(menu);
							tv_order_number.setText("" + menu.getGoodsnum());
						} else {
							if (App.shoppingCarMsg.size() > 0) {
								for (BizGoods fm : App.shoppingCarMsg) {
									// Ids are compared by intValue, so two distinct boxed objects
									// with the same value match.
									if (menu.getId().intValue() == fm.getId().intValue()) {
										isExist = true;
									}
								}
								if (isExist) {
									// 存在，数量加1,更新数据
									for (BizGoods fm : App.shoppingCarMsg) {
										if (menu.getId().intValue() == fm.getId().intValue()) {
											fm.setGoodsnum(fm.getGoodsnum() + 1);
											tv_order_number.setText(""
													+ fm.getGoodsnum());
											break;
										}
									}
								} else {
									// 不存在，添加到集合中
									App.shoppingCarMsg.add(menu);
									tv_order_number.setText(""
											+ menu.getGoodsnum());
								}
							}
						}
						setSubmitVis();
						// 开始执行动画的view（动画的载体）
						final int[] start_location = new int[2];// 一个整型数组，用来存储按钮的在屏幕的X、Y坐标
						v.getLocationInWindow(start_location);// 这是获取购买按钮的在屏幕的X、Y坐标（这也是动画开始的坐标）
						buyImg = new ImageView(getActivity());// buyImg是动画的图片
						buyImg.setImageResource(R.drawable.anim_jia);// 设置buyImg的图片
						// The animation starts from the add button's window position.
						setAnim(buyImg, start_location);// 开始执行动画

						// 动画释放，可有可无吧就算是
						buyImg = null;

					}
				});
				// Decrements the matching cart entry and removes it at zero; i-- keeps the loop
				// index in step after the removal. The count and total drop once per tap whether
				// or not an entry matched, and the button is made visible only while the entry's
				// count is above zero.
				iv_order_del.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						for (int i = 0; i < App.shoppingCarMsg.size(); i++) {
							BizGoods fm = App.shoppingCarMsg.get(i);
							if (bizGoods.getId().intValue() == fm.getId().intValue()) {
								// 存在，数量-1
								fm.setGoodsnum(fm.getGoodsnum() - 1);
								tv_order_number.setText("" + fm.getGoodsnum());
								if (fm.getGoodsnum() == 0) {
									tv_order_number.setVisibility(View.INVISIBLE);
									iv_order_del.setVisibility(View.INVISIBLE);
									App.shoppingCarMsg.remove(fm);
									i--;
								}
							}
						}
						App.order_sum--;
						App.price = App.price
								.subtract(bizGoods.getPrice());
						count_price.setText("￥" + App.price);
						setSubmitVis();

					}
				});
				// Opening the detail screen uses the same request code as checkout and passes the
				// row's own BizGoods.
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final Intent intent = new Intent(getActivity(),
								OrderDetailActivity.class);
						intent.putExtra("bizGoods", bizGoods);
						intent.putExtra("extra_restaurant", type);
						intent.putExtra("extra_merchantids", merchantIds);
						startActivityForResult(intent, ORDER_DETAILS_REQUEST);

					}
				});
				// 初始化
				viewHolder.iv_order_del.setVisibility(View.INVISIBLE);
				// Reset for the recycled view; the cart loop below turns the counter back on for
				// goods already in the cart.
				viewHolder.tv_order_number.setVisibility(View.INVISIBLE);
				viewHolder.iv_order_add.setImageResource(R.drawable.new_order_add);
				// 标识是否用
				if (bizGoods.getOpenclosestate() == 0) {
					// An openclosestate of 0 swaps the add icon and disables it.
					// setClickable(false) must come after the setOnClickListener call above,
					// because setting a click listener makes a view clickable again. For the same
					// reason, a recycled row showing open goods becomes clickable again.
					viewHolder.iv_order_add
							.setImageResource(R.drawable.new_order_add_onuse);
					viewHolder.iv_order_add.setClickable(false);
				}
			 
				// Matches by id with a positive count, shows that count, and copies the goods'
				// current openclosestate into the cart entry.
				for (int i = 0; i < App.shoppingCarMsg.size(); i++) {
					if (App.shoppingCarMsg.get(i).getId().intValue() == bizGoods
							.getId().intValue() && App.shoppingCarMsg.get(i).getGoodsnum() > 0) {
						viewHolder.iv_order_del.setVisibility(View.VISIBLE);
						viewHolder.tv_order_number.setVisibility(View.VISIBLE);
						viewHolder.tv_order_number.setText(""
								+ App.shoppingCarMsg.get(i).getGoodsnum());
						App.shoppingCarMsg.get(i).setOpenclosestate(bizGoods.getOpenclosestate());
					}
				}

				viewHolder.tv_details_title.setText(bizGoods.getGoodsname());
				viewHolder.tv_details_restaurant.setText(bizGoods.getName());
				// The average evaluation is truncated to an int; for example, 4.6 shows as 4
				// stars.
				viewHolder.rb_evaluate.setRating(bizGoods
						.getAverageevaluation().intValue());
				// 每份信息
				viewHolder.tv_order_price.setText("￥"
						+ bizGoods.getPrice() + "/份");
				viewHolder.tv_details_phone.setText(bizGoods.getTelephone());
				// 已售份数
				viewHolder.tv_order_salenum.setText("已售：" + bizGoods.getSalesnum()+"份");
				// The image URL is the config's web host followed by the thumbnail path.
				loadImg(ConfigManager.getInstance().getConfig().getWebHost()
						+ bizGoods.getThumbnail(), viewHolder.iv_details_img);
				return convertView;
			}
			
			
			/**
			 * Caches the row's views in the row's tag, so findViewById runs only when a row is
			 * first inflated.
			 */
			class ViewHolder  {
				TextView tv_details_title; // 商品名
				TextView tv_details_restaurant; // 餐厅名
				TextView tv_order_price; // 价格
				RatingBar rb_evaluate; // 评价
				ImageView iv_details_img; // 图片
				ImageView iv_order_add; // 加号
				ImageView iv_order_del; // 减号
				TextView tv_order_number; // 数量
				TextView tv_details_phone; // 电话
				TextView tv_order_salenum; // 已售个数
			}
			
		}

		// 左边列表展示
		private class MyOrderTypeAdapter extends BaseAdapter {

			/**
			 * Lists leftLists directly, so its rows line up one-to-one with the pager's pages.
			 */
			@Override
			public int getCount() {
				return leftLists.size();
			}

			@Override
			public Object getItem(int position) {
				return leftLists.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			/**
			 * The two fixed entries are recognized by name to get their icons. A row is
			 * highlighted when its position equals cur_pos and set back to white otherwise.
			 */
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				
				ViewHolder viewHolder;
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = LayoutInflater.from(getActivity()).inflate(
							R.layout.new_order_type_item, null);
					viewHolder.tv_title = (TextView) convertView
							.findViewById(R.id.tv_order_type_text);
					viewHolder.iv_order_type_img = (ImageView) convertView
							.findViewById(R.id.iv_order_type_img);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				viewHolder.tv_title.setText(leftLists.get(position)
						.getParentname());
				// 按名称区分热销榜和好评榜
				if (leftLists.get(position).getParentname().equals("热销榜")) {
					viewHolder.iv_order_type_img
							.setImageResource(R.drawable.new_order_hot);
					viewHolder.iv_order_type_img.setVisibility(View.VISIBLE);
				}
				if (leftLists.get(position).getParentname().equals("好评榜")) {
					viewHolder.iv_order_type_img
							.setImageResource(R.drawable.new_order_good);
					viewHolder.iv_order_type_img.setVisibility(View.VISIBLE);
				}
			
				LinearLayout lay=(LinearLayout)convertView.findViewById(R.id.layoutid);
				if(position==cur_pos)
				{
					lay.setBackgroundColor(getResources().getColor(R.color.listview_click_bg));
				} else
				{
					lay.setBackgroundColor(getResources().getColor(R.color.white));
				}
				return convertView;
			}
			
			
			class ViewHolder {
				TextView tv_title;// 标题
				ImageView iv_order_type_img;// 图片
			}
			
		}

	/**
	 * Serves page views that were inflated in advance. instantiateItem adds the view for that
	 * position to the pager and returns the view itself as the key, which is why isViewFromObject
	 * compares by identity and destroyItem removes that same view.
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
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

}
