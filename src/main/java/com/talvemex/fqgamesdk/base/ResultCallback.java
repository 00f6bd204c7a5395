package com.talvemex.fqgamesdk.base;

/**
 * The view side of an MVP contract: it receives its presenter of type T.
 */
public interface ResultCallback<T> {
    void setPresenter(T presenter);
}
