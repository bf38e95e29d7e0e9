/*
 * Robolectric tests of the "my orders" and reserve-order screens: their tabs and paging, order
 * details, cancel and refund, paying, rating, deleting, screens out of date, and calls that fail.
 * Lists are checked through the ids of their SendOrderVO rows, formatted as in List.toString, and
 * shows() polls until a list holds them. The pair next() and back() feeds a finished screen's
 * result back to the screen that started it. next() records the intent, and back() delivers the
 * result code and data against it. failing() points the shared config's HTTP URL at unknown paths
 * for a block of steps, then sets it back.
 */
package com.zennolio.uestc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zennolio.uestc.activity.OrderUnFinishDetails;
import com.zennolio.uestc.activity.Order_CommentActivity;
import com.zennolio.uestc.activity.Order_OrderActivity;
import com.zennolio.uestc.activity.WaterAliPayActivity;
import com.zennolio.uestc.activity.v2.ReserveOrderActivity;
import com.zennolio.uestc.config.Config;
import com.zennolio.uestc.config.ConfigManager;
import com.zennolio.uestc.entity.SendOrderVO;
import com.zennolio.uestc.util.ZrcListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The shadows give access to started intents, activity results, alert dialogs and toasts.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderListsTest {

	@Before
	public void setUp() throws Exception {
		Screens.backend();
	}

	/** The intent of the screen opened last by next(), to hand its result back. */
	private Intent request;

	/** From the app's start through the side menu entry to "my orders". */
	static Activity myOrders() {
		Activity main = LoginTest.logInFromStart();
		main.findViewById(R.id.ll_order).performClick();
		return Screens.next();
	}

	static int rows(ListView list) {
		// Counts data rows only. A list without an adapter gives -1, so a wait for a count of 0
		// does not pass before the list is set up.
		return list.getAdapter() == null ? -1 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static SendOrderVO order(ListView list, int row) {
		// Data rows come after the headers in the adapter's positions.
		return (SendOrderVO) list.getItemAtPosition(row + list.getHeaderViewsCount());
	}

	/** The ids of the orders the list shows, in order. */
	static String ids(ListView list) {
		// ids.toString() gives text such as "[13, 12]", in the form the tests compare against.
		List<Long> ids = new ArrayList<>();
		for (int i = 0; i < rows(list); i++) {
			ids.add(order(list, i).getId());
		}
		return ids.toString();
	}

	/** The list of the screen's shown tab, once it holds the given orders. */
	static ListView shows(Activity screen, int listId, String ids) {
		try {
			// The list is looked up again on each poll, because a tab switch can show the list
			// later or change its contents.
			Screens.waitFor(() -> {
				ListView list = (ListView) screen.findViewById(listId);
				return list != null && ids.equals(ids(list));
			});
		} catch (AssertionError e) {
			ListView list = (ListView) screen.findViewById(listId);
			throw new AssertionError("expected " + ids + ", shown " + (list == null ? null : ids(list)));
		}
		return (ListView) screen.findViewById(listId);
	}

	/** Clicks a tab of the screen and waits for its list to hold the given orders. */
	static ListView tab(Activity screen, int tab, int listId, String ids) {
		screen.findViewById(tab).performClick();
		return shows(screen, listId, ids);
	}

	/** The row view of an order, scrolled into sight. */
	static View row(ListView list, long id) {
		for (int i = 0; i < rows(list); i++) {
			if (order(list, i).getId() == id) {
				int position = i + list.getHeaderViewsCount();
				// setSelection scrolls the row into view. The idle pass lays the list out, so the
				// row is a child at its position minus the first visible one.
				list.setSelection(position);
				Screens.idle();
				return list.getChildAt(position - list.getFirstVisiblePosition());
			}
		}
		// Fails when the order is not among the loaded rows.
		throw new AssertionError("no order " + id + " in " + ids(list));
	}

	/** Opens the screen the app started last. */
	Activity next() {
		// Peeking leaves the intent in place for Screens.next() to open, and keeps it for back().
		request = shadowOf(Screens.app()).peekNextStartedActivity();
		return Screens.next();
	}

	/** Hands the result of the screen opened last back to the screen that started it. */
	void back(Activity from, Activity started) {
		// Delivers the result code and data that the started screen set, as if it had finished
		// back into the screen that started it.
		shadowOf(from).receiveResult(request, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
	}

	/** Taps an order's row in a list that opens its detail on a row tap. */
	Activity tap(ListView list, long id) {
		View row = row(list, id);
		// Clicks through the list's item listener, with the list position taken from the view.
		list.performItemClick(row, list.getPositionForView(row), 0);
		return next();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static void waitForToast(String text) {
		Screens.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void myOrdersShowEachTabAndLoadTheNextPage() {
		Activity orders = myOrders();
		assertTrue(orders instanceof Order_OrderActivity);
		// The first page of the unfinished tab holds 5 orders.
		ListView list = shows(orders, R.id.water_unfinished_lv, "[13, 12, 11, 10, 9]");
		assertEquals("订单进行中\n番茄牛腩面\n￥15.0\n1份\n共1份\n合计：\n￥15.0\n去付款", Screens.texts(row(list, 12)));
		assertEquals("退单申请中\n宫保鸡丁饭\n￥12.0\n1份\n共1份\n合计：\n￥12.0", Screens.texts(row(list, 9)));

		// Switching to the finished tab shows its first page of 5.
		list = tab(orders, R.id.weater_finish_tag, R.id.water_finished_lv, "[8, 6, 5, 3, 2]");
		assertEquals("已完成\n番茄牛腩面\n￥15.0\n1份\n共1份\n合计：\n￥15.0\n评价", Screens.texts(row(list, 8)));
		assertTrue(Screens.texts(row(list, 6)).endsWith("已评价"));
		assertTrue(Screens.texts(row(list, 5)).endsWith("已退单"));
		assertTrue(Screens.texts(row(list, 3)).endsWith("已取消"));
		// scrolling to the last row loads the next page
		row(list, 2);
		shows(orders, R.id.water_finished_lv, "[8, 6, 5, 3, 2, 1]");

		// On the all-orders tab, scrolling to the fifth row, order 9, loads page 2. Scrolling to
		// its last row, order 2, loads the page with order 1.
		row(tab(orders, R.id.btn1, R.id.water_unfinished_lv, "[13, 12, 11, 10, 9]"), 9);
		row(shows(orders, R.id.water_unfinished_lv, "[13, 12, 11, 10, 9, 8, 6, 5, 3, 2]"), 2);
		shows(orders, R.id.water_unfinished_lv, "[13, 12, 11, 10, 9, 8, 6, 5, 3, 2, 1]");
		// btn2 through btn5 reuse the unfinished list view, each with its own filter of the same
		// orders.
		tab(orders, R.id.btn2, R.id.water_unfinished_lv, "[13, 12]");
		tab(orders, R.id.btn3, R.id.water_unfinished_lv, "[11, 10, 9, 8, 6]");
		tab(orders, R.id.btn4, R.id.water_unfinished_lv, "[8, 2]");
		tab(orders, R.id.btn5, R.id.water_unfinished_lv, "[9, 5]");
	}

	@Test
	public void reserveOrdersShowTheirFiveTabsPageByPage() {
		for (int i = 0; i < 5; i++) {
			// Copies of the finished reserve order 7, so the finished tab has a full page of new
			// orders before 7 and 4.
			Screens.server().insert("orders", Screens.row("orders", "id", 7).deepCopy()); // 16..20
		}
		MainScreenTest.personalCenter(LoginTest.logInFromStart()).findViewById(R.id.yuding_view).performClick();
		Activity reserve = Screens.next();
		assertEquals("预定订单", text(reserve, R.id.tv_title));
		ListView list = shows(reserve, R.id.water_unfinished_lv, "[15, 14]");
		assertTrue(Screens.texts(row(list, 15)).endsWith("去付款"));
		// Scrolling to 16, the last row of page 1, loads the next page, 7 and 4.
		row(tab(reserve, R.id.btn2, R.id.water_finished_lv, "[20, 19, 18, 17, 16]"), 16);
		list = shows(reserve, R.id.water_finished_lv, "[20, 19, 18, 17, 16, 7, 4]");
		row(list, 4);
		// past the last page the server answers state 0, and the list stops asking
		Screens.waitFor(() -> Screens.server().served("/app/getFinishReserveOrder") == 3);
		row(list, 7);
		row(list, 4);
		// Scrolling back to the end after that asks for no further page.
		assertEquals(3, Screens.server().served("/app/getFinishReserveOrder"));
		tab(reserve, R.id.btn3, R.id.water_finished_lv, "[14]");
		row(tab(reserve, R.id.btn4, R.id.order_record_lv, "[20, 19, 18, 17, 16]"), 16);
		list = shows(reserve, R.id.order_record_lv, "[20, 19, 18, 17, 16, 7]");
		// Order 7 is not yet rated, so its row offers "评价". The rated order 4 is on the btn5 tab.
		assertTrue(Screens.texts(row(list, 7)).endsWith("\n评价"));
		list = tab(reserve, R.id.btn5, R.id.order_record_lv, "[4]");
		assertTrue(Screens.texts(row(list, 4)).endsWith("已评价"));
	}

	@Test
	public void orderDetailShowsTheOrderAndCancelsIt() {
		Activity orders = myOrders();
		ListView list = shows(orders, R.id.water_unfinished_lv, "[13, 12, 11, 10, 9]");
		Activity detail = tap(list, 12);
		assertTrue(detail instanceof OrderUnFinishDetails);
		assertEquals("待付款", text(detail, R.id.orderstate));
		assertEquals("WM20261214110512", text(detail, R.id.order_number));
		assertEquals("番茄牛腩面 ￥15.0 共1份 ￥15.0 王明 13800000001 清水河校区 学生公寓12栋305 2026-12-14 11:05:12 2026-12-14 11:30-13:00",
				String.join(" ", text(detail, R.id.order_name), text(detail, R.id.order_price), text(detail, R.id.order_total_num),
						text(detail, R.id.order_total_price), text(detail, R.id.order_contacter), text(detail, R.id.order_contacter_phone),
						text(detail, R.id.order_contacter_address), text(detail, R.id.order_time), text(detail, R.id.order_send_time_area)));
		// Cancelling an unpaid order changes the state text and hides the cancel button once the
		// server answers.
		detail.findViewById(R.id.order_cancel).performClick();
		waitForToast("订单已取消");
		assertEquals("订单已取消", text(detail, R.id.orderstate));
		assertEquals(View.GONE, detail.findViewById(R.id.order_cancel).getVisibility());
		detail.findViewById(R.id.iv_back).performClick();
		// Without back(), the orders screen would get no result and would keep showing order 12.
		back(orders, detail);
		shows(orders, R.id.water_unfinished_lv, "[13, 11, 10, 9]");

		// a paid order asks for a refund instead, and stays in the list
		detail = tap(list, 11);
		assertEquals("已付款，待配送", text(detail, R.id.orderstate));
		detail.findViewById(R.id.order_cancel).performClick();
		waitForToast("已申请退单，等待商家处理");
		assertEquals("退单申请中", text(detail, R.id.orderstate));
		detail.findViewById(R.id.iv_back).performClick();
		back(orders, detail);
		assertTrue(Screens.texts(row(list, 11)).startsWith("退单申请中"));

		// a paid reserve order waiting at the window shows its barcode
		Activity reserve = Screens.open(new Intent(orders, ReserveOrderActivity.class));
		// A row on this tab has its own click, which starts the detail.
		row(tab(reserve, R.id.btn3, R.id.water_finished_lv, "[14]"), 14).performClick();
		detail = next();
		assertEquals("YD20261214143018", text(detail, R.id.order_number));
		ImageView barcode = (ImageView) detail.findViewById(R.id.ecode_image);
		assertEquals(View.VISIBLE, barcode.getVisibility());
		assertNotNull(barcode.getDrawable());
		assertEquals(View.GONE, detail.findViewById(R.id.order_cancel).getVisibility());
	}

	static void assertPayScreen(Intent pay, String outTradeNo, String price, String goods) {
		// The pay screen gets the trade number, the price and the dish name, both as "names" and
		// as "describe", and both from-order flags.
		assertEquals(WaterAliPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(outTradeNo, pay.getStringExtra("orderid"));
		assertEquals(price, pay.getStringExtra("price"));
		assertEquals(goods, pay.getStringExtra("names"));
		assertEquals(goods, pay.getStringExtra("describe"));
		assertTrue(pay.getBooleanExtra("fromorder", false) && pay.getBooleanExtra("isFromOrder", false));
	}

	static Intent started() {
		// The pay screen starts only after an asynchronous server check, so the test waits for the
		// started intent. getNextStartedActivity then takes it off the queue.
		Screens.waitFor(() -> shadowOf(Screens.app()).peekNextStartedActivity() != null);
		return shadowOf(Screens.app()).getNextStartedActivity();
	}

	@Test
	public void payAnUnpaidOrderFromTheLists() {
		Activity orders = myOrders();
		ListView list = tab(orders, R.id.btn2, R.id.water_unfinished_lv, "[13, 12]");
		// cash on delivery: the pay screen at once
		row(list, 13).findViewById(R.id.payTv).performClick();
		// Cash on delivery starts the pay screen at once, with no server call, so the intent is
		// already there.
		assertPayScreen(shadowOf(Screens.app()).getNextStartedActivity(), "202612141110400013", "24.0", "宫保鸡丁饭");
		// else the server says first whether the order can still be paid
		row(list, 12).findViewById(R.id.payTv).performClick();
		assertPayScreen(started(), "202612141105120012", "15.0", "番茄牛腩面");

		Activity reserve = Screens.open(new Intent(orders, ReserveOrderActivity.class));
		list = shows(reserve, R.id.water_unfinished_lv, "[15, 14]");
		row(list, 15).findViewById(R.id.payTv).performClick();
		assertPayScreen(started(), "202612141502440015", "15.0", "番茄牛腩面");
	}

	static void rate(Activity comment, int service, int speed, int attitude, int total, String text) {
		((RatingBar) comment.findViewById(R.id.rb_service)).setRating(service);
		((RatingBar) comment.findViewById(R.id.rb_speed)).setRating(speed);
		((RatingBar) comment.findViewById(R.id.rb_attitude)).setRating(attitude);
		((RatingBar) comment.findViewById(R.id.rb_total)).setRating(total);
		((EditText) comment.findViewById(R.id.et_evaluation)).setText(text);
		// Submits the four star ratings and the text just set.
		comment.findViewById(R.id.bt_repair_submit).performClick();
	}

	/** The comment screen shows a rating it can't change. */
	static void assertShowsRating(Activity comment, int service, int speed, int attitude, int total, String text) {
		assertTrue(comment instanceof Order_CommentActivity);
		int[] stars = new int[] {service, speed, attitude, total};
		int[] bars = new int[] {R.id.rb_service, R.id.rb_speed, R.id.rb_attitude, R.id.rb_total};
		for (int i = 0; i < bars.length; i++) {
			RatingBar bar = (RatingBar) comment.findViewById(bars[i]);
			// A delta of 0 demands the exact star count. isIndicator makes the bar read-only.
			assertEquals(stars[i], bar.getRating(), 0);
			assertTrue(bar.isIndicator());
		}
		assertEquals(text, text(comment, R.id.et_evaluation));
		// The submit button is hidden because a rating once shown cannot be sent again.
		assertEquals(View.GONE, comment.findViewById(R.id.bt_repair_submit).getVisibility());
	}

	@Test
	public void rateAFinishedOrderThenSeeItsStars() {
		Activity main = LoginTest.logInFromStart();
		main.findViewById(R.id.ll_order).performClick();
		Activity orders = Screens.next();
		ListView list = tab(orders, R.id.weater_finish_tag, R.id.water_finished_lv, "[8, 6, 5, 3, 2]");
		// rows are reused while scrolling: a cancelled or refunded row opens nothing, a rated one its own rating
		row(list, 2);
		shows(orders, R.id.water_finished_lv, "[8, 6, 5, 3, 2, 1]");
		row(list, 8);
		row(list, 3).findViewById(R.id.bt_evaluation).performClick();
		row(list, 5).findViewById(R.id.bt_evaluation).performClick();
		// The evaluation buttons of cancelled order 3 and refunded order 5 start no screen.
		assertNull(shadowOf(Screens.app()).peekNextStartedActivity());
		row(list, 6).findViewById(R.id.bt_evaluation).performClick();
		assertShowsRating(next(), 4, 5, 5, 5, "味道不错，送得也快");

		// The list's row object is kept so that the reload after rating can be detected, since it
		// puts a different object at row 0.
		SendOrderVO unrated = order(list, 0);
		row(list, 8).findViewById(R.id.bt_evaluation).performClick();
		Activity comment = next();
		assertEquals("番茄牛腩面", text(comment, R.id.watertitl));
		assertEquals("￥15.0/份", text(comment, R.id.water_totl_price));
		rate(comment, 4, 3, 5, 4, "汤很好喝，面稍微少了点");
		Screens.waitFor(comment::isFinishing);
		back(orders, comment);
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		Screens.waitFor(() -> order(list, 0) != unrated);
		View rated = row(list, 8);
		assertEquals("已评价", ((TextView) rated.findViewById(R.id.bt_evaluation)).getText().toString());
		rated.findViewById(R.id.bt_evaluation).performClick();
		assertShowsRating(next(), 4, 3, 5, 4, "汤很好喝，面稍微少了点");

		// the dish's reviews show it
		Activity restaurant = FoodTest.menu(main, 13, 0);
		FoodTest.row(FoodTest.goods(restaurant), "番茄牛腩面").performClick();
		Activity dish = Screens.next();
		// The dish's reviews now begin with a line for the rating just made.
		FoodTest.waitFor(() -> Screens.texts(dish.findViewById(R.id.evaluation)).startsWith("小明\n"));
	}

	@Test
	public void deleteAFinishedOrderByLongPress() {
		Activity orders = myOrders();
		// Order 3 is scrolled to first, which loads the next page, and the list is then expected
		// to hold order 1 as well.
		row(tab(orders, R.id.weater_finish_tag, R.id.water_finished_lv, "[8, 6, 5, 3, 2]"), 3);
		row(shows(orders, R.id.water_finished_lv, "[8, 6, 5, 3, 2, 1]"), 3).performLongClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认删除此订单？", shadowOf(dialog).getMessage().toString());
		// The positive button confirms. The row goes once the server has deleted the order.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shows(orders, R.id.water_finished_lv, "[8, 6, 5, 2, 1]");
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// Leaving the tab and coming back reloads it from the server, which must also lack order
		// 3.
		tab(orders, R.id.weater_unfinish_tag, R.id.water_unfinished_lv, "[13, 12, 11, 10, 9]");
		tab(orders, R.id.weater_finish_tag, R.id.water_finished_lv, "[8, 6, 5, 2, 1]");
	}

	/** Two screens of the same orders: what one changes, the other's old rows can no longer do. */
	@Test
	public void staleScreensAreRefusedByTheServer() {
		Activity main = LoginTest.logInFromStart();
		main.findViewById(R.id.ll_order).performClick();
		Activity first = Screens.next();
		// The first screen stays on its to-pay tab while the second screen changes order 12.
		ListView toPay = tab(first, R.id.btn2, R.id.water_unfinished_lv, "[13, 12]");
		main.findViewById(R.id.ll_order).performClick();
		Activity second = Screens.next();
		ListView unfinished = shows(second, R.id.water_unfinished_lv, "[13, 12, 11, 10, 9]");
		Activity cancels = tap(unfinished, 12);
		// Two detail screens for order 12. The first cancels it, and the second still shows it as
		// unpaid.
		Activity late = tap(unfinished, 12);
		cancels.findViewById(R.id.order_cancel).performClick();
		waitForToast("订单已取消");
		late.findViewById(R.id.order_cancel).performClick();
		// The server refuses the second cancel, and the screen keeps its old state text.
		waitForToast("订单当前状态不能取消");
		assertEquals("待付款", text(late, R.id.orderstate));

		// the refused order leaves the list, whatever row was tapped last
		row(toPay, 12).findViewById(R.id.payTv).performClick();
		waitForToast("订单已取消，不能支付");
		shows(first, R.id.water_unfinished_lv, "[13]");
		assertNull(shadowOf(Screens.app()).peekNextStartedActivity());

		// After the cancel, 12 heads the finished tab on both screens. This row view is taken from
		// the first screen before the second screen rates order 8.
		View unrated = row(tab(first, R.id.weater_finish_tag, R.id.water_finished_lv, "[12, 8, 6, 5, 3]"), 8);
		row(tab(second, R.id.weater_finish_tag, R.id.water_finished_lv, "[12, 8, 6, 5, 3]"), 8).findViewById(R.id.bt_evaluation).performClick();
		Activity comment = next();
		rate(comment, 5, 5, 5, 5, "好吃");
		Screens.waitFor(comment::isFinishing);
		// The row view taken earlier still offers a rating. The server refuses a second rating,
		// and the comment screen stays open.
		unrated.findViewById(R.id.bt_evaluation).performClick();
		comment = next();
		rate(comment, 1, 1, 1, 1, "再评一次");
		waitForToast("评价失败");
		assertFalse(comment.isFinishing());
	}

	/** Runs the steps while every call of the app fails (the server has no such path), then ends it. */
	static void failing(Runnable steps) {
		// The config is shared by the whole app, so every call made during the steps goes to
		// "/down/" paths.
		Config config = ConfigManager.getInstance().getConfig();
		String url = config.getHttpUrl();
		config.setHttpUrl(url.replace("/app/", "/down/"));
		try {
			steps.run();
		} finally {
			config.setHttpUrl(url);
		}
	}

	/** A page or a rating that can't be sent: the loading ends, a pull to refresh brings the pages back, the rating says it failed. */
	@Test
	public void callsThatFailEndTheirLoadingAndSaySo() {
		Activity orders = myOrders();
		int[] tabs = {R.id.btn1, R.id.btn3};
		String[] methods = {"selectAllOrder", "selectPaidOrder"};
		String[][] pages = {{"[13, 12, 11, 10, 9]", "[13, 12, 11, 10, 9, 8, 6, 5, 3, 2]"}, {"[11, 10, 9, 8, 6]", "[11, 10, 9, 8, 6, 5, 2]"}};
		for (int i = 0; i < tabs.length; i++) {
			String method = methods[i];
			ZrcListView list = (ZrcListView) tab(orders, tabs[i], R.id.water_unfinished_lv, pages[i][0]);
			// The fifth row is the last row of the first page. Scrolling to it asks for the next
			// page.
			long last = order(list, 4).getId();
			// the next page fails, and so does a pull to refresh
			failing(() -> {
				row(list, last);
				Screens.waitFor(() -> Screens.server().served("/down/" + method) == 1);
				list.refresh();
				Screens.waitFor(() -> Screens.server().served("/down/" + method) == 2);
			});
			SendOrderVO first = order(list, 0);
			list.refresh();
			// A refresh that works puts a new row object at row 0. The test waits for that before
			// paging on.
			Screens.waitFor(() -> order(list, 0) != first);
			row(list, last);
			// After recovery, the next page appends as usual.
			shows(orders, R.id.water_unfinished_lv, pages[i][1]);
		}

		row(tab(orders, R.id.weater_finish_tag, R.id.water_finished_lv, "[8, 6, 5, 3, 2]"), 8).findViewById(R.id.bt_evaluation).performClick();
		Activity comment = next();
		// The rating fails with the URL still redirected, so the failure toast shows and the
		// comment screen stays open.
		failing(() -> {
			rate(comment, 4, 3, 5, 4, "汤很好喝");
			waitForToast("评价失败");
		});
		assertFalse(comment.isFinishing());
	}

	/** Orders paid or delivered elsewhere: a pull to refresh that finds none left empties the list. */
	@Test
	public void aRefreshThatFindsNoOrdersEmptiesTheList() {
		Activity orders = myOrders();
		ZrcListView list = (ZrcListView) tab(orders, R.id.btn2, R.id.water_unfinished_lv, "[13, 12]");
		// Both orders on the to-pay tab are marked paid in the server's rows, so a refresh finds
		// none to list.
		Screens.row("orders", "id", 12).addProperty("paymentstatus", "1");
		Screens.row("orders", "id", 13).addProperty("paymentstatus", "1");
		list.refresh();
		shows(orders, R.id.water_unfinished_lv, "[]");

		list = (ZrcListView) tab(orders, R.id.weater_unfinish_tag, R.id.water_unfinished_lv, "[13, 12, 11, 10, 9]");
		// Orders 9 through 13 get state 3, which the unfinished tab does not list, so its refresh
		// comes back empty.
		for (long id = 9; id <= 13; id++) {
			Screens.row("orders", "id", id).addProperty("state", 3);
		}
		list.refresh();
		shows(orders, R.id.water_unfinished_lv, "[]");
	}

	/** Reserve record rows are reused: paid or not, each row shows, opens, deletes and rates its own order. */
	@Test
	public void reserveRecordRowsKeepTheirOwnOrder() {
		// Inserted ids 16 to 20 get paymentstatus 0, 1, 0, 1, 0, so the odd ids are paid. Seeded
		// order 7 is paid too.
		for (String paid : new String[] {"0", "1", "0", "1", "0"}) { // 16..20, done, paid in cash or not yet
			JsonObject order = Screens.row("orders", "id", 7).deepCopy();
			order.addProperty("paymentstatus", paid);
			Screens.server().insert("orders", order);
		}
		MainScreenTest.personalCenter(LoginTest.logInFromStart()).findViewById(R.id.yuding_view).performClick();
		Activity reserve = Screens.next();
		row(tab(reserve, R.id.btn4, R.id.order_record_lv, "[20, 19, 18, 17, 16]"), 16);
		ListView list = shows(reserve, R.id.order_record_lv, "[20, 19, 18, 17, 16, 7]");
		// deleting a row moves each row below it into the view of the one above
		row(list, 19).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shows(reserve, R.id.order_record_lv, "[20, 18, 17, 16, 7]");
		for (long id : new long[] {20, 18, 17, 16, 7}) {
			View row = row(list, id);
			boolean paid = id % 2 == 1;
			assertEquals(paid ? "已完成\n宫保鸡丁饭\n￥12.0\n1份\n共1份\n合计：\n￥12.0\n评价"
					: "订单进行中\n宫保鸡丁饭\n￥12.0\n1份\n共1份\n合计：\n￥12.0\n去付款", Screens.texts(row));
			// The latest dialog must be the same one before and after the long press, showing that
			// no delete dialog opened.
			if (!paid) { // no delete for an order in progress
				AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
				row.performLongClick();
				assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
			}
			// performClick returns false when the row has no click listener of its own. The tap
			// then goes to the list's item listener.
			if (!row.performClick()) { // a row with no click of its own leaves the tap to the list
				list.performItemClick(row, list.getPositionForView(row), 0);
			}
			Intent detail = shadowOf(Screens.app()).getNextStartedActivity();
			assertNotNull("order " + id + " opens nothing", detail);
			// The detail intent carries the row's own order under "bussesList", and "finish" set
			// to whether it is paid.
			assertEquals(id, (long) ((SendOrderVO) detail.getSerializableExtra("bussesList")).getId());
			assertEquals(paid, detail.getBooleanExtra("finish", false));
		}
		// Scrolling down from the top means the row bound just before order 7 is 16, an unpaid
		// order. Rating 7 must still rate 7.
		row(list, 20); // from the top down to the last order: the row bound last is the one above it, in progress
		row(list, 7).findViewById(R.id.bt_evaluation).performClick();
		Activity comment = next();
		rate(comment, 5, 4, 5, 5, "取餐很快");
		Screens.waitFor(comment::isFinishing);
		back(reserve, comment);
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		// A rated order leaves the records tab.
		shows(reserve, R.id.order_record_lv, "[20, 18, 17, 16]");
	}

	/** Rating the last unrated reserve order leaves that list empty. */
	@Test
	public void rateTheLastUnratedReserveOrder() {
		MainScreenTest.personalCenter(LoginTest.logInFromStart()).findViewById(R.id.yuding_view).performClick();
		Activity reserve = Screens.next();
		// In the seeded data, order 7 is the only unrated reserve order.
		row(tab(reserve, R.id.btn4, R.id.order_record_lv, "[7]"), 7).findViewById(R.id.bt_evaluation).performClick();
		Activity comment = next();
		rate(comment, 5, 5, 4, 5, "分量足");
		Screens.waitFor(comment::isFinishing);
		back(reserve, comment);
		shows(reserve, R.id.order_record_lv, "[]");
	}

	/** A next page that can't be had ends the loading; after a refresh the list pages on. */
	@Test
	public void reserveListsPageOnAfterAFailedPage() {
		// Copies 16 to 20 of order 7 are finished, and copies 21 to 40 of order 14 are paid and
		// waiting at the window.
		for (int i = 0; i < 25; i++) { // 16..20 done, 21..40 paid and waiting at the window
			Screens.server().insert("orders", Screens.row("orders", "id", i < 5 ? 7 : 14).deepCopy());
		}
		MainScreenTest.personalCenter(LoginTest.logInFromStart()).findViewById(R.id.yuding_view).performClick();
		Activity reserve = Screens.next();
		// Each entry holds a tab button, its list id, and the size of its first page, which is 20
		// on the waiting tab.
		int[][] tabs = {{R.id.btn1, R.id.water_unfinished_lv, 5}, {R.id.btn2, R.id.water_finished_lv, 5},
				{R.id.btn3, R.id.water_finished_lv, 20}, {R.id.btn4, R.id.order_record_lv, 5}};
		for (int[] tab : tabs) {
			reserve.findViewById(tab[0]).performClick();
			Screens.waitFor(() -> rows((ListView) reserve.findViewById(tab[1])) == tab[2]);
			ZrcListView list = (ZrcListView) reserve.findViewById(tab[1]);
			failing(() -> {
				// Scrolling to the last row of the first page asks for the next page. That request
				// fails and folds the footer.
				row(list, order(list, tab[2] - 1).getId());
				Screens.waitFor(() -> NewsTest.footerFolded(list));
			});
			// A copy of the top order becomes the newest, so a refresh is seen when its id reaches
			// row 0.
			long first = Screens.server().insert("orders", Screens.row("orders", "id", order(list, 0).getId()).deepCopy()).get("id").getAsLong();
			list.refresh(); // as pulling the list down does
			Screens.waitFor(() -> order(list, 0).getId() == first);
			row(list, order(list, tab[2] - 1).getId());
			// After the refresh, scrolling to the end of the first page must load more rows again.
			Screens.waitFor(() -> rows(list) > tab[2]);
		}
	}
}
