/*
 * Hosts the Unity game on Android and bridges Unity script calls to the platform and to the SDK
 * managers. Unity calls the static methods, and most of them act through the activity reference
 * saved in onCreate, so those may not run before the first onCreate. Most lifecycle callbacks run
 * the superclass method and then forward the same event to SdkU3d, logging and dropping any
 * failure so one SDK error cannot stop the activity. Most results go back to Unity as JSON
 * messages with code 200, a callbackType naming the event, and a data field holding a nested JSON
 * object serialized to a string. The startup splash closes only after both a three-second timer
 * and a Unity call to SetArriveLoaderScene have happened, in either order.
 */
package com.netease.common;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;

import com.netease.download.listener.DownloadListener;
import com.netease.environment.EnvManager;
import com.netease.ntunisdk.base.OnExtendFuncListener;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.SdkU3d;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityAndroidGame extends CUnityPlayerActivity {
    static final String TAG = "UnityAndroidGame";
    /**
     * Set in onCreate and read by the static methods; it stays null until the first onCreate, so
     * methods that use it fail on a null reference if called earlier.
     */
    static UnityAndroidGame activity;
    /**
     * The no-argument Handler binds to the looper of whichever thread first loads this class, so
     * envRunnable runs on that thread.
     */
    private static Handler envHandler = new Handler();
    private static String envGameId;
    private static String envKey;
    private static String envHost;
    /**
     * Reads the three env fields when it runs, not when it is posted: if initEnvSDK is called
     * twice before it runs, both runs use the later call's values.
     */
    private static Runnable envRunnable = new Runnable() {
        @Override
        public void run() {
            EnvManager.initSDK(activity, envGameId, envKey, envHost);
        }
    };

    /**
     * Stores the arguments in the shared static fields and posts envRunnable, so
     * EnvManager.initSDK runs later on the handler's thread and this method returns at once.
     */
    public static void initEnvSDK(String gameId, String gameKey, String host) {
        envGameId = gameId;
        envKey = gameKey;
        envHost = host;
        envHandler.post(envRunnable);
    }

    /**
     * Forwards the name to EnvManager and returns its result unchanged; envReviewWords below does
     * the same with its three arguments.
     */
    public static String envReviewNickName(String name) {
        return EnvManager.reviewNickname(name);
    }

    public static String envReviewWords(String words, String name, String roleId) {
        return EnvManager.reviewWords(words, name, roleId);
    }

    public static boolean isMumu() {
        return UniSdkUtils.isMuMu();
    }

    public static boolean isEmulator() {
        return UniSdkUtils.isEmulator(activity);
    }

    public static boolean isDeviceRooted() {
        return UniSdkUtils.isDeviceRooted();
    }

    /**
     * Schedules a relaunch of the package's launch intent ms milliseconds from now, then finishes
     * and kills the current process so that the alarm starts the game in a fresh process. Delays
     * under 200 are raised to 200, so 50 becomes 200 while 1500 stays 1500.
     */
    public void doRestart(int ms) {
        if (ms < 200) ms = 200; // 间隔（毫秒）
        // FLAG_CANCEL_CURRENT cancels any earlier matching pending intent with request code 0
        // before this one is created.
        PendingIntent restartIntent = PendingIntent.getActivity(
                this,
                0,
                getPackageManager().getLaunchIntentForPackage(getPackageName()),
                PendingIntent.FLAG_CANCEL_CURRENT);
        ((AlarmManager)getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC, System.currentTimeMillis() + ms, restartIntent);
        // The alarm has to be set before this point, because nothing after killProcess runs.
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Vibrates once for durationMs milliseconds through the activity's vibrator service.
     */
    public static void AndroidVibrate(long durationMs) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(durationMs);
    }

    public static void AndroidVibrate(long[] pattern, boolean isRepeat) {
        Vibrator vibrator = (Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(pattern, isRepeat ? 1 : -1);    //-1不重复，非-1为从pattern的指定下标开始重复
    }

    public static String GetAuthType() {
        return SdkMgr.getInst().getAuthTypeName();
    }

    /**
     * Gives the download manager the activity as its context and mDownloadListener as its
     * callback, so its progress and finish events reach Unity; call this before OrbitCommand.
     */
    public static void InitOrbit() {
        SdkMgr.getDLInst().setContext(activity);
        SdkMgr.getDLInst().setDownloadCallback(mDownloadListener);
    }

    public static void OrbitCommand(String extendText) {
        SdkMgr.getDLInst().extendFunc(extendText);
    }

    /**
     * Wraps each download event into a Unity message whose data is the SDK's result object
     * serialized to a string; progress and finish differ only in callbackType.
     */
    private static DownloadListener mDownloadListener = new DownloadListener() {
        @Override
        public void onProgress(JSONObject result) {
            try {
                JSONObject data = new JSONObject();
                data.put("callbackType", "OnOrbitDownloadProgress");
                data.put("code", 200);
                data.put("data", result.toString());
                SdkU3d.unity3dSendMessage(data.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish(JSONObject result) {
            try {
                JSONObject data = new JSONObject();
                data.put("code", 200);
                data.put("data", result.toString());
                data.put("callbackType", "OnOrbitDownloadFinish");
                SdkU3d.unity3dSendMessage(data.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Saved before anything else so the callbacks and static methods below can reach this
        // instance.
        activity = this;
        // When the startup dialog finishes, Unity gets an OnExtendFuncCall message whose data
        // names the method OnAndroidSplashEnd.
        StartupDialog.popStartup(this, new StartupDialog.StartupFinishListener(){
            @Override
            public void finishListener() {
                try {
                    JSONObject msg = new JSONObject();
                    JSONObject data = new JSONObject();
                    data.put("methodId", "OnAndroidSplashEnd");
                    msg.put("code", 200);
                    msg.put("data", data.toString());
                    msg.put("callbackType", "OnExtendFuncCall");
                    SdkU3d.unity3dSendMessage(msg.toString());

                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
            }
        });
        // The field exists only from Android 9. SHORT_EDGES lets content extend into the short-edge
        // cutout. Any failure keeps the default mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //android 9版本高刘海屏和水滴屏兼容
            try {
                // Changes the window's attribute object and applies it back with setAttributes,
                // which is what makes the new cutout mode take effect.
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                Field declaredField = lp.getClass().getField("layoutInDisplayCutoutMode");
                declaredField.setInt(lp, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
                activity.getWindow().setAttributes(lp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Marks the three-second minimum splash time as over on the Timer's own thread, then
        // closes the splash if Unity has already reached the loader scene.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                isSplashTimeUp = true;
                CheckHideSplash();
            }
        };
        Timer timer = new Timer();
        timer.schedule(task, 3000);

        try {
            SdkU3d.getInst().handleOnCreate(bundle);
            // When the JSON names gmInterfaceOpen or InterfaceOpen, the SDK is first sent an
            // ntDestroy request. Text that is not valid JSON or lacks methodId skips that step,
            // and every call is still passed on to Unity unchanged.
            SdkU3d.getInst().setExtendFuncListener(new OnExtendFuncListener() {
                @Override
                public void onExtendFuncCall(String extendText) {
                    try {
                        JSONObject json = new JSONObject(extendText);
                        if(json.has("methodId")){
                            String methodId = json.getString("methodId");
                            //界面打开时通知SDK执行ntDestroy
                            if(methodId.equals("gmInterfaceOpen") || methodId.equals("InterfaceOpen")){
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("methodId", "ntDestroy");
                                SdkMgr.getInst().ntExtendFunc(jsonObject.toString());
                            }
                        }
                    } catch(Exception e) {

                    }
                    //把回调给到Unity
                    SdkU3d.callback("OnExtendFuncCall", 1, extendText);
                }
            }, 1);
            // Runs only after the SDK has handled onCreate and received its listener; it is
            // skipped if either of those steps throws.
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Both flags are written from different threads (the timer thread and the thread Unity calls
     * from), so volatile makes each write visible to the other's check.
     */
    private static volatile boolean isSplashTimeUp = false;
    private static volatile boolean isArriveLoaderScene = false;
    /**
     * Closes the splash only once both conditions hold, so whichever event comes second triggers
     * it. For example, reaching the loader scene at one second waits for the timer at three, while
     * reaching it at five seconds closes the splash then.
     */
    private static void CheckHideSplash() {
        if (isArriveLoaderScene && isSplashTimeUp) {
            StartupDialog.ntCloseFlash();
        }
    }
    public static void SetArriveLoaderScene() {
        isArriveLoaderScene = true;
        CheckHideSplash();
    }
    /**
     * Request code sent with the runtime permission request; the platform hands it back to
     * onRequestPermissionsResult, which forwards it to the SDK.
     */
    private static final int FIRST_CHECK_REQUEST_CODE = 0xff01;
    private static String[] mPermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
    };

    /**
     * Asks only for the entries of mPermissions that are not yet granted. When none are missing,
     * or on systems before Android 6 where the helper finds none, no dialog appears.
     */
    public static void CheckPermissions() {
        String[] lacks = getUngrantedPermissions(activity, mPermissions);
        if (lacks.length != 0) {
            Log.i(TAG, "onCreate | requestPermissions");
            requestPermissions(activity, lacks, FIRST_CHECK_REQUEST_CODE);
        } else {
            Log.d(TAG, "all permissions ok");
        }
    }

    /**
     * Posts SdkU3d.init to the UI thread of Unity's current activity, so it runs after this method
     * returns, and any exception is logged there instead of reaching the caller.
     */
    public static void init() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkU3d.init();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static String getIMEI(){
        return UniSdkUtils.getMobileIMEI(activity);
    }

    public static String getMacAddr(){
        return UniSdkUtils.getMacAddress(activity);
    }

    public static void showCompactView(boolean show) {
        Log.i(TAG, "showCompactView isRead :" + show);
        SdkMgr.getInst().ntShowCompactView(show);
    }
    //判断渠道是否支持某个特定的功能
    public static boolean ntHasPlatform(String feature) {
        return SdkMgr.getInst().ntHasPlatform(feature);
    }

    public static void ntLoginSuc() {
        SdkMgr.getInst().ntGameLoginSuccess();
    }

    /**
     * This override and the lifecycle overrides below follow one pattern: the superclass runs
     * first, then SdkU3d receives the same event, with its exceptions logged and dropped.
     */
    @Override
    public void onPause() {
        super.onPause();

        try {
            SdkU3d.getInst().handleOnPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            SdkU3d.getInst().handleOnResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        try {
            SdkU3d.getInst().handleOnStart();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();

        try {
            SdkU3d.getInst().handleOnRestart();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        try {
            SdkU3d.getInst().handleOnStop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        try {
            SdkU3d.getInst().handleOnNewIntent(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        try {
            SdkU3d.getInst().handleOnSaveInstanceState(outState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        try {
            SdkU3d.getInst().handleOnBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            SdkU3d.getInst().handleOnActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        try {
            SdkU3d.getInst().handleOnWindowFocusChanged(hasFocus);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        try {
            SdkU3d.getInst().handleOnConfigurationChanged(newConfig);

            // After the SDK has handled the new configuration, Unity receives the current screen
            // size in pixels as OnConfigurationChanged, for example data
            // {"width":2400,"height":1080}.
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            JSONObject json = new JSONObject();
            try {
                json.put("width", dm.widthPixels);
                json.put("height", dm.heightPixels);

                JSONObject msg = new JSONObject();
                try {
                    msg.put("code", 200);
                    msg.put("data", json.toString());
                    msg.put("callbackType", "OnConfigurationChanged");
                    SdkU3d.unity3dSendMessage(msg.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Unlike the other forwards, the SDK handles the result before the superclass method runs.
        try {
            SdkU3d.getInst().handleOnRequestPermissionsResult(requestCode, permissions, grantResults);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // On one specific channel the SDK's exit routine runs before the activity is torn down;
        // other channels go straight to super.onDestroy.
        if("huawei".equals(SdkMgr.getInst().getChannel())){
            SdkMgr.getInst().exit();
        }
        super.onDestroy();
    }

    /**
     * Takes month as 1 to 12 and converts it to the 0-based month the dialog expects; the chosen
     * date goes back to Unity as OnNativePickDate. For month 3 the dialog opens on index 2, and
     * picking that month reports 2 + 1 = 3 again.
     */
    public static void showDatePicker(int year,int month,int day,boolean showYear,boolean showDay) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, DatePickerDialog.THEME_HOLO_LIGHT,new DatePickerDialog.OnDateSetListener(){
            @Override
            public void onDateSet(DatePicker view, int y, int m, int d) {
                try {
                    JSONObject ymd = new JSONObject();
                    ymd.put("year",y);
                    ymd.put("month",m+1);                //0-11 +1 所以回传中月份范围：1-12
                    ymd.put("day",d);

                    JSONObject msg = new JSONObject();
                    msg.put("code", 200);
                    msg.put("data", ymd.toString());
                    msg.put("callbackType", "OnNativePickDate");
                    SdkU3d.unity3dSendMessage(msg.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, year, month - 1, day);

        DatePicker datePicker = datePickerDialog.getDatePicker();

        // The system spinner ids are looked up by name. getIdentifier returns 0 when the platform
        // has no such id, and the null checks cover pickers that lack the view, so in both cases
        // that field stays visible.
        int  yearSpinnerId = Resources.getSystem().getIdentifier("year", "id", "android");
        int  daySpinnerId = Resources.getSystem().getIdentifier("day", "id", "android");

        if (yearSpinnerId != 0 && !showYear) {
            View yearSpinner = datePicker.findViewById(yearSpinnerId);
            if (yearSpinner != null) {
                yearSpinner.setVisibility(View.GONE);
            }
        }

        if (daySpinnerId != 0 && !showDay) {
            View dayPickerView = datePicker.findViewById(daySpinnerId);
            if (dayPickerView != null) {
                dayPickerView.setVisibility(View.GONE);
            }
        }

        datePickerDialog.show();
    }

    /**
     * Collects the indexes of denied entries, then copies those entries out in their original
     * order. With a null context or list, an empty list, or a system before Android 6, no index is
     * collected and an empty array comes back. For example, with storage granted and phone state
     * denied, the result holds only the phone state permission.
     */
    private static String[] getUngrantedPermissions(Context context, String[] list) {
        ArrayList<Integer> indexes = new ArrayList<>();
        if (context != null && list != null && list.length != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for(int i = 0; i < list.length; ++i) {
                int ret = context.checkSelfPermission(list[i]);
                if (ret != PackageManager.PERMISSION_GRANTED) {
                    indexes.add(i);
                }
            }
        }
        String[] ungranted = new String[indexes.size()];
        for(int j = 0; j < ungranted.length; ++j) {
            ungranted[j] = list[indexes.get(j)];
        }
        return ungranted;
    }

    /**
     * Does nothing for a null activity, a null or empty list, or systems before Android 6, where
     * the runtime request API does not exist.
     */
    private static void requestPermissions(Activity context, String[] permissions, int requestCode) {
        if (context != null && permissions != null && permissions.length != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context.requestPermissions(permissions, requestCode);
        }
    }

    /**
     * Broadcasts a media scan request for the file at filePath so the media store picks it up.
     */
    public static void ScanPic(String filePath) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(filePath));
        intent.setData(uri);
        activity.sendBroadcast(intent);
    }

    /**
     * Copies the picture into the shared Pictures folder under its own name, then has the copy
     * scanned so that it shows in the photo album.
     */
    public static void savePic2Album(String fileName) {
        File album = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The copy keeps only the final name component, so "/data/shots/a.png" becomes
        // Pictures/a.png, and an existing file with that name there is overwritten.
        File copy = new File(album, new File(fileName).getName());
        // The folder is created before the output stream opens; mkdirs leaves an existing folder
        // as it is.
        album.mkdirs();
        try (InputStream in = new FileInputStream(fileName); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the input, which ends the loop; each pass writes
            // exactly the n bytes just read.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // If the open, read or write fails, the scan is skipped, although a partial copy may
            // already exist.
            return;
        }
        ScanPic(copy.getPath());
    }

}
