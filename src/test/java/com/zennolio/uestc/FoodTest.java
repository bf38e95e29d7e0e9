/*
 * Covers food ordering from the home grid through the restaurant list, menu, cart, checkout and
 * pay screen, and holds static helpers that CouponTest reuses. The helpers idle the main looper
 * between checks so list rows get laid out and posted callbacks run. Each step's new screen is
 * taken from Screens.next(), and results are passed back between screens with back(). Server state
 * is read and changed in place through row(), and the app sees those changes on its next request.
 * setUp clears the static App cart fields, which would otherwise carry over between tests.
 */
package com.zennolio.uestc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zennolio.uestc.activity.App;
import com.zennolio.uestc.activity.OrderCheckOutActivity;
import com.zennolio.uestc.activity.Order_OrderActivity;
import com.zennolio.uestc.activity.WaterAliPayActivity;
import com.zennolio.uestc.entity.BizGoods;
import com.zennolio.uestc.entity.SendOrderVO;
import com.zennolio.uestc.entity.v2.HomeItemEntity;
import com.zennolio.uestc.fragment.OrderFragment;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Food ordering: restaurants, menu, cart, dish detail, checkout and paying a food order. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class FoodTest {

	@Before
	public void setUp() throws Exception {
		Screens.backend();
		// App's cart, unit count and total are static and outlive each test's activities, so they
		// are reset here before any screen reads them.
		App.shoppingCarMsg.clear();
		App.order_sum = 0;
		App.price = new BigDecimal("0");
		App.isReLogin = true;
		// the seeded user's food orders belong to the order lists; here the user orders for the first time
		for (JsonObject order : Screens.server().table("orders")) {
			Screens.server().delete("orders", order);
		}
	}

	// ---- helpers (shared with CouponTest) ----

	/** Runs the main looper's frames (layout of list rows) and what falls due meanwhile. */
	static void frames() {
		// idleFor moves the looper clock 100 ms ahead and runs the tasks that fall due, including
		// posted layout and delayed handlers.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Like Screens.waitFor, with layout passes between the checks. */
	static void waitFor(BooleanSupplier condition) {
		// Each check runs frames() first, so a condition that needs laid-out list children can
		// turn true between checks.
		Screens.waitFor(() -> {
			frames();
			return condition.getAsBoolean();
		});
	}

	static String shown(Activity activity) {
		// Runs frames first so newly bound rows are in the text. The tests compare the result
		// against newline-joined strings.
		frames();
		return Screens.texts(activity.getWindow().getDecorView());
	}

	static String text(Activity activity, int id) {
		// Throws if the id is missing or the view is not a TextView.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Waits for the toast and answers it. */
	static String toast(String text) {
		// Only the latest toast is compared. If another toast replaces the awaited one before a
		// check, this wait does not end.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		return text;
	}

	/** Waits for the shown alert dialog whose title, message or view holds the text, and answers it. */
	static AlertDialog dialog(String text) {
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// String.valueOf turns a null title or message into "null", so contains needs no null
			// check. Requiring isShowing keeps an already dismissed dialog with the same text from
			// matching.
			return d != null && d.isShowing() && (String.valueOf(shadowOf(d).getTitle()).contains(text) || String.valueOf(shadowOf(d).getMessage()).contains(text)
					|| shadowOf(d).getView() != null && Screens.texts(shadowOf(d).getView()).contains(text));
		});
		// Returns the latest dialog again, which is the one matched unless a newer dialog opened
		// in between.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void press(AlertDialog dialog, int button) {
		// getButton returns null for a button the dialog lacks, and the click then throws.
		// frames() lets the click's posted work run.
		dialog.getButton(button).performClick();
		frames();
	}

	/** The home grid that holds the function. */
	static GridView grid(View view, int pkid) {
		// Searches depth first and returns the first grid whose adapter holds the function. Items
		// are cast to HomeItemEntity, so the search expects only home grids in that window.
		if (view instanceof GridView && ((GridView) view).getAdapter() != null) {
			GridView grid = (GridView) view;
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				if (((HomeItemEntity) grid.getAdapter().getItem(i)).getPkid() == pkid) {
					return grid;
				}
			}
		}
		// Leaves that are not view groups fall through to null.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				GridView found = grid(((ViewGroup) view).getChildAt(i), pkid);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the home function (13 takeout, 19 reserve) and opens the screen it starts. */
	static Activity function(Activity main, int pkid) {
		View decor = main.getWindow().getDecorView();
		waitFor(() -> grid(decor, pkid) != null);
		// The search is repeated because the wait keeps only its boolean.
		GridView grid = grid(decor, pkid);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((HomeItemEntity) grid.getAdapter().getItem(i)).getPkid() == pkid) {
				// Child index i stands for adapter position i, which holds only while the grid
				// shows all its items from position 0. Any item with the pkid is clicked.
				grid.performItemClick(grid.getChildAt(i), i, i);
			}
		}
		return Screens.next();
	}

	/** From the start through the home function to the restaurant list's row, with its menu loaded. */
	static Activity menu(int pkid, int row) {
		return menu(LoginTest.logInFromStart(), pkid, row);
	}

	static Activity menu(Activity main, int pkid, int row) {
		Activity list = function(main, pkid);
		ListView rows = (ListView) list.findViewById(R.id.listview);
		// row is a child index, so the row must be laid out without scrolling.
		waitFor(() -> rows.getChildCount() > row);
		rows.performItemClick(rows.getChildAt(row), row, row);
		Activity restaurant = Screens.next();
		// goods() is null until the pager has its adapter, and the list may be empty until its
		// first page arrives. This waits for both.
		waitFor(() -> goods(restaurant) != null && count(goods(restaurant)) > 0);
		return restaurant;
	}

	/** The goods list of the menu page shown now (the pager adds its pages in no fixed order). */
	static ListView goods(Activity restaurant) {
		ViewPager pager = (ViewPager) restaurant.findViewById(R.id.details_viewpager);
		// Before the menu loads there is no pager or no adapter, and callers treat null as not
		// ready.
		if (pager == null || pager.getAdapter() == null) {
			return null;
		}
		// Pages sit in mListViews but not in pager order, so the page is looked up by the pager's
		// current item rather than by child index.
		View page = ((OrderFragment.MyPagerAdapter) pager.getAdapter()).mListViews.get(pager.getCurrentItem());
		return (ListView) page.findViewById(R.id.zListView);
	}

	/** The goods rows of a list, without its header and footers. */
	static int count(ListView list) {
		// Worked number: 15 entries with one header and two footers count 12 goods.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static String name(ListView list, int position) {
		// position counts goods only, so the header offset is added to reach the adapter position.
		return ((BizGoods) list.getItemAtPosition(position + list.getHeaderViewsCount())).getGoodsname();
	}

	/** Scrolls the list to its last goods (which pages more in); true. */
	static boolean scrolledToEnd(ListView list) {
		// Selecting the last goods makes the list page more in. With no goods it selects the
		// header count less one. It always returns true, so it can sit inside && and || chains in
		// waits.
		list.setSelection(list.getHeaderViewsCount() + count(list) - 1);
		return true;
	}

	static int position(ListView list, String goodsname) {
		// Returns an adapter position that includes the header offset, or -1 when the goods are
		// not paged in yet.
		for (int i = 0; i < count(list); i++) {
			if (name(list, i).equals(goodsname)) {
				return i + list.getHeaderViewsCount();
			}
		}
		return -1;
	}

	/** The shown row of the goods, scrolled to (paging in more goods until it is there). */
	static View row(ListView list, String goodsname) {
		// scrolledToEnd is always true, so the condition is just "found". But every unsuccessful
		// check scrolls to the end, which pages in more goods until the one sought arrives.
		waitFor(() -> position(list, goodsname) >= 0 || !scrolledToEnd(list));
		list.setSelection(position(list, goodsname));
		// The child index is the adapter position less the first visible position. The wait lasts
		// until a view is bound there after the selection.
		waitFor(() -> list.getChildAt(position(list, goodsname) - list.getFirstVisiblePosition()) != null);
		return list.getChildAt(position(list, goodsname) - list.getFirstVisiblePosition());
	}

	/** Taps + (or −) of the goods on the menu page shown now. */
	static void tap(Activity restaurant, String goodsname, int button) {
		// button is the row's add or remove control.
		row(goods(restaurant), goodsname).findViewById(button).performClick();
	}

	/** Puts the goods of the hot list (all of the merchant's, once paged in) into the cart and opens checkout. */
	static Activity checkout(Activity restaurant, String... names) {
		// Each name is one tap, so a repeated name adds another unit. Worked number: two of the
		// 12.0 dish and one 3.0 drink make the 27.0 total checked below.
		for (String goodsname : names) {
			tap(restaurant, goodsname, R.id.iv_order_add);
		}
		return checkout(restaurant);
	}

	/** Opens checkout from the menu: its address shown, and (the user having no order yet) the first-order coupon told. */
	static Activity checkout(Activity restaurant) {
		restaurant.findViewById(R.id.bt_order_submit).performClick();
		Activity checkout = Screens.next();
		// This first-order dialog appears only because setUp removed the user's orders. Otherwise
		// the wait would not end.
		press(dialog("首单完成立送6元优惠券"), DialogInterface.BUTTON_POSITIVE);
		// Waits until the address name is filled in, or until the address block is hidden, as it
		// is for reserve orders.
		waitFor(() -> text(checkout, R.id.tv_order_name).length() > 0 || checkout.findViewById(R.id.rl_order_address).getVisibility() == View.GONE);
		return checkout;
	}

	/** Picks the pay mode and the time's item in the time dialog. */
	static void time(Activity checkout, int mode, String title, int item) {
		// The pay mode comes first, because opening the time dialog without one only toasts a
		// refusal.
		checkout.findViewById(mode).performClick();
		checkout.findViewById(R.id.ll_ordertime).performClick();
		// clickOnItem picks the dialog list item by index.
		shadowOf(dialog(title)).clickOnItem(item);
		frames();
	}

	/** Submits the checkout and opens the pay screen it goes on to. */
	static Activity submit(Activity checkout) {
		checkout.findViewById(R.id.bt_order_submit).performClick();
		// The checkout finishes only when the server accepts the order. A refused submission keeps
		// this wait running.
		waitFor(checkout::isFinishing);
		return Screens.next();
	}

	/** Taps the row of the list that shows the text, once shown. */
	static void pick(ListView list, String text) {
		waitFor(() -> find(list, text) >= 0);
		// find returns a child index. performItemClick below needs the adapter position, which is
		// that index plus the first visible position.
		int row = find(list, text);
		list.performItemClick(list.getChildAt(row), row + list.getFirstVisiblePosition(), row);
		frames();
	}

	static int find(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			// Only laid-out children are searched, so rows scrolled out of view are not found.
			if (Screens.texts(list.getChildAt(i)).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	/** Hands the finished screen's result back to the screen that started it. */
	static void back(Activity from, Activity to) {
		// Robolectric does not deliver results, so this calls the receiver's onActivityResult with
		// the result that from set. from must already have set its result, usually by finishing.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		frames();
	}

	/** The address list, opened from checkout, with the server's addresses. */
	static Activity addresses(Activity checkout, int rows) {
		checkout.findViewById(R.id.rl_order_address).performClick();
		Activity list = Screens.next();
		// The list must show exactly rows addresses. Any other count keeps the wait running.
		waitFor(() -> ((ListView) list.findViewById(R.id.receiptlv)).getChildCount() == rows);
		return list;
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Taps the button and answers the toast it shows at once. */
	static String refused(Activity activity, int button) {
		// Reset first so an earlier toast is not mistaken for this one. The result is null if the
		// click raises no toast during itself.
		ShadowToast.reset();
		activity.findViewById(button).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/** The coupon list, opened from the side menu or the pay screen, with its rows shown. */
	static Activity coupons(Activity from, int entry) {
		from.findViewById(entry).performClick();
		Activity coupons = Screens.next();
		// The list must show exactly four rows, which the tall window lets it lay out all at once.
		waitFor(() -> ((ListView) coupons.findViewById(R.id.lv_my_coupons_list)).getChildCount() == 4);
		return coupons;
	}

	static View coupon(Activity coupons, int row) {
		// row is a child index, valid because all four rows are laid out.
		return ((ListView) coupons.findViewById(R.id.lv_my_coupons_list)).getChildAt(row);
	}

	/** A row of the backend stand-in's state (read and changed as the real server's staff would). */
	static JsonObject row(String table, String field, String value) {
		// The returned object is the live row. Tests change it with addProperty, and the app sees
		// the change on its next request.
		return Screens.row(table, field, value);
	}

	// ---- jobs ----

	@Test
	public void restaurantListsForTakeoutAndReserve() {
		Activity main = LoginTest.logInFromStart();
		// Function 13 is takeout and 19 is reserve.
		Activity takeout = function(main, 13);
		waitFor(() -> ((ListView) takeout.findViewById(R.id.listview)).getChildCount() == 2);
		String shown = shown(takeout);
		assertTrue(shown, shown.startsWith("外卖餐厅\n一食堂\n主营：川菜、面食\n热销菜品:宫保鸡丁饭      总销量：716\n最赞菜品：番茄牛腩面\n二食堂"));
		// A restaurant of another campus must not appear in this user's list.
		assertFalse("another school's restaurant", shown.contains("沙河一食堂"));

		Activity reserve = function(main, 19);
		ListView rows = (ListView) reserve.findViewById(R.id.listview);
		waitFor(() -> rows.getChildCount() == 2);
		assertEquals("预定", text(reserve, R.id.tv_title));
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		Activity restaurant = Screens.next();
		// Reserve restaurants hide the time block and show a notice that expands on tap.
		assertEquals(View.GONE, restaurant.findViewById(R.id.time_view).getVisibility());
		assertEquals("预定须知", text(restaurant, R.id.notice_title_txt));
		restaurant.findViewById(R.id.notic_view).performClick();
		assertTrue(shown(restaurant).contains("提前一天预订，次日二食堂窗口自提"));
		waitFor(() -> goods(restaurant) != null && count(goods(restaurant)) == 2);
		assertEquals("皮蛋瘦肉粥", name(goods(restaurant), 0));
	}

	@Test
	public void menuPagesRanksAndCart() {
		Activity restaurant = menu(13, 0);
		String shown = shown(restaurant);
		assertTrue(shown, shown.startsWith("餐厅详情\n订餐时间\n中午09:00——11:30\n下午14:00——17:00\n晚上18:00——21:00\n配送时间\n中午11:30——13:00"));
		assertTrue(shown, shown.contains("点餐须知\n热销榜\n好评榜\n盖饭\n面食\n小吃\n饮品\n"));
		assertFalse(shown.contains("11:00-13:00、17:00-19:00 送餐"));
		restaurant.findViewById(R.id.notic_view).performClick();
		assertTrue(shown(restaurant).contains("11:00-13:00、17:00-19:00 送餐，满15元起送"));

		// hot: by sales, paged in 10 at a time as the list's end shows
		ListView hot = goods(restaurant);
		// The hot page loads 10 goods, and scrolling to its end pages in the remaining 3.
		assertEquals(10, count(hot));
		waitFor(() -> scrolledToEnd(hot) && count(hot) == 13);
		// the last page answered no data: the list ends with its footer
		waitFor(() -> scrolledToEnd(hot) && hot.getFooterViewsCount() == 2 && Screens.texts(hot).endsWith("没有更多了"));
		assertEquals("宫保鸡丁饭", name(hot, 0));
		assertEquals("番茄牛腩面", name(hot, 1));
		assertEquals("酸梅汤", name(hot, 12));
		ListView left = (ListView) restaurant.findViewById(R.id.left_list);
		left.performItemClick(left.getChildAt(1), 1, 1);
		// A category from the left list gives a different page. The hot page keeps its own rows,
		// as checked below.
		waitFor(() -> goods(restaurant) != hot && count(goods(restaurant)) > 0);
		assertEquals("番茄牛腩面", name(goods(restaurant), 0));
		// the hot page beside it keeps its own rows
		assertEquals("宫保鸡丁饭", name(hot, 0));
		assertEquals("红烧排骨饭", name(goods(restaurant), 1));
		left.performItemClick(left.getChildAt(3), 3, 3);
		waitFor(() -> count(goods(restaurant)) == 4 && "番茄牛腩面".equals(name(goods(restaurant), 0)));
		assertEquals("担担面", name(goods(restaurant), 3));

		tap(restaurant, "牛肉拉面", R.id.iv_order_add);
		tap(restaurant, "牛肉拉面", R.id.iv_order_add);
		tap(restaurant, "酸辣粉", R.id.iv_order_add);
		assertEquals("2", ((TextView) row(goods(restaurant), "牛肉拉面").findViewById(R.id.tv_order_number)).getText().toString());
		assertEquals("￥36.0", text(restaurant, R.id.tv_order_total));
		tap(restaurant, "牛肉拉面", R.id.iv_order_del);
		// Worked number: two of the first dish and one of the second make 36.0, and removing one
		// leaves 22.0. So the first costs 14.0 and the second 8.0, and the unit count is 2.
		assertEquals("￥22.0", text(restaurant, R.id.tv_order_total));
		assertEquals(2, App.order_sum);
		assertEquals(View.VISIBLE, restaurant.findViewById(R.id.layout_order_checkout).getVisibility());

		left.performItemClick(left.getChildAt(2), 2, 2);
		waitFor(() -> count(goods(restaurant)) == 4 && "宫保鸡丁饭".equals(name(goods(restaurant), 0)));
		// A sold-out dish's add control is not clickable.
		assertFalse("sold out", row(goods(restaurant), "红烧排骨饭").findViewById(R.id.iv_order_add).isClickable());
		assertTrue(row(goods(restaurant), "宫保鸡丁饭").findViewById(R.id.iv_order_add).isClickable());
	}

	@Test
	public void dishDetailShowsReviewsAndSharesTheCart() {
		Activity restaurant = menu(13, 0);
		tap(restaurant, "宫保鸡丁饭", R.id.iv_order_add);
		row(goods(restaurant), "宫保鸡丁饭").performClick();
		Activity dish = Screens.next();
		waitFor(() -> ((ListView) dish.findViewById(R.id.evaluation)).getChildCount() == 2);
		String shown = shown(dish);
		// The dish screen shares the cart: one unit added on the menu shows as count 1 and total
		// 12.0.
		assertTrue(shown, shown.startsWith("菜品详情\n宫保鸡丁饭\n￥ 12.0\n1\n类型 ： 盖饭\n鸡丁、花生、米饭\n评价\n小刚\n2026-12-09\n小红\n2026-12-05\n购物车\n￥12.0"));

		dish.findViewById(R.id.iv_order_add).performClick();
		assertEquals("2", text(dish, R.id.order_number));
		assertEquals("￥24.0", text(dish, R.id.tv_order_total));
		dish.findViewById(R.id.iv_order_del).performClick();
		dish.findViewById(R.id.iv_order_del).performClick();
		// Removing down to zero hides the count and empties the static cart map.
		assertEquals(View.INVISIBLE, dish.findViewById(R.id.order_number).getVisibility());
		assertEquals(0, App.shoppingCarMsg.size());
		dish.findViewById(R.id.iv_order_add).performClick();
		dish.findViewById(R.id.bt_order_submit).performClick();
		Activity checkout = Screens.next();
		assertTrue(checkout instanceof OrderCheckOutActivity);
		// The checkout is told which merchant the cart belongs to.
		assertEquals("1", checkout.getIntent().getStringExtra("extra_merchantids"));
		assertTrue(shown(checkout).contains("宫保鸡丁饭\n × 1\n￥12.0/份"));
	}

	@Test
	public void checkoutPlacesTheOrderWithTheDefaultAddress() throws Exception {
		Activity checkout = checkout(menu(13, 0), "宫保鸡丁饭", "宫保鸡丁饭", "豆浆");
		String shown = shown(checkout);
		assertTrue(shown, shown.contains("收货人：王明\n电话：13800000001\n送餐地址：清水河校区硕丰苑1栋3楼301室\n宫保鸡丁饭\n × 2\n￥12.0/份\n豆浆\n × 1\n￥3.0/份\n配送方式\n嘀咚配送"));
		assertEquals("￥27.0", text(checkout, R.id.tv_order_total));

		checkout.findViewById(R.id.rb_pay_normal).performClick();
		checkout.findViewById(R.id.tv_time_details).performClick();
		press(dialog("下单后约30分钟送达"), DialogInterface.BUTTON_POSITIVE);
		checkout.findViewById(R.id.ll_ordertime).performClick();
		AlertDialog times = dialog("请选择配送时间");
		// Three delivery slots are offered. Item 1 picks the second.
		assertEquals("[11:30-13:00, 17:00-18:30, 21:00-22:30]", java.util.Arrays.toString(shadowOf(times).getItems()));
		shadowOf(times).clickOnItem(1);
		assertEquals("17:00-18:30", text(checkout, R.id.tv_ordertime));

		Activity pay = submit(checkout);
		assertTrue(pay instanceof WaterAliPayActivity);
		assertTrue(pay.getIntent().getBooleanExtra("isFromOrder", false));
		assertEquals("宫保鸡丁饭,豆浆", pay.getIntent().getStringExtra("names"));
		assertEquals("鸡丁、花生、米饭,现磨黄豆浆", pay.getIntent().getStringExtra("describe"));
		assertEquals("￥27.0", text(pay, R.id.totl_price));
		assertEquals(0, App.shoppingCarMsg.size());
		JsonObject order = row("orders", "outtradeno", pay.getIntent().getStringExtra("orderid"));
		// A new order is stored with state 1 and paymentstatus "0", so it is unpaid until paid on
		// the pay screen.
		assertEquals(1, order.get("state").getAsInt());
		assertEquals("0", order.get("paymentstatus").getAsString());
		assertEquals("17:00-18:30", order.get("sendgrouptime").getAsString());
		assertEquals(27.0, order.get("totalprice").getAsDouble(), 0);
		assertEquals("清水河校区硕丰苑1栋3楼301室", order.get("address").getAsString());
	}

	@Test
	public void checkoutNeedsPayModeTimeAndAddress() {
		Activity checkout = checkout(menu(13, 0), "豆浆");
		checkout.findViewById(R.id.ll_ordertime).performClick();
		// Choosing a time before a pay mode is refused, and so is submitting without a time.
		toast("请先选择购买方式");
		checkout.findViewById(R.id.bt_order_submit).performClick();
		toast("请选择配送时间");
		time(checkout, R.id.rb_pay_normal, "请选择配送时间", 0);

		// the only address deleted on the address list leaves none to send to
		Activity list = addresses(checkout, 1);
		((ListView) list.findViewById(R.id.receiptlv)).getChildAt(0).findViewById(R.id.editAddress).performClick();
		Activity edit = Screens.next();
		assertEquals("修改地址", text(edit, R.id.tv_title));
		edit.findViewById(R.id.iv_del).performClick();
		press(dialog("删除地址？"), DialogInterface.BUTTON_POSITIVE);
		waitFor(edit::isFinishing);
		// Each finished screen's result is handed back by hand, first to the list and then to
		// checkout.
		back(edit, list);
		assertEquals(View.VISIBLE, list.findViewById(R.id.empty).getVisibility());
		list.findViewById(R.id.iv_back).performClick();
		back(list, checkout);
		// With no address left, checkout shows its default-address prompt and refuses to submit.
		waitFor(() -> checkout.findViewById(R.id.tv_default_).getVisibility() == View.VISIBLE);
		checkout.findViewById(R.id.bt_order_submit).performClick();
		toast("请添加默认地址");
		assertFalse(checkout.isFinishing());
	}

	@Test
	public void goodsGoneOffSaleAreDroppedFromTheCart() throws Exception {
		Activity checkout = checkout(menu(13, 0), "宫保鸡丁饭", "酸辣粉");
		time(checkout, R.id.rb_pay_normal, "请选择配送时间", 0);
		// Goods 205 is the 8.0 dish. Closing it on the server makes the next submission fail.
		row("goods", "id", "205").addProperty("openclosestate", 0);
		checkout.findViewById(R.id.bt_order_submit).performClick();
		AlertDialog gone = dialog("商品已下架！");
		assertEquals("抱歉，在您下单途中“酸辣粉”已下架,我们还有很多优质商品在等着你。", shadowOf(gone).getMessage().toString());
		// Worked number: 12.0 plus 8.0 drops to 12.0 as the closed dish leaves the cart. No order
		// is stored.
		assertEquals("￥12.0", text(checkout, R.id.tv_order_total));
		assertEquals(1, App.shoppingCarMsg.size());
		assertEquals(0, Screens.server().table("orders").size());
		press(gone, DialogInterface.BUTTON_POSITIVE);
		Activity pay = submit(checkout);
		assertEquals("宫保鸡丁饭", pay.getIntent().getStringExtra("names"));
	}

	@Test
	public void quickPayIsCashAndOnlyForCashGoods() throws Exception {
		Activity restaurant = menu(13, 0);
		Activity mixed = checkout(restaurant, "番茄牛腩面", "宫保鸡丁饭");
		// Quick pay is not clickable while any dish in the cart is not sold for cash.
		assertFalse("番茄牛腩面 is not sold for cash", mixed.findViewById(R.id.rb_pay_quick).isClickable());
		mixed.findViewById(R.id.iv_back).performClick();
		tap(restaurant, "番茄牛腩面", R.id.iv_order_del);
		Activity checkout = checkout(restaurant);
		assertTrue(checkout.findViewById(R.id.rb_pay_quick).isClickable());
		time(checkout, R.id.rb_pay_quick, "请选择配送时间", 0);
		assertEquals("现场取货", text(checkout, R.id.tv_ordertime));
		checkout.findViewById(R.id.tv_time_details).performClick();
		dialog("闪购订单无需在线支付");
		// refused (the dish no longer sold for cash): told so, and it can be sent again
		JsonObject dish = row("goods", "goodsname", "宫保鸡丁饭");
		dish.addProperty("issurportcashpayment", "0");
		checkout.findViewById(R.id.bt_order_submit).performClick();
		// With the server's cash flag withdrawn, the submission fails. The button stays clickable
		// so it can be sent again.
		toast("订单提交失败");
		assertTrue(checkout.findViewById(R.id.bt_order_submit).isClickable());
		dish.addProperty("issurportcashpayment", "1");
		Activity pay = submit(checkout);
		JsonObject order = row("orders", "outtradeno", pay.getIntent().getStringExtra("orderid"));
		// A quick-pay order is stored as paid at once, with on-site pickup as its time.
		assertEquals("1", order.get("paymentstatus").getAsString());
		assertEquals("现场取货", order.get("sendgrouptime").getAsString());
	}

	@Test
	public void reserveOrderIsPickedUpAtAChosenTime() throws Exception {
		Activity checkout = checkout(menu(19, 0), "鲜肉小笼包");
		// Reserve orders have no address block. Their time is a pickup time, and they are stored
		// with _type reserve.
		assertEquals(View.GONE, checkout.findViewById(R.id.rl_order_address).getVisibility());
		assertTrue(shown(checkout).contains("自提\n在线支付\n闪购（现场付款）\n提取时间\n选择"));
		time(checkout, R.id.rb_pay_normal, "请选择提取时间", 0);
		assertEquals("明天 11:30-13:00", text(checkout, R.id.tv_ordertime));
		Activity pay = submit(checkout);
		JsonObject order = row("orders", "outtradeno", pay.getIntent().getStringExtra("orderid"));
		assertEquals("reserve", order.get("_type").getAsString());
		assertEquals("明天 11:30-13:00", order.get("sendgrouptime").getAsString());
		assertEquals("0", order.get("paymentstatus").getAsString());
	}

	@Test
	public void payingByAlipayLeavesItUnpaidAndAFullCouponPaysIt() throws Exception {
		Activity checkout = checkout(menu(13, 0), "豆浆");
		time(checkout, R.id.rb_pay_normal, "请选择配送时间", 0);
		Activity pay = submit(checkout);
		String orderid = pay.getIntent().getStringExtra("orderid");
		ListView modes = (ListView) pay.findViewById(R.id.lv_alipay);
		modes.performItemClick(modes.getChildAt(0), 0, 0);
		pay.findViewById(R.id.bt_order_submit).performClick();
		// The first pay mode fails here: a toast, no new screen, and the order stays unpaid.
		toast("支付失败");
		assertFalse(pay.isFinishing());
		assertNull(shadowOf(pay).getNextStartedActivity());
		assertEquals("0", row("orders", "outtradeno", orderid).get("paymentstatus").getAsString());

		Activity coupons = coupons(pay, R.id.ll_use_sale);
		coupon(coupons, 0).performClick();
		press(dialog("是否确认使用该优惠券？"), DialogInterface.BUTTON_POSITIVE);
		waitFor(coupons::isFinishing);
		back(coupons, pay);
		// Worked number: the 3.0 order less a 5-yuan coupon shows 0, not a negative total.
		assertEquals("￥0", text(pay, R.id.totl_price));
		press(dialog("抵扣成功"), DialogInterface.BUTTON_POSITIVE);
		// Confirming the deduction leads to a second dialog. It is told apart by its positive
		// button's text before it is pressed.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& "好的".equals(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString()));
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// Paying in full finishes the pay screen, marks the order paid, uses the coupon and opens
		// the food order list.
		assertTrue(pay.isFinishing());
		JsonObject order = row("orders", "outtradeno", orderid);
		assertEquals("1", order.get("paymentstatus").getAsString());
		assertEquals(2, row("coupons", "id", "1").get("state").getAsInt());
		// the food order list opens with the new, paid order
		Activity orders = Screens.next();
		assertTrue(orders instanceof Order_OrderActivity);
		ListView unfinished = (ListView) orders.findViewById(R.id.water_unfinished_lv);
		waitFor(() -> count(unfinished) == 1);
		assertEquals(orderid, ((SendOrderVO) unfinished.getItemAtPosition(unfinished.getHeaderViewsCount())).getOuttradeno());
		assertEquals("订单进行中\n豆浆\n￥3.0\n1份\n共1份\n合计：\n￥0", Screens.texts(unfinished));
	}

	@Test
	public void sendAddressesAddEditAndMakeDefault() throws Exception {
		Activity checkout = checkout(menu(13, 0), "豆浆");
		Activity list = addresses(checkout, 1);
		ListView rows = (ListView) list.findViewById(R.id.receiptlv);
		// The check mark shows on the default address only.
		assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.checkAddress).getVisibility());
		list.findViewById(R.id.add).performClick();
		Activity add = Screens.next();
		assertEquals("新增地址", text(add, R.id.tv_title));
		assertEquals("13800000001", text(add, R.id.address_phone));
		type(add, R.id.address_username, "李华");
		type(add, R.id.address_address, "502室");
		add.findViewById(R.id.address).performClick();
		Activity choose = Screens.next();
		ListView places = (ListView) choose.findViewById(R.id.lv_address_choose);
		// The place picker steps down level by level. The last level has four rows, and picking
		// one finishes the picker.
		pick(places, "清水河校区");
		pick(places, "学知苑");
		pick(places, "5栋");
		waitFor(() -> places.getChildCount() == 4);
		pick(places, "2楼");
		assertTrue(choose.isFinishing());
		back(choose, add);
		assertEquals("清水河校区学知苑5栋2楼", text(add, R.id.address));
		add.findViewById(R.id.bt_repair_submit).performClick();
		waitFor(add::isFinishing);
		back(add, list);
		assertTrue(shown(list), shown(list).contains("收货人：李华\n电话：13800000001\n清水河校区学知苑5栋2楼502室"));
		// A newly added address is not the default.
		assertEquals(View.INVISIBLE, rows.getChildAt(1).findViewById(R.id.checkAddress).getVisibility());

		rows.getChildAt(1).findViewById(R.id.editAddress).performClick();
		Activity edit = Screens.next();
		assertEquals("修改并使用", text(edit, R.id.bt_repair_submit));
		assertEquals("清水河校区学知苑5栋2楼", text(edit, R.id.address));
		type(edit, R.id.address_username, "李小华");
		edit.findViewById(R.id.bt_repair_submit).performClick();
		waitFor(edit::isFinishing);
		back(edit, list);
		assertTrue(shown(list).contains("收货人：李小华"));

		// Tapping a row picks it for checkout and finishes the list. The server then moves the
		// default flag to it from address 1.
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		waitFor(list::isFinishing);
		back(list, checkout);
		assertEquals("收货人：李小华", text(checkout, R.id.tv_order_name));
		assertEquals("送餐地址：清水河校区学知苑5栋2楼502室", text(checkout, R.id.tv_order_address));
		JsonObject stored = row("sendAddresses", "contacter", "李小华");
		assertEquals(1, stored.get("defaultaddress").getAsInt());
		assertEquals(0, row("sendAddresses", "id", "1").get("defaultaddress").getAsInt());
		time(checkout, R.id.rb_pay_normal, "请选择配送时间", 0);
		Activity pay = submit(checkout);
		assertEquals("清水河校区学知苑5栋2楼502室", row("orders", "outtradeno", pay.getIntent().getStringExtra("orderid")).get("address").getAsString());
	}

	@Test
	public void addressFormRefusesBadNamesPhonesAndEmptyAddress() {
		Activity list = addresses(checkout(menu(13, 0), "豆浆"), 1);
		list.findViewById(R.id.add).performClick();
		Activity add = Screens.next();
		// Refusals come in this order: bad name, short phone, non-Chinese name, then empty
		// address. The detail text alone is not enough while no place is picked.
		assertEquals("用户名不能为空，不能包含特殊字符！", refused(add, R.id.bt_repair_submit));
		type(add, R.id.address_username, "王*明");
		assertEquals("用户名不能为空，不能包含特殊字符！", refused(add, R.id.bt_repair_submit));
		type(add, R.id.address_username, "王明");
		type(add, R.id.address_phone, "1380000");
		assertEquals("手机号码不正确！", refused(add, R.id.bt_repair_submit));
		type(add, R.id.address_phone, "13800000001");
		type(add, R.id.address_username, "Tom");
		assertEquals("收件人必须全为中文！", refused(add, R.id.bt_repair_submit));
		type(add, R.id.address_username, "王明");
		type(add, R.id.address_address, "301室");
		assertEquals("收货地址不能为空！", refused(add, R.id.bt_repair_submit));
		assertFalse(add.isFinishing());
	}
}
