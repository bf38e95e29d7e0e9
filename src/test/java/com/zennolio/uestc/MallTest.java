/*
 * Robolectric tests for water delivery and the mall. They cover the goods detail and cart, the
 * merchant and goods lists, checkout with its addresses, paying by WeChat, Alipay or coupon, and
 * the mall order lists with cancel, refund, rating and delete. The helpers at the end chain into
 * each other: waterDetail, then checkout, then submit to the pay screen. back hands a finished
 * screen's result to the screen that started it, which every add, edit or rate flow needs before
 * its caller updates. Backend rows are read and changed through row to act as the merchant.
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
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.zennolio.uestc.activity.New_My_Coupon_Activity;
import com.zennolio.uestc.activity.WaterAliPayActivity;
import com.zennolio.uestc.activity.WaterApp;
import com.zennolio.uestc.activity.WaterDetailActivity;
import com.zennolio.uestc.activity.WaterOrderDetialActivity;
import com.zennolio.uestc.activity.WaterPayLiat;
import com.zennolio.uestc.activity.Water_CommentActivity;
import com.zennolio.uestc.activity.v2.MallGoodsListActivity;
import com.zennolio.uestc.activity.v2.WeaterOrderActivity;
import com.zennolio.uestc.util.ZrcListView;
import com.zennolio.uestc.wxapi.WXPayEntryActivity;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Water delivery and the mall: goods, cart, checkout, addresses, paying, the mall orders. */
@RunWith(RobolectricTestRunner.class)
public class MallTest {

	@Before
	public void setUp() throws Exception {
		Screens.backend();
		// WaterApp keeps the cart, count, total and relogin flag in static fields that outlive a
		// test in the same JVM; without this reset a test would start with the previous test's
		// cart.
		WaterApp.shoppingCarMsg.clear();
		WaterApp.order_sum = 0;
		WaterApp.price = new BigDecimal("0");
		WaterApp.isReLogin = true;
		// A null Alipay result and the WeChat error code -2 make every payment fail or be
		// cancelled unless a test changes them. The tests expect "支付失败" for Alipay and "取消支付" for
		// WeChat.
		com.alipay.sdk.app.PayTask.setTestResult(null);
		com.tencent.mm.sdk.openapi.WXAPIFactory.setTestPayErrCode(-2);
	}

	@Test
	public void waterListShowsTheSchoolsWaterAndTheDetailFillsTheCart() {
		Activity detail = waterDetail(LoginTest.logInFromStart(), 0);
		String shown = Screens.texts(detail.getWindow().getDecorView());
		assertTrue(shown, shown.contains("名称 ： 农夫山泉桶装水 18.9L") && shown.contains("￥ 20.0") && shown.contains("类型 ： 桶装水"));
		Screens.waitFor(() -> Screens.texts(detail.findViewById(R.id.evaluation)).contains("小红"));
		// Two adds and one delete leave 1 in the cart, so the total is 1 × 20.0 = ￥20.0.
		click(detail, R.id.addImg);
		click(detail, R.id.addImg);
		click(detail, R.id.iv_order_del);
		assertEquals("1", text(detail, R.id.order_number));
		assertEquals("￥20.0", text(detail, R.id.tv_order_total));
		click(detail, R.id.bt_order_submit);
		// Submitting from the detail finishes it and opens the checkout, WaterPayLiat.
		assertTrue(detail.isFinishing());
		assertTrue(Screens.next() instanceof WaterPayLiat);
	}

	@Test
	public void mallTabListsTheSchoolsMerchantsAndAMerchantsGoods() {
		FragmentActivity main = (FragmentActivity) LoginTest.logInFromStart();
		click(main, R.id.tab_home);
		ListView merchants = (ListView) main.getSupportFragmentManager().findFragmentByTag("home").getView().findViewById(R.id.zListView);
		// Waits for the last merchant name so the list is complete before its text is read.
		Screens.waitFor(() -> Screens.texts(merchants).contains("校园超市"));
		String shown = Screens.texts(merchants);
		// Only the logged-in school's merchants appear, so the other campus's water station must
		// be missing. Mall merchants show their best-selling goods and total sales, not a dish
		// line.
		assertTrue(shown, shown.contains("清水河水站") && shown.contains("热销商品：农夫山泉桶装水 18.9L      总销量：450") && !shown.contains("最赞菜品"));
		assertFalse(shown, shown.contains("沙河水站"));
		// The merchant at item 1 sells exactly one product, whose item opens WaterDetailActivity.
		clickItem(merchants, 1);
		Activity goods = Screens.next();
		assertTrue(goods instanceof MallGoodsListActivity);
		ListView list = (ListView) goods.findViewById(R.id.listview);
		Screens.waitFor(() -> list.getCount() > 0);
		assertEquals(1, list.getCount());
		assertTrue(Screens.texts(list), Screens.texts(list).contains("蓝月亮洗衣液 2kg"));
		clickItem(list, 0);
		assertTrue(Screens.next() instanceof WaterDetailActivity);
	}

	@Test
	public void checkoutStoresTheOrderAndOpensThePayScreen() {
		Activity main = LoginTest.logInFromStart();
		Activity checkout = checkout(main, 0, 2);
		// The merchant's notice text arrives later, so the checkout is read only after it shows.
		Screens.waitFor(() -> Screens.texts(checkout.getWindow().getDecorView()).contains("桶装水下单后30分钟内送达，营业时间9:00-21:00"));
		String shown = Screens.texts(checkout.getWindow().getDecorView());
		// Two units at 20.0 give ￥40.0, and the default address is filled in.
		assertTrue(shown, shown.contains("农夫山泉桶装水 18.9L") && shown.contains(" × 2") && shown.contains("￥40.0"));
		assertTrue(shown, shown.contains("清水河校区学生公寓12栋305"));
		((EditText) checkout.findViewById(R.id.et_remark)).setText("请下午送");
		Activity pay = submit(checkout);
		assertEquals("￥40.0", text(pay, R.id.totl_price));
		// A submitted order empties the static cart.
		assertEquals(0, WaterApp.shoppingCarMsg.size());

		Activity orders = myOrders(main);
		ListView list = (ListView) orders.findViewById(R.id.water_unfinished_lv);
		// The new order shows in the unfinished list as 共2份, and its detail holds the unpaid
		// state, total, remark and receiver.
		Screens.waitFor(() -> Screens.texts(list).contains("共2份"));
		clickItem(list, 0);
		Activity detail = Screens.next();
		shown = Screens.texts(detail.getWindow().getDecorView());
		assertTrue(shown, shown.contains("待付款") && shown.contains("￥40.0") && shown.contains("请下午送") && shown.contains("王明"));
	}

	@Test
	public void addressesAreAddedEditedAndMadeDefault() {
		Activity checkout = checkout(LoginTest.logInFromStart(), 0, 1);
		Activity addresses = addresses(checkout);
		click(addresses, R.id.add);
		Activity add = Screens.next();
		// A valid address: a Chinese name, an 11-digit phone and an address of more than 5
		// characters.
		fillAddress(add, "李华", "13900000002", "清水河校区学生公寓8栋101");
		click(add, R.id.bt_repair_submit);
		Screens.waitFor(add::isFinishing);
		// Only once the add screen's result is handed back does the list toast "添加成功". Its own
		// result then makes the new address the checkout's receiver.
		back(addresses, add);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		back(checkout, addresses);
		assertEquals("李华", text(checkout, R.id.receuser));

		addresses = addresses(checkout);
		ListView list = (ListView) addresses.findViewById(R.id.receiptlv);
		// The list now holds the default address plus the new one.
		assertEquals(2, list.getCount());
		rowWith(list, "李华").findViewById(R.id.editAddress).performClick();
		Activity edit = Screens.next();
		// An address opened from the checkout is saved as "修改并使用", so the edited address also
		// becomes the checkout's.
		assertEquals("修改并使用", text(edit, R.id.bt_repair_submit));
		((EditText) edit.findViewById(R.id.address_address)).setText("清水河校区学生公寓8栋102");
		click(edit, R.id.bt_repair_submit);
		Screens.waitFor(edit::isFinishing);
		back(addresses, edit);
		back(checkout, addresses);
		assertEquals("清水河校区学生公寓8栋102", text(checkout, R.id.receiveAddress));

		addresses = addresses(checkout);
		list = (ListView) addresses.findViewById(R.id.receiptlv);
		View wang = rowWith(list, "王明");
		// Picking a row selects that address and closes the list.
		list.performItemClick(wang, list.indexOfChild(wang), list.indexOfChild(wang));
		Screens.waitFor(addresses::isFinishing);
		back(checkout, addresses);
		assertEquals("王明", text(checkout, R.id.receuser));
		Activity pay = submit(checkout);
		assertTrue(pay instanceof WaterAliPayActivity);
	}

	@Test
	public void addressChecksToastAndNoAddressStopsTheOrder() {
		Activity checkout = checkout(LoginTest.logInFromStart(), 0, 1);
		Activity addresses = addresses(checkout);
		click(addresses, R.id.add);
		Activity add = Screens.next();
		// Each case breaks one field and expects its own toast. In order: a special character in
		// the name, a short phone, a non-Chinese name, an address of only Latin letters or digits,
		// and an address under 5 characters.
		String[][] cases = {
				{"李#", "13900000002", "清水河校区学生公寓8栋101", "用户名不能为空，不能包含特殊字符！"},
				{"李华", "1390000", "清水河校区学生公寓8栋101", "手机号码不正确！"},
				{"Li Hua", "13900000002", "清水河校区学生公寓8栋101", "收件人必须全为中文！"},
				{"李华", "13900000002", "Building", "地址不能全为英文或者数字！"},
				{"李华", "13900000002", "八栋", "地址必须大于5个字！"}};
		for (String[] c : cases) {
			fillAddress(add, c[0], c[1], c[2]);
			click(add, R.id.bt_repair_submit);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		assertFalse(add.isFinishing());
		// The add screen is closed without handing back a result, so the address list is left
		// unchanged.
		add.finish();

		ListView list = (ListView) addresses.findViewById(R.id.receiptlv);
		rowWith(list, "王明").findViewById(R.id.editAddress).performClick();
		Activity edit = Screens.next();
		// Deleting the only address from its edit screen empties the list. A checkout with no
		// address then toasts and stays open instead of ordering.
		click(edit, R.id.iv_del);
		confirm("确定");
		Screens.waitFor(edit::isFinishing);
		back(addresses, edit);
		Screens.waitFor(() -> list.getCount() == 0);
		click(addresses, R.id.iv_back);
		back(checkout, addresses);
		click(checkout, R.id.bt_order_submit);
		assertEquals("请设置收货地址", ShadowToast.getTextOfLatestToast());
		assertFalse(checkout.isFinishing());
	}

	@Test
	public void goodsTakenOffSaleAreDroppedFromTheCart() throws Exception {
		Activity main = LoginTest.logInFromStart();
		Activity detail = waterDetail(main, 1);
		// Adds one unit of goods 1. The static cart keeps it after that detail closes, so the
		// checkout below holds 20.0 + 2.0 = ￥22.0.
		click(detail, R.id.addImg);
		detail.finish();
		Activity checkout = checkout(main, 0, 1);
		assertEquals("￥22.0", text(checkout, R.id.tv_order_total));
		// The merchant takes goods 102 off sale before the submit.
		row("goods", 102).addProperty("state", 0);
		click(checkout, R.id.bt_order_submit);
		Screens.waitFor(() -> "商品已下架！".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("怡宝纯净水 555ml已下架"));
		assertEquals("￥20.0", text(checkout, R.id.tv_order_total));
		assertEquals(1, WaterApp.shoppingCarMsg.size());
		assertFalse(checkout.isFinishing());
		// The refused order is not stored: mallOrders row 5, where the other tests find a newly
		// submitted order, stays absent.
		assertNull(row("mallOrders", 5));
	}

	@Test
	public void payScreenPaysByWeChatAlipayAndTakesAMallCoupon() throws Exception {
		Activity pay = submit(checkout(LoginTest.logInFromStart(), 0, 2));
		// Item 1 of the pay list is WeChat and item 0 is Alipay.
		clickItem((ListView) pay.findViewById(R.id.lv_alipay), 1);
		click(pay, R.id.bt_order_submit);
		// WeChat pay starts WXPayEntryActivity. The cancel code from setUp leads to "取消支付", and
		// the order stays unpaid with paystate 0.
		Screens.waitFor(() -> shadowOf(Screens.app()).peekNextStartedActivity() != null);
		Activity wechat = Screens.next();
		assertTrue(wechat instanceof WXPayEntryActivity);
		assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
		assertEquals(0, row("mallOrders", 5).get("paystate").getAsInt());

		clickItem((ListView) pay.findViewById(R.id.lv_alipay), 0);
		click(pay, R.id.bt_order_submit);
		// The null Alipay result leads to "支付失败", and the pay screen stays open for another try.
		Screens.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(pay.isFinishing());

		click(pay, R.id.ll_use_sale);
		Activity coupons = Screens.next();
		assertTrue(coupons instanceof New_My_Coupon_Activity);
		ListView list = (ListView) coupons.findViewById(R.id.lv_my_coupons_list);
		Screens.waitFor(() -> list.getCount() > 0);
		// A food coupon is refused for a mall order, so the coupon list stays open.
		rowWith(list, "送餐优惠券").performClick();
		assertEquals("不能选择送餐券", ShadowToast.getTextOfLatestToast());
		assertFalse("a food coupon is refused for a mall order", coupons.isFinishing());
		useCoupon(list, "商城优惠券");
		Screens.waitFor(coupons::isFinishing);
		back(pay, coupons);
		// The mall coupon lowers ￥40.0 to ￥37.0.
		assertEquals("￥37.0", text(pay, R.id.totl_price));
		clickItem((ListView) pay.findViewById(R.id.lv_alipay), 1);
		click(pay, R.id.bt_order_submit);
		Screens.waitFor(() -> shadowOf(Screens.app()).peekNextStartedActivity() != null);
		assertTrue("the server takes the lowered total", Screens.next() instanceof WXPayEntryActivity);
		pay.finish();
		// Destroying the pay screen must unregister its receiver for the "WXPayEntryActivity"
		// action.
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(pay);
		assertFalse("the closed pay screen listens no more", shadowOf(Screens.app()).hasReceiverForIntent(new Intent("WXPayEntryActivity")));
	}

	@Test
	public void aCouponThatCoversTheTotalPaysTheOrder() throws Exception {
		Activity main = LoginTest.logInFromStart();
		// One unit of goods 1 costs 2.0, which the mall coupon covers fully, so the total shows
		// ￥0.
		Activity pay = submit(checkout(main, 1, 1));
		click(pay, R.id.ll_use_sale);
		Activity coupons = Screens.next();
		ListView list = (ListView) coupons.findViewById(R.id.lv_my_coupons_list);
		Screens.waitFor(() -> list.getCount() > 0);
		useCoupon(list, "商城优惠券");
		Screens.waitFor(coupons::isFinishing);
		back(pay, coupons);
		assertEquals("￥0", text(pay, R.id.totl_price));
		// A zero total asks to confirm using the coupon, then shows a second dialog. Closing it
		// finishes the pay screen, opens the orders screen and marks the order paid.
		confirm("确认使用");
		confirm("好的");
		assertTrue(pay.isFinishing());
		Activity orders = Screens.next();
		assertTrue(orders instanceof WeaterOrderActivity);
		assertEquals(1, row("mallOrders", 5).get("paystate").getAsInt());
		ListView unfinished = (ListView) orders.findViewById(R.id.water_unfinished_lv);
		Screens.waitFor(() -> Screens.texts(unfinished).contains("怡宝纯净水 555ml"));
		// A paid order's pay button is INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, row(unfinished, 0).findViewById(R.id.payTv).getVisibility());
	}

	@Test
	public void myOrdersShowTheTabsAndAnUnpaidOrderGoesToPay() {
		Activity orders = myOrders(LoginTest.logInFromStart());
		ListView unfinished = (ListView) orders.findViewById(R.id.water_unfinished_lv);
		// Row 0 is an unpaid order with a pay button, and row 1 is paid with its pay button
		// hidden.
		Screens.waitFor(() -> Screens.texts(unfinished).contains("蓝月亮洗衣液 2kg"));
		assertEquals("订单进行中", text(row(unfinished, 0), R.id.unfinishedtv2));
		assertEquals(View.INVISIBLE, row(unfinished, 1).findViewById(R.id.payTv).getVisibility());
		row(unfinished, 0).findViewById(R.id.payTv).performClick();
		// The pay button starts WaterAliPayActivity with the order's id and price, and with
		// fromorder set.
		Intent pay = shadowOf(Screens.app()).getNextStartedActivity();
		assertEquals(WaterAliPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("SC20261209091000000", pay.getStringExtra("orderid"));
		assertEquals("20.0", pay.getStringExtra("price"));
		assertTrue(pay.getBooleanExtra("fromorder", false));

		// The three tabs reuse water_finished_lv. Rows are counted without header and footer
		// views: 2 finished, 1 to rate and 1 water order.
		String[] tabs = {"已完成", "待评价", "送水订单"};
		int[] buttons = {R.id.btn2, R.id.btn3, R.id.btn4};
		int[] rows = {2, 1, 1};
		for (int i = 0; i < tabs.length; i++) {
			click(orders, buttons[i]);
			ListView finished = (ListView) orders.findViewById(R.id.water_finished_lv);
			Screens.waitFor(() -> Screens.texts(finished).contains("共2份"));
			assertEquals(tabs[i], rows[i], finished.getAdapter().getCount() - finished.getHeaderViewsCount() - finished.getFooterViewsCount());
			// In every tab the first row's comment button reads "评价".
			assertEquals("评价", text(row(finished, 0), R.id.commentTv));
		}
	}

	@Test
	public void orderDetailCancelsAnUnpaidOrderAndAsksARefundForAPaidOne() throws Exception {
		Activity orders = myOrders(LoginTest.logInFromStart());
		ListView list = (ListView) orders.findViewById(R.id.water_unfinished_lv);
		Screens.waitFor(() -> Screens.texts(list).contains("蓝月亮洗衣液 2kg"));
		clickItem(list, 0);
		Activity detail = Screens.next();
		assertEquals("待付款", text(detail, R.id.orderstate));
		assertEquals("SC202612090003", text(detail, R.id.order_number));
		// Cancelling the unpaid order shows "已取消" in its detail screen.
		click(detail, R.id.order_cancel);
		Screens.waitFor(() -> "已取消".equals(text(detail, R.id.orderstate)));
		click(detail, R.id.iv_back);
		back(orders, detail);
		assertEquals("蓝月亮洗衣液 2kg", text(row(list, 0), R.id.watertitl2));
		// The list row is reused for the next order, so the unpaid label must be cleared to "",
		// not left over.
		assertEquals("the reused row drops the unpaid label", "", text(row(list, 0), R.id.unfinishedtv2));

		clickItem(list, 0);
		Activity paid = Screens.next();
		assertEquals("已付款，待配送", text(paid, R.id.orderstate));
		// Cancelling a paid order becomes a refund request: the detail shows "退单申请中" and the
		// server's row 3 gets state -2.
		click(paid, R.id.order_cancel);
		Screens.waitFor(() -> "退单申请中".equals(text(paid, R.id.orderstate)));
		assertEquals("退单申请已提交，请等待商家处理", ShadowToast.getTextOfLatestToast());
		// Leaving by the back key must still hand the new state back, so the row shows "退单申请中".
		paid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		back(orders, paid);
		assertEquals("the back key hands the order back", "退单申请中", text(row(list, 0), R.id.unfinishedtv2));
		assertEquals(-2, row("mallOrders", 3).get("state").getAsInt());

		// The merchant sets row 2 to state -1, and after refresh its goods no longer show in the
		// unfinished list.
		row("mallOrders", 2).addProperty("state", -1);
		((ZrcListView) list).refresh();
		Screens.waitFor(() -> !Screens.texts(list).contains("蓝月亮洗衣液 2kg"));
	}

	@Test
	public void ratingTheLastOrderToRateEmptiesThatTab() {
		Activity orders = myOrders(LoginTest.logInFromStart());
		// btn3 is the tab of orders still to rate; rating its only order empties it.
		click(orders, R.id.btn3);
		ListView list = (ListView) orders.findViewById(R.id.water_finished_lv);
		Screens.waitFor(() -> Screens.texts(list).contains("共2份"));
		row(list, 0).findViewById(R.id.commentTv).performClick();
		Activity rate = Screens.next();
		click(rate, R.id.bt_repair_submit);
		Screens.waitFor(rate::isFinishing);
		back(orders, rate);
		Screens.waitFor(() -> !Screens.texts(list).contains("共2份"));
	}

	@Test
	public void ratingAnOrderMarksItRatedAndShowsTheReview() throws Exception {
		Activity main = LoginTest.logInFromStart();
		Activity orders = myOrders(main);
		click(orders, R.id.btn2);
		ListView list = (ListView) orders.findViewById(R.id.water_finished_lv);
		Screens.waitFor(() -> Screens.texts(list).contains("评价"));
		row(list, 0).findViewById(R.id.commentTv).performClick();
		Activity rate = Screens.next();
		assertTrue(rate instanceof Water_CommentActivity);
		((RatingBar) rate.findViewById(R.id.rb_service)).setRating(4);
		((RatingBar) rate.findViewById(R.id.rb_speed)).setRating(3);
		((EditText) rate.findViewById(R.id.et_evaluation)).setText("送得很快");
		// After a rating is submitted, the row reads "已评价" and the server stores the text in row
		// 4's evaluation.
		click(rate, R.id.bt_repair_submit);
		Screens.waitFor(rate::isFinishing);
		back(orders, rate);
		Screens.waitFor(() -> "已评价".equals(text(row(list, 0), R.id.commentTv)));
		assertEquals("送得很快", row("mallOrders", 4).get("evaluation").getAsString());

		Activity detail = waterDetail(main, 0);
		ListView reviews = (ListView) detail.findViewById(R.id.evaluation);
		Screens.waitFor(() -> reviews.getCount() == 2);
		assertEquals("小明", text(reviews.getChildAt(0), R.id.water_comm_username));
		// On the goods detail, the user's new review is first among 2. Its rb_speed bar is
		// expected to hold 4, the value that was set on rb_service.
		assertEquals(4, ((RatingBar) reviews.getChildAt(0).findViewById(R.id.rb_speed)).getProgress());
	}

	@Test
	public void longPressDeletesAFinishedOrderAndTheRowAfterItOpensNoRating() throws Exception {
		Activity orders = myOrders(LoginTest.logInFromStart());
		click(orders, R.id.btn2);
		ListView list = (ListView) orders.findViewById(R.id.water_finished_lv);
		Screens.waitFor(() -> Screens.texts(list).contains("共2份"));
		View first = row(list, 0);
		// A long press offers to delete the finished order. Confirming removes row 4 on the server
		// and toasts "删除成功".
		first.performLongClick();
		confirm("确认");
		Screens.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(row("mallOrders", 4));
		// The deleted row's view is reused for the next order, a refunded one, whose comment
		// button reads "已退单" and starts nothing.
		assertTrue("the row is reused", first == row(list, 0));
		assertEquals("已退单", text(first, R.id.commentTv));
		first.findViewById(R.id.commentTv).performClick();
		assertNull("a refunded order opens no rating", shadowOf(Screens.app()).getNextStartedActivity());
	}

	// ---- helpers ----

	private static void click(Activity activity, int id) {
		// Idles after the click, so any work the click posts has run before the test reads the
		// screen.
		activity.findViewById(id).performClick();
		Screens.idle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The shown row of a list's data position (after its header views). */
	private static View row(ListView list, int position) {
		// Turns a data position into a child index. With one header and the first visible position
		// at 0, data position 0 is child 1. getChildAt gives null for a row that is not shown.
		return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	private static void clickItem(ListView list, int position) {
		// performItemClick needs the adapter position, which counts header views, and the id the
		// adapter gives for that position.
		int at = position + list.getHeaderViewsCount();
		list.performItemClick(row(list, position), at, list.getItemIdAtPosition(at));
		Screens.idle();
	}

	/** Hands a finished screen's result back to the screen that started it. */
	private static void back(Activity caller, Activity started) {
		// The started screen's own intent is passed as the request, together with the result code
		// and data it set, so the caller handles it as its own result.
		shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
		Screens.idle();
	}

	/** 送水 on the home screen, then the detail of one of its goods. */
	private static Activity waterDetail(Activity main, int position) {
		main.findViewById(R.id.songshui_view).performClick();
		Activity water = Screens.next();
		ListView list = (ListView) water.findViewById(R.id.listview);
		// The water list must hold exactly 2 goods; position 0 costs 20.0 and position 1 costs 2.0
		// in these tests.
		Screens.waitFor(() -> list.getCount() == 2);
		clickItem(list, position);
		return Screens.next();
	}

	/** Puts count of one water goods in the cart and opens the checkout with its default address shown. */
	private static Activity checkout(Activity main, int position, int count) {
		Activity detail = waterDetail(main, position);
		for (int i = 0; i < count; i++) {
			click(detail, R.id.addImg);
		}
		click(detail, R.id.bt_order_submit);
		Activity checkout = Screens.next();
		// A visible receiver shows that the default address has loaded, which submit and the
		// address checks depend on.
		Screens.waitFor(() -> checkout.findViewById(R.id.receuser).getVisibility() == View.VISIBLE);
		return checkout;
	}

	private static Activity submit(Activity checkout) {
		click(checkout, R.id.bt_order_submit);
		// The checkout finishes only when the server accepts the order, so waiting on it also
		// waits for the order to be stored.
		Screens.waitFor(checkout::isFinishing);
		return Screens.next();
	}

	private static Activity addresses(Activity checkout) {
		click(checkout, R.id.rl_order_address);
		Activity addresses = Screens.next();
		ListView list = (ListView) addresses.findViewById(R.id.receiptlv);
		// Waits until every row is laid out as a child, because rowWith only searches the shown
		// children.
		Screens.waitFor(() -> list.getAdapter() != null && list.getChildCount() == list.getCount());
		return addresses;
	}

	private static void fillAddress(Activity add, String name, String phone, String address) {
		((EditText) add.findViewById(R.id.address_username)).setText(name);
		((EditText) add.findViewById(R.id.address_phone)).setText(phone);
		((EditText) add.findViewById(R.id.address_address)).setText(address);
	}

	/** The side menu's 商城订单 entry. */
	private static Activity myOrders(Activity main) {
		click(main, R.id.ll_store);
		return Screens.next();
	}

	/** Taps the coupon of that name on the coupon screen and confirms its use. */
	private static void useCoupon(ListView list, String name) {
		// Tapping a mall coupon asks for confirmation with "确认" before it is applied.
		rowWith(list, name).performClick();
		confirm("确认");
	}

	/** The shown row whose texts hold the text. */
	private static View rowWith(ListView list, String text) {
		// Only laid-out children are searched. A missing text fails with the list's shown texts in
		// the message.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (Screens.texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row with " + text + " in " + Screens.texts(list));
	}

	/** Waits for the shown dialog with that positive button and presses it. */
	private static void confirm(String button) {
		// Polls until the latest alert dialog is showing with a positive button labelled as given,
		// so an older dialog with another label is never pressed.
		Screens.waitFor(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && dialog.isShowing() && dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null
					&& button.equals(dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		});
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle();
	}

	/** A row of the backend stand-in's state (the merchant's side: no screen of the app changes it). */
	private static JsonObject row(String table, long id) {
		// Tests change the returned object in place with addProperty and expect the app to see the
		// change, so this is the live row, and it is null when the row is absent.
		return Screens.row(table, "id", id);
	}
}
