/*
 * Sends order payments to a separate pay activity and reports their status back through
 * checkOrderDone, while login completes locally with placeholder values. checkOrder stores the
 * order in mOrder and serializes it, together with account and config properties, into JSON. It
 * then starts AllyPayActivity with that JSON and registers a broadcast receiver the first time.
 * Broadcasts from the pay activity update the same mOrder and log each step through
 * savePayClientLog. Because one mOrder field is shared, a new checkOrder replaces the order that
 * later broadcasts update. exit unregisters the receiver.
 */
package com.netease.ntunisdk;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Sdkallysdk extends SdkBase {
    private static final String CHANNEL = "allysdk";
    private static final String VERSION = "1.1.9";
    private static final String TAG = "UniSDK allysdk";
    /**
     * Registered on the first checkOrder that builds parameters, and kept until exit; null means
     * no receiver is registered.
     */
    private BroadcastReceiver mPayCallbackBroadcastReceiver;
    /**
     * The order currently being paid; set by checkOrder and read by the receiver and
     * savePayClientLog, so only the latest order gets status updates.
     */
    private OrderInfo mOrder;

    public Sdkallysdk(Context ctx) {
        super(ctx);

        // 以下根据具体渠道的SDK特性进行配置
        //　以下两个值默认都为０ 0代表不支持，1代表支持
        setPropInt("INNER_MODE_SECOND_CHANNEL", 1);       //　单独子渠道登录模式  配置此值为1，将不再走uni的统一登录／支付逻辑
        setPropInt("INNER_MODE_NO_PAY", 1);               //　没有支付的登录模式　配置此值为1，将不再走uni的支付逻辑
    }


    @Override
    public void init(OnFinishInitListener listener) {
        listener.finishInit(0);
    }

    @Override
    public void upLoadUserInfo() {
    }

    @Override
    public void openManager() {
    }

    @Override
    public void login() {
        // Login never contacts a server: it stores "0" as UIN and SESSION, marks the user as
        // logged in and reports success with code 0.
        setPropStr( "UIN", "0");
        setPropStr( "SESSION","0");
        setLoginStat(1);
        loginDone(0);
    }

    @Override
    public void logout() {
    }

    @Override
    public String getLoginSession() {
        // After login this returns "0", the value that login stored.
        return hasLogin() ? getPropStr("SESSION") : "not_login";
    }

    @Override
    public String getLoginUid() {
        return hasLogin() ? getPropStr("UIN") : "";
    }

    @Override
    public void checkOrder(OrderInfo order) {
        UniSdkUtils.d(TAG, "checkOrder >>> " + order.toString());
        mOrder = order;
        final String payParamsJson = buildPayParamsJson();
        UniSdkUtils.d(TAG, "payParams : " + payParamsJson);
        // buildPayParamsJson returns null on any exception, so an empty result fails the order at
        // once with status 3 and no activity is launched.
        if (TextUtils.isEmpty(payParamsJson)) {
            mOrder.setOrderStatus(3);
            mOrder.setOrderErrReason("pay params error");
            checkOrderDone(mOrder);
            savePayClientLog("buildPayParamsJson", 3);
        } else {
            // The receiver is registered before the activity starts, so a callback broadcast sent
            // right away is not missed.
            registerPayCallbackReceiver();
            Intent payIntent = new Intent();
            // The activity is named by a class string, so it must be declared in the app manifest;
            // all parameters travel as one JSON string under ally_pay_params.
            payIntent.setComponent(new ComponentName(myCtx, "com.netease.unisdk.ally.pay.AllyPayActivity"));
            payIntent.putExtra("ally_pay_params", payParamsJson);
            myCtx.startActivity(payIntent);
        }
    }

    private void registerPayCallbackReceiver() {
        // Later checkOrder calls reuse the existing receiver, so at most one is registered at a
        // time.
        if (mPayCallbackBroadcastReceiver != null) {
            return;
        }

        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.netease.unisdk.ally.pay.cb.act");
        mPayCallbackBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                UniSdkUtils.d(TAG, "pay callback onReceive");
                if (intent == null) {
                    return;
                }
                // act_type selects the status. onPaySuccess gives 2; onPayFailure gives 3 and uses
                // the msg extra as the error reason; onPaying gives 1. Any other or missing type
                // is ignored, with no callback and no log.
                String type = intent.getStringExtra("act_type");
                UniSdkUtils.d(TAG, "type : " + type);
                if ("onPaySuccess".equals(type)) {
                    mOrder.setOrderStatus(2);
                    checkOrderDone(mOrder);
                    savePayClientLog("onPaySuccess", 2);
                } else if ("onPayFailure".equals(type)) {
                    String msg = intent.getStringExtra("msg");
                    mOrder.setOrderStatus(3);
                    mOrder.setOrderErrReason(msg);
                    checkOrderDone(mOrder);
                    savePayClientLog("onPayFailure", 3);
                } else if ("onPaying".equals(type)) {
                    mOrder.setOrderStatus(1);
                    checkOrderDone(mOrder);
                    savePayClientLog("onPaying", 1);
                }
            }
        };
        // From Android 13 on, the receiver is registered as not exported; on older versions,
        // senders must instead hold the app's DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            myCtx.registerReceiver(mPayCallbackBroadcastReceiver, iFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            myCtx.registerReceiver(mPayCallbackBroadcastReceiver, iFilter, myCtx.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    /**
     * Adds raw_msg only when the order has a non-empty error reason. For example, onPayFailure
     * with msg "x" logs {"func":"checkOrder","step":"onPayFailure","unisdk_code":3,"raw_msg":"x"}.
     */
    private void savePayClientLog(String step, int status) {
        JSONObject extraJson = new JSONObject();
        try {
            extraJson.putOpt("func", "checkOrder");
            extraJson.putOpt("step", step);
            extraJson.putOpt("unisdk_code", status);
            if (mOrder != null && !TextUtils.isEmpty(mOrder.getOrderErrReason())) {
                extraJson.putOpt("raw_msg", mOrder.getOrderErrReason());
            }
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
        }
        saveClientLog(mOrder ,extraJson.toString());
    }

    private String buildPayParamsJson() {
        String payParamJson = null;
        JSONObject orderObj = null;
        JSONObject exObj = null;
        try {
            orderObj = new JSONObject();
            orderObj.put("debug", UniSdkUtils.isDebug);
            orderObj.put("orderId", mOrder.getOrderId());
            // Locale.US keeps the decimal separator a dot whatever the device locale, and the
            // pattern always gives two decimals: a price of 6 becomes "6.00" and 0.5 becomes
            // "0.50".
            DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));//构造方法的字符格式这里如果小数不足2位,会以0补足
            UniSdkUtils.d(TAG, "orderPrice : " + decimalFormat.format(mOrder.getProductCurrentPrice()));
            orderObj.put("orderPrice", decimalFormat.format(mOrder.getProductCurrentPrice()));

            String orderCurrency = mOrder.getOrderCurrency();
            // An empty or missing currency defaults to CNY. The key is spelled orderCurreny, and
            // renaming it changes the payload the pay activity receives.
            orderObj.put("orderCurreny", TextUtils.isEmpty(orderCurrency) ? "CNY" : orderCurrency);
            orderObj.put("productId", mOrder.getProductId());
            orderObj.put("productName", mOrder.getProductName());
            orderObj.put("productCount", mOrder.getCount());
            // Server, role, account, token and device values come from the global SdkMgr, while
            // the notify URL, app channel, host and app ids come from this channel's own
            // properties.
            orderObj.put("serverId", SdkMgr.getInst().getPropStr("USERINFO_HOSTID"));
            orderObj.put("roleId", SdkMgr.getInst().getPropStr("USERINFO_UID"));
            orderObj.put("roleName", SdkMgr.getInst().getPropStr("USERINFO_NAME"));
            orderObj.put("notifyUrl", getPropStr("PAY_CB_URL"));
            // reserved repeats the order id.
            orderObj.put("reserved", mOrder.getOrderId());
            exObj = new JSONObject();
            exObj.put("channel_appid", SdkMgr.getInst().getPropStr("APP_KEY"));
            orderObj.put("extra", exObj);
            orderObj.put("uid", SdkMgr.getInst().getPropStr("UIN"));
            orderObj.put("token", SdkMgr.getInst().getPropStr("SESSION"));
            orderObj.put("appChannel", getPropStr("APP_CHANNEL"));
            orderObj.put("sdkVersion", VERSION);
            orderObj.put("deviceid", SdkMgr.getInst().getUdid());
            orderObj.put("host", getPropStr("DOMAIN"));
            orderObj.put("appId", getPropStr("APPID"));
            orderObj.put("appKey", getPropStr("APP_KEY"));
            payParamJson = orderObj.toString();
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "buildPayParamsJson Exception : " + e.getMessage());
            payParamJson = null;
        }
        return payParamJson;
    }

    @Override
    public void exit() {
        // Unregisters and clears the receiver, so a later checkOrder can register a fresh one.
        if (mPayCallbackBroadcastReceiver != null) {
            UniSdkUtils.d(TAG, "pay unregisterReceiver");
            myCtx.unregisterReceiver(mPayCallbackBroadcastReceiver);
            mPayCallbackBroadcastReceiver = null;
        }
        super.exit();
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public String getSDKVersion() {
        return VERSION;
    }

    @Override
    protected String getUniSDKVersion() {
        return VERSION;
    }


}
