/*
 * Shows one sticker bitmap over an effect area and lets the user move it by dragging, scale and
 * rotate it with two fingers, scale and rotate it with one finger on a corner handle, or mirror it
 * with another handle. Two matrices carry the same transform: matrix maps the bitmap into view
 * coordinates, and matrixToBitmap measures its translation from effectRect's top-left;
 * updatePasterData writes both into the ImagePasterInfo. The first onDraw loads, sizes and places
 * the bitmap, so setData and setEffectRect must be called before the view draws. Each accepted
 * gesture step updates matrix and then calls setDottedMatrix, which moves the frame and handles
 * and their hit points. While born() runs, onDraw shows only the animation frames.
 */
package com.tencent.zebra.paster;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.URLUtil;

import com.obdevio.common.event.EventCenter;
import com.obdevio.statistic.clickreport.ClickReport;
import com.obdevio.zebra.ImagePasterInfo;
import com.tencent.obdevio.R;
import com.tencent.service.PasterDownloadService;
import com.tencent.zebra.editutil.Util;
import com.tencent.zebra.util.log.ZebraLog;

import java.util.ArrayList;
import java.util.Map;

public class PasterView extends View {

	// 判断拖拉图片最少移出边缘的距离
	private static final int MIN_OUT_X_DISTANCE = 50;
	// 判断拖拉图片最少移出边缘的距离
	private static final int MIN_OUT_Y_DISTANCE = 50;

	/**
	 * Smallest edge length in pixels, measured on the sticker's mapped edges, that matrixCheck
	 * accepts.
	 */
	private static final int MIN_WIDTH = 40;

	private static final int MIN_SCALE_DOTT = 2;

	/**
	 * Largest edge length in pixels that matrixCheck accepts, whatever the screen width.
	 */
	private static final int MAX_WIDTH = 2000;

	// 最小放大比例
	private static final int MIN_SCALE = 50;

	// 最大放大比例
	private static final int MAX_SCALE = 2;

	// 判断是否是点击事件的距离
	private static final double MIN_CLICK_DISTANCE = 10;

	/**
	 * Tag for the ZebraLog warnings logged on OutOfMemoryError.
	 */
	private static String TAG = "PasterView";

	/**
	 * Frames of the born animation, decoded one at a time by BornRunner and drawn centred on the
	 * last touch-up point.
	 */
	private static final int[] BORN_IMAGES = new int[] { R.drawable.qb_cur_born01, R.drawable.qb_cur_born02,
			R.drawable.qb_cur_born03, R.drawable.qb_cur_born04, R.drawable.qb_cur_born05 };

	// 无操作
	private static final int NONE = 0;
	// 拖动
	private static final int DRAG = 1;
	// 放大
	private static final int ZOOM = 2;

	/**
	 * Mode set when ACTION_DOWN lands on the scale handle: one finger then scales and rotates the
	 * sticker about its own centre.
	 */
	private static final int SINGLE_ZOOM = 3;

	// 矩阵
	private Matrix matrix = new Matrix();
	/**
	 * Candidate transform rebuilt from savedMatrix on every move event; it is copied into matrix
	 * only when matrixCheck returns false, so a rejected step leaves the sticker where it was.
	 */
	private Matrix updateMatrix = new Matrix();

	/**
	 * Snapshot of matrix at ACTION_DOWN and ACTION_POINTER_DOWN; each move applies the whole
	 * gesture offset to this snapshot instead of adding per-event deltas.
	 */
	private Matrix savedMatrix = new Matrix();
	/**
	 * Transform of the frame bitmap, built by setDottedMatrix; isOut, isOverlap and touchCheck all
	 * read it.
	 */
	private Matrix savedDottedMatrix = new Matrix();
	/**
	 * Translation-only transforms for the three handle icons, so the icons stay upright and
	 * unscaled whatever the sticker's rotation.
	 */
	private Matrix savedDelMatrix = new Matrix();
	private Matrix savedScaleMatrix = new Matrix();
	private Matrix savedReversalMatrix = new Matrix();

	/**
	 * Same scale, rotation and mirroring as matrix, but with translation relative to effectRect's
	 * top-left; returned by getPasterMatrix and saved as matrixValueToBitmap.
	 */
	private Matrix matrixToBitmap = new Matrix();
	private Matrix savedMatrixToBitmap = new Matrix();
	private Matrix updateMatrixToBitmap = new Matrix();

	// 气泡数据
	private ImagePasterInfo mData;

	// 气泡对应的图片
	private Bitmap pasterBmp;

	// 触摸坐标
	private float x_down = 0;
	/**
	 * x_down/y_down are kept for the whole gesture and are the point tested by touchDelete,
	 * touchScale and touchReversal, even when those run later from setDottedMatrix.
	 */
	private float y_down = 0;
	private float x_move = 0;
	private float y_move = 0;
	private float x_up = 0;
	/**
	 * Also the centre of each born animation frame.
	 */
	private float y_up = 0;

	// 两根手指之间的距离
	private float oldDist = 1f;
	// 某一根手指的移动角度
	private float oldRotation = 0;

	// 两根手指的中点
	private PointF start = new PointF();
	/**
	 * Pivot for scale and rotation in view coordinates: the two-finger midpoint in ZOOM, the
	 * sticker's centre in SINGLE_ZOOM.
	 */
	private PointF mid = new PointF();

	/**
	 * The same pivot for matrixToBitmap, so both matrices stay in step.
	 */
	private PointF midToBitmap = new PointF();

	// 不拖不缩的模式
	private int mode = NONE;

	// 移动完控件后，判断矩阵是否正常，不正常不执行移动旋转放大
	private boolean matrixCheck = false;

	/**
	 * Whether the last ACTION_DOWN fell on the frame or its margin; setPasterDotted copies it into
	 * this view's isDottedDraw.
	 */
	private boolean touchCheck = true;

	/**
	 * Recomputed at ACTION_DOWN and every time setDottedMatrix runs; read through touchDelCheck().
	 */
	private boolean touchDelCheck = false;

	private boolean touchScaleCheck = false;

	private boolean touchRevCheck = false;

	/**
	 * Supplies the map of all sticker views, keyed by pasterId + timestamp, used to select one
	 * sticker and to count stickers for the placement offset.
	 */
	private ISelectPastView selectPastView;

	/**
	 * When true, onDraw draws the frame and the three handle icons after the sticker.
	 */
	public boolean isDottedDraw = true;

	/**
	 * Hit centres of the handles in view coordinates, set by setDottedMatrix to the frame corners
	 * they sit on.
	 */
	private Point mDelPoint = new Point(0, 0);

	private Point mScalePoint = new Point(0, 0);

	private Point mReversalPoint = new Point(0, 0);

	/**
	 * Transparent bitmap the size of pasterBmp with a white stroked rectangle; it is made once, on
	 * the first draw that has pasterBmp, and its size is used by touchCheck and matrixCheck.
	 */
	private Bitmap mDottedbitmap = null;

	/**
	 * Handle icons, decoded in initUI only while null, and released in recycle.
	 */
	private Bitmap mDelbitmap = null;

	private Bitmap mScalebitmap = null;

	private Bitmap mReversalmap = null;

	private OnViewTouchListener mOnViewTouchListener;

	private OnClickListener mOnClickListener;

	private MoveOutListener moveOutListener;

	// 屏幕大小
	private int widthScreen = getResources().getDisplayMetrics().widthPixels;
	/**
	 * Display size read at construction; matrixCheck compares mapped corners with it, not with the
	 * view's own size.
	 */
	private int heightScreen = getResources().getDisplayMetrics().heightPixels;

	private float mScaleNum = 1f;

	/**
	 * Size of pasterBmp after the first-draw sizing; setDottedMatrix uses it to keep the enlarged
	 * frame centred.
	 */
	private float mOriginalWidth;

	private float mOriginalHigh;

	/**
	 * Set when setData restored a non-empty matrix, so the first draw keeps that transform instead
	 * of placing the sticker afresh.
	 */
	private boolean isTranslateSetted = false;

	/**
	 * Set once the first-draw sizing has run, or failed with OutOfMemoryError, so the bitmap is
	 * never loaded twice.
	 */
	private boolean isInitPaster = false;

	/**
	 * Area in view coordinates where the sticker is clipped and sized; its top-left is the origin
	 * for matrixToBitmap.
	 */
	private Rect effectRect = new Rect();

	private Rect mBornSrcRect = new Rect();

	private RectF mBornDestRect = new RectF();

	private Paint mPaint = new Paint();

	private BornListener mBornListener;

	private BornRunner mBornRunner;

	/**
	 * Unmapped bounds of the frame and icons, refreshed on each draw with isDottedDraw; isOut maps
	 * them through the saved handle matrices, and they stay empty until such a draw.
	 */
	private RectF initDottedRect = new RectF();

	private RectF initDelRect = new RectF();

	private RectF initScaleRect = new RectF();

	private RectF initReversalRect = new RectF();

	/**
	 * Scratch rects reused by isOut and isOverlap, since RectF.intersect overwrites its receiver.
	 */
	RectF rectF = new RectF();

	RectF effectRectTemp = new RectF();

	public PasterView(Context context) {
		super(context);
		initUI();
	}

	public PasterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI();
	}

	/**
	 * Only this constructor sets selectPastView; with the others, setPasterDotted does nothing and
	 * no random placement offset is used.
	 */
	public PasterView(Context context, ISelectPastView pastView) {
		super(context);
		this.selectPastView = pastView;
		initUI();
	}

	public PasterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initUI();
	}

	/**
	 * At construction mData is still null, so setPasterDotted clears isDottedDraw on every view in
	 * the map.
	 */
	public void initUI() {
		matrix = new Matrix();
		setPasterDotted();
		if (mDelbitmap == null) {
			mDelbitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.qz_image_tag_delete_icon);
		}
		if (mScalebitmap == null) {
			mScalebitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.qz_image_tag_scale_icon);
		}
		if (mReversalmap == null) {
			mReversalmap = BitmapFactory.decodeResource(getContext().getResources(),
					R.drawable.qz_image_tag_reversal_icon);
		}
	}

	/**
	 * Replaces View's click handling: onTouchEvent calls this listener itself at ACTION_UP when
	 * the finger moved less than MIN_CLICK_DISTANCE.
	 */
	@Override
	public void setOnClickListener(OnClickListener listener) {
		mOnClickListener = listener;
	}

	public void setOnViewTouchListener(OnViewTouchListener listener) {
		mOnViewTouchListener = listener;
	}

	/**
	 * A null rect is ignored and the previous area is kept.
	 */
	public void setEffectRect(Rect rect) {
		if (rect != null) {
			effectRect.set(rect);
		}
	}

	/**
	 * Flattens each 3x3 matrix into a nine-element list in Matrix.getValues order and replaces the
	 * lists in mData; it runs after first placement and at every ACTION_UP.
	 */
	private void updatePasterData() {
		if (mData != null && matrix != null) {
			float[] f = new float[9];
			matrix.getValues(f);
			ArrayList<Float> mv = new ArrayList<Float>();
			for (int i = 0; i < f.length; i++) {
				mv.add(Float.valueOf(f[i]));
			}
			mData.matrixValue = mv;
		}

		if (mData != null && matrixToBitmap != null) {
			float[] f = new float[9];
			matrixToBitmap.getValues(f);
			ArrayList<Float> mv = new ArrayList<Float>();
			for (int i = 0; i < f.length; i++) {
				mv.add(Float.valueOf(f[i]));
			}
			mData.matrixValueToBitmap = mv;
		}
	}

	/**
	 * Restores both matrices from the saved lists; an empty matrixValue leaves matrix unchanged
	 * and isTranslateSetted false, so onDraw places the sticker as new.
	 */
	public void setData(ImagePasterInfo pasterData) {
		if (pasterData != null) {
			mData = pasterData;
			if (mData.matrixValue != null) {
				ArrayList<Float> mv = mData.matrixValue;
				float[] f = null;
				f = new float[mv.size()];
				for (int i = 0; i < f.length; i++) {
					f[i] = mv.get(i).floatValue();
				}
				if (f.length > 0) {
					isTranslateSetted = true;
					matrix.setValues(f);
				}
			}
			if (mData.matrixValueToBitmap != null) {
				ArrayList<Float> mv = mData.matrixValueToBitmap;
				float[] f = null;
				f = new float[mv.size()];
				for (int i = 0; i < f.length; i++) {
					f[i] = mv.get(i).floatValue();
				}
				if (f.length > 0) {
					matrixToBitmap.setValues(f);
				}
			}
		}
	}

	public ImagePasterInfo getData() {
		return mData;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// While a BornRunner exists, only the current animation frame is drawn; when nextBorn
		// returns null the listener is told and the runner dropped.
		if (mBornRunner != null) {
			Bitmap bmp = mBornRunner.nextBorn();
			if (bmp != null) {
				int w = bmp.getWidth();
				int h = bmp.getHeight();
				mBornSrcRect.set(0, 0, w, h);
				mBornDestRect.set(x_up - w / 2.0f, y_up - h / 2.0f, x_up + w / 2.0f, y_up + h / 2.0f);
				canvas.drawBitmap(bmp, mBornSrcRect, mBornDestRect, mPaint);
				// Each drawn frame schedules the next run, so frames advance at most once per
				// PERIOD.
				postDelayed(mBornRunner, BornRunner.PERIOD);
			} else {
				if (mBornListener != null) {
					mBornListener.onBornFinished(this);
					mBornRunner = null;
				}
			}
		} else {
			// The save count lets the clip be removed again before the frame and handles are
			// drawn, so they can extend past effectRect.
			int saveCount = canvas.getSaveCount();
			canvas.save();
			canvas.clipRect(effectRect);
			if (!isInitPaster) {
				// The bitmap is sized to fit within half of effectRect in each dimension.
				float newWidth = (float) (effectRect.width() / 2.0);
				float newHeight = (float) (effectRect.height() / 2.0);
				try {
					if (pasterBmp == null) {
						boolean isUrl = false;
						// For a network URL the sticker is read from the file path the download
						// service gives for pasterId; otherwise pasterUrl itself is the local
						// path.
						if (!TextUtils.isEmpty(mData.pasterUrl) && URLUtil.isNetworkUrl(mData.pasterUrl)) {
							isUrl = true;
						}
						String path;
						if (isUrl) {
							path = PasterDownloadService.getInstance().getRecommendPasterPath(mData.pasterId);
						} else {
							path = mData.pasterUrl;
						}

						pasterBmp = resizeBitmap(path, (int) newWidth, (int) newHeight);
					} else {
						pasterBmp = resizeBitmap(pasterBmp, (int) newWidth, (int) newHeight);
					}
				} catch (OutOfMemoryError e) {
					ZebraLog.w(TAG, "", e);
					isInitPaster = true;
					pasterBmp = null;
					EventCenter.getInstance().post("Paster", 8, this);
				}

				if (pasterBmp == null) {
					return;
				}

				float width = pasterBmp.getWidth();
				float height = pasterBmp.getHeight();
				mOriginalWidth = width;
				mOriginalHigh = height;
				// Placement: a bitmap at least 100px narrower than effectRect is centred at scale
				// 1; a wider one is scaled to half the width with its left edge at a quarter.
				// Example: width 1000, bitmap 500 gives dx 250, scale 1; bitmap 950 gives dx 250,
				// scale 500/950.
				if (!isTranslateSetted) {
					float scale = 1f;
					int dx;
					if (effectRect.width() - 100 > width) {
						dx = (int) ((effectRect.width() - width) / 2.0);
					} else {
						dx = (int) ((effectRect.width()) / 4.0);
						scale = (effectRect.width() / 2.0f) / width;
					}
					int dy = (int) ((effectRect.height() - height) / 2.0);
					if (scale != 1f) {
						matrix.postScale(scale, scale);
						matrixToBitmap.postScale(scale, scale);
					}

					int pasterCount = 0;
					if (selectPastView != null && selectPastView.getSelectPasterViewMap() != null
							&& selectPastView.getSelectPasterViewMap().size() > 0) {
						pasterCount = selectPastView.getSelectPasterViewMap().size();
					}

					dx += effectRect.left;
					dy += effectRect.top;
					// With more than one sticker the new one is offset to a random point on a
					// circle of radius 100px so stacked stickers don't coincide exactly.
					if (pasterCount > 1) {
						// 随机x坐标
						double x = Math.random() * 100;
						// 根据随机x获取y
						double y = Math.sqrt(100 * 100 - x * x);
						// x坐标的正负值
						if (Math.ceil(Math.random() * 2) % 2 != 1) {
							// Math.ceil(Math.random() * 2) is 1 or 2, so each sign flips with
							// about even chance.
							x = -x;
						}
						// y坐标的正负值
						if (Math.ceil(Math.random() * 2) % 2 != 1) {
							y = -y;
						}
						// 建议指定圆周点
						matrix.postTranslate((int) x + dx, (int) y + dy);
						// The same offset without effectRect's origin keeps matrixToBitmap
						// relative to the effect area.
						matrixToBitmap.postTranslate(dx - effectRect.left + (int) x, dy - effectRect.top + (int) y);
					} else {
						matrix.postTranslate(dx, dy);
						matrixToBitmap.postTranslate(dx - effectRect.left, dy - effectRect.top);
					}

				}
				// Syncs the candidate matrices with the placed state, then saves the placement
				// into mData.
				updateMatrix.set(matrix);
				updateMatrixToBitmap.set(matrixToBitmap);
				isInitPaster = true;
				updatePasterData();
			}
			if (pasterBmp != null) {
				if (pasterBmp != null && matrix != null) {
					canvas.drawBitmap(pasterBmp, matrix, null);
				}
				// Restores the canvas before the frame and handles so they are not clipped to
				// effectRect.
				canvas.restoreToCount(saveCount);
				// The frame is built once here; setDottedMatrix can place the handles only after
				// it exists.
				if (mDottedbitmap == null && pasterBmp != null) {
					mDottedbitmap = getRectBitmap(pasterBmp);
					if (mDottedbitmap != null) {
						Canvas canvasDotted = new Canvas(mDottedbitmap);
						Paint paint = new Paint();
						paint.setColor(Color.WHITE);
						paint.setStyle(Style.STROKE);
						paint.setAntiAlias(true);
						paint.setStrokeWidth(4f);
						// The stroke is centred on the bitmap edge, so only its inner half is
						// visible inside the transparent bitmap.
						canvasDotted.drawARGB(0, 0, 0, 0);
						canvasDotted.drawRect(canvasDotted.getClipBounds(), paint);
						setDottedMatrix();
					}
				}
				if (isDottedDraw) {
					if (mDottedbitmap != null) {
						// Refreshed here so isOut and touch tests use the current icon sizes.
						initDottedRect = new RectF(0, 0, mDottedbitmap.getWidth(), mDottedbitmap.getHeight());
						canvas.drawBitmap(mDottedbitmap, savedDottedMatrix, null);
					}
					if (mDelbitmap != null) {
						initDelRect = new RectF(0, 0, mDelbitmap.getWidth(), mDelbitmap.getHeight());
						canvas.drawBitmap(mDelbitmap, savedDelMatrix, null);
					}
					if (mScalebitmap != null) {
						initScaleRect = new RectF(0, 0, mScalebitmap.getWidth(), mScalebitmap.getHeight());
						canvas.drawBitmap(mScalebitmap, savedScaleMatrix, null);
					}
					if (mReversalmap != null) {
						initReversalRect = new RectF(0, 0, mReversalmap.getWidth(), mReversalmap.getHeight());
						canvas.drawBitmap(mReversalmap, savedReversalMatrix, null);
					}
				}
			}
		}
	}

	/**
	 * Builds the frame transform from matrix and places the three handles on its corners. The
	 * frame is never drawn below half size: for an unrotated sticker of width 200 at scale 0.25 it
	 * is drawn at 0.5 and moved left 200 * 0.25 * 0.5 = 25px, so its centre stays on the
	 * sticker's.
	 */
	private void setDottedMatrix() {
		if (matrix != null) {
			float[] matrixArray = new float[9];
			matrix.getValues(matrixArray);
			float scaleTemp = 1f;
			float x1;
			float y1;
			float x0 = 0.0f;
			float y0 = 0.0f;
			float scale = 0.0f;
			float scaleX = 0.0f;
			float scaleY = 0.0f;
			// The length of the matrix's x axis, which for scale plus rotation equals the scale
			// factor at any angle.
			scale = (float) java.lang.Math.sqrt(matrixArray[0] * matrixArray[0] + matrixArray[1] * matrixArray[1]);
			if (2 * scale <= 1) {
				if (scale > 0) {
					scaleTemp = (float) (1 / (2 * scale));
				}
				matrixArray[0] *= scaleTemp;
				matrixArray[1] *= scaleTemp;
				matrixArray[3] *= scaleTemp;
				matrixArray[4] *= scaleTemp;
				scaleX = mOriginalWidth * (0.5f - scale);
				scaleY = mOriginalHigh * (0.5f - scale);
			}
			x1 = matrixArray[2] - (scaleX * matrixArray[0]) - (scaleY * matrixArray[1]);
			y1 = matrixArray[5] - (scaleX * matrixArray[3]) - (scaleY * matrixArray[4]);
			matrixArray[2] = x1;
			matrixArray[5] = y1;
			float[] matrixTemp = matrixArray.clone();
			savedDottedMatrix.setValues(matrixTemp);

			// Each handle transform is the mapped corner minus 12dp in x and 14dp in y, so the
			// stored hit point lands back on the corner itself.
			if (mDottedbitmap != null) {
				// 标签删除
				x1 = matrixTemp[0] * x0 + matrixTemp[0] * mDottedbitmap.getWidth() + matrixTemp[2];
				y1 = matrixTemp[3] * y0 + matrixTemp[3] * mDottedbitmap.getWidth() + matrixTemp[5];
				matrixArray[0] = 1;
				matrixArray[1] = 0;
				matrixArray[3] = 0;
				matrixArray[4] = 1;
				matrixArray[2] = x1 - (matrixArray[0] * Util.dip2px(getContext(), 12))
						- (matrixArray[1] * Util.dip2px(getContext(), 14));
				matrixArray[5] = y1 - (matrixArray[3] * Util.dip2px(getContext(), 16))
						- (matrixArray[4] * Util.dip2px(getContext(), 14));
				savedDelMatrix.setValues(matrixArray);
				mDelPoint.set((int) matrixArray[2] + Util.dip2px(getContext(), 12), (int) matrixArray[5]
						+ Util.dip2px(getContext(), 14));
				// Rechecked against the original press point, so the flag follows the handle as it
				// moves.
				touchDelCheck = touchDelete();

				// 标签缩放
				x1 = matrixTemp[0] * x0 + matrixTemp[0] * mDottedbitmap.getWidth() + matrixTemp[1] * y0
						+ matrixTemp[1] * mDottedbitmap.getHeight() + matrixTemp[2];
				y1 = matrixTemp[3] * y0 + matrixTemp[3] * mDottedbitmap.getWidth() + matrixTemp[4] * y0
						+ matrixTemp[4] * mDottedbitmap.getHeight() + matrixTemp[5];
				matrixArray[0] = 1;
				matrixArray[1] = 0;
				matrixArray[3] = 0;
				matrixArray[4] = 1;
				matrixArray[2] = x1 - (matrixArray[0] * Util.dip2px(getContext(), 12))
						- (matrixArray[1] * Util.dip2px(getContext(), 14));
				matrixArray[5] = y1 - (matrixArray[3] * Util.dip2px(getContext(), 16))
						- (matrixArray[4] * Util.dip2px(getContext(), 14));

				savedScaleMatrix.setValues(matrixArray);
				mScalePoint.set((int) matrixArray[2] + Util.dip2px(getContext(), 12), (int) matrixArray[5]
						+ Util.dip2px(getContext(), 14));
				touchScaleCheck = touchScale();

				// 标签翻转
				x1 = matrixTemp[1] * y0 + matrixTemp[1] * mDottedbitmap.getHeight() + matrixTemp[2];
				y1 = matrixTemp[4] * y0 + matrixTemp[4] * mDottedbitmap.getHeight() + matrixTemp[5];
				matrixArray[0] = 1;
				matrixArray[1] = 0;
				matrixArray[3] = 0;
				matrixArray[4] = 1;
				matrixArray[2] = x1 - (matrixArray[0] * Util.dip2px(getContext(), 12))
						- (matrixArray[1] * Util.dip2px(getContext(), 14));
				matrixArray[5] = y1 - (matrixArray[3] * Util.dip2px(getContext(), 16))
						- (matrixArray[4] * Util.dip2px(getContext(), 14));

				savedReversalMatrix.setValues(matrixArray);
				mReversalPoint.set((int) matrixArray[2] + Util.dip2px(getContext(), 12), (int) matrixArray[5]
						+ Util.dip2px(getContext(), 14));
				touchRevCheck = touchReversal();

			}

		}
	}

	/**
	 * Blank ARGB_8888 bitmap the size of the given one, used as the frame canvas.
	 */
	public Bitmap getRectBitmap(Bitmap bitmap) {
		Bitmap outputBitmap;
		outputBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
		return outputBitmap;
	}

	/**
	 * Selects this sticker among all views in the map: its entry gets isDottedDraw = touchCheck,
	 * every other entry false, and each is invalidated. With mData null, every entry is set false.
	 */
	public void setPasterDotted() {
		if (selectPastView != null) {
			Map<String, PasterView> pasterViewMap = selectPastView.getSelectPasterViewMap();
			if (pasterViewMap == null || pasterViewMap.size() == 0) {
				return;
			}
			for (String pasterKey : pasterViewMap.keySet()) {
				if (mData != null && pasterKey.equals(mData.pasterId + mData.timestamp)) {
					PasterView pasterView = pasterViewMap.get(mData.pasterId + mData.timestamp);
					pasterView.isDottedDraw = touchCheck;
					pasterView.invalidate();
				} else {
					PasterView pasterView = pasterViewMap.get(pasterKey);
					pasterView.isDottedDraw = false;
					pasterView.invalidate();
				}
			}
		}
	}

	/**
	 * True only when the frame and all three icons, mapped through their saved matrices, miss
	 * effectRect entirely; effectRectTemp is reset before each test because intersect changes it.
	 */
	private boolean isOut() {
		boolean result = false;
		if (rectF == null)
			rectF = new RectF();
		if (effectRectTemp == null)
			effectRectTemp = new RectF();
		effectRectTemp.set(effectRect);
		savedDottedMatrix.mapRect(rectF, initDottedRect);
		if (!effectRectTemp.intersect(rectF)) {
			effectRectTemp.set(effectRect);
			savedDelMatrix.mapRect(rectF, initDelRect);
			if (!effectRectTemp.intersect(rectF)) {
				effectRectTemp.set(effectRect);
				savedReversalMatrix.mapRect(rectF, initReversalRect);
				if (!effectRectTemp.intersect(rectF)) {

					effectRectTemp.set(effectRect);
					savedScaleMatrix.mapRect(rectF, initScaleRect);
					if (!effectRectTemp.intersect(rectF)) {
						result = true;
					}
				}
			}
		}
		return result;
	}

	// 标签是否重叠
	public boolean isOverlap(Rect rect) {
		if (rectF == null)
			rectF = new RectF();
		savedDottedMatrix.mapRect(rectF, initDottedRect);
		return rectF.intersect(rect.left, rect.top, rect.right, rect.bottom);
	}

	@Override
	public boolean onTouchEvent(MotionEvent rawEvent) {
		// Before the bitmap is loaded, touches are declined and pass to views beneath.
		if (pasterBmp == null) {
			return false;
		}

		// 根据与运算结果判断是何种事件
		switch (rawEvent.getAction() & MotionEvent.ACTION_MASK) {
		// Order matters: the press point and snapshots are set before the hit tests read them, and
		// setPasterDotted reads the new touchCheck.
		case MotionEvent.ACTION_DOWN:
			mode = DRAG;
			x_down = rawEvent.getX();
			y_down = rawEvent.getY();

			savedMatrix.set(matrix);
			savedMatrixToBitmap.set(matrixToBitmap);
			touchCheck = touchCheck(x_down, y_down);
			touchDelCheck = touchDelete();
			touchScaleCheck = touchScale();
			setPasterDotted();
			// A press on the scale handle records the finger's distance and angle from the sticker
			// centre as the baseline for SINGLE_ZOOM.
			if (touchScaleCheck) {
				mode = SINGLE_ZOOM;
				oldDist = singleSpacing(rawEvent);
				oldRotation = singleRotation(rawEvent);
				singleMidPoint(mid, rawEvent);
			}

			// Returning false on a press outside the frame means this view gets no more events
			// from that gesture.
			if (!touchCheck) {
				if (mOnViewTouchListener != null) {
					mOnViewTouchListener.onTouchOutside(x_down, y_down);
				}
				return false;
			} else {
				if (mOnViewTouchListener != null) {
					mOnViewTouchListener.onTouchDown(this);
				}
			}
			break;
		// Re-snapshots the matrices so the two-finger gesture starts from wherever a drag left the
		// sticker.
		case MotionEvent.ACTION_POINTER_DOWN:
			mode = ZOOM;
			oldDist = spacing(rawEvent);
			oldRotation = rotation(rawEvent);
			savedMatrix.set(matrix);
			savedMatrixToBitmap.set(matrixToBitmap);

			midPoint(mid, rawEvent);
			break;
		// Saves the matrices, then counts as a click when down and up are under 10px apart; down
		// (100,100) and up (106,108) are exactly 10 apart, so no click.
		case MotionEvent.ACTION_UP:
			x_up = rawEvent.getX();
			y_up = rawEvent.getY();
			updatePasterData();
			if (Math.sqrt(Math.abs(x_down - x_up) * Math.abs(x_down - x_up) + Math.abs(y_down - y_up)
					* Math.abs(y_down - y_up)) < MIN_CLICK_DISTANCE) {
				if (mOnClickListener != null) {
					mOnClickListener.onClick(this);
				}
			}

			if (mOnViewTouchListener != null) {
				mOnViewTouchListener.onTouchUp();
			}
			// reversal
			touchRevCheck = touchReversal();
			if (touchRevCheck) {
				pasterBmp = reversalBitmap(pasterBmp);
				touchRevCheck = false;
				touchCheck = true;
				this.invalidate();
				ClickReport.report("", "", "", true, new String[] { "358", "23", "5" });
			}
			if (moveOutListener != null) {
				if (isOut()) {
					moveOutListener.onMoveOutWhenActionUp(this, mData);
				}
			}
			if (ZOOM == mode) {
				ClickReport.report("", "", "", true, new String[] { "358", "23", "6" });
			} else if (SINGLE_ZOOM == mode) {
				ClickReport.report("", "", "", true, new String[] { "358", "23", "7" });
			}
			mode = NONE;
			break;
		// The remaining finger's moves are ignored until the next ACTION_DOWN, because mode is
		// NONE.
		case MotionEvent.ACTION_POINTER_UP:
			if (ZOOM == mode) {
				ClickReport.report("", "", "", true, new String[] { "358", "23", "6" });
			} else if (SINGLE_ZOOM == mode) {
				ClickReport.report("", "", "", true, new String[] { "358", "23", "7" });
			}
			mode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:

			// The scale is the finger's current distance from the centre over the starting one,
			// and the rotation is the change in its angle; both use the centre from savedMatrix.
			// Example: 100px at the start, 150px now gives scale 1.5 about the centre.
			if (SINGLE_ZOOM == mode) {
				updateMatrix.set(savedMatrix);
				updateMatrixToBitmap.set(savedMatrixToBitmap);
				// 得到拖动的角度
				float rotationp = singleRotation(rawEvent) - oldRotation;
				// 得到手指的拉伸距离
				float newDistp = singleSpacing(rawEvent);
				float scalep = 1;
				if (oldDist > 0) {
					// 计算拉伸比例
					scalep = newDistp / oldDist;
				}
				updateMatrix.postScale(scalep, scalep, mid.x, mid.y);// 缩放
				updateMatrix.postRotate(rotationp, mid.x, mid.y);// 旋转

				updateMatrixToBitmap.postScale(scalep, scalep, midToBitmap.x, midToBitmap.y);// 缩放
				updateMatrixToBitmap.postRotate(rotationp, midToBitmap.x, midToBitmap.y);
				// The step is applied only if matrixCheck does not reject the candidate.
				matrixCheck = matrixCheck();
				if (matrixCheck == false) {
					matrixToBitmap.set(updateMatrixToBitmap);
					matrix.set(updateMatrix);
					setDottedMatrix();
					invalidate();
				}

			} else if (ZOOM == mode) {
				updateMatrix.set(savedMatrix);
				updateMatrixToBitmap.set(savedMatrixToBitmap);
				// 得到拖动的角度
				float rotation = rotation(rawEvent) - oldRotation;
				// 得到手指的拉伸距离
				float newDist = spacing(rawEvent);
				float scale = 1;
				if (oldDist > 0) {
					// 计算拉伸比例
					scale = newDist / oldDist;
				}
				updateMatrix.postScale(scale, scale, mid.x, mid.y);// 缩放
				updateMatrix.postRotate(rotation, mid.x, mid.y);// 旋转

				updateMatrixToBitmap.postScale(scale, scale, midToBitmap.x, midToBitmap.y);// 缩放
				updateMatrixToBitmap.postRotate(rotation, midToBitmap.x, midToBitmap.y);

				matrixCheck = matrixCheck();
				if (matrixCheck == false) {
					matrixToBitmap.set(updateMatrixToBitmap);
					matrix.set(updateMatrix);
					setDottedMatrix();
					invalidate();
				}

			} else if (DRAG == mode) {
				updateMatrix.set(savedMatrix);
				updateMatrix.postTranslate(rawEvent.getX() - x_down, rawEvent.getY() - y_down);

				updateMatrixToBitmap.set(savedMatrixToBitmap);
				updateMatrixToBitmap.postTranslate(rawEvent.getX() - x_down, rawEvent.getY() - y_down);

				matrixCheck = matrixCheck();

				if (matrixCheck == false) {
					matrixToBitmap.set(updateMatrixToBitmap);
					matrix.set(updateMatrix);
					setDottedMatrix();
					invalidate();
				}
			}

			x_move = rawEvent.getX();
			y_move = rawEvent.getY();

			// onTouchMove fires only once the finger is more than 10px from the press point.
			if (Math.sqrt(Math.abs(x_down - x_move) * Math.abs(x_down - x_move) + Math.abs(y_down - y_move)
					* Math.abs(y_down - y_move)) > MIN_CLICK_DISTANCE) {
				if (mOnViewTouchListener != null) {
					mOnViewTouchListener.onTouchMove();
				}
			}
			// onMoveOut fires on every move event while isOut holds, whether or not the step was
			// applied.
			if (moveOutListener != null) {
				if (isOut()) {
					moveOutListener.onMoveOut(this, mData);
				}
			}
			break;
		}
		return true;
	}

	/**
	 * True when the last press fell within 25dp of the delete handle.
	 */
	public boolean touchDelCheck() {
		return touchDelCheck;
	}

	/**
	 * Hit test: Euclidean distance from the press point to the handle centre, at most 25dp after
	 * Util.dip2px.
	 */
	private boolean touchDelete() {
		int xPos = mDelPoint.x;
		int yPos = mDelPoint.y;
		double distance = Math.sqrt((x_down - (xPos)) * (x_down - (xPos)) + (y_down - (yPos)) * (y_down - (yPos)));
		return !(distance > (double) Util.dip2px(getContext(), 25));
	}

	private boolean touchScale() {
		int xPos = mScalePoint.x;
		int yPos = mScalePoint.y;
		double distance = Math.sqrt((x_down - (xPos)) * (x_down - (xPos)) + (y_down - (yPos)) * (y_down - (yPos)));
		return !(distance > (double) Util.dip2px(getContext(), 25));
	}

	private boolean touchReversal() {
		int xPos = mReversalPoint.x;
		int yPos = mReversalPoint.y;
		double distance = Math.sqrt((x_down - (xPos)) * (x_down - (xPos)) + (y_down - (yPos)) * (y_down - (yPos)));
		return !(distance > (double) Util.dip2px(getContext(), 25));
	}

	/**
	 * Maps the point back through the inverted frame matrix into the frame bitmap's own pixels and
	 * accepts it within 30dp of the bitmap edges; the margin is in bitmap pixels, so at frame
	 * scale 0.5 it covers 15dp on screen. It reads mDottedbitmap's size.
	 */
	public boolean touchCheck(float x, float y) {
		Matrix invertDottedMatrix = new Matrix();
		savedDottedMatrix.invert(invertDottedMatrix);
		float invertCenterPoint[] = new float[2];
		invertDottedMatrix.mapPoints(invertCenterPoint, new float[] { x, y });
		float distance = Util.dip2px(getContext(), 30);
		return !(invertCenterPoint[0] + distance < 0
				|| invertCenterPoint[1] + distance < 0
				|| invertCenterPoint[0] >= mDottedbitmap.getWidth() + distance || invertCenterPoint[1] >= mDottedbitmap.getHeight()
					+ distance);
	}

	// 判断矩阵是否正常
	private boolean matrixCheck() {
		float[] f = new float[9];
		updateMatrix.getValues(f);

		float x1 = f[0] * 0 + f[1] * 0 + f[2];
		float y1 = f[3] * 0 + f[4] * 0 + f[5];
		float x2 = f[0] * mDottedbitmap.getWidth() + f[1] * 0 + f[2];
		float y2 = f[3] * mDottedbitmap.getWidth() + f[4] * 0 + f[5];
		float x3 = f[0] * 0 + f[1] * mDottedbitmap.getHeight() + f[2];
		float y3 = f[3] * 0 + f[4] * mDottedbitmap.getHeight() + f[5];
		float x4 = f[0] * mDottedbitmap.getWidth() + f[1] * mDottedbitmap.getHeight() + f[2];
		float y4 = f[3] * mDottedbitmap.getWidth() + f[4] * mDottedbitmap.getHeight() + f[5];
		// 图片4个顶点的坐标

		double width = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
		double high = Math.sqrt((x1 - x3) * (x1 - x3) + (y1 - y3) * (y1 - y3));
		// 图片宽度

		if (width < MIN_WIDTH || MIN_SCALE * width < widthScreen || width > MAX_SCALE * widthScreen
				|| width > MAX_WIDTH || high < MIN_WIDTH || MIN_SCALE * high < widthScreen
				|| high > MAX_SCALE * widthScreen || high > MAX_WIDTH) {
			// 图片长度或宽度小于最小限制或大于最大限制
			return true;
		} else if (x1 < MIN_OUT_X_DISTANCE && x2 < MIN_OUT_X_DISTANCE && x3 < 16
		// 图片向左移出界外
				&& x4 < MIN_OUT_X_DISTANCE
				|| x1 > widthScreen - MIN_OUT_X_DISTANCE && x2 > widthScreen - MIN_OUT_X_DISTANCE
				// 图片向右移出界外
				&& x3 > widthScreen - MIN_OUT_X_DISTANCE && x4 > widthScreen - MIN_OUT_X_DISTANCE
				|| y1 < MIN_OUT_Y_DISTANCE && y2 < MIN_OUT_Y_DISTANCE && y3 < MIN_OUT_Y_DISTANCE
				// 图片向上移出界外
				&& y4 < MIN_OUT_Y_DISTANCE
				|| y1 > heightScreen - MIN_OUT_Y_DISTANCE && y2 > heightScreen - MIN_OUT_Y_DISTANCE
				// 图片向下移出界外
				&& y3 > heightScreen - MIN_OUT_Y_DISTANCE && y4 > heightScreen - MIN_OUT_Y_DISTANCE) {
			return true;
		}
		return false;
	}

	// 计算第一根手指到图片中心的距离
	private float singleSpacing(MotionEvent event) {
		float x2;
		float y2;
		float x3;
		float y3;
		float xcenter;
		float ycenter;
		float[] f = new float[9];
		savedMatrix.getValues(f);
		x2 = f[0] * pasterBmp.getWidth() + f[1] * 0f + f[2];
		y2 = f[3] * pasterBmp.getWidth() + f[4] * 0f + f[5];
		x3 = f[0] * 0f + f[1] * pasterBmp.getHeight() + f[2];
		y3 = f[3] * 0f + f[4] * pasterBmp.getHeight() + f[5];
		xcenter = (x2 + x3) / 2;
		ycenter = (y2 + y3) / 2;

		float x = event.getX(0) - xcenter;
		float y = event.getY(0) - ycenter;
		return (float) Math.sqrt(x * x + y * y);
	}

	// 计算图片的中心点
	private void singleMidPoint(PointF point, MotionEvent event) {
		float x2;
		float y2;
		float x3;
		float y3;
		float xcenter;
		float ycenter;
		float[] f = new float[9];
		savedMatrix.getValues(f);
		x2 = f[0] * pasterBmp.getWidth() + f[1] * 0f + f[2];
		y2 = f[3] * pasterBmp.getWidth() + f[4] * 0f + f[5];
		x3 = f[0] * 0f + f[1] * pasterBmp.getHeight() + f[2];
		y3 = f[3] * 0f + f[4] * pasterBmp.getHeight() + f[5];
		xcenter = (x2 + x3) / 2;
		ycenter = (y2 + y3) / 2;
		point.set(xcenter, ycenter);

		savedMatrixToBitmap.getValues(f);
		x2 = f[0] * pasterBmp.getWidth() + f[1] * 0f + f[2];
		y2 = f[3] * pasterBmp.getWidth() + f[4] * 0f + f[5];
		x3 = f[0] * 0f + f[1] * pasterBmp.getHeight() + f[2];
		y3 = f[3] * 0f + f[4] * pasterBmp.getHeight() + f[5];
		xcenter = (x2 + x3) / 2;
		ycenter = (y2 + y3) / 2;
		midToBitmap.set(xcenter, ycenter);

	}

	/**
	 * Angle in degrees of the vector from pointer 0 to the sticker centre; a jump of 360 across
	 * the atan2 boundary gives the same rotation.
	 */
	private float singleRotation(MotionEvent event) {
		float x2;
		float y2;
		float x3;
		float y3;
		float xcenter;
		float ycenter;
		float[] f = new float[9];
		savedMatrix.getValues(f);
		x2 = f[0] * pasterBmp.getWidth() + f[1] * 0f + f[2];
		y2 = f[3] * pasterBmp.getWidth() + f[4] * 0f + f[5];
		x3 = f[0] * 0f + f[1] * pasterBmp.getHeight() + f[2];
		y3 = f[3] * 0f + f[4] * pasterBmp.getHeight() + f[5];
		xcenter = (x2 + x3) / 2;
		ycenter = (y2 + y3) / 2;
		double delta_x = (xcenter - event.getX(0));
		double delta_y = (ycenter - event.getY(0));
		double radians = Math.atan2(delta_y, delta_x);
		return (float) Math.toDegrees(radians);
	}

	/**
	 * Distance between pointers 0 and 1.
	 */
	private float spacing(MotionEvent event) {

		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);

	}

	// 计算两根手指针之间的中点
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
		midToBitmap.set(x / 2 - effectRect.left, y / 2 - effectRect.top);
	}

	// 计算两根手指针之间的角度
	private float rotation(MotionEvent event) {
		double delta_x = (event.getX(0) - event.getX(1));
		double delta_y = (event.getY(0) - event.getY(1));
		double radians = Math.atan2(delta_y, delta_x);
		return (float) Math.toDegrees(radians);
	}

	/**
	 * Scales uniformly by the smaller of the two ratios so the result fits within w by h, possibly
	 * enlarging it. Example: 400x200 into 300x300 gives ratios 0.75 and 1.5, so 300x150. The
	 * source is recycled when a new bitmap was made.
	 */
	private Bitmap resizeBitmap(Bitmap bitmap, int w, int h) throws OutOfMemoryError {
		Bitmap resized = null;
		if (bitmap != null) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			int newWidth = w;
			int newHeight = h;

			float scaleWidth = 1.0f;
			float scaleHeight = 1.0f;
			if (width > 0) {
				scaleWidth = ((float) newWidth) / width;
			}
			if (height > 0) {
				scaleHeight = ((float) newHeight) / height;
			}
			Matrix mx = new Matrix();
			if (scaleWidth <= scaleHeight) {
				mx.postScale(scaleWidth, scaleWidth);
			} else {
				mx.postScale(scaleHeight, scaleHeight);
			}
			resized = Bitmap.createBitmap(bitmap, 0, 0, width, height, mx, true);
			if (bitmap != null && bitmap != resized && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		return resized;
	}

	/**
	 * Mirrors the bitmap horizontally and recycles the source, so any earlier reference to
	 * pasterBmp becomes recycled.
	 */
	private Bitmap reversalBitmap(Bitmap bitmap) {
		Bitmap mirrored = null;
		if (bitmap != null) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			Matrix mirror = new Matrix();
			mirror.postScale(-1, 1);
			mirrored = Bitmap.createBitmap(bitmap, 0, 0, width, height, mirror, true);
			if (bitmap != null && bitmap != mirrored && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		return mirrored;
	}

	/**
	 * inSampleSize is the file's size over width and height, the smaller of the two, integer
	 * division, so the picture is read no smaller than width x hight. Values below 1 are treated
	 * as 1 by BitmapFactory.
	 */
	private Bitmap resizeBitmap(String path, int width, int hight) throws OutOfMemoryError {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Example: a 2000x1000 file read for 500x400 gives min(4, 2) = 2 and decodes at 1000x500;
		// no further scaling is done here.
		if (width > 0 && hight > 0) {
			options.inSampleSize = Math.min(options.outWidth / width, options.outHeight / hight);
		} else {
			options.inSampleSize = 1;
		}

		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Releases every bitmap and listener; afterwards onTouchEvent declines touches because
	 * pasterBmp is null.
	 */
	public void recycle() {
		if (pasterBmp != null && !pasterBmp.isRecycled()) {
			pasterBmp.recycle();
			pasterBmp = null;
		}

		if (mDottedbitmap != null && !mDottedbitmap.isRecycled()) {
			mDottedbitmap.recycle();
			mDottedbitmap = null;
		}
		if (mDelbitmap != null && !mDelbitmap.isRecycled()) {
			mDelbitmap.recycle();
			mDelbitmap = null;
		}

		if (mScalebitmap != null && !mScalebitmap.isRecycled()) {
			mScalebitmap.recycle();
			mScalebitmap = null;
		}

		if (mReversalmap != null && !mReversalmap.isRecycled()) {
			mReversalmap.recycle();
			mReversalmap = null;
		}

		selectPastView = null;
		moveOutListener = null;
		mOnClickListener = null;
		mOnViewTouchListener = null;
		mData = null;

	}

	public void setMoveOutListener(MoveOutListener listener) {
		moveOutListener = listener;
	}

	/**
	 * After a mirror this is a new bitmap, and the one returned before is recycled.
	 */
	public Bitmap getPasterBitmap() {
		return pasterBmp;
	}

	/**
	 * Returns the live matrix, which later gestures keep changing.
	 */
	public Matrix getPasterMatrix() {
		return matrixToBitmap;
	}

	/**
	 * Maps a crop rect given in the last effect bitmap's pixels into view coordinates, rotates it
	 * by degree about the last effect rect's centre, then moves and stretches matrix so its bounds
	 * fill effectRect, scaling x and y separately. Example: a 1000px rect for a 2000px bitmap
	 * halves coordinates, so crop left 400 becomes 200. Only matrix changes.
	 */
	public void setCropRect(Rect rect, float degree) {
		if (rect != null && mData != null && mData.lastEffectRect != null && mData.lastEffectBitmapSize != null) {
			RectF temp = new RectF();
			float scaleX = 1;
			float scaleY = 1;
			if (mData.lastEffectBitmapSize.x > 0) {
				scaleX = (float) mData.lastEffectRect.width() / mData.lastEffectBitmapSize.x;
			}
			if (mData.lastEffectBitmapSize.y > 0) {
				scaleY = (float) mData.lastEffectRect.height() / mData.lastEffectBitmapSize.y;
			}
			temp.left = rect.left * scaleX + mData.lastEffectRect.left;
			temp.top = rect.top * scaleY + mData.lastEffectRect.top;
			temp.bottom = temp.top + rect.height() * scaleY;
			temp.right = temp.left + rect.width() * scaleX;

			Matrix m = new Matrix();
			m.postRotate(degree, mData.lastEffectRect.left + mData.lastEffectRect.width() / 2.0f,
					mData.lastEffectRect.top + mData.lastEffectRect.height() / 2.0f);
			m.mapRect(temp, temp);
			matrix.postConcat(m);

			matrix.postTranslate(effectRect.left - temp.left, effectRect.top - temp.top);
			float fitScaleX = 1;
			float fitScaleY = 1;
			if (temp.width() > 0) {
				fitScaleX = (float) (effectRect.width()) / temp.width();
			}
			if (temp.height() > 0) {
				fitScaleY = (float) (effectRect.height()) / temp.height();
			}
			matrix.postScale(fitScaleX, fitScaleY, effectRect.left, effectRect.top);
		}
	}

	/**
	 * onDraw shows frames while mBornRunner is set; the first run comes after PERIOD.
	 */
	public void born(BornListener listener) {
		mBornListener = listener;
		mBornRunner = new BornRunner();
		postDelayed(mBornRunner, BornRunner.PERIOD);
	}

	/**
	 * run advances the frame index up to BORN_IMAGES.length and redraws; nextBorn decodes the
	 * current frame on each call and returns null past the last frame or on OutOfMemoryError,
	 * which ends the animation in onDraw.
	 */
	class BornRunner implements Runnable {

		public static final int PERIOD = 50;

		private int mIndex = 0;

		public BornRunner() {

		}

		@Override
		public void run() {
			if (mIndex < BORN_IMAGES.length) {
				mIndex++;
			}
			invalidate();
		}

		public Bitmap nextBorn() {
			Bitmap bitmap = null;
			if (mIndex >= 0 && mIndex < BORN_IMAGES.length) {
				try {
					bitmap = BitmapFactory.decodeResource(getResources(), BORN_IMAGES[mIndex]);
				} catch (OutOfMemoryError e) {
					ZebraLog.w(TAG, "", e);
				}
			}
			return bitmap;
		}
	}

	/**
	 * onMoveOut is called from move events and onMoveOutWhenActionUp at release, each only while
	 * isOut holds.
	 */
	public interface MoveOutListener {
		public void onMoveOut(PasterView view, ImagePasterInfo data);

		public void onMoveOutWhenActionUp(PasterView view, ImagePasterInfo data);
	}

	/**
	 * Called once from onDraw after the last frame, before the runner is dropped.
	 */
	public interface BornListener {
		public void onBornFinished(PasterView view);
	}
}
