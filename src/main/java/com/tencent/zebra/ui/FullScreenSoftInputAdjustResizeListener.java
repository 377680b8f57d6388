/*
 * Keeps a host view's height matched to the window's visible area so the soft input panel doesn't
 * cover it. On each layout pass it measures the visible frame and, only when that changed,
 * compares it with the root view height to pick a shrunk or full height.
 */
package com.tencent.zebra.ui;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class FullScreenSoftInputAdjustResizeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private View hostView;
    private ViewGroup.LayoutParams layoutParams;
    private int lastVisibleHeight;

    public static void assistView(View view) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new FullScreenSoftInputAdjustResizeListener(view));
    }

    /**
     * Create a global layout listener that will adjust host view's layout binding with soft input panel.
     */
    public FullScreenSoftInputAdjustResizeListener(View hostView) {
        this.hostView = hostView;
        // Layout params can be null before the view is attached, so resizeForSoftInput fetches
        // them again.
        this.layoutParams = hostView.getLayoutParams();
    }

    @Override
    public void onGlobalLayout() {
        resizeForSoftInput();
    }

    void resizeForSoftInput() {
        int visibleHeight = getVisibleFrameHeight();
        // Skipping unchanged heights stops setLayoutParams from re-triggering layout endlessly.
        if (visibleHeight == lastVisibleHeight)
            return;

        int height = hostView.getRootView().getHeight();
        int heightDifference = height - visibleHeight;

        if (layoutParams == null) {
            layoutParams = hostView.getLayoutParams();
        }

        // Example: root 2000, visible 1200, difference 800 exceeds 500, so height becomes 1200.
        if (heightDifference > (height / 4)) {
            //Has soft input panel, shrink host view
            layoutParams.height = height - heightDifference;
        } else {
            //No soft input panel, set full height
            layoutParams.height = height;
        }

        hostView.setLayoutParams(layoutParams);
        lastVisibleHeight = visibleHeight;
    }

    private int getVisibleFrameHeight() {
        Rect rect = new Rect();
        hostView.getWindowVisibleDisplayFrame(rect);
        return rect.bottom - rect.top;
    }
}
