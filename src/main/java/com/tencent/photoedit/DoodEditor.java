package com.tencent.photoedit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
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
 * Doodle, mosaic and eraser editor. Strokes live in the DoodView until saveOperations hands them
 * to the controller, so undo and redo only reach strokes made since the last save.
 */
public class DoodEditor extends Editor implements View.OnClickListener, Editor.MovingListener, ColorPickLayout.ColorPickListener
{
	public static final String TAG = "PhotoEditActivity.DoodEditor";
	RelativeLayout mRootView;
	private ColorPickLayout mColorSelectRoot;

	BitmapDrawable mDoodPreDrawable;
	BitmapDrawable mMosaicDrawable;
	BitmapDrawable mRubberDrawable;
	Drawable mDoodNorDrawable;

	DoodView mDoodView;

	private static final int DEFAULT_PAINT_SIZE = 10;
	private static final int DEFAULT_RUBBER_SIZE = 50;

	boolean mShowColorPicker = false;

	SparseIntArray mColorMap;
	Paint mPaint;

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

		mColorSelectRoot.bind(R.id.red_btn, this, true);
		RelativeLayout.LayoutParams layoutParams;
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ABOVE,R.id.buttomlayout);
		layoutParams.addRule(RelativeLayout.ALIGN_LEFT,R.id.buttomlayout);

		mRootView.addView(mColorSelectRoot, layoutParams);

		mDoodPreDrawable = new BitmapDrawable(mActivity.getResources(), BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.dood_pre));
		mMosaicDrawable = new BitmapDrawable(mActivity.getResources(), BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.mosaic_pre));
		mDoodNorDrawable = (Drawable) mActivity.getResources().getDrawable(R.drawable.dood_button_nor);
		mRubberDrawable = new BitmapDrawable(mActivity.getResources(), BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.rubber_pre));
		mButton.setImageDrawable(mDoodNorDrawable);
	}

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
    	// Clicking red on every show resets the paint to a plain color, whatever tool was last
    	// picked.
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
    
    @Override
    public void reselected()
    {
    	// Tapping the selected button again toggles both the picker and drawing, so strokes are
    	// blocked while the picker is hidden.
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
    
    @Override
    public void saveOperations()
    {
    	// The controller is given the undo list too, then both lists are emptied, so strokes are
    	// never handed over twice.
    	mController.addEditOperationList(mDoodView.getOperations(), mUndoInfos);
    	mDoodView.getOperations().clear();
    	mDoodView.clearLayer();
    	mUndoInfos.clear();
    }
    
    @Override
    public void clearUndoOperations()
    {
    	mUndoInfos.clear();
    }
    
    @Override
    public void onLayerChanged()
    {
    	// The view is re-added with fresh layout params, and the layer bitmap is rebuilt only if
    	// the display size changed.
    	mContainer.removeView(mDoodView);
		mContainer.addView(mDoodView, mController.getLayoutParams());
		mDoodView.setDisplayRect(mController.getDisplayRect());
    }

	@Override
	public void onClick(View v) {
	}

	LinkedList<EditOperation> mUndoInfos = new LinkedList<EditOperation>();
	@Override
	public void onColorPick(int color)
	{
		Log.d("harlan", "select color " + color);
		// The color picker reports mosaic and rubber as these two sentinel ints, so no real color
		// may use either value.
		if (color == 268435457) // mosaic
		{
			// The mosaic paint is built from the current display bitmap, so picking mosaic again
			// after the image changes rebuilds the shader.
			initMosaicPaint();
			mPaint.setAlpha(255);
			mButton.setImageDrawable(mMosaicDrawable);
		}
		else if (color == 268435458) // rubber
		{
			// CLEAR erases pixels from the dood layer, leaving the photo beneath it visible. The
			// other branches reset the xfermode to null, or later strokes would keep erasing.
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			mPaint.setAlpha(0);
			mPaint.setStrokeWidth(DEFAULT_RUBBER_SIZE);
			mPaint.setShader(null);
			mButton.setImageDrawable(mRubberDrawable);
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
			mButton.setImageDrawable(mDoodPreDrawable);
		}
		updatePaint();
	}
	
	private void initPaint()
	{
		if(mPaint == null)
		{
			mPaint = new Paint();
			mPaint.setAntiAlias(true);
			mPaint.setFilterBitmap(true);
			mPaint.setDither(true);
			mPaint.setColor(Color.WHITE);
			mPaint.setStrokeWidth(DEFAULT_PAINT_SIZE);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeJoin(Paint.Join.ROUND);
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			mPaint.setAlpha(255);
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
	 * Does nothing until initPaint has run. On OutOfMemoryError it returns early and keeps the old
	 * shader, while the stroke width is already 45.
	 */
	private void initMosaicPaint() 
	{
		
		if (mPaint != null) {
			mPaint.setXfermode(null);
			mPaint.setStrokeWidth(45);
			Bitmap original = mController.getDisplayBitmap();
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
	private void convert(Bitmap bit, Bitmap original, int blur) {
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

	@Override
	public boolean handlerUndo() {
		boolean handle = false;
		LinkedList<EditOperation> doodOperations = mDoodView.getOperations();
		if(doodOperations != null && doodOperations.size() > 0)
		{
			ZebraLog.d(TAG, "harlan text handlerUndo");
			EditOperation operation = doodOperations.getLast();
			mUndoInfos.addFirst(operation);
			mDoodView.remove(operation);
			handle = true;
		}
		return handle;
	}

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
