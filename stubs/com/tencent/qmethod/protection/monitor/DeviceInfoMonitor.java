package com.tencent.qmethod.protection.monitor;

import android.telephony.TelephonyManager;

/**
 * Stand-in for the privacy-monitor SDK's device-info gate: it lets the call through to the TelephonyManager and
 * answers null where the platform refuses it.
 */
public class DeviceInfoMonitor {
    public static String a(TelephonyManager tm) {
        try {
            return tm.getDeviceId();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
