// Stand-in for the game's SDK framework (com.netease.ntunisdk.base), which is not served: a small
// working replacement with only the members this project calls. SdkBase is what a channel adapter
// extends: its props, its login state, and its results turned into messages to Unity.
package com.netease.ntunisdk.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class SdkBase {
    private static final String TAG = "UniSDK Base";
    private static final String[] LOGIN_PROPS = {"UIN", "SESSION", "USR_NAME", "app_data", "REALNAME", "JF_SAUTH"};

    public Context myCtx;
    public boolean hasInit;
    private final Map<String, String> props = new ConcurrentHashMap<>();
    private int loginStat;

    public SdkBase(Context ctx) {
        myCtx = ctx;
    }

    public abstract void init(OnFinishInitListener listener);
    public abstract void login();
    public abstract void logout();
    public abstract void checkOrder(OrderInfo order);
    public abstract void upLoadUserInfo();
    public abstract void openManager();
    public abstract String getLoginUid();
    public abstract String getLoginSession();
    public abstract String getChannel();
    public abstract String getSDKVersion();
    protected abstract String getUniSDKVersion();

    public boolean openExitView() { return false; }
    public void switchAccount() {}
    public void share(ShareInfo info) {}
    public void openNearby() {}
    public void guestBind() {}
    public void extendFunc(String json) {}
    public void exit() {
        UniSdkUtils.d(TAG, "exit " + getChannel());
        hasInit = false;
    }

    /** Takes the channel's own keys from the setting; the common keys are props already. */
    protected void doSepcialConfigVal(JSONObject prop) {}

    protected void doConfigVal(JSONObject prop, String key) {
        if (prop.has(key)) setPropStr(key, prop.optString(key));
    }

    public void sdkOnCreate(Bundle savedInstanceState) {}
    public void sdkOnResume() {}
    public void sdkOnPause() {}
    public void sdkOnStart() {}
    public void sdkOnRestart() {}
    public void sdkOnStop() {}
    public void sdkOnNewIntent(Intent intent) {}
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {}
    public void sdkOnWindowFocusChanged(boolean hasFocus) {}
    public void sdkOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}
    public void sdkOnConfigurationChanged(Configuration newConfig) {}
    public void sdkOnSaveInstanceState(Bundle outState) {}
    public void sdkOnBackPressed() {}

    public String getPropStr(String key) {
        String value = props.get(key);
        return value == null ? "" : value;
    }

    public void setPropStr(String key, String value) {
        if (value == null) props.remove(key); else props.put(key, value);
    }

    public int getPropInt(String key, int defaultValue) {
        try {
            return Integer.parseInt(props.get(key));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public void setPropInt(String key, int value) {
        props.put(key, String.valueOf(value));
    }

    public void setFeature(String feature, boolean on) {
        setPropInt(feature, on ? 1 : 0);
    }

    public String getUserInfo(String key) {
        return getPropStr(key);
    }

    /** Adds key to the JSON kept in prop JF_SAUTH: as a string, or else as the JSON it holds. */
    public void setJFSauth(String key, String value, boolean asString) {
        try {
            JSONObject sauth = new JSONObject(props.containsKey("JF_SAUTH") ? props.get("JF_SAUTH") : "{}");
            sauth.put(key, asString ? value : new JSONObject(value));
            setPropStr("JF_SAUTH", sauth.toString());
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, "setJFSauth " + key + ": " + e.getMessage());
        }
    }

    public void setLoginStat(int stat) {
        loginStat = stat;
    }

    public boolean hasLogin() {
        return loginStat == 1;
    }

    public void resetCommonProp() {
        for (String key : LOGIN_PROPS) props.remove(key);
        loginStat = 0;
    }

    public String getAuthTypeName() {
        return getChannel();
    }

    public void ntExtendFunc(String json) {
        UniSdkUtils.d(TAG, "ntExtendFunc " + json);
        extendFunc(json);
    }

    public void ntShowCompactView(boolean show) {
        UniSdkUtils.d(TAG, "ntShowCompactView " + show);
    }

    /** Whether the channel has the feature named, as its FEATURE_ props tell. */
    public boolean ntHasPlatform(String feature) {
        return getPropInt(feature, 0) == 1;
    }

    public void ntGameLoginSuccess() {
        UniSdkUtils.d(TAG, "ntGameLoginSuccess uid=" + getLoginUid());
    }

    public String getUdid() {
        return Settings.Secure.getString(myCtx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public void saveClientLog(OrderInfo order, String extraJson) {
        UniSdkUtils.d(TAG, "clientLog " + extraJson);
    }

    public void loginDone(int code) {
        SdkU3d.callback("OnLoginDone", code, getLoginUid());
    }

    public void logoutDone(int code) {
        SdkU3d.callback("OnLogoutDone", code, "");
    }

    public void checkOrderDone(OrderInfo order) {
        JSONObject data = new JSONObject();
        try {
            data.put("orderId", order.getOrderId());
            data.put("status", order.getOrderStatus());
            data.put("errReason", order.getOrderErrReason());
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, "checkOrderDone " + e.getMessage());
        }
        SdkU3d.callback("OnOrderCheckDone", order.getOrderStatus(), data.toString());
    }

    public void exitDone() {
        SdkU3d.callback("OnExitDone", 0, "");
    }

    public void openExitViewFailed() {
        SdkU3d.callback("OnOpenExitViewFailed", 0, "");
    }

    public void shareFinished(boolean success) {
        SdkU3d.callback("OnShareFinished", success ? 0 : 1, "");
    }

    public void extendFuncCall(String json) {
        SdkU3d.extendFuncCall(json);
    }
}
