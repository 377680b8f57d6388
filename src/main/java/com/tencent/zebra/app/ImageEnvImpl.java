package com.tencent.zebra.app;

import android.content.Context;

/**
 * The image environment of this process, set up by the plug-in runtime: the application context and logger for
 * image loading, and the list-scroll flags the paster list sets so that loading can pause during a fling.
 */
public class ImageEnvImpl
{
  private static Context sContext;
  private static ImageEnvImpl sEnv;
  private static ImageLogger sLogger;
  /**
   * Volatile, so a write from one thread is seen by reads on another without locking. Both flags
   * start true.
   */
  private static volatile boolean sListViewScrollIdle = true;
  private static volatile boolean sCurrentLoadingImgStatus = true;

  /**
   * Each call replaces all three values. Nothing here checks them for null.
   */
  public static void init(Context context, ImageEnvImpl env, ImageLogger logger)
  {
    sContext = context;
    sEnv = env;
    sLogger = logger;
  }

  public static void setListViewScrollIdle(boolean idle)
  {
    sListViewScrollIdle = idle;
  }

  public static boolean isListViewScrollIdle()
  {
    return sListViewScrollIdle;
  }

  public static void setCurrentLoadingImgStatus(boolean loading)
  {
    sCurrentLoadingImgStatus = loading;
  }
}
