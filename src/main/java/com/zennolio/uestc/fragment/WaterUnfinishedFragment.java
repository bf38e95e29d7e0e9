/*
 * Shows the current user's orders (state "0", category "194") in a pull-to-refresh list, fetching
 * pages of 10 from "water/selectMallOrderByUserId" through ThreadHelper and decrypting the
 * response's "data" field with DESUtil before Gson parses it. refresh resets page to 1 and
 * replaces bussesList, and loadMore raises page and appends to it. The adapter reads the same
 * bussesList, so it is attached to the list only once a refresh has filled it. Tapping a row
 * records current_position and opens the detail screen, and onActivityResult later uses that index
 * to reload the list or replace the row.
 */
package com.zennolio.uestc.fragment;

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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennolio.uestc.activity.App;
import com.zennolio.uestc.activity.R;
import com.zennolio.uestc.activity.WaterAliPayActivity;
import com.zennolio.uestc.activity.WaterOrderDetialActivity;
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

public class WaterUnfinishedFragment extends Fragment {
	private ZrcListView listView;
	private MyAdapter adapter;
	
	/**
	 * Rebuilt on every request so that it holds exactly one "json" pair, the serialized
	 * Water_Page.
	 */
	private List<NameValuePair> params;
	AsyncImageLoader loader;
	/**
	 * new Handler() binds to the Looper of the thread that constructs the fragment, because this
	 * field initializer runs in the constructor.
	 */
	private ThreadHelper threadHelper = new ThreadHelper(new Handler());
	/**
	 * The last page number requested, for example 3 after one refresh and two load-mores, which
	 * asks for orders 21 to 30 with a limit of 10.
	 */
	private int page;
	private DBManager dbManager;
	private New_User user;
	private List<BizWaterOder> bussesList;
	/**
	 * The index of the last tapped row; onActivityResult assumes it still points at the same order
	 * in bussesList.
	 */
	private int current_position;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.weater_order_unfinished, container, false);
		dbManager = new DBManager(getActivity());
		// The user must be non-null, because both requests read user.getId().
		user = dbManager.queryUser();
		
		loader = new AsyncImageLoader(getActivity().getApplicationContext());
		listView = (ZrcListView) view.findViewById(R.id.water_unfinished_lv);
		SimpleHeader head = new SimpleHeader(getActivity());
		head.setTextColor(App.title_orange);
		head.setCircleColor(App.title_orange);
		listView.setHeadable(head);
		SimpleFooter footer = new SimpleFooter(getActivity());
		footer.setCircleColor(App.title_orange);
		listView.setFootable(footer);
		listView.setItemAnimForTopIn(R.anim.topitem_in);
		listView.setItemAnimForBottomIn(R.anim.bottomitem_in);
		listView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				refresh();
			}
		});
		//加载更多
		listView.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				loadMore();
			}
		});
		listView.setOnItemClickListener(new ZrcListView.OnItemClickListener() {
            @Override
            public void onItemClick(ZrcListView parent, View view, int position, long id) {
            	current_position=position;
				Intent intent=new Intent(getActivity(),WaterOrderDetialActivity.class);
				intent.putExtra("order", bussesList.get(position));
				// onActivityResult checks only resultCode, so results from this request (400) and
				// from the pay screen (21) get the same handling.
				startActivityForResult(intent, 400);
            }
        });
		
		// Created here but attached only after a refresh succeeds, because getCount reads
		// bussesList, which is null until the first parse.
		adapter = new MyAdapter();
		//刷新
		listView.refresh();
		return view;
	}
	
	/**
	 * 当控件显示、开始显示刷新箭头，执行正在刷新的代码
	 * 刷新
	 */
	private void refresh(){
		threadHelper.dataHander(new ThreadHandler() {
			@Override
			public Object run() {
				params = new ArrayList<NameValuePair>();
				page = 1;
				Water_Page new_page=new Water_Page();
				new_page.setLimit(10);
				new_page.setPage(page);
				new_page.setUserid(user.getId()+"");
				new_page.setState("0");//未完成
				new_page.setCategoryid("194");
				Gson gson=new Gson();
				params.add(new BasicNameValuePair("json", gson.toJson(new_page)));
				Object result = null;
				try {
					// run returns either the HttpUtil result or the caught exception, and result()
					// tells them apart with instanceof.
					result = new HttpUtil().excute(getActivity(),params, "water/selectMallOrderByUserId");
				} catch (Exception e) {
					result = e;
					Log.d("error", result + "");
				}
				return result;
			}

			@Override
			public void result(Object result) {
				String decryptData = null;
				try {
					// Decryption runs before the exception check; when result is an exception its
					// text is not JSON, so decryptData stays null and only a stack trace is
					// printed.
					decryptData = new JSONObject(result.toString()).getString("data");
					decryptData=DESUtil.decrypt(decryptData);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
				if (result instanceof Exception) {//数据获取异常
					listView.setRefreshSuccess("加载异常");
				} else {//数据获取成功
					try {
						// A null result or the literal "[]" both go to the no-data branch.
						if (decryptData != null&& !decryptData.equals("[]")) {
							//数据正常
							Gson gson = new Gson();
							bussesList = gson.fromJson(decryptData,new TypeToken<List<BizWaterOder>>(){}.getType());
							Log.e("data", "news===" + bussesList.toString());
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							listView.setRefreshSuccess("加载成功"); // 通知加载成功
							// Load-more is enabled only after a non-empty first page.
							listView.startLoadMore(); // 开启LoadingMore功能
						} else {// 无数据
							listView.setRefreshSuccess("无数据"); 
							listView.stopLoadMore();  //自动隐藏底部TextView，如果需要继续加载更多，如上调用startLoadMore()
							// Detaches the adapter so rows from the previous refresh disappear,
							// while bussesList keeps its old contents.
							listView.setAdapter(null);// 不再显示上次的订单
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
	 *加载更多
	 */
	private void loadMore() {
		threadHelper.dataHander(new ThreadHandler() {
			@Override
			public Object run() {
				params = new ArrayList<NameValuePair>();
				// The page number goes up before the request is built, for example from 1 to 2 on
				// the first load-more after a refresh.
				page=page+1;
				Water_Page new_page=new Water_Page();
				new_page.setLimit(10);
				new_page.setPage(page);
				new_page.setUserid(user.getId()+"");
				new_page.setState("0");//未完成
				new_page.setCategoryid("194");
				Gson gson=new Gson();
				params.add(new BasicNameValuePair("json", gson.toJson(new_page)));
				
				Object result = null;
				try {
					result = new HttpUtil().excute(getActivity(),params, "water/selectMallOrderByUserId");
				} catch (Exception e) {
					result = e;
					Log.d("error", result + "");
				}
				return result;
			}

			@Override
			public void result(Object result) {
				//解密
				String decryptData = null;
				try {
					decryptData = new JSONObject(result.toString()).getString("data");
					decryptData=DESUtil.decrypt(decryptData);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
				if (result instanceof Exception) {
					//网络异常
					listView.setRefreshSuccess("加载异常");
					listView.stopLoadMore();
				} else {
					try {
						// Only an exact "[]" counts as the end; if decryptData is null, Gson
						// returns null, addAll throws, and the catch below stops load-more.
						if ("[]".equals(decryptData)) {
							//无更多数据
							listView.setRefreshSuccess("无数据"); 
							listView.stopLoadMore();
						} else {
							Gson gson = new Gson();
							List<BizWaterOder> moreOrders = gson.fromJson(decryptData,new TypeToken<List<BizWaterOder>>(){}.getType());
							// Appends in place, so the list adapter reading bussesList sees the
							// new rows after notifyDataSetChanged.
							bussesList.addAll(moreOrders);
						}
						// This runs for both the end-of-data and appended branches, so the
						// footer's loading state is always closed.
						listView.setLoadMoreSuccess(); // 填加完成
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						Log.d("jl", e + "");
						listView.stopLoadMore();
					}
				}
			}
		});
	}
	
	public void loadImg(String url, final ImageView image) {
		image.setImageDrawable(null);// 复用的行先清掉上一个订单的图片
		// The URL tag is what the callback compares against, so a row that has been reused for
		// another order ignores a late image.
		image.setTag(url);
		// The loader is set on every call to cache downloaded files under the app's cache
		// directory.
		loader.setCache2File(true);
		loader.setCachedDir(getActivity().getCacheDir().getAbsolutePath());
		
		loader.downloadImage(url, true, new AsyncImageLoader.ImageCallback() {
			@Override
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
		// Result code 30 reloads everything from page 1.
		if(resultCode==30){
			listView.refresh();
		}else if(resultCode==40){//取消，返回退单状态，更新状太
			
			// With result code 40, the intent must carry a "new_order" extra.
			BizWaterOder new_order=(BizWaterOder) data.getSerializableExtra("new_order");
			// Removing and then re-inserting at the same index keeps the row's place; an order
			// whose state is -2 is dropped and not put back.
			bussesList.remove(current_position);
			if(new_order.getState() != -2 ){//未完成 退单
				bussesList.add(current_position, new_order);
			}
			adapter.notifyDataSetChanged();
		}
	}
	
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
			// The row position doubles as the id, so ids change when rows are removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Inflates a row and caches its views only when no recycled view is offered; otherwise
			// the holder comes from the tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.water_order_item, null);
				viewHolder.unfinishedtv2= (TextView)convertView.findViewById(R.id.unfinishedtv2);   //状态
				viewHolder.goodsname = (TextView)convertView.findViewById(R.id.watertitl2);   //订单名称
				viewHolder.totalprice = (TextView)convertView.findViewById(R.id.water_totl_price);  //总价格
				viewHolder.goodsnumber = (TextView)convertView.findViewById(R.id.water_totl_number); //订购类型：包月/水桶数量
				viewHolder.thumbnail = (ImageView)convertView.findViewById(R.id.imageView2);  //水站的图片
				viewHolder.title_number = (TextView)convertView.findViewById(R.id.countnumber); //水的瓶数
				viewHolder.title_price= (TextView)convertView.findViewById(R.id.price);     //价格
				viewHolder.payTv= (TextView)convertView.findViewById(R.id.payTv);     //去付款按钮
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final BizWaterOder order = (BizWaterOder) getItem(position);
			if (order != null) {
				viewHolder.goodsname.setText(order.getGoodsName());
				viewHolder.totalprice.setText("￥ "+ order.getGoodsPrice());
				// The image URL is the configured web host followed by the order's thumbnail path.
				String path = ConfigManager.getInstance().getConfig().getWebHost()+ order.getThumbnail();
				loadImg(path, viewHolder.thumbnail);
				viewHolder.goodsnumber.setText(order.getGoodsnumber()+ "桶");
				viewHolder.title_number.setText("共"+order.getGoodsnumber()+"份");
				viewHolder.title_price.setText("￥ "+ order.getTotalprice());
				// The status text depends first on state and then on paystate, and every branch
				// sets payTv's visibility so a recycled row never keeps the previous order's
				// button.
				if(order.getState()==0){//退款申请中
					viewHolder.unfinishedtv2.setText("退单申请中");
					viewHolder.unfinishedtv2.setTextColor(Color.parseColor("#FF8A00"));
					viewHolder.payTv.setVisibility(View.INVISIBLE);
				}else{
					//订单进行中:去付款/支付完成
					if(order.getPaystate()==0){//未支付
						viewHolder.unfinishedtv2.setText("订单进行中");
						viewHolder.unfinishedtv2.setTextColor(Color.parseColor("#00B0FE"));
						//显示去付款按钮
						viewHolder.payTv.setVisibility(View.VISIBLE);
						viewHolder.payTv.setText("去付款");
						viewHolder.payTv.setBackgroundResource(R.drawable.comment_bg);
						// A new listener is set on each bind so that it captures this row's order
						// and not the one a recycled view last showed.
						viewHolder.payTv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent intent=new Intent(getActivity(),WaterAliPayActivity.class);
								intent.putExtra("orderid", order.getOuttradeno()+"");
								intent.putExtra("price", ""+order.getTotalprice());
								intent.putExtra("names", order.getGoodsName());
								intent.putExtra("describe", order.getGoodsName());
								intent.putExtra("fromorder", true);
								// Request code 21 leads back into onActivityResult, where result
								// code 30 triggers a full reload.
								startActivityForResult(intent, 21);
							}
						});
					}else{//支付成功
						viewHolder.unfinishedtv2.setText("");// 复用的行不能留着上一个订单的状态
						viewHolder.payTv.setVisibility(View.INVISIBLE);
					}
				}
			}
			return convertView;
		}

		/**
		 * Holds the row's view lookups so findViewById runs once per inflated row.
		 */
		class ViewHolder {
			TextView goodsname,unfinishedtv2;
			TextView totalprice;
			TextView goodsnumber,title_number,title_price,payTv;
			ImageView thumbnail;
		}
	}
}
