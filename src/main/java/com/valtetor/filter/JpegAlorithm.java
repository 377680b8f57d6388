/*
 * Declares only native static methods that take or return JPEG byte arrays, QImages, degrees, a
 * quality or a texture id; no Java logic lives here.
 */
package com.valtetor.filter;

public class JpegAlorithm {

    public static native byte[] nativeRenderJepgData(byte[] jpegData , int[] degree, int texture);

    public static native QImage FromQImage(QImage src, int degree);

    public static native QImage DecompressJPEG(byte[] path, int analyzeBounds);

    public static native byte[] CompressJPEG(QImage image,int quality);

    public static native void ToRGBA(QImage image);

    public static native void ToJpeg(QImage image,int quality);


}
