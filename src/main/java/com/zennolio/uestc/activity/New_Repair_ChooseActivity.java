/*
 * Lets the user drill down through a server-held tree of repair categories, either repair types or
 * repair areas depending on the "isType" intent extra, and returns the final leaf choice to the
 * caller. onCreate loads the top level for the user's school. Each click records the picked id and
 * name, appends the name to the header and asks the server for that item's children. Names and ids
 * are kept in parallel lists indexed like the adapter's rows. When a node has no children the
 * activity sets a result with the chosen id and name and finishes.
 */
package com.zennolio.uestc.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennolio.uestc.commons.LoadingDialog;
import com.zennolio.uestc.commons.ThreadHandler;
import com.zennolio.uestc.commons.ThreadHelper;
import com.zennolio.uestc.db.DBManager;
import com.zennolio.uestc.entity.BizSendAddress;
import com.zennolio.uestc.entity.New_Repair;
import com.zennolio.uestc.entity.New_User;
import com.zennolio.uestc.util.DESUtil;
import com.zennolio.uestc.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class New_Repair_ChooseActivity extends Activity{
	/**
	 * Only the type and area codes are passed to setResult here; they double as the result code
	 * the caller sees.
	 */
	private static final int CHOOSE_ADDRESS = 0X00; //返回码：选择地址
	private static final int CHOOSE_REPAIR_TYPE = 0X01; //返回码：选择报修类型
	private static final int CHOOSE_REPAIR_AREA = 0X02; //返回码：选择报修区域
   
	/** 线程帮助类 **/
	private ThreadHelper threadHelper = new ThreadHelper(new Handler());
	private ListView listView;
	private MyAdapter myAdapter;
	private BizSendAddress bizSendAddress;// 寄件地址对象
	private DBManager dbManager;
	private New_User user;
	private StringBuffer choose_address_text;//定位地址
	/**
	 * The drill-down level is tracked by the server replies, not by this counter.
	 */
	private int currentFloor = 1;// 当前楼层，刚进入时是一级
	/**
	 * Fixed once in onCreate; selects which set of fields and endpoints every later step uses.
	 */
	private boolean isType;
	//报修类型相关
	private List<New_Repair> repairList;
	/**
	 * Index i in repairTypeName and repairTypeCode describes row i of the list, so both must be
	 * refilled together whenever repairList changes.
	 */
	List<String> repairTypeName = new ArrayList<String>(); //名字集合
	List<Integer> repairTypeCode = new ArrayList<Integer>(); //编码集合
	Integer selRepairTypeCode=0;//存储被选择到的类型id
    /**
     * Holds the last clicked type as [id, name]; read when a node turns out to be a leaf.
     */
    private List<String> seltypes = new ArrayList<String>();
    
    //报修区域相关
    private List<New_Repair> schoolTypeList;
	/**
	 * Area counterparts of repairTypeName/repairTypeCode, with the same index alignment to the
	 * adapter rows.
	 */
	List<String> SchoolName = new ArrayList<String>();
	List<Integer> SchoolCode = new ArrayList<Integer>();
	Integer selSchoolCode=0;//存储被选择到的学校id
	/**
	 * Holds the last clicked area as [id, name], read by the leaf branch of
	 * getAreaChildDatasByParent.
	 */
	private List<String> selAreas = new ArrayList<String>();
	private TextView tv_choosed_address;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去除标题布局
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order_address_choose); 
		// Defaults to false, so a caller that omits the extra gets the area picker.
		isType = getIntent().getBooleanExtra("isType", false);
		//设置对话框的大小
		Display d = getWindowManager().getDefaultDisplay();
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); 
		lp.width = (int)(d.getWidth()*0.7);  //设置宽度
		lp.height = (int)(d.getHeight()*0.6);//设置高度
		// Must run before the setText below, since initView assigns tv_choosed_address and loads
		// the user whose school id both loaders send.
		initView();
		if(isType){//说明是项目类型
			getRepairTypeDatas();
		}else{//说明是项目区域
			tv_choosed_address.setText("选择报修区域");
			getRepairAreaDatas();
		}
	}
	
	/**
	 * 获取报修类型数据
	 */
	private void getRepairTypeDatas(){
		// The loading dialog is not cancellable, so the user cannot act on the list while a
		// request is pending; result dismisses it whatever the outcome.
		final Dialog dialog = LoadingDialog.makeDialog(this);// 创建数据加载等待对话框。
		dialog.setCancelable(false);
		LoadingDialog.showDialog(this, dialog, "正在领取...");
		threadHelper.dataHander(new ThreadHandler() {
			@Override
			public Object run() {
				
				// Sends {"schoolId": ...} wrapped as the single "json" form field to the
				// selectRepairTypeBySchoolId endpoint.
				JSONObject jsonObject = new JSONObject();
				try {
					//请求参数
					jsonObject.put("schoolId", user.getSchool());
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("json", jsonObject.toString()));
				// run returns either the response or the caught exception, so result receives one
				// of the two.
				Object object = null;
				try {
					object = new HttpUtil().excute(getApplicationContext(), params,"selectRepairTypeBySchoolId");
				} catch (Exception e) {
					object = e;
					e.printStackTrace();
				}
				return object;
			}

			@Override
			public void result(Object obj) {
				dialog.dismiss();
				try {
					// If run returned an exception, its text is not valid JSON, this throws, and
					// the catch leaves the list empty.
					JSONObject jb = new JSONObject(obj.toString());
					Gson gson = new Gson();
					//fromJson的第二个参数通过TypeToken将期望转后的类转为type
					repairList = gson.fromJson(DESUtil.decrypt(jb.getString("data")),new TypeToken<List<New_Repair>>() {  
							}.getType()); 
					// An empty reply sets no adapter, so the list stays blank. These lists are not
					// cleared first, because this runs once at startup.
					if(repairList.size()>0){
						for(New_Repair ch : repairList){
							repairTypeName.add(ch.getParentname()); //名字集合
							repairTypeCode.add(ch.getId());  //编码集合
						}
						myAdapter = new MyAdapter(repairList); 
						listView.setAdapter(myAdapter);
					}
				} catch (Exception e) {
					e.printStackTrace();	
				}
			}
		});
	}
	
	/**
	 * 获取报修区域数据
	 */
	private void getRepairAreaDatas(){
		final Dialog dialog = LoadingDialog.makeDialog(this);// 创建数据加载等待对话框。
		dialog.setCancelable(false);
		LoadingDialog.showDialog(this, dialog, "正在获取...");
		threadHelper.dataHander(new ThreadHandler() {
			@Override
			public Object run() {
				
				// Same request as getRepairTypeDatas, but against the selectRepairAreaBySchoolId
				// endpoint, with results going into the area lists.
				JSONObject jsonObject = new JSONObject();
				try {
					//请求参数
					jsonObject.put("schoolId", user.getSchool());
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("json", jsonObject.toString()));
				Object object = null;
				try {
					object = new HttpUtil().excute(getApplicationContext(), params,"selectRepairAreaBySchoolId");
				} catch (Exception e) {
					object = e;
					e.printStackTrace();
				}
				return object;
			}

			@Override
			public void result(Object obj) {
				dialog.dismiss();
				try {
					JSONObject jb = new JSONObject(obj.toString());
					Log.e("repairdev", "haha==="+DESUtil.decrypt(jb.getString("data")));
					Gson gson = new Gson();
					//fromJson的第二个参数通过TypeToken将期望转后的类转为type
					schoolTypeList = gson.fromJson(DESUtil.decrypt(jb.getString("data")),new TypeToken<List<New_Repair>>() {  
							}.getType()); 
					if(schoolTypeList.size()>0){
						for(New_Repair ch : schoolTypeList){
							SchoolName.add(ch.getParentname()); //名字集合
							SchoolCode.add(ch.getId());  //编码集合
						}
					}
					// Unlike the type loader, the adapter is set even when the list is empty.
					myAdapter = new MyAdapter(schoolTypeList);  
					listView.setAdapter(myAdapter);
				} catch (Exception e) {
					e.printStackTrace();	
				}
			}
		});
	}
	
	
	/**
	 * 根据类型获取子类
	 */
	private void getTypeChildDatasByParent(final String parentStr){
		final Dialog dialog = LoadingDialog.makeDialog(this);// 创建数据加载等待对话框。
		dialog.setCancelable(false);
		LoadingDialog.showDialog(this, dialog, "正在领取...");
		threadHelper.dataHander(new ThreadHandler() {
			@Override
			public Object run() {

				// Children are looked up by the parent's id, sent as the plain "parentIdStr" form
				// field.
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("parentIdStr", parentStr));
				Log.e("repairdev", "parentIdStr===" + parentStr);
				Object object = null;
				try {
					object = new HttpUtil().excute(
							getApplicationContext(), params,
							"selectDictListByParent");
				} catch (Exception e) {
					object = e;
					e.printStackTrace();
					Log.e("repairdev", "eeeeeeeeeee===="+ object);
				}
				return object;
			}

			@Override
			public void result(Object obj) {
				dialog.dismiss();
				JSONObject jb = null;
				// Stays null when the reply cannot be parsed, has no "data", or fails to decrypt;
				// any of these counts as "no children" below.
				String decryptData = null;
				try {
					jb = new JSONObject(obj.toString());
					Log.e("repairdev", "jb 123  ====  " + jb.toString());
					decryptData = DESUtil.decrypt(jb.getString("data"));
				} catch (Exception e1) {
					e1.printStackTrace();
					Log.e("repairdev", "error====" + e1);
				}
				// A transport exception skips all handling, so the user stays on the current
				// level.
				if (!(obj instanceof Exception)) {
					try {
						// No child data means the clicked type is a leaf. Its [id, name] from
						// seltypes goes back under CHOOSE_REPAIR_TYPE as "typeId" and "typeName".
						if(decryptData == null){
							repairList.clear();
							Intent intent = new Intent();
							Bundle bundle = new Bundle();  
						    bundle.putString("typeId", seltypes.get(0));					    
						    bundle.putString("typeName", seltypes.get(1));					    
						    intent.putExtras(bundle); 
							setResult(CHOOSE_REPAIR_TYPE, intent);
							finish();
						}else{
						Gson gson = new Gson();
						// fromJson的第二个参数通过TypeToken将期望转后的类转为type
						repairList = gson.fromJson(decryptData,
								new TypeToken<List<New_Repair>>() {
								}.getType());
						// The name and id lists are cleared before refilling so that positions
						// line up with the new child list.
						repairTypeName.clear();
						repairTypeCode.clear();
						if (repairList.size() > 0) {
							for (New_Repair ch : repairList) {
								repairTypeName.add(ch.getParentname()); // 名字集合
								repairTypeCode.add(ch.getId()); // 编码集合
							}
						}
						}
						// Runs after the leaf branch too, binding the cleared list, so the view
						// empties as the activity finishes.
						myAdapter = new MyAdapter(repairList);
						listView.setAdapter(myAdapter);
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("repairdev", "error===" + e);
					}
				}
			}
		});
	}
	
	/**
	 * 根据区域获取子类
	 * @param parentStr
	 */
	private void getAreaChildDatasByParent(final String parentStr){
		final Dialog dialog = LoadingDialog.makeDialog(this);// 创建数据加载等待对话框。
		dialog.setCancelable(false);
		LoadingDialog.showDialog(this, dialog, "正在领取...");
		threadHelper.dataHander(new ThreadHandler() {
			@Override
			public Object run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("parentIdStr", parentStr));
				Log.e("repairdev", "parentIdStr===" + parentStr);
				Object object = null;
				try {
					object = new HttpUtil().excute(
							getApplicationContext(), params,
							"selectDictListByParent");
				} catch (Exception e) {
					object = e;
					e.printStackTrace();
					Log.e("repairdev", "eeeeeeeeeee===="+ object);
				}
				return object;
			}
			@Override
			public void result(Object obj) {
				dialog.dismiss();
				JSONObject jb = null;
				try {
					jb = new JSONObject(obj.toString());
					Log.e("repairdev", "jb 123  ====  " + jb.toString());
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("repairdev", "error====" + e);
				}
				if (!(obj instanceof Exception)) {				
					try {
						// For areas, a leaf is signalled by "state" 0 rather than by missing data.
						// If parsing failed, jb is null and the resulting NullPointerException is
						// caught below.
						if (jb.getInt("state") == 0) {
							// Empties the shown rows before finishing. selAreas supplies "areaId"
							// and "areaName" under CHOOSE_REPAIR_AREA.
							if(schoolTypeList != null){
							schoolTypeList.clear();
							}
							if(myAdapter != null){
								myAdapter.notifyDataSetChanged();
							}
							Intent intent = new Intent();
							Bundle bundle = new Bundle();  
						    bundle.putString("areaId", selAreas.get(0));					    
						    bundle.putString("areaName", selAreas.get(1));					    
						    intent.putExtras(bundle); 
							setResult(CHOOSE_REPAIR_AREA, intent);
							finish();
						} else {
							String datas = DESUtil.decrypt(jb.getString("data"));
							Gson gson = new Gson();
							Log.e("repairdev", "hahaha===" + datas);
							// fromJson的第二个参数通过TypeToken将期望转后的类转为type
							schoolTypeList = gson.fromJson(datas,
									new TypeToken<List<New_Repair>>() {
									}.getType());
							
							// Both area lists are cleared so row positions match the new child
							// list.
							SchoolCode.clear();
							SchoolName.clear();
							if (schoolTypeList.size() > 0) {
								for (New_Repair ch : schoolTypeList) {
									SchoolName.add(ch.getParentname()); // 名字集合
									SchoolCode.add(ch.getId()); // 编码集合
								}
							}
						}
						if(schoolTypeList != null){
							myAdapter = new MyAdapter(schoolTypeList);
							listView.setAdapter(myAdapter);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("repairdev", "error===" + e);
					}
				}
			}
		});
	}
	
	/**
	 * Reads the stored user from the local database; its school id is sent with both top-level
	 * requests.
	 */
	private void initView(){
		choose_address_text = new StringBuffer();
		bizSendAddress = new BizSendAddress();
		dbManager = new DBManager(this);
		user = dbManager.queryUser();//获取到user对象
		listView = (ListView) findViewById(R.id.lv_address_choose);
		// Row positions index straight into the parallel name and id lists, which are refilled
		// whenever the adapter changes.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(isType){
					// Names accumulate with no separator, so picking "A" and then its child "B"
					// shows "AB" in the header.
					choose_address_text.append(repairTypeName.get(position));
					seltypes.clear();
					// The [id, name] pair is stored before the child request, so a leaf reply can
					// return it.
					seltypes.add(String.valueOf(repairTypeCode.get(position)));
					seltypes.add(repairTypeName.get(position));
					tv_choosed_address.setText(choose_address_text);
					getTypeChildDatasByParent(String.valueOf(repairTypeCode.get(position)));
				}else{
					choose_address_text.append(SchoolName.get(position));
					selAreas.clear();
					selAreas.add(String.valueOf(SchoolCode.get(position)));
					selAreas.add(SchoolName.get(position));
					tv_choosed_address.setText(choose_address_text);	
					getAreaChildDatasByParent(String.valueOf(SchoolCode.get(position)));
				}
			}	
		});

		// Assigned after the listener is set; this is harmless, because the listener only reads it
		// when a row is clicked.
		tv_choosed_address = (TextView) findViewById(R.id.tv_choosed_address);
	}
	
	/**
	 * BaseAdapter:就是用来适配，界面上的listview所需要数据的一个容器
	 */
	class MyAdapter extends BaseAdapter {
		List<New_Repair> lists;
		public MyAdapter(List<New_Repair> repairList) {
			super();
			this.lists = repairList;
		}
		@Override
		public int getCount() {
			// Throws if constructed with null, which happens if Gson returns null for the area
			// data.
			return lists.size();
		}
		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}
		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so they carry no server id; click handlers look ids up
			// in the parallel code lists instead.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflates a row only when there is no recycled view, and caches its TextView in a
			// ViewHolder tag for later reuse.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(New_Repair_ChooseActivity.this).inflate(R.layout.order_address_choose_item, null);
				viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.name.setText(lists.get(position).getParentname());
			return convertView;
		}
		class ViewHolder {
			TextView name;
		}
	}
		
	/**
	 * Same row binding as MyAdapter: parentname into tv_name, with position as the row id.
	 */
	class MyAreaAdapter extends BaseAdapter {
		List<New_Repair> lists;

		public MyAreaAdapter(List<New_Repair> repairList) {
			super();
			this.lists = repairList;
		}

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled row reuses the TextView cached in its tag; a new row is inflated and its
			// holder attached.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(
						New_Repair_ChooseActivity.this).inflate(
						R.layout.order_address_choose_item, null);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.tv_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.name.setText(lists.get(position).getParentname());
			return convertView;
		}

		class ViewHolder {
			TextView name;
		}
	}


}
