/*
 * Declares native image operations reached through JNI, taking QImage or Bitmap arguments, often
 * as a source and destination pair. The class keeps no Java-side state, and all work happens in
 * the native implementations. No declaration here uses the int constants 0 to 16.
 */
package com.valtetor.filter;

import android.graphics.Bitmap;

public class FilterAlgorithm {
    public static final int CODE_0 = 0;
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_4 = 4;
    public static final int CODE_5 = 5;
    public static final int CODE_6 = 6;
    public static final int CODE_7 = 7;
    public static final int CODE_8 = 8;
    public static final int CODE_9 = 9;
    public static final int CODE_10 = 10;
    public static final int CODE_11 = 11;
    public static final int CODE_12 = 12;
    public static final int CODE_13 = 13;
    public static final int CODE_14 = 14;
    public static final int CODE_15 = 15;
    public static final int CODE_16 = 16;

    /**
     * A native method throws UnsatisfiedLinkError if called before a library providing it has been
     * loaded into the process.
     */
    public static native float[] nativeGetMaxAndMin(QImage image);

    public static native boolean dofBitmap1(Bitmap bitmap, int centerX, int centerY, int radius, int strength);

    /**
     * Neither takes arguments nor returns a value, so any setup they perform is held on the native
     * side.
     */
    public static native void nativeInitialize();

    public static native void nativeUnInitialize();

    public static native void nativeBlur(QImage src, QImage dst);

    public static native void nativeLENS(QImage src, QImage dst);

    public static native void nativeFilterBeautiful(QImage src, QImage dst, byte[] curve, int level);

    public static native void nativeFilterHDR(QImage src, QImage dst, float level, float radius);

    public static native void nativeFilterPaint(QImage src, QImage dst, int mode);

    public static native void nativeFilterSketch(QImage src, QImage dst, float strength);

    public static native void nativeUpdateLookupBitmap(QImage image, float strength);

    public static native void nativeFilterFlash(QImage image, Bitmap mask);

    public static native void nativeFilterText(QImage src, QImage dst);

    /**
     * matrix is a plain float array; this declaration does not fix its length, so the native
     * implementation decides how many values it reads.
     */
    public static native void nativeFilterMatrix(QImage src, QImage dst, float[] matrix);

    public static native void nativeFilterPeople(QImage src, QImage dst, Bitmap mask);

    public static native void nativeFilterGaussianNoise(QImage image, float amount);

    public static native void nativeFilterCurve(QImage src, QImage dst, byte[] curve);

    public static native void nativeUpdateRGBHistogram(QImage image);

    public static native void nativeLomo(QImage src, QImage dst);

    public static native void nativeGray(QImage src, QImage dst);

    public static native void nativeDrawBitmapWithBlendmode(Bitmap base, Bitmap overlay, int blendMode, int left, int top);
}
