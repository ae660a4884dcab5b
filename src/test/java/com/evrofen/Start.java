/*
 * Launches AntiSpyActivity the way the launcher does and prints the text of every visible
 * TextView, first on its screen and then on each dialog that is still showing. It draws the
 * screen, then each dialog centred on it, onto one bitmap and saves it as target/start.png. NATIVE
 * graphics mode is needed so Robolectric draws real pixels.
 */
package com.evrofen;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.LinkedHashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as the launcher does (README: mvn test -Dtest=Start): launches AntiSpyActivity,
 * prints the texts of its screen and of the dialogs open on it, and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void launch() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		AntiSpyActivity main = Robolectric.buildActivity(AntiSpyActivity.class, launcher).setup().get();
		View screen = main.getWindow().getDecorView();
		System.out.println("== Screen");
		print(screen);
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		screen.draw(canvas);
		// The LinkedHashSet removes dialogs that were shown more than once but keeps their order,
		// so the last one is drawn on top.
		for (Dialog dialog : new LinkedHashSet<>(ShadowDialog.getShownDialogs())) {
			if (!dialog.isShowing()) continue;
			View window = dialog.getWindow().getDecorView();
			System.out.println("== Dialog");
			print(window);
			canvas.save();
			// The translation centres the dialog: for example, a 400 px dialog on a 480 px screen
			// is moved 40 px to the right.
			canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
			canvas.restore();
		}
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/start.png");
	}

	private static void print(View view) {
		// The return comes before the recursion, so a hidden view's whole subtree is skipped.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
