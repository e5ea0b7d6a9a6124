// Stand-in for Unity's player (com.unity3d.player), which is not rebuilt here: it keeps the
// game's activity and logs each message sent to the game, so that a run shows what reached it.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    /**
     * Only logs; Unity itself calls the named method on the named GameObject with the message.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + " " + message);
    }
}
