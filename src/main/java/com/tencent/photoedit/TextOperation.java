/*
 * Wraps one text bubble's info as an edit operation. doOperation draws that bubble's text layout
 * onto the given canvas and skips a null info or layout; recycle has nothing to free.
 */
package com.tencent.photoedit;

import android.graphics.Canvas;

import com.tencent.zebra.text.FontBubbleView;
import com.tencent.zebra.text.layout.BasicLayout;

public class TextOperation implements EditOperation {

    FontBubbleView.DialogInfo mInfo;

    public TextOperation(FontBubbleView.DialogInfo info) {
        mInfo = info;
    }

    @Override
    public void doOperation(Canvas canvas) {
        if (mInfo != null) {
            BasicLayout basicLayout = mInfo.layout;
            if (basicLayout != null) {
                basicLayout.draw(canvas);
            }
        }
    }

    @Override
    public void recycle() {

    }
}
