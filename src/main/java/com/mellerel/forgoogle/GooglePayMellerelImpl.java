/*
 * Connects a game's plug-in calls to Google Play Billing through BillingManager. invoke handles
 * "getSkusInfo", which answers with the products' raw JSON, and "pay", which stores the order,
 * looks up its product and starts the purchase flow. BillingManager then calls back. A successful
 * purchase stores its token and hands the order fields to ownedItems, and the consume callback for
 * that token ends the pay call with code 1. mPayOpen is cleared whenever a pay result is sent.
 * Errors reaching onError through PluginBase.setlog pass the same guard as the consume callback.
 */
package com.mellerel.forgoogle;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.mellerel.framework.MelleRelPlugin;
import com.mellerel.framework.util.MelleRelLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The pay module on Google Play: getSkusInfo queries products, pay buys one. A pay call ends in
 * one result: code 1 once the purchase is delivered to the order server and consumed, -10105 when
 * not paid, another code on failure.
 */
public class GooglePayMellerelImpl extends MelleRelPlugin implements BillingManager.BillingUpdatesListener {
    public static final int CODE_CANCEL = -10105;
    public static final int CODE_FAILED = -10202;
    private Activity mActivity;
    /**
     * The current pay call's parameters; each pay call replaces them, and later callbacks read
     * them through param.
     */
    private Map<String, Object> mOrder = new HashMap<String, Object>();
    /**
     * Set by pay; cleared before each pay result goes out, and checked by onError and
     * consumeFinishedCallback.
     */
    private volatile boolean mPayOpen;
    /**
     * Token of the latest purchase that came back OK; "" until then.
     */
    private volatile String mToken = "";

    @Override
    public void init(Activity activity) {
        mActivity = activity;
        // Registers this plug-in so that PluginBase.setlog can route "error" messages to onError.
        PluginBase.getInstance().setPlugin(this);
        BillingManager.getInstece().getbindService(activity, this);
    }

    @Override
    public Object invoke(String function, Map<String, Object> params) {
        if ("getSkusInfo".equals(function)) {
            querySkus(skus(params), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    // A null list counts as a failure even when the code is OK.
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || skuDetailsList == null) {
                        callBack("getSkusInfo", result(CODE_FAILED, billingResult.getDebugMessage(), null));
                        return;
                    }
                    JSONArray list = new JSONArray();
                    for (SkuDetails details : skuDetailsList) {
                        try {
                            // A product whose JSON does not parse is logged and skipped, so the
                            // list can be shorter than the request.
                            list.put(new JSONObject(details.getOriginalJson()));
                        } catch (JSONException e) {
                            MelleRelLog.e(Constants.TAG, "bad product " + details.getOriginalJson());
                        }
                    }
                    callBack("getSkusInfo", result(1, "success", list));
                }
            });
        } else if ("pay".equals(function)) {
            // Null params become an empty map, so every param lookup gives "".
            pay(params == null ? new HashMap<String, Object>() : params);
        } else {
            MelleRelLog.e(Constants.TAG, "no function " + function);
        }
        return null;
    }

    private void pay(final Map<String, Object> params) {
        // The order must be stored before the query, since param reads product_id from mOrder.
        mOrder = params;
        mPayOpen = true;
        querySkus(Collections.singletonList(param("product_id")), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // Only an empty or null list is checked here, not the response code.
                if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                    // The message ends in ",-10202", which onError parses as the result code.
                    onError("no product " + param("product_id") + "," + CODE_FAILED);
                    return;
                }
                // Only the first returned product is bought.
                BillingManager.getInstece().initiatePurchaseFlow(mActivity, skuDetailsList.get(0), param("payload"), param("role_id"));
            }
        });
    }

    private void querySkus(List<String> skus, SkuDetailsResponseListener listener) {
        BillingManager.getInstece().getGoogleSkusInfo(skus, listener);
    }

    private static List<String> skus(Map<String, Object> params) {
        List<String> skus = new ArrayList<String>();
        Object value = params == null ? null : params.get("skus");
        // A JSONArray is read item by item; any other value is split on commas, so "a, b" gives
        // ["a", "b"]. A missing key gives an empty list.
        if (value instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                skus.add(((JSONArray) value).optString(i));
            }
        } else if (value != null) {
            for (String sku : value.toString().split(",")) {
                skus.add(sku.trim());
            }
        }
        return skus;
    }

    private String param(String key) {
        Object value = mOrder.get(key);
        return value == null ? "" : value.toString();
    }

    /**
     * A failure of the open pay call reaches the game once; the code is the message's last part. A
     * failure that names another purchase (its purchase data) is not the open call's.
     */
    void onError(String msg) {
        // && binds tighter than ||: it returns when no pay is open, or when the message has a
        // purchaseToken field without the current token. While mToken is "", contains("") is true,
        // so such messages pass.
        if (!mPayOpen || msg.contains("\"purchaseToken\"") && !msg.contains(mToken)) {
            return;
        }
        mPayOpen = false;
        int code = CODE_FAILED;
        try {
            // "purchase failed: 7 owned,-10202" gives -10202; text without a comma parses as a
            // whole, fails and leaves CODE_FAILED.
            code = Integer.parseInt(msg.substring(msg.lastIndexOf(',') + 1).trim());
        } catch (NumberFormatException e) {
            MelleRelLog.d(Constants.TAG, "no code in " + msg);
        }
        callBack("pay", result(code, msg, null));
    }

    @Override
    public void billingClientSetupFinishedCallback() {
        MelleRelLog.d(Constants.TAG, "billing client ready");
    }

    @Override
    public void purchasesUpdatedCallback(BillingResult billingResult, List<Purchase> purchases) {
        int code = billingResult.getResponseCode();
        if (code == BillingClient.BillingResponseCode.OK) {
            // Only the first purchase's token is kept and later matched against consumes.
            mToken = purchases.get(0).getPurchaseToken();
            // ownedItems gets the stored order fields; the pay result then comes from
            // consumeFinishedCallback or from an error via setlog.
            BillingManager.getInstece().ownedItems(param("user_id"), param("server_id"), param("channel_id"),
                    param("amount"), param("device_id"), param("role_id"), param("product_name"),
                    param("custom_data"), param("islose"));
        } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
            // A cancel ends the call and answers CODE_CANCEL directly, without going through
            // onError.
            mPayOpen = false;
            callBack("pay", result(CODE_CANCEL, "purchase cancelled: " + billingResult.getDebugMessage(), null));
        } else {
            // Sent through onError so that the guard applies and the trailing code becomes the
            // result.
            onError("purchase failed: " + code + " " + billingResult.getDebugMessage() + "," + CODE_FAILED);
        }
    }

    @Override
    public void consumeFinishedCallback(BillingResult billingResult, String code) {
        // Consumes of other purchases, or ones after the call has ended, are ignored.
        if (!mPayOpen || !mToken.equals(code)) {
            return;
        }
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            mPayOpen = false;
            JSONObject data = new JSONObject();
            try {
                data.put("purchase_token", code);
            } catch (JSONException e) {
                MelleRelLog.e(Constants.TAG, e.toString());
            }
            callBack("pay", result(1, "success", data));
        } else {
            onError("consume failed: " + billingResult.getDebugMessage() + "," + CODE_FAILED);
        }
    }

    @Override
    public void onDestroy() {
        BillingManager.getInstece().destroy();
    }
}
