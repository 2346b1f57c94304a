// Stand-in for Google Play Billing (com.android.billingclient.api, 2.x shape).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.UUID;

public class Purchase {
    public static class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchases;

        PurchasesResult(int responseCode, List<Purchase> purchases) {
            this.responseCode = responseCode;
            this.purchases = purchases;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }

    private final String originalJson;
    private final String signature;
    private final String purchaseToken;
    private final int purchaseState;
    private final long purchaseTime;
    private final String developerPayload;
    private final String orderId;
    private final String sku;

    /**
     * Builds its own JSON and signs it with the RSA key that PlayStore generates, so the signature
     * verifies only against PlayStore.publicKey(), not against the app's Play Console key as real
     * purchases do.
     */
    Purchase(String sku, int state, String developerPayload, String accountId, String packageName) {
        this.sku = sku;
        this.purchaseState = state;
        this.developerPayload = developerPayload == null ? "" : developerPayload;
        purchaseTime = System.currentTimeMillis();
        purchaseToken = UUID.randomUUID().toString();
        orderId = state == PurchaseState.PURCHASED ? "GPA." + Math.abs(purchaseToken.hashCode()) : "";
        String json;
        try {
            json = new JSONObject().put("orderId", orderId).put("packageName", packageName).put("productId", sku)
                    .put("purchaseTime", purchaseTime).put("purchaseState", state).put("purchaseToken", purchaseToken)
                    .put("developerPayload", this.developerPayload).put("obfuscatedAccountId", accountId).toString();
        } catch (JSONException e) {
            json = "{}";
        }
        originalJson = json;
        signature = PlayStore.sign(json);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }
}
