/*
 * Robolectric tests for the account flows: registration with an SMS code, password reset and
 * change, profile editing, logout, and the about, QR-code and notice screens. Before each test
 * Screens.backend() runs and SmsInbox is registered under the sms authority, so SmsContent on the
 * register and reset screens reads whatever body the test stores. Tests follow the activities in
 * the order they open with Screens.next and express waits as conditions given to Screens.waitFor.
 * Server-side values are read through MainScreenTest.stored and Screens.row, and local ones
 * through DBManager.
 */
package com.zennolio.uestc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.zennolio.uestc.activity.NewLoginActivity;
import com.zennolio.uestc.activity.New_MainActivity;
import com.zennolio.uestc.db.DBManager;
import com.zennolio.uestc.entity.New_User;
import com.zennolio.uestc.entity.Notice;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/** The device's SMS inbox: the newest message is the one the stand-in sent last to the phone. */
	public static class SmsInbox extends ContentProvider {
		/**
		 * Static, so a test can set it before notifying the observer. It keeps its value across
		 * tests in the same process until reassigned.
		 */
		static String body;

		/**
		 * Returning true marks the provider as loaded.
		 */
		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * Every query gets one row whose body column holds the static body; the URI, selection and
		 * sort order are ignored. A null body gives a row that SmsContent reads as empty text.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] {"body"});
			cursor.addRow(new Object[] {body});
			return cursor;
		}

		/**
		 * The remaining provider methods do nothing, because the tests only query.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		Screens.backend();
		// The authority matches the inbox URI SmsContent queries, so its queries reach SmsInbox.
		Robolectric.setupContentProvider(SmsInbox.class, "sms");
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * Reads the current text of any TextView, EditText included.
	 */
	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void toast(String text) {
		// Compares only the newest toast, waiting until its text is exactly this one.
		Screens.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Asks for a code on a register or reset screen; the stand-in's SMS reaches the inbox and the screen fills it in. */
	private static String smsCode(Activity screen, String phone) {
		// Requests a code for the phone and waits for the countdown; sets SmsInbox.body to a
		// message holding the stored code; then checks that the screen copied the code into its
		// field.
		type(screen, R.id.PhoneEdit, phone);
		Button ask = (Button) screen.findViewById(R.id.verificationBtn);
		ask.performClick();
		// The button text ending in the countdown suffix shows that the request went through and
		// the timer started.
		Screens.waitFor(() -> ask.getText().toString().endsWith("秒后获取"));
		assertFalse("the 60 s countdown runs", ask.isEnabled());
		// Reads the code stored for this phone, so the test does not depend on how codes are made.
		String code = MainScreenTest.stored("smsCodes", "phoneno", phone, "code");
		SmsInbox.body = "【嘀咚校园】您的验证码是" + code + "，10分钟内有效。";
		// Notifying the inbox URI fires the screen's observer, and idle lets its onChange run
		// before the field is checked.
		screen.getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
		Screens.idle();
		// The field must equal the stored code, which shows the regex picks it out of the
		// surrounding message text.
		assertEquals(code, text(screen, R.id.verificationEdit));
		return code;
	}

	private static Activity loginScreen() {
		Screens.launch();
		return Screens.next();
	}

	@Test
	public void registerWithTheSmsCodeLogsTheNewUserIn() {
		Activity login = loginScreen();
		login.findViewById(R.id.iv_retister).performClick();
		Activity register = Screens.next();
		Spinner schools = (Spinner) register.findViewById(R.id.sp_repair_area);
		Screens.waitFor(() -> schools.getAdapter() != null);
		// The spinner's second entry is the campus whose id is later expected to be 2 in the
		// stored user.
		assertEquals("沙河校区", schools.getAdapter().getItem(1));
		schools.setSelection(1);
		Screens.idle();
		smsCode(register, "13900000002");
		type(register, R.id.PwdEdit, "sh_2026");
		register.findViewById(R.id.registerBtn).performClick();
		// The success toast and the register screen finishing show that registration was accepted.
		Screens.waitFor(register::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

		// Registration continues to a login screen that finishes by itself and opens the main
		// screen, logging the new user in automatically.
		Activity autoLogin = Screens.next();
		assertTrue(autoLogin instanceof NewLoginActivity);
		Screens.waitFor(autoLogin::isFinishing);
		assertTrue(Screens.next() instanceof New_MainActivity);
		// The locally stored user carries the chosen campus both as id 2 and as a nested school
		// object with the same name.
		New_User user = new DBManager(autoLogin).queryUser();
		assertEquals("13900000002", user.getPhoneno());
		assertEquals(2, user.getSchool().intValue());
		assertEquals("沙河校区", user.getBizSchoolSchool().getSchoolname());
	}

	@Test
	public void registerChecksThePhoneTheCodeAndThePassword() {
		Activity login = loginScreen();
		login.findViewById(R.id.iv_retister).performClick();
		Activity register = Screens.next();
		// A seven-digit number gets its error toast at once. The eleven-digit number below gets a
		// different message, which the test waits for.
		type(register, R.id.PhoneEdit, "1380000");
		register.findViewById(R.id.verificationBtn).performClick();
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
		type(register, R.id.PhoneEdit, "12345678901");
		register.findViewById(R.id.verificationBtn).performClick();
		toast("手机号码格式不正确");

		String code = smsCode(register, "13800000001");
		// the server checks the code against the phone it was sent to: not against another one typed after
		String[][] tries = {{"13800000001", code.equals("000000") ? "111111" : "000000", "abc123", "验证码错误！"},
				{"13800000001", code, "abc 123", "密码必须只能由字母数字或者下划线组成！"}, {"13900000003", code, "abc123", "验证码错误！"},
				{"13800000001", code, "abc123", "该手机号已注册"}};
		// Each row holds phone, code, password and the expected toast. The wrong code is 111111
		// only when the real code is 000000, so it always differs. A valid code used with another
		// phone is rejected, and the last row hits an already registered phone.
		for (String[] attempt : tries) {
			type(register, R.id.PhoneEdit, attempt[0]);
			type(register, R.id.verificationEdit, attempt[1]);
			type(register, R.id.PwdEdit, attempt[2]);
			register.findViewById(R.id.registerBtn).performClick();
			toast(attempt[3]);
		}
		// No attempt may finish the screen or create the second phone's user.
		assertFalse(register.isFinishing());
		assertNull(Screens.row("users", "phoneno", "13900000003"));
	}

	@Test
	public void resetPasswordLogsInWithTheNewOneOnly() {
		Activity login = loginScreen();
		login.findViewById(R.id.tv_lostPwd).performClick();
		Activity reset = Screens.next();
		assertEquals("找回密码", text(reset, R.id.tv_title));
		smsCode(reset, "13800000001");
		type(reset, R.id.PwdEdit, "new_456");
		// The new password is typed once and stays in place for all three submits; an unregistered
		// phone is reported as such.
		type(reset, R.id.PhoneEdit, "13900000009");
		reset.findViewById(R.id.loginBtn).performClick();
		toast("该手机号未注册");
		// a code sent to one phone resets no other account
		type(reset, R.id.PhoneEdit, "13800000002");
		reset.findViewById(R.id.loginBtn).performClick();
		toast("验证码错误！");
		assertFalse(reset.isFinishing());
		// The other account keeps its original password.
		assertEquals("abc123", MainScreenTest.stored("users", "phoneno", "13800000002", "stupassword"));

		type(reset, R.id.PhoneEdit, "13800000001");
		reset.findViewById(R.id.loginBtn).performClick();
		Screens.waitFor(reset::isFinishing);
		login = Screens.next();
		// After the reset the old password fails, and only the new one reaches the main screen.
		LoginTest.logIn(login, "13800000001", "abc123");
		toast("登录失败，用户名或密码错误！");
		LoginTest.logIn(login, "13800000001", "new_456");
		Screens.waitFor(login::isFinishing);
		assertTrue(Screens.next() instanceof New_MainActivity);
	}

	/** From the start, through the personal center's 设置 to the password screen. */
	private static Activity passwordScreen() {
		// 设置 opens a dialog whose first item leads to the password screen; the about test uses the
		// second item.
		View center = MainScreenTest.personalCenter(LoginTest.logInFromStart());
		center.findViewById(R.id.shezhi_view).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		return Screens.next();
	}

	@Test
	public void changePasswordChecksTheOldOne() {
		Activity change = passwordScreen();
		// A wrong old password is rejected. The correct one changes the password and returns to
		// the login screen.
		type(change, R.id.et_old_pwd, "abc12");
		type(change, R.id.et_new_pwd, "xyz789");
		change.findViewById(R.id.bt_submit).performClick();
		toast("旧密码输入错误");
		type(change, R.id.et_old_pwd, "abc123");
		change.findViewById(R.id.bt_submit).performClick();
		toast("密码修改成功");
		Activity login = Screens.next();
		assertTrue(login instanceof NewLoginActivity);
		// Reaching the main screen with the new password shows the change was stored.
		LoginTest.logIn(login, "13800000001", "xyz789");
		Screens.waitFor(login::isFinishing);
		assertTrue(Screens.next() instanceof New_MainActivity);
	}

	@Test
	public void editProfileReachesTheStoredUserAndLogOutReturnsToLogin() throws Exception {
		Activity main = LoginTest.logInFromStart();
		View center = MainScreenTest.personalCenter(main);
		center.findViewById(R.id.zhanghao_view).performClick();
		Activity profile = Screens.next();
		assertEquals("13800000001", text(profile, R.id.tv_username));
		assertEquals("小明", text(profile, R.id.tv_nickname));

		// The nickname dialog's view is the EditText and its positive button saves. The test
		// checks both the label and the local database.
		profile.findViewById(R.id.tv_nickname).performClick();
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(edit).getView()).setText("小明同学");
		edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.waitFor(() -> "小明同学".equals(text(profile, R.id.tv_nickname)));
		assertEquals("小明同学", new DBManager(profile).queryUser().getNickname());

		// a picture from the gallery is uploaded and becomes the avatar
		profile.findViewById(R.id.iv_head_pic).performClick();
		// Clicking the avatar must start a gallery pick for a result. The test answers it with an
		// 8×8 PNG written to the cache directory.
		Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picture = new File(profile.getCacheDir(), "head.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// The local avatar path is checked by its prefix, then compared with the value stored for
		// user id 1.
		Screens.waitFor(() -> new DBManager(profile).queryUser().getUserminheadimg().startsWith("upload/files/"));
		assertEquals(new DBManager(profile).queryUser().getUserminheadimg(), MainScreenTest.stored("users", "id", "1", "userminheadimg"));

		// back on the main screen the menu and the personal center show the change
		profile.finish();
		// Pausing and resuming the main activity makes it show the user again, so the menu and the
		// personal center both carry the new nickname.
		Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		instrumentation.callActivityOnPause(main);
		instrumentation.callActivityOnResume(main);
		Screens.idle();
		assertEquals("小明同学", ((TextView) main.findViewById(R.id.tv_username)).getText().toString());
		assertEquals("小明同学", ((TextView) center.findViewById(R.id.edit_username)).getText().toString());

		center.findViewById(R.id.zhanghao_view).performClick();
		Activity again = Screens.next();
		// Logout clears the stored user, finishes both the profile screen and the main screen, and
		// opens the login screen.
		again.findViewById(R.id.bt_info_logout).performClick();
		assertNull(new DBManager(again).queryUser());
		assertTrue(main.isFinishing() && again.isFinishing());
		assertTrue(Screens.next() instanceof NewLoginActivity);
	}

	@Test
	public void aboutShowsTheServersText() {
		View center = MainScreenTest.personalCenter(LoginTest.logInFromStart());
		center.findViewById(R.id.shezhi_view).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Activity about = Screens.next();
		// The about text arrives asynchronously, so the test waits for its opening words before
		// checking the title.
		Screens.waitFor(() -> text(about, R.id.tv_about_details).startsWith("嘀咚校园是面向在校师生的校园生活服务平台"));
		assertEquals("关于", text(about, R.id.tv_title));
	}

	@Test
	public void myQrCodeShowsTheUsersCodeImage() {
		View center = MainScreenTest.personalCenter(LoginTest.logInFromStart());
		center.findViewById(R.id.ecode_image).performClick();
		Activity code = Screens.next();
		assertEquals("我的二维码", text(code, R.id.tv_title));
		// Waits until the image view holds a BitmapDrawable, meaning the code image was set.
		Screens.waitFor(() -> ((ImageView) code.findViewById(R.id.iv_mycode)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void noticesOfTheSystemAndOfTheSchool() {
		View center = MainScreenTest.personalCenter(LoginTest.logInFromStart());
		// entries and titles are parallel arrays: each notice screen must list exactly one notice,
		// with the matching title.
		int[] entries = {R.id.xitongtongzhi_view, R.id.xuexiaotongzhi_view};
		String[] titles = {"系统维护通知", "寒假离校通知"};
		for (int i = 0; i < entries.length; i++) {
			center.findViewById(entries[i]).performClick();
			Activity notices = Screens.next();
			ListView list = (ListView) notices.findViewById(R.id.listview);
			Screens.waitFor(() -> list.getAdapter().getCount() > 0);
			assertEquals(1, list.getAdapter().getCount());
			assertEquals(titles[i], ((Notice) list.getAdapter().getItem(0)).getTitle());
			// After idling, the text drawn in the list must start with the title and a newline;
			// Screens.texts(list) also serves as the failure message.
			Screens.idle();
			assertTrue(Screens.texts(list), Screens.texts(list).startsWith(titles[i] + "\n"));
		}
	}
}
