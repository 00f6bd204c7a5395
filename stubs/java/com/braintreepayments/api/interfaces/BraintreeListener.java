// Stand-in for Braintree's BraintreeListener (the PayPal service is not rebuilt here; see PayPal).
package com.braintreepayments.api.interfaces;

public interface BraintreeListener {
}
