/*
 * Provides a transparent view that turns single-finger drags into smoothed paths and paints them
 * into an offscreen bitmap matching the display rect. Each finished stroke is stored as a
 * DoodOperation in an ordered list. Undo, redo and the preview during a drag clear the bitmap and
 * replay that list in order. The editor that owns the view gets movement events and a notice for
 * each added stroke.
 */
package com.tencent.photoedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.zebra.doodle.DoodleEffect;
import com.tencent.zebra.util.log.ZebraLog;

import java.util.LinkedList;

public class DoodView extends View
{
	public static final String TAG = "PhotoEditActivity.DoodView";
	protected Paint mPaint = new Paint();
	protected Path tmpPath = new Path();
	/**
	 * A move counts only if x or y shifts by at least 10 pixels from the last counted point.
	 */
	protected static final float TOUCH_TOLERANCE = 10;

	protected float mX, mY;

	boolean mIsMoving = false;
	boolean mCanDraw = false;

	Bitmap mDoodBitmap;
	public Canvas mDoodCanvas;
	LinkedList<EditOperation> mOperations = new LinkedList<EditOperation>();
	Matrix matrix = new Matrix();

	Editor.MovingListener mMovingListener;
	OperationListener mOperationListener;
	
	public DoodView(Context context)
	{
		super(context, null);
	}

	public DoodView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setMovingListener(Editor.MovingListener listener)
	{
		mMovingListener = listener;
	}

	public void setOperationListener(OperationListener listener)
	{
		mOperationListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		canvas.drawColor(0x00000000);
		if (mDoodBitmap != null)
			canvas.drawBitmap(mDoodBitmap, 0, 0, null);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		ZebraLog.d("harlan", "width : " + w + "  height : " + h);
	}
	
	/**
	 * Touches are consumed but ignored while drawing is off. Events with more than one pointer
	 * return false and are not handled here.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		super.onTouchEvent(event);
		if (mCanDraw == false)
			return true;
		int count = event.getPointerCount();
		if (count == 1)
		{
			float x = event.getX();
			float y = event.getY();
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				touch_start(x, y);
				invalidate();
				return true;
			case MotionEvent.ACTION_MOVE:
				touch_move(x, y);
				return true;
			case MotionEvent.ACTION_UP:
				DoodleEffect.needReport = true;
				touch_up();
				invalidate();
				return true;
			}
			return true;
		}
		return false;
	}

	private void touch_start(float x, float y)
	{
		if (tmpPath == null)
			tmpPath = new Path();
		tmpPath.moveTo(x, y);
		mX = x;
		mY = y;
	}

	/**
	 * Curves toward the midpoint and keeps the raw point as the control point, which smooths the
	 * line. For example, from (100,100) to (105,112): dy is 12, so quadTo((100,100),(102.5,106)).
	 */
	private void touch_move(float x, float y)
	{
		if (mPaint == null)
			return;
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE)
		{
			mIsMoving = true;
			float cpx = (mX + x) / 2;
			float cpy = (mY + y) / 2;
			tmpPath.quadTo(mX, mY, cpx, cpy);
			// The whole growing path is redrawn on every move, over the finished strokes redrawn
			// first, so its soft edges do not build up from one move to the next.
			updateDoodLayer();
			mDoodCanvas.drawPath(tmpPath, mPaint);
			if (mMovingListener != null)
				mMovingListener.onMovingBegin();
			mX = x;
			mY = y;
			invalidate();
		}
	}

	/**
	 * A tap with no counted move adds no stroke. The paint is copied so later colour picks leave
	 * the saved stroke unchanged.
	 */
	private void touch_up()
	{
		if (tmpPath != null && tmpPath.isEmpty() == false && mIsMoving)
		{
			Paint paint = new Paint();
			paint.set(mPaint);
			DoodOperation operation = new DoodOperation(tmpPath, paint, matrix);
			mOperations.add(operation);
			if(mOperationListener != null)
				mOperationListener.onEditOperationAdd(null);
			invalidate();
			if (mMovingListener != null)
				mMovingListener.onMovingEnd();
			// The stored operation keeps this path object, so touch_start must create a new one
			// for the next stroke.
			tmpPath = null;
			mIsMoving = false;
		}
	}

	/**
	 * Reallocates only when the width or height differs. If ARGB_8888 runs out of memory, it
	 * retries with RGB_565, which uses half the memory per pixel.
	 */
	public void setDisplayRect(Rect displayRect)
	{
		int displayWidth = displayRect.width();
		int displayHeight = displayRect.height();
		if ((mDoodBitmap == null) || mDoodBitmap.getWidth() != displayWidth || mDoodBitmap.getHeight() != displayHeight)
		{
			if (mDoodBitmap != null && !mDoodBitmap.isRecycled())
				mDoodBitmap.recycle();

			try
			{
				mDoodBitmap = Bitmap.createBitmap(displayWidth, displayHeight, Bitmap.Config.ARGB_8888);
			}
			catch (OutOfMemoryError oom)
			{
				ZebraLog.d(TAG, "setDisplayRect OOM ");
				mDoodBitmap = Bitmap.createBitmap(displayWidth, displayHeight, Bitmap.Config.RGB_565);
			}
			mDoodCanvas = new Canvas(mDoodBitmap);
			mDoodCanvas.drawColor(0x00000000);
		}
	}

	public void setCanDraw(boolean canDraw)
	{
		mCanDraw = canDraw;
	}

	/**
	 * Copies the given paint's settings into the view's own paint, so the caller's Paint object is
	 * not held.
	 */
	public void setPaint(Paint paint)
	{
		mPaint.set(paint);
	}
	
	public LinkedList<EditOperation> getOperations()
	{
		return mOperations;
	}

	public void remove(EditOperation op)
	{
		mOperations.remove(op);
		updateDoodLayer();
		invalidate();
	}
	public void add(EditOperation op)
	{
		mOperations.add(op);
		updateDoodLayer();
		invalidate();
	}

	/**
	 * Clears to full transparency, then replays every stored stroke in order, so the last one
	 * lands on top.
	 */
	private void updateDoodLayer()
	{
		if(mDoodCanvas != null)
		{
			mDoodCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
			for(EditOperation op:mOperations)
			{
				op.doOperation(mDoodCanvas);
			}
		}
	}

	/**
	 * Clears the bitmap but keeps mOperations.
	 */
	public void clearLayer()
	{
		if(mDoodCanvas != null)
		{
			mDoodCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
		}
	}
}
