/*
 * Wraps Facebook SDK login and app-event logging for a native game, holding at most one pending
 * native login callback. Init must run first. It starts the SDK, creates a CallbackManager whose
 * login callback reports the outcome to native code, and creates the event logger. The activity
 * must pass its results to OnActivityResult for login outcomes to arrive. Native code starts a
 * login through LoginJni; the first outcome calls nativeLoginCallback once and clears the pointer.
 */
package org.bradero.util;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;

import org.bradero.lib.GF2Activity;

public class Facebook {

	private static final String TAG = "Facebook";

	private static GF2Activity _mainActivity = null;
	private static long _lastSuccessEventTime = 0L;
	public static CallbackManager _callbackManager = null;
	private static AppEventsLogger _appLogger = null;

	/**
	 * Native callback pointer for the pending login; 0 means none is pending.
	 */
	private static long _loginCallback = 0;

	private static native void nativeLoginCallback(long cbPtr, boolean success);

	public static void Init(GF2Activity activity) {
		_mainActivity = activity;

		FacebookSdk.sdkInitialize(activity.getApplicationContext());
		_callbackManager = CallbackManager.Factory.create();

		LoginManager.getInstance().registerCallback(_callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						// Cleared after reporting, so a later outcome with no new LoginJni reaches
						// native code nowhere.
						if (_loginCallback != 0) {
							nativeLoginCallback(_loginCallback, true);
							_loginCallback = 0;
						}
					}

					@Override
					public void onCancel() {
						if (_loginCallback != 0) {
							nativeLoginCallback(_loginCallback, false);
							_loginCallback = 0;
						}
					}

					@Override
					public void onError(FacebookException exception) {
						// Errors are reported to native code as false, the same as a cancel.
						if (_loginCallback != 0) {
							nativeLoginCallback(_loginCallback, false);
							_loginCallback = 0;
						}
					}
				});

		AppEventsLogger.activateApp(activity.getApplication());
		_appLogger = AppEventsLogger.newLogger(_mainActivity);
	}

	public static boolean IsLoggedIn() {
		// Counts as logged in only when a current token exists and has not expired.
		return (AccessToken.getCurrentAccessToken() != null)
				&& (!AccessToken.getCurrentAccessToken().isExpired());
	}

	public static void Login() {
		LoginManager.getInstance().logInWithReadPermissions(_mainActivity,
				Arrays.asList("public_profile"));
	}

	/**
	 * Not called from Java here. A second call before an outcome replaces the pointer, and the
	 * earlier one is never called back.
	 */
	private static void LoginJni(long cb) {
		_loginCallback = cb;
		Login();
	}

	public static void Logout() {
		LoginManager.getInstance().logOut();
	}

	public static String GetUserId() {
		return (AccessToken.getCurrentAccessToken() != null) ? AccessToken
				.getCurrentAccessToken().getUserId() : "";
	}

	public static void OnActivityResult(int requestCode, int resultCode,
			Intent data) {
		// _callbackManager is null until Init has run.
		_callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	public static void TrackLevelCompleted(int level) {
		// Levels of zero or below are not logged; the level is sent as a string under fb_level.
		if (level > 0) {
			Bundle parameters = new Bundle();
			parameters.putString("fb_level", String
					.valueOf(level));
			_appLogger.logEvent("fb_mobile_level_achieved", parameters);
		}
	}

	public static void TrackPurchase(String code, double amount,
			String currencyCode) {
		// Currency.getInstance throws IllegalArgumentException for an unknown ISO currency code;
		// BigDecimal.valueOf uses the double's decimal string form.
		_appLogger.logPurchase(BigDecimal.valueOf(amount), Currency
				.getInstance(currencyCode));
	}
}
