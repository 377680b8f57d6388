/*
 * Static device and app helpers: storage paths, a check for unpacked native libraries, device id
 * and version lookups, network state and screen size. The IMEI and version lookups catch their
 * failures and return a fallback (an empty string, null or -1) instead of throwing.
 * getCachedScreenWidth keeps the portrait width in a public static field after its first read.
 */
package com.tencent.zebra.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.tencent.qmethod.protection.monitor.DeviceInfoMonitor;
import com.tencent.qphone.base.util.BaseApplication;

import java.io.File;

public class DeviceUtils {
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    public static final int TYPE_FOUR = 4;
    public static final int TYPE_FIVE = 5;
    public static final int LEVEL_ZERO = 0;
    public static final int LEVEL_ONE = 1;
    public static final int LEVEL_TWO = 2;
    public static final int LEVEL_THREE = 3;
    public static final int LEVEL_FOUR = 4;
    public static final int LEVEL_FIVE = 5;
    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes.
     */
    public static final int MAX_CACHE_SIZE = 50 * 1024 * 1024;// 缓存上限
    private static final long MIN_PIXEL_COUNT = 320 * 480;
    private static final long MAX_PIXEL_COUNT = 1000 * 800;
    /**
     * Half of 1024, so 512.
     */
    private static final long MIN_SIZE_KB = (long) (0.5 * 1024);
    private static final long MIN_FILE_SIZE = MIN_SIZE_KB;
    private static final String TAG = DeviceUtils.class.getSimpleName();
    private static int cachedState = 0;
    private static long lastCheckTime = 0;
    private static long lastUpdateTime = 0;
    private static int cachedStatus = 0;

    /**
     * Both paths are read once, when the class initializes.
     */
    public static String externalStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static String pituDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
            + "Pitu";
    /**
     * Zero means not yet measured; getCachedScreenWidth fills it.
     */
    public static int portraitWidth = 0;

    public static String buildPituPath(String rootPath) {
        // E.g. "/sdcard" becomes "/sdcard/Pitu" where the separator is "/".
        return rootPath + File.separator + "Pitu";
    }

    /**
     * 检查lib目录下是否已有so文件
     * 
     * @param context
     * @return true表示有so文件 false表示没有
     */
    public static boolean hasNativeLibs(Context context) {
        // Without a files directory there is no path from which to derive the lib directory.
        if (context.getFilesDir() == null)
            return false;

        // Swaps every occurrence of "files" in the absolute path for "lib", so
        // "/data/data/app/files" maps to "/data/data/app/lib".
        String path = context.getFilesDir().getAbsolutePath().replace("files", "lib");
        File file = new File(path);
        if (file.exists() && file.isDirectory()) {
            // list() returns null on an I/O error, which is treated like an empty directory.
            String name[] = file.list();
            if (name != null && name.length > 0)
                return true;
        }
        return false;
    }

    public static String getImei(Context context) {
        String imei = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = DeviceInfoMonitor.a(telephonyManager);
            // A null id and any Throwable both end in an empty string, never null.
            if (imei != null) {
                return imei;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {

        }
        // Any failure to read the package info yields null.
        return null;

    }

    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String name = info.versionName;
            // Drops the last dot-separated part and removes the remaining dots: "7.6.3" becomes
            // "7.6", then 76. A null name, a name without a dot, or parts that are not digits
            // throw and give -1.
            int code = Integer.valueOf((name.substring(0, name.lastIndexOf("."))).replace(".", ""));

            return code;
        } catch (Exception e) {

        }
        return -1;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 检查网络可用状态
     * 
     * @param context
     * @return true 可用 false 不可用
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            // A network that is still connecting counts as available.
            if (info != null && info.isConnectedOrConnecting()) {
                return true;
            }
        }
        return false;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dMetrics = context.getResources().getDisplayMetrics();
        return dMetrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dMetrics = context.getResources().getDisplayMetrics();
        return dMetrics.heightPixels;
    }

    public static int getCachedScreenWidth() {
        // The width is measured only while the cache holds zero or less; after that it sticks,
        // even if the display changes.
        if (portraitWidth <= 0) {
            if (BaseApplication.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // In landscape the portrait width is reported as the height, so the axes are
                // swapped to keep a portrait value.
                portraitWidth = BaseApplication.getContext().getResources().getDisplayMetrics().heightPixels;
            } else {
                portraitWidth = BaseApplication.getContext().getResources().getDisplayMetrics().widthPixels;
            }
        }
        return portraitWidth;
    }

}
