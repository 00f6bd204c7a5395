package com.talvemex.fqgamesdk.utils;

import com.talvemex.fqgamesdk.common.FacebookSdkHelper;

/**
 * Reports events to every analytics helper at once.
 */
public class EventUtils {

    /**
     * A new account was registered with a phone number: the same reports as the other
     * registration flows, tagged "Phone".
     */
    public static void onRegister() {
        AdjustUtils.onRegister();
        AppsFlyerHelper.logRegisterEvent("Phone");
        GaldeliaHelper.onRegister();
        FacebookSdkHelper.logCompleteRegistration("Phone");
    }
}
