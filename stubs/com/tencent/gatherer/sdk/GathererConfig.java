// Stand-in for the ticket SDK's configuration (com.tencent.gatherer.sdk.GathererConfig).
package com.tencent.gatherer.sdk;

import android.content.Context;

import com.tencent.gatherer.core.internal.component.GathererHTTP;

public class GathererConfig {
    public final Context context;
    public final int channel;
    public final GathererHTTP http;

    private GathererConfig(Builder b) {
        context = b.context;
        channel = b.channel;
        http = b.http;
    }

    public static Builder newBuilder(Context context, int channel) {
        return new Builder(context, channel);
    }

    public static class Builder {
        private final Context context;
        private final int channel;
        private GathererHTTP http;

        Builder(Context context, int channel) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            this.channel = channel;
        }

        public Builder http(GathererHTTP http) {
            this.http = http;
            return this;
        }

        public GathererConfig build() {
            return new GathererConfig(this);
        }
    }
}
