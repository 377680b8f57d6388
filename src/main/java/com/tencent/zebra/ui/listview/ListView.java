package com.tencent.zebra.ui.listview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The project's list. The platform list underneath stops at its ends (it shows an edge glow rather than being pulled
 * past them), so there is no springback to check.
 */
public class ListView extends AbsListView {
    public ListView(Context context) {
        super(context);
    }

    public ListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Kept so callers compile; the flag is neither stored nor read.
     */
    public void setNeedCheckSpringback(boolean needCheckSpringback) {
    }
}
