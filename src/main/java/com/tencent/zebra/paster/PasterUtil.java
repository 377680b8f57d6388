/*
 * Checks whether an image file or bitmap can be used as a paster, finds where an ImageView draws
 * its picture, and lays a paster over a background bitmap. Both isPasterAvailable overloads and
 * checkImageAvailability apply the same rules: GIF is rejected, a side under 100 pixels is too
 * small, and a long-to-short side ratio above 3 is rejected. Each failure maps to one of the
 * negative codes, and 0 means usable. buildBitmap stretches the paster to the background size
 * through resizeBitmap, which recycles its input bitmap when it makes a new one.
 */
package com.tencent.zebra.paster;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.text.TextUtils;
import android.widget.ImageView;

import com.tencent.zebra.editutil.Util;
import com.tencent.zebra.util.log.ZebraLog;

import java.io.File;

public class PasterUtil {
	public static final String TAG="PasterUtil";

	//判断素材有效性的返回值
	public static final int SUPPORT_PASTER = 0;
	public static final int IMAGE_IS_GIF = -2;
	public static final int SIZE_TOO_SAMLL = -1;
	public static final int INAPPROPRIATE_PROPORTION = -3;
	/**
	 * Returned for an empty or missing path, or a null bitmap.
	 */
	public static final int FILE_ERROR = -4;

	//判断素材有效性的标准
	public static final int MIN_IMAGE_AVAILABILITY_WIDTH = 100;
	public static final int MIN_IMAGE_AVAILABILITY_HEIGHT = 100;
	/**
	 * Compared with a strict greater-than, so an exact 3:1 image still passes.
	 */
	public static final float IMAGE_ASPECT_RATIO = 3;


	/*
	 * 获取Mime Type
	 */
	public static String getMimeType(String path){
		String mimeType = null;
		if(path!=null && new File(path).exists()){
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Only the header is read and no pixels are allocated; if decoding fails, outMimeType
			// stays null, so a missing or undecodable file gives null.
			options.inJustDecodeBounds = true;
			try{
				BitmapFactory.decodeFile(path,options);
			}catch(OutOfMemoryError e){
				ZebraLog.w(TAG, "getMimeType oom", e);
			}
			catch(Throwable e){
				ZebraLog.w(TAG, "getMimeType error" , e);
			}
			mimeType = options.outMimeType;
		}
		return mimeType;
	}

	/*
	 * 判断图片有效性
	 */
	public static int isPasterAvailable(String bgPath){
		if(TextUtils.isEmpty(bgPath))
			return FILE_ERROR;

		File file = new File(bgPath);
		if(!file.exists()){
			return FILE_ERROR;
		}

		// Starts at 0, the same value as SUPPORT_PASTER, so falling through every check means the
		// file is usable.
		int isPasterAvailability = 0;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try{
			BitmapFactory.decodeFile(bgPath,options);
		}catch(OutOfMemoryError e){
			ZebraLog.w(TAG, "getMimeType oom", e);
		}
		catch(Throwable e){
			ZebraLog.w(TAG, "getMimeType error" , e);
		}

		String imageType = options.outMimeType;

		// The type check runs before the size checks, so a small GIF reports IMAGE_IS_GIF rather
		// than SIZE_TOO_SAMLL.
		if("image/gif".equals(imageType)) {
			isPasterAvailability = IMAGE_IS_GIF;
			return isPasterAvailability;
		}

		int imageWidth = options.outWidth;
		int imageHeight = options.outHeight;
		if (imageWidth < MIN_IMAGE_AVAILABILITY_WIDTH || imageHeight < MIN_IMAGE_AVAILABILITY_HEIGHT) {
			isPasterAvailability = SIZE_TOO_SAMLL;
			return isPasterAvailability;
		}

		// Longer side over shorter side, whatever the orientation: 100x350 gives 3.5, which is
		// over 3 and so INAPPROPRIATE_PROPORTION; 300x100 gives exactly 3 and passes.
		float ratio = (imageWidth < imageHeight) ? (float) imageHeight/imageWidth : (float) imageWidth/imageHeight;
		if(ratio > IMAGE_ASPECT_RATIO) {
			isPasterAvailability = INAPPROPRIATE_PROPORTION;
			return isPasterAvailability;
		}

		return isPasterAvailability;
	}

	/**
	 * 判断图片有效行
	 * @param bitmap 待判断的图
	 * @return
	 */
	public static int isPasterAvailable(Bitmap bitmap){
		// Same size and ratio rules as the path version, but with no type check, since a decoded
		// bitmap carries no MIME type.
		if(bitmap == null)
			return FILE_ERROR;

		int isPasterAvailability = 0;
		int imageWidth = bitmap.getWidth();
		int imageHeight = bitmap.getHeight();
		if (imageWidth < MIN_IMAGE_AVAILABILITY_WIDTH || imageHeight < MIN_IMAGE_AVAILABILITY_HEIGHT) {
			isPasterAvailability = SIZE_TOO_SAMLL;
			return isPasterAvailability;
		}

		float ratio = (imageWidth < imageHeight) ? (float) imageHeight/imageWidth : (float) imageWidth/imageHeight;
		if(ratio > IMAGE_ASPECT_RATIO) {
			isPasterAvailability = INAPPROPRIATE_PROPORTION;
			return isPasterAvailability;
		}

		return isPasterAvailability;
	}

	/**
	 * Not static. The size comes from the caller's arguments and the path is used only for its
	 * MIME type. Every check runs with no early return, and the GIF match ignores case.
	 */
	public boolean checkImageAvailability(String bgPath, int imageWidth , int imageHeight){

		if(TextUtils.isEmpty(bgPath))
			return false;

		boolean isImageAvailability = true;

		String imageType = getMimeType(bgPath);

		if("image/gif".equalsIgnoreCase(imageType)) {
			isImageAvailability = false;
		}

		if(imageWidth < MIN_IMAGE_AVAILABILITY_WIDTH || imageHeight < MIN_IMAGE_AVAILABILITY_HEIGHT ) {
			isImageAvailability = false;
		}

		float ratio = (imageWidth < imageHeight) ? (float)imageHeight/imageWidth : (float)imageWidth/imageHeight;
		if(ratio > IMAGE_ASPECT_RATIO){
			isImageAvailability = false;
		}

		return isImageAvailability;
	}
	/**
	 * @return 图片在view中按比例完整显示时所占的区域
	 */
	public static Rect getMaskRect(ImageView iv){

		int ivWidth = iv.getWidth();
		int ivHeight = iv.getHeight();

		// The drawable's intrinsic sizes are passed through Util.dip2px before they are compared
		// with the view's pixel size.
		int picWidth = Util.dip2px(iv.getContext(), iv.getDrawable().getIntrinsicWidth());
		int picHeight = Util.dip2px(iv.getContext(), iv.getDrawable().getIntrinsicHeight());

		int left,top,right,bottom;

		float rectWidth = 0f;

		// Fits the picture inside the view while keeping its aspect ratio. For a 1000x1000 view
		// and a 500x250 picture: 1.0 - 0.5 > 0, so scale 2, display height 500, top 250, giving
		// the rect (0,250,1000,750), letterboxed top and bottom.
		if(((float)ivHeight)/ivWidth - ((float)picHeight)/picWidth > 0){
			rectWidth = ((float)ivWidth)/picWidth;

			int displayHeight = (int)(rectWidth * picHeight);
			left = 0;
			top = (int)(((float)(ivHeight - displayHeight))/2d);
			right = left + ivWidth;
			bottom = top + displayHeight;
		}
		else{
			rectWidth = ((float)ivHeight)/picHeight;

			int displayWidth = (int)(rectWidth * picWidth);
			left = (int)(((float)(ivWidth - displayWidth))/2d);
			top = 0;
			right = left + displayWidth;
			bottom = top + ivHeight;
		}

		return new Rect(left , top , right , bottom);
	}

	/**
	 *
	 * @param bgBitmap bitmapA
	 * @param pBitmap 贴片bitmap B
	 * @return bitmap A 和 bitmap B 经过判断是否需要缩放后合成的bitmap
	 */
	public static Bitmap buildBitmap(Bitmap bgBitmap, Bitmap pBitmap) {
		try {
			Bitmap outBitmap = null;
			int bgWidth = bgBitmap.getWidth();
			int bgHeight = bgBitmap.getHeight();
			// Stretches the paster separately on each axis to the background's exact size.
			// resizeBitmap recycles pBitmap when it returns a new bitmap, so the caller must not
			// reuse pBitmap afterwards.
			Bitmap scaledBitPaster = resizeBitmap(pBitmap, bgWidth , bgHeight);
			if (scaledBitPaster == null) {
				return null;
			}

			// Draws the background first and the paster on top, both at the origin. Any exception,
			// including running out of memory, is logged and gives null.
			outBitmap = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);
			Canvas cv = new Canvas(outBitmap);
			cv.drawBitmap(bgBitmap, 0, 0, null);
			cv.drawBitmap(scaledBitPaster,0, 0, null);
			cv.save();
			cv.restore();
			return outBitmap;
		} catch (Throwable e) {
			ZebraLog.w(TAG, "buildBitmap", e);
		}
		return null;
	}

	/**
	 *
	 * @param oldBitmap
	 * @param newW 缩放后的bitmap的宽
	 * @param newH 缩放后的bitmap的高
	 * @return
	 */
	public static Bitmap resizeBitmap(Bitmap oldBitmap, int newW, int newH) {
		try
		{
			Bitmap resizedBitmap = null;
			if(oldBitmap!=null){
				int width = oldBitmap.getWidth();
				int height = oldBitmap.getHeight();
				// Scale factors per axis, e.g. 200x100 to 400x400 gives 2 and 4, so the aspect
				// ratio is not kept.
				float scaleWidth = ((float) newW) / width;
				float scaleHeight = ((float) newH) / height;
				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);

				// create the new Bitmap object
				resizedBitmap = Bitmap.createBitmap(oldBitmap, 0, 0, width,height, matrix, true);
				// createBitmap can hand back the source itself, so the source is recycled only
				// when a separate bitmap was produced.
				if(oldBitmap!=null && oldBitmap!=resizedBitmap){
					if(!oldBitmap.isRecycled()){
						oldBitmap.recycle();
					}
				}
				return resizedBitmap;
			}
		}
		catch(Throwable e){
			e.printStackTrace();
		}
		return null;
	}


	public static boolean checkCpuArchAvailability() {
		// Upper-cased and then compared by prefix: the first three characters for the x86 family,
		// e.g. "i686" becomes "I68", and the first five for "ARMV6". Any other value, such as
		// "armv7l", returns true.
		String currTargetCPUArchInModel = System.getProperty("os.arch").toUpperCase();
		String currTargetX86CPUArchInModel = "";
		String currTargetArmCPUArchInModel = "";

	    if(currTargetCPUArchInModel.length() >= 3) {
	    	currTargetX86CPUArchInModel = currTargetCPUArchInModel.substring(0, 3);
	    }

	    if(currTargetCPUArchInModel.length() >= 5) {
	    	currTargetArmCPUArchInModel = currTargetCPUArchInModel.substring(0, 5);
	    }

	    boolean isCpuArchAvailability = true;
	    if(currTargetX86CPUArchInModel.equals("X86")
				|| currTargetArmCPUArchInModel.equals("ARMV6")
				|| currTargetX86CPUArchInModel.equals("I68")
				|| currTargetX86CPUArchInModel.equals("I38")
				|| currTargetX86CPUArchInModel.equals("I58")){
	    	isCpuArchAvailability = false;
	    }

		return isCpuArchAvailability;
	}
}
