/*
 * Adds a broadcast receiver that ends this process when it gets PROCESS_EXIT_ACTION with a
 * matching verify string. The receiver rebuilds the expected value from the action, the current
 * time to the minute and the sent process-name list, and accepts either the current or the
 * previous minute. It also requires that this process is named in the list or that the list is
 * empty. Only when both checks pass does it kill its own pid.
 */
package com.tencent.zebra.ui;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;

import com.tencent.zebra.app.ObdevioAppInterface;
import com.tencent.zebra.util.log.ZebraLog;

import cooperation.zebra.ZebraPluginProxy;

import java.util.ArrayList;
import java.util.List;

public class ZebraBaseActivity extends ZebraBaseQQActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	/* **************************进程 MD5 验证************************* */

	private BroadcastReceiver qqExitBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Both the verify extra and the name list are read from the same extras bundle before
			// checking.
			if (intent != null) {
				String action = intent.getAction();
				if (ObdevioAppInterface.PROCESS_EXIT_ACTION.equals(action)) {
					ZebraLog.d("MqqCameraActivity", "receive qq exit broadcast intent! verifying...");
					ArrayList<String> nameList = intent.getExtras().getStringArrayList(
							"procNameList");
					String verifyValue = intent.getExtras().getString("verify");
					if (isLegalBroadcast(verifyValue, nameList) && isContainsProc(nameList)) {
						ZebraLog.d("MqqCameraActivity", "receive qq exit broadcast intent! verify OK! kill process");
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}
			}

		}
	};

	/**
	 * The verify string is the action followed by the date and time fields and the list's
	 * toString, or "null" for no list.
	 */
	private String getLocalVerify(ArrayList<String> nameList, boolean isPreMinute) {

		Time time = new Time();
		time.setToNow();
		if (isPreMinute) {
			// The previous minute may fall in the previous hour, day, month or year.
			time.set(time.toMillis(false) - 60 * 1000L);
		}
		StringBuilder strVerify = new StringBuilder();
		strVerify.append(ObdevioAppInterface.PROCESS_EXIT_ACTION);
		// Fields are appended without padding, so hour 9 and minute 5 add "95".
		strVerify.append(time.year).append(time.month + 1).append(time.monthDay);
		strVerify.append(time.hour);
		strVerify.append(time.minute);
		strVerify.append(nameList == null ? "null" : nameList.toString());
		// The result hashes the string once with md5_toMD5, then hashes that hash prepended to the
		// same string.
		String localverify = ZebraPluginProxy.md5_toMD5(strVerify.toString());
		return ZebraPluginProxy.md5_toMD5(localverify + strVerify.toString());
	}

	private boolean isLegalBroadcast(String verifyValue, ArrayList<String> nameList) {
		boolean bLegal = false;
		if ((verifyValue != null) && (verifyValue.length() != 0)) {
			// Accepting the previous minute lets a value computed just before a minute boundary
			// still match.
			if (verifyValue.equals(getLocalVerify(nameList, false)) || verifyValue.equals(getLocalVerify(nameList, true))) {
				ZebraLog.d("MqqCameraActivity.isLegalBroadcast", "true");
				bLegal = true;
			} else {
				ZebraLog.d("MqqCameraActivity.isLegalBroadcast", "false");
			}
		} else {
			ZebraLog.d("MqqCameraActivity.isLegalBroadcast", "false");
			bLegal = false;
		}

		return bLegal;
	}

	/**
	 * An empty or null list applies to every process; otherwise the method returns true only if
	 * the current process name appears in the list.
	 */
	private boolean isContainsProc(ArrayList<String> nameList) {
		boolean bContains = true;
		if ((nameList != null) && (nameList.size() != 0)) {
			String myProcName = getCurProcessName(this);

			int count = nameList.size();
			int i = 0;
			for (i = 0; i < count; i++) {
				if (myProcName.equals(nameList.get(i))) {
					ZebraLog.d("MqqCameraActivity.isContainsProc", "true");
					return bContains;
				}
			}
			if (i == count) {
				ZebraLog.d("MqqCameraActivity.isContainsProc", "false");
				return false;
			}
		} else {
			ZebraLog.d("MqqCameraActivity.isContainsProc", "true");
		}
		return bContains;
	}

	/**
	 * Finds the running-process entry whose pid equals this process's pid and returns null if none
	 * matches.
	 */
	String getCurProcessName(Context context) {

		int pid = android.os.Process.myPid();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcess : procList) {
			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return null;
	}

}
