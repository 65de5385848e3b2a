package com.facebook;

import android.content.Context;
import android.util.Log;

/** Stand-in for the Facebook SDK (sign-in and analytics service, not rebuilt). */
public class FacebookSdk {
    /**
     * Only logs, whereas Facebook's SDK reads the app's settings and starts itself.
     */
    public static void sdkInitialize(Context applicationContext) {
        Log.d("Facebook", "sdkInitialize " + applicationContext.getPackageName());
    }
}
