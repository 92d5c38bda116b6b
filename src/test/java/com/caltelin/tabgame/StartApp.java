package com.caltelin.tabgame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Launcher, not a test of the suite (surefire's default includes leave it out of `mvn test`):
 * starts the stand-in server, launches Splash under Robolectric and follows the app to the first screen that waits
 * for the user, prints that screen's texts and writes a PNG of it to target/start-screen.png.
 * Run with: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	/**
	 * The first start may ask for consent to the privacy policy; it is accepted so the app can go
	 * on to the login screen.
	 */
	@Test
	public void start() throws Exception {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// Either the consent dialog appears or Splash goes straight on to the next activity.
		waitUntil("the privacy policy or the next screen", () -> ShadowDialog.getLatestDialog() != null
				|| shadowOf(splash).peekNextStartedActivity() != null);
		Dialog consent = ShadowDialog.getLatestDialog();
		// Only a showing platform AlertDialog counts as consent; getLatestDialog may be null,
		// which instanceof rejects.
		if (consent instanceof AlertDialog && consent.isShowing()) {
			System.out.println("== Splash asks for consent to the privacy policy; accepting it");
			printTexts(consent.getWindow().getDecorView());
			((AlertDialog) consent).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		Player player = next(splash, Player.class);
		EasyLogin login = next(player, EasyLogin.class);
		System.out.println("== " + login.getClass().getSimpleName());
		printTexts(login.getWindow().getDecorView());
		// The path is relative to the working directory; FileOutputStream throws if target/ does
		// not exist.
		writePng(login, new File("target/start-screen.png"));
	}

	/**
	 * Depth first; a view that is not VISIBLE is skipped together with all its children.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private static void writePng(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// createBitmap throws for a zero width or height, which a root that was never laid out
		// has; the minimum is 1×1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless; the quality value of 100 has no effect on it.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== wrote " + file.getAbsolutePath());
	}
}
