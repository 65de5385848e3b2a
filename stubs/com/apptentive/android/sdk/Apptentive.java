package com.apptentive.android.sdk;

import android.content.Context;
import android.util.Log;

/** Stand-in for the Apptentive SDK (engagement service, not served here): logs each event. */
public class Apptentive {
    /**
     * Only logs the event; nothing is sent or shown.
     */
    public static void engage(Context context, String event) {
        Log.d("Apptentive", "engage " + event);
    }
}
