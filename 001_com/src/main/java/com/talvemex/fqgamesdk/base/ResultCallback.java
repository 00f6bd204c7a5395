package com.talvemex.fqgamesdk.base;

/**
 * Single-method callback that hands back a result of type T.
 */
public interface ResultCallback<T> {
    void accept(T result);
}
