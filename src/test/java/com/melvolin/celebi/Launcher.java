package com.melvolin.celebi;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.melvolin.celebi.ui.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start command's host: launches SplashActivity, the manifest's launcher, against the stand-in
 * server, follows each activity that the app starts, and for each screen prints its texts and saves
 * a PNG under target/screens. Run by the README's start command, not by the test suite.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher extends JobTest {

	@Test
	public void start() throws IOException {
		// Boolean.getBoolean reads the system property start.signedIn, and only the text "true" in
		// any case counts, so the run starts signed out unless it is set.
		if (Boolean.getBoolean("start.signedIn")) {
			signIn("traveller@example.com", "traveller", "secret1");
		}
		Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// At most five screens are shown. The loop also stops after a screen that started no
		// activity within its wait.
		for (int screen = 1; activity != null && screen <= 5; screen++) {
			// The dialog from before the wait is kept so that only a dialog opened on this screen
			// is shown with it.
			Dialog dialog = latestDialog();
			// Each screen gets up to 3 seconds of wall-clock time to start the next activity. If
			// none starts, next stays null and this is the last screen.
			long end = System.currentTimeMillis() + 3000;
			Activity next = null;
			while (next == null && System.currentTimeMillis() < end) {
				waitFor(() -> true);
				next = nextActivity();
			}
			// The dialog is passed only when a different one became latest during the wait. A
			// dialog left over from an earlier screen gives null.
			show(screen, activity, dialog != latestDialog() ? latestDialog() : null);
			activity = next;
		}
	}

	private static void show(int screen, Activity activity, Dialog dialog) throws IOException {
		// For example, screen 2 showing MainActivity is named "2-MainActivity". A later run writes
		// the same name and replaces the earlier file.
		String name = screen + "-" + activity.getClass().getSimpleName();
		System.out.println("== " + name + ": " + texts(activity.getWindow().getDecorView()));
		save(activity.getWindow().getDecorView(), name);
		// The dialog may already be dismissed, and then only the activity is printed and saved.
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== " + name + " dialog: " + texts(dialog.getWindow().getDecorView()));
			save(dialog.getWindow().getDecorView(), name + "-dialog");
		}
	}

	private static void save(View view, String name) throws IOException {
		File dir = new File("target/screens");
		dir.mkdirs();
		// A view that was never laid out has width or height 0, which createBitmap rejects, so it
		// is drawn into a 1 by 1 bitmap instead.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
