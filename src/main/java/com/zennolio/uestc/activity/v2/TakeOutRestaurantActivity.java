/*
 * Lists up to twenty restaurants for the stored user's school and opens
 * TakeOutRestaurantDetailActivity for the tapped one. initView reads type from the intent, picks
 * the title from it, and binds an adapter to mList. selectRestaurantList then sends a page-one
 * request, and its result callback swaps the contents of mList for the decrypted, parsed
 * restaurants. type is not part of the request, so both modes load the same list. It is only
 * forwarded to the detail screen, which uses it to pick the notice and the time panel.
 */
package com.zennolio.uestc.activity.v2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennolio.uestc.activity.R;
import com.zennolio.uestc.adapter.TakeOutRestaurantAdapter;
import com.zennolio.uestc.commons.ThreadHandler;
import com.zennolio.uestc.commons.ThreadHelper;
import com.zennolio.uestc.db.DBManager;
import com.zennolio.uestc.entity.New_User;
import com.zennolio.uestc.entity.v2.Restaurant;
import com.zennolio.uestc.util.DESUtil;
import com.zennolio.uestc.util.HttpUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class TakeOutRestaurantActivity extends BaseActivity implements OnClickListener {

	private static final String TAG = "TakeOutRestaurantActivity";
	private ThreadHelper threadHelper;
	private DBManager dbManager;
	private New_User user;
	private ListView mListView;
	private TakeOutRestaurantAdapter mAdapter;
	private List<Restaurant> mList;
	/**
	 * Only 1 is tested for, so any other value, not just 0, takes the non-1 branch.
	 */
	private int type = 1;//1 外卖 0 预定
	
	public TakeOutRestaurantActivity() {
		super();
		// The no-argument Handler binds to the looper of the constructing thread, which is the
		// framework's main thread.
		threadHelper = new ThreadHelper(new Handler());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_activity_takeout_restaurout);
		// initView must run first because it creates user, mList and mAdapter, which the request
		// and its callback read.
		initView();
		selectRestaurantList();
	}

	private void initView() {
		dbManager = new DBManager(this);
		user = dbManager.queryUser();
		type = getIntent().getIntExtra("extra_restaurant", 1);
		TextView tv_title =(TextView)findViewById(R.id.tv_title);
		ImageView iv_back = (ImageView)findViewById(R.id.iv_back);
		if(type==1)
		tv_title.setText("外卖餐厅");
		else
		tv_title.setText("预定");

		iv_back.setOnClickListener(this);
		
		TextView add_txt = (TextView) findViewById(R.id.add_txt);
		add_txt.setOnClickListener(this);
		
		mListView = (ListView) findViewById(R.id.listview);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent it =new Intent(TakeOutRestaurantActivity.this,TakeOutRestaurantDetailActivity.class);
				// The cast fails at run time unless Restaurant implements Serializable.
				it.putExtra("restaurant", (Serializable)mList.get(position));
				// Forwards this list's mode under the same key. The detail screen reads it with
				// the same default of 1, so a missing value means 1 on both screens.
				it.putExtra("extra_restaurant", type);
				startActivity(it);
			}
		});
		// Assigned after the listener is set. This works because the listener reads the field only
		// when a row is tapped.
		mList=new ArrayList<Restaurant>();
		mAdapter =new TakeOutRestaurantAdapter(mList,this);
		mListView.setAdapter(mAdapter);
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

	private void selectRestaurantList() {
		threadHelper.dataHander(new ThreadHandler() {

			@Override
			public Object run() {
				Object result = null;
				List<NameValuePair> params = null;
				try {
					params = new ArrayList<NameValuePair>();
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("page", 1);
					jsonObject.put("limit", 20);
					// The key is schoolId here but schoolid in the notice request. Each spelling
					// must match what its own endpoint reads.
					jsonObject.put("schoolId", user.getSchool());
					String data = jsonObject.toString();
					params.add(new BasicNameValuePair("json", data));
					HttpUtil hUtil = new HttpUtil();
					result = hUtil.excute(TakeOutRestaurantActivity.this, params,
							"selectRestaurantList");
				} catch (Exception e) {
					// The exception is returned in place of a response. Its text is not JSON, so
					// if it reaches result the parse throws and only gets logged.
					result = e;
					e.printStackTrace();
				}
				return result;
			}

			@SuppressWarnings("unchecked")
			@Override
			public void result(Object obj) {
				try {
					JSONObject jb = new JSONObject(obj.toString());
					Gson gson = new Gson();
					Log.e(TAG,"selectRestaurantList:"+DESUtil.decrypt(jb.getString("data")));
					ArrayList<Restaurant> temp = gson.fromJson(DESUtil.decrypt(jb.getString("data")),
							new TypeToken<ArrayList<Restaurant>>() {}.getType());
					// A null parse result, which Gson gives for an empty or null document, keeps
					// the previous restaurants. An empty array clears them.
					if (temp != null) {
						mList.clear();
						mList.addAll(temp);
					} 
					// Logged after the swap, so the size is the new count, or the old one when
					// temp was null.
					Log.e(TAG, "mMyList size:" + mList.size());
					mAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					Log.e("liupan", "e===" + e);
					e.printStackTrace();
				}
			}

		});
	}
}
