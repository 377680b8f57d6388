package com.tencent.zebra.ui.listview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The base of the project's lists, on the platform ListView. Its scroll listener is told of this list.
 */
public abstract class AbsListView extends android.widget.ListView {
    /** How far the list may be pulled past its ends; the platform list underneath keeps to its own (none). */
    protected int mOverscrollDistance;

    public AbsListView(Context context) {
        super(context);
    }

    public AbsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Wraps the listener so it is handed this list as the project's AbsListView, not the platform
     * one. Null clears the listener.
     */
    public void setOnScrollListener(final OnScrollListener listener) {
        super.setOnScrollListener(listener == null ? null : new android.widget.AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(android.widget.AbsListView view, int scrollState) {
                listener.onScrollStateChanged(AbsListView.this, scrollState);
            }

            @Override
            public void onScroll(android.widget.AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                listener.onScroll(AbsListView.this, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
    }

    /** As the platform's: state 0 idle, 1 touch scroll, 2 fling. */
    public interface OnScrollListener {
        void onScrollStateChanged(AbsListView view, int scrollState);

        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }
}
