/*
 * Shows the signed-in user's orders from the server method named in the fragment's arguments, with
 * pull-to-refresh reloading page 1 and load-more appending later pages. Each request goes through
 * threadHelper as a ThreadHandler: run() sends the HTTP call and returns the reply or the caught
 * Exception, and result() parses it and updates the shared bussesList, page and list view.
 * MyAdapter renders rows straight from bussesList and splits them by payment status. Paid rows can
 * be opened, rated or deleted, and unpaid rows can be paid. Screens opened for a result report
 * back through onActivityResult, which edits the row at current_position or reloads the list.
 */
package com.zennolio.uestc.fragment.v2;

import android.app.AlertDialog;
import android.app.Dialog;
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
import com.zennolio.uestc.util.LogUtits;
import com.zennolio.uestc.util.SimpleFooter;
import com.zennolio.uestc.util.SimpleHeader;
import com.zennolio.uestc.util.ZrcListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class OrderRecordFragment  extends Fragment{
	/**
	 * Created once in onCreateView, but handed to the list only after a refresh returns rows.
	 */
	private MyAdapter adapter;
	private ThreadHelper threadHelper=new ThreadHelper(new Handler());
	/**
	 * Rows on screen. A refresh replaces it, load-more appends to it, and delete, pay and result
	 * handlers remove or replace entries by index, so every stored position is an index into this
	 * list.
	 */
	private List<SendOrderVO> bussesList;
	/**
	 * Shared request parameters, rebuilt at the start of each paging or delete run(); orderConfirm
	 * uses its own local list instead.
	 */
	private List<NameValuePair> params;
	private New_User user;
	/**
	 * Last page requested: a refresh sets it to 1 and each load-more adds one, so the first
	 * load-more after a refresh asks for page 2.
	 */
	private int page;
	private DBManager dbManager;
	/**
	 * Server method name sent with every page request; onCreateView overwrites the empty default
	 * with the value from the arguments.
	 */
	private String method="";
	
	private static final String PARAMS="params";
	/**
	 * Used both as the request code for the details screen and as the result code matched in
	 * onActivityResult.
	 */
	private static final int CANCEL_ORDER =2;
	private static final int WATER_COMMENT =11;

	private ZrcListView listView;
	private SendOrderVO current_order;
	/**
	 * Index of the row whose details, rating or payment is pending; results from those screens are
	 * applied to this index.
	 */
	private int current_position;

	private static final String TAG = "OrderRecordFragment";

	/**
	 * Result code the rating screen returns on success, checked only under WATER_COMMENT.
	 */
	private static final int WATER_COMMENT_OK = 15;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.v2_fragment_orderrecord, container, false);
		dbManager=new DBManager(getActivity());
		// The stored user's id goes into every page request, so a user must already be saved
		// before this view is built.
		this.user=this.dbManager.queryUser();
		// Arguments are read without a null check, so the fragment must be made through
		// newInstance.
		method=getArguments().getString(PARAMS);
		loader=new AsyncImageLoader(getActivity().getApplicationContext());
		listView = (ZrcListView) view.findViewById(R.id.order_record_lv);
		// Header and footer take the app's orange for the pull-to-refresh and load-more
		// indicators.
		SimpleHeader head=new SimpleHeader(getActivity());
		head.setTextColor(App.title_orange);
		head.setCircleColor(App.title_orange);
		listView.setHeadable(head);
		SimpleFooter foot=new SimpleFooter(getActivity());
		foot.setCircleColor(App.title_orange);
		listView.setFootable(foot);
		listView.setItemAnimForTopIn(R.anim.topitem_in);
		listView.setItemAnimForBottomIn(R.anim.bottomitem_in);

		listView
				.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
					@Override
					public void onStart() {
						refresh();
					}
				});
		listView
				.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
					@Override
					public void onStart() {
						loadMore();
					}
				});

		listView.setOnItemClickListener(new ZrcListView.OnItemClickListener() {
			@Override
			public void onItemClick(ZrcListView parent, View itemView, int position,
					long id) {
				// Only unpaid rows open details for a result here, by the tapped row's own payment
				// state. Paid rows get their own click listener in getView, which opens details
				// with "finish" set and expects no result.
				if (!"1".equals(bussesList.get(position).getPaymentstatus())) {
					current_position = position;
					current_order = bussesList.get(position);
					Intent intent = new Intent(getActivity(),
							OrderUnFinishDetails.class);
					intent.putExtra("bussesList", current_order);
					startActivityForResult(intent,CANCEL_ORDER);
				}
			}
		});

		// The adapter must exist before listView.refresh(), because that call fires the refresh
		// listener whose result attaches it.
		adapter=new MyAdapter();
		listView.refresh();
		return view;
	}
	/**
	 * The only way to set the PARAMS argument that onCreateView reads as the server method name.
	 */
	public static OrderRecordFragment newInstance(String method) {
		OrderRecordFragment mFragment = new OrderRecordFragment();
		Bundle args = new Bundle();
		args.putString(PARAMS, method);
		mFragment.setArguments(args);
		return mFragment;
	}
	
	/**
	 * Reloads from page 1 and replaces the whole list with the decrypted reply.
	 */
	private void refresh() {
		threadHelper.dataHander(new ThreadHandler() {
			@Override
			public Object run() {
				params=new ArrayList<NameValuePair>();
				page=1;
				Order_Page new_page = new Order_Page();
				new_page.setPage(page);
				new_page.setUserId(user.getId());
				Gson gson=new Gson();
				LogUtits.e(TAG, "method:"+method+",params:"+gson.toJson(new_page));
				params.add(new BasicNameValuePair("json", gson.toJson(new_page)));
				Object object = null;
				try {
				object = (new HttpUtil()).excute(getActivity(),
				params, method);
			} catch (Exception e) {
				object = e;
				Log.d("error",object+"");
			}
				return object;
			}
			@Override
			public void result(Object result) {
				String data=null;
				try {
					// When run() returned an Exception, its text is not JSON, so parsing throws
					// here and data stays null; only the "data" field is decrypted.
					JSONObject jb=new JSONObject(result.toString());
					data = DESUtil.decrypt(jb.getString("data"));
					LogUtits.e(TAG, "decryptData:"+data);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				if (result instanceof Exception) {
					listView.setRefreshSuccess("加载异常");
				} else {
					try {
						// A null data means the reply had no readable "data" field or it failed to
						// decrypt; the list is then emptied and "no data" is shown.
						if(data==null){
							listView.setRefreshSuccess("无数据");
							if (bussesList != null) bussesList.clear();
							adapter.notifyDataSetChanged();
						}else{
							Gson gson = new Gson();
							// The list is replaced, not merged, so rows loaded by earlier
							// load-more calls are dropped.
							bussesList = gson.fromJson(data, new TypeToken<List<SendOrderVO>>(){}.getType());
							listView.setRefreshSuccess("加载成功");
							// The adapter is attached here, once a list exists for getCount to
							// read.
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							// Starts a load-more right after a refresh, which fetches page 2.
							listView.startLoadMore();
						}
						
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("devlog", "error===" + e);
						listView.setRefreshSuccess("加载失败"); 
					}

				}
			}
		});
	}
	
	/**
	 * Appends the next page to bussesList.
	 */
	private void loadMore() {
		threadHelper.dataHander(new ThreadHandler() {
			@Override
			public Object run() {
				params=new ArrayList<NameValuePair>();
				// page is incremented before the request is sent. A call that gets no rows or fails
				// stops loading more, and the next refresh starts again at page 1.
				page++;
				Order_Page new_page = new Order_Page();
				new_page.setPage(page);
				new_page.setUserId(user.getId());
				Gson gson=new Gson();
				params.add(new BasicNameValuePair("json", gson.toJson(new_page)));
				Object object = null;
				try {
					object = (new HttpUtil()).excute(getActivity(),
							params, method);
				} catch (Exception e) {
					object = e;
					Log.d("error",object+"");
				}
				return object;
			}
			
			@Override
			public void result(Object result) {
				String data=null;
				// state stays 0 when the reply cannot be parsed, so an unreadable reply is handled
				// like an end of data.
				int state=0;
				try {
					JSONObject jb=new JSONObject(result.toString());
					data=jb.getString("data");
					state=jb.getInt("state");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				if (result instanceof Exception) {
					listView.setRefreshSuccess("加载异常");
					listView.stopLoadMore();
				} else {
					try {
						// Unlike refresh, the end of data is chosen by "state" being 0, not by an
						// empty "data" field.
						if(state==0){
							listView.setRefreshSuccess("无数据");
							listView.stopLoadMore();
						}else{
							Gson gson = new Gson();
							// Here decryption runs inside the try, so a decrypt or parse failure
							// only stops load-more and leaves the list as it was.
							List<SendOrderVO> moreOrders = gson.fromJson(DESUtil.decrypt(data), new TypeToken<List<SendOrderVO>>(){}.getType());
							bussesList.addAll(moreOrders);
							listView.setLoadMoreSuccess(); 
						}
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
						listView.stopLoadMore();
					}

				}
			
			}
		});
	}
	/**
	 * Asks the server to delete the order at position, sending its id and trade number, and
	 * removes the row when the reply's state is nonzero.
	 */
	private void deleteOrder(final int position) {
		threadHelper.dataHander(new ThreadHandler() {
			@Override
			public Object run() {
				params=new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("id", bussesList.get(position).getId()+""));
				params.add(new BasicNameValuePair("outtradeno", bussesList.get(position).getOuttradeno()));
				Object object = null;
				try {
					object = (new HttpUtil()).excute(getActivity(),
							params, "deleteOrderById");
				} catch (Exception e) {
					object = e;
					Log.d("error",object+"");
				}
				return object;
			}
			
			@Override
			public void result(Object result) {
				int state=0;
				String msg = "";
				try {
					JSONObject jb=new JSONObject(result.toString());
					// The value is discarded; the call only requires the key, since a missing
					// "data" throws before state is read and keeps the row.
					jb.getString("data");
					state=jb.getInt("state");
					msg=jb.getString("msg");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				if (result instanceof Exception) {
					listView.setRefreshSuccess("加载异常");
				} else {
					try {
						if(state!=0){
							// Removing shifts later rows up by one, so positions captured by other
							// rows' listeners are only current again after getView rebinds them.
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
	 * Reads bussesList directly, so it reflects any change after notifyDataSetChanged.
	 */
	private class MyAdapter extends BaseAdapter{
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
			// Ids are plain positions, so they change whenever rows are removed or inserted.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Views are inflated once and reused through the holder, which is why each branch
			// below resets the visibility and listeners it relies on.
			if(convertView==null){
				viewHolder=new ViewHolder();
				convertView=LayoutInflater.from(getActivity()).inflate(R.layout.order_order_item, null);
				viewHolder.tv_order_state=(TextView)convertView.findViewById(R.id.tv_order_state);
				viewHolder.goodsname=(TextView)convertView.findViewById(R.id.order_goodsName);
				viewHolder.thumbnail=(ImageView) convertView.findViewById(R.id.iv_order_img);
				viewHolder.order_total_number = (TextView)convertView.findViewById(R.id.order_total_number);
				viewHolder.order_price = (TextView)convertView.findViewById(R.id.order_price);
				
				viewHolder.tv_total_num = (TextView)convertView.findViewById(R.id.tv_total_num);
				viewHolder.tv_total = (TextView)convertView.findViewById(R.id.tv_total);
				
				viewHolder.bt_evaluation=(Button) convertView.findViewById(R.id.bt_evaluation);
				viewHolder.payTv = (TextView)convertView.findViewById(R.id.payTv);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			
			// A row counts as finished only when paymentstatus is exactly "1"; null or any other
			// value is unpaid.
			boolean isFinished=true;
			final SendOrderVO order = (SendOrderVO) getItem(position);
			if(order!=null){
				if(order.getPaymentstatus()!=null&& order.getPaymentstatus().equals("1")){
					isFinished=true;
				}else{
					isFinished=false;
				}
			}
			if(isFinished) {
				// Rows are reused: a pay button left by an unpaid row goes.
				viewHolder.payTv.setVisibility(View.GONE);
				if (order != null) {
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(), OrderUnFinishDetails.class);
							intent.putExtra("bussesList", bussesList.get(position));
							intent.putExtra("finish", true);
							startActivity(intent);
						}
					});
					convertView.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
							builder.setMessage("确认删除此订单？")
									.setPositiveButton("好的", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											deleteOrder(position);
										}
									}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).setCancelable(false).show();
							return true;
						}
					});
					viewHolder.goodsname.setText(order.getGoodsname());
					// The image URL is the configured web host with the order's thumbnail path
					// appended.
					String url = ConfigManager.getInstance().getConfig().getWebHost() + order.getThumbnail();
					loadImg(url, viewHolder.thumbnail);
					viewHolder.order_total_number.setText(order.getProductcount() + "份");
					viewHolder.order_price.setText("￥" + order.getPrice());

					viewHolder.tv_total_num.setText(String.format(getResources()
							.getString(R.string.order_total_num),order.getProductcount()));
					viewHolder.tv_total.setText("￥" + order.getTotalprice());
				}
				viewHolder.bt_evaluation.setBackgroundResource(R.drawable.comment_bg);
				viewHolder.bt_evaluation.setVisibility(View.VISIBLE);
				// State codes on paid rows: 4 shows rated, -1 refunded, -2 cancelled; any other
				// state offers rating.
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
							// The rating result does not use this index: a successful rating
							// reloads the whole list.
							current_position = position;
							Intent intent = new Intent(getActivity(), Order_CommentActivity.class);
							intent.putExtra("order", order);
							startActivityForResult(intent, WATER_COMMENT);
						}
					});

				}
				// Every paid row shows completed in gray, whatever its order state.
				viewHolder.tv_order_state.setText("已完成");
				viewHolder.tv_order_state.setTextColor(Color.GRAY);
			}else{
				// Rows are reused: the click, long-press and rate button left by a paid row go, so a
				// tap reaches the list's onItemClick.
				convertView.setOnClickListener(null);
				convertView.setOnLongClickListener(null);
				convertView.setClickable(false);
				convertView.setLongClickable(false);
				viewHolder.bt_evaluation.setVisibility(View.GONE);
				if(order!=null){
					viewHolder.goodsname.setText(order.getGoodsname());
					String url = ConfigManager.getInstance().getConfig().getWebHost() + order.getThumbnail();
					loadImg(url, viewHolder.thumbnail);
					viewHolder.order_total_number.setText(order.getProductcount() + "份");
					viewHolder.order_price.setText("￥" + order.getPrice());

					viewHolder.tv_total_num.setText(String.format(getResources()
							.getString(R.string.order_total_num), order.getProductcount()));
					viewHolder.tv_total.setText("￥" + order.getTotalprice());
					viewHolder.tv_order_state.setText("订单进行中");
					viewHolder.tv_order_state.setTextColor(Color.parseColor("#00B0FE"));
					// State 0 marks a pending refund request: the label turns orange and the pay
					// button is hidden.
					if (order.getState() == 0) {
						viewHolder.tv_order_state.setText("退单申请中");
						viewHolder.tv_order_state.setTextColor(Color.parseColor("#FF8A00"));
						viewHolder.payTv.setVisibility(View.INVISIBLE);
					}else{
						if(order.getPaymentstatus()!=null&&order.getPaymentstatus().equals("1")){
							viewHolder.payTv.setVisibility(View.INVISIBLE);
						}else{///未支付 显示支付按钮
							viewHolder.tv_order_state.setText("订单进行中");
							viewHolder.tv_order_state.setTextColor(Color.parseColor("#00B0FE"));
							viewHolder.payTv.setVisibility(View.VISIBLE);
							viewHolder.payTv.setText("去付款");
							viewHolder.payTv.setBackgroundResource(R.drawable.comment_bg);
							viewHolder.payTv.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Set before orderConfirm, whose result edits and removes the
									// row at current_position.
									current_position = position;
									// A cash-payment flag of "1" opens the pay screen directly;
									// any other value asks the server through orderConfirm first.
									if(order.getIssurportcashpayment()!=null&&order.getIssurportcashpayment().equals("1")){
										Intent intent=new Intent(getActivity(),WaterAliPayActivity.class);
										intent.putExtra("orderid",order.getOuttradeno()+"");
										intent.putExtra("price", order.getTotalprice()+"");
										intent.putExtra("names", order.getGoodsname());
										intent.putExtra("describe", order.getGoodsname());
										intent.putExtra("fromorder", true);
										intent.putExtra("isFromOrder", true);
										// Request code 21 matches no branch of its own, so its
										// result is handled by the resultCode switch in
										// onActivityResult.
										startActivityForResult(intent,21);
									}else{///没有，直接走支付提交，然后改变订单状态
										orderConfirm(order);
									}
								}
								
							});
						}
					}
				}
			}
			return convertView;
		}
		/**
		 * Caches the row's child views so reused rows skip findViewById.
		 */
		class ViewHolder {
			TextView tv_order_state;
			TextView goodsname;
			TextView order_total_number;
			TextView order_price;
			TextView tv_total_num;
			TextView tv_total;
			ImageView thumbnail;
			Button bt_evaluation;
			TextView payTv;
		}
	}
	
	/**
	 * Shows a modal loading dialog, posts the order id to "payNotFinishOrderById", and then either
	 * opens the pay screen or applies the state the server returns.
	 */
	private void orderConfirm(final SendOrderVO order){
		final Dialog dialog=LoadingDialog.makeDialog(getActivity());
		// Not cancelable, so the user waits for the reply before acting on the list again.
		dialog.setCancelable(false);
		LoadingDialog.showDialog(getActivity(), dialog,"正在获取数据......");
		threadHelper.dataHander(new ThreadHandler() {
			@Override
			public Object run() {
				Object object=null;
				try {
					List<NameValuePair> params=new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("id", order.getId()+""));
					object=new HttpUtil().excute(getActivity(), params, "payNotFinishOrderById");
				} catch (Exception e) {
					object=e;
					e.printStackTrace();
				}
				return object;
			}
			@Override
			public void result(Object result) {
				// Dismissed before parsing, so the dialog closes even when the reply cannot be
				// read.
				dialog.dismiss();
				try {
					JSONObject jb=new JSONObject(result.toString());
					// State 1 means the order still needs online payment, and it opens the same
					// pay screen as the direct path in getView.
					if(jb.getInt("state")==1){///走支付宝支付
						Intent intent=new Intent(getActivity(),WaterAliPayActivity.class);
						intent.putExtra("orderid",order.getOuttradeno()+"");
						intent.putExtra("price", order.getTotalprice()+"");
						intent.putExtra("names", order.getGoodsname());
						intent.putExtra("describe", order.getGoodsname());
						intent.putExtra("fromorder", true);
						intent.putExtra("isFromOrder", true);
						startActivityForResult(intent,21);
					}else{
						Toast.makeText(getActivity(), jb.getString("msg"), Toast.LENGTH_SHORT).show();
						String data=jb.getString("data");
						// data decrypts to an integer state, which is set on the row at
						// current_position before that row is removed; for example, a decrypted
						// "2" sets state 2 and then row current_position is taken out of the list.
						bussesList.get(current_position).setState(Integer.parseInt(DESUtil.decrypt(data)));
						bussesList.remove(current_position);
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					Log.e("error",e+"");
				}
			}
		});
	}
	///订单条目图片异步请求
	AsyncImageLoader loader;
	/**
	 * Loads the image at path into image from the app cache directory or the network.
	 */
	public void loadImg(String path, final ImageView image) {
		// Cache settings are applied to the shared loader on every call, so each row load uses the
		// same disk cache.
		loader.setCache2File(true);
		loader.setCachedDir(getActivity().getCacheDir().getAbsolutePath());
		loader.downloadImage(path, true,new AsyncImageLoader.ImageCallback() {
			@Override
			public void onImageLoaded(Bitmap bitmap, String imageUrl) {
				// A null bitmap leaves the view unchanged.
				if (bitmap != null) {
					image.setImageBitmap(bitmap);
				}
			}
		});
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The rating screen (opened from paid rows) returns under WATER_COMMENT; the details and
		// pay screens (unpaid rows) are told apart by resultCode. The result codes 15, 2 and 30
		// are matched as the called screens return them.
		if (requestCode == WATER_COMMENT){
			// The superclass is called only for rating results.
			super.onActivityResult(requestCode, resultCode, data);
			if(resultCode == WATER_COMMENT_OK){
				Toast.makeText(getActivity(), "评价成功", Toast.LENGTH_LONG).show();
				// The list is reloaded only when the returned intent carries an "order" extra.
				if(data.getSerializableExtra("order")!=null){
					Log.e("devlog","order back == "+data.getSerializableExtra("order").toString());
					refresh();
				}
			}
		}else{
			switch (resultCode) {
				case CANCEL_ORDER:
					if (data!= null) {
						// With current_position 3, row 3 is removed; if the returned order's state
						// is not -2 it is put back at index 3, otherwise rows after it move up
						// one.
						SendOrderVO order = (SendOrderVO) data.getSerializableExtra("order");
						Log.e("devlog","biz==="+order);
						bussesList.remove(current_position);
						if(order.getState()!=-2){
							bussesList.add(current_position, order);
						}
						adapter.notifyDataSetChanged();
					}
					break;
				// Result code 30 calls listView.refresh(), which fires the refresh listener and
				// reloads from page 1.
				case  30:
					listView.refresh();
					break;
				default:
					break;
			}
		}
	}
}
