/*
 * Shows the water-delivery goods for the stored user's school and opens a detail screen when a row
 * is tapped. onCreate loads the user from DBManager and binds the list view to a WaterAdapter that
 * holds this same mList. It then calls selectWaterGoodsByPage once. Its result callback decrypts
 * the "data" field and parses it with Gson into BizGoods. It then refills the shared list in place
 * and tells the adapter to redraw.
 */
package com.zennolio.uestc.activity.v2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennolio.uestc.activity.R;
import com.zennolio.uestc.activity.WaterDetailActivity;
import com.zennolio.uestc.adapter.WaterAdapter;
import com.zennolio.uestc.commons.ThreadHandler;
import com.zennolio.uestc.commons.ThreadHelper;
import com.zennolio.uestc.db.DBManager;
import com.zennolio.uestc.entity.BizGoods;
import com.zennolio.uestc.entity.New_User;
import com.zennolio.uestc.util.DESUtil;
import com.zennolio.uestc.util.HttpUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class WaterDeliverActivity extends Activity implements View.OnClickListener{
	private static final String TAG = "WaterDeliverActivity";
    private ThreadHelper threadHelper =new ThreadHelper(new Handler());
    private ImageView iv_back;
    private TextView  tv_title;
    private New_User user;
    private int page;
    private List<BizGoods> mList;
    private WaterAdapter mAdapter;
    private ListView mListView;
    private DBManager dbManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_activity_water_deliver);
		dbManager = new DBManager(this);
		// The user must be loaded here because the request body reads user.getSchool(). A null
		// result makes that call throw inside run().
		user = dbManager.queryUser();
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title.setText("送水");
		iv_back.setOnClickListener(this);
		
		mListView = (ListView) findViewById(R.id.listview);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent,  View view,
					int position, long id) {
				Intent it= new Intent(WaterDeliverActivity.this ,WaterDetailActivity.class);
				// The cast requires BizGoods to be Serializable. The position indexes mList
				// directly because the adapter draws from that same list.
				it.putExtra("bizGoods", (Serializable)mList.get(position));
				startActivity(it);
			}
			
		});
		mList = new ArrayList<BizGoods>();
		mAdapter = new WaterAdapter(mList, this);
		mListView.setAdapter(mAdapter);
		selectWaterGoodsByPage();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	
	}
	private void selectWaterGoodsByPage() {
		threadHelper.dataHander(new ThreadHandler() {

			@Override
			public Object run() {
				try{
					// Sends one form field named "json" whose value is the JSON text holding page
					// 1, limit 20, the category id and the user's school.
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("page", 1);
					jsonObject.put("categoryid", 194);
					jsonObject.put("limit", 20);
					jsonObject.put("schoolId", user.getSchool());
					String data = jsonObject.toString();
					params.add(new BasicNameValuePair("json", data));
					return new HttpUtil().excute(WaterDeliverActivity.this, params, "water/selectWaterGoodsByPage");
				}catch (Exception e) {
					e.printStackTrace();
					return e;
				}
			}

			@Override
			public void result(Object obj) {
				try {
					// An exception object returned from run() does not print as JSON text, so this
					// throws and the catch below leaves the list unchanged.
					JSONObject jb = new JSONObject(obj.toString());
					Gson gson = new Gson();
					Log.e(TAG, "selectWaterGoodsByPage:"+DESUtil.decrypt(jb.getString("data")));
					ArrayList<BizGoods> temp =  gson.fromJson(DESUtil.decrypt(jb.getString("data")), new TypeToken<ArrayList<BizGoods>>(){}.getType());
					// A null parse result keeps the old rows, and notifyDataSetChanged still runs
					// either way.
					if(temp!=null){
						mList.clear();
						mList.addAll(temp);
					}
					mAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					Log.e("liupan", "e==="+e);
					e.printStackTrace();
				}
			}
			
		});
	}

}
