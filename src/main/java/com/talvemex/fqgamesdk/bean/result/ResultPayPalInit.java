/*
 * Pairs the Braintree client token with the order id from a PayPal setup step. Both are strings,
 * null until set, and are stored and returned unchanged.
 */
package com.talvemex.fqgamesdk.bean.result;

public class ResultPayPalInit {

    private String braintreeToken;
    private String orderId;

    public String getBraintreeToken() {
        return braintreeToken;
    }

    public void setBraintreeToken(String braintreeToken) {
        this.braintreeToken = braintreeToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
