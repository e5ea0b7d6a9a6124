// Stand-in for the Ewan channel SDK (cn.ewan.supersdk.open), a sign-in and billing service that is
// not rebuilt here; only the members the project calls.
package cn.ewan.supersdk.open;

public interface SuperLoginListener {
    void onLoginSuccess(SuperLogin login);
    void onLoginFail(String msg);
    void onLoginCancel();
    void onSwitchAccountSuccess(SuperLogin login);
    void onNoticeGameToSwitchAccount();
}
