package com.tencent.photoedit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.zebra.editutil.Util;

/**
 * Shades the top and bottom of the screen with dark-to-clear gradient bands. The bands are laid
 * out once, on the first size change that grows both dimensions.
 */
public class FullScreenBoardView extends View
{
	boolean mInited = false;
	private Rect mTopRect = new Rect();
	private Rect mBottomRect = new Rect();
	
	private int mTopSize;
	private int mBottomSize;
	
	private LinearGradient mTopGradient;
	private LinearGradient mBottomGradient;

	private Paint mPaint = new Paint();
	
	public FullScreenBoardView(Context context)
	{
		this(context, null);
	}
	
	public FullScreenBoardView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// The bands are 58.5 dp at the top and 168 dp at the bottom, converted to pixels once.
		mTopSize = Util.dip2px(context, 58.5f);
		mBottomSize = Util.dip2px(context, 168);
	}
	
	/**
	 * The shared paint swaps shaders between the two bands. Before layout both rects are empty, so
	 * nothing is drawn.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		mPaint.setShader(mTopGradient);
		canvas.drawRect(mTopRect, mPaint);
		mPaint.setShader(mBottomGradient);
		canvas.drawRect(mBottomRect, mPaint);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Runs only on the first growth in both dimensions, for example from 0x0 to 1080x1920.
		// Later resizes keep the first layout.
		if (w > oldw && h > oldh && mInited == false) {
			mInited = true;
			mTopRect.set(0, 0, w, mTopSize);
			mBottomRect.set(0, h - mBottomSize, w, h);
			
			mTopGradient = new LinearGradient(0,0,0,mTopSize,0x3f000000,0x00000000,Shader.TileMode.CLAMP);
			// Runs from the bottom edge upward, so the band is darkest at the screen edge. The
			// bottom alpha is 0xaf, against 0x3f at the top.
			mBottomGradient = new LinearGradient(0,h,0,h - mBottomSize,0xaf000000,0x00000000,Shader.TileMode.CLAMP);
		}
	}
}
