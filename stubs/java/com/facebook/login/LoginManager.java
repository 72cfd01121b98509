// Stand-in for the Facebook SDK's LoginManager: login succeeds at once, without network, with a
// locally made AccessToken (random token, user id "10" + digits, the same for the whole process).
// The token becomes current and the registered callback's onSuccess is posted to the main looper.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.security.SecureRandom;
import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String TOKEN = randomToken();
    private static final String USER_ID = randomUserId();

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * No login activity is opened here. The Facebook SDK opens one and reports the result through
     * CallbackManager.onActivityResult.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        AccessToken token = new AccessToken(TOKEN, USER_ID);
        AccessToken.setCurrentAccessToken(token);
        final FacebookCallback<LoginResult> target = callback;
        if (target == null) {
            return;
        }
        final LoginResult result = new LoginResult(token);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onSuccess(result);
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private static String randomToken() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 40; i++) {
            sb.append(Character.forDigit(RANDOM.nextInt(36), 36));
        }
        return sb.toString();
    }

    private static String randomUserId() {
        StringBuilder sb = new StringBuilder("10");
        for (int i = 0; i < 13; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }
}
