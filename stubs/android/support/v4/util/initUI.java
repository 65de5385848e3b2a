package android.support.v4.util;

import android.app.Activity;

/** Plain stand-in: no library holds this class; GF2Activity only constructs it with the activity. */
public class initUI {
    public initUI(Activity activity) {
    }
}
