/*
 * Shows the current user's orders in a paged list that refreshes on a pull, and lets the user
 * open, rate or delete an order. refresh resets page to 1 and replaces bussesList, loadMore raises
 * page and appends to it, and delete removes an entry once the server confirms. Each of the three
 * builds and sends its request in ThreadHandler.run and updates the list in result, and all of
 * them share params, page, bussesList and adapter. MyAdapter reads bussesList directly, so it is
 * attached to the list only after a refresh has filled it. A comment screen that returns success
 * starts a new refresh.
 */
package com.zennolio.uestc.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennolio.uestc.activity.App;
import com.zennolio.uestc.activity.R;
import com.zennolio.uestc.activity.WaterOrderDetialActivity;
import com.zennolio.uestc.activity.Water_CommentActivity;
import com.zennolio.uestc.commons.ThreadHandler;
import com.zennolio.uestc.commons.ThreadHelper;
import com.zennolio.uestc.config.ConfigManager;
import com.zennolio.uestc.db.DBManager;
import com.zennolio.uestc.entity.BizWaterOder;
import com.zennolio.uestc.entity.New_User;
import com.zennolio.uestc.entity.Water_Page;
import com.zennolio.uestc.util.AsyncImageLoader;
import com.zennolio.uestc.util.DESUtil;
import com.zennolio.uestc.util.HttpUtil;
import com.zennolio.uestc.util.SimpleFooter;
import com.zennolio.uestc.util.SimpleHeader;
import com.zennolio.uestc.util.ZrcListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 已完成水
 * 
 */
public class WaterFinishedFragment extends Fragment {

	/**
	 * List with pull-to-refresh and load-more; its start listeners call refresh() and loadMore().
	 */
	private ZrcListView listView;
	private MyAdapter adapter;
	/**
	 * Handler() takes the Looper of the constructing thread, which for a fragment's field
	 * initializers is the main thread.
	 */
	private ThreadHelper threadHelper = new ThreadHelper(new Handler());
	/**
	 * Request parameters; each request's run() replaces this list with a new one before filling
	 * it.
	 */
	private List<NameValuePair> params;
	/**
	 * Last page requested: refresh sets it to 1 and loadMore adds 1 before each request.
	 */
	private int page;

	/**
	 * Orders shown by the adapter; null until a refresh gets a non-empty result, then replaced by
	 * refresh, extended by loadMore and shortened by delete.
	 */
	private List<BizWaterOder> bussesList;

	/** dbManager */
	private DBManager dbManager;
	/**
	 * Read from the local database once per view creation; its id is sent as userid in every page
	 * request.
	 */
	private New_User user;

	/**
	 * Request code for the comment screen; onActivityResult refreshes only when this code comes
	 * back with WATER_COMMENT_OK.
	 */
	private static final int WATER_COMMENT = 11;
	private static final int WATER_COMMENT_OK = 15;

	/**
	 * One loader for all rows; loadImg sets file caching and the cache directory again before
	 * every download.
	 */
	AsyncImageLoader loader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.weater_order_finished, container,
				false);
		// 初始化dbManager
		dbManager = new DBManager(getActivity());
		// 获取用户对象
		user = dbManager.queryUser();

		loader = new AsyncImageLoader(getActivity().getApplicationContext());

		listView = (ZrcListView) view.findViewById(R.id.water_finished_lv);
		{
			// 设置下拉刷新样式
			SimpleHeader header = new SimpleHeader(getActivity());
			header.setTextColor(App.title_orange);
			header.setCircleColor(App.title_orange);
			listView.setHeadable(header);

			// 设置加载更多样式
			SimpleFooter footer = new SimpleFooter(getActivity());
			footer.setCircleColor(App.title_orange);
			listView.setFootable(footer);

			// 设置列表项出现动画
			listView.setItemAnimForTopIn(R.anim.topitem_in);
			listView.setItemAnimForBottomIn(R.anim.bottomitem_in);

			// 下拉刷新事件回调
			listView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
				@Override
				public void onStart() {
					refresh();
				}
			});

			// 加载更多事件回调
			listView.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
				@Override
				public void onStart() {
					loadMore();
				}
			});

			// 自动刷新
			adapter = new MyAdapter();
			// Starts a refresh in code, as the comment says, so page 1 loads without a pull
			// gesture.
			listView.refresh(); // 主动刷新
		}
		return view;
	}

	private void refresh() {
		threadHelper.dataHander(new ThreadHandler() {

			@Override
			public Object run() {

				// page is reset inside run before the request is built, so a refresh always asks
				// for the first page again.
				params = new ArrayList<NameValuePair>();

				page = 1;

				Water_Page new_page = new Water_Page();

				// Ten orders per page; loadMore uses the same size, so pages line up.
				new_page.setLimit(10);
				new_page.setPage(page);
				new_page.setUserid(user.getId() + "");
				// 已完成的 state 为 1,cancel为 -2
				new_page.setState("1");
				new_page.setCategoryid("194");

				Gson aGson = new Gson();
				params.add(new BasicNameValuePair("json", aGson
						.toJson(new_page)));

				// run hands either the server response or the caught exception to result, which
				// tells them apart with instanceof.
				Object object = null;
				try {
					HttpUtil httpUtil = new HttpUtil();
					object = httpUtil.excute(getActivity(), params,
							"water/selectMallOrderByUserId");
				} catch (Exception e) {

					object = e;
					Log.d("error", e + "");
				}
				return object;
			}

			@Override
			public void result(Object obj) {

				// The response is a JSON object whose "data" field holds an encrypted string that
				// decrypts to a JSON array of orders; if obj is an exception or has no "data",
				// parsing fails here and decryptData stays null.
				String decryptData = null;
				try {
					decryptData = DESUtil.decrypt(new JSONObject(obj.toString())
							.getString("data"));

				} catch (Exception e1) {
					e1.printStackTrace();
				}

				if (obj instanceof Exception) {
					listView.setRefreshSuccess("加载异常"); // 通知刷新成功
				} else {
					try {
						// 没有数据的时候
						if ("[]".equals(decryptData)) {
							listView.setRefreshSuccess("无数据"); // 通知刷新成功
							listView.stopLoadMore();
							listView.setAdapter(null);// 不再显示上次的订单
						} else {
							Gson aGson = new Gson();
							// Replaces the whole list rather than appending, which drops rows from
							// earlier pages.
							bussesList = aGson.fromJson(
									decryptData,
									new TypeToken<List<BizWaterOder>>() {
									}.getType());

							Log.e("data", "news===" + bussesList.toString());

							// ListView适配器
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();

							// Load-more is turned on only after a non-empty first page.
							listView.startLoadMore(); // 开启LoadingMore功能

							listView.setRefreshSuccess("加载成功"); // 通知刷新成功
						}

					} catch (Exception e) {

						e.printStackTrace();

						Log.e("liupan", "error===" + e);

						// Any failure while decoding the list also ends the refresh, with a
						// failure message.
						listView.setRefreshSuccess("加载失败"); // 通知刷新成功
					}
				}
			}
		});

	}

	private void loadMore() {
		threadHelper.dataHander(new ThreadHandler() {

			@Override
			public Object run() {

				params = new ArrayList<NameValuePair>();

				// Raised before the request: after a refresh page is 1, so the first load-more
				// asks for page 2 and the next one for page 3.
				page++;

				Water_Page new_page = new Water_Page();

				new_page.setLimit(10);
				new_page.setPage(page);
				new_page.setUserid(user.getId() + "");
				// 已完成的 state 为 1 ,cancel为 -2
				new_page.setState("1");
				new_page.setCategoryid("194");

				Gson aGson = new Gson();
				params.add(new BasicNameValuePair("json", aGson
						.toJson(new_page)));

				Object object = null;
				try {
					HttpUtil httpUtil = new HttpUtil();
					object = httpUtil.excute(getActivity(), params,
							"water/selectMallOrderByUserId");
				} catch (Exception e) {

					object = e;
					Log.d("error", e + "");
				}
				return object;
			}

			@Override
			public void result(Object obj) {

				String decryptData = null;

				try {
					decryptData = DESUtil.decrypt(new JSONObject(obj.toString())
							.getString("data"));

				} catch (Exception e1) {
					e1.printStackTrace();
				}

				// On a network exception both the refresh message and load-more are closed, so the
				// footer stops loading.
				if (obj instanceof Exception) {
					listView.setRefreshSuccess("加载异常"); // 通知刷新成功
					listView.stopLoadMore();
				} else {
					try {
						// 没有数据的时候
						if ("[]".equals(decryptData)) {
							listView.setRefreshSuccess("无数据"); // 通知刷新成功
							listView.stopLoadMore();
						} else {
							Gson aGson = new Gson();
							List<BizWaterOder> moreOrders = aGson
									.fromJson(
											decryptData,
											new TypeToken<List<BizWaterOder>>() {
											}.getType());
							// Appends to the list the adapter already shows, so rows from earlier
							// pages stay in place.
							bussesList.addAll(moreOrders);
						}
						// Reached both for an empty page and for a page with data, closing the
						// footer's loading state either way.
						listView.setLoadMoreSuccess();

						adapter.notifyDataSetChanged();

					} catch (Exception e) {
						e.printStackTrace();
						Log.d("error", e + "");
						listView.stopLoadMore();
					}

				}

			}
		});
	}

	/**
	 * Sends the id and outtradeno of the order at position, and removes the row only when the
	 * server answers with state "1".
	 */
	private void delete(final int position) {
		threadHelper.dataHander(new ThreadHandler() {

			@Override
			public Object run() {

				params = new ArrayList<NameValuePair>();

				params.add(new BasicNameValuePair("id", bussesList.get(position)
						.getId() + ""));
				params.add(new BasicNameValuePair("outtradeno", bussesList.get(
						position).getOuttradeno()));

				Object object = null;
				try {
					HttpUtil httpUtil = new HttpUtil();
					object = httpUtil.excute(getActivity(), params,
							"deleteOrderById");
				} catch (Exception e) {

					object = e;
					Log.d("error", e + "");
				}
				return object;
			}

			@Override
			public void result(Object obj) {

				String msg = null;
				// 数据返回为Json数据
				try {
					JSONObject jb = new JSONObject(obj.toString());
					// msg is set only for state "1"; any other state, or a response that is not
					// JSON, leaves msg null, so the row stays.
					if (jb.getString("state").equals("1")) {
						msg = jb.getString("msg");
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				if (obj instanceof Exception) {
					listView.setRefreshSuccess("加载异常"); // 通知刷新成功
				} else if (msg != null) {// 服务器删除成功才移除
					Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG)
							.show();

					// Uses the position captured when the dialog was built, so it removes
					// whichever order sits at that index now.
					bussesList.remove(position);
					adapter.notifyDataSetChanged();
				}

			}
		});
	}

	// 列表适配器
	private class MyAdapter extends BaseAdapter {
		/**
		 * Holds one row's views so a recycled row skips the findViewById lookups.
		 */
		class ViewHolder {
			TextView goodsname;
			TextView totalprice;
			TextView goodsnumber;
			ImageView thumbnail;
			TextView commentTv;
			TextView title_number;
			TextView title_price;
		}

		@Override
		public int getCount() {
			// Reads the shared list directly, so changes from refresh, loadMore and delete show
			// after notifyDataSetChanged.
			return bussesList.size();
		}

		@Override
		public Object getItem(int position) {
			return bussesList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row index is used as the id, so ids are not stable across inserts or removals.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row is inflated only when no recycled view is given; otherwise its cached
			// holder is reused.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.water_order_finish_item, null);
				viewHolder.goodsname = (TextView) convertView
						.findViewById(R.id.watertitl);
				viewHolder.totalprice = (TextView) convertView
						.findViewById(R.id.water_totl_price);
				viewHolder.goodsnumber = (TextView) convertView
						.findViewById(R.id.water_totl_number);
				viewHolder.thumbnail = (ImageView) convertView
						.findViewById(R.id.imageView1);
				viewHolder.commentTv = (TextView) convertView
						.findViewById(R.id.commentTv);

				viewHolder.title_number = (TextView) convertView
						.findViewById(R.id.countnumber);
				viewHolder.title_price = (TextView) convertView
						.findViewById(R.id.price);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// 指定好item数据
			final BizWaterOder order = (BizWaterOder) getItem(position);
			if (order != null) {
				viewHolder.goodsname.setText(order.getGoodsName());
				viewHolder.totalprice.setText("￥ " + order.getGoodsPrice());

				// The image URL is the configured web host with the order's thumbnail path
				// appended.
				String path_thumbnail = ConfigManager.getInstance().getConfig()
						.getWebHost()
						+ order.getThumbnail();
				loadImg(path_thumbnail, viewHolder.thumbnail);

				// The quantity is shown twice: with the 桶 unit, and in the header line as 共N份.
				viewHolder.goodsnumber.setText(order.getGoodsnumber() + "桶");

				viewHolder.title_number.setText("共" + order.getGoodsnumber()
						+ "份");
				viewHolder.title_price.setText("￥ " + order.getTotalprice());
			}

			viewHolder.commentTv.setOnClickListener(null);// 复用的行不能留着上一个订单的评价监听
			// The state picks the label. States 4, -1 and -2 get a finished background and no
			// listener. Any other value, for example 1, shows a clickable 评价 that opens the
			// comment screen.
			if (order.getState() == 4) {
				viewHolder.commentTv.setText("已评价");
				viewHolder.commentTv.setBackgroundResource(R.drawable.comment_finish_bg);
			} else if (order.getState() == -1) {
				viewHolder.commentTv.setText("已退单");
				viewHolder.commentTv.setBackgroundResource(R.drawable.comment_finish_bg);
			} else if (order.getState() == -2) {
				viewHolder.commentTv.setText("已取消");
				viewHolder.commentTv.setBackgroundResource(R.drawable.comment_finish_bg);
			} else {
				viewHolder.commentTv.setText("评价");
				viewHolder.commentTv.setBackgroundResource(R.drawable.comment_bg);
				viewHolder.commentTv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// 跳转评论界面
						Intent intent = new Intent(getActivity(),
								Water_CommentActivity.class);
						intent.putExtra("BizWaterOder", order);
						// Started with WATER_COMMENT so onActivityResult can reload the list when
						// the comment screen reports WATER_COMMENT_OK.
						startActivityForResult(intent, WATER_COMMENT);
					}
				});
			}

			// A tap opens the detail screen with the order and finish=true; request code 400 is
			// not handled in onActivityResult.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getActivity(),
							WaterOrderDetialActivity.class);
					intent.putExtra("order", bussesList
							.get(position));

					intent.putExtra("finish", true);
					startActivityForResult(intent, 400);
				}
			});

			// A long press asks for confirmation before delete; setCancelable(false) means only
			// the two buttons close the dialog.
			convertView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View arg0) {

					new AlertDialog.Builder(
							getActivity(), AlertDialog.THEME_HOLO_LIGHT)
							.setMessage("确认删除此订单？")
							.setPositiveButton("确认",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											delete(position);
										}
									})

							.setNeutralButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int arg1) {
											dialog.dismiss();

										}
									}).setCancelable(false).show();

					// Returning true consumes the long press so the row's tap listener does not
					// also fire.
					return true;
				}
			});

			return convertView;
		}

	}

	// 网络加载图片
	public void loadImg(String path, final ImageView image) {
		// 缓存到文件
		image.setImageDrawable(null);// 复用的行先清掉上一个订单的图片
		// The tag records which URL this ImageView is currently waiting for, for the check in the
		// callback.
		image.setTag(path);
		// File caching goes into the activity's cache directory, set on the shared loader just
		// before each download.
		loader.setCache2File(true);
		// 设置缓存的目录
		loader.setCachedDir(getActivity().getCacheDir().getAbsolutePath());

		// 下载图片，成功后显示
		loader.downloadImage(path, true, new AsyncImageLoader.ImageCallback() {
			@Override
			public void onImageLoaded(Bitmap bitmap, String imageUrl) {
				if (bitmap != null && imageUrl.equals(image.getTag())) {// 行已换给别的订单时不显示
					image.setImageBitmap(bitmap);
				}

			}
		});
	}

	/**
	 * Only a finished comment triggers a refresh; other results, including those from the detail
	 * screen, go only to super.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == WATER_COMMENT && resultCode == WATER_COMMENT_OK) {
			listView.refresh();
		}
	}

}
