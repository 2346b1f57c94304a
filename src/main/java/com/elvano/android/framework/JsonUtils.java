package com.elvano.android.framework;

import com.elvano.android.framework.json.JSONObject;

import org.json.JSONException;

import java.util.Iterator;

public class JsonUtils {

    /**
     * Null for null or malformed text; nested objects become JSONObject too.
     */
    public static JSONObject parseObject(String text) {
        if (text == null) {
            return null;
        }
        try {
            return toObject(new org.json.JSONObject(text));
        } catch (JSONException e) {
            return null;
        }
    }

    private static JSONObject toObject(org.json.JSONObject source) {
        JSONObject result = new JSONObject();
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = source.opt(key);
            result.put(key, value instanceof org.json.JSONObject ? toObject((org.json.JSONObject) value)
                    : value == org.json.JSONObject.NULL ? null : value);
        }
        return result;
    }
}
