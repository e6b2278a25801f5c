/*
 * Runs as a single Robolectric test with native graphics. It starts the stub service through
 * AppTest, launches the home screen and draws its decor view into an ARGB bitmap written as PNG.
 * It then prints the service base and the createmember requests seen, and walks the view tree
 * printing shown texts. The service is stopped in finally, so a failure while drawing or saving
 * still ends the stub process.
 */
package com.meldanix.android;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the service replacement and the app as the launcher does, then saves the screen
 * to target/home.png and prints its visible texts. Run with: mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		AppTest.startService();
		try {
			final HomeActivity home = AppTest.launchHome();
			final View screen = home.getWindow().getDecorView();
			final Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new android.graphics.Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/home.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Service: " + AppTest.base + " " + AppTest.received("GET createmember"));
			System.out.println("Screen saved to target/home.png; visible texts:");
			printTexts(screen);
		} finally {
			AppTest.stopService();
		}
	}

	private static void printTexts(View view) {
		// A view that is not shown ends the walk for its whole subtree, since none of its
		// descendants is shown either.
		if (!view.isShown()) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
	}
}
