/*
 * Shows one bitmap fitted and centred in the view, turned in 90-degree steps on request, with a
 * crop frame over it that the user can drag, resize by corner or edge handles, or pinch. The
 * caller sizes the area with initSize, then hands over the picture with setBitmap, in that order:
 * the fit scale comes from those sizes, and rotate reads the bitmap and the view centre that
 * setBitmap records. Drawing and touch share two rectangles in view pixels, mImageRect for the
 * shown picture and mInnerRect for the frame. Move and resize steps only go through when the frame
 * stays inside mImageRect. getCropMargin turns the frame into per-edge fractions that cropRect
 * applies to a picture rectangle, and rotateBitmap turns a bitmap by a given angle.
 */
package com.tencent.photoedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.obdevio.R;
import com.tencent.zebra.util.log.ZebraLog;

public class CropView extends View implements View.OnTouchListener {
	public static final String TAG = "CropView";
	
	/**
	 * Called after every frame move or resize step, including steps the limits turned down, so the
	 * receiver should read the frame again rather than assume it changed.
	 */
	public static interface CropListener{
		public void onCropRectChanged();
	}
	CropListener mCropListener;
	
	Context mContext;
	PhotoEditorController mController;
	Bitmap mBitmap;
	/**
	 * mMaxWidth and mMaxHeight are the view area from initSize; the mPicMax pair are those less
	 * mMaskMargin, the box the picture is fitted into.
	 */
	float mMaxHeight, mMaxWidth, mPicMaxHeight, mPicMaxWidth;
	/**
	 * Sum of every angle passed to rotate, reduced modulo 360; initDrawParms resets it to 0.
	 */
	int mAngle;

	/**
	 * Resize steps are refused unless opposite frame edges stay more than this many pixels apart.
	 */
	private final static int MIN_INNER_SIZE = 64;
	Rect mInnerRect; // 显示在屏幕上的裁切框
	Rect mImageRect; // 图片区域
	private float mImageHeight; //图片高
	private float mImageWidth;  //图片宽
	/**
	 * Maps bitmap pixels to view pixels for onDraw; initDrawParms and rotate rebuild it from
	 * scratch.
	 */
	Matrix mMatrix;

	float mViewCenterX;
	float mViewCenterY;
	/**
	 * Last touch point for one-finger drags; during a pinch, moveBaseX of 0 marks that the
	 * midpoint has not been recorded yet.
	 */
	float moveBaseX;
	float moveBaseY;
	/**
	 * Finger spread at the last applied pinch step; 0 until the first two-finger move.
	 */
	float baseDistance;
	/**
	 * True when ACTION_DOWN landed inside the frame, so one-finger moves drag it.
	 */
	boolean moveInnerRect;

	private Paint mMaskPaint = new Paint();
	private Paint mFramePaint = new Paint();
	private Drawable mResizeDrawablePointer;
	
	/**
	 * Subtracted whole from each dimension in initSize, so along the limiting dimension the fitted
	 * picture leaves half of it on each side; half of it is also the touch slop in
	 * isHitResizeCornerOrEdge. The constructor replaces this default from resources.
	 */
	private int mMaskMargin = 40;  //default margin pix is 40
	private int mResizeCornerSize;

	/**
	 * Values of hitResizeCorner: 1 to 4 are corners, 5 to 8 edges, and reSizeHighlightView has a
	 * branch for each.
	 */
	public static final int CORNER_NONE = 0;
	public static final int CORNER_LEFT_TOP = 1;
	public static final int CORNER_RIGHT_TOP = 2;
	public static final int CORNER_LEFT_BOTTOM = 3;
	public static final int CORNER_RIGHT_BOTTOM = 4;
	public static final int CORNER_LEFT = 5;
	public static final int CORNER_RIGHT = 7;
	public static final int CORNER_TOP = 6;
	public static final int CORNER_BOTTOM = 8;
	/**
	 * Handle held since ACTION_DOWN; CORNER_NONE when none is held, including during a pinch.
	 */
	int hitResizeCorner;

	public CropView(Context context, PhotoEditorController controller, CropListener cropListener) {
		super(context);
		this.mContext = context;
		mController = controller;
		mCropListener = cropListener;

		// The view is its own touch listener, so onTouch gets every touch on it.
		this.setOnTouchListener(this);
		mResizeDrawablePointer = context.getResources().getDrawable(R.drawable.zebra_crop_pointer);
		mResizeCornerSize =  context.getResources().getDimensionPixelSize(R.dimen.zebra_crop_corner_size);
		
		mMaskMargin = context.getResources().getDimensionPixelSize(R.dimen.zebra_crop_pic_margin);
		mMatrix = new Matrix();
	}

	/**
	 *	确定显示的图片最大高宽
	 */
	public void initSize(int maxWidth, int maxHeight) {
		mMaxWidth = maxWidth;
		mMaxHeight = maxHeight;

		// Example: 1080x1500 with margin 40 gives a 1040x1460 fit box. Call before setBitmap,
		// since initDrawParms divides these by the bitmap size and would get a zero scale
		// otherwise.
		mPicMaxWidth = mMaxWidth - mMaskMargin;
		mPicMaxHeight = mMaxHeight - mMaskMargin;
	}

	public void setBitmap(Bitmap bitmap) {
		if (mBitmap != null && mBitmap != bitmap && mController != null && mBitmap != mController.getOriginBitmap()) {
		}
		// 允许新传进来的Bitmap是空的
		mBitmap = bitmap;
		// With a null bitmap initDrawParms returns at once, keeping the old frame and matrix, and
		// onDraw then draws nothing.
		initDrawParms();
		reDraw();
	}

	// PicScale 是Bitmap缩放到画在view上的缩放
	float mScaleForRotate = 1;
	/**
	 * Fit scale from bitmap pixels to shown pixels; mScaleForRotate is the extra shrink applied at
	 * 90 and 270.
	 */
	float mPicScale;
	/**
	 * True at 0 and 180, when the picture's width runs across the screen.
	 */
	boolean mVerticial = true;

	/**
	 * 图片切换时初始化参数
	 */
	private void initDrawParms() {
		if (mBitmap == null) {
			return;
		}

		// Every new bitmap starts unturned at fit scale, and the frame is reset to cover the whole
		// picture.
		mAngle = 0;
		mVerticial = true;
		mScaleForRotate = 1;
		mMatrix = new Matrix();
		mMatrix.setScale(1, 1);

		float picWidth = mBitmap.getWidth();
		float picHeight = mBitmap.getHeight();
		float widthScale = mPicMaxWidth / picWidth;
		float heightScale = mPicMaxHeight / picHeight;
		// The smaller ratio makes the whole picture fit. Example: 2000x1000 in a 1040x1460 box
		// gives ratios 0.52 and 1.46, so 0.52 and a 1040x520 picture.
		mPicScale = Math.min(widthScale, heightScale);
		ZebraLog.d(TAG, "setBitmap scale : " + mPicScale);

		// 实际显示图片大小
		mImageWidth = mPicScale * picWidth;
		mImageHeight = mPicScale * picHeight;
		ZebraLog.d(TAG, "setBitmap image width " + mImageWidth + " image height " + mImageHeight);

		// 裁切框
		mInnerRect = initInnerRect();
		// 图片区域
		mImageRect = initInnerRect();

		// Scale first, then shift so the scaled picture's centre sits on the view centre; with the
		// example above in a 1080x1500 view the shift is 20, 490.
		mMatrix.postScale(mPicScale, mPicScale);

		// Kept for rotate, which pivots its turn and scale on this point.
		mViewCenterX = mMaxWidth / 2;
		mViewCenterY = mMaxHeight / 2;

		float translateX = mViewCenterX - mImageWidth / 2;
		float translateY = mViewCenterY - mImageHeight / 2;

		mMatrix.postTranslate(translateX, translateY);
	}

	/**
	 * 根据屏幕大小初始化裁切框
	 */
	private Rect initInnerRect() {
		// At 90 and 270 width and height swap to give the on-screen extent; both are already in
		// shown pixels, so only mScaleForRotate is applied.
		float t_origH = mImageWidth;
		float t_origV = mImageHeight;
		if (mVerticial == false) {
			t_origH = mImageHeight * mScaleForRotate;
			t_origV = mImageWidth * mScaleForRotate;
		}

		float left = mMaxWidth / 2 - t_origH / 2;
		float top = mMaxHeight / 2 - t_origV / 2;
		float right = mMaxWidth / 2 + t_origH / 2;
		float bottom = mMaxHeight / 2 + t_origV / 2;

		// The casts truncate, so the rect can end up a pixel short of the float bounds.
		return new Rect((int) left, (int) top, (int) right, (int) bottom);
	}

	/**
	 *	90 180 270
	 */
	public void rotate(int angle) {
		// Rebuilt from the raw bitmap each call: centre it unscaled on the view centre, turn about
		// that centre, then scale about it, so the picture stays centred at any size.
		mMatrix = new Matrix();
		mMatrix.setScale(1, 1);
		float picWidth = mBitmap.getWidth();
		float picHeight = mBitmap.getHeight();
		float translateX = mViewCenterX - picWidth / 2;
		float translateY = mViewCenterY - picHeight / 2;

		mMatrix.postTranslate(translateX, translateY);

		// Turns add up, so 90 then 270 gives 0; only 0, 90, 180 and 270 match the switch.
		mAngle += angle;
		mAngle %= 360;
		switch (mAngle) {
		case 0:
			mVerticial = true;
			break;
		case 90:
			mMatrix.postRotate(90, mViewCenterX, mViewCenterY);
			mVerticial = false;
			break;
		case 180:
			mMatrix.postRotate(180, mViewCenterX, mViewCenterY);
			mVerticial = true;
			break;
		case 270:
			mMatrix.postRotate(270, mViewCenterX, mViewCenterY);
			mVerticial = false;
			break;
		}

		// mPicScale is applied again here because the matrix works on raw bitmap pixels, while
		// mImageWidth and mImageHeight are already scaled.
		float realPicScale = mPicScale;
		if (mVerticial == false) {
			// mImageHeight 和 mImageWidth是实际图显示的大小
			if (mImageHeight > mImageWidth) {
				// At 90 or 270 the shown height lies across the screen, so a tall image is shrunk
				// until that height fits mPicMaxWidth. Example: 600x1200 shown with mPicMaxWidth
				// 1000 gives 0.833, so 1000x500 after rotation. If the image is not taller than
				// wide, mScaleForRotate stays 1, as initDrawParms set it.
				mScaleForRotate = mPicMaxWidth / mImageHeight;
				ZebraLog.d(TAG, "calculate mScaleForRotate : " + mScaleForRotate);
			}
			realPicScale *= mScaleForRotate;
		}
		ZebraLog.d(TAG, "calculate picscale : " + mPicScale + " final : " + realPicScale);

		// 裁切框
		mInnerRect = initInnerRect();
		// 图片区域
		mImageRect = initInnerRect();

		// Scaling about the view centre after the turn leaves the centre fixed; the frame was
		// reset above to the whole turned picture, so any earlier frame is dropped.
		mMatrix.postScale(realPicScale, realPicScale, mViewCenterX, mViewCenterY);

		reDraw();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmap == null) {
			return;
		}
		// Clears to transparent before the picture and overlay are drawn.
		canvas.drawColor(0, PorterDuff.Mode.CLEAR); // Clear the canvas

		canvas.drawBitmap(mBitmap, mMatrix, null);

		drawMask(canvas);
	}

	public void reDraw() {
		invalidate();
	}

	private void drawMask(Canvas canvas) {
		// The paints are set up again on each call because the grid step below changes
		// mFramePaint's width and alpha.
		mMaskPaint.setColor(Color.BLACK);
		mMaskPaint.setStyle(Paint.Style.FILL);
		// Alpha 160 of 255 dims the picture outside the frame while leaving it visible.
		mMaskPaint.setAlpha(160);

		mFramePaint.setColor(Color.WHITE);
		mFramePaint.setStyle(Paint.Style.STROKE);
		mFramePaint.setStrokeWidth(5);
		mFramePaint.setAlpha(255);

		// 画裁切框周围mask
		canvas.save();
        // Clipping the frame out leaves everything except the crop frame. The dark fill
        // therefore covers only image area outside the frame, and only the outer half of the 5 px
        // border stroke shows.
        canvas.clipRect(mInnerRect, Region.Op.DIFFERENCE);
        canvas.drawRect(mImageRect, mMaskPaint);
        
        //画裁切边框线
        Path framePath = new Path();
        framePath.moveTo(mInnerRect.left, mInnerRect.top);  
        framePath.lineTo(mInnerRect.right, mInnerRect.top);  
        framePath.lineTo(mInnerRect.right, mInnerRect.bottom);  
        framePath.lineTo(mInnerRect.left, mInnerRect.bottom);  
        framePath.close();  
		canvas.drawPath(framePath, mFramePaint);
        // Restoring drops the clip, so the handles and grid below can draw inside the frame.
        canvas.restore();

		//画角落箭头
		canvas.save();
		// Each handle is a mResizeCornerSize square centred on a frame corner.
		int nOffset = mResizeCornerSize/2;
        mResizeDrawablePointer.setBounds(
                mInnerRect.left - nOffset,
                mInnerRect.top - nOffset,
                mInnerRect.left + nOffset,
                mInnerRect.top + nOffset);
        mResizeDrawablePointer.draw(canvas);
        
        mResizeDrawablePointer.setBounds(
                mInnerRect.right - nOffset,
                mInnerRect.top - nOffset,
                mInnerRect.right + nOffset,
                mInnerRect.top + nOffset);
        mResizeDrawablePointer.draw(canvas);
        
        mResizeDrawablePointer.setBounds(
                mInnerRect.left - nOffset,
                mInnerRect.bottom - nOffset,
                mInnerRect.left + nOffset,
                mInnerRect.bottom + nOffset);
        mResizeDrawablePointer.draw(canvas);
        
        mResizeDrawablePointer.setBounds(
                mInnerRect.right - nOffset,
                mInnerRect.bottom - nOffset,
                mInnerRect.right + nOffset,
                mInnerRect.bottom + nOffset);
        mResizeDrawablePointer.draw(canvas);
        canvas.restore();
        
        canvas.save();
        //画格子
        mFramePaint.setStrokeWidth(2);
        mFramePaint.setAlpha(150);
        // Thinner, fainter lines split the frame into thirds by integer division: a height of 301
        // puts them 100 and 200 below the top.
        canvas.drawLine(mInnerRect.left, mInnerRect.top + mInnerRect.height()/3, mInnerRect.right, mInnerRect.top + mInnerRect.height()/3, mFramePaint);
        canvas.drawLine(mInnerRect.left, mInnerRect.top + mInnerRect.height()/3*2, mInnerRect.right, mInnerRect.top + mInnerRect.height()/3*2, mFramePaint);
        canvas.drawLine(mInnerRect.left + mInnerRect.width()/3, mInnerRect.top, mInnerRect.left + mInnerRect.width()/3, mInnerRect.bottom, mFramePaint);
        canvas.drawLine(mInnerRect.left + mInnerRect.width()/3*2, mInnerRect.top, mInnerRect.left + mInnerRect.width()/3*2, mInnerRect.bottom, mFramePaint);
        canvas.restore();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Each listed action returns true, so the view keeps getting the gesture; any other action
		// returns false.
		boolean handled = false;

		// getAction keeps the pointer-index bits, so the pointer cases match only the pointer at
		// index 0 (plain forms) or index 1 (the _2_ forms).
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// Lifting the last finger ends any drag or resize.
			confirmAvailable = true;
			hitResizeCorner = CORNER_NONE;
			moveInnerRect = false;

			handled = true;
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_POINTER_2_UP:
			// Only the drag flag is cleared; hitResizeCorner is already CORNER_NONE from the
			// pointer-down case, so the finger left after a pinch moves nothing until the next
			// ACTION_DOWN.
			moveInnerRect = false;

			handled = true;
			break;
		case MotionEvent.ACTION_DOWN:
			moveBaseX = event.getX();
			moveBaseY = event.getY();

			// Both tests are kept; a press inside the frame near a corner sets both, and the move
			// branch below gives resizing priority.
			hitResizeCorner = isHitResizeCornerOrEdge(event);
			ZebraLog.d(TAG, "hitResizeCorner " + hitResizeCorner);

			moveInnerRect = hitInnerRect(event);

			// Clearing baseDistance makes the first two-finger move take its spread as the base
			// instead of scaling.
			baseDistance = 0;
			confirmAvailable = false;
			handled = true;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_2_DOWN:
			// 第二个指头按下，重置基准点，等待双指缩放
			hitResizeCorner = CORNER_NONE;
			// Zeroing moveBaseX makes a later two-finger move record the midpoint before any
			// scaling.
			moveBaseX = 0;
			moveBaseY = 0;

			handled = true;
			break;
		case MotionEvent.ACTION_MOVE:
			// 双指缩放
			if (2 == event.getPointerCount() && hitResizeCorner == CORNER_NONE) {
				float distanceX = event.getX(0) - event.getX(1);
				float distanceY = event.getY(0) - event.getY(1);

				// 两个指头的距离
				float distance = (float) Math.sqrt(distanceX * distanceX + distanceY * distanceY);
				// 两个指头共同的中心点
				float midX = (event.getX(0) + event.getX(1)) / 2;
				float midY = (event.getY(0) + event.getY(1)) / 2;

				if (baseDistance == 0) {
					baseDistance = distance;
				} else if(moveBaseX == 0) {
					moveBaseX = midX;
					moveBaseY = midY;
				} else {
					// 双指滑动的阶梯距离，可以调整
					if (distance - baseDistance >= 10 || distance - baseDistance <= -10) {
						// Example: a frame 300 wide and a spread going from 200 to 220 give scale
						// 1.1 and deltaW -30, so left moves -15 and right +15, for 330. Each side
						// still passes reSizeHighlightView's checks, so at a picture edge only the
						// other side moves.
						float scale = distance / baseDistance; 
						baseDistance = distance;
						
						float deltaW = mInnerRect.width() - mInnerRect.width() * scale;
						float deltaH = mInnerRect.height() - mInnerRect.height() * scale;

						reSizeHighlightView(CORNER_LEFT_TOP, deltaW/2, deltaH/2);
						reSizeHighlightView(CORNER_RIGHT_BOTTOM, - deltaW/2, - deltaH/2);
						
						reDraw();
					}
				}
			} else if (event.getPointerCount() == 1) {
				// Deltas are from the previous event, since the base is updated after each move,
				// so each step applies only the finger's latest motion.
				float moveX = event.getX();
				float moveY = event.getY();
				float deltaX = moveX - moveBaseX;
				float deltaY = moveY - moveBaseY;

				// A held handle wins over dragging the frame.
				if (hitResizeCorner != CORNER_NONE) {
					reSizeHighlightView(hitResizeCorner, deltaX, deltaY);
				} else if (moveInnerRect) {
					reMoveHighlightView(deltaX, deltaY);
				}
				
				moveBaseX = moveX;
				moveBaseY = moveY;
				reDraw();
			}

			handled = true;
			break;
		}

		return handled;
	}

	private boolean hitInnerRect(MotionEvent event) {
		// Rect.contains includes left and top but not right and bottom, so a touch on the right or
		// bottom border counts as outside.
		return mInnerRect.contains((int) (event.getX()), (int) (event.getY()));
	}

	/**
	 *	平移裁切框
	 */
	private void reMoveHighlightView(float delta_x, float delta_y) {
		// The shifted edges are tested first; an edge that would reach or pass mImageRect changes
		// the delta so that edge lands exactly on it. Example: frame left 120, picture left 100,
		// delta -30 gives 90, so the delta becomes -20 and left becomes 100.
		int tempLeft = (int) (mInnerRect.left + delta_x);
		int tempRight = (int) (mInnerRect.right + delta_x);

		int tempTop = (int) (mInnerRect.top + delta_y);
		int tempBottom = (int) (mInnerRect.bottom + delta_y);

		// 限制裁切框必须在图片矩形框内
		if (tempLeft <= mImageRect.left) {
			delta_x = mImageRect.left - mInnerRect.left;
		} else if (mImageRect.right <= tempRight) {
			delta_x = mImageRect.right - mInnerRect.right;
		}

		if (tempTop <= mImageRect.top) {
			delta_y = mImageRect.top - mInnerRect.top;
		} else if (mImageRect.bottom <= tempBottom) {
			delta_y = mImageRect.bottom - mInnerRect.bottom;
		}

		// offset takes ints, so each delta is truncated toward zero.
		mInnerRect.offset((int) delta_x, (int) delta_y);
		
		if (mCropListener != null) {
			mCropListener.onCropRectChanged();
		}
	}

	/**
	 *	缩放裁切框
	 */
	private void reSizeHighlightView(int hitResizeCorner, float delta_x, float delta_y) {
		ZebraLog.d(TAG, " reSizeHighlightView  " + hitResizeCorner);
		// Each handle moves its edges separately. An edge moves only if its new place stays more
		// than MIN_INNER_SIZE from the opposite edge and inside mImageRect; otherwise it stays put
		// rather than being clamped. Example: left 100, right 200, delta 40 gives 140, and 140 +
		// 64 is not below 200, so left stays 100.
		if (hitResizeCorner == CORNER_LEFT_TOP) {
			int tempX = (int) (mInnerRect.left + delta_x);
			int tempY = (int) (mInnerRect.top + delta_y);
			if (tempX + MIN_INNER_SIZE < mInnerRect.right && tempX >= mImageRect.left) {
				// Adding a float to the int field truncates the sum back to int on assignment.
				mInnerRect.left += delta_x;
			}
			if (tempY + MIN_INNER_SIZE < mInnerRect.bottom && tempY >= mImageRect.top) {
				mInnerRect.top += delta_y;
			}
		} else if (hitResizeCorner == CORNER_RIGHT_TOP) {
			int tempX = (int) (mInnerRect.right + delta_x);
			int tempY = (int) (mInnerRect.top + delta_y);
			if (tempX - MIN_INNER_SIZE > mInnerRect.left && tempX <= mImageRect.right) {
				mInnerRect.right += delta_x;
			}
			if (tempY + MIN_INNER_SIZE < mInnerRect.bottom && tempY >= mImageRect.top) {
				mInnerRect.top += delta_y;
			}
		} else if (hitResizeCorner == CORNER_LEFT_BOTTOM) {
			int tempX = (int) (mInnerRect.left + delta_x);
			int tempY = (int) (mInnerRect.bottom + delta_y);
			if (tempX + MIN_INNER_SIZE < mInnerRect.right && tempX >= mImageRect.left) {
				mInnerRect.left += delta_x;
			}
			if (tempY - MIN_INNER_SIZE > mInnerRect.top && tempY <= mImageRect.bottom) {
				mInnerRect.bottom += delta_y;
			}
		} else if (hitResizeCorner == CORNER_RIGHT_BOTTOM) {
			int tempX = (int) (mInnerRect.right + delta_x);
			int tempY = (int) (mInnerRect.bottom + delta_y);
			if (tempX - MIN_INNER_SIZE > mInnerRect.left && tempX <= mImageRect.right) {
				mInnerRect.right += delta_x;
			}
			if (tempY - MIN_INNER_SIZE > mInnerRect.top && tempY <= mImageRect.bottom) {
				mInnerRect.bottom += delta_y;
			}
		} else if (hitResizeCorner == CORNER_LEFT) {
			int tempX = (int) (mInnerRect.left + delta_x);
			if (tempX + MIN_INNER_SIZE < mInnerRect.right && tempX >= mImageRect.left) {
				mInnerRect.left += delta_x;
			}
		}  else if (hitResizeCorner == CORNER_RIGHT) {
			int tempX = (int) (mInnerRect.right + delta_x);
			if (tempX - MIN_INNER_SIZE > mInnerRect.left && tempX <= mImageRect.right) {
				mInnerRect.right += delta_x;
			}
		} else if (hitResizeCorner == CORNER_TOP) {
			int tempY = (int) (mInnerRect.top + delta_y);
			if (tempY + MIN_INNER_SIZE < mInnerRect.bottom && tempY >= mImageRect.top) {
				mInnerRect.top += delta_y;
			}
		} else if (hitResizeCorner == CORNER_BOTTOM) {
			int tempY = (int) (mInnerRect.bottom + delta_y);
			if (tempY - MIN_INNER_SIZE > mInnerRect.top && tempY <= mImageRect.bottom) {
				mInnerRect.bottom += delta_y;
			}
		}
		
		if (mCropListener != null) {
			mCropListener.onCropRectChanged();
		}
	}

	/** Determines which corner or edge is hit by the touch event. */
	private int isHitResizeCornerOrEdge(MotionEvent event) {
		int retval = CORNER_NONE;

		// A two-finger event holds no handle and leaves CORNER_NONE.
		if (2 == event.getPointerCount()) {
			// 两指缩放
		} else {
			// Example: margin 40 gives 20, so each corner zone is a 40 px square centred on its
			// corner.
			int hysteresis = mMaskMargin / 2; // 点击区域大小
			
			Rect rectLeftTop = new Rect(mInnerRect.left - hysteresis,
					mInnerRect.top - hysteresis, mInnerRect.left + hysteresis,
					mInnerRect.top + hysteresis);
			Rect rectRightTop = new Rect(mInnerRect.right - hysteresis,
					mInnerRect.top - hysteresis, mInnerRect.right + hysteresis,
					mInnerRect.top + hysteresis);
			Rect rectLeftBottom = new Rect(mInnerRect.left - hysteresis,
					mInnerRect.bottom - hysteresis, mInnerRect.left + hysteresis,
					mInnerRect.bottom + hysteresis);
			Rect rectRightBottom = new Rect(mInnerRect.right - hysteresis,
					mInnerRect.bottom - hysteresis, mInnerRect.right + hysteresis,
					mInnerRect.bottom + hysteresis);
			
			// Edge strips lie outside the frame, twice the slop deep, and stop short of the corner
			// squares; a press inside the frame away from the corners gets CORNER_NONE and is left
			// to hitInnerRect.
			Rect rectLeft = new Rect(mInnerRect.left - hysteresis*2, mInnerRect.top + hysteresis,
					mInnerRect.left, mInnerRect.bottom - hysteresis);
			Rect rectRight = new Rect(mInnerRect.right, mInnerRect.top + hysteresis,
					mInnerRect.right + hysteresis*2, mInnerRect.bottom - hysteresis);
			Rect rectTop = new Rect(mInnerRect.left + hysteresis, mInnerRect.top - hysteresis*2,
					mInnerRect.right - hysteresis, mInnerRect.top);
			Rect rectBottom = new Rect(mInnerRect.left + hysteresis, mInnerRect.bottom,
					mInnerRect.right - hysteresis, mInnerRect.bottom + hysteresis*2);
			
			// 判断拖动的是左上、右上、左下还是右下
			if (rectLeftTop.contains((int) event.getX(), (int) event.getY())) {
				retval = CORNER_LEFT_TOP;
			} else if (rectRightTop.contains((int) event.getX(), (int) event.getY())) {
				retval = CORNER_RIGHT_TOP;
			} else if (rectLeftBottom.contains((int) event.getX(), (int) event.getY())) {
				retval = CORNER_LEFT_BOTTOM;
			} else if (rectRightBottom.contains((int) event.getX(), (int) event.getY())) {
				retval = CORNER_RIGHT_BOTTOM;
			} else if (rectLeft.contains((int) event.getX(), (int) event.getY())) {
				retval = CORNER_LEFT;
			} else if (rectRight.contains((int) event.getX(), (int) event.getY())) {
				retval = CORNER_RIGHT;
			} else if (rectTop.contains((int) event.getX(), (int) event.getY())) {
				retval = CORNER_TOP;
			} else if (rectBottom.contains((int) event.getX(), (int) event.getY())) {
				retval = CORNER_BOTTOM;
			}
		}
		return retval;
	}

	/**
	 * Gaps between the shown picture and the frame as fractions of the picture, one per edge;
	 * index 0 is left, 1 top, 2 right, 3 bottom, the order cropRect reads. Example: picture
	 * spanning 100 to 1100, frame left 200, gives margin[0] 0.1.
	 */
	public float[] getCropMargin() {
		float[] margin = new float[4];
		// At 90, 180 and 270 the on-screen gaps go to other indices so that each index names an
		// edge of the unturned picture; the screen's left gap goes to index 3 at 90, to 2 at 180
		// and to 1 at 270. Any other angle uses the plain order.
		if (mAngle == 90) {
			margin[3] = (float) (mInnerRect.left - mImageRect.left) / mImageRect.width();
			margin[0] = (float) (mInnerRect.top - mImageRect.top) / mImageRect.height();
			margin[1] = (float) (mImageRect.right - mInnerRect.right) / mImageRect.width();
			margin[2] = (float) (mImageRect.bottom - mInnerRect.bottom) / mImageRect.height();
		} else if (mAngle == 270) {
			margin[1] = (float) (mInnerRect.left - mImageRect.left) / mImageRect.width();
			margin[2] = (float) (mInnerRect.top - mImageRect.top) / mImageRect.height();
			margin[3] = (float) (mImageRect.right - mInnerRect.right) / mImageRect.width();
			margin[0] = (float) (mImageRect.bottom - mInnerRect.bottom) / mImageRect.height();
		} else if (mAngle == 180) {
			margin[2] = (float) (mInnerRect.left - mImageRect.left) / mImageRect.width();
			margin[3] = (float) (mInnerRect.top - mImageRect.top) / mImageRect.height();
			margin[0] = (float) (mImageRect.right - mInnerRect.right) / mImageRect.width();
			margin[1] = (float) (mImageRect.bottom - mInnerRect.bottom) / mImageRect.height();
		} else {
			margin[0] = (float) (mInnerRect.left - mImageRect.left) / mImageRect.width();
			margin[1] = (float) (mInnerRect.top - mImageRect.top) / mImageRect.height();
			margin[2] = (float) (mImageRect.right - mInnerRect.right) / mImageRect.width();
			margin[3] = (float) (mImageRect.bottom - mInnerRect.bottom) / mImageRect.height();
		}
		return margin;
	}

	/**
	 * Shrinks resultRect, which holds the whole unrotated picture, in place to the frame's part of it, by the
	 * margins of getCropMargin. Example: rect 0,0,1000,800 with margins 0.1, 0.25, 0.2, 0 gives 100,200,800,800.
	 * Each compound assignment truncates the float result to int.
	 */
	public static Rect cropRect(Rect resultRect, float[] margin) {
		int width = resultRect.width();
		int height = resultRect.height();
		resultRect.top += height * margin[1];
		resultRect.bottom -= height * margin[3];
		resultRect.left += width * margin[0];
		resultRect.right -= width * margin[2];
		return resultRect;
	}

	/**
	 * bm turned by angle (0, 90, 180 or 270) about its centre, into a new ARGB bitmap. Only turns of 90 or 270
	 * swap the output size; 0 and 180 keep it.
	 */
	public static Bitmap rotateBitmap(Bitmap bm, int angle) {
		int baseW = bm.getWidth();
		int baseH = bm.getHeight();
		if (angle == 90 || angle == 270) {
			baseW = bm.getHeight();
			baseH =  bm.getWidth();
		}
		Bitmap rotated = Bitmap.createBitmap(baseW, baseH, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(rotated);
		Matrix matrix = new Matrix();
		if (angle != 0) {
			matrix.postRotate(angle, bm.getWidth() / 2, bm.getHeight()/2);
		}
		// The rotation pivots on bm's centre, and this shift moves that centre onto rotated's
		// centre. Example: bm 400x300 at 90 gives rotated 300x400 with moveX 50 and moveY -50,
		// so the centre 200,150 lands on 150,200.
		int moveX = bm.getWidth()/2   - baseW / 2;
		int moveY =  bm.getHeight()/2 - baseH / 2;
		matrix.postTranslate(-moveX, -moveY);
		canvas.drawBitmap(bm, matrix, null);
		return rotated;
	}

	public int getAngle() {
		return mAngle;
	}

	public Bitmap getBitmap(){
		return mBitmap;
	}
	
	/**
	 * False from each ACTION_DOWN until the following ACTION_UP.
	 */
	private boolean confirmAvailable = true;
}
