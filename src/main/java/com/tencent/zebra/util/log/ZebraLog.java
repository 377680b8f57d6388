/*
 * Static logging helpers that pass tag, message and throwable straight to android.util.Log, each
 * at a fixed level, so calls land in logcat.
 */
package com.tencent.zebra.util.log;

import android.util.Log;

/**
 * The plug-in's log, written to android.util.Log.
 */
public class ZebraLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    /**
     * debug is the same as d, at debug level.
     */
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * error is the same as e, at error level.
     */
    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * log writes at info level, the same as i.
     */
    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * Same as log, with the throwable's stack trace added.
     */
    public static void log(String tag, String msg, Throwable tr) {
        Log.i(tag, msg, tr);
    }
}
