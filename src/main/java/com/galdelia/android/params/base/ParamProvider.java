package com.galdelia.android.params.base;

import java.util.Map;

/**
 * Adds its parameters to the request parameters. Providers write into the map they are given and
 * return it.
 */
public interface ParamProvider {
    Map<String, String> apply(Map<String, String> params);
}
