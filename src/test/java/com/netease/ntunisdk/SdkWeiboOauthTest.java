/*
 * Loads SdkWeiboOauth through the framework before each test and asks it for a token through
 * ntExtendFunc. The sign-in activity's reply is played by calling onActivityResult with a filled
 * Intent. The outcome is read back from the result field of the newest OnExtendFuncCall.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.netease.common.GameCase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.SdkU3d;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** SdkWeiboOauth loaded by the SDK framework; the sign-in answer arrives in onActivityResult. */
public class SdkWeiboOauthTest extends GameCase {
    @Before
    public void loadWeibo() {
        SdkMgr.load(game, "WeiboOauth");
        SdkU3d.init();
    }

    private Object answer(int requestCode, int resultCode, String accessToken, String expiresIn) throws Exception {
        Intent data = new Intent().putExtra("uid", "42").putExtra("access_token", accessToken)
                .putExtra("refresh_token", "r").putExtra("expires_in", expiresIn).putExtra("screen_name", "Ann");
        game.onActivityResult(requestCode, resultCode, data);
        JSONObject call = last("OnExtendFuncCall");
        // Returns null when nothing was sent, a JSON object when a token came back, and a string
        // when the sign-in failed.
        return call == null ? null : new JSONObject(call.getString("data")).get("result");
    }

    @Test
    public void getWeiboOauthSendsTheTokenBack() throws Exception {
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"getWeiboOauth\"}");
        assertTrue(logged("WBAPI", "appKey=weibo_app_key redirectUrl=https://api.weibo.com/oauth2/default.html scope="));
        // Request code 32973 with expires_in 3600 gives a token whose expiresTime lies ahead of
        // now. The access token is also saved to shared preferences.
        JSONObject token = (JSONObject) answer(32973, Activity.RESULT_OK, "a1", "3600");
        assertEquals("42", token.getString("uid"));
        assertEquals("a1", token.getString("accessToken"));
        assertEquals("r", token.getString("refreshToken"));
        assertEquals("Ann", token.getString("screenName"));
        assertTrue(token.getLong("expiresTime") > System.currentTimeMillis());
        assertEquals("a1", game.getSharedPreferences("com_weibo_sdk_android", Context.MODE_PRIVATE)
                .getString("access_token", null));
    }

    @Test
    public void invalidTokenErrorCancelAndOtherRequestsAnswerAsSuch() throws Exception {
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"getWeiboOauth\",\"scope\":\"all\"}");
        assertTrue(logged("WBAPI", "scope=all"));
        // Any other request code sends nothing, which is why only three messages are counted in
        // the end.
        assertEquals(null, answer(1, Activity.RESULT_OK, "a1", "3600"));
        // An expires_in of 0 makes the token invalid, and it is reported as a failure.
        assertEquals("Weibo get Accesstoken failed", answer(32973, Activity.RESULT_OK, "a1", "0"));
        assertEquals("Weibo authorize cancel", answer(32973, Activity.RESULT_CANCELED, "a1", "3600"));
        // A result code that is neither OK nor cancelled counts as a failure.
        assertEquals("Weibo get Accesstoken failed", answer(32973, Activity.RESULT_FIRST_USER, "a1", "3600"));
        assertEquals(3, sent("OnExtendFuncCall").size());
    }
}
