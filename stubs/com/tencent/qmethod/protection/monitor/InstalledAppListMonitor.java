package com.tencent.qmethod.protection.monitor;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

/**
 * Stand-in for the privacy-monitor SDK's installed-app-list gate: it lets the call through to the PackageManager.
 */
public class InstalledAppListMonitor {
    public static List<PackageInfo> getInstalledPackages(PackageManager pm, int flags) {
        return pm.getInstalledPackages(flags);
    }
}
