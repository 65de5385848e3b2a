package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

/** Stand-in for the AppLovin SDK's privacy settings (ad SDK, not served here): logs what it is told. */
public class AppLovinPrivacySettings {
    private static final String TAG = "AppLovin";

    /**
     * Only logs and ignores the context, whereas AppLovin's SDK stores the consent.
     */
    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        Log.d(TAG, "setHasUserConsent " + hasUserConsent);
    }

    public static void setDoNotSell(boolean doNotSell, Context context) {
        Log.d(TAG, "setDoNotSell " + doNotSell);
    }
}
