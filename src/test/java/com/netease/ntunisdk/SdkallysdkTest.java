/*
 * Loads Sdkallysdk before each test, logs in, fills the role props and places one order. The order
 * starts the pay activity, whose results come back as broadcasts with an act_type extra. The tests
 * check the pay parameters and the OnOrderCheckDone status for each result type.
 */
package com.netease.ntunisdk;

import android.content.Intent;
import android.provider.Settings;

import com.netease.common.GameCase;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.SdkU3d;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Sdkallysdk loaded by the SDK framework; the test plays the ally pay SDK's result broadcasts. */
public class SdkallysdkTest extends GameCase {
    private SdkBase ally;

    @Before
    public void loadAlly() {
        ally = SdkMgr.load(game, "allysdk");
        SdkU3d.init();
        ally.login();
        // These props are sent as serverId, roleId and roleName in the pay parameters.
        ally.setPropStr("USERINFO_HOSTID", "s1");
        ally.setPropStr("USERINFO_UID", "r1");
        ally.setPropStr("USERINFO_NAME", "Ann");
        // Set before the order, because the device id is read into the pay parameters when
        // checkOrder runs.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // A price of 6 with count 2 is sent as orderPrice "6.00" and productCount 2, so the price
        // field holds the unit price, not the total.
        ally.checkOrder(new OrderInfo("o1", "gem", "Gem", 6f, 2, null));
    }

    private void payResult(String type, String msg) {
        game.sendBroadcast(new Intent("com.netease.unisdk.ally.pay.cb.act").putExtra("act_type", type).putExtra("msg", msg));
        idle();
    }

    @Test
    public void checkOrderStartsThePayActivityWithTheOrder() throws Exception {
        Intent pay = shadowOf(game).getNextStartedActivity();
        assertEquals("com.netease.unisdk.ally.pay.AllyPayActivity", pay.getComponent().getClassName());
        JSONObject params = new JSONObject(pay.getStringExtra("ally_pay_params"));
        assertEquals("6.00", params.getString("orderPrice"));
        assertEquals("CNY", params.getString("orderCurreny"));
        assertEquals(2, params.getInt("productCount"));
        assertEquals("s1", params.getString("serverId"));
        assertEquals("r1", params.getString("roleId"));
        assertEquals("Ann", params.getString("roleName"));
        assertEquals("0", params.getString("uid"));
        assertEquals("0", params.getString("token"));
        assertEquals("device-1", params.getString("deviceid"));
        assertEquals("https://pay.example.com/ally/notify", params.getString("notifyUrl"));
        assertEquals("ally_app_key", params.getJSONObject("extra").getString("channel_appid"));
        assertEquals("allysdk", params.getString("appChannel"));
        assertEquals("https://pay.example.com", params.getString("host"));
        assertEquals("ewan_app_id", params.getString("appId"));
    }

    @Test
    public void priceKeepsItsPointUnderACommaLocale() throws Exception {
        Locale keep = Locale.getDefault();
        // A locale with a decimal comma must not change the decimal point, so 6.5 is still sent as
        // "6.50".
        Locale.setDefault(Locale.GERMANY);
        try {
            ally.checkOrder(new OrderInfo("o2", "gem", "Gem", 6.5f, 1, null));
        } finally {
            Locale.setDefault(keep);
        }
        Intent pay = shadowOf(game).getNextStartedActivity();
        assertEquals("6.50", new JSONObject(pay.getStringExtra("ally_pay_params")).getString("orderPrice"));
    }

    @Test
    public void payBroadcastsReportTheirStatus() throws Exception {
        // onPaying reports code 1 and onPayFailure status 3 with msg as errReason. onPaySuccess
        // reports code 2, and an unknown act_type sends nothing, which leaves three messages.
        payResult("onPaying", null);
        assertEquals(1, last("OnOrderCheckDone").getInt("code"));
        payResult("onPayFailure", "card declined");
        JSONObject failed = new JSONObject(last("OnOrderCheckDone").getString("data"));
        assertEquals(3, failed.getInt("status"));
        assertEquals("card declined", failed.getString("errReason"));
        payResult("onPaySuccess", null);
        assertEquals(2, last("OnOrderCheckDone").getInt("code"));
        payResult("other", null);
        assertEquals(3, sent("OnOrderCheckDone").size());
    }

    @Test
    public void exitUnregistersTheReceiver() throws Exception {
        // After exit the receiver is gone, so a success broadcast produces no message.
        ally.exit();
        payResult("onPaySuccess", null);
        assertEquals(0, sent("OnOrderCheckDone").size());
    }
}
