package com.galdelia.android.config;

import java.util.Collections;
import java.util.Currency;
import java.util.HashSet;
import java.util.Set;

/**
 * SDK-wide constants.
 */
public class GaldeliaConsts {

    /** Time in background after which a new session starts instead of the paused one resuming. */
    public static final long SESSION_TIMEOUT_MS = 30000L;

    private static Set<String> currencySet;

    /**
     * The ISO 4217 currency codes a purchase may be reported in: every currency the platform
     * knows.
     */
    public static synchronized Set<String> getCurrencySet() {
        if (currencySet == null) {
            Set<String> codes = new HashSet<>();
            for (Currency currency : Currency.getAvailableCurrencies()) {
                codes.add(currency.getCurrencyCode());
            }
            currencySet = Collections.unmodifiableSet(codes);
        }
        return currencySet;
    }
}
