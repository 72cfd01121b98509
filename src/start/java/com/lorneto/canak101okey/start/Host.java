package com.lorneto.canak101okey.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.lorneto.canak101okey.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The host's part: creates SplashActivity, keeps the main looper going while the app's socket,
 * timer and HTTP threads run, and every few seconds writes a PNG of the activity and its top
 * dialog under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class Host {

	@Test
	public void run() throws Exception {
		// Run time in seconds, taken from -Dstart.seconds and 30 by default.
		long seconds = Long.getLong("start.seconds", 30);
		File dir = new File("target/screens");
		dir.mkdirs();
		Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
		long end = System.currentTimeMillis() + seconds * 1000;
		for (int shot = 0; System.currentTimeMillis() < end; shot++) {
			// Fifty rounds of 100 ms give about 5 s of looper time and 5 s of real time per shot.
			// Posted work runs, and the app's threads get real time to answer.
			for (int i = 0; i < 50; i++) {
				// In PAUSED looper mode nothing posted to the main thread runs until the looper is
				// idled.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(100);
			}
			File file = new File(dir, String.format("screen-%03d.png", shot));
			save(activity, file);
			System.out.println("screen: " + file);
		}
	}

	/** Draws the activity and, over it, the dialog on top, as a person would see them. */
	public static void save(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// A view not yet laid out has zero size, which createBitmap rejects, so the bitmap is at
		// least 1x1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View top = dialog.getWindow().getDecorView();
			canvas.save();
			// Centers the dialog over the activity: a 640-wide root and a 400-wide dialog give an
			// x offset of 120.
			canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
			top.draw(canvas);
			canvas.restore();
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
