package com.unity3d.ads.metadata;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Unity Ads' MetaData (ad SDK, not served here): commit() logs the values it was set. */
public class MetaData {
    private final Map<String, Object> values = new HashMap<String, Object>();

    public MetaData(Context context) {
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }

    /**
     * Only logs the map, whereas Unity Ads stores it for the SDK to read.
     */
    public void commit() {
        Log.d("UnityAds", "commit " + values);
    }
}
