package com.lorneto.canak101okey.utility;

import android.content.res.Resources;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Global game settings. The turn timeouts are in seconds and are overwritten from the
 * "gameTimers" block of the login reply (InitialTask); the values here apply until then.
 */
public class GameConstants {

	/** Turn time of a normal turn ("first" in gameTimers). */
	public static int defaultTimeout = 30;

	/** Turn time when the shorter timer applies ("general" in gameTimers). */
	public static int shortTimeout = 15;

	/** What is left of a turn once a timer is cut short ("extra" in gameTimers). */
	public static int minTimeout = 5;

	/**
	 * Profile pictures with rounded corners of 5 dp, cached in memory and on disk.
	 */
	public static DisplayImageOptions roundedImageOptions = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(true)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.displayer(new RoundedBitmapDisplayer(cornerRadius()))
			.build();

	// Secrets of the real service; placeholders here (the stand-in server does not check them).

	/** Appended by Utils.signParams before hashing. */
	public static String primaryKey = "YOUR_PRIMARY_KEY";

	/** Appended by Utils.signWithKey before hashing. */
	public static String secondaryKey = "YOUR_SECONDARY_KEY";

	/** Salt of the ad award hash (AdAwardRequest). */
	public static String hashSalt = "YOUR_HASH_SALT";

	/** Key of the in-game promo hash (InGamePromo). */
	public static String quaternaryKey = "YOUR_QUATERNARY_KEY";

	/**
	 * 5 dp in pixels; 10 when the display metrics cannot be read (a plain JVM without Android).
	 */
	private static int cornerRadius() {
		try {
			// This runs from the static initializer of roundedImageOptions. An escaping error
			// would fail class initialization and make every field of GameConstants unusable.
			return Math.round(5 * Resources.getSystem().getDisplayMetrics().density);
		} catch (RuntimeException | LinkageError e) {
			// Outside Android the stub classes throw or fail to link, hence both catches. Example:
			// density 2.0 gives 10 px, the same as the fallback.
			return 10;
		}
	}
}
