// Stand-in for the Weibo SDK (com.sina.weibo.sdk), a sign-in service that is not rebuilt here (the
// served AAR has other signatures and native code); only the members the project calls.
package com.sina.weibo.sdk.auth;

import com.sina.weibo.sdk.common.UiError;

public interface WbAuthListener {
    void onComplete(Oauth2AccessToken token);

    void onError(UiError error);

    void onCancel();
}
