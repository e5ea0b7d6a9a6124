// Stand-in for the Ewan channel SDK (cn.ewan.supersdk.open), a sign-in and billing service that is
// not rebuilt here; only the members the project calls. It signs nobody in and takes no payment by
// itself: login and switchAccount wait, pay answers unpaid. The listeners it was given are kept in
// public fields, where only a test's own call can make a login or a payment succeed. Each call is
// logged under the tag "SuperPlatform" with what it was given.
package cn.ewan.supersdk.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SuperPlatform {
    private static final String TAG = "SuperPlatform";
    private static SuperPlatform sInstance;

    /** The features the channel offers, as init finds them. */
    public boolean hasPlatform = true;
    public boolean hasSwitchAccount = true;
    public boolean hasThirdNearbyUser = true;
    public SuperLoginListener loginListener;
    public SuperPayListener payListener;
    public SuperLogoutListener logoutListener;

    public static synchronized SuperPlatform getInstance() {
        if (sInstance == null) sInstance = new SuperPlatform();
        return sInstance;
    }

    private static void log(String msg) {
        Log.d(TAG, msg);
    }

    public void init(Activity activity, InitInfo info, SuperInitListener listener) {
        log("init " + info);
        listener.onSuccess();
    }

    public boolean isHasPlatform() { return hasPlatform; }
    public boolean isHasSwitchAccount() { return hasSwitchAccount; }
    public boolean isHasThirdNearbyUser() { return hasThirdNearbyUser; }

    public void login(Activity activity, SuperLoginListener listener) {
        log("login: waits for the player");
        loginListener = listener;
    }

    public void switchAccount(Activity activity) {
        log("switchAccount: waits for the player");
    }

    public void pay(Activity activity, PayInfo info, SuperPayListener listener) {
        log("pay " + info);
        payListener = listener;
        listener.onFail("not paid");
    }

    /** The channel has no exit dialog of its own: the game shows its own. */
    public void logout(Activity activity, SuperLogoutListener listener) {
        log("logout");
        logoutListener = listener;
        listener.onGamePopExitDialog();
    }

    public void collectData(Activity activity, CollectInfo info) {
        log("collectData " + info);
    }

    public void enterShareBoardView(Context context, int serverId, String customInfo, SuperShareListener listener) {
        log("share server=" + serverId + " customInfo=" + customInfo);
        if (customInfo == null || customInfo.isEmpty()) listener.onFail("nothing to share");
        else listener.onSuccess();
    }

    public void entryThirdNearbyUser(Context context, SuperNearbyUserListener listener) {
        log("nearby");
        listener.onCloseView();
    }

    public void enterPlatform(Activity activity) { log("enterPlatform"); }
    public void exit(Activity activity) { log("exit"); }
    public void onCreate(Context context) { log("onCreate"); }
    public void onDestroy(Context context) { log("onDestroy"); }
    public void onResume(Context context) { log("onResume"); }
    public void onPause(Context context) { log("onPause"); }
    public void onStart(Context context) { log("onStart"); }
    public void onRestart(Context context) { log("onRestart"); }
    public void onStop(Context context) { log("onStop"); }
    public void onNewIntent(Context context, Intent intent) { log("onNewIntent " + intent); }
    public void onActivityResult(int requestCode, int resultCode, Intent data) { log("onActivityResult " + requestCode); }
    public void onWindowFocusChanged(boolean hasFocus) { log("onWindowFocusChanged " + hasFocus); }
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        log("onRequestPermissionsResult " + requestCode);
    }
}
