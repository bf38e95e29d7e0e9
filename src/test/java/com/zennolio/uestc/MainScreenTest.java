/*
 * Robolectric tests for the screens reached after login. They cover the bottom tabs, the side
 * menu, the back-to-exit dialog, the first-login popups, the version check and push clicks. They
 * also cover the pause/resume of the main screen's midnight thread, the personal center, the home
 * tab's banner, function grid, tiles and news, and the school scene page. Each test first logs in
 * through LoginTest.logInFromStart, then clicks views. The static helpers started and opens read
 * the app's queue of started intents, and they consume one intent per call, so every click that
 * starts a screen must be read before the next is checked.
 */
package com.zennolio.uestc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.tencent.android.tpush.XGPushManager;
import com.google.gson.JsonObject;
import com.zennolio.uestc.adapter.RecyclingPagerAdapter;
import com.zennolio.uestc.entity.BizGoods;
import com.zennolio.uestc.fragment.v2.NewMainFragment;
import com.zennolio.uestc.fragment.v2.PersonalCenterFragment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * Package prefix for the relative class names used in the tests, so "v2.NoticeActivity" is
	 * checked as com.zennolio.uestc.activity.v2.NoticeActivity.
	 */
	private static final String ACTIVITY = "com.zennolio.uestc.activity.";
	/**
	 * Text colour of the selected bottom tab's label; colours are compared as exact ints, so any
	 * other shade counts as unselected.
	 */
	private static final int ORANGE = android.graphics.Color.rgb(247, 134, 35);

	@Before
	public void setUp() throws Exception {
		Screens.backend();
	}

	/** The intent the app started last (not opened); fails when none was started. */
	static Intent started() {
		// getNextStartedActivity takes the intent off the queue, so each call consumes one start,
		// and a second call with no new start fails here.
		Intent intent = shadowOf(Screens.app()).getNextStartedActivity();
		assertNotNull("no activity was started", intent);
		return intent;
	}

	/** Clicks the view and checks that it started the activity named (relative to the activity package). */
	static Intent opens(View view, String activity) {
		// performClick returns false when the view has no click listener, so a view that opens
		// nothing fails here before the queue is read.
		assertTrue(view.performClick());
		// Idles before reading, so a start that the click only posts is also in the queue.
		Screens.idle();
		Intent intent = started();
		assertEquals(ACTIVITY + activity, intent.getComponent().getClassName());
		return intent;
	}

	/** Picks the 个人中心 tab and returns its view. */
	static View personalCenter(Activity main) {
		// The 个人中心 tab is tab_repair and its fragment is tagged "repair", while the home tab is
		// tab_order with the tag "news"; these ids do not name the screens they show.
		main.findViewById(R.id.tab_repair).performClick();
		Screens.idle();
		Fragment tab = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("repair");
		assertTrue(tab instanceof PersonalCenterFragment);
		return tab.getView();
	}

	@Test
	public void tabsSideMenuAndExitDialog() {
		Activity main = LoginTest.logInFromStart();
		FragmentActivity shell = (FragmentActivity) main;
		// At start the home fragment is present and its tab label has the selected colour.
		assertTrue(shell.getSupportFragmentManager().findFragmentByTag("news") instanceof NewMainFragment);
		assertEquals(ORANGE, ((TextView) main.findViewById(R.id.tab_order).findViewById(R.id.tv_order)).getCurrentTextColor());
		View center = personalCenter(main);
		assertTrue(center.isShown());
		// Switching tabs hides the other fragment rather than removing it, so findFragmentByTag
		// still finds it and isHidden tells which one is showing.
		assertTrue(shell.getSupportFragmentManager().findFragmentByTag("news").isHidden());
		assertEquals(ORANGE, ((TextView) main.findViewById(R.id.tv_repair)).getCurrentTextColor());
		assertFalse(ORANGE == ((TextView) main.findViewById(R.id.tab_order).findViewById(R.id.tv_order)).getCurrentTextColor());
		main.findViewById(R.id.tab_order).performClick();
		Screens.idle();
		assertFalse(shell.getSupportFragmentManager().findFragmentByTag("news").isHidden());
		assertTrue(shell.getSupportFragmentManager().findFragmentByTag("repair").isHidden());

		// the side menu: its header shows the user, its entries open their screens
		main.findViewById(R.id.title_bar_menu_btn).performClick();
		// Opening the menu fills its header with the stored user's nickname.
		assertEquals("小明", ((TextView) main.findViewById(R.id.tv_username)).getText().toString());
		opens(main.findViewById(R.id.tv_modifyInfo), "New_ModifyInfo_Activity");
		opens(main.findViewById(R.id.tv_repairLists), "Repair_Life_Activity");
		// ll_order and ll_store stay GONE until ll_myOrder expands them, so the expansion must
		// come before opens can click either of them.
		assertEquals(View.GONE, main.findViewById(R.id.ll_order).getVisibility());
		main.findViewById(R.id.ll_myOrder).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_store).getVisibility());
		opens(main.findViewById(R.id.ll_order), "Order_OrderActivity");
		opens(main.findViewById(R.id.ll_store), "v2.WeaterOrderActivity");
		opens(main.findViewById(R.id.tv_my_coupons), "New_My_Coupon_Activity");
		opens(main.findViewById(R.id.tv_invitation), "CouponInviteNewUserActivity");
		opens(main.findViewById(R.id.tv_about), "AboutActivity");

		// back closes an open menu first, then asks before leaving
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press is expected to close the side menu, not to ask. The dialog captured
		// after it is whatever was shown last, so only the second press must bring up a new exit
		// dialog.
		main.dispatchKeyEvent(back);
		Screens.idle();
		Dialog before = ShadowDialog.getLatestDialog();
		main.dispatchKeyEvent(back);
		Screens.idle();
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit != before && exit.isShowing());
		assertEquals("您确定退出？", ((TextView) exit.findViewById(R.id.txtContent)).getText().toString());
		// btnOne cancels and keeps the screen; btnTwo on a fresh exit dialog finishes it.
		exit.findViewById(R.id.btnOne).performClick();
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(back);
		Screens.idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnTwo).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void firstLoginShowsTheCouponAndThePinnedNotice() {
		Activity main = LoginTest.logInFromStart();
		// The pinned notice is loaded from the server after the main screen opens, so its title is
		// awaited before the message and the coupon popup are read.
		Screens.waitFor(() -> "系统维护通知".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		assertEquals("本周六凌晨2点至4点系统维护，暂停下单。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		AlertDialog coupon = couponDialog();
		assertTrue(coupon.isShowing());
		assertEquals("恭喜你获得用户随机优惠券", ((TextView) coupon.findViewById(R.id.tv_coupon_title)).getText().toString());
		// The coupon popup's negative button opens the coupon list.
		coupon.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Screens.idle();
		assertEquals(ACTIVITY + "New_My_Coupon_Activity", started().getComponent().getClassName());

		// the next log-in is no first one: no popups
		Activity login = Screens.open(new Intent(main, com.zennolio.uestc.activity.NewLoginActivity.class));
		LoginTest.logIn(login, "13800000001", "abc123");
		Screens.waitFor(login::isFinishing);
		Intent again = started();
		// isShowCoupon is false on the intent a later login starts. Opening that intent must leave
		// the earlier coupon dialog as the latest one, which shows that no new popup appeared.
		assertFalse(again.getBooleanExtra("isShowCoupon", false));
		Screens.open(again);
		assertTrue(couponDialog() == coupon);
	}

	/** The last coupon popup shown. */
	private static AlertDialog couponDialog() {
		// Scans every alert dialog shown so far and keeps the last one with tv_coupon_title, or
		// null when none has shown. The caller compares its identity with == to tell a new popup
		// from the old one.
		AlertDialog found = null;
		for (Dialog dialog : ShadowAlertDialog.getShownDialogs()) {
			if (dialog.findViewById(R.id.tv_coupon_title) != null) {
				found = (AlertDialog) dialog;
			}
		}
		return found;
	}

	@Test
	public void versionCheckOffersANewerVersionOnly() throws Exception {
		LoginTest.logInFromStart();
		// the stand-in describes this install's own version 1: nothing is offered
		Screens.waitFor(() -> Screens.server().served("/version.xml") == 1);
		// Raising the served version to 2 in the backend row, then launching again, makes the
		// check offer an update.
		Screens.row("version", "version", 1).addProperty("version", 2);
		Screens.launch();
		Screens.waitFor(() -> updateDialogs() == 1);
		Dialog update = ShadowDialog.getLatestDialog();
		assertEquals("修复已知问题", ((TextView) update.findViewById(R.id.txtTsTitle)).getText().toString());
		// shupdatebtn closes the offer. The count must stay 1 afterwards, so the dismissed version
		// is not offered again.
		update.findViewById(R.id.shupdatebtn).performClick();
		assertFalse(update.isShowing());
		assertEquals("the same version was not offered", 1, updateDialogs());
	}

	/**
	 * Counts every dialog ever shown that has ljupdatebtn, closed ones included, since
	 * getShownDialogs keeps the history.
	 */
	private static int updateDialogs() {
		int n = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.findViewById(R.id.ljupdatebtn) != null) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void pushRegistersTheTokenAndClicksOpenTheirLists() throws Exception {
		Activity main = LoginTest.logInFromStart();
		// The push token saved in the xg_push preferences must reach the server's users row with
		// id 1; stored reads that row on each poll until the two match.
		String token = main.getSharedPreferences("xg_push", 0).getString("token", null);
		Screens.waitFor(() -> token.equals(stored("users", "id", "1", "token")));
		String[][] clicks = {{"订餐通知", "Order_OrderActivity"}, {"送水提示", "v2.WeaterOrderActivity"}, {"报修提示", "Repair_Life_Activity"}};
		for (String[] click : clicks) {
			// Each pass relaunches the app's launcher intent with the push title extra, as a
			// notification click would.
			Screens.open(Screens.app().getPackageManager().getLaunchIntentForPackage(Screens.app().getPackageName())
					.putExtra(XGPushManager.EXTRA_CLICKED_TITLE, click[0]));
			Intent opened = started();
			// Drains the queue and keeps the last start, because the relaunch can start more than
			// one activity before the list that the title names.
			while (shadowOf(Screens.app()).peekNextStartedActivity() != null) {
				opened = started();
			}
			assertEquals(click[0], ACTIVITY + click[1], opened.getComponent().getClassName());
		}
		// a title that names no list leaves the main screen as it is
		Screens.open(Screens.app().getPackageManager().getLaunchIntentForPackage(Screens.app().getPackageName())
				.putExtra(XGPushManager.EXTRA_CLICKED_TITLE, "活动通知"));
		// peekNextStartedActivity does not consume the intent, and a null result shows that
		// nothing was started for an unknown title.
		assertNull(shadowOf(Screens.app()).peekNextStartedActivity());
	}

	@Test
	public void pauseStopsTheMidnightRestartAndResumeStartsItAgain() {
		Activity main = LoginTest.logInFromStart();
		// Baseline number of the main screen's own watcher threads. Each pause must drop it by
		// exactly one and each resume must restore it.
		int watching = midnightWatches();
		Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		// Three rounds show that repeated pause and resume neither leak threads nor stack extra
		// ones.
		for (int i = 0; i < 3; i++) {
			instrumentation.callActivityOnPause(main);
			Screens.waitFor(() -> midnightWatches() == watching - 1);
			instrumentation.callActivityOnResume(main);
			Screens.waitFor(() -> midnightWatches() == watching);
		}
	}

	/** Live threads of the main screen's own (not the pool's) that wait for midnight. */
	private static int midnightWatches() {
		int n = 0;
		// Thread.getAllStackTraces is a snapshot of the live threads. Joining each stack with
		// Arrays.toString lets a frame in any inner class of New_MainActivity mark the thread, and
		// pool workers that also run such code are left out.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			String frames = java.util.Arrays.toString(stack);
			n += frames.contains(ACTIVITY + "New_MainActivity$") && !frames.contains("ThreadPoolExecutor") ? 1 : 0;
		}
		return n;
	}

	/**
	 * Returns null when the row or the field is missing. getAsString turns numbers into text too,
	 * so a numeric token or id compares as a String.
	 */
	static String stored(String table, String key, String value, String field) {
		JsonObject row = Screens.row(table, key, value);
		return row == null || !row.has(field) ? null : row.get(field).getAsString();
	}

	@Test
	public void personalCenterShowsTheUserAndOpensEachScreen() {
		Activity main = LoginTest.logInFromStart();
		View center = personalCenter(main);
		// Screens.texts joins the view's texts with newlines, so startsWith also checks the order
		// of nickname, account and campus.
		assertTrue(Screens.texts(center), Screens.texts(center).startsWith("小明\n账号：13800000001\n校区：清水河校区"));
		// A new user has no addresses yet, so the address count reads "0个".
		assertEquals("0个", ((TextView) center.findViewById(R.id.address_num_txt)).getText().toString());
		opens(center.findViewById(R.id.iv_user_pic), "New_ModifyInfo_Activity");
		opens(center.findViewById(R.id.zhanghao_view), "New_ModifyInfo_Activity");
		opens(center.findViewById(R.id.ecode_image), "My_CodeActivity");
		opens(center.findViewById(R.id.waimai_view), "Order_OrderActivity");
		opens(center.findViewById(R.id.yuding_view), "v2.ReserveOrderActivity");
		opens(center.findViewById(R.id.shangcheng_view), "v2.WeaterOrderActivity");
		opens(center.findViewById(R.id.songshui_view), "v2.WeaterOrderActivity");
		opens(center.findViewById(R.id.weixiu_view), "Repair_Life_Activity");
		opens(center.findViewById(R.id.address_view), "WaterAddressListActivity");
		opens(center.findViewById(R.id.youhui_view), "New_My_Coupon_Activity");
		opens(center.findViewById(R.id.yaoqing_view), "CouponInviteNewUserActivity");
		// extra_notice is 1 for system notices and 2 for school notices; both open the same
		// v2.NoticeActivity.
		assertEquals(1, opens(center.findViewById(R.id.xitongtongzhi_view), "v2.NoticeActivity").getIntExtra("extra_notice", 0));
		assertEquals(2, opens(center.findViewById(R.id.xuexiaotongzhi_view), "v2.NoticeActivity").getIntExtra("extra_notice", 0));
		String[] settings = {"New_ModifyPwd_Activity", "AboutActivity"};
		// The settings list is reopened for each item, and item i must start settings[i], so the
		// array order must match the dialog's order.
		for (int item = 0; item < settings.length; item++) {
			center.findViewById(R.id.shezhi_view).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
			assertEquals(ACTIVITY + settings[item], started().getComponent().getClassName());
		}

		// the nickname is edited in place and saved on the server and in the stored user
		TextView name = (TextView) center.findViewById(R.id.edit_username);
		assertFalse(name.isEnabled());
		center.findViewById(R.id.edit_image).performClick();
		assertTrue(name.isEnabled());
		// A nickname of only spaces is refused with a toast and the field stays editable.
		name.setText("  ");
		center.findViewById(R.id.save_txt).performClick();
		Screens.waitFor(() -> "昵称不能为空".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		name.setText("明明");
		center.findViewById(R.id.save_txt).performClick();
		// Saving is done once the field is disabled again. The new nickname must then be in both
		// the local stored user and the server's users row, and save_txt must be hidden.
		Screens.waitFor(() -> !name.isEnabled());
		assertEquals("明明", new com.zennolio.uestc.db.DBManager(main).queryUser().getNickname());
		assertEquals("明明", stored("users", "id", "1", "nickname"));
		assertEquals(View.GONE, center.findViewById(R.id.save_txt).getVisibility());
	}

	@Test
	public void homeTabShowsTheSchoolsContentAndOpensIt() {
		Activity main = LoginTest.logInFromStart();
		View home = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("news").getView();
		// banner: the school picture, then the school's actions (a news item, a coupon action)
		Screens.waitFor(() -> ((LinearLayout) home.findViewById(R.id.dot_layout)).getChildCount() >= 3);
		ViewPager banner = (ViewPager) home.findViewById(R.id.view_pager);
		RecyclingPagerAdapter pages = (RecyclingPagerAdapter) banner.getAdapter();
		// The banner starts on an item that is a multiple of the dot count, so the picture comes
		// first and first+1 and first+2 are the news action and the coupon action.
		int first = banner.getCurrentItem();
		assertEquals(0, first % ((LinearLayout) home.findViewById(R.id.dot_layout)).getChildCount());
		// The adapter builds each page view on request, so the test inspects pages without
		// swiping.
		assertFalse("the school picture opens nothing", pages.getView(first, null, banner).hasOnClickListeners());
		assertEquals("迎新周活动", opens(pages.getView(first + 1, null, banner), "NewsInfoActivity").getStringExtra("title"));
		assertNotNull(opens(pages.getView(first + 2, null, banner), "ActivityDetial").getSerializableExtra("bizAction"));

		// the function grid: the school's 9 functions on pages of 8
		ViewPager grid = (ViewPager) home.findViewById(R.id.viewpage);
		// Nine functions on pages of 8 give 2 pages: 8 items on the first and 1 on the second.
		Screens.waitFor(() -> grid.getAdapter().getCount() == 2);
		assertEquals(2, ((LinearLayout) home.findViewById(R.id.func_dot_layout)).getChildCount());
		String[] byPkid = {"v2.TakeOutRestaurantActivity", "v2.TakeOutRestaurantActivity", "v2.WaterDeliverActivity", "New_MainActivity",
				"New_RepairActivity", "New_MainActivity", "v2.LostAndFoundActivity", "v2.AdviceActivity", "SchoolSceneActivity"};
		// The extra expected for each function: "index" for New_MainActivity, "extra_restaurant"
		// otherwise, with -1 meaning absent. For example, entry 3 starts New_MainActivity with
		// index 2.
		int[] extras = {1, 2, -1, 2, -1, 3, -1, -1, -1};
		GridView[] gridPages = new GridView[2];
		// The ViewPager's children are not taken in page order, so pages are sorted by item count,
		// and the page with 8 items is page 0.
		for (int c = 0; c < grid.getChildCount(); c++) {
			GridView page = (GridView) grid.getChildAt(c);
			gridPages[page.getAdapter().getCount() == 8 ? 0 : 1] = page;
		}
		for (int i = 0; i < byPkid.length; i++) {
			// Function i sits on page i / 8 at position i % 8; for example, the ninth (i = 8) is
			// page 1, position 0.
			gridPages[i / 8].performItemClick(null, i % 8, i % 8);
			Intent intent = started();
			assertEquals(ACTIVITY + byPkid[i], intent.getComponent().getClassName());
			assertEquals(byPkid[i], extras[i], byPkid[i].equals("New_MainActivity") ? intent.getIntExtra("index", -1) : intent.getIntExtra("extra_restaurant", -1));
		}

		// the shortcut tiles; 预订 opens the restaurants for reserving
		assertEquals(2, opens(home.findViewById(R.id.yuding_view), "v2.TakeOutRestaurantActivity").getIntExtra("extra_restaurant", 1));
		assertEquals(1, opens(home.findViewById(R.id.my_view), "v2.TakeOutRestaurantActivity").getIntExtra("extra_restaurant", 1));
		opens(home.findViewById(R.id.songshui_view), "v2.WaterDeliverActivity");
		opens(home.findViewById(R.id.advice_view), "v2.AdviceActivity");
		opens(home.findViewById(R.id.baoxiu_view), "New_RepairActivity");
		opens(home.findViewById(R.id.xiaoyuan_view), "SchoolSceneActivity");
		opens(home.findViewById(R.id.shiwuzhaoling_view), "v2.LostAndFoundActivity");

		// the latest notice line and the reading items open the news
		TextView notice = (TextView) home.findViewById(R.id.school_news_txt);
		// The latest notice line is filled by a later load, so it must have text before its title
		// can be compared.
		Screens.waitFor(() -> notice.getText().length() > 0);
		assertEquals(notice.getText().toString(), opens(home.findViewById(R.id.ll_notice), "NewsInfoActivity").getStringExtra("title"));
		// A drawable on read_img_2 is taken as the sign that the reading items are loaded.
		Screens.waitFor(() -> ((android.widget.ImageView) home.findViewById(R.id.read_img_2)).getDrawable() != null);
		assertNotNull(opens(home.findViewById(R.id.read_img_1), "NewsInfoActivity").getStringExtra("content"));
		assertNotNull(opens(home.findViewById(R.id.read_img_2), "NewsInfoActivity").getStringExtra("content"));

		// the dishes: a food dish opens its detail with its merchant id as the text OrderDetailActivity reads
		TextView dish = (TextView) home.findViewById(R.id.dish_txt_1);
		Screens.waitFor(() -> dish.getText().length() > 0);
		// Uses started(View), which neither idles nor checks the target, because the target
		// depends on the goods' mark.
		Intent detail = started(home.findViewById(R.id.dish_view_1));
		BizGoods goods = (BizGoods) detail.getSerializableExtra("bizGoods");
		assertEquals(dish.getText().toString(), goods.getGoodsname());
		// Goods with mark 0 open WaterDetailActivity. Any other mark opens OrderDetailActivity
		// with the merchant id passed as a String extra.
		if (goods.getMark() == 0) {
			assertEquals(ACTIVITY + "WaterDetailActivity", detail.getComponent().getClassName());
		} else {
			assertEquals(ACTIVITY + "OrderDetailActivity", detail.getComponent().getClassName());
			assertEquals(goods.getMerchantid() + "", detail.getStringExtra("extra_merchantids"));
		}
	}

	@Test
	public void homeBannerShowsTheActionsOfASchoolWithoutPicture() {
		// Removing _pic from school 1 before login leaves only the two actions, so the banner has
		// 2 dots and its first page is the news item.
		Screens.row("schools", "id", 1).remove("_pic");
		Activity main = LoginTest.logInFromStart();
		View home = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("news").getView();
		Screens.waitFor(() -> ((LinearLayout) home.findViewById(R.id.dot_layout)).getChildCount() == 2);
		ViewPager banner = (ViewPager) home.findViewById(R.id.view_pager);
		View first = ((RecyclingPagerAdapter) banner.getAdapter()).getView(banner.getCurrentItem(), null, banner);
		assertEquals("迎新周活动", opens(first, "NewsInfoActivity").getStringExtra("title"));
	}

	/**
	 * Unlike opens, this ignores performClick's result and does not idle before reading the queue.
	 */
	private static Intent started(View view) {
		view.performClick();
		return started();
	}

	@Test
	public void schoolSceneShowsTheSchoolsPage() throws Exception {
		Activity main = LoginTest.logInFromStart();
		View home = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("news").getView();
		home.findViewById(R.id.xiaoyuan_view).performClick();
		Activity scene = Screens.next();
		assertEquals("校园风光", ((TextView) scene.findViewById(R.id.tv_title)).getText().toString());
		// Fetches the WebView's last loaded URL directly with URL.openStream, so that page must be
		// reachable from the test JVM.
		String url = shadowOf((WebView) scene.findViewById(R.id.webview)).getLastLoadedUrl();
		try (InputStream page = new URL(url).openStream()) {
			String html = new String(page.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(html, html.contains("清水河校区风光"));
		}
		// The back icon finishes the scene screen.
		scene.findViewById(R.id.iv_back).performClick();
		assertTrue(scene.isFinishing());
	}
}
