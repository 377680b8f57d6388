package com.tencent.zebra.effect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.tencent.obdevio.R;
import com.tencent.photoedit.CropView;

/**
 * The crop tab: the photo in a CropView, whose frame is dragged, and the panel that turns it left or right. The
 * frame's first move labels confirm zebra_cut_pic; confirm then cuts the frame out (turned as shown), and the tab goes
 * on with the cut picture. Otherwise confirm saves the picture, turned as shown, and hands it to the host.
 */
public class CropEffect extends Effects implements CropView.CropListener, View.OnClickListener {
	public static final String TAG = "CropEffect";

	/** Set by the controller when the tab is left. */
	public static boolean sDeactivated = false;
	/**
	 * Set from outside. confirm reads its label, so it must be set before confirm is called.
	 */
	public Button confirmButton;
	public Button cancelButton;

	private ViewGroup mOptionPanel;
	private EffectController mController;
	private CropView mCropView;
	private boolean mHasChange;
	private Rect mCropRect;
	private int mCropAngle;

	public CropEffect(PhotoEffectActivity activity, ViewGroup imageParent, ViewGroup optionPanel,
			EffectController controller, String path, String originalPath, boolean needSaveBottomLayer) {
		super(activity, imageParent);
		mOptionPanel = optionPanel;
		mController = controller;
		mPath = path;
	}

	/**
	 * Whether the picture at path can be cropped (and doodled): one the platform decodes, not a GIF, whose frames
	 * would be lost, and at least 64 pixels each way.
	 */
	public static boolean isSupported(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// outMimeType stays null when the header can't be read, so unreadable files are refused.
		return options.outMimeType != null && !"image/gif".equals(options.outMimeType)
				&& options.outWidth >= 64 && options.outHeight >= 64;
	}

	@Override
	public void showEffect() {
		if (!loadEffectBitmap()) {
			return;
		}
		// Reset on each showing, so the first move of the frame relabels confirm again.
		mHasChange = false;
		View panel = mActivity.getLayoutInflater().inflate(R.layout.layout_effect_crop, null);
		panel.findViewById(R.id.btn_rotate_left).setOnClickListener(this);
		panel.findViewById(R.id.btn_rotate_right).setOnClickListener(this);
		mOptionPanel.addView(panel);
		mCropView = new CropView(mActivity, null, this);
		mCropView.initSize(mActivity.getImageParentWidth(), mActivity.getImageParentHeight());
		mCropView.setBitmap(effectBitmap);
		mContain.addView(mCropView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void hide() {
		mOptionPanel.removeAllViews();
		mContain.removeView(mCropView);
		mCropView = null;
	}

	@Override
	public void onClick(View v) {
		// Left is 270, not -90, as on the edit screen.
		mCropView.rotate(v.getId() == R.id.btn_rotate_left ? 270 : 90);
		hasEdit = true;
	}

	@Override
	public void onCropRectChanged() {
		// Only the first move relabels confirm. Later moves leave the text alone.
		if (!mHasChange) {
			mHasChange = true;
			mActivity.setConfirmText(R.string.zebra_cut_pic);
		}
	}

	@Override
	public void confirm(View view) {
		// The label holds the state. It reads zebra_cut_pic only between the frame's first move
		// and the cut, which restores it.
		if (mCropView != null && confirmButton.getText().equals(mActivity.getString(R.string.zebra_cut_pic))) {
			crop();
		} else {
			savePicture(getEffectBitmap());
		}
	}

	private void crop() {
		mCropAngle = mCropView.getAngle();
		// The frame's margins are mapped onto the picture's own pixels, and the region is cut
		// before it is turned.
		mCropRect = CropView.cropRect(new Rect(0, 0, effectBitmap.getWidth(), effectBitmap.getHeight()),
				mCropView.getCropMargin());
		Bitmap region = Bitmap.createBitmap(effectBitmap, mCropRect.left, mCropRect.top, mCropRect.width(),
				mCropRect.height());
		effectBitmap = CropView.rotateBitmap(region, mCropAngle);
		hasEdit = true;
		mActivity.hasCrop = true;
		mController.setPasterBitmap(effectBitmap);
		mActivity.restoreConfirmText();
		// Cleared so the next move of the frame labels confirm again.
		mHasChange = false;
		mCropView.setBitmap(effectBitmap);
	}

	/** The picture as shown: a turn not yet cut with the frame is applied, as a cut of the whole picture. */
	@Override
	public Bitmap getEffectBitmap() {
		if (mCropView != null && mCropView.getAngle() != 0) {
			mCropAngle = mCropView.getAngle();
			// Covers the whole unturned picture, so getCropRect reports the turn as a cut of
			// everything.
			mCropRect = new Rect(0, 0, effectBitmap.getWidth(), effectBitmap.getHeight());
			effectBitmap = CropView.rotateBitmap(effectBitmap, mCropAngle);
			mCropView.setBitmap(effectBitmap);
		}
		return effectBitmap;
	}

	@Override
	public void recyleImage() {
		if (mCropView != null) {
			mCropView.setBitmap(null);
		}
		if (effectBitmap != null) {
			effectBitmap.recycle();
			effectBitmap = null;
		}
	}

	/** The last cut, in pixels of the picture it was cut from; null before one. */
	public Rect getCropRect() {
		return mCropRect;
	}

	/** The turn (0, 90, 180 or 270) the last cut was made with. */
	public float getCropAngle() {
		return mCropAngle;
	}
}
