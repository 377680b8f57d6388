/*
 * Keeps an ordered list of text bubbles on top of a photo and lets the user select, drag, pinch,
 * rotate, flip and delete them by touch. Each bubble's settings are first stored per id with
 * add2DlgConstMap; addDialog then turns them into a DialogInfo with a blank bitmap and places it
 * centred in the view at its initial scale. The touch listener does the rest: on ACTION_DOWN,
 * whichSelected hit-tests the bubbles and sets mMode; ACTION_MOVE changes the chosen bubble's
 * matrices; ACTION_UP snaps its angle and handles taps according to mMode. onDraw paints the list
 * in order and adds the frame and corner icons for mSelected. List position doubles as z-order,
 * and mSelected, mDownSelected and mMode are shared by all of these steps.
 */
package com.tencent.zebra.text;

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
import android.os.SystemClock;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.photoedit.Editor;
import com.tencent.obdevio.R;
import com.tencent.qphone.base.util.QLog;
import com.tencent.zebra.editutil.Util;
import com.tencent.zebra.text.layout.BasicLayout;
import com.tencent.zebra.util.log.ZebraLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Bubbles are always addressed by their index in mDialogInfos, so any removal or reordering
 * (deleteDialog, setAsTop, the update path of addDialog) shifts the indices held in mSelected and
 * mDownSelected, and each of those methods resets or re-selects to keep them consistent.
 */
public class FontBubbleView extends FullscreenToolView {
    private static final String TAG = "FontBubbleView";
    public static final int INVALID = -1;
    private TextBubblesSelectListener mListener;
    private OnClickOutsideTextListener mClickOutsideTextListener;
    /**
     * Position of the latest ACTION_DOWN. whichSelected tests the corner handles against these
     * fields rather than its own arguments, so they must be written before it is called.
     */
    private float mDownX = -1;
    private float mDownY = -1;
    /**
     * Index hit by the current gesture's ACTION_DOWN, or -1 for none. ACTION_MOVE and ACTION_UP
     * act on this index, not on mSelected, and it is set to INVALID after a delete so the later
     * setAsTop call returns early.
     */
    public int mDownSelected = -1;
    /**
     * Index of the bubble that gets the frame and corner icons in onDraw, or -1 when none is
     * selected.
     */
    public int mSelected = -1;
    /**
     * Settings per dialog id. addDialog returns null for any id not stored here, and the map is
     * emptied by init and on detach from the window.
     */
    public ConcurrentHashMap<String, DialogConst> dlgConstMap = new ConcurrentHashMap<String, DialogConst>();
    /** whether a sticker needs face detection */
    public volatile static boolean mNeedFaceDetect = false;

    /**
     * Compared against the squared distance between the down and up points, so 100 means a
     * movement under 10 px. Example: dx 6, dy 7 gives 85, a click; dx 8, dy 7 gives 113, not a
     * click.
     */
    private static final float IS_CLICK = 100.0f;// 移动距离小于10个像素判定为单击
    /**
     * A single event that jumps 180 px or more is ignored instead of followed.
     */
    private static final float NORMAL_MOVE = 180.0f;// 移动距离小于180个像素判定为正常拖动
    /**
     * Used by getRotate2RectDegree on ACTION_UP. An angle within 3 degrees of a multiple of 90 is
     * snapped to it, for example 2.5 goes back to 0 and 87.5 goes up to 90.
     */
    private static final float AUTO_ROTATE_DEGREE = 3.0f; // 角度在3度以内则自动微调为0、90、180、270度

    /**
     * Values of mMode. whichSelected sets them on ACTION_DOWN, and ACTION_MOVE and ACTION_UP
     * branch on them. A move only transforms the bubble in FOCUSED, INPUT or ZOOM_ROTATE.
     */
    private static final int NONE = 0;
    /** 点击文字，没有出键盘 */
    private static final int FOCUSED = 1;
    /** 点击弹出文字编辑蒙版 */
    private static final int INPUT = 2;
    /** 按下缩放旋转button */
    private static final int ZOOM_ROTATE = 3;
    /** 按下关闭button */
    private static final int CLOSE = 4;
    /** 按下翻转button */
    private static final int FLIP = 5;

    /**
     * Multiplies mMinWidth when isDistanceTooSmall falls back to the default minimum edge length.
     */
    private static final int MINI_FACTOR = 1;
    /**
     * Bounds for DialogInfo.picScale. zoom clamps every step so that the bubble's accumulated
     * scale stays between 0.05 and 10.
     */
    private static final float MAX_PIC_SCALE = 10;
    private static final float MIN_PIC_SCALE = 0.05f;

    /** default text */
    public static final String DEFAULT_CONTENT = "点击输入文字";

    /**
     * Gesture state, rewritten on every ACTION_DOWN by whichSelected and changed again on
     * ACTION_UP, for example ZOOM_ROTATE becomes FOCUSED once the gesture ends.
     */
    private int mMode = NONE;

    /**
     * Radius in px of the touch circle around each corner handle. onDraw also uses it to offset
     * the icons from the corners, and ACTION_MOVE uses it as the dead zone around the centre in
     * zoom-rotate mode.
     */
    private int mRadius;

    private BitmapDrawable mDrawableScaleNormal = null;
    private BitmapDrawable mDrawableScalePressed = null;
    private BitmapDrawable mDrawableDeleteNormal = null;

    /**
     * Pressed states that are set during a gesture and cleared on ACTION_UP. Of these, only
     * isScaleBtnPressed changes what onDraw paints.
     */
    private boolean isEditBtnPressed = false;
    private boolean isScaleBtnPressed = false;
    private boolean isFlipHBtnPressed = false;
    private boolean isFlipVBtnPressed = false;

    /**
     * Field initializers run after the superclass constructor, so getContext() and getResources()
     * already work here and for mMinWidth.
     */
    private int mStrokeWidth = Util.dip2px(getContext(), 1);

    private Paint mFramePaint = new Paint();
    private TextPaint mTextPaint = new TextPaint();

    private Paint mImagePaint = new Paint();

    /**
     * Static, so every instance shares it, and each init call rewrites it. It is half the display
     * density, for example density 3.0 gives 1.5. It scales the corner icons and mRadius, and it
     * divides the configured minimum sizes in addDialog.
     */
    private static float mScreenScale;
    /**
     * Order is z-order: onDraw paints from index 0 upward, so the last element is on top, and
     * whichSelected scans from the end so that the top bubble wins a hit.
     */
    protected ArrayList<DialogInfo> mDialogInfos;
    private Dialog mDialog;
    protected Bitmap bgBitmap;
    /**
     * View size, set by onSizeChanged and resize. addDialog centres each new bubble in it, so a
     * bubble added before the first layout is placed as if the view were 0 × 0.
     */
    public int width, height;
    /**
     * When true, add2DlgConstMap never requests face detection, even for stickers.
     */
    public boolean mHasDetectFace = false;
    /**
     * Whether the frame and corner icons are shown. updateSelected turns it on. While it is off,
     * hits on the zoom, close and edit handles fall back to NONE, and ACTION_DOWN treats any hit
     * as a focus change.
     */
    public boolean showFontBorder = false;
    boolean hasSelected = false;

    /** Bubble button event listener */
    public interface DialogButtonListener {
        /**
         * Called from updateSelected with the new index, or with -1 when that index holds no
         * bubble. A hit on the edit handle also calls it, with the index selected before this
         * touch.
         */
        void onSelectedChange(int index);

        /**
         * Called on a tap on a bubble unless the tap only moved focus (see changeFocus), and only
         * when the mode is not CLOSE, FLIP or ZOOM_ROTATE.
         */
        void onEditorClick(int index);

        /**
         * Called before deleteDialog, so the index still refers to the bubble being removed.
         */
        void onDeleteClick(int index);

        /**
         * Called on every ACTION_UP that ends a zoom-rotate gesture, whether it was a tap or a
         * drag.
         */
        void onScaleFinished(int index);
    }

    /**
     * Optional; every call site checks it for null first.
     */
    public DialogButtonListener dialogButtonListener;

    /** Callback for clicks outside any text bubble */
    public interface OnClickOutsideTextListener {
        /**
         * @param isAlreadyHadSelection: 点击前已有选中的气泡时为true，否则为false
         */
        void onClickOutsideText(boolean isAlreadyHadSelection, float x, float y);
    }

    /**
     * Default minimum edge length in px, used by isDistanceTooSmall when the bubble's configured
     * minimum is 0.
     */
    private float mMinWidth = getResources().getDimension(R.dimen.bubble_icon_width);

    /**
     * All setup is done by init, which the constructor calls once.
     */
    public FontBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * updateSelected(-1) skips the listener because of its -1 guard, but it still sets
     * showFontBorder to true.
     */
    public void resetSelected() {
        updateSelected(-1);
        mMode = NONE;
    }

    /**
     * Being public, init can be called again; that replaces the bubble list with an empty one and
     * empties dlgConstMap, so all bubbles and settings are dropped.
     */
    public void init() {
        mDialogInfos = new ArrayList<DialogInfo>();
        // Example: density 2.0 gives 1.0 and density 3.0 gives 1.5, which then scales the icons
        // and the handle radius.
        mScreenScale = getResources().getDisplayMetrics().density / 2;

        mDrawableScaleNormal =
                (BitmapDrawable)getResources().getDrawable(R.drawable.btn_dialog_scale_normal);
        mDrawableScalePressed =
                (BitmapDrawable)getResources().getDrawable(R.drawable.btn_dialog_scale_pressed);
        mDrawableDeleteNormal =
                (BitmapDrawable)getResources().getDrawable(R.drawable.btn_dialog_delete_normal);

        // Integer division happens before the float multiply. Example: icon width 60 and 2 dp = 6
        // px give (66 / 2) × 1.5 = 49.5, which the cast truncates to a radius of 49.
        if (null != mDrawableScaleNormal) {
            mRadius = (int)(((mDrawableScaleNormal.getIntrinsicWidth() + Util.dip2px(
                    getContext(), 2)) / 2) * mScreenScale);
        }

        mFramePaint.setAntiAlias(true);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(this.mStrokeWidth);
        // The frame gets a soft translucent shadow 2 px below it with a 4 px blur, so the white
        // border stays visible on light photos.
        mFramePaint.setShadowLayer(4f, 0f, 2f, 0x33000000);

        mImagePaint.setAntiAlias(true);

        mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);

        // Emptying the map means addDialog returns null for every id until add2DlgConstMap
        // registers them again.
        dlgConstMap.clear();
        // The listener's fields keep state from one event to the next within a gesture: timing,
        // the last drag point, and the previous distance, vector and midpoint used for relative
        // scaling and rotation.
        setOnTouchListener(new OnTouchListener() {

            // Uptime of the last ACTION_DOWN; a tap must end within 100 ms of it.
            long downTime;

            // Last single-finger position. Each drag step moves the bubble by the difference from
            // here.
            float moveBaseX;
            float moveBaseY;

            // Distance at the previous move event: centre to finger in zoom-rotate mode, finger to
            // finger with two fingers. A value of 0 means there is no baseline yet, so the first
            // move event only records one.
            float baseDistance;
            // Previous vector from the bubble centre to the finger, used to measure single-finger
            // rotation.
            float vectorOnePointX;
            float vectorOnePointY;
            // Previous midpoint of two fingers; the bubble moves by the change of this midpoint.
            float medianX;
            float medianY;

            // Previous vector between two fingers. The single-finger branch declares locals with
            // the same names, which hide these fields, so single-finger rotation never changes
            // this baseline.
            float vectorTwoPointX;
            float vectorTwoPointY;

            // Selection as it was before ACTION_DOWN changed it, passed to the outside-click
            // listener on ACTION_UP.
            int selectedBeforeUpdate = -1;
            // True when this touch only moves focus; it stops onEditorClick from firing on the
            // following ACTION_UP.
            boolean changeFocus = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // getAction() also carries the pointer index for secondary-finger down and up, so
                // those events, as well as cancel, fall to the default branch and return false.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        if (QLog.isColorLevel()) {
                            QLog.i(TAG, 2, "ACTION_DOWN + BEGIN:" + displayBounds);
                        }
                        // Records when and where the touch started; the tap test on ACTION_UP
                        // measures from here.
                        downTime = SystemClock.uptimeMillis();
                        mDownX = event.getX();
                        mDownY = event.getY();

                        moveBaseX = mDownX;
                        moveBaseY = mDownY;

                        // Clears the baseline so the first move of this gesture cannot scale
                        // against distances left from an earlier gesture.
                        baseDistance = 0.0f;

                        // Besides returning the index, whichSelected sets mMode from which handle
                        // or body was hit.
                        mDownSelected = whichSelected((int)mDownX, (int)mDownY);
                        if (QLog.isColorLevel()) {
                            QLog.d(TAG, QLog.CLR, "ACTION_DOWN mDownSelected = " + mDownSelected
                                    + "  mSelected:" + mSelected);
                        }

                        // 未显示边框或点中另一个气泡时视为切换焦点，不触发编辑回调
                        changeFocus = false;
                        // Example: with the frame showing and bubble 2 selected, a touch on bubble
                        // 0 is a focus change, while a touch on bubble 2 is not.
                        if (!showFontBorder
                                || (mDownSelected != -1 && mSelected != mDownSelected)) {
                            changeFocus = true;
                        }
                        // focusChanged is only logged.
                        boolean focusChanged = mSelected != mDownSelected;
                        // Captured before updateSelected overwrites mSelected.
                        selectedBeforeUpdate = mSelected;
                        // Only a hit changes the selection here; a miss leaves mSelected as it was
                        // until ACTION_UP decides.
                        if (mDownSelected != -1) {
                            updateSelected(mDownSelected);
                        }
                        if (QLog.isColorLevel()) {
                            QLog.d(TAG, QLog.CLR, "[focusChange] "+" :"+focusChanged);
                        }

                        if (QLog.isColorLevel()) {
                            QLog.d(TAG, QLog.CLR, "ACTION_DOWN mDownSelected = " + mDownSelected
                                    + "  mSelected:" + mSelected);
                        }
                        invalidate();
                    }
                        // Returning true for the down event is what makes Android deliver the rest
                        // of the gesture to this listener.
                        return true;

                    case MotionEvent.ACTION_UP: {
                        float x;
                        float y;
                        if (QLog.isColorLevel()) {
                            QLog.i(TAG, 2, "ACTION_UP + BEGIN");
                        }

                        // onMovingEnd fires on every up, including taps for which onMovingBegin
                        // never fired.
                        if (mMovingListener!=null) {
                            mMovingListener.onMovingEnd();
                        }

                        // Clearing these restores the normal icon; invalidate runs only when one
                        // of them was set.
                        if (isScaleBtnPressed || isEditBtnPressed || isFlipHBtnPressed
                                || isFlipVBtnPressed) {
                            isEditBtnPressed = false;
                            isScaleBtnPressed = false;
                            isFlipHBtnPressed = false;
                            isFlipVBtnPressed = false;
                            invalidate();
                        }

                        if (mDownSelected != -1) {
                            x = event.getX();
                            y = event.getY();

                            // Guards against a stale index if the list changed between down and
                            // up.
                            DialogInfo dialogInfo = getDialogInfo(mDownSelected);
                            if (dialogInfo == null) {
                                return true;
                            }

                            // 翻转到正矩形（0,90,180,270)
                            float adjustAngle = dialogInfo.getRotate2RectDegree();
                            if (QLog.isColorLevel()) {
                                QLog.d(TAG, QLog.CLR, "ACTION_UP, adjust angle = " + adjustAngle);
                            }
                            // The snap is applied around the current centre. Angles that are
                            // already on a multiple of 90, or not within 3 degrees of one, give 0
                            // and skip this.
                            if (adjustAngle != 0) {
                                float rotateCenterX = dialogInfo.picCenter.x;
                                float rotateCenterY = dialogInfo.picCenter.y;

                                dialogInfo.refreshDlgAngle(adjustAngle);
                                dialogInfo.rotate(adjustAngle, rotateCenterX, rotateCenterY);
                            }

                            // This fires before the tap check, so it also fires for a short tap on
                            // the zoom handle.
                            if (mMode == ZOOM_ROTATE && dialogButtonListener != null) {
                                dialogButtonListener.onScaleFinished(mDownSelected);
                            }

                            // 判定为单击
                            if (Math.pow((x - mDownX), 2) + Math.pow((y - mDownY), 2) < IS_CLICK
                                    && SystemClock.uptimeMillis() - downTime < 100) {
                                ZebraLog.d(TAG, "action up， mode : " + mMode + "   " + mSelected);
                                // Closes any dialog opened by an earlier INPUT tap before this tap
                                // is handled.
                                if (mDialog != null) {
                                    mDialog.dismiss();
                                }
                                if (mMode == CLOSE) {
                                    if (dialogButtonListener != null) {
                                        if (QLog.isColorLevel()) {
                                            QLog.d(TAG, QLog.CLR, "[onDeleteClick] "
                                                    + " mSelected:" + mSelected
                                                                + "  DownSelected:" + mDownSelected);
                                        }
                                        dialogButtonListener.onDeleteClick(mDownSelected);
                                    }
                                    // deleteDialog removes mSelected, which here equals
                                    // mDownSelected because ACTION_DOWN already selected it with
                                    // updateSelected.
                                    deleteDialog();

                                    // With the index cleared, the setAsTop call below returns
                                    // early instead of moving whichever bubble now occupies the
                                    // removed slot.
                                    mDownSelected = INVALID;
                                } else if (mMode == FLIP) {
                                    if (QLog.isColorLevel()) {
                                        QLog.d(TAG, QLog.CLR, "ACTION_UP, mMode == FLIP");
                                    }

                                    // The flip pivot is the centre recorded by initBg in the
                                    // bubble's own unscaled coordinates, which suits the preScale
                                    // used by flipBg.
                                    float rotateCenterX = dialogInfo.initCenterX;
                                    float rotateCenterY = dialogInfo.initCenterY;

                                    int flipMode = dialogInfo.flipMode;
                                    // Each tap advances the cycle 0 → 1 → 2 → 3 → 0, flipping
                                    // horizontally on even steps and vertically on odd ones.
                                    // Example: from 3 the increment gives 4, which wraps to 0
                                    // after a vertical flip.
                                    switch (flipMode) {
                                        case DialogInfo.FLIP_MODE_0_ORIGIN:
                                        case DialogInfo.FLIP_MODE_2_VERTICAL:
                                            // 水平翻转0->1，v->h
                                            dialogInfo.flipMode++;
                                            dialogInfo.flipBg(false, rotateCenterX, rotateCenterY);
                                            break;

                                        case DialogInfo.FLIP_MODE_1_HORIZONTAL:
                                        case DialogInfo.FLIP_MODE_3_HORIZONTAL:
                                            // 垂直翻转1->2， h->v
                                            dialogInfo.flipMode++;
                                            if (dialogInfo.flipMode == 4) {
                                                dialogInfo.flipMode = DialogInfo.FLIP_MODE_0_ORIGIN;
                                            }
                                            dialogInfo.flipBg(true, rotateCenterX, rotateCenterY);
                                            break;
                                    }
                                } else if (mMode == ZOOM_ROTATE) {
                                    // A tap on the zoom handle only drops back to FOCUSED without
                                    // transforming the bubble.
                                    mMode = FOCUSED;

                                } else {
                                    ZebraLog.d(TAG, "call onEditorClick");
                                    // A tap that merely changed focus does not open the editor.
                                    if (dialogButtonListener != null && !changeFocus) {
                                        dialogButtonListener.onEditorClick(mDownSelected);
                                    }

                                    // The dialog returned by createTextEditDlg is stored so the
                                    // next tap can dismiss it.
                                    if (mMode == INPUT) {
                                        // 点击第一下出蒙版
                                        mDialog =
                                                createTextEditDlg(
                                                        getContext(),
                                                        getDialogInfo(mDownSelected).recordedContent);
                                    } else if (mMode == FOCUSED) {

                                    } else if (mMode == CLOSE) {// 点击不是关闭按钮，恢复原状态
                                        mMode = NONE;
                                    }
                                }

                                // Moves the tapped bubble to the end of the list, so it is drawn
                                // on top and hit-tested first; after a delete the index is INVALID
                                // and this returns early.
                                setAsTop(mDownSelected); // 将选中的置顶

                                invalidate();
                            } else { // 移动结束
                                // The gesture was a drag or a long press. FOCUSED makes the next
                                // tap on the same bubble switch to INPUT.
                                mMode = FOCUSED;
                            }
                        } else { // 未点中气泡
                            x = event.getX();
                            y = event.getY();

                            // 只单击空白处需要失去焦点
                            if (Math.pow((x - mDownX), 2) + Math.pow((y - mDownY), 2) < IS_CLICK) {
                                // 之前已经选中
                                if (mSelected != -1) {
                                    mSelected = -1;
                                } else{
                                    // Only a tap on empty space while nothing is selected reaches
                                    // the outside-click listener, with the down position.
                                    if (mClickOutsideTextListener != null) {
                                        mClickOutsideTextListener.onClickOutsideText(
                                                selectedBeforeUpdate != -1, mDownX, mDownY);
                                    }
                                }

                                invalidate();
                            }
                            // Returning false reports a miss as not handled.
                            return false;
                        }

                        break;
                    }

                    case MotionEvent.ACTION_MOVE: {
                        // NONE, CLOSE and FLIP ignore moves, so dragging a close or flip handle
                        // does nothing until the finger lifts.
                        if (mMode == INPUT || mMode == ZOOM_ROTATE || mMode == FOCUSED) {
                            float moveX;
                            float moveY;

                            DialogInfo dialogInfo = getDialogInfo(mDownSelected);
                            if (dialogInfo == null) {
                                return true;
                            }

                            // One finger drags the bubble, or in ZOOM_ROTATE turns and scales it
                            // around its centre.
                            if (event.getPointerCount() == 1) {
                                moveX = event.getX();
                                moveY = event.getY();

                                if (mDownSelected != -1) {
                                    if (mMode == ZOOM_ROTATE) {// 移动缩放按钮
                                        // Inside mRadius of the centre, zoom-rotate gives way to a
                                        // drag. Near the centre the ratio between successive
                                        // distances swings sharply, for example moving from 20 px
                                        // to 10 px would halve the size.
                                        if (Math.pow((moveX - dialogInfo.picCenter.x), 2)
                                                + Math.pow((moveY - dialogInfo.picCenter.y), 2) < mRadius
                                                * mRadius) {
                                            mMode = FOCUSED;
                                            // This break leaves the switch, so moveBaseX and
                                            // moveBaseY are not updated for this event.
                                            break;
                                        }
                                        float distance = 0;

                                        final float vectorTwoPointX;
                                        final float vectorTwoPointY;

                                        // Vector from the bubble centre to the finger for this
                                        // event, compared with the one saved from the previous
                                        // event.
                                        vectorTwoPointX = moveX - dialogInfo.picCenter.x;
                                        vectorTwoPointY = moveY - dialogInfo.picCenter.y;

                                        distance =
                                                (float)Math
                                                        .sqrt((vectorTwoPointX * vectorTwoPointX)
                                                                + (vectorTwoPointY
                                                                * vectorTwoPointY));

                                        final float rotateCenterX;
                                        final float rotateCenterY;
                                        rotateCenterX = dialogInfo.picCenter.x;
                                        rotateCenterY = dialogInfo.picCenter.y;

                                        float vectorOneDistance =
                                                (float)Math.sqrt((vectorOnePointX * vectorOnePointX)
                                                        + (vectorOnePointY * vectorOnePointY));

                                        if (distance != 0) {
                                            float theta = 0;
                                            // 旋转
                                            theta =
                                                    (float)((Math
                                                            .asin((vectorOnePointX
                                                                    * vectorTwoPointY - vectorOnePointY
                                                                    * vectorTwoPointX)
                                                                    / (distance * vectorOneDistance)) * 180) / Math.PI);

                                            // 缩放
                                            if (baseDistance != 0) {

                                                dialogInfo.refreshDlgAngle(theta);
                                                if (QLog.isColorLevel()) {
                                                    QLog.d(TAG, QLog.CLR,
                                                            "ACTION_MOVE, theta = " + theta
                                                                        + ", angle = "
                                                                        + dialogInfo.angle);
                                                }
                                                dialogInfo.rotate(theta, rotateCenterX,
                                                        rotateCenterY);
                                                if (QLog.isColorLevel()) {
                                                    QLog.d(TAG, QLog.CLR,
                                                            "dialogInfo:" + dialogInfo.dlgId + "  scale:"
                                                                        + dialogInfo.scale + "     "
                                                                        + "ACTION_MOVE: "
                                                                        + " distance:" + distance
                                                                        + "  baseDistance:"
                                                                        + baseDistance);
                                                }
                                                // Example: the finger moves from 120 px to 150 px
                                                // from the centre, giving scale 1.25 for this step.
                                                float scale = distance / baseDistance;

                                                // The top edge (top-left to top-right) and the left
                                                // edge (top-left to bottom-left) are compared with
                                                // the minimum sizes. If either is already too short,
                                                // shrinking is blocked for this step but enlarging
                                                // is still allowed.
                                                if (isDistanceTooSmall(dialogInfo.minHeightInPixel, dialogInfo.minWidthInPixel,
                                                        dialogInfo.picVex[0], dialogInfo.picVex[1],
                                                        dialogInfo.picVex[2], dialogInfo.picVex[3], dialogInfo.picVex[0],dialogInfo.picVex[1], dialogInfo.picVex[6], dialogInfo.picVex[7]) && scale < 1.0) {
                                                    scale = 1.0f;
                                                }
                                                // These differences are only written to the log.
                                                float picVex0 = dialogInfo.picVex[0];
                                                float picVex2 = dialogInfo.picVex[2];
                                                float picVex3 = dialogInfo.picVex[3];
                                                float diffX = picVex0 - picVex2;
                                                float diffY = picVex2 - picVex3;
                                                if (QLog.isColorLevel()) {
                                                    QLog.d(TAG, QLog.CLR, "isDistanceTooSmall diffX:" + diffX + " diffY:" + diffY);
                                                }
                                                // Scales around the bubble's own centre. An
                                                // enlargement that would push the centre out of
                                                // displayBounds is undone.
                                                dialogInfo.zoomInBounds(displayBounds, scale, rotateCenterX,
                                                        rotateCenterY);

                                                invalidate();

                                            }
                                        }

                                        // Stores this event's distance and vector as the baseline
                                        // for the next one.
                                        baseDistance = distance;
                                        vectorOnePointX = vectorTwoPointX;
                                        vectorOnePointY = vectorTwoPointY;

                                        // Makes onDraw paint the pressed zoom icon until ACTION_UP
                                        // clears the flag.
                                        isScaleBtnPressed = true;
                                    } else {
                                        float movedDistanceX = moveX - moveBaseX;
                                        float movedDistanceY = moveY - moveBaseY;

                                        // 单次移动距离小于180像素才跟随移动
                                        if ((movedDistanceX * movedDistanceX + movedDistanceY * movedDistanceY) < NORMAL_MOVE * NORMAL_MOVE) {
                                            // Undoes the step if it would carry the bubble's
                                            // centre out of displayBounds.
                                            dialogInfo.moveInBounds(displayBounds, movedDistanceX, movedDistanceY);
                                        }
                                        invalidate();
                                    }
                                    // Tested on each axis separately, and onMovingBegin fires
                                    // again on every move event once the finger is more than 10 px
                                    // from the down point.
                                    if (Math.abs(moveX - mDownX) > 10 || Math.abs(moveY - mDownY) > 10) {
                                        if (mMovingListener!=null) {
                                            mMovingListener.onMovingBegin();
                                        }
                                    }
                                }

                                // Updated even when a jump was dropped, so the bubble stays put
                                // and then follows the finger from its new position.
                                moveBaseX = moveX;
                                moveBaseY = moveY;

                            } else if (event.getPointerCount() == 2) {

                                float moveP0X = event.getX(0);
                                float moveP0Y = event.getY(0);
                                float moveP1X = event.getX(1);
                                float moveP1Y = event.getY(1);

                                float distance = 0;
                                // The midpoint of the two fingers is the pivot for this event's
                                // rotation and scale.
                                final float rotateCenterX = (moveP0X + moveP1X) / 2;
                                final float rotateCenterY = (moveP0Y + moveP1Y) / 2;

                                final float distanceX;
                                final float distanceY;

                                distanceX = moveP0X - moveP1X;
                                distanceY = moveP0Y - moveP1Y;

                                distance =
                                        (float)Math.sqrt((distanceX * distanceX)
                                                + (distanceY * distanceY));

                                // Length of the finger-to-finger vector saved from the previous
                                // two-finger event.
                                float vectorTwoDistance =
                                        (float)Math.sqrt((vectorTwoPointX * vectorTwoPointX)
                                                + (vectorTwoPointY * vectorTwoPointY));

                                // Same signed-angle formula as the single-finger case, between the
                                // previous and current finger-to-finger vectors.
                                if (distance != 0) {
                                    float theta = 0;
                                    // 旋转
                                    theta =
                                            (float)((Math
                                                    .asin((vectorTwoPointX
                                                            * distanceY - vectorTwoPointY
                                                            * distanceX)
                                                            / (distance * vectorTwoDistance)) * 180) / Math.PI);

                                    // 缩放
                                    if (mDownSelected != -1 && baseDistance != 0) {
                                        // The bubble first follows the midpoint's travel, then
                                        // rotates and scales around the new midpoint.
                                        float toX = (moveP0X + moveP1X) / 2 - medianX;
                                        float toY = (moveP0Y + moveP1Y) / 2 - medianY;
                                        dialogInfo.move(toX, toY);

                                        dialogInfo.refreshDlgAngle(theta);
                                        if (QLog.isColorLevel()) {
                                            QLog.d(TAG, QLog.CLR,
                                                    "ACTION_MOVE_2, theta = " + theta
                                                            + ", angle = " + dialogInfo.angle);
                                        }
                                        dialogInfo.rotate(theta, rotateCenterX, rotateCenterY);

                                        // Example: fingers 200 px apart that move to 100 px give
                                        // scale 0.5, unless the minimum-size check forces 1.
                                        float scale = distance / baseDistance;

                                        if (isDistanceTooSmall(dialogInfo.minHeightInPixel, dialogInfo.minWidthInPixel,
                                                dialogInfo.picVex[0], dialogInfo.picVex[1],
                                                dialogInfo.picVex[2], dialogInfo.picVex[3], dialogInfo.picVex[0],dialogInfo.picVex[1], dialogInfo.picVex[6], dialogInfo.picVex[7]) && scale < 1.0) {
                                            scale = 1.0f;
                                        }
                                        float picVex0 = dialogInfo.picVex[0];
                                        float picVex2 = dialogInfo.picVex[2];
                                        float picVex3 = dialogInfo.picVex[3];
                                        float diffX = picVex0 - picVex2;
                                        float diffY = picVex2 - picVex3;

                                        if (QLog.isColorLevel()) {
                                            QLog.d(TAG, QLog.CLR, "isDistanceTooSmall diffX:" + diffX + " diffY:" + diffY);
                                        }
                                        dialogInfo.zoomInBounds(displayBounds, scale, rotateCenterX,
                                                rotateCenterY);

                                        invalidate();

                                    }
                                }

                                // Saves this event's distance, vector and midpoint as the baseline
                                // for the next two-finger event.
                                baseDistance = distance;
                                vectorTwoPointX = distanceX;
                                vectorTwoPointY = distanceY;

                                float x0 = event.getX(0);
                                float y0 = event.getY(0);
                                float x1 = event.getX(1);
                                float y1 = event.getY(1);
                                medianX = (x0 + x1) / 2;
                                medianY = (y0 + y1) / 2;
                            }
                        }

                        break;
                    }
                    // Returning false reports every other action as not handled.
                    default:
                        return false;
                }
                return true;
            }

        });
    }

    /**
     * Only the reference is kept.
     */
    public void setBitmap(Bitmap bitmap) {
        bgBitmap = bitmap;

    }

    /**
     * Decodes the file sampled to the size of photoBounds, so photo bounds must be set before this
     * call.
     */
    public void setBitmap(String path) {
        int width = (int)photoBounds.width();
        int height = (int)photoBounds.height();
        bgBitmap = BitmapUtils.decodeSampledBitmapFromFile(path, width, height);
    }

    /**
     * Builds a default TextEntity for the given layout id and stores its settings under that id,
     * replacing any earlier entry with the same id.
     */
    public void add2DlgConstMap(String basePath, String layoutId) {
        TextEntity first = new TextEntity();
        first.textDefault = "Tap to Edit";
        first.id = layoutId;
        first.initScale = 0.5f;
        // The face-detection request depends on the sticker position of a freshly created
        // TextEntity and on whether a face was already detected.
        mNeedFaceDetect = first.stickerPosition != -1 && !mHasDetectFace;
        String filePath = basePath + "/" + first.resource;
        dlgConstMap.put(first.id, new DialogConst(filePath, "", first));
    }

    /**
     * A null entity is ignored. Otherwise the settings are stored under the entity's id, and the
     * static flag is set only for a sticker while no face has been detected.
     */
    public void add2DlgConstMap(String basePath, TextEntity textEntity) {
        if (textEntity != null) {
            if (textEntity.stickerPosition != -1 && !mHasDetectFace) {
                mNeedFaceDetect = true;
            } else {
                mNeedFaceDetect = false;
            }
            String bgFile = basePath + "/" + textEntity.resource;
            dlgConstMap.put(textEntity.id, new DialogConst(bgFile, "", textEntity));
        }
    }

    /**
     * Example: with [A, B, C], setAsTop(0) gives [B, C, A] and selects index 2. A negative index
     * returns early, and an index past the end makes ArrayList.remove throw.
     */
    public void setAsTop(int selected) {
        if (selected < 0 || mDialogInfos == null) {
            return;
        }
        DialogInfo tmp = getDialogInfo(selected);
        mDialogInfos.remove(selected);
        mDialogInfos.add(tmp);

        updateSelected(mDialogInfos.size() - 1);
    }

    /**
     * Tests each bubble from the top down, in a fixed order: bottom-right zoom handle, top-left
     * close, top-right flip, bottom-left edit, then the bubble body. The first match returns that
     * index and sets mMode. Handles are hit-tested on every bubble, not only the selected one.
     */
    private int whichSelected(int x, int y) {
        // The rectangle is overwritten by computeBounds for each bubble. A Region needs a clip
        // region to turn a Path into pixels, so it is clipped to the path's own bounds.
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        if (mDialogInfos != null) {
            for (int i = mDialogInfos.size() - 1; i >= 0; i--) {
                mDialogInfos.get(i).picPath.computeBounds(rect, true);
                Region region = new Region();
                region.setPath(mDialogInfos.get(i).picPath, new Region((int)rect.left,
                        (int)rect.top, (int)rect.right, (int)rect.bottom));
                if (Math.pow((mDownX - mDialogInfos.get(i).picVex[4]), 2)
                        + Math.pow((mDownY - mDialogInfos.get(i).picVex[5]), 2) < mRadius * mRadius) { // 缩放旋转
                    // Unlike the other handles, the flip handle below keeps FLIP even when the
                    // frame is hidden.
                    mMode = ZOOM_ROTATE;
                    if (!showFontBorder) {
                        mMode = NONE;
                    }
                    if (QLog.isColorLevel()) {
                        QLog.d(TAG, QLog.CLR, "[whichSelected] mMode = ZOOM_ROTATE");
                    }
                    return i;
                } else if (Math.pow((mDownX - mDialogInfos.get(i).picVex[0]), 2)
                        + Math.pow((mDownY - mDialogInfos.get(i).picVex[1]), 2) < mRadius * mRadius) {// 关闭
                    mMode = CLOSE;
                    if (!showFontBorder) {
                        mMode = NONE;
                    }
                    if (QLog.isColorLevel()) {
                        QLog.d(TAG, QLog.CLR, "[whichSelected] mMode = CLOSE");
                    }
                    return i;
                } else if (Math.pow((mDownX - mDialogInfos.get(i).picVex[2]), 2)
                        + Math.pow((mDownY - mDialogInfos.get(i).picVex[3]), 2) < mRadius * mRadius) {// 翻转
                    mMode = FLIP;
                    if (QLog.isColorLevel()) {
                        QLog.d(TAG, QLog.CLR, "[whichSelected] mMode = FLIP");
                    }
                    return i;
                } else if (Math.pow((mDownX - mDialogInfos.get(i).picVex[6]), 2)
                        + Math.pow((mDownY - mDialogInfos.get(i).picVex[7]), 2) < mRadius * mRadius) {// 编辑
                    if (QLog.isColorLevel()) {
                        QLog.d(TAG, QLog.CLR, "[whichSelected] mMode = INPUT");
                    }
                    mMode = INPUT;
                    // Before reporting, the listener is told the index selected before this touch,
                    // because updateSelected runs only after whichSelected returns.
                    isEditBtnPressed = true;
                    if (dialogButtonListener != null) {
                        dialogButtonListener.onSelectedChange(mSelected);
                    }
                    if (!showFontBorder) {
                        mMode = NONE;
                    }
                    return i;
                } else if (region.contains(x, y)) {
                    if (i == mSelected) {
                        if (mMode == NONE) {
                            mMode = FOCUSED;
                            if (QLog.isColorLevel()) {
                                QLog.d(TAG, QLog.CLR, "[whichSelected] mMode = FOCUSED");
                            }
                            return i;
                        } else if (mMode == FOCUSED || mMode == FLIP) {
                            mMode = INPUT;
                            if (QLog.isColorLevel()) {
                                QLog.d(TAG, QLog.CLR, "[whichSelected] mMode = INPUT");
                            }
                            return i;
                        } else if (mMode == INPUT) {
                            mMode = FOCUSED;
                            if (QLog.isColorLevel()) {
                                QLog.d(TAG, QLog.CLR, "[whichSelected] mMode = FOCUSED");
                            }
                            return i;
                        }
                        return i;
                    } else {
                        if (QLog.isColorLevel()) {
                            QLog.d(TAG, QLog.CLR, "[whichSelected] mMode = FOCUSED");
                        }
                        mMode = FOCUSED;
                        return i;
                    }
                }
            }
        }
        // Reached when nothing was hit or the list is null.
        mMode = NONE;
        return -1;
    }

    /**
     * Drops all stored settings, so a later addDialog returns null until add2DlgConstMap runs
     * again.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (dlgConstMap != null) {
            dlgConstMap.clear();
        }

        super.onDetachedFromWindow();
    }

    /**
     * The instance initializer below gives every canvas draw anti-aliasing and bitmap filtering
     * through this filter.
     */
    private PaintFlagsDrawFilter paintFlagsDrawFilter;
    {
        int flag = Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG;
        paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, flag);
    }
    /**
     * Updated by updateSelected only when a listener is set and the index is valid.
     */
    public BasicLayout mCurrentLayout;
    public DialogInfo mCurrentDialog;

    /**
     * Reused on every draw instead of allocating new matrices.
     */
    private Matrix scaleIconMatrix = new Matrix();
    private Matrix deleteIconMatrix = new Matrix();
    private Paint drawablePaint = new Paint();
    private Paint bgPaint = new Paint();
    private Rect bgRect = null;

    /**
     * When false, onDraw paints nothing after setting its clip.
     */
    boolean mShowText = true;

    @Override
    public void onDraw(Canvas canvas) {
        if (canvas == null) {
            return;
        }

        // The clip and filter come first, so even a hidden view is clipped to displayBounds.
        canvas.clipRect(displayBounds);
        canvas.setDrawFilter(paintFlagsDrawFilter);

        if (!mShowText) {
            return;
        }

        // 遇到空元素即停止绘制
        for (int i = 0; i < mDialogInfos.size() && mDialogInfos.get(i) != null; i++) {

            {
                // Each bubble's layout draws its own content. Its animation alpha then goes to the
                // frame and icon paints, so the frame of the selected bubble fades together with
                // it.
                DialogInfo currentDialogInfo = mDialogInfos.get(i);
                if (currentDialogInfo != null) {
                    BasicLayout basicLayout = currentDialogInfo.layout;
                    if (basicLayout != null) {
                        basicLayout.draw(canvas);
                        mFramePaint.setAlpha(basicLayout.animamtionAlpha);
                        drawablePaint.setAlpha(basicLayout.animamtionAlpha);
                    }
                }
            }

            if (i == mSelected) {
                // Draws the four edges in order: top-left to bottom-left, top-left to top-right,
                // top-right to bottom-right, bottom-right to bottom-left. The half-stroke nudges
                // (integer division, so a stroke of 3 gives 1) close the gaps at the corners.
                if (showFontBorder) {
                    //draw border lines
                    canvas.drawLine(mDialogInfos.get(i).picVex[0],
                            mDialogInfos.get(i).picVex[1],
                            mDialogInfos.get(i).picVex[6],
                            mDialogInfos.get(i).picVex[7] + mStrokeWidth / 2, mFramePaint);
                    canvas.drawLine(mDialogInfos.get(i).picVex[0],
                            mDialogInfos.get(i).picVex[1],
                            mDialogInfos.get(i).picVex[2] + mStrokeWidth / 2,
                            mDialogInfos.get(i).picVex[3], mFramePaint);
                    canvas.drawLine(mDialogInfos.get(i).picVex[2],
                            mDialogInfos.get(i).picVex[3] - mStrokeWidth / 2,
                            mDialogInfos.get(i).picVex[4], mDialogInfos.get(i).picVex[5],
                            mFramePaint);
                    canvas.drawLine(mDialogInfos.get(i).picVex[4] - mStrokeWidth / 2,
                            mDialogInfos.get(i).picVex[5], mDialogInfos.get(i).picVex[6],
                            mDialogInfos.get(i).picVex[7], mFramePaint);
                }


                // Turns the canvas by the bubble's angle around the bottom-right corner, then
                // scales by mScreenScale from the icon's top-left. Example: a 60 px icon at scale
                // 1.5 spans 90 px starting 49 px (mRadius) before the corner, so it sits roughly
                // centred on the corner.
                canvas.save();
                canvas.rotate(mDialogInfos.get(i).angle, mDialogInfos.get(i).picVex[4],
                        mDialogInfos.get(i).picVex[5]);
                canvas.scale(mScreenScale, mScreenScale, mDialogInfos.get(i).picVex[4] - mRadius,
                        mDialogInfos.get(i).picVex[5] - mRadius);

                scaleIconMatrix.reset();
                scaleIconMatrix.setTranslate(mDialogInfos.get(i).picVex[4] - mRadius,
                        mDialogInfos.get(i).picVex[5] - mRadius);

                if (showFontBorder) {
                    if (isScaleBtnPressed) {
                        // The bitmap is reloaded from resources if it was recycled, before it is
                        // drawn.
                        if (mDrawableScalePressed.getBitmap().isRecycled()) {
                            mDrawableScalePressed =
                                    (BitmapDrawable)getResources().getDrawable(
                                            R.drawable.btn_dialog_scale_pressed);
                        }

                        // The pressed icon is drawn only if the reloaded drawable is present and
                        // its bitmap passes isLegal.
                        if (mDrawableScalePressed != null
                                && BitmapUtils.isLegal(mDrawableScalePressed.getBitmap())) {
                            canvas.drawBitmap(mDrawableScalePressed.getBitmap(), scaleIconMatrix,
                                    drawablePaint);
                        }
                    } else {
                        if (mDrawableScaleNormal.getBitmap().isRecycled()) {
                            mDrawableScaleNormal =
                                    (BitmapDrawable)getResources().getDrawable(
                                            R.drawable.btn_dialog_scale_normal);
                        }

                        if (mDrawableScaleNormal != null
                                && BitmapUtils.isLegal(mDrawableScaleNormal.getBitmap())) {
                            canvas.drawBitmap(mDrawableScaleNormal.getBitmap(), scaleIconMatrix,
                                    drawablePaint);
                        }
                    }
                }
                canvas.restore();

                // The delete icon uses the same rotate-and-scale placement, pivoted on the
                // top-left corner.
                canvas.save();
                canvas.rotate(mDialogInfos.get(i).angle, mDialogInfos.get(i).picVex[0],
                        mDialogInfos.get(i).picVex[1]);
                canvas.scale(mScreenScale, mScreenScale, mDialogInfos.get(i).picVex[0] - mRadius,
                        mDialogInfos.get(i).picVex[1] - mRadius);

                deleteIconMatrix.reset();
                deleteIconMatrix.setTranslate(mDialogInfos.get(i).picVex[0] - mRadius,
                        mDialogInfos.get(i).picVex[1] - mRadius);
                // Reloaded when recycled even while the frame is hidden.
                if (mDrawableDeleteNormal.getBitmap().isRecycled()) {
                    mDrawableDeleteNormal =
                            (BitmapDrawable)getResources().getDrawable(
                                    R.drawable.btn_dialog_delete_normal);
                }
                if (showFontBorder) {
                    if (mDrawableDeleteNormal != null) {
                        canvas.drawBitmap(mDrawableDeleteNormal.getBitmap(), deleteIconMatrix,
                                drawablePaint);
                    }
                }
                canvas.restore();

                canvas.save();
                canvas.rotate(mDialogInfos.get(i).angle, mDialogInfos.get(i).picVex[2],
                        mDialogInfos.get(i).picVex[3]);
                canvas.scale(mScreenScale, mScreenScale, mDialogInfos.get(i).picVex[2] - mRadius,
                        mDialogInfos.get(i).picVex[3] - mRadius);
                canvas.restore();
            }

        }
    }
    /**
     * Creates a bubble from the settings stored under resource.id, appends it and selects it. With
     * updateObject it replaces that bubble in place instead. Returns the new DialogInfo, or null
     * when no settings are stored for the id.
     */
    public DialogInfo addDialog(MaterialMetaData resource, BasicLayout layout,
            DialogInfo updateObject) {

        if (dlgConstMap == null) {
            return null;
        }

        DialogConst tmpConst = dlgConstMap.get(resource.id);
        if (tmpConst == null) {
            return null;
        }

        if (QLog.isColorLevel()) {
            QLog.d(TAG, QLog.CLR, "text info: " + tmpConst.minHeight + " " + tmpConst.minWidth + "\n" + tmpConst.stickerOffset_x + " " + tmpConst.stickerOffset_y + ""
                        + "\n" + tmpConst.stickerScale2Face + " " + tmpConst.stickerPosition);
        }


        // Resets a selection index that no longer fits the list, for example after outside changes
        // to the list.
        if (mSelected < 0 || mSelected > mDialogInfos.size() - 1) {
            mSelected = -1;
        }

        DialogInfo ret;
        if (updateObject == null) {
            ret = new DialogInfo(resource.id);
            mDialogInfos.add(ret);
            // The size must be set before initBg, because initBg allocates the bitmap at initWidth
            // × initHeight.
            mDialogInfos.get(mDialogInfos.size() - 1).initHeight = tmpConst.initHeight;
            mDialogInfos.get(mDialogInfos.size() - 1).initWidth = tmpConst.initWidth;
            mDialogInfos.get(mDialogInfos.size() - 1).initBg(resource.id,
                    tmpConst.bgFile);
            mDialogInfos.get(mDialogInfos.size() - 1).layout = layout;

            updateSelected(mDialogInfos.size() - 1);
            mMode = FOCUSED;
            DialogInfo selectedInfo = getDialogInfo(mSelected);
            // If initBg could not create the bitmap, the bubble stays in the list and selected,
            // but it is not placed or sized.
            if (null != selectedInfo && null != selectedInfo.pic) {
                // 用toolView的大小来计算文字气泡用分辨率大小计算的偏移
                selectedInfo.zoom(tmpConst.getInitScale(),
                        selectedInfo.pic.getWidth() / 2, selectedInfo.pic.getHeight() / 2);
                if (QLog.isColorLevel()) {
                    QLog.d(TAG, QLog.CLR, "addDialog move: "
                                + "width: " + width + ", picWidth: " + selectedInfo.pic.getWidth()
                                + ", height: " + height + ", picHeight: "
                                + selectedInfo.pic.getHeight());
                }
                // Example: view 1080 × 1920, bitmap 400 × 200, initScale 0.5. Zooming about (200,
                // 100) gives corners (100, 50) to (300, 150), and moving by (340, 860) puts the
                // centre at (540, 960), the middle of the view.
                selectedInfo.move((width - selectedInfo.pic.getWidth()) / 2,
                        (height - selectedInfo.pic.getHeight()) / 2);

                selectedInfo.recordedContent = tmpConst.defaultText;

                // Both minimums come from the zoom icon's minimum width.
                int basicMinWidth = mDrawableScaleNormal.getMinimumWidth() * 1;
                int basicMinHeight = mDrawableScaleNormal.getMinimumWidth() * 1;

                // A configured minimum below the icon width is divided by mScreenScale, for
                // example 60 / 1.5 = 40. Otherwise 0 is stored, which makes isDistanceTooSmall
                // fall back to mMinWidth.
                if (tmpConst.minWidth < basicMinWidth) {
                    selectedInfo.minWidthInPixel = tmpConst.minWidth / mScreenScale;
                } else {
                    selectedInfo.minWidthInPixel = 0;
                }

                if (tmpConst.minHeight < basicMinHeight) {
                    selectedInfo.minHeightInPixel = tmpConst.minHeight / mScreenScale;
                } else {
                    selectedInfo.minHeightInPixel = 0;
                }
            }
        } else { // 更新
            // updateObject must be in the list; indexOf returns -1 otherwise, and ArrayList.set
            // then throws.
            int selectedId = mDialogInfos.indexOf(updateObject);
            ret = new DialogInfo(resource.id);
            mDialogInfos.set(selectedId, ret);
            ret.initHeight = tmpConst.initHeight;
            ret.initWidth = tmpConst.initWidth;
            ret.initBg(resource.id,
                    tmpConst.bgFile);
            ret.layout = layout;

            // setAsTop then moves the replacement to the end of the list and selects it there, so
            // the later getDialogInfo(mSelected) calls refer to it.
            updateSelected(selectedId);
            setAsTop(selectedId);
            mMode = FOCUSED;

            if (getDialogInfo(mSelected) != null
                    && getDialogInfo(mSelected).pic != null) {
                // When both sticker offsets are Float.MAX_VALUE they are replaced with half the
                // bitmap size, and since this writes into the shared DialogConst the change sticks
                // for later bubbles of the same id.
                Bitmap selectedBitmap = getDialogInfo(mSelected).pic;
                // 用toolView的大小来计算文字气泡用分辨率大小计算的偏移
                if (tmpConst.stickerOffset_x == Float.MAX_VALUE
                        && tmpConst.stickerOffset_y == Float.MAX_VALUE) {
                    tmpConst.stickerOffset_x = selectedBitmap.getWidth() / 2.0f;
                    tmpConst.stickerOffset_y = selectedBitmap.getHeight() / 2.0f;
                }
                // Same placement as a new bubble: scaled to initScale about its own centre, then
                // centred in the view.
                getDialogInfo(mSelected).zoom(tmpConst.getInitScale(),
                        getDialogInfo(mSelected).pic.getWidth() / 2, getDialogInfo(mSelected).pic.getHeight() / 2);
                getDialogInfo(mSelected).move(
                        (width - getDialogInfo(mSelected).pic.getWidth()) / 2,
                        (height - getDialogInfo(mSelected).pic.getHeight()) / 2);

                getDialogInfo(mSelected).recordedContent = tmpConst.defaultText;

                int basicMinWidth = mDrawableScaleNormal.getMinimumWidth() * 1;
                int basicMinHeight = mDrawableScaleNormal.getMinimumWidth() * 1;

                if (tmpConst.minWidth < basicMinWidth) {
                    getDialogInfo(mSelected).minWidthInPixel = tmpConst.minWidth / mScreenScale;
                } else {
                    getDialogInfo(mSelected).minWidthInPixel = 0;
                }

                if (tmpConst.minHeight < basicMinHeight) {
                    getDialogInfo(mSelected).minHeightInPixel = tmpConst.minHeight / mScreenScale;
                } else {
                    getDialogInfo(mSelected).minHeightInPixel = 0;
                }
            }
        }

        // Creation time in uptime milliseconds, set on both paths.
        ret.addTime = SystemClock.uptimeMillis();
        invalidate();
        if (QLog.isColorLevel()) {
            QLog.d(TAG, QLog.CLR, "addDialog");
        }
        return ret;
    }

    /**
     * Every call turns the frame on. The listener and mCurrentDialog are updated only when a
     * listener is set and the index is not -1, so deselecting does not notify.
     */
    private void updateSelected(int selected) {
        mSelected = selected;
        showFontBorder = true;

        if (dialogButtonListener != null && selected != -1) {
            mCurrentDialog = getDialogInfo(mSelected);
            if (mCurrentDialog != null) {
                mCurrentLayout = mCurrentDialog.layout;
                dialogButtonListener.onSelectedChange(mSelected);
            } else {
                dialogButtonListener.onSelectedChange(-1);
            }
        }
    }

    /**
     * Returns null, instead of throwing, for a negative or too large index or a null list.
     */
    protected DialogInfo getDialogInfo(int index) {
        if (mDialogInfos != null && index >= 0 && index < mDialogInfos.size()) {
            return mDialogInfos.get(index);
        } else {
            return null;
        }
    }

    /**
     * Acts only when mSelected is a valid index whose bubble has a bitmap. It recycles that
     * bitmap, removes the entry, and leaves nothing selected with mode NONE.
     */
    public void deleteDialog() {
        if (mDialogInfos != null && mDialogInfos.size() >= 1 && mSelected >= 0
                && mSelected < mDialogInfos.size() && getDialogInfo(mSelected).pic != null) {
            DialogInfo dialogInfo = getDialogInfo(mSelected);
            if (dialogInfo != null) {
                BitmapUtils.recycle(dialogInfo.pic);
                mDialogInfos.remove(mSelected);
                updateSelected(INVALID);
                mMode = NONE;
            }

            invalidate();
            if (QLog.isColorLevel()) {
                QLog.d(TAG, QLog.CLR, "deleteDialog");
            }
        }
    }

    private void drawInputContent(Canvas canvas, DialogInfo dlg) {
        if (dlgConstMap == null) {
            return;
        }

        DialogConst dlgConst = dlgConstMap.get(dlg.dlgId);
        if (dlgConst == null) {
            return;
        }

        int paddingLeft = dlgConst.getPaddingLeft();
        int paddingRight = dlgConst.getPaddingRight();
        int paddingTop = dlgConst.getPaddingTop();
        int paddingBottom = dlgConst.getPaddingBottom();

        switch (dlg.flipMode) {
            case DialogInfo.FLIP_MODE_1_HORIZONTAL:
                paddingLeft = dlgConst.getPaddingRight();
                paddingRight = dlgConst.getPaddingLeft();
                paddingTop = dlgConst.getPaddingTop();
                paddingBottom = dlgConst.getPaddingBottom();
                break;

            case DialogInfo.FLIP_MODE_2_VERTICAL:
                paddingLeft = dlgConst.getPaddingRight();
                paddingRight = dlgConst.getPaddingLeft();
                paddingTop = dlgConst.getPaddingBottom();
                paddingBottom = dlgConst.getPaddingTop();
                break;

            case DialogInfo.FLIP_MODE_3_HORIZONTAL:
                paddingLeft = dlgConst.getPaddingLeft();
                paddingRight = dlgConst.getPaddingRight();
                paddingTop = dlgConst.getPaddingBottom();
                paddingBottom = dlgConst.getPaddingTop();
        }

        mTextPaint.setTextAlign(Paint.Align.LEFT);
        int fontSize = (int)dlg.textSize;
        mTextPaint.setColor(dlgConst.getTextColor());
        mTextPaint.setTextSize(fontSize);
        mTextPaint.clearShadowLayer();

        int containerW = dlg.pic.getWidth() - paddingLeft - paddingRight;
        int containerH = dlg.pic.getHeight() - paddingTop - paddingBottom;
        StaticLayout sl = new StaticLayout(dlg.recordedContent, mTextPaint, containerW,
                Layout.Alignment.ALIGN_CENTER, 1f, 11, false);
        canvas.save();

        int contentW = containerW;
        int contentH = containerH;

        if ((!dlgConst.isVertical()) && dlgConst.textPath == null) {
            contentW = sl.getWidth();
        }

        if ((!dlgConst.isVertical()) && dlgConst.textPath == null) {
            contentH = sl.getHeight();
        }
        float[] center = new float[] {
                (paddingRight - paddingLeft) / 2, (paddingBottom - paddingTop) / 2
        };
        dlg.picMatrix.mapVectors(center);

        canvas.scale(dlg.scale, dlg.scale, dlg.picCenter.x - center[0], dlg.picCenter.y - center[1]);
        canvas.rotate(dlg.angle + dlgConst.getInitAngle(), dlg.picCenter.x - center[0],
                dlg.picCenter.y - center[1]);
        canvas.translate(dlg.picCenter.x - center[0] - contentW / 2, dlg.picCenter.y - center[1]
                - contentH / 2);

        if (dlgConst.textShadow.getRadius() > 0) {
            mTextPaint.setShadowLayer(dlgConst.textShadow.getRadius(), dlgConst.textShadow.getDx(),
                    dlgConst.textShadow.getDy(), dlgConst.textShadow.getColor());
        }

        if (dlgConst.strokeWidth > 0) {
            ZebraLog.d(TAG, "morgan dlgConst.strokeWidth > 0 .....");
            float originSW = mTextPaint.getStrokeWidth();
            Paint.Style originSt = mTextPaint.getStyle();

            int originColor = mTextPaint.getColor();
            mTextPaint.setColor(dlgConst.strokeColor);

            mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mTextPaint.setStrokeWidth(dlgConst.strokeWidth);

            if (dlgConst.textPath != null) {
                mTextPaint.setTextSize(dlgConst.getInitFontSize());
                canvas.drawTextOnPath(dlg.recordedContent, dlgConst.textPath, 0.0f, 0.0f, mTextPaint);
            } else {
                if (!dlgConst.isVertical()) {
                    sl = new StaticLayout(dlg.recordedContent, mTextPaint, containerW,
                            Layout.Alignment.ALIGN_CENTER, 1f, dlgConst.getVSpace(), false);
                    sl.draw(canvas);
                } else {
                    dlg.vLayout.setPaint(mTextPaint);
                    dlg.vLayout.draw(canvas);
                }
            }

            mTextPaint.setColor(originColor);
            mTextPaint.setStyle(originSt);
            mTextPaint.setStrokeWidth(originSW);
            mTextPaint.clearShadowLayer();
            if ((!dlgConst.isVertical()) && dlgConst.textPath == null) {
                sl = new StaticLayout(dlg.recordedContent, mTextPaint, containerW,
                        Layout.Alignment.ALIGN_CENTER, 1f, dlgConst.getVSpace(), false);
            }
        }
        if (dlgConst.textPath != null) {
            mTextPaint.setTextSize(dlgConst.getInitFontSize());
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawTextOnPath(dlg.recordedContent, dlgConst.textPath, 0.0f, 0.0f, mTextPaint);
        } else {
            if (!dlgConst.isVertical()) {
                ZebraLog.d(TAG, "morgan" + " font view drawinput 22");
                sl.draw(canvas);
            } else {
                ZebraLog.d(TAG, "morgan" + " font view drawinput 33");
                dlg.vLayout.setPaint(mTextPaint);
                dlg.vLayout.draw(canvas);
            }
        }

        canvas.restore();
    }

    /**
     * Settings for one dialog id, kept in dlgConstMap and read by addDialog. Size values from the
     * config are divided by initScale, so the later zoom by initScale gives back the configured
     * sizes.
     */
    protected class DialogConst {
        /**
         * Path built from the base path and the resource name; addDialog passes it to
         * DialogInfo.initBg.
         */
        private String bgFile; // 背景
        private float initScale = 1;
        private int paddingLeft = 30; // 内边框宽度
        private int paddingTop = 30; // 内边框宽度
        private int paddingRight = 30; // 内边框宽度
        private int paddingBottom = 50; // 内边框宽度
        private String defaultText = "Tap to edit";
        private String fontName = "";
        private int initFontSize = 30;
        private int textColor = Color.BLACK;

        private float strokeWidth = 0;
        private int strokeColor = Color.WHITE;
        private TextShadow textShadow = new TextShadow();

        private Path textPath;
        private float vSpace;
        private float hSpace;
        private float angle;

        /**
         * Minimum edge lengths in config units; addDialog turns them into minWidthInPixel and
         * minHeightInPixel.
         */
        private float minWidth = 0;
        private float minHeight = 0;

        private boolean vertical;

        /** sticker */
        private int textMaxLen;
        /**
         * Copied by addDialog into the DialogInfo before its bitmap is allocated.
         */
        private int initWidth, initHeight;
        private int stickerPosition = -1;
        /** 缩放至人脸尺寸的倍数 */
        private float stickerScale2Face = 1;
        /**
         * The update path of addDialog fills these with half the bitmap size only when both equal
         * Float.MAX_VALUE.
         */
        private float stickerOffset_x, stickerOffset_y;
        private int stickerPivot1, stickerPivot2;

        /**
         * Example: padding 15 with initScale 0.5 is stored as 30, and after addDialog zooms by 0.5
         * it shows as 15 again. initScale must not be 0, or every division here produces infinity.
         */
        public DialogConst(String bgFile, String fontName, TextEntity configInfo) {
            this.bgFile = bgFile;

            this.initScale = configInfo.initScale;
            this.paddingLeft = (int)(configInfo.paddingLeft / this.initScale);
            this.paddingRight = (int)(configInfo.paddingRight / this.initScale);
            this.paddingBottom = (int)(configInfo.paddingButtom / this.initScale);
            this.defaultText = configInfo.textDefault;
            this.fontName = fontName;
            this.initFontSize = (int)(configInfo.fontSize / this.initScale);
            this.textColor = configInfo.textColor;

            // Without a stroke, the width keeps its field default of 0, and drawing checks for a
            // width above 0 before stroking.
            this.strokeWidth =
                    configInfo.hasStroke ? configInfo.strokeWidth / this.initScale : strokeWidth;
            this.strokeColor = configInfo.hasStroke ? configInfo.strokeColor : strokeColor;
            // Without a shadow, an empty TextShadow with radius 0 is stored, which the drawing
            // code skips.
            this.textShadow =
                    configInfo.hasShadow ? configInfo.shadow : new FontBubbleView.TextShadow();

            this.vertical = configInfo.vertical;
            this.vSpace = configInfo.vSpace / this.initScale;
            this.hSpace = configInfo.hSpace / this.initScale;
            this.angle = configInfo.angle;

            this.textMaxLen = configInfo.textPathMaxLen;
            this.initWidth = configInfo.initWidth;
            this.initHeight = configInfo.initHeight;

            this.minWidth = configInfo.minWidth;
            this.minHeight = configInfo.minHeight;

            // The text path is copied into a new Path scaled by 1 / initScale, so the entity's own
            // path is left unchanged.
            if (configInfo.textPath != null) {
                Matrix tmpMatrix = new Matrix();
                tmpMatrix.setScale(1f / initScale, 1f / initScale);

                textPath = new Path();
                configInfo.textPath.transform(tmpMatrix, this.textPath);
            }
        }

        public boolean isVertical() {
            return vertical;
        }

        public float getInitAngle() {
            return this.angle;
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

        public String getFontName() {
            return fontName;
        }

        public int getInitFontSize() {
            return initFontSize;
        }

        public int getTextColor() {
            return textColor;
        }
    }

    /**
     * Returns the live list; changes to it shift the indices used by this view.
     */
    public ArrayList<DialogInfo> getDialogs() {
        return mDialogInfos;
    }

    public Dialog createTextEditDlg(Context context, String defaultStr) {
        return null;
    }

    /**
     * Keeps the view size that addDialog uses to centre new bubbles.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }

    public void setBubblesChangedListener(TextBubblesSelectListener listener) {
        this.mListener = listener;
    }

    /** 设置点击气泡外区域的回调监听 */
    public void setOnClickOutsideTextListener(OnClickOutsideTextListener l) {
        // Called on ACTION_UP for a tap on empty space while no bubble is selected.
        this.mClickOutsideTextListener = l;
    }

    /**
     * 选中文字气泡的回调接口
     */
    public interface TextBubblesSelectListener {

        /**
         * 选中某个文字气泡时回调
         * 
         * @param dialogId：选中气泡的唯一标识
         */
        public void onBubbleSelected(String dialogId);

        /**
         * 取消选中文字气泡时回调
         */
        public void onBubbleDeselected();
    }

    /**
     * Snapshot of a bubble's text and transform. The copy constructor shares the Matrix and Point
     * objects by reference, so later transforms of the bubble also show up here.
     */
    public static class PhotoDialogInfo {
        public Matrix picMatrix;
        public Matrix bgMatrix;
        public Point picCenter;
        public String recordedContent;
        public float textSize;
        public float angle;
        public float scale;
        public Typeface textFont;
        public float textWidth;
        public int textColor;
        public String bgFile;
        public float strokeWidth;
        public int strokeColor;
        public TextShadow textShadow;
        public float[] textCenter;

        public PhotoDialogInfo(String content) {
            picMatrix = new Matrix();
            picMatrix.setScale(1, 1);
            bgMatrix = new Matrix();
            bgMatrix.setScale(1, 1);
            picCenter = new Point();
            recordedContent = content;
            textSize = 50;
            angle = 0;
            scale = 1;
        }

        public PhotoDialogInfo(DialogInfo dlg) {
            this.picMatrix = dlg.picMatrix;
            this.bgMatrix = dlg.bgMatrix;
            this.picCenter = dlg.picCenter;

            this.recordedContent = dlg.recordedContent;
            textSize = dlg.textSize;
            angle = dlg.angle;
            scale = dlg.scale;
        }
    }

    /**
     * Shadow settings for bubble text. The default has radius 0, which drawing code treats as no
     * shadow.
     */
    public static class TextShadow {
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
         * Divides the radius and both offsets by the factor, for example radius 8 with scale 2
         * becomes 4.
         */
        public void scale(float scale) {
            this.radius /= scale;
            this.dy /= scale;
            this.dx /= scale;
        }
    }

    /**
     * One bubble's geometry and text. picMatrix maps the bitmap's own corners to the screen, and
     * every change to it refreshes picVex, picPath and picCenter so that hit-testing and drawing
     * stay in step.
     */
    public static class DialogInfo {
        /**
         * flipMode cycles through these values as each tap on the flip handle advances it.
         */
        private static final int FLIP_MODE_0_ORIGIN = 0;
        private static final int FLIP_MODE_1_HORIZONTAL = 1;
        private static final int FLIP_MODE_2_VERTICAL = 2;
        private static final int FLIP_MODE_3_HORIZONTAL = 3;

        /**
         * Key into dlgConstMap for this bubble's settings.
         */
        public String dlgId; // 前景id（内边框），前景需要通过id去读配置信息
        public Bitmap pic;
        public Matrix bgMatrix;
        public Matrix picMatrix;
        /**
         * Centre stored as whole pixels, taken as the midpoint of the diagonal from top-left to
         * bottom-right.
         */
        public Point picCenter;
        /**
         * Accumulated zoom that zoom clamps to [MIN_PIC_SCALE, MAX_PIC_SCALE]. initBg resets it to
         * 1.
         */
        public float picScale;

        /**
         * Centre right after initBg while picMatrix is still identity, used as the pivot for
         * flips.
         */
        public float initCenterX;
        public float initCenterY;

        /**
         * Corners as x, y pairs in the order top-left, top-right, bottom-right, bottom-left.
         * initialPicVex holds the untransformed corners; picVex holds them mapped through
         * picMatrix.
         */
        public float[] initialPicVex;
        public float[] picVex;

        /**
         * Closed outline through picVex, used by whichSelected to hit-test the body.
         */
        public Path picPath;

        public String recordedContent;// 当前文本
        public float textSize;
        /**
         * Rotation in degrees, read by onDraw for the icons and by the snap on ACTION_UP.
         */
        public float angle;
        /**
         * Product of every applied zoom factor, after clamping.
         */
        public float scale;
        public BasicLayout layout;
        public int flipMode = 0;
        public long addTime;
        public float minHeightInPixel = 0;
        public float minWidthInPixel = 0;

        public int initHeight, initWidth;
        public VerticalLayout vLayout;
        public boolean needSave = false;

        /**
         * Starts with identity matrices, the default prompt text, no rotation, scale 1 and no
         * flip. The bitmap and corners come later from initBg.
         */
        public DialogInfo(String dlgId) {
            this.dlgId = dlgId;
            picMatrix = new Matrix();
            picMatrix.setScale(1, 1);
            bgMatrix = new Matrix();
            bgMatrix.setScale(1, 1);
            initialPicVex = new float[8];
            picVex = new float[8];
            picCenter = new Point();
            picPath = new Path();
            recordedContent = FontBubbleView.DEFAULT_CONTENT;
            angle = 0;
            scale = 1;
            flipMode = FLIP_MODE_0_ORIGIN;
        }

        @Override
        public String toString() {
            return "DialogInfo{" + "dlgId='" + dlgId + '\'' + ", pic=" + pic + ", bgMatrix="
                    + bgMatrix + ", picMatrix=" + picMatrix + ", picCenter=" + picCenter
                    + ", picScale=" + picScale + ", initCenterX=" + initCenterX + ", initCenterY="
                    + initCenterY + ", initialPicVex=" + Arrays.toString(initialPicVex)
                    + ", picVex=" + Arrays.toString(picVex) + ", picPath=" + picPath
                    + ", recordedContent='" + recordedContent + '\'' + ", textSize=" + textSize
                    + ", angle=" + angle + ", scale=" + scale + ", flipMode=" + flipMode
                    + ", vLayout=" + vLayout + '}';
        }

        /** 中心点是否在一个区域内 */
        boolean checkIsInBounds(RectF bounds) {
            // Only the centre is tested, so a bubble may hang mostly outside the bounds.
            return bounds.contains(picCenter.x, picCenter.y);
        }

        /**
         * Builds the vertical text layout from the current text, so it needs building again after
         * the text changes.
         */
        public void initVertical(TextPaint paint, int initWidth, int initHeight, float vSpace,
                float hSpace) {
            vLayout =
                    new VerticalLayout(recordedContent, paint, initWidth,
                            initHeight, Layout.Alignment.ALIGN_CENTER, vSpace,
                            hSpace, 1f, 100f);
            vLayout.setPaint(paint);
        }

        /**
         * The bitmap is a blank RGB_565 bitmap of initWidth × initHeight. If creation throws, for
         * example for a zero size, pic stays null and no corners, path or centre are set up.
         */
        public void initBg(String dlgId, String bgPath) {
            this.dlgId = dlgId;

            try{
                pic = Bitmap.createBitmap(initWidth, initHeight, Bitmap.Config.RGB_565);
            }catch (Exception e){
                e.printStackTrace();
            }

            picScale = 1.0f;
            if (null != pic) {
                initVex();
                refreshVex();
                refreshCenter();
                refreshPath();
                initCenterX = picCenter.x;
                initCenterY = picCenter.y;

            }
        }

        /**
         * Corners of the untransformed bitmap, clockwise from top-left.
         */
        private void initVex() {
            // 图片左上角 picVex[0],picVex[1]
            initialPicVex[0] = 0;
            initialPicVex[1] = 0;

            // 图片右上角 picVex[2],picVex[3]
            initialPicVex[2] = pic.getWidth();
            initialPicVex[3] = 0;

            // 图片右下角 picVex[4],picVex[5]
            initialPicVex[4] = pic.getWidth();
            initialPicVex[5] = pic.getHeight();

            // 图片左下角 picVex[6],picVex[7]
            initialPicVex[6] = 0;
            initialPicVex[7] = pic.getHeight();
        }

        /**
         * Joins the four corners in order and closes the outline back to top-left.
         */
        private void refreshPath() {
            // 画路径
            picPath.reset();
            picPath.moveTo(picVex[0], picVex[1]);
            for (int i = 1; i < 4; i++) {
                picPath.lineTo(picVex[i * 2], picVex[i * 2 + 1]);
            }
            picPath.close();
        }

        /**
         * Example: corners (10.7, 20.2) and (30.9, 40.9) give (20.8, 30.55), which the casts
         * truncate to (20, 30).
         */
        private void refreshCenter() {
            // 画中心点
            picCenter.x = (int)((picVex[0] + picVex[4]) / 2);
            picCenter.y = (int)((picVex[1] + picVex[5]) / 2);
        }

        /**
         * Recomputes the screen corners from the untransformed ones through the current picMatrix.
         */
        private void refreshVex() {
            picMatrix.mapPoints(picVex, initialPicVex);
        }

        /**
         * A step that takes the centre out of the bounds is reversed. A bubble whose centre
         * already lies outside may keep moving.
         */
        public void moveInBounds(RectF bounds, float toX, float toY) {
            // 移出区域时撤销本次移动
            boolean inBounds = checkIsInBounds(bounds);

            move(toX, toY);
            if (inBounds && !checkIsInBounds(bounds)) {
                move(-toX, -toY);
            }
        }

        /**
         * Both matrices are moved so background and text stay together, and the corners, path and
         * centre are recomputed from the new picMatrix.
         */
        public void move(float toX, float toY) {
            // movePic
            picMatrix.postTranslate(toX, toY);
            bgMatrix.postTranslate(toX, toY);
            refreshVex();
            refreshPath();
            refreshCenter();
        }

        void rotate(float theta, float rotateCenterX, float rotateCenterY) {
            refreshVex();
            refreshPath();
            refreshCenter();
        }

        /**
         * @param isVertical 是否翻转竖轴,横轴不是
         */
        void flipBg(boolean isVertical, float xBase, float yBase) {
            if (isVertical) {
                bgMatrix.preScale(1, -1, xBase, yBase);
            } else {
                bgMatrix.preScale(-1, 1, xBase, yBase);
            }

            refreshVex();
            refreshPath();
            refreshCenter();
        }

        public void zoomInBounds(RectF bounds, float scale, float tagetPointX, float tagetPointY) {

            // A factor of exactly 1 or below takes the plain zoom path, with no bounds check.
            if (scale > 1) {
                // 放大后移出区域则撤销本次放大
                boolean isInBounds = checkIsInBounds(bounds);
                float oldPicScale = picScale;
                zoom(scale, tagetPointX, tagetPointY);
                // The undo only happens when the center was inside before. A bubble whose center
                // already lies outside may keep growing. It goes back to the scale before the
                // step, which zoom may have clamped.
                if (isInBounds && !checkIsInBounds(bounds)) {
                    zoom(oldPicScale / picScale, tagetPointX, tagetPointY);
                }
            } else {// zoom out
                zoom(scale, tagetPointX, tagetPointY);
            }
        }

        /**
         * Example of the clamp: picScale 0.06 with scale 0.5 would give 0.03 < 0.05, so the step
         * becomes 0.05 / 0.06 ≈ 0.833 and picScale becomes exactly 0.05.
         */
        public void zoom(float scale, float tagetPointX, float tagetPointY) {
            if (QLog.isColorLevel()) {
                QLog.d(TAG, QLog.CLR,
                        "zoom scale:" + scale + "  x:" + tagetPointX + "  y:" + tagetPointY
                                    + " picScale * scale: " + (picScale * scale) + "\n"
                                    + "  picScale:" + picScale + "  MIN_PIC_SCALE:" + MIN_PIC_SCALE
                                    + "  mScreenScale" + mScreenScale);
            }

            if (picScale * scale < MIN_PIC_SCALE) {
                scale = (MIN_PIC_SCALE / picScale);
                picScale = MIN_PIC_SCALE;
            } else if (picScale * scale > MAX_PIC_SCALE) {
                scale = (MAX_PIC_SCALE / picScale);
                picScale = MAX_PIC_SCALE;
            } else {
                if (QLog.isColorLevel()) {
                    QLog.d(TAG, QLog.CLR, "can scale zoom scale:" + scale + "  picScale:" + picScale + "  MIN:" + MIN_PIC_SCALE + "  MAX:" + MAX_PIC_SCALE);
                }
                picScale *= scale;
            }
            if (QLog.isColorLevel()) {
                QLog.d(TAG, QLog.CLR, "zoom scale   picScale:" + picScale);
            }
            // The clamped factor scales both matrices about the target point, so that point stays
            // fixed on screen.
            picMatrix.postScale(scale, scale, tagetPointX, tagetPointY);
            bgMatrix.postScale(scale, scale, tagetPointX, tagetPointY);
            refreshVex();
            refreshPath();
            refreshCenter();
            this.scale *= scale;
        }

        /**
         * Brings the angle back by one turn when it is above 360 or below 0, for example 370
         * becomes 10 and -30 becomes 330. One call shifts it by at most 360.
         */
        public void refreshDlgAngle(float theta) {
            if (this.angle > 360) {
                this.angle -= 360;
            } else if (this.angle < 0) {
                this.angle += 360;
            }
        }

        /** 判断当前转过角度是否需要微调位置到0、90、180、270度位置 */
        private boolean checkNeedAdjust() {
            boolean needAdjust = false;
            float remainder = angle % 90;
            if (remainder < AUTO_ROTATE_DEGREE || (Math.abs(remainder - 90) < AUTO_ROTATE_DEGREE)) {
                // 角度在3度以内则自动微调为0、90、180、270度
                needAdjust = true;

                if (QLog.isColorLevel()) {
                    QLog.d(TAG, QLog.CLR, "[checkNeedAdjust] need adjust = true");
                }
            } else {
                if (QLog.isColorLevel()) {
                    QLog.d(TAG, QLog.CLR, "[checkNeedAdjust] need adjust = false");
                }
            }
        return needAdjust;
        }

        /** 得到需要转到正矩形（0,90,180,270）的角度 */
        private float getRotate2RectDegree() {
            float needAdjust2RightDegree = 0f;
            float remainder = angle % 90;

            if (remainder <= 0) {// 已经是正矩形了
                if (QLog.isColorLevel()) {
                    QLog.d(TAG, QLog.CLR, "[getRotate2RectDegree] is Rect, no need adjust degree");
                }
                return 0f;
            }

            // Just past a multiple of 90, the angle goes back down. Example: 92 has remainder 2,
            // so the result is 90 - 92 = -2.
            if (remainder < AUTO_ROTATE_DEGREE) {
                if (angle < 90) {// 0-90度之间，需要转回0度
                    needAdjust2RightDegree = 0 - angle;
                    if (QLog.isColorLevel()) {
                        QLog.d(TAG, QLog.CLR, "[getRotate2RectDegree] near 0, need adjust degree = " + needAdjust2RightDegree);
                    }
                } else if (angle < 180) { // 90-180度之间，需要转回90度
                    needAdjust2RightDegree = 90 - angle;
                    if (QLog.isColorLevel()) {
                        QLog.d(TAG, QLog.CLR, "[getRotate2RectDegree] near 90, need adjust degree = " + needAdjust2RightDegree);
                    }
                } else if (angle < 270) { // 180-270度之间，需要转回180度
                    needAdjust2RightDegree = 180 - angle;
                    if (QLog.isColorLevel()) {
                        QLog.d(TAG, QLog.CLR, "[getRotate2RectDegree] near 180, need adjust degree = " + needAdjust2RightDegree);
                    }
                } else { // 270-360度之间，需要转回270度
                    needAdjust2RightDegree = 270 - angle;
                    if (QLog.isColorLevel()) {
                        QLog.d(TAG, QLog.CLR, "[getRotate2RectDegree] near 270, need adjust degree = " + needAdjust2RightDegree);
                    }
                }
            } else if (Math.abs(remainder - 90) < AUTO_ROTATE_DEGREE){
                if (angle < 90) { // 90度，需要微微转正
                    needAdjust2RightDegree = 90 - angle;
                    if (QLog.isColorLevel()) {
                        QLog.d(TAG, QLog.CLR, "[getRotate2RectDegree] near 90, need adjust degree = " + needAdjust2RightDegree);
                    }
                } else if (angle < 180) { // 180度，需要微微转正
                    needAdjust2RightDegree = 180 - angle;
                    if (QLog.isColorLevel()) {
                        QLog.d(TAG, QLog.CLR, "[getRotate2RectDegree] near 180, need adjust degree = " + needAdjust2RightDegree);
                    }
                } else if (angle < 270) { // 270度，需要微微转正
                    needAdjust2RightDegree = 270 - angle;
                    if (QLog.isColorLevel()) {
                        QLog.d(TAG, QLog.CLR, "[getRotate2RectDegree] near 270, need adjust degree = " + needAdjust2RightDegree);
                    }
                } else { // 360度，需要微微转正
                    needAdjust2RightDegree = 360 - angle;
                    if (QLog.isColorLevel()) {
                        QLog.d(TAG, QLog.CLR, "[getRotate2RectDegree] near 360, need adjust degree = " + needAdjust2RightDegree);
                    }
                }
            }

            return needAdjust2RightDegree;
        }
    }
    /**
     * Compares the squared length of the segment from s1 to end1 with the width limit and of the
     * segment from s2 to end2 with the height limit. A configured value of 0 falls back to
     * mMinWidth. Example: limit 90 and an edge of 80 give 8100 > 6400, so the edge is too small.
     * Returns true when either edge is too short.
     */
    private boolean isDistanceTooSmall(float minHeightInPixelFromConfig, float minWidthInPixelFromConfig, float s1X,float s1Y, float end1X, float end1Y, float s2X,float s2Y, float end2X, float end2Y) {
        float widthLimit;
        if (minWidthInPixelFromConfig == 0f) {
            widthLimit = mMinWidth * MINI_FACTOR;
        } else {
            widthLimit = minWidthInPixelFromConfig;
        }
        if (QLog.isColorLevel()) {
            QLog.d(TAG, QLog.CLR, "newWidthLimit for sticker/textBubble" + widthLimit);
        }
        boolean widthTooSmall = true;
        if (widthLimit * widthLimit > Math.pow((end1X - s1X), 2) + Math.pow((end1Y - s1Y), 2)) {
            widthTooSmall = true;
        } else {
            widthTooSmall = false;
        }

        float heightLimit;
        if (minHeightInPixelFromConfig == 0f) {
            heightLimit = mMinWidth * MINI_FACTOR;
        } else {
            heightLimit = minHeightInPixelFromConfig;
        }
        boolean heightTooSmall = true;
        if (heightLimit * heightLimit > Math.pow((end2X - s2X), 2) + Math.pow((end2Y - s2Y), 2)) {
            heightTooSmall = true;
        } else {
            heightTooSmall = false;
        }
        return (widthTooSmall || heightTooSmall);
    }

    @Override
	public void setPhotoBounds(RectF rect){
	    super.setPhotoBounds(rect);
	}

    /**
     * Calls onSizeChanged directly, with old and new sizes equal, so bubbles added afterwards are
     * centred in the given size.
     */
    public void resize(int width, int height) {
        onSizeChanged(width, height, width, height);
        this.width = width;
        this.height = height;
    }

    /**
     * Only toggles visibility and redraws. The next updateSelected turns the frame back on.
     */
    public void setShowFontBorder(boolean show) {
        this.showFontBorder = show;

        invalidate();
    }

    public boolean isShowFontBorder() {
        return this.showFontBorder;
    }

    /**
     * Gets onMovingBegin during drags past the threshold and onMovingEnd on every ACTION_UP.
     */
    Editor.MovingListener mMovingListener;

    public void setMovingListener(Editor.MovingListener movingListener) {
        this.mMovingListener = movingListener;
    }


    /**
     * Hiding stops onDraw from painting any bubble, but touches are still handled.
     */
    public void setShowText(boolean show) {
        this.mShowText = show;
        invalidate();
    }
}
