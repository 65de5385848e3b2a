package com.facebook.login;

import com.facebook.AccessToken;

/** Stand-in for the Facebook SDK's login result (sign-in service, not rebuilt). */
public class LoginResult {
    /**
     * No getter exposes it, unlike getAccessToken() in Facebook's SDK.
     */
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }
}
