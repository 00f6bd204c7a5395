/*
 * Success-or-failure callback with the same shape as ICallBack.
 */
package com.talvemex.fqgamesdk.result;

public interface IResult<T> {
    void onSuccess(T obj);
    void onFail(String message);
}
