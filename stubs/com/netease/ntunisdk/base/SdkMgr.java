// Stand-in for the game's SDK framework (com.netease.ntunisdk.base), which is not served: a small
// working replacement with only the members this project calls. SdkMgr loads the channel adapter
// that the app's setting (assets/ntunisdk_config) names, as the framework does for a plug-in.
package com.netease.ntunisdk.base;

import android.content.Context;

import com.netease.download.Downloader;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Iterator;
import java.util.Scanner;

public class SdkMgr {
    public static final String CONFIG_ASSET = "ntunisdk_config";
    private static SdkBase sInst;
    private static final Downloader sDownloader = new Downloader();

    /** The channel, loaded on first use, and again when the game's activity is a new one. */
    public static synchronized SdkBase getInst() {
        if (sInst == null || sInst.myCtx != UnityPlayer.currentActivity) {
            load(UnityPlayer.currentActivity, null);
        }
        return sInst;
    }

    /**
     * Creates com.netease.ntunisdk.Sdk + name (null: the setting's CHANNEL) on ctx, gives it every
     * key of the setting as a prop and then the setting itself, and makes it the channel.
     */
    public static synchronized SdkBase load(Context ctx, String name) {
        try (InputStream in = ctx.getAssets().open(CONFIG_ASSET); Scanner text = new Scanner(in, "UTF-8")) {
            JSONObject config = new JSONObject(text.useDelimiter("\\A").next());
            if (name == null) name = config.getString("CHANNEL");
            SdkBase sdk = (SdkBase) Class.forName("com.netease.ntunisdk.Sdk" + name)
                    .getConstructor(Context.class).newInstance(ctx);
            for (Iterator<String> keys = config.keys(); keys.hasNext(); ) {
                String key = keys.next();
                sdk.setPropStr(key, config.getString(key));
            }
            sdk.doSepcialConfigVal(config);
            UniSdkUtils.isDebug = sdk.getPropInt("DEBUG_MODE", 0) == 1;
            sInst = sdk;
            return sdk;
        } catch (Exception e) {
            throw new IllegalStateException("cannot load channel " + name, e);
        }
    }

    public static Downloader getDLInst() {
        return sDownloader;
    }
}
