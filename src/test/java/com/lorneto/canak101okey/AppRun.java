package com.lorneto.canak101okey;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * Test helper: one stand-in server per test JVM sandbox on free local ports, the app started as
 * SplashActivity, and a wait that keeps the paused main looper going while the app's threads run.
 */
public final class AppRun {

	private static StandInServer server;

	private AppRun() {
	}

	public static StandInServer server() {
		if (server == null) {
			// Port 0 lets the system pick free ports, so separate runs do not collide.
			server = StandInServer.start(0, 0, 0);
			server.setBotDelayMillis(50);
		}
		// Set on every call, not only when the server is created, so the property is in place
		// before each app start.
		System.setProperty("canak.web", server.getBaseUrl());
		return server;
	}

	public static SplashActivity start() {
		server();
		return Robolectric.buildActivity(SplashActivity.class).setup().get();
	}

	/** Starts the app and logs in as a guest, waiting for the main menu. */
	public static SplashActivity loginAsGuest() {
		SplashActivity activity = start();
		activity.findViewById(R.id.loginGuest).performClick();
		// Requires the fragment to be resumed, not just present, so the menu has finished
		// starting.
		waitFor("main menu", () -> activity.findFragment("MAIN_FRAGMENT") != null && activity.findFragment("MAIN_FRAGMENT").isResumed());
		return activity;
	}

	public static void waitFor(String what, BooleanSupplier condition) {
		// Gives up after 20 s. Each round idles 50 ms of looper time, then sleeps 20 ms of real
		// time for the other threads.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// fail throws an AssertionError naming what was awaited.
		fail("timed out waiting for " + what);
	}

	/** The text of a view in the dialog shown last, or null if none is showing. */
	public static String dialogText(int viewId) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing())
			return null;
		View view = dialog.findViewById(viewId);
		// Also returns null when the view is missing or is not a TextView.
		return view instanceof TextView ? ((TextView) view).getText().toString() : null;
	}
}
