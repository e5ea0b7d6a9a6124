/*
 * Provides a Weibo OAuth channel whose real work happens only in extendFunc. init reads the app
 * key and redirect URL from configuration. A getWeiboOauth request then builds an AuthInfo and a
 * fresh IWBAPI, and starts authorization. The listener reports either the token fields or a
 * failure string back through extendFuncCall. The API instance is kept in mWBAPI so that
 * sdkOnActivityResult can hand the SSO result to it, which means extendFunc must run before that
 * result arrives. Login, logout, account switching and order checks only log and return, and the
 * constructor sets the second-channel and no-pay mode properties.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.sina.weibo.sdk.auth.AccessTokenHelper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkWeiboOauth extends SdkBase {

    private static final String TAG = "SdkWeiboOauth";    // log tag

    /**
     * Set only in init from WEIBO_OAUTH_SSO_APP_KEY, so it stays null if extendFunc runs before
     * init; every AuthInfo built in extendFunc uses it.
     */
    private String appkey;
    /**
     * Set only in init from WEIBO_OAUTH_SSO_URL and passed as the redirect URL to every AuthInfo.
     */
    private String appURL;
    private static boolean hasOauth = false;
    /**
     * Replaced by a new instance on each getWeiboOauth call; while it is still null,
     * sdkOnActivityResult drops all results.
     */
    private IWBAPI mWBAPI;

    public SdkWeiboOauth(Context ctx) {
        super(ctx);

        // 以下根据具体渠道的SDK特性进行配置
        //　以下两个值默认都为０ 0代表不支持，1代表支持
        setPropInt("INNER_MODE_SECOND_CHANNEL", 1);       //　单独子渠道登录模式  配置此值为1，将不再走uni的统一登录／支付逻辑
        setPropInt("INNER_MODE_NO_PAY", 1);               //　没有支付的登录模式　配置此值为1，将不再走uni的支付逻辑

    }

    @Override
    protected void doSepcialConfigVal(JSONObject prop) {

        // Only these two keys go to doConfigVal, and init reads the same two names back with
        // getPropStr.
        doConfigVal(prop, "WEIBO_OAUTH_SSO_APP_KEY");
        doConfigVal(prop, "WEIBO_OAUTH_SSO_URL");

    }
    @Override
    public void init(OnFinishInitListener listener) {
        UniSdkUtils.i(TAG, "init");

        // The values are captured once here, so property changes after init do not reach later
        // authorizations.
        appkey = getPropStr("WEIBO_OAUTH_SSO_APP_KEY");
        appURL = getPropStr("WEIBO_OAUTH_SSO_URL");
        // Always reports code 0 without contacting Weibo; the Weibo API object is created later,
        // per request.
        listener.finishInit(0);

    }

    @Override
    public String getChannel() {
        return "weibo_oauth";
    }

    @Override
    public String getSDKVersion() {
        return "10.10.0";
    }

    @Override
    public String getUniSDKVersion() {
        return "10.10.0";
    }

    @Override
    public void upLoadUserInfo() {
    }

    @Override
    public void login() {
        UniSdkUtils.i(TAG, "login, myCtx:" + myCtx);
        // Without a context it returns at once; with one, nothing further happens, because Weibo
        // access goes only through extendFunc.
        if (myCtx == null) return;

        // 具体登录逻辑根据渠道特性实现
    }

    @Override
    public void logout() {
        UniSdkUtils.i(TAG, "logout, myCtx:" + myCtx);
        if (myCtx == null) return;

        // 如果渠道提供登出功能，在这里进行，完成后调用reset(CHANNEL);
    }

    @Override
    public void switchAccount() {
        UniSdkUtils.i(TAG, "switchAccount, myCtx:" + myCtx);
        if (myCtx == null) return;

        // 如果渠道提供切换功能，在这里进行，完成后调用reset(uni)进入uni界面
    }
    @Override
    public void openManager() {         // 如果渠道提供此功能，在这里进行
    }

    @Override
    public void checkOrder(OrderInfo order) {
        UniSdkUtils.i(TAG, "checkOrder, myCtx:" + myCtx);
        if (myCtx == null) return;

        // 如果渠道提供查询功能，在这里进行，完成后调用order.setOrderStatus(order状态);checkOrderDone(order);
    }

    @Override
    public void guestBind() {
    }

    @Override
    public void exit() {
        UniSdkUtils.i(TAG, "exit");

        // Common properties are reset before the base class exit runs.
        resetCommonProp();
        super.exit();
    }

    @Override
    public void sdkOnNewIntent(Intent intent) {
        UniSdkUtils.i(TAG, "sdkOnNewIntent");
        UniSdkUtils.d(TAG, "myCtx:" + myCtx);
        UniSdkUtils.d(TAG, "intent:" + intent);
    }

    @Override
    public void sdkOnStart() {
        UniSdkUtils.i(TAG, "sdkOnStart, myCtx:" + myCtx);
    }

    @Override
    public void sdkOnResume() {
        super.sdkOnResume();
    }
    @Override
    public void sdkOnRestart() {
    }
    @Override
    public void sdkOnStop() {
        Log.e(TAG, "onStop");
    }
    @Override
    public void sdkOnPause() {
    }
    @Override
    public void sdkOnActivityResult(int req, int result, Intent data) {
        UniSdkUtils.i(TAG, "Weibo handleActivityResult, requestCode:" + req + ", " + "resultCode:" + result + ", hasOauth:" + hasOauth);
        // 微博 SSO 回调
        if (mWBAPI != null && req == 32973) {
            UniSdkUtils.i(TAG, "mSsoHandler.authorizeCallBack");
            mWBAPI.authorizeCallback(req, result, data);
        }
    }

    @Override
    public void extendFunc(String extendText) {
        UniSdkUtils.i(TAG, "extendFunc: "+extendText);
        try {
            // The input must be a JSON object with a methodId string; malformed text or a missing
            // methodId ends in the JSONException catch, and the caller gets no reply.
            JSONObject obj = new JSONObject(extendText);
            String method = obj.getString("methodId");
            UniSdkUtils.d(TAG, "extendFunc:"+method);

            if("getWeiboOauth".equals(method)){
                // optString gives an empty string when scope is absent, so a missing scope and an
                // empty scope both take the first branch; the two branches differ only in the
                // scope passed to AuthInfo.
                String scope = obj.optString("scope");
                if("".equals(scope)){
                    AuthInfo authInfo = new AuthInfo(myCtx, appkey, appURL, "");
                    mWBAPI = WBAPIFactory.createWBAPI(myCtx);
                    mWBAPI.registerApp(myCtx, authInfo);
                }else{
                    AuthInfo authInfo = new AuthInfo(myCtx, appkey, appURL, scope);
                    mWBAPI = WBAPIFactory.createWBAPI(myCtx);
                    mWBAPI.registerApp(myCtx, authInfo);
                }
                // Each listener outcome sends exactly one extendFuncCall with methodId
                // getWeiboOauth. On success, result is a JSON object; on failure or cancel, it is
                // a plain string, so callers must check its type.
                mWBAPI.authorize(new WbAuthListener() {

                    @Override
                    public void onComplete(Oauth2AccessToken token) {
                        UniSdkUtils.i(TAG, "SSO回调成功");
                        UniSdkUtils.i(TAG, "token uid:"+token.getUid());
                        // A token can reach onComplete without being session-valid; that case
                        // sends the same failure string as onError.
                        if(token.isSessionValid()){
                            UniSdkUtils.i(TAG, "authorize success, call share");
                            // Casts myCtx to Activity, so this path needs the SDK to have been
                            // created with an Activity context.
                            AccessTokenHelper.writeAccessToken((Activity)myCtx, token);
                            JSONObject result = new JSONObject();
                            JSONObject data = new JSONObject();
                            try{
                                data.put("uid", token.getUid());
                                data.put("accessToken", token.getAccessToken());
                                data.put("refreshToken", token.getRefreshToken());
                                data.put("expiresTime", token.getExpiresTime());
                                data.put("screenName", token.getScreenName());
                                result.put("methodId", "getWeiboOauth");
                                result.put("result", data);
                                // The reply looks like
                                // {"methodId":"getWeiboOauth","result":{"uid":…,"accessToken":…,"refreshToken":…,"expiresTime":…,"screenName":…}};
                                // if building it throws, the error is only printed and the caller
                                // gets no reply.
                                extendFuncCall(result.toString());
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }else{
                            UniSdkUtils.i(TAG, "Weibo get Accesstoken failed, error code:");
                            JSONObject data = new JSONObject();
                            try{
                                data.put("methodId", "getWeiboOauth");
                                data.put("result", "Weibo get Accesstoken failed");
                                extendFuncCall(data.toString());
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(UiError error) {
                        UniSdkUtils.i(TAG, "Weibo get code exception " + error.errorMessage);
                        JSONObject data = new JSONObject();
                        try{
                            data.put("methodId", "getWeiboOauth");
                            data.put("result", "Weibo get Accesstoken failed");
                            extendFuncCall(data.toString());
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancel() {
                        UniSdkUtils.i(TAG, "http authorize cancel");
                        JSONObject data = new JSONObject();
                        try{
                            data.put("methodId", "getWeiboOauth");
                            // Cancel sends its own message, so callers can tell it apart from the
                            // error and invalid-token cases.
                            data.put("result", "Weibo authorize cancel");
                            extendFuncCall(data.toString());
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }

                });
            }

        } catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public String getLoginUid() {
        // Both getters return the UIN and SESSION properties, which this class never sets; before
        // login they return "" and "not_login".
        if (hasLogin())
            return getPropStr("UIN");       // 一般是映射uin
        return "";
    }

    @Override
    public String getLoginSession() {
        if (hasLogin())
            return getPropStr("SESSION");   // 一般是映射session
        return "not_login";
    }
}
