package com.fyber.inneractive.sdk.external;

import android.util.Log;

/** Stand-in for the Fyber (Inneractive) ad SDK (not served here): logs the privacy values it gets. */
public class InneractiveAdManager {
    private static final String TAG = "Fyber";

    /**
     * These only log, whereas Fyber's SDK passes the values on to its ad requests.
     */
    public static void setGdprConsent(boolean wasConsentGiven) {
        Log.d(TAG, "setGdprConsent " + wasConsentGiven);
    }

    public static void setGdprConsentString(String gdprConsentString) {
        Log.d(TAG, "setGdprConsentString " + gdprConsentString);
    }

    public static void setUSPrivacyString(String privacyString) {
        Log.d(TAG, "setUSPrivacyString " + privacyString);
    }
}
