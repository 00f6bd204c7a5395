package com.talvemex.fqgamesdk.bean.req;

/**
 * Pays a PayPal order with the nonce Braintree returned.
 * Field names are the JSON keys and take part in the request signature.
 */
public class ReqPayPalPayBody {
    private String nonce;
    private String orderId;
    private String uid;

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
