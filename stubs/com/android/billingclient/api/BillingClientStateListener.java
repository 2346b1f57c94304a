// Stand-in for Google Play Billing (com.android.billingclient.api, 2.x shape).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
