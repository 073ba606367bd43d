package com.dormevio.zhiyue.android;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command of the README (not part of the test run): the server stand-in, then the app's
 * launcher in Robolectric; prints the texts of the screen it opens and writes it to target/screen-home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestSupport {

	@Test
	public void start() throws Exception {
		Activity home = startApp();
		// Gives the home page 3 more seconds to load its content after open's 300 ms.
		settle(3000);
		System.out.println("SCREEN " + home.getClass().getSimpleName() + ": " + texts(home));
		// The path is relative to the working directory.
		File png = new File("target/screen-home.png");
		// NATIVE graphics mode is what makes draw produce real pixels.
		shot(home, png);
		System.out.println("PNG " + png.getAbsolutePath());
	}
}
