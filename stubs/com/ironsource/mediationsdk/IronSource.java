package com.ironsource.mediationsdk;

import android.util.Log;

/** Stand-in for the IronSource ad SDK (not served here): logs the consent it gets. */
public class IronSource {
    /**
     * Only logs, whereas IronSource's SDK applies the consent to its mediated networks.
     */
    public static void setConsent(boolean consent) {
        Log.d("IronSource", "setConsent " + consent);
    }
}
