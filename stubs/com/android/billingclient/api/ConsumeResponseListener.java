// Stand-in for Google Play Billing (com.android.billingclient.api, 2.x shape).
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
