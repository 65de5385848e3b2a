package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the licensing library's expansion policy (not served here). Expansion URLs come only
 * from a licence server's answer, and none answers here, so there is no URL.
 */
public class APKExpansionPolicy implements Policy {
    public APKExpansionPolicy(Context context, Obfuscator obfuscator) {
    }

    public void resetPolicy() {
    }

    /**
     * Always null, whereas the library returns the URLs that a licence answer stored.
     */
    public String getExpansionURL(int index) {
        return null;
    }
}
