/*
 * Shows one goods item received through the intent, lets the user add or remove units of it in a
 * cart shared through App, and loads the first page of its evaluations. onCreate reads the
 * BizGoods extra, binds views in initView (which also syncs the quantity badge from
 * App.shoppingCarMsg), fills in the text and image, and starts refresh. The add and remove clicks
 * change App.shoppingCarMsg, App.order_sum and App.price together, then call setSubmitVis so the
 * checkout button follows the count. onResume re-reads that shared state. Leaving through the back
 * icon or the back key returns the same BizGoods with result code 10.
 */
package com.zennolio.uestc.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennolio.uestc.commons.ThreadHandler;
import com.zennolio.uestc.commons.ThreadHelper;
import com.zennolio.uestc.config.ConfigManager;
import com.zennolio.uestc.entity.BizGoods;
import com.zennolio.uestc.entity.EvaluationVo;
import com.zennolio.uestc.entity.Water_Page;
import com.zennolio.uestc.util.AsyncImageLoader;
import com.zennolio.uestc.util.DESUtil;
import com.zennolio.uestc.util.HttpUtil;
import com.zennolio.uestc.util.SimpleFooter;
import com.zennolio.uestc.util.SimpleHeader;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 点餐子项详情页面
 */
public class OrderDetailActivity extends Activity implements View.OnClickListener {
    /**点餐详情传递过来的数据*/
    private BizGoods bizGoods;
    /**主线程handler*/
    private ThreadHelper threadHelper=new ThreadHelper(new Handler());
    /**商品相关信息控件*/
    private TextView type,weatermoney,definite,weatername;
    /**商品图片*/
    private ImageView imglog;
    /**
     * Goods id as text, set once in onCreate from bizGoods.
     */
    private String id;
    private ImageView iv_back;
    /**结算、添加购物车布局*/
    private  RelativeLayout layout_order_checkout;
    /**购物车*/
    private TextView shopping_car;
    /**数量加、数量减*/
    private ImageView iv_order_add,iv_order_del;
    /**动画使用*/
    private  ImageView  buyImg;
    /**商品评论ListView*/
    private List<EvaluationVo> evalutionBusinessList;
    private MyAdapter adapter;
    private ListView evalutionListView;
    /**评论为空时显示*/
    private TextView empty;
    /**提交订单*/
    private Button order_submit;
    /**结算总价*/
    private static TextView count_price;
    /**加入购物车商品数量*/
    private TextView order_number;
    /**
     * Created in onCreate with the application context; loadImg sets its file-cache options before
     * each download.
     */
    private AsyncImageLoader loader;
    /**评论分页开始页*/
    private int page;
    /**返回结果码*/
    private static final int ORDER_DETAIL_REQUEST = 10;
    /**
     * Used both to parse and to reformat evaluation times in the adapter, so only the yyyy-MM-dd
     * prefix of each time string is shown and any trailing time-of-day text is dropped.
     */
    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Replaced by a freshly created overlay on every add animation.
     */
    private ViewGroup anim_mask_layout;//动画层

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.order_item_detail);
        // The "bizGoods" extra is a precondition: without it bizGoods is null and the log line and
        // getId call below throw.
        bizGoods = (BizGoods) getIntent().getSerializableExtra("bizGoods");
        Log.e("orderlog","type=========="+bizGoods.toString());
        id = bizGoods.getId()+"";
        iv_back=(ImageView)findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        loader = new AsyncImageLoader(this.getApplicationContext());
        // initView has to run after bizGoods is read, because it checks openclosestate and cart
        // ids. It also has to run before setSubmitVis, which uses the order_submit it assigns.
        initView();
        setSubmitVis();
        // The list starts empty, so the adapter created below reports zero rows and the empty view
        // is shown until refresh replaces the list.
        evalutionBusinessList = new ArrayList<EvaluationVo>();
        evalutionListView=(ListView)findViewById(R.id.evaluation);
        empty = (TextView)findViewById(R.id.empty);
        evalutionListView.setEmptyView(empty);
        SimpleHeader head = new SimpleHeader(this);
        head.setTextColor(App.title_orange);
        head.setCircleColor(App.title_orange);
        SimpleFooter footer = new SimpleFooter(this);
        footer.setCircleColor(App.title_orange);
        weatername.setText((String.format(getResources().getString(R.string.order_details_name),bizGoods.getGoodsname())));
        weatermoney.setText("￥"+" "+bizGoods.getPrice().toString());
        type.setText("类型"+" ： "+bizGoods.getSysConfigInfo().getParentname());
        definite.setText(bizGoods.getDescription());
        // The web host and the big thumbnail path are joined directly, with no separator added
        // between them.
        String path = ConfigManager.getInstance().getConfig().getWebHost()+bizGoods.getBigthumbnail();
        loadImg(path, imglog);
        adapter = new MyAdapter();
        evalutionListView.setAdapter(adapter);
        refresh();
    }
    /**
     * 设置listview高度的方法
     *
     * @param listView
     */
    public void setListViewHeight(ListView listView) {

        // Sizes the ListView to show every row at once. The height is the sum of each row's
        // measured height plus one divider between each pair of rows.
        ListAdapter listAdapter = listView.getAdapter();
        // 如果adapter为空，则返回
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        int len = listAdapter.getCount();
        for (int i = 0; i < len; i++) {
            //measure:测量一下，得到正确的高度，最后在统计得到看到应该显示的listview的高度
            View listItem = listAdapter.getView(i, null, listView);
            //测量：即使当前的条目们的宽度和高度，查看宽高之后，在进行下面的操作
            listItem.measure(0, 0);
            //获取listview条目之间元素的总高度
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        //listview条目之间的高度
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }
    /**
     * 设置提交按钮可用状态
     */
    private void setSubmitVis() {
        // App.order_sum is the shared cart count. At zero or below the button is made unclickable
        // and given the unavailable background.
        if (App.order_sum <= 0){
            order_submit.setClickable(false);
            order_submit.setBackgroundResource(R.drawable.new_order_submit_un);
        }
        else{
            order_submit.setClickable(true);
            order_submit.setBackgroundResource(R.drawable.new_order_submit);
        }

    }
    /**
     * 控件初始化
     */
    private void initView(){
        imglog=(ImageView)findViewById(R.id.imglog);
        type=(TextView)findViewById(R.id.type);
        weatermoney=(TextView)findViewById(R.id.weatermoney);
        definite=(TextView)findViewById(R.id.definite);
        weatername=(TextView)findViewById(R.id.weatername);
        layout_order_checkout=(RelativeLayout)findViewById(R.id.layout_order_checkout);
        shopping_car=(TextView)findViewById(R.id.shopping_car);
        count_price=(TextView)findViewById(R.id.tv_order_total);
        order_number = (TextView)findViewById(R.id.order_number);
        /**数量减*/
        iv_order_del=(ImageView)findViewById(R.id.iv_order_del);
        /**数量加*/
        iv_order_add=(ImageView)findViewById(R.id.iv_order_add);
        iv_order_del.setOnClickListener(this);
        iv_order_add.setOnClickListener(this);

        // An openclosestate of 0 disables adding. setClickable(false) must come after
        // setOnClickListener, because setting a listener makes the view clickable again.
        if(bizGoods.getOpenclosestate()==0) {
            iv_order_add.setImageResource(R.drawable.new_order_add_onuse);
            iv_order_add.setClickable(false);
        }
        order_submit=(Button)layout_order_checkout.findViewById(R.id.bt_order_submit);
        order_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent=new Intent(OrderDetailActivity.this,OrderCheckOutActivity.class);
                // Forwards the merchant ids and the restaurant value (default 1) that this
                // activity itself received.
                intent.putExtra("extra_merchantids",getIntent().getStringExtra("extra_merchantids"));
                intent.putExtra("extra_restaurant", getIntent().getIntExtra("extra_restaurant",1));
                startActivity(intent);
            }
        });

        // Called last because it uses order_number and iv_order_del, which are assigned above.
        initOrderStatus();
    }

    /**
     * 获取订单状态
     */
    private void initOrderStatus(){

        // Ids are compared by intValue, so boxed ids match by value rather than by reference. If a
        // non-empty cart has no entry for this goods, the badge and minus icon keep their current
        // state.
        for (BizGoods fm : App.shoppingCarMsg) {
            if (bizGoods.getId().intValue() == fm.getId().intValue()) {
                if (fm.getGoodsnum() > 0) {
                    order_number.setVisibility(View.VISIBLE);
                    iv_order_del.setVisibility(View.VISIBLE);
                    order_number.setText(fm.getGoodsnum() + "" );
                } else {
                    order_number.setVisibility(View.INVISIBLE);
                    iv_order_del.setVisibility(View.INVISIBLE);
                    order_number.setText("0");
                }
            }

        }
        // An empty cart always hides the badge and the minus icon and resets the text to 0.
        if (App.shoppingCarMsg.size() == 0){
            order_number.setVisibility(View.INVISIBLE);
            iv_order_del.setVisibility(View.INVISIBLE);
            order_number.setText("0");
        }
    }
    /**
     * 异步加载图片
     */
    public void loadImg(String url, final ImageView image){
        // The cache options are set on the shared loader on every call. A null bitmap is ignored,
        // so the view keeps whatever image it had.
        loader.setCache2File(true);
        loader.setCachedDir(this.getCacheDir().getAbsolutePath());
        loader.downloadImage(url, true,
                new AsyncImageLoader.ImageCallback() {

                    @Override
                    public void onImageLoaded(Bitmap bitmap,
                                              String imageUrl) {
                        if (bitmap != null) {
                            image.setImageBitmap(bitmap);
                        }
                    }
                });

    }

    /**
     * 加载评论信息
     */
    private void refresh(){
        threadHelper.dataHander(new ThreadHandler() {
            @Override
            public Object run() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // Every refresh resets to page 1, so only the first page of evaluations is ever
                // requested here.
                page=1;
                Water_Page new_page=new Water_Page();
                new_page.setPage(page);
                new_page.setId(bizGoods.getId()+"");
                Gson gson=new Gson();
                // The whole request is a single "json" parameter holding the serialized Water_Page
                // with the page number and the goods id.
                params.add(new BasicNameValuePair("json", gson.toJson(new_page)));
                Object result=null;
                try {
                    result = new HttpUtil().excute(OrderDetailActivity.this.getApplicationContext(),params,"getSendOrderEvaluation");
                } catch (Exception e) {
                    // A failure is handed on as the result object itself, and result() tells it
                    // apart with instanceof.
                    result = e;
                    Log.d("error",""+e);
                }
                return result;
            }

            @Override
            public void result(Object result) {
                String decryptData=null;
                try {
                    // The response's toString must be a JSON object with an encrypted "data"
                    // field. If the result is an exception, parsing fails here, the error is
                    // printed, and decryptData stays null.
                    JSONObject jb=new JSONObject(result.toString());
                    Log.e("orderlog", "jb===========" + jb.toString());
                    decryptData = DESUtil.decrypt(jb.getString("data"));
                    Log.e("orderlog", "jb========decryptData===" + decryptData);
                }catch (Exception e1)
                {
                    e1.printStackTrace();
                }
                if(!(result instanceof Exception)) {
                    try {

                        // A null or "[]" payload leaves the list empty, so the empty view stays
                        // visible.
                        if (decryptData != null && !"[]".equals(decryptData)) {
                            Gson gson = new Gson();
                            evalutionBusinessList = gson.fromJson(decryptData,
                                    new TypeToken<List<EvaluationVo>>() {
                                    }.getType());
                            // MyAdapter reads the field directly, so after the list is replaced a
                            // new adapter is set. The height is then recalculated to fit the new
                            // rows.
                            adapter = new MyAdapter();
                            evalutionListView.setAdapter(adapter);
                            setListViewHeight(evalutionListView);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        Log.e("orderlog", "error===" + e);
                    }
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_order_del:
                // Decrements this goods' cart entry and removes it at zero. The i-- after removal
                // makes the element that shifts into slot i get checked next. For example, with
                // cart [A, B], removing A at i=0 steps back to -1, so B is checked at 0.
                for (int i = 0; i < App.shoppingCarMsg.size(); i++) {
                    BizGoods fm = App.shoppingCarMsg.get(i);
                    if (bizGoods.getId().intValue() == fm.getId().intValue()) {
                        fm.setGoodsnum(fm.getGoodsnum() - 1);
                        order_number.setText(fm.getGoodsnum() + "");
                        if (fm.getGoodsnum() == 0) {
                            order_number.setVisibility(View.INVISIBLE);
                            iv_order_del.setVisibility(View.INVISIBLE);
                            App.shoppingCarMsg.remove(fm);
                            i--;
                        }
                    }
                }
                // After the loop, the shared count and total drop by one unit of this goods'
                // price, and the total text and submit state are refreshed.
                App.order_sum--;//总数
                App.price = App.price.subtract(bizGoods.getPrice());//总计
                count_price.setText("￥" + App.price);
                setSubmitVis();
                break;
            case R.id.iv_order_add:
                // Adding always shows the minus icon, the badge and the checkout bar.
                iv_order_del.setVisibility(View.VISIBLE);
                order_number.setVisibility(View.VISIBLE);
                layout_order_checkout.setVisibility(View.VISIBLE);
                App.order_sum++;//总数
                App.price = bizGoods.getPrice().add(App.price);//总计
                count_price.setText("￥" + App.price);
                // The cart gets its own BizGoods copy with goodsnum 1 and selected fields copied,
                // rather than the object passed in through the intent.
                BizGoods menu = new BizGoods();
                menu.setAverageevaluation(bizGoods.getAverageevaluation());
                menu.setSysConfigInfo(bizGoods.getSysConfigInfo());
                menu.setGoodsname(bizGoods.getGoodsname());
                menu.setThumbnail(bizGoods.getThumbnail());
                menu.setCategoryname(bizGoods.getCategoryname());
                menu.setPrice(bizGoods.getPrice());
                menu.setId(bizGoods.getId());
                menu.setGoodsnum(1);
                menu.setOpenclosestate(bizGoods.getOpenclosestate());
                menu.setIssurportcashpayment(bizGoods.getIssurportcashpayment());
                boolean isExait = false;
                // An empty cart takes the copy directly. Otherwise the cart is scanned for the
                // same id. A match increments the first matching entry (count 2 becomes 3 and the
                // badge shows 3). No match appends the copy.
                if (App.shoppingCarMsg.size() == 0) {
                    App.shoppingCarMsg.add(menu);
                    order_number.setText(menu.getGoodsnum() + "");
                } else if (App.shoppingCarMsg.size() > 0) {
                    for (BizGoods fm : App.shoppingCarMsg) {
                        if (menu.getId().intValue() == fm.getId().intValue()) {
                            isExait = true;
                        }

                    }

                    if (isExait) {
                        for (BizGoods fm : App.shoppingCarMsg) {
                            if (menu.getId().intValue() == fm.getId().intValue()) {
                                fm.setGoodsnum(fm.getGoodsnum() + 1);
                                order_number.setText(fm.getGoodsnum() + "");
                                break;
                            }

                        }
                    } else {
                        App.shoppingCarMsg.add(menu);
                        order_number.setText(menu.getGoodsnum() + "");
                    }
                }
                setSubmitVis();
                //动画
                int[] start_location = new int[2];
                // The start point is the clicked add icon in window coordinates. A new ImageView
                // is used for each click, and the field is cleared once the animation is set up.
                v.getLocationInWindow(start_location);
                buyImg = new ImageView(this);
                buyImg.setImageResource(R.drawable.anim_jia);
                setAnim(buyImg, start_location);
                buyImg=null;
                break;
            case R.id.iv_back:
                // Returns the possibly updated bizGoods, passing ORDER_DETAIL_REQUEST as the
                // result code.
                Intent intent=new Intent();
                intent.putExtra("bizGoods",bizGoods);
                setResult(ORDER_DETAIL_REQUEST,intent);
                finish();
                break;
        }

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled (repeat count 0), so holding the key does not
        // finish twice. It returns the same result as the back icon.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            Intent intent=new Intent();
            intent.putExtra("bizGoods",bizGoods);
            setResult(ORDER_DETAIL_REQUEST,intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The shared cart may have changed while paused, for example in the checkout screen this
        // activity starts, so the badge and total are re-synced.
        updateOrderData();
    }

    /**
     * 更新订单数据
     */
    public void updateOrderData() {
        initOrderStatus();
        // A total of exactly zero leaves the total text as it is.
        if (App.price.compareTo(new BigDecimal(0)) != 0) {
            count_price.setText("￥" + App.price);
        }

    }

    /**
     * 评论列表适配器
     */
    private class MyAdapter extends BaseAdapter {
        MyAdapter() {

        }
        @Override
        public int getCount() {
            // Reads the activity field at call time, so it always reflects whichever list is
            // currently assigned.
            return evalutionBusinessList.size();
        }

        @Override
        public Object getItem(int position) {
            return evalutionBusinessList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row view is inflated only when none is given to reuse. The ViewHolder stored in
            // the tag avoids repeated findViewById calls on reused rows.
            ViewHolder viewHolder = null;
            // 如果没有可复用的view时，需要创建新view
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(OrderDetailActivity.this).inflate(
                        R.layout.weater_comment_item, null);
                viewHolder.userName = (TextView) convertView.findViewById(R.id.water_comm_username);
                viewHolder.evaluationTime = (TextView) convertView.findViewById(R.id.weater_comment_time);
                viewHolder.averageScore = (RatingBar)convertView.findViewById(R.id.rb_speed);
                convertView.setTag(viewHolder); // 给View添加一个格外的数据
            } else {
                viewHolder = (ViewHolder) convertView.getTag(); // 把数据取出来
            }

            EvaluationVo vo = (EvaluationVo) getItem(position);

            if (vo != null) {
                viewHolder.userName.setText(vo.getUserName());
                try {
                     // Reformatting goes through sf, and a ParseException is only printed.
                     viewHolder.evaluationTime.setText(sf.format(sf.parse(vo.getEvaluationTime())));
                }catch (ParseException e){
                    e.printStackTrace();
                }

                // The score is truncated to an int for the progress value, so 4.7 becomes 4.
                viewHolder.averageScore.setProgress(vo.getAverageScore().intValue());
            }
            return convertView;
        }

        class ViewHolder {
            TextView userName,evaluationTime;
            RatingBar averageScore;
        }
    }
    private void setAnim(final View v, int[] start_location) {
        // Every call adds a new transparent full-window LinearLayout to the decor view and puts
        // the ball in it.
        anim_mask_layout = null;
        anim_mask_layout = createAnimLayout();
        anim_mask_layout.addView(v);//把动画小球添加到动画层

        // The ball's margins are set to its start location, so it appears over the clicked icon.
        final View view = addViewToAnimLayout(anim_mask_layout, v,
                start_location);
        int[] end_location = new int[2];
        shopping_car.getLocationInWindow(end_location);// shopping_car是购物车的view
        // 计算位移
        int endX = 0 - start_location[0]+140;// 动画位移的X坐标
        int endY = end_location[1] - start_location[1];// 动画位移的y坐标
        // X moves at a constant speed while Y accelerates, so the ball travels along a curve.
        TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0);
        translateAnimationX.setInterpolator(new LinearInterpolator());
        translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
        translateAnimationX.setFillAfter(true);

        TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
        translateAnimationY.setInterpolator(new AccelerateInterpolator());
        translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
        translateAnimationX.setFillAfter(true);

        // AnimationSet(false) lets each child keep its own interpolator. The 500 ms duration set
        // on the set applies to both translations.
        AnimationSet set = new AnimationSet(false);
        set.setFillAfter(false);
        set.addAnimation(translateAnimationY);
        set.addAnimation(translateAnimationX);
        set.setDuration(500);// 动画的执行时间
        view.startAnimation(set);
        // 动画监听事件
        set.setAnimationListener(new Animation.AnimationListener() {
            // 动画的开始方法
            public void onAnimationStart(Animation animation) {
                v.setVisibility(View.VISIBLE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            // 动画的结束方法
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.GONE);
            }
        });

    }
    /**
     * 创建动画层
     *
     * @return
     */
    private ViewGroup createAnimLayout() {
        // The overlay is added to the window's decor view, so it spans the whole window above the
        // activity layout.
        ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
        LinearLayout animLayout = new LinearLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);
        int id=Integer.MAX_VALUE;
        animLayout.setId(id);
        animLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout);
        return animLayout;
    }


    /**
     * 将小球动画布局添加到动画层
     *
     * @param vg
     * @param view
     * @param location
     * @return
     */
    private View addViewToAnimLayout(final ViewGroup vg, final View view, int[] location) {
        // The window coordinates are used as left and top margins inside the full-window overlay.
        int x = location[0];
        int y = location[1];
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        lp.leftMargin = x;
        lp.topMargin = y;
        view.setLayoutParams(lp);
        return view;
    }

}
