/*
 * Runs the native HDR routine on the image in place and returns it.
 */
package com.valtetor.filter;

public class HdrFilter extends CPUFilter {
	@Override
	public QImage process(QImage inputImage) {
		nativeHdr(inputImage);
		return inputImage;
	}
	
	public static native void nativeHdr(QImage image);
}
