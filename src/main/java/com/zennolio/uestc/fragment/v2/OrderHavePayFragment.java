/*
 * Shows the current user's paid orders in a pull-to-refresh, load-more list and lets the user open
 * an order's details or start paying for one that is still unpaid. onCreateView wires the list's
 * refresh, load-more and click listeners and then triggers a first refresh. Every network call
 * goes through threadHelper as a pair: run makes the HTTP request and returns the response or the
 * caught exception, and result applies it to the views. bussesList, page and current_position are
 * shared state. refresh replaces the list and resets page to 1, loadMore appends the next page,
 * and onActivityResult edits the row at current_position. The adapter reads bussesList directly,
 * so each change to it is followed by notifyDataSetChanged.
 */
package com.zennolio.uestc.fragment.v2;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.zennolio.uestc.activity.OrderUnFinishDetails;
import com.zennolio.uestc.activity.R;
import com.zennolio.uestc.activity.WaterAliPayActivity;
import com.zennolio.uestc.commons.LoadingDialog;
import com.zennolio.uestc.commons.ThreadHandler;
import com.zennolio.uestc.commons.ThreadHelper;
import com.zennolio.uestc.config.ConfigManager;
import com.zennolio.uestc.db.DBManager;
import com.zennolio.uestc.entity.New_User;
import com.zennolio.uestc.entity.Order_Page;
import com.zennolio.uestc.entity.SendOrderVO;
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

public class OrderHavePayFragment extends Fragment {

	/**
	 * Built with a Handler bound to the thread that creates the fragment; every request in this
	 * class goes through it as a run/result pair.
	 */
	private ThreadHelper threadHelper = new ThreadHelper(new Handler());
	private DBManager dbManager;
	/**
	 * A new list is assigned on each refresh or loadMore run; orderConfirm builds its own local
	 * list instead.
	 */
	private List<NameValuePair> params;
	private New_User user;
	private ZrcListView listView;
	/**
	 * Stays null until the first refresh that returns data, which is why the adapter is only
	 * attached to the list at that point.
	 */
	private List<SendOrderVO> bussesList;
	private MyAdapter adapter;
	/**
	 * One-based page number sent to selectPaidOrder. refresh sets it to 1 and each loadMore
	 * increments it before sending, so a refresh followed by two load-mores requests pages 1, 2
	 * and 3.
	 */
	private int page;
	private SendOrderVO current_order;
	/**
	 * Set on item click; onActivityResult replaces or removes the row at this index, assuming the
	 * list has not changed in between.
	 */
	private int current_position;
	/**
	 * Sent as the request code to the detail screen, but matched in onActivityResult against the
	 * result code.
	 */
	private static final int CANCEL_ORDER = 2;
	AsyncImageLoader loader;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_order, container, false);

		// 数据库
		dbManager = new DBManager(getActivity());
		// refresh and loadMore both read user.getId(), so a stored user is needed before the first
		// refresh.
		user = dbManager.queryUser();

		// 图片下载
		loader = new AsyncImageLoader(getActivity().getApplicationContext());
		// 取得各个控件
		listView = (ZrcListView) view.findViewById(R.id.water_unfinished_lv);

		// 设置下拉刷新样式显示在刷新的item上面
		SimpleHeader head = new SimpleHeader(getActivity());
		// 设置刷新的字体的颜色
		head.setTextColor(App.title_orange);
		// 设置刷新中圆圈的背景色
		head.setCircleColor(App.title_orange);
		// 设置listview刷新效果
		listView.setHeadable(head);

		// 上拉加载更显示在listview最后一条
		SimpleFooter footer = new SimpleFooter(getActivity());
		footer.setCircleColor(App.title_orange);
		listView.setFootable(footer);

		// 设置listview 下拉 动画
		listView.setItemAnimForTopIn(R.anim.topitem_in);
		listView.setItemAnimForBottomIn(R.anim.bottomitem_in);

		// 拉下刷新事件
		listView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				refresh();
			}
		});

		// 上拉加载事件
		listView.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				loadMore();
			}
		});

		// 点击条目事件
		listView.setOnItemClickListener(new ZrcListView.OnItemClickListener() {
			@Override
			public void onItemClick(ZrcListView parent, View view, int position, long id) {
				current_position = position;
				current_order = bussesList.get(position);
				Intent intent = new Intent(getActivity(), OrderUnFinishDetails.class);
				intent.putExtra("bussesList", current_order);
				// The clicked order goes to the detail screen as a Serializable extra; the
				// returned order is handled in onActivityResult.
				startActivityForResult(intent, CANCEL_ORDER);
			}
		});

		// adapter
		adapter = new MyAdapter();

		// 刷新事件 功能为一进来进行一次刷新
		listView.refresh();
		return view;
	}

	/**
	 * 订单确认
	 */
	private void orderConfirm(final SendOrderVO order) {
		final Dialog dialog = LoadingDialog.makeDialog(getActivity());
		// Not cancelable, so the user cannot dismiss the loading dialog while the request runs; it
		// is dismissed first in result, whatever the outcome.
		dialog.setCancelable(false);
		LoadingDialog.showDialog(getActivity(), dialog, "正在获取数据......");
		threadHelper.dataHander(new ThreadHandler() {
			@Override
			public Object run() {
				Object o = null;
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("id", order.getId() + ""));
					// Asks the server about this order id. An exception is returned as the result
					// and then fails JSON parsing in result, where it is only logged.
					o = new HttpUtil().excute(getActivity(), params, "payNotFinishOrderById");
				} catch (Exception e) {
					o = e;
					e.printStackTrace();
				}
				return o;
			}

			@Override
			public void result(Object result) {
				dialog.dismiss();
				try {
					JSONObject jb = new JSONObject(result.toString());
					// State 1 opens the payment screen with this order's fields. Any other state
					// shows the server's msg and removes the order from the list.
					if (jb.getInt("state") == 1) {
						Intent intent = new Intent(getActivity(), WaterAliPayActivity.class);
						intent.putExtra("orderid", order.getOuttradeno() + "");
						intent.putExtra("price", order.getTotalprice() + "");
						intent.putExtra("names", order.getGoodsname());
						intent.putExtra("describe", order.getGoodsname());
						intent.putExtra("fromorder", true);
						intent.putExtra("isFromOrder", true);
						startActivityForResult(intent, 21);
					} else {
						Toast.makeText(getActivity(), jb.getString("msg"), Toast.LENGTH_SHORT).show();
						String decryptData = jb.getString("data");
						// 付款按钮所在的订单，不一定是最后点击的条目
						int index = bussesList.indexOf(order);
						// index is -1 when the list no longer holds this order, for example after
						// a refresh replaced it; then only the notify runs.
						if (index >= 0) {
							// The new state is DES-decrypted from data and parsed as an int. A
							// parse failure throws before the removal and ends in the catch,
							// leaving the list unchanged.
							bussesList.get(index).setState(Integer.parseInt(DESUtil.decrypt(decryptData)));
							bussesList.remove(index);
						}
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					Log.e("error", e + "");
				}
			}
		});
	}

	/**
	 * 刷新
	 */
	private void refresh() {
		threadHelper.dataHander(new ThreadHandler() {
			public Object run() {
				Object o = null;
				params = new ArrayList<NameValuePair>();
				// Resetting here means a later loadMore continues from page 2.
				page = 1;
				Order_Page new_page = new Order_Page();
				new_page.setPage(page);
				new_page.setUserId(user.getId());
				Gson gson = new Gson();
				String json = gson.toJson(new_page);

				params.add(new BasicNameValuePair("json", json));
				try {
					o = new HttpUtil().excute(getActivity(), params, "selectPaidOrder");
				} catch (Exception e) {
					o = e;
					Log.d("error", e + "");
				}
				return o;
			}

			public void result(Object result) {
				String decryptData = null;
				// Parsing happens before the exception check. For an exception result the parse
				// fails and decryptData stays null, and the branch below reports a load error.
				try {
					JSONObject jb = new JSONObject(result.toString());
					decryptData = jb.getString("data");

				} catch (Exception e) {
					e.printStackTrace();
				}
				if (result instanceof Exception) {
					// 失败
					listView.setRefreshSuccess("加载异常");
				} else {
					try {
						// A missing data field, or the literal string "null", counts as an empty
						// result and clears any rows already shown.
						if (decryptData == null || decryptData.equals("null")) { // 无数据
							listView.setRefreshSuccess("无数据");
							listView.stopLoadMore();
							// bussesList can still be null if no earlier refresh returned data.
							if (bussesList != null) bussesList.clear();
							adapter.notifyDataSetChanged();
						} else { // 有数据
							decryptData = DESUtil.decrypt(decryptData);
							Gson gson = new Gson();
							// Replaces the whole list, discarding any pages added by loadMore.
							bussesList = gson.fromJson(decryptData, new TypeToken<List<SendOrderVO>>() {
							}.getType());
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							listView.setRefreshSuccess("加载成功");
							// Re-enables load-more, which the empty and failure branches stop.
							listView.startLoadMore();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("appdev", "error===" + e);
						listView.setRefreshSuccess("加载失败");
					}
				}
			}
		});
	}

	/**
	 * 上拉加载
	 */
	private void loadMore() {
		threadHelper.dataHander(new ThreadHandler() {
			public Object run() {
				Object o = null;
				params = new ArrayList<NameValuePair>();
				page++;
				Order_Page new_page = new Order_Page();
				new_page.setPage(page);
				new_page.setUserId(user.getId());
				Gson gson = new Gson();
				String json = gson.toJson(new_page);

				params.add(new BasicNameValuePair("json", json));
				try {
					o = new HttpUtil().excute(getActivity(), params, "selectPaidOrder");
				} catch (Exception e) {
					o = e;
					Log.d("error", e + "");
				}
				return o;
			}

			public void result(Object result) {
				String decryptData = null;
				// Defaults to 0, so a response that cannot be parsed is treated as "no data".
				int state = 0;
				try {
					JSONObject jb = new JSONObject(result.toString());
					decryptData = jb.getString("data");
					state = jb.getInt("state");

				} catch (Exception e) {
					e.printStackTrace();
				}
				if (result instanceof Exception) {
					// 失败
					listView.setRefreshSuccess("加载异常");
					listView.stopLoadMore();
				} else {
					try {
						// Unlike refresh, loadMore decides by the state field rather than by the
						// data string.
						if (state == 0) { // 无数据
							listView.setRefreshSuccess("无数据");
							listView.stopLoadMore();
						} else { // 有数据
							Gson gson = new Gson();
							List<SendOrderVO> tempList = gson.fromJson(DESUtil.decrypt(decryptData),
									new TypeToken<List<SendOrderVO>>() {
									}.getType());
							// Appends to the list filled by refresh; load-more is enabled by
							// startLoadMore only in refresh's success branch.
							bussesList.addAll(tempList);
							listView.setLoadMoreSuccess();
						}
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						Log.e("appdev", "error===" + e.toString());
						e.printStackTrace();
						listView.setRefreshSuccess("加载失败");
						listView.stopLoadMore();
					}
				}
			}
		});
	}

	/**
	 * 加载网络图片，看是否存在内存中
	 * 
	 * @param imageurl
	 */
	public void loadImg(String imageurl, final ImageView image) {
		// The file-cache options are set again on every call, using the activity's cache
		// directory.
		loader.setCache2File(true);
		loader.setCachedDir(this.getActivity().getCacheDir().getAbsolutePath());
		loader.downloadImage(imageurl, true, new AsyncImageLoader.ImageCallback() {
			public void onImageLoaded(Bitmap bitmap, String imageUrl) {
				// A null bitmap leaves whatever image the ImageView already shows.
				if (bitmap != null) {
					image.setImageBitmap(bitmap);
				}
			}
		});
	}

	// adapter
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Requires bussesList to be non-null; the adapter is only set on the list after
			// refresh assigns it.
			return bussesList.size();
		}

		@Override
		public Object getItem(int position) {
			return bussesList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id, since orders are not looked up by id here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Rows are inflated once and their child views cached in a ViewHolder tag; recycled
			// rows reuse it.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.order_order_item, null);
				viewHolder.goodsname = (TextView) convertView.findViewById(R.id.order_goodsName);
				viewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.iv_order_img);
				viewHolder.order_total_number = (TextView) convertView.findViewById(R.id.order_total_number);
				viewHolder.order_price = (TextView) convertView.findViewById(R.id.order_price);

				viewHolder.tv_total_num = (TextView) convertView.findViewById(R.id.tv_total_num);
				viewHolder.tv_total = (TextView) convertView.findViewById(R.id.tv_total);

				viewHolder.payTv = (TextView) convertView.findViewById(R.id.payTv);
				viewHolder.tv_order_state = (TextView) convertView.findViewById(R.id.tv_order_state);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final SendOrderVO order = (SendOrderVO) getItem(position);
			if (order != null) {
				// 商品名称
				viewHolder.goodsname.setText(order.getGoodsname());
				// imageurl
				String imageurl = ConfigManager.getInstance().getConfig().getWebHost() + order.getThumbnail();
				// 商品图片
				loadImg(imageurl, viewHolder.thumbnail);
				// 商品数量
				viewHolder.order_total_number.setText(order.getProductcount() + "份");
				// 商品定价
				viewHolder.order_price.setText("￥" + order.getPrice() + "");
				viewHolder.tv_total_num.setText(String.format(getResources().getString(R.string.order_total_num),
						order.getProductcount()));
				viewHolder.tv_total.setText("￥" + order.getTotalprice() + "");
				// 订单状态
				viewHolder.tv_order_state.setText("订单进行中");
				viewHolder.tv_order_state.setTextColor(Color.parseColor("#00B0FE"));
				// State 0 shows the refund-request label and hides the pay button whatever the
				// payment status.
				if (order.getState() == 0) {
					// 申请退单
					viewHolder.tv_order_state.setText("退单申请中");
					viewHolder.tv_order_state.setTextColor(Color.parseColor("#FF8A00"));
					// payTv visibility is set in every branch because a recycled row may still
					// show the previous order's button.
					viewHolder.payTv.setVisibility(View.INVISIBLE);

				} else {
					// Comparing with "1".equals-style checks after a null test keeps a missing
					// paymentstatus in the unpaid branch.
					if (order.getPaymentstatus() != null && order.getPaymentstatus().equals("1")) {
						// 已付款
						viewHolder.payTv.setVisibility(View.INVISIBLE);
					} else {
						// 订单进行中
						viewHolder.tv_order_state.setText("订单进行中");
						viewHolder.tv_order_state.setTextColor(Color.parseColor("#00B0FE"));

						viewHolder.payTv.setVisibility(View.VISIBLE);
						viewHolder.payTv.setText("去付款");
						viewHolder.payTv.setBackgroundResource(R.drawable.comment_bg);
						// The listener is replaced on each bind, so it always captures the order
						// currently shown in this row.
						viewHolder.payTv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// An order whose Issurportcashpayment is "1" goes straight to the
								// payment screen. Any other value first asks the server through
								// orderConfirm.
								if (order.getIssurportcashpayment() != null
										&& order.getIssurportcashpayment().equals("1")) {
									Intent intent = new Intent(getActivity(), WaterAliPayActivity.class);
									intent.putExtra("orderid", order.getOuttradeno() + "");
									intent.putExtra("price", order.getTotalprice() + "");
									intent.putExtra("names", order.getGoodsname());
									intent.putExtra("describe", order.getGoodsname());
									intent.putExtra("fromorder", true);
									intent.putExtra("isFromOrder", true);
									startActivityForResult(intent, 21);
								} else {
									orderConfirm(order);
								}
							}
						});
					}
				}
			}

			return convertView;
		}

		class ViewHolder {
			TextView goodsname;
			ImageView thumbnail;
			TextView order_total_number;
			TextView order_price;

			TextView tv_total_num;
			TextView tv_total;
			TextView payTv;

			TextView tv_order_state;// 订单的状态
		}
	}

	// 详情页返回后，用返回的订单替换列表中的条目；状态为 -2 的订单从列表中移除
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on resultCode, so the detail screen's result code selects the action regardless
		// of the request code.
		switch (resultCode) {
		case CANCEL_ORDER:
			if (data != null) {
				SendOrderVO order = (SendOrderVO) data.getSerializableExtra("order");
				Log.e("appdev", "biz===" + order);
				// Example: the user clicked row 3. If the returned order's state is 1, row 3 is
				// replaced by it. If it is -2, row 3 is dropped and the later rows shift up by
				// one.
				bussesList.remove(current_position);
				if (order.getState() != -2) {
					bussesList.add(current_position, order);
				}
				adapter.notifyDataSetChanged();
			}

			break;
		// Result code 30 reloads the list from page 1 through the refresh listener.
		case 30:
			listView.refresh();
			break;
		}
	}
}
