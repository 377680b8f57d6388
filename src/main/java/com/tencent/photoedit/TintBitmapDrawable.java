/*
 * Bitmap drawable drawn through a multiply tint: the tint's RGB goes into a LightingColorFilter
 * and its alpha byte into the paint alpha.
 */
package com.tencent.photoedit;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

public final class TintBitmapDrawable extends BitmapDrawable {
    private int mTint;
    private int mAlpha;
    boolean mHasChange = false;

    public TintBitmapDrawable(Resources res, int resid, int tint) {
        super(res, BitmapFactory.decodeResource(res, resid));
        mTint = tint;
        mAlpha = Color.alpha(tint);
    }

    public TintBitmapDrawable(Resources res, Bitmap bitmap, int tint) {
        super(res, bitmap);
        mTint = tint;
        mAlpha = Color.alpha(tint);
    }

    public void setTintColor(int tint) {
        mTint = tint;
        mAlpha = Color.alpha(tint);
        mHasChange = true;
    }

    @Override
    public void draw(Canvas canvas) {
        final Paint paint = getPaint();
        // The filter is built on the first draw and rebuilt only after setTintColor. A white tint
        // leaves the colors unchanged, while 0xFF808080 roughly halves each channel.
        if (paint.getColorFilter() == null || mHasChange) {
            mHasChange = false;
            paint.setColorFilter(new LightingColorFilter(mTint, 0));
            paint.setAlpha(mAlpha);
        }
        super.draw(canvas);
    }
}
