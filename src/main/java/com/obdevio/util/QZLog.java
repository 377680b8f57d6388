/*
 * Routes the paster code's log calls to android.util.Log; isColorLevel always answers true, so
 * logging guarded by it always runs.
 */
package com.obdevio.util;

import android.util.Log;

/**
 * The paster code's log, written to android.util.Log.
 */
public class QZLog {
    private static final String TAG = "QZLog";

    public static boolean isColorLevel() {
        return true;
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * The level argument is ignored; every call logs at debug.
     */
    public static void d(String tag, int level, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    public static void w(Throwable tr) {
        Log.w(TAG, tr);
    }
}
