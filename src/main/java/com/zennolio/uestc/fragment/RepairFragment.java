/*
 * Shows the current user's repair orders as a pull-to-refresh, paged list and keeps that list in
 * step with screens opened from it. refresh and loadMore both build a page request (10 rows,
 * order-state filter, submitter id), post it as "selectRepairByPage", decrypt the reply's "data"
 * field with DESUtil and parse it with Gson into New_RepairBusiness records. repairBusinessList is
 * the one shared store: refresh replaces it, loadMore appends to it, addDataAdapter and
 * editDataAdapter change single rows, and MyAdapter reads it on every draw. page and
 * current_position carry state between calls, so refresh must run before loadMore, and an item
 * click must come before editDataAdapter.
 */
package com.zennolio.uestc.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennolio.uestc.activity.App;
import com.zennolio.uestc.activity.New_RepairActivity;
import com.zennolio.uestc.activity.New_repair_detailsActivity;
import com.zennolio.uestc.activity.R;
import com.zennolio.uestc.commons.ThreadHandler;
import com.zennolio.uestc.commons.ThreadHelper;
import com.zennolio.uestc.config.ConfigManager;
import com.zennolio.uestc.db.DBManager;
import com.zennolio.uestc.entity.New_Page;
import com.zennolio.uestc.entity.New_RepairBusiness;
import com.zennolio.uestc.entity.New_User;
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

public class RepairFragment extends  Fragment {
	private ZrcListView listView;
	private DBManager dbManager;
	private Gson gson;
	private New_User user;
	public MyAdapter adapter;
	/**
	 * current_Repair is the row last tapped; new_Repair is never assigned in this class.
	 */
	private New_RepairBusiness current_Repair,new_Repair;
	/**
	 * current_position is set on item click and read by editDataAdapter; page is the 1-based page
	 * number of the last request.
	 */
	private int current_position,page;
	/**
	 * Sent as the order-state filter on every request, so the hosting screen sets it before
	 * calling refresh.
	 */
	public String orderState;//提供一个能在主页面操作的字段
	private TextView empty;
	private AsyncImageLoader loader;
	private List<NameValuePair> params;	
	private List<New_RepairBusiness> repairBusinessList;
	/**
	 * Handler() binds to the Looper of the thread that creates this fragment.
	 */
	private ThreadHelper threadHelper=new ThreadHelper(new Handler());
	/**
	 * Used with the fragment's own startActivityForResult, so the result comes back to this
	 * fragment.
	 */
	private static final int NEW_REPAIR_REQUEST = 0;
	/**
	 * Started through the activity, so the result goes to the activity's onActivityResult, not to
	 * this fragment.
	 */
	private static final int DETAIL_REPAIR_REQUEST = 1;
	private View footer_button;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Config is loaded from assets before any request helpers are used.
		ConfigManager.getInstance().loader(getActivity().getAssets());
		dbManager = new DBManager(getActivity());
		// The user is read once; its id is sent as submitterid on every page request, so it must
		// exist before the first refresh.
		user = dbManager.queryUser();
		gson = new Gson();
		adapter = new MyAdapter();
		View view=inflater.inflate(R.layout.main_repair_home,container,false);
		repairBusinessList = new ArrayList<New_RepairBusiness>();
		footer_button=getActivity().getLayoutInflater().inflate(R.layout.footer_button_small, null);
		loader = new AsyncImageLoader(getActivity().getApplicationContext());
		listView = (ZrcListView) view.findViewById(R.id.zListView);
		empty = (TextView) view.findViewById(R.id.empty);
		// While the list is empty, tapping the placeholder opens the new-repair screen.
		empty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), New_RepairActivity.class);
				startActivityForResult(intent, NEW_REPAIR_REQUEST);
			}
		});	
		SimpleHeader header = new SimpleHeader(getActivity());
		header.setTextColor(App.title_orange);     
		header.setCircleColor(App.title_orange);
		listView.setHeadable(header);//设置头布局  
		//设置加载更多的样式（可选）
		SimpleFooter footer = new SimpleFooter(getActivity());
		footer.setCircleColor(App.title_orange);
		listView.setFootable(footer);//设置尾布局
		listView.setItemAnimForTopIn(R.anim.topitem_in);
		listView.setItemAnimForBottomIn(R.anim.bottomitem_in);
		//下拉刷新事件回调（可选）
		listView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				refresh(orderState);
			}
		});
		//加载更多事件回调（可选）
		listView.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				loadMore(orderState);
			}
		});
		listView.setOnItemClickListener(new ZrcListView.OnItemClickListener() {
			@Override
			public void onItemClick(ZrcListView parent, View view, int position, long id) {
				// The position is kept so editDataAdapter can later replace this exact row with
				// the edited record.
				current_position=position;
				current_Repair = repairBusinessList.get(position);
				Intent intent = new Intent(getActivity(), New_repair_detailsActivity.class);
				intent.putExtra("current_Repair",current_Repair);
				getActivity().startActivityForResult(intent, DETAIL_REPAIR_REQUEST);
			}
		});	
		// The first load uses whatever orderState holds at this moment, which may still be null.
		this.refresh(orderState);
		return view;
	}
	/**
	 * New records go in at index 0, so the newest appears first without a reload.
	 */
	public void addDataAdapter(New_RepairBusiness new_Repair) {
		Log.e("devtag","refreshAdapter");		
		repairBusinessList.add(0,new_Repair);
		adapter.notifyDataSetChanged();
	}
	/**
	 * Remove then add at the same index swaps the row in place and keeps the list size; it relies
	 * on current_position from the last click.
	 */
	public void editDataAdapter(New_RepairBusiness current_Repair) {
		Log.e("devtag","current_Repair=="+current_Repair.toString());		
		repairBusinessList.remove(current_position);
		repairBusinessList.add(current_position, current_Repair);
		adapter.notifyDataSetChanged();
	
	}
	public void refresh(final String orderState) {
		threadHelper.dataHander(new ThreadHandler(){
			@Override
			public Object run() {
				// page is reset to 1, so the next loadMore asks for page 2.
				params = new ArrayList<NameValuePair>();
				page =1;
				New_Page new_page = new New_Page();
				new_page.setLimit(10);
				new_page.setPage(page);
				new_page.setOrderstatestr(orderState);
				new_page.setSubmitterid(user.getId());//提交者ID
				String json = gson.toJson(new_page);
				params.add(new BasicNameValuePair("json", json));
				HttpUtil httpUtil = new HttpUtil();
				Object result = null;
				try {
					// A thrown exception is returned as the result, so result() can tell a failed
					// call from a reply.
					result = httpUtil.excute(getActivity(),params,"selectRepairByPage");
				} catch (Exception e) {
					result = e;
					Log.e("devtag","error==="+result);
					e.printStackTrace();
				}
				return result;
			}
			@SuppressLint("NewApi")
			@Override
			public void result(Object result) {
				String resultStr = null;
				try {
					// If the reply has no JSON "data" field or does not decrypt, resultStr stays
					// null. An exception result also fails here, because its toString is not JSON.
					resultStr = DESUtil.decrypt(new JSONObject(result.toString()).getString("data"));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				if (result instanceof Exception) {
					listView.setRefreshSuccess("加载异常");
				} else {
					try {
						// An empty array or a null payload clears the list, stops paging and shows
						// the placeholder view.
						if ("[]".equals(resultStr) || resultStr == null) {
							listView.setRefreshSuccess("无数据");
							listView.stopLoadMore();
							repairBusinessList.clear();
							listView.setEmptyView(empty);
						} else {
							Gson gson = new Gson();
							// 类型获得类型参数化类型
							repairBusinessList = gson.fromJson(resultStr, new TypeToken<List<New_RepairBusiness>>() {}.getType());
							// Paging is turned back on only after a non-empty first page.
							listView.startLoadMore(); 											
						}
						listView.setAdapter(adapter);
						listView.setRefreshSuccess("加载成功"); 
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("devtag","error==="+e);
						listView.setRefreshSuccess("加载失败");
					}
				}
			}
		});
	}
	/**
	 * Fetches the next page and appends it; it must follow a refresh, because page counts on from
	 * there.
	 */
	private void loadMore(final String orderState) {
		threadHelper.dataHander(new ThreadHandler() {
			@Override
			public Object run() {
				params = new ArrayList<NameValuePair>();
				// page goes up before the request. For example, after refresh sets page to 1, the
				// first call asks for page 2, which is rows 11 to 20 at limit 10.
				page ++;
				New_Page new_page = new New_Page();
				new_page.setLimit(10);
				new_page.setPage(page);
				new_page.setSubmitterid(user.getId());//提交者ID
				new_page.setOrderstatestr(orderState);
				String json = gson.toJson(new_page);
				params.add(new BasicNameValuePair("json", json));
				HttpUtil httpUtil = new HttpUtil();
				Object result = null;
				try {
					result = httpUtil.excute(getActivity(),params,"selectRepairByPage");
				} catch (Exception e) {
					result = e;
					e.printStackTrace();
				}
				return result;
			}
			@Override
			public void result(Object result) {
				String resultStr = null;
				try {
					resultStr = DESUtil.decrypt(new JSONObject(result.toString()).getString("data"));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				if (result instanceof Exception) {
					// A failed call only ends the loading state; the rows already shown stay.
					listView.stopLoadMore();
				} else {
					try {
						// An empty array means there are no more pages, so load-more is stopped.
						if ("[]".equals(resultStr)) {
							listView.stopLoadMore(); 
							listView.setRefreshSuccess("无数据");
						} else {
							Gson gson = new Gson();
							List<New_RepairBusiness>  moreRepairs= gson.fromJson(resultStr, new TypeToken<List<New_RepairBusiness>>() {}.getType());
							// Rows are appended, so the order matches the server's page order.
							repairBusinessList.addAll(moreRepairs);
						}
						adapter.notifyDataSetChanged();
						listView.setLoadMoreSuccess();						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} 
		});			
	}
	/**
	 * Reads repairBusinessList directly rather than holding a copy, so replacing or changing the
	 * list only needs notifyDataSetChanged.
	 */
	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return repairBusinessList.size();
		}
		@Override
		public Object getItem(int position) {
			return repairBusinessList.get(position);
		}
		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids are not stable across inserts at the top.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {			
			ViewHolder viewHolder = null;
			// A recycled row already has its ViewHolder in the tag, so findViewById runs only when
			// a row is first inflated.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.main_repair_item, null);		
				viewHolder.tv_repair_time= (TextView) convertView.findViewById(R.id.tv_repair_time); //时间
				viewHolder.tv_repair_user= (TextView) convertView.findViewById(R.id.tv_repair_user);//人员
				viewHolder.tv_repair_phone= (TextView) convertView.findViewById(R.id.tv_repair_phone);//电话
				viewHolder.tv_repair_address= (TextView) convertView.findViewById(R.id.tv_repair_address);//地址
				viewHolder.tv_repair_content= (TextView) convertView.findViewById(R.id.tv_repair_content);//内容
				viewHolder.tv_repair_type= (TextView) convertView.findViewById(R.id.tv_repair_type);//类型
				viewHolder.tv_repair_state= (TextView) convertView.findViewById(R.id.tv_repair_state);//状态
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			New_RepairBusiness business = (New_RepairBusiness) getItem(position);
			if (business != null) {
				viewHolder.tv_repair_time.setText(business.getCreateDate());
				viewHolder.tv_repair_user.setText(business.getContacts());
				viewHolder.tv_repair_phone.setText(business.getContactphone());
				viewHolder.tv_repair_address.setText(business.getDetailarea());
				viewHolder.tv_repair_content.setText(business.getRepairscontent());
				viewHolder.tv_repair_type.setText(business.getSrepairTypeName());
				// Order states 0 to 3 map to four fixed labels; any other value leaves the state
				// text as it was.
				switch (business.getOrderstate()){
					case 0:
						viewHolder.tv_repair_state.setText("待处理");
						break;
					case 1:
						viewHolder.tv_repair_state.setText("处理中");
						break;
					case 2:
						viewHolder.tv_repair_state.setText("已处理");
						break;
					case 3:
						viewHolder.tv_repair_state.setText("已评价");
						break;
					default:
						break;
				}
			}
			return convertView;
		}
		/**
		 * Caches the seven TextViews of one row so they are looked up once per inflated view.
		 */
		class ViewHolder {
			TextView tv_repair_state;
			TextView tv_repair_type;
			TextView tv_repair_content;
			TextView tv_repair_address;
			TextView tv_repair_phone;
			TextView tv_repair_user;
			TextView tv_repair_time;
		}
	}
}
