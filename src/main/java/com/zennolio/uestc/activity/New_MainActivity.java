/*
 * Main screen shown after login. onCreate reads the stored user from the local database and sends
 * the app to the login screen when there is none. Otherwise it builds the bottom tabs and a left
 * sliding menu, then shows one tab by hiding every created fragment and showing or lazily adding
 * the chosen one in a single transaction. It also starts background requests (order merchant list,
 * optional notice, version check), registers for push and uploads the returned token. The filter
 * popups collect ticked ids or states into the shared isSelected list and hand a comma-joined
 * string to the repair or order fragment. onResume rereads the user, opens a screen for a clicked
 * push notification, and starts a thread that relaunches the screen at midnight; onPause stops
 * that thread.
 */
package com.zennolio.uestc.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.android.tpush.XGCustomPushNotificationBuilder;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.zennolio.uestc.R;
import com.zennolio.uestc.commons.NetUtil;
import com.zennolio.uestc.commons.ThreadHandler;
import com.zennolio.uestc.commons.ThreadHelper;
import com.zennolio.uestc.commons.UpdateManager;
import com.zennolio.uestc.config.ConfigManager;
import com.zennolio.uestc.db.DBManager;
import com.zennolio.uestc.entity.BizMerchants;
import com.zennolio.uestc.entity.New_RepairBusiness;
import com.zennolio.uestc.entity.New_User;
import com.zennolio.uestc.entity.Notice;
import com.zennolio.uestc.fragment.LifeFragment;
import com.zennolio.uestc.fragment.NewsFragment;
import com.zennolio.uestc.fragment.OrderFragment;
import com.zennolio.uestc.fragment.RepairFragment;
import com.zennolio.uestc.fragment.WaterFragment;
import com.zennolio.uestc.fragment.v2.MallListFragment;
import com.zennolio.uestc.fragment.v2.NewMainFragment;
import com.zennolio.uestc.fragment.v2.PersonalCenterFragment;
import com.zennolio.uestc.fragment.v2.ShenghuoFragment;
import com.zennolio.uestc.util.AsyncImageLoader;
import com.zennolio.uestc.util.DESUtil;
import com.zennolio.uestc.util.DialogUtil;
import com.zennolio.uestc.util.ExitManager;
import com.zennolio.uestc.util.HttpUtil;
import com.zennolio.uestc.util.SlideMenu;
import com.zennolio.uestc.util.slidemenu.SlidingMenu;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class New_MainActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Request code passed to startActivityForResult when the repair add button is clicked;
	 * onActivityResult only forwards to super, so the result is not handled in this class.
	 */
	private static final int NEW_REPAIR_REQUEST = 0;
	private static final int DETAIL_REPAIR_REQUEST = 1;
	/**
	 * The index into this array is the same as the setTabSelection case number, and the fragment
	 * added in that case is tagged with that entry.
	 */
	private static final String[] FRAGMENT_TAG = {"news","order","home","water","repair"};///用于存fragment的tag
	private static final int ORDER_DETAIL_REQUEST = 10;
	private static final int ORDERS_DETAIL_REQUEST = 12;
	private static final int WATER_DETAIL_REQUEST = 21;
	/**
	 * Text colour of the selected tab label; resetBtn paints every label rgb(99, 104, 94) before
	 * setTabSelection marks one with this colour.
	 */
	private static final int ORANGE_RGB = Color.rgb(247, 134, 35);
	private static final String PRV_SELINDEX = "PREV_SELINDEX";
	private static final String TAG = "New_MainActivity";
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the activity. Every
	 * background request in this class goes through this helper's dataHander.
	 */
	private ThreadHelper threadHelper = new ThreadHelper(new Handler());
	private LinearLayout ll_myOrder,tab_order;
	private LinearLayout ll_order;
	private LinearLayout ll_store;
	private LinearLayout ll_filter_store;
	private LinearLayout ll_filter_order;
	private LinearLayout tv_my_coupons;
	private LinearLayout tv_home;
	private LinearLayout tv_modifyInfo;
	private LinearLayout tv_repairLists;
	private LinearLayout tv_about;
	private LinearLayout tv_invitation;
	private LinearLayout coupon_layout;
	private ListView lvPopupList;
	private PopupWindow pwMyPopWindow;
	/**
	 * Selection shared by showPopupWindow and the OrderAdapter and RepairAdapter row clicks. Each
	 * popup opening replaces it with a new empty list. It holds merchant ids for the order filter,
	 * or repair states 0 to 3 as Long values for the repair filter.
	 */
	public List<Long> isSelected;
	private LinearLayout tab_water;
	private LinearLayout tab_news;
	private LinearLayout tab_home;
	private LinearLayout tab_repair;
	private LinearLayout ll_left_menu;
	private TextView tv_username;
	private ImageView iv_user_pic;
	private ImageView menuImg;
	private ImageView iv_repair_add;
	private TextView tv_title,tv_orderLists;
	private TextView tv_order,tv_store;
	private ImageView iv_myorder_img;
	private ImageView iv_fiter_store_img;
	private ImageView iv_filter_order_img;
	private ImageView iv_filter_repair_img;
	private ImageView iv_coupon_img;
	private TextView tv_coupon_title;
	private TextView tv_coupon_details;
	private SlideMenu slideMenu;
	private SlidingMenu menu;
	private LinearLayout ll_filter_repair;
	private NewMainFragment f_home;// 主页
	private LifeFragment f_life;// 生活
	private WaterFragment f_water;// 订水 fragment
	private RepairFragment f_repair;// 报修 fragment
	private NewsFragment f_xinwen;// 新闻
	private MallListFragment f_malllist;// 商城中 所有商家listfragment
	private ShenghuoFragment f_shenghuo;
	private PersonalCenterFragment f_personal;// 个人中心
	private OrderFragment f_order;// 订餐
	private FragmentManager fragmentManager;
	private New_User user;
	private DBManager dbManager;
	private boolean isShowCoupon;
	/**
	 * Stays null until the getOrderMerchantLists result parses successfully; OrderAdapter reads it
	 * when the order filter popup opens.
	 */
	private ArrayList<BizMerchants> orderMerchantsLists;
	/**
	 * Four fixed entries with order states 0, 1, 2 and 3, built in initViews and listed by
	 * RepairAdapter.
	 */
	private ArrayList<New_RepairBusiness> repairStateLists;

	/*获取push发送的token信息并且发送到后台*/
	private String token = null;
	private BizMerchants bizMerchant;
	/**
	 * Water merchants fetched by initBizMerchantList; iniPopupWindow builds its popup from this
	 * list only when the list is non-empty.
	 */
	private ArrayList<BizMerchants> moreList;
	private ArrayList<HashMap<String, Object>> listItems;
	private int selindex = 0;/* 当前选择的索引 */
	AsyncImageLoader loader;
	private View title_view;
	/** Waits for midnight while the screen is resumed; onPause stops it. */
	private Thread midnightThread;
	/**
	 * The order of steps matters. Configuration is loaded first, because initViews builds the
	 * avatar URL from getConfig(). A null user starts the login activity and finishes this one
	 * without touching any view. initViews must run before setTabSelection, because
	 * setTabSelection uses the tab views, tv_title and fragmentManager that initViews assigns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("liupan", "onPause");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_activity_main);
		title_view=findViewById(R.id.title_view);
		ConfigManager.getInstance().loader(this.getAssets());
		dbManager = new DBManager(this);
		user = dbManager.queryUser();
		// Registered with ExitManager, whose exit() the back-key dialog calls when the user
		// chooses to leave.
		ExitManager.getInstance().addActivity(this);
		if(user==null){
			Intent intent=new Intent(this, NewLoginActivity.class);
			startActivity(intent);
			finish();
		}else{
			Log.e("liupan", "user========="+user.toString());
			initViews();
		// The "index" extra picks the first tab (0 to 4) and defaults to 0. Any other value resets
		// the tab icons, but no case of setTabSelection matches, so nothing commits.
		selindex= this.getIntent().getIntExtra("index", 0);
		setTabSelection(selindex);
		/**
		 * 获取用户所订的商家列表
		 */
		getOrderMerchantLists();
		// Only when the launching intent sets this flag are the pinned notice fetched and the
		// coupon dialog built; otherwise neither happens.
		isShowCoupon = this.getIntent().getBooleanExtra("isShowCoupon", false);
		/*如果为新用户则有一个奖励提示，去我的钱包查看*/
		if(isShowCoupon){
			/**
			 * 获取公告
			 */
			selectNoticeByPage();
			coupon_layout = (LinearLayout) getLayoutInflater().inflate(R.layout.coupon_dialog_layout, null);
			tv_coupon_title =  (TextView) coupon_layout.findViewById(R.id.tv_coupon_title);
			tv_coupon_details = (TextView) coupon_layout.findViewById(R.id.tv_coupon_details);
			iv_coupon_img = (ImageView) coupon_layout.findViewById(R.id.iv_coupon_img);
			tv_coupon_title.setText("恭喜你获得用户随机优惠券");
			iv_coupon_img.setImageResource(R.drawable.new_first_coupon);
			tv_coupon_details.setVisibility(View.GONE);
			// The dialog cannot be cancelled with back or an outside touch, so the user must press
			// one of the two buttons. "暂不" only dismisses it; "去看看" dismisses it and opens the
			// coupon list.
			new 	AlertDialog.Builder(New_MainActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
			.setView(coupon_layout)
			.setPositiveButton("暂不",new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.setNegativeButton("去看看", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent i = new Intent(New_MainActivity.this,New_My_Coupon_Activity.class);
					startActivity(i);
				}
			})
			.setCancelable(false)
			.show();
		}
		
		// The version check is skipped entirely when neither a mobile network nor Wi-Fi is
		// available.
		if(NetUtil.isExistNetWorkOrWlan(this)) {
			threadHelper.dataHander(new Runnable() {

				@Override
				public void run() {
					checkVersion();
				}
				
			});
		}
		/*TPush推送服务*/
		Handler handler = new HandlerExtension(this);
		 // One Message is obtained before registration starts. Both the success and failure
		 // callbacks send this same message to HandlerExtension; only the failure path sets obj,
		 // to the error text.
		 m= handler.obtainMessage();
			XGPushManager.registerPush(getApplicationContext(),
					new XGIOperateCallback() {
						@Override
						public void onSuccess(Object data, int flag) {
							Log.w("TPush", "+++ register push sucess. token:" + data);
							// The token is stored before updateToken runs, because updateToken
							// does nothing while the token is null.
							token = data.toString();
							updateToken();
							m.sendToTarget();
						}

						@Override
						public void onFail(Object data, int errCode, String msg) {
							Log.w("TPush", "+++ register push fail. token:" + data
									+ ", errCode:" + errCode + ",msg:" + msg);
							 m.obj = "+++ register push fail. token:" + data + ", errCode:" + errCode + ",msg:" + msg;
							 m.sendToTarget();
						}
					});
 	
	}
		 }
	/**
	 * Field so the anonymous push callback can reach the message obtained in onCreate.
	 */
	Message m=null;
	public void checkVersion() {
		UpdateManager  upManager = new UpdateManager(New_MainActivity.this);
		upManager.checkUpdate("main");
	}
	/**
	 * No super call is made, so nothing from the superclass, including fragment state, is written
	 * to the bundle. After recreation the fragment fields start null and setTabSelection adds new
	 * fragments.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 不保存任何状态
	}
	
	/**
	 * loader is created in initViews, so this must not run earlier. File caching is switched on,
	 * with the app cache directory as target, before every download. A null bitmap leaves whatever
	 * image the view already shows.
	 */
	public void loadImg(String url,final ImageView image){
		loader.setCache2File(true);
		loader.setCachedDir(this.getCacheDir().getAbsolutePath());
		loader.downloadImage(url, true, new com.zennolio.uestc.util.AsyncImageLoader.ImageCallback() {
			public void onImageLoaded(Bitmap bitmap, String imageUrl){ 
				if (bitmap!=null) {
					image.setImageBitmap(bitmap);
				}
			}
		});
	}
	/**
	 * The popup is sized from the display: 40% of the width and 30% of the height, focusable. For
	 * example, 1080x1920 gives 432x576. Its list gets a RepairAdapter or an OrderAdapter depending
	 * on the fragment's type. The submit button dismisses the popup and passes the joined
	 * selection to that fragment.
	 */
	@SuppressLint("NewApi")
	private void showPopupWindow(View parent,final Fragment fragment ) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popupwindow_layout,null);
        WindowManager wm = this.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        final PopupWindow popupWindow = new PopupWindow(contentView,(int) (width*0.4), (int) (height*0.3), true);
        //设置按钮的点击事件
        Button button = (Button) contentView.findViewById(R.id.bt_submit);
        button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				StringBuffer sb = new StringBuffer();
				// Joins isSelected with commas and no trailing comma: [0, 2] gives "0,2", one
				// entry gives "2", an empty list gives "".
				for(int i=0;i<isSelected.size();i++){
					
					if(i!=isSelected.size()-1){
						sb.append(isSelected.get(i)+",");				
					}else{
						sb.append(isSelected.get(i));				
					}
						
				}
				// A null fragment matches neither instanceof, so submit then only dismisses. The
				// repair fragment gets its orderState field set before refresh, with the same
				// string.
				if(fragment instanceof OrderFragment){
					((OrderFragment)fragment).refresh(sb.toString());
				}else if(fragment instanceof RepairFragment){
					((RepairFragment)fragment).orderState = sb.toString();
					((RepairFragment)fragment).refresh(sb.toString());
				}
			}
		});
        ListView lv = (ListView) contentView.findViewById(R.id.lv_popList);
        lv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Reset before the adapters are attached, because their row click listeners add to and
        // remove from this list.
        isSelected = new ArrayList<Long>();
       
        // A fragment of any other type leaves the list without an adapter, so it shows no rows.
        if(fragment instanceof RepairFragment){
        	 RepairAdapter adapter = new RepairAdapter(repairStateLists);
             lv.setAdapter(adapter);
        }else if(fragment instanceof OrderFragment){
        	OrderAdapter adapter = new OrderAdapter(orderMerchantsLists);
            lv.setAdapter(adapter);
        }
        //设置可触摸
        popupWindow.setTouchable(true); 
         
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
             
            @Override
            public boolean onTouch(View v, MotionEvent event) {
               
            	
                Log.i("mengdd", "onTouch : ");
                 
                return false;
                //这里如果返回true的话，touch事件将被拦截
                //拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });   
        // Both filter icons are reset on dismiss, whichever popup was open, undoing the checked
        // icon that onClick set before opening.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				iv_filter_order_img.setImageResource(R.drawable.new_filter_normal);
				iv_filter_repair_img.setImageResource(R.drawable.new_filter_normal);
			}
		});
        //如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss弹框 
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_popu));
        //设置好参数之后再show
        popupWindow.showAsDropDown(parent);
         
    }
	
	/**
	 * Sends the user id and push token to "updateUserToken" in the background. An exception is
	 * caught and returned as the result object, and result() ignores whatever comes back, so a
	 * failed upload only shows in the log.
	 */
	public void updateToken() {
		if(token!=null) {
			threadHelper.dataHander(new ThreadHandler() {

				@Override
				public Object run() {
					HttpUtil http = new HttpUtil();
					Object o = null;
					List<NameValuePair> params = new ArrayList<NameValuePair>();
			        params.add(new BasicNameValuePair("uid", user.getId() + ""));
			        params.add(new BasicNameValuePair("token", token));
					try{
						o = http.excute(getApplicationContext(),params,"updateUserToken");
					}catch (Exception e){
						o = e;
						Log.d("error",""+o);
					}
					return o;
				}

				@Override
				public void result(Object result) {
					
				}
				
			});
		}
	}
	/**
	 * 定制自定义的消息通知样式
	 * @param context
	 */
	private void initCustomPushNotificationBuilder(Context context){
		// Custom notification style: the alarm ringtone as sound, default vibration, and
		// FLAG_NO_CLEAR so a clear-all does not remove the notification. The title, text, icon and
		// time go into the given views of R.layout.notification.
		XGCustomPushNotificationBuilder build = new XGCustomPushNotificationBuilder();  
		build.setSound(RingtoneManager.getActualDefaultRingtoneUri(this.getApplicationContext(), RingtoneManager.TYPE_ALARM))   
		.setDefaults(Notification.DEFAULT_VIBRATE)   
		.setFlags(Notification.FLAG_NO_CLEAR);
		build.setLayoutId(R.layout.notification);  
		build.setLayoutTextId(R.id.content);  
		build.setLayoutTitleId(R.id.title);
		build.setLayoutIconId(R.id.icon);
		build.setLayoutIconDrawableId(R.drawable.shaix1);
		build.setIcon(R.drawable.shaix1);
		build.setLayoutTimeId(R.id.time); 
		// Registered under builder id 1 with the push SDK.
		XGPushManager.setPushNotificationBuilder(this, 1,build); 
	}

	/*加载各类控件*/
	private void initViews() {
		// The order added here is the order RepairAdapter lists them in; the state number itself
		// selects the row label.
		repairStateLists = new ArrayList<New_RepairBusiness>();
		New_RepairBusiness repairBusiness1 = new New_RepairBusiness();
		repairBusiness1.setOrderstate(0);
		New_RepairBusiness repairBusiness2 = new New_RepairBusiness();
		repairBusiness2.setOrderstate(1);
		New_RepairBusiness repairBusiness3 = new New_RepairBusiness();
		repairBusiness3.setOrderstate(2);
		New_RepairBusiness repairBusiness4 = new New_RepairBusiness();
		repairBusiness4.setOrderstate(3);
		repairStateLists.add(repairBusiness1);
		repairStateLists.add(repairBusiness2);
		repairStateLists.add(repairBusiness3);
		repairStateLists.add(repairBusiness4);
		// Created before loadImg is first called, a few lines below; loadImg dereferences it.
		loader = new AsyncImageLoader(this.getApplicationContext());
		fragmentManager = getSupportFragmentManager();
		/**************** bottom tab layout ****************/
		tab_news = (LinearLayout) findViewById(R.id.tab_news);
		tab_order= (LinearLayout) findViewById(R.id.tab_order);
		tab_water = (LinearLayout) findViewById(R.id.tab_water);
		tab_repair = (LinearLayout) findViewById(R.id.tab_repair);
		tab_home = (LinearLayout) findViewById(R.id.tab_home);
		tab_news.setOnClickListener(this);
		tab_order.setOnClickListener(this);
		tab_water.setOnClickListener(this);
		tab_repair.setOnClickListener(this);
		tab_home.setOnClickListener(this);
		/**************** bottom tab layout ****************/

		tv_title = (TextView) findViewById(R.id.tv_title);
		ll_filter_repair = (LinearLayout) findViewById(R.id.ll_filter);
		iv_repair_add = (ImageView) findViewById(R.id.iv_repair_add);
		ll_filter_store = (LinearLayout) findViewById(R.id.ll_filter_store);
		// The store and order filter bars start hidden; setTabSelection hides the order bar again
		// on every tab change.
		ll_filter_store.setVisibility(View.GONE);
		ll_filter_order = (LinearLayout) findViewById(R.id.ll_filter_order);
		ll_filter_order.setVisibility(View.GONE);
		iv_filter_order_img = (ImageView) findViewById(R.id.iv_filter_order_img);
		iv_filter_repair_img = (ImageView) findViewById(R.id.iv_filter_repair_img);
		iv_fiter_store_img = (ImageView) findViewById(R.id.iv_fiter_store_img);

		/**************************** menu ***********************/
		ll_left_menu = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.new_layout_menu, null);
		// Menu views come from the separately inflated menu layout, not the content view, so they
		// are looked up on ll_left_menu.
		ll_order = (LinearLayout) ll_left_menu.findViewById(R.id.ll_order);
		ll_store = (LinearLayout) ll_left_menu.findViewById(R.id.ll_store);
		ll_myOrder= (LinearLayout) ll_left_menu.findViewById(R.id.ll_myOrder);
		tv_home = (LinearLayout) ll_left_menu.findViewById(R.id.tv_home);
		tv_modifyInfo = (LinearLayout) ll_left_menu.findViewById(R.id.tv_modifyInfo);
		tv_repairLists = (LinearLayout) ll_left_menu.findViewById(R.id.tv_repairLists);
		tv_orderLists = (TextView) ll_left_menu.findViewById(R.id.tv_order_Lists);
		tv_store = (TextView) ll_left_menu.findViewById(R.id.tv_store);
		tv_order = (TextView) ll_left_menu.findViewById(R.id.tv_order);
		tv_my_coupons = (LinearLayout) ll_left_menu.findViewById(R.id.tv_my_coupons);
		tv_username = (TextView) ll_left_menu.findViewById(R.id.tv_username);
		iv_user_pic = (ImageView) ll_left_menu.findViewById(R.id.iv_user_pic);
		iv_myorder_img = (ImageView) ll_left_menu.findViewById(R.id.iv_myorder_img);
		tv_invitation = (LinearLayout) ll_left_menu.findViewById(R.id.tv_invitation);
		tv_about = (LinearLayout) ll_left_menu.findViewById(R.id.tv_about);
		tv_home.setOnClickListener(this);
		tv_modifyInfo.setOnClickListener(this);
		tv_repairLists.setOnClickListener(this);
		ll_myOrder.setOnClickListener(this);
		tv_store.setOnClickListener(this);
		tv_order.setOnClickListener(this);
		iv_user_pic.setOnClickListener(this);
		tv_my_coupons.setOnClickListener(this);
		tv_invitation.setOnClickListener(this);
		tv_about.setOnClickListener(this);
		ll_order.setOnClickListener(this);
		ll_store.setOnClickListener(this);
	
		// user is non-null here, because onCreate calls initViews only in the branch where the
		// database returned a user.
		tv_username.setText(user.getNickname());
		// The avatar URL is the configured web host with the stored relative path appended
		// directly, with no separator added.
		loadImg(ConfigManager.getInstance().getConfig().getWebHost()+ user.getUserminheadimg(), iv_user_pic);

		// TOUCHMODE_NONE stops swipes on the content from opening the menu. It opens and closes
		// through menu.toggle() in onClick and closes through showContent() on back.
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(ll_left_menu);
		
		menuImg = (ImageView) findViewById(R.id.title_bar_menu_btn);
		menuImg.setOnClickListener(this);
	}
	
	/**
	 * Acts only on the first ACTION_DOWN of the back key (repeat count 0). An open menu is closed,
	 * and returning false skips super.dispatchKeyEvent for that press. Otherwise the exit dialog
	 * is shown: doNo finishes the login screen if its static reference is set and calls
	 * ExitManager.exit(); doYes only dismisses the dialog.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (event.getRepeatCount() == 0) {
					if (menu.isMenuShowing()) {
						menu.showContent();
						return false;
					} else {
						final DialogUtil dialog = new DialogUtil(
								New_MainActivity.this, "退出提示", "您确定退出？",
								"取消", "退出");
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();
						dialog.setClickListener(new DialogUtil.ClickListenerInterface() {

							@Override
							public void doNo() {
								if(NewLoginActivity._login!=null){
									NewLoginActivity._login.finish();
								}
								ExitManager.getInstance().exit();
								dialog.dismiss();

							}

							@Override
							public void doYes() {
								dialog.dismiss();

							}
						});
					}
					
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 按钮统一监听
	 * 
	 */
	@Override
	public void onClick(View v) {
		// Bottom tabs and menu items map to setTabSelection indices: tab_order 0, tab_water 1,
		// tab_home and the menu's tv_home 2 (the latter also toggles the menu closed), tab_news 3,
		// tab_repair 4.
		switch (v.getId()) {
		case R.id.title_bar_menu_btn:
			menu.toggle();
			break;
		case R.id.iv_user_pic:
			Intent intent = new Intent(New_MainActivity.this,New_ModifyInfo_Activity.class);
			startActivity(intent);
			break;
		case R.id.tab_order:
			setTabSelection(0);
			break;
		case R.id.tab_water:
			setTabSelection(1);	
			break;
		case R.id.tab_home:
			setTabSelection(2);
			break;	
		case R.id.tv_home:
			menu.toggle();
			
			setTabSelection(2);
			
			break;					
		case R.id.tab_news:
			setTabSelection(3);			
			break;
		case R.id.tab_repair:
			setTabSelection(4);			
			break;	
			case R.id.iv_repair_add:
				Intent intent1 = new Intent(New_MainActivity.this,New_RepairActivity.class);
				startActivityForResult(intent1, NEW_REPAIR_REQUEST);
				break;
		// Marks the repair filter as checked before opening; the popup's dismiss listener sets it
		// back to normal.
		case R.id.ll_filter://过滤
			iv_filter_repair_img.setImageResource(R.drawable.new_filter_checked);
			showPopupWindow(ll_filter_repair,f_repair);
			break;
		case R.id.ll_filter_store://过滤
			// pwMyPopWindow exists only after initBizMerchantList has received a non-empty list;
			// until then this click does nothing.
			if(pwMyPopWindow!=null){
				pwMyPopWindow.showAsDropDown(ll_filter_store);
				iv_fiter_store_img.setImageResource(R.drawable.new_filter_checked);

			}
			break;
		case R.id.ll_filter_order:
			iv_filter_order_img.setImageResource(R.drawable.new_filter_checked);
			showPopupWindow(ll_filter_order,f_order);
			break;
		
		case R.id.tv_modifyInfo:
			Intent intent3 = new Intent(this,New_ModifyInfo_Activity.class);
			startActivity(intent3);
			break;
		case R.id.tv_repairLists:
			Intent intent4 = new Intent(this,Repair_Life_Activity.class);
			startActivity(intent4);
			break;
			case R.id.ll_myOrder:
				// Collapses or expands the two order sub-items under "my orders". While they are
				// visible, the icon shows the normal state; while they are hidden, it shows the
				// checked state.
				if(ll_store.getVisibility()==View.VISIBLE){
					iv_myorder_img.setImageResource(R.drawable.new_filter_checked);
					ll_order.setVisibility(View.GONE);
				ll_store.setVisibility(View.GONE);
				}else{
					iv_myorder_img.setImageResource(R.drawable.new_filter_normal);
					ll_order.setVisibility(View.VISIBLE);
					ll_store.setVisibility(View.VISIBLE);
				}
				break;
				case R.id.ll_store:
					Intent intent5 = new Intent(this,com.zennolio.uestc.activity.v2.WeaterOrderActivity.class);
					startActivity(intent5);
					
					break;
					case R.id.ll_order:
						Intent intent6 = new Intent(this,Order_OrderActivity.class);
						startActivity(intent6);
						break;
						case R.id.tv_my_coupons:
							Intent intent7 = new Intent(this,New_My_Coupon_Activity.class);
							startActivity(intent7);
							break;
							case R.id.tv_invitation:
								Intent intent8 = new Intent(this,CouponInviteNewUserActivity.class);
								startActivity(intent8);
								break;
								case R.id.tv_about:
									Intent intent9 = new Intent(this,AboutActivity.class);
									startActivity(intent9);
									break;
		default:
			break;
		}

	}
	/**
	 * Public entry to the private setTabSelection with the same index meaning.
	 */
	public void updateTabSelection(int index) {
		setTabSelection(index);
	}

	/**
	 * 设置体部的状态
	 * 
	 */
	@SuppressLint("NewApi")
	private void setTabSelection(int index) {
		// Every call resets all tab icons and label colours, then hides each existing fragment in
		// one transaction. It then either adds the index's fragment the first time or shows the
		// instance kept from before, so a tab's fragment is created once and reused. Index 0 is
		// NewMainFragment, 1 ShenghuoFragment, 2 MallListFragment, 3 NewsFragment, 4
		// PersonalCenterFragment. commit is called inside each case, so for an index outside 0 to
		// 4 the hides are never committed.
		tv_title.setClickable(false);
		resetBtn();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case 0:
			((ImageView)tab_order.findViewById(R.id.iv_order)).setImageResource(R.drawable.new_order_checked);
			((TextView)tab_order.findViewById(R.id.tv_order)).setTextColor(ORANGE_RGB);
			
			
			
			
			if (f_home == null) {
				// This fragment is the only one constructed with a reference to the activity.
				f_home = new NewMainFragment(this);
				transaction.add(R.id.id_content, f_home,FRAGMENT_TAG[0]);
			} else {
				transaction.show(f_home);
			}
			tv_title.setText("嘀咚校园");
			ll_filter_repair.setVisibility(View.GONE);
			ll_filter_store.setVisibility(View.GONE);
			iv_repair_add.setVisibility(View.GONE);
			ll_filter_order.setVisibility(View.GONE);
			transaction.commit();
			// The shared title bar is hidden in all five cases, so each of these fragments is
			// shown without it.
			title_view.setVisibility(View.GONE);
			break;
		case 1:
			((ImageView)tab_water.findViewById(R.id.iv_water)).setImageResource(R.drawable.new_store_checked);
			((TextView)tab_water.findViewById(R.id.tv_water)).setTextColor(ORANGE_RGB);
			
			if (f_shenghuo == null) {
				f_shenghuo = new ShenghuoFragment();
				transaction.add(R.id.id_content, f_shenghuo,FRAGMENT_TAG[1]);
			} else {
				transaction.show(f_shenghuo);
			}
			tv_title.setText("生活");
			ll_filter_repair.setVisibility(View.GONE);
			ll_filter_store.setVisibility(View.GONE);
			iv_repair_add.setVisibility(View.GONE);
			ll_filter_order.setVisibility(View.GONE);
			transaction.commit();
			title_view.setVisibility(View.GONE);
			break;

		case 2:
			((ImageView)tab_home.findViewById(R.id.iv_home)).setImageResource(R.drawable.new_home_checked);
			((TextView)tab_home.findViewById(R.id.tv_home)).setTextColor(ORANGE_RGB);
			if (f_malllist == null) {
				f_malllist = new MallListFragment();
				transaction.add(R.id.id_content, f_malllist,FRAGMENT_TAG[2]);
			} else {
				transaction.show(f_malllist);
			}
	
			// Cases 2 and 3 do not touch ll_filter_store, so it keeps whatever visibility it had
			// before.
			tv_title.setText("商城");
			iv_repair_add.setVisibility(View.GONE);
			ll_filter_repair.setVisibility(View.GONE);
			ll_filter_order.setVisibility(View.GONE);
			transaction.commit();
			title_view.setVisibility(View.GONE);
			break;

		case 3:
			((ImageView)tab_news.findViewById(R.id.iv_news)).setImageResource(R.drawable.new_news_checked);
			((TextView)tab_news.findViewById(R.id.tv_news)).setTextColor(ORANGE_RGB);
			if (f_xinwen == null) {
				f_xinwen = new NewsFragment();
				transaction.add(R.id.id_content, f_xinwen,FRAGMENT_TAG[3]);
			} else {
				transaction.show(f_xinwen);
			}
			tv_title.setText("新闻");
			iv_repair_add.setVisibility(View.GONE);
			ll_filter_repair.setVisibility(View.GONE);
			ll_filter_order.setVisibility(View.GONE);
		
			transaction.commit();
			title_view.setVisibility(View.GONE);
			break;

		case 4:
			((ImageView)tab_repair.findViewById(R.id.iv_repair)).setImageResource(R.drawable.new_repair_checked);
			((TextView)tab_repair.findViewById(R.id.tv_repair)).setTextColor(ORANGE_RGB);
		
			if (f_personal == null) {
				f_personal = new PersonalCenterFragment();
				transaction.add(R.id.id_content, f_personal,FRAGMENT_TAG[4]);
			} else {
				transaction.show(f_personal);
			}
			tv_title.setText("个人中心");
			ll_filter_repair.setVisibility(View.GONE);
			ll_filter_store.setVisibility(View.GONE);
			iv_repair_add.setVisibility(View.GONE);
			ll_filter_order.setVisibility(View.GONE);
			transaction.commit();
			title_view.setVisibility(View.GONE);
			break;

		}

	}

	/**
	 * Puts all five tabs into the unselected look: the normal icon and grey rgb(99, 104, 94) text.
	 * The selected case then repaints one tab.
	 */
	private void resetBtn() {
		((ImageView)tab_news.findViewById(R.id.iv_news)).setImageResource(R.drawable.new_news_normal);
		((ImageView)tab_order.findViewById(R.id.iv_order)).setImageResource(R.drawable.new_order_normal);
		((ImageView)tab_home.findViewById(R.id.iv_home)).setImageResource(R.drawable.new_home_normal);	
		((ImageView)tab_water.findViewById(R.id.iv_water)).setImageResource(R.drawable.new_store_normal);
		((ImageView)tab_repair.findViewById(R.id.iv_repair)).setImageResource(R.drawable.new_repair_normal);
		((TextView)tab_news.findViewById(R.id.tv_news)).setTextColor(Color.rgb(99, 104, 94));
		((TextView)tab_order.findViewById(R.id.tv_order)).setTextColor(Color.rgb(99, 104, 94));
		((TextView)tab_water.findViewById(R.id.tv_water)).setTextColor(Color.rgb(99, 104, 94));
		((TextView)tab_home.findViewById(R.id.tv_home)).setTextColor(Color.rgb(99, 104, 94));
		((TextView)tab_repair.findViewById(R.id.tv_repair)).setTextColor(Color.rgb(99, 104, 94));
	}

	/**
	 * Hides every fragment field that is non-null. A null field was never added, so there is
	 * nothing to hide for it. This covers all nine fields, including ones setTabSelection never
	 * creates.
	 */
	@SuppressLint("NewApi")
	private void hideFragments(FragmentTransaction transaction) {
		if (f_life != null) {
			transaction.hide(f_life);
		}
		if (f_order != null) {
			transaction.hide(f_order);
		}
		if (f_home != null) {
			transaction.hide(f_home);
		}
		if (f_water != null) {
			transaction.hide(f_water);
		}
		if(f_malllist!=null){
			transaction.hide(f_malllist);
		}
		if (f_repair != null) {
			transaction.hide(f_repair);
		}
		if (f_personal != null) {
			transaction.hide(f_personal);
		}
		if (f_xinwen != null) {
			transaction.hide(f_xinwen);
		}
		if (f_shenghuo != null) {
			transaction.hide(f_shenghuo);
		}
	}
	/**
	 * FLAG_ACTIVITY_CLEAR_TOP without single-top makes Android clear any activities above the
	 * existing instance of this screen in the task, and finish and recreate that instance. The
	 * page is thereby rebuilt from onCreate.
	 */
	private void restartApplication() {
		final Intent intent = new Intent(this, New_MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	/**
	 * A new midnight thread starts on each resume. onPause interrupts it: if it is sleeping, sleep
	 * throws and run returns without restarting; if it is checking the time, the set interrupt
	 * flag makes the next sleep throw at once. After that, the water orders refresh if that
	 * fragment exists, and the user row is reread so the name and avatar match the database.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 等到午夜零点后重新启动本页面
		midnightThread = new Thread(new Runnable() {

			@Override
			public void run() {
				DateFormat df; 
				df = new SimpleDateFormat("HH:mm:ss"); 
				// Compares the formatted local time with midnight every half second, so a check
				// falls inside the second 00:00:00 and the restart fires then.
				while (!df.format(new Date(System.currentTimeMillis())).equals("00:00:00")) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						return;
					}
				}
				restartApplication();
			}
		});
		midnightThread.start();
		
		

		if ( f_water != null) {
			f_water.updateOrderData();
		}
		// Reread on every resume so changes written to the database while another screen was open
		// show on return.
		user = dbManager.queryUser();
		 

		loadImg(ConfigManager.getInstance().getConfig().getWebHost()+ user.getUserminheadimg(), iv_user_pic);
		
		tv_username.setText(user.getNickname());
		// Returns the clicked notification's details, or null when the screen was not opened from
		// a notification.
		XGPushClickedResult click = XGPushManager.onActivityStarted(this);
		   if(click != null){
		    Intent intent = new Intent();
		    // The notification title alone picks the target: "订餐通知" opens the order list, "送水提示"
		    // opens the water orders, and "报修提示" opens the repair list.
		    if("订餐通知".equals(click.getTitle())){
		     intent.setClass(this,Order_OrderActivity.class);
		    }else if("送水提示".equals(click.getTitle())){
		     intent.setClass(this,com.zennolio.uestc.activity.v2.WeaterOrderActivity.class);
		    }else if("报修提示".equals(click.getTitle())){
		     intent.setClass(this,Repair_Life_Activity.class);
		    }
		    // Any other title names no screen: the main screen stays.
		    if(intent.getComponent()!=null){
		     startActivity(intent);
		    }
		   }
		
	}
	@Override
	protected void onPause() {
		Log.e("liupan", "onPause");
		super.onPause();
		// Stops the thread started in onResume so no restart can fire while the screen is paused.
		midnightThread.interrupt();
		
	}
	@Override
	protected void onStop() {
		Log.e("liupan", "onStop");
		super.onStop();
	}
	

	/**
	 * Only delegates to super; no request code is handled in this class.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Builds the water-merchant filter popup into pwMyPopWindow without showing it; the
	 * ll_filter_store click shows it. The checked field holds states: 2 is ticked, and a row click
	 * toggles between 2 and 0. Dismissing sets every merchant to 1, which the adapter draws as
	 * unticked. Submit sends the ids whose state is 2 to f_water.getWaterByMerchant.
	 */
	@SuppressLint("NewApi")
	private void iniPopupWindow(final ArrayList<BizMerchants> moreList) {
		View layout = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.task_detail_popupwindow, null);

		final MerchantAdapter adapter = new MerchantAdapter(moreList);
		Button button=(Button) layout.findViewById(R.id.bt_submit);
		lvPopupList = (ListView) layout.findViewById(R.id.lv_popup_list);
		lvPopupList.setOverScrollMode(View.OVER_SCROLL_NEVER);
		WindowManager wm = this.getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		pwMyPopWindow = new PopupWindow(layout, (int) (width*0.4),
				(int) (height*0.3), true);
		pwMyPopWindow.setFocusable(true);
		pwMyPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				iv_fiter_store_img.setImageResource(R.drawable.new_filter_normal);
				for(BizMerchants bizMerchant : moreList){
					bizMerchant.setChecked(1);
				}
				adapter.notifyDataSetChanged();
			}
		});
		lvPopupList.setAdapter(adapter);
		lvPopupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The id equals the row position because MerchantAdapter.getItemId returns the
				// position, so the id indexes moreList directly.
				if(moreList.get(new Long(id).intValue()).getChecked() == 2){
					moreList.get(new Long(id).intValue()).setChecked(0);
				adapter.notifyDataSetChanged();	
				}else{
					moreList.get(new Long(id).intValue()).setChecked(2);
					adapter.notifyDataSetChanged();
				}
			}

		});
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String resId = "";
				for(int i=0;i<moreList.size();i++){
					if(moreList.get(i).getChecked()==2){
						// Builds "id," for each ticked merchant: ids 5 and 8 give "5,8," before
						// the trim below, and no ticks give "".
						resId += moreList.get(i).getId() + ",";
					}
				}
				if(!resId.equals("")){
					resId = resId.substring(0, resId.length()-1);
				}
				f_water.getWaterByMerchant(resId);
				pwMyPopWindow.dismiss();
			}
		});
		pwMyPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_popu));
		pwMyPopWindow.setOutsideTouchable(true);
	}
	/**
	 * Requests "water/selectMerchantsList" with no parameters. The response's "data" field is
	 * decrypted with DESUtil and parsed by Gson into a merchant list. A request exception comes
	 * back as the result object; its text does not parse as a JSON object, so the parse throws
	 * into the catch, which only logs, and no popup is built.
	 */
	private void initBizMerchantList() {

		threadHelper.dataHander(new ThreadHandler() {

			@Override
			public Object run() {
				Object o = null;
				HttpUtil http = new HttpUtil();
				try {
					o = http.excute(getApplicationContext(), null, "water/selectMerchantsList");

				} catch (Exception e) {
					o = e;
					e.printStackTrace();
				}

				return o;
			}

			@Override
			public void result(Object result) {
				try {
					String decryptData = null;

					JSONObject jb = new JSONObject(result.toString());
					decryptData = DESUtil.decrypt(jb.getString("data"));
					Gson gson = new Gson();
					moreList = (ArrayList<BizMerchants>) gson.fromJson(decryptData,
									new TypeToken<List<BizMerchants>>() {
							}.getType());
					
					if (moreList != null && moreList.size() != 0) {
						iniPopupWindow(moreList);							
					}

				} catch (Exception e) {
					Log.e("error", "" + e);
				}

			}

		});
	}
	/*
	  订餐商家列表
	 * */
	private void getOrderMerchantLists(){
		// Fetches the order merchants for the order filter. A failed request or parse only prints
		// the stack trace and leaves orderMerchantsLists unchanged (null before any success).
		threadHelper.dataHander(new ThreadHandler() {

			@Override
			public Object run() {
				Object o = null;
				HttpUtil http = new HttpUtil();
				try {
					o = http.excute(getApplicationContext(),null, "sendOrderMerchantSimpleList");

				} catch (Exception e) {
					o = e;
					e.printStackTrace();
					Log.e("liupan", "ee=="+o);
				}

				return o;
			}

			@Override
			public void result(Object obj) {
				JSONObject jb;
				try {
					jb = new JSONObject(obj.toString());
					Gson gson = new Gson();
					orderMerchantsLists = (ArrayList<BizMerchants>) gson.fromJson(DESUtil.decrypt(jb.getString("data")),
							new TypeToken<List<BizMerchants>>() {
					}.getType());
					
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		});

	
	}
	/**
	 * Asks "selectNoticeByPage" for one notice of page 1 for the user's school, sending the fields
	 * as a JSON string in the "json" parameter. The first notice returned is shown in a dialog.
	 */
	private void selectNoticeByPage() {

		threadHelper.dataHander(new ThreadHandler() {

			@Override
			public Object run() {
				Object o = null;
				HttpUtil http = new HttpUtil();
				try {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("page", 1);
						jsonObject.put("mark", 1);
						jsonObject.put("limit", 1);
						jsonObject.put("totop", 1);
						jsonObject.put("schoolid",user.getSchool());
						String data = jsonObject.toString();
						params.add(new BasicNameValuePair("json", data));
						o = http.excute(New_MainActivity.this,params, "selectNoticeByPage");
				
				} catch (Exception e) {
					o = e;
					e.printStackTrace();
				}

				return o;
			}

			@Override
			public void result(Object obj) {
				try {
					JSONObject jb = new JSONObject(obj.toString());
					Gson gson = new Gson();
					Log.e(TAG, "selectNoticeByPage:" + DESUtil.decrypt(jb.getString("data")));
					ArrayList<Notice> temp = (ArrayList<Notice>)gson.fromJson(DESUtil.decrypt(jb.getString("data")),
							new TypeToken<ArrayList<Notice>>() {
					}.getType());
					
					// A null or empty list shows no dialog; only the first element is used.
					if(temp != null&&!temp.isEmpty()){
						String title = temp.get(0).getTitle();
						String content = temp.get(0).getContent();
						showNoticeDialog(title, content);
					}
				} catch (Exception ex) {
					Log.e("liupan", "e==="+ex);
					ex.printStackTrace();
				}

			}

		});

	}
	/**
	 * A positive button with a null listener still closes the dialog, since AlertDialog dismisses
	 * on button clicks by default.
	 */
	private void showNoticeDialog(String title,String msg){
		AlertDialog.Builder builder = new AlertDialog.Builder(New_MainActivity.this);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton("确定",null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	/**
	 * Rows of the water-merchant popup, recycled through a ViewHolder stored in the row's tag.
	 * Only checked state 2 draws the ticked image; 0, 1 and any other value draw it unticked.
	 */
	class MerchantAdapter extends BaseAdapter {
		private ArrayList<BizMerchants> moreList;
			public MerchantAdapter(ArrayList<BizMerchants> moreList){
			this.moreList=moreList;
		}
		
		
		
		
		@Override
		public int getCount() {
			
			return moreList.size();
		}

		@Override
		public Object getItem(int position) {

			return moreList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Returning the position is what lets iniPopupWindow use the click id as the list
			// index.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(New_MainActivity.this).inflate(
						R.layout.list_item_popupwindow, null);
				viewHolder.merchantName = (TextView) convertView.findViewById(R.id.merchant);
				viewHolder.checkImg = (ImageView) convertView.findViewById(R.id.checkImg);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			BizMerchants merchant = moreList.get(position);
			// A null merchant leaves a recycled row showing the previous row's text and image.
			if (merchant != null) {
				viewHolder.merchantName.setText(merchant.getName());
					if(merchant.getChecked() == 2){
						viewHolder.checkImg.setImageResource(R.drawable.store_chick);
					}else{
						viewHolder.checkImg.setImageResource(R.drawable.store_unchick);
					}
				}
			return convertView;
		}

		class ViewHolder {
			TextView merchantName;
			ImageView checkImg;
		}
	}

	
	/**
	 * Rows of the order filter popup. The row click listener is attached only when a row is first
	 * inflated, using the position of that call. A click adds the merchant id to isSelected and
	 * ticks the box, or removes the id and unticks it if already present.
	 */
	class OrderAdapter extends BaseAdapter {
		private ArrayList<BizMerchants> moreList;
			public OrderAdapter(ArrayList<BizMerchants> moreList){
			this.moreList=moreList;
		}
		
		
		
		
		@Override
		public int getCount() {
			
			return moreList.size();
		}

		@Override
		public Object getItem(int position) {

			return moreList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(New_MainActivity.this).inflate(
						R.layout.popwindow_item, null);
				viewHolder.merchantName = (TextView) convertView.findViewById(R.id.item_tv);
				viewHolder.checkImg = (CheckBox) convertView.findViewById(R.id.item_cb);
				final CheckBox checkbox=viewHolder.checkImg;
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (isSelected.contains(moreList.get(position).getId())) {
							isSelected.remove(moreList.get(position).getId());
							checkbox.setChecked(false);
						} else {
							isSelected.add(moreList.get(position).getId());
							checkbox.setChecked(true);
						}
					}
				});
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			BizMerchants merchant = moreList.get(position);
			if (merchant != null) {
				viewHolder.merchantName.setText(merchant.getName());
				// The checkbox tag is the unticked drawable id joined with the merchant id by ";".
				viewHolder.checkImg.setTag(R.drawable.store_unchick + ";" + merchant.getId());
				}
			return convertView;
		}

		class ViewHolder {
			TextView merchantName;
			CheckBox checkImg;
		}
	}
	
	/**
	 * Rows of the repair filter popup, one per order state. A click toggles that state, as a Long,
	 * in isSelected and sets the checkbox to match.
	 */
	class RepairAdapter extends BaseAdapter {
		private ArrayList<New_RepairBusiness> moreList;
			public RepairAdapter(ArrayList<New_RepairBusiness> moreList){
			this.moreList=moreList;
		}
		
		
		@Override
		public int getCount() {
			
			return moreList.size();
		}

		@Override
		public Object getItem(int position) {

			return moreList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(New_MainActivity.this).inflate(
						R.layout.popwindow_item, null);
				viewHolder.merchantName = (TextView) convertView.findViewById(R.id.item_tv);
				viewHolder.checkImg = (CheckBox) convertView.findViewById(R.id.item_cb);
				final CheckBox checkbox = viewHolder.checkImg;
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The int state goes through its string form to a Long, for example 2 to
						// "2" to 2L, so contains compares Long with Long, matching the element
						// type of isSelected.
						if (isSelected.contains(Long.parseLong(moreList.get(position).getOrderstate()+""))) {
							// Long.valueOf makes remove take the Object overload, removing the
							// value 2L; a primitive long would not compile as an index, and an int
							// would remove by position.
							isSelected.remove(Long.valueOf(Long.parseLong(moreList.get(position).getOrderstate()+"")));
							checkbox.setChecked(false);
						} else {
							isSelected.add(Long.parseLong(moreList.get(position).getOrderstate()+""));
							checkbox.setChecked(true);
						}
					}
				});
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			New_RepairBusiness merchant = moreList.get(position);
			if (merchant != null) {
				
				// States outside 0 to 3 leave the label unchanged, which on a recycled row is the
				// previous row's text.
				switch (merchant.getOrderstate()) {
				case 0:
					viewHolder.merchantName.setText("待处理");
					break;
				case 1:
					viewHolder.merchantName.setText("处理中");
					break;
				case 2:
					viewHolder.merchantName.setText("已处理");
					break;
				case 3:
					viewHolder.merchantName.setText("已评价");
					break;

				default:
					break;
				}
				// The checkbox tag is the unticked drawable id joined with the state number by
				// ";".
				viewHolder.checkImg.setTag(R.drawable.store_unchick + ";" + merchant.getOrderstate());
				}
			return convertView;
		}

		class ViewHolder {
			TextView merchantName;
			CheckBox checkImg;
		}
	}
	
	/**
	 * Static nested class holding the activity only through a WeakReference, so a pending message
	 * does not keep a finished activity reachable. It receives the push registration message sent
	 * from onCreate; handleMessage reads no field of it.
	 */
	private static class HandlerExtension extends Handler {
	    
	    WeakReference<New_MainActivity> mActivity;

	    HandlerExtension(New_MainActivity activity) {
	        mActivity = new WeakReference<New_MainActivity>(activity);
	    }

	     @Override
	     public void handleMessage(Message msg) {
	         super.handleMessage(msg);
	         New_MainActivity theActivity = mActivity.get();
	         if (theActivity == null) {
	             theActivity =  new New_MainActivity();
	         }
	        
	     }
	 }
	
}
