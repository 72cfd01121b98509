// Stand-in for the Facebook SDK's AccessToken: a token string and a user id, made locally by
// the LoginManager stand-in. The current token is kept in memory for the process.
package com.facebook;

public class AccessToken {
    private static volatile AccessToken currentAccessToken;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    // A locally made token has no expiry date.
    public boolean isExpired() {
        return false;
    }
}
