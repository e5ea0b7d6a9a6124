// Stand-in for the Weibo SDK (com.sina.weibo.sdk), a sign-in service that is not rebuilt here (the
// served AAR has other signatures and native code); only the members the project calls.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AccessTokenHelper {
    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        context.getSharedPreferences("com_weibo_sdk_android", Context.MODE_PRIVATE).edit()
                .putString("uid", token.getUid())
                .putString("access_token", token.getAccessToken())
                .putString("refresh_token", token.getRefreshToken())
                .putLong("expires_in", token.getExpiresTime())
                .putString("screen_name", token.getScreenName())
                .apply();
    }
}
