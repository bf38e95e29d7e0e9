/*
 * Shows one user's reserve orders in a pull-to-refresh, load-more list and lets the user open,
 * pay, rate or delete them. refresh fetches page 1 from "selectReserveOrder" and replaces
 * bussesList, then starts load-more, and loadMore asks for the next page and appends it. Each
 * request runs through threadHelper as a ThreadHandler. Its run returns either the server reply or
 * the caught exception, and its result tells the two apart. MyAdapter draws each row from
 * bussesList, splitting on whether paymentstatus is "1", and wires its buttons to deleteOrder,
 * orderConfirm or other screens. onActivityResult folds what those screens return back into
 * bussesList, using the current_position saved when the screen was opened.
 */
package com.zennolio.uestc.fragment.v2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennolio.uestc.activity.App;
import com.zennolio.uestc.activity.OrderUnFinishDetails;
import com.zennolio.uestc.activity.Order_CommentActivity;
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
import com.zennolio.uestc.util.LogUtits;
import com.zennolio.uestc.util.SimpleFooter;
import com.zennolio.uestc.util.SimpleHeader;
import com.zennolio.uestc.util.ZrcListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * bussesList is the single source of rows: the adapter reads it, while refresh, loadMore,
 * deleteOrder, orderConfirm and onActivityResult replace it or change it in place.
 */
public class ReserveOrderRecordFragment extends Fragment {

    /**
     * Log tag used when refresh logs its request body and the decrypted reply.
     */
    private static final String TAG = "ReserveOrderRecordFragment";

    /**
     * Loaded from the local database in onCreateView; its id goes into every page request.
     */
    private New_User user;
    private DBManager dbManager;
    private MyAdapter adapter;
    /**
     * Number of the last page requested: refresh sets it to 1 and each loadMore adds one before
     * sending.
     */
    private int page;
    /**
     * Form parameters of the latest list or delete request, rebuilt from scratch by each one;
     * orderConfirm uses its own local list instead.
     */
    private List<NameValuePair> params;
    /**
     * Read from the arguments in onCreateView and sent as the Order_Page mark with every page
     * request; it does not change for the life of the instance.
     */
    private int mark = 0;
    private static final String PARAMS = "params";
    private ZrcListView listView;

    /**
     * Created in onCreateView; loadImg points it at the activity's cache directory on each call.
     */
    AsyncImageLoader loader;
    /**
     * Null until the first refresh reply has been parsed; MyAdapter.getCount calls size on it, so
     * the adapter is attached to the list only after that parse has set it.
     */
    private List<SendOrderVO> bussesList;
    /**
     * Set when an unfinished row opens the details screen, together with the row's index in
     * current_position.
     */
    private SendOrderVO current_order;
    /**
     * Index of the row last opened for details or rating; a CANCEL_ORDER result replaces or
     * removes the row at this index, so it must still point at the same order when that screen
     * returns.
     */
    private int current_position;

    /**
     * Request code for the rating screen; onActivityResult handles this request apart from all the
     * others.
     */
    private static final int WATER_COMMENT = 11;
    /**
     * Used both as the request code for the details screen and as a result code that
     * onActivityResult matches, so the details screen must finish with result code 2 for its
     * returned order to reach the list.
     */
    private static final int CANCEL_ORDER = 2;
    /**
     * Result code from the rating screen that counts as a completed rating.
     */
    private static final int WATER_COMMENT_OK = 15;

    private ThreadHelper threadHelper;

    public ReserveOrderRecordFragment() {
        // new Handler() binds to the looper of the thread that constructs the fragment, so that
        // thread needs a looper.
        threadHelper = new ThreadHelper(new Handler());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v2_fragment_orderrecord, container, false);
        dbManager = new DBManager(getActivity());
        user = dbManager.queryUser();

        // Arguments are set only by newInstance; a fragment made through the bare constructor has
        // none, and getArguments returns null here.
        mark = getArguments().getInt(PARAMS);
        loader = new AsyncImageLoader(getActivity().getApplicationContext());

        listView = (ZrcListView) view.findViewById(R.id.order_record_lv);
        /***
         * 设置头部加载样式
         */
        final SimpleHeader head = new SimpleHeader(getActivity());
        head.setTextColor(App.title_orange);
        head.setCircleColor(App.title_orange);
        listView.setHeadable(head);

        /***
         * 设置底部加载样式
         */
        SimpleFooter footer = new SimpleFooter(getActivity());
        footer.setCircleColor(App.title_orange);
        listView.setFootable(footer);

        /***
         * 设置列表项出场动画
         */
        listView.setItemAnimForTopIn(R.anim.topitem_in);
        listView.setItemAnimForBottomIn(R.anim.bottomitem_in);

        /***
         * 下拉刷新事件回调
         */
        listView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                // A pull-down lands here and reloads from page 1, dropping the rows already shown.
                refresh();
            }
        });
        /***
         * 加载更多事件回调
         */
        listView.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                // Load-more is switched on by refresh through listView.startLoadMore once the
                // first page is shown.
                loadMore();

            }
        });

        listView.setOnItemClickListener(new ZrcListView.OnItemClickListener() {
            @Override
            public void onItemClick(ZrcListView parent, View view,
                    int position, long id) {
                // Only orders whose paymentstatus is not "1" open here; finished rows get their
                // own click listener in getView instead.
                if (!"1".equals(bussesList.get(position).getPaymentstatus())) {
                    // Position and order are saved so onActivityResult can put the returned order
                    // back in the same row.
                    current_position = position;
                    current_order = bussesList.get(position);
                    Intent intent = new Intent(getActivity(),
                            OrderUnFinishDetails.class);
                    intent.putExtra("bussesList", current_order);
                    startActivityForResult(intent, CANCEL_ORDER);
                }
            }
        });

        // Created here but attached in refresh, once bussesList holds a parsed list.
        adapter = new MyAdapter();

        // Starts the first load as soon as the view is built.
        listView.refresh();

        return view;
    }

    /**
     * mark is stored under PARAMS so onCreateView can read it back; building the fragment this way
     * is what gives it arguments.
     */
    public static ReserveOrderRecordFragment newInstance(int mark) {
        ReserveOrderRecordFragment orderRecordFragment = new ReserveOrderRecordFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(PARAMS, mark);
        orderRecordFragment.setArguments(bundle);
        return orderRecordFragment;
    }

    /**
     * Reloads from page 1 and replaces bussesList instead of appending to it, then turns load-more
     * back on.
     */
    private void refresh() {
        threadHelper.dataHander(new ThreadHandler() {

            @Override
            public Object run() {
                // The request body is one form field, "json", holding the Gson form of Order_Page,
                // e.g. page 1 with the user's id and this fragment's mark.
                params = new ArrayList<NameValuePair>();
                page = 1;
                Order_Page new_page = new Order_Page();
                new_page.setPage(page);
                new_page.setUserId(user.getId());
                new_page.setMark(mark);
                Gson gson = new Gson();
                params.add(new BasicNameValuePair("json", gson
                        .toJson(new_page)));
                LogUtits.e(TAG, "params:"+gson.toJson(new_page));
                Object result = null;
                try {
                    // A network or server failure is returned as the exception itself instead of
                    // being thrown, so result can report it.
                    result = new HttpUtil().excute(getActivity(), params,
                            "selectReserveOrder");
                } catch (Exception e) {
                    result = e;
                    Log.d("error", "" + result);
                }
                return result;
            }

            @Override
            public void result(Object result) {
                String decryptData = null;
                // The reply is JSON whose "data" field holds DES-encrypted text that decrypts to a
                // JSON array of orders. When result is an exception or null, toString or parsing
                // fails here, the catch swallows it and decryptData stays null.
                try {
                    decryptData = DESUtil.decrypt(new JSONObject(result.toString())
                            .getString("data"));
                    LogUtits.e(TAG, "decryptData:"+decryptData);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // An exception reply shows the error text and leaves the current rows untouched.
                if (result instanceof Exception) {
                    listView.setRefreshSuccess("加载异常");
                } else {
                    try {
                        // A null decryptData here means the reply held no readable data: the list
                        // is emptied and shows no data.
                        if (decryptData == null) {
                            listView.setRefreshSuccess("无数据");
                            bussesList = new ArrayList<SendOrderVO>();
                            adapter.notifyDataSetChanged();
                        } else {
                            Gson gson = new Gson();
                            // The TypeToken keeps the element type, so Gson builds SendOrderVO
                            // objects rather than maps.
                            bussesList = gson.fromJson(decryptData,
                                    new TypeToken<List<SendOrderVO>>() {
                                    }.getType());
                            listView.setRefreshSuccess("加载成功");
                            // The adapter is attached here, after bussesList is set, because
                            // getCount needs a non-null list.
                            listView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            // Re-enables the load-more footer, which an earlier loadMore may have
                            // stopped.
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
     * Appends the next page to bussesList. After a refresh the first call asks for page 2 and the
     * next one for page 3.
     */
    private void loadMore() {
        threadHelper.dataHander(new ThreadHandler() {

            @Override
            public Object run() {
                params = new ArrayList<NameValuePair>();
                // The page number grows before the request is sent. A request that fails stops
                // loading more; only refresh, which resets the page to 1, starts it again.
                page += 1;
                // Same body as in refresh, only with the advanced page number.
                Order_Page new_page = new Order_Page();
                new_page.setPage(page);
                new_page.setUserId(user.getId());
                new_page.setMark(mark);
                Gson gson = new Gson();
                params.add(new BasicNameValuePair("json", gson
                        .toJson(new_page)));
                Object result = null;
                try {
                    result = new HttpUtil().excute(getActivity(), params,
                            "selectReserveOrder");
                } catch (Exception e) {
                    result = e;
                    Log.d("error", "" + result);
                }
                return result;
            }

            @Override
            public void result(Object result) {
                String decryptData = null;
                // state stays 0 when the reply can't be parsed or lacks a field, and the branch
                // below treats that like an empty page.
                int state = 0;
                try {
                    JSONObject jb = new JSONObject(result.toString());
                    decryptData = jb.getString("data");
                    // Unlike refresh, the data is decrypted only after state is known to be
                    // non-zero.
                    state = jb.getInt("state");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                if (result instanceof Exception) {
                    listView.setRefreshSuccess("加载异常");
                    listView.stopLoadMore();
                } else {
                    try {
                        // A zero state shows no data and stops the footer; the rows already loaded
                        // stay.
                        if (state == 0) {
                            listView.setRefreshSuccess("无数据");
                            listView.stopLoadMore();
                        } else {
                            Gson gson = new Gson();
                            List<SendOrderVO> moreOrders = gson.fromJson(
                                    DESUtil.decrypt(decryptData),
                                    new TypeToken<List<SendOrderVO>>() {
                                    }.getType());
                            // bussesList already holds a list here, because load-more only starts
                            // after refresh has set it.
                            bussesList.addAll(moreOrders);
                            listView.setLoadMoreSuccess();
                        }
                        // Runs for both branches so the view matches bussesList either way.
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * position is the row index captured when the row was bound. run reads that row's id and
     * outtradeno, so the index must still match the order shown when the user confirms.
     */
    private void deleteOrder(final int position) {
        threadHelper.dataHander(new ThreadHandler() {

            @Override
            public Object run() {
                params = new ArrayList<NameValuePair>();

                // The numeric id and the trade number go as two separate form fields to
                // "deleteOrderById".
                params.add(new BasicNameValuePair("id", ""
                        + bussesList.get(position).getId()));
                params.add(new BasicNameValuePair("outtradeno", bussesList
                        .get(position).getOuttradeno()));
                Object result = null;
                try {
                    result = new HttpUtil().excute(getActivity(), params,
                            "deleteOrderById");
                } catch (Exception e) {
                    result = e;
                    Log.d("error", "" + result);
                }
                return result;
            }

            @Override
            public void result(Object result) {
                int state = 0;
                String msg = "";
                try {
                    JSONObject jb = new JSONObject(result.toString());
                    // The value is unused, but getString throws when "data" is missing. That skips
                    // the state read, so state stays 0 and nothing is removed.
                    jb.getString("data");
                    state = jb.getInt("state");
                    msg = jb.getString("msg");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                if (result instanceof Exception) {
                    listView.setRefreshSuccess("加载异常");
                } else {
                    try {
                        // Only a non-zero state removes the row and shows the server's message; a
                        // zero state leaves the list as it was and shows nothing.
                        if (state != 0) {
                            bussesList.remove(position);
                            adapter.notifyDataSetChanged();
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                        }
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /*
     * 支付进行
     */

    private void orderConfirm(final SendOrderVO order) {
        // The user can't cancel the loading dialog; result dismisses it first, on success and
        // failure alike.
        final Dialog dialog = LoadingDialog.makeDialog(getActivity());
        dialog.setCancelable(false);
        LoadingDialog.showDialog(getActivity(), dialog, "正在获取数据......");

        threadHelper.dataHander(new ThreadHandler() {

            @Override
            public Object run() {
                Object result = null;
                try {
                    // A local list keeps this request from touching the shared params field.
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("id", "" + order.getId()));
                    result = new HttpUtil().excute(getActivity(), params,
                            "payNotFinishReserveOrderById");
                } catch (Exception e) {
                    result = e;
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            public void result(Object result) {
                dialog.dismiss();
                try {
                    JSONObject jb = new JSONObject(result.toString());
                    // State 1 means the server accepted the order for payment. Any other state
                    // shows the server message, applies the decrypted new state to the order whose
                    // button was pressed and then removes its row.
                    if (jb.getInt("state") == 1) {// 操作成功
                        // 支付
                        Intent intent = new Intent(getActivity(),
                                WaterAliPayActivity.class);

                        // The trade number is sent as orderid, and the goods name fills both names
                        // and describe; the pay button in MyAdapter builds the same extras.
                        intent.putExtra("orderid", order.getOuttradeno() + "");
                        intent.putExtra("price", order.getTotalprice() + "");
                        intent.putExtra("names", order.getGoodsname());
                        intent.putExtra("describe", order.getGoodsname());
                        intent.putExtra("fromorder", true);
                        intent.putExtra("isFromOrder", true);
                        // onActivityResult sends every request but WATER_COMMENT to its result code
                        // switch, where this screen's result 30 reloads the list.
                        startActivityForResult(intent, 21);
                    } else {
                        Toast.makeText(getActivity(), jb.getString("msg"), Toast.LENGTH_SHORT)
                                .show();
                        String decryptData = jb.getString("data");
                        // data must decrypt to a plain integer. If it doesn't, parseInt throws,
                        // the catch below only logs, and the order stays in the list after the
                        // toast.
                        order.setState(Integer.parseInt(DESUtil
                                        .decrypt(decryptData)));
                        // order is the instance the adapter took from bussesList, so removing by
                        // object finds it even if positions have shifted since the button was
                        // bound.
                        bussesList.remove(order);
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    // Any parse error, including one from a reply that is an exception, ends here
                    // with only a log line; the dialog is already gone.
                    Log.e("error", e + "");
                }
            }
        });
    }

    /**
     * Turns on file caching in the activity's cache directory, then downloads the image and sets
     * it once it arrives; a null bitmap leaves the view's current image in place.
     */
    public void loadImg(String url, final ImageView image) {
        loader.setCache2File(true);
        loader.setCachedDir(this.getActivity().getCacheDir()
                .getAbsolutePath());
        loader.downloadImage(url, true, new AsyncImageLoader.ImageCallback() {
            @Override
            public void onImageLoaded(Bitmap bitmap, String imageUrl) {
                if (bitmap != null) {
                    image.setImageBitmap(bitmap);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The rating screen is recognised by its request code; every other screen is recognised by
        // its result code.
        if (requestCode == WATER_COMMENT) {
            super.onActivityResult(requestCode, resultCode, data);

            // A completed rating reloads the whole list from page 1 instead of patching one row,
            // and only when the returned intent carries an "order" extra.
            if (resultCode == WATER_COMMENT_OK) {
                Toast.makeText(getActivity(), "评价成功", Toast.LENGTH_LONG).show();
                if (data.getSerializableExtra("order") != null) {
                    Log.e("liupan",
                            "order back == "
                                    + data.getSerializableExtra("order")
                                            .toString());
                    refresh();
                }
            }
        } else {
            // Every other request is matched on its result code: CANCEL_ORDER patches one row, 30
            // reloads the list and any other code is ignored.
            switch (resultCode) {
                case CANCEL_ORDER:
                    if (data != null) {
                        // Example with current_position 3: if the returned order is in state -2,
                        // row 3 is dropped and the rows after it move up by one. Any other state
                        // puts the returned order back at index 3 in place of the old one.
                        SendOrderVO order = (SendOrderVO) data
                                .getSerializableExtra("order");
                        Log.e("liupan", "biz===" + order);
                        bussesList.remove(current_position);
                        if (order.getState() != -2) {
                            bussesList.add(current_position, order);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 30:
                    // Goes through the list's own refresh, the same way the first load starts.
                    listView.refresh();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reads rows straight from bussesList; an item's id is simply its position.
     */
    private class MyAdapter extends BaseAdapter {

        class ViewHolder {
            TextView tv_order_state;
            TextView goodsname;
            ImageView thumbnail;
            TextView order_total_number;
            TextView order_price;
            TextView tv_total_num;
            TextView tv_total;
            Button bt_evaluation;
            // 去付款
            TextView payTv;
        }

        @Override
        public int getCount() {
            // bussesList must be non-null whenever the adapter is attached.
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
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row inflates order_order_item once and keeps its views in a ViewHolder tag; a
            // reused row takes them back from the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.order_order_item, null);
                viewHolder.tv_order_state = (TextView) convertView
                        .findViewById(R.id.tv_order_state);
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
                viewHolder.tv_total = (TextView) convertView
                        .findViewById(R.id.tv_total);
                viewHolder.bt_evaluation = (Button) convertView
                        .findViewById(R.id.bt_evaluation);
                viewHolder.payTv = (TextView) convertView
                        .findViewById(R.id.payTv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // A row counts as finished only when paymentstatus equals "1"; null or any other
            // value, e.g. "0", makes it unfinished.
            boolean isFinished = true;
            final SendOrderVO order = (SendOrderVO) getItem(position);
            if (order != null) {
                // 假如paymentstatus字段为1
                if (order != null && order.getPaymentstatus() != null
                        && order.getPaymentstatus().equals("1")) {
                    isFinished = true;
                } else {
                    isFinished = false;
                }
            }
            // Finished rows get a detail click, a long-press delete and the rate button;
            // unfinished rows get the pay button instead.
            if (isFinished) {
                if (order != null) {
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(),
                                    OrderUnFinishDetails.class);
                            // The order is looked up by position when the click happens, not taken
                            // from the captured order.
                            intent.putExtra("bussesList",
                                    bussesList.get(position));
                            // finish is set to true here, while the item click for unfinished rows
                            // leaves it unset. This screen opens through startActivity, so no
                            // result comes back.
                            intent.putExtra("finish", true);
                            startActivity(intent);
                        }
                    });
                    // 长按可以删除
                    convertView
                            .setOnLongClickListener(new View.OnLongClickListener() {

                                @Override
                                public boolean onLongClick(View v) {
                                    // Confirming deletes by this row's position, and the dialog
                                    // can't be dismissed without choosing a button.
                                    new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT)
                                            .setMessage("确认删除此订单？")
                                            .setPositiveButton(
                                                    "好的",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {
                                                            dialog.dismiss();
                                                            deleteOrder(position);
                                                        }
                                                    })
                                            .setNegativeButton(
                                                    "取消",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {
                                                            dialog.dismiss();
                                                        }
                                                    }).setCancelable(false)
                                            .show();
                                    return true;
                                }
                            });

                    viewHolder.goodsname.setText(order.getGoodsname());
                    // The image URL is the configured web host followed directly by the order's
                    // thumbnail path.
                    String path = ConfigManager.getInstance().getConfig()
                            .getWebHost()
                            + order.getThumbnail(); // 获取图片路径
                    loadImg(path, viewHolder.thumbnail); // 下载图片
                    viewHolder.order_total_number.setText(order
                            .getProductcount() + "份");
                    viewHolder.order_price.setText("￥" + order.getPrice());
                    // The product count fills the order_total_num string resource as its format
                    // argument.
                    viewHolder.tv_total_num.setText(String.format(getResources()
                            .getString(R.string.order_total_num),
                            order.getProductcount()));
                    viewHolder.tv_total.setText("￥" + order.getTotalprice()
                            + "");
                }

                // A reused row may still carry the finished background, so it is reset before the
                // state check below picks one.
                viewHolder.bt_evaluation
                        .setBackgroundResource(R.drawable.comment_bg);

                viewHolder.bt_evaluation.setVisibility(View.VISIBLE);
                viewHolder.payTv.setVisibility(View.GONE);
                // The three closed states, 4, -1 and -2, get fixed labels and the finished
                // background; any other state leaves the button as a rate button.
                if (order != null && order.getState() == 4) {// 已经评价
                    viewHolder.bt_evaluation.setText("已评价");
                    viewHolder.bt_evaluation
                            .setBackgroundResource(R.drawable.comment_finish_bg);
                } else if (order.getState() == -1) {// 已经退单
                    viewHolder.bt_evaluation.setText("已退单");
                    viewHolder.bt_evaluation
                            .setBackgroundResource(R.drawable.comment_finish_bg);
                } else if (order.getState() == -2) {
                    viewHolder.bt_evaluation.setText("已取消");
                    viewHolder.bt_evaluation
                            .setBackgroundResource(R.drawable.comment_finish_bg);
                }
                // 未进行评价
                else {
                    viewHolder.bt_evaluation.setText("评价");
                }
                // 行会复用，监听按本行重设：已退单、已取消的清掉，评价和已评价（查看评价）打开本行的订单
                if (order.getState() == -1 || order.getState() == -2) {
                    viewHolder.bt_evaluation.setOnClickListener(null);
                } else {
                    // 评价
                    viewHolder.bt_evaluation
                            .setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // current_position is saved, but the rating result reloads the
                                    // whole list instead of using it.
                                    current_position = position;
                                    Intent intent = new Intent(getActivity(),
                                            Order_CommentActivity.class);
                                    intent.putExtra("order", order);
                                    startActivityForResult(intent,
                                            WATER_COMMENT);
                                }
                            });
                }

                // Finished rows always read as completed, in grey, whatever their state.
                viewHolder.tv_order_state.setText("已完成");
                viewHolder.tv_order_state.setTextColor(Color.GRAY);
            } else if (order != null) {

                // Rows are reused: the click, long-press delete and rate button left by a finished
                // row go, so a tap reaches the list's onItemClick.
                convertView.setOnClickListener(null);
                convertView.setOnLongClickListener(null);
                convertView.setClickable(false);
                convertView.setLongClickable(false);
                // The rate button is hidden; the state check below sets payTv's visibility.
                viewHolder.bt_evaluation.setVisibility(View.GONE);
                viewHolder.goodsname.setText(order.getGoodsname());
                String path = ConfigManager.getInstance().getConfig()
                        .getWebHost()
                        + order.getThumbnail(); // 获取图片路径
                loadImg(path, viewHolder.thumbnail); // 下载图片
                viewHolder.order_total_number.setText(order
                        .getProductcount() + "份");
                viewHolder.order_price.setText("￥" + order.getPrice());
                viewHolder.tv_total_num.setText(String.format(getResources()
                        .getString(R.string.order_total_num),
                        order.getProductcount()));
                viewHolder.tv_total.setText("￥" + order.getTotalprice()
                        + "");
                // Default text and colour, overwritten below when state is 0.
                viewHolder.tv_order_state.setText("订单进行中");
                viewHolder.tv_order_state.setTextColor(Color.parseColor("#00B0FE"));
                // State 0 shows the refund-request text in orange and hides the pay button while
                // keeping its space in the row.
                if (order.getState() == 0) {
                    viewHolder.tv_order_state.setText("退单申请中");
                    viewHolder.tv_order_state.setTextColor(Color.parseColor("#FF8A00"));
                    viewHolder.payTv.setVisibility(View.INVISIBLE);
                } else if (order != null && order.getPaymentstatus() != null
                        && order.getPaymentstatus().equals("1")) {
                    // 假如paymentstatus字段为1隐藏按钮
                    viewHolder.payTv.setVisibility(View.INVISIBLE);
                } else {
                    // 订单进行中
                    viewHolder.tv_order_state.setText("订单进行中");
                    viewHolder.tv_order_state.setTextColor(Color.parseColor("#00B0FE"));
                    // 显示去付款按钮
                    viewHolder.payTv.setVisibility(View.VISIBLE);
                    viewHolder.payTv.setText("去付款");
                    viewHolder.payTv
                            .setBackgroundResource(R.drawable.comment_bg);
                    // 点击弹出付款界面
                    viewHolder.payTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // Orders whose issurportcashpayment is "1" go straight to the payment
                            // screen. The rest first ask the server through orderConfirm, which
                            // can refuse and remove the row.
                            if (order.getIssurportcashpayment() != null
                                    && order.getIssurportcashpayment().equals(
                                            "1")) {
                                // 支付
                                Intent intent = new Intent(getActivity(),
                                        WaterAliPayActivity.class);

                                intent.putExtra("orderid", order.getOuttradeno()
                                        + "");
                                intent.putExtra("price", order.getTotalprice()
                                        + "");
                                intent.putExtra("names", order.getGoodsname());
                                intent.putExtra("describe", order.getGoodsname());
                                intent.putExtra("fromorder", true);
                                intent.putExtra("isFromOrder", true);
                                startActivityForResult(intent, 21);
                            } else {
                                orderConfirm(order);
                            }
                        }
                    });
                }
            }

            return convertView;
        }
    }
}
