/*
 * Fetches one page of mall goods from the server, shows it in a list, and opens
 * WaterDetailActivity for the tapped item. initView reads the stored user and an optional merchant
 * id from the launching intent, wires the back button and the list, and binds an adapter to mList.
 * selectWaterGoodsByPage sends the page request from run and, in result, replaces the contents of
 * mList with the decrypted, Gson-parsed goods. The click listener reads the same mList the adapter
 * was given.
 */
package com.zennolio.uestc.activity.v2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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
import com.zennolio.uestc.activity.WaterDetailActivity;
import com.zennolio.uestc.adapter.MallGoodsListAdapter;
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

public class MallGoodsListActivity extends BaseActivity implements OnClickListener {

	private static final String TAG = "MallGoodsListActivity";
	private ThreadHelper threadHelper;
	private DBManager dbManager;
	private New_User user;
	private ListView mListView;
	private MallGoodsListAdapter mAdapter;
	private List<BizGoods> mList;
	/**
	 * Empty by default. initView overwrites it with the intent extra, which is null when the extra
	 * is absent. The request then filters by category instead, because TextUtils.isEmpty treats
	 * null and "" alike.
	 */
	private String merchantid="";
	
	public MallGoodsListActivity() {
		super();
		// The no-argument Handler binds to the looper of the thread that constructs the activity,
		// which is the framework's main thread.
		threadHelper = new ThreadHelper(new Handler());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_activity_mall_goods_list);
		initView();
		selectWaterGoodsByPage();
	}

	private void initView() {
		dbManager = new DBManager(this);
		user = dbManager.queryUser();
		this.merchantid=getIntent().getStringExtra("extra_merchantids");
		TextView tv_title =(TextView)findViewById(R.id.tv_title);
		ImageView iv_back = (ImageView)findViewById(R.id.iv_back);
		tv_title.setText("商品列表");

		iv_back.setOnClickListener(this);
		
		mListView = (ListView) findViewById(R.id.listview);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent it =new Intent(MallGoodsListActivity.this,WaterDetailActivity.class);
				// The cast fails at run time unless BizGoods implements Serializable.
				it.putExtra("bizGoods", (Serializable)mList.get(position));
				startActivity(it);
			}
		});
		// The adapter is given this same instance, which result later clears and refills in place.
		mList=new ArrayList<BizGoods>();
		mAdapter =new MallGoodsListAdapter(mList,this);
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

	/**
	 * Always asks for page 1 with a limit of 20, so at most the first twenty goods are listed. No
	 * later page is requested here.
	 */
	private void selectWaterGoodsByPage(){
		threadHelper.dataHander(new ThreadHandler() {

			@Override
			public Object run() {
				Object result = null;
				List<NameValuePair> params = null;
				try {
					params = new ArrayList<NameValuePair>();
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("page", 1);
					// filter by merchant when one is given, otherwise by the default category
					if(!TextUtils.isEmpty(merchantid))
					jsonObject.put("merchantid", merchantid);
					else
					jsonObject.put("categoryid",194);
					jsonObject.put("limit", 20);
					// The whole filter travels as one form field named json, for example
					// {"page":1,"merchantid":"42","limit":20}.
					String data = jsonObject.toString();
					params.add(new BasicNameValuePair("json", data));
					HttpUtil hUtil = new HttpUtil();
					result = hUtil.excute(MallGoodsListActivity.this, params,
							"water/selectWaterGoodsByPage");

				} catch (Exception e) {
					// On failure the exception itself is returned in place of a response. If it
					// reaches result, its text is not JSON, so parsing throws and is caught, and
					// the list stays unchanged.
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
					Log.e(TAG,"selectWaterGoodsByPage:"+DESUtil.decrypt(jb.getString("data")));
					// The TypeToken subclass keeps the element type BizGoods at run time, which a
					// plain ArrayList.class would lose.
					ArrayList<BizGoods> temp = gson.fromJson(DESUtil.decrypt(jb.getString("data")),
							new TypeToken<ArrayList<BizGoods>>() {}.getType());
					// Gson yields null for an empty or null document, and then the previous goods
					// are kept. An empty array clears the list.
					if (temp != null) {
						mList.clear();
						mList.addAll(temp);
					} 
					mAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					Log.e("liupan", "e===" + e);
					e.printStackTrace();
				}
			}

		});
	}
}
