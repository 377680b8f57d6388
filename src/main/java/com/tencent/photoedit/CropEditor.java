/*
 * Runs the crop mode of the photo editor. It swaps the normal edit container for a CropView, lets
 * the user rotate in quarter turns and drag a crop rect, and, once the rect has moved, relabels
 * the confirm button so that send applies the crop. A crop JPEG-encodes the controller's layer
 * bitmap in memory, decodes only the region cut from the display rect by the CropView's margins,
 * rotates it and fits it to the screen. The result is a CropOperation handed to the controller.
 * Leaving the mode with only a rotation records a rotate-only operation instead.
 */
package com.tencent.photoedit;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.obdevio.R;
import com.tencent.zebra.util.ReportUtils;
import com.tencent.zebra.util.ViewUtils;
import com.tencent.zebra.util.log.ZebraLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CropEditor extends Editor implements ViewTreeObserver.OnGlobalLayoutListener, View.OnClickListener,
		CropView.CropListener {

	public static final String TAG = "PhotoEditActivity.CropEditor";


	ViewGroup mCropContainer;
	CropView mCropImageView;
	/**
	 * Shared fill-parent params, reused each time the CropView is added to mCropContainer.
	 */
	RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
			RelativeLayout.LayoutParams.MATCH_PARENT);
	View mRotateLeft;
	View mRotateRight;

	/**
	 * True while the crop UI is showing; reselected flips it and handleSend only crops while it is
	 * set.
	 */
	private boolean mCroping = true;

	/**
	 * Stays true until the container has been measured once, so the first show waits for
	 * onGlobalLayout to size the CropView.
	 */
	private boolean mFirstLayout = true;
	/**
	 * Set by the first onCropRectChanged and cleared whenever crop mode is entered, so send crops
	 * only after the user has moved the rect.
	 */
	private boolean mHasChange = false;
    TextView mSendView;
    // The confirm label before cropping relabelled it ("发送", or the host's btnConfirm), put back when crop ends.
    CharSequence mSendText = "发送";
    View mShadowView;
    
    /**
     * Last source region decoded for a crop, in the coordinates of the encoded layer bitmap.
     */
    private Rect resultRect;
	/**
	 * The CropView is created here but is attached to mCropContainer only by onGlobalLayout or
	 * showCropView.
	 */
	public CropEditor(Activity activity, ViewGroup containerWrapper, PhotoEditorController controller,
			ImageView editorButton, Editor.MovingListener l) {
		super(activity, containerWrapper, controller, editorButton, l);
		mCropContainer = (ViewGroup) mActivity.findViewById(R.id.cropview_container);
		mCropImageView = new CropView(mActivity, mController, this);
		mRotateLeft = mActivity.findViewById(R.id.btn_crop_rotate_left);
		mRotateLeft.setOnClickListener(this);
		mRotateRight = mActivity.findViewById(R.id.btn_crop_rotate_right);
		mRotateRight.setOnClickListener(this);
		mSendView = (TextView) mActivity.findViewById(R.id.confirm);
                mShadowView = mActivity.findViewById(R.id.shadow_board);
	}


	@Override
	public void show() {
		super.show();
		ZebraLog.d(TAG,"SHOW");
		mCroping = true;
		mHasChange=false;
		mCropContainer.setVisibility(View.VISIBLE);
		mRotateLeft.setVisibility(View.VISIBLE);
		mRotateRight.setVisibility(View.VISIBLE);
		mContainer.setVisibility(View.GONE);
                mActivity.findViewById(R.id.btn_undo).setVisibility(View.GONE);
                mActivity.findViewById(R.id.btn_revert_undo).setVisibility(View.GONE);
		mButton.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.crop_pre));
                mActivity.findViewById(R.id.image_container).setVisibility(View.GONE);
		// On the first show the container may have no size yet, so attaching waits for a layout
		// pass; later shows reuse the size already given by initSize.
		if (mFirstLayout) {
			mCropContainer.getViewTreeObserver().addOnGlobalLayoutListener(this);
		} else {
			showCropView();
		}
		ReportUtils.report("dc00898", "", "", "0X800708D", "0X800708D", 
                        PhotoEditActivity.sFromType, 0,"","","","");

	}

	/**
	 * Needs the CropView detached beforehand, which hide does; adding a view that still has a
	 * parent throws.
	 */
	private void showCropView() {
		mCropContainer.addView(mCropImageView, mParams);
		mContainer.setVisibility(View.GONE);
		mCropImageView.setBitmap(mController.getDisplayBitmap());
                mShadowView.setVisibility(View.GONE);
	}

	@Override
	public void reselected() {
		// A second tap on the crop button toggles between cropping and the normal editor without
		// detaching the CropView, so its angle and bitmap survive the switch.
		mCroping = !mCroping;
		if (mCroping) {
			mHasChange = false;
			mCropImageView.setBitmap(mCropImageView.getBitmap());
			mCropContainer.setVisibility(View.VISIBLE);
			mContainer.setVisibility(View.GONE);
                        mShadowView.setVisibility(View.GONE);
			mActivity.findViewById(R.id.btn_undo).setVisibility(View.GONE);
			mActivity.findViewById(R.id.btn_revert_undo).setVisibility(View.GONE);
			mActivity.findViewById(R.id.image_container).setVisibility(View.GONE);
			mRotateRight.setVisibility(View.VISIBLE);
			mRotateLeft.setVisibility(View.VISIBLE);
			mButton.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.crop_pre));
                        ReportUtils.report("dc00898", "", "", "0X800708D", "0X800708D", 
                                PhotoEditActivity.sFromType, 0,"","","","");
		} else {
		
			// Leaving crop mode here restores the confirm label saved by onCropRectChanged, then
			// the undo controls and image container.
			mCropContainer.setVisibility(View.GONE);
			mContainer.setVisibility(View.VISIBLE);
                        mShadowView.setVisibility(View.VISIBLE);
			mActivity.findViewById(R.id.btn_undo).setVisibility(View.VISIBLE);
			mActivity.findViewById(R.id.btn_revert_undo).setVisibility(View.VISIBLE);
			mActivity.findViewById(R.id.image_container).setVisibility(View.VISIBLE);
			mRotateRight.setVisibility(View.GONE);
			mRotateLeft.setVisibility(View.GONE);
                        mSendView.setText(mSendText);
                        mSendView.setContentDescription(mSendText);
			mButton.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.crop_button_nor));
		}
	}

	@Override
	public void hide() {
		super.hide();
		mButton.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.crop_button_nor));
		// Detaching here lets the next showCropView add the same CropView again.
		mCropContainer.removeView(mCropImageView);
		mCropContainer.setVisibility(View.GONE);
		mActivity.findViewById(R.id.btn_undo).setVisibility(View.VISIBLE);
		mActivity.findViewById(R.id.btn_revert_undo).setVisibility(View.VISIBLE);
		mActivity.findViewById(R.id.image_container).setVisibility(View.VISIBLE);
		mRotateLeft.setVisibility(View.GONE);
		mRotateRight.setVisibility(View.GONE);
                mSendView.setText(mSendText);
                mSendView.setContentDescription(mSendText);
		mContainer.setVisibility(View.VISIBLE);
                mShadowView.setVisibility(View.VISIBLE);
		// Runs after the UI is restored, so a pending rotation is committed even when no crop was
		// applied.
		saveOperations();
	}

	@Override
	public boolean handleSend() {
		boolean consume = false;
		// Send is consumed only when crop mode is active and the crop rect has moved. Otherwise
		// false lets the caller handle a normal send. After cropping, reselected leaves crop mode;
		// a failed crop stays in it.
		if (mCroping && mHasChange) {
			if (crop()) {
				reselected();
			}
			consume = true;
		} 
		return consume;
	}

    @Override
    public void saveOperations() {
        // Only a nonzero angle is saved; if getRotateOperation fails and returns null, nothing is
        // added.
        if (mCropImageView.getAngle() != 0) { // add rotate operation
            CropOperation operation = getRotateOperation();
            if (operation != null) {
                ZebraLog.d(TAG, "save rotate CropOperation");
                mController.addEditOperation(operation);
            }
        }
    }


	private boolean crop() {
        int[] result = new int[1];
        CropOperation operation = getCropOperation(result);
        if (operation == null) {
            return false;
        }
        // Only a successfully built operation is added and reported; on failure handleSend keeps
        // crop mode open.
        mController.addEditOperation(operation);
        ReportUtils.report("dc00898", "", "", "0X800708E", "0X800708E", 
                                PhotoEditActivity.sFromType, 0,"","","","");
        return true;
	}


	@Override
	public void onGlobalLayout() {
		int cropViewHeight = mCropContainer.getHeight();
		// Layout callbacks can arrive before the container is measured; a zero height is ignored
		// and the listener stays registered for the next pass.
		if (cropViewHeight > 0) {
			cropViewHeight = mCropContainer.getHeight();
			int cropViewWidth = mCropContainer.getWidth();
			ZebraLog.d(TAG, "onGlobalLayout, corpViewHeight : " + cropViewHeight + "  width : " + cropViewWidth);
			// Unregistered before any other work, so later layout passes do not add the CropView a
			// second time.
			ViewUtils.removeOnGlobalLayoutListener(mCropContainer, this);
			mFirstLayout = false;
			mCropContainer.addView(mCropImageView, mParams);
			// Gives the CropView its size before the bitmap is set.
			mCropImageView.initSize(cropViewWidth, cropViewHeight);
			mActivity.findViewById(R.id.edit_container).setVisibility(View.GONE);
			mCropImageView.setBitmap(mController.getDisplayBitmap());
		}
	}

	@Override
	public void onClick(View v) {
		// Left rotates by 270 and right by 90; clicks from any other view do nothing.
		int id = v.getId();
		if (id == R.id.btn_crop_rotate_left) {
			mCropImageView.rotate(270);
		} else if (id == R.id.btn_crop_rotate_right) {
			mCropImageView.rotate(90);
		}
	}


	@Override
	public void onLayerChanged() {
		// Keeps the CropView in step with the controller's current display bitmap after a layer
		// change.
		mCropImageView.setBitmap(mController.getDisplayBitmap());
	}


	@Override
	public void onCropRectChanged() {
            // Only the first change saves the current label, so mSendText keeps the pre-crop text
            // rather than the crop label set just below.
            if(!mHasChange){
                    mHasChange = true;
                    mSendText = mSendView.getText();
                    mSendView.setText("裁剪");
                    mSendView.setContentDescription("裁剪");
            }
	}
	
	
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	private Bitmap loadRectFromOrigin(int[] result) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
			return null;
		}
		BitmapRegionDecoder decoder = null;
		try {
			Bitmap bitmap = mController.getLayerBitmap();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();        
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);   
			byte[] data = baos.toByteArray();
			decoder = BitmapRegionDecoder.newInstance(data, 0, data.length, true);
		} catch (IOException e) {
			ZebraLog.e(TAG, "[loadRectFromOrigin]", e);
			if (result != null) {
				result[0] = -3;
			}
		}
		if (decoder != null) {
			float[] margin = mCropImageView.getCropMargin();
			ZebraLog.d(TAG, "new resultRect");
			resultRect = CropView.cropRect(new Rect(0, 0, decoder.getWidth(), decoder.getHeight()), margin);
			ZebraLog.e(TAG, "[loadRectFromOrigin] marggin"
			 + margin[0] + "  " + margin[1] + "  " + margin[2] + "  " + margin[3] + "result: l:" + resultRect.left + "  right:"
			     + resultRect.right + "  top:" + resultRect.top + "  bottom:" + resultRect.bottom);
			ZebraLog.d(TAG, "resultRect : " + resultRect);

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inMutable = true;
			try {
				Bitmap bm = decoder.decodeRegion(resultRect, options);
				int angle = mCropImageView.getAngle();
				ZebraLog.d(TAG, "loadRectFromOrigin rotate " + angle);
				Bitmap rotated = CropView.rotateBitmap(bm, angle);
				ZebraLog.d(TAG, "loadRectFromOrigin final w " + rotated.getWidth() +  " final h " +  rotated.getHeight());
				if (result != null) {
					result[0] = 0;
				}
				return rotated;
			} catch (OutOfMemoryError e) {
				ZebraLog.e(TAG, "[loadRectFromOrigin]", e);
				if (result != null) {
					result[0] = -2;
				}
			} catch (Exception e) {
				ZebraLog.e(TAG, "[loadRectFromOrigin]", e);
				if (result != null) {
					result[0] = -1;
				}
			} finally {
				decoder.recycle();
			}
		}
		return null;
	}
	
	
	/**
	 * Rotates the CropView's whole bitmap without cropping and fits it to the screen the same way
	 * getCropOperation does; any error or out-of-memory returns null.
	 */
	private CropOperation getRotateOperation() {
		Bitmap bm = mCropImageView.getBitmap();
		if (bm != null) {
			try {
				int angle = mCropImageView.getAngle();  
                                        
				ZebraLog.d(TAG, "getRorateBitmap rotate " + angle);
				Bitmap rotated = CropView.rotateBitmap(bm, angle);
				int baseW = rotated.getWidth();
				int baseH = rotated.getHeight();
				ZebraLog.d(TAG, "getRorateBitmap  base w " + baseW +  " base h " +  baseH);
				float screenW = mActivity.getResources().getDisplayMetrics().widthPixels;
				float screenH = mActivity.getResources().getDisplayMetrics().heightPixels;
				float picRate = (float) baseH / (float) baseW;
				float screenRate = screenH / screenW;
				float scale = 1f;
				// The side that is relatively longer than the screen sets the scale, so the whole
				// picture fits; the worked numbers are in getCropOperation.
				if (picRate > screenRate) {
					scale = screenH / (float)baseH;
				} else {
					scale = screenW / (float)baseW;
				}
				int finalH = (int)(baseH * scale + 0.5f);
				int finalW = (int)(baseW * scale + 0.5f);
				ZebraLog.d(TAG, "getRorateBitmap scale " + scale +  " final w " + finalW +  " final h " +  finalH);
				Rect r = new Rect(0, 0, finalW, finalH);
				// finalW / 2 is integer division, so an odd width loses half a pixel before the
				// 0.5 rounding.
				int moveX = (int)(screenW / 2f - finalW / 2 + 0.5f);
				int moveY = (int)(screenH / 2f - finalH / 2 + 0.5f);
				ZebraLog.d(TAG, "getRorateBitmap displayRect move x " + moveX +  " moveY " + moveY);
				r.offset(moveX, moveY);
				ZebraLog.d(TAG, "getRorateBitmap display rect " + r);
				return new CropOperation(rotated, r, scale);
			} catch (OutOfMemoryError e) {
				ZebraLog.e(TAG, "[loadRectFromOrigin]", e);
			} catch (Exception e) {
				ZebraLog.e(TAG, "[loadRectFromOrigin]", e);
			} 
		}
		return null;
	}
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	private CropOperation getCropOperation(int[] result) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
			return null;
		}
		BitmapRegionDecoder decoder = null;
		try {
			Bitmap bitmap = mController.getLayerBitmap();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();        
			// BitmapRegionDecoder reads encoded data, so the in-memory bitmap is first compressed
			// to a JPEG at quality 100.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);   
			byte[] data = baos.toByteArray();
			decoder = BitmapRegionDecoder.newInstance(data, 0, data.length, false);
		} catch (IOException e) {
			ZebraLog.e(TAG, "[loadRectFromOrigin]", e);
			if (result != null) {
				result[0] = -3;
			}
		}
		if (decoder != null) {
			float[] margin = mCropImageView.getCropMargin();
			// Margins are fractions of the display rect, in left, top, right, bottom order.
			resultRect =  mController.getDisplayRect();
			ZebraLog.d(TAG, "loadRectFromOrigin2 getDisplayRect " + resultRect);
			// cropRect is called for its effect on resultRect, which is decoded just below; its
			// return value is not used.
			CropView.cropRect(resultRect, margin);
			ZebraLog.e(TAG, "[loadRectFromOrigin] marggin"
			 + margin[0] + "  " + margin[1] + "  " + margin[2] + "  " + margin[3] + "result: l:" + resultRect.left + "  right:"
			     + resultRect.right + "  top:" + resultRect.top + "  bottom:" + resultRect.bottom);
			ZebraLog.d(TAG, "resultRect : " + resultRect);

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inMutable = true;
			try {
				Bitmap bm = decoder.decodeRegion(resultRect, options);
				int angle = mCropImageView.getAngle();
				ZebraLog.d(TAG, "loadRectFromOrigin rotate " + angle);
				Bitmap rotated = CropView.rotateBitmap(bm, angle);
				int baseW = rotated.getWidth();
				int baseH = rotated.getHeight();
				ZebraLog.d(TAG, "loadRectFromOrigin  base w " + baseW +  " base h " +  baseH);
				ZebraLog.d(TAG, "harlan harlan crop bitmap inMutable " + rotated.isMutable());
				if (result != null) {
					result[0] = 0;
				}
				float screenW = mActivity.getResources().getDisplayMetrics().widthPixels;
				float screenH = mActivity.getResources().getDisplayMetrics().heightPixels;

				// fit the cropped bitmap to the screen, keeping its aspect ratio
				float picRate = (float) baseH / (float) baseW;
				float screenRate = screenH / screenW;
				float scale = 1f;
				// Example: a 1000x2000 crop on a 1080x1920 screen gives picRate 2.0 > 1.78, so
				// scale = 1920/2000 = 0.96 and the fitted size is 960x1920.
				if (picRate > screenRate) {
					scale = screenH / (float)baseH;
				} else {
					scale = screenW / (float)baseW;
				}

				int finalH = (int)(baseH * scale + 0.5f);
				int finalW = (int)(baseW * scale + 0.5f);
				ZebraLog.d(TAG, "loadRectFromOrigin scale " + scale +  " final w " + finalW +  " final h " +  finalH);
				Rect r = new Rect(0, 0, finalW, finalH);
				// Centres the fitted rect: for 960x1920 on 1080x1920, moveX = 540 - 480 = 60 and
				// moveY = 0, giving (60, 0, 1020, 1920).
				int moveX = (int)(screenW / 2f - finalW / 2 + 0.5f);
				int moveY = (int)(screenH / 2f - finalH / 2 + 0.5f);
				ZebraLog.d(TAG, "loadRectFromOrigin move x " + moveX +  " moveY " + moveY);
				r.offset(moveX, moveY);
				ZebraLog.d(TAG, "loadRectFromOrigin display rect " + r);
				return new CropOperation(rotated, r, scale);
				
			} catch (OutOfMemoryError e) {
				ZebraLog.e(TAG, "[loadRectFromOrigin]", e);
				if (result != null) {
					result[0] = -2;
				}
			} catch (Exception e) {
				ZebraLog.e(TAG, "[loadRectFromOrigin]", e);
				if (result != null) {
					result[0] = -1;
				}
			} finally {
				// Runs on the success return too, so the decoder is released on every path once it
				// has been created.
				decoder.recycle();
			}
		}
		return null;
	}




	/**
	 * Same test saveOperations uses to decide whether a rotate operation is recorded.
	 */
	public boolean hasRotate() {
		return mCropImageView.getAngle() != 0;
	}

}
