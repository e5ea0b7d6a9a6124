// Stand-in for the Play Billing library 1.x API (com.android.billingclient.api), a billing service
// that is not rebuilt here (Maven Central serves only 4.0.0 on, without this API); only the
// members the project calls.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/** A purchase as the store signs it: its JSON (productId, purchaseToken, ...) and signature. */
public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject parsed;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.parsed = new JSONObject(originalJson);
    }

    public String getOriginalJson() { return originalJson; }
    public String getSignature() { return signature; }
    public String getSku() { return parsed.optString("productId"); }
    /**
     * Reads only purchaseToken, whereas the library's getPurchaseToken first tries a token field
     * and falls back to purchaseToken.
     */
    public String getPurchaseToken() { return parsed.optString("purchaseToken"); }

    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() { return responseCode; }
        public List<Purchase> getPurchasesList() { return purchasesList; }
    }
}
