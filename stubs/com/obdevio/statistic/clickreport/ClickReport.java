package com.obdevio.statistic.clickreport;

import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for the host's click statistics (com.obdevio.statistic.clickreport.ClickReport). Nothing is sent
 * anywhere: each click is written to the log (tag ClickReport) with its codes.
 */
public class ClickReport {
    public static final String TAG = "ClickReport";

    public static void report(String uin, String refer, String actionType, int[] codes) {
        Log.i(TAG, Arrays.toString(codes));
    }

    /** The form the paster code reports with: the codes as strings (what the flag asks of the host is not known). */
    public static void report(String uin, String refer, String actionType, boolean flag, String[] codes) {
        Log.i(TAG, Arrays.toString(codes));
    }
}
