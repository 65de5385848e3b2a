package com.google.android.gms.common.api;

/** Stand-in for Google Play services' API client (sign-in service, not rebuilt): the signed-in player. */
public class GoogleApiClient {
    /**
     * Unlike the Play services client, it is built directly and holds the player id.
     */
    public final String playerId;

    public GoogleApiClient(String playerId) {
        this.playerId = playerId;
    }
}
