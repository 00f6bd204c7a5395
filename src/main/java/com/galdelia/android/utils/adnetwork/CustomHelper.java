package com.galdelia.android.utils.adnetwork;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Turns the impression data of a custom ad source into request parameters: each top-level key as
 * it is, nested objects and arrays as key[child] and key[index]; JSON nulls are left out.
 */
public class CustomHelper {

    public static Map<String, String> flattenToParams(JSONObject adImpressionData) {
        Map<String, String> params = new LinkedHashMap<>();
        if (adImpressionData != null) {
            Iterator<String> keys = adImpressionData.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                flatten(key, adImpressionData.opt(key), params);
            }
        }
        return params;
    }

    private static void flatten(String name, Object value, Map<String, String> params) {
        if (value == null || value == JSONObject.NULL) {
            return;
        }
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                flatten(name + "[" + key + "]", object.opt(key), params);
            }
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                flatten(name + "[" + i + "]", array.opt(i), params);
            }
        } else {
            params.put(name, String.valueOf(value));
        }
    }
}
