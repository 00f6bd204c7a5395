/*
 * Generic request envelope filled only through its setters; the body's type changes with each
 * endpoint.
 */
package com.talvemex.fqgamesdk.bean.req;

/**
 * Request envelope: {"head":{...},"body":{...}}.
 */
public class ReqContent<T> {
    private ReqHeader head;
    private T body;

    public void setHead(ReqHeader head) {
        this.head = head;
    }

    public void setBody(T body) {
        this.body = body;
    }
}
