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
    // Action 1 is ACTION_UP, so the toast appears once per tap. Duration 1 is Toast.LENGTH_LONG.
    // The event still reaches the superclass.
    if ((!isEnabled()) && (event.getAction() == 1) && (!TextUtils.isEmpty(this.msg)))
      Toast.makeText(getContext(), this.msg, 1).show();
    return super.onTouchEvent(event);
  }

  public void setMsg(String msg)
  {
    this.msg = msg;
  }
}
