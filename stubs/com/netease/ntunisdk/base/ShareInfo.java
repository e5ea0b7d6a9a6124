// Stand-in for the game's SDK framework (com.netease.ntunisdk.base), which is not served: a small
// working replacement with only the members this project calls.
package com.netease.ntunisdk.base;

public class ShareInfo {
    private final String desc;

    public ShareInfo(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
