/*
 * Drives the coupon screens end to end under Robolectric, borrowing FoodTest's static helpers for
 * waiting, reading the rendered text, dialogs and toasts. Each test starts from FoodTest's setUp,
 * so the seeded user has no orders and the static cart is empty. Every UI step is checked twice:
 * once on screen, and once in the server's coupons or orders table through row(). The tall window
 * qualifier keeps all four coupon rows laid out at once, so coupon(coupons, n) can index children
 * directly.
 */
package com.zennolio.uestc;

import static com.zennolio.uestc.FoodTest.coupon;
import static com.zennolio.uestc.FoodTest.coupons;
import static com.zennolio.uestc.FoodTest.dialog;
import static com.zennolio.uestc.FoodTest.press;
import static com.zennolio.uestc.FoodTest.row;
import static com.zennolio.uestc.FoodTest.shown;
import static com.zennolio.uestc.FoodTest.text;
import static com.zennolio.uestc.FoodTest.toast;
import static com.zennolio.uestc.FoodTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.zennolio.uestc.activity.ActivityDetial;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** My coupons, using one on a food order, inviting a friend and the banner's activity coupon. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class CouponTest {

	@Before
	public void setUp() throws Exception {
		// JUnit runs only this class's @Before, so FoodTest's reset is called by hand; without it,
		// orders left by other tests would change which dialogs the checkout shows.
		new FoodTest().setUp();
	}

	@Test
	public void myCouponsClaimAndClaimByCode() throws Exception {
		// The side-menu entry opens the list outside any order.
		Activity coupons = coupons(LoginTest.logInFromStart(), R.id.tv_my_coupons);
		String shown = shown(coupons);
		// A prefix check pins the order and amounts of the first two rows. The full text is the
		// message, so a failure shows what was rendered.
		assertTrue(shown, shown.startsWith("我的优惠券\n5\n元\n送餐优惠券\n满5元可用\n有效期：2026-12-01 至 2027-01-31\n3\n元\n商城优惠券"));
		coupon(coupons, 0).performClick();
		// This is read at once, not waited for, so the refusal toast must be raised during the
		// click.
		assertEquals("请下单之后再使用此优惠券", ShadowToast.getTextOfLatestToast());

		assertEquals(View.VISIBLE, coupon(coupons, 2).findViewById(R.id.iv_coupon_get).getVisibility());
		coupon(coupons, 2).performClick();
		// The claim goes to the server and back, so this waits for the claim icon to hide before
		// reading the table.
		waitFor(() -> coupon(coupons, 2).findViewById(R.id.iv_coupon_get).getVisibility() == View.GONE);
		// The claim is recorded on coupon row 3 as its tableType becoming "2".
		assertEquals("2", row("coupons", "id", "3").get("tableType").getAsString());

		coupon(coupons, 3).performClick();
		AlertDialog code = dialog("请输入优惠券码");
		// The code field sits in the dialog's custom view, so it is reached through the shadow.
		EditText field = (EditText) shadowOf(code).getView().findViewById(R.id.et_coupon);
		field.setText("DD2025");
		shadowOf(code).getView().findViewById(R.id.bt_receive_coupon).performClick();
		toast("券码错误");
		field.setText("DD2026");
		shadowOf(code).getView().findViewById(R.id.bt_receive_coupon).performClick();
		toast("领取成功");
		// The dialog stays open after a wrong code and closes only after the server accepts one.
		assertFalse(code.isShowing());
		waitFor(() -> coupon(coupons, 3).findViewById(R.id.iv_coupon_get).getVisibility() == View.GONE);
		assertFalse(shown(coupons).contains("DD2026"));
	}

	@Test
	public void aCouponOnThePayScreenLowersTheTotalAndAMallOneIsRefused() throws Exception {
		// One dish priced 12.0, from the first restaurant of the takeout function.
		Activity checkout = FoodTest.checkout(FoodTest.menu(13, 0), "宫保鸡丁饭");
		FoodTest.time(checkout, R.id.rb_pay_normal, "请选择配送时间", 0);
		Activity pay = FoodTest.submit(checkout);
		Activity coupons = coupons(pay, R.id.ll_use_sale);
		coupon(coupons, 1).performClick();
		// Row 1 is refused at once with a toast, so its kind of coupon cannot be picked for a food
		// order.
		assertEquals("不能选择送水券", ShadowToast.getTextOfLatestToast());
		coupon(coupons, 0).performClick();
		press(dialog("是否确认使用该优惠券？"), DialogInterface.BUTTON_POSITIVE);
		waitFor(coupons::isFinishing);
		// The coupon list's result reaches the pay screen only through back(), because Robolectric
		// does not deliver activity results by itself.
		FoodTest.back(coupons, pay);
		// Worked number: the 12.0 dish less the 5-yuan coupon of row 0 gives 7.0, both on screen
		// and in the stored order.
		assertEquals("￥7.0", text(pay, R.id.totl_price));
		assertEquals(7.0, row("orders", "outtradeno", pay.getIntent().getStringExtra("orderid")).get("totalprice").getAsDouble(), 0);
		// Using the coupon sets its state to 2.
		assertEquals(2, row("coupons", "id", "1").get("state").getAsInt());
	}

	@Test
	public void inviteAFriendByPhone() {
		Activity main = LoginTest.logInFromStart();
		main.findViewById(R.id.tv_invitation).performClick();
		Activity invite = Screens.next();
		// The remaining-invites counter is loaded asynchronously and starts at 5.
		waitFor(() -> "5".equals(text(invite, R.id.tv_residue_degree)));
		// refused() reads the toast right after the click, so these three checks must be decided
		// before any request. The third number is the logged-in user's own.
		assertEquals("手机号码不能为空", FoodTest.refused(invite, R.id.btn_invite_send));
		FoodTest.type(invite, R.id.et_phone_number, "1390000");
		assertEquals("请输入正确的手机号码", FoodTest.refused(invite, R.id.btn_invite_send));
		FoodTest.type(invite, R.id.et_phone_number, "13800000001");
		assertEquals("不可以邀请自己", FoodTest.refused(invite, R.id.btn_invite_send));

		FoodTest.type(invite, R.id.et_phone_number, "13900000002");
		invite.findViewById(R.id.btn_invite_send).performClick();
		// A successful invite lowers the counter by one, which is also the sign that the server
		// answered.
		waitFor(() -> "4".equals(text(invite, R.id.tv_residue_degree)));
		// After the invite, the app opens an SMS compose intent to the invited number whose body
		// names the app's package file.
		Intent sms = shadowOf(invite).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13900000002", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("uestc.apk"));
		invite.findViewById(R.id.btn_invite_send).performClick();
		// Sending again to the same number is refused with a toast.
		toast("该号码已被邀请");
	}

	@Test
	public void theBannersActivityHandsOutItsCouponOnce() throws Exception {
		Activity main = LoginTest.logInFromStart();
		ViewPager banner = (ViewPager) main.findViewById(R.id.view_pager);
		// The banner fills asynchronously, and only more than one page shows it is populated.
		waitFor(() -> banner.getChildCount() > 1);
		Intent started = null;
		// Pages are tapped in turn until one starts the detail screen. getNextStartedActivity
		// removes what it returns, so each check sees only the latest tap's start. The loop stops
		// at the first match.
		for (int i = 0; i < banner.getChildCount() && started == null; i++) {
			banner.getChildAt(i).performClick();
			Intent next = shadowOf(Screens.app()).getNextStartedActivity();
			started = next != null && ActivityDetial.class.getName().equals(next.getComponent().getClassName()) ? next : null;
		}
		Activity detail = Screens.open(started);
		String shown = shown(detail);
		assertTrue(shown, shown.startsWith("活动详情\n5\n元\n"));
		assertTrue(shown, shown.contains("满20元可用\n立即领取"));
		detail.findViewById(R.id.btn_invite_send).performClick();
		toast("领取成功");
		// A successful claim finishes the screen and adds one coupon row, five in all.
		assertTrue(detail.isFinishing());
		assertEquals(5, Screens.server().table("coupons").size());

		Activity again = Screens.open(started);
		again.findViewById(R.id.btn_invite_send).performClick();
		toast("您已领取过该优惠券");
		// A second claim from the same intent is refused and the screen stays open.
		assertFalse(again.isFinishing());
	}
}
