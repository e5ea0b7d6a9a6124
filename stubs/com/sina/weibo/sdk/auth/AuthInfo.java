// Stand-in for the Weibo SDK (com.sina.weibo.sdk), a sign-in service that is not rebuilt here (the
// served AAR has other signatures and native code); only the members the project calls.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    private final String appKey;
    private final String redirectUrl;
    private final String scope;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }

    @Override
    public String toString() {
        return "appKey=" + appKey + " redirectUrl=" + redirectUrl + " scope=" + scope;
    }
}
