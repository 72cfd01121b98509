/*
 * Handles the install broadcast by first passing the same context and intent to Adjust's referrer
 * receiver, then calling Utils.getDeviceKey with that context, and finally reading the referrer
 * extra.
 */
package com.lorneto.canak101okey;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adjust.sdk.AdjustReferrerReceiver;
import com.lorneto.canak101okey.utility.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MobileInstallReceiver extends BroadcastReceiver {

	/**
	 * Holds the context of the latest broadcast; it is set on each onReceive and read nowhere else
	 * in this class.
	 */
	Context context;
	
    
	@Override
	public void onReceive(Context context, Intent intent) {
	    this.context = context;

	    new  AdjustReferrerReceiver().onReceive(context,intent);

		Utils.getDeviceKey(context);

		String referrer = intent.getStringExtra("referrer");
		// The encoded result is discarded, and a missing referrer extra is skipped.
		try {
			if (referrer != null) {
				URLEncoder.encode(referrer, "UTF8");
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
	}
    
    
}
