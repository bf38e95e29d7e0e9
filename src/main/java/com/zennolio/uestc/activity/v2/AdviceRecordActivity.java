/*
 * Shows the current user's opinion box history and lets entries be deleted. onCreate builds the
 * views and an adapter over mList, then calls selectOpinion. selectOpinion posts page 1, limit 20
 * and the user id to opinionBox/selectOpinion. The reply's data field is decrypted with DESUtil
 * and parsed by Gson into AdviceRecord objects, which replace the list contents. The adapter
 * reports a delete through onDelete; that asks for confirmation, calls deleteOpinion with the
 * record id, and on state 1 runs selectOpinion again to reload the list.
 */
package com.zennolio.uestc.activity.v2;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennolio.uestc.activity.R;
import com.zennolio.uestc.adapter.AdviceRecordAdapter;
import com.zennolio.uestc.commons.ThreadHandler;
import com.zennolio.uestc.commons.ThreadHelper;
import com.zennolio.uestc.db.DBManager;
import com.zennolio.uestc.entity.New_User;
import com.zennolio.uestc.entity.v2.AdviceRecord;
import com.zennolio.uestc.util.DESUtil;
import com.zennolio.uestc.util.DialogUtil;
import com.zennolio.uestc.util.HttpUtil;
import com.zennolio.uestc.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 意见箱记录
 */
public class AdviceRecordActivity extends Activity implements AdviceRecordAdapter.AdviceRecordCallback {

    private static final String TAG = "AdviceRecordActivity";
    private DBManager dbManager;
    private New_User user;
    /**
     * Built during activity construction, so its Handler binds to that thread's Looper;
     * selectOpinion and deleteOpinion both send their requests through this one helper.
     */
    private ThreadHelper threadHelper = new ThreadHelper(new Handler());
    //标题
    private TextView tv_title;
    //返回
    private ImageView iv_back;
    //意见列表
    private ListView mListView;
    private List<AdviceRecord> mList;
    private AdviceRecordAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.v2_activity_advice_record);
        // Must come before selectOpinion, because its request reads user and its result writes
        // into mList and mAdapter, which initView creates.
        initView();
        selectOpinion();
    }

    private void initView() {
        dbManager = new DBManager(this);
        user = dbManager.queryUser();
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title.setText("意见记录");
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mListView = (ListView) findViewById(R.id.listview);
        // This is the list instance handed to the adapter below. The result handler updates it in
        // place with clear and addAll rather than assigning a new list.
        mList = new ArrayList<>();
        mAdapter = new AdviceRecordAdapter(mList, this);
        mAdapter.setOnAdviceRecordCallback(this); //设置删除的回调接口
        mListView.setAdapter(mAdapter);
    }

    /**
     * 获取意见列表
     */
    private void selectOpinion() {
        threadHelper.dataHander(new ThreadHandler() {

            @Override
            public Object run() {
                try {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();

                    JSONObject jsonObject = new JSONObject();
                    // Only the first page of 20 is ever requested, so records after the twentieth
                    // are not loaded by this screen.
                    jsonObject.put("page", 1);
                    jsonObject.put("limit", 20);
                    jsonObject.put("userId", user.getId());

                    String data = jsonObject.toString();
                    params.add(new BasicNameValuePair("json", data));

                    HttpUtil h = new HttpUtil();
                    return h.excute(AdviceRecordActivity.this, params,
                            "opinionBox/selectOpinion");

                } catch (Exception e) {
                    e.printStackTrace();
                    return e;
                }
            }

            @Override
            public void result(Object obj) {
                try {
                    JSONObject jb = new JSONObject(obj.toString());

                    Gson gson = new Gson();
                    // The list arrives DES-encrypted in the data field; it is decrypted here for
                    // the log and again on the next line for parsing.
                    Log.e(TAG, "opinionBox:" + DESUtil.decrypt(jb.getString("data")));
                    // The anonymous TypeToken subclass keeps the generic element type, so Gson
                    // builds AdviceRecord objects instead of generic maps.
                    ArrayList<AdviceRecord> temp = gson.fromJson(DESUtil.decrypt(jb.getString("data")), new TypeToken<ArrayList<AdviceRecord>>() {
                    }.getType());
                    // A null parse result, which Gson gives for an empty string, keeps the
                    // previous entries. Otherwise the contents are replaced wholesale: 3 old
                    // entries and 2 returned end with exactly 2.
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

    @Override
    public void onDelete(final String id) {
        // The record id comes from the adapter and is passed unchanged to the confirmation dialog
        // and then to deleteOpinion.
        ShowDeleteDialog(id);
    }

    private void ShowDeleteDialog(final String id) {
        // Closing the dialog by touching outside deletes nothing, because only doYes starts the
        // request.
        final DialogUtil dialog = new DialogUtil(this, "删除提示", "确定删除吗？", "确定", "取消");
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.setClickListener(new DialogUtil.ClickListenerInterface() {
            @Override
            public void doNo() {
                dialog.dismiss();
            }

            @Override
            public void doYes() {
                // The dialog is dismissed first, so it is gone before the request starts.
                dialog.dismiss();
                deleteOpinion(id);
            }
        });
    }

    /**
     * 删除个人意见
     */
    private void deleteOpinion(final String id) {
        threadHelper.dataHander(new ThreadHandler() {

            @Override
            public Object run() {
                try {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    // Unlike the list request, the id is sent as a plain form field named id, not
                    // inside a json string.
                    params.add(new BasicNameValuePair("id", id));

                    HttpUtil h = new HttpUtil();
                    return h.excute(AdviceRecordActivity.this, params,
                            "opinionBox/deleteOpinion");

                } catch (Exception e) {
                    e.printStackTrace();
                    return e;
                }
            }

            @Override
            public void result(Object obj) {

                Log.e(TAG, "deleteOpinion:" + obj.toString());
                try {
                    JSONObject jb = new JSONObject(obj.toString());
                    if (jb != null) {
                        int state = jb.getInt("state");
                        String msg = jb.getString("msg");
                        // On success the whole list is fetched again instead of the row being
                        // removed locally, so the screen shows what the server now holds.
                        if (state == 1) {
                            ToastUtil.showToast(AdviceRecordActivity.this, msg);
                            selectOpinion();

                        } else {
                            ToastUtil.showToast(AdviceRecordActivity.this, msg);
                        }
                    }
                } catch (Exception e) {
                    Log.e("liupan", "e===" + e);
                    e.printStackTrace();
                }

            }
        });
    }


}
