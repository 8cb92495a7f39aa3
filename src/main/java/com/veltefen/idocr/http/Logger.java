/*
 * Writes debug lines to Logcat, under tag idocr-http unless the caller gives a tag.
 */
package com.veltefen.idocr.http;

import android.util.Log;

public class Logger {
    private static final String TAG = "idocr-http";

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
