/*
 * Reads the order server address from the settings of the plug-in configured under PAY_PLUGIN. An
 * unconfigured plug-in yields an empty map, so getOrderUrl gives "" and getOrderUrls gives null.
 */
package com.mellerel.framework;

import com.mellerel.framework.data.SdkConfig;

import org.json.JSONArray;

/**
 * The order server's address, from the pay plug-in's config: "order_url", or else the list
 * "order_urls".
 */
public class MelleRelUrlManager {
    private static final String PAY_PLUGIN = "com.mellerel.forgoogle.GooglePayMellerelImpl";
    private static final MelleRelUrlManager sInstance = new MelleRelUrlManager();

    public static MelleRelUrlManager getInstance() {
        return sInstance;
    }

    public String getOrderUrl() {
        Object url = SdkConfig.getInstance().getMapByName(PAY_PLUGIN).get("order_url");
        return url == null ? "" : url.toString();
    }

    public String[] getOrderUrls() {
        Object urls = SdkConfig.getInstance().getMapByName(PAY_PLUGIN).get("order_urls");
        // Only a JSON array is accepted; a missing key or any other type, such as a single string,
        // returns null.
        if (!(urls instanceof JSONArray)) {
            return null;
        }
        String[] list = new String[((JSONArray) urls).length()];
        for (int i = 0; i < list.length; i++) {
            list[i] = ((JSONArray) urls).optString(i);
        }
        return list;
    }
}
