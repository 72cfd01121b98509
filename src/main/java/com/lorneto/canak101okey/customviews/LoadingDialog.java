/*
 * Shows a progress dialog through a static helper and schedules a timer task that dismisses
 * whichever dialog is current when it runs. Each showLoading call cancels the earlier task,
 * schedules a fresh one that starts at once and repeats every 5000 ms, then stores the new dialog
 * in the shared static field.
 */
package com.lorneto.canak101okey.customviews;

import android.app.ProgressDialog;
import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingDialog extends ProgressDialog {

	protected LoadingDialog() {
		super(null);
	}
	
	static class DismissTask extends TimerTask {
		@Override
		public void run() {
			// The task reads the static field each time it runs, so it acts on the dialog current
			// at that moment.
			if (currentDialog != null && currentDialog.isShowing()) {
				currentDialog.dismiss();
			}
		}
	};
	
	private static ProgressDialog currentDialog;
	private static Timer timer = new Timer();
	private static DismissTask currentTask;

	public static ProgressDialog showLoading(Context context,
			CharSequence title, CharSequence message) {
		if (currentTask != null) {
			currentTask.cancel();
		}
		DismissTask task = new DismissTask();
		currentTask = task;

		// A new repeating task is added on every call and the previous one is cancelled.
		timer.schedule(task, 0, 5000);

		currentDialog = show(context, title, message);

		return currentDialog;
	}
}
