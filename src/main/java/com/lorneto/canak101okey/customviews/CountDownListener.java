package com.lorneto.canak101okey.customviews;

/**
 * Told when a {@link CountDownView} has counted down to zero.
 */
public interface CountDownListener {

	/**
	 * Called on the main looper when a running count reaches zero; stop() never calls it.
	 */
	void onCountDownFinished(CountDownView view);
}
