/*
 * Runs as a plugin runtime that ends its own process when a matching exit broadcast arrives. On
 * creation it sets up the image environment and registers a receiver for the exit action, and on
 * destruction it unregisters it. The receiver checks the broadcast's "verify" extra against a
 * double MD5 digest of the action, the current or previous minute and the "procNameList" extra. It
 * then checks that the list is empty or names this process, and only then calls killProcess on its
 * own pid.
 */
package com.tencent.zebra.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;

import com.tencent.mobileqq.pluginsdk.PluginRuntime;
import com.tencent.qphone.base.util.BaseApplication;
import com.tencent.zebra.util.log.ZebraLog;

import cooperation.zebra.ZebraPluginProxy;

import java.util.ArrayList;

public class ObdevioAppInterface extends PluginRuntime
{
  public static final String PROCESS_EXIT_ACTION = "com.tencent.process.exit";
  public static final String TIME_COST = "TimeCost";
  public static final String TAG = ObdevioAppInterface.class.getSimpleName();
  public static long pasterBuildStartTime = 0L;
  public static long launchStartTime = 0L;
  public static long editStartTime = 0L;
  /**
   * Inner receiver, so it can call the outer instance's private checks; the same instance is
   * passed to both register and unregister.
   */
  private BroadcastReceiver qqExitBroadcastReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      if (intent != null)
      {
        String action = intent.getAction();
        if (PROCESS_EXIT_ACTION.equals(action))
        {
          ZebraLog.d(ObdevioAppInterface.TAG, "receive qq exit broadcast intent! verifying...");
          ArrayList<String> nameList = intent.getExtras().getStringArrayList("procNameList");
          String verifyValue = intent.getExtras().getString("verify");
          // Both checks must pass, and the digest check runs first.
          if ((ObdevioAppInterface.this.isLegalBroadcast(verifyValue, nameList)) && (ObdevioAppInterface.this.isContainsProc(nameList)))
          {
            ZebraLog.d(ObdevioAppInterface.TAG, "receive qq exit broadcast intent! verify OK! kill process");
            android.os.Process.killProcess(android.os.Process.myPid());
          }
        }
      }
    }
  };

  // Builds the expected verify value: double MD5 over the action, the current time to the minute and the process list.
  private String getLocalVerify(ArrayList<String> nameList, boolean isPreMinute)
  {
    Time time = new Time();
    time.setToNow();
    if (isPreMinute)
    {
      // The previous minute may fall in the previous hour, day, month or year.
      time.set(time.toMillis(false) - 60 * 1000L);
    }
    StringBuilder strVerify = new StringBuilder();
    strVerify.append(PROCESS_EXIT_ACTION);
    // Time.month is zero-based, hence the +1. Fields are appended without padding or separators,
    // e.g. hour 9 and minute 5 give "95".
    strVerify.append(time.year).append(time.month + 1).append(time.monthDay);
    strVerify.append(time.hour);
    strVerify.append(time.minute);
    // ArrayList.toString gives the "[a, b]" form, so the sender must build its digest from the
    // same list in the same order.
    strVerify.append(nameList == null ? "null" : nameList.toString());
    String localVerify = ZebraPluginProxy.md5_toMD5(strVerify.toString());
    // Second pass hashes the first digest followed by the same plain string.
    return ZebraPluginProxy.md5_toMD5(localVerify + strVerify.toString());
  }

  private boolean isContainsProc(ArrayList<String> nameList)
  {
    boolean contains = false;
    // A null or empty list targets every process, so the result is true.
    if ((nameList != null) && (nameList.size() != 0))
    {
      // A missing application or empty process name leaves the result false.
      if (getApplication() != null)
      {
        String processName = getApplication().getProcessName();
        ZebraLog.d(TAG, "isContainsProc, processName=" + processName);
        if (!TextUtils.isEmpty(processName))
        {
          contains = nameList.contains(processName);
          ZebraLog.d(TAG, "isContainsProc, " + contains);
        }
      }
    }
    else
    {
      ZebraLog.d(TAG, "isContainsProc, true");
      contains = true;
    }
    return contains;
  }

  private boolean isLegalBroadcast(String verifyValue, ArrayList<String> nameList)
  {
    if ((verifyValue == null) || (verifyValue.length() == 0))
    {
      ZebraLog.d(TAG, "isLegalBroadcast, false");
      return false;
    }
    // Accepts the current or the previous minute, so a value built at 10:59:59 and checked at
    // 11:00:00 still matches.
    if ((!verifyValue.equals(getLocalVerify(nameList, false))) && (!verifyValue.equals(getLocalVerify(nameList, true))))
    {
      ZebraLog.d(TAG, "isLegalBroadcast, false");
      return false;
    }
    ZebraLog.d(TAG, "isLegalBroadcast, true");
    return true;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    ImageEnvImpl.init(BaseApplication.getContext(), new ImageEnvImpl(), new ImageLogger());
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(PROCESS_EXIT_ACTION);
    // Registration failures are only logged, so onCreate still completes.
    try
    {
      // From API 33 the receiver must declare whether it is exported. RECEIVER_NOT_EXPORTED keeps
      // out broadcasts from other apps.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
      {
        BaseApplication.getContext().registerReceiver(this.qqExitBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
      }
      else
      {
        BaseApplication.getContext().registerReceiver(this.qqExitBroadcastReceiver, intentFilter);
      }
      ZebraLog.d(TAG, "register qqExitBroadcastReceiver done!");
    }
    catch (IllegalArgumentException e)
    {
      ZebraLog.e(TAG, "register qqExitBroadcastReceiver exception!", e);
    }
  }

  @Override
  protected void onDestroy()
  {
    try
    {
      // unregisterReceiver throws IllegalArgumentException for a receiver that is not registered,
      // for example after a failed registration. That case is only logged.
      BaseApplication.getContext().unregisterReceiver(this.qqExitBroadcastReceiver);
    }
    catch (IllegalArgumentException e)
    {
      ZebraLog.e(TAG, "unregister qqExitBroadcastReceiver exception!", e);
    }
    super.onDestroy();
  }

  /**
   * Only delegates to the base runtime, as does onRunningForeground below.
   */
  @Override
  protected void onRunningBackground()
  {
    super.onRunningBackground();
  }

  @Override
  protected void onRunningForeground()
  {
    super.onRunningForeground();
  }
}
