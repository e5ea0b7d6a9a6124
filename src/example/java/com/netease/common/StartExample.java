/*
 * Runs the game's startup end to end inside one Robolectric test and prints what the game would
 * see, with no assertions. It launches the activity, sets up content review with a one-word list,
 * asks for a purchase and signals the loader scene. It then waits and drains the main looper
 * before making the query calls. The queries come last so the background work started above has
 * had time to post its results.
 */
package com.netease.common;

import android.os.Looper;

import androidkeystore.AndroidKeyStoreStandIn;

import jp.co.norvaren.inapppurchase.InAppPurchase;
import jp.co.norvaren.inapppurchase.PurchaseRequester;
import jp.co.norvaren.keystorehandler.KeyHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.security.Security;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (mvn -q test -Pstart): plays Unity's part. Robolectric launches UnityAndroidGame as
 * Unity's player would, then the game's scripts make a few of their static calls. Everything
 * logged is printed; the lines tagged "Unity" are the messages that reached the game.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        // Sends every log line to standard output, which is the only place the messages that
        // reached the game show up.
        ShadowLog.stream = System.out;
        // The provider is added before the activity is built, so it is already registered when
        // setup runs.
        Security.addProvider(new AndroidKeyStoreStandIn());
        Robolectric.buildActivity(UnityAndroidGame.class).setup();

        File words = File.createTempFile("review-words", ".txt");
        Files.write(words.toPath(), "badword\n".getBytes());
        UnityAndroidGame.initEnvSDK("game", "key", words.toURI().toString());
        PurchaseRequester store = InAppPurchase.GetPurchaseRequester();
        store.RequestPurchase("gem_pack_1");
        UnityAndroidGame.SetArriveLoaderScene();
        // A real sleep lets background threads and timers run; the idle that follows runs whatever
        // they posted to the main looper.
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();

        print("GetAuthType", UnityAndroidGame.GetAuthType());
        print("envReviewWords", UnityAndroidGame.envReviewWords("you badword", "player", "1"));
        print("GetPurchaseResults", store.GetPurchaseResults());
        // GetKey is called twice so the output shows whether a second request for the same data
        // key answers differently from the first.
        print("GetKey", KeyHandler.GetKey("data"));
        print("GetKey again", KeyHandler.GetKey("data"));
    }

    private static void print(String call, Object result) {
        System.out.println("== " + call + " -> " + result);
    }
}
