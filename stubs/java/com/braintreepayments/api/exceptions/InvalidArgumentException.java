// Stand-in for Braintree's InvalidArgumentException (the PayPal service is not rebuilt here; see PayPal).
package com.braintreepayments.api.exceptions;

public class InvalidArgumentException extends Exception {
    public InvalidArgumentException(String message) {
        super(message);
    }
}
