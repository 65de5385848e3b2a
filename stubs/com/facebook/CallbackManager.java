package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

/**
 * Stand-in for the Facebook SDK's callback manager (sign-in service, not rebuilt). It acts only on
 * the result of its own login intent: RESULT_OK with a user id logs in, RESULT_CANCELED cancels,
 * anything else is an error.
 */
public class CallbackManager {
    public static final String EXTRA_USER_ID = "user_id";
    /** How long a login lasts: 60 days. */
    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

    public FacebookCallback<LoginResult> loginCallback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /**
     * Builds the token from the result's user_id extra with a fixed 60-day expiry, whereas
     * Facebook's SDK takes the token and its expiry from the login's answer.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.REQUEST_CODE || loginCallback == null) {
            return false;
        }
        String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
        if (resultCode == Activity.RESULT_OK && userId != null) {
            AccessToken token = new AccessToken(userId, System.currentTimeMillis() + TOKEN_LIFETIME_MS);
            AccessToken.setCurrentAccessToken(token);
            loginCallback.onSuccess(new LoginResult(token));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            loginCallback.onCancel();
        } else {
            loginCallback.onError(new FacebookException("login failed with result " + resultCode));
        }
        return true;
    }
}
