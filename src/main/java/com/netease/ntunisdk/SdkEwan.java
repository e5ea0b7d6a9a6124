/*
 * Bridges the shared SdkBase interface to a channel SDK reached through the SuperPlatform
 * singleton. init reads APPID, APP_SECRET and PACKET_ID from props, starts the platform, and on
 * success records which optional channel features exist. Every later entry point first passes
 * checkInit, which needs only a context and a non-null mSuperPlatform. Login, pay, share and exit
 * results arrive in channel listeners and are turned into base callbacks (loginDone, logoutDone,
 * checkOrderDone, shareFinished, exitDone), most of them preceded by a JSON record sent to
 * saveClientLog. Login data is kept in props that getLoginUid and getLoginSession read back, and
 * exit nulls mSuperPlatform, which makes checkInit fail from then on.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.ewan.supersdk.open.CollectInfo;
import cn.ewan.supersdk.open.InitInfo;
import cn.ewan.supersdk.open.PayInfo;
import cn.ewan.supersdk.open.SuperCollectRoleData;
import cn.ewan.supersdk.open.SuperInitListener;
import cn.ewan.supersdk.open.SuperLogin;
import cn.ewan.supersdk.open.SuperLoginListener;
import cn.ewan.supersdk.open.SuperLogoutListener;
import cn.ewan.supersdk.open.SuperNearbyUserListener;
import cn.ewan.supersdk.open.SuperPayListener;
import cn.ewan.supersdk.open.SuperPlatform;
import cn.ewan.supersdk.open.SuperShareListener;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most methods cast myCtx to Activity, which throws ClassCastException for any other Context; of
 * all the methods, only exit checks the type before casting.
 */
public class SdkEwan extends SdkBase {

    private static final String TAG = "UniSDK SdkEwan";
    /**
     * Null until init gets past buildInitInfo, and set back to null by exit. It is assigned before
     * the channel reports the init result, and checkInit treats it as the initialised flag.
     */
    private SuperPlatform mSuperPlatform;
    /**
     * Capability flags filled only in the init success callback; they stay false before that, so
     * openManager, switchAccount and openNearby do nothing until then.
     */
    private boolean mHasPlatform;
    private boolean mHasSwitchAccount;
    private boolean mHasThirdNearbyUser;

    // login
    private SuperLoginListener mLoginListener = new SuperLoginListener() {

        // Order matters here: the old account's props are cleared and logoutDone(0) is reported
        // first, then handleLoginSuccess writes the new account's props and reports loginDone(0).
        @Override
        public void onSwitchAccountSuccess(SuperLogin login) {    //切换成功
            UniSdkUtils.d(TAG, "switch account success");
            resetCommonProp();
            logoutDone(0);
            handleLoginSuccess(login);
        }

        // No new account data comes with this event, so only the props are cleared and a logout
        // with code 3 is reported, without any login result.
        @Override
        public void onNoticeGameToSwitchAccount() {
            UniSdkUtils.d(TAG, "notice game to switch account");
            resetCommonProp();
            logoutDone(3);
        }

        @Override
        public void onLoginSuccess(SuperLogin login) {
            UniSdkUtils.d(TAG, "login success");
            handleLoginSuccess(login);
        }

        // The channel's message goes into the log record as raw_code, and the same code 10 is used
        // both in the record and in loginDone.
        @Override
        public void onLoginFail(String msg) {
            UniSdkUtils.e(TAG, "login fail");
            JSONObject extraJson = new JSONObject();
            try {
                extraJson.putOpt("func", "LoginCallback.onLoginFail");
                extraJson.putOpt("step", "loginDone");
                extraJson.putOpt("unisdk_code", 10);
                extraJson.putOpt("raw_code", msg);
            } catch (JSONException e) {
                UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
            }
            saveClientLog(null, extraJson.toString());

            resetCommonProp();
            loginDone(10);
        }

        // A cancelled login is reported with code 1, both in the log record and in loginDone.
        @Override
        public void onLoginCancel() {
            UniSdkUtils.d(TAG, "login cancel");
            JSONObject extraJson = new JSONObject();
            try {
                extraJson.putOpt("func", "LoginCallback.onLoginCancel");
                extraJson.putOpt("step", "loginDone");
                extraJson.putOpt("unisdk_code", 1);
            } catch (JSONException e) {
                UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
            }
            saveClientLog(null, extraJson.toString());

            resetCommonProp();
            loginDone(1);
        }
    };

    public SdkEwan(Context ctx) {
        super(ctx);
    }

    // init
    @Override
    public void init(final OnFinishInitListener initListener) {
        // Sharing is advertised at once, before init is known to succeed, unlike the other
        // features, which are set in onSuccess.
        setPropInt("FEATURE_HAS_SHARE", 1);

        UniSdkUtils.d(TAG, "init begin ... ");

        final InitInfo initInfo = buildInitInfo();
        // With missing config mSuperPlatform stays null, so checkInit rejects every later call as
        // well.
        if (initInfo == null) {
            initListener.finishInit(1);
            this.hasInit = false;
            return;
        }

        // The platform's onCreate is called here directly, because sdkOnCreate returns early while
        // mSuperPlatform is still null.
        mSuperPlatform = SuperPlatform.getInstance();
        mSuperPlatform.onCreate(myCtx);
        mSuperPlatform.init((Activity) myCtx, initInfo, new SuperInitListener() {

            @Override
            public void onSuccess() {
                UniSdkUtils.d(TAG, "init success");
                // 功能检测
                mHasPlatform = mSuperPlatform.isHasPlatform();
                mHasSwitchAccount = mSuperPlatform.isHasSwitchAccount();
                mHasThirdNearbyUser = mSuperPlatform.isHasThirdNearbyUser();
                UniSdkUtils.i(TAG, String.format("hasPlatform=%b,hasSwitchAccount=%b,hasThirdNearbyUser=%b",
                        mHasPlatform, mHasSwitchAccount, mHasThirdNearbyUser));
                // Maps the channel's capabilities onto base features; the exit view is always on
                // because openExitView hands off to the platform's logout whenever init has run.
                setFeature("FEATURE_HAS_MANAGER", mHasPlatform);
                setFeature("FEATURE_HAS_SWITCH_ACCOUNT", mHasSwitchAccount);
                setFeature("FEATURE_HAS_NEARBY", mHasThirdNearbyUser);
                setFeature("FEATURE_EXIT_VIEW", true);

                initListener.finishInit(0);
            }

            @Override
            public void onFail(String msg) {
                UniSdkUtils.e(TAG, "init fail,msg = " + msg);
                initListener.finishInit(1);
                hasInit = false;
            }
        });
    }

    /**
     * Returns null as soon as one of the three required props is empty, checking them in order.
     * For example, with APPID set and APP_SECRET empty it logs "APP_SECRET is empty" and returns
     * without reading PACKET_ID.
     */
    private InitInfo buildInitInfo() {
        InitInfo initInfo = new InitInfo();
        String appId = getPropStr("APPID");
        if (TextUtils.isEmpty(appId)) {
            UniSdkUtils.e(TAG, "APPID is empty");
            return null;
        }
        String appSecret = getPropStr("APP_SECRET");
        if (TextUtils.isEmpty(appSecret)) {
            UniSdkUtils.e(TAG, "APP_SECRET is empty");
            return null;
        }
        String packetid = getPropStr("PACKET_ID");
        if (TextUtils.isEmpty(packetid)) {
            UniSdkUtils.e(TAG, "PACKET_ID is empty");
            return null;
        }

        initInfo.setAppId(appId);
        initInfo.setSignKey(appSecret);
        initInfo.setPacketid(packetid);

        // Only the exact value 1 counts as debug. A missing prop defaults to 0, and a value of 2
        // also means non-debug, so in both cases setDebugMode receives 1.
        boolean debug = getPropInt("DEBUG_MODE", 0) == 1;
        // the channel SDK takes 0 for debug mode and 1 otherwise
        initInfo.setDebugMode(debug ? 0 : 1);

        UniSdkUtils.d(TAG, "appId = " + initInfo.getAppId());
        // The secret is masked in the log; only the app id and packet id are printed.
        UniSdkUtils.d(TAG, "SignKey = ******");
        UniSdkUtils.d(TAG, "Packetid = " + initInfo.getPacketid());
        UniSdkUtils.d(TAG, "debug = " + debug);

        return initInfo;
    }

    // login
    @Override
    public void login() {
        UniSdkUtils.d(TAG, "login begin ... ");
        // Returns without any callback when not initialised, so the game gets no loginDone in that
        // case.
        if (!checkInit()) return;

        mSuperPlatform.login((Activity)myCtx, mLoginListener);
    }

    // checkOrder
    @Override
    public void checkOrder(final OrderInfo order) {
        UniSdkUtils.d(TAG, "checkOrder begin ... ");
        if (!checkInit()) return;

        // The result comes back in one of the three listener methods below, and each of them ends
        // in checkOrderDone.
        PayInfo payInfo = buildPayInfo(order);
        mSuperPlatform.pay((Activity)myCtx, payInfo, new SuperPayListener() {

            @Override
            public void onComplete() {
                UniSdkUtils.d(TAG, "pay success");
                // The status is written into the order before logging so that unisdk_code reads
                // back the same value: 2 on complete, 3 on failure, 11 on cancel.
                order.setOrderStatus(2);
                JSONObject extraJson = new JSONObject();
                try {
                    extraJson.putOpt("func", "payCallback.onComplete");
                    extraJson.putOpt("step", "checkOrderDone");
                    extraJson.putOpt("unisdk_code", order.getOrderStatus());
				} catch (JSONException e) {
					UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
				}
                saveClientLog(null, extraJson.toString());
                checkOrderDone(order);
            }

            @Override
            public void onFail(String msg) {
                UniSdkUtils.e(TAG, "pay fail,msg = " + msg);
                order.setOrderStatus(3);
                JSONObject extraJson = new JSONObject();
                try {
                    extraJson.putOpt("func", "payCallback.onFail");
                    extraJson.putOpt("step", "checkOrderDone");
                    extraJson.putOpt("unisdk_code", order.getOrderStatus());
                    extraJson.putOpt("raw_msg", msg);
                } catch (JSONException e) {
                    UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
                }
                saveClientLog(null, extraJson.toString());
                // The channel's failure message becomes the order's error reason; a cancel below
                // uses the fixed text "cancel" instead.
                order.setOrderErrReason(msg);
                checkOrderDone(order);
            }

            @Override
            public void onCancel() {
                UniSdkUtils.d(TAG, "pay cancel");
                order.setOrderStatus(11);
                JSONObject extraJson = new JSONObject();
                try {
                    extraJson.putOpt("func", "payCallback.onCancel");
                    extraJson.putOpt("step", "checkOrderDone");
                    extraJson.putOpt("unisdk_code", order.getOrderStatus());
                } catch (JSONException e) {
                    UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
                }
                saveClientLog(null, extraJson.toString());
                order.setOrderErrReason("cancel");
                checkOrderDone(order);
            }
        });
    }
    
    /**
     * Builds the channel pay request from the order. The server id comes from the USERINFO_HOSTID
     * prop as a string (share reads the same prop as an int), and the order id is passed as the
     * custom info.
     */
    private PayInfo buildPayInfo(OrderInfo order) {
        int count = order.getCount();
        // The total charged is the unit price times the count, for example 6.0 × 3 = 18.0. It is
        // float arithmetic, so a value such as 0.1f × 3 need not be exactly 0.3.
        float price = order.getProductCurrentPrice() * count;
        String serverid = getPropStr("USERINFO_HOSTID");
        String productName = order.getProductName();
        String orderid = order.getOrderId();

        UniSdkUtils.d(TAG, "payinfo ==========================");
        UniSdkUtils.d(TAG, "price = " + price);
        UniSdkUtils.d(TAG, "serverid = " + serverid);
        UniSdkUtils.d(TAG, "productName = " + productName);
        UniSdkUtils.d(TAG, "count = " + count);
        UniSdkUtils.d(TAG, "orderid = " + orderid);

        PayInfo payInfo = new PayInfo();
        payInfo.setPrice(price);
        payInfo.setServerId(serverid);
        payInfo.setProductName(productName);
        payInfo.setProductNumber(count);
        payInfo.setCutsomInfo(orderid);
        return payInfo;
    }

    // openExitView
    @Override
    public boolean openExitView() {
        UniSdkUtils.d(TAG, "openExitView begin ... ");
        if (!checkInit()) return false;

        mSuperPlatform.logout((Activity)myCtx, new SuperLogoutListener() {

            @Override
            public void onGamePopExitDialog() {
                UniSdkUtils.d(TAG, "logout callback GamePopExitDialog");
                openExitViewFailed();
            }

            @Override
            public void onGameExit() {
                UniSdkUtils.d(TAG, "logout callback GameExit");
                exitDone();
            }
        });
        return true;
    }

    // exit
    @Override
    public void exit() {
        UniSdkUtils.d(TAG, "exit begin ..");
        // Requires both init and an Activity context, since the teardown runs through
        // runOnUiThread.
        if (!checkInit() || !(this.myCtx instanceof Activity)) return;

        UniSdkUtils.d(TAG, "do exit");
        final Activity act = (Activity) this.myCtx;
        // The teardown runs on the UI thread in this order: platform exit, onDestroy, prop reset,
        // nulling mSuperPlatform, then the base exit. After mSuperPlatform is nulled, every
        // checkInit call fails.
        act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mSuperPlatform.exit(act);
				if (SdkEwan.this.myCtx != null) {
					mSuperPlatform.onDestroy(SdkEwan.this.myCtx);
				}
				resetCommonProp();
				mSuperPlatform = null;
				SdkEwan.super.exit();
			}
		});
    }

    // logout
    @Override
    public void logout() {
    }

    /**
     * UIN is written by handleLoginSuccess; an empty string is returned when not logged in.
     */
    @Override
    public String getLoginUid() {
        if (this.hasLogin()) {
            return this.getPropStr("UIN");
        }
        return "";
    }

    /**
     * SESSION holds the channel token; "not_login" is returned when not logged in.
     */
    @Override
    public String getLoginSession() {
        if (this.hasLogin()) {
            return this.getPropStr("SESSION");
        }
        return "not_login";
    }

    // openManager
    @Override
    public void openManager() {
        UniSdkUtils.d(TAG, "openManager begin ... ");
        if (!checkInit()) return;

        // Does nothing when the channel reported no platform centre at init.
        if (mHasPlatform) {
            UniSdkUtils.d(TAG, "do openManager");
            mSuperPlatform.enterPlatform((Activity)this.myCtx);
        }
    }

    // switchAccount
    @Override
    public void switchAccount() {
        UniSdkUtils.d(TAG, "switchAccount begin ... ");
        if (!checkInit()) return;

        if (mHasSwitchAccount) {
            UniSdkUtils.d(TAG, "do switchAccount");
            mSuperPlatform.switchAccount((Activity)myCtx);
        }
    }

    // upLoadUserInfo
    @Override
    public void upLoadUserInfo() {
        UniSdkUtils.d(TAG, "upLoadUserInfo begin ... ");
        if (!checkInit()) return;

        // A type of 0 means no recognised stage, so nothing is uploaded.
        int role = getCollectRoleDataType();
        UniSdkUtils.d(TAG, "CollectRoleDataType : " + role);
        if (role == 0) return;

        String serverID = getUserInfo("USERINFO_HOSTID");
        String serverName = getUserInfo("USERINFO_HOSTNAME");
        String roleUid = getUserInfo("USERINFO_UID");
        String roleName = getUserInfo("USERINFO_NAME");
        // The grade is read as an int prop with default 0, while the other fields come through
        // getUserInfo.
        int roleLevel = getPropInt("USERINFO_GRADE", 0);

        UniSdkUtils.d(TAG, "serverID:" + serverID);
        UniSdkUtils.d(TAG, "serverName:" + serverName);
        UniSdkUtils.d(TAG, "roleUid:" + roleUid);
        UniSdkUtils.d(TAG, "roleName:" + roleName);
        UniSdkUtils.d(TAG, "roleLevel:" + roleLevel);

        CollectInfo info = new CollectInfo(role, serverID, serverName,
                roleUid, roleName, roleLevel, "");
        mSuperPlatform.collectData((Activity)myCtx, info);
    }

    /**
     * Chooses the collect type from either the USERINFO_STAGE string (case-insensitive) or the
     * numeric USERINFO_DATATYPE, and the first branch that matches wins. For example, stage
     * LEVEL_UP with type 2 yields createRole, because the type 2 test comes first. Leaving the
     * server has no numeric alias, and anything unmatched returns 0.
     */
    private int getCollectRoleDataType() {
        String stage = getPropStr("USERINFO_STAGE");
        int type = getPropInt("USERINFO_DATATYPE", 0);
        UniSdkUtils.d(TAG, "stage = " + stage);
        UniSdkUtils.d(TAG, "type = " + type);

        if ("USERINFO_STAGE_CREATE_ROLE".equalsIgnoreCase(stage) || type == 2) {
            // new role
            return SuperCollectRoleData.getCollectRoleDataType(SuperCollectRoleData.createRole);
        } else if ("USERINFO_STAGE_ENTER_SERVER".equalsIgnoreCase(stage) || type == 1) {
            // active
            return SuperCollectRoleData.getCollectRoleDataType(SuperCollectRoleData.loginRole);
        } else if ("USERINFO_STAGE_LEVEL_UP".equalsIgnoreCase(stage) || type == 3) {
            // lv up
            return SuperCollectRoleData.getCollectRoleDataType(SuperCollectRoleData.lvUpRole);
        } else if ("USERINFO_STAGE_LEAVE_SERVER".equalsIgnoreCase(stage)) {
            // 退出游戏房间
            return SuperCollectRoleData.getCollectRoleDataType(SuperCollectRoleData.exitRole);
        }
        return 0;
    }

    // share
    @Override
    public void share(ShareInfo info) {
        UniSdkUtils.d(TAG, "share begin ... ");
        if (!checkInit()) return;

        // Read as an int with default 0, whereas buildPayInfo reads the same prop as a string. The
        // share description is sent as the custom info.
        int serverID = getPropInt("USERINFO_HOSTID", 0);
        UniSdkUtils.d(TAG, "share serverID = " + serverID);
        String customInfo = info.getDesc();
        UniSdkUtils.d(TAG, "share customInfo = " + customInfo);

        mSuperPlatform.enterShareBoardView(myCtx, serverID, customInfo, new SuperShareListener() {

            @Override
            public void onSuccess() {
                UniSdkUtils.d(TAG, "share success");
                // Failure and cancel both report false, so the game cannot tell them apart from
                // this callback.
                shareFinished(true);
            }

            @Override
            public void onFail(String msg) {
                UniSdkUtils.e(TAG, "share fail,msg = " + msg);
                shareFinished(false);
            }

            @Override
            public void onCancel() {
                UniSdkUtils.d(TAG, "share cancel");
                shareFinished(false);
            }
        });
    }

    // openNearby
    @Override
    public void openNearby() {
        UniSdkUtils.d(TAG, "openNearby begin ... ");
        if (!checkInit()) return;

        // The listener only logs the view closing; nothing is reported back to the game.
        if (mHasThirdNearbyUser) {
            mSuperPlatform.entryThirdNearbyUser(myCtx, new SuperNearbyUserListener() {

                @Override
                public void onCloseView() {
                    UniSdkUtils.d(TAG, "nearby close view");
                }
            });
        }
    }

    // sdkOnCreate
    @Override
    public void sdkOnCreate(Bundle savedInstanceState) {
        // All the lifecycle forwards below skip before init, so events that happen before then
        // never reach the platform.
        if (!checkInit()) return;

        UniSdkUtils.d(TAG, "sdkOnCreate");
        mSuperPlatform.onCreate(myCtx);
    }

    // sdkOnResume
    @Override
    public void sdkOnResume() {
        if (!checkInit()) return;

        UniSdkUtils.d(TAG, "sdkOnResume");
        mSuperPlatform.onResume(myCtx);
    }

    // sdkOnPause
    @Override
    public void sdkOnPause() {
        if (!checkInit()) return;

        UniSdkUtils.d(TAG, "sdkOnPause");
        mSuperPlatform.onPause(myCtx);
    }

    // sdkOnStart
    @Override
    public void sdkOnStart() {
        if (!checkInit()) return;

        UniSdkUtils.d(TAG, "sdkOnStart");
        mSuperPlatform.onStart(myCtx);
    }

    // sdkOnRestart
    @Override
    public void sdkOnRestart() {
        if (!checkInit()) return;

        UniSdkUtils.d(TAG, "sdkOnRestart");
        mSuperPlatform.onRestart(myCtx);
    }

    // sdkOnStop
    @Override
    public void sdkOnStop() {
        if (!checkInit()) return;

        UniSdkUtils.d(TAG, "sdkOnStop");
        mSuperPlatform.onStop(myCtx);
    }

    // sdkOnNewIntent
    @Override
    public void sdkOnNewIntent(Intent intent) {
        if (!checkInit()) return;

        UniSdkUtils.d(TAG, "sdkOnNewIntent");
        mSuperPlatform.onNewIntent(myCtx, intent);
    }

    // sdkOnActivityResult
    @Override
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        if (!checkInit()) return;

        UniSdkUtils.d(TAG, "sdkOnActivityResult");
        mSuperPlatform.onActivityResult(requestCode, resultCode, data);
    }

    // sdkOnWindowFocusChanged
    @Override
    public void sdkOnWindowFocusChanged(boolean hasFocus) {
        if (!checkInit()) return;

        UniSdkUtils.d(TAG, "sdkOnWindowFocusChanged");
        mSuperPlatform.onWindowFocusChanged(hasFocus);
    }

    /**
     * Checks only the context and the platform reference, not hasInit.
     */
    private boolean checkInit() {
        if (this.myCtx != null && mSuperPlatform != null) {
            return true;
        }
        return false;
    }

    /**
     * Stores the channel login in props: openid as UIN, token as SESSION, username as USR_NAME,
     * and sign as app_data and as extra auth data. Real-name status is 3 when authenticated and 0
     * otherwise, for example authenticated gives FEATURE_REAL_NAME 1 and REAL_NAME_VERIFIED 3.
     * That status is also pushed through extendFuncCall before loginDone(0) is reported.
     */
    private void handleLoginSuccess(SuperLogin login) {
        String uid = login.getOpenid();
        String token = login.getToken();
        String userName = login.getUsername();
        String sign = login.getSign();
        String birthday = login.getBirthday();
        boolean isAuthenticated = login.isAuthenticated();
        UniSdkUtils.d(TAG, "uid=" + uid);
        // The token is masked in the log, while the sign and birthday are printed.
        UniSdkUtils.d(TAG, "token=******");
        UniSdkUtils.d(TAG, "username=" + userName);
        UniSdkUtils.d(TAG, "sign=" + sign);
        UniSdkUtils.d(TAG, "birthday=" + birthday);
        UniSdkUtils.d(TAG, "isAuthenticated=" + isAuthenticated);

        this.setPropStr("UIN", uid);
        this.setPropStr("SESSION", token);
        this.setPropStr("USR_NAME", userName);
        this.setPropStr("app_data", sign);
        this.setPropInt("FEATURE_REAL_NAME", login.isAuthenticated() ? 1 : 0);
        this.setPropInt("REAL_NAME_VERIFIED", login.isAuthenticated() ? 3 : 0);

        JSONObject obj = new JSONObject();
        try {
            obj.put("methodId", "getRealnameStatus");
            obj.put("status", login.isAuthenticated() ? 3 : 0);
            this.extendFuncCall(obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setJFSauth("extra_data", sign, true);
        JSONObject realnameJson = new JSONObject();
        try {
            realnameJson.put("isAuthenticated", isAuthenticated);
            // With org.json, putting a null birthday removes the key, so the JSON then holds only
            // isAuthenticated.
            realnameJson.put("birthday", birthday);
        } catch (Exception ignored) {}

        setJFSauth("realname", realnameJson.toString(), false);
        this.setPropStr("REALNAME", realnameJson.toString());
        // The login state is set before the log record and loginDone, so the game sees it when it
        // handles the callback.
        this.setLoginStat(1);

        JSONObject extraJson = new JSONObject();
        try {
            extraJson.putOpt("func", "LoginCallback.onLoginSuccess");
            extraJson.putOpt("step", "loginDone");
            extraJson.putOpt("unisdk_code", 0);
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
        }
        saveClientLog(null, extraJson.toString());

        loginDone(0);
    }

    @Override
    public void sdkOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (!checkInit()) return;

        UniSdkUtils.d(TAG, "sdkOnRequestPermissionsResult");
        // The result is forwarded only after init, with myCtx cast to Activity.
        mSuperPlatform.onRequestPermissionsResult((Activity) myCtx, requestCode, permissions, grantResults);
    }

    @Override
    public String getChannel() {
        // A fixed channel name; unlike most methods here it does not depend on init.
        return "iaround";
    }

    @Override
    public String getSDKVersion() {
        return "4.3.0";
    }

    @Override
    protected String getUniSDKVersion() {
        return "4.3.0";
    }
}
