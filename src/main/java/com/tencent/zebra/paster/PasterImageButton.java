package com.tencent.zebra.paster;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.Toast;

/**
 * ImageButton that, while disabled, can still explain itself with a toast on tap.
 */
public class PasterImageButton extends ImageButton
{
  private String msg;

  public PasterImageButton(Context context)
  {
    super(context);
  }

  public PasterImageButton(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public PasterImageButton(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }

  // Shows the message when a disabled button is tapped.
  public boolean onTouchEvent(MotionEvent event)
  {
    // Only on ACTION_UP, so the toast appears once per tap.
    // The event still reaches the superclass.
    if ((!isEnabled()) && (event.getAction() == MotionEvent.ACTION_UP) && (!TextUtils.isEmpty(this.msg)))
      Toast.makeText(getContext(), this.msg, Toast.LENGTH_LONG).show();
    return super.onTouchEvent(event);
  }

  public void setMsg(String msg)
  {
    this.msg = msg;
  }
}
