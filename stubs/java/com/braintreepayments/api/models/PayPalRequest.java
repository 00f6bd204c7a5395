// Stand-in for Braintree's PayPalRequest (the PayPal service is not rebuilt here; see PayPal).
package com.braintreepayments.api.models;

public class PayPalRequest {
    private final String amount;
    private String currencyCode;
    /**
     * Null until set, where Braintree's PayPalRequest defaults it to authorize.
     */
    private String intent;

    public PayPalRequest(String amount) {
        this.amount = amount;
    }

    public PayPalRequest currencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
        return this;
    }

    public PayPalRequest intent(String intent) {
        this.intent = intent;
        return this;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getIntent() {
        return intent;
    }
}
