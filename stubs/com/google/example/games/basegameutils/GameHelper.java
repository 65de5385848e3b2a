package com.google.example.games.basegameutils;

/** Stand-in for the Play Games sample's GameHelper (sign-in service, not rebuilt): counts automatic attempts. */
public class GameHelper {
    /**
     * Starts at 0, so no automatic attempt happens until it is set, whereas the sample's
     * GameHelper defaults to 3.
     */
    int maxAutoSignInAttempts;
    int autoSignInAttempts;

    public void setMaxAutoSignInAttempts(int max) {
        maxAutoSignInAttempts = max;
    }
}
