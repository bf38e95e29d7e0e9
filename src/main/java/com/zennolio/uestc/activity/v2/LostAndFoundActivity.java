/*
 * Shows two lost-and-found lists on one screen: the current user's own posts and posts from the
 * user's school. onCreate builds both AllListView adapters, then starts selectUserLostAndFoundList
 * and selectLostAndFoundList. Each posts a JSON query, decrypts the data field of the reply with
 * DESUtil and fills only its own list and adapter, so the order in which the replies arrive does
 * not matter. Only the own-posts adapter is marked deletable and given this activity as its
 * callback. A delete is confirmed in a dialog and sent to lostAndFound/deleteUserLostAndFoundId,
 * and on state 1 the own list is reloaded.
 */
package com.zennolio.uestc.activity.v2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennolio.uestc.activity.R;
import com.zennolio.uestc.adapter.LostAndFoundAdapter;
import com.zennolio.uestc.commons.ThreadHandler;
import com.zennolio.uestc.commons.ThreadHelper;
import com.zennolio.uestc.db.DBManager;
import com.zennolio.uestc.entity.New_User;
import com.zennolio.uestc.entity.v2.LostAndFoud;
import com.zennolio.uestc.util.DESUtil;
import com.zennolio.uestc.util.DialogUtil;
import com.zennolio.uestc.util.HttpUtil;
import com.zennolio.uestc.util.ToastUtil;
import com.zennolio.uestc.widget.AllListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 失物招领
 */
public class LostAndFoundActivity extends BaseActivity implements View.OnClickListener, LostAndFoundAdapter.LostAndFoundCallback {

    private static final String TAG = "LostAndFoundActivity";
    private DBManager dbManager;
    private New_User user;
    /**
     * Built during activity construction, so its Handler binds to that thread's Looper; both list
     * queries and the delete request go through this one helper.
     */
    private ThreadHelper threadHelper = new ThreadHelper(new Handler());
    //我的招领
    private AllListView mMyListView;
    private List<LostAndFoud> mMyList;
    private LostAndFoundAdapter mMyAdapter;
    //校友招领
    private AllListView mXyListView;
    private List<LostAndFoud> mXyList;
    private LostAndFoundAdapter mXyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_lost_and_found);
        // initView must run first, because both queries read user and their results write into the
        // lists and adapters that initView creates.
        initView();
        selectUserLostAndFoundList();
        selectLostAndFoundList();
    }

    private void initView() {
        dbManager = new DBManager(this);
        // The user id and school id for both queries come from this one local record; a null
        // result makes their run() fail inside the try block.
        user = dbManager.queryUser();
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title.setText("失物招领");
        iv_back.setOnClickListener(this);

        TextView add_txt = (TextView) findViewById(R.id.add_txt);
        add_txt.setOnClickListener(this);

        mMyListView = (AllListView) findViewById(R.id.my_listview);
        mMyList = new ArrayList<>();
        mMyAdapter = new LostAndFoundAdapter(mMyList, this);
        // Deleting goes only through this adapter, since it is the one given this activity as its
        // callback on the next line.
        mMyAdapter.isMyself = true;//自己的招领，可删除
        mMyAdapter.setOnLostAndFoundCallback(this);
        mMyListView.setAdapter(mMyAdapter);

        mXyListView = (AllListView) findViewById(R.id.xiaoyou_listview);
        mXyList = new ArrayList<>();
        mXyAdapter = new LostAndFoundAdapter(mXyList, this);
        mXyListView.setAdapter(mXyAdapter);
        // Set after setAdapter. This activity is not registered as this adapter's callback.
        mXyAdapter.isMyself = false;//校友的招领，不可删除
    }

    @Override
    public void onClick(View view) {
        // One listener serves both the back icon and the add link; any other view id passes
        // through with no action.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.add_txt:
                //新增
                Intent it = new Intent(this, LostAndFoundAddActivity.class);
                startActivity(it);
                break;
        }
    }

    /**
     * 查询我的招领列表
     */
    private void selectUserLostAndFoundList() {
        threadHelper.dataHander(new ThreadHandler() {

            @Override
            public Object run() {
                try {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();

                    JSONObject jsonObject = new JSONObject();
                    // Page 1 with limit 20, so at most the first 20 of the user's own posts are
                    // shown.
                    jsonObject.put("page", 1);
                    jsonObject.put("limit", 20);
                    jsonObject.put("userId", user.getId());

                    String data = jsonObject.toString();
                    params.add(new BasicNameValuePair("json", data));

                    HttpUtil h = new HttpUtil();
                    return h.excute(LostAndFoundActivity.this, params,
                            "lostAndFound/selectUserLostAndFoundList");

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
                    // The list arrives DES-encrypted in the data field; it is decrypted once for
                    // the log and again for Gson.
                    Log.e(TAG, "selectUserLostAndFoundList:" + DESUtil.decrypt(jb.getString("data")));
                    ArrayList<LostAndFoud> temp = gson.fromJson(DESUtil.decrypt(jb.getString("data")), new TypeToken<ArrayList<LostAndFoud>>() {
                    }.getType());
                    // A non-null result replaces the own list in place, so a reload after a delete
                    // drops the removed post: 5 entries before and 4 returned leaves 4.
                    if (temp != null) {
                        mMyList.clear();
                        mMyList.addAll(temp);
                    }
                    Log.e(TAG, "mMyList size:" + mMyList.size());
                    mMyAdapter.notifyDataSetChanged();

                } catch (Exception e) {
                    Log.e("liupan", "e===" + e);
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 查询校友招领列表
     */
    private void selectLostAndFoundList() {
        threadHelper.dataHander(new ThreadHandler() {

            @Override
            public Object run() {
                try {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("page", 1);
                    jsonObject.put("limit", 20);
                    jsonObject.put("userId", user.getId());
                    // Adds the user's school to the query so this list is limited to posts from
                    // the same school; the user id is sent as well.
                    jsonObject.put("schoolId", user.getSchool());//本校用户

                    String data = jsonObject.toString();
                    params.add(new BasicNameValuePair("json", data));

                    HttpUtil h = new HttpUtil();
                    return h.excute(LostAndFoundActivity.this, params,
                            "lostAndFound/selectLostAndFoundList");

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
                    Log.e(TAG, "selectUserLostAndFoundList:" + DESUtil.decrypt(jb.getString("data")));
                    ArrayList<LostAndFoud> temp = gson.fromJson(DESUtil.decrypt(jb.getString("data")), new TypeToken<ArrayList<LostAndFoud>>() {
                    }.getType());
                    // Unlike the own-list handler, this one appends without clearing, so a second
                    // call would show both batches together. In this class it runs only from
                    // onCreate.
                    if (temp != null) {
                        mXyList.addAll(temp);
                    }
                    Log.e(TAG, "mXyList size:" + mXyList.size());
                    mXyAdapter.notifyDataSetChanged();

                } catch (Exception e) {
                    Log.e("liupan", "e===" + e);
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void onDelete(final String id) {
        ShowDeleteDialog(id);
        // This is logged right after the dialog is shown; the delete itself waits for the user's
        // answer.
        Log.e(TAG, "id:" + id);
    }

    private void ShowDeleteDialog(final String id) {
        final DialogUtil dialog = new DialogUtil(this, "删除提示", "确定删除吗？", "确定", "取消");
        // Touching outside closes the dialog without deleting anything; only doYes starts the
        // request.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.setClickListener(new DialogUtil.ClickListenerInterface() {
            @Override
            public void doNo() {
                dialog.dismiss();
            }

            @Override
            public void doYes() {
                dialog.dismiss();
                deleteUserLostAndFoundId(id);
            }
        });
    }

    /**
     * 删除个人校友招领
     */
    private void deleteUserLostAndFoundId(final String id) {
        threadHelper.dataHander(new ThreadHandler() {

            @Override
            public Object run() {
                try {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    // The id goes as a plain form field, not wrapped in the json string that the
                    // list queries use.
                    params.add(new BasicNameValuePair("id", id));

                    HttpUtil h = new HttpUtil();
                    return h.excute(LostAndFoundActivity.this, params,
                            "lostAndFound/deleteUserLostAndFoundId");

                } catch (Exception e) {
                    e.printStackTrace();
                    return e;
                }
            }

            @Override
            public void result(Object obj) {

                Log.e(TAG, "deleteUserLostAndFoundId:" + obj.toString());
                try {
                    JSONObject jb = new JSONObject(obj.toString());
                    if (jb != null) {
                        int state = jb.getInt("state");
                        String msg = jb.getString("msg");
                        // Success reloads only the own list, which its handler clears and refills.
                        // The school list keeps its current contents, even if it contained the
                        // deleted post.
                        if (state == 1) {
                            ToastUtil.showToast(LostAndFoundActivity.this, msg);
                            selectUserLostAndFoundList();

                        } else {
                            ToastUtil.showToast(LostAndFoundActivity.this, msg);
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
