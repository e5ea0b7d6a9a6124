// Stand-in for the Orbit downloader's listener (com.netease.download), which is not served.
package com.netease.download.listener;

import org.json.JSONObject;

public interface DownloadListener {
    void onProgress(JSONObject result);

    void onFinish(JSONObject result);
}
