package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

/** Stand-in for Google Play Games (sign-in service, not rebuilt): players and achievements. */
public class Games {
    public static class Players {
        public static String getCurrentPlayerId(GoogleApiClient client) {
            return client.playerId;
        }
    }

    public static class Achievements {
        /**
         * Only logs, whereas Play Games records the unlock for the player.
         */
        public static void unlock(GoogleApiClient client, String id) {
            Log.d("Games", "unlock " + id + " for " + client.playerId);
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }
    }
}
