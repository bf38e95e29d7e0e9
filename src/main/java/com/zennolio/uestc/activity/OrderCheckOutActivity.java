/*
 * Shows the checkout screen for the shared cart held in App, collects a payment mode, a time slot
 * and, for delivery orders, a default address, then submits the order and opens the payment
 * screen. initView wires the views and reads the user from the local database. onCreate then loads
 * the default address (local database first, then the server), asks about the first-order coupon
 * and enables quick pay only when every cart item allows it. Each server call goes through
 * threadHelper: a ThreadHandler's run sends the request, and its return value, or the caught
 * exception, is handed to result, which updates the views. The cart list and the totals App.price
 * and App.order_sum are shared state that submitOrder edits directly, while the submit button and
 * the time row are disabled during a request or picker and turned back on when it fails or closes.
 */
package com.zennolio.uestc.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennolio.uestc.commons.LoadingDialog;
import com.zennolio.uestc.commons.ThreadHandler;
import com.zennolio.uestc.commons.ThreadHelper;
import com.zennolio.uestc.config.ConfigManager;
import com.zennolio.uestc.db.DBManager;
import com.zennolio.uestc.entity.BizGoods;
import com.zennolio.uestc.entity.BizSendAddress;
import com.zennolio.uestc.entity.BizTimeId;
import com.zennolio.uestc.entity.New_User;
import com.zennolio.uestc.entity.Order_Submit;
import com.zennolio.uestc.entity.Order_Submit_List;
import com.zennolio.uestc.entity.TempId;
import com.zennolio.uestc.util.AliPayUtil;
import com.zennolio.uestc.util.AsyncImageLoader;
import com.zennolio.uestc.util.DESUtil;
import com.zennolio.uestc.util.HttpUtil;
import com.zennolio.uestc.util.ListViewHeightUtils;
import com.zennolio.uestc.util.LogUtits;
import com.zennolio.uestc.util.PayResult;
import com.zennolio.uestc.widget.AllListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * One onClick handles the submit button, back arrow, address row, add-address prompt, time-details
 * link and time row by switching on the clicked view's id.
 */
public class OrderCheckOutActivity extends Activity implements View.OnClickListener {
    /**
     * Assigned in initView to the same list object as App.shoppingCarMsg, so removals made here
     * and the clear() in submitOrder change what the adapter shows.
     */
    private List<BizGoods> shoppingCarMsg;
    private Button order_submit;
    private TextView tv_title;
    private ImageView iv_back;
    private AllListView checkout_ListView;
    private MyAdapter myAdapter;
    private TextView tv_order_address, tv_order_name, tv_order_phone, tv_ordertime, count_price;
    private RelativeLayout rl_order_address, layout_order_checkout;
    private LinearLayout order_time;
    /**
     * Read once in initView; its id goes with the coupon, address and order requests and keys the
     * local address query.
     */
    private New_User user;
    private DBManager dbManager;
    private TextView tv_default, tv_time_details;
    private TextView time_desc_txt, peisong_fangshi_txt;
    private LinearLayout coupon_layout;
    private AlertDialog.Builder coupon_dialog;
    private TextView tv_coupon_title, tv_coupon_details;
    private ImageView iv_coupon_img;
    private static final String TAG = "OrderCheckOutActivity";
    private List<BizSendAddress> addressList;
    /**
     * Set only from the server's address answer; the submit checks and submitOrder read the
     * address through getDefaultAddress, which queries the local database instead.
     */
    private BizSendAddress defaultbizAddress;

    /**
     * A second DBManager beside dbManager: dbManager only reads the user in initView, while mgr
     * serves the address queries and saves the address fetched from the server.
     */
    private DBManager mgr;
    /**
     * new Handler() binds to the thread that builds the activity, which is the one whose views the
     * result callbacks touch.
     */
    private ThreadHelper threadHelper = new ThreadHelper(new Handler());

    /**
     * These serve as result codes: the back paths set ORDER_DETAIL_REQUEST and onActivityResult
     * switches on resultCode. CHOOSE_DEFAULT_ADDRESS is also the request code when the address
     * screen is started.
     */
    private static final int ORDER_DETAIL_REQUEST = 10, CHOOSE_DEFAULT_ADDRESS = 11, ORDERS_LIST_REQUEST = 13;
    /**
     * Holds the decrypted explanation text from the last time-details request; it is shown in the
     * dialog from the callback.
     */
    private String order_time_details = "";
    private AsyncImageLoader loader;

    private RadioButton rb_pay_normal, rb_pay_quick;
    private RadioGroup group;
    /**
     * Set only by the radio group listener. It decides which explanation endpoint
     * getOrderTimeDetails calls and whether submitOrder uses the cash-payment endpoint.
     */
    private boolean isPayQuick = false;
    private int type = 1; //1 外卖  2 自提
    private ScrollView sv;
    private String merchantIds = ""; //自提订单的商家id

    private int year, monthOfYear, dayOfMonth, hourOfDay, minute;
    protected String time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题栏
        setContentView(R.layout.order_pay_list);

        // The config must be loaded before play reads getConfig().getHttpUrl() to build the
        // payment callback address.
        ConfigManager.getInstance().loader(getAssets());
        loader = new AsyncImageLoader(getApplicationContext());
        // A missing extra gives 1, the delivery flow; any other value takes the pickup branches
        // throughout.
        type = getIntent().getIntExtra("extra_restaurant", 1);
        merchantIds = getIntent().getStringExtra("extra_merchantids");
        // initView must run first: it reads type to set the labels, fills user and creates the
        // views and adapter used on the next lines.
        initView();
        checkout_ListView.setAdapter(myAdapter);
        ListViewHeightUtils.setListViewHeight(checkout_ListView);
        sv.smoothScrollBy(0, 0);

        // Both calls read user.getId(), so they depend on initView having queried the user.
        setDefaultAddress();
        firstOrderCoupons();

        // This runs after initView, because changePayStatus needs rb_pay_quick to exist.
        canQuickPay(shoppingCarMsg);

    }

    private void initView() {
        sv = (ScrollView) findViewById(R.id.scrolls);
        peisong_fangshi_txt = (TextView) findViewById(R.id.peisong_fangshi_txt);
        //实例化数据库
        mgr = new DBManager(this);
        dbManager = new DBManager(this);
        // 查询数据库中的用户信息
        user = dbManager.queryUser();
        order_submit = (Button) findViewById(R.id.bt_order_submit);
        order_submit.setText("结算");
        order_submit.setOnClickListener(this);

        rl_order_address = (RelativeLayout) findViewById(R.id.rl_order_address);
        rl_order_address.setOnClickListener(this);
        time_desc_txt = (TextView) findViewById(R.id.time_desc_txt);
        tv_default = (TextView) findViewById(R.id.tv_default_);
        tv_default.setOnClickListener(this);
        tv_time_details = (TextView) findViewById(R.id.tv_time_details);
        tv_time_details.setOnClickListener(this);

        // Delivery shows the address row and the time-details link; pickup hides both, so only the
        // time has to be chosen before submitting.
        if (type == 1) {
            time_desc_txt.setText("配送时间");
            rl_order_address.setVisibility(View.VISIBLE);
            peisong_fangshi_txt.setText("嘀咚配送");
            tv_time_details.setVisibility(View.VISIBLE);
        } else {
            time_desc_txt.setText("提取时间");
            rl_order_address.setVisibility(View.GONE);
            peisong_fangshi_txt.setText("自提");
            tv_time_details.setVisibility(View.GONE);
        }


        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("在线支付");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        checkout_ListView = (AllListView) findViewById(R.id.checkOut_listView);
        // The adapter is created right after this assignment so getCount reads the shared cart
        // from its first layout.
        shoppingCarMsg = App.shoppingCarMsg;
        myAdapter = new MyAdapter();
        layout_order_checkout = (RelativeLayout) findViewById(R.id.layout_order_checkout);
        count_price = (TextView) findViewById(R.id.tv_order_total);
        // compareTo ignores scale, so a total of 0.00 also counts as zero and leaves the label at
        // its layout default.
        if (App.price.compareTo(new BigDecimal(0)) != 0) {
            count_price.setText("￥" + App.price);
        }
        tv_order_address = (TextView) findViewById(R.id.tv_order_address);
        tv_order_name = (TextView) findViewById(R.id.tv_order_name);
        tv_order_phone = (TextView) findViewById(R.id.tv_order_phone);
        order_time = (LinearLayout) findViewById(R.id.ll_ordertime);
        order_time.setOnClickListener(this);
        tv_ordertime = (TextView) findViewById(R.id.tv_ordertime);

        // Inflated once here and attached to a builder that firstOrderCoupons shows only when the
        // server reports state 1.
        coupon_layout = (LinearLayout) getLayoutInflater().inflate(R.layout.coupon_dialog_layout, null);
        tv_coupon_title = (TextView) coupon_layout.findViewById(R.id.tv_coupon_title);
        tv_coupon_details = (TextView) coupon_layout.findViewById(R.id.tv_coupon_details);
        iv_coupon_img = (ImageView) coupon_layout.findViewById(R.id.iv_coupon_img);
        iv_coupon_img.setVisibility(View.GONE);
        tv_coupon_title.setText("首单完成立送6元优惠券");
        tv_coupon_details.setText("您可以在\"我的-我的优惠券\"中查看");
        coupon_dialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setView(coupon_layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false);

        group = (RadioGroup) findViewById(R.id.rg_paymode);
        rb_pay_normal = (RadioButton) findViewById(R.id.rb_pay_normal);
        rb_pay_quick = (RadioButton) findViewById(R.id.rb_pay_quick);
        // Either selection resets the time label to the "选择" placeholder, so a time picked under
        // the other mode must be chosen again before submit passes its check.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup arg0, int checkId) { //获取RadioGroup的id、判定当选中的是第一个RadioButton组件时
                if (checkId == rb_pay_normal.getId()) {
                    isPayQuick = false;
                    tv_time_details.setText("【配送时间说明】");
                    tv_ordertime.setText("选择");
                }
                if (checkId == rb_pay_quick.getId()) {
                    //判断当选中第二个单选框时
                    isPayQuick = true;
                    tv_time_details.setText("【闪购说明】");
                    tv_ordertime.setText("选择");
                }
            }
        });

    }

    /**
     * Only rb_pay_quick (quick pay) is ever toggled. The normal pay button always stays selectable.
     */
    private void changePayStatus(boolean enabled) {
        rb_pay_quick.setClickable(enabled);
        rb_pay_quick.setTextColor(enabled ? Color.BLACK : Color.GRAY);
    }

    /**
     * Quick pay is allowed only when every item's issurportcashpayment is exactly "1". With items
     * "1" and "0" the loop stops at the second and disables quick pay. An empty cart skips the
     * loop and enables it.
     */
    private void canQuickPay(List<BizGoods> shoppingCarMsg) {
        for (int i = 0; i < shoppingCarMsg.size(); i++) {
            if (shoppingCarMsg.get(i).getIssurportcashpayment() == null || !shoppingCarMsg.get(i).getIssurportcashpayment().equals("1")) {
                changePayStatus(false);
                return;
            }
        }
        changePayStatus(true);
    }

    //获取订单配送到达时间说明
    private String getOrderTimeDetails(final AlertDialog.Builder dialog) {
        // The endpoint depends on isPayQuick at the moment run executes. The builder passed in is
        // filled and shown from result; the caller ignores the returned string.
        threadHelper.dataHander(new ThreadHandler() {
            @Override
            public Object run() {
                Object object = null;
                try {
                    if (isPayQuick) {
                        object = new HttpUtil().excute(OrderCheckOutActivity.this.getApplicationContext(), null, "index/getCashPaymentInfo");
                    } else {
                        object = new HttpUtil().excute(OrderCheckOutActivity.this.getApplicationContext(), null, "index/getSendOrderTimeInfo");
                    }
                } catch (Exception e) {
                    object = e;
                    Log.e("liupan", "eeeee====" + object);
                    e.printStackTrace();
                }
                return object;
            }

            @Override
            public void result(Object result) {
                try {
                    // When the request failed, result is an exception whose text is not JSON, so
                    // the parse throws and no dialog appears.
                    JSONObject jb = new JSONObject(result.toString());
                    order_time_details = DESUtil.decrypt(jb.getString("data"));
                    dialog.setMessage(order_time_details);
                    dialog.show();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
        return order_time_details;
    }

    //首单返利
    private void firstOrderCoupons() {
        // Asks the server whether this user's first order earns a coupon; only the dialog built in
        // initView reacts to the answer.
        threadHelper.dataHander(new ThreadHandler() {
            @Override
            public Object run() {
                Object object = null;
                try {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("userId", "" + user.getId()));
                    object = new HttpUtil().excute(OrderCheckOutActivity.this.getApplicationContext(), params, "firstPaySendCouponByUserId");
                } catch (Exception e) {
                    object = e;
                    Log.e("liupan", "eeeee====" + object);
                    e.printStackTrace();
                }
                return object;
            }

            @Override
            public void result(Object result) {
                try {
                    JSONObject jb = new JSONObject(result.toString());
                    // Any state other than 1, a missing key or a failed request leaves the screen
                    // unchanged.
                    if (jb.getInt("state") == 1) {
                        coupon_dialog.show();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
    }


    private void setDefaultAddress() {
        // Prefers the locally stored default address and only contacts the server when none is
        // stored.
        BizSendAddress bizSendAddress = getDefaultAddress();
        if (bizSendAddress != null) {
            tv_order_name.setText(String.format(getResources().getString(R.string.order_recipients), bizSendAddress.getContacter()));
            tv_order_phone.setText(String.format(getResources().getString(R.string.order_phone), bizSendAddress.getContactphone()));
            // The address line joins school area, area, building, floor and street text with no
            // separators between them.
            tv_order_address.setText(String.format(getResources().getString(R.string.order_address), bizSendAddress.getSchoolareaName() + bizSendAddress.getAreaname() + bizSendAddress.getBuildname() + bizSendAddress.getFloorid() + bizSendAddress.getAddress()));
            tv_order_name.setVisibility(View.VISIBLE);
            tv_order_phone.setVisibility(View.VISIBLE);
            tv_order_address.setVisibility(View.VISIBLE);
            tv_default.setVisibility(View.INVISIBLE);
        } else {
            getDefaultAddressFromRemote();
        }
    }

    private BizSendAddress getDefaultAddress() {
        // The user id is turned into a long through its string form. The first stored address
        // whose flag equals 1 is returned; an empty list or no flagged entry gives null.
        addressList = mgr.query(Long.parseLong(user.getId() + ""));
        BizSendAddress bizSendAddress;
        for (int i = 0; i < addressList.size(); i++) {
            bizSendAddress = addressList.get(i);
            if (bizSendAddress.getDefaultaddress() == 1) {
                return bizSendAddress;
            }
        }
        return null;
    }

    private void getDefaultAddressFromRemote() {
        // The loading dialog cannot be cancelled and is dismissed first thing in result, whether
        // the request succeeded or not.
        final Dialog dialog = LoadingDialog.makeDialog(this);
        dialog.setCancelable(false);
        LoadingDialog.showDialog(this, dialog, "正在获取取...");
        threadHelper.dataHander(new ThreadHandler() {
            @Override
            public Object run() {
                Object object = null;
                try {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("userId", "" + user.getId()));
                    params.add(new BasicNameValuePair("state", "1"));
                    object = new HttpUtil().excute(OrderCheckOutActivity.this.getApplicationContext(), params, "selectSendAddressByUser");
                } catch (Exception e) {
                    object = e;
                    Log.e("liupan", "eeeee====" + object);
                    e.printStackTrace();
                }
                return object;
            }

            @Override
            public void result(Object result) {
                dialog.dismiss();
                String data = null;
                try {
                    JSONObject jb = new JSONObject(result.toString());
                    // data stays null if the answer is not JSON or has no data key, as happens
                    // when result is an exception.
                    data = jb.getString("data");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // A failed request changes nothing on screen: the address views keep their layout
                // state.
                if (!(result instanceof Exception)) {
                    try {
                        // The literal string "null" marks a user with no address; the prompt to
                        // add one is shown instead of the name, phone and address.
                        if ("null".equals(data)) {
                            tv_order_name.setVisibility(View.INVISIBLE);
                            tv_order_phone.setVisibility(View.INVISIBLE);
                            tv_order_address.setVisibility(View.INVISIBLE);
                            tv_default.setVisibility(View.VISIBLE);
                        } else {
                            Gson gson = new Gson();
                            addressList = gson.fromJson(DESUtil.decrypt(data), new TypeToken<List<BizSendAddress>>() {
                            }.getType());

                            if (addressList != null && addressList.size() > 0) {
                                // The first address in the decrypted list is taken as the default,
                                // displayed and then stored through mgr.
                                defaultbizAddress = addressList.get(0);
                                tv_order_name.setVisibility(View.VISIBLE);
                                tv_order_phone.setVisibility(View.VISIBLE);
                                tv_order_address.setVisibility(View.VISIBLE);
                                tv_default.setVisibility(View.INVISIBLE);
                                tv_order_name.setText(String.format(getResources().getString(R.string.order_recipients), defaultbizAddress.getContacter()));
                                tv_order_phone.setText(String.format(getResources().getString(R.string.order_phone), defaultbizAddress.getContactphone()));
                                tv_order_address.setText(String.format(getResources().getString(R.string.order_address), defaultbizAddress.getSchoolareaName() + defaultbizAddress.getAreaname() + defaultbizAddress.getBuildname() + defaultbizAddress.getFloorid() + defaultbizAddress.getAddress()));
                                // 保存数据库
                                mgr.addOrderAddress(defaultbizAddress);
                            } else {
                                tv_order_name.setVisibility(View.INVISIBLE);
                                tv_order_phone.setVisibility(View.INVISIBLE);
                                tv_order_address.setVisibility(View.INVISIBLE);
                                tv_default.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("liupan", "error===" + e);
                    }
                }
            }
        });
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_order_submit:
                // Disabled before validating so repeated taps cannot send two orders; each failed
                // check below turns it back on.
                order_submit.setClickable(false);

                if (type == 1) {
                    // The label still holding the placeholder means no time was picked since the
                    // last payment-mode change.
                    if (tv_ordertime.getText().toString().equals("选择")) {
                        Toast.makeText(this, "请选择配送时间", Toast.LENGTH_SHORT).show();
                        order_submit.setClickable(true);
                    } else if (getDefaultAddress() == null) {
                        Toast.makeText(this, "请添加默认地址", Toast.LENGTH_SHORT).show();
                        order_submit.setClickable(true);
                    } else {
                        submitOrder();
                    }
                } else {
                    if (tv_ordertime.getText().toString().equals("选择")) {
                        Toast.makeText(this, "请选择取餐时间", Toast.LENGTH_SHORT).show();
                        order_submit.setClickable(true);
                    } else {
                        submitOrder();
                    }
                }
                break;

            case R.id.iv_back:
                Intent intent2 = new Intent();
                // Sets a result code rather than a request code so the calling screen can tell the
                // user came back from checkout; the back key path does the same.
                OrderCheckOutActivity.this.setResult(ORDER_DETAIL_REQUEST, intent2);
                finish();

                break;

            case R.id.rl_order_address:
                Intent intent = new Intent(this, OrderAddressListActivity.class);
                startActivityForResult(intent, CHOOSE_DEFAULT_ADDRESS);
                break;

            case R.id.tv_default_:
                Intent in = new Intent(this, OrderAddressListActivity.class);
                startActivityForResult(in, CHOOSE_DEFAULT_ADDRESS);
                break;
            case R.id.tv_time_details:
                // The explanation text depends on the chosen mode, so nothing is requested until a
                // radio button is checked.
                if (group.getCheckedRadioButtonId() == -1) {
                    Toast.makeText(this, "请先选择购买方式", Toast.LENGTH_SHORT).show();
                } else {
                    final AlertDialog.Builder dialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                            .setPositiveButton("好的", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setCancelable(false);
                    // The dialog is shown later from the request callback, so nothing follows this
                    // call.
                    getOrderTimeDetails(dialog);
                }
                break;
            case R.id.ll_ordertime:
                if (group.getCheckedRadioButtonId() == -1) {
                    Toast.makeText(this, "请先选择购买方式", Toast.LENGTH_SHORT).show();
                } else if (group.getCheckedRadioButtonId() == rb_pay_normal.getId()) {
                    // The row is disabled while a picker is open so repeated taps cannot stack
                    // dialogs. Each dialog's dismiss listener, or a failed request, turns it back on.
                    order_time.setClickable(false);
                    if (type == 1) {
                        getSendTimeLists();
                    } else {
                        getReserveListTime();
                    }
                } else if (group.getCheckedRadioButtonId() == rb_pay_quick.getId()) {
                    order_time.setClickable(false);
                    // Quick pay offers a single on-site pickup choice instead of asking the server
                    // for time slots.
                    final CharSequence[] items = new String[]{"现场取货"};
                    final AlertDialog alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("请选择配送时间").setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            tv_ordertime.setText(items[item]);
                        }
                    }).create();
                    alertDialog.show();
                    // The listener is added after show but still fires on any later dismissal,
                    // whether by picking an item or by back, and turns the row back on.
                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            order_time.setClickable(true);
                        }
                    });
                    WindowManager wm = this.getWindowManager();
                    int width = wm.getDefaultDisplay().getWidth();
                    int height = wm.getDefaultDisplay().getHeight();
                    WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
                    // The dialog is sized from the display, e.g. 1080 × 1920 gives 756 × 1152
                    // pixels; the attributes are set after show so the window exists.
                    params.width = (int) (width * 0.7);
                    params.height = (int) (height * 0.6);
                    alertDialog.getWindow().setAttributes(params);
                }

                break;
        }

    }

    private void getSendTimeLists() {
        final Dialog dialog = LoadingDialog.makeDialog(this);
        dialog.setCancelable(false);
        LoadingDialog.showDialog(this, dialog, "正在获取数据......");
        threadHelper.dataHander(new ThreadHandler() {
            @Override
            public Object run() {
                Object object = null;
                try {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    Gson gson = new Gson();
                    List<TempId> timeIds = new ArrayList<TempId>();
                    BizTimeId bizTimeId = new BizTimeId();
                    // Every cart item's id is wrapped in a TempId so the server can pick times
                    // that suit all goods in the order.
                    for (int i = 0; i < App.shoppingCarMsg.size(); i++) {
                        BizGoods bizGoods = App.shoppingCarMsg.get(i);
                        TempId order = new TempId();
                        order.setId(bizGoods.getId().intValue());
                        timeIds.add(order);
                    }
                    bizTimeId.setIds(timeIds);
                    params.add(new BasicNameValuePair("json", gson.toJson(bizTimeId)));
                    object = new HttpUtil().excute(OrderCheckOutActivity.this.getApplicationContext(), params, "querySendOrderTimeList");
                } catch (Exception e) {
                    object = e;
                    e.printStackTrace();
                }
                return object;
            }

            @Override
            public void result(Object result) {
                dialog.dismiss();
                LogUtits.e(TAG, "result:" + result);
                try {
                    JSONObject jb = new JSONObject(result.toString());
                    // The data field is decrypted and parsed as a JSON array of time labels; those
                    // labels become the picker items.
                    String decryptData = DESUtil.decrypt(jb.getString("data"));
                    LogUtits.e(TAG, "decryptData result:" + decryptData);
                    Gson gson = new Gson();
                    final String[] moreList = gson.fromJson(decryptData,
                            new TypeToken<String[]>() {
                            }.getType());
                    // An empty list shows a toast and re-enables the row at once, since no dismiss
                    // listener is ever attached.
                    if (moreList.length > 0) {
                        String title;
                        if (type == 1) {
                            title = "请选择配送时间";
                        } else {
                            title = "请选择提取时间";
                        }
                        final AlertDialog alertDialog = new AlertDialog.Builder(OrderCheckOutActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle(title)
                                .setItems(moreList, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int item) {
                                        tv_ordertime.setText(moreList[item]);
                                    }
                                })
                                .create();
                        alertDialog.show();
                        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                order_time.setClickable(true);
                            }
                        });
                        WindowManager wm = OrderCheckOutActivity.this.getWindowManager();
                        int width = wm.getDefaultDisplay().getWidth();
                        int height = wm.getDefaultDisplay().getHeight();
                        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
                        params.width = (int) (width * 0.7);
                        params.height = (int) (height * 0.6);
                        alertDialog.getWindow().setAttributes(params);
                    } else {
                        Toast.makeText(OrderCheckOutActivity.this, "没有配送时间", Toast.LENGTH_SHORT).show();
                        order_time.setClickable(true);
                    }
                } catch (Exception e) {
                    // Any failure, including a failed request or an unparseable answer, lands here
                    // and turns the row back on so the user can retry.
                    Log.e("error", "" + e);
                    order_time.setClickable(true);
                }
            }
        });
    }

    private void getReserveListTime() {
        final Dialog dialog = LoadingDialog.makeDialog(this);
        dialog.setCancelable(false);
        LoadingDialog.showDialog(this, dialog, "正在获取数据......");
        threadHelper.dataHander(new ThreadHandler() {
            @Override
            public Object run() {
                Object object = null;
                try {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    // The merchant ids from the launching intent pick the pickup times; a missing
                    // extra leaves this value null.
                    params.add(new BasicNameValuePair("merchantId", merchantIds));
                    object = new HttpUtil().excute(OrderCheckOutActivity.this.getApplicationContext(), params, "queryReserveListTime");
                } catch (Exception e) {
                    object = e;
                    e.printStackTrace();
                }
                return object;
            }

            @Override
            public void result(Object result) {
                dialog.dismiss();
                try {
                    JSONObject jb = new JSONObject(result.toString());
                    String decryptData = DESUtil.decrypt(jb.getString("data"));
                    LogUtits.e(TAG, "queryReserveListTime:" + decryptData);
                    Gson gson = new Gson();
                    final String[] moreList = gson.fromJson(decryptData,
                            new TypeToken<String[]>() {
                            }.getType());
                    if (moreList.length > 0) {
                        String title = "请选择提取时间";
                        final AlertDialog alertDialog = new AlertDialog.Builder(OrderCheckOutActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle(title)
                                .setItems(moreList, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int item) {
                                        tv_ordertime.setText(moreList[item]);
                                    }
                                })
                                .create();
                        alertDialog.show();
                        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                order_time.setClickable(true);
                            }
                        });
                        WindowManager wm = OrderCheckOutActivity.this.getWindowManager();
                        int width = wm.getDefaultDisplay().getWidth();
                        int height = wm.getDefaultDisplay().getHeight();
                        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
                        params.width = (int) (width * 0.7);
                        params.height = (int) (height * 0.6);
                        alertDialog.getWindow().setAttributes(params);
                    } else {
                        Toast.makeText(OrderCheckOutActivity.this, "没有配送时间", Toast.LENGTH_SHORT).show();
                        order_time.setClickable(true);
                    }
                } catch (Exception e) {
                    Log.e("error", "" + e);
                    order_time.setClickable(true);
                }
            }
        });
    }

    /**
     * 支付宝支付业务
     */
    private String names;
    private String describe;
    private String orderid;
    private String price;

    public void play() {
        // The payment notice address is the configured URL pattern with its "{method}" placeholder
        // replaced by the order-state method name.
        String url = ConfigManager.getInstance().getConfig().getHttpUrl().replace("{method}",
                "water/updateMallOrderState");
        final AliPayUtil payUtil = new AliPayUtil(names, describe, "0.01", url, orderid);
        threadHelper.dataHander(new ThreadHandler() {
            @Override
            public Object run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(OrderCheckOutActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payUtil.getPayInfo());
                return result;
            }

            @Override
            public void result(Object result) {
                PayResult payResult = new PayResult((String) result);
                payResult.getResult();

                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为“9000”则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    Toast.makeText(OrderCheckOutActivity.this, "支付成功", Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent(OrderCheckOutActivity.this,
                            com.zennolio.uestc.activity.v2.WeaterOrderActivity.class);
                    // On success the screen finishes and WeaterOrderActivity opens; submit stays
                    // disabled because the screen is closing.
                    finish();
                    startActivity(intent);

                } else {
                    // "8000"代表支付结果确认中
                    if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(OrderCheckOutActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                    }
                    // 支付失败
                    else {
                        Toast.makeText(OrderCheckOutActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    // Both the pending and the failed outcome leave the user on this screen with
                    // submit turned back on.
                    order_submit.setClickable(true);
                }
            }
        });
    }


    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        switch (keycode) {
            case KeyEvent.KEYCODE_BACK:
                // Only the first key-down event is handled; repeats from a held key go to the
                // default handling.
                if (event.getRepeatCount() == 0) {
                    Intent intent2 = new Intent();
                    OrderCheckOutActivity.this.setResult(ORDER_DETAIL_REQUEST, intent2);
                    finish();
                    return true;
                }
        }
        return super.onKeyDown(keycode, event);
    }

    private void setSubmitVis() {
        // A cart count at or below zero disables submit and shows the greyed background; otherwise
        // submit is enabled with the normal background.
        if (App.order_sum <= 0) {
            order_submit.setClickable(false);
            order_submit.setBackgroundResource(R.drawable.new_order_submit_un);
        } else {
            order_submit.setClickable(true);
            order_submit.setBackgroundResource(R.drawable.new_order_submit);
        }
    }

    /**
     * 加载图片
     *
     * @param url   图片url
     * @param image view控件
     */
    public void loadImg(String url, final ImageView image) {
        // Images are cached as files under the app cache directory; a null bitmap leaves the
        // view's current image untouched.
        loader.setCache2File(true);//缓存图片到文件
        loader.setCachedDir(this.getCacheDir().getAbsolutePath());
        loader.downloadImage(url, true, new AsyncImageLoader.ImageCallback() {
            @Override
            public void onImageLoaded(Bitmap imageDrawable, String imageUrl) {
                if (imageDrawable != null) {
                    image.setImageBitmap(imageDrawable);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The switch is on the result code, not the request code. ORDER_DETAIL_REQUEST refreshes
        // the total and list, and CHOOSE_DEFAULT_ADDRESS reloads the default address after the
        // address list screen returns.
        switch (resultCode) {
            case ORDER_DETAIL_REQUEST:
                count_price = (TextView) findViewById(R.id.tv_order_total);
                // BigDecimal's string keeps its scale, so a total of 12.50 shows as "￥12.50".
                count_price.setText("￥" + App.price);
                myAdapter.notifyDataSetChanged();
                break;
            case CHOOSE_DEFAULT_ADDRESS: //修改了默认地址
                setDefaultAddress();
                break;
            default:
                break;
        }
    }

    @SuppressLint("NewApi")
    public void submitOrder() {
        // The loading dialog is dismissed at the start of result, so it closes on success and
        // failure alike.
        final Dialog loadDialog = LoadingDialog.makeDialog(this);

        LoadingDialog.showDialog(this, loadDialog, "正在提交订单...");
        threadHelper.dataHander(new ThreadHandler() {

            @Override
            public Object run() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                Gson gson = new Gson();
                Order_Submit_List order_list = new Order_Submit_List();
                List<Order_Submit> details = new ArrayList<Order_Submit>();
                // Each cart line becomes one detail whose total is unit price times count, e.g.
                // 3.50 × 2 gives 7.00.
                for (int i = 0; i < App.shoppingCarMsg.size(); i++) {
                    BizGoods bizGoods = App.shoppingCarMsg.get(i);
                    Order_Submit order = new Order_Submit();
                    order.setOldprice(bizGoods.getPrice());
                    order.setProductcount(bizGoods.getGoodsnum());
                    order.setProductid(bizGoods.getId().intValue());
                    order.setTotalprice(bizGoods.getPrice().multiply(new BigDecimal(bizGoods.getGoodsnum())));
                    details.add(order);
                }
                order_list.setDetails(details);
                BizSendAddress bizSendAddress = getDefaultAddress();
                // Pickup orders may have no stored default address, in which case the address,
                // address id and phone are left unset.
                if (bizSendAddress != null) {
                    order_list.setAddress(bizSendAddress.getSchoolareaName() + bizSendAddress.getAreaname() + bizSendAddress.getBuildname() + bizSendAddress.getFloorid() + bizSendAddress.getAddress());
                    order_list.setAddressId(bizSendAddress.getId().intValue());
                    order_list.setTelephone(bizSendAddress.getContactphone());
                }
                order_list.setUserId(user.getId());

                // Delivery sends the picked slot as specifiedtime under the sendOrderList key;
                // pickup sends it as reserveTime under reserveOrderList.
                if (type == 1) {
                    order_list.setSpecifiedtime(tv_ordertime.getText().toString());
                } else {
                    order_list.setReserveTime((tv_ordertime.getText().toString()));
                }
                LogUtits.e(TAG, "addSendOrderCashPaymentList params:" + gson.toJson(order_list));

                if (type == 1) {
                    params.add(new BasicNameValuePair("sendOrderList", gson.toJson(order_list)));
                } else {
                    params.add(new BasicNameValuePair("reserveOrderList", gson.toJson(order_list)));
                }
                Object object = null;
                try {
                    // Quick pay uses the cash-payment endpoint for both order types; otherwise the
                    // endpoint follows type.
                    if (isPayQuick) {
                        object = new HttpUtil().excute(OrderCheckOutActivity.this.getApplicationContext(), params, "addSendOrderCashPaymentList");
                    } else {
                        if (type == 1) {
                            object = new HttpUtil().excute(OrderCheckOutActivity.this.getApplicationContext(), params, "addSendOrderList");
                        } else {
                            LogUtits.e(TAG, "addReserveOrderList");
                            object = new HttpUtil().excute(OrderCheckOutActivity.this.getApplicationContext(), params, "addReserveOrderList");
                        }
                    }
                } catch (Exception e) {
                    object = e;
                    e.printStackTrace();
                }
                return object;
            }


            @Override
            public void result(Object result) {
                loadDialog.dismiss();
                LogUtits.e(TAG, "submit result:" + result);
                try {
                    // A failed request or an answer missing state, msg or data throws here and
                    // ends in the catch below.
                    JSONObject jb = new JSONObject(result.toString());

                    String state = jb.getString("state");
                    String msg = jb.getString("msg");
                    String ids = DESUtil.decrypt(jb.getString("data"));
                    // Success needs state "1" and a non-empty decrypted data string, which is used
                    // as the order id for payment. State "2" drops the goods gone off sale; any
                    // other answer shows the server's message and turns submit back on.
                    if (state.equals("1") && !ids.equals("")) {
                        Toast.makeText(OrderCheckOutActivity.this, "订单提交成功", Toast.LENGTH_LONG).show();
                        // 跳转到支付宝支付界面
                        Intent intent = new Intent(OrderCheckOutActivity.this,
                                WaterAliPayActivity.class);
                        intent.putExtra("isFromOrder", true);
                        String names = "";
                        String describe = "";
                        for (int i = 0; i < App.shoppingCarMsg.size(); i++) {
                            names += App.shoppingCarMsg.get(i).getGoodsname() + ",";
                            describe += App.shoppingCarMsg.get(i).getDescription() + ",";
                        }
                        // Drops the trailing comma left by the loop, e.g. "Water,Tea," becomes
                        // "Water,Tea"; the descriptions are joined the same way.
                        names = names.substring(0, names.length() - 1);
                        describe = describe.substring(0, describe.length() - 1);
                        intent.putExtra("orderid", ids);
                        intent.putExtra("price", App.price.toString());
                        intent.putExtra("names", names);
                        intent.putExtra("describe", describe);

                        // Clearing App.shoppingCarMsg also empties this screen's list, since both
                        // names refer to the same object.
                        App.shoppingCarMsg.clear();
                        App.order_sum = 0;
                        App.price = new BigDecimal(0);
                        //支付界面
                        finish();
                        // The payment screen receives the order id from the decrypted data, the
                        // total and the joined item names and descriptions.
                        startActivityForResult(intent, 21);
                    } else if (state.equals("2") && !ids.equals("")) {
                        new AlertDialog.Builder(OrderCheckOutActivity.this, AlertDialog.THEME_HOLO_LIGHT)
                                .setTitle("商品已下架！")
                                .setMessage("抱歉，在您下单途中" + msg + ",我们还有很多优质商品在等着你。")
                                .setPositiveButton("好的", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setCancelable(false)
                                .show();
                        //下架商品
                        Gson gson = new Gson();
                        // For state 2 the decrypted data is a JSON array of the off-sale product
                        // ids.
                        Long[] downOrder = gson.fromJson(ids, Long[].class);
                        for (int i = 0; i < shoppingCarMsg.size(); i++) {
                            for (int j = 0; j < downOrder.length; j++) {
                                if (shoppingCarMsg.get(i).getId().equals(downOrder[j])) {
                                    // A removed line takes its count and cost off the shared
                                    // totals: 2 items at 3.50 lower order_sum by 2 and price by
                                    // 7.00.
                                    App.order_sum -= shoppingCarMsg.get(i).getGoodsnum();
                                    Log.e("liupan", "hehehehe===" + shoppingCarMsg.get(i).getPrice());
                                    App.price = App.price.subtract(shoppingCarMsg.get(i).getPrice().multiply(new BigDecimal(shoppingCarMsg.get(i).getGoodsnum())));
                                    shoppingCarMsg.remove(shoppingCarMsg.get(i));
                                    count_price.setText("￥" + App.price);
                                    // 已移除当前商品，回退下标继续检查下一个
                                    i--;
                                    break;
                                }
                            }
                        }
                        myAdapter.notifyDataSetChanged();
                        // Submit was disabled on tap, so this is what turns it back on when goods
                        // remain, and keeps it off when the cart is now empty.
                        setSubmitVis();
                    } else {
                        Toast.makeText(OrderCheckOutActivity.this, msg, Toast.LENGTH_SHORT).show();
                        order_submit.setClickable(true);
                    }
                } catch (Exception e) {
                    // Any parse or decrypt failure, including a failed request, shows the generic
                    // failure toast and re-enables submit.
                    Log.e("liupan", "error===" + e);
                    Toast.makeText(OrderCheckOutActivity.this, "订单提交失败", Toast.LENGTH_SHORT).show();
                    order_submit.setClickable(true);
                }
            }
        });

    }


    /**
     * Lists the cart read-only, one row per item with name, unit price and count.
     */
    class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyAdapter() {
            mInflater = LayoutInflater.from(OrderCheckOutActivity.this);
        }

        @Override
        public int getCount() {
            return OrderCheckOutActivity.this.shoppingCarMsg.size();
        }

        @Override
        public Object getItem(int position) {
            return shoppingCarMsg.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows are identified by position; no stable ids are reported.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final BizGoods bizGoods = OrderCheckOutActivity.this.shoppingCarMsg.get(position);
            final ViewHolder viewHolder;
            // Rows are recycled: a new row is inflated and its views cached in a ViewHolder tag, a
            // reused row takes them back from the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.water_pay_liat_item_new, null);
                viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                viewHolder.water_price = (TextView) convertView.findViewById(R.id.water_price);
                viewHolder.goods_number = (TextView) convertView.findViewById(R.id.goods_number);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The count stays hidden unless a cart entry with the same id has a count above zero.
            viewHolder.goods_number.setVisibility(View.INVISIBLE);
            for (int i = 0; i < App.shoppingCarMsg.size(); i++) {
                if (App.shoppingCarMsg.get(i).getId().intValue() == bizGoods.getId().intValue()) {
                    if (App.shoppingCarMsg.get(i).getGoodsnum().intValue() > 0) {
                        viewHolder.goods_number.setVisibility(View.VISIBLE);
                        viewHolder.goods_number.setText(" × " + App.shoppingCarMsg.get(position).getGoodsnum());
                        App.shoppingCarMsg.get(i).getOpenclosestate().intValue();
                    }
                }
            }
            viewHolder.title.setText(bizGoods.getGoodsname());

            // The price is the unit price per portion, not the line total.
            viewHolder.water_price.setText("￥" + bizGoods.getPrice() + "/份");

            return convertView;
        }

        class ViewHolder {
            TextView title, water_price, goods_number;

        }
    }

}
