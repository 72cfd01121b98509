// Stand-in for the Facebook SDK's CallbackManager: the stand-ins never start a Facebook
// activity, so there is never an activity result for it to take.
package com.facebook;

import android.content.Intent;

public class CallbackManager {
    private CallbackManager() {
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
