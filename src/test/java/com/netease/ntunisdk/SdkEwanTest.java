/*
 * Drives SdkEwan through the SDK framework, with the SuperPlatform singleton standing in as the
 * channel. The tests call the listeners stored on that singleton to play the channel's answers.
 * They check the channel's log, the SDK props and the messages sent to the game.
 */
package com.netease.ntunisdk;

import cn.ewan.supersdk.open.SuperLogin;
import cn.ewan.supersdk.open.SuperPlatform;

import com.netease.common.GameCase;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.SdkU3d;
import com.netease.ntunisdk.base.ShareInfo;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** SdkEwan as the SDK framework loads it from the shipped setting, at the game's launch. */
public class SdkEwanTest extends GameCase {
    /**
     * Its listener fields hold what SdkEwan set on it, so calling them plays the channel's
     * replies.
     */
    private final SuperPlatform platform = SuperPlatform.getInstance();

    private SdkBase ewan() {
        return SdkMgr.getInst();
    }

    @Test
    public void initFailsWithoutAKeyAndDropsLaterCalls() throws Exception {
        SdkBase ewan = SdkMgr.load(game, "Ewan");
        // With an empty PACKET_ID, init reports code 1, and a later login never reaches the
        // channel.
        ewan.setPropStr("PACKET_ID", "");
        SdkU3d.init();
        assertEquals(1, last("OnFinishInit").getInt("code"));
        ewan.login();
        assertFalse(logged("SuperPlatform", "login"));
    }

    @Test
    public void loginSuccessSetsPropsThenReportsLogin() throws Exception {
        ewan().login();
        // With the last flag true and a birthday given, FEATURE_REAL_NAME becomes 1 and
        // REAL_NAME_VERIFIED 3. getRealnameStatus is sent with status 3, and OnLoginDone is sent
        // with code 0.
        platform.loginListener.onLoginSuccess(new SuperLogin("u1", "t1", "Ann", "s1", "2000-01-02", true));
        assertEquals("u1", ewan().getLoginUid());
        assertEquals("t1", ewan().getLoginSession());
        assertEquals("Ann", ewan().getPropStr("USR_NAME"));
        assertEquals("s1", ewan().getPropStr("app_data"));
        assertEquals("2000-01-02", new JSONObject(ewan().getPropStr("REALNAME")).getString("birthday"));
        assertEquals(1, ewan().getPropInt("FEATURE_REAL_NAME", -1));
        assertEquals(3, ewan().getPropInt("REAL_NAME_VERIFIED", -1));
        JSONObject status = new JSONObject(last("OnExtendFuncCall").getString("data"));
        assertEquals("getRealnameStatus", status.getString("methodId"));
        assertEquals(3, status.getInt("status"));
        assertEquals(0, last("OnLoginDone").getInt("code"));
    }

    @Test
    public void loginFailAndCancelReportTheirCodes() throws Exception {
        ewan().login();
        // A failure reports code 10 and a cancel code 1; neither leaves the SDK logged in.
        platform.loginListener.onLoginFail("denied");
        assertEquals(10, last("OnLoginDone").getInt("code"));
        platform.loginListener.onLoginCancel();
        assertEquals(1, last("OnLoginDone").getInt("code"));
        assertFalse(ewan().hasLogin());
    }

    @Test
    public void accountSwitchLogsOutThenIn() throws Exception {
        ewan().login();
        platform.loginListener.onLoginSuccess(new SuperLogin("u1", "t1", "Ann", "s1", null, true));
        // A switch sends OnLogoutDone 0 and then a second OnLoginDone for the new user. Its false
        // flag sets both real-name props to 0.
        platform.loginListener.onSwitchAccountSuccess(new SuperLogin("u2", "t2", "Bob", "s2", null, false));
        assertEquals(0, last("OnLogoutDone").getInt("code"));
        assertEquals(2, sent("OnLoginDone").size());
        assertEquals("u2", ewan().getLoginUid());
        assertEquals(0, ewan().getPropInt("FEATURE_REAL_NAME", -1));
        assertEquals(0, ewan().getPropInt("REAL_NAME_VERIFIED", -1));
        // When the channel asks for a switch, the SDK logs out with code 3 and clears the uid,
        // with no new login.
        platform.loginListener.onNoticeGameToSwitchAccount();
        assertEquals(3, last("OnLogoutDone").getInt("code"));
        assertEquals("", ewan().getLoginUid());
        assertEquals(2, sent("OnLoginDone").size());
    }

    @Test
    public void checkOrderPaysPriceTimesCountAndReportsEachOutcome() throws Exception {
        ewan().setPropStr("USERINFO_HOSTID", "9");
        // Unit price 6 times count 3 gives a pay price of 18.0. The host id is sent as serverId
        // and the order id as customInfo. Until the channel answers, the order is reported with
        // code 3 and errReason "not paid".
        ewan().checkOrder(new OrderInfo("order-7", "gem", "Gem", 6f, 3, null));
        assertTrue(logged("SuperPlatform", "pay price=18.0 serverId=9 product=Gem x3 customInfo=order-7"));
        JSONObject failed = last("OnOrderCheckDone");
        assertEquals(3, failed.getInt("code"));
        assertEquals("not paid", new JSONObject(failed.getString("data")).getString("errReason"));
        // Completion reports code 2; a cancel reports status 11 with errReason "cancel".
        platform.payListener.onComplete();
        assertEquals(2, last("OnOrderCheckDone").getInt("code"));
        platform.payListener.onCancel();
        JSONObject cancelled = new JSONObject(last("OnOrderCheckDone").getString("data"));
        assertEquals(11, cancelled.getInt("status"));
        assertEquals("order-7", cancelled.getString("orderId"));
        assertEquals("cancel", cancelled.getString("errReason"));
    }

    @Test
    public void exitViewAndExit() throws Exception {
        // openExitView returns true yet sends OnOpenExitViewFailed once; after exit it returns
        // false.
        assertTrue(ewan().openExitView());
        assertEquals(1, sent("OnOpenExitViewFailed").size());
        platform.logoutListener.onGameExit();
        assertEquals(1, sent("OnExitDone").size());
        ewan().exit();
        idle();
        assertTrue(logged("SuperPlatform", "onDestroy"));
        assertFalse(ewan().openExitView());
    }

    @Test
    public void managerSwitchAndNearbyFollowTheFeaturesInitFound() {
        try {
            // The features are read at init, so turning them off before loading makes the three
            // calls do nothing. The finally block turns them back on for later tests.
            platform.hasPlatform = platform.hasSwitchAccount = platform.hasThirdNearbyUser = false;
            SdkMgr.load(game, "Ewan");
            SdkU3d.init();
            ewan().openManager();
            ewan().switchAccount();
            ewan().openNearby();
            assertFalse(logged("SuperPlatform", "enterPlatform") || logged("SuperPlatform", "switchAccount")
                    || logged("SuperPlatform", "nearby"));
        } finally {
            platform.hasPlatform = platform.hasSwitchAccount = platform.hasThirdNearbyUser = true;
        }
        // Running init again with the features on makes the same three calls reach the channel.
        SdkU3d.init();
        ewan().openManager();
        ewan().switchAccount();
        ewan().openNearby();
        assertTrue(logged("SuperPlatform", "enterPlatform") && logged("SuperPlatform", "switchAccount")
                && logged("SuperPlatform", "nearby"));
    }

    @Test
    public void upLoadUserInfoSendsTheRoleDataTypeByStage() {
        // Each row holds a stage, a datatype value and the dataType the channel must log for them.
        String[][] cases = {{"USERINFO_STAGE_LEVEL_UP", "2", "dataType=1"}, {"", "1", "dataType=2"},
                {"userinfo_stage_level_up", "0", "dataType=3"}, {"USERINFO_STAGE_LEAVE_SERVER", "0", "dataType=4"}};
        for (String[] c : cases) {
            ewan().setPropStr("USERINFO_STAGE", c[0]);
            ewan().setPropStr("USERINFO_DATATYPE", c[1]);
            ewan().upLoadUserInfo();
            assertTrue(c[2], logged("SuperPlatform", "collectData " + c[2]));
        }
        // An unknown stage sends nothing, so five uploads leave only four collectData lines.
        ewan().setPropStr("USERINFO_STAGE", "OTHER");
        ewan().setPropStr("USERINFO_DATATYPE", "4");
        ewan().upLoadUserInfo();
        assertEquals(4, count("SuperPlatform", "collectData"));
    }

    @Test
    public void shareReportsItsOutcome() throws Exception {
        // Non-empty share text finishes with code 0, and empty text with code 1.
        ewan().share(new ShareInfo("come play"));
        assertEquals(0, last("OnShareFinished").getInt("code"));
        ewan().share(new ShareInfo(""));
        assertEquals(1, last("OnShareFinished").getInt("code"));
    }
}
