/*
 * Shows the signed-in user's orders in a pull-to-refresh list, one server page at a time.
 * refresh() and loadMore() send a JSON page request to "selectAllOrder". In result() they
 * DES-decrypt the response's "data" field and parse it with Gson into SendOrderVO rows held in
 * bussesList, which MyAdapter draws. Rows that are not yet paid get a pay button, which opens
 * WaterAliPayActivity directly or first checks the order through orderConfirm. Screens started
 * from here report back through onActivityResult, which either reloads the list or replaces or
 * drops the tapped row.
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

public class OrderAllFragment extends Fragment {

	private ZrcListView listView;
	private MyAdapter adapter;
	private DBManager dbManager;
	private New_User user;
	private List<NameValuePair> params;
	/**
	 * Each request goes through dataHander: run() does the network call and returns the response
	 * or the caught exception, and result() receives that value to update the list and adapter.
	 */
	private ThreadHelper threadHelper = new ThreadHelper(new Handler());
	/**
	 * Page number of the last request: refresh() resets it to 1 and loadMore() advances it by one
	 * before each request.
	 */
	private int page;
	/**
	 * Null until the first refresh that parses data. refresh() replaces it, loadMore() appends to
	 * it, and orderConfirm() and onActivityResult() remove or swap single rows.
	 */
	private List<SendOrderVO> bussesList;

	AsyncImageLoader loader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_order, container, false);
		dbManager = new DBManager(getActivity());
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
				// The position and order are remembered so that onActivityResult can put the row
				// returned by the details screen back in the same place.
				current_position = position;
				current_order = bussesList.get(position);
				Intent intent = new Intent(getActivity(),OrderUnFinishDetails.class);
				intent.putExtra("bussesList", current_order);
				startActivityForResult(intent, CANCEL_ORDER);
			}
		});
		// The adapter is only attached to the list in refresh() once data has been parsed, because
		// getCount() reads bussesList.
		adapter = new MyAdapter();
		// Starting the list's refresh here loads the first page through the refresh listener set
		// above.
		listView.refresh();
		return view;
	}
	
	/**
	 * Checks an unpaid order with "payNotFinishOrderById" behind a loading dialog the user cannot
	 * dismiss. State 1 opens the payment screen with the order's trade number and total price.
	 */
	private void orderConfirm(final SendOrderVO order) {
		final Dialog dialog = LoadingDialog.makeDialog(getActivity());
		dialog.setCancelable(false);
		LoadingDialog.showDialog(getActivity(), dialog, "正在获取数据......");
		threadHelper.dataHander(new ThreadHandler() {

			@Override
			public Object run() {
				Object o = null;
				try {
					List<NameValuePair> params = new ArrayList<>();
					params.add(new BasicNameValuePair("id", "" + order.getId()));
					o = new HttpUtil().excute(getActivity(), params,
							"payNotFinishOrderById");
				} catch (Exception e) {
					o = e;
					e.printStackTrace();
				}
				return o;
			}

			@Override
			public void result(Object result) {
				// The dialog is dismissed before parsing, so it still closes when run() returned
				// an exception whose text is not JSON and the catch below only logs it.
				dialog.dismiss();
				try {
					JSONObject jb = new JSONObject(result.toString());
					if (jb.getInt("state") == 1) {
						Intent intent = new Intent(getActivity(),
								WaterAliPayActivity.class);
						intent.putExtra("orderid", order.getOuttradeno() + "");
						intent.putExtra("price", order.getTotalprice() + "");
						intent.putExtra("names", order.getGoodsname());
						intent.putExtra("describe", order.getGoodsname());
						intent.putExtra("fromorder", true);
						intent.putExtra("isFromOrder", true);
						startActivityForResult(intent,21);
					} else {
						Toast.makeText(getActivity(), jb.getString("msg"), Toast.LENGTH_SHORT).show();
						// Otherwise data holds the order's new state, encrypted. The order whose
						// button was pressed is updated and then dropped from the list.
						String decryptData = jb.getString("data");
						order.setState(Integer.parseInt(DESUtil.decrypt(decryptData)));
						bussesList.remove(order);
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					Log.e("error", e + "");
				}
				
			}

		});

	}

	private void refresh() {
		threadHelper.dataHander(new ThreadHandler() {

			@Override
			public Object run() {
				// params is a field that is rebuilt for every request, so refresh and loadMore
				// each send only their own page object.
				params = new ArrayList<NameValuePair>();
				page = 1;
				Order_Page new_page = new Order_Page();
				new_page.setPage(page);
				new_page.setUserId(user.getId());
				Gson gson = new Gson();
				// The request body is a single "json" parameter holding the page number and the
				// user id serialized by Gson.
				params.add(new BasicNameValuePair("json",gson.toJson(new_page)));
				Object o = null;
				try {
					o = new HttpUtil().excute(getActivity(),params,"selectAllOrder");
				} catch (Exception e) {
					o = e;
					Log.d("error", "" + o);
				}
				return o;
			}

			@Override
			public void result(Object result) {
				// If run() returned an exception, parsing its text fails and decryptData stays
				// null; the instanceof check below handles that case first.
				String decryptData = null;
				try {
					JSONObject jb = new JSONObject(result.toString());
					decryptData = jb.getString("data");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				if (result instanceof java.lang.Exception) {
					listView.setRefreshSuccess("加载异常");
				} else {
					try {
						// A missing "data" field, or the literal text "null", means no orders. The
						// list is emptied and load-more is stopped, so the footer asks for no
						// further page.
						if (decryptData == null
								|| decryptData.equals("null")) {
							listView.setRefreshSuccess("无数据");
							listView.stopLoadMore();
							if (bussesList != null) bussesList.clear();
							adapter.notifyDataSetChanged();
							return;
						}
						// The payload is DES-encrypted JSON and must be decrypted before Gson
						// reads it as a list of SendOrderVO.
						decryptData = DESUtil.decrypt(decryptData);
						Gson gson = new Gson();
						bussesList = gson.fromJson(decryptData,
								new TypeToken<List<SendOrderVO>>() {
								}.getType());

						// Setting the adapter on every successful refresh also covers the first
						// load, when it has not yet been attached.
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						listView.setRefreshSuccess("加载成功"); // 通知加载成功
						// Load-more is re-enabled here because an earlier empty or failed page
						// turned it off.
						listView.startLoadMore(); // 开启LoadingMore功能
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("liupan", "error===" + e);
						listView.setRefreshSuccess("加载失败"); // 通知加载失败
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
				// Incremented before the request and never rolled back: a page whose request fails
				// stops loading more, and it comes again after the next refresh (page 1).
				page++;
				Order_Page new_page = new Order_Page();
				new_page.setPage(page);
				new_page.setUserId(user.getId());
				Gson gson = new Gson();
				params.add(new BasicNameValuePair("json",gson.toJson(new_page)));
				Object o = null;
				try {
					o = new HttpUtil().excute(getActivity(),params,
							"selectAllOrder");
				} catch (Exception e) {
					o = e;
					Log.d("error", "" + o);
				}
				return o;
			}

			@Override
			public void result(Object result) {
				String decryptData = null;
				// state defaults to 0, so a response that cannot be parsed is treated the same as
				// an empty page.
				int state = 0;
				try {
					JSONObject jb = new JSONObject(result.toString());
					decryptData = jb.getString("data");
					state = jb.getInt("state");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				if (result instanceof java.lang.Exception) {
					listView.setRefreshSuccess("加载异常");
					listView.stopLoadMore();
				} else {
					try {
						// State 0 from the server ends paging. For example, after a refresh at
						// page 1, the first loadMore asks for page 2 and later ones for 3, 4 and
						// so on until a page comes back with state 0.
						if (state == 0) {
							listView.setRefreshSuccess("无数据");
							listView.stopLoadMore();
						} else {
							Gson gson = new Gson();
							List<SendOrderVO> busses = gson.fromJson(
									DESUtil.decrypt(decryptData),
									new TypeToken<List<SendOrderVO>>() {
									}.getType());
							// New rows are appended after those already shown, so the list keeps
							// its order across pages.
							bussesList.addAll(busses);
							listView.setLoadMoreSuccess();
						}
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						Log.e("liupan", "error===" + e.toString());
						e.printStackTrace();
						listView.setRefreshSuccess("加载失败"); // 通知加载失败
						listView.stopLoadMore();
					}
				}
			}
		});
	}

	/**
	 * Binds bussesList to rows of order_order_item and uses each row's position as its id.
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
			// New rows look up their views once and store them in a ViewHolder tag; recycled rows
			// reuse the stored holder.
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
				viewHolder.tv_total_num = (TextView) convertView
						.findViewById(R.id.tv_total_num);
				viewHolder.tv_total = (TextView) convertView
						.findViewById(R.id.tv_total);
				viewHolder.payTv = (TextView) convertView
						.findViewById(R.id.payTv);
				viewHolder.tv_order_state = (TextView) convertView
						.findViewById(R.id.tv_order_state);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final SendOrderVO order = (SendOrderVO) getItem(position);
			if (order != null) {
				viewHolder.goodsname.setText(order.getGoodsname());

				// The thumbnail field holds a path that is appended to the configured web host to
				// form the image URL.
				String path = ConfigManager.getInstance().getConfig()
						.getWebHost()
						+ order.getThumbnail();
				loadImg(path, viewHolder.thumbnail);
				viewHolder.order_total_number.setText(order.getProductcount()
						+ "份");
				viewHolder.order_price.setText("￥" + order.getPrice());
				viewHolder.tv_total_num.setText(String.format(getResources()
						.getString(R.string.order_total_num),
						order.getProductcount()));
				viewHolder.tv_total.setText("￥" + order.getTotalprice());
				// The label and colour are reset on every bind because a recycled row may still
				// show another order's state.
				viewHolder.tv_order_state.setText("订单进行中");
				viewHolder.tv_order_state.setTextColor(Color
						.parseColor("#00B0FE"));
				// State 0 is shown as a pending cancellation request, and the pay button is
				// hidden.
				if (order.getState() == 0) {
					viewHolder.tv_order_state.setText("退单申请中");
					viewHolder.tv_order_state.setTextColor(Color.parseColor("#FF8A00"));
					viewHolder.payTv.setVisibility(View.INVISIBLE);
				} else {
					// A payment status of "1" means paid, so the button is hidden and the label
					// stays "in progress".
					if (order.getPaymentstatus() != null && order.getPaymentstatus().equals("1")) {
						viewHolder.payTv.setVisibility(View.INVISIBLE);
					}else {
						viewHolder.tv_order_state.setText("订单进行中");
						viewHolder.tv_order_state.setTextColor(Color.parseColor("#00B0FE"));
						viewHolder.payTv.setVisibility(View.VISIBLE);
						viewHolder.payTv.setText("去付款");
						viewHolder.payTv.setBackgroundResource(R.drawable.comment_bg);
						// The listener is set again on every bind so that the captured order
						// matches the row currently shown.
						viewHolder.payTv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// When issurportcashpayment is "1" the payment screen opens at
								// once; otherwise orderConfirm asks the server first.
								if (order.getIssurportcashpayment() != null && order.getIssurportcashpayment().equals("1")) {
									Intent intent = new Intent(getActivity(),
											WaterAliPayActivity.class);
									intent.putExtra("orderid", order.getOuttradeno()+"");
									intent.putExtra("price", order.getTotalprice()+"");
									intent.putExtra("names", order.getGoodsname());
									intent.putExtra("describe", order.getGoodsname());
									intent.putExtra("fromorder", true);
									intent.putExtra("isFromOrder", true);
									startActivityForResult(intent,21);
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
			TextView tv_order_state;
		}
	}

	/**
	 * Turns on file caching in the activity's cache directory, then loads the image
	 * asynchronously; a null bitmap leaves the ImageView as it was.
	 */
	public void loadImg(String url, final ImageView image) {
		loader.setCache2File(true);
		loader.setCachedDir(this.getActivity().getCacheDir()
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

	/**
	 * Result code that makes this fragment reload the whole list.
	 */
	private static final int RELOAD_ORDERS = 30;
	/** 取消订单 */
	private static final int CANCEL_ORDER = 2;

	private int current_position;

	private SendOrderVO current_order;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The switch is on resultCode, not requestCode, so the value sent back by the started
		// screen decides what happens, whatever request code was used.
		switch (resultCode) {
		case RELOAD_ORDERS:
			listView.refresh();
			break;
		case CANCEL_ORDER:
		
			if(data != null){
				SendOrderVO order = (SendOrderVO) data.getSerializableExtra("order");
				Log.e("liupan", "biz===" + order);
				// The tapped row is removed and the returned order is put back at the same index
				// unless its state is -2. For example, if row 3 comes back with state -2, it is
				// dropped and the rows after it move up.
				bussesList.remove(current_position);
				if(order.getState() != -2){
					bussesList.add(current_position, order);
				}
				
				adapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}

	}

}
