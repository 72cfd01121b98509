/*
 * Shows or hides a given TextView, or animates it after a start delay.
 */
package com.lorneto.canak101okey.listeners;

import android.widget.TextView;

public interface ViewUpdater {

	void showText(TextView textView);

	void animateText(TextView textView, long startDelay);

	void hideText(TextView textView);
}
