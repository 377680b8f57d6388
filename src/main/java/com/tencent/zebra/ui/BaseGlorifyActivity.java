/*
 * Base editing screen for one image: onCreate copies the source path and crop flag from the
 * launching intent into fields that the save and path helpers later read. processAndSave passes
 * the final step, with a progress message and the shared handler, to Util.runWithProgress. In
 * direct mode the bitmap goes to onProcessed; otherwise saveAndReturn writes it and either returns
 * the saved path as the activity result or forwards it to ZebraPluginProxy.
 */
package com.tencent.zebra.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;

import com.tencent.obdevio.R;
import com.tencent.zebra.editutil.Util;
import com.tencent.zebra.util.log.ZebraLog;

import cooperation.zebra.ZebraPluginProxy;

import java.io.File;
import java.util.ArrayList;

public class BaseGlorifyActivity extends MonitoredActivity {
   public static final String EXTRA_INPUT_IMAGE_PATH = "specified_input_image_path";
   protected final Handler handler = new Handler();
   public String imagePath;
   public boolean fromCrop;
   protected boolean directMode = false;
   protected String sourcePath;
   public static final String EXTRA_OUTPUT_IMAGE_PATH = "specified_output_image_path";

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      imagePath = getImagePathFromIntent();
      fromCrop = getIntent().getBooleanExtra("isfromCrop", false);
      // Without an image path, sourcePath stays null and setupViews is skipped.
      if (imagePath != null) {
         sourcePath =imagePath;
         setupViews();
      }
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
   }

   private String getImagePathFromIntent() {
      return getIntent().getStringExtra("image_path");
   }

   private void setupViews(){

   }

   public void processAndSave(final Bitmap bitmap, final boolean saveFlag) {
      Util.runWithProgress(this, null, this.getString(R.string.zebra_dealing), new Runnable() {
         @Override
         public void run() {
            if (directMode) {
               onProcessed(bitmap);
            } else {
               saveAndReturn(bitmap, saveFlag);
            }
         }
      }, this.handler);
   }

   protected void saveAndReturn(final Bitmap bitmap, boolean delete) {
      String imgPath = Util.saveBitmap(this.getActivity(), this.imagePath, bitmap, delete);
      // The bitmap is recycled once it is written, so callers must not use it after this call.
      if (bitmap != null && !bitmap.isRecycled()) {
         bitmap.recycle();
      }

      if (this.fromCrop) {
         Intent intent = new Intent();
         intent.putExtra("image_path", imgPath);
         // -1 is Activity.RESULT_OK, and the caller receives the saved path under the same
         // image_path key it passed in.
         setResult(-1, intent);
         finish();
      } else {
         ArrayList paths = new ArrayList();
         paths.add(imgPath);
         ZebraPluginProxy.sendPhotoForObdeVio(this.getActivity(), this.getIntent(), paths);
      }
   }

   protected void onProcessed(Bitmap bitmap) {
      finish();
   }

   /**
    * Prefers the caller's specified_output_image_path extra and falls back to a generated file
    * beside the source image.
    */
   private String resolveOutputPath() {
      String outDestPicPath = getIntent().getStringExtra("specified_output_image_path");
      if (outDestPicPath == null) {
         String outPath = this.createOutputFile();
         outDestPicPath = (new File(outPath)).getAbsolutePath();
      }

      ZebraLog.debug("BaseGlorifyActivity outDestPicPath is : ", outDestPicPath);
      return outDestPicPath;
   }

   /**
    * Builds a path next to the source image with a timestamp prefix, so /sdcard/a/b.jpg gives
    * /sdcard/a/qpik_<millis>_b.jpg. Missing directories are created first, and an exception while
    * creating them returns null.
    */
   public String createOutputFile() {
      String fileName = getBaseName(imagePath);
      String parentDir = getParentDir(imagePath);
      File parentFile = new File(parentDir);
      if (!parentFile.exists()) {
         try {
            File parent = parentFile.getParentFile();
            if (!parent.exists()) {
               parent.mkdirs();
               parentFile.mkdirs();
            } else {
               parentFile.mkdirs();
            }
         } catch (Exception e) {
            ZebraLog.debug("BaseGlorifyActivity", "Make dir failed.");
            return null;
         }
      }

      String resultFileName = parentDir + File.separator + "qpik" + "_" + System.currentTimeMillis() + "_" + fileName;
      File result = new File(resultFileName);
      resultFileName = result.getAbsolutePath();
      return resultFileName;
   }

   /**
    * 46 is '.', so photo.jpg gives jpg. A name without a dot, or one ending in a dot, comes back
    * unchanged.
    */
   public static String getFileName(String fileName) {
      if (fileName != null && fileName.length() > 0) {
         int dot = fileName.lastIndexOf(46);
         if (dot > -1 && dot < fileName.length() - 1) {
            fileName = fileName.substring(dot + 1);
         }
      }

      return fileName;
   }

   /**
    * 47 is '/', so /x/y.jpg gives y.jpg. A path ending in a slash comes back unchanged.
    */
   public static String getBaseName(String fileName) {
      if (fileName != null && fileName.length() > 0) {
         int slash = fileName.lastIndexOf(47);
         if (slash > -1 && slash < fileName.length() - 1) {
            fileName = fileName.substring(slash + 1);
         }
      }

      return fileName;
   }

   /**
    * /x/y.jpg gives /x, and /y.jpg gives an empty string because its slash is at index 0. A name
    * without a slash comes back unchanged.
    */
   public static String getParentDir(String fileName) {
      if (fileName != null && fileName.length() > 0) {
         int slash = fileName.lastIndexOf(47);
         if (slash > -1 && slash < fileName.length() - 1) {
            fileName = fileName.substring(0, slash);
         }
      }

      return fileName;
   }
}
