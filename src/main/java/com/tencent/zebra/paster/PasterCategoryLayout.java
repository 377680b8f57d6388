/*
 * Horizontally scrolling tab strip for paster categories, drawing a colored underline beneath the
 * selected tab. setAdapter fills one horizontal LinearLayout with adapter views, reusing existing
 * children. setSelection recolors the tabs, starts a Scroller animation of the indicator toward
 * the chosen tab and scrolls the strip so the tab is on screen. onDraw advances that animation
 * each frame and otherwise snaps the indicator to the selected child's bounds. onClick recolors
 * tabs by matching the name tag and reports the index, leaving mCurrentPosition and the indicator
 * unchanged.
 */
package com.tencent.zebra.paster;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.tencent.obdevio.R;
import com.tencent.zebra.editutil.Util;

public class PasterCategoryLayout extends HorizontalScrollView
  implements View.OnClickListener
{
  PasterCategoryAdapter mAdapter;
  OnCategoryChangeListener mCategoryChangeListener;
  LinearLayout mContainer;
  /**
   * Index of the selected tab; only setSelection changes it, and it starts at 0.
   */
  int mCurrentPosition;
  int mIndicatorHeight;
  /**
   * Created lazily in onDraw once the height is known; null before the first draw.
   */
  Rect mIndicatorRect;
  Scroller mIndicatorScroller;
  /**
   * Width of the selected tab, used only while the scroller animates; 0 until setSelection.
   */
  int mIndicatorWidth;
  Paint mPaint;

  public PasterCategoryLayout(Context context)
  {
    super(context);
    init(context);
  }

  public PasterCategoryLayout(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init(context);
  }

  private void init(Context context)
  {
    // Stretches the container to the strip width when the tabs are narrower than the viewport.
    setFillViewport(true);
    setHorizontalScrollBarEnabled(false);
    setVerticalScrollBarEnabled(false);
    this.mContainer = new LinearLayout(getContext());
    // Horizontal, so tabs run left to right.
    this.mContainer.setOrientation(LinearLayout.HORIZONTAL);
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT);
    this.mContainer.setLayoutParams(layoutParams);
    addView(this.mContainer, layoutParams);
    this.mIndicatorHeight = Util.dip2px(getContext(), 2.0F);
    this.mPaint = new Paint();
    this.mPaint.setColor(Color.parseColor("#008aff"));
    this.mIndicatorScroller = new Scroller(context);
  }

  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    if (this.mIndicatorRect == null)
      this.mIndicatorRect = new Rect(0, getHeight() - this.mIndicatorHeight, this.mIndicatorWidth, getHeight());
    // True while the animation runs; invalidate keeps onDraw firing until it ends.
    if (this.mIndicatorScroller.computeScrollOffset())
    {
      int left = this.mIndicatorScroller.getCurrX();
      this.mIndicatorRect.left = left;
      this.mIndicatorRect.right = (left + this.mIndicatorWidth);
      invalidate();
    }
    else
    {
      // Before any tabs are set there is no child, and the indicator stays where it is.
      View selectedView = this.mContainer.getChildAt(this.mCurrentPosition);
      if (selectedView != null)
      {
        // Once the animation ends the indicator takes the selected child's full bounds, so its
        // width follows the tab even if mIndicatorWidth is stale.
        this.mIndicatorRect.left = selectedView.getLeft();
        this.mIndicatorRect.right = selectedView.getRight();
      }
    }
    canvas.drawRect(this.mIndicatorRect, this.mPaint);
  }

  public void notifyDataSetChanged()
  {
    if (this.mAdapter != null)
    {
      // Rebinding through setAdapter reuses the existing tab views. Children beyond the new count
      // are removed.
      setAdapter(this.mAdapter);
      postInvalidate();
    }
  }

  public void onClick(View view)
  {
    // The name tag set by PasterCategoryAdapter.getView; views without a String tag are ignored.
    Object tag = view.getTag(R.id.paster_tag_2);
    if ((tag != null) && ((tag instanceof String)))
    {
      String cateName = (String)tag;
      for (int i = 0; i < this.mContainer.getChildCount(); i++)
      {
        TextView textView = (TextView)this.mContainer.getChildAt(i).findViewById(R.id.category_text);
        // Matching by displayed text means tabs with duplicate names all turn blue and each one
        // fires onCategoryChanged.
        if (textView.getText().equals(cateName))
        {
          textView.setTextColor(Color.parseColor("#008aff"));
          if (this.mCategoryChangeListener != null)
            this.mCategoryChangeListener.onCategoryChanged(i);
        }
        else
        {
          // Opaque white for unselected tabs.
          textView.setTextColor(Color.WHITE);
        }
      }
    }
  }

  // Rebinds existing child views, appends views for any new items and removes the rest.
  public void setAdapter(PasterCategoryAdapter adapter)
  {
    mAdapter = adapter;
    // Captured before appending, so new views aren't rebound twice; e.g. 5 old children and 3
    // items rebind 0-2, then remove 2 views from index 3.
    int childCount = mContainer.getChildCount();
    for (int i = 0; i < adapter.getCount(); i++)
    {
      if (i < childCount)
      {
        View convertView = mContainer.getChildAt(i);
        // Return value unused: with a non-null convertView the adapter fills that same view in
        // place.
        adapter.getView(i, convertView, null);
      }
      else
      {
        View itemView = adapter.getView(i, null, null);
        mContainer.addView(itemView);
      }
    }
    if (childCount > adapter.getCount())
      mContainer.removeViews(adapter.getCount(), childCount - adapter.getCount());
  }

  public void setOnCategoryChangeListener(OnCategoryChangeListener listener)
  {
    this.mCategoryChangeListener = listener;
  }

  public void setSelection(int index)
  {
    // Indexes past the last tab are ignored; a negative index is stored, turns every tab white and
    // leaves the indicator in place.
    if (index >= this.mContainer.getChildCount())
      return;
    this.mCurrentPosition = index;
    for (int i = 0; i < this.mContainer.getChildCount(); i++)
    {
      View child = this.mContainer.getChildAt(i);
      TextView textView = (TextView)child.findViewById(R.id.category_text);
      if (i == index)
      {
        textView.setTextColor(Color.parseColor("#008aff"));
        int childLeft = child.getLeft();
        // Ends any running animation so the new one starts from the indicator's current left edge.
        this.mIndicatorScroller.forceFinished(true);
        // Before the first draw there is no rectangle, so nothing animates and onDraw places the
        // indicator directly.
        if (this.mIndicatorRect != null)
          this.mIndicatorScroller.startScroll(this.mIndicatorRect.left, 0, childLeft - this.mIndicatorRect.left, 0);
        // Set after the scroll starts; onDraw uses it as the moving rectangle's width.
        this.mIndicatorWidth = child.getWidth();
        int[] location = new int[2];
        child.getLocationOnScreen(location);
        int offset = 0;
        int width = child.getWidth();
        int left = location[0];
        int right = left + width;
        // Offset is how far the tab must shift to be fully visible: left -30 gives
        // smoothScrollBy(-30); with width 720 and right 800, offset -80 gives smoothScrollBy(80).
        // If both sides overflow, the right edge wins.
        if (left < 0)
          offset = -left;
        if (right > getWidth())
          offset = getWidth() - right;
        smoothScrollBy(-offset, 0);
      }
      else
      {
        textView.setTextColor(Color.WHITE);
      }
    }
    // Triggers onDraw, which begins stepping the indicator animation.
    invalidate();
  }

  public static abstract interface OnCategoryChangeListener
  {
    public abstract void onCategoryChanged(int position);
  }
}
