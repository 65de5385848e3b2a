package com.vungle.ads;

import android.util.Log;

/** Stand-in for the Vungle ad SDK's privacy settings (not served here): logs what it is told. */
public class VunglePrivacySettings {
    private static final String TAG = "Vungle";

    /**
     * These only log, whereas Vungle's SDK keeps the status for its ad requests.
     */
    public static void setGDPRStatus(boolean optIn, String consentMessageVersion) {
        Log.d(TAG, "setGDPRStatus " + optIn + " " + consentMessageVersion);
    }

    public static void setCCPAStatus(boolean optIn) {
        Log.d(TAG, "setCCPAStatus " + optIn);
    }
}
