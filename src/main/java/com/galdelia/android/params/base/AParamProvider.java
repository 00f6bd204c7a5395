package com.galdelia.android.params.base;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the parameter providers. A provider either overrides apply, writing strings into the
 * request parameters, or overrides fillParams, filling a map of values that apply then writes into
 * the request parameters as strings (null values are left out).
 */
public abstract class AParamProvider implements ParamProvider {

    @Override
    public Map<String, String> apply(Map<String, String> params) {
        Map<String, Object> filled = fillParams(new HashMap<String, Object>(params));
        for (Map.Entry<String, Object> entry : filled.entrySet()) {
            if (entry.getValue() != null) {
                params.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return params;
    }

    public Map<String, Object> fillParams(HashMap<String, Object> params) {
        return params;
    }
}
