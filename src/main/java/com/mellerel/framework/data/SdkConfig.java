package com.mellerel.framework.data;

import com.mellerel.framework.util.MelleRelLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The plug-ins of the config asset ("plugins" array): each entry names the plug-in class
 * ("name"), the module it answers ("module") and its own settings.
 */
public class SdkConfig {
    private static final SdkConfig sInstance = new SdkConfig();
    private final Map<String, Map<String, Object>> mPlugins = new LinkedHashMap<String, Map<String, Object>>();

    public static SdkConfig getInstance() {
        return sInstance;
    }

    public void load(JSONArray plugins) {
        if (plugins == null) {
            return;
        }
        for (int i = 0; i < plugins.length(); i++) {
            JSONObject plugin = plugins.optJSONObject(i);
            if (plugin == null || plugin.optString("name").isEmpty()) {
                MelleRelLog.e("SdkConfig", "bad plugin entry " + i);
                continue;
            }
            Map<String, Object> map = new HashMap<String, Object>();
            Iterator<String> keys = plugin.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, plugin.opt(key));
            }
            mPlugins.put(plugin.optString("name"), map);
        }
    }

    public List<String> getPluginNames() {
        return new ArrayList<String>(mPlugins.keySet());
    }

    /**
     * The settings of the plug-in of that class name; an empty map when it is not configured.
     */
    public Map<String, Object> getMapByName(String name) {
        Map<String, Object> map = mPlugins.get(name);
        return map == null ? new HashMap<String, Object>() : map;
    }
}
