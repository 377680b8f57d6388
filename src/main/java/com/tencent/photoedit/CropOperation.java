/*
 * Holds an already cropped and rotated bitmap with its screen-fit scale and display rect, and
 * replays it by drawing the bitmap scaled by mScale from the canvas origin.
 */
package com.tencent.photoedit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

public class CropOperation implements EditOperation {

	Bitmap mBitmap;
	Rect mDisplayRect;
	float mScale;
	private Matrix mMatrix = new Matrix();

	public CropOperation(Bitmap bitmap, Rect displayRect, float scale) {
		super();
		this.mBitmap = bitmap;
		this.mDisplayRect = displayRect;
		this.mScale = scale;
	}

	@Override
	public void doOperation(Canvas canvas) {
		mMatrix.reset();
		mMatrix.postScale(mScale, mScale);
		canvas.drawBitmap(mBitmap, mMatrix, null);
	}

	@Override
	public void recycle() {
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
	}
}
