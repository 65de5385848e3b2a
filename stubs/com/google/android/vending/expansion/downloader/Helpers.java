package com.google.android.vending.expansion.downloader;

import android.content.Context;

import java.io.File;

/** Stand-in for the expansion downloader's Helpers (not served here): expansion files live in the OBB folder. */
public class Helpers {
    public static String getSaveFilePath(Context context) {
        return context.getObbDir().getPath();
    }

    public static String generateSaveFileName(Context context, String fileName) {
        return getSaveFilePath(context) + File.separator + fileName;
    }
}
