package com.tencent.ttpic.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.tencent.qmethod.protection.monitor.InstalledAppListMonitor;

import java.util.Iterator;
import java.util.List;

/**
 * Package name, download link, module uris and install check for the pitu app.
 */
public final class Pitu {
	public static final String PACKAGE_NAME = "com.tencent.ttpic";
	public static final String DOWNLOAD_URL = "http://download.example/downloading.php?chid=10201&by=102";
	private static final int MIN_VERSION_CODE = 15;
	
	/**
	 * Check if a supported version of pitu is installed
	 * @param context
	 */
	public static boolean isSupportedVersionInstalled(Context context) {
		// The package list is fetched through the monitor wrapper rather than straight from the
		// package manager. A null result counts as not installed.
		List<PackageInfo> packageInfoList = InstalledAppListMonitor.getInstalledPackages(context.getPackageManager(), 0);
		if (packageInfoList != null) {
			for (PackageInfo pi : packageInfoList) {
				if (PACKAGE_NAME.equals(pi.packageName)) {
					// Installs with version code below 15 count as unsupported, even though the
					// package is present.
					if (pi.versionCode < MIN_VERSION_CODE) {
						return false;
					}
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Pitu modules available
	 */
	public static final class Modules {
		/** Pitu beautify module */
		public static final Uri BEAUTIFY_MODULE = Uri.parse("pitu://TTPTBEAUTIFY");
		
		/**
		 * Pitu face module
		 */
		public static final Uri FACE_MODULE = Uri.parse("pitu://TTPTFACE");
		
		/**
		 * Pitu cos module
		 */
		public static final Uri COS_MODULE = Uri.parse("pitu://TTPTCOS");
		
		/**
		 * Pitu collage module
		 */
		public static final Uri COLLAGE_MODULE = Uri.parse("pitu://TTPTCOLLAGE");
		
		/**
		 * Pitu fun module
		 */
		public static final Uri FUN_MODULE = Uri.parse("pitu://TTPTFUN");
		
		/**
		 * Pitu losso module
		 */
		public static final Uri LOSSO_MODULE = Uri.parse("pitu://TTPTLOSSO");
		
		/**
		 * Pitu beautify EditTabEffect module
		 */
		public static final Uri BEAUTIFY_EDIT_TAB_MODULE = Uri.parse("pitu://TTPTBEAUTIFY/EditTabEffect");
		
	}
}
