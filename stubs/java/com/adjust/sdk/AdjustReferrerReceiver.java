// Stand-in for the Adjust SDK's AdjustReferrerReceiver: hands the install broadcast's
// "referrer" extra to Adjust.
package com.adjust.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AdjustReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            Adjust.setReferrer(referrer);
        }
    }
}
