package com.elvano.android.framework.json;

import java.util.LinkedHashMap;

/**
 * A JSON object as a map: values are held by reference and written out when toString is called.
 */
public class JSONObject extends LinkedHashMap<String, Object> {

    public JSONObject() {
    }

    /** 0 when the key is absent or its value is not a number. */
    public int getIntValue(String key) {
        Object value = get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? 0 : Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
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
