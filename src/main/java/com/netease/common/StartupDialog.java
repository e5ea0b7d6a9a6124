/*
 * Shows a full-screen splash image over an activity and later dismisses it on the UI thread, then
 * calls the listener given to popStartup. The static fields link the two calls, so ntCloseFlash
 * does nothing until popStartup has stored an activity.
 */
package com.netease.common;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ImageView;

/**
 * The startup splash shown over the game until UnityAndroidGame closes it.
 */
public class StartupDialog {
    public interface StartupFinishListener {
        void finishListener();
    }

    private static Activity sActivity;
    private static Dialog sDialog;
    private static StartupFinishListener sListener;

    public static void popStartup(Activity activity, StartupFinishListener listener) {
        ImageView picture = new ImageView(activity);
        picture.setImageResource(R.drawable.startup_splash);
        picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        dialog.setContentView(picture);
        // Not cancelable, so the back key cannot close it; only ntCloseFlash does.
        dialog.setCancelable(false);
        dialog.show();
        sActivity = activity;
        sDialog = dialog;
        sListener = listener;
    }

    /**
     * May be called from any thread. The splash is dismissed on the UI thread, and the listener
     * is called once, after the first call that finds the splash open.
     */
    public static void ntCloseFlash() {
        if (sActivity == null) return;
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sDialog == null) return;
                sDialog.dismiss();
                // Cleared before the listener runs, so a listener that calls ntCloseFlash again
                // finds nothing to close.
                sDialog = null;
                sListener.finishListener();
            }
        });
    }
}
