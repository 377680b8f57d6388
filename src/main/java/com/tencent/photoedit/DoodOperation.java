/*
 * Records one finished doodle stroke, its path and a private paint, so it can be drawn again on a
 * canvas.
 */
package com.tencent.photoedit;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

public class DoodOperation implements EditOperation
{
	public Path mPath;
	public Paint mPaint;
	Matrix mMatrix;

	public DoodOperation(Path path, Paint paint, Matrix matrix)
	{
		mPath = path;
		mPaint = paint;
		mMatrix = matrix;
	}

	/**
	 * Draws the path with the stored paint and ignores mMatrix.
	 */
	@Override
	public void doOperation(Canvas canvas)
	{
		canvas.drawPath(mPath, mPaint);
	}

	@Override
	public void recycle()
	{
	}	
}
