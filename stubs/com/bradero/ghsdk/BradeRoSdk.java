package com.bradero.ghsdk;

import android.content.Intent;

/** Stand-in for the maker's billing SDK (not served here): no purchase of its own is ever under way. */
public class BradeRoSdk {
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
