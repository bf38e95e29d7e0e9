/*
 * Lists the user's finished mall orders with paging, a thumbnail per row, a comment button,
 * tap-for-details and long-press delete. refresh resets page to 1 and replaces bussesList.
 * loadMore increments page and appends to it. delete removes a row by position once the server
 * confirms. All three share the page, params and bussesList fields, and MyAdapter reads bussesList
 * live. The adapter is attached only after refresh has assigned the list. When the comment screen
 * reports success, onActivityResult triggers a new refresh so the row shows its updated state.
 */
package com.zennolio.uestc.fragment.v2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.zennolio.uestc.activity.R;
import com.zennolio.uestc.activity.WaterOrderDetialActivity;
import com.zennolio.uestc.activity.Water_CommentActivity;
import com.zennolio.uestc.commons.ThreadHandler;
import com.zennolio.uestc.commons.ThreadHelper;
import com.zennolio.uestc.config.ConfigManager;
import com.zennolio.uestc.db.DBManager;
import com.zennolio.uestc.entity.BizWaterOder;
import com.zennolio.uestc.entity.New_User;
import com.zennolio.uestc.entity.Water_Page;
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
 * 已完成的商城订单列表
 **/
public class MallOrderFinishedFragment extends Fragment {
    private ZrcListView listView;
    private MyAdapter adapter;
    /**
     * Replaced wholesale by refresh, extended by loadMore and shrunk by delete. It stays null
     * until the first non-empty refresh reply.
     */
    private List<BizWaterOder> bussesList;
    /**
     * Rebuilt from scratch at the start of every request, so values from an earlier call never
     * leak into the next.
     */
    private List<NameValuePair> params;
    private DBManager dbManager;
    private New_User user;
    /**
     * Current page number: 1 after a refresh, then one higher before each load-more request.
     */
    private int page;
    /**
     * One loader is shared by all rows, and loadImg reapplies its cache settings on every call.
     */
    AsyncImageLoader loader;
    private ThreadHelper threadHelper = new ThreadHelper(new Handler());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing the container with false gives the root its parent layout params without
        // attaching it. The fragment framework does the attaching.
        View view = inflater.inflate(R.layout.weater_order_finished, container, false);
        dbManager = new DBManager(getActivity());
        user = dbManager.queryUser();
        loader = new AsyncImageLoader(getActivity().getApplicationContext());
        listView = (ZrcListView) view.findViewById(R.id.water_finished_lv);
        SimpleHeader head = new SimpleHeader(getActivity());
        head.setTextColor(App.title_orange);
        head.setCircleColor(App.title_orange);
        listView.setHeadable(head);
        SimpleFooter footer = new SimpleFooter(getActivity());
        footer.setCircleColor(App.title_orange);
        listView.setFootable(footer);
        listView.setItemAnimForTopIn(R.anim.topitem_in);
        listView.setItemAnimForBottomIn(R.anim.bottomitem_in);
        listView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                refresh();
            }
        });
        listView.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {

            @Override
            public void onStart() {
                loadMore();
            }
        });
        // Created but not set on the list yet, because getCount reads bussesList, which is still
        // null here. refresh attaches it once data has arrived.
        adapter = new MyAdapter();
        listView.refresh(); // 主动刷新
        return view;
    }

    /**
     * Sends page 1, limit 10, the user id and state "1", then decrypts the "data" field of the
     * reply. A "[]" reply means no orders: the adapter is detached so old rows vanish, and
     * load-more is stopped. Any other reply replaces bussesList, reattaches the adapter and
     * enables load-more.
     */
    private void refresh() {

        threadHelper.dataHander(new ThreadHandler() {

            @Override
            public Object run() {

                params = new ArrayList<NameValuePair>();
                // Reset inside run before the request is built, so the following loadMore asks for
                // page 2.
                page = 1;
                Water_Page new_page = new Water_Page();
                new_page.setLimit(10);
                new_page.setPage(page);
                // Concatenating with "" turns the numeric id into the string that setUserid takes.
                new_page.setUserid("" + user.getId());
                new_page.setState("1");
                Gson gson = new Gson();
                params.add(new BasicNameValuePair("json", gson.toJson(new_page)));
                Object object = null;
                try {
                    HttpUtil httputil = new HttpUtil();
                    object = httputil.excute(getActivity(), params, "water/selectMallOrderByUserId");
                } catch (Exception e) {
                    object = e;
                    Log.d("error", "" + object);
                }
                return object;
            }

            @Override
            public void result(Object result) {
                // Stays null if the reply is not a JSON object with a "data" string. That happens,
                // for example, when run returned an exception, whose text is not JSON.
                String decryptData = null;
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    decryptData = DESUtil.decrypt(jsonObject.getString("data"));
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // Checked after the parse attempt, so for an exception result only the stack trace
                // above is printed and the error text is shown.
                if (result instanceof java.lang.Exception) {
                    listView.setRefreshSuccess("加载异常");
                } else {
                    try {
                        // An exact string match, so an empty array with any whitespace inside
                        // takes the Gson branch instead.
                        if ("[]".equals(decryptData)) {
                            listView.setRefreshSuccess("无数据");
                            listView.stopLoadMore();
                            listView.setAdapter(null);// 不再显示上次的订单
                        } else {
                            Gson gson = new Gson();
                            bussesList = gson.fromJson(decryptData, new TypeToken<List<BizWaterOder>>() {
                            }.getType());
                            Log.e("data", "news===" + bussesList.toString());
                            // Set again on every successful refresh, because the empty branch may
                            // have detached it with null.
                            listView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            // Load-more is switched on only here, after bussesList has been
                            // assigned, so the append in loadMore has a list to add to.
                            listView.startLoadMore(); // 开启LoadingMore功能
                            listView.setRefreshSuccess("加载成功"); // 通知加载成功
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
     * Repeats the refresh query with the next page number and appends the rows. For example, after
     * a refresh page is 1, so the first loadMore asks for page 2, which holds orders 11–20 at a
     * limit of 10. A "[]" reply stops further load-more.
     */
    private void loadMore() {

        threadHelper.dataHander(new ThreadHandler() {

            @Override
            public Object run() {
                params = new ArrayList<NameValuePair>();
                page++;
                Water_Page new_page = new Water_Page();
                new_page.setLimit(10);
                new_page.setPage(page);
                new_page.setUserid("" + user.getId());
                new_page.setState("1");
                Gson gson = new Gson();
                params.add(new BasicNameValuePair("json", gson.toJson(new_page)));
                Object object = null;
                try {
                    HttpUtil httputil = new HttpUtil();
                    object = httputil.excute(getActivity(), params, "water/selectMallOrderByUserId");
                } catch (Exception e) {
                    object = e;
                    Log.d("error", "" + object);
                }
                return object;
            }

            @Override
            public void result(Object result) {
                String decryptData = null;
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    decryptData = DESUtil.decrypt(jsonObject.getString("data"));
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                if (result instanceof java.lang.Exception) {
                    listView.setRefreshSuccess("加载异常");
                    listView.stopLoadMore();
                } else {
                    try {
                        if ("[]".equals(decryptData)) {
                            listView.setRefreshSuccess("无数据");
                            listView.stopLoadMore();
                        } else {
                            Gson gson = new Gson();
                            List<BizWaterOder> moreOrders = gson.fromJson(decryptData,
                                    new TypeToken<List<BizWaterOder>>() {
                                    }.getType());
                            // Appends in place. Rows already shown keep their positions, and new
                            // rows follow them.
                            bussesList.addAll(moreOrders);
                        }
                        // Reached on both the empty path and the append path, so the footer always
                        // finishes its loading state before the adapter is notified.
                        listView.setLoadMoreSuccess();
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("error", "" + e);
                        listView.stopLoadMore();
                    }
                }
            }
        });
    }

    /**
     * Sends the id and outtradeno of the order at position. When the server confirms, it shows the
     * server's message and removes that same position locally. The position is captured when the
     * row's dialog was confirmed.
     */
    private void delete(final int position) {
        threadHelper.dataHander(new ThreadHandler() {

            @Override
            public Object run() {
                params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("id", "" + bussesList.get(position).getId()));
                params.add(new BasicNameValuePair("outtradeno", bussesList.get(position).getOuttradeno()));
                Object object = null;
                try {
                    HttpUtil httputil = new HttpUtil();
                    object = httputil.excute(getActivity(), params, "deleteOrderById");
                } catch (Exception e) {
                    object = e;
                    Log.d("error", "" + object);
                }
                return object;
            }

            @Override
            public void result(Object result) {
                String message = null;
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    // A message is set only when state equals "1". Any other state, or a reply
                    // that is not JSON, leaves it null, and the row stays.
                    if (jsonObject.getString("state").equals("1")) {
                        message = jsonObject.getString("msg");
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                if (result instanceof java.lang.Exception) {
                    listView.setRefreshSuccess("加载异常");
                } else if (message != null) {// 服务器删除成功才移除
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    bussesList.remove(position);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * The row's ImageView is tagged with the URL it currently wants. Suppose a recycled row moves
     * from order A to order B: A's bitmap then arrives with A's URL while the tag holds B's URL,
     * so it is ignored.
     */
    public void loadImg(String url, final ImageView image) {
        // 异步加载图片，并缓存到文件

        image.setImageDrawable(null);// 复用的行先清掉上一个订单的图片
        image.setTag(url);
        loader.setCache2File(true);
        // The cache directory comes from the activity's cache dir, so this must only be called
        // while the fragment is attached.
        loader.setCachedDir(MallOrderFinishedFragment.this.getActivity().getCacheDir().getAbsolutePath());
        loader.downloadImage(url, true, new AsyncImageLoader.ImageCallback() {

            @Override
            public void onImageLoaded(Bitmap bitmap, String imageUrl) {
                if (bitmap != null && imageUrl.equals(image.getTag()))// 行已换给别的订单时不显示
                    image.setImageBitmap(bitmap);
            }
        });
    }

    /**
     * Request code for the comment screen. It must match the one passed to startActivityForResult
     * in the row's comment listener.
     */
    private static final int WATER_COMMENT = 11;
    /**
     * Result code the comment screen returns when a comment was saved. Only this code triggers a
     * refresh.
     */
    private static final int WATER_COMMENT_OK = 15;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case WATER_COMMENT:
                if (resultCode == WATER_COMMENT_OK) {
                    listView.refresh();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Reads bussesList live instead of keeping a copy, and uses the position itself as the item
     * id. Any change to the list must be followed by notifyDataSetChanged.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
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
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // A new row inflates its layout and caches its views in a ViewHolder on the tag.
            // Recycled rows reuse those cached views.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.water_order_finish_item, null);

                viewHolder.goodsname = (TextView) convertView.findViewById(R.id.watertitl);// 桶装水名称
                viewHolder.totalprice = (TextView) convertView.findViewById(R.id.water_totl_price);// 总价
                viewHolder.goodsnumber = (TextView) convertView.findViewById(R.id.water_totl_number);// 数量
                viewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.imageView1);// 图片
                viewHolder.commentTv = (TextView) convertView.findViewById(R.id.commentTv);// 评价
                viewHolder.title_number = (TextView) convertView.findViewById(R.id.countnumber);// 共几份
                viewHolder.title_price = (TextView) convertView.findViewById(R.id.price);// 总价
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final BizWaterOder order = (BizWaterOder) getItem(position);
            if (order != null) {
                viewHolder.goodsname.setText(order.getGoodsName());
                viewHolder.totalprice.setText("￥ " + order.getGoodsPrice());
                // The image URL is the configured web host followed by the order's relative
                // thumbnail path.
                String path = ConfigManager.getInstance().getConfig().getWebHost() + order.getThumbnail();
                loadImg(path, viewHolder.thumbnail);
                viewHolder.goodsnumber.setText(order.getGoodsnumber() + "桶");
                viewHolder.title_number.setText("共" + order.getGoodsnumber() + "份");
                viewHolder.title_price.setText("￥ " + order.getTotalprice());
            }

            viewHolder.commentTv.setOnClickListener(null);// 复用的行不能留着上一个订单的评价监听
            // State 4 shows "commented", -1 shows "order returned" and -2 shows "cancelled", all
            // with the finished background and no click listener. Every other state gets the
            // active comment button.
            if (order.getState() == 4) {
                viewHolder.commentTv.setText("已评价");
                viewHolder.commentTv.setBackgroundResource(R.drawable.comment_finish_bg);
            } else if (order.getState() == -1) {
                viewHolder.commentTv.setText("已退单");
                viewHolder.commentTv.setBackgroundResource(R.drawable.comment_finish_bg);
            } else if (order.getState() == -2) {
                viewHolder.commentTv.setText("已取消");
                viewHolder.commentTv.setBackgroundResource(R.drawable.comment_finish_bg);
            } else {
                viewHolder.commentTv.setText("评价");
                viewHolder.commentTv.setBackgroundResource(R.drawable.comment_bg);

                viewHolder.commentTv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(getActivity(), Water_CommentActivity.class);
                        // Passing the order object as an extra requires BizWaterOder to be
                        // Serializable or Parcelable, since those are the putExtra overloads that
                        // accept an object.
                        intent.putExtra("BizWaterOder", order);
                        startActivityForResult(intent, WATER_COMMENT);
                    }
                });
            }

            // Listeners are set again on every bind, so the position and order they capture always
            // match the row's current order.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(getActivity(), WaterOrderDetialActivity.class);
                    intent.putExtra("order", bussesList.get(position));
                    intent.putExtra("finish", true);
                    // Request code 400 has no case in onActivityResult and falls to default, so
                    // returning from the details screen does not refresh the list.
                    startActivityForResult(intent, 400);
                }
            });

            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View arg0) {
                    // The dialog cannot be cancelled, so only its two buttons close it. Returning
                    // true consumes the long press, so the row's click listener does not also
                    // fire.
                    new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT).setMessage("确认删除此订单？")
                            .setPositiveButton("确认", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    delete(position);
                                }
                            }).setNeutralButton("取消", new AlertDialog.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    arg0.dismiss();
                                }
                            }).setCancelable(false).show();

                    return true;
                }
            });
            return convertView;
        }

        /**
         * Holds the row's child views so they are found once, when the row is inflated, and not on
         * every bind.
         */
        class ViewHolder {
            ImageView thumbnail;
            TextView goodsname;
            TextView commentTv;
            TextView totalprice;
            TextView goodsnumber;
            TextView title_number;
            TextView title_price;
        }
    }
}
