/*
 * Shows the user's orders from the "getNotextractedReserveOrder" action in a pull-to-refresh list
 * that loads more pages as it scrolls. A row can be opened, deleted with a long press, or passed
 * to the comment screen. refresh resets page to 1 and replaces bussesList, loadMore moves to the
 * next page and appends to it, and deleteOrder removes one index from it. All three post their
 * work through threadHelper, and MyAdapter reads bussesList directly. A comment result matching
 * WATER_COMMENT_OK reloads the list through refresh.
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

public class ReserveOrderCanTakeOutFragment extends Fragment{

	private ZrcListView listView;
	private MyAdapter adapter;
	/**
	 * Shared by every request, and each request assigns a new list here instead of clearing the
	 * old one.
	 */
	private List<NameValuePair> params;
	/**
	 * Stays null until a refresh result sets it, and MyAdapter reads it with no null check.
	 */
	private List<SendOrderVO> bussesList;
	private ThreadHelper threadHelper = new ThreadHelper(new Handler());
	/**
	 * A 1-based page index: refresh sets it to 1 and loadMore raises it before it builds its
	 * request, so the first loadMore after a refresh asks for page 2, the next for page 3.
	 */
	private int page;
	private New_User user;
	private DBManager dbManager;
	/**
	 * Written only by the evaluation button's click handler, which stores the tapped row here.
	 */
	private int current_position;
	/**
	 * Used as the request code when starting Order_CommentActivity, while onActivityResult
	 * compares resultCode against WATER_COMMENT_OK.
	 */
	private static final int WATER_COMMENT = 11;
	private static final int WATER_COMMENT_OK = 15;
	AsyncImageLoader loader;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.weater_order_finished, container, false);
		dbManager=new DBManager(getActivity());
		// Every request reads user.getId(), so this query must return a user before the first load
		// runs.
		user = dbManager.queryUser();
		loader = new AsyncImageLoader(getActivity().getApplicationContext());
		listView =(ZrcListView) view.findViewById(R.id.water_finished_lv);

        /**
         * 设置下拉刷新的样式(可选，但如果没有Header则无法下拉刷新)
         */
        SimpleHeader head = new SimpleHeader(getActivity());
        head.setTextColor(App.title_orange);
        head.setCircleColor(App.title_orange);
        listView.setHeadable(head);

        /**
         * 设置加载更多的样式(可选)
         */
        SimpleFooter footer = new SimpleFooter(getActivity());
        footer.setCircleColor(App.title_orange);
        listView.setFootable(footer);

        /**
         * 设置列表项出现动画(可选)
         */
        listView.setItemAnimForTopIn(R.anim.topitem_in);
        listView.setItemAnimForBottomIn(R.anim.bottomitem_in);

        /**
         * 下拉刷新事件回调(可选)
         */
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
		// The adapter is created before listView.refresh() because the refresh result calls
		// notifyDataSetChanged on it.
		adapter = new MyAdapter();
		listView.refresh(); 
		return view;
	}
	
	
	/**
	 * Asks for page 1 with a limit of 20, sent as one "json" parameter holding the Order_Page as
	 * JSON. run returns either the response or the exception it caught, and result tells the two
	 * apart with instanceof.
	 */
	private void refresh() {
        threadHelper.dataHander(new ThreadHandler(){

			@Override
			public Object run() {
				params = new ArrayList<NameValuePair>();
				page=1;
				Order_Page new_page = new Order_Page();
				new_page.setPage(page);
				new_page.setUserId(user.getId());
				new_page.setLimit(20);
				Gson gson = new Gson();
			    params.add(new BasicNameValuePair("json", gson.toJson(new_page)));
				Object result;
				try {
					result = new HttpUtil().excute(getActivity(), params, "getNotextractedReserveOrder");
				} catch (Exception e) {
					result = e;
					Log.d("error", e+"");
				}
				return result;
			}

			@Override
			public void result(Object result) {
				String data = null;
				try {
					// If result is an exception, or the reply lacks "data", or decryption fails,
					// data stays null and the no-data branch below runs.
					data = DESUtil.decrypt((new JSONObject(result.toString())).getString("data"));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				if(result instanceof Exception){
					listView.setRefreshSuccess("加载异常");
				}else{
					 try {
						if(data==null){
							listView.setRefreshSuccess("无数据");
							// An empty list, not null, is set here so getCount can still return 0
							// if the adapter is attached.
							bussesList = new ArrayList<SendOrderVO>();
							adapter.notifyDataSetChanged();
						}else{
							Gson gson = new Gson();
							bussesList=gson.fromJson(data,new TypeToken<List<SendOrderVO>>(){}.getType());
							listView.setRefreshSuccess("加载成功"); // 通知加载成功
							// The adapter is attached to listView only in this branch, after
							// bussesList has been filled.
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							listView.startLoadMore();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("liupan", "error==="+e);
						listView.setRefreshSuccess("加载失败");
					}
				}
			}
        });
    }
	
	/**
	 * Fetches the next page with the same limit and appends it to bussesList, which refresh must
	 * already have set. Unlike refresh, it checks the reply's "state" field, and it decrypts data
	 * only after that check.
	 */
	private void loadMore() {
        threadHelper.dataHander(new ThreadHandler(){

			@Override
			public Object run() {
				params = new ArrayList<NameValuePair>();
				page++;
				
				Order_Page new_page = new Order_Page();
				new_page.setPage(page);
				new_page.setLimit(20);
				new_page.setUserId(user.getId());
				
				Gson gson = new Gson();
				params.add(new BasicNameValuePair("json", gson.toJson(new_page)));
				Object result;
				try {
					result = new HttpUtil().excute(getActivity(), params, "getNotextractedReserveOrder");
				} catch (Exception e) {
					result = e;
					Log.d("error", e+"");
				}
				return result;
			}

			@Override
			public void result(Object result) {
				String data = null;
				int state = 0;
				try {
					JSONObject jb = new JSONObject(result.toString());
					data = jb.getString("data");
					// If parsing fails, state keeps its default of 0, and that is handled below
					// like an explicit empty reply.
					state = jb.getInt("state");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				if(result instanceof Exception){
					listView.setRefreshSuccess("加载异常");
					listView.stopLoadMore();
				}else{
					 try {
						// A state of 0 ends paging: the list shows "无数据" and load-more stops.
						if(state==0){
							listView.setRefreshSuccess("无数据");
							listView.stopLoadMore();
						}else{
							Gson gson = new Gson();
							List<SendOrderVO> list=gson.fromJson(DESUtil.decrypt(data),new TypeToken<List<SendOrderVO>>(){}.getType());
							bussesList.addAll(list);
							listView.setLoadMoreSuccess(); // 通知加载成功
						}
						// Notified on both branches, so the list redraws after an append and after
						// a stop.
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
        });
    }
	
	/**
	 * Sends the id and outtradeno of the entry at position to "deleteOrderById". position is the
	 * row index captured when the row was bound, and it must still point at the same entry when
	 * the reply arrives.
	 */
	private void deleteOrder(final int position) {
        threadHelper.dataHander(new ThreadHandler(){

			@Override
			public Object run() {
				params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("id", bussesList.get(position).getId()+""));
				params.add(new BasicNameValuePair("outtradeno", bussesList.get(position).getOuttradeno()));
				Object result;
				try {
					result = new HttpUtil().excute(getActivity(), params, "deleteOrderById");
				} catch (Exception e) {
					result = e;
					Log.d("error", e+"");
				}
				return result;
			}

			@Override
			public void result(Object result) {
				int state = 0;
				String msg = "";
				try {
					JSONObject jb = new JSONObject(result.toString());
					// The value is thrown away, but a missing "data" key throws here. That skips
					// the reads of state and msg, so state stays 0 and nothing is removed.
					jb.getString("data");
					state = jb.getInt("state");
					msg = jb.getString("msg");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				if(result instanceof Exception){
					listView.setRefreshSuccess("加载异常");
				}else{
					 try {
						// Any nonzero state counts as success: the entry is removed by index and
						// the server's msg is shown.
						if(state!=0){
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
	
	
	/**
	 * Reads bussesList directly and uses the position as the item id, so ids move whenever entries
	 * are removed or inserted.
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
			ViewHolder viewHolder = null;
			// Rows are inflated once and then reused, and the ViewHolder stored in the tag saves
			// repeating the findViewById lookups.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.order_order_item, null);
				viewHolder.tv_order_state=(TextView) convertView.findViewById(R.id.tv_order_state);
				viewHolder.goodsname = (TextView) convertView
						.findViewById(R.id.order_goodsName);
				viewHolder.thumbnail = (ImageView) convertView
						.findViewById(R.id.iv_order_img);
				viewHolder.order_total_number = (TextView) convertView
						.findViewById(R.id.order_total_number);

				viewHolder.order_price = (TextView) convertView
						.findViewById(R.id.order_price);
				
				viewHolder.tv_total_num = (TextView) convertView
						.findViewById(R.id.tv_total_num);
				viewHolder.tv_total = (TextView) convertView
						.findViewById(R.id.tv_total);
				viewHolder.bt_evaluation = (Button) convertView
						.findViewById(R.id.bt_evaluation);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			final SendOrderVO order = (SendOrderVO) getItem(position);
			if (order != null) {
				
				// The click and long-press listeners are set again on every bind, so a reused row
				// always acts on its current position.
				View.OnClickListener clickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),OrderUnFinishDetails.class);
						// Opens the detail screen with this row's order and both "finish" and
						// "cantakeout" set to true.
						intent.putExtra("bussesList",bussesList.get(position));
						intent.putExtra("finish", true);
						intent.putExtra("cantakeout", true);
						startActivity(intent);
					}
				};
				convertView.setOnClickListener(clickListener);
				//长按删除订单
				convertView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// The dialog cannot be cancelled, so it closes only through one of its two
						// buttons.
						new AlertDialog.Builder(getActivity(),AlertDialog.THEME_HOLO_LIGHT)
						.setMessage("确认删除此订单？")
						.setPositiveButton("好的",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface,int i) {
								dialogInterface.dismiss();
									// 处理确认的逻辑
								deleteOrder(position);
							}
						})
						.setNegativeButton("取消",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface,int i) {
								dialogInterface.dismiss();
									// 取消的逻辑
							}
						})
						.setCancelable(false)
						.show();
						return true;
					}
				});
				viewHolder.goodsname.setText(order.getGoodsname());
				// The image URL is the configured web host followed by the order's thumbnail path.
				String path = ConfigManager.getInstance().getConfig().getWebHost()+ order.getThumbnail();
				loadImg(path, viewHolder.thumbnail);
				viewHolder.order_total_number.setText(order.getProductcount() + "份");
				viewHolder.order_price.setText("￥" + order.getPrice());
				
				// The order_total_num string resource is used as a format pattern, with the
				// product count filled in.
				viewHolder.tv_total_num.setText(String.format(getResources().getString(R.string.order_total_num), order.getProductcount()));
				viewHolder.tv_total.setText("￥" + order.getTotalprice());
			}
			
			
			// The background and visibility are reset before the state branches, because a reused
			// row may still carry the finished background from another order.
			viewHolder.bt_evaluation.setBackgroundResource(R.drawable.comment_bg);
			viewHolder.bt_evaluation.setVisibility(View.VISIBLE);
			if (order.getState() == 4) {// 已评价
				
				viewHolder.bt_evaluation.setText("已评价");
				viewHolder.bt_evaluation.setBackgroundResource(R.drawable.comment_finish_bg);
				
			}else if (order.getState() == -1) {//已退单
				viewHolder.bt_evaluation.setText("已退单");
				viewHolder.bt_evaluation.setBackgroundResource(R.drawable.comment_finish_bg);
			} else if (order.getState() == -2) {//已取消
				viewHolder.bt_evaluation.setText("已取消");
				viewHolder.bt_evaluation.setBackgroundResource(R.drawable.comment_finish_bg);
			}  else {// 去评价
				viewHolder.bt_evaluation.setText("评价");
			}
			// 行会复用，监听按本行重设：已退单、已取消的清掉，评价和已评价（查看评价）打开本行的订单
			if (order.getState() == -1 || order.getState() == -2) {
				viewHolder.bt_evaluation.setOnClickListener(null);
			} else {
				viewHolder.bt_evaluation.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Stores the tapped row, then starts the comment screen with this row's
						// order and WATER_COMMENT as the request code.
						current_position = position;
						Intent i = new Intent(getActivity(),Order_CommentActivity.class);
						i.putExtra("order", order);
						startActivityForResult(i, WATER_COMMENT);
					}
				});
			}
			// Every row gets the same gray "已完成" label, whatever its state.
			viewHolder.tv_order_state.setText("已完成");
			viewHolder.tv_order_state.setTextColor(Color.GRAY);
			return convertView;
		}
			class ViewHolder {
			TextView tv_order_state;//订单状态
			TextView goodsname;// 商品名称
			ImageView thumbnail;// 图片
			TextView order_total_number;// 订单数量
			TextView order_price;// 单价
			TextView tv_total_num;// 合计数量
			TextView tv_total;// 合计
			Button bt_evaluation;// 评价
		}
	}
	
	/**
	 * Each call turns on file caching in the activity's cache directory. The callback sets the
	 * bitmap only when it is non-null, so a failed load leaves the view's current image in place.
	 */
	public void loadImg(String url, final ImageView image) {
		loader.setCache2File(true);
		loader.setCachedDir(getActivity().getCacheDir().getAbsolutePath());
		loader.downloadImage(url, true, new AsyncImageLoader.ImageCallback() {
			@Override
			public void onImageLoaded(Bitmap bitmap, String imageUrl) {
				if (bitmap != null) {
					image.setImageBitmap(bitmap);
				}
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch is on resultCode, not requestCode, so any screen that returns
		// WATER_COMMENT_OK leads here.
		switch (resultCode) {
		case WATER_COMMENT_OK:
			Toast.makeText(getActivity(), "评价成功", Toast.LENGTH_LONG).show();
			// Only a result that carries an "order" extra leads to a reload, but the success toast
			// above shows either way.
			if (data.getSerializableExtra("order") != null) {
				Log.e("liupan", "order back == "+data.getSerializableExtra("order").toString());
				refresh();
			}
			break;
		default:
			break;
		}
	}

}
