/*
 * Runs the doodle tool of the photo editor by wiring a DoodView drawing surface, a colour picker
 * bar and a toolbar button together. show() attaches the surface and picker, and hide() detaches
 * them and passes the finished strokes to the controller through saveOperations(). Colour picks
 * build a paint that is copied into the view. Undo and redo move strokes between the view's live
 * operation list and a local undo list. The view reports strokes and finger movement back through
 * the listener callbacks this class implements.
 */
package com.tencent.photoedit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.obdevio.R;
import com.tencent.zebra.util.ReportUtils;
import com.tencent.zebra.util.log.ZebraLog;

import java.util.LinkedList;

/**
 * Acts as the picker's listener and as the view's moving and operation listener, so stroke and
 * colour events from both reach this one object.
 */
public class DoodEditor extends Editor implements View.OnClickListener, Editor.MovingListener, ColorPickLayout.ColorPickListener
{
	public static final String TAG = "PhotoEditActivity.DoodEditor";
	RelativeLayout mRootView;
	private ColorPickLayout mColorSelectRoot;

	/**
	 * The three BitmapDrawable icons are decoded from resources in the constructor and recycled in
	 * onDestroy.
	 */
	BitmapDrawable mDoodPreDrawable;
	BitmapDrawable mMosaicDrawable;
	BitmapDrawable mRubberDrawable;
	Drawable mDoodNorDrawable;

	DoodView mDoodView;

	/**
	 * Tracks whether the picker bar is showing and drawing is enabled; reselected() flips it.
	 */
	boolean mShowColorPicker = false;

	SparseIntArray mColorMap;
	Paint mPaint;

	/**
	 * The paint is built first, so a colour pick always has a paint to fill in. The picker is
	 * inflated without a parent, starts hidden, and is placed above the bottom layout.
	 */
	public DoodEditor(Activity context, ViewGroup container, PhotoEditorController plusController, ImageView button, MovingListener listener)
	{
		super(context, container, plusController, button ,listener);
		initPaint();
		LayoutInflater inflater = mActivity.getLayoutInflater();
		mRootView = (RelativeLayout) mActivity.findViewById(R.id.edit_root_layout);
		mColorSelectRoot = (ColorPickLayout) inflater.inflate(R.layout.layout_color_selector, null);

		mColorSelectRoot.setVisibility(View.GONE);

		mDoodView = new DoodView(mActivity);
		mDoodView.setMovingListener(this);
		mDoodView.setOperationListener(this);
		mDoodView.setClickable(true);

		// Registers this editor for the picker's colour buttons, starting from the red button.
		mColorSelectRoot.bind(R.id.red_btn, this, true);
		RelativeLayout.LayoutParams layoutParams;
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ABOVE,R.id.buttomlayout);
		layoutParams.addRule(RelativeLayout.ALIGN_LEFT,R.id.buttomlayout);

		mRootView.addView(mColorSelectRoot, layoutParams);

		// The icons are decoded into separate bitmaps rather than taken from getDrawable, so
		// onDestroy can recycle them; only the normal icon comes from getDrawable.
		mDoodPreDrawable = new BitmapDrawable(mActivity.getResources(), BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.dood_pre));
		mMosaicDrawable = new BitmapDrawable(mActivity.getResources(), BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.mosaic_pre));
		mDoodNorDrawable = mActivity.getResources().getDrawable(R.drawable.dood_button_nor);
		mRubberDrawable = new BitmapDrawable(mActivity.getResources(), BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.rubber_pre));
		mButton.setImageDrawable(mDoodNorDrawable);
	}

	/**
	 * The surface is sized to the controller's display rect before it is added, so its stroke
	 * bitmap matches the image area on screen.
	 */
	@Override
    public void show()
    {
		super.show();
		ZebraLog.d(TAG, "show");
        RelativeLayout.LayoutParams layoutParams = mController.getLayoutParams();
		mDoodView.setDisplayRect(mController.getDisplayRect());
		mDoodView.setCanDraw(true);
    	mContainer.addView(mDoodView, layoutParams);
    	mColorSelectRoot.setVisibility(View.VISIBLE);
    	// Triggers the red button's click handling, as a tap would, so a colour is chosen each
    	// time the editor opens.
    	mColorSelectRoot.findViewById(R.id.red_btn).performClick();
		
		mButton.setImageDrawable(mDoodPreDrawable);
		mShowColorPicker = true;
		
		ReportUtils.report("dc00898", "", "", "0X8007088", "0X8007088", PhotoEditActivity.sFromType, 0, "", "", "", "");
    }

	@Override
    public void hide()
    {
		super.hide();
    	mContainer.removeView(mDoodView);
    	mColorSelectRoot.setVisibility(View.GONE);
		mButton.setImageDrawable(mDoodNorDrawable);
		saveOperations();
    }
    
    /**
     * Tapping the tool's button again while it is active toggles the picker. Hiding the picker
     * also turns drawing off, and both flip back on the next tap.
     */
    @Override
    public void reselected()
    {
    	mShowColorPicker = !mShowColorPicker;
    	if (mShowColorPicker)
    	{
    		mColorSelectRoot.setVisibility(View.VISIBLE);
    		mButton.setImageDrawable(mDoodPreDrawable);
    		mDoodView.setCanDraw(true);
    	}
    	else
    	{
    		mColorSelectRoot.setVisibility(View.GONE);
    		mButton.setImageDrawable(mDoodNorDrawable);
    		mDoodView.setCanDraw(false);
    	}
    }
    
    /**
     * Hands the unsaved strokes and the undo list to the controller, then empties both and wipes
     * the stroke bitmap, so the next session starts with no strokes and no history.
     */
    @Override
    public void saveOperations()
    {
    	mController.addEditOperationList(mDoodView.getOperations(), mUndoInfos);
    	// getOperations returns the view's own list, so this clear empties the view's strokes
    	// directly.
    	mDoodView.getOperations().clear();
    	mDoodView.clearLayer();
    	mUndoInfos.clear();
    }
    
    @Override
    public void clearUndoOperations()
    {
    	mUndoInfos.clear();
    }
    
    /**
     * Re-adding the surface with fresh layout params follows a move or resize of the image.
     * setDisplayRect only reallocates the bitmap when the size changes.
     */
    @Override
    public void onLayerChanged()
    {
    	mContainer.removeView(mDoodView);
		mContainer.addView(mDoodView, mController.getLayoutParams());
		mDoodView.setDisplayRect(mController.getDisplayRect());
    }

	@Override
	public void onClick(View v) {
	}

	/**
	 * Holds undone strokes, newest undone first; saveOperations and clearUndoOperations empty it.
	 */
	LinkedList<EditOperation> mUndoInfos = new LinkedList<EditOperation>();
	/**
	 * DoodBrush.pick fills mPaint for the chosen value, given the displayed bitmap. The two
	 * special values MOSAIC and RUBBER also switch the button icon.
	 */
	@Override
	public void onColorPick(int color)
	{
		Log.d("harlan", "select color " + color);
		DoodBrush.pick(mPaint, color, mController.getDisplayBitmap());
		if (color == ColorPickLayout.MOSAIC)
			mButton.setImageDrawable(mMosaicDrawable);
		else if (color == ColorPickLayout.RUBBER)
			mButton.setImageDrawable(mRubberDrawable);
		else
			mButton.setImageDrawable(mDoodPreDrawable);
		// Copies the new paint into the view and turns drawing back on, even if reselected() had
		// turned it off.
		updatePaint();
	}
	
	/**
	 * Runs from the constructor, before mDoodView exists, which is why updatePaint checks for
	 * null.
	 */
	private void initPaint()
	{
		if(mPaint == null)
		{
			mPaint = DoodBrush.newPaint();
		}
	}
	
	private void updatePaint()
	{
		if(mDoodView != null)
		{
			mDoodView.setPaint(mPaint);
			mDoodView.setCanDraw(true);
		}
	}

	/**
	 * The view fires this on every move past its tolerance, not once per stroke. The picker stays
	 * hidden while the finger draws and reappears when the stroke ends.
	 */
	@Override
	public void onMovingBegin()
	{
		mColorSelectRoot.setVisibility(View.GONE);
		mMovingListener.onMovingBegin();
	}

	@Override
	public void onMovingEnd()
	{
		mColorSelectRoot.setVisibility(View.VISIBLE);
		mMovingListener.onMovingEnd();
	}

	/**
	 * Moves the newest stroke to the front of the undo list, and the view repaints the rest. For
	 * example, strokes [A,B,C] undone twice leave [A] and an undo list [B,C].
	 */
	@Override
	public boolean handlerUndo() {
		boolean handle = false;
		LinkedList<EditOperation> doodOperations = mDoodView.getOperations();
		if(doodOperations != null && doodOperations.size() > 0)
		{
			ZebraLog.d(TAG, "harlan text handlerUndo");
			// Strokes that were already passed on by saveOperations are no longer in this list, so
			// they cannot be undone here.
			EditOperation operation = doodOperations.getLast();
			mUndoInfos.addFirst(operation);
			mDoodView.remove(operation);
			handle = true;
		}
		return handle;
	}

	/**
	 * Returns false when nothing has been undone, so the caller can tell a redo did nothing.
	 */
	@Override
	public boolean handlerRedo() {
		boolean handle = false;
		if(mUndoInfos.size() > 0)
		{
			// Undo adds at the front, so redo brings back the newest undone stroke first.
			EditOperation operation = mUndoInfos.getFirst();
			mUndoInfos.remove(operation);
			mDoodView.add(operation);
			handle = true;
		}
		return handle;
	}
	
	/**
	 * Counts only strokes not yet passed on by saveOperations.
	 */
	@Override
	public int getOperationSize() {
		return mDoodView.getOperations().size();
	}	
	
	@Override
	public int getUndoOperationSize() {
		return mUndoInfos.size();
	}
	
	@Override
	public void onDestroy() {
		// 回收bitmap，防止内存泄漏
		if(mDoodView != null &&
				mDoodView.mDoodBitmap != null &&
				mDoodView.mDoodBitmap.isRecycled() == false) {
			ZebraLog.d(TAG, "onDestroy, doodview , recycle mDoodBitmap");
			mDoodView.mDoodBitmap.recycle();
		}
		// With the bitmap and canvas set to null, onDraw and updateDoodLayer skip drawing instead
		// of touching a recycled bitmap.
		mDoodView.mDoodBitmap = null;
		mDoodView.mDoodCanvas = null;
		// These icons are decoded for this editor alone, so recycling them leaves the shared
		// resource drawables, which the next edit screen uses, intact.
		if (mDoodPreDrawable != null &&
				mDoodPreDrawable.getBitmap() != null) {
			if (mDoodPreDrawable.getBitmap().isRecycled() == false)
				mDoodPreDrawable.getBitmap().recycle();
		}
		if (mMosaicDrawable != null &&
				mMosaicDrawable.getBitmap() != null) {
			if (mMosaicDrawable.getBitmap().isRecycled() == false)
				mMosaicDrawable.getBitmap().recycle();
		}
		if (mRubberDrawable != null &&
				mRubberDrawable.getBitmap() != null) {
			if (mRubberDrawable.getBitmap().isRecycled() == false)
				mRubberDrawable.getBitmap().recycle();
		}
	}
}
