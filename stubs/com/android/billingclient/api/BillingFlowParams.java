// Stand-in for Google Play Billing (com.android.billingclient.api, 2.x shape).
package com.android.billingclient.api;

public class BillingFlowParams {
    String developerId;
    SkuDetails skuDetails;
    String accountId;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setDeveloperId(String developerId) {
            params.developerId = developerId;
            return this;
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public Builder setAccountId(String accountId) {
            params.accountId = accountId;
            return this;
        }

        /**
         * Answers the builder's own object each call, so a later setter changes params already
         * built.
         */
        public BillingFlowParams build() {
            return params;
        }
    }
}
