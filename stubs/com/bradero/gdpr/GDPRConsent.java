package com.bradero.gdpr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Small working replacement for the maker's consent library (not served here): the player's answer
 * is kept in preferences; there is no consent backend, so updateBackend only logs.
 */
public class GDPRConsent {
    static final String KEY_CONSENT = "consent";
    private static final GDPRConsent instance = new GDPRConsent();

    private SharedPreferences preferences;

    public static GDPRConsent getInstance() {
        return instance;
    }

    public void setup(Application application) {
        preferences = preferences(application);
    }

    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("gdpr", Context.MODE_PRIVATE);
    }

    /** True only when the player accepted earlier. */
    public boolean validate() {
        return preferences.getBoolean(KEY_CONSENT, false);
    }

    public void requestConsent(Activity activity) {
        activity.startActivityForResult(new Intent(activity, GDPRActivity.class), 1);
    }

    public void updateBackend(String id) {
        Log.d("GDPR", "updateBackend " + id);
    }

    public void showUserDeclinedDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.gdpr_declined)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
