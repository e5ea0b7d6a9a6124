// Stand-in for the Weibo SDK (com.sina.weibo.sdk), a sign-in service that is not rebuilt here (the
// served AAR has other signatures and native code); only the members the project calls.
// authorize keeps the listener and signs nobody in by itself; the sign-in answer arrives through
// authorizeCallback with the token in the Intent's extras (see Oauth2AccessToken).
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;

public class WBAPIFactory {
    public static IWBAPI createWBAPI(Context context) {
        return new IWBAPI() {
            private WbAuthListener listener;

            @Override
            public void registerApp(Context ctx, AuthInfo authInfo) {
                Log.d("WBAPI", "registerApp " + authInfo);
            }

            @Override
            public void authorize(WbAuthListener authListener) {
                Log.d("WBAPI", "authorize: waits for the sign-in answer");
                listener = authListener;
            }

            @Override
            public void authorizeCallback(int requestCode, int resultCode, Intent data) {
                if (listener == null) return;
                if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                    listener.onComplete(Oauth2AccessToken.parseAccessToken(data.getExtras()));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    listener.onCancel();
                } else {
                    listener.onError(new UiError(resultCode, "authorize failed: " + resultCode));
                }
            }
        };
    }
}
