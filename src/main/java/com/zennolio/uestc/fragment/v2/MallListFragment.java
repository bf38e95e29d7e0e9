/*
 * Shows the mall merchants for the user's school in a pull-to-refresh list, and opens a merchant's
 * goods screen when a row is tapped. The view setup wires the refresh gesture to selectMallList.
 * That method hands the ThreadHelper a ThreadHandler: its run builds and sends the request, and
 * its result parses the reply into mList. mList is shared by the adapter and the row click
 * listener. It is refilled in place, so both always see the current rows.
 */
package com.zennolio.uestc.fragment.v2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennolio.uestc.activity.App;
import com.zennolio.uestc.activity.R;
import com.zennolio.uestc.activity.v2.MallGoodsListActivity;
import com.zennolio.uestc.adapter.MallListAdapter;
import com.zennolio.uestc.commons.ThreadHandler;
import com.zennolio.uestc.commons.ThreadHelper;
import com.zennolio.uestc.db.DBManager;
import com.zennolio.uestc.entity.New_User;
import com.zennolio.uestc.entity.v2.Restaurant;
import com.zennolio.uestc.util.DESUtil;
import com.zennolio.uestc.util.HttpUtil;
import com.zennolio.uestc.util.LogUtits;
import com.zennolio.uestc.util.SimpleFooter;
import com.zennolio.uestc.util.SimpleHeader;
import com.zennolio.uestc.util.ZrcListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MallListFragment extends Fragment {

    private static final String TAG = "MallListFragment";
    private ZrcListView listView;
    private MallListAdapter mAdapter;
    private List<Restaurant> mList;
    private New_User user;
    private DBManager dbManager;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, and
     * the helper is built with it.
     */
    private ThreadHelper threadHelper = new ThreadHelper(new Handler());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        dbManager = new DBManager(getActivity());
        // The user is read once here. Every later request takes its school from this object, so it
        // must be set before selectMallList runs.
        user = dbManager.queryUser();
        View view = inflater.inflate(R.layout.v2_fragment_malllist, null);

        listView = (ZrcListView) view.findViewById(R.id.zListView);

        SimpleHeader header = new SimpleHeader(getActivity());
        header.setTextColor(App.title_orange);
        header.setCircleColor(App.title_orange);
        listView.setHeadable(header);

        SimpleFooter footer = new SimpleFooter(getActivity());
        footer.setCircleColor(App.title_orange);
        listView.setFootable(footer);

        listView.setItemAnimForTopIn(R.anim.topitem_in);
        listView.setItemAnimForBottomIn(R.anim.bottomitem_in);
        listView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                selectMallList();
            }
        });
        listView.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {

            }
        });
        listView.setOnItemClickListener(new ZrcListView.OnItemClickListener() {

            @Override
            public void onItemClick(ZrcListView parent, View view, int position, long id) {
                Intent it = new Intent(getActivity(), MallGoodsListActivity.class);
                // The position indexes mList directly, and the merchant's id is passed as the
                // extra.
                it.putExtra("extra_merchantids", mList.get(position).getId());
                startActivity(it);
            }
        });
        // This list is created once and given to the adapter. Later loads clear and refill this
        // same instance instead of replacing it, so the adapter never holds a stale reference.
        mList = new ArrayList<>();
        mAdapter = new MallListAdapter(mList, getActivity());
        listView.setAdapter(mAdapter);
        listView.refresh(); // 主动刷新
        selectMallList();
        return view;
    }

    /**
     * Always asks for page 1 with a limit of 20, so each refresh replaces the rows with the first
     * 20 merchants. The load-more listener does nothing, so no later pages are ever requested.
     */
    private void selectMallList() {
        threadHelper.dataHander(new ThreadHandler() {
            
            @Override
            public Object run() {
                try {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("page", 1);
                    jsonObject.put("limit", 20);
                    jsonObject.put("schoolId", user.getSchool());
                    String data = jsonObject.toString();
                    params.add(new BasicNameValuePair("json", data));
                    HttpUtil httpUtil = new HttpUtil();
                    // Either the server reply or the caught exception is returned, and result
                    // receives whichever it is.
                    return httpUtil.excute(getActivity(), params, "water/selectMallList");
                } catch (Exception e) {
                    e.printStackTrace();
                    return e;
                }
            }
            
            @Override
            public void result(Object obj) {
                LogUtits.e(TAG, "obj:" + obj.toString());
                try {
                    // The reply must be a JSON object whose "data" string holds a DES-encrypted
                    // JSON array of restaurants. An exception's text fails this parse and lands in
                    // the catch below.
                    JSONObject jb = new JSONObject(obj.toString());
                    Gson gson = new Gson();
                    Log.e(TAG, "selectMallList:" + DESUtil.decrypt(jb.getString("data")));
                    ArrayList<Restaurant> restaurants = gson.fromJson(DESUtil.decrypt(jb.getString("data")),
                            new TypeToken<ArrayList<Restaurant>>() {
                            }.getType());
                    // Gson yields null for empty input. In that case the previous rows are kept
                    // instead of being cleared.
                    if (restaurants != null) {
                        mList.clear();
                        mList.addAll(restaurants);
                    }
                    // Needed because mList was changed in place, behind the adapter.
                    mAdapter.notifyDataSetChanged();
                    listView.setRefreshSuccess("加载成功"); // 通知加载成功
                } catch (Exception e) {
                    Log.e("liupan", "e===" + e);
                    e.printStackTrace();
                    // Every failure still ends the refresh header, with the error text instead of
                    // the success text.
                    listView.setRefreshSuccess("加载异常");
                }
            }
        });
    }

}
