/*
 * Shows short text toasts from any thread. Every public method ends in postToast, which builds and
 * shows the toast on a shared background handler thread. While singleToastMode is set, each new
 * toast cancels the one still held in toastRef. The below-title helpers pass titleBarHeight as the
 * vertical offset.
 */
package com.obdevio.util;

import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.Toast;

import com.obdevio.common.business.thread.QzoneHandlerThreadFactory;
import com.tencent.obdevio.R;
import com.tencent.qphone.base.util.BaseApplication;

import java.lang.ref.WeakReference;

public class ToastUtil
{

  /** 是否只显示单个的Toast*/
  private static boolean singleToastMode = true;
  /** 当前的Toast*/
  private static WeakReference<Toast> toastRef = null;

  /** titlebar高度，单位像素(pixel)*/
  private static int titleBarHeight = BaseApplication.getContext().getResources().getDimensionPixelSize(
      R.dimen.title_bar_height);
  
  /**
   * 显示文字提示
   * @param text 文字
   * @param yOffset 纵向偏移，像素为单位
   */
  public static void showToast(final CharSequence text, final int xOffset, final int yOffset, final int gravity)
  {
    postToast(text, xOffset, yOffset, gravity);
  }

  /**
   * 显示文字提示，内容由字符串的id对应
   * @param resId 字符串的res id
   * @param yOffset 纵向偏移，像素为单位
   * @param gravity 显示位置
   */

  public static void showResToast(int resId, final int yOffset, final int gravity)
  {
    showResText(resId, 0, yOffset, gravity);
  }

  /**
   * 显示文字提示，内容由字符串的id对应
   * @param resId 字符串的res id
   * @param resDuration Toast的显示时长
   * @param yOffset 纵向偏移，像素为单位
   */
  public static void showResText(int resId, int resDuration, final int yOffset, final int gravity) throws Resources.NotFoundException
  {
    // An unknown id throws here, on the caller's thread, before anything is posted.
    CharSequence csq = BaseApplication.getContext().getText(resId);
    postToast(csq, resDuration, yOffset, gravity);
  }
  
  /**
   * 在标题条底部显示文字提示
   * @param csq 文字
   * @param gravity 显示位置
   */
  public static void showToastBelowTitle(CharSequence csq, int gravity){
    // Null or empty text is dropped here; showToast makes no such check.
    if(TextUtils.isEmpty(csq)){
      return;
    }
    showToast(csq, 0, titleBarHeight, gravity);
  }
  
  /**
   * 在标题条底部显示文字提示
   * @param csq 文字
   */
  public static void showTextToast(CharSequence csq){
    if(TextUtils.isEmpty(csq)){
      return;
    }
    showToast(csq, 0, titleBarHeight, 0);
  }
  
  /**
   * 在标题条底部默认位置显示文字提示
   * @param res 字符串的res id
   */
  public static void showResToastDefault(int res){
    showResToast(res, titleBarHeight, 0);
  }
  
  /**
   * 在标题条底部指定位置显示文字提示
   * @param res 字符串的res id
   * @param gravity 显示位置
   */
  public static void showResToastAt(int res, int gravity){
    showResToast(res, titleBarHeight, gravity);
  }

  // 在后台线程创建并显示Toast
  private static void postToast(final CharSequence text, final int xOffset, final int yOffset, final int gravity)
  {
      // All toasts run on this one named thread, so they appear in post order and toastRef is only
      // touched there.
      QzoneHandlerThreadFactory.getHandlerThread("BackGround_HandlerThread").getHandler().post(
      new Runnable()
      {
        public void run()
        {
          Toast toast = QZoneToast.makeText(BaseApplication.getContext(), text, xOffset, gravity).createToast(yOffset);
          // When no toast can be created, nothing changes and the previous toast stays up.
          if (toast == null)
          {
            return;
          }
          if (singleToastMode)
          {
            // The weak reference yields null once the old toast has been collected, and cancel is
            // skipped then.
            if (toastRef != null)
            {
              Toast t = toastRef.get();
              if (t != null)
              {
                t.cancel();
              }
            }
            toastRef = new WeakReference<Toast>(toast);
          }
          try
          {
            // Errors from show are caught so the handler thread keeps running.
            toast.show();
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }
      });
  }

}
