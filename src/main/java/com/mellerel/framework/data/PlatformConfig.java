/*
 * Singleton map of platform-wide string settings. Repeated loads add to the map, and a later value
 * replaces an earlier one under the same key.
 */
package com.mellerel.framework.data;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The platform-wide settings of the config asset ("platform" object).
 */
public class PlatformConfig {
    private static final PlatformConfig sInstance = new PlatformConfig();
    private final Map<String, String> mData = new HashMap<String, String>();

    public static PlatformConfig getInstance() {
        return sInstance;
    }

    /**
     * A null object is ignored; each value is stored as text by optString, so 3 becomes "3".
     */
    public void load(JSONObject json) {
        if (json == null) {
            return;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            mData.put(key, json.optString(key));
        }
    }

    /**
     * Returns def only for a key that was never loaded.
     */
    public String getData(String key, String def) {
        String value = mData.get(key);
        return value == null ? def : value;
    }
}
