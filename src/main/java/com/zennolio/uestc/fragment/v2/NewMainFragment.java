/*
 * Builds the campus home screen with five parts: a banner carousel of the school picture followed
 * by campus activities, a paged grid of function entries, the newest school notice, two
 * reading-area news items, and up to five featured goods. onCreateView finds the views, loads the
 * stored user from DBManager and starts every request through the one threadHelper. Each
 * ThreadHandler sends the request in run. Its result step parses the reply as JSON, passes the
 * "data" field to DESUtil.decrypt, then turns that text into entities with Gson. The banner
 * requests are chained, because initSchoolPic creates imageIdList before it calls initAction.
 * Loaded entities stay in fields so that onClick can later build intents from them.
 */
package com.zennolio.uestc.fragment.v2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennolio.uestc.activity.ActivityDetial;
import com.zennolio.uestc.activity.New_MainActivity;
import com.zennolio.uestc.activity.New_RepairActivity;
import com.zennolio.uestc.activity.NewsInfoActivity;
import com.zennolio.uestc.activity.OrderDetailActivity;
import com.zennolio.uestc.activity.R;
import com.zennolio.uestc.activity.SchoolSceneActivity;
import com.zennolio.uestc.activity.WaterDetailActivity;
import com.zennolio.uestc.activity.v2.AdviceActivity;
import com.zennolio.uestc.activity.v2.LostAndFoundActivity;
import com.zennolio.uestc.activity.v2.TakeOutRestaurantActivity;
import com.zennolio.uestc.activity.v2.WaterDeliverActivity;
import com.zennolio.uestc.adapter.FuncGridViewAdapter;
import com.zennolio.uestc.adapter.RecyclingPagerAdapter;
import com.zennolio.uestc.adapter.ViewpagerAdapter;
import com.zennolio.uestc.commons.ThreadHandler;
import com.zennolio.uestc.commons.ThreadHelper;
import com.zennolio.uestc.config.ConfigManager;
import com.zennolio.uestc.db.DBManager;
import com.zennolio.uestc.entity.BizAction;
import com.zennolio.uestc.entity.BizGoods;
import com.zennolio.uestc.entity.New_News;
import com.zennolio.uestc.entity.New_Temp_News;
import com.zennolio.uestc.entity.New_User;
import com.zennolio.uestc.entity.v2.HomeItemEntity;
import com.zennolio.uestc.util.AsyncImageLoader;
import com.zennolio.uestc.util.DESUtil;
import com.zennolio.uestc.util.HttpUtil;
import com.zennolio.uestc.util.ImageUtil;
import com.zennolio.uestc.util.ListUtils;
import com.zennolio.uestc.util.LogUtits;
import com.zennolio.uestc.widget.AutoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Lint's ValidFragment check is suppressed because a second constructor takes the host activity.
 * When the framework recreates a fragment it uses the empty constructor, so mainActivity is set
 * only when the fragment is built by hand.
 */
@SuppressLint("ValidFragment")
public class NewMainFragment extends Fragment implements View.OnClickListener {
    
    /**
     * Tag used by the Log and LogUtits calls in this fragment.
     */
    private final static String TAG = "NewMainFragment";

    /**
     * These mark values go into the selectNewsByPage query to pick a news category.
     * getReadAreaData also compares against them to choose read slot 1 or 2. The notice query uses
     * mark 1 inline.
     */
    private final static int MARK_LATEST_ACTIVITY = 3;//最新活动
    private final static int MARK_READING_SPACE = 4;//阅读空间
    /**
     * Application context set in onCreateView. It is passed to the banner adapter and to
     * ImageUtil.getImageUrl for the goods thumbnails.
     */
    private Context context;
    // 轮播
    private AutoScrollViewPager viewPager;

    /**
     * Holds one dot per banner entry and is filled by initDots once the banner list is complete.
     */
    private LinearLayout mDotLayout;
    /**
     * new Handler() binds to the looper of the thread that creates the fragment. Every request in
     * this class goes through this single helper.
     */
    private ThreadHelper threadHelper = new ThreadHelper(new Handler());
    /**
     * 图片轮播数据,轮播数据
     */
    private List<BizAction> imageIdList;
    /**
     * Shared image loader. loadImg sets its file cache options again on every call before each
     * download.
     */
    AsyncImageLoader loader;

    /**
     * Set only by the one-argument constructor; it stays null when the framework recreates the
     * fragment.
     */
    private New_MainActivity mainActivity;
    /**
     * Read from the local database in onCreateView before any request starts. Every request reads
     * user.getSchool(), so this must be non-null by the time a run method executes.
     */
    private New_User user;
    /**
     * Five fixed dish slots. Slot N shows goods index N-1 of newBizGoodsLis, and onClick uses the
     * same index.
     */
    private ImageView dish_img_1, dish_img_2, dish_img_3, dish_img_4, dish_img_5;
    private TextView dish_txt_1, dish_txt_2, dish_txt_3, dish_txt_4, dish_txt_5;
    private View dish_view_1, dish_view_2, dish_view_3, dish_view_4, dish_view_5;
    /**
     * Reading-area images. Their click opens the item loaded into read_news_1 or read_news_2.
     */
    private ImageView read_img_1, read_img_2;
    private TextView read_txt_1, read_txt_2;
    /**
     * Shows the title of the newest notice once getNewestSchoolNews succeeds.
     */
    private TextView school_news_txt;
    /**
     * Null until the matching getReadAreaData reply arrives. A click on an image whose item is
     * still null asks for the item again and opens nothing.
     */
    private New_News read_news_1 = null, read_news_2 = null;
    /**
     * One dot per function page, added by initFuncDots.
     */
    private LinearLayout func_dot_layout;
    /**
     * 标志空间
     */
    private ViewPager mFuncViewPager;
    /**
     * Wraps mFuncList, which starts empty. initFunctionItem appends the grid pages and then calls
     * notifyDataSetChanged.
     */
    private ViewpagerAdapter mFuncAdapter;
    private List<View> mFuncList;
    /**
     * Stays null until initFunctionItem parses a reply. Both the dot count and the page count are
     * derived from its size.
     */
    private List<HomeItemEntity> mAllfuncList = null;
    /**
     * Used here only to read the saved user.
     */
    private DBManager dbManager;

    /**
     * Created empty in onCreateView, then appended with the goods from the reply in server order.
     */
    private List<BizGoods> newBizGoodsLis = null;

    /**
     * Fixed shortcut views whose clicks onClick maps straight to target activities.
     */
    private View ll_notice, my_view, yuding_view, advice_view,
            baoxiu_view, xiaoyuan_view, shiwuzhaoling_view, songshui_view;

    /**
     * Newest notice. The ll_notice click does nothing while this is null.
     */
    private New_News latest_news = null;

    /**
     * No-argument constructor the framework needs to recreate the fragment.
     */
    public NewMainFragment() {

    }

    public NewMainFragment(New_MainActivity act) {
        mainActivity = act;
    }

    /**
     * The order here matters. The views, loader and context are assigned before any request is
     * started, and the user is queried before the requests that read it. Only the two banner calls
     * depend on each other; the other requests are started one after another and do not wait for
     * each other.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout_ attributes are not resolved
        // against a container.
        View view_ = inflater.inflate(R.layout.new_main_fragment, null);
        ll_notice = view_.findViewById(R.id.ll_notice);
        ll_notice.setOnClickListener(this);

        songshui_view = view_.findViewById(R.id.songshui_view);
        songshui_view.setOnClickListener(this);
        my_view = view_.findViewById(R.id.my_view);
        my_view.setOnClickListener(this);
        advice_view = view_.findViewById(R.id.advice_view);
        advice_view.setOnClickListener(this);
        baoxiu_view = view_.findViewById(R.id.baoxiu_view);
        baoxiu_view.setOnClickListener(this);
        xiaoyuan_view = view_.findViewById(R.id.xiaoyuan_view);
        xiaoyuan_view.setOnClickListener(this);
        shiwuzhaoling_view = view_.findViewById(R.id.shiwuzhaoling_view);
        shiwuzhaoling_view.setOnClickListener(this);
        yuding_view = view_.findViewById(R.id.yuding_view);
        yuding_view.setOnClickListener(this);

        // Both the loader and context use the application context rather than the activity.
        loader = new AsyncImageLoader(getActivity().getApplicationContext());
        context = getActivity().getApplicationContext();
        viewPager = (AutoScrollViewPager) view_.findViewById(R.id.view_pager);
        mDotLayout = (LinearLayout) view_.findViewById(R.id.dot_layout);

        dish_img_1 = (ImageView) view_.findViewById(R.id.dish_img_1);
        dish_img_2 = (ImageView) view_.findViewById(R.id.dish_img_2);
        dish_img_3 = (ImageView) view_.findViewById(R.id.dish_img_3);
        dish_img_4 = (ImageView) view_.findViewById(R.id.dish_img_4);
        dish_img_5 = (ImageView) view_.findViewById(R.id.dish_img_5);

        dish_txt_1 = (TextView) view_.findViewById(R.id.dish_txt_1);
        dish_txt_2 = (TextView) view_.findViewById(R.id.dish_txt_2);
        dish_txt_3 = (TextView) view_.findViewById(R.id.dish_txt_3);
        dish_txt_4 = (TextView) view_.findViewById(R.id.dish_txt_4);
        dish_txt_5 = (TextView) view_.findViewById(R.id.dish_txt_5);

        dish_view_1 = view_.findViewById(R.id.dish_view_1);
        dish_view_2 = view_.findViewById(R.id.dish_view_2);
        dish_view_3 = view_.findViewById(R.id.dish_view_3);
        dish_view_4 = view_.findViewById(R.id.dish_view_4);
        dish_view_5 = view_.findViewById(R.id.dish_view_5);

        read_img_1 = (ImageView) view_.findViewById(R.id.read_img_1);
        read_img_2 = (ImageView) view_.findViewById(R.id.read_img_2);
        read_img_1.setOnClickListener(this);
        read_img_2.setOnClickListener(this);

        read_txt_1 = (TextView) view_.findViewById(R.id.read_txt_1);
        read_txt_2 = (TextView) view_.findViewById(R.id.read_txt_2);

        school_news_txt = (TextView) view_.findViewById(R.id.school_news_txt);

        newBizGoodsLis = new ArrayList<>();
        // 功能
        func_dot_layout = (LinearLayout) view_.findViewById(R.id.func_dot_layout);

        // The adapter is attached while mFuncList is still empty; pages are added later when the
        // function list arrives.
        mFuncViewPager = (ViewPager) view_.findViewById(R.id.viewpage);
        mFuncList = new ArrayList<View>();
        mFuncAdapter = new ViewpagerAdapter(mFuncList);
        mFuncViewPager.setAdapter(mFuncAdapter);
        mFuncViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Uses the same page count rule as initFuncDots: 8 or fewer items gives 1, 16 or fewer
            // gives 2, more gives 3. For 12 items dot_size is 2, and selecting page 1 gives 1 % 2
            // = 1, which enables the second dot. Pages only exist after mAllfuncList is set, so
            // its size is readable by the time a page is selected.
            @Override
            public void onPageSelected(int position) {
                int dot_size;
                if (mAllfuncList.size() <= 8) {
                    dot_size = 1;
                } else if (mAllfuncList.size() <= 16) {
                    dot_size = 2;
                } else {
                    dot_size = 3;
                }
                int currentPage = position % (dot_size);
                // Only the dot for the current page is enabled. Each dot uses selector_dot as its
                // background.
                for (int i = 0; i < func_dot_layout.getChildCount(); i++) {
                    func_dot_layout.getChildAt(i).setEnabled(i == currentPage);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The user must be loaded before the requests below are started.
        dbManager = new DBManager(getActivity());
        user = dbManager.queryUser();
        initSchoolPic();
        initFunctionItem();
        getNewestSchoolNews();
        getReadAreaData(MARK_LATEST_ACTIVITY);
        getReadAreaData(MARK_READING_SPACE);
        selectIndexGoods();
        return view_;
    }

    /**
     * 学校轮播图片
     */
    public void initSchoolPic() {
        // Asks for the school picture by schoolId and then always chains to initAction. initAction
        // appends to the imageIdList created in result here, so the two calls must run in this
        // order.
        threadHelper.dataHander(new ThreadHandler() {

            @Override
            public Object run() {
                Object object = null;
                try {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    // 调用接口加参数
                    params.add(new BasicNameValuePair("schoolId", user.getSchool() + ""));
                    HttpUtil httpUtil = new HttpUtil();
                    // If the call throws, object stays null. result then fails on o.toString(),
                    // and its outer catch silently drops the picture.
                    object = httpUtil.excute(getActivity(), params, "index/getSchoolPicByUserSchoolId");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return object;
            }

            // Each call builds a fresh list, replacing any earlier banner data.
            @Override
            public void result(Object o) {
                // The activities follow the school picture, or come alone when there is none.
                imageIdList = new ArrayList<BizAction>();
                try {
                    JSONObject jb = new JSONObject(o.toString());
                    // The reply is a JSON object whose "data" field is the encrypted payload. For
                    // this endpoint the decrypted text is the picture path itself, not JSON.
                    String decryptData = DESUtil.decrypt(jb.getString("data"));
                    if (decryptData != null) {
                        try {
                            // The literal text "null" means the school has no picture, so no entry
                            // is added.
                            if (!"null".equals(decryptData)) {
                                BizAction vo = new BizAction();
                                // Type 5 marks the school picture. ImagePagerAdapter attaches no
                                // click handler to type 5 entries.
                                vo.setType(5);
                                vo.setImageurl(decryptData);
                                imageIdList.add(vo);
                            }
                        } catch (Exception e) {
                            Log.d("jl ------------- ", ""+e);
                        }
                    }
                } catch (Exception e) {
                }
                // This sits outside both try blocks, so the activities still load when the picture
                // request failed or returned nothing.
                initAction();
            }
        });
    }

    /**
     * 校园活动轮播
     */
    public void initAction() {
        // Loads the activity list and then builds the banner from imageIdList, which holds the
        // school picture first (if any) and then the actions. This has to run after initSchoolPic
        // has created imageIdList.
        threadHelper.dataHander(new ThreadHandler() {

            @Override
            public Object run() {
                Object object = null;
                try {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    // 调用接口加参数
                    params.add(new BasicNameValuePair("schoolId", user.getSchool() + ""));
                    HttpUtil httpUtil = new HttpUtil();
                    object = httpUtil.excute(getActivity(), params, "index/getActionList");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return object;
            }

            public void result(Object o) {
                try {
                    JSONObject jb = new JSONObject(o.toString());
                    String decryptData = DESUtil.decrypt(jb.getString("data"));
                    try {
                        Gson gson = new Gson();
                        List<BizAction> actions = gson.fromJson(decryptData, new TypeToken<List<BizAction>>() {
                        }.getType());
                        imageIdList.addAll(actions);

                        // The adapter is built only after addAll. It captures the list size at
                        // construction, so the size covers both the picture and the actions. With
                        // setInfiniteLoop(true) the pager reports Integer.MAX_VALUE pages.
                        viewPager.setAdapter(new ImagePagerAdapter(context, imageIdList).setInfiniteLoop(true));
                        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
                        viewPager.setInterval(3000);
                        viewPager.startAutoScroll();
                        // Starting at size*100 leaves room to swipe backwards in the looped pager,
                        // and the start still maps to the first entry. With 4 entries the pager
                        // opens at 400, and 400 % 4 = 0.
                        viewPager.setCurrentItem((imageIdList.size()) * 100);
                        // Adds one dot per entry in imageIdList, which matches the adapter's size.
                        initDots();
                    } catch (Exception e) {
                        Log.d("jl ------------- ", ""+e);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * 查询首页菜品
     */
    private void selectIndexGoods() {
        // Loads the featured goods for the school and fills up to five dish slots in server order.
        threadHelper.dataHander(new ThreadHandler() {

            @Override
            public Object run() {
                Object object = null;
                try {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    // 调用接口加参数
                    params.add(new BasicNameValuePair("schoolId", user.getSchool() + ""));
                    HttpUtil httpUtil = new HttpUtil();
                    object = httpUtil.excute(getActivity(), params, "index/selectIndexGoods");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return object;
            }

            public void result(Object o) {
                try {
                    JSONObject jb = new JSONObject(o.toString());
                    String decryptData = DESUtil.decrypt(jb.getString("data"));
                    // Logs the decrypted payload at error level through LogUtits.
                    LogUtits.e(TAG, "selectIndexGoods:" + decryptData);
                    try {
                        Gson gson = new Gson();
                        List<BizGoods> goodsList = gson.fromJson(decryptData, new TypeToken<List<BizGoods>>() {
                        }.getType());
                        if (goodsList != null) {
                            // Everything returned is kept, even past five items. The list is
                            // created in onCreateView, so it holds one reply per view creation.
                            newBizGoodsLis.addAll(goodsList);
                            // Only the first N slots are filled, and only their views get a click
                            // listener. For 3 goods, slots 4 and 5 keep their layout content and
                            // stay unclickable, so onClick never reads an index that was not
                            // loaded.
                            switch (goodsList.size()) {
                                case 1:
                                    // ImageUtil.getImageUrl turns the goods thumbnail into a full
                                    // image address, and loadImg sets the bitmap when the download
                                    // completes.
                                    loadImg(ImageUtil.getImageUrl(context, goodsList.get(0).getThumbnail()), dish_img_1);
                                    dish_txt_1.setText(goodsList.get(0).getGoodsname());

                                    dish_view_1.setOnClickListener(NewMainFragment.this);
                                    break;
                                case 2:
                                    loadImg(ImageUtil.getImageUrl(context, goodsList.get(0).getThumbnail()), dish_img_1);
                                    loadImg(ImageUtil.getImageUrl(context, goodsList.get(1).getThumbnail()), dish_img_2);
                                    dish_txt_1.setText(goodsList.get(0).getGoodsname());
                                    dish_txt_2.setText(goodsList.get(1).getGoodsname());

                                    dish_view_1.setOnClickListener(NewMainFragment.this);
                                    dish_view_2.setOnClickListener(NewMainFragment.this);
                                    break;
                                case 3:
                                    loadImg(ImageUtil.getImageUrl(context, goodsList.get(0).getThumbnail()), dish_img_1);
                                    loadImg(ImageUtil.getImageUrl(context, goodsList.get(1).getThumbnail()), dish_img_2);
                                    loadImg(ImageUtil.getImageUrl(context, goodsList.get(2).getThumbnail()), dish_img_3);
                                    dish_txt_1.setText(goodsList.get(0).getGoodsname());
                                    dish_txt_2.setText(goodsList.get(1).getGoodsname());
                                    dish_txt_3.setText(goodsList.get(2).getGoodsname());

                                    dish_view_1.setOnClickListener(NewMainFragment.this);
                                    dish_view_2.setOnClickListener(NewMainFragment.this);
                                    dish_view_3.setOnClickListener(NewMainFragment.this);
                                    break;
                                case 4:
                                    loadImg(ImageUtil.getImageUrl(context, goodsList.get(0).getThumbnail()), dish_img_1);
                                    loadImg(ImageUtil.getImageUrl(context, goodsList.get(1).getThumbnail()), dish_img_2);
                                    loadImg(ImageUtil.getImageUrl(context, goodsList.get(2).getThumbnail()), dish_img_3);
                                    loadImg(ImageUtil.getImageUrl(context, goodsList.get(3).getThumbnail()), dish_img_4);
                                    dish_txt_1.setText(goodsList.get(0).getGoodsname());
                                    dish_txt_2.setText(goodsList.get(1).getGoodsname());
                                    dish_txt_3.setText(goodsList.get(2).getGoodsname());
                                    dish_txt_4.setText(goodsList.get(3).getGoodsname());

                                    dish_view_1.setOnClickListener(NewMainFragment.this);
                                    dish_view_2.setOnClickListener(NewMainFragment.this);
                                    dish_view_3.setOnClickListener(NewMainFragment.this);
                                    dish_view_4.setOnClickListener(NewMainFragment.this);
                                    break;
                                case 5:
                                    loadImg(ImageUtil.getImageUrl(context, goodsList.get(0).getThumbnail()), dish_img_1);
                                    loadImg(ImageUtil.getImageUrl(context, goodsList.get(1).getThumbnail()), dish_img_2);
                                    loadImg(ImageUtil.getImageUrl(context, goodsList.get(2).getThumbnail()), dish_img_3);
                                    loadImg(ImageUtil.getImageUrl(context, goodsList.get(3).getThumbnail()), dish_img_4);
                                    loadImg(ImageUtil.getImageUrl(context, goodsList.get(4).getThumbnail()), dish_img_5);
                                    dish_txt_1.setText(goodsList.get(0).getGoodsname());
                                    dish_txt_2.setText(goodsList.get(1).getGoodsname());
                                    dish_txt_3.setText(goodsList.get(2).getGoodsname());
                                    dish_txt_4.setText(goodsList.get(3).getGoodsname());
                                    dish_txt_5.setText(goodsList.get(4).getGoodsname());

                                    dish_view_1.setOnClickListener(NewMainFragment.this);
                                    dish_view_2.setOnClickListener(NewMainFragment.this);
                                    dish_view_3.setOnClickListener(NewMainFragment.this);
                                    dish_view_4.setOnClickListener(NewMainFragment.this);
                                    dish_view_5.setOnClickListener(NewMainFragment.this);
                                    break;
                                // With 0 or more than 5 goods no slot is filled or made clickable,
                                // although the goods are still stored in newBizGoodsLis.
                                default:
                                    break;
                            }
                        }

                    } catch (Exception e) {
                        Log.d("jl ------------- ", ""+e);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * 校园活动轮播-底部小点
     */
    private void initDots() {
        // Adds one dot per banner entry to mDotLayout. Each dot is a plain View with selector_dot
        // as background. The 8x8 passed to the constructor is overwritten to 15x15 pixels.
        for (int i = 0; i < imageIdList.size(); i++) {
            View view = new View(getActivity());
            // 设置点的大小
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(8, 8);
            params.width = 15;
            params.height = 15;
            // Every dot except the first gets a left margin of 8 pixels, so the spacing appears
            // only between dots.
            if (i != 0) {
                params.leftMargin = 8;
            }
            view.setLayoutParams(params);
            view.setBackgroundResource(R.drawable.selector_dot);
            mDotLayout.addView(view);
        }
    }

    /**
     * 功能
     */
    private void initFuncDots() {
        // The dot count follows the same rule as the page count: up to 8 items gives 1 dot, up to
        // 16 gives 2, and anything above gives 3.
        int dot_size;
        if (mAllfuncList.size() <= 8) {
            dot_size = 1;
        } else if (mAllfuncList.size() <= 16) {
            dot_size = 2;
        } else {
            dot_size = 3;
        }
        for (int i = 0; i < dot_size; i++) {
            View view = new View(getActivity());
            // 设置点的大小
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(8, 8);
            params.width = 15;
            params.height = 15;
            view.setLayoutParams(params);
            view.setBackgroundResource(R.drawable.selector_dot);
            // The first page starts selected, so only the first dot is enabled. The later dots
            // also get the 8-pixel left margin.
            if (i == 0) {
                view.setEnabled(true);
            } else {
                params.leftMargin = 8;
                view.setEnabled(false);
            }
            func_dot_layout.addView(view);
        }
    }

    /**
     * 初始化首页功能
     */
    private void initFunctionItem() {
        // Loads the function list for the school and splits it into grid pages of 8, with at most
        // 3 pages, inside mFuncViewPager.
        threadHelper.dataHander(new ThreadHandler() {

            @Override
            public Object run() {
                Object object = null;
                try {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    //调用接口加参数
                    params.add(new BasicNameValuePair("schoolId", user.getSchool() + ""));
                    HttpUtil httpUtil = new HttpUtil();
                    // Unlike the other endpoints, this path carries a .shtml suffix.
                    object = httpUtil.excute(getActivity(), params, "index/selectIndexSchool.shtml");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return object;
            }

            public void result(Object o) {
                try {
                    JSONObject jb = new JSONObject(o.toString());
                    String decryptData = DESUtil.decrypt(jb.getString("data"));
                    LogUtits.e(TAG,"selectIndexSchool result" + decryptData);
                   
                    try {
                        // When the payload is the text "null", mAllfuncList stays null and no dots
                        // or pages are created.
                        if (decryptData != null && !"null".equals(decryptData)) {
                            Gson gson = new Gson();
                            mAllfuncList = gson.fromJson(decryptData, new TypeToken<List<HomeItemEntity>>() {
                            }.getType());
                            if (mAllfuncList != null && !mAllfuncList.isEmpty()) {
                                // The dots are added before the pages and use the same size
                                // thresholds, so the dot count matches the page count.
                                initFuncDots();
                                // 每页最多8个功能，最多3页
                                if (mAllfuncList.size() <= 8) {
                                    //功能1
                                    View pagerItem0 = getActivity().getLayoutInflater().inflate(R.layout.func_gridview_item, null);
                                    // Every page inflates its own func_gridview_item layout and
                                    // owns its own adapter and click listener.
                                    GridView gridView0 = (GridView) pagerItem0.findViewById(R.id.gridview);
                                    List<HomeItemEntity> gridViewList0 = new ArrayList<>();
                                    // With 8 or fewer items the single page uses the full list
                                    // itself.
                                    gridViewList0 = mAllfuncList;
                                    FuncGridViewAdapter gridViewAdapter0 = new FuncGridViewAdapter(getActivity(), gridViewList0);
                                    gridView0.setAdapter(gridViewAdapter0);
                                    gridView0.setOnItemClickListener(new GridViewItemClickListener(gridViewList0));
                                    mFuncList.add(pagerItem0);
                                } else if (mAllfuncList.size() <= 16) {
                                    //功能1
                                    View pagerItem0 = getActivity().getLayoutInflater().inflate(R.layout.func_gridview_item, null);
                                    GridView gridView0 = (GridView) pagerItem0.findViewById(R.id.gridview);
                                    List<HomeItemEntity> gridViewList0 = new ArrayList<>();
                                    // subList returns views over mAllfuncList, not copies. For 12
                                    // items, page 1 shows indexes 0 to 7 and page 2 shows indexes
                                    // 8 to 11.
                                    gridViewList0 = mAllfuncList.subList(0, 8);
                                    FuncGridViewAdapter gridViewAdapter0 = new FuncGridViewAdapter(getActivity(), gridViewList0);
                                    gridView0.setAdapter(gridViewAdapter0);
                                    gridView0.setOnItemClickListener(new GridViewItemClickListener(gridViewList0));

                                    //功能2
                                    View pagerItem1 = getActivity().getLayoutInflater().inflate(R.layout.func_gridview_item, null);
                                    GridView gridView1 = (GridView) pagerItem1.findViewById(R.id.gridview);
                                    List<HomeItemEntity> gridViewList1 = new ArrayList<>();
                                    gridViewList1 = mAllfuncList.subList(8, mAllfuncList.size());
                                    FuncGridViewAdapter gridViewAdapter1 = new FuncGridViewAdapter(getActivity(), gridViewList1);
                                    gridView1.setAdapter(gridViewAdapter1);
                                    gridView1.setOnItemClickListener(new GridViewItemClickListener(gridViewList1));
                                    mFuncList.add(pagerItem0);
                                    mFuncList.add(pagerItem1);
                                } else {
                                    // Logs the total item count when three pages are needed.
                                    Log.e(TAG, "mAllfuncList size:" + mAllfuncList.size());
                                    //功能1
                                    View pagerItem0 = getActivity().getLayoutInflater().inflate(R.layout.func_gridview_item, null);
                                    GridView gridView0 = (GridView) pagerItem0.findViewById(R.id.gridview);
                                    List<HomeItemEntity> gridViewList0 = new ArrayList<>();
                                    gridViewList0 = mAllfuncList.subList(0, 8);
                                    FuncGridViewAdapter gridViewAdapter0 = new FuncGridViewAdapter(getActivity(), gridViewList0);
                                    gridView0.setAdapter(gridViewAdapter0);
                                    gridView0.setOnItemClickListener(new GridViewItemClickListener(gridViewList0));

                                    //功能2
                                    View pagerItem1 = getActivity().getLayoutInflater().inflate(R.layout.func_gridview_item, null);
                                    GridView gridView1 = (GridView) pagerItem1.findViewById(R.id.gridview);
                                    List<HomeItemEntity> gridViewList1 = new ArrayList<>();
                                    gridViewList1 = mAllfuncList.subList(8, 16);
                                    FuncGridViewAdapter gridViewAdapter1 = new FuncGridViewAdapter(getActivity(), gridViewList1);
                                    gridView1.setAdapter(gridViewAdapter1);
                                    gridView1.setOnItemClickListener(new GridViewItemClickListener(gridViewList1));

                                    //功能3
                                    View pagerItem2 = getActivity().getLayoutInflater().inflate(R.layout.func_gridview_item, null);
                                    GridView gridView2 = (GridView) pagerItem2.findViewById(R.id.gridview);
                                    List<HomeItemEntity> gridViewList2 = new ArrayList<>();
                                    // The third page takes everything from index 16 onward. With
                                    // 30 items it holds 14, so a page can exceed 8 items here.
                                    gridViewList2 = mAllfuncList.subList(16, mAllfuncList.size());
                                    FuncGridViewAdapter gridViewAdapter2 = new FuncGridViewAdapter(getActivity(), gridViewList2);
                                    gridView2.setAdapter(gridViewAdapter2);
                                    gridView2.setOnItemClickListener(new GridViewItemClickListener(gridViewList2));

                                    // Tells the three grid adapters to refresh, then logs the size
                                    // of each page.
                                    gridViewAdapter0.notifyDataSetChanged();
                                    gridViewAdapter1.notifyDataSetChanged();
                                    gridViewAdapter2.notifyDataSetChanged();
                                    Log.e(TAG, "size 1:" + gridViewList0.size() + "2:" + gridViewList1.size() + "3:" + gridViewList2.size());
                                    mFuncList.add(pagerItem0);
                                    mFuncList.add(pagerItem1);
                                    mFuncList.add(pagerItem2);
                                }


                                // Without this call the ViewPager would keep the empty page count
                                // it had when the adapter was attached.
                                mFuncAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (Exception e) {
                        Log.d("jl ------------- ", e + "");
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Turns on file caching in the activity's cache directory, then downloads the image. The
     * callback sets the bitmap only when it is non-null, so a failed load leaves the current
     * image, such as the banner's def_bann placeholder. getActivity() must be non-null when this
     * is called, including from the adapter and request callbacks.
     */
    public void loadImg(final String url, final ImageView image) {
        loader.setCache2File(true);
        loader.setCachedDir(getActivity().getCacheDir().getAbsolutePath());
        loader.downloadImage(url, true, new AsyncImageLoader.ImageCallback() {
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
     * One handler serves all clickable views. Each branch may build an intent, and an activity is
     * started only when one was built. A branch that leaves it null starts nothing.
     */
    @Override
    public void onClick(View view) {
        Intent it = null;
        switch (view.getId()) {
            // yuding_view and my_view open the same restaurant activity. yuding passes
            // extra_restaurant 2, my_view passes no extra, and grid item 13 passes 1.
            case R.id.yuding_view:
                it = new Intent(getActivity(), TakeOutRestaurantActivity.class);
                it.putExtra("extra_restaurant",2);
                break;
            case R.id.songshui_view:
                it = new Intent(getActivity(), WaterDeliverActivity.class);
                break;
            case R.id.my_view:
                it = new Intent(getActivity(), TakeOutRestaurantActivity.class);
                break;
            case R.id.advice_view:
                it = new Intent(getActivity(), AdviceActivity.class);
                break;
            case R.id.baoxiu_view:
                it = new Intent(getActivity(), New_RepairActivity.class);
                break;
            case R.id.xiaoyuan_view:
                it = new Intent(getActivity(), SchoolSceneActivity.class);
                break;
            case R.id.shiwuzhaoling_view:
                it = new Intent(getActivity(), LostAndFoundActivity.class);
                break;
            // Opens the notice in NewsInfoActivity using the keys title, content, createTime and
            // creator. The reading items and type 1 banner entries use the same keys.
            case R.id.ll_notice:
                // 通知尚未加载
                if (latest_news == null) {
                    break;
                }
                it = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("title", latest_news.getTitle());
                bundle.putString("content", latest_news.getContent());
                bundle.putString("createTime", latest_news.getCreateDate());
                bundle.putString("creator", latest_news.getPublishname());
                it.putExtras(bundle);
                it.setClass(getActivity(), NewsInfoActivity.class);
                break;
            // While read_news_1 is null, the click starts a new fetch instead of opening anything,
            // and it stays null for this click. A later click opens the item if the fetch
            // succeeded.
            case R.id.read_img_1:
                if (read_news_1 == null) {
                    getReadAreaData(MARK_LATEST_ACTIVITY);
                } else {
                    it = new Intent();
                    Bundle news_bundle_1 = new Bundle();
                    news_bundle_1.putString("title", read_news_1.getTitle());
                    news_bundle_1.putString("content", read_news_1.getContent());
                    news_bundle_1.putString("createTime", read_news_1.getCreateDate());
                    news_bundle_1.putString("creator", read_news_1.getPublishname());
                    it.putExtras(news_bundle_1);
                    it.setClass(getActivity(), NewsInfoActivity.class);
                }
                break;
            case R.id.read_img_2:
                if (read_news_2 == null)
                    getReadAreaData(MARK_READING_SPACE);
                else {
                    it = new Intent();
                    Bundle news_bundle_2 = new Bundle();
                    news_bundle_2.putString("title", read_news_2.getTitle());
                    news_bundle_2.putString("content", read_news_2.getContent());
                    news_bundle_2.putString("createTime", read_news_2.getCreateDate());
                    news_bundle_2.putString("creator", read_news_2.getPublishname());
                    it.putExtras(news_bundle_2);
                    it.setClass(getActivity(), NewsInfoActivity.class);
                }
                break;
            // The index matches the slot number minus one. The listener is attached only to slots
            // that selectIndexGoods filled, so the index is within newBizGoodsLis.
            case R.id.dish_view_1:
                it = getDishIntent(newBizGoodsLis.get(0));
                break;
            case R.id.dish_view_2:
                it = getDishIntent(newBizGoodsLis.get(1));
                break;
            case R.id.dish_view_3:
                it = getDishIntent(newBizGoodsLis.get(2));
                break;
            case R.id.dish_view_4:
                it = getDishIntent(newBizGoodsLis.get(3));
                break;
            case R.id.dish_view_5:
                it = getDishIntent(newBizGoodsLis.get(4));
                break;
        }
        if (it != null)
            startActivity(it);
    }

    /**
     * Goods with mark 0 open WaterDetailActivity. Any other mark opens OrderDetailActivity with
     * extra_restaurant 1 and the merchant id passed as a string. Both targets receive the goods
     * under "bizGoods", which requires BizGoods to be Serializable or Parcelable for putExtra to
     * accept it.
     */
    private Intent getDishIntent(BizGoods goods) {
        Intent intent;
        int mark = goods.getMark();
        if (mark == 0) {
            intent = new Intent(getActivity(), WaterDetailActivity.class);
            intent.putExtra("bizGoods", goods);
        } else {
            intent = new Intent(getActivity(), OrderDetailActivity.class);
            intent.putExtra("bizGoods", goods);
            intent.putExtra("extra_restaurant",1);
            intent.putExtra("extra_merchantids",goods.getMerchantid() + "");
        }
        return intent;
    }

    /**
     * 校园活动,阅读空间
     *
     * @param mark
     */
    private void getReadAreaData(final int mark) {
        // Requests page 1 with limit 1, so only the newest item of the given mark is asked for.
        // The query object is sent as JSON in the "json" parameter. The mark is captured as final
        // so the result callback knows which slot to fill.
        threadHelper.dataHander(new ThreadHandler() {

            @Override
            public Object run() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                Object o = null;
                New_Temp_News temp_news = new New_Temp_News();
                temp_news.setLimit(1);
                temp_news.setPage(1);
                temp_news.setMark(mark);
                temp_news.setSchoolid(user.getSchool());
                Gson gson = new Gson();
                params.add(new BasicNameValuePair("json", gson
                        .toJson(temp_news)));
                try {
                    o = new HttpUtil().excute(getActivity(), params,
                            "selectNewsByPage");
                } catch (Exception e) {
                    // A failure is returned as the Exception object itself, and result tells it
                    // apart with instanceof.
                    o = e;
                    e.printStackTrace();
                }
                return o;
            }

            @SuppressLint("NewApi")
            @Override
            public void result(Object result) {
                String decryptData = null;
                LogUtits.e(TAG, "selectNewsByPage result " + result);
                try {
                    // For a failed request, the exception text is not valid JSON, so parsing
                    // throws and decryptData stays null. The instanceof check below then skips the
                    // update as well.
                    JSONObject jb = new JSONObject(result.toString());
                    decryptData = DESUtil.decrypt(jb.getString("data"));
                    LogUtits.e(TAG,"selectNewsByPage decryptData " + decryptData);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                if (!(result instanceof Exception)) {
                    if (decryptData == null) {
                        return;
                    } else {

                        try {
                            Gson gson = new Gson();
                            List<New_News> news = gson.fromJson(decryptData,
                                    new TypeToken<List<New_News>>() {
                                    }.getType());
                            if (news != null && !news.isEmpty()) {
                                // Only the first item is used. Its image address is the configured
                                // web host followed by the item's thumbnail path.
                                if (mark == MARK_LATEST_ACTIVITY) {
                                    read_news_1 = news.get(0);
                                    String path = ConfigManager.getInstance().getConfig().getWebHost()
                                            + read_news_1.getThumbnail();
                                    loadImg(path, read_img_1);
                                } else if (mark == MARK_READING_SPACE) {
                                    read_news_2 = news.get(0);
                                    String path = ConfigManager.getInstance().getConfig().getWebHost()
                                            + read_news_2.getThumbnail();
                                    loadImg(path, read_img_2);
                                }
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            Log.e("liupan", "error===" + e2);
                        }
                    }
                }
                return;
            }
        });
    }

    /**
     * 获取最新的校园通知
     */
    private void getNewestSchoolNews() {
        // Same query as getReadAreaData, except mark is fixed at 1. The newest notice fills
        // school_news_txt and is stored in latest_news, which makes the notice click open it.
        threadHelper.dataHander(new ThreadHandler() {

            @Override
            public Object run() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                Object o = null;
                New_Temp_News temp_news = new New_Temp_News();
                temp_news.setLimit(1);
                temp_news.setPage(1);
                temp_news.setMark(1);
                temp_news.setSchoolid(user.getSchool());
                Gson gson = new Gson();
                params.add(new BasicNameValuePair("json", gson
                        .toJson(temp_news)));
                try {
                    o = new HttpUtil().excute(getActivity(), params,
                            "selectNewsByPage");
                } catch (Exception e) {
                    o = e;
                    e.printStackTrace();
                }
                return o;
            }

            @SuppressLint("NewApi")
            @Override
            public void result(Object result) {
                // Failure handling follows the same steps as getReadAreaData: a returned Exception
                // or unparsable reply leaves decryptData null, and the method returns without
                // touching the views.
                String decryptData = null;
                try {
                    JSONObject jb = new JSONObject(result.toString());
                    decryptData = DESUtil.decrypt(jb.getString("data"));
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                if (!(result instanceof Exception)) {
                    if (decryptData == null) {
                        return;
                    } else {
                        try {
                            Gson gson = new Gson();
                            List<New_News> news = gson.fromJson(decryptData,
                                    new TypeToken<List<New_News>>() {
                                    }.getType());
                            if (news != null && !news.isEmpty()) {
                                // The title is shown first and the news item is stored after it.
                                // Until this point the notice click does nothing.
                                school_news_txt.setText(news.get(0).getTitle());
                                latest_news = news.get(0);
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            Log.e("liupan", "error===" + e2);
                        }
                    }
                }
                return;
            }
        });
    }

    /**
     * Each grid page gets its own instance holding that page's sublist, because grid positions
     * restart at 0 on every page. On the second page position 0 maps to mAllfuncList index 8.
     */
    private class GridViewItemClickListener implements AdapterView.OnItemClickListener {
        private List<HomeItemEntity> gridList;

        public GridViewItemClickListener(List<HomeItemEntity> dataList) {
            this.gridList = dataList;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Intent it = null;
            // The target is chosen by the item's pkid, not by its position. Any pkid not listed
            // below opens nothing.
            switch (gridList.get(i).getPkid()) {
                case 3:
                    //报修
                    it = new Intent(getActivity(), New_RepairActivity.class);
                    break;
                case 6:
                    it = new Intent(getActivity(), SchoolSceneActivity.class);
                    break;
                case 10:
                    // pkid 10 and 15 go back to New_MainActivity with index 2 or 3.
                    // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing instance, which
                    // then receives the intent.
                    it = new Intent(getActivity(), New_MainActivity.class);
                    it.putExtra("index", 2);
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    break;
                case 11:
                    //失物招领
                    it = new Intent(getActivity(), LostAndFoundActivity.class);
                    break;
                case 12:
                    //送水
                    it = new Intent(getActivity(), WaterDeliverActivity.class);
                    break;
                case 13:
                    //外卖
                    it = new Intent(getActivity(), TakeOutRestaurantActivity.class);
                    it.putExtra("extra_restaurant",1);
                    break;
                case 15:
                    it = new Intent(getActivity(), New_MainActivity.class);
                    it.putExtra("index", 3);
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    break;
                case 18:
                    //意见建议
                    it = new Intent(getActivity(), AdviceActivity.class);
                    break;
                case 19:
                    //预定
                    it = new Intent(getActivity(), TakeOutRestaurantActivity.class);
                    it.putExtra("extra_restaurant",2);
                    break;
                default:
                    break;
            }
            if (it != null)
                startActivity(it);
        }
    }

    /**
     * 校园活动轮播图片适配器
     */
    public class ImagePagerAdapter extends RecyclingPagerAdapter {

        /**
         * Banner adapter for imageIdList. size is captured once in the constructor, so later
         * changes to the list do not change the count or the wrap-around in getPosition.
         */
        private Context context;
        private List<BizAction> imageIdList;
        private int size;
        private boolean isInfiniteLoop;

        public ImagePagerAdapter(Context context, List<BizAction> imageIdList) {
            this.context = context;
            this.imageIdList = imageIdList;
            this.size = ListUtils.getSize(imageIdList);
            isInfiniteLoop = false;
        }

        /**
         * With an empty list the count is 0. In loop mode it is Integer.MAX_VALUE so the pager can
         * keep scrolling both ways.
         */
        @Override
        public int getCount() {
            // Infinite loop
            return size == 0 ? 0 : isInfiniteLoop ? Integer.MAX_VALUE : ListUtils.getSize(imageIdList);
        }

        /**
         * get really position
         */
        private int getPosition(int position) {
            // Maps a looped pager position back to a list index. With 4 entries, position 401
            // gives 1.
            return isInfiniteLoop ? position % size : position;
        }

        /**
         * Builds a new ImageView on every call and ignores the recycled view parameter. The view
         * shows def_bann until loadImg delivers the bitmap.
         */
        @Override
        public View getView(final int position, View view, ViewGroup container) {
            final BizAction vo = imageIdList.get(getPosition(position));
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.drawable.def_bann);
            //1资讯  5学校图片  其他为活动
            if (vo.getType() != 5) {
                // Type 5 entries (the school picture) get no click handler. Type 1 entries open
                // NewsInfoActivity with the news bundle keys, and every other type opens
                // ActivityDetial with the whole BizAction under "bizAction".
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("liupan", "position " + position);
                        Log.e("liupan", "getPosition(position) " + getPosition(position));
                        if (vo.getType() == 1) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("title", vo.getTitle());
                            bundle.putString("content", vo.getContent());
                            bundle.putString("createTime", vo.getCreatetimesrc());
                            bundle.putString("creator", vo.getCreatename());
                            intent.putExtras(bundle);
                            intent.setClass(getActivity(), NewsInfoActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), ActivityDetial.class);
                            intent.putExtra("bizAction", vo);
                            startActivity(intent);
                        }
                    }
                });
            }

            // The image address is the web host followed by imageurl. For the school picture,
            // imageurl holds the decrypted path set in initSchoolPic.
            String path = ConfigManager.getInstance().getConfig().getWebHost()
                    + vo.getImageurl();
            loadImg(path, imageView);

            // FIT_XY stretches the image to fill the page without keeping its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

        public boolean isInfiniteLoop() {
            return isInfiniteLoop;
        }

        /**
         * Returns this so the call can be chained onto the constructor, as in initAction.
         */
        public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
            this.isInfiniteLoop = isInfiniteLoop;
            return this;
        }
    }

    //校园活动轮播图片滑动监听器
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * Maps the looped position onto a dot index using the fragment's imageIdList. With 5
         * entries, position 502 enables dot 2 and disables the others.
         */
        @Override
        public void onPageSelected(int position) {
            int currentPage = position % ListUtils.getSize(imageIdList);
            for (int i = 0; i < mDotLayout.getChildCount(); i++) {
                mDotLayout.getChildAt(i).setEnabled(i == currentPage);
            }
        }

    }
}
