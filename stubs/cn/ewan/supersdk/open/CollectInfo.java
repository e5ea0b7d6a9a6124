// Stand-in for the Ewan channel SDK (cn.ewan.supersdk.open), a sign-in and billing service that is
// not rebuilt here; only the members the project calls.
package cn.ewan.supersdk.open;

public class CollectInfo {
    private final String text;

    public CollectInfo(int dataType, String serverId, String serverName, String roleId, String roleName,
                       int roleLevel, String extra) {
        text = "dataType=" + dataType + " server=" + serverId + "/" + serverName + " role=" + roleId + "/"
                + roleName + " level=" + roleLevel + " extra=" + extra;
    }

    @Override
    public String toString() {
        return text;
    }
}
