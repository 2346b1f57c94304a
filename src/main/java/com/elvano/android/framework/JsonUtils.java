/*
 * Turns JSON text into the SDK's map-based JSONObject by parsing it with org.json and then copying
 * it recursively. convert hands each value to convertValue, which recurses into nested objects and
 * rebuilds arrays as ArrayLists, so the result holds no org.json objects or arrays. Null text,
 * text that is not a JSON object (such as an array) and any parse error all yield an empty object
 * instead of an exception.
 */
package com.elvano.android.framework;

import com.elvano.android.framework.json.JSONObject;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Parses JSON text into the SDK's JSONObject.
 */
public class JsonUtils {

    /**
     * Returns the parsed object, or an empty one when the text is null or not a JSON object.
     */
    public static JSONObject parseObject(String text) {
        try {
            return convert(new org.json.JSONObject(text == null ? "" : text));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static JSONObject convert(org.json.JSONObject json) throws JSONException {
        JSONObject result = new JSONObject();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            result.put(key, convertValue(json.get(key)));
        }
        return result;
    }

    private static Object convertValue(Object value) throws JSONException {
        if (value instanceof org.json.JSONObject) {
            return convert((org.json.JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(convertValue(array.get(i)));
            }
            return list;
        }
        // org.json's NULL sentinel is stored as Java null; strings, numbers and booleans pass
        // through unchanged.
        return value == org.json.JSONObject.NULL ? null : value;
    }
}
