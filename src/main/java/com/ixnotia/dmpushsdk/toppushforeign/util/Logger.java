/*
 * Wraps android.util.Log behind a fixed enabled flag and level character; the error and info
 * overloads all end in log with type 'e' or 'i'.
 */
package com.ixnotia.dmpushsdk.toppushforeign.util;

import android.util.Log;

public class Logger {

    private static boolean enabled = true;

    /**
     * With 'v' every type prints; 'e' prints only errors, 'w' only warnings, 'd' debug and info.
     */
    private static char level = 'v';

    private static String defaultTag = "TAG";

    public static void error(Object content) {

        Logger.error(defaultTag, content);

    }

    public static void error(String tag, Object content) {

        Logger.error(tag, content, null);
    }

    /**
     * content is turned into text with toString, so it must be non-null.
     */
    public static void error(String tag, Object content, Throwable tr) {

        Logger.log(tag, content.toString(), tr, 'e');
    }

    private static void log(String tag, String msg, Throwable tr, char type) {

        if (enabled) {
            if ('e' == type && ('e' == level || 'v' == level)) {
                Log.e(tag, msg, tr);
            } else if ('w' == type && ('w' == level || 'v' == level)) {
                Log.w(tag, msg, tr);
            } else if ('d' == type && ('d' == level || 'v' == level)) {
                Log.d(tag, msg, tr);
            } else if ('i' == type && ('d' == level || 'v' == level)) {
                Log.i(tag, msg, tr);
            }
        }
    }

    public static void info(String tag, Object content) {

        Logger.info(tag, content, null);
    }

    public static void info(String tag, Object content, Throwable tr) {

        Logger.log(tag, content.toString(), tr, 'i');
    }
}
