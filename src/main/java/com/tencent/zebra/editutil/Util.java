package com.tencent.zebra.editutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.tencent.qphone.base.util.BaseApplication;
import com.tencent.zebra.text.BitmapUtils;
import com.tencent.zebra.util.log.ZebraLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Helpers the editors share: screen units, reading a photo fitted to the screen and saving the edited picture.
 */
public class Util {
    public static final String TAG = "Util";

    public static class Size {
        public int width;
        public int height;
    }

    public static int dip2px(Context context, float dip) {
        // Rounds to the nearest pixel. For example, 10 dip at density 2.75 is 27.5, and adding 0.5
        // gives 28.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float px2dip(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    /** The picture's size from its header alone; null when the file can't be read as a picture. */
    public static Size getBmpSize(String path) {
        // A missing path returns null without trying to decode.
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        // Only the header is read. The sizes stay at zero or below when the file isn't a picture.
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        Size size = new Size();
        size.width = opts.outWidth;
        size.height = opts.outHeight;
        return size;
    }

    /**
     * The picture turned upright by its EXIF orientation and scaled to fit inside the screen, aspect kept (the fit
     * CropEditor uses). On failure null, with err[0] -2 when memory ran out and -1 when the file can't be decoded.
     */
    public static Bitmap getResizeBitmap(String path, Context context, int[] err) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);
            int angle = BitmapUtils.getExifRotation(path);
            // At 90 or 270 the stored width is the upright height, so the sides are swapped before
            // fitting.
            boolean turned = angle == 90 || angle == 270;
            int baseW = turned ? opts.outHeight : opts.outWidth;
            int baseH = turned ? opts.outWidth : opts.outHeight;
            if (baseW <= 0 || baseH <= 0) {
                err[0] = -1;
                return null;
            }
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Fits by the tighter side. For example, a 3000×4000 upright photo on a 1080×1920
            // screen has ratio 1.33, below 1.78, so the scale is 1080/3000 = 0.36 and the result
            // is 1080×1440.
            float scale = (float) baseH / baseW > (float) dm.heightPixels / dm.widthPixels
                    ? (float) dm.heightPixels / baseH : (float) dm.widthPixels / baseW;
            int finalW = Math.min(dm.widthPixels, (int) (baseW * scale + 0.5f));
            int finalH = Math.min(dm.heightPixels, (int) (baseH * scale + 0.5f));
            // Sample down by powers of two while the decoded picture stays at least as large as the fitted one.
            opts.inSampleSize = 1;
            // For example, fitting 3000×4000 into 1080×1440: 1500×2000 is still big enough but
            // 750×1000 is not, so inSampleSize ends at 2.
            while (baseW / (opts.inSampleSize * 2) >= finalW && baseH / (opts.inSampleSize * 2) >= finalH) {
                opts.inSampleSize *= 2;
            }
            opts.inJustDecodeBounds = false;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap decoded = BitmapFactory.decodeFile(path, opts);
            if (decoded == null) {
                err[0] = -1;
                return null;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            // The scale comes from the width after the turn, so the result is finalW wide and its
            // height follows the aspect. For example, a decoded 1500×2000 gives s = 0.72 and a
            // 1080×1440 result.
            float s = (float) finalW / (turned ? decoded.getHeight() : decoded.getWidth());
            matrix.postScale(s, s);
            Bitmap result = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
            // createBitmap may return the source itself when the matrix changes nothing, and
            // recycling it would destroy the result.
            if (result != decoded) {
                decoded.recycle();
            }
            err[0] = 0;
            return result;
        } catch (OutOfMemoryError e) {
            ZebraLog.e(TAG, "getResizeBitmap oom", e);
            err[0] = -2;
            return null;
        }
    }

    /** getResizeBitmap with the screen of the application context; err[0] is 0 on success. Callers pass flag true. */
    public static Bitmap getOrResizeBitmap(String path, boolean flag, int[] err) {
        return getResizeBitmap(path, BaseApplication.getContext(), err);
    }

    /**
     * Writes the picture as a JPEG to a new file named after the source, in the app's pictures folder, and returns
     * its path; null when it can't be written. The source and the bitmap are left as they are; callers pass flag true.
     */
    public static String saveOutput(Context context, String srcPath, Bitmap bitmap, boolean flag) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Null when external storage is unavailable, so the app's internal files folder is used
        // instead.
        if (dir == null) {
            dir = context.getFilesDir();
        }
        // Only the last extension is stripped, so IMG_1.jpg gives IMG_1. The "_edit_" suffix also
        // meets createTempFile's minimum of three characters, and the number it adds keeps earlier
        // saves from being overwritten.
        String name = srcPath == null ? "photo" : new File(srcPath).getName().replaceFirst("\\.[^.]*$", "");
        FileOutputStream out = null;
        try {
            dir.mkdirs();
            File file = File.createTempFile(name + "_edit_", ".jpg", dir);
            out = new FileOutputStream(file);
            // JPEG has no alpha, so any transparent pixels lose their transparency. A failed
            // compress deletes the partial file.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                file.delete();
                return null;
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            ZebraLog.e(TAG, "saveOutput", e);
            return null;
        } finally {
            // A failure to close is only logged, and the path already chosen is still returned.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                ZebraLog.e(TAG, "saveOutput close", e);
            }
        }
    }

    /** Has the media scanner add the saved picture to the gallery. */
    public static void savePhotoToSysAlbum(Context context, String path) {
        if (!TextUtils.isEmpty(path)) {
            MediaScannerConnection.scanFile(context, new String[] { path }, new String[] { "image/jpeg" }, null);
        }
    }
}
