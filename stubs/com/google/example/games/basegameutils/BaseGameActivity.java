package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for the Play Games sample's BaseGameActivity (sign-in service, not rebuilt). No account
 * is remembered on this device, so the automatic attempt fails; a sign-in that the player starts
 * comes back as an activity result with the player id, as it does on a phone.
 */
public abstract class BaseGameActivity extends Activity {
    public static final int CLIENT_GAMES = 1;
    public static final int RC_SIGN_IN = 9001;
    public static final String EXTRA_PLAYER_ID = "player_id";

    private final GameHelper mHelper = new GameHelper();
    private GoogleApiClient mClient = new GoogleApiClient(null);
    private boolean mSignedIn = false;

    /**
     * The requested clients are ignored, whereas the sample builds its helper from them.
     */
    protected BaseGameActivity(int requestedClients) {
    }

    public GameHelper getGameHelper() {
        return mHelper;
    }

    public GoogleApiClient getApiClient() {
        return mClient;
    }

    protected boolean isSignedIn() {
        return mSignedIn;
    }

    protected void beginUserInitiatedSignIn() {
        startActivityForResult(new Intent("com.google.android.gms.signin.ACTION_SIGN_IN"), RC_SIGN_IN);
    }

    protected void signOut() {
        mSignedIn = false;
        mClient = new GoogleApiClient(null);
    }

    public abstract void onSignInSucceeded();

    public abstract void onSignInFailed();

    @Override
    protected void onStart() {
        super.onStart();
        // Fails at once without connecting whenever a start finds no sign-in and the count is
        // below its limit; the sample's helper connects to Play services first.
        if (!mSignedIn && mHelper.autoSignInAttempts < mHelper.maxAutoSignInAttempts) {
            mHelper.autoSignInAttempts++;
            onSignInFailed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != RC_SIGN_IN) {
            return;
        }
        mSignedIn = resultCode == RESULT_OK;
        if (mSignedIn) {
            mClient = new GoogleApiClient(data == null ? null : data.getStringExtra(EXTRA_PLAYER_ID));
            onSignInSucceeded();
        } else {
            onSignInFailed();
        }
    }
}
