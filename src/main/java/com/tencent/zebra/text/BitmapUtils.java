/*
 * Static Android bitmap helpers. They decode image files, resources and assets with a sample size
 * that bounds memory use, reshape bitmaps through Canvas and Matrix (stretching, centre-cropping,
 * fitting, tiling, cropping under a transform), encode to JPEG, read EXIF rotation and ask the
 * media scanner to index a file. The helpers are independent except where one calls another: file
 * decoding uses the power-of-two computeFileSampleSize, asset decoding uses the integer
 * computeSampleSize, and getExifRotation goes through exifToDegrees. Some methods recycle a bitmap
 * passed in, always or on request, so callers must switch to the returned bitmap. The static PAINT
 * is shared by every drawFitted call.
 */
package com.tencent.zebra.text;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
  public static final int TYPE_FIRST = 1;
  public static final int TYPE_SECOND = 2;
  public static final int TYPE_THIRD = 3;
  public static final int TYPE_FOURTH = 4;

  private static final String TAG = "zebra.BitmapUtils";

  private static final int DEFAULT_MAX_WIDTH = 1000;
  private static final int DEFAULT_MAX_HEIGHT = 500;
  /**
   * Returned by getExifRotation when the path is empty or the EXIF data cannot be read.
   */
  private static final int DEFAULT_ROTATION = 0;
  private static boolean sEnabled = true;

  private static final int LARGE_MAX_WIDTH = 1800;
  private static final int LARGE_MAX_HEIGHT = 1800;
  private static final int SMALL_MAX_WIDTH = 960;
  private static final int SMALL_MAX_HEIGHT = 960;

  private static final String[] ORIENTATION_TAGS = new String[] { "orientation" };
  /** Shared paint for bitmap drawing. */
  static Paint PAINT = new Paint(
    Paint.ANTI_ALIAS_FLAG |
      Paint.FILTER_BITMAP_FLAG |
      Paint.DITHER_FLAG
  );

  /**
   * Computes the sample size for decoding
   */
  public static int computeSampleSize(BitmapFactory.Options options,
                                      int reqWidth, int reqHeight) {
    int height = options.outHeight;
    int width = options.outWidth;
    int inSampleSize = 1;

    // A sample size is computed only when a positive requested dimension is exceeded; otherwise 1
    // is returned and the image decodes at full size.
    if ((reqHeight > 0 && height > reqHeight) || (reqWidth > 0 && width > reqWidth)) {
      // Calculate ratios of height and width to requested height and width
      final int heightRatio = Math.round((float) height / (float) reqHeight);
      final int widthRatio = Math.round((float) width / (float) reqWidth);

      // Choose the smallest ratio as inSampleSize value, this will guarantee
      // a final image with both dimensions larger than or equal to the
      // requested height and width.
      inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

      // This offers some additional logic in case the image has a strange
      // aspect ratio. For example, a panorama may have a much larger
      // width than height. In these cases the total pixels might still
      // end up being too large to fit into memory, so we do an additional check.
      final float totalPixels = width * height;

      // Anything more than 2x the requested pixels we'll sample down further
      final float totalReqPixelsCap = reqWidth * reqHeight * 2;
      // Example: an 8000x1000 panorama with a 1000x500 request gives ratios 2 and 8, so 2 is
      // picked. The total is 8,000,000 and the cap is 1,000,000, so 8e6/4 = 2e6 is over the cap
      // and the size becomes 3, where 8e6/9 ≈ 888,889 fits. A 4000x3000 image with the same
      // request picks 4 and stops, since 12e6/16 = 750,000.
      while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
        inSampleSize++;
      }
    }
    return inSampleSize;
  }

  /**
   * Rejects zero and negatives, then keeps only the highest set bit, so 100 gives 64 and 64 stays
   * 64.
   */
  public static int floorPowerOfTwo(int x) {
    if (x <= 0) {
      throw new IllegalArgumentException();
    }
    return Integer.highestOneBit(x);
  }


  /**
   * Decodes the given resource and draws it stretched into a bitmap of the requested size.
   */
  public static Bitmap decodeResourceScaled(Resources res, int resource, int reqWidth, int reqHeight) {
    Bitmap src;

    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inPreferredConfig =  Bitmap.Config.ARGB_8888;

    src = BitmapFactory.decodeResource(res, resource, options);

    Bitmap ret = Bitmap.createBitmap(reqWidth, reqHeight, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(ret);
    Paint paint = new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);

    // Source and destination rects differ independently in each axis, so the image is stretched to
    // exactly reqWidth x reqHeight without keeping its aspect ratio.
    canvas.drawBitmap(src, new Rect(0, 0, src.getWidth(), src.getHeight()),
      new Rect(0, 0, reqWidth, reqHeight), paint);
    // The full-size decode is released because only the stretched copy is returned.
    src.recycle();
    return ret;
    }

  /**
   * Crop the center piece of bitmap
   */
  public static Bitmap cropCenter(Matrix matrix, Bitmap src, int width, int height, boolean forceCrop) {
    int deltaX = src.getWidth() - width;
    int deltaY = src.getHeight() - height;
    // Without forceCrop, a source smaller than the target on either axis is not scaled. The
    // overlap is copied centred into a new bitmap of the target size, and the uncovered area stays
    // transparent. Example: an 80x200 source with a 100x100 target gives srcRect (0,50,80,150) and
    // dstRect (10,0,90,100).
    if ((!forceCrop) && (deltaX < 0 || deltaY < 0)) {
      Bitmap ret = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(ret);
      int dx1 = Math.max(0, deltaX / 2);
      int dy1 = Math.max(0, deltaY / 2);
      int dx2 = Math.min(width,  src.getWidth()) + dx1;
      int dy2 = Math.min(height, src.getHeight()) + dy1;

      Rect srcRect = new Rect(dx1, dy1, dx2, dy2);
      int dstWidth = srcRect.width();
      int dstHeight = srcRect.height();
      int dx = (width - dstWidth) / 2;
      int dy = (height - dstHeight) / 2;

      Rect dstRect = new Rect(dx, dy, width - dx, height - dy);
      canvas.drawBitmap(src, srcRect, dstRect, null);
      return ret;
    }

    float bmpRatio = 0f;
    float ratio = 0f;
    float dx = 0f;
    float dy = 0f;
    bmpRatio = (float) src.getWidth() / src.getHeight();
    ratio = (float) width / height;
    // Scales so that the image covers the target on both axes. A source relatively wider than the
    // target is scaled to the target height, otherwise to the target width. Example: 400x200 into
    // 100x100 scales by 0.5 to 200x100, then crops from x=50.
    if (bmpRatio > ratio) {
      ratio = (float) height / (float) src.getHeight();
      if (ratio < 0.9f || ratio > 1.0f) {
        // setScale overwrites whatever the caller's matrix held.
        matrix.setScale(ratio, ratio);
      } else {
        // A factor within [0.9, 1.0] makes no scaled copy, and the crop is taken straight from
        // src.
        matrix = null;
      }
    } else {
      ratio = (float) width / (float) src.getWidth();
      if (ratio < 0.9f || ratio > 1.0f) {
        matrix.setScale(ratio, ratio);
      } else {
        matrix = null;
      }
    }

    Bitmap tempBitmap = src;
    if (matrix != null) {
      tempBitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    // Any excess beyond the target is split evenly on both sides, so the crop is centred.
    dx = Math.max(0, tempBitmap.getWidth() - width);
    dy = Math.max(0, tempBitmap.getHeight() - height);
    Bitmap ret = Bitmap.createBitmap(tempBitmap, (int) (dx / 2), (int) (dy / 2), width, height);
    // Only the intermediate scaled copy is recycled here, never the caller's src.
    if (tempBitmap != src) {
      tempBitmap.recycle();
    }

    return ret;
  }

  /**
   * Encapsulates the width and height of an unscaled image.
   */
  public static class Size {
    public int width;
    public int height;

    public Size(int width, int height) {
      this.width = width;
      this.height = height;
    }

    @Override
    public String toString() {
      return "Size{" +
        "width=" + width +
        ", height=" + height +
        '}';
    }
  }

  /**
   * Returns the width and height of an image without incurring the performance cost of loading the
   * full bitmap in memory.
   */
  public static Size getImageSize(String path) {
    if (path == null) {
      return null;
    }

    File file = new File(path);
    if (!file.exists()) {
      return null;
    }

    final BitmapFactory.Options opts = new BitmapFactory.Options();
    // A bounds-only decode allocates no pixels. If the file cannot be decoded, BitmapFactory
    // leaves outWidth and outHeight at -1, and that is what the Size holds.
    opts.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(path, opts);

    return new Size(opts.outWidth, opts.outHeight);
  }

  public static byte[] compressToJpeg(Bitmap bitmap, boolean isRecycle) {
    // Null and recycled bitmaps give null instead of bytes.
    if (!isLegal(bitmap))
      return null;

    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);

    // Recycling is done only after compress, once the pixels are already encoded into the stream.
    if (isRecycle) {
      bitmap.recycle();
    }

    byte[] imageData = outputStream.toByteArray();

    try {
      outputStream.close();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return imageData;
  }

  public static Bitmap scaleBitmap(final Bitmap bm, float scale, boolean autoRecycle) {
    Matrix matrix = new Matrix();
    matrix.postScale(scale, scale);
    // Scales both axes by the same factor with filtering, so 200x100 at 0.5 becomes 100x50.
    Bitmap ret = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
    if (autoRecycle) {
      recycle(bm);
    }

    return ret;
  }

  /**
   * Returns true only if this call did the recycling; null or already recycled input gives false.
   */
  public static boolean recycle(Bitmap bitmap) {
    if (bitmap == null || bitmap.isRecycled()) {
      return false;
    }

    bitmap.recycle();
    return true;
  }

  public static boolean isLegal(Bitmap bm) {
    return (bm != null && !bm.isRecycled());
  }

  public static Bitmap drawFitted(Bitmap src, Rect dstRect, Bitmap bm) {
    // The result has src's size. bm is scaled to cover dstRect and clipped to it, and src is then
    // drawn over it, so bm shows only where src is transparent.
    Bitmap ret = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(ret);
    canvas.save();

    Matrix matrix = new Matrix();
    int dwidth = dstRect.width();
    int dheight = dstRect.height();
    int bwidth = bm.getWidth();
    int bheight = bm.getHeight();

    float scale;
    float x, y;
    // Cross-multiplying compares the aspect ratios without division. If bm is relatively wider, it
    // is scaled to the rect height and centred horizontally. Example: a 100x100 rect and a 200x100
    // bm give scale 1 and x = -50.
    if (bwidth * dheight > dwidth * bheight) {
      scale = (float) dheight / (float) bheight;
      x = (dwidth - (scale * bwidth)) * 0.5f;
      y = 0;
    } else {
      scale = (float) dwidth / (float) bwidth;
      x = 0;
      y = (dheight - (scale * bheight)) * 0.5f;
    }
    matrix.setScale(scale, scale);
    // Offsets get 0.5 added and are then cast to int, so the translation lands on whole pixels.
    matrix.postTranslate((int) (x + 0.5f), (int) (y + 0.5f));

    canvas.clipRect(dstRect);
    // The clip uses dstRect in canvas coordinates before the translate, and the translate then
    // puts bm's origin at the rect's top-left.
    canvas.translate(dstRect.left, dstRect.top);
    canvas.drawBitmap(bm, matrix, PAINT);

    // Restoring drops the clip and translation, so src is drawn full-size at the origin.
    canvas.restore();
    canvas.drawBitmap(src, 0, 0, PAINT);

    return ret;
  }

  public static Bitmap scaleToFit(Bitmap bmp, int desWidth, int desHeight) {
    Bitmap ret = null;
    if (bmp != null) {
      int bmpWidth = bmp.getWidth();
      int bmpHeight = bmp.getHeight();
      // Only shrinks and keeps the aspect ratio, using the smaller of the two scales. Example:
      // 400x200 into 100x100 gives scales 0.5 and 0.25, so the result is 100x50.
      if (bmpWidth > desWidth || bmpHeight > desHeight) {
        double heightScale = 1.0 * desHeight / bmpHeight;
        double widthScale = 1.0 * desWidth / bmpWidth;
        if (heightScale > widthScale) {
          ret = Bitmap.createScaledBitmap(bmp, desWidth, (int) (widthScale * bmpHeight), true);
        } else {
          ret = Bitmap.createScaledBitmap(bmp, (int) (heightScale * bmpWidth), desHeight, true);
        }
      } else {
        // An image already within bounds keeps its own size.
        ret = Bitmap.createScaledBitmap(bmp, bmpWidth, bmpHeight, true);
      }
    }

    return ret;
  }

  public static void scanMediaFile(Context context, String filePath) {
    Uri uri = Uri.parse("file://" + filePath);
    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
  }

  public static int getExifRotation(String filepath) {
    // Null or empty paths give 0 without touching the file system.
    if (TextUtils.isEmpty(filepath)) {
      return DEFAULT_ROTATION;
    }

    int ret = DEFAULT_ROTATION;
    try {
      ExifInterface exif = new ExifInterface(filepath);
      // A missing orientation tag reads as undefined, which exifToDegrees turns into 0.
      int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION
        , ExifInterface.ORIENTATION_UNDEFINED);

      // On success the result is returned here, so ret is reached only when reading the EXIF data
      // throws.
      return BitmapUtils.exifToDegrees(rotation);
    } catch (final Exception e) {
    }

    return ret;
  }

  /**
   * Puts the size into portrait order (h is the longer side), then reports true if either side
   * reaches its bound, inclusive. Example: 1200x800 against 960x960 becomes w=800 and h=1200, so
   * the result is true.
   */
  private static boolean exceedsBounds(Size size, int width, int height) {
    int w;
    int h;
    float ratio = (float) size.height / size.width;
    if (ratio >= 1) {
      h = size.height;
      w = size.width;
    } else {
      h = size.width;
      w = size.height;
    }

    return (w >= width || h >= height);
  }

  /**
   * Swaps into portrait order as exceedsBounds does, so the returned size is portrait whatever the
   * input orientation.
   */
  private static Size fitOriented(Size size, int width, int height) {
    int w, h;
    float ratio = (float) size.height / size.width;
    if (ratio >= 1) {
      h = size.height;
      w = size.width;
    } else {
      h = size.width;
      w = size.height;
    }

    return calculateFitSize(w, h, width, height);
  }

  public static Size calculateFitSize(int width, int height, int boundWidth, int boundHeight) {
    // The smaller ratio makes both sides fit, and a ratio of 1 or more leaves the size unchanged,
    // so this never enlarges.
    float ratio = Math.min(boundWidth / (float) width, boundHeight / (float) height);
    if (ratio < 1.0) {
      // Compound assignment multiplies as float and truncates back to int. Example: 3000x1000 in
      // 1000x1000 gives ratio about 0.333, hence 1000x333.
      width *= ratio;
      height *= ratio;
    }

    return new Size(width, height);
  }

  private static Bitmap downscaleBitmap(Bitmap src, int restrictWidth, int restrictHeight) {
    // The longer side is checked against restrictHeight and the shorter against restrictWidth, so
    // either orientation passes the same test.
    int w = Math.max(src.getWidth(), src.getHeight());
    int h = Math.min(src.getWidth(), src.getHeight());
    if (w <= restrictHeight && h <= restrictWidth) {
      // Within bounds, the same instance comes back and nothing is recycled.
      return src;
    }

    float s = Math.min(restrictHeight / (float) w, restrictWidth / (float) h);
    Matrix matrix = new Matrix();
    matrix.setScale(s, s);
    Bitmap ret = Bitmap
      .createBitmap((int) (src.getWidth() * s), (int) (src.getHeight() * s), Bitmap.Config.ARGB_8888);
    Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setDither(true);
    paint.setFilterBitmap(true);
    Canvas cv = new Canvas(ret);
    cv.drawBitmap(src, matrix, paint);

    // src is recycled once it has been drawn scaled, so only the returned bitmap stays usable.
    recycle(src);

    return ret;
  }

  public static Bitmap cropTransformed(Bitmap src, int x, int y, int width, int height, Matrix matrix) {
    Bitmap res = null;
    // Null or recycled sources give null.
    if (src == null || src.isRecycled()) {
      return res;
    }

    Paint paint;
    Canvas canvas = new Canvas();
    // With a real transform, the output is sized to the bounding box of the mapped crop rectangle.
    // Example: a 90° rotation of a 100x50 crop maps to (-50,0,0,100), giving a 50x100 bitmap.
    if (matrix != null && !matrix.isIdentity()) {
      RectF destRect = new RectF(0, 0, width, height);
      matrix.mapRect(destRect);
      try {
        res = Bitmap.createBitmap(
          Math.round(destRect.width()),
          Math.round(destRect.height()),
          src.getConfig()
        );
      } catch (OutOfMemoryError e) {
        e.printStackTrace();
        return null;
      }

      // The translation is applied after the matrix, so it shifts the mapped content to start at
      // (0,0) and nothing falls at negative coordinates.
      canvas.translate(-destRect.left, -destRect.top);
      canvas.concat(matrix);

      paint = new Paint(Paint.FILTER_BITMAP_FLAG);
      // Use and anti-alias paint if not rectilinear
      if (!matrix.rectStaysRect()) {
        // Anti-aliasing is turned on only for rotations or skews, where edges are no longer
        // pixel-aligned.
        paint.setAntiAlias(true);
      }
    } else {
      try {
        // Failure to allocate, or a NullPointerException from createBitmap, gives null.
        res = Bitmap.createBitmap(width, height, src.getConfig());
      } catch (OutOfMemoryError e) {
        e.printStackTrace();
        return null;
      } catch (NullPointerException e) {
        e.printStackTrace();
        return null;
      }
      paint = null;
    }
    // The source density is copied so the crop displays at the same scale.
    res.setDensity(src.getDensity());
    canvas.setBitmap(res);
    canvas.drawBitmap(src, new Rect(x, y, x + width, y + height),
      new RectF(0, 0, width, height), paint);
    return res;
  }

  /**
   * Tiles the source region across the destination rect, scaled by zoom; dstRect is restored afterwards.
   */
  public static void drawTiled(Bitmap src, Rect srcRect, Rect dstRect, Canvas canvas, float zoom, Paint paint) {
    int top = dstRect.top;
    int bottom = dstRect.bottom;
    int left = dstRect.left;
    int right = dstRect.right;
    // Tile counts are the destination extent over one zoomed tile plus one, truncated, so a
    // partial tile covers the far edge and the clip trims it. Example: a 250-wide dst, a 100-wide
    // src and zoom 1 give 3 columns.
    int w = (int) ((dstRect.width() / zoom / (srcRect.width())) + 1.0f);
    int h = (int) ((dstRect.height() / zoom / (srcRect.height())) + 1.0f);

    // save/restore keeps the clip from leaking to the caller's canvas.
    canvas.save();
    canvas.clipRect(dstRect);
    for (int y = 0; y < h; y++) {
      for (int x = 0; x < w; x++) {
        // dstRect doubles as scratch space for each tile, which is why its original bounds are put
        // back at the end.
        dstRect.set((int) (left + x * srcRect.width() * zoom),
          (int) (top + y * srcRect.height() * zoom),
          (int) (left + x * srcRect.width() * zoom + srcRect.width() * zoom),
          (int) (top + y * srcRect.height() * zoom + srcRect.height() * zoom));

          canvas.drawBitmap(src, srcRect, dstRect, paint);
      }
    }
    canvas.restore();

    dstRect.set(left, top, right, bottom);
  }

  /**
   * @param src     Path of the image file
   * @param reqWidth The requested width
   * @param reqHeight The requested height
   */
  public static Bitmap decodeSampledBitmapFromFile(String src, int reqWidth, int reqHeight) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inScaled = true;
    options.inPurgeable = true;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
      options.inPreferQualityOverSpeed = false;
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      options.inMutable = false;
    }

    // Only the requested height decides whether a sample size is computed
    if (reqHeight > 0) {
      // This sets the bitmap factory options to not decode, just fill out the new bmp factor options
      options.inJustDecodeBounds = true;
      // The bounds-only pass fills outWidth and outHeight, which the sample-size calculation
      // reads.
      BitmapFactory.decodeFile(src, options);

      // Compute the sample size:
      options.inSampleSize = computeFileSampleSize(options, reqWidth, reqHeight);
    }
    // Must be false for the second decode to return pixels at the chosen inSampleSize.
    options.inJustDecodeBounds = false;

    // Decode the file
    return BitmapFactory.decodeFile(src, options);
  }

  /**
   * Doubles the sample while half the image, divided by it, still exceeds both targets, so the
   * decoded image stays at least as large as the target on one side. Example: 4000x3000 with a
   * 1000x500 target gives 2.
   */
  private static int computeFileSampleSize(BitmapFactory.Options options, int width, int height) {
    int inSample = 1;
    int bmpHeight = options.outHeight;
    int bmpWidth = options.outWidth;

    if (bmpHeight > height || bmpWidth > width) {
      int halfHeight = bmpHeight / 2;
      int halfWidth = bmpWidth / 2;
      while (halfHeight / inSample > height && halfWidth / inSample > width) {
        inSample *= 2;
      }
    }

    return inSample;
  }

  public static Bitmap decodeSampleBitmapFromAssets(Context context, final String fileName, int width, int height) {
    // use WebP if the asset not exist in the assets directory
    if (TextUtils.isEmpty(fileName)) {
      return null;
    }

    // Read in the raw bitmap data from the given file
    AssetManager assetManager = context.getAssets();
    InputStream raw;
    try {
      // Is the asset in this location?
      raw = assetManager.open(fileName);
    } catch (IOException e) {
      // Nope, try again, this time we switch the file to webp instead
      try {
        // Keeps everything up to and including the last dot and appends "webp", so "a/b.png"
        // becomes "a/b.webp". A name with no dot becomes just "webp".
        raw = assetManager.open(fileName.substring(0, fileName.lastIndexOf('.') + 1) + "webp");
      } catch (IOException e2) {
        return null;
      }
    }

    BitmapFactory.Options options = new BitmapFactory.Options();
    // Sampling needs both dimensions to be positive. Otherwise the asset is decoded at full size.
    if (width > 0 && height > 0) {
      // This sets the bitmap factory options to not decode, just fill out the new bmp factor options
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeStream(raw, null, options);
      options.inJustDecodeBounds = false;
      options.inSampleSize = computeSampleSize(options, width, height);
    }

    Bitmap bitmap = null;
    options.inPreferQualityOverSpeed = true;
    try {
      try {
        // The bounds pass consumed the stream, so it is rewound before the real decode. If reset
        // throws, bitmap stays null.
        raw.reset();
         // Render the resized bitmap
        bitmap = BitmapFactory.decodeStream(raw, null, options);
      } catch (IOException e) {
      }
    } catch (OutOfMemoryError e) {
      // On running out of memory, the sample size is doubled, halving each dimension, and the
      // decode is retried once. A second failure leaves null.
      options.inSampleSize <<= 1;
      try {
        try {
          raw.reset();
          bitmap = BitmapFactory.decodeStream(raw, null, options);
        }  catch (IOException e1) {
        }
      } catch (OutOfMemoryError e1) {
      }
    }
    try {
      // Every path that got a stream open reaches this close.
      raw.close();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return bitmap;
  }

  /**
   * Only the three pure-rotation values map to degrees. Flips, transposes and undefined values all
   * give 0.
   */
  public static int exifToDegrees(int exifOrientation) {
    if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
      return 90;
    } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
      return 180;
    } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
      return 270;
    }

    return 0;
  }
}
