package com.tencent.zebra.text;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base of the views that put bubbles over a photo. photoBounds is the photo's rect in its own units (null until
 * set); displayBounds is where the photo lands in this view, fitted and centred, and the whole view until then.
 */
public class FullscreenToolView extends View {
    public RectF photoBounds;
    public RectF displayBounds = new RectF();

    public FullscreenToolView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Works before or after layout: with no size yet, onSizeChanged fits the photo later. Null
     * goes back to the whole view.
     */
    public void setPhotoBounds(RectF rect) {
        photoBounds = rect;
        updateDisplayBounds(getWidth(), getHeight());
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateDisplayBounds(w, h);
    }

    /** A contentW x contentH rect fitted and centred into a boxW x boxH box. */
    public RectF getMeasureContentRect(int contentW, int contentH, int boxW, int boxH) {
        // E.g. 4000x3000 into 1080x1920 scales by 0.27, giving 0,555 to 1080,1365.
        RectF content = new RectF(0, 0, contentW, contentH);
        Matrix m = new Matrix();
        m.setRectToRect(content, new RectF(0, 0, boxW, boxH), Matrix.ScaleToFit.CENTER);
        RectF rect = new RectF();
        m.mapRect(rect, content);
        return rect;
    }

    private void updateDisplayBounds(int w, int h) {
        // Zero size means not laid out yet; the last bounds are kept rather than fitted into
        // nothing.
        if (w <= 0 || h <= 0) {
            return;
        }
        if (photoBounds == null) {
            displayBounds.set(0, 0, w, h);
        } else {
            // Photo width and height are cut to whole units before fitting.
            displayBounds.set(getMeasureContentRect((int) photoBounds.width(), (int) photoBounds.height(), w, h));
        }
    }
}
