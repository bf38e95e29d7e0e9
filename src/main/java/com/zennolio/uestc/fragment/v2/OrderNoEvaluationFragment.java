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

public class OrderNoEvaluationFragment extends Fragment{

	private ZrcListView listView;

	private List<SendOrderVO> bussesList;
	private int page;
	private ThreadHelper threadHelper = new ThreadHelper(new Handler());
	private List<NameValuePair> params;
	private static final int CANCEL_ORDER=2;
	private MyAdapter adapter;
	private New_User user;
	private int current_position;
	private DBManager dbManager;
	AsyncImageLoader loader;
	private SendOrderVO current_order;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_order, container,false);
		dbManager = new DBManager(getActivity());
		user = dbManager.queryUser();
		loader = new AsyncImageLoader(getActivity().getApplicationContext());
		listView = (ZrcListView) view.findViewById(R.id.water_unfinished_lv);
		SimpleHeader head=new SimpleHeader(getActivity());
		head.setTextColor(App.title_orange);
		head.setCircleColor(App.title_orange);
		listView.setHeadable(head);
		SimpleFooter footer=new SimpleFooter(getActivity());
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
		listView.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {

			@Override
			public void onStart() {
				loadMore();
			}
		});
		listView.setOnItemClickListener(new ZrcListView.OnItemClickListener() {

			@Override
			public void onItemClick(ZrcListView parent, View view, int position,
					long id) {
				current_position=position;
				current_order=bussesList.get(position);

					Intent intent = new Intent(getActivity(),
							OrderUnFinishDetails.class);
					intent.putExtra("bussesList", current_order);
					startActivityForResult(intent, CANCEL_ORDER);

			}
		});
		adapter = new MyAdapter();
		listView.refresh();
		return view;
	}
	/**
	 * 装载数据
	 *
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.order_order_item, null);
			viewHolder.goodsname = (TextView) convertView
					.findViewById(R.id.order_goodsName);
			viewHolder.thumbnail = (ImageView) convertView
					.findViewById(R.id.iv_order_img);
			viewHolder.order_total_number = (TextView) convertView
					.findViewById(R.id.order_total_number);
			viewHolder.order_price = (TextView) convertView
					.findViewById(R.id.order_price);
			viewHolder.tv_total_num=(TextView) convertView
					.findViewById(R.id.tv_total_num);
			viewHolder.tv_total=(TextView) convertView
					.findViewById(R.id.tv_total);
			viewHolder.payTv=(TextView) convertView
					.findViewById(R.id.payTv);
			viewHolder.tv_order_state=(TextView) convertView
					.findViewById(R.id.tv_order_state);
			convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final SendOrderVO order = (SendOrderVO) getItem(position);
			if (order != null) {
			viewHolder.goodsname.setText(order.getGoodsname());
			String path = ConfigManager.getInstance().getConfig().getWebHost()+order.getThumbnail();
			loadImg(path, viewHolder.thumbnail);
			viewHolder.order_total_number.setText(order.getProductcount()+"份");
			viewHolder.order_price.setText("￥"+order.getPrice());
			viewHolder.tv_total_num.setText(String.format(getResources()
					.getString(R.string.order_total_num),
					order.getProductcount()));
			viewHolder.tv_total.setText("￥"+order.getTotalprice());
			viewHolder.tv_order_state.setText("订单进行中");
			viewHolder.tv_order_state.setTextColor(Color.parseColor("#00B0FE"));
			if (order.getState()==0) {
				viewHolder.tv_order_state.setText("退单申请中");
				viewHolder.tv_order_state.setTextColor(Color.parseColor("#FF8A00"));
				viewHolder.payTv.setVisibility(View.INVISIBLE);
			}else {
				if(order.getPaymentstatus() != null&& order.getPaymentstatus().equals("1")){
					viewHolder.payTv.setVisibility(View.INVISIBLE);
				}else{
					viewHolder.tv_order_state.setText("订单进行中");
					viewHolder.tv_order_state.setTextColor(Color.parseColor("#00B0FE"));
					viewHolder.payTv.setVisibility(View.VISIBLE);
					viewHolder.payTv.setText("去付款");
					viewHolder.payTv.setBackgroundResource(R.drawable.comment_bg);
					viewHolder.payTv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if(order.getIssurportcashpayment() != null
									&& order.getIssurportcashpayment().equals("1")){
								Intent intent = new Intent(getActivity(),
										WaterAliPayActivity.class);
								intent.putExtra("orderid",
										order.getOuttradeno() + "");
								intent.putExtra("price", order.getTotalprice() + "");
								intent.putExtra("names", order.getGoodsname() );
								intent.putExtra("describe", order.getGoodsname());
								intent.putExtra("fromorder", true);
								intent.putExtra("isFromOrder", true);
								OrderNoEvaluationFragment.this.startActivityForResult(intent, 21);
							}else{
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
			TextView tv_order_state;
		}
	}
	private void orderConfirm(final SendOrderVO order){
		final Dialog dialog = LoadingDialog.makeDialog(getActivity());
		dialog.setCancelable(false);
		LoadingDialog.showDialog(getActivity(), dialog, "正在获取数据......");
		threadHelper.dataHander(new ThreadHandler() {
			@Override
			public Object run() {
				Object result = null;
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("id", order.getId()+""));
					result = new HttpUtil().excute(getActivity(), params,
							"payNotFinishOrderById");
				} catch (Exception e) {
					result = e;
					e.printStackTrace();
				}
				return result;
			}

			@Override
			public void result(Object result) {
				dialog.dismiss();
				try {
					JSONObject jb = new JSONObject(result.toString());
					int state = jb.getInt("state");
					if (state == 1) {
						Intent intent = new Intent(getActivity(),
								WaterAliPayActivity.class);
						intent.putExtra("orderid",
								order.getOuttradeno() + "");
						intent.putExtra("price", order.getTotalprice() + "");
						intent.putExtra("names", order.getGoodsname() );
						intent.putExtra("describe", order.getGoodsname());
						intent.putExtra("fromorder", true);
						intent.putExtra("isFromOrder", true);
						startActivityForResult(intent, 21);

					} else {
						Toast.makeText(getActivity(), jb.getString("msg"),
								Toast.LENGTH_SHORT).show();
						String decryptData = jb.getString("data");
						order.setState(Integer.parseInt(DESUtil.decrypt(decryptData)));
						bussesList.remove(order);
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					Log.e("error", e+"");
				}
			}
		});
	}

	private void refresh() {
		threadHelper.dataHander(new ThreadHandler() {
			@Override
			public Object run() {
				Object result = null;
				params = new ArrayList<NameValuePair>();
				page = 1;
				Order_Page new_page = new Order_Page();
				new_page.setPage(page);
				new_page.setUserId(user.getId());
				Gson gson = new Gson();
				params.add(new BasicNameValuePair("json", gson
						.toJson(new_page)));
				try {
					result = new HttpUtil().excute(getActivity(), params,
							"selectNoEvaluationOrder");
				} catch (Exception e) {
					result = e;
					Log.d("error", e+"");
				}

				return result;
			}

			@Override
			public void result(Object result) {
				String decryptData = null;
				try {
					 JSONObject jb = new JSONObject(result.toString());
					 decryptData=jb.getString("data");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (result instanceof Exception) {
					listView.setRefreshSuccess("加载异常");
				} else {
					try {
					if((decryptData != null)&& (!decryptData.equals("null"))){
						decryptData=DESUtil.decrypt(decryptData);
						Gson gson = new Gson();
						bussesList = gson
								.fromJson(decryptData,
										new TypeToken<List<SendOrderVO>>() {
										}.getType());
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						listView.setRefreshSuccess("加载成功");
						listView.startLoadMore();
					} else {
						listView.setRefreshSuccess("无数据");
						listView.stopLoadMore();
						if (bussesList != null) bussesList.clear();
						adapter.notifyDataSetChanged();
					}
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("devtag","error==="+e);
						listView.setRefreshSuccess("加载失败");
					}
				}
			}
		});
	}

	private void loadMore() {
		threadHelper.dataHander(new ThreadHandler() {
			@Override
			public Object run() {
				Object result = null;
				params = new ArrayList<NameValuePair>();
				page++;
				Order_Page new_page = new Order_Page();
				new_page.setPage(page);
				new_page.setUserId(user.getId());
				Gson gson = new Gson();
				params.add(new BasicNameValuePair("json", gson
						.toJson(new_page)));
				try {
					result = new HttpUtil().excute(getActivity(), params,
							"selectNoEvaluationOrder");
				} catch (Exception e) {
					result = e;
					Log.d("error", e+"");
				}
				return result;
			}

			@Override
			public void result(Object result) {
				String decryptData = null;
				int state = 0;
				try {
					JSONObject jb = new JSONObject(result.toString());
					decryptData=jb.getString("data");
					state = jb.getInt("state");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (result instanceof Exception) {
					listView.setRefreshSuccess("加载异常");
					listView.stopLoadMore();
				} else {
					try {
					if (state == 0) {// 没有更多数据
						listView.setRefreshSuccess("无数据");
						listView.stopLoadMore();
					} else {
						Gson gson = new Gson();
						decryptData=DESUtil.decrypt(decryptData);
						List<SendOrderVO> tempList = gson
								.fromJson(decryptData,
										new TypeToken<List<SendOrderVO>>() {
										}.getType());

						bussesList.addAll(tempList);
						listView.setLoadMoreSuccess();
					}
					adapter.notifyDataSetChanged();
					} catch (Exception e) {
						Log.e("devtag", "error===" + e.toString());
						e.printStackTrace();
						listView.setRefreshSuccess("加载失败");
						listView.stopLoadMore();
					}
				}
			}
		});
	}

	public void loadImg(String url, final ImageView image) {
		loader.setCache2File(true);
		loader.setCachedDir(getActivity().getCacheDir()
				.getAbsolutePath());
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
		switch (resultCode) {


			case CANCEL_ORDER:
				if(data!=null){
					SendOrderVO order = (SendOrderVO) data.getSerializableExtra("order");
					Log.e("devtag","biz==="+ order);
					bussesList.remove(current_position);
					if(order.getState()!=-2){
						bussesList.add(current_position, order);
					}
					adapter.notifyDataSetChanged();
				}
				break ;
			case 30:
				listView.refresh();
				break ;
			default:
				break;
		}
	}

}
