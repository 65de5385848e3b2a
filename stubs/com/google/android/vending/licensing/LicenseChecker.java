package com.google.android.vending.licensing;

import android.content.Context;
import android.util.Log;

/** Stand-in for the licence server's checker (not served here): it refuses, always. */
public class LicenseChecker {
    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    /**
     * Refuses at once with no server request, unlike the library's check.
     */
    public void checkAccess(LicenseCheckerCallback callback) {
        Log.d("LicenseChecker", "checkAccess: not licensed");
        callback.dontAllow(Policy.NOT_LICENSED);
    }
}
