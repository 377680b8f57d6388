/*
 * Runs a native ink-painting effect on a CPU image. A native handle is set up for the input and
 * style, then given a contrast texture and a brush decoded at the size the handle reports, before
 * the effect renders a new image. Paper at full image size and a seal are then drawn onto that
 * output. Each decoded bitmap is recycled right after the native call that takes it.
 */
package com.valtetor.filter;

import android.graphics.Bitmap;

import com.tencent.view.FilterDefault;

public class InkFilter extends CPUFilter
{
	int inkStyle;
	public InkFilter(int inktype) {
		inkStyle = inktype;
	}
	
	@Override
	public QImage process(QImage inputImage)
	{
		int inkPointer = nativeInitializeInk(inputImage, inkStyle);
		int brushSize = nativeGetBrushSize(inkPointer);
		Bitmap bitmap = FilterDefault.decodeBitmap(
                "contrastTexture.png",
				Bitmap.Config.ARGB_8888);
		nativeAddTexture(inkPointer, bitmap);
		bitmap.recycle();
		bitmap = FilterDefault.decodeBitmap("inkbrush.png",
				Bitmap.Config.ARGB_8888, brushSize, brushSize);
		nativeSetBrush(inkPointer, bitmap);
		bitmap.recycle();

		QImage outputImage = nativeProcessInkFilter(inkPointer,
				inputImage, inkStyle);
		Bitmap seal, paper;

		// Seal side is a quarter of the shorter edge, at least 1: 1200x800 gives 200, while 3x2
		// gives 0, raised to 1.
		int osize = inputImage.getWidth() > inputImage.getHeight() ? inputImage
				.getHeight() : inputImage.getWidth();
		osize >>= 2;
		if (osize <= 0) osize = 1;
		seal = FilterDefault.decodeBitmap("seal.png",
				Bitmap.Config.ARGB_8888, osize, osize);
		paper = FilterDefault.decodeBitmap("paper.png",
				Bitmap.Config.ARGB_8888, inputImage.getWidth(),
				inputImage.getHeight());
		nativePaperAndSealRender(outputImage, seal, paper);
		paper.recycle();
		seal.recycle();

		return outputImage;
	}
	
	public static native int nativeInitializeInk(QImage inputImage,
												 int type);
	
	public static native int nativeGetBrushSize(int inkPoint);

	public static native void nativeAddTexture(int shader_id,
			Bitmap bitmap);

	public static native void nativeSetBrush(int shader_id,
			Bitmap bitmap);

	public static native QImage nativeProcessInkFilter(int shader_id,
			QImage qimage, int styleIndex);

	public static native void nativePaperAndSealRender(
			QImage inputImage, Bitmap seal, Bitmap bitmap);
}
