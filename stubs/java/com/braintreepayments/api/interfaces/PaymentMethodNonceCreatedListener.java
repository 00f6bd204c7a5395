// Stand-in for Braintree's PaymentMethodNonceCreatedListener (the PayPal service is not rebuilt here; see PayPal).
package com.braintreepayments.api.interfaces;

import com.braintreepayments.api.models.PaymentMethodNonce;

public interface PaymentMethodNonceCreatedListener extends BraintreeListener {
    void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce);
}
