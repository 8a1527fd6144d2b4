/*
 * Launches the app the way a home screen does, through the package manager's launch intent, and
 * drives the resulting screen through create, start and resume. It then renders the window at 480
 * by 800 into a bitmap saved as target/screen.png and prints every visible non-empty text in the
 * view tree. Finally it checks that the launch intent names LoginActivity and that the key
 * container holds twelve keys.
 */
package com.welreria.imagevideosafelocker.gallerylock;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welreria.imagevideosafelocker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Starts the app as the launcher does: saves target/screen.png and prints the texts it shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

	@Test
	public void launcherOpensThePinScreenWithItsTwelveKeys() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();

		View root = activity.getWindow().getDecorView();
		// Measuring and laying out by hand at exactly 480 by 800 fixes the size of the bitmap
		// drawn below, whatever display size the test environment reports.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// FileOutputStream does not create missing parent folders, so target must exist before the
		// stream opens.
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		printTexts(root);

		assertEquals(launch.getComponent().getClassName(), LoginActivity.class.getName());
		assertEquals(12, ((RelativeLayout) activity.findViewById(R.id.keyContainer)).getChildCount());
	}

	private static void printTexts(View view) {
		// isShown also checks the visibility of every ancestor, so texts inside hidden containers
		// are skipped along with empty ones.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println("[screen] " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
