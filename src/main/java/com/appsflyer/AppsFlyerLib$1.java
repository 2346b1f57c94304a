package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerLib$1 implements p.a {
    private AppsFlyerLib ˏ;
    private Map ॱ;
    private WeakReference ˊ;

    AppsFlyerLib$1(AppsFlyerLib lib, Map map, WeakReference reference) {
        super();
        this.ˏ = lib;
        this.ॱ = map;
        this.ˊ = reference;
    }

    @Override
    public final void ˎ(Map<String, String> map) {
        // Merges the received entries into ॱ in place, overwriting equal keys, so the caller
        // holding the same map sees them too.
        Iterator<String> keys = map.keySet().iterator();
        while(true) {
            if(!keys.hasNext()) {
                break;
            }

            String key = keys.next();
            this.ॱ.put(key, map.get(key));
        }

        this.ˋ(this.ॱ);
        AppsFlyerLib.access$4800(this.ॱ);
    }

    @Override
    public final void ˋ(String error) {
        // When ͺ is null the error is dropped and nothing is saved.
        if(AppsFlyerLib.ͺ != null) {
            this.ˋ(this.ॱ);
            AppsFlyerLib.ͺ.onAttributionFailure(error);
        }
    }

    private void ˋ(Map<String, String> map) {
        // The Context is held weakly; once it is collected the save is skipped.
        if(this.ˊ.get() != null) {
            AppsFlyerLib.access$4400((Context) this.ˊ.get(), "deeplinkAttribution", new JSONObject(map).toString());
        }
    }
}
