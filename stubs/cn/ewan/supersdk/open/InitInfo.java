// Stand-in for the Ewan channel SDK (cn.ewan.supersdk.open), a sign-in and billing service that is
// not rebuilt here; only the members the project calls.
package cn.ewan.supersdk.open;

public class InitInfo {
    private String appId;
    private String signKey;
    private String packetid;
    private int debugMode;

    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public void setSignKey(String signKey) { this.signKey = signKey; }
    public String getPacketid() { return packetid; }
    public void setPacketid(String packetid) { this.packetid = packetid; }
    public void setDebugMode(int debugMode) { this.debugMode = debugMode; }

    @Override
    public String toString() {
        return "appId=" + appId + " packetid=" + packetid + " debugMode=" + debugMode + " signed=" + (signKey != null);
    }
}
