/*
 * Forwards each connectivity broadcast to the listeners held in SplashActivity.networkListeners.
 * It checks the network once per broadcast and passes that same connected flag to every listener,
 * in list order.
 */
package com.lorneto.canak101okey;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorneto.canak101okey.utility.Utils;

/**
 * Tells every socket connection in SplashActivity.networkListeners when the network comes or goes.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

	public interface NetworkChangeListener {
		void onNetworkChanged(boolean connected);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		SplashActivity activity = SplashActivity.getInstance();
		// With no activity there is no listener list, so the broadcast is dropped.
		if (activity == null)
			return;

		boolean connected = Utils.isNetworkAvailable(context);
		for (NetworkChangeListener listener : activity.networkListeners) {
			listener.onNetworkChanged(connected);
		}
	}
}
