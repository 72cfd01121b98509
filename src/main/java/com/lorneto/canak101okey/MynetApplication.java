/*
 * Sets up the app's libraries once at process start: local database, game state, Facebook, a
 * Google Analytics tracker, Flurry, Adjust, Crashlytics and the image loader. It then registers
 * itself as the ConnectionMonitor listener. The onDisconnected and onConnected callbacks stamp
 * times, and a gap of over three minutes between them relaunches the splash screen in a cleared
 * task. Static helpers send analytics events through the shared tracker and return to the splash
 * screen when the initial login data is gone.
 */
package com.lorneto.canak101okey;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lorneto.canak101okey.tasks.InitialTask;
import com.lorneto.canak101okey.utility.ConnectionMonitor;
import com.lorneto.canak101okey.utility.GameState;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import io.fabric.sdk.android.Fabric;

import java.util.concurrent.TimeUnit;

public class MynetApplication extends Application implements ConnectionMonitor.ConnectionListener {

	private static final String logTag = MynetApplication.class.getSimpleName();

	/**
	 * Shared tracker, null until onCreate has run; trackEvent checks for null so that early calls
	 * are dropped.
	 */
	public static Tracker tracker;

	/**
	 * Epoch milliseconds; a backgroundTime of 0 means no disconnect has been stamped since start
	 * or since the last restart.
	 */
	long foregroundTime;
	long backgroundTime;
	public static int sdkVersion;

	@TargetApi(14)
	@Override
	public void onCreate() {
		super.onCreate();
		ActiveAndroid.initialize(this);
		GameState.init();

		FacebookSdk.sdkInitialize(getApplicationContext());
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
		analytics.setLocalDispatchPeriod(1800); // 30 min

		tracker = analytics.newTracker(getApplicationContext().getResources()
				.getString(R.string.analytics_id));
		tracker.enableExceptionReporting(false);
		tracker.enableAdvertisingIdCollection(false);
		tracker.enableAutoActivityTracking(false);

		FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.setLogEnabled(false);

		String environment = BuildConfigFlags.isProduction ? "production" : "sandbox";

		String appToken =getResources().getString(R.string.adjust_id);
		AdjustConfig config = new AdjustConfig(this,appToken, environment);
		config.setLogLevel(LogLevel.VERBOSE);
		Adjust.onCreate(config);

		Fabric.with(new Fabric.Builder(this).debuggable(true).kits(new Crashlytics()).build());

		sdkVersion = android.os.Build.VERSION.SDK_INT;

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true).cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new FadeInBitmapDisplayer(750)).build();

		if (options != null) {
			ImageLoaderConfiguration config1 = new ImageLoaderConfiguration.Builder(
					getApplicationContext()).threadPoolSize(15)
					.threadPriority(8)
					.defaultDisplayImageOptions(options).build();
			if (ImageLoader.getInstance() != null) {
				ImageLoader.getInstance().init(config1);
			}
		}

		// Routes the monitor's events to onConnected and onDisconnected below; a later assignment
		// to this field elsewhere would replace this listener.
		ConnectionMonitor.getInstance().listener = this;
	}

	/**
	 * Sends one event with the given category, action and label; it does nothing without a
	 * tracker, and any exception is only printed.
	 */
	public static void trackEvent(String category, String action, String label) {
		try {
			if (tracker != null) {
				tracker.send(new HitBuilders.EventBuilder()
						.setCategory(category).setAction(action)
						.setLabel(label).build());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConnected() {
		Log.v(logTag, "onBecameForeground");

		foregroundTime = System.currentTimeMillis();
		long diff = foregroundTime - backgroundTime;
		long passedSomeTime = TimeUnit.MINUTES.toMillis(3);

		if (FacebookSdk.isInitialized()) {
            AppEventsLogger.activateApp(getApplicationContext());
        }

		// Example: disconnected at t and reconnected at t + 4 min gives 240000 ms > 180000 ms, so
		// the app restarts; at t + 2 min, 120000 ms does nothing. The zero check skips a connect
		// with no earlier disconnect.
		if (backgroundTime != 0 && diff > passedSomeTime) {
			// Zeroing both stamps stops a further onConnected without a new onDisconnected from
			// restarting again.
			foregroundTime = backgroundTime = 0;
			restartToSplash();
		}
	}

	/**
	 * Starts a fresh SplashActivity from the application context, which needs
	 * FLAG_ACTIVITY_NEW_TASK; CLEAR_TASK drops the activities already in the task.
	 */
	private void restartToSplash() {
		if (SplashActivity.getInstance() != null) {
			SplashActivity.getInstance().finish();
		}

		Intent intent = new Intent(getApplicationContext(),
				SplashActivity.class);
		if (android.os.Build.VERSION.SDK_INT < 11) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}

		// The bundle stays empty, unlike in redirectIfSessionLost, so the splash screen is not
		// told that login data was lost.
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Returns true after starting the splash screen with Lost_LoginResponse set, when initialData,
	 * its data or its userInfo is null; otherwise it returns false and does nothing.
	 */
	public static boolean redirectIfSessionLost(Context context) {
		boolean returnValue = false;
		if (InitialTask.initialData == null
				|| InitialTask.initialData.data == null
				|| InitialTask.initialData.data.userInfo == null) {
			if (SplashActivity.getInstance() != null) {
				SplashActivity.getInstance().finish();
			}

			Intent intent = new Intent(context, SplashActivity.class);
			if (android.os.Build.VERSION.SDK_INT < 11) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			} else {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}

			Bundle bundle = new Bundle();
			bundle.putBoolean("Lost_LoginResponse", true);
			intent.putExtras(bundle);
			context.startActivity(intent);

			returnValue = true;
		}

		return returnValue;
	}

	@Override
	public void onDisconnected() {
		Log.v(logTag, "onBecameBackground");

		if (FacebookSdk.isInitialized()) {
            AppEventsLogger.deactivateApp(getApplicationContext());
        }

		backgroundTime = System.currentTimeMillis();
	}

}
