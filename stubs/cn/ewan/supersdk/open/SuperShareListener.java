// Stand-in for the Ewan channel SDK (cn.ewan.supersdk.open), a sign-in and billing service that is
// not rebuilt here; only the members the project calls.
package cn.ewan.supersdk.open;

public interface SuperShareListener {
    void onSuccess();
    void onFail(String msg);
    void onCancel();
}
