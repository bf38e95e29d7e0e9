/*
 * Drives the app under Robolectric. launch and next both pass an intent to open, which runs the
 * activity's lifecycle and then idle, so work posted to the main looper is done before the test
 * looks. waitFor repeats idle against a real-time deadline, for results that background threads
 * post back. texts reads what a screen shows.
 */
package com.zennolio.uestc;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Drives the app's own screens as Android would: the launcher, started activities, the main looper. */
public final class Screens {

	/** Starts the backend stand-in (once per JVM) with its seed state. */
	public static void backend() throws Exception {
		server().reset();
	}

	/**
	 * Turns a failed start into an AssertionError, so callers such as row need no throws clause
	 * and the test fails at once.
	 */
	public static backend.Backend server() {
		try {
			return backend.Backend.start();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** A row of the stand-in's state, as the server's staff see it (null when none). */
	public static com.google.gson.JsonObject row(String table, String field, Object value) {
		return server().find(table, field, value);
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The manifest's launcher activity, opened as the launcher opens it. */
	public static Activity launch() {
		// getLaunchIntentForPackage gives null when the manifest has no launcher activity, and
		// open then fails with a NullPointerException.
		return open(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
	}

	/** Creates the activity an intent names; like Android, one that finishes in onCreate goes no further. */
	@SuppressWarnings("unchecked")
	public static Activity open(Intent intent) {
		try {
			// The intent must be explicit: an implicit one has no component, so this line throws a
			// NullPointerException.
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
			if (!controller.get().isFinishing()) {
				// visible() attaches the window, which Start needs before it reads the decor's
				// size and draws it.
				controller.start().postCreate(null).resume().visible();
			}
			// Runs what the lifecycle posted, such as the onSuccess that
			// XGPushManager.registerPush posts, before the activity is returned.
			idle();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Opens the activity the app started last, failing when it started none. */
	public static Activity next() {
		// Robolectric removes the intent it returns, so a second call sees a later intent or null.
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertNotNull("no activity was started", intent);
		return open(intent);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, while background work (ThreadHelper) goes on. */
	public static void waitFor(BooleanSupplier condition) {
		// Uses real time, not the looper's clock, because background threads run on the wall
		// clock.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				// With a 20 ms pause each round, the 15 s limit allows at most about 750 rounds.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The texts (or, when empty, the hints) of the shown text views, in layout order. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString().trim();
	}

	private static void collect(View view, StringBuilder out) {
		// A view that is not VISIBLE drops its whole subtree, because its children are never
		// visited.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) {
				out.append(shown).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
