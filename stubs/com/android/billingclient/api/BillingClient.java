// Stand-in for Google Play Billing (com.android.billingclient.api, 2.x shape): a client of the PlayStore stand-in; results arrive on the main thread as the real library delivers them.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    public static class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static class SkuType {
        public static final String INAPP = "inapp";
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private boolean connected;
    private String developerPayload;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Ignored here, and build never checks it; the real 2.x builder throws from build when
         * pending purchases were not enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static BillingResult result(int code, String msg) {
        return new BillingResult(code, msg);
    }

    /**
     * Marks the client ready at once and always reports OK on the main looper; the real client
     * binds to the Play service and can fail, and onBillingServiceDisconnected is never called
     * here.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        connected = true;
        post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    public boolean isReady() {
        return connected;
    }

    public void endConnection() {
        connected = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> details = new ArrayList<SkuDetails>();
        for (String sku : params.skus) {
            String[] product = PlayStore.products.get(sku);
            if (product != null) {
                details.add(new SkuDetails(sku, params.type, product[0], product[1]));
            }
        }
        final int code = connected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
        post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(result(code, ""), code == BillingResponseCode.OK ? details : null);
            }
        });
    }

    /**
     * Opens no purchase screen and ignores the activity: PlayStore.payer alone decides the
     * outcome, unlike the real library, which shows the Play purchase UI.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected || params.skuDetails == null) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "not connected or no product");
        }
        PlayStore.Payer payer = PlayStore.payer;
        int state = payer == null ? Purchase.PurchaseState.UNSPECIFIED_STATE : payer.pay(params.skuDetails.getSku());
        if (state == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "not paid"), null);
                }
            });
        } else {
            final Purchase purchase = new Purchase(params.skuDetails.getSku(), state, developerPayload,
                    params.accountId, context.getPackageName());
            synchronized (PlayStore.owned) {
                PlayStore.owned.add(purchase);
            }
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
                }
            });
        }
        return result(BillingResponseCode.OK, "");
    }

    /**
     * Ignores the type and returns every owned purchase.
     */
    public Purchase.PurchasesResult queryPurchases(String type) {
        if (!connected) {
            return new Purchase.PurchasesResult(BillingResponseCode.SERVICE_DISCONNECTED, null);
        }
        synchronized (PlayStore.owned) {
            return new Purchase.PurchasesResult(BillingResponseCode.OK, new ArrayList<Purchase>(PlayStore.owned));
        }
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (PlayStore.owned) {
            for (Purchase p : PlayStore.owned) {
                if (p.getPurchaseToken().equals(params.purchaseToken) && p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    PlayStore.Payer payer = PlayStore.payer;
                    code = payer == null ? BillingResponseCode.OK : payer.consume(params.purchaseToken);
                    if (code == BillingResponseCode.OK) {
                        PlayStore.owned.remove(p);
                    }
                    break;
                }
            }
        }
        final int response = connected ? code : BillingResponseCode.SERVICE_DISCONNECTED;
        post(new Runnable() {
            @Override
            public void run() {
                responseListener.onConsumeResponse(result(response, response == BillingResponseCode.OK ? "" : "consume failed"), params.purchaseToken);
            }
        });
    }
}
