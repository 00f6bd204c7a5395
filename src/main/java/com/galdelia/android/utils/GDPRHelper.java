package com.galdelia.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads consent state from the default shared preferences. The TCF purpose consents value is a run
 * of '0'/'1' characters where position N (counting from 1) is purpose N.
 */
public class GDPRHelper {
    private static final String CONSENT_KEY = "IABTCF_PurposeConsents";

    private final SharedPreferences sharedPreferences;

    public GDPRHelper(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Retrieves the TCF purpose consents string.
     * @return The purpose consents string, or null if not found or if invalid
     */
    public String getPurposeConsentsTCF() {
        // A missing key and an empty value both read as "" and are treated as having no TCF data.
        String purposeConsents = sharedPreferences.getString(CONSENT_KEY, "");
        if (purposeConsents.isEmpty()) {
            return null;
        } else if (!isValidTCFString(purposeConsents)) {
            return null;
        } else {
            return purposeConsents;
        }
    }

    /**
     * Returns true when there is no usable TCF string. Otherwise it returns true only if purpose 1
     * is '1', so "0111" gives false.
     */
    public boolean optIn() {
        String purposeConsentsStr = sharedPreferences.getString(CONSENT_KEY, "");
        if (purposeConsentsStr.isEmpty()) {
            return true;
        } else if (!isValidTCFString(purposeConsentsStr)) {
            return true;
        } else {
            return hasConsent(new int[]{1}, purposeConsentsStr);
        }
    }

    /**
     * Gets the Google Ad Personalization value from user preferences.
     * A value stored via setGoogleDMAParameters has priority over TCF data if it is set
     */
    public Boolean getGoogleAdPersonalization() {
        // A flag stored by setGoogleDMAParameters overrides TCF data. The true default is never
        // used, because contains() was checked first.
        if (sharedPreferences.contains("GALDELIA_GOOGLE_AD_PERSONALIZATION")) {
            boolean defaultValue = true;
            return sharedPreferences.getBoolean("GALDELIA_GOOGLE_AD_PERSONALIZATION", defaultValue);
        } else {
            // Null means no decision is available. For example, "1011" has '1' at purposes 3 and
            // 4, so the result is true.
            String purposeConsentsStr = sharedPreferences.getString(CONSENT_KEY, "");
            if (purposeConsentsStr.isEmpty()) {
                return null;
            } else if (!isValidTCFString(purposeConsentsStr)) {
                return null;
            } else {
                return hasConsent(new int[]{3, 4}, purposeConsentsStr);
            }
        }
    }

    /**
     * Gets the Google Ad User Data from user preferences.
     * A value stored via setGoogleDMAParameters has priority over TCF data if it is set
     */
    public Boolean getGoogleAdUserData() {
        if (sharedPreferences.contains("GALDELIA_GOOGLE_AD_USER_DATA")) {
            boolean defaultValue = true;
            return sharedPreferences.getBoolean("GALDELIA_GOOGLE_AD_USER_DATA", defaultValue);
        } else {
            // Needs purposes 1 and 7. A six-character string such as "111111" has no position 7,
            // so the result is false.
            String purposeConsentsStr = sharedPreferences.getString(CONSENT_KEY, "");
            if (purposeConsentsStr.isEmpty()) {
                return null;
            } else if (!isValidTCFString(purposeConsentsStr)) {
                return null;
            } else {
                return hasConsent(new int[]{1, 7}, purposeConsentsStr);
            }
        }
    }

    /**
     * Both flags are written in one apply(). Reads on this preferences object see the new values
     * at once, while the disk write happens in the background.
     */
    public void setGoogleDMAParameters(boolean googleAdPersonalization, boolean googleAdUserData) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("GALDELIA_GOOGLE_AD_PERSONALIZATION", googleAdPersonalization);
        editor.putBoolean("GALDELIA_GOOGLE_AD_USER_DATA", googleAdUserData);
        editor.apply();
    }

    public void setGoogleDMASetting(boolean disable) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("GALDELIA_GOOGLE_DMA_DISABLED", disable);
        editor.apply();
    }

    public boolean isGoogleDMADisabled() {
        return sharedPreferences.getBoolean("GALDELIA_GOOGLE_DMA_DISABLED", false);
    }

    /**
     * purposeIndex counts from 1 and must be at least 1. An index past the end of the string
     * counts as no consent.
     */
    private boolean resultFromConsentIndex(String purposeConsentsStr, int purposeIndex) {
        if (purposeConsentsStr.length() >= purposeIndex) {
            return purposeConsentsStr.charAt(purposeIndex - 1) == '1';
        } else {
            return false;
        }
    }

    /**
     * Every listed purpose must be '1'. An empty array gives true.
     */
    private boolean hasConsent(int[] purposeIndices, String purposeConsentsStr) {
        for (int purposeIndex : purposeIndices) {
            if (!resultFromConsentIndex(purposeConsentsStr, purposeIndex)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Accepts 1 to 12 characters of '0' or '1'. A 13-character string is rejected, so the getters
     * return null and optIn returns true.
     */
    public static boolean isValidTCFString(String purposeConsentsStr) {
        String pattern = "^[01]{1,12}$";  // Regular expression for the pattern
        Pattern p = Pattern.compile(pattern);  // Compiles the regular expression
        Matcher m = p.matcher(purposeConsentsStr);  // Matches the input string with the pattern

        return m.matches();  // Returns true if the string matches the pattern, false otherwise
    }
}
