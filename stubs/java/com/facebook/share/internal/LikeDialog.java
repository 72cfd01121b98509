// Stand-in for the Facebook SDK's LikeDialog: there is no Facebook app here, so show() does nothing.
package com.facebook.share.internal;

import android.app.Activity;

public class LikeDialog {
    private final Activity activity;

    public LikeDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(LikeContent content) {
    }
}
