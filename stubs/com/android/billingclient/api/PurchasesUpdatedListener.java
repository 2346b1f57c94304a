// Stand-in for Google Play Billing (com.android.billingclient.api, 2.x shape).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
