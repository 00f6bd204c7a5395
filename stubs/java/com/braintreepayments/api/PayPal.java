// Stand-in for Braintree's PayPal (the PayPal service is not rebuilt here). It answers unpaid: a
// one-time payment ends as cancelled by the user. Only tests set paidInTests, which makes the
// payment go through: the listeners then get a fresh payment nonce. An amount that is no
// positive number is refused with an error, as PayPal does.
package com.braintreepayments.api;

import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeCancelListener;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.PayPalRequest;
import com.braintreepayments.api.models.PaymentMethodNonce;

import java.math.BigDecimal;
import java.util.UUID;

public class PayPal {
    /** Set only by tests: payments are then paid. */
    public static volatile boolean paidInTests = false;
    /** The request code of the PayPal screen, given to BraintreeCancelListener.onCancel. */
    public static final int REQUEST_CODE = 13591;

    private PayPal() {
    }

    public static void requestOneTimePayment(BraintreeFragment fragment, PayPalRequest request) {
        BigDecimal amount;
        try {
            amount = new BigDecimal(request.getAmount());
        } catch (RuntimeException e) {
            amount = null;
        }
        if (amount == null || amount.signum() <= 0) {
            fragment.tell(BraintreeErrorListener.class, l -> l.onError(
                    new InvalidArgumentException("Invalid amount: " + request.getAmount())));
        } else if (paidInTests) {
            PaymentMethodNonce nonce = new PaymentMethodNonce(UUID.randomUUID().toString(),
                    "PayPal " + request.getIntent() + " " + amount.toPlainString() + " " + request.getCurrencyCode());
            fragment.tell(PaymentMethodNonceCreatedListener.class, l -> l.onPaymentMethodNonceCreated(nonce));
        } else {
            fragment.tell(BraintreeCancelListener.class, l -> l.onCancel(REQUEST_CODE));
        }
    }
}
