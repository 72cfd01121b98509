/*
 * Holds at most one wake lock in a static field. Acquiring releases any earlier lock first, then
 * takes a full wake lock that turns the screen on; releasing drops the lock and clears it.
 */
package com.lorneto.canak101okey.push;

import android.content.Context;
import android.os.PowerManager;

public abstract class WakeLockHelper {

	private static PowerManager.WakeLock wakeLock;

	public static void acquireWakeLock(Context context) {
		if(wakeLock != null) {
			wakeLock.release();
		}

		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "WakeLock");
		wakeLock.acquire();
	}

	public static void releaseWakeLock() {
		if(wakeLock != null) {
			wakeLock.release();
		}

		// Cleared so that the next acquire or release finds no lock.
		wakeLock = null;
	}
}
