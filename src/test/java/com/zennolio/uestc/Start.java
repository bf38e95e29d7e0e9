/*
 * Runs the app's start once, end to end: it resets the backend, opens the launcher activity and,
 * when that activity finishes in onCreate, opens the activity it started. It then draws that
 * activity's window into a bitmap.
 */
package com.zennolio.uestc;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The app's start (README): the backend stand-in and the launcher; prints the first screen and saves it as start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		Screens.backend();
		Activity screen = Screens.launch();
		if (screen.isFinishing()) {
			screen = Screens.next();
		}
		View decor = screen.getWindow().getDecorView();
		// createBitmap throws for a width or height of 0, so this line depends on open having laid
		// out the decor.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(screen.getClass().getSimpleName() + ":\n" + Screens.texts(decor));
	}
}
