// Stand-in for the Facebook SDK's GameRequestDialog: there is no Facebook app here, so canShow()
// is false and show() does nothing.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog {
    private GameRequestDialog() {
    }

    public static boolean canShow() {
        return false;
    }

    public static void show(Activity activity, GameRequestContent content) {
    }
}
