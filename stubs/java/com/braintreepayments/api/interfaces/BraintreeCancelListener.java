// Stand-in for Braintree's BraintreeCancelListener (the PayPal service is not rebuilt here; see PayPal).
package com.braintreepayments.api.interfaces;

public interface BraintreeCancelListener extends BraintreeListener {
    void onCancel(int requestCode);
}
