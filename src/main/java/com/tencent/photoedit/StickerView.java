/*
 * Keeps an ordered list of bitmap stickers, draws them with the selected one outlined and given
 * three corner buttons, and turns touches into selecting, dragging, rotating, zooming, flipping
 * and deleting. Sticker templates are registered by id in dlgConstMap through add2DlgConstMap, and
 * addDialog only creates a sticker whose id is already there. On ACTION_DOWN, whichSelected picks
 * the sticker under the finger and sets mMode. ACTION_MOVE and ACTION_UP read mMode and mSelected
 * to decide what the gesture does. Selecting moves a sticker to the end of mDialogInfos, so list
 * order is both the drawing order and the reverse of the hit-test order.
 */
package com.tencent.photoedit;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.tencent.obdevio.R;
import com.tencent.qphone.base.util.QLog;
import com.tencent.zebra.sticker.StickerTemplate;
import com.tencent.zebra.text.BitmapUtils;
import com.tencent.zebra.text.FullscreenToolView;
import com.tencent.zebra.text.TextEntity;
import com.tencent.zebra.text.VerticalLayout;
import com.tencent.zebra.util.DeviceUtils;
import com.tencent.zebra.util.log.ZebraLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

/**
 * displayBounds, photoBounds and setPhotoBounds are not declared in this class, so they come from
 * FullscreenToolView.
 */
public class StickerView extends FullscreenToolView {
    /**
     * 最大贴纸数
     */
    public static final int MAX_STICKER_SIZE = 30;

    private final static String TAG = "StickerBubbleView";

    /**
     * 触点操作标记
     */
    private final static int INVALID = -1;    // 无效操作标记
    /**
     * mMode holds one of these values. whichSelected sets it on touch down from where the finger
     * lands, and the move and up handlers branch on it. INVALID is also the "no sticker" value for
     * indices.
     */
    private final static int NONE = 0;        // 无操作标记
    private final static int FOCUSED = 1;     // 对焦标记
    private final static int ZOOM_ROTATE = 3; // 缩放-旋转标记
    private final static int CLOSE = 4;       // 删除标记
    private final static int FLIP = 5;        // 翻转

    /**
     * This is compared with the squared distance between press and release, so a tap means the
     * finger moved less than 10 px (10² = 100).
     */
    private final static float IS_CLICK = 100;       // 点击时，移动距离的阈值
    /**
     * On release, an angle within 3 degrees of a multiple of 90 is snapped onto it; for example
     * 92° is turned back by 2°.
     */
    private final static float AUTO_ROTATE_DEGREE = 3;   // 自动转正阈值

    /**
     * Also compared squared: a single move event whose offset is 180 px or longer is dropped
     * instead of moving the sticker.
     */
    private final static float NORMAL_MOVE = 180;       // 正常相对移动像素2
    /**
     * zoom clamps each sticker's accumulated picScale to the range 0.05 to 10.
     */
    private final static float MIN_PIC_SCALE = 0.05f;    // 图片最小缩放比例
    private final static float MAX_PIC_SCALE = 10f;   // 图片最大缩放比例

    /**
     * Position of the last ACTION_DOWN. whichSelected tests the corner buttons against these
     * fields rather than against its arguments.
     */
    private float mDownX = -1;
    private float mDownY = -1;
    /**
     * Index into mDialogInfos, or INVALID. setAsTop moves the chosen sticker to the end, so while
     * a sticker is selected this is normally the last index.
     */
    private int mSelected = INVALID;
    /**
     * Half the display density; it scales the button icons, their hit radius and the frame stroke.
     */
    private float mScreenScale;
    /**
     * Hit radius of each corner button: half the scale icon's width times mScreenScale. Example:
     * an 80-px icon at density 3 gives 40 × 1.5 = 60 px.
     */
    private int mRadius;

    /**
     * 贴纸相关数据列表
     */
    private ArrayList<DialogInfo> mDialogInfos;
    /**
     * Maps a sticker id to its template. add2DlgConstMap fills it, addDialog and replaceDialog
     * read it, and init and onDetachedFromWindow empty it.
     */
    public ConcurrentHashMap<String, BubbleTemplate> dlgConstMap = new ConcurrentHashMap<String, BubbleTemplate>(); // key -> valueset
    private Dialog mDialog;

    /**
     * 操作标记
     */
    private int mMode = NONE;

    /**
     * Button icons decoded once in init and drawn at the bottom-right (scale), top-left (delete)
     * and top-right (flip) corners of the selected sticker.
     */
    private Bitmap mDrawableScaleNormal = null;
    private Bitmap mDrawableScalePressed = null;
    private Bitmap mDrawableDeleteNormal = null;
    private Bitmap mDrawableFlipVNormal = null;
    /**
     * Only isScaleBtnPressed is set in this class, during a corner drag, and it selects the
     * pressed scale icon; ACTION_UP clears all four.
     */
    private boolean isEditBtnPressed = false;
    private boolean isScaleBtnPressed = false;
    private boolean isFlipHBtnPressed = false;
    private boolean isFlipVBtnPressed = false;
    /**
     * Recomputed in init as 4 × mScreenScale, truncated to int.
     */
    private int mStrokeWidth = 4;

    private Paint mFramePaint = new Paint();
    private TextPaint mTextPaint = new TextPaint();
    private Paint mImagePaint = new Paint();

    private OnBubbleClickListener mOnBubbleClickListener;
    /**
     * View size stored by onSizeChanged; addDialog uses it to centre a sticker that is given no
     * position.
     */
    public int width;
    public int height;

    /**
     * Extra factor on a new sticker's starting size. setSlideUpScale accepts only values below 1.
     */
    private float slideUpScale = 1f;
    /**
     * Applied to the canvas in onDraw so every bitmap and line is drawn with anti-aliasing and
     * bitmap filtering.
     */
    private PaintFlagsDrawFilter paintFlagsDrawFilter =
            new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Twice this dimension is the minimum top-edge length used by isDistanceTooSmall for stickers
     * whose template gives no minimum width.
     */
    private float mMinWidth = getResources().getDimension(R.dimen.bubble_icon_width);
    /**
     * Reused by onDraw on every frame to place the three button icons, so no Matrix is allocated
     * while drawing.
     */
    private Matrix rotateMatrix = new Matrix();
    private Matrix deleteMatrix = new Matrix();
    private Matrix flipMatrix = new Matrix();
    Bitmap mLayerBitmap;
    Toast mOverLimitToast;
    /**
     * When false, onDraw paints no stickers.
     */
    boolean mShowStickers = true;
    /**
     * The selected sticker's frame and buttons are drawn only while this is true. A hit on touch
     * down and addDialog set it, and a tap on empty space that deselects clears it.
     */
    boolean mShowBorder = true;
    /**
     * Gets onMovingBegin when a drag passes 10 px or two fingers are held apart, and gets
     * onMovingEnd on every ACTION_UP.
     */
    Editor.MovingListener mMovingListener;

    /**
     * The constructor runs init, which also builds the sticker list and installs the touch
     * listener.
     */
    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Every call replaces the sticker list with an empty one, reloads the icons, clears the
     * template map and installs a fresh touch listener. A second call, as reloadTemplate makes,
     * therefore discards all stickers and templates. The drawables are cast to BitmapDrawable, so
     * the resources must be bitmap images.
     */
    public void init() {
        mDialogInfos = new ArrayList<DialogInfo>();
        // Example: density 3.0 gives a scale of 1.5, and density 2.0 gives 1.
        mScreenScale = getResources().getDisplayMetrics().density / 2;
        Drawable dr = getResources().getDrawable(R.drawable.btn_dialog_scale_normal);

        mDrawableScaleNormal = ((BitmapDrawable) dr).getBitmap();
        dr = getResources().getDrawable(R.drawable.btn_dialog_scale_pressed);
        mDrawableScalePressed = ((BitmapDrawable) dr).getBitmap();
        dr = getResources().getDrawable(R.drawable.btn_dialog_delete_normal);
        mDrawableDeleteNormal = ((BitmapDrawable) dr).getBitmap();
        dr = getResources().getDrawable(R.drawable.btn_dialog_rotate_normal);
        mDrawableFlipVNormal = ((BitmapDrawable) dr).getBitmap();
        // If the icon is null, mRadius keeps its old value, which is 0 the first time. With 0 no
        // corner test in whichSelected can pass, because a squared distance is never below 0.
        if (mDrawableScaleNormal != null) {
            mRadius = (int) (mDrawableScaleNormal.getWidth() / 2 * mScreenScale);
            ZebraLog.d(TAG, " mRadius " + mRadius);
        }
        mFramePaint.setAntiAlias(true);
        mFramePaint.setColor(0xFFEEEEEE);
        mFramePaint.setStyle(Paint.Style.STROKE);
        // Example: at density 2 the scale is 1, so the frame is 4 px wide.
        mStrokeWidth = (int) (4 * mScreenScale);
        mFramePaint.setStrokeWidth(mStrokeWidth);
        mImagePaint.setAntiAlias(true);
        // Replaces the TextPaint made by the field initialiser, so a repeated init also starts
        // with a fresh text paint.
        mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);
        dlgConstMap.clear();

        /**
         * 触摸事件处理
         */
        OnTouchListener touchListener = new OnTouchListener() {

            // State that persists between events of one gesture. vectorOnePoint is the previous
            // vector from the sticker centre to the finger in a corner drag. The vectorTwoPoint
            // fields are the previous vector between two fingers; local variables of the same
            // names shadow them, so they are written as this.vectorTwoPointX.
            float vectorOnePointX;
            float vectorOnePointY;
            float vectorTwoPointY;
            float vectorTwoPointX;
            // Length of the previous sample's vector. ACTION_DOWN resets it to 0, which makes the
            // first move event of a gesture record a sample without applying any rotation or zoom.
            float baseDistance = 0f;

            // Index returned by whichSelected on the last press, taken before setAsTop reorders
            // the list; INVALID means the press missed every sticker.
            int downSelect = INVALID;
            // True when the press landed on the sticker that was already selected; a tap then
            // calls onClickSameSticker.
            boolean reSelected = false;
            // Previous midpoint of two fingers, used to pan the sticker by the change in midpoint.
            float medianY;
            float medianX;

            // 记录手指移动的具体位置
            float moveBaseX;
            float moveBaseY;

            // DOWN and MOVE return true so the view keeps receiving the gesture. UP returns false
            // when the press missed every sticker.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean ret = false;
                // The mask removes the pointer index. ACTION_POINTER_DOWN, ACTION_POINTER_UP and
                // ACTION_CANCEL go to the default branch and change nothing.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        if (QLog.isColorLevel()) {
                            QLog.i(TAG, QLog.CLR, "ACTION_DOWN + BEGIN:" + displayBounds);
                        }
                        // 按下位置像素
                        mDownX = event.getX();
                        mDownY = event.getY();
                        // Seeding the move base with the press point makes the first drag offset
                        // measure from where the finger went down.
                        moveBaseX = mDownX;
                        moveBaseY = mDownY;
                        // 初始化基准差值
                        baseDistance = 0f;
                        reSelected = false;
                        // 获取选中编号
                        downSelect = whichSelected((int) mDownX, (int) mDownY);
                        // The whichSelected call above has also set mMode. A newly hit sticker is
                        // moved to the end of the list, and setAsTop points mSelected at its new
                        // index.
                        if (downSelect != INVALID) {
                            // A second press on the selected sticker does not reorder the list; it
                            // only marks reSelected for the tap check on release.
                            if (mSelected != downSelect) {
                                // 选中新贴纸,置为选中状态
                                mSelected = downSelect;
                                setAsTop(mSelected);
                            } else {
                                // 重复点击已选中贴纸
                                reSelected = true;
                            }
                        }

                        if (QLog.isColorLevel()) {
                            QLog.d(TAG, QLog.CLR, "ACTION_DOWN mSelected = " + mSelected);
                        }

                        // A miss leaves the border flag as it is; ACTION_UP decides whether to
                        // deselect.
                        if (downSelect != INVALID) {
                            mShowBorder = true;
                        }
                        invalidate();
                        ret = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (QLog.isColorLevel()) {
                            QLog.d(TAG, QLog.CLR, "ACTION_MOVE + BEGIN");
                        }
                        // A miss leaves mMode at NONE, and a press on the delete or flip corner
                        // leaves CLOSE or FLIP, so none of these presses ever drags.
                        if (mMode != FOCUSED && mMode != ZOOM_ROTATE) {
                            return true;
                        }
                        // getDialogInfo returns null for INVALID or any out-of-range index.
                        DialogInfo currentDlg = getDialogInfo(mSelected);
                        // 当前对象为空, 不作处理
                        if (currentDlg == null) {
                            return true;
                        }
                        // With one pointer, a press on the scale corner rotates and zooms about
                        // the sticker centre and any other press pans. With two pointers, the
                        // fingers pan, rotate and zoom about their midpoint.
                        if (event.getPointerCount() == 1) {
                            // 单点触控, 对象平移
                            float moveX = event.getX();
                            float moveY = event.getY();
                            if (mSelected != INVALID) {
                                // If the finger comes back within mRadius of the sticker centre,
                                // the gesture turns into a plain drag for the rest of the press.
                                if (mMode == ZOOM_ROTATE) {
                                    // 判断是否回到中心范围内, 是则转为拖动
                                    if ((Math.pow(moveX - currentDlg.picCenter.x, 2)
                                            + Math.pow(moveY - currentDlg.picCenter.y, 2)) < mRadius
                                            * mRadius) {
                                        mMode = FOCUSED;
                                        return true;
                                    }
                                    // Vector from the sticker centre to the finger. Its turn and
                                    // change in length since the last event give the rotation and
                                    // the zoom.
                                    float vectorTwoPointX = moveX - currentDlg.picCenter.x;
                                    float vectorTwoPointY = moveY - currentDlg.picCenter.y;
                                    // 移动后对象中心向量的长度
                                    float distance = (float) Math.sqrt(vectorTwoPointX
                                            * vectorTwoPointX + vectorTwoPointY * vectorTwoPointY);
                                    // The pivot is the sticker's current centre, so rotating and
                                    // zooming keep the centre in place.
                                    float vectorMiddlePointX = currentDlg.picCenter.x;
                                    float vectorMiddlePointY = currentDlg.picCenter.y;

                                    // 按下对象中心向量的长度
                                    float distance2 = (float) Math.sqrt(vectorOnePointX
                                            * vectorOnePointX + vectorOnePointY * vectorOnePointY);
                                    // The cross product divided by both lengths is the sine of the
                                    // turn, and asin gives a signed angle between -90 and 90
                                    // degrees, which is enough for the small turn between two
                                    // events. Example: (10,0) then (10,1) gives a cross of 10,
                                    // lengths 10 and about 10.05, a sine of about 0.0995, and
                                    // about 5.7°. The zero-length check avoids dividing by zero.
                                    if (distance != 0) {
                                        // 计算a向量到b向量的旋转角的sin值,(xa,ya),(xb,yb)向量
                                        float deltaAngle = (float) (Math.asin((vectorOnePointX * vectorTwoPointY
                                                - vectorOnePointY * vectorTwoPointX)
                                                / (distance * distance2))
                                                * 180 / Math.PI);
                                        // 第二次确定移动后中心坐标
                                        if (baseDistance != 0) {
                                            // 进行缩放和旋转操作
                                            currentDlg.refreshDlgAngle(deltaAngle);
                                            if (QLog.isColorLevel()) {
                                                QLog.d(TAG, QLog.CLR, "ACTION_MOVE, theta = " + deltaAngle + ", angle = " + currentDlg.angle);
                                            }
                                            // 旋转
                                            currentDlg.rotate(deltaAngle, vectorMiddlePointX,
                                                    vectorMiddlePointY);
                                            // 缩放
                                            float distanceScale = distance / baseDistance;

                                            // Measures the top edge, vertex 0 to vertex 1. While
                                            // that edge is shorter than the minimum, ratios below
                                            // 1 are raised to 1, so the sticker can grow but not
                                            // shrink further.
                                            if (isDistanceTooSmall(currentDlg.minWidthInPixel, currentDlg.picVex[0], currentDlg.picVex[1], currentDlg.picVex[2], currentDlg.picVex[3])) {
                                                if (distanceScale < 1) {
                                                    distanceScale = 1;
                                                }
                                            }
                                            // The ratio is the current finger distance over the
                                            // previous one, for example 120 / 100 = 1.2. zoom then
                                            // applies its own limits on the accumulated scale.
                                            // Rotation is applied first, and both steps use the
                                            // same pivot.
                                            currentDlg.zoom(distanceScale, vectorMiddlePointX,
                                                    vectorMiddlePointY);
                                            invalidate();
                                        }
                                    }
                                    // Stored even on the first move event, so the next event has a
                                    // sample to compare with.
                                    baseDistance = distance;
                                    vectorOnePointY = vectorTwoPointY;
                                    vectorOnePointX = vectorTwoPointX;
                                    // Keeps the pressed scale icon shown until the finger lifts.
                                    isScaleBtnPressed = true;
                                } else {
                                    // Offset since the previous event, because moveBase is updated
                                    // after every move.
                                    float xOffset = moveX - moveBaseX;
                                    float yOffset = moveY - moveBaseY;
                                    // A jump of 180 px or more in one event is skipped. moveBase
                                    // is still updated below, so the next event measures from the
                                    // new position.
                                    if (xOffset * xOffset + yOffset * yOffset < NORMAL_MOVE * NORMAL_MOVE) {
                                        // moveInBounds takes the step back if it would carry the
                                        // sticker centre out of displayBounds while the centre was
                                        // inside.
                                        currentDlg.moveInBounds(displayBounds, xOffset, yOffset);
                                    }
                                    // More than 10 px in a single event reports the start of a
                                    // drag; the listener can be told this many times during one
                                    // drag.
                                    if (Math.abs(xOffset) > 10 || Math.abs(yOffset) > 10) {
                                        if (mMovingListener != null) {
                                            mMovingListener.onMovingBegin();
                                        }
                                    }
                                    invalidate();
                                }
                            }
                            // Updated for every single-finger move, including corner drags, so the
                            // offsets stay relative to the last event.
                            moveBaseX = moveX;
                            moveBaseY = moveY;
                            if (QLog.isColorLevel()) {
                                QLog.d(TAG, QLog.CLR, "picMatrix: " + currentDlg.picMatrix + ", bgMatrix:" + currentDlg.bgMatrix);
                            }
                        } else if (event.getPointerCount() == 2) {
                            // 双点触控
                            // 获取第点0和第2点的坐标
                            float pointOneX = event.getX(0);
                            float pointOneY = event.getY(0);
                            float pointTwoX = event.getX(1);
                            float pointTwoY = event.getY(1);

                            // 移动后对象中心向量
                            float vectorTwoPointX = pointOneX - pointTwoX;
                            // Vector from the second finger to the first. Its turn and change in
                            // length between events drive rotation and zoom.
                            float vectorTwoPointY = pointOneY - pointTwoY;
                            // 移动后对象中心向量的长度
                            float distance = (float) Math.sqrt(vectorTwoPointX * vectorTwoPointX + vectorTwoPointY * vectorTwoPointY);
                            // Midpoint of the two fingers, the pivot for both the rotation and the
                            // zoom.
                            float vectorMiddlePointX = (pointOneX + pointTwoX) / 2;
                            float vectorMiddlePointY = (pointOneY + pointTwoY) / 2;

                            // 按下对象中心向量的长度
                            float distance2 = (float) Math.sqrt(this.vectorTwoPointX * this.vectorTwoPointX + this.vectorTwoPointY * this.vectorTwoPointY);
                            // The same sine-of-angle formula as the single-finger case, using the
                            // previous finger vector stored in the fields.
                            if (distance != 0) {
                                // 计算a向量到b向量的旋转角的sin值,(xa,ya),(xb,yb)向量
                                float deltaAngle = (float) (Math.asin((this.vectorTwoPointX * vectorTwoPointY
                                        - this.vectorTwoPointY * vectorTwoPointX)
                                        / (distance * distance2))
                                        * 180 / Math.PI);
                                // 第二次确定移动后中心坐标
                                if (mSelected != INVALID) {
                                    // After a press, the first two-finger event with baseDistance
                                    // at 0 only records a sample.
                                    if (baseDistance != 0) {
                                        // Pans by how far the midpoint moved since the last event,
                                        // with the same out-of-bounds step-back as a single-finger
                                        // drag.
                                        currentDlg
                                                .moveInBounds(displayBounds, (pointTwoX + pointOneX) / 2 - medianX, (pointTwoY + pointOneY) / 2 - medianY);

                                        // 进行缩放和旋转操作
                                        currentDlg.refreshDlgAngle(deltaAngle);
                                        if (QLog.isColorLevel()) {
                                            QLog.d(TAG, QLog.CLR, "ACTION_MOVE_2, theta = " + deltaAngle + ", angle = " + currentDlg.angle);
                                        }
                                        // 旋转
                                        currentDlg.rotate(deltaAngle, vectorMiddlePointX,
                                                vectorMiddlePointY);
                                        // 缩放
                                        float distanceScale = distance / baseDistance;

                                        // The same minimum-width floor as the single-finger case:
                                        // no shrinking once the top edge is below the limit.
                                        if (isDistanceTooSmall(currentDlg.minWidthInPixel, currentDlg.picVex[0], currentDlg.picVex[1], currentDlg.picVex[2], currentDlg.picVex[3])) {
                                            if (distanceScale < 1) {
                                                distanceScale = 1;
                                            }
                                        }
                                        currentDlg.zoom(distanceScale, vectorMiddlePointX, vectorMiddlePointY);
                                        invalidate();
                                    }
                                }
                                // This tests how far apart the two fingers are, not how far they
                                // moved, so it fires on every such event while the fingers are
                                // more than 10 px apart.
                                if (distance > 10) {
                                    if (mMovingListener != null) {
                                        mMovingListener.onMovingBegin();
                                    }
                                }
                            }

                            // 双点移动
                            baseDistance = distance;
                            // Saved through the fields because the locals shadow them; the next
                            // two-finger event compares against these values.
                            this.vectorTwoPointX = vectorTwoPointX;
                            this.vectorTwoPointY = vectorTwoPointY;
                            // Midpoint saved for the pan on the next event.
                            medianX = (event.getX(0) + event.getX(1)) / 2;
                            medianY = (event.getY(0) + event.getY(1)) / 2;
                        }
                        ret = true;
                        break;

                    case MotionEvent.ACTION_UP:

                        if (QLog.isColorLevel()) {
                            QLog.i(TAG, QLog.CLR, "ACTION_UP + BEGIN");
                        }

                        // Sent on every release, whether or not onMovingBegin was ever sent.
                        if (mMovingListener != null) {
                            mMovingListener.onMovingEnd();
                        }

                        // The redraw is requested only when a pressed icon was showing.
                        if (isScaleBtnPressed
                                || isEditBtnPressed
                                || isFlipHBtnPressed
                                || isFlipVBtnPressed) {
                            isEditBtnPressed = false;
                            isScaleBtnPressed = false;
                            isFlipHBtnPressed = false;
                            isFlipVBtnPressed = false;
                            invalidate();
                        }

                        // 按上时位置像素
                        float upX = event.getX();
                        float upY = event.getY();
                        // The sticker is looked up by mSelected, not by downSelect, because
                        // setAsTop may have moved it to a new index.
                        if (downSelect != INVALID) {
                            DialogInfo selectedDlg = getDialogInfo(mSelected);
                            if (selectedDlg == null) {
                                return true;
                            }
                            // Any release that started on a sticker marks it edited, a plain tap
                            // included; the PhotoDialogInfo built from it copies this flag.
                            selectedDlg.isEdited = true;
                            // Example: an angle of 358.5 leaves 88.5 after % 90, which is within 3
                            // of 90, so the result is 360 − 358.5 = 1.5. The stored angle then
                            // becomes 360.
                            float adjustAngle = selectedDlg.getRotate2RectDegree();
                            if (QLog.isColorLevel()) {
                                QLog.d(TAG, QLog.CLR, "ACTION_UP, adjust angle = " + adjustAngle);
                            }
                            // The angle and both matrices are turned by the same amount about the
                            // centre, so the drawn sticker, its frame and the stored angle stay in
                            // step.
                            if (adjustAngle != 0) {
                                float vectorMiddlePointX = selectedDlg.picCenter.x;
                                float vectorMiddlePointY = selectedDlg.picCenter.y;
                                selectedDlg.refreshDlgAngle(adjustAngle);
                                selectedDlg.rotate(adjustAngle, vectorMiddlePointX, vectorMiddlePointY);
                            }

                            // 按上和按下时距离 小于IS_CLICK则认为是点击事件
                            if ((Math.pow(upX - mDownX, 2) + Math.pow(upY - mDownY, 2)) < IS_CLICK) {
                                // 单击[贴图]事件
                                if (mDialog != null) {
                                    mDialog.dismiss();
                                }
                                // This branch runs on a tap, a release under 10 px from the press.
                                // A tap on the delete corner removes the selected sticker, which
                                // setAsTop has made the last entry. The selection is then cleared
                                // to INVALID, overriding the index deleteDialog picked, and
                                // deleteDialog leaves mMode at NONE.
                                if (mMode == CLOSE) {
                                    ZebraLog.d(TAG, "harlan delete dialog");
                                    deleteDialog();
                                    mSelected = INVALID;
                                } else if (mMode == FLIP) {
                                    // 镜像
                                    if (QLog.isColorLevel()) {
                                        QLog.d(TAG, QLog.CLR, "ACTION_UP, mMode == FLIP");
                                    }
                                    // initCenterX/Y hold the bitmap's own centre, not a screen
                                    // point. flipBg uses preScale, which works in bitmap
                                    // coordinates, so this mirrors the image about its middle.
                                    float vectorMiddlePointX = selectedDlg.initCenterX;
                                    float vectorMiddlePointY = selectedDlg.initCenterY;
                                    // Each tap alternates horizontal and vertical mirrors: 0 → 1
                                    // (horizontal), 1 → 2 (both), 2 → 3 (vertical only), 3 → 0
                                    // (original), matching the meanings listed on the flipMode
                                    // field.
                                    switch (selectedDlg.flipMode) {
                                        case 0:
                                        case 2:
                                            selectedDlg.flipMode++;
                                            selectedDlg.flipBg(false, vectorMiddlePointX, vectorMiddlePointY);
                                            break;
                                        case 1:
                                        case 3:
                                            selectedDlg.flipMode++;
                                            if (selectedDlg.flipMode == 4) {
                                                selectedDlg.flipMode = 0;
                                            }
                                            selectedDlg.flipBg(true, vectorMiddlePointX, vectorMiddlePointY);
                                            break;
                                        default:
                                            break;
                                    }
                                } else if (mMode == ZOOM_ROTATE) {
                                    mMode = FOCUSED;
                                } else if (mMode == FOCUSED) {
                                } else if (mMode == CLOSE) {
                                    mMode = NONE;
                                }
                                // After a delete, mSelected is INVALID, so no callback fires. A
                                // tap on the flip corner is also excluded.
                                if (reSelected && mSelected != INVALID && mMode != FLIP) {
                                    // 项目选择后, 相同贴纸点击, 再次弹出菜单
                                    if (mOnBubbleClickListener != null) {
                                        mOnBubbleClickListener.onClickSameSticker();
                                    }
                                }
                                // setAsTop ignores INVALID, so this does nothing after a delete.
                                setAsTop(mSelected);
                                invalidate();
                            } else {
                                // 拖动/缩放/旋转 完毕
                                mMode = FOCUSED;
                            }
                            ret = true;
                        } else {
                            // 以下为对象没有被选中后的事件
                            // 单击非项目区域事件
                            if ((Math.pow(upX - mDownX, 2) + Math.pow(upY - mDownY, 2)) < IS_CLICK) {
                                // A tap on empty space first only deselects. Only a tap made while
                                // nothing is selected reports its press point to
                                // onClickOutsideBubble.
                                if (mSelected != INVALID) {
                                    mSelected = INVALID;
                                    mShowBorder = false;
                                } else {
                                    if (mOnBubbleClickListener != null) {
                                        mOnBubbleClickListener.onClickOutsideBubble((int) mDownX,
                                                (int) mDownY);
                                    }
                                }
                                invalidate();
                            }
                            // Returning false for a release that missed every sticker leaves the
                            // event unconsumed by this view.
                            ret = false;
                        }

                        break;
                    default:
                        break;
                }
                return ret;
            }
        };
        setOnTouchListener(touchListener);
    }

    /**
     * 触屏消息接口
     */
    public static interface OnBubbleClickListener {
        /**
         * Called when the already selected sticker is tapped, but not when the tap lands on its
         * flip corner.
         */
        public abstract void onClickSameSticker();

        /**
         * Receives the press point, truncated to int, of a tap on empty space made while no
         * sticker was selected.
         */
        public abstract void onClickOutsideBubble(int x, int y);
    }

    public void setOnBubbleClickListener(OnBubbleClickListener listener) {
        mOnBubbleClickListener = listener;
    }

    /**
     * Values of 1 or more are ignored, so once lowered the factor cannot be set back to 1 through
     * this method.
     */
    public void setSlideUpScale(float scale) {
        if (scale < 1) {
            this.slideUpScale = scale;
        }
    }

    /**
     * 贴纸数据结构
     */
    public static class DialogInfo {
        public String dlgId;       // id
        public Bitmap pic;      // 气泡贴纸
        /**
         * Draws the bitmap. It gets every move, rotate and zoom that picMatrix gets, plus the
         * flips.
         */
        public Matrix bgMatrix; // 气泡贴纸矩阵
        /**
         * Maps initialPicVex to picVex. It is never flipped, so the frame corners and the buttons
         * placed on them stay where they are when the image is mirrored.
         */
        public Matrix picMatrix;   // 气泡贴纸边框矩阵
        /**
         * Midpoint of the diagonal from vertex 0 to vertex 2, truncated to whole pixels.
         */
        public Point picCenter;    // 气泡贴纸中心点
        /**
         * Product of the ratios zoom has applied, kept between MIN_PIC_SCALE and MAX_PIC_SCALE.
         */
        public float picScale;     // 气泡贴纸缩放比例
        public float initCenterX;  // 初始中心 x
        public float initCenterY;  // 初始中心 y
        /**
         * Corners of the bitmap as x,y pairs in clockwise order from top-left: (0,0), (w,0),
         * (w,h), (0,h). picVex keeps the same order after mapping.
         */
        public float[] initialPicVex; // 气泡贴纸初始顶点
        /**
         * Corners on screen. Vertex 0 carries the delete button, vertex 1 the flip button and
         * vertex 2 the scale button.
         */
        public float[] picVex;        // 气泡贴纸当前边框顶点
        public Path picPath;       // 气泡贴纸当前边框

        public String recordedContent;
        public float textSize;
        /**
         * Sum of the rotation steps in degrees, wrapped once per step by refreshDlgAngle into
         * about 0 to 360.
         */
        public float angle; // 角度
        /**
         * Multiplied by each ratio zoom actually applies, after clamping.
         */
        public float scale; // 缩放
        public boolean editable;
        /**
         * Copied from the template by addDialog. A minimum width of 0 makes isDistanceTooSmall use
         * the view's default.
         */
        public float minHeightInPixel = 0;
        public float minWidthInPixel = 0;
        public VerticalLayout vLayout;
        /**
         * Creation time from SystemClock.uptimeMillis, set in addDialog.
         */
        long addTime = 0;
        /**
         * Changed only by taps on the flip corner; onDraw's flip icon branches on it.
         */
        public int flipMode = 0;                // 0:原始状态, 1:水平翻转, 2:水平垂直翻转, 3:垂直翻转
        /**
         * Set when a gesture that started on this sticker ends.
         */
        public boolean isEdited = false;

        private Context mContext;

        /**
         * Both matrices start as identity, and the vertex arrays stay zero until initBg decodes a
         * bitmap.
         */
        public DialogInfo(Context context, String id) {
            this.mContext = context;
            this.dlgId = id;
            picMatrix = new Matrix();
            picMatrix.setScale(1, 1);
            bgMatrix = new Matrix();
            bgMatrix.setScale(1, 1);
            initialPicVex = new float[8];
            picVex = new float[8];
            picCenter = new Point();
            picPath = new Path();
            recordedContent = "Tap to edit";
            angle = 0;
            scale = 1.0f;
            flipMode = 0;
        }

        @Override
        public String toString() {
            return "DialogInfo{" +
                    "dlgId='" + dlgId + '\'' +
                    ", pic=" + pic +
                    ", bgMatrix=" + bgMatrix +
                    ", picMatrix=" + picMatrix +
                    ", picCenter=" + picCenter +
                    ", picScale=" + picScale +
                    ", initCenterX=" + initCenterX +
                    ", initCenterY=" + initCenterY +
                    ", initialPicVex=" + Arrays.toString(initialPicVex) +
                    ", picVex=" + Arrays.toString(picVex) +
                    ", picPath=" + picPath +
                    ", recordedContent='" + recordedContent + '\'' +
                    ", textSize=" + textSize +
                    ", angle=" + angle +
                    ", scale=" + scale +
                    ", flipMode=" + flipMode +
                    ", vLayout=" + vLayout +
                    '}';
        }

        /**
         * Tests only the centre point, so most of a sticker can lie outside the bounds while this
         * still returns true.
         */
        boolean checkIsInBounds(RectF displayBounds) {
            float x = picCenter.x;
            float y = picCenter.y;
            return displayBounds.contains(x, y);
        }

        /**
         * Builds a vertical text layout of recordedContent with the given paint, box size, spacing
         * and centre alignment, and keeps it in vLayout.
         */
        public void initVertical(TextPaint textPaint, int recWidth, int recHeight, float vSpace, float hSpace) {
            vLayout = new VerticalLayout(recordedContent, textPaint,
                    recWidth, recHeight, Layout.Alignment.ALIGN_CENTER, vSpace, hSpace, 1, 100);
            vLayout.setPaint(textPaint);
        }

        /**
         * If decoding returns null, pic stays null and the vertices, outline and centre keep their
         * old values, which are zero for a new sticker. On success the steps must run in order:
         * corners, then mapped vertices, then centre and outline.
         */
        public void initBg(String id, String bgFile, boolean isFileInAssets) {
            dlgId = id;
            if (isFileInAssets) {
                pic = BitmapUtils.decodeSampleBitmapFromAssets(mContext, bgFile, 0, 0);
            } else {
                pic = BitmapUtils.decodeSampledBitmapFromFile(bgFile, 0, 0);
            }
            // Only picScale is reset here, not the matrices, so initBg expects a DialogInfo whose
            // matrices are still identity, as the constructor leaves them.
            picScale = 1;
            if (pic != null) {
                initVex();
                refreshVex();
                refreshCenter();
                refreshPath();
                // Taken while the matrices are identity, so the flip pivot is the bitmap centre in
                // bitmap coordinates.
                initCenterX = picCenter.x;
                initCenterY = picCenter.y;
            }
        }

        /**
         * The new bitmap takes the old one's place: the same centre, angle and flip, and the same
         * width on screen; the vertices, outline and flip centre follow its size.
         */
        public void updateBg(String id, String bgFile, boolean isFileInAssets) {
            dlgId = id;
            Bitmap old = pic;
            if (isFileInAssets) {
                pic = BitmapUtils.decodeSampleBitmapFromAssets(mContext, bgFile, 0, 0);
            } else {
                pic = BitmapUtils.decodeSampledBitmapFromFile(bgFile, 0, 0);
            }
            if (pic != null && old != null) {
                // The pre-operations act on the new bitmap's points before the existing transform:
                // move its centre to the origin, scale by ratio, then move to the old bitmap's
                // centre. Example: old 400×300, new 200×100: ratio 2, and the new centre (100,50)
                // maps to (0,0), then (0,0), then (200,150), the old centre, so it lands where the
                // old centre did.
                float ratio = (float) old.getWidth() / pic.getWidth();
                for (Matrix matrix : new Matrix[] { picMatrix, bgMatrix }) {
                    matrix.preTranslate(old.getWidth() / 2f, old.getHeight() / 2f);
                    matrix.preScale(ratio, ratio);
                    matrix.preTranslate(-pic.getWidth() / 2f, -pic.getHeight() / 2f);
                }
                // Integer division before the float assignment, so a 201-px-wide bitmap gives a
                // flip centre x of 100.
                initCenterX = pic.getWidth() / 2;
                initCenterY = pic.getHeight() / 2;
                initVex();
                refreshVex();
                refreshPath();
                refreshCenter();
            }
        }

        /**
         * Must run before refreshVex whenever pic changes, since the mapped vertices come from
         * these corners.
         */
        private void initVex() {
            initialPicVex[0] = 0;
            initialPicVex[1] = 0;
            initialPicVex[2] = pic.getWidth();
            initialPicVex[3] = 0;
            initialPicVex[4] = pic.getWidth();
            initialPicVex[5] = pic.getHeight();
            initialPicVex[6] = 0;
            initialPicVex[7] = pic.getHeight();
        }

        /**
         * Closed four-sided outline through the current vertices; whichSelected turns it into a
         * Region for hit-testing.
         */
        private void refreshPath() {
            picPath.reset();
            picPath.moveTo(picVex[0], picVex[1]);
            for (int i = 1; i < 4; i++) {
                picPath.lineTo(picVex[2 * i + 0], picVex[2 * i + 1]);
            }
            picPath.close();
        }

        /**
         * The two diagonals of the transformed rectangle bisect each other, so the midpoint of
         * vertices 0 and 2 is the centre at any rotation or scale. The cast to int truncates
         * toward zero.
         */
        private void refreshCenter() {
            picCenter.x = (int) ((picVex[0] + picVex[4]) / 2);
            picCenter.y = (int) ((picVex[1] + picVex[5]) / 2);
        }

        /**
         * Recomputes every vertex from the fixed corners through the current matrix, so the
         * vertices never drift by accumulated step-by-step error.
         */
        private void refreshVex() {
            picMatrix.mapPoints(picVex, initialPicVex);
        }

        /**
         * Post-translation is in screen coordinates, after all earlier transforms, so the offset
         * moves the sticker exactly by (xOffset, yOffset) pixels.
         */
        void move(float xOffset, float yOffset) {
            picMatrix.postTranslate(xOffset, yOffset);
            bgMatrix.postTranslate(xOffset, yOffset);
            refreshVex();
            refreshPath();
            refreshCenter();
        }

        /**
         * The move is taken back only if the centre was inside and the move took it out. A sticker
         * whose centre is already outside moves freely, so it can be dragged back in.
         */
        void moveInBounds(RectF displayBounds, float xOffset, float yOffset) {
            boolean isInBounds = checkIsInBounds(displayBounds);
            move(xOffset, yOffset);
            if (isInBounds && !checkIsInBounds(displayBounds)) {
                move(-xOffset, -yOffset);
            }
        }

        /**
         * Turns both matrices about a screen point but leaves angle unchanged; callers pair it
         * with refreshDlgAngle.
         */
        void rotate(float degree, float px, float py) {
            picMatrix.postRotate(degree, px, py);
            bgMatrix.postRotate(degree, px, py);
            refreshVex();
            refreshPath();
            refreshCenter();
        }

        /**
         * preScale mirrors bgMatrix in bitmap coordinates about (px, py). picMatrix is untouched,
         * so the refresh calls yield the same vertices and centre as before.
         */
        void flipBg(boolean vertical, float px, float py) {
            if (vertical) {
                bgMatrix.preScale(1, -1, px, py);
            } else {
                bgMatrix.preScale(-1, 1, px, py);
            }
            refreshVex();
            refreshPath();
            refreshCenter();
        }

        /**
         * Example: picScale 0.06 and ratio 0.5 would give 0.03, so ratio becomes 0.05 / 0.06 ≈
         * 0.833 and picScale becomes 0.05. At the upper limit an already maximal sticker gets a
         * ratio of 1.
         */
        public void zoom(float ratio, float px, float py) {
            // 为缩放设置限制
            if (picScale * ratio < MIN_PIC_SCALE) {
                ratio = MIN_PIC_SCALE / picScale;
                picScale = MIN_PIC_SCALE;
            } else if (picScale * ratio > MAX_PIC_SCALE) {
                ratio = MAX_PIC_SCALE / picScale;
                picScale = MAX_PIC_SCALE;
            } else {
                picScale = picScale * ratio;
            }
            picMatrix.postScale(ratio, ratio, px, py);
            bgMatrix.postScale(ratio, ratio, px, py);
            refreshVex();
            refreshPath();
            refreshCenter();
            scale *= ratio;
        }

        /**
         * Only enlargement is checked: if growing moves the centre out of bounds, zooming by
         * oldPicScale / picScale restores the earlier scale. Shrinking is never undone.
         */
        public void zoomInBounds(RectF displayBounds, float ratio, float px, float py) {
            if (ratio > 1) {
                boolean isInBounds = checkIsInBounds(displayBounds);
                float oldPicScale = picScale;
                zoom(ratio, px, py);
                if (isInBounds && !checkIsInBounds(displayBounds)) {
                    zoom(oldPicScale / picScale, px, py);
                }
            } else {
                zoom(ratio, px, py);
            }
        }

        /**
         * Wraps once per call, so steps smaller than 360 keep the angle within range. Example: 359
         * + 2 = 1; 1 − 3 = 358; exactly 360 stays 360.
         */
        public void refreshDlgAngle(float theta) {
            angle += theta;
            if (angle > 360) {
                angle -= 360;
            } else if (angle < 0) {
                angle += 360;
            }
        }

        /**
         * Returns the signed turn that would bring the angle onto the nearest multiple of 90, or 0
         * when the angle is more than 3 degrees from every multiple. Example: 92 leaves 2, so the
         * result is 90 − 92 = −2; 88 leaves 88, within 3 of 90, so the result is 2; 45 gives 0.
         */
        private float getRotate2RectDegree() {
            float angle = this.angle;
            float offsetAngle = 0;
            float surplus = angle % 90;
            // Java's % keeps the sign of the dividend, so the remainder is 0 for exact multiples
            // and negative only for a negative angle; both give no adjustment.
            if (surplus <= 0) { // 为长方形四个角，当能除尽时
                if (QLog.isColorLevel()) {
                    QLog.d(TAG, QLog.CLR, "[getRotate2RectDegree] is Rect, no need adjust degree");
                }
            } else if (surplus < AUTO_ROTATE_DEGREE) { // 为长方形的近似4个角
                if (angle < 90) { // 当小于90度时
                    offsetAngle = 0 - angle;
                    if (QLog.isColorLevel()) {
                        QLog.d(TAG, QLog.CLR, "[getRotate2RectDegree] near 0, need adjust degree = " + offsetAngle);
                    }
                } else if (angle < 180) { // 当小于180度时
                    offsetAngle = 90 - angle;
                    if (QLog.isColorLevel()) {
                        QLog.d(TAG, QLog.CLR, "[getRotate2RectDegree] near 90, need adjust degree = " + offsetAngle);
                    }
                } else if (angle < 270) { // 当小于270度时
                    offsetAngle = 180 - angle;
                    if (QLog.isColorLevel()) {
                        QLog.d(TAG, QLog.CLR, "[getRotate2RectDegree] near 180, need adjust degree = " + offsetAngle);
                    }
                } else { // 其他情况，小于360度
                    offsetAngle = 270 - angle;
                    if (QLog.isColorLevel()) {
                        QLog.d(TAG, QLog.CLR, "[getRotate2RectDegree] near 270, need adjust degree = " + offsetAngle);
                    }
                }
            } else if ((Math.abs(surplus - 90) < AUTO_ROTATE_DEGREE)) { // 为长方形的近似4个角
                if (angle < 90) { // 当小于90度时
                    offsetAngle = 90 - angle;
                    if (QLog.isColorLevel()) {
                        QLog.d(TAG, QLog.CLR, "[getRotate2RectDegree] near 90, need adjust degree = " + offsetAngle);
                    }
                } else if (angle < 180) { // 当小于180度时
                    offsetAngle = 180 - angle;
                    if (QLog.isColorLevel()) {
                        QLog.d(TAG, QLog.CLR, "[getRotate2RectDegree] near 180, need adjust degree = " + offsetAngle);
                    }
                } else if (angle < 270) { // 当小于270度时
                    offsetAngle = 270 - angle;
                    if (QLog.isColorLevel()) {
                        QLog.d(TAG, QLog.CLR, "[getRotate2RectDegree] near 270, need adjust degree = " + offsetAngle);
                    }
                } else { // 其他情况，小于360度
                    offsetAngle = 360 - angle;
                    if (QLog.isColorLevel()) {
                        QLog.d(TAG, QLog.CLR, "[getRotate2RectDegree] near 360, need adjust degree = " + offsetAngle);
                    }
                }
            }
            return offsetAngle;
        }

        /**
         * True when the angle is within 3 degrees of a multiple of 90, exact multiples included,
         * since a remainder of 0 is below 3.
         */
        private boolean checkNeedAdjust() {
            float angle = this.angle;
            boolean needAdjust = false;
            float surplus = angle % 90;
            if ((surplus < AUTO_ROTATE_DEGREE) || (Math.abs(surplus - 90) < AUTO_ROTATE_DEGREE)) {
                if (QLog.isColorLevel()) {
                    QLog.d(TAG, QLog.CLR, "[checkNeedAdjust] need adjust = true");
                }
                needAdjust = true;
            } else {
                if (QLog.isColorLevel()) {
                    QLog.d(TAG, QLog.CLR, "[checkNeedAdjust] need adjust = false");
                }
            }
            return needAdjust;
        }
    }

    /**
     * Per-id template built from a TextEntity. addDialog reads the bitmap source, width, minimum
     * size and offsets from it and writes bubbleHeight and sometimes the offsets back, so changes
     * persist for later stickers with the same id.
     */
    public static class BubbleTemplate {
        String bgFile;                                   // 气泡文件
        boolean isFileInAssets;
        int bubbleWidth;                                 // 气泡显示宽度
        int bubbleHeight;                                // 气泡显示高度
        float initScale = 1;                             // 气泡初始缩放大小
        Layout.Alignment alignment;
        int paddingLeft = 30;                            // 气泡文字间隔 左
        int paddingTop = 30;                             // 气泡文字间隔 上
        int paddingRight = 30;                           // 气泡文字间隔 右
        int paddingBottom = 50;                          // 气泡文字间隔 下
        String defaultText = "Tap to edit";              // 气泡默认字符串
        int initFontSize = 30;                           // 默认字号大小
        int fontId = 0;                                  // 字体ID
        int textColor = Color.BLACK;                     // 字体颜色
        int textMaxLen;                                  // 字符串最大长度（按行截断）
        float strokeWidth = 0;                           // 文字描边宽度
        int strokeColor = Color.WHITE;                   // 文字描边颜色
        TextShadow textShadow = new TextShadow();        // 文字阴影
        boolean vertical;                                // 竖排文字
        float angle;                                     // 默认角度
        float vSpace;                                    // 列间距
        float hSpace;                                    // 行间距
        float minWidth = 0;                              // 最小宽
        float minHeight = 0;                             // 最小高
        Path textPath;                                   // 文字分布的Path
        int stickerPosition = -1;                        // 贴纸位置
        float stickerScale2Face = 1.0f;                  // 贴纸根据人脸缩放系数
        float stickerOffset_x;                           // 贴纸x方向偏移量
        float stickerOffset_y;                           // 贴纸y方向偏移量
        int stickerPivot1;                               // 第一关键点
        int stickerPivot2;                               // 第二关键点

        /**
         * fontId, alignment and textShadow are not taken from the entity and keep their defaults.
         */
        public BubbleTemplate(String bgFile, boolean isFileInAssets, TextEntity textEntity) {
            this.bgFile = bgFile;
            this.isFileInAssets = isFileInAssets;

            // The display width is 600 × initScale, truncated; the default entity's 0.54 gives
            // 324.
            initScale = textEntity.initScale;
            bubbleWidth = (int) (initScale * 600);

            paddingLeft = textEntity.paddingLeft;
            paddingTop = textEntity.paddingTop;
            paddingRight = textEntity.paddingRight;
            paddingBottom = textEntity.paddingButtom;
            defaultText = textEntity.textDefault;

            initFontSize = textEntity.fontSize;
            textColor = textEntity.textColor;
            // Without a stroke, the width stays 0 and the colour white.
            strokeWidth = textEntity.hasStroke ? textEntity.strokeWidth : strokeWidth;
            strokeColor = textEntity.hasStroke ? textEntity.strokeColor : strokeColor;

            vertical = textEntity.vertical;
            vSpace = textEntity.vSpace;
            hSpace = textEntity.hSpace;
            angle = textEntity.angle;
            textMaxLen = textEntity.textPathMaxLen;
            minWidth = textEntity.minWidth;
            minHeight = textEntity.minHeight;
            if (textEntity.textPath != null) {
                textPath = textEntity.textPath;
            }
            stickerPosition = textEntity.stickerPosition;
            stickerOffset_x = textEntity.stickerOffset_x;
            stickerOffset_y = textEntity.stickerOffset_y;
            stickerScale2Face = textEntity.stickerScale;
            stickerPivot1 = textEntity.anglePivot1;
            stickerPivot2 = textEntity.anglePivot2;
        }


        public boolean isVertical() {
            return vertical;
        }

        public float getInitAngle() {
            return angle;
        }

        public float getVSpace() {
            return vSpace;
        }

        public float getHSpace() {
            return hSpace;
        }

        public float getInitScale() {
            return initScale;
        }

        public int getPaddingLeft() {
            return paddingLeft;
        }

        public int getPaddingTop() {
            return paddingTop;
        }

        public int getPaddingRight() {
            return paddingRight;
        }

        public int getPaddingBottom() {
            return paddingBottom;
        }

        public int getInitFontSize() {
            return initFontSize;
        }

        public int getTextColor() {
            return textColor;
        }

        public int getFontId() {
            return fontId;
        }
    }

    /**
     * 文字阴影数据结构
     */
    public static class TextShadow {
        /**
         * Shadow blur radius and x, y offsets, plus its colour; the no-argument constructor gives
         * no shadow, in black.
         */
        private float radius;
        private float dx;
        private float dy;
        private int color;

        public TextShadow() {
            radius = 0;
            dx = 0;
            dy = 0;
            color = Color.BLACK;
        }

        public TextShadow(float radius, float dx, float dy, int color) {
            this.radius = radius;
            this.dx = dx;
            this.dy = dy;
            this.color = color;
        }

        public float getRadius() {
            return radius;
        }

        public float getDx() {
            return dx;
        }

        public float getDy() {
            return dy;
        }

        public int getColor() {
            return color;
        }

        /**
         * Divides rather than multiplies, so a ratio of 2 halves the radius and offsets, for
         * example a radius of 4 becomes 2.
         */
        public void scale(float ratio) {
            radius /= ratio;
            dy /= ratio;
            dx /= ratio;
        }
    }

    // 基本素材信息表生成
    public void add2DlgConstMap(StickerTemplate dialogPic) {
        // If the template cannot be parsed into a TextEntity, a fallback entity with fixed values
        // is used, so every call registers a template.
        TextEntity textEntity = dialogPic.parseSticker();
        if (textEntity == null) {
            textEntity = new TextEntity();
            textEntity.initScale = 0.54f;
            textEntity.fontName = 0;
            textEntity.fontSize = 50;
            textEntity.angle = 0;
            textEntity.vertical = false;
            textEntity.vSpace = 0;
            textEntity.hSpace = 0;
            textEntity.textPathMaxLen = 0;
            textEntity.stickerPosition = 0;
            textEntity.stickerScale = 1;
            textEntity.anglePivot1 = 35;
            textEntity.anglePivot2 = 45;
        }
        // A type of -1 marks a bitmap stored in the app's assets, any other value a file path.
        // Registering an id that is already present replaces its template.
        BubbleTemplate bt = new BubbleTemplate(dialogPic.path, dialogPic.type == -1, textEntity);
        dlgConstMap.put(dialogPic.id, bt);
    }

    /**
     * 置顶文本贴纸
     */
    public void setAsTop(int index) {
        // Example: with [A, B, C] and index 0, the list becomes [B, C, A] and mSelected becomes 2.
        // onDraw then paints A last, on top, and whichSelected tests it first.
        if (index < 0 || mDialogInfos == null) {
            return;
        }
        // getDialogInfo has already range-checked the index, and the removal and re-add keep the
        // list size unchanged.
        DialogInfo tmp = getDialogInfo(index);
        mDialogInfos.remove(index);
        mDialogInfos.add(tmp);
        mSelected = mDialogInfos.size() - 1;
    }

    /**
     * Templates are dropped on detach, so a view that is attached again needs them registered
     * again before addDialog can create stickers.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (dlgConstMap != null) {
            dlgConstMap.clear();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Returns true only when the touched bitmap pixel is fully transparent, so a tap there falls
     * through to stickers beneath. A touch that maps outside the bitmap, or a sticker without a
     * bitmap, counts as not transparent.
     */
    boolean isClickPixelTransparent(Region regionRect, DialogInfo dlg, int x, int y) {
        Point center = dlg.picCenter;
        // 把点击的点转动当前贴纸角度
        Matrix tempMatrix = new Matrix();
        // Setting a translation to the point and then post-rotating it leaves the rotated point in
        // the translation slots, which turns the touch back by the sticker's angle into its
        // unrotated frame.
        tempMatrix.setTranslate(x, y);
        tempMatrix.postRotate(-dlg.angle, center.x, center.y);
        float[] tmp = new float[9];
        tempMatrix.getValues(tmp);
        Point target = new Point((int) tmp[Matrix.MTRANS_X], (int) tmp[Matrix.MTRANS_Y]);
        // The unrotated size is the length of the outline's top and left edges, not the bounds of
        // the rotated outline.
        int w = (int) Math.hypot(dlg.picVex[2] - dlg.picVex[0], dlg.picVex[3] - dlg.picVex[1]);
        int h = (int) Math.hypot(dlg.picVex[6] - dlg.picVex[0], dlg.picVex[7] - dlg.picVex[1]);
        Bitmap pic = dlg.pic;
        if (pic == null) {
            return false;
        }
        // In the unrotated frame the sticker is a plain rectangle of size w × h centred on
        // picCenter, so the offset from its top-left corner locates the touch inside it.
        Point left_top = new Point(center.x - w / 2, center.y - h / 2);
        Point offset = new Point(target.x - left_top.x, target.y - left_top.y);
        // This maps the offset inside the sticker to bitmap pixels by proportion. Example:
        // a sticker 200 wide over a 400-px-wide pic gives 50 * 400 / 200 = 100. Integer division
        // truncates, and a zero-size sticker would divide by zero.
        int bx = offset.x * pic.getWidth() / w;
        int by = offset.y * pic.getHeight() / h;
        // Outside the bitmap counts as not transparent, so whichSelected treats a region hit near
        // the border as a real hit.
        if (bx < 0 || bx >= pic.getWidth()) {
            return false;
        }
        if (by < 0 || by >= pic.getHeight()) {
            return false;
        }
        // A pixel value of 0 has all four channels at zero, fully transparent.
        return pic.getPixel(bx, by) == 0;
    }

    /**
     * NONE and FLIP become FOCUSED, and other modes are unchanged. whichSelected calls this only
     * after setting FOCUSED or NONE, so a hit on a sticker's body always ends in FOCUSED.
     */
    void handleModeChange() {
        if (mMode == NONE) {
            mMode = FOCUSED;
            if (QLog.isColorLevel()) {
                QLog.d(TAG, QLog.CLR, "[whichSelected] mMode = FOCUSED");
            }
        } else if (mMode == FOCUSED || mMode == FLIP) {
            mMode = FOCUSED;
            if (QLog.isColorLevel()) {
                QLog.d(TAG, QLog.CLR, "[whichSelected] mMode = FOCUSED");
            }
        }
    }

    /**
     * 获取选择编号
     */
    int whichSelected(final int x, final int y) {
        // Tests stickers from the end of the list, topmost first. For each one, the three corner
        // buttons are checked before the body, for every sticker whether or not its buttons are
        // drawn. A body hit on an opaque pixel wins at once. If only transparent pixels were hit,
        // the topmost sticker whose outline contains the point is returned. A miss sets NONE and
        // returns INVALID. The rect created here is only a buffer that computeBounds overwrites.
        RectF displayRectF = new RectF(0, 0, getWidth(), getHeight());
        int selectedIndex = INVALID;
        if (mDialogInfos != null) {
            // 倒序遍历
            for (int i = mDialogInfos.size() - 1; i >= 0; i--) {
                // The outline's bounds, truncated to int, are the clip for turning the path into a
                // Region.
                mDialogInfos.get(i).picPath.computeBounds(displayRectF, true);
                Region region = new Region();
                region.setPath(mDialogInfos.get(i).picPath, new Region((int) displayRectF.left,
                        (int) displayRectF.top, (int) displayRectF.right, (int) displayRectF.bottom));
                // 旋转位置
                if ((Math.pow(mDownX - mDialogInfos.get(i).picVex[4], 2) + Math.pow(mDownY
                        - mDialogInfos.get(i).picVex[5], 2)) < mRadius * mRadius) {
                    // A press within mRadius of vertex 2, the bottom-right scale button, starts
                    // rotate-and-zoom mode.
                    mMode = ZOOM_ROTATE;
                    if (QLog.isColorLevel()) {
                        QLog.d(TAG, QLog.CLR, "[whichSelected] mMode = ZOOM_ROTATE");
                    }
                    return i;
                } else if ((Math.pow(mDownX - mDialogInfos.get(i).picVex[0], 2) + Math.pow(mDownY
                        - mDialogInfos.get(i).picVex[1], 2)) < mRadius * mRadius) {
                    // A press within mRadius of vertex 0, the top-left delete button.
                    mMode = CLOSE;
                    if (QLog.isColorLevel()) {
                        QLog.d(TAG, QLog.CLR, "[whichSelected] mMode = CLOSE");
                    }
                    return i;
                } else if ((Math.pow(mDownX - mDialogInfos.get(i).picVex[2], 2) + Math.pow(mDownY
                        - mDialogInfos.get(i).picVex[3], 2)) < mRadius * mRadius) {
                    // A press within mRadius of vertex 1, the top-right flip button.
                    mMode = FLIP;
                    if (QLog.isColorLevel()) {
                        QLog.d(TAG, QLog.CLR, "[whichSelected] mMode = FLIP");
                    }
                    return i;
                } else if (region.contains(x, y)) {
                    // Remembers only the first, that is topmost, sticker whose outline contains
                    // the point, as the fallback if every outline hit lands on transparent pixels.
                    if (INVALID == selectedIndex) {
                        selectedIndex = i;
                    }
                    // An opaque hit ends the search, so a transparent area of an upper sticker
                    // does not block one beneath it.
                    if (!isClickPixelTransparent(region, mDialogInfos.get(i), x, y)) {
                        // The branch sets FOCUSED or NONE, and handleModeChange then turns NONE
                        // into FOCUSED.
                        if (i == mSelected || !mDialogInfos.get(i).editable) {
                            mMode = FOCUSED;
                        } else {
                            mMode = NONE;
                        }
                        handleModeChange();
                        return i;
                    }
                }
            }
            // 记录最上层被命中的贴纸
            if (selectedIndex != INVALID) {
                // Reached when the point is inside at least one outline but every hit pixel was
                // transparent; the topmost of those stickers is selected anyway.
                if (selectedIndex == mSelected || !mDialogInfos.get(selectedIndex).editable) {
                    mMode = FOCUSED;
                } else {
                    mMode = NONE;
                }
                handleModeChange();
                return selectedIndex;
            }
        }

        // No sticker contains the point, so the press will not drag anything.
        mMode = NONE;
        return INVALID;
    }

    public void onDraw(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        canvas.drawColor(0);
        canvas.setDrawFilter(paintFlagsDrawFilter);
        if (mShowStickers) {
            // Stickers are painted in list order, so the last entry, where setAsTop puts the
            // selection, is on top.
            for (int i = 0; i < mDialogInfos.size(); i++) {
                DialogInfo dlg = mDialogInfos.get(i);
                // A null entry stops the rest of this frame from drawing.
                if (dlg == null) {
                    return;
                }
                if (QLog.isColorLevel()) {
                    QLog.d(TAG, QLog.CLR, "[onDraw] angle = " + dlg.angle);
                }
                // bgMatrix is used so that flips show in the image, while the frame below follows
                // the unflipped picVex.
                if (BitmapUtils.isLegal(dlg.pic)) {
                    canvas.drawBitmap(dlg.pic, dlg.bgMatrix, mImagePaint);
                }
                // 绘制边框
                if (mSelected == i && mShowBorder) {
                    // The four edges are drawn as separate lines between the vertices. One end of
                    // each line is nudged by half the stroke width, which is integer-divided, for
                    // example 4 / 2 = 2, to close the gaps at the corners.
                    float left_top_x = dlg.picVex[0];
                    float left_top_y = dlg.picVex[1];
                    float left_bottom_x = dlg.picVex[6];
                    float left_bottom_y = dlg.picVex[7];
                    canvas.drawLine(left_top_x, left_top_y, left_bottom_x, left_bottom_y
                            + mStrokeWidth / 2, mFramePaint);
                    left_top_x = dlg.picVex[0];
                    left_top_y = dlg.picVex[1];
                    float right_top_x = dlg.picVex[2];
                    canvas.drawLine(left_top_x, left_top_y, right_top_x + mStrokeWidth / 2,
                            mDialogInfos.get(i).picVex[3], mFramePaint);
                    right_top_x = dlg.picVex[2];
                    float right_top_y = dlg.picVex[3];
                    float right_bottom_x = dlg.picVex[4];
                    float right_bottom_y = dlg.picVex[5];
                    canvas.drawLine(right_top_x, right_top_y - mStrokeWidth / 2, right_bottom_x,
                            right_bottom_y, mFramePaint);
                    right_bottom_x = dlg.picVex[4];
                    right_bottom_y = dlg.picVex[5];
                    left_bottom_x = dlg.picVex[6];
                    left_bottom_y = dlg.picVex[7];
                    canvas.drawLine(right_bottom_x - mStrokeWidth / 2, right_bottom_y,
                            left_bottom_x, left_bottom_y, mFramePaint);

                    canvas.save();
                    // Each button is drawn in a saved canvas turned by the sticker's angle about
                    // its corner, so the icon turns with the sticker. The icon's top-left is
                    // placed at the vertex minus mRadius and scaled by mScreenScale about that
                    // point, so it spans 2 × mRadius and is centred on the vertex. Example: an
                    // 80-px icon at scale 1.5 covers the vertex ±60 px.
                    canvas.rotate(dlg.angle, dlg.picVex[4], dlg.picVex[5]);
                    // 绘制缩放按钮
                    canvas.scale(mScreenScale, mScreenScale, dlg.picVex[4] - mRadius, dlg.picVex[5] - mRadius);
                    rotateMatrix.reset(); // Matrix重用
                    rotateMatrix.setTranslate(dlg.picVex[4] - mRadius, dlg.picVex[5] - mRadius);
                    // The pressed icon shows only while a corner drag is in progress.
                    if (isScaleBtnPressed) {
                        if (mDrawableScalePressed != null && BitmapUtils.isLegal(mDrawableScalePressed)) {
                            canvas.drawBitmap(mDrawableScalePressed, rotateMatrix, null);
                        }
                    } else {
                        if (mDrawableScaleNormal != null && BitmapUtils.isLegal(mDrawableScaleNormal)) {
                            canvas.drawBitmap(mDrawableScaleNormal, rotateMatrix, null);
                        }
                    }
                    canvas.restore();

                    canvas.save();
                    // The delete icon goes on vertex 0, where whichSelected tests for CLOSE.
                    canvas.rotate(dlg.angle, dlg.picVex[0], dlg.picVex[1]);
                    // 绘制删除按钮
                    canvas.scale(mScreenScale, mScreenScale, dlg.picVex[0] - mRadius, dlg.picVex[1] - mRadius);
                    deleteMatrix.reset(); // Matrix重用
                    deleteMatrix.setTranslate(dlg.picVex[0] - mRadius, dlg.picVex[1] - mRadius);
                    if (mDrawableDeleteNormal != null) {
                        canvas.drawBitmap(mDrawableDeleteNormal, deleteMatrix, null);
                    }
                    canvas.restore();

                    canvas.save();
                    // The flip icon goes on vertex 1, where whichSelected tests for FLIP.
                    canvas.rotate(dlg.angle, dlg.picVex[2], dlg.picVex[3]);
                    // 绘制翻转按钮
                    canvas.scale(mScreenScale, mScreenScale, dlg.picVex[2] - mRadius, dlg.picVex[3] - mRadius);
                    flipMatrix.reset(); // Matrix重用
                    flipMatrix.setTranslate(dlg.picVex[2] - mRadius, dlg.picVex[3] - mRadius);
                    // Both branches draw the same icon, and a flipMode outside 0 to 3 draws none.
                    switch (dlg.flipMode) {
                        case 0:
                        case 2:
                            if (mDrawableFlipVNormal != null && BitmapUtils.isLegal(mDrawableFlipVNormal)) {
                                canvas.drawBitmap(mDrawableFlipVNormal, flipMatrix, null);
                            }
                            break;
                        case 1:
                        case 3:
                            if (mDrawableFlipVNormal != null && BitmapUtils.isLegal(mDrawableFlipVNormal)) {
                                canvas.drawBitmap(mDrawableFlipVNormal, flipMatrix, null);
                            }
                            break;
                    }
                    canvas.restore();
                }
            }
        }
    }

    /**
     * 添加贴纸
     */
    public void addDialog(Context context, String id, float xOnScreen, float yOnScreen) {
        // An id with no registered template does nothing.
        BubbleTemplate module = dlgConstMap.get(id);
        if (module != null) {
            DialogInfo dlg = new DialogInfo(context, id);

            // Time since boot in milliseconds, unaffected by wall-clock changes.
            dlg.addTime = SystemClock.uptimeMillis();
            dlg.initBg(id, module.bgFile, module.isFileInAssets);
            if (dlg.pic != null) {
                int w = dlg.pic.getWidth();
                int h = dlg.pic.getHeight();
                // Integer arithmetic: a 324-wide template with a 400×300 bitmap gives 324 × 300 /
                // 400 = 243. The result is written into the shared template.
                module.bubbleHeight = module.bubbleWidth * h / w;
                // Offsets that are both Float.MAX_VALUE are replaced by the bitmap centre, and the
                // change stays in the template.
                if (module.stickerOffset_x == Float.MAX_VALUE
                        && module.stickerOffset_y == Float.MAX_VALUE) {
                    module.stickerOffset_x = w / 2f;
                    module.stickerOffset_y = h / 2f;
                }
                // The zoom makes the sticker bubbleWidth/640 of the screen width wide, times
                // slideUpScale. Example: on a 1080-px screen with a width of 324, the factor is
                // 1.6875 × 324 / 400 ≈ 1.37 for a 400-px bitmap, giving about 547 px. zoom still
                // clamps the result.
                float scaleInitial = DeviceUtils.getScreenWidth(super.getContext()) * slideUpScale / 640;
                dlg.zoom(scaleInitial * module.bubbleWidth / w, w / 2, h / 2);
                // Zooming about the bitmap centre leaves the centre at (w/2, h/2). Moving by
                // ((width − w)/2, (height − h)/2) puts it at the view centre, up to integer
                // rounding, and the other branch puts it at the given point. Both negative
                // coordinates mean no position was given.
                if (xOnScreen < 0 && yOnScreen < 0) {
                    dlg.move((width - w) / 2, (height - h) / 2);
                } else {
                    dlg.move(xOnScreen - w / 2, yOnScreen - h / 2);
                }
                // Minimum sizes are copied after the initial zoom, so they do not limit the
                // starting size.
                dlg.minWidthInPixel = module.minWidth;
                dlg.minHeightInPixel = module.minHeight;
            }
            // The new sticker goes to the end of the list, on top, and becomes the selection with
            // its border shown.
            mDialogInfos.add(dlg);
            mSelected = mDialogInfos.size() - 1;
            mShowBorder = true;
            invalidate();
            if (QLog.isColorLevel()) {
                QLog.d(TAG, QLog.CLR, "[addDialog] sid=" + id);
            }
        }
    }

    /**
     * 更新贴纸
     */
    public void replaceDialog(Context context, String id, DialogInfo dlg) {
        // An unknown id does nothing. Otherwise updateBg swaps the bitmap while keeping the
        // sticker's centre, angle, flip and on-screen width.
        BubbleTemplate module = dlgConstMap.get(id);
        if (module != null && dlg.dlgId != id) {
            dlg.updateBg(id, module.bgFile, module.isFileInAssets);
        }
    }

    /**
     * Returns null for a negative or too-large index, including INVALID, so callers must check for
     * null.
     */
    public DialogInfo getDialogInfo(int index) {
        if (mDialogInfos != null) {
            if (index >= 0 && index < mDialogInfos.size()) {
                return mDialogInfos.get(index);
            }
        }

        return null;
    }

    /**
     * 删除当前选中的贴纸, 返回其 id
     */
    public String deleteDialog() {
        // Removes the selected sticker only when it has a bitmap, recycling that bitmap first, and
        // returns its id; otherwise nothing changes and null is returned.
        if (mDialogInfos != null && mDialogInfos.size() >= 1) {
            DialogInfo dlgInfo = getDialogInfo(mSelected);
            if (mSelected >= 0 && mSelected < mDialogInfos.size() && dlgInfo != null && dlgInfo.pic != null) {
                // The bitmap is recycled before the entry leaves the list, and both happen in this
                // call, so the next frame never draws a recycled bitmap.
                BitmapUtils.recycle(dlgInfo.pic);
                DialogInfo dialogInfo = mDialogInfos.get(mSelected);
                mDialogInfos.remove(mSelected);
                // Selection moves to the new last sticker. When the list becomes empty this is −1,
                // which equals INVALID.
                mSelected = mDialogInfos.size() - 1;
                mMode = NONE;
                invalidate();
                if (QLog.isColorLevel()) {
                    QLog.d(TAG, QLog.CLR, "deleteDialog");
                }
                return dialogInfo.dlgId;
            }
        }
        return null;
    }

    /**
     * Calls init, so every sticker and registered template is discarded and a new touch listener
     * replaces the old one.
     */
    public void reloadTemplate(byte sex) {
        init();
        invalidate();
        if (QLog.isColorLevel()) {
            QLog.d(TAG, QLog.CLR, "reLoadTemplate");
        }
    }

    /**
     * 获取全部的贴图信息
     */
    public ArrayList<DialogInfo> getDialogInfos() {
        // Returns the list itself, so changes made by the caller change what is drawn and
        // hit-tested.
        return mDialogInfos;
    }

    /**
     * Empties the list and clears the selection without recycling bitmaps or requesting a redraw.
     */
    public void clearDialog() {
        if (mDialogInfos != null) {
            mDialogInfos.clear();
        }
        mSelected = INVALID;
    }

    /**
     * Ratio of the photo's width to the display width; for example 2000 / 1000 = 2. Without photo
     * bounds it returns 1.
     */
    public float getPhotoScale() {
        if (photoBounds != null) {
            if (QLog.isColorLevel()) {
                QLog.d(TAG, QLog.CLR, "[getPhotoScale] PhotoScale = " + photoBounds.width() / displayBounds.width());
            }
            return photoBounds.width() / displayBounds.width();
        } else {
            return 1;
        }
    }

    /**
     * Stores the new size so that addDialog can centre stickers that are given no position.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }

    /**
     * Compares squared lengths, which avoids a square root. Callers pass vertices 0 and 1, the top
     * edge. Example: mMinWidth 40 gives a default limit of 80, so a 70-px edge is too small.
     */
    private boolean isDistanceTooSmall(float widthLimitInput, float pointOneX, float pointOneY, float pointTwoX, float pointTwoY) {
        float widthLimit = widthLimitInput;
        if (widthLimitInput == 0.0f) {
            widthLimit = mMinWidth * 2;
        }
        if (QLog.isColorLevel()) {
            QLog.d(TAG, QLog.CLR, "newWidthLimit for sticker/textBubble" + widthLimit);
        }
        // True when the edge is strictly shorter than the limit; an edge exactly at the limit may
        // still shrink once more.
        return widthLimit * widthLimit > (Math.pow(pointTwoX - pointOneX, 2) + Math.pow(pointTwoY - pointOneY, 2));
    }

    /**
     * The rect is converted to float and handed to the inherited setPhotoBounds, followed by a
     * redraw.
     */
    public void setDisplayRect(Rect rect) {
        setPhotoBounds(new RectF(rect));
        invalidate();
    }

    public void setShowStickers(boolean isShow) {
        mShowStickers = isShow;
        invalidate();
    }

    public void setMovingListener(Editor.MovingListener listener) {
        mMovingListener = listener;
    }

    public Paint getPaint() {
        return mImagePaint;
    }

    public int getSelect() {
        return mSelected;
    }

    /**
     * Clears the selection without a redraw, so the frame stays visible until something else
     * invalidates the view.
     */
    public void clearSelect() {
        mSelected = INVALID;
    }

    /**
     * Snapshot of a sticker's placement together with text styling fields. The String constructor
     * starts with identity matrices and a text size of 50.
     */
    public static class PhotoDialogInfo {
        public String recordedContent;
        public float textSize;
        public float textWidth;
        public int textColor;
        public Typeface textFont;
        public float angle; // 角度
        public float scale; // 缩放
        public TextShadow textShadow;
        public int strokeColor;
        public float strokeWidth;
        public Layout.Alignment alignment;
        public String bgFile;
        public boolean isFileInAssets;
        public float[] textCenter;
        public float[] textCenterOffset;
        public boolean isEdited = false;
        public Matrix picMatrix;   // 气泡贴纸边框矩阵
        public Matrix bgMatrix; // 气泡贴纸矩阵
        public Point picCenter;    // 气泡贴纸中心点

        public PhotoDialogInfo(String content) {
            picMatrix = new Matrix();
            picMatrix.setScale(1, 1);
            bgMatrix = new Matrix();
            bgMatrix.setScale(1, 1);
            picCenter = new Point();
            recordedContent = content;
            textSize = 50;
            angle = 0;
            scale = 1.0f;
        }

        /**
         * The matrices and centre are assigned by reference, so later moves of the source sticker
         * also change this object; the numbers and flag are copied.
         */
        public PhotoDialogInfo(DialogInfo dlg) {
            picMatrix = dlg.picMatrix;
            bgMatrix = dlg.bgMatrix;
            picCenter = dlg.picCenter;
            recordedContent = dlg.recordedContent;
            textSize = dlg.textSize;
            angle = dlg.angle;
            scale = dlg.scale;
            isEdited = dlg.isEdited;

        }
    }
}
