package jp.co.norvaren.inapppurchase;

import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.netease.common.GameCase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The PurchaseRequester that InAppPurchase hands the game, on the billing stand-in. */
public class PurchaseRequesterTest extends GameCase {
    /**
     * Signed data of the test purchase; its gem and tok1 come back as m_ProductId and
     * m_TransactionId.
     */
    private static final String JSON = "{\"productId\":\"gem\",\"purchaseToken\":\"tok1\"}";
    private PurchaseRequester store;
    private Purchase purchase;

    @Before
    public void newStore() throws Exception {
        // Static fields outlive each test instance, so they are reset before GetPurchaseRequester
        // below.
        setStatic(InAppPurchase.class, "s_PurchaseRequester", null);
        setStatic(InAppPurchase.class, "s_Connecting", false);
        BillingClient.setupResponseCode = BillingClient.BillingResponse.OK;
        BillingClient.ownedPurchases.clear();
        store = InAppPurchase.GetPurchaseRequester();
        purchase = new Purchase(JSON, "sig");
    }

    private JSONArray results() throws Exception {
        // The stub posts its answers to the main looper, so each read runs idle() first; a null
        // result stays null.
        idle();
        String results = store.GetPurchaseResults();
        return results == null ? null : new JSONObject(results).getJSONArray("m_Logs");
    }

    private static String decoded(JSONObject log) throws Exception {
        return new String(Base64.decode(log.getString("m_Additional"), Base64.DEFAULT));
    }

    @Test
    public void requestPurchaseQueuesPurchasingThenTheUnpaidAnswer() throws Exception {
        // Success comes back at once and the unpaid answer follows it. The log therefore has
        // Purchasing, then Failed with error:1, where 1 is the stub's USER_CANCELED.
        assertEquals(IAPResult.Success, store.RequestPurchase("gem"));
        JSONArray logs = results();
        assertEquals(IAPPurchaseState.Purchasing.GetValue(), logs.getJSONObject(0).getInt("m_State"));
        assertEquals(IAPPurchaseState.Failed.GetValue(), logs.getJSONObject(1).getInt("m_State"));
        assertEquals("gem", logs.getJSONObject(1).getString("m_ProductId"));
        assertEquals("error:1", decoded(logs.getJSONObject(1)));
        assertNull(results());
    }

    @Test
    public void purchasesUpdatedQueuesThePurchase() throws Exception {
        store.onPurchasesUpdated(BillingClient.BillingResponse.OK, Collections.singletonList(purchase));
        // OK and ITEM_ALREADY_OWNED both give Purchased (entries 0 and 1); USER_CANCELED gives
        // Failed, still carrying tok1.
        store.onPurchasesUpdated(BillingClient.BillingResponse.ITEM_ALREADY_OWNED, Collections.singletonList(purchase));
        store.onPurchasesUpdated(BillingClient.BillingResponse.USER_CANCELED, Collections.singletonList(purchase));
        JSONArray logs = results();
        for (int i = 0; i < 2; i++) {
            JSONObject bought = logs.getJSONObject(i);
            assertEquals(IAPPurchaseState.Purchased.GetValue(), bought.getInt("m_State"));
            assertEquals("tok1", bought.getString("m_TransactionId"));
            assertEquals("gem", bought.getString("m_ProductId"));
            // Undoes the backslash-escaped quotes, leaving JSON with the Base64 signed data under
            // json and the signature under signature.
            String receipt = bought.getString("m_Receipt").replace("\\\"", "\"");
            JSONObject signed = new JSONObject(receipt);
            assertEquals(JSON, new String(Base64.decode(signed.getString("json"), Base64.DEFAULT)));
            assertEquals("sig", signed.getString("signature"));
        }
        assertEquals(IAPPurchaseState.Failed.GetValue(), logs.getJSONObject(2).getInt("m_State"));
        assertEquals("tok1", logs.getJSONObject(2).getString("m_TransactionId"));
    }

    @Test
    public void ownedPurchasesAreReportedOnceAfterConnecting() throws Exception {
        BillingClient.ownedPurchases.add(purchase);
        // The first read finds nothing; the owned purchase appears only on the next read, and only
        // once.
        assertNull(results());
        JSONArray logs = results();
        assertEquals(1, logs.length());
        assertEquals("tok1", logs.getJSONObject(0).getString("m_TransactionId"));
        assertNull(results());
    }

    @Test
    public void finishPurchaseConsumes() throws Exception {
        BillingClient.ownedPurchases.add(purchase);
        store.FinishPurchase("gem", "tok1");
        store.FinishPurchase("gem", "");
        // The empty-token entry comes first, ahead of tok1's Removed entry, though it was asked
        // for second.
        JSONArray logs = results();
        assertEquals("", logs.getJSONObject(0).getString("m_TransactionId"));
        assertEquals(IAPPurchaseState.Removed.GetValue(), logs.getJSONObject(1).getInt("m_State"));
        assertEquals("tok1", logs.getJSONObject(1).getString("m_TransactionId"));
        assertTrue(BillingClient.ownedPurchases.isEmpty());
    }

    @Test
    public void failedConnectionQueuesTheFailures() throws Exception {
        // BILLING_UNAVAILABLE is 3, the number that the failure message shows in brackets.
        BillingClient.setupResponseCode = BillingClient.BillingResponse.BILLING_UNAVAILABLE;
        store.RequestPurchase("gem");
        store.FinishPurchase("gem", "tok1");
        JSONArray logs = results();
        assertEquals("PurchaseRequest connection failed[3]", decoded(logs.getJSONObject(0)));
        assertEquals(IAPPurchaseState.RemoveFailed.GetValue(), logs.getJSONObject(1).getInt("m_State"));
        assertEquals("tok1", logs.getJSONObject(1).getString("m_TransactionId"));
    }
}
