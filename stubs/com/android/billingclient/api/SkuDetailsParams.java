// Stand-in for Google Play Billing (com.android.billingclient.api, 2.x shape).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams {
    List<String> skus = new ArrayList<String>();
    String type;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setSkusList(List<String> skus) {
            params.skus = new ArrayList<String>(skus);
            return this;
        }

        public Builder setType(String type) {
            params.type = type;
            return this;
        }

        /**
         * Answers the same object every call; a later setter also changes earlier built params.
         */
        public SkuDetailsParams build() {
            return params;
        }
    }
}
