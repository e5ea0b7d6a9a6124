// Stand-in for the Play Billing library 1.x API (com.android.billingclient.api), a billing service
// that is not rebuilt here (Maven Central serves only 4.0.0 on, without this API); only the
// members the project calls.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
