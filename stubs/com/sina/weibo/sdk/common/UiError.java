// Stand-in for the Weibo SDK (com.sina.weibo.sdk), a sign-in service that is not rebuilt here (the
// served AAR has other signatures and native code); only the members the project calls.
package com.sina.weibo.sdk.common;

public class UiError {
    public int errorCode;
    public String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
