package com.facebook;

/** Stand-in for the Facebook SDK's access token (sign-in service, not rebuilt): the logged-in user. */
public class AccessToken {
    /**
     * Kept only in memory, so it starts null on each run, whereas Facebook's SDK keeps the token
     * across launches.
     */
    private static AccessToken currentAccessToken = null;

    private final String userId;
    private final long expiresAt;

    public AccessToken(String userId, long expiresAt) {
        this.userId = userId;
        this.expiresAt = expiresAt;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAt;
    }

    public String getUserId() {
        return userId;
    }
}
