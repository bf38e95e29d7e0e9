/*
 * Walks the user through a four-level address pick (school area, campus area, building, then
 * floor), all shown in the one ListView. currentLevel tells the shared click listener which list
 * the tapped position indexes. Each tap copies the item's id and name into bizSendAddress, appends
 * the name to the label, and then either fetches the next level from the server or, for floors,
 * builds the list locally. The three fetch methods share one pattern: a non-cancelable dialog, a
 * named request with one parameter, then a decrypted "data" field parsed by Gson into that level's
 * list and a new adapter.
 */
package com.zennolio.uestc.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.zennolio.uestc.entity.New_SchoolArea;
import com.zennolio.uestc.entity.New_User;
import com.zennolio.uestc.util.DESUtil;
import com.zennolio.uestc.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 选择地址
 */
public class Order_Address_ChooseActivity extends Activity {

	private TextView tv_choosed_address;
	private ListView listView;
	private New_User user;
	private DBManager dbManager;
	/**
	 * Result code handed to setResult; 0 is the same value as the platform's
	 * Activity.RESULT_CANCELED.
	 */
	private static final int CHOOSE_ADDRESS = 0;
	/**
	 * Picked names are appended with no separator, so picks "A", "B", "C", "2楼" show as "ABC2楼".
	 */
	private StringBuffer choose_address_text;
	private ThreadHelper threadHelper = new ThreadHelper(new Handler());
	/**
	 * One list per level, each replaced by its latest response; a tapped position is only
	 * meaningful against the list whose adapter is currently shown.
	 */
	private List<New_SchoolArea> schoolAreas;
	private List<New_SchoolArea> campusAreaAreas;
	private List<New_SchoolArea> buildingAreas;
	private List<New_SchoolArea> floorAreas;
	private MyAdapter myAdapter;
	private BizSendAddress bizSendAddress;
	/**
	 * 1 = school areas, 2 = campus areas, 3 = buildings, 4 = floors; it names the list now on
	 * screen.
	 */
	private int currentLevel = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order_address_choose);
		// initView must run first because it loads user, whose school id starts the chain.
		initView();
		// 获取用户所在学校的校园数据
		getCampus(user.getSchool());

	}

	private void initView() {
		choose_address_text = new StringBuffer();
		bizSendAddress = new BizSendAddress();
		dbManager = new DBManager(this);
		// Loaded from the local database; its id is later stored as the address owner.
		user = dbManager.queryUser();
		listView = (ListView) findViewById(R.id.lv_address_choose);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (currentLevel == 1) {// 处理区域数据，通过schoolAreas集合，获取ID
					// The label appears on the first pick, replacing the initial "选择地址" prompt
					// with the picked names.
					tv_choosed_address.setVisibility(View.VISIBLE);
					choose_address_text.append(schoolAreas.get(position)
							.getAreaname());
					tv_choosed_address.setText(choose_address_text);
					// The int id is turned into a long through its decimal string, e.g. 12 -> "12"
					// -> 12L.
					bizSendAddress.setSchoolareaId(Long.parseLong(""
							+ schoolAreas.get(position).getId()));
					bizSendAddress.setSchoolareaName(schoolAreas.get(position)
							.getAreaname());
					bizSendAddress.setUserid(Long.parseLong("" + user.getId()));
					getCampusArea(schoolAreas.get(position).getId());
					// The level advances at once, before the fetch answers; the fetch callbacks
					// roll it back if the response cannot be parsed.
					currentLevel = 2;
				} else if (currentLevel == 2) {// 处理校区数据
					choose_address_text.append(campusAreaAreas.get(position)
							.getAreaname());
					tv_choosed_address.setText(choose_address_text);
					bizSendAddress.setAreaid(Long.parseLong(""
							+ campusAreaAreas.get(position).getId()));
					bizSendAddress.setAreaname(campusAreaAreas.get(position)
							.getAreaname());
					getBuilding(campusAreaAreas.get(position).getId());
					currentLevel = 3;
				} else if (currentLevel == 3) {// 处理楼栋数据
					choose_address_text
							.append(buildingAreas.get(position).getAreaname());
					tv_choosed_address.setText(choose_address_text);
					bizSendAddress.setBuildid(Long.parseLong(""
							+ buildingAreas.get(position).getId()));
					bizSendAddress.setBuildname(buildingAreas.get(position)
							.getAreaname());
					// Floors are not fetched: a building with buildnum 3 yields entries "1楼",
					// "2楼", "3楼" with ids 1 to 3, and 0 or less yields an empty list.
					int floorNum = buildingAreas.get(position).getBuildnum();
					floorAreas = new ArrayList<New_SchoolArea>();
					for (int i = 1; i <= floorNum; i++) {
						New_SchoolArea floorArea = new New_SchoolArea();
						floorArea.setAreaname(i + "楼");
						floorArea.setId(i);
						floorAreas.add(floorArea);
					}
					myAdapter = new MyAdapter(floorAreas);
					listView.setAdapter(myAdapter);
					currentLevel = 4;
				} else if (currentLevel == 4) {// 选择楼层
					choose_address_text.append(floorAreas.get(position)
							.getAreaname());
					tv_choosed_address.setText(choose_address_text);
					// The floor is stored by its name, e.g. "2楼", and floornum gets the building's
					// floor count, which equals floorAreas.size().
					bizSendAddress.setFloorid(floorAreas.get(position).getAreaname());
					bizSendAddress.setFloornum(floorAreas.size());
					returnWithData();
				}
			}
		});
		// Assigned after the listener is set; this works because the listener only runs on taps,
		// after onCreate has finished.
		tv_choosed_address = (TextView) findViewById(R.id.tv_choosed_address);
		tv_choosed_address.setText("选择地址");
	}

	/**
	 * Returns the label text and the filled bizSendAddress under result code CHOOSE_ADDRESS and
	 * closes the screen.
	 */
	private void returnWithData() {
		Intent intent = new Intent();
		intent.putExtra("choose_address", tv_choosed_address.getText()
				.toString());
		intent.putExtra("bizSendAddress", bizSendAddress);
		setResult(CHOOSE_ADDRESS, intent);
		finish();
	}

	/**
	 * 通过schoolid获取校园数据
	 * 
	 * @param schoolId
	 */
	private void getCampus(final int schoolId) {
		final Dialog dialog = LoadingDialog.makeDialog(this);
		// Back cannot dismiss the loading dialog, so it stays up until result() dismisses it.
		dialog.setCancelable(false);
		LoadingDialog.showDialog(this, dialog, "正在领取...");
		threadHelper.dataHander(new ThreadHandler() {
			@Override
			public Object run() {
				Object obj = null;
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("schoolId", schoolId + ""));
					Log.e("AppDebug", "schoolId===" + schoolId);
					HttpUtil httpUtil = new HttpUtil();
					obj = httpUtil.excute(getApplicationContext(), params,
							"selectSchooAreasBySchoolId");
				} catch (Exception e) {
					// The exception itself becomes the return value, so result() receives it in
					// place of a response.
					obj = e;
					Log.e("AppDebug", "eeee=" + obj);
				}
				return obj;
			}

			@Override
			public void result(Object obj) {
				dialog.dismiss();
				try {
					// If obj is an exception or null, this line throws and control goes to the
					// catch.
					JSONObject jb = new JSONObject(obj.toString());
					// The payload sits encrypted in the "data" field and must be decrypted before
					// Gson can read it.
					String jsonresult = DESUtil.decrypt(jb.getString("data"));
					Log.e("AppDebug", "ddddd===" + jsonresult);
					Gson gson = new Gson();
					schoolAreas = gson.fromJson(jsonresult,
							new TypeToken<List<New_SchoolArea>>() {
							}.getType());
					// 校区数据为空时，直接返回
					if (schoolAreas == null || schoolAreas.size() == 0) {
						// With no school areas the screen finishes with an empty address; the
						// lines below still run.
						returnWithData();
					}
					myAdapter = new MyAdapter(schoolAreas);
					listView.setAdapter(myAdapter);
				} catch (Exception e) {
					// Failure here is only logged: currentLevel stays 1 and the list keeps no
					// adapter.
					Log.e("AppDebug", "e=============" + e);
				}
			}
		});
	}

	/**
	 * 根据学校校区获取校园区数据
	 */
	private void getCampusArea(final int campusId) {
		final Dialog dialog = LoadingDialog.makeDialog(this);
		dialog.setCancelable(false);
		LoadingDialog.showDialog(this, dialog, "正在领取...");
		threadHelper.dataHander(new ThreadHandler() {
			@Override
			public Object run() {
				Object obj = null;
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("schoolAreaId", campusId
							+ ""));
					Log.e("AppDebug", "schoolAreaId" + campusId);
					HttpUtil httpUtil = new HttpUtil();
					obj = httpUtil.excute(getApplicationContext(), params,
							"selectAreaBySchoolArea");
				} catch (Exception e) {
					obj = e;
					Log.e("AppDebug", "eeee=" + obj);
				}
				return obj;
			}

			@Override
			public void result(Object obj) {
				dialog.dismiss();
				try {
					JSONObject jb = new JSONObject(obj.toString());
					String jsonresult = DESUtil.decrypt(jb.getString("data"));
					Log.e("AppDebug", "ddddd2===" + jsonresult);
					Gson gson = new Gson();
					// Parsed with the same New_SchoolArea type as every level; only getId and
					// getAreaname are read from these items.
					campusAreaAreas = gson.fromJson(jsonresult,
							new TypeToken<List<New_SchoolArea>>() {
							}.getType());
					// 校区数据为空时，直接返回
					if (campusAreaAreas == null || campusAreaAreas.size() == 0) {
						// Returns with only the school area filled in.
						returnWithData();
					}
					myAdapter = new MyAdapter(campusAreaAreas);
					listView.setAdapter(myAdapter);
				} catch (Exception e) {
					// 获取失败，列表仍是校区：退回校区一级，可重新选择
					currentLevel = 1;
					// Fields already written to bizSendAddress stay, but the next level-1 pick
					// overwrites them.
					choose_address_text.setLength(0);
					tv_choosed_address.setText(choose_address_text);
				}
			}
		});
	}

	/**
	 * 获取楼栋数据
	 */
	private void getBuilding(final int campusAreaId) {
		final Dialog dialog = LoadingDialog.makeDialog(this);
		dialog.setCancelable(false);
		LoadingDialog.showDialog(this, dialog, "正在领取...");
		threadHelper.dataHander(new ThreadHandler() {
			@Override
			public Object run() {
				Object obj = null;
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("areaId", campusAreaId
							+ ""));
					Log.e("AppDebug", "areaId==" + campusAreaId);
					HttpUtil httpUtil = new HttpUtil();
					obj = httpUtil.excute(getApplicationContext(), params,
							"selectBuildByArea");
				} catch (Exception e) {
					obj = e;
					Log.e("AppDebug", "eeee=" + obj);
				}
				return obj;
			}

			@Override
			public void result(Object obj) {
				dialog.dismiss();
				try {
					JSONObject jb = new JSONObject(obj.toString());
					String jsonresult = DESUtil.decrypt(jb.getString("data"));
					Log.e("AppDebug", "ddddd3===" + jsonresult);
					Gson gson = new Gson();
					// Each building's buildnum is read at level 3 to build the floor list.
					buildingAreas = gson.fromJson(jsonresult,
							new TypeToken<List<New_SchoolArea>>() {
							}.getType());
					if (buildingAreas == null || buildingAreas.size() == 0) {
						// Returns with school area and campus area filled in, but no building or
						// floor.
						returnWithData();
					}
					myAdapter = new MyAdapter(buildingAreas);
					listView.setAdapter(myAdapter);
				} catch (Exception e) {
					// 获取失败，列表仍是区域：退回区域一级，可重新选择
					currentLevel = 2;
					// The label is rebuilt from the school area name alone, dropping the
					// campus-area name so the next level-2 pick appends cleanly.
					choose_address_text.setLength(0);
					choose_address_text.append(bizSendAddress.getSchoolareaName());
					tv_choosed_address.setText(choose_address_text);
				}
			}
		});
	}

	/**
	 * Shows one list's area names; it keeps the list passed in, and item ids are just positions.
	 */
	class MyAdapter extends BaseAdapter {

		List<New_SchoolArea> lists;

		public MyAdapter(List<New_SchoolArea> lists) {
			this.lists = lists;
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
			// Inflates a row only when no recycled view is offered; recycled rows reuse the
			// TextView cached in their tag.
			if (null == convertView) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(
						Order_Address_ChooseActivity.this).inflate(
						R.layout.order_address_choose_item, null);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.tv_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.name.setText(lists.get(position).getAreaname());
			return convertView;
		}

		/**
		 * Caches the tv_name lookup so recycled rows skip findViewById.
		 */
		class ViewHolder {
			TextView name;
		}
	}

}
