package com.galdelia.android.params;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Withholds the request parameters the user has not consented to. After optOut every parameter
 * that collects PII (the device, install and user identifiers) is withheld, except those opted in
 * one by one; parameters opted out one by one are withheld whatever the overall choice. Consent
 * lives in memory only, so the app applies it again on every launch.
 */
public class ConsentParamFilter {

    public enum ConsentState {
        UNKNOWN,
        EXPLICIT_OPTIN,
        EXPLICIT_OPTOUT
    }

    /** Parameters that collect PII. */
    private static final List<String> PII_PARAMETERS = Arrays.asList(
            "advertising_id",
            "oaid",
            "imei",
            "app_set_id",
            "analytics_installation_id",
            "firebase_app_instance_id",
            "customer_user_id"
    );

    public volatile ConsentState consentState = ConsentState.UNKNOWN;
    private final Set<String> optedInParameters = new HashSet<>();
    private final Set<String> optedOutParameters = new HashSet<>();

    /** Opts in all parameters that collect PII. */
    public synchronized void optIn() {
        consentState = ConsentState.EXPLICIT_OPTIN;
        optedOutParameters.clear();
    }

    /** Opts out all parameters that collect PII. */
    public synchronized void optOut() {
        consentState = ConsentState.EXPLICIT_OPTOUT;
        optedInParameters.clear();
    }

    public synchronized void optInToParameters(String[] parameters) {
        if (parameters == null) {
            return;
        }
        optedInParameters.addAll(Arrays.asList(parameters));
        optedOutParameters.removeAll(Arrays.asList(parameters));
    }

    public synchronized void optOutOfParameters(String[] parameters) {
        if (parameters == null) {
            return;
        }
        optedOutParameters.addAll(Arrays.asList(parameters));
        optedInParameters.removeAll(Arrays.asList(parameters));
    }

    /**
     * Returns the parameters the user consented to, as a new map.
     */
    public synchronized Map<String, String> apply(Map<String, String> params) {
        Map<String, String> filtered = new HashMap<>();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (!isWithheld(param.getKey())) {
                filtered.put(param.getKey(), param.getValue());
            }
        }
        return filtered;
    }

    private boolean isWithheld(String parameter) {
        if (optedOutParameters.contains(parameter)) {
            return true;
        }
        return consentState == ConsentState.EXPLICIT_OPTOUT
                && PII_PARAMETERS.contains(parameter)
                && !optedInParameters.contains(parameter);
    }
}
