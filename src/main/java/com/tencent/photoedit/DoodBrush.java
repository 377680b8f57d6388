package com.tencent.photoedit;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

import com.tencent.zebra.util.log.ZebraLog;

/**
 * The pen both doodle tools draw with (DoodEditor on the edit screen, DoodleEffect on the effect screen): a round
 * stroke of a colour, the rubber, which clears the doodle layer, or the mosaic, which paints the shown photo in
 * blocks.
 */
public class DoodBrush
{
	public static final String TAG = "DoodBrush";

	private static final int DEFAULT_PAINT_SIZE = 10;
	private static final int DEFAULT_RUBBER_SIZE = 50;

	public static Paint newPaint()
	{
		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setFilterBitmap(true);
		mPaint.setDither(true);
		mPaint.setColor(Color.WHITE);
		mPaint.setStrokeWidth(DEFAULT_PAINT_SIZE);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setAlpha(255);
		return mPaint;
	}

	/**
	 * Sets the paint to the picked colour, or to the rubber or the mosaic of original, the photo as shown.
	 */
	public static void pick(Paint mPaint, int color, Bitmap original)
	{
		// The color picker reports mosaic and rubber as these two sentinel ints, so no real color
		// may use either value.
		if (color == 268435457) // mosaic
		{
			// The mosaic paint is built from the current display bitmap, so picking mosaic again
			// after the image changes rebuilds the shader.
			initMosaicPaint(mPaint, original);
			mPaint.setAlpha(255);
		}
		else if (color == 268435458) // rubber
		{
			// CLEAR erases pixels from the dood layer, leaving the photo beneath it visible. The
			// other branches reset the xfermode to null, or later strokes would keep erasing.
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			mPaint.setAlpha(0);
			mPaint.setStrokeWidth(DEFAULT_RUBBER_SIZE);
			mPaint.setShader(null);
		}
		else
		{
			// Alpha and shader are reset here because the rubber branch set alpha to 0 and the
			// mosaic branch set a shader.
			mPaint.setAlpha(255);
			mPaint.setColor(color);
			mPaint.setXfermode(null);
			mPaint.setShader(null);
			mPaint.setStrokeWidth(DEFAULT_PAINT_SIZE);
		}
	}

	/**
	 * On OutOfMemoryError it returns early and keeps the old shader, while the stroke width is
	 * already 45.
	 */
	private static void initMosaicPaint(Paint mPaint, Bitmap original)
	{
		
		if (mPaint != null) {
			mPaint.setXfermode(null);
			mPaint.setStrokeWidth(45);
			Bitmap mosaicBitmap;
			Bitmap smallBitmap;
			try {
				smallBitmap = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.RGB_565);
			} catch (OutOfMemoryError err) {
				ZebraLog.e(TAG, "initMosaicPaint", err);
				return;
			}
			Canvas canvas = new Canvas(smallBitmap);
			canvas.drawBitmap(original, new Matrix(), null);

			// Block size is the shorter side divided by 28, so a 1120x840 image gives 30-pixel
			// blocks. An image under 28 pixels on its shorter side gives 0, and convert then
			// divides by zero.
			int blur = Math.min(original.getWidth(), original.getHeight()) / 28;
			convert(smallBitmap, original, blur);
			// The pixelated copy is drawn into a second bitmap, so smallBitmap can be recycled
			// right after.
			mosaicBitmap = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.RGB_565);
			canvas = new Canvas(mosaicBitmap);
			canvas.drawBitmap(smallBitmap, 0, 0, null);
			smallBitmap.recycle();
			BitmapShader bitmapShader = new BitmapShader(mosaicBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			mPaint.setShader(bitmapShader);
			mPaint.setAlpha(255);
		}
		
	}

	/**
	 * Replaces each blur-by-blur block of bit with its average color. Partial blocks on the right
	 * and bottom edges are averaged separately. The bottom-right corner block is left as it was.
	 */
	private static void convert(Bitmap bit, Bitmap original, int blur) {
		int x;
		int y;
		int r;
		int g;
		int b;
		int YY;
		int XX;

		int[] colors = new int[blur * blur];

		int vhh = original.getHeight() / blur;
		int vww = original.getWidth() / blur;

		int hRe = original.getHeight() % blur;
		int wRe = original.getWidth() % blur;
		for (int i = 0; i < vhh; i++) {
			for (int j = 0; j < vww; j++) {
				r = 0;
				g = 0;
				b = 0;
				YY = i * blur;
				XX = j * blur;
				bit.getPixels(colors, 0, blur, XX, YY, blur, blur);
				for (y = 0; y < blur; y++) {
					for (x = 0; x < blur; x++) {
						int color = colors[y * blur + x];
						r += (color >> 16) & 0xFF;
						g += (color >> 8) & 0xff;
						b += (color & 0xff);

					}
				}
				// Dividing by blur twice averages over blur*blur pixels. For a 30-pixel block, a
				// red sum of 229500 gives 255.
				r = (r / blur) / blur;
				g = (g / blur) / blur;
				b = (b / blur) / blur;
				for (y = 0; y < blur; y++) {
					for (x = 0; x < blur; x++) {

						colors[y * blur + x] = (0xFF << 24) | (r << 16) | (g << 8) | b;
					}
				}

				bit.setPixels(colors, 0, blur, XX, YY, blur, blur);
			}
		}

		if (wRe > 0) // 处理边界的马赛克
		{
			for (int i = 0; i < vhh; i++) {
				r = 0;
				g = 0;
				b = 0;
				YY = i * blur;
				XX = vww * blur;
				for (y = 0; y < blur; y++) {
					for (x = 0; x < wRe; x++) {
						int color = bit.getPixel(XX + x, YY + y);
						r += (color >> 16) & 0xFF;
						g += (color >> 8) & 0xff;
						b += (color & 0xff);
					}
				}

				// Edge strips are blur by wRe pixels, so the divisor is blur*wRe rather than
				// blur*blur.
				r = (r / blur) / wRe;
				g = (g / blur) / wRe;
				b = (b / blur) / wRe;
				for (y = 0; y < blur; y++) {
					for (x = 0; x < wRe; x++) {
						bit.setPixel(XX + x, YY + y, (0xFF << 24) | (r << 16) | (g << 8) | b);
					}
				}
			}
		}

		if (hRe > 0) {
			for (int j = 0; j < vww; j++) {
				r = 0;
				g = 0;
				b = 0;
				YY = vhh * blur;
				XX = j * blur;

				for (y = 0; y < hRe; y++) {
					for (x = 0; x < blur; x++) {
						int color = bit.getPixel(XX + x, YY + y);
						r += (color >> 16) & 0xFF;
						g += (color >> 8) & 0xff;
						b += (color & 0xff);
					}
				}
				r = (r / blur) / hRe;
				g = (g / blur) / hRe;
				b = (b / blur) / hRe;
				for (y = 0; y < hRe; y++) {
					for (x = 0; x < blur; x++) {
						bit.setPixel(XX + x, YY + y, (0xFF << 24) | (r << 16) | (g << 8) | b);

					}
				}
			}
		}
	}
}
