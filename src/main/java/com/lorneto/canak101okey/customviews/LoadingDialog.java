package com.lorneto.canak101okey.customviews;

import android.app.ProgressDialog;
import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingDialog extends ProgressDialog {

	protected LoadingDialog() {
		super(null);
	}
	
	/**
	 * The task repeats every 5000 ms from the moment it is scheduled and dismisses whichever
	 * dialog is current at that moment.
	 */
	static class DismissTask extends TimerTask {
		@Override
		public void run() {
			if (currentDialog != null && currentDialog.isShowing()) {
				currentDialog.dismiss();
			}
		}
	};
	
	private static ProgressDialog currentDialog;
	private static Timer timer = new Timer();

	public static ProgressDialog showLoading(Context context,
			CharSequence title, CharSequence message) {
		DismissTask task = new DismissTask();

		// A new repeating task is added on every call and none is cancelled, so the tasks pile up.
		timer.schedule(task, 0, 5000);

		currentDialog = show(context, title, message);

		return currentDialog;
	}
}
