/*
 * Implements the p.a callback for a deep-link attribution lookup, holding a shared attribution map
 * and a weak context reference given at construction. On success, the received entries are merged
 * into that map, and the map is saved as JSON under the key "deeplinkAttribution" and then passed
 * to AppsFlyerLib.access$4800. On error, the map is saved the same way and onAttributionFailure is
 * called, but only when AppsFlyerLib.ͺ is non-null.
 */
package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerLib$1 implements p.a {
    private AppsFlyerLib lib;
    private Map attribution;
    private WeakReference contextRef;

    AppsFlyerLib$1(AppsFlyerLib lib, Map map, WeakReference reference) {
        super();
        this.lib = lib;
        this.attribution = map;
        this.contextRef = reference;
    }

    @Override
    public final void ˎ(Map<String, String> map) {
        // Merges the received entries into attribution in place, overwriting equal keys, so the
        // caller holding the same map sees them too.
        Iterator<String> keys = map.keySet().iterator();
        while(true) {
            if(!keys.hasNext()) {
                break;
            }

            String key = keys.next();
            this.attribution.put(key, map.get(key));
        }

        this.ˋ(this.attribution);
        AppsFlyerLib.access$4800(this.attribution);
    }

    @Override
    public final void ˋ(String error) {
        if(AppsFlyerLib.ͺ != null) {
            this.ˋ(this.attribution);
            AppsFlyerLib.ͺ.onAttributionFailure(error);
        }
    }

    private void ˋ(Map<String, String> map) {
        // The context may already have been collected; then nothing is saved and no error is
        // raised.
        if(this.contextRef.get() != null) {
            AppsFlyerLib.access$4400((Context) this.contextRef.get(), "deeplinkAttribution", new JSONObject(map).toString());
        }
    }
}
