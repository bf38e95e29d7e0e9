/*
 * Shows the signed-in user's unfinished delivery orders in a pull-to-refresh list that pages in
 * more orders on demand. refresh() and loadMore() each run a "getUNFinishSendOrder" request in the
 * background with a JSON page request. The "data" field of the reply is DES-decrypted and parsed
 * into SendOrderVO items: refresh replaces bussesList with them and loadMore appends them. Tapping
 * an item opens its detail screen, and onActivityResult uses the tapped position to replace or
 * drop that item. The pay button either opens payment directly or first checks the order with the
 * server in orderConfirm.
 */
package com.zennolio.uestc.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennolio.uestc.activity.App;
import com.zennolio.uestc.activity.OrderUnFinishDetails;
import com.zennolio.uestc.activity.R;
import com.zennolio.uestc.activity.WaterAliPayActivity;
import com.zennolio.uestc.commons.LoadingDialog;
import com.zennolio.uestc.commons.ThreadHandler;
import com.zennolio.uestc.commons.ThreadHelper;
import com.zennolio.uestc.config.ConfigManager;
import com.zennolio.uestc.db.DBManager;
import com.zennolio.uestc.entity.New_User;
import com.zennolio.uestc.entity.Order_Page;
import com.zennolio.uestc.entity.SendOrderVO;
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

/**
 * Fragment——未完成订单
 */
public class OrderUnfinishedFragment extends Fragment {

    private ZrcListView listView;
    /**
     * A Handler created with no arguments binds to the looper of the thread that constructs the
     * fragment.
     */
    private ThreadHelper threadHelper = new ThreadHelper(new Handler());
    private MyAdapter adapter;
    /**
     * Stays null until the first refresh that returns data, so the adapter is attached to the list
     * only after that point.
     */
    private List<SendOrderVO> bussesList;

    /**
     * Holds the last page number requested: refresh resets it to 1 and each loadMore raises it by
     * one before sending.
     */
    private int page;
    private DBManager dbManager;
    private New_User user;
    /**
     * Rebuilt from scratch by every refresh or loadMore request, so requests never share
     * parameters.
     */
    private List<NameValuePair> params;
    AsyncImageLoader loader;
    /**
     * Set on each item tap so onActivityResult knows which row the detail screen's result belongs
     * to.
     */
    private SendOrderVO current_order;
    private int current_position;
    /**
     * Used as the request code when opening the detail screen, and also matched against the result
     * code when that screen returns.
     */
    private static final int CANCEL_ORDER = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.weater_order_unfinished, container, false);
        dbManager = new DBManager(getActivity());
        // The user record read here supplies the id sent in every page request.
        user = dbManager.queryUser();
        loader = new AsyncImageLoader(getActivity().getApplicationContext());

        listView = (ZrcListView) view.findViewById(R.id.water_unfinished_lv);
        SimpleHeader head = new SimpleHeader(getActivity());
        head.setTextColor(App.title_orange);
        head.setCircleColor(App.title_orange);
        listView.setHeadable(head);

        SimpleFooter footer = new SimpleFooter(getActivity());
        footer.setCircleColor(App.title_orange);
        listView.setFootable(footer);

        //设置列表项进入动画
        listView.setItemAnimForTopIn(R.anim.topitem_in);
        listView.setItemAnimForBottomIn(R.anim.bottomitem_in);

        // A pull-down gesture reloads from the first page.
        listView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                refresh();
            }
        });

        // Reaching the footer asks the server for the next page.
        listView.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                loadMore();
            }
        });


        listView.setOnItemClickListener(new ZrcListView.OnItemClickListener() {
            @Override
            public void onItemClick(ZrcListView parent, View view, int position, long id) {
                // The tapped row's position is remembered because onActivityResult later removes
                // and re-inserts at this same index.
                current_position = position;

                current_order = bussesList.get(position);
                Intent intent = new Intent(getActivity(),
                        OrderUnFinishDetails.class);

                // The whole order object travels to the detail screen as an extra.
                intent.putExtra("bussesList", current_order);
                startActivityForResult(intent, CANCEL_ORDER);

            }
        });
        // refresh()'s result handler calls adapter methods, so the adapter must exist before the
        // list starts refreshing.
        adapter = new MyAdapter();

        listView.refresh();
        return view;
    }


    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // bussesList is non-null here because the adapter is only attached to the list after a
            // successful refresh has assigned it.
            return bussesList.size();
        }

        @Override
        public Object getItem(int position) {
            return bussesList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.order_order_item, null);
                viewHolder.goodsname = (TextView) convertView
                        .findViewById(R.id.order_goodsName);
                viewHolder.thumbnail = (ImageView) convertView
                        .findViewById(R.id.iv_order_img);
                viewHolder.order_total_number = (TextView) convertView
                        .findViewById(R.id.order_total_number);
                viewHolder.order_price = (TextView) convertView
                        .findViewById(R.id.order_price);

                viewHolder.tv_total_num = (TextView) convertView
                        .findViewById(R.id.tv_total_num);
                viewHolder.tv_total = (TextView) convertView.findViewById(R.id.tv_total);

                viewHolder.payTv = (TextView) convertView.findViewById(R.id.payTv);
                viewHolder.tv_order_state = (TextView) convertView.findViewById(R.id.tv_order_state);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final SendOrderVO order = (SendOrderVO) getItem(position);

            if (order != null) {
                viewHolder.goodsname.setText(order.getGoodsname());
                // The thumbnail field holds a path relative to the configured web host.
                String path = ConfigManager.getInstance().getConfig()
                        .getWebHost() + order.getThumbnail();
                loadImg(path, viewHolder.thumbnail);
                viewHolder.order_total_number.setText(order
                        .getProductcount() + "份");
                viewHolder.order_price.setText("￥" + order.getPrice());
                viewHolder.tv_total_num.setText(String.format(getResources().getString(R.string.order_total_num), order.getProductcount()));
                viewHolder.tv_total.setText("￥" + order.getTotalprice());

                // The label is reset on every bind because rows are recycled and may still show a
                // previous order's status.
                viewHolder.tv_order_state.setText("订单进行中");
                viewHolder.tv_order_state.setTextColor(Color.parseColor("#00B0FE"));

                // State 0 means a refund request is pending: the label turns orange and the pay
                // button is hidden, so no payment can start.
                if (order.getState().intValue() == 0) {
                    viewHolder.tv_order_state.setText("退单申请中");
                    viewHolder.tv_order_state.setTextColor(Color.parseColor("#FF8A00"));
                    viewHolder.payTv.setVisibility(View.INVISIBLE);
                } else {
                    // A payment status of "1" marks the order as paid, so only the default "in
                    // progress" label stays and the pay button is hidden.
                    if (order.getPaymentstatus() != null && order.getPaymentstatus().equals("1")) {
                        viewHolder.payTv.setVisibility(View.INVISIBLE);
                    } else {
                        viewHolder.tv_order_state.setText("订单进行中");
                        viewHolder.tv_order_state.setTextColor(Color.parseColor("#00B0FE"));
                        viewHolder.payTv.setVisibility(View.VISIBLE);
                        viewHolder.payTv.setText("去付款");
                        viewHolder.payTv.setBackgroundResource(R.drawable.comment_bg);
                        // The listener is set on every bind so a recycled button always acts on
                        // the order now shown in that row.
                        viewHolder.payTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // When the order supports cash payment ("1"), payment opens at
                                // once without asking the server first.
                                if (order!=null && order.getIssurportcashpayment()!=null && order.getIssurportcashpayment().equals("1")) {
                                    Intent intent = new Intent(getActivity(),
                                            WaterAliPayActivity.class);
                                    intent.putExtra("orderid", order.getOuttradeno() + "");
                                    intent.putExtra("price", "" + order.getTotalprice());
                                    intent.putExtra("names", order.getGoodsname());
                                    intent.putExtra("describe", order.getGoodsname());
                                    intent.putExtra("fromorder", true);
                                    intent.putExtra("isFromOrder", true); //是否是从订单跳转页面过来的
                                    // Request code 21 is not handled in onActivityResult, which
                                    // switches only on result codes 2 and 30.
                                    startActivityForResult(intent, 21);
                                } else {
                                    orderConfirm(order);
                                }
                            }
                        });
                    }
                }
            }
            return convertView;
        }

        class ViewHolder {
            TextView goodsname;
            ImageView thumbnail;
            TextView order_total_number;
            TextView order_price;
            TextView tv_total_num;
            TextView tv_total;
            TextView payTv;
            TextView tv_order_state;
        }
    }

    /**
     * Asks the server, in the background, whether this unfinished order can still be paid, and
     * opens payment only when the reply's state is 1.
     */
    private void orderConfirm(final SendOrderVO order) {

        final Dialog dialog = LoadingDialog.makeDialog(getActivity());
        // The dialog cannot be dismissed by the user, so the screen stays blocked until result()
        // closes it.
        dialog.setCancelable(false);
        LoadingDialog.showDialog(getActivity(), dialog, "正在获取数据......");

        threadHelper.dataHander(new ThreadHandler() {

            @Override
            public Object run() {
                Object ob = null;
                try {
                    List<NameValuePair> params = new ArrayList<>();
                    params.add(new BasicNameValuePair("id", order.getId() + ""));
                    HttpUtil httpUtil = new HttpUtil();

                    ob = httpUtil.excute(getActivity(), params,
                            "payNotFinishOrderById");

                } catch (Exception e) {
                    // A failure is returned as the exception itself, and result() receives it in
                    // place of a response.
                    ob = e;
                    e.printStackTrace();
                }
                return ob;
            }

            @Override
            public void result(Object result) {
                // The dialog is closed before parsing so it goes away even when the reply is
                // unusable.
                dialog.dismiss();

                JSONObject jb;
                try {
                    // An exception passed in as the result produces text that is not JSON, so it
                    // ends in the catch below and is only logged.
                    jb = new JSONObject(result.toString());

                    if (jb.getInt("state") == 1) {

                        Intent intent = new Intent(getActivity(),
                                WaterAliPayActivity.class);
                        intent.putExtra("orderid", order.getOuttradeno() + "");
                        intent.putExtra("price", "" + order.getTotalprice());
                        intent.putExtra("names", order.getGoodsname());
                        intent.putExtra("describe", order.getGoodsname());
                        intent.putExtra("fromorder", true);
                        intent.putExtra("isFromOrder", true); //是否是从订单跳转页面过来的
                        startActivityForResult(intent, 21);

                    } else {
                        // Any other state means the order can no longer be paid: the server's
                        // message is shown and the order's new state arrives DES-encrypted in
                        // "data".
                        String msg = jb.getString("msg");
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                        String data = jb.getString("data");

                        int state = Integer.parseInt(DESUtil.decrypt(data));
                        order.setState(state);
                        // order is the same instance that getView took from bussesList, so
                        // removing it takes the row out of the list.
                        bussesList.remove(order);
                        adapter.notifyDataSetChanged();
                    }

                } catch (Exception e) {
                    Log.e("error", "" + e);
                }
            }
        });

    }

    /**
     * Loads the first page again and replaces the whole list with the result.
     */
    private void refresh() {
        threadHelper.dataHander(new ThreadHandler() {

            @Override
            public Object run() {
                params = new ArrayList<NameValuePair>();

                // Resetting to page 1 here means a later loadMore asks for page 2.
                page = 1;
                Order_Page new_page = new Order_Page();
                new_page.setPage(page);
                new_page.setUserId(user.getId());
                Gson gson = new Gson();

                params.add(new BasicNameValuePair("json", gson
                        .toJson(new_page)));

                Object ob = null;
                try {
                    HttpUtil httpUtil = new HttpUtil();

                    ob = httpUtil.excute(getActivity(), params,
                            "getUNFinishSendOrder");


                } catch (Exception e) {
                    ob = e;
                    Log.d("error", "" + ob);
                }
                return ob;

            }

            @Override
            public void result(Object result) {
                String data = null;

                try {
                    JSONObject jb = new JSONObject(result.toString());
                    // The "data" field is read before the exception check, so a failed request
                    // leaves data as null.
                    data = jb.getString("data");

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                if (result instanceof Exception) {
                    listView.setRefreshSuccess("加载异常");
                } else {
                    try {

                        // The server can signal an empty result either by a missing value or by
                        // the literal text "null", and both clear the list.
                        if ((data == null || data
                                .equals("null"))) {
                            listView.setRefreshSuccess("无数据");
                            listView.stopLoadMore();
                            // bussesList may still be null if no refresh has returned data yet, so
                            // it is cleared only when it exists.
                            if (bussesList != null) bussesList.clear();
                            adapter.notifyDataSetChanged();

                        } else {
                            data = DESUtil.decrypt(data);
                            Gson gson = new Gson();

                            // The new list replaces the old one outright, so rows loaded by
                            // earlier loadMore calls are dropped.
                            bussesList = gson
                                    .fromJson(
                                            data,
                                            new TypeToken<List<SendOrderVO>>() {
                                            }.getType());
                            // The adapter is attached here, on the first refresh that returns
                            // data, which is why getCount can rely on a non-null list.
                            listView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            listView.setRefreshSuccess("加载成功");
                            // Load-more is enabled only after a refresh that returned data.
                            listView.startLoadMore();

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("liupan", "error===" + e);
                        listView.setRefreshSuccess("加载失败");

                    }
                }
            }
        });
    }

    /**
     * Fetches the next page and appends its orders to the list built by refresh.
     */
    private void loadMore() {
        threadHelper.dataHander(new ThreadHandler() {

            @Override
            public Object run() {
                params = new ArrayList<NameValuePair>();

                // The counter is raised before the request, so after refresh (page 1) the first
                // call asks for page 2.
                page++;
                Order_Page new_page = new Order_Page();
                new_page.setPage(page);
                new_page.setUserId(user.getId());
                Gson gson = new Gson();

                params.add(new BasicNameValuePair("json", gson
                        .toJson(new_page)));

                Object ob = null;
                try {
                    HttpUtil httpUtil = new HttpUtil();

                    ob = httpUtil.excute(getActivity(), params,
                            "getUNFinishSendOrder");

                } catch (Exception e) {
                    ob = e;
                    Log.d("error", "" + ob);
                }
                return ob;

            }

            @Override
            public void result(Object result) {
                String data = null;
                // state keeps its default of 0 if the reply cannot be parsed, and 0 is treated as
                // "no more data" below.
                int state = 0;
                try {
                    JSONObject jb = new JSONObject(result.toString());
                    data = jb.getString("data");
                    state = jb.getInt("state");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                if (result instanceof Exception) {
                    listView.setRefreshSuccess("加载异常");
                    listView.stopLoadMore();
                } else {
                    try {

                        // The server marks the end of the results with state 0, so load-more is
                        // stopped and nothing is appended.
                        if (state == 0) {
                            listView.setRefreshSuccess("无数据");
                            listView.stopLoadMore();
                        } else {
                            Gson gson = new Gson();
                            List<SendOrderVO> list = gson
                                    .fromJson(DESUtil.decrypt(data), new TypeToken<List<SendOrderVO>>() {}.getType());

                            // Appends to the list that refresh created, keeping rows that were
                            // already on screen.
                            bussesList.addAll(list);
                            listView.setLoadMoreSuccess();
                        }

                        // Runs after both the end-of-data branch and the append branch so the list
                        // always reflects bussesList.
                        adapter.notifyDataSetChanged();

                    } catch (Exception e) {
                        Log.e("liupan", "error===" + e.toString());
                        e.printStackTrace();
                        listView.setRefreshSuccess("加载失败");
                        listView.stopLoadMore();

                    }
                }
            }
        });
    }

    /**
     * the method to load images
     */
    public void loadImg(String url, final ImageView image) {
        // Caching options are set again on each call, so images are cached as files under the
        // app's cache directory.
        loader.setCache2File(true);
        loader.setCachedDir(getActivity().getCacheDir().getAbsolutePath());
        loader.downloadImage(url, true, new AsyncImageLoader.ImageCallback() {

            @Override
            public void onImageLoaded(Bitmap bitmap, String imageUrl) {
                // If the download yields no bitmap, the view keeps whatever image it already had.
                if (bitmap != null) {
                    image.setImageBitmap(bitmap);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The switch is on the returned result code, not the request code, so the detail screen
        // must answer with code 2 and any screen may answer with 30 to force a reload.
        switch (resultCode) {

            case CANCEL_ORDER:
                if (data != null) {
                    // The detail screen sends back its possibly updated order under "order".
                    SendOrderVO order = (SendOrderVO) data.getSerializableExtra("order");
                    Log.e("liupan", "biz===" + order);
                    // The old entry is always removed. With state -2 it stays gone, and otherwise
                    // the returned order goes back in at the same index. For example, a tap on row
                    // 3 that returns state -2 leaves the former row 4 at index 3.
                    bussesList.remove(current_position);
                    if (order.getState().intValue() != -2)
                        bussesList.add(current_position, order);
                    adapter.notifyDataSetChanged();
                }
                break;
            case 30:

                // Result code 30 triggers a full reload from page 1.
                listView.refresh();
                break;
        }
    }
}
