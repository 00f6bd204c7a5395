/*
 * Single-method callback interface with no arguments and no result.
 */
package com.talvemex.fqgamesdk.base;

public interface ActionCallback {
    void run();
}
