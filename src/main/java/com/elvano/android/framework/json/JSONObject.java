package com.elvano.android.framework.json;

import java.util.LinkedHashMap;

/**
 * A JSON object kept as a map. Values are held by reference, so a nested object filled after it
 * was put still shows in toString.
 */
public class JSONObject extends LinkedHashMap<String, Object> {

    public int getIntValue(String key) {
        Object value = get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt((String) value);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    @Override
    public String toString() {
        return new org.json.JSONObject(this).toString();
    }
}
