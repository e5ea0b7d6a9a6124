// Stand-in for the Ewan channel SDK (cn.ewan.supersdk.open), a sign-in and billing service that is
// not rebuilt here; only the members the project calls.
package cn.ewan.supersdk.open;

import java.util.Arrays;

public class SuperCollectRoleData {
    public static final String createRole = "createRole";
    public static final String loginRole = "loginRole";
    public static final String lvUpRole = "lvUpRole";
    public static final String exitRole = "exitRole";

    /** 1 create, 2 login, 3 level up, 4 exit. */
    public static int getCollectRoleDataType(String role) {
        return Arrays.asList(createRole, loginRole, lvUpRole, exitRole).indexOf(role) + 1;
    }
}
