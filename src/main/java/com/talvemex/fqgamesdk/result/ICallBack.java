/*
 * Generic callback carrying a typed success value or a failure message.
 */
package com.talvemex.fqgamesdk.result;

public interface ICallBack<T>{
    void onSuccess(T obj);
    void onFail(String message);
}
