/*
 * Callbacks for touch down on a paster view, moves, ups and touches outside at given coordinates.
 */
package com.tencent.zebra.paster;

public abstract interface OnViewTouchListener
{
  public abstract void onTouchDown(PasterView pasterView);

  public abstract void onTouchMove();

  public abstract void onTouchOutside(float x, float y);

  public abstract void onTouchUp();
}
