// Stand-in for Braintree's BraintreeErrorListener (the PayPal service is not rebuilt here; see PayPal).
package com.braintreepayments.api.interfaces;

public interface BraintreeErrorListener extends BraintreeListener {
    void onError(Exception error);
}
