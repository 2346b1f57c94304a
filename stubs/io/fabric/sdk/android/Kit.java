// Stand-in for Fabric's kit base (io.fabric.sdk.android.Kit): a part that Fabric.with starts.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {
    private Context context;

    void initialize(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract String getVersion();
}
