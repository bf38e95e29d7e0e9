/*
 * Shows the logged-in user's finished reservation orders in a pull-to-refresh list that the server
 * sends one page at a time. Each server call goes through threadHelper as a ThreadHandler pair:
 * run() builds the request and calls HttpUtil, and result() parses the JSON reply, decrypts its
 * data field with DESUtil and turns it into SendOrderVO items. refresh() resets to page 1 and
 * replaces bussesList; on success it starts load-more, and loadMore() then raises page and appends
 * to the same list. MyAdapter draws bussesList, a long press deletes a row through deleteOrder,
 * and the evaluation button opens the comment screen, whose result triggers another refresh.
 * bussesList, page and params are shared fields that these steps read and overwrite.
 */
package com.zennolio.uestc.fragment.v2;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennolio.uestc.activity.App;
import com.zennolio.uestc.activity.OrderUnFinishDetails;
import com.zennolio.uestc.activity.Order_CommentActivity;
import com.zennolio.uestc.activity.R;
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

/**
 * @Description: 已完成订单
 */

public class ReserveOrderFinishedFragment extends Fragment {

	private ZrcListView listView;
	/**
	 * Rebuilt by every request's run(), so it only ever holds the parameters of the latest call.
	 */
	private List<NameValuePair> params;
	/**
	 * Null until the first refresh result arrives; refresh replaces it, loadMore appends to it,
	 * deleteOrder removes from it, and MyAdapter reads it.
	 */
	private List<SendOrderVO> bussesList;
	private MyAdapter adapter;
	private DBManager dbManager;
	/**
	 * Read once in onCreateView; its id goes into every page request, so it must be set before the
	 * first refresh runs.
	 */
	private New_User user;
	/*
	 * 用来记录当前加载到多少页
	 */
	private int page;

	/**
	 * The one helper through which refresh, loadMore and deleteOrder all send their server calls.
	 */
	private ThreadHelper threadHelper = new ThreadHelper(new Handler());

	AsyncImageLoader loader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.weater_order_finished, container, false);

		dbManager = new DBManager(getActivity());

		// Must come before listView.refresh() below, because the request built in refresh() reads
		// user.getId().
		user = dbManager.queryUser();
		loader = new AsyncImageLoader(getActivity().getApplicationContext());
		listView = (ZrcListView) view.findViewById(R.id.water_finished_lv);

		// 设置下拉刷新的样式
		SimpleHeader head = new SimpleHeader(getActivity());
		head.setTextColor(App.title_orange);
		head.setCircleColor(App.title_orange);
		listView.setHeadable(head);

		// 设置加载更多的样式
		SimpleFooter footer = new SimpleFooter(getActivity());
		footer.setCircleColor(App.title_orange);
		listView.setFootable(footer);

		// 下拉进来的动画效果
		listView.setItemAnimForTopIn(R.anim.topitem_in);
		// 上拉加载更多的动画效果
		listView.setItemAnimForBottomIn(R.anim.bottomitem_in);

		// 设置下拉刷新的监听
		listView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				refresh();
			}
		});

		// 设置加载更多的监听
		listView.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				loadMore();
			}
		});
		// Created here but not attached to the list yet.
		adapter = new MyAdapter();

        // Placed after the listeners and the adapter are set up, so a refresh started here finds
        // them in place.
        listView.refresh();

		return view;
	}


	/**
	 * 刷新加载数据
	 */
	private void refresh() {
		threadHelper.dataHander(new ThreadHandler() {

			Object result;

			@Override
			public Object run() {
				params = new ArrayList<NameValuePair>();
				// Restarting at 1 means the next loadMore asks for page 2.
				page = 1;
				Order_Page new_page = new Order_Page();
				new_page.setPage(page);
				new_page.setUserId(user.getId());

				Gson gson = new Gson();
				params.add(new BasicNameValuePair("json", gson.toJson(new_page)));

				try {
					// A thrown exception is kept as the result instead of a response, so result()
					// can tell a failed call from a reply.
					result = new HttpUtil().excute(getActivity(), params, "getFinishReserveOrder");
				} catch (Exception e) {
					result = e;
					Log.d("error", "" + result);
				}
				return result;
			}

			@Override
			public void result(Object object) {
				String data = null;
				try {
					// If the reply can't be parsed or has no data field, data stays null and the
					// no-data branch below runs.
					JSONObject jb = new JSONObject(object.toString());
					data = DESUtil.decrypt(jb.getString("data"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Checked before data, so a failed call shows the error text even though data is
				// also null.
				if (object instanceof Exception) {
					listView.setRefreshSuccess("加载异常");
				} else {
					try {
						if (data == null) {
							listView.setRefreshSuccess("无数据");
							bussesList = new ArrayList<SendOrderVO>();
							adapter.notifyDataSetChanged();
						} else {
							Gson gson = new Gson();
							bussesList = gson.fromJson(data, new TypeToken<List<SendOrderVO>>() {
							}.getType());
							listView.setRefreshSuccess("加载成功");
							// The adapter is attached only here, after the first successful load,
							// because getCount() reads bussesList, which is null before the first
							// load.
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							// Loads the next page right after the first one is shown, which moves
							// page from 1 to 2.
							listView.startLoadMore();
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

			int state;
			Object result;

			@Override
			public Object run() {
				params = new ArrayList<NameValuePair>();
				// Raised before sending: after a refresh page is 1, so this asks for page 2, and
				// the counter stays raised even if the call fails.
				page++;
				Order_Page new_page = new Order_Page();
				new_page.setPage(page);
				new_page.setUserId(user.getId());

				Gson gson = new Gson();
				params.add(new BasicNameValuePair("json", gson.toJson(new_page)));

				try {
					result = new HttpUtil().excute(getActivity(), params, "getFinishReserveOrder");
				} catch (Exception e) {
					result = e;
					Log.d("error", "" + result);
				}
				return result;
			}

			@Override
			public void result(Object object) {
				String data = null;
				try {
					JSONObject jb = new JSONObject(object.toString());
					data = jb.getString("data");
					// If parsing fails, state keeps its default 0 and the reply is handled as no
					// more data.
					state = jb.getInt("state");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (object instanceof Exception) {
					listView.setRefreshSuccess("加载异常");
					listView.stopLoadMore();
				} else {
					try {
						if (state == 0) {
							listView.setRefreshSuccess("无数据");
							listView.stopLoadMore();
						} else {
							Gson gson = new Gson();
							// Unlike refresh(), the payload is decrypted only after state shows
							// there are items.
							List<SendOrderVO> list = gson.fromJson(DESUtil.decrypt(data), new TypeToken<List<SendOrderVO>>() {
							}.getType());
							// Adds to the list built by refresh(), which must already have run.
							bussesList.addAll(list);
							listView.setLoadMoreSuccess();
						}
						// Runs in both branches, after the list changed or the footer stopped.
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void deleteOrder(final int position) {
		threadHelper.dataHander(new ThreadHandler() {

			int state;
			Object result;

			@Override
			public Object run() {
				params = new ArrayList<NameValuePair>();
				// The id and trade number are read from bussesList when run() executes, at the
				// index captured when the row was drawn.
				params.add(new BasicNameValuePair("id", "" + bussesList.get(position).getId()));
				params.add(new BasicNameValuePair("outtradeno", bussesList.get(position).getOuttradeno()));

				try {
					result = new HttpUtil().excute(getActivity(), params, "deleteOrderById");
				} catch (Exception e) {
					result = e;
					Log.d("error", "" + result);
				}
				return result;
			}

			@Override
			public void result(Object object) {
				String msg = "";
				try {
					JSONObject jb = new JSONObject(object.toString());
					jb.getString("data");
					// If parsing fails, state stays 0 and msg stays empty, so nothing is removed.
					state = jb.getInt("state");
					msg = jb.getString("msg");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (object instanceof Exception) {
					listView.setRefreshSuccess("加载异常");
				} else {
					try {
						if (state == 0) {
							// 失败
						} else {
							// Removes the row locally only after the server reply reports a
							// non-zero state; msg from that reply is then shown in the toast.
							bussesList.remove(position);
							adapter.notifyDataSetChanged();

							Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
						}
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads bussesList directly, so this adapter can only be attached once the list
			// exists.
			return bussesList.size();
		}

		@Override
		public Object getItem(int position) {
			return bussesList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The item id is simply the row index.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (null == convertView) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.order_order_item, null);

				viewHolder.tv_order_state = (TextView) convertView.findViewById(R.id.tv_order_state);
				viewHolder.goodsname = (TextView) convertView.findViewById(R.id.order_goodsName);
				viewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.iv_order_img);
				viewHolder.order_total_number = (TextView) convertView.findViewById(R.id.order_total_number);
				viewHolder.order_price = (TextView) convertView.findViewById(R.id.order_price);
				viewHolder.tv_total_num = (TextView) convertView.findViewById(R.id.tv_total_num);
				viewHolder.tv_total = (TextView) convertView.findViewById(R.id.tv_total);
				viewHolder.bt_evaluation = (Button) convertView.findViewById(R.id.bt_evaluation);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Reads the row from bussesList through getItem, so the shown data follows the current
			// list contents.
			final SendOrderVO order = (SendOrderVO) getItem(position);
			if (order != null) {
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), OrderUnFinishDetails.class);
						// The detail screen gets the whole SendOrderVO plus finish=true.
						intent.putExtra("bussesList", bussesList.get(position));
						intent.putExtra("finish", true);
						startActivity(intent);
					}
				});

				convertView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT).setMessage("确认删除此订单？")
								.setPositiveButton("好的",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												// The delete request is sent only after
												// confirmation; the dialog can't be cancelled, so
												// one of the two buttons must be chosen.
												deleteOrder(position);
											}
										})
								.setNegativeButton("取消", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										})
								.setCancelable(false).show();
						return true;
					}
				});

				viewHolder.goodsname.setText(order.getGoodsname());
				// The image URL is the configured web host with the order's thumbnail path
				// appended.
				String imgUrl = ConfigManager.getInstance().getConfig().getWebHost() + order.getThumbnail();
				loadImg(imgUrl, viewHolder.thumbnail);

				viewHolder.order_total_number.setText(order.getProductcount() + "份");
				viewHolder.order_price.setText("￥" + order.getPrice());
				// Fills the order_total_num string resource with the product count.
				viewHolder.tv_total_num.setText(String.format(getResources().getString(R.string.order_total_num), order.getProductcount()));
				viewHolder.tv_total.setText("￥" + order.getTotalprice());

			}

			// Reset on each bind because rows are reused; the branches below override it for
			// states 4, -1 and -2.
			viewHolder.bt_evaluation.setBackgroundResource(R.drawable.comment_bg);
			viewHolder.bt_evaluation.setVisibility(View.VISIBLE);
			// State 4 shows "reviewed", -1 "order returned", -2 "cancelled", and any other state
			// shows "evaluate" with the default background.
			if (order.getState() == 4) {
				viewHolder.bt_evaluation.setText("已评价");
				viewHolder.bt_evaluation.setBackgroundResource(R.drawable.comment_finish_bg);
			} else if (order.getState() == -1) {
				viewHolder.bt_evaluation.setText("已退单");
				viewHolder.bt_evaluation.setBackgroundResource(R.drawable.comment_finish_bg);
			} else if (order.getState() == -2) {
				viewHolder.bt_evaluation.setText("已取消");
				viewHolder.bt_evaluation.setBackgroundResource(R.drawable.comment_finish_bg);
			} else {
				viewHolder.bt_evaluation.setText("评价");
			}
			// 行会复用，监听按本行重设：已退单、已取消的清掉，评价和已评价（查看评价）打开本行的订单
			if (order.getState() == -1 || order.getState() == -2) {
				viewHolder.bt_evaluation.setOnClickListener(null);
			} else {
				viewHolder.bt_evaluation.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						current_position = position;
						Intent intent = new Intent(getActivity(), Order_CommentActivity.class);
						intent.putExtra("order", order);
						// The order goes to the comment screen as "order", under request code
						// WATER_COMMENT.
						startActivityForResult(intent, WATER_COMMENT);
					}
				});
			}

			// Every row shows the same "finished" label in gray, whatever its state.
			viewHolder.tv_order_state.setText("已完成");
			viewHolder.tv_order_state.setTextColor(Color.GRAY);

			return convertView;
		}

		class ViewHolder {
			TextView tv_order_state, goodsname, order_total_number, order_price, tv_total, tv_total_num;
			Button bt_evaluation;
			ImageView thumbnail;
		}
	}

	public void loadImg(String url, final ImageView image) {
		// Cache settings are reapplied on every call, so downloaded images are kept in the app's
		// cache directory.
		loader.setCache2File(true);
		loader.setCachedDir(getActivity().getCacheDir().getAbsolutePath());
        /* 从网络下载图片并缓存到本地 */
		loader.downloadImage(url, true, new AsyncImageLoader.ImageCallback() {

			@Override
			public void onImageLoaded(Bitmap bitmap, String imageUrl) {
				// A null bitmap leaves whatever the ImageView already shows.
				if (bitmap != null) {
					image.setImageBitmap(bitmap);
				}
			}
		});
	}


	/**
	 * Request code used when opening the comment screen.
	 */
	private static final int WATER_COMMENT = 11;
	/**
	 * The result code onActivityResult waits for before reacting.
	 */
	private static final int WATER_COMMENT_OK = 15;
	/**
	 * Set to the row whose evaluation button was tapped.
	 */
	private int current_position;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is compared; the request code is not checked.
		if (resultCode == WATER_COMMENT_OK) {
			Toast.makeText(getActivity(), "评价成功", Toast.LENGTH_LONG).show();
			if (null != data.getSerializableExtra("order")) {
				Log.e("liupan", "order back == " + data.getSerializableExtra("order").toString());
				// Reloads the whole list from page 1 instead of updating the single reviewed row.
				refresh();
			}
		}
	}

}
