// Stand-in for the game's SDK framework (com.netease.ntunisdk.base), which is not served: a small
// working replacement with only the members this project calls.
package com.netease.ntunisdk.base;

public interface OnFinishInitListener {
    void finishInit(int code);
}
