// Stand-in for the Orbit downloader (com.netease.download), which is not served: a small working
// replacement. A command {"url": ..., "file": ...} downloads the URL into the file (a relative one
// under the app's files folder) on a thread of its own, and reports onProgress with
// {"url", "size", "total"} and onFinish with {"url", "path"} or {"url", "error"}.
package com.netease.download;

import android.content.Context;

import com.netease.download.listener.DownloadListener;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class Downloader {
    private Context mContext;
    private DownloadListener mListener;

    public void setContext(Context context) {
        mContext = context;
    }

    public void setDownloadCallback(DownloadListener listener) {
        mListener = listener;
    }

    public void extendFunc(final String command) {
        new Thread(() -> {
            JSONObject result = new JSONObject();
            try {
                JSONObject cmd = new JSONObject(command);
                String url = cmd.getString("url");
                result.put("url", url);
                File file = new File(cmd.getString("file"));
                if (!file.isAbsolute()) file = new File(mContext.getFilesDir(), file.getPath());
                download(url, file);
                result.put("path", file.getPath());
            } catch (Exception e) {
                putQuietly(result, "error", String.valueOf(e));
            }
            mListener.onFinish(result);
        }).start();
    }

    private void download(String url, File file) throws Exception {
        URLConnection conn = new URL(url).openConnection();
        long total = conn.getContentLengthLong();
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            long size = 0;
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                size += n;
                mListener.onProgress(new JSONObject().put("url", url).put("size", size).put("total", total));
            }
        }
    }

    private static void putQuietly(JSONObject json, String key, String value) {
        try {
            json.put(key, value);
        } catch (Exception ignored) {
        }
    }
}
