/*
 * Shows the user's unfinished reservation orders in a pull-to-refresh list and lets them open or
 * pay for each one. refresh and loadMore run through threadHelper: each posts an Order_Page as
 * JSON to "getUNFinishReserveOrder", DES-decrypts the reply's "data" field and parses it with Gson
 * into bussesList, which MyAdapter renders. A row click opens a details screen, and
 * onActivityResult later patches that row by its remembered index. The pay button either opens the
 * Alipay screen directly or first checks with the server through orderConfirm.
 */
package com.zennolio.uestc.fragment.v2;

import android.annotation.SuppressLint;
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
import android.view.View.OnClickListener;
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
import com.zennolio.uestc.util.ZrcListView.OnItemClickListener;
import com.zennolio.uestc.util.ZrcListView.OnStartListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ReserveOrderUnfinishedFragment extends Fragment {
	/**
	 * Used both as the request code for the details screen and as the resultCode value matched in
	 * onActivityResult, so the details screen must return 2 for its reply to be applied.
	 */
	private final static int CANCEL_ORDER = 2;
	private ZrcListView listView;
	private MyAdapter adapter;
	private List<SendOrderVO> bussesList;
	private List<NameValuePair> params;
	/**
	 * Last page requested: refresh resets it to 1 and loadMore increments it before each request,
	 * so the first loadMore after a refresh asks for page 2.
	 */
	private int page;
	/**
	 * new Handler() binds to the Looper of the thread that constructs the fragment.
	 */
	private ThreadHelper threadHelper = new ThreadHelper(new Handler());
	private DBManager dbManager;  
   	//数据库中的用户
   	private New_User user; 
    AsyncImageLoader loader;
    /**
     * Index and order of the last clicked row, kept so onActivityResult can replace that row in
     * place.
     */
    private int current_position;
    private SendOrderVO current_order;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.weater_order_unfinished, container,false);
		dbManager = new DBManager(getActivity());
		// Read once from the local database; refresh and loadMore call user.getId() inside their
		// background work.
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
		//滑动动画
		listView.setItemAnimForTopIn(R.anim.topitem_in);
        listView.setItemAnimForBottomIn(R.anim.bottomitem_in);
        listView.setOnRefreshStartListener(new OnStartListener(){
			@Override
			public void onStart() {
				refresh();
			}});
    	listView.setOnLoadMoreStartListener(new OnStartListener(){
			@Override
			public void onStart() {
				loadMore();
			}});
    	listView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(ZrcListView parent, View view,	int position, long id) {
				current_position=position;
				// The click position is used directly as an index into bussesList.
				current_order = bussesList.get(position);
				Intent intent = new Intent(getActivity(), OrderUnFinishDetails.class);
				intent.putExtra("bussesList", current_order);
				ReserveOrderUnfinishedFragment.this.startActivityForResult(intent, CANCEL_ORDER);
			}});
		adapter = new MyAdapter();
		 // Triggers the refresh listener above, which calls refresh(); the adapter is attached
		 // only when that refresh returns data.
		 listView.refresh();
		return view;
	}
	
	/**
	 * Sends the order id to "payNotFinishReserveOrderById". A state of 1 opens the Alipay screen
	 * with the same extras as the direct pay path. Any other state shows the server message,
	 * decrypts "data" into the order's new state and drops the order from the list.
	 */
	private void orderConfirm(final SendOrderVO order) {
		final Dialog dialog = LoadingDialog.makeDialog(getActivity());
		// The dialog can't be dismissed while the request runs; result dismisses it whatever the
		// outcome.
		dialog.setCancelable(false);
		LoadingDialog.showDialog(getActivity(), dialog, "正在获取数据......");
		
		threadHelper.dataHander(new ThreadHandler(){
			@Override
			public Object run() {
				Object obj = null;
				try {
					 	List<NameValuePair> params = new ArrayList<NameValuePair>();
	    				params.add(new BasicNameValuePair("id", order.getId()+""));
				        HttpUtil httpUtil = new HttpUtil();
						obj = httpUtil.excute(getActivity(),params,"payNotFinishReserveOrderById");
				} catch (Exception e) {
					// The exception becomes the result; its text is not JSON, so in result the
					// JSONObject constructor throws and the failure is only logged, with no toast.
					obj=e;
					e.printStackTrace();
				}
				return obj;
			}
			@Override
			public void result(Object obj) {
				dialog.dismiss();
				try {
					JSONObject jobj = new JSONObject(obj.toString());
					if(jobj.getInt("state")==1){
						//跳转到支付宝界面继续付款
						Intent intent =new Intent(getActivity(),WaterAliPayActivity.class);
   						intent.putExtra("orderid", order.getOuttradeno()+"");
   						intent.putExtra("price", order.getTotalprice()+"");
   						intent.putExtra("names", order.getGoodsname());
   						intent.putExtra("describe", order.getGoodsname());
   						intent.putExtra("fromorder", true);
   						intent.putExtra("isFromOrder", true);
   						// onActivityResult switches on resultCode, not on this request code 21.
   						startActivityForResult(intent,21);
					}else{
						Toast.makeText(getActivity(), jobj.getString("msg"), Toast.LENGTH_SHORT).show();
						String data=jobj.getString("data");
						// The decrypted data must be an integer string; otherwise parseInt throws,
						// the catch logs it, and the order stays in the list.
						order.setState(Integer.parseInt(DESUtil.decrypt(data)));
						// Removes the first element equal to this order, which is the object the
						// adapter handed to the row.
						bussesList.remove(order);
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e1) {
					Log.e("error", ""+e1);
				}
				
			}});
	}
	
	private void refresh(){
		threadHelper.dataHander(new ThreadHandler(){
			@Override
			public Object run() {
				Object result=null;
				// params is a shared field, replaced on every refresh and loadMore.
				params = new ArrayList<NameValuePair>();
				page=1;
				Order_Page new_page = new Order_Page();
				new_page.setPage(page);
				new_page.setUserId(user.getId());
				Gson gson = new Gson();
				params.add(new BasicNameValuePair("json", gson.toJson(new_page)));
				try {
					HttpUtil httpUtil = new HttpUtil();
					result = httpUtil.excute(getActivity(), params,"getUNFinishReserveOrder");
				} catch (Exception e) {
					result = e;
					Log.d("error", ""+result);
				}
				return result;
			}
			@Override
			public void result(Object result) {
				String data=null;  
				try {
					JSONObject jobj = new JSONObject(result.toString());
					data = jobj.getString("data");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				// A failed request returns the exception itself; its text is not JSON, so the
				// parse above fails and data stays null.
				if(result instanceof Exception){
					listView.setRefreshSuccess("加载异常");
				}else{
						try {
							// A missing field and the literal string "null" both count as no
							// orders.
							if(data!=null&&!data.equals("null")){
								data = DESUtil.decrypt(data);
								Gson gson = new Gson();
								bussesList =  gson.fromJson(data,
								        new TypeToken<List<SendOrderVO>>() {}.getType());
								// The adapter is attached only once data exists, because getCount
								// reads bussesList, which is null before the first refresh.
								listView.setAdapter(adapter);
								adapter.notifyDataSetChanged();
								listView.setRefreshSuccess("加载成功");
								// Load-more is enabled only after a first page has loaded
								// successfully.
								listView.startLoadMore();
							}else{
								listView.setRefreshSuccess("无数据");
								// An empty result replaces any earlier list, so old rows
								// disappear.
								bussesList = new ArrayList<SendOrderVO>();
								adapter.notifyDataSetChanged();
								listView.stopLoadMore();
							}
							
						} catch (Exception e) {
							e.printStackTrace();
							Log.e("orderlog", "error==="+e);
							listView.setRefreshSuccess("加载失败");
						}
				}
			}});
	}
	
	private void loadMore(){
		threadHelper.dataHander(new ThreadHandler(){
			@Override
			public Object run() {
				Object result=null;
				params = new ArrayList<NameValuePair>();
				// The page advances before the request; a failed request stops loading more until a
				// refresh starts again from page 1.
				page++;
				Order_Page new_page = new Order_Page();
				new_page.setPage(page);
				new_page.setUserId(user.getId());
				Gson gson = new Gson();
				params.add(new BasicNameValuePair("json", gson.toJson(new_page)));
				try {
					HttpUtil httpUtil = new HttpUtil();
					result = httpUtil.excute(getActivity(), params,"getUNFinishReserveOrder");
				} catch (Exception e) {
					result = e;
					Log.d("error", ""+result);
				}
				return result;
			}
			@Override
			public void result(Object result) {
				String data=null;
				// state defaults to 0, so an unparseable reply is handled as "no more data".
				int state=0;
				try {
					JSONObject jobj = new JSONObject(result.toString());
					data = jobj.getString("data");
					state=jobj.getInt("state");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				if(result instanceof Exception){
					listView.setRefreshSuccess("加载异常");
					listView.stopLoadMore();
				}else{
						try {
							// A state of 0 ends paging: after refresh sets page to 1, a loadMore
							// that gets state 0 for page 2 stops the footer.
							if(state==0){
								listView.setRefreshSuccess("无数据");
								listView.stopLoadMore();
							}else{
								Gson gson = new Gson();
								List<SendOrderVO> tempList =  gson.fromJson(DESUtil.decrypt(data),
								        new TypeToken<List<SendOrderVO>>() {}.getType());
								// Appends to the list built by an earlier refresh; bussesList must
								// already be non-null.
								bussesList.addAll(tempList);
								listView.setLoadMoreSuccess();
							}
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							Log.e("orderlog", "error==="+e.toString());
							e.printStackTrace();
							listView.setRefreshSuccess("加载失败");
							listView.stopLoadMore();
							
						}
				}
			}});
		
	}
	/**
	 * Reads the bussesList field on every call, so refresh can replace the list and then call
	 * notifyDataSetChanged.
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

		@SuppressLint("InflateParams") @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder ;
			// Rows are recycled: a new view caches its child views in a ViewHolder tag, and a
			// reused view takes them back from the tag.
			if(convertView==null){
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.order_order_item, null);
				//商品名称、图片、数量、价格
				viewHolder.goodsname=(TextView)convertView.findViewById(R.id.order_goodsName);
				viewHolder.thumbnail =(ImageView) convertView.findViewById(R.id.iv_order_img);
				viewHolder.order_total_number=(TextView)convertView.findViewById(R.id.order_total_number);
				viewHolder.order_price=(TextView)convertView.findViewById(R.id.order_price);
				//订单总数量、价格
				viewHolder.tv_total_num=(TextView)convertView.findViewById(R.id.tv_total_num);
				viewHolder.tv_total=(TextView)convertView.findViewById(R.id.tv_total);
				//去付款、订单状态
				viewHolder.payTv=(TextView)convertView.findViewById(R.id.payTv);
				viewHolder.tv_order_state=(TextView)convertView.findViewById(R.id.tv_order_state);
				convertView.setTag(viewHolder);
				
			}else{
				viewHolder=(ViewHolder)convertView.getTag();
			}
			final SendOrderVO order = (SendOrderVO) getItem(position);
			if(order!=null){
				viewHolder.goodsname.setText(order.getGoodsname());
				// The thumbnail field is a path appended to the configured web host.
				String path =ConfigManager.getInstance().getConfig().getWebHost()+order.getThumbnail();
				loadImg(path,viewHolder.thumbnail);
				viewHolder.order_total_number.setText(order.getProductcount()+"份");
				viewHolder.order_price.setText("￥"+order.getPrice());
				viewHolder.tv_total_num.setText(String.format(getResources().getString(R.string.order_total_num), order.getProductcount()));
				viewHolder.tv_total.setText("￥"+order.getTotalprice());
				// The default label is set on every bind because a recycled row may still show
				// another order's state.
				viewHolder.tv_order_state.setText("订单进行中");
				viewHolder.tv_order_state.setTextColor(Color.parseColor("#00B0FE"));
				// Order state 0 shows the refund-request label and hides the pay button. A payment
				// status of "1" only hides the button. Every other order gets a visible pay
				// button.
				if(order.getState()==0){
					viewHolder.tv_order_state.setText("退单申请中");
					viewHolder.tv_order_state.setTextColor(Color.parseColor("#FF8A00"));
					viewHolder.payTv.setVisibility(View.INVISIBLE);
				}else if (order.getPaymentstatus() != null && order.getPaymentstatus().equals("1")) {
					viewHolder.payTv.setVisibility(View.INVISIBLE);
				} else {
					viewHolder.tv_order_state.setText("订单进行中");
					viewHolder.tv_order_state.setTextColor(Color.parseColor("#00B0FE"));
					viewHolder.payTv.setVisibility(View.VISIBLE);
					viewHolder.payTv.setText("去付款");
					viewHolder.payTv.setBackgroundResource(R.drawable.comment_bg);
					// The listener captures this row's order and is replaced each time the row is
					// bound to an unpaid order.
					viewHolder.payTv.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							//如果支持现金支付价直接跳到支付宝付款界面
							if(order.getIssurportcashpayment()!=null&&order.getIssurportcashpayment().equals("1")){
								Intent intent =new Intent(getActivity(),WaterAliPayActivity.class);
	    						intent.putExtra("orderid", order.getOuttradeno()+"");
	    						intent.putExtra("price", order.getTotalprice()+"");
	    						intent.putExtra("names", order.getGoodsname());
	    						intent.putExtra("describe", order.getGoodsname());
	    						intent.putExtra("fromorder", true);
	    						intent.putExtra("isFromOrder", true);
	    						startActivityForResult(intent,21);
							}else{
								orderConfirm(order);
							}
						}
					});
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
			 TextView tv_order_state;
	 }
  }
	//加载图片
	public void loadImg(String url,final ImageView image) {
		// Cache settings are reapplied on every call, writing images under the app's cache
		// directory.
		loader.setCache2File(true);
		loader.setCachedDir(this.getActivity().getCacheDir().getAbsolutePath());
		loader.downloadImage(url,true, new AsyncImageLoader.ImageCallback() {
			@Override
			public void onImageLoaded(Bitmap bitmap, String imageUrl) {
				// A null bitmap leaves the ImageView unchanged.
				if(bitmap!=null)
				{
					image.setImageBitmap(bitmap);
				}
			}
		});
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The switch is on resultCode, so the returning screen's result code, not the request
		// code, picks the branch.
		switch (resultCode){
		case CANCEL_ORDER:
			if(data!=null){
				SendOrderVO order=(SendOrderVO) data.getSerializableExtra("order");
				Log.e("orderlog", "biz==="+order);
				// The clicked row is removed and the returned order is put back at the same index
				// unless its state is -2. For example, if row 3 comes back with state 1 it is
				// replaced in place; if it comes back with -2, the rows below move up by one.
				bussesList.remove(current_position);
				if(order.getState()!=-2){
					bussesList.add(current_position, order);
				}
				adapter.notifyDataSetChanged();
			}
			break;
		case 30:
			// Result 30 reloads the list from page 1 through the refresh listener.
			listView.refresh();
			break;
		default:
			break;
		}
	}
}
