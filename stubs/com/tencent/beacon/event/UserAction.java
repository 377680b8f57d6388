package com.tencent.beacon.event;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the analytics SDK's event reporter (com.tencent.beacon.event.UserAction). Nothing is sent anywhere:
 * each event is written to the log (tag UserAction), its name and its parameters in key order.
 */
public class UserAction {
    public static final String TAG = "UserAction";

    public static void initUserAction(Context context) {
    }

    public static boolean onUserAction(String name, boolean success, long elapse, long size,
            Map<String, String> params, boolean realTime) {
        Log.i(TAG, name + " " + (params == null ? "{}" : new TreeMap<String, String>(params)));
        return true;
    }
}
