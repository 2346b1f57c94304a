// Stand-in for Fabric (io.fabric.sdk.android.Fabric): starts the given kits once per app process and
// keeps them for their static calls.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Fabric {
    private static Fabric singleton;

    private final Context context;
    private final Map<Class<? extends Kit>, Kit> kits = new HashMap<Class<? extends Kit>, Kit>();

    private Fabric(Context context) {
        this.context = context;
    }

    /** A second call in the same app keeps the kits of the first. */
    public static synchronized Fabric with(Context context, Kit... kits) {
        Context app = context.getApplicationContext();
        if (singleton != null && singleton.context == app) {
            Log.d("Fabric", "Fabric is already initialized");
            return singleton;
        }
        singleton = new Fabric(app);
        for (Kit kit : kits) {
            kit.initialize(app);
            singleton.kits.put(kit.getClass(), kit);
            Log.d("Fabric", "Initializing " + kit.getClass().getName() + " [Version: " + kit.getVersion() + "]");
        }
        return singleton;
    }

    public static synchronized <T extends Kit> T getKit(Class<T> type) {
        return singleton == null ? null : type.cast(singleton.kits.get(type));
    }
}
