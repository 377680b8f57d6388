/*
 * Configures an Android Paint for doodle strokes: newPaint makes a round white stroke, and pick
 * switches that same Paint to a colour, to the clearing rubber, or to a mosaic shader.
 * initMosaicPaint builds the mosaic by copying the shown photo, averaging the copy into square
 * blocks with convert and wrapping the result in a BitmapShader, so strokes reveal the blocky
 * photo under them. Because one Paint is reused, the branches reset the xfermode, shader and width
 * that an earlier pick may have set.
 */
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

	/**
	 * Stroke widths in pixels: 10 for a colour and 50 for the rubber; the mosaic uses 45, set in
	 * initMosaicPaint.
	 */
	private static final int DEFAULT_PAINT_SIZE = 10;
	private static final int DEFAULT_RUBBER_SIZE = 50;

	public static Paint newPaint()
	{
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(DEFAULT_PAINT_SIZE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setAlpha(255);
		return paint;
	}

	/**
	 * Sets the paint to the picked colour, or to the rubber or the mosaic of original, the photo as shown.
	 */
	public static void pick(Paint paint, int color, Bitmap original)
	{
		if (color == ColorPickLayout.MOSAIC)
		{
			initMosaicPaint(paint, original);
			paint.setAlpha(255);
		}
		else if (color == ColorPickLayout.RUBBER)
		{
			// CLEAR turns the pixels under the stroke transparent in the layer drawn on, whatever
			// the paint colour; dropping the shader keeps an earlier mosaic from carrying over.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			paint.setAlpha(0);
			paint.setStrokeWidth(DEFAULT_RUBBER_SIZE);
			paint.setShader(null);
		}
		else
		{
			paint.setAlpha(255);
			paint.setColor(color);
			// Clearing the xfermode and shader undoes an earlier rubber or mosaic pick, so the
			// plain colour shows.
			paint.setXfermode(null);
			paint.setShader(null);
			paint.setStrokeWidth(DEFAULT_PAINT_SIZE);
		}
	}

	/**
	 * On OutOfMemoryError it returns early and keeps the old shader, while the stroke width is
	 * already 45.
	 */
	private static void initMosaicPaint(Paint paint, Bitmap original)
	{
		
		if (paint != null) {
			paint.setXfermode(null);
			paint.setStrokeWidth(45);
			Bitmap mosaicBitmap;
			Bitmap smallBitmap;
			try {
				// The working copy is RGB_565, two bytes a pixel, and the photo is drawn onto it
				// before averaging.
				smallBitmap = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.RGB_565);
			} catch (OutOfMemoryError err) {
				ZebraLog.e(TAG, "initMosaicPaint", err);
				return;
			}
			Canvas canvas = new Canvas(smallBitmap);
			canvas.drawBitmap(original, new Matrix(), null);

			// The block side is a 28th of the shorter side: a 600x900 photo gives 21-pixel blocks
			// in 28 columns and 42 rows, leaving 12 pixels at the right and 18 at the bottom.
			int blur = Math.min(original.getWidth(), original.getHeight()) / 28;
			convert(smallBitmap, original, blur);
			mosaicBitmap = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.RGB_565);
			canvas = new Canvas(mosaicBitmap);
			canvas.drawBitmap(smallBitmap, 0, 0, null);
			smallBitmap.recycle();
			// CLAMP repeats the edge pixels beyond the bitmap; with no local matrix the shader
			// lines the bitmap up with the canvas origin, so a stroke shows the block under it.
			BitmapShader bitmapShader = new BitmapShader(mosaicBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			paint.setShader(bitmapShader);
			paint.setAlpha(255);
		}
		
	}

	private static void convert(Bitmap bit, Bitmap original, int blur) {
		int x;
		int y;
		int r;
		int g;
		int b;
		int top;
		int left;

		// One buffer of blur*blur pixels is reused for every full block: it is read with stride
		// blur, averaged, overwritten with the average and written back.
		int[] colors = new int[blur * blur];

		int rows = original.getHeight() / blur;
		int columns = original.getWidth() / blur;

		int restHeight = original.getHeight() % blur;
		int restWidth = original.getWidth() % blur;
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < columns; j++) {
				r = 0;
				g = 0;
				b = 0;
				top = i * blur;
				left = j * blur;
				bit.getPixels(colors, 0, blur, left, top, blur, blur);
				for (y = 0; y < blur; y++) {
					for (x = 0; x < blur; x++) {
						int color = colors[y * blur + x];
						r += (color >> 16) & 0xFF;
						g += (color >> 8) & 0xff;
						b += (color & 0xff);

					}
				}
				// Dividing by blur twice equals flooring the sum by blur*blur: 441 pixels with a
				// red sum of 44100 give 100.
				r = (r / blur) / blur;
				g = (g / blur) / blur;
				b = (b / blur) / blur;
				for (y = 0; y < blur; y++) {
					for (x = 0; x < blur; x++) {

						colors[y * blur + x] = (0xFF << 24) | (r << 16) | (g << 8) | b;
					}
				}

				bit.setPixels(colors, 0, blur, left, top, blur, blur);
			}
		}

		if (restWidth > 0) // 处理边界的马赛克
		{
			for (int i = 0; i < rows; i++) {
				r = 0;
				g = 0;
				b = 0;
				top = i * blur;
				left = columns * blur;
				for (y = 0; y < blur; y++) {
					for (x = 0; x < restWidth; x++) {
						int color = bit.getPixel(left + x, top + y);
						r += (color >> 16) & 0xFF;
						g += (color >> 8) & 0xff;
						b += (color & 0xff);
					}
				}

				// Edge strips are blur by restWidth pixels, so the divisor is blur*restWidth rather than
				// blur*blur.
				r = (r / blur) / restWidth;
				g = (g / blur) / restWidth;
				b = (b / blur) / restWidth;
				for (y = 0; y < blur; y++) {
					for (x = 0; x < restWidth; x++) {
						bit.setPixel(left + x, top + y, (0xFF << 24) | (r << 16) | (g << 8) | b);
					}
				}
			}
		}

		// The bottom strip, restHeight rows below the last full row of blocks, is averaged per
		// column in blocks of blur by restHeight.
		if (restHeight > 0) {
			for (int j = 0; j < columns; j++) {
				r = 0;
				g = 0;
				b = 0;
				top = rows * blur;
				left = j * blur;

				for (y = 0; y < restHeight; y++) {
					for (x = 0; x < blur; x++) {
						int color = bit.getPixel(left + x, top + y);
						r += (color >> 16) & 0xFF;
						g += (color >> 8) & 0xff;
						b += (color & 0xff);
					}
				}
				// The divisor is the pixel count of a bottom block, blur*restHeight: 21 by 18
				// gives 378.
				r = (r / blur) / restHeight;
				g = (g / blur) / restHeight;
				b = (b / blur) / restHeight;
				for (y = 0; y < restHeight; y++) {
					for (x = 0; x < blur; x++) {
						bit.setPixel(left + x, top + y, (0xFF << 24) | (r << 16) | (g << 8) | b);

					}
				}
			}
		}
	}
}
