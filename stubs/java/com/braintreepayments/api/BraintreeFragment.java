// Stand-in for Braintree's BraintreeFragment (the PayPal service is not rebuilt here; see PayPal). It holds the
// listeners of one payment activity and tells them the outcome on the main thread.
package com.braintreepayments.api;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeListener;

import java.util.ArrayList;
import java.util.List;

public class BraintreeFragment {
    final List<BraintreeListener> listeners = new ArrayList<>();

    private BraintreeFragment() {
    }

    /** authorization: the client token or tokenization key the merchant's server handed out. */
    public static BraintreeFragment newInstance(FragmentActivity activity, String authorization)
            throws InvalidArgumentException {
        if (authorization == null || authorization.trim().isEmpty()) {
            throw new InvalidArgumentException("Tokenization Key or client token was invalid.");
        }
        return new BraintreeFragment();
    }

    public <T extends BraintreeListener> void addListener(T listener) {
        listeners.add(listener);
    }

    <T extends BraintreeListener> void tell(Class<T> type, Tell<T> tell) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (BraintreeListener listener : new ArrayList<>(listeners)) {
                if (type.isInstance(listener)) {
                    tell.to(type.cast(listener));
                }
            }
        });
    }

    interface Tell<T> {
        void to(T listener);
    }
}
