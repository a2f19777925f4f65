package com.ully.android;

import android.util.Log;

/**
 * Stand-in for the utility SDK's debug log: on when the launch flag "isLog" is set, writes to the
 * Android log.
 */
public class DebugLog {

    public static boolean isEnabled() {
        return AppFlags.isEnabled("isLog");
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logDetail(String tag, String msg, String detail) {
        Log.d(tag, msg + detail);
    }

    public static void logPair(String tag, String key, String value) {
        Log.d(tag, key + value);
    }
}
