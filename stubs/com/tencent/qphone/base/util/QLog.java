package com.tencent.qphone.base.util;

import android.util.Log;

/**
 * Stand-in for the host's log (com.tencent.qphone.base.util.QLog): the plug-in calls it with a tag, a level and a
 * message; here it writes to android.util.Log.
 */
public class QLog {
    public static final int DEV = 4;
    public static final int CLR = 2;
    public static final int USR = 1;

    /** The host turns colour-level logs on for debug builds; a plug-in run here always logs. */
    public static boolean isColorLevel() {
        return true;
    }

    public static void d(String tag, int level, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, int level, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, int level, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, int level, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static void e(String tag, int level, Throwable tr) {
        Log.e(tag, "", tr);
    }
}
