/*
 * Draws a Drawable on top of a host View's content. The host is expected to call draw from its own
 * drawing, updateDrawableState when its drawable state changes, and markBoundsDirty when its size
 * or padding changes, because draw recomputes the drawable's bounds only while the dirty flag is
 * set. setDrawable wires the drawable's callback to the host so that invalidations and scheduling
 * reach it.
 */
package com.tencent.zebra.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 为宿主View绘制前景Drawable
 */
public class ViewForeground {
    private Context context;
    private Drawable drawable;
    /**
     * Stays false until markBoundsDirty or setUsePadding sets it; draw clears it after applying
     * the bounds.
     */
    private boolean boundsDirty = false;
    private boolean usePadding = true;
    private View view;

    public ViewForeground(View view) {
        this.context = view.getContext();
        this.view = view;
    }

    public ViewForeground(View view, Drawable drawable) {
        this(view);
        setDrawable(drawable);
    }

    public ViewForeground(View view, int resId) {
        this(view);
        setDrawableResource(resId);
    }

    public void setDrawableResource(int resId) {
        Resources res = context.getResources();
        setDrawable(res.getDrawable(resId));
    }

    public void setDrawable(Drawable drawable) {
        // Reassigning the same drawable does nothing, which avoids a needless layout pass.
        if (this.drawable != drawable) {
            if (this.drawable != null) {
                // Detaches the old drawable so it no longer invalidates or schedules work on the
                // host.
                this.drawable.setCallback(null);
                view.unscheduleDrawable(this.drawable);
            }

            this.drawable = drawable;

            if (this.drawable != null) {
                // Lets the host's own draw run so the foreground gets painted; with no drawable
                // this is switched back off.
                view.setWillNotDraw(false);
                this.drawable.setCallback(view);
                if (drawable.isStateful()) {
                    this.drawable.setState(view.getDrawableState());
                }
            } else {
                view.setWillNotDraw(true);
            }
            view.requestLayout();
            view.invalidate();
        }
    }

    public Drawable getDrawable() {
        return this.drawable;
    }

    public void setUsePadding(boolean usePadding) {
        if (this.usePadding != usePadding) {
            this.usePadding = usePadding;
            markBoundsDirty();
        }
    }

    public void updateDrawableState() {
        if ((this.drawable != null) && (this.drawable.isStateful()))
            this.drawable.setState(this.view.getDrawableState());
    }

    public void markBoundsDirty() {
        this.boundsDirty = true;
    }

    public void draw(Canvas canvas) {
        Drawable drawable = this.drawable;
        if (drawable != null) {
            View view = this.view;
            if (this.boundsDirty) {
                this.boundsDirty = false;
                int width = view.getWidth();
                int height = view.getHeight();
                int left = 0;
                int top = 0;
                if (this.usePadding) {
                    // setBounds takes edges, not sizes, so the right and bottom edges are the view
                    // size minus padding; a 100x80 view with 10px padding all round gets (10, 10,
                    // 90, 70).
                    left = view.getPaddingLeft();
                    width -= view.getPaddingRight();
                    top = view.getPaddingTop();
                    height -= view.getPaddingBottom();
                }
                drawable.setBounds(left, top, width, height);
            }
            drawable.draw(canvas);
        }
    }
}
