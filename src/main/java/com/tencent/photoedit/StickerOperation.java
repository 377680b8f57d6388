/*
 * Replays one placed sticker onto a canvas: doOperation draws the DialogInfo's bitmap through its
 * bgMatrix with the shared paint, skipping it when BitmapUtils.isLegal rejects it, and recycle
 * frees that bitmap.
 */
package com.tencent.photoedit;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.tencent.zebra.text.BitmapUtils;

public class StickerOperation implements EditOperation {

	StickerView.DialogInfo mInfo = null;
	Paint mPaint;

	public StickerOperation(StickerView.DialogInfo info, Paint paint) {
		mInfo = info;
		mPaint = paint;
	}

	@Override
	public void doOperation(Canvas canvas) {
		if (BitmapUtils.isLegal(mInfo.pic)) {
			canvas.drawBitmap(mInfo.pic, mInfo.bgMatrix, mPaint);
		}
	}

	@Override
	public void recycle() {
		if (mInfo != null && mInfo.pic != null && !mInfo.pic.isRecycled()) {
			mInfo.pic.recycle();
		}
	}

}
