// Stand-in for the game's SDK framework (com.netease.ntunisdk.base), which is not served: a small
// working replacement with only the members this project calls. SdkU3d is the framework's Unity
// side: it hands the activity's events to the channel and sends the results to the game as
// {"callbackType", "code", "data"}.
package com.netease.ntunisdk.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkU3d {
    private static final SdkU3d sInst = new SdkU3d();
    private static OnExtendFuncListener sExtendFuncListener;

    public static SdkU3d getInst() {
        SdkMgr.getInst();
        return sInst;
    }

    public static void init() {
        final SdkBase sdk = SdkMgr.getInst();
        sdk.init(code -> {
            sdk.hasInit = code == 0;
            callback("OnFinishInit", code, "");
        });
    }

    public static void callback(String callbackType, int code, String data) {
        JSONObject msg = new JSONObject();
        try {
            msg.put("callbackType", callbackType);
            msg.put("code", code);
            msg.put("data", data);
        } catch (JSONException e) {
            UniSdkUtils.e("UniSDK U3d", "callback " + e.getMessage());
        }
        unity3dSendMessage(msg.toString());
    }

    public static void unity3dSendMessage(String json) {
        UnityPlayer.UnitySendMessage("NtUniSdkCallback", "OnNativeCallback", json);
    }

    static void extendFuncCall(String json) {
        if (sExtendFuncListener != null) sExtendFuncListener.onExtendFuncCall(json);
    }

    public void setExtendFuncListener(OnExtendFuncListener listener, int mode) {
        sExtendFuncListener = listener;
    }

    public void handleOnCreate(Bundle savedInstanceState) { SdkMgr.getInst().sdkOnCreate(savedInstanceState); }
    public void handleOnPause() { SdkMgr.getInst().sdkOnPause(); }
    public void handleOnResume() { SdkMgr.getInst().sdkOnResume(); }
    public void handleOnStart() { SdkMgr.getInst().sdkOnStart(); }
    public void handleOnRestart() { SdkMgr.getInst().sdkOnRestart(); }
    public void handleOnStop() { SdkMgr.getInst().sdkOnStop(); }
    public void handleOnNewIntent(Intent intent) { SdkMgr.getInst().sdkOnNewIntent(intent); }
    public void handleOnSaveInstanceState(Bundle outState) { SdkMgr.getInst().sdkOnSaveInstanceState(outState); }
    public void handleOnBackPressed() { SdkMgr.getInst().sdkOnBackPressed(); }
    public void handleOnWindowFocusChanged(boolean hasFocus) { SdkMgr.getInst().sdkOnWindowFocusChanged(hasFocus); }
    public void handleOnConfigurationChanged(Configuration newConfig) { SdkMgr.getInst().sdkOnConfigurationChanged(newConfig); }
    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        SdkMgr.getInst().sdkOnActivityResult(requestCode, resultCode, data);
    }
    public void handleOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SdkMgr.getInst().sdkOnRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
