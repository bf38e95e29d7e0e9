/*
 * Robolectric tests for signing in. Starting the app goes to the login screen when no user is
 * stored and straight to the main screen when one is. A good login stores the user and can prefill
 * the remembered password. Empty fields or a wrong password only show a toast. Each test uses
 * Screens to launch activities, take the next started one and wait on background work. logIn and
 * logInFromStart are reused by the other test classes as the way into the main screen.
 */
package com.zennolio.uestc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zennolio.uestc.activity.NewLoginActivity;
import com.zennolio.uestc.activity.New_MainActivity;
import com.zennolio.uestc.db.DBManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each test begins from the backend state Screens sets up,
		// which holds the user that logInFromStart signs in as.
		Screens.backend();
	}

	/** Types into the login screen and presses 登录. */
	static void logIn(Activity login, String phone, String password) {
		((EditText) login.findViewById(R.id.et_username)).setText(phone);
		((EditText) login.findViewById(R.id.et_pwd)).setText(password);
		// Empty-field toasts are checked right after this click, but the server answer comes
		// later, so callers wait on isFinishing or on the failure toast.
		login.findViewById(R.id.bt_login).performClick();
	}

	/** From the launcher with no stored user to the main screen, as the seeded user. */
	static Activity logInFromStart() {
		Activity login = Screens.launch();
		// With no stored user, the launched New_MainActivity finishes itself at once and starts
		// the login screen, which Screens.next() then opens.
		assertTrue(login.isFinishing());
		login = Screens.next();
		logIn(login, "13800000001", "abc123");
		Screens.waitFor(login::isFinishing);
		return Screens.next();
	}

	@Test
	public void startRoutesOnTheStoredUser() {
		Activity first = Screens.launch();
		assertTrue(first instanceof New_MainActivity);
		assertTrue("no stored user: the main screen hands over", first.isFinishing());
		Intent next = shadowOf(Screens.app()).getNextStartedActivity();
		assertEquals(NewLoginActivity.class.getName(), next.getComponent().getClassName());

		Activity main = logInFromStart();
		assertTrue(main instanceof New_MainActivity);

		Activity again = Screens.launch();
		assertTrue(again instanceof New_MainActivity);
		// The login inside logInFromStart stored the user, so this second launch stays open and
		// starts no other activity.
		assertFalse("a stored user opens the main screen directly", again.isFinishing());
		assertNull(shadowOf(Screens.app()).getNextStartedActivity());
	}

	@Test
	public void logInStoresTheUserAndRemembersThePassword() {
		Activity login = Screens.launch();
		login = Screens.next();
		((CheckBox) login.findViewById(R.id.cb_rememberPwd)).setChecked(true);
		// Checking cb_rememberPwd before logging in makes the login screen opened later prefill
		// both the phone and the password.
		logIn(login, "13800000001", "abc123");
		Screens.waitFor(login::isFinishing);
		Activity main = Screens.next();
		assertTrue(main instanceof New_MainActivity);
		String shown = Screens.texts(main.getWindow().getDecorView());
		for (String tab : new String[] {"首页", "生活", "商城", "新闻", "我的"}) {
			assertTrue(shown, shown.contains(tab));
		}
		// A successful login writes the user into the local database that DBManager.queryUser
		// reads back.
		assertEquals("13800000001", new DBManager(main).queryUser().getPhoneno());

		Activity next = Screens.open(new Intent(main, NewLoginActivity.class));
		assertEquals("13800000001", ((EditText) next.findViewById(R.id.et_username)).getText().toString());
		assertEquals("abc123", ((EditText) next.findViewById(R.id.et_pwd)).getText().toString());
	}

	@Test
	public void wrongPasswordAndEmptyFieldsToast() {
		Screens.launch();
		Activity login = Screens.next();
		logIn(login, "", "abc123");
		assertEquals("登录名不能为空！", ShadowToast.getTextOfLatestToast());
		logIn(login, "13800000001", "");
		assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
		logIn(login, "13800000001", "wrong1");
		// The wrong password is only refused after the server answers, so the toast is awaited
		// rather than read at once; the screen then stays open and no user is stored.
		Screens.waitFor(() -> "登录失败，用户名或密码错误！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertNull(new DBManager(login).queryUser());
	}
}
