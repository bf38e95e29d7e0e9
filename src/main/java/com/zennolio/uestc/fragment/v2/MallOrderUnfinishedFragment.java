/*
 * Shows the user's mall orders in a pull-to-refresh list, requested from
 * "water/selectMallOrderByUserId" ten at a time with state "0". refresh() restarts at page 1 and
 * replaces bussesList. loadMore() asks for the next page and appends to it. Both build the request
 * in run() through threadHelper and handle the reply in result(), where the "data" field is
 * decrypted and parsed with Gson. Tapping a row or its pay button opens another activity, and
 * onActivityResult either reloads the whole list or patches the row saved in current_position.
 */
package com.zennolio.uestc.fragment.v2;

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

public class MallOrderUnfinishedFragment extends Fragment{
	private ZrcListView listView;
	private MyAdapter adapter;
	private DBManager dbManager;
	private New_User user;
	/**
	 * Stays null until the first refresh returns orders; the adapter is attached only after that,
	 * because getCount reads this list directly.
	 */
	private List<BizWaterOder> bussesList;
    //当前页数
 	private int page;
 	AsyncImageLoader loader;
 	private List<NameValuePair> params;
 	/**
 	 * Index of the last tapped row; onActivityResult replaces or removes the order at this index.
 	 */
 	private int current_position;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.weater_order_unfinished, container, false);
		dbManager=new DBManager(getActivity());
		user = dbManager.queryUser();
		loader=new AsyncImageLoader(getActivity().getApplicationContext());
		listView = (ZrcListView)view.findViewById(R.id.water_unfinished_lv);

	    // 设置下拉刷新的样式
	    SimpleHeader header = new SimpleHeader(getActivity());
	    header.setTextColor(App.title_orange);
	    header.setCircleColor(App.title_orange);
	    listView.setHeadable(header);

	    // 设置加载更多的样式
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
	    listView.setOnLoadMoreStartListener(new ZrcListView.OnStartListener(){
	      @Override
	      public void onStart() {
	        loadMore();
	      }
	    }); 
	    listView.setOnItemClickListener(new ZrcListView.OnItemClickListener() {

			@Override
			public void onItemClick(ZrcListView parent, View view, int position,
					long id) {
				// Only the position is kept; the detail screen gets the order itself as a
				// serializable extra.
				current_position = position;
				Intent intent=new Intent(getActivity(), WaterOrderDetialActivity.class);
				intent.putExtra("order", bussesList.get(position));
				startActivityForResult(intent, 400);
			}
		});;
		// The adapter must exist before listView.refresh() below, because the refresh callback
		// attaches it.
		adapter=new MyAdapter();
		// Starts the first load by triggering the refresh start listener, which calls refresh().
		listView.refresh();
		
		return view;
	}
	/*
	 * 设置异步刷新和加载
	 */
	private ThreadHelper threadHelper = new ThreadHelper(new Handler());

	private void refresh() {
		threadHelper.dataHander(new ThreadHandler() {
			Object result = null;

			@Override
			public Object run() {
				params = new ArrayList<NameValuePair>();
				// A pull-down always restarts from the first page, whatever loadMore reached.
				page = 1;
				Water_Page new_page = new Water_Page();
				new_page.setLimit(10);
				new_page.setPage(page);
				new_page.setUserid(user.getId() + "");
				new_page.setState("0");
				Gson gson = new Gson();
				params.add(new BasicNameValuePair("json", gson.toJson(new_page)));
				try {
					// Failures are returned as the Exception itself, so result() can tell them
					// apart with instanceof.
					result = new HttpUtil().excute(getActivity(), params,
							"water/selectMallOrderByUserId");
				} catch (Exception e) {
					result = e;
					Log.d("error", result + "");
				}
				return result;
			}

			@Override
			public void result(Object result) {
				String data = null;
				try {
					// Runs before the failure check: for an Exception result the text is not JSON,
					// the parse throws, and data stays null.
					data = DESUtil.decrypt(new JSONObject(result.toString())
							.getString("data"));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				if (result instanceof Exception) {
					listView.setRefreshSuccess("加载异常"); // 通知加载失败
					return;
				} else {
					try {
						// A null or "[]" payload counts as no orders; removing the adapter clears
						// rows left from an earlier load.
						if (data != null && !data.equals("[]")) {
							Gson gson = new Gson();
							bussesList = gson.fromJson(data,
									new TypeToken<List<BizWaterOder>>() {
									}.getType());
							Log.e("data", "news===" + bussesList.toString());
							
						} else {
							listView.setRefreshSuccess("无数据");
							listView.stopLoadMore();
							listView.setAdapter(null);// 不再显示上次的订单
							return;
						}
						
						// The adapter is attached only here, once bussesList holds parsed orders.
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						listView.setRefreshSuccess("加载成功");
						listView.startLoadMore();
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("liupan", "error===" + e);
						listView.setRefreshSuccess("加载失败"); // 通知加载失败
					}
				}
			}
		});

	}
	//加载更多
	private void loadMore() {

		threadHelper.dataHander(new ThreadHandler() {
			Object result = null;

			@Override
			public Object run() {
				params = new ArrayList<NameValuePair>();
				// Incremented before the request, so the first load-more after a refresh asks for
				// page 2.
				page++;
				Water_Page new_page = new Water_Page();
				new_page.setLimit(10);
				new_page.setPage(page);
				new_page.setUserid(user.getId() + "");
				new_page.setState("0");
				Gson gson = new Gson();
				params.add(new BasicNameValuePair("json", gson.toJson(new_page)));
				try {
					result = new HttpUtil()
					.excute(getActivity(), params,
							"water/selectMallOrderByUserId");
				} catch (Exception e) {
					result = e;
					Log.d("error", result + "");
				}
				return result;
			}

			@Override
			public void result(Object result) {
				String data = null;
				try {
					data = DESUtil.decrypt(new JSONObject(result.toString())
							.getString("data"));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				if (result instanceof Exception) {
					listView.setRefreshSuccess("加载异常"); // 通知加载失败
					listView.stopLoadMore();
					return;
				} else {
					try {
						// Only an exact "[]" ends paging. Null data goes to the else branch, where
						// Gson returns null for a null string, addAll throws, and the catch stops
						// load-more.
						if ("[]".equals(data)) {
							listView.setRefreshSuccess("无数据");
							listView.stopLoadMore();
						} else {
							Gson gson = new Gson();
							List<BizWaterOder> moreOrders = gson.fromJson(data,
									new TypeToken<List<BizWaterOder>>() {
									}.getType());
							// Appended in page order, so positions seen by the click listener and
							// onActivityResult keep matching the rows.
							bussesList.addAll(moreOrders);
						}
						listView.setLoadMoreSuccess();
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						Log.d("jl","" + e);
						listView.stopLoadMore();
					}

				}
			}
		});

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
			// The row position is used as the id, so ids shift when onActivityResult removes an
			// order.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder viewHolder;
			// Rows are recycled: the ViewHolder keeps the looked-up views in the row's tag so
			// findViewById runs only when a row is first inflated.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.water_order_item, null);
				viewHolder.unfinishedtv2= (TextView) convertView.findViewById(R.id.unfinishedtv2);
				viewHolder.goodsname= (TextView) convertView.findViewById(R.id.watertitl2);
				viewHolder.totalprice= (TextView) convertView.findViewById(R.id.water_totl_price);
				viewHolder.goodsnumber= (TextView) convertView.findViewById(R.id.water_totl_number);
				viewHolder.thumbnail= (ImageView) convertView.findViewById(R.id.imageView2);
				viewHolder.title_number= (TextView) convertView.findViewById(R.id.countnumber);
				viewHolder.title_price= (TextView) convertView.findViewById(R.id.price);
				viewHolder.payTv= (TextView) convertView.findViewById(R.id.payTv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final BizWaterOder order=(BizWaterOder) getItem(position);
			if(order!=null){
				viewHolder.goodsname.setText(order.getGoodsName());
				viewHolder.totalprice.setText("￥ "+order.getGoodsPrice());
				// The thumbnail path is joined to the configured web host to form the full image
				// URL.
				String url=ConfigManager.getInstance().getConfig().getWebHost() + order.getThumbnail();
				loadImg(url,viewHolder.thumbnail);
				viewHolder.goodsnumber.setText(order.getGoodsnumber()+"桶");
				viewHolder.title_number.setText("共"+order.getGoodsnumber()+"份");
				viewHolder.title_price.setText( "￥ "+order.getTotalprice());
				// State 0 shows "退单申请中" and hides the pay button. Other states depend on paystate.
				if(order.getState()==0){
					viewHolder.unfinishedtv2.setText("退单申请中");
					viewHolder.unfinishedtv2.setTextColor(Color.parseColor("#FF8A00"));
					viewHolder.payTv.setVisibility(View.INVISIBLE);
				}else{
					if(order.getPaystate()==0){
						viewHolder.unfinishedtv2.setText("订单进行中");
						viewHolder.unfinishedtv2.setTextColor(Color.parseColor("#00B0FE"));
						viewHolder.payTv.setVisibility(View.VISIBLE);
						viewHolder.payTv.setText("去付款");
						viewHolder.payTv.setBackgroundResource(R.drawable.comment_bg);
						// A new listener is set on every bind so it captures this row's order and
						// not one from a recycled row. The payment screen is opened with request
						// code 21.
						viewHolder.payTv.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								Intent intent=new Intent(getActivity(),WaterAliPayActivity.class);
								intent.putExtra("orderid", order.getOuttradeno()+"");
								intent.putExtra("price", order.getTotalprice()+"");
								intent.putExtra("names", order.getGoodsName());
								intent.putExtra("describe", order.getGoodsName());
								intent.putExtra("fromorder", true);//标记从订单直接进入支付
								startActivityForResult(intent, 21);
							}
						});
					}else{
						viewHolder.unfinishedtv2.setText("");// 复用的行不能留着上一个订单的状态
						viewHolder.payTv.setVisibility(View.INVISIBLE);
					}
				}
			}
			return convertView;
		}

		class ViewHolder {
			TextView goodsname;
			TextView totalprice;
			TextView goodsnumber;
			TextView unfinishedtv2;
			ImageView thumbnail;
			TextView title_price;
			TextView title_number;
			TextView payTv;
		}
	}
	
	/**
	 * Called from getView for every bind; the tag holds the URL most recently requested for this
	 * ImageView.
	 */
	public void loadImg(String ImgUrl, final ImageView image) {
		image.setImageDrawable(null);// 复用的行先清掉上一个订单的图片
		image.setTag(ImgUrl);
		/* 设置缓存路径 */
		loader.setCache2File(true);
		loader.setCachedDir(this.getActivity().getCacheDir().getAbsolutePath());
		/*
		 * 下载网络图片
		 */
		loader.downloadImage(ImgUrl, true, new AsyncImageLoader.ImageCallback() {

			@Override
			public void onImageLoaded(Bitmap imageBmp, String imageUrl) {
				if (imageBmp != null && imageUrl.equals(image.getTag())) {// 行已换给别的订单时不显示
					image.setImageBitmap(imageBmp);
				}
			}
		});
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 30 reloads everything through the refresh listener.
		if(resultCode==30){
			listView.refresh();
		}else if(resultCode==40){
			// 40 patches one row. If row 3 was tapped and new_order has state 1, row 3 is
			// replaced. If its state is -2, row 3 is removed and later rows move up by one.
			BizWaterOder new_order=(BizWaterOder) data.getSerializableExtra("new_order");
			bussesList.remove(current_position);
			if(new_order.getState()!=-2){
				bussesList.add(current_position, new_order);
			}
			adapter.notifyDataSetChanged();
		}
	}
}
