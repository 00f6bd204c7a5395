/*
 * Read-only generic reply envelope; the phone presenters switch on getHead().getResponseCode()
 * before they touch getBody().
 */
package com.talvemex.fqgamesdk.bean.result;

/**
 * Answer envelope: {"head":{"responseCode":..,"responseMsg":..},"body":{...}}.
 */
public class ResultContent<T> {
    private ResultHeader head;
    private T body;

    public ResultHeader getHead() {
        return head;
    }

    public T getBody() {
        return body;
    }
}
