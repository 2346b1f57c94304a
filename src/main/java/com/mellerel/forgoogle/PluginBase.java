/*
 * Singleton shared by the pay plug-in and the code that posts orders. setParam packs one
 * purchase's fields into a map of request parameters. setlog logs a message and forwards "error"
 * messages to the plug-in that init registered.
 */
package com.mellerel.forgoogle;

import com.mellerel.framework.util.MelleRelLog;

import java.util.HashMap;
import java.util.Map;

/**
 * The pay plug-in's shared parts: the order that PayHandler posts, and its log, whose errors the
 * plug-in reports to the game.
 */
public class PluginBase {
    private static final PluginBase sInstance = new PluginBase();
    /**
     * Null until init registers the plug-in; errors before that are only logged.
     */
    private volatile GooglePayMellerelImpl mPlugin;

    public static PluginBase getInstance() {
        return sInstance;
    }

    void setPlugin(GooglePayMellerelImpl plugin) {
        mPlugin = plugin;
    }

    public Map<String, String> setParam(String purchaseData, String dataSignature, String userid, String server_id,
                                        String channel_id, String amount, String device_id, String game_role_id,
                                        String product_name, String custom_data, String islose, String osdk_conf_id,
                                        String payment_sdk_id, String productId, String transaction_id) {
        // Keys are the request parameter names; null arguments stay as null values.
        Map<String, String> map = new HashMap<String, String>();
        map.put("purchase_data", purchaseData);
        map.put("data_signature", dataSignature);
        map.put("user_id", userid);
        map.put("server_id", server_id);
        map.put("channel_id", channel_id);
        map.put("amount", amount);
        map.put("device_id", device_id);
        map.put("game_role_id", game_role_id);
        map.put("product_name", product_name);
        map.put("custom_data", custom_data);
        map.put("islose", islose);
        map.put("osdk_conf_id", osdk_conf_id);
        map.put("payment_sdk_id", payment_sdk_id);
        map.put("product_id", productId);
        map.put("transaction_id", transaction_id);
        // The transaction id is sent twice, as transaction_id and as order_id.
        map.put("order_id", transaction_id);
        return map;
    }

    /**
     * Logs; an "error" line (its code last, after a comma) goes to the plug-in as a failure.
     */
    public void setlog(String type, String msg) {
        MelleRelLog.d(Constants.TAG, type + ": " + msg);
        // Read once into a local so the check and the call use the same plug-in.
        GooglePayMellerelImpl plugin = mPlugin;
        if ("error".equals(type) && plugin != null) {
            plugin.onError(msg);
        }
    }
}
