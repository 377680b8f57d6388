/*
 * View whose only look is its background: each of the three constructors paints it white at 0x33
 * alpha (about 20% opacity), and onDraw adds nothing beyond View's own drawing.
 */
package com.tencent.zebra.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class CommonLine extends View {
    public CommonLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setBackgroundColor(Color.parseColor("#33ffffff"));
    }

    public CommonLine(Context context) {
        super(context);
        this.setBackgroundColor(Color.parseColor("#33ffffff"));
    }

    public CommonLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setBackgroundColor(Color.parseColor("#33ffffff"));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
