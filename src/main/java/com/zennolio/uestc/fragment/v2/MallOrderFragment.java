/*
 * Shows one user's water-station mall orders for a single order state, in a list that refreshes on
 * pull-down and pages on scroll. refresh and loadMore send the same request through ThreadHelper:
 * run() posts a Gson-built page query and returns the response, or the exception it caught, and
 * result() decrypts the response's "data" field with DESUtil and parses it into bussesList. The
 * fields page and bussesList connect the calls. refresh sets page to 1 and replaces the list,
 * loadMore increments page and appends, and delete removes one row. MyAdapter reads bussesList
 * directly, and a successful comment result starts a new refresh.
 */
package com.zennolio.uestc.fragment.v2;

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
 * 
 * 水站--各个订单状态
 * 
 */
public class MallOrderFragment extends Fragment {
	/**
	 * Number of the last page requested. refresh sets it to 1 and loadMore adds one before each
	 * request, so after a refresh and two load-mores it is 3.
	 */
	private int page;
	private DBManager dbManager;
	AsyncImageLoader loader;
	private ThreadHelper threadHelper = new ThreadHelper(new Handler());
	/**
	 * The rows MyAdapter shows. It stays null until a refresh returns a non-empty page, and the
	 * adapter is attached only after that happens.
	 */
	private List<BizWaterOder> bussesList;
	private ZrcListView listView;
	private MyAdapter adapter;
	/**
	 * Shared request parameters. Each run() builds a new list before it adds anything.
	 */
	private List<NameValuePair> params;
	private New_User user;
	/**
	 * Request code passed to startActivityForResult. onActivityResult refreshes only when the
	 * comment screen returns this code together with WATER_COMMENT_OK.
	 */
	private static final int WATER_COMMENT = 11;// 评价
	private static final int WATER_COMMENT_OK = 15;// 评价提交成功

	/**
	 * Stores the state under "state" in a new fragment's arguments, where onCreateView reads it
	 * back. The fragment this is called on is not changed.
	 */
	public MallOrderFragment newInstance(int state) {
		MallOrderFragment orderFragment = new MallOrderFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("state", state);
		orderFragment.setArguments(bundle);
		return orderFragment;
	}

	/**
	 * The order-state filter sent with every page request, as a string. It stays 0 when no
	 * arguments were set.
	 */
	private int state = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.weater_order_finished, container, false);
		if (getArguments() != null) {
			state = getArguments().getInt("state");
		}
		dbManager = new DBManager(getActivity());
		// refresh and loadMore both call user.getId(), so this query has to return a user before
		// the first load starts.
		user = dbManager.queryUser();
		loader = new AsyncImageLoader(getActivity().getApplicationContext());
		listView = (ZrcListView) view.findViewById(R.id.water_finished_lv);

		SimpleHeader head = new SimpleHeader(getActivity());
		head.setTextColor(App.title_orange);
		head.setCircleColor(App.title_orange);
		listView.setHeadable(head);

		SimpleFooter footer = new SimpleFooter(getActivity());
		footer.setCircleColor(App.title_orange);
		listView.setFootable(footer);

		listView.setItemAnimForTopIn(R.anim.topitem_in);
		listView.setItemAnimForBottomIn(R.anim.bottomitem_in);
		// Pull-down calls refresh and reaching the bottom calls loadMore. Each listener only
		// starts a request, and result() later ends the list's refresh or load-more state.
		listView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				refresh();
			}
		});
		listView.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				loadMore();
			}
		});
		// The adapter is created here but attached in refresh only when there is data, because
		// getCount reads bussesList.
		adapter = new MyAdapter();
		listView.refresh();

		return view;
	}

	/*
	 * 刷新 加载最新数据
	 */
	private void refresh() {
		threadHelper.dataHander(new ThreadHandler() {
			@Override
			public Object run() {
				// Builds a query with limit 10, page 1, the user id and the state, and sends it as
				// Gson JSON in the single parameter "json". Any exception is returned instead of a
				// response, so result() can detect the failure.
				params = new ArrayList<NameValuePair>();
				page = 1;
				Water_Page new_page = new Water_Page();
				new_page.setLimit(10);
				new_page.setPage(page);
				new_page.setUserid(user.getId() + "");
				new_page.setState(state + "");
				Gson gson = new Gson();
				params.add(new BasicNameValuePair("json", gson
						.toJson(new_page)));
				Object o = null;
				try {
					HttpUtil hu = new HttpUtil();
					o = hu.excute(getActivity(), params,
							"water/selectMallOrderByUserId");
				} catch (Exception e) {
					o = e;
					Log.d("error", "" + o);
				}
				return o;
			}

			@Override
			public void result(Object o) {
				JSONObject jb;
				String data = null;
				try {
					// The response is JSON whose "data" field is encrypted text. If parsing or
					// decryption fails, data stays null. When o is an exception, this parse simply
					// fails into the catch.
					jb = new JSONObject(o.toString());
					data = DESUtil.decrypt(jb.getString("data"));

				} catch (Exception e) {
					e.printStackTrace();
				}

				if (o instanceof Exception) {
					listView.setRefreshSuccess("加载异常");
				} else {
					try {
						// Only the exact text "[]" counts as an empty result. Removing the adapter
						// clears the orders left from the last load.
						if ("[]".equals(data)) {
							listView.setRefreshSuccess("无数据");
							listView.stopLoadMore();
							listView.setAdapter(null);// 不再显示上次的订单
						} else {
							Gson gson = new Gson();
							// Replaces the whole list, so pages fetched earlier by loadMore are
							// dropped.
							bussesList = gson.fromJson(data,
									new TypeToken<List<BizWaterOder>>() {
									}.getType());
							Log.e("data", "news===" + bussesList.toString());
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							// Turns load-more back on, in case an earlier empty result stopped it.
							listView.startLoadMore();
							listView.setRefreshSuccess("加载成功");
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("liupan", "error===" + e);
						listView.setRefreshSuccess("加载失败");
					}

				}
			}
		});
	}

	/**
	 * 加载更多
	 */
	private void loadMore() {
		threadHelper.dataHander(new ThreadHandler() {
			@Override
			public Object run() {
				params = new ArrayList<NameValuePair>();
				// page is raised before the request and never lowered afterwards, so after a
				// failed load the next load-more asks for the page after it.
				page = page + 1;
				Water_Page new_page = new Water_Page();
				new_page.setLimit(10);
				new_page.setPage(page);
				new_page.setUserid(user.getId() + "");
				new_page.setState(state + "");
				Gson gson = new Gson();
				params.add(new BasicNameValuePair("json", gson
						.toJson(new_page)));
				Object o = null;
				try {
					HttpUtil hu = new HttpUtil();
					o = hu.excute(getActivity(), params,
							"water/selectMallOrderByUserId");
				} catch (Exception e) {
					o = e;
					Log.d("error", "" + o);
				}
				return o;
			}

			@Override
			public void result(Object o) {
				JSONObject jb;
				String data = null;
				try {
					jb = new JSONObject(o.toString());
					data = DESUtil.decrypt(jb.getString("data"));

				} catch (Exception e) {
					e.printStackTrace();
				}

				if (o instanceof Exception) {
					listView.setRefreshSuccess("加载异常");
					listView.stopLoadMore();
				} else {
					try {
						// An empty page means there are no more orders. Load-more is stopped and
						// the rows already shown stay.
						if ("[]".equals(data)) {
							listView.setRefreshSuccess("无数据");
							listView.stopLoadMore();
						} else {
							Gson gson = new Gson();
							List<BizWaterOder> moreOrders = gson.fromJson(
									data,
									new TypeToken<List<BizWaterOder>>() {
									}.getType());
							// Appends to the list built by refresh. After a 10-row refresh, a
							// second page of 10 gives 20 rows.
							bussesList.addAll(moreOrders);
						}
						// Runs after both branches, so an empty page also reports load-more
						// success after stopping it.
						listView.setLoadMoreSuccess();
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
						Log.d("error", "" + e);
						listView.stopLoadMore();
					}
				}
			}
		});
	}

	/**
	 * 删除
	 * 
	 * @param position
	 */
	private void delete(final int position) {
		threadHelper.dataHander(new ThreadHandler() {
			@Override
			public Object run() {
				params = new ArrayList<NameValuePair>();
				// Sends the id and outtradeno of the order at the tapped position to
				// "deleteOrderById".
				params.add(new BasicNameValuePair("id", ""
						+ bussesList.get(position).getId()));
				params.add(new BasicNameValuePair("outtradeno", bussesList.get(
						position).getOuttradeno()));
				Object o = null;
				try {
					HttpUtil hu = new HttpUtil();
					o = hu.excute(getActivity(), params, "deleteOrderById");
				} catch (Exception e) {
					o = e;
					Log.d("error", "" + o);
				}
				return o;
			}

			@Override
			public void result(Object o) {
				JSONObject jb;
				String message = null;
				try {
					jb = new JSONObject(o.toString());

					// message is set only when the response state is "1". Any other state leaves
					// it null, and the row is not removed.
					if (jb.getString("state").equals("1")) {
						message = jb.getString("msg");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				if (o instanceof Exception) {
					listView.setRefreshSuccess("加载异常");
				} else if (message != null) {// 服务器删除成功才移除
					Toast.makeText(getActivity(), message, Toast.LENGTH_LONG)
							.show();
					// Removes the row at the same position. notifyDataSetChanged then redraws the
					// rows that moved up.
					bussesList.remove(position);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * All three data methods read bussesList directly, so the rows shown always follow what
	 * refresh, loadMore and delete left in that list.
	 */
	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return bussesList.size();
		}

		@Override
		public Object getItem(int position) {
			return bussesList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// The ViewHolder is kept in the row's tag, so a recycled row skips the findViewById
			// lookups.
			if (null == convertView) {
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
			final BizWaterOder order = (BizWaterOder) getItem(position);
			if (order != null) {
				viewHolder.goodsname.setText(order.getGoodsName());
				viewHolder.totalprice.setText("￥ " + order.getGoodsPrice());
				// The thumbnail URL is the configured web host followed by the order's thumbnail
				// path.
				String path = ConfigManager.getInstance().getConfig()
						.getWebHost() + order.getThumbnail();
				loadImg(path, viewHolder.thumbnail);
				viewHolder.goodsnumber.setText(order.getGoodsnumber() + "桶");
				viewHolder.title_number.setText("共" + order.getGoodsnumber()
						+ "份");
				viewHolder.title_price.setText("￥ " + order.getTotalprice());
			}

			viewHolder.commentTv.setOnClickListener(null);// 复用的行不能留着上一个订单的评价监听
			// States 4, -1 and -2 show the finished background and have no click listener. Every
			// other state shows an active button that sends the order to Water_CommentActivity.
			if (order.getState() == 4) {
				viewHolder.commentTv.setText("已评价");
				viewHolder.commentTv.setBackgroundResource(R.drawable.comment_finish_bg);
			} else if (order.getState() == -1) {
				viewHolder.commentTv.setText("已退单");
				viewHolder.commentTv.setBackgroundResource(R.drawable.comment_finish_bg);
			}else if (order.getState() == -2) {
				viewHolder.commentTv.setText("已取消");
				viewHolder.commentTv.setBackgroundResource(R.drawable.comment_finish_bg);
			} else {
				viewHolder.commentTv.setText("评价");
				viewHolder.commentTv.setBackgroundResource(R.drawable.comment_bg);
				viewHolder.commentTv.setOnClickListener(new View.OnClickListener() {
					@Override
					// 评价
					public void onClick(View arg0) {
						Intent intent = new Intent(getActivity(),
								Water_CommentActivity.class);
						intent.putExtra("BizWaterOder", order);
						startActivityForResult(intent, WATER_COMMENT);
					}
				});
			}

			// A row tap opens the order detail screen with the order and finish=true.
			// onActivityResult ignores request code 400, so returning from the detail screen does
			// not refresh the list.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getActivity(),
							WaterOrderDetialActivity.class);
					intent.putExtra("order",
							bussesList.get(position));
					intent.putExtra("finish", true);
					startActivityForResult(intent, 400);
				}
			});

			// The dialog cannot be cancelled, so the user has to press a button: confirm deletes
			// this row's position, cancel closes the dialog. Returning true consumes the
			// long-press, so the row's normal click does not also fire.
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					new AlertDialog.Builder(getActivity(),
							AlertDialog.THEME_HOLO_LIGHT)
							.setMessage("确认删除此订单？")
							.setPositiveButton("确认",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											delete(position);
										}
									})
							.setNeutralButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int arg1) {
											dialog.dismiss();
										}
									}).setCancelable(false).show();
					return true;
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView goodsname;
			TextView totalprice;
			TextView goodsnumber;
			ImageView thumbnail;
			TextView commentTv;
			TextView title_price, title_number;
		}
	}

	/**
	 * 加载网络图片
	 * 
	 * @param url
	 * @param image
	 */
	public void loadImg(String url, final ImageView image) {
		image.setImageDrawable(null);// 复用的行先清掉上一个订单的图片
		// The callback compares the loaded URL with this tag. A bitmap that arrives after the row
		// has been bound to another order's URL is therefore ignored.
		image.setTag(url);
		// The cache settings are applied again on every call, and images are saved in the app's
		// cache directory.
		loader.setCache2File(true);
		loader.setCachedDir(getActivity().getCacheDir().getAbsolutePath());
		loader.downloadImage(url, true, new AsyncImageLoader.ImageCallback() {
			public void onImageLoaded(Bitmap bitmap, String imageUrl) {
				if (bitmap != null && imageUrl.equals(image.getTag())) {// 行已换给别的订单时不显示
					image.setImageBitmap(bitmap);
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request or result code is ignored.
		if (requestCode == WATER_COMMENT && resultCode == WATER_COMMENT_OK) {
			listView.refresh();
		}
	}
}
