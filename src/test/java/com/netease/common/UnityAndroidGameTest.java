/*
 * Tests the static entry points the game calls on UnityAndroidGame, each against a fresh activity
 * launched by GameCase. Effects are checked through Robolectric shadows, through log lines under
 * the channel's and SDK's tags, and through the messages parsed from the "Unity" log.
 */
package com.netease.common;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UnityAndroidGameTest extends GameCase {
    @Test
    public void launchShowsSplashSetsCutoutAndInitsSdk() throws Exception {
        // The launch alone must show the splash, set the short-edges cutout mode and send
        // OnFinishInit with code 0.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                game.getWindow().getAttributes().layoutInDisplayCutoutMode);
        assertEquals(0, last("OnFinishInit").getInt("code"));
    }

    @Test
    public void splashClosesOnlyAfterTimerAndLoaderScene() throws Exception {
        // Clearing the flag makes the splash depend on the loader scene. After 3.3 s it is still
        // open, and only SetArriveLoaderScene closes it.
        setStatic(UnityAndroidGame.class, "isSplashTimeUp", false);
        Dialog splash = ShadowDialog.getLatestDialog();
        Thread.sleep(3300);
        idle();
        assertTrue(splash.isShowing());
        UnityAndroidGame.SetArriveLoaderScene();
        // The repeated call checks that OnAndroidSplashEnd is sent once, however often the loader
        // scene is signalled.
        UnityAndroidGame.SetArriveLoaderScene();
        idle();
        assertFalse(splash.isShowing());
        List<JSONObject> ends = sent("OnExtendFuncCall");
        assertEquals(1, ends.size());
        assertEquals("OnAndroidSplashEnd", new JSONObject(ends.get(0).getString("data")).getString("methodId"));
    }

    @Test
    public void lifecycleReachesTheChannel() throws Exception {
        controller.pause().stop().restart().start().resume().newIntent(new Intent())
                .windowFocusChanged(true);
        game.onActivityResult(7, Activity.RESULT_OK, null);
        // Each lifecycle callback must be passed on to the channel, which logs it under its own
        // tag.
        for (String event : new String[] {"onPause", "onStop", "onRestart", "onNewIntent", "onWindowFocusChanged", "onActivityResult"}) {
            assertTrue(event, logged("SuperPlatform", event));
        }
        Configuration config = new Configuration(game.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(config);
        // After an orientation change, OnConfigurationChanged carries the current display width
        // and height in pixels.
        JSONObject size = new JSONObject(last("OnConfigurationChanged").getString("data"));
        assertEquals(game.getResources().getDisplayMetrics().widthPixels, size.getInt("width"));
        assertEquals(game.getResources().getDisplayMetrics().heightPixels, size.getInt("height"));
        controller.pause().stop().destroy();
        // Destroying the activity must not start the SDK's exit.
        assertFalse(logged("UniSDK SdkEwan", "exit begin"));
    }

    @Test
    public void extendFuncCallsReachUnityAfterNtDestroyForInterfaceOpen() throws Exception {
        // Ordinary calls, even a payload that is not JSON, do not trigger ntDestroy; only
        // gmInterfaceOpen does.
        com.netease.ntunisdk.base.SdkMgr.getInst().extendFuncCall("{\"methodId\":\"other\"}");
        com.netease.ntunisdk.base.SdkMgr.getInst().extendFuncCall("not json");
        assertFalse(logged("UniSDK Base", "ntDestroy"));
        com.netease.ntunisdk.base.SdkMgr.getInst().extendFuncCall("{\"methodId\":\"gmInterfaceOpen\"}");
        assertTrue(logged("UniSDK Base", "ntExtendFunc {\"methodId\":\"ntDestroy\"}"));
        List<JSONObject> calls = sent("OnExtendFuncCall");
        // The unparsable payload is still forwarded as raw data, second to last. gmInterfaceOpen
        // is last and carries code 1.
        assertEquals("not json", calls.get(calls.size() - 2).getString("data"));
        assertEquals(1, calls.get(calls.size() - 1).getInt("code"));
        assertEquals("{\"methodId\":\"gmInterfaceOpen\"}", calls.get(calls.size() - 1).getString("data"));
    }

    @Test
    public void contentReviewMasksListedWords() throws Exception {
        File words = File.createTempFile("words", ".txt");
        Files.write(words.toPath(), "foo\nbar\n".getBytes());
        UnityAndroidGame.initEnvSDK("g1", "key", words.toURI().toString());
        idle();
        // The word list loads in the background; code 1 from envReviewWords means it is ready.
        // Then "a foo b" comes back as "a *** b", with one star per masked letter.
        waitFor(() -> new JSONObject(UnityAndroidGame.envReviewWords("a foo b", "n", "r")).getInt("code") == 1);
        assertEquals("a *** b", new JSONObject(UnityAndroidGame.envReviewWords("a foo b", "n", "r")).getString("text"));
        // "baz" is not in the list and gets code 0 from the nickname check.
        assertEquals(0, new JSONObject(UnityAndroidGame.envReviewNickName("baz")).getInt("code"));
    }

    @Test
    public void deviceChecksReadTheDevice() {
        assertFalse(UnityAndroidGame.isMumu() || UnityAndroidGame.isEmulator() || UnityAndroidGame.isDeviceRooted());
        // Changing the model and adding test-keys to the build tags turns all three device checks
        // true.
        ShadowBuild.setModel("MuMu");
        ShadowBuild.setTags("release-keys,test-keys");
        assertTrue(UnityAndroidGame.isMumu() && UnityAndroidGame.isEmulator() && UnityAndroidGame.isDeviceRooted());
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setImei("861234567890123");
        assertEquals("861234567890123", UnityAndroidGame.getIMEI());
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress("02:11:22:33:44:55");
        // The MAC address is read through the application context's WifiManager, so the shadow is
        // set there.
        shadowOf((WifiManager) game.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        assertEquals("02:11:22:33:44:55", UnityAndroidGame.getMacAddr());
    }

    @Test
    public void doRestartSetsAlarmForLauncherAndFinishes() {
        AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
        // The delay is max(ms, 200). A 50 ms request is still scheduled 200 ms ahead, while 1000
        // ms is kept as asked. The alarm time must lie between before plus delay and now plus
        // delay.
        for (int ms : new int[] {50, 1000}) {
            long before = System.currentTimeMillis();
            game.doRestart(ms);
            ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
            long delay = Math.max(ms, 200);
            assertTrue(alarm.triggerAtTime >= before + delay && alarm.triggerAtTime <= System.currentTimeMillis() + delay);
            // The pending intent relaunches UnityAndroidGame itself.
            assertEquals(UnityAndroidGame.class.getName(),
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        // doRestart also finishes the current activity.
        assertTrue(game.isFinishing());
    }

    @Test
    public void vibrates() {
        Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
        // A plain duration vibrates once for that many milliseconds.
        UnityAndroidGame.AndroidVibrate(300);
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        long[] pattern = {0, 100, 200, 100};
        UnityAndroidGame.AndroidVibrate(pattern, true);
        assertArrayEquals(pattern, shadowOf(vibrator).getPattern());
        // With repeat on, the pattern loops from index 1; with it off, repeat is -1, meaning the
        // pattern plays once.
        assertEquals(1, shadowOf(vibrator).getRepeat());
        UnityAndroidGame.AndroidVibrate(pattern, false);
        assertEquals(-1, shadowOf(vibrator).getRepeat());
    }

    @Test
    public void sdkQueriesAnswerFromTheChannel() {
        // These queries are answered by the loaded channel's features and auth type, and the two
        // calls below must reach the SDK's log.
        assertEquals("iaround", UnityAndroidGame.GetAuthType());
        assertTrue(UnityAndroidGame.ntHasPlatform("FEATURE_EXIT_VIEW"));
        assertFalse(UnityAndroidGame.ntHasPlatform("FEATURE_NONE"));
        UnityAndroidGame.showCompactView(true);
        assertTrue(logged("UniSDK Base", "ntShowCompactView true"));
        UnityAndroidGame.ntLoginSuc();
        assertTrue(logged("UniSDK Base", "ntGameLoginSuccess"));
    }

    @Test
    public void orbitDownloadReportsProgressAndFinish() throws Exception {
        File source = File.createTempFile("orbit", ".bin");
        // A local 20000-byte file is the download source. The finish message must give a path to a
        // 20000-byte file, and the last progress message must report size equal to total.
        Files.write(source.toPath(), new byte[20000]);
        UnityAndroidGame.InitOrbit();
        UnityAndroidGame.OrbitCommand(new JSONObject().put("url", source.toURI()).put("file", "dl/a.bin").toString());
        waitFor(() -> last("OnOrbitDownloadFinish") != null);
        JSONObject finish = new JSONObject(last("OnOrbitDownloadFinish").getString("data"));
        assertEquals(20000, new File(finish.getString("path")).length());
        JSONObject progress = new JSONObject(last("OnOrbitDownloadProgress").getString("data"));
        assertEquals(20000, progress.getLong("size"));
        assertEquals(20000, progress.getLong("total"));
        // A source that does not exist still ends with a finish message, this time carrying an
        // error field.
        UnityAndroidGame.OrbitCommand("{\"url\":\"file:/no/such/file\",\"file\":\"b.bin\"}");
        waitFor(() -> sent("OnOrbitDownloadFinish").size() == 2);
        assertTrue(new JSONObject(last("OnOrbitDownloadFinish").getString("data")).has("error"));
    }

    @Test
    public void checkPermissionsRequestsOnlyUngranted() {
        // With storage already granted, only the phone-state permission is requested, under
        // request code 0xff01.
        shadowOf(game).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        UnityAndroidGame.CheckPermissions();
        assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE},
                shadowOf(game).getLastRequestedPermission().requestedPermissions);
        assertEquals(0xff01, shadowOf(game).getLastRequestedPermission().requestCode);
    }

    @Test
    public void datePickerHidesYearAndSendsMonthOneToTwelve() throws Exception {
        // The month passed in is 1-based: 12 becomes picker month 11 and is sent back as 12 after
        // the positive button. With these flags the year field is hidden and the day field shown.
        UnityAndroidGame.showDatePicker(2024, 12, 31, false, true);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(11, dialog.getDatePicker().getMonth());
        int year = Resources.getSystem().getIdentifier("year", "id", "android");
        int day = Resources.getSystem().getIdentifier("day", "id", "android");
        assertEquals(View.GONE, dialog.getDatePicker().findViewById(year).getVisibility());
        assertEquals(View.VISIBLE, dialog.getDatePicker().findViewById(day).getVisibility());
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        JSONObject date = new JSONObject(last("OnNativePickDate").getString("data"));
        assertEquals(2024, date.getInt("year"));
        assertEquals(12, date.getInt("month"));
        assertEquals(31, date.getInt("day"));
    }

    @Test
    public void savePic2AlbumCopiesIntoPicturesAndScansIt() throws Exception {
        File picture = new File(game.getCacheDir(), "shot.png");
        Files.write(picture.toPath(), new byte[] {1, 2, 3});
        // The file must be copied byte for byte into the public Pictures directory under the same
        // name. The last broadcast must then be a media scan of that copy.
        UnityAndroidGame.savePic2Album(picture.getPath());
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "shot.png");
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(copy.toPath()));
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(copy), scan.getData());
    }
}
