// Stand-in for the Weibo SDK (com.sina.weibo.sdk), a sign-in service that is not rebuilt here (the
// served AAR has other signatures and native code); only the members the project calls.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/** A sign-in answer: uid, access_token, refresh_token, expires_in (seconds from now), screen_name. */
public class Oauth2AccessToken {
    private final String uid;
    private final String accessToken;
    private final String refreshToken;
    private final long expiresTime;
    private final String screenName;

    private Oauth2AccessToken(String uid, String accessToken, String refreshToken, long expiresTime, String screenName) {
        this.uid = uid;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expiresTime = expiresTime;
        this.screenName = screenName;
    }

    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        return new Oauth2AccessToken(values.getString("uid"), values.getString("access_token"),
                values.getString("refresh_token"),
                System.currentTimeMillis() + Long.parseLong(values.getString("expires_in", "0")) * 1000,
                values.getString("screen_name"));
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(accessToken) && System.currentTimeMillis() < expiresTime;
    }

    public String getUid() { return uid; }
    public String getAccessToken() { return accessToken; }
    public String getRefreshToken() { return refreshToken; }
    public long getExpiresTime() { return expiresTime; }
    public String getScreenName() { return screenName; }
}
