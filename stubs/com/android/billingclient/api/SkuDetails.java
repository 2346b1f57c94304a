// Stand-in for Google Play Billing (com.android.billingclient.api, 2.x shape).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the product id has a getter here; the real class also offers getTitle and getPrice.
 */
public class SkuDetails {
    private final String originalJson;
    private final String sku;

    SkuDetails(String sku, String type, String title, String price) {
        this.sku = sku;
        String json;
        try {
            json = new JSONObject().put("productId", sku).put("type", type).put("title", title).put("price", price).toString();
        } catch (JSONException e) {
            json = "{}";
        }
        originalJson = json;
    }

    public String getSku() {
        return sku;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
