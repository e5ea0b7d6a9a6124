/*
 * Serves as the base for the Robolectric tests. Before each test it launches UnityAndroidGame and
 * keeps both the controller and the activity. Messages to the game are read back from log lines
 * tagged "Unity": the text after the first space is parsed as a JSON object with a callbackType
 * field. waitFor polls a condition while draining the main looper. setStatic resets private static
 * state that earlier tests may have left behind.
 */
package com.netease.common;

import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launches UnityAndroidGame as Unity's player does; reads what reached Unity from the log. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameCase {
    protected ActivityController<UnityAndroidGame> controller;
    protected UnityAndroidGame game;

    @Before
    public void launch() throws Exception {
        // An earlier test's splash timer may still fire: only this test may reach the loader scene.
        setStatic(UnityAndroidGame.class, "isArriveLoaderScene", false);
        controller = Robolectric.buildActivity(UnityAndroidGame.class).setup();
        game = controller.get();
    }

    /** The messages of this callbackType that reached Unity, oldest first. */
    public static List<JSONObject> sent(String callbackType) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            // A message with no space gives indexOf -1, so the whole text is parsed; a message
            // that is not JSON throws JSONException and fails the caller.
            JSONObject msg = new JSONObject(item.msg.substring(item.msg.indexOf(' ') + 1));
            if (callbackType.equals(msg.getString("callbackType"))) found.add(msg);
        }
        return found;
    }

    public static JSONObject last(String callbackType) throws JSONException {
        List<JSONObject> found = sent(callbackType);
        // Returns null when no message of that type was sent.
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    public static int count(String tag, String text) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) n++;
        }
        return n;
    }

    public static boolean logged(String tag, String text) {
        return count(tag, text) > 0;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public interface Check {
        boolean holds() throws Exception;
    }

    /** Idles the main looper until the condition holds, for 10 s at most. */
    public static void waitFor(Check condition) throws Exception {
        boolean holds = false;
        // Up to 500 rounds of 20 ms give the 10 s limit. The condition is checked before each
        // sleep, so one that already holds returns at once without idling.
        for (int i = 0; i < 500 && !(holds = condition.holds()); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(holds);
    }

    public static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        // A null target works here because only static fields are written; an instance field would
        // throw.
        field.set(null, value);
    }
}
