/*
 * Lists up to twenty notices for the stored user's school, filtered by a mark value taken from the
 * launching intent. onCreate does all setup in one pass: it hides the title bar, reads the user,
 * binds an adapter to mList and then calls selectNoticeByPage. If queryUser returned null, the
 * user.getSchool() read fails inside run's try block, so the exception is returned rather than
 * thrown. The result callback replaces the contents of mList with the parsed notices and refreshes
 * the adapter.
 */
package com.zennolio.uestc.activity.v2;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennolio.uestc.activity.R;
import com.zennolio.uestc.adapter.NoticeAdapter;
import com.zennolio.uestc.commons.ThreadHandler;
import com.zennolio.uestc.commons.ThreadHelper;
import com.zennolio.uestc.db.DBManager;
import com.zennolio.uestc.entity.New_User;
import com.zennolio.uestc.entity.Notice;
import com.zennolio.uestc.util.DESUtil;
import com.zennolio.uestc.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class NoticeActivity extends Activity implements OnClickListener {

	private static final String TAG = "NoticeActivity";
	private ThreadHelper threadHelper;
	private DBManager dbManager;
	private New_User user;
	private ListView mListView;
	private NoticeAdapter mAdapter;
	private List<Notice> mList;
	/**
	 * Defaults to 1. onCreate replaces it with the extra_notice int, which also defaults to 1, and
	 * it is sent unchanged as the request's mark field.
	 */
	private int mark =1;
	
	public NoticeActivity() {
		super();
		threadHelper = new ThreadHelper(new Handler());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView; once content has been added the
		// framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_notice);
		dbManager = new DBManager(this);
		user = dbManager.queryUser();
		mark=getIntent().getIntExtra("extra_notice", 1);
		TextView tv_title =(TextView)findViewById(R.id.tv_title);
		ImageView iv_back = (ImageView)findViewById(R.id.iv_back);
		tv_title.setText("通知公告");

		iv_back.setOnClickListener(this);
		
		mListView = (ListView) findViewById(R.id.listview);
		
		// Created before the adapter so the adapter holds the list that result later refills in
		// place.
		mList=new ArrayList<Notice>();
		mAdapter =new NoticeAdapter(mList,this);
		mListView.setAdapter(mAdapter);
		selectNoticeByPage();
		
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

	private void selectNoticeByPage() {
		threadHelper.dataHander(new ThreadHandler() {

			@Override
			public Object run() {
				Object result = null;
				List<NameValuePair> params = null;
				try {
					params = new ArrayList<NameValuePair>();
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("page", 1);
					jsonObject.put("mark", mark);
					jsonObject.put("limit", 20);
					jsonObject.put("schoolid", user.getSchool());
					String data = jsonObject.toString();
					params.add(new BasicNameValuePair("json", data));
					HttpUtil hUtil = new HttpUtil();
					result = hUtil.excute(NoticeActivity.this, params,
							"selectNoticeByPage");
				} catch (Exception e) {
					result = e;
					e.printStackTrace();
				}
				return result;
			}

			@SuppressWarnings("unchecked")
			@Override
			public void result(Object obj) {
				try {
					// Expects a JSON object whose data string goes through DESUtil.decrypt before
					// Gson reads it as an ArrayList of Notice. The TypeToken keeps the element
					// type at run time.
					JSONObject jb = new JSONObject(obj.toString());
					Gson gson = new Gson();
					Log.e(TAG,"selectNoticeByPage:"+DESUtil.decrypt(jb.getString("data")));
					ArrayList<Notice> temp = gson.fromJson(DESUtil.decrypt(jb.getString("data")),
							new TypeToken<ArrayList<Notice>>() {}.getType());
					// A null parse result leaves the previous notices in place. The adapter is
					// notified either way.
					if (temp != null) {
						mList.clear();
						mList.addAll(temp);
					} 
					mAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					// Every failure is only logged and the list keeps its prior contents. That
					// includes a returned exception whose text is not JSON.
					Log.e("liupan", "e===" + e);
					e.printStackTrace();
				}
			}

		});
	}
}
