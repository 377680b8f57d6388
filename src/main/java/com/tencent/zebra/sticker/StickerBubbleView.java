/*
 * Keeps an ordered list of sticker records and draws them over an optional layer bitmap, with the
 * last list entry on top. The touch listener installed by init picks a sticker through
 * whichSelected on touch-down, drags, rotates and scales it through the record's matrices on move,
 * and on release tells a tap from a drag. A tap can delete, flip or raise the sticker, and a
 * release also snaps near-right angles. A template must be registered with add2DlgConstMap before
 * addDialog or addOrReplaceDialog can build a sticker from its id, and getPhotoDlgs4Save looks the
 * template up again by the same id. The listener, onDraw and the public methods all share
 * mDialogInfos, mSelected, mMode and the pressed-button flags.
 */
package com.tencent.zebra.sticker;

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
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.obdevio.R;
import com.tencent.qphone.base.util.QLog;
import com.tencent.zebra.text.BitmapUtils;
import com.tencent.zebra.text.FullscreenToolView;
import com.tencent.zebra.text.TextEntity;
import com.tencent.zebra.text.VerticalLayout;
import com.tencent.zebra.util.DeviceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

public class StickerBubbleView extends FullscreenToolView {
    /**
     * Cap on the number of stickers: when the list already holds this many, addOrReplaceDialog
     * shows mOverLimitToast instead of adding one.
     */
    public static final int MAX_STICKER_SIZE = 30;
    private static final String TAG = "StickerBubbleView";
    /**
     * Tolerance in degrees: on release, a sticker whose angle is closer than this to a multiple of
     * 90 is turned onto it.
     */
    private static final float AUTO_ROTATE_DEGREE = 3.0f;
    /**
     * Values of mMode. NONE means nothing is grabbed. FOCUSED means the body was hit, so moves
     * drag it or pinch it. ZOOM_ROTATE means the bottom-right handle (picVex[4], picVex[5]) was
     * hit. CLOSE means the top-left handle was hit, and FLIP means the top-right handle was hit.
     */
    private static final int CLOSE = 4;
    private static final int FLIP = 5;
    private static final int FOCUSED = 1;
    private static final int INVALID = -1;
    private static final float IS_CLICK = 100.0f;
    /**
     * Bounds for DialogInfo.picScale, the running product of all zoom factors; zoom clamps any
     * step that would cross them.
     */
    private static final float MAX_PIC_SCALE = 10.0f;
    private static final float MIN_PIC_SCALE = 0.05f;
    private static final int NONE = 0;
    private static final float NORMAL_MOVE = 180.0f;
    private static final int ZOOM_ROTATE = 3;
    public static volatile boolean mNeedFaceDetect = false;
    /**
     * width and height are copied from onSizeChanged and used by addDialog to centre a sticker
     * placed without a position.
     */
    public int height;
    /**
     * Drawn stretched into photoBounds beneath all stickers; set through setBitmap.
     */
    Bitmap mLayerBitmap;
    /**
     * Built on the first over-limit add and reused afterwards.
     */
    Toast mOverLimitToast;
    public int width;
    private Dialog mDialog;
    /**
     * Touch-down point. whichSelected reads it for the three handle tests, and ACTION_UP compares
     * the release point with it to tell a tap from a drag.
     */
    private float mDownX = -1.0f;
    private float mDownY = -1.0f;
    private BitmapDrawable mDrawableDeleteNormal = null;
    private BitmapDrawable mDrawableFlipHNormal = null;
    private BitmapDrawable mDrawableFlipVNormal = null;
    private BitmapDrawable mDrawableScaleNormal = null;
    private BitmapDrawable mDrawableScalePressed = null;
    /**
     * List order is drawing order: index 0 is painted first and the last entry ends up on top,
     * which is why whichSelected scans from the end.
     */
    private ArrayList<DialogInfo> mDialogInfos;
    private Paint mFramePaint = new Paint();
    private Paint mImagePaint = new Paint();
    private BubblesListener mListener;
    /**
     * Doubled by isDistanceTooSmall when a sticker has no minimum width of its own.
     */
    private float mMinWidth = getResources().getDimension(R.dimen.bubble_icon_width);
    private int mMode = NONE;
    private OnBubbleClickListener mOnBubbleClickListener;
    /**
     * Hit radius for all three corner handles, and the offset used to centre the handle icons on
     * the corners. It is set in init from half the scale icon's width.
     */
    private int mRadius;
    /**
     * Index into mDialogInfos of the sticker being handled, or -1 when none is.
     */
    private int mSelected = -1;
    private int mStrokeWidth = 4;
    private TextPaint mTextPaint = new TextPaint();
    /**
     * Density divided by 2, so density 2 gives 1.0 and density 3 gives 1.5; it scales the handle
     * radius, the frame stroke and the icons.
     */
    private float mScreenScale;
    public boolean mHasDetectFace = false;
    /**
     * Templates keyed by the id passed to addDialog; it is emptied by init and by
     * onDetachedFromWindow.
     */
    public ConcurrentHashMap<String, BubbleTemplate> dlgConstMap = new ConcurrentHashMap<String, BubbleTemplate>();
    /**
     * Multiplies the screen-width factor that addDialog uses to size new stickers.
     */
    private float slideUpScale = 1.0f;
    /**
     * Pressed-state flags, all cleared together on ACTION_UP. isScaleBtnPressed is raised while
     * the corner handle is dragged and makes onDraw use the pressed scale icon.
     */
    private boolean isEditBtnPressed = false;
    private boolean isFlipHBtnPressed = false;
    private boolean isFlipVBtnPressed = false;
    private boolean isScaleBtnPressed = false;
    /**
     * It smooths scaled and rotated sticker bitmaps.
     */
    private PaintFlagsDrawFilter paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Reset and reused on every draw to place the scale, delete and flip icons.
     */
    private Matrix rotateMatrix = new Matrix();
    private Matrix deleteMatrix = new Matrix();
    private Matrix flipMatrix = new Matrix();

    public StickerBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Builds the empty sticker list, loads the handle icons, derives the radius and stroke from
     * density, and installs the touch listener. Calling it again, as reloadTemplate does, replaces
     * the sticker list with a new empty one and empties dlgConstMap, so templates must be added
     * again before addDialog finds them.
     */
    public void init() {
        this.mDialogInfos = new ArrayList<DialogInfo>();
        this.mScreenScale = getResources().getDisplayMetrics().density / 2.0f;
        this.mDrawableScaleNormal = (BitmapDrawable) getResources().getDrawable(R.drawable.btn_dialog_scale_normal);
        this.mDrawableScalePressed = (BitmapDrawable) getResources().getDrawable(R.drawable.btn_dialog_scale_pressed);
        this.mDrawableDeleteNormal = (BitmapDrawable) getResources().getDrawable(R.drawable.btn_dialog_delete_normal);
        this.mDrawableFlipVNormal = (BitmapDrawable) getResources().getDrawable(R.drawable.btn_dialog_rotate_normal);
        this.mDrawableFlipHNormal = (BitmapDrawable) getResources().getDrawable(R.drawable.btn_dialog_rotate_normal);
        if (this.mDrawableScaleNormal != null) {
            // The icon width is halved with integer division before scaling. For example, a 60 px
            // icon at density 3 gives 30 * 1.5 = 45.
            this.mRadius = (int) (this.mDrawableScaleNormal.getIntrinsicWidth() / 2 * this.mScreenScale);
        }
        this.mFramePaint.setAntiAlias(true);
        this.mFramePaint.setColor(-1118482);
        this.mFramePaint.setStyle(Paint.Style.STROKE);
        // The 4 px stroke scales with density: density 3 gives 6 px, and density 1 gives 2 px.
        this.mStrokeWidth = (int) (4.0f * this.mScreenScale);
        this.mFramePaint.setStrokeWidth(this.mStrokeWidth);
        this.mImagePaint.setAntiAlias(true);
        this.mTextPaint = new TextPaint();
        this.mTextPaint.setAntiAlias(true);
        this.dlgConstMap.clear();
        // The listener's fields carry one gesture's state from event to event. The scale and
        // rotation applied on each move are relative to the previous event, not to the touch-down.
        setOnTouchListener(new View.OnTouchListener() {
            // Distance from the previous event, either finger to sticker centre or finger to
            // finger. Zero on touch-down, so the first move only records a baseline.
            float baseDistance;
            float medianX;
            float medianY;
            // Previous single-finger position; each one-finger move translates by the change from
            // it.
            float moveBaseX;
            float moveBaseY;
            // Vector from the sticker centre to the finger at the previous corner-handle move; the
            // angle between it and the current vector is the rotation step.
            float vectorOnePointX;
            float vectorOnePointY;
            // Vector between the two fingers at the previous pinch move, used the same way for
            // two-finger rotation.
            float vectorTwoPointX;
            float vectorTwoPointY;
            // Selection as it was before this touch, reported to onClickOutsideBubble so the
            // listener knows whether a sticker was deselected.
            int selectedBeforeUpdate = -1;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean bHandle;
                DialogInfo dlg;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (QLog.isColorLevel()) {
                            QLog.i(TAG, 2, "ACTION_DOWN + BEGIN:" + StickerBubbleView.this.displayBounds);
                        }
                        // The down point must be stored before whichSelected runs, because the
                        // handle tests inside it read mDownX and mDownY rather than its
                        // parameters.
                        StickerBubbleView.this.mDownX = event.getX();
                        StickerBubbleView.this.mDownY = event.getY();
                        this.moveBaseX = StickerBubbleView.this.mDownX;
                        this.moveBaseY = StickerBubbleView.this.mDownY;
                        this.baseDistance = 0.0f;
                        this.selectedBeforeUpdate = StickerBubbleView.this.mSelected;
                        // Also sets mMode, which decides what the following move and up events do.
                        StickerBubbleView.this.mSelected = StickerBubbleView.this.whichSelected((int) StickerBubbleView.this.mDownX, (int) StickerBubbleView.this.mDownY);
                        if (QLog.isColorLevel()) {
                            QLog.d(TAG, 2, "ACTION_DOWN mSelected = " + StickerBubbleView.this.mSelected);
                        }
                        StickerBubbleView.this.invalidate();
                        bHandle = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (QLog.isColorLevel()) {
                            QLog.i(TAG, 2, "ACTION_UP + BEGIN");
                        }
                        // Clears the pressed look of the handles on every release and redraws only
                        // if one was set.
                        if (StickerBubbleView.this.isScaleBtnPressed || StickerBubbleView.this.isEditBtnPressed || StickerBubbleView.this.isFlipHBtnPressed || StickerBubbleView.this.isFlipVBtnPressed) {
                            StickerBubbleView.this.isEditBtnPressed = false;
                            StickerBubbleView.this.isScaleBtnPressed = false;
                            StickerBubbleView.this.isFlipHBtnPressed = false;
                            StickerBubbleView.this.isFlipVBtnPressed = false;
                            StickerBubbleView.this.invalidate();
                        }
                        // Release with a sticker selected: snap its angle, then act on a tap or
                        // end the drag.
                        if (StickerBubbleView.this.mSelected != -1) {
                            float upX = event.getX();
                            float upY = event.getY();
                            dlg = StickerBubbleView.this.getDialogInfo(StickerBubbleView.this.mSelected);
                            if (dlg == null) {
                                bHandle = true;
                                break;
                            }
                            // Marks the sticker as touched, so addOrReplaceDialog will no longer
                            // replace it.
                            dlg.isEdited = true;
                            // snap the sticker to the nearest right angle when it is almost straight
                            float adjustAngle = dlg.getRotate2RectDegree();
                            if (QLog.isColorLevel()) {
                                QLog.d(TAG, 2, "ACTION_UP, adjust angle = " + adjustAngle);
                            }
                            if (adjustAngle != 0.0f) {
                                float rotateCenterX = dlg.picCenter.x;
                                float rotateCenterY = dlg.picCenter.y;
                                // The stored angle is updated together with the matrices, so later
                                // snaps and handle icons stay aligned with the drawn sticker.
                                dlg.refreshDlgAngle(adjustAngle);
                                dlg.rotate(adjustAngle, rotateCenterX, rotateCenterY);
                            }
                            // IS_CLICK is 10 squared. A release within 10 px of the touch-down point
                            // counts as a tap on a handle or a sticker. Anything farther counts as
                            // a drag.
                            if (Math.pow((upX - StickerBubbleView.this.mDownX), 2.0d) + Math.pow((upY - StickerBubbleView.this.mDownY), 2.0d) < IS_CLICK) {
                                // Any open dialog is closed on every tap, whatever the mode.
                                if (StickerBubbleView.this.mDialog != null) {
                                    StickerBubbleView.this.mDialog.dismiss();
                                }
                                if (StickerBubbleView.this.mMode == CLOSE) {
                                    // deleteDialog removes the sticker at mSelected and returns
                                    // its id, or null if nothing was removed. Setting -1
                                    // afterwards makes the following setAsTop do nothing.
                                    String sid = StickerBubbleView.this.deleteDialog();
                                    if (sid != null && StickerBubbleView.this.mOnBubbleClickListener != null) {
                                        StickerBubbleView.this.mOnBubbleClickListener.onDeleteClick(sid);
                                    }
                                    StickerBubbleView.this.mSelected = -1;
                                } else if (StickerBubbleView.this.mMode == FLIP) {
                                    if (QLog.isColorLevel()) {
                                        QLog.d(TAG, 2, "ACTION_UP, mMode == FLIP");
                                    }
                                    // flipBg pre-scales in the bitmap's own coordinates, so the
                                    // pivot is the centre recorded when the bitmap was loaded
                                    // (half its width and height), not the current screen centre.
                                    float rotateCenterX = dlg.initCenterX;
                                    float rotateCenterY = dlg.initCenterY;
                                    // flip modes cycle 0 -> 1 -> 2 -> 3 -> 0, alternating horizontal and vertical flips
                                    switch (dlg.flipMode) {
                                        // Traced through flipBg: 0 to 1 mirrors x, 1 to 2 adds a y
                                        // mirror, 2 to 3 undoes the x mirror, and 3 to 0 undoes
                                        // the y mirror. Four taps return the bitmap to its
                                        // unflipped state.
                                        case DialogInfo.FLIP_MODE_0_ORIGIN:
                                        case DialogInfo.FLIP_MODE_2_VERTICAL:
                                            dlg.flipMode++;
                                            dlg.flipBg(false, rotateCenterX, rotateCenterY);
                                            break;
                                        case DialogInfo.FLIP_MODE_1_HORIZONTAL:
                                        case DialogInfo.FLIP_MODE_3_HORIZONTAL:
                                            dlg.flipMode++;
                                            if (dlg.flipMode == 4) {
                                                dlg.flipMode = DialogInfo.FLIP_MODE_0_ORIGIN;
                                            }
                                            dlg.flipBg(true, rotateCenterX, rotateCenterY);
                                            break;
                                        default:
                                            break;
                                    }
                                    if (StickerBubbleView.this.mOnBubbleClickListener != null) {
                                        // Reports the index before setAsTop below moves the
                                        // sticker to the end of the list.
                                        StickerBubbleView.this.mOnBubbleClickListener.onFlipClick(StickerBubbleView.this.mSelected);
                                    }
                                } else if (StickerBubbleView.this.mMode == ZOOM_ROTATE) {
                                    StickerBubbleView.this.mMode = FOCUSED;
                                } else if (StickerBubbleView.this.mMode != FOCUSED && StickerBubbleView.this.mMode == CLOSE) {
                                    StickerBubbleView.this.mMode = NONE;
                                }
                                // A tapped sticker is moved to the end of the list so it draws on
                                // top, and mSelected follows it.
                                StickerBubbleView.this.setAsTop(StickerBubbleView.this.mSelected);
                                StickerBubbleView.this.invalidate();
                            } else {
                                // Movement larger than the tap threshold ends as a drag and leaves
                                // the sticker focused.
                                StickerBubbleView.this.mMode = FOCUSED;
                            }
                            bHandle = true;
                            break;
                        }
                        // Release with no sticker hit: nothing is focused, and both listeners hear
                        // of the outside tap.
                        StickerBubbleView.this.mMode = NONE;
                        if (StickerBubbleView.this.mListener != null) {
                            StickerBubbleView.this.mListener.onBubbleDeselected();
                        }
                        if (StickerBubbleView.this.mOnBubbleClickListener != null) {
                            StickerBubbleView.this.mOnBubbleClickListener.onClickOutsideBubble(this.selectedBeforeUpdate != -1, StickerBubbleView.this.mDownX, StickerBubbleView.this.mDownY);
                        }
                        // Returning false here lets the event go on to other handlers, unlike the
                        // sticker cases.
                        bHandle = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (QLog.isColorLevel()) {
                            QLog.d(TAG, 2, "ACTION_MOVE + BEGIN");
                        }
                        // Moves that start on the delete or flip handle, or outside any sticker,
                        // change nothing.
                        if (StickerBubbleView.this.mMode != FOCUSED && StickerBubbleView.this.mMode != ZOOM_ROTATE) {
                            bHandle = true;
                            break;
                        }
                        dlg = StickerBubbleView.this.getDialogInfo(StickerBubbleView.this.mSelected);
                        if (dlg == null) {
                            bHandle = true;
                            break;
                        }
                        // One finger: the corner handle rotates and scales about the sticker
                        // centre, and anything else drags.
                        if (event.getPointerCount() == 1) {
                            float moveX = event.getX();
                            float moveY = event.getY();
                            if (StickerBubbleView.this.mSelected != -1) {
                                if (StickerBubbleView.this.mMode == ZOOM_ROTATE) {
                                    // If the finger comes back within the handle radius of the
                                    // centre, the gesture becomes a plain drag and this event does
                                    // nothing else.
                                    if (Math.pow((moveX - dlg.picCenter.x), 2.0d) + Math.pow((moveY - dlg.picCenter.y), 2.0d) < StickerBubbleView.this.mRadius * StickerBubbleView.this.mRadius) {
                                        StickerBubbleView.this.mMode = FOCUSED;
                                        bHandle = true;
                                        break;
                                    }
                                    float distanceX = moveX - dlg.picCenter.x;
                                    float distanceY = moveY - dlg.picCenter.y;
                                    float distance = (float) Math.sqrt((distanceX * distanceX) + (distanceY * distanceY));
                                    float rotateCenterX = dlg.picCenter.x;
                                    float rotateCenterY = dlg.picCenter.y;
                                    float vectorOneDistance = (float) Math.sqrt((this.vectorOnePointX * this.vectorOnePointX) + (this.vectorOnePointY * this.vectorOnePointY));
                                    if (distance != 0.0f) {
                                        // Cross product over the product of lengths is the sine of
                                        // the turn between the previous and current vectors, so
                                        // asin gives signed degrees in -90..90. It is positive for
                                        // a clockwise turn on screen, the same direction
                                        // postRotate uses. Example: previous (100, 0) and current
                                        // (0, 100) give 10000 / 10000 = 1, so 90 degrees.
                                        float theta = (float) ((Math.asin(((this.vectorOnePointX * distanceY) - (this.vectorOnePointY * distanceX)) / (distance * vectorOneDistance)) * 180.0d) / Math.PI);
                                        // Skips the first move of a gesture, whose previous vector
                                        // is zero or left over from an earlier gesture.
                                        if (this.baseDistance != 0.0f) {
                                            dlg.refreshDlgAngle(theta);
                                            if (QLog.isColorLevel()) {
                                                QLog.d(TAG, 2, "ACTION_MOVE, theta = " + theta + ", angle = " + dlg.angle);
                                            }
                                            dlg.rotate(theta, rotateCenterX, rotateCenterY);
                                            // Scale is relative to the previous event: a finger
                                            // moving from 100 px to 150 px from the centre gives
                                            // 1.5.
                                            float scaleRate = distance / this.baseDistance;
                                            // Once the top edge (picVex[0..3]) is shorter than the
                                            // minimum width, shrinking is blocked but growing
                                            // still works.
                                            if (StickerBubbleView.this.isDistanceTooSmall(dlg.minWidthInPixel, dlg.picVex[0], dlg.picVex[1], dlg.picVex[2], dlg.picVex[3]) && scaleRate < 1.0f) {
                                                scaleRate = 1.0f;
                                            }
                                            dlg.zoom(scaleRate, rotateCenterX, rotateCenterY);
                                            StickerBubbleView.this.invalidate();
                                        }
                                    }
                                    // The current values become the baseline for the next move
                                    // event.
                                    this.baseDistance = distance;
                                    this.vectorOnePointX = distanceX;
                                    this.vectorOnePointY = distanceY;
                                    StickerBubbleView.this.isScaleBtnPressed = true;
                                } else {
                                    float deltaX = moveX - this.moveBaseX;
                                    float deltaY = moveY - this.moveBaseY;
                                    // A jump of NORMAL_MOVE (180 px) or more
                                    // in a single event is ignored, but the base point still
                                    // advances, so the next small delta moves normally.
                                    if ((deltaX * deltaX) + (deltaY * deltaY) < NORMAL_MOVE * NORMAL_MOVE) {
                                        // Translation is relative to the previous event, and is
                                        // undone if it would push the sticker centre out of
                                        // displayBounds.
                                        dlg.moveInBounds(StickerBubbleView.this.displayBounds, deltaX, deltaY);
                                    }
                                    StickerBubbleView.this.invalidate();
                                }
                            }
                            if (QLog.isColorLevel()) {
                                QLog.d(TAG, 2, "picMatrix: " + dlg.picMatrix + ", bgMatrix:" + dlg.bgMatrix);
                            }
                            // The base point advances even when the move was ignored or no sticker
                            // was selected.
                            this.moveBaseX = moveX;
                            this.moveBaseY = moveY;
                        } else if (event.getPointerCount() == 2) {
                            float x0 = event.getX(0);
                            float y0 = event.getY(0);
                            float x1 = event.getX(1);
                            float y1 = event.getY(1);
                            float distanceX = x0 - x1;
                            float distanceY = y0 - y1;
                            float distance = (float) Math.sqrt((distanceX * distanceX) + (distanceY * distanceY));
                            float rotateCenterX = (x0 + x1) / 2.0f;
                            float rotateCenterY = (y0 + y1) / 2.0f;
                            float vectorTwoDistance = (float) Math.sqrt((this.vectorTwoPointX * this.vectorTwoPointX) + (this.vectorTwoPointY * this.vectorTwoPointY));
                            if (distance != 0.0f) {
                                float theta = (float) ((Math.asin(((this.vectorTwoPointX * distanceY) - (this.vectorTwoPointY * distanceX)) / (distance * vectorTwoDistance)) * 180.0d) / Math.PI);
                                if (StickerBubbleView.this.mSelected != -1 && this.baseDistance != 0.0f) {
                                    // The midpoint shift is applied first, then the rotation and
                                    // scale about the new midpoint, so the sticker stays under
                                    // both fingers.
                                    dlg.moveInBounds(StickerBubbleView.this.displayBounds, (x0 + x1) / 2.0f - this.medianX, (y0 + y1) / 2.0f - this.medianY);
                                    dlg.refreshDlgAngle(theta);
                                    if (QLog.isColorLevel()) {
                                        QLog.d(TAG, 2, "ACTION_MOVE_2, theta = " + theta + ", angle = " + dlg.angle);
                                    }
                                    dlg.rotate(theta, rotateCenterX, rotateCenterY);
                                    // Example: fingers moving from 200 px apart to 100 px apart
                                    // give 0.5, unless the minimum-width check below resets it to
                                    // 1.
                                    float scaleRate = distance / this.baseDistance;
                                    if (StickerBubbleView.this.isDistanceTooSmall(dlg.minWidthInPixel, dlg.picVex[0], dlg.picVex[1], dlg.picVex[2], dlg.picVex[3]) && scaleRate < 1.0f) {
                                        scaleRate = 1.0f;
                                    }
                                    dlg.zoom(scaleRate, rotateCenterX, rotateCenterY);
                                    StickerBubbleView.this.invalidate();
                                }
                            }
                            this.baseDistance = distance;
                            this.vectorTwoPointX = distanceX;
                            this.vectorTwoPointY = distanceY;
                            // Midpoint saved for the next event's translation.
                            this.medianX = (event.getX(0) + event.getX(1)) / 2.0f;
                            this.medianY = (event.getY(0) + event.getY(1)) / 2.0f;
                        }
                        bHandle = true;
                        break;
                    // Actions not matched here, including a second finger going down or up, report
                    // the event as not handled.
                    default:
                        bHandle = false;
                        break;
                }
                return bHandle;
            }
        });
    }

    public void setOnBubbleClickListener(OnBubbleClickListener listener) {
        this.mOnBubbleClickListener = listener;
    }

    /**
     * Only values below 1 are stored; 1 or more leaves the earlier value in place.
     */
    public void setSlideUpScale(float scale) {
        if (scale < 1.0f) {
            this.slideUpScale = scale;
        }
    }

    /**
     * Registers a template under its id. When parsing yields nothing, a default text entity is
     * used, whose initScale of 0.54 gives a bubble width of 0.54 * 600 = 324. A second call with
     * the same id replaces the earlier entry.
     */
    public void add2DlgConstMap(StickerTemplate template) {
        TextEntity txtEntity = template.parseSticker();
        if (txtEntity == null) {
            txtEntity = new TextEntity();
            txtEntity.initScale = 0.54f;
            txtEntity.fontName = 0;
            txtEntity.fontSize = 50;
            txtEntity.angle = 0.0f;
            txtEntity.vertical = false;
            txtEntity.vSpace = 0.0f;
            txtEntity.hSpace = 0.0f;
            txtEntity.textPathMaxLen = 0;
            txtEntity.stickerPosition = 0;
            txtEntity.stickerScale = 1.0f;
            txtEntity.anglePivot1 = 35;
            txtEntity.anglePivot2 = 45;
        }
        this.dlgConstMap.put(template.id, new BubbleTemplate(template.path, template.type == StickerTemplate.TYPE_ASSETS, txtEntity));
    }

    /**
     * Moves the sticker at position to the end of the list and selects it. Example: [A, B, C] with
     * position 0 becomes [B, C, A] and mSelected becomes 2. The record is read before removal so
     * it can be appended again.
     */
    public void setAsTop(int position) {
        if (position >= 0 && this.mDialogInfos != null) {
            DialogInfo tmp = getDialogInfo(position);
            this.mDialogInfos.remove(position);
            this.mDialogInfos.add(tmp);
            this.mSelected = this.mDialogInfos.size() - 1;
        }
    }

    /**
     * Undoes the sticker's rotation around its centre, scales the click from the on-screen
     * rectangle to bitmap pixels, and returns true only when that pixel's colour value is 0.
     * Example: at angle 0, a 200x100 sticker drawn from a 100x50 bitmap and centred at (300, 300)
     * has its top-left at (200, 250), so a click at (250, 280) maps to pixel (25, 15). A click
     * outside the bitmap, or a missing bitmap, returns false.
     */
    boolean isClickPixelTransparent(Region stickerRegion, DialogInfo dialogInfo, int clickPosX, int clickPosY) {
        Point stickerCenter = dialogInfo.picCenter;
        Matrix temp = new Matrix();
        temp.setTranslate(clickPosX, clickPosY);
        // Rotating by the negative angle puts the click into the sticker's unrotated frame, where
        // an axis-aligned rectangle test works.
        temp.postRotate(-dialogInfo.angle, stickerCenter.x, stickerCenter.y);
        float[] values = new float[9];
        temp.getValues(values);
        // values[2] and values[5] are the translation terms, which here hold the rotated click
        // point.
        Point rotatedClickPoint = new Point((int) values[2], (int) values[5]);
        // The unrotated size is the length of the outline's top and left edges, not the bounds of
        // the rotated outline.
        int stickerWidth = (int) Math.hypot(dialogInfo.picVex[2] - dialogInfo.picVex[0], dialogInfo.picVex[3] - dialogInfo.picVex[1]);
        int stickerHeight = (int) Math.hypot(dialogInfo.picVex[6] - dialogInfo.picVex[0], dialogInfo.picVex[7] - dialogInfo.picVex[1]);
        Bitmap stickerPic = dialogInfo.pic;
        if (stickerPic == null) {
            return false;
        }
        Point stickerLeftTopPoint = new Point(stickerCenter.x - (stickerWidth / 2), stickerCenter.y - (stickerHeight / 2));
        Point clickPointInBmp = new Point(rotatedClickPoint.x - stickerLeftTopPoint.x, rotatedClickPoint.y - stickerLeftTopPoint.y);
        int bmpPosX = (clickPointInBmp.x * stickerPic.getWidth()) / stickerWidth;
        int bmpPosY = (clickPointInBmp.y * stickerPic.getHeight()) / stickerHeight;
        if (bmpPosX < 0 || bmpPosX >= stickerPic.getWidth() || bmpPosY < 0 || bmpPosY >= stickerPic.getHeight()) {
            return false;
        }
        int pixelColor = stickerPic.getPixel(bmpPosX, bmpPosY);
        return pixelColor == 0;
    }

    /**
     * Maps NONE, FOCUSED and FLIP to FOCUSED and leaves other modes as they are. After the
     * assignment in whichSelected the mode is FOCUSED or NONE, so a body hit always ends as
     * FOCUSED.
     */
    void handleModeChange() {
        if (this.mMode == NONE) {
            this.mMode = FOCUSED;
            if (QLog.isColorLevel()) {
                QLog.d(TAG, 2, "[whichSelected] mMode = FOCUSED");
            }
        } else if (this.mMode == FOCUSED || this.mMode == FLIP) {
            this.mMode = FOCUSED;
            if (QLog.isColorLevel()) {
                QLog.d(TAG, 2, "[whichSelected] mMode = FOCUSED");
            }
        }
    }

    /**
     * Scans stickers from top to bottom. For each one it first tests the three handles, then the
     * body. Handle tests use the stored down point and apply to every sticker, selected or not.
     * The first body hit on a non-transparent pixel wins. If only transparent pixels were hit, the
     * topmost sticker whose outline contains the point is chosen. With no hit it sets NONE and
     * returns -1.
     */
    int whichSelected(int currentPosX, int currentPosY) {
        RectF tmpRect = new RectF(0.0f, 0.0f, getWidth(), getHeight());
        int firstClickedStickerRegionIndex = -1;
        if (this.mDialogInfos != null) {
            for (int i = this.mDialogInfos.size() - 1; i >= 0; i--) {
                // Overwrites the full-view rectangle with the bounds of this sticker's outline,
                // which then clips the region built from it.
                this.mDialogInfos.get(i).picPath.computeBounds(tmpRect, true);
                Region region = new Region();
                region.setPath(this.mDialogInfos.get(i).picPath, new Region((int) tmpRect.left, (int) tmpRect.top, (int) tmpRect.right, (int) tmpRect.bottom));
                // Distances are compared squared against mRadius squared. A point within the
                // radius of the bottom-right corner starts rotate/scale; the top-left corner is
                // tested next, then the top-right.
                if (Math.pow((this.mDownX - this.mDialogInfos.get(i).picVex[4]), 2.0d) + Math.pow((this.mDownY - this.mDialogInfos.get(i).picVex[5]), 2.0d) < this.mRadius * this.mRadius) {
                    this.mMode = ZOOM_ROTATE;
                    if (QLog.isColorLevel()) {
                        QLog.d(TAG, 2, "[whichSelected] mMode = ZOOM_ROTATE");
                    }
                    return i;
                } else if (Math.pow((this.mDownX - this.mDialogInfos.get(i).picVex[0]), 2.0d) + Math.pow((this.mDownY - this.mDialogInfos.get(i).picVex[1]), 2.0d) < this.mRadius * this.mRadius) {
                    this.mMode = CLOSE;
                    if (QLog.isColorLevel()) {
                        QLog.d(TAG, 2, "[whichSelected] mMode = CLOSE");
                    }
                    return i;
                } else if (Math.pow((this.mDownX - this.mDialogInfos.get(i).picVex[2]), 2.0d) + Math.pow((this.mDownY - this.mDialogInfos.get(i).picVex[3]), 2.0d) < this.mRadius * this.mRadius) {
                    this.mMode = FLIP;
                    if (QLog.isColorLevel()) {
                        QLog.d(TAG, 2, "[whichSelected] mMode = FLIP");
                    }
                    return i;
                } else {
                    if (region.contains(currentPosX, currentPosY)) {
                        if (-1 == firstClickedStickerRegionIndex) {
                            firstClickedStickerRegionIndex = i;
                        }
                        if (!isClickPixelTransparent(region, this.mDialogInfos.get(i), currentPosX, currentPosY)) {
                            if (i == this.mSelected || !this.mDialogInfos.get(i).editable) {
                                this.mMode = FOCUSED;
                            } else {
                                this.mMode = NONE;
                            }
                            handleModeChange();
                            return i;
                        }
                    }
                }
            }
            // Falls back to the topmost sticker whose outline contains the click, even though the
            // pixel under it was transparent.
            if (firstClickedStickerRegionIndex != -1) {
                if (firstClickedStickerRegionIndex == this.mSelected || !this.mDialogInfos.get(firstClickedStickerRegionIndex).editable) {
                    this.mMode = FOCUSED;
                } else {
                    this.mMode = NONE;
                }
                handleModeChange();
                return firstClickedStickerRegionIndex;
            }
        }
        this.mMode = NONE;
        return -1;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Templates are dropped when the view leaves its window, so addDialog needs fresh
        // add2DlgConstMap calls after reattachment.
        if (this.dlgConstMap != null) {
            this.dlgConstMap.clear();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (canvas != null) {
            canvas.clipRect(this.displayBounds);
            canvas.drawColor(Color.TRANSPARENT);
            canvas.setDrawFilter(this.paintFlagsDrawFilter);
            if (this.mLayerBitmap != null) {
                canvas.drawBitmap(this.mLayerBitmap, null, this.photoBounds, null);
            }
            if (QLog.isColorLevel()) {
                QLog.d(TAG, 2, "[onDraw] displayBounds: " + this.displayBounds.toString());
            }
            for (int i = 0; i < this.mDialogInfos.size(); i++) {
                DialogInfo dialogInfo = this.mDialogInfos.get(i);
                if (dialogInfo == null) {
                    return;
                }
                if (QLog.isColorLevel()) {
                    QLog.d(TAG, 2, "[onDraw] angle = " + dialogInfo.angle);
                }
                // The bitmap is drawn through bgMatrix, which includes flips, while the frame and
                // handles come from picVex, which only picMatrix moves. Flipping therefore changes
                // the image but not the frame.
                if (BitmapUtils.isLegal(dialogInfo.pic)) {
                    canvas.drawBitmap(dialogInfo.pic, dialogInfo.bgMatrix, this.mImagePaint);
                }
                if (this.mSelected == i) {
                    float x0 = dialogInfo.picVex[0];
                    float y0 = dialogInfo.picVex[1];
                    float x1 = dialogInfo.picVex[2];
                    float x3 = dialogInfo.picVex[6];
                    // Each edge is stretched by half the stroke width at one end so the corners
                    // meet without gaps.
                    canvas.drawLine(x0, y0, x3, dialogInfo.picVex[7] + this.mStrokeWidth / 2, this.mFramePaint);
                    canvas.drawLine(x0, y0, this.mStrokeWidth / 2 + x1, this.mDialogInfos.get(i).picVex[3], this.mFramePaint);
                    canvas.drawLine(dialogInfo.picVex[2], dialogInfo.picVex[3] - this.mStrokeWidth / 2, dialogInfo.picVex[4], dialogInfo.picVex[5], this.mFramePaint);
                    canvas.drawLine(dialogInfo.picVex[4] - this.mStrokeWidth / 2, dialogInfo.picVex[5], dialogInfo.picVex[6], dialogInfo.picVex[7], this.mFramePaint);
                    canvas.save();
                    // Rotating about the corner turns the icon with the sticker. The scale is
                    // about the icon's top-left, so an icon of width W drawn at mScreenScale s
                    // spans W*s = 2*mRadius and is centred on the corner. Example: W = 60 and s =
                    // 1.5 give a 90 px icon offset by 45.
                    canvas.rotate(dialogInfo.angle, dialogInfo.picVex[4], dialogInfo.picVex[5]);
                    canvas.scale(this.mScreenScale, this.mScreenScale, dialogInfo.picVex[4] - this.mRadius, dialogInfo.picVex[5] - this.mRadius);
                    this.rotateMatrix.reset();
                    this.rotateMatrix.setTranslate(dialogInfo.picVex[4] - this.mRadius, dialogInfo.picVex[5] - this.mRadius);
                    if (this.isScaleBtnPressed) {
                        // A recycled icon bitmap is loaded again from resources before drawing.
                        if (this.mDrawableScalePressed.getBitmap().isRecycled()) {
                            this.mDrawableScalePressed = (BitmapDrawable) getResources().getDrawable(R.drawable.btn_dialog_scale_pressed);
                        }
                        if (this.mDrawableScalePressed != null && BitmapUtils.isLegal(this.mDrawableScalePressed.getBitmap())) {
                            canvas.drawBitmap(this.mDrawableScalePressed.getBitmap(), this.rotateMatrix, null);
                        }
                    } else {
                        if (this.mDrawableScaleNormal.getBitmap().isRecycled()) {
                            this.mDrawableScaleNormal = (BitmapDrawable) getResources().getDrawable(R.drawable.btn_dialog_scale_normal);
                        }
                        if (this.mDrawableScaleNormal != null && BitmapUtils.isLegal(this.mDrawableScaleNormal.getBitmap())) {
                            canvas.drawBitmap(this.mDrawableScaleNormal.getBitmap(), this.rotateMatrix, null);
                        }
                    }
                    canvas.restore();
                    canvas.save();
                    canvas.rotate(dialogInfo.angle, dialogInfo.picVex[0], dialogInfo.picVex[1]);
                    canvas.scale(this.mScreenScale, this.mScreenScale, dialogInfo.picVex[0] - this.mRadius, dialogInfo.picVex[1] - this.mRadius);
                    this.deleteMatrix.reset();
                    this.deleteMatrix.setTranslate(dialogInfo.picVex[0] - this.mRadius, dialogInfo.picVex[1] - this.mRadius);
                    if (this.mDrawableDeleteNormal.getBitmap().isRecycled()) {
                        this.mDrawableDeleteNormal = (BitmapDrawable) getResources().getDrawable(R.drawable.btn_dialog_delete_normal);
                    }
                    if (this.mDrawableDeleteNormal != null) {
                        canvas.drawBitmap(this.mDrawableDeleteNormal.getBitmap(), this.deleteMatrix, null);
                    }
                    canvas.restore();
                    canvas.save();
                    canvas.rotate(dialogInfo.angle, dialogInfo.picVex[2], dialogInfo.picVex[3]);
                    canvas.scale(this.mScreenScale, this.mScreenScale, dialogInfo.picVex[2] - this.mRadius, dialogInfo.picVex[3] - this.mRadius);
                    this.flipMatrix.reset();
                    this.flipMatrix.setTranslate(dialogInfo.picVex[2] - this.mRadius, dialogInfo.picVex[3] - this.mRadius);
                    // The icon is chosen from the flip state; in the shown code both drawables
                    // come from the same resource.
                    switch (dialogInfo.flipMode) {
                        case DialogInfo.FLIP_MODE_0_ORIGIN:
                        case DialogInfo.FLIP_MODE_2_VERTICAL:
                            if (this.mDrawableFlipHNormal.getBitmap().isRecycled()) {
                                this.mDrawableFlipHNormal = (BitmapDrawable) getResources().getDrawable(R.drawable.btn_dialog_rotate_normal);
                            }
                            if (this.mDrawableFlipHNormal != null && BitmapUtils.isLegal(this.mDrawableFlipHNormal.getBitmap())) {
                                canvas.drawBitmap(this.mDrawableFlipHNormal.getBitmap(), this.flipMatrix, null);
                            }
                            break;
                        case DialogInfo.FLIP_MODE_1_HORIZONTAL:
                        case DialogInfo.FLIP_MODE_3_HORIZONTAL:
                            if (this.mDrawableFlipVNormal.getBitmap().isRecycled()) {
                                this.mDrawableFlipVNormal = (BitmapDrawable) getResources().getDrawable(R.drawable.btn_dialog_rotate_normal);
                            }
                            if (this.mDrawableFlipVNormal != null && BitmapUtils.isLegal(this.mDrawableFlipVNormal.getBitmap())) {
                                canvas.drawBitmap(this.mDrawableFlipVNormal.getBitmap(), this.flipMatrix, null);
                            }
                            break;
                        default:
                            break;
                    }
                    canvas.restore();
                }
            }
        }
    }

    /**
     * If the selected sticker has never been released after a touch (isEdited false), it is
     * deleted first, so picking another sticker replaces it. The count limit is checked after that
     * deletion. Position -1, -1 tells addDialog to centre the new sticker.
     */
    public void addOrReplaceDialog(Context context, String sid) {
        DialogInfo selectedDialogInfo = getDialogInfo(this.mSelected);
        if (selectedDialogInfo != null && !selectedDialogInfo.isEdited) {
            deleteDialog();
        }
        if (getDialog().size() >= MAX_STICKER_SIZE) {
            if (this.mOverLimitToast == null) {
                // The toast uses the application context, while its view is inflated with the
                // given context.
                this.mOverLimitToast = new Toast(context.getApplicationContext());
                View toastView = LayoutInflater.from(context).inflate(R.layout.qcamer_zebra_padqq_toast_base, null);
                ((TextView) toastView.findViewById(R.id.toast_msg)).setText(context.getString(R.string.zebra_sticker_over_limit_hint));
                this.mOverLimitToast.setView(toastView);
                this.mOverLimitToast.setDuration(Toast.LENGTH_SHORT);
                this.mOverLimitToast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
            }
            this.mOverLimitToast.show();
            return;
        }
        addDialog(context, sid, -1.0f, -1.0f);
    }

    /**
     * Builds a sticker from the template registered under sid; an unknown sid adds nothing. A
     * negative posX and posY together centre the sticker in the view; otherwise it is centred on
     * (posX, posY). The new sticker is appended on top and selected.
     */
    public void addDialog(Context context, String sid, float posX, float posY) {
        BubbleTemplate bubbleInfo = this.dlgConstMap.get(sid);
        if (bubbleInfo != null) {
            DialogInfo dialogInfo = new DialogInfo(context, sid);
            dialogInfo.initBg(sid, bubbleInfo.bgFile, bubbleInfo.isFileInAssets);
            if (dialogInfo.pic != null) {
                int picIntrinsicWidth = dialogInfo.pic.getWidth();
                int picIntrinsicHeight = dialogInfo.pic.getHeight();
                // Integer aspect-ratio height for the template: a 324 px bubble width and a
                // 400x200 bitmap give 162.
                bubbleInfo.bubbleHeight = (bubbleInfo.bubbleWidth * picIntrinsicHeight) / picIntrinsicWidth;
                // When both offsets still hold Float.MAX_VALUE, they default to the bitmap's
                // centre.
                if (bubbleInfo.stickerOffset_x == Float.MAX_VALUE && bubbleInfo.stickerOffset_y == Float.MAX_VALUE) {
                    bubbleInfo.stickerOffset_x = picIntrinsicWidth / 2.0f;
                    bubbleInfo.stickerOffset_y = picIntrinsicHeight / 2.0f;
                }
                // Example: a 1080 px wide screen with slideUpScale 1 gives 1080 / 640 = 1.6875.
                // With the 324 px bubble and a 400 px bitmap, the zoom factor is 1.6875 * 324 /
                // 400 ≈ 1.37, about the bitmap centre.
                float screenScale = (DeviceUtils.getScreenWidth(super.getContext()) * this.slideUpScale) / 640.0f;
                dialogInfo.zoom(screenScale * bubbleInfo.bubbleWidth / picIntrinsicWidth, picIntrinsicWidth / 2, picIntrinsicHeight / 2);
                if (posX < 0.0f && posY < 0.0f) {
                    // The zoom kept the bitmap centre at (picW/2, picH/2), so this shift puts it
                    // at the view centre. Example: a 1080x1920 view and a 400x200 bitmap move
                    // (200, 100) by (340, 860) to (540, 960).
                    dialogInfo.move((this.width - picIntrinsicWidth) / 2, (this.height - picIntrinsicHeight) / 2);
                } else {
                    dialogInfo.move(posX - picIntrinsicWidth / 2, posY - picIntrinsicHeight / 2);
                }
                // These minimums feed isDistanceTooSmall; 0 means the default of twice mMinWidth.
                dialogInfo.minWidthInPixel = bubbleInfo.minWidth;
                dialogInfo.minHeightInPixel = bubbleInfo.minHeight;
            }
            this.mDialogInfos.add(dialogInfo);
            this.mSelected = this.mDialogInfos.size() - 1;
            invalidate();
            if (QLog.isColorLevel()) {
                QLog.d(TAG, 2, "[addDialog] sid=" + sid);
            }
        }
    }

    /**
     * Returns null for any index outside the list, including -1.
     */
    private DialogInfo getDialogInfo(int position) {
        if (this.mDialogInfos != null && position >= 0 && position < this.mDialogInfos.size()) {
            return this.mDialogInfos.get(position);
        }
        return null;
    }

    /**
     * Removes the selected sticker, recycles its bitmap and selects the new last entry, or -1 when
     * the list becomes empty. Returns the removed sticker's id, or null when nothing was removed,
     * which includes a selected sticker with no bitmap.
     */
    public String deleteDialog() {
        String deletedId = null;
        if (this.mDialogInfos != null && this.mDialogInfos.size() >= 1) {
            DialogInfo delInfo = getDialogInfo(this.mSelected);
            if (!(this.mSelected < 0 || this.mSelected >= this.mDialogInfos.size() || delInfo == null || delInfo.pic == null)) {
                BitmapUtils.recycle(delInfo.pic);
                delInfo = this.mDialogInfos.get(this.mSelected);
                this.mDialogInfos.remove(this.mSelected);
                this.mSelected = this.mDialogInfos.size() - 1;
                this.mMode = NONE;
                invalidate();
                if (QLog.isColorLevel()) {
                    QLog.d(TAG, 2, "deleteDialog");
                }
                deletedId = delInfo.dlgId;
            }
        }
        return deletedId;
    }

    /**
     * Reruns init, which empties both the sticker list and the template map, then redraws.
     */
    public void reloadTemplate(byte screenDirection) {
        init();
        invalidate();
        if (QLog.isColorLevel()) {
            QLog.d(TAG, 2, "reLoadTemplate");
        }
    }

    /**
     * Builds one save record per sticker in drawing order. Each record holds the sticker's own
     * Matrix and Point objects, so later edits to the sticker show in the record. Each sticker's
     * template must still be in dlgConstMap.
     */
    public ArrayList<PhotoDialogInfo> getPhotoDlgs4Save() {
        ArrayList<PhotoDialogInfo> photoDialogs = new ArrayList<PhotoDialogInfo>();
        if (this.mDialogInfos != null) {
            int j = 0;
            while (j < this.mDialogInfos.size()) {
                DialogInfo dlgInfo = this.mDialogInfos.get(j);
                PhotoDialogInfo photoDlg = new PhotoDialogInfo(dlgInfo);
                BubbleTemplate bubbleTemplate = this.dlgConstMap.get(dlgInfo.dlgId);
                photoDlg.bgFile = bubbleTemplate.bgFile;
                photoDlg.isFileInAssets = bubbleTemplate.isFileInAssets;
                if (QLog.isColorLevel()) {
                    QLog.d(TAG, 2, "[getPhotoDlgs4Save] dialog matrix: " + dlgInfo.bgMatrix + ",photoDialog matrix: " + photoDlg.bgMatrix);
                }
                photoDialogs.add(photoDlg);
                j++;
            }
        }
        return photoDialogs;
    }

    public ArrayList<DialogInfo> getDialog() {
        return this.mDialogInfos;
    }

    /**
     * Recycles every sticker bitmap before emptying the list.
     */
    public void clearDialog() {
        if (this.mDialogInfos != null) {
            for (int i = 0; i < this.mDialogInfos.size(); i++) {
                BitmapUtils.recycle(this.mDialogInfos.get(i).pic);
            }
            this.mDialogInfos.clear();
        }
    }

    /**
     * Ratio of photo width to on-screen width. Example: a photo 2000 wide shown 1000 wide gives 2.
     * Returns 1 when no photo bounds are set.
     */
    public float getPhotoScale() {
        if (this.photoBounds != null) {
            if (QLog.isColorLevel()) {
                QLog.d(TAG, 2, "[getPhotoScale] PhotoScale = " + (this.photoBounds.width() / this.displayBounds.width()));
            }
            return this.photoBounds.width() / this.displayBounds.width();
        }
        return 1.0f;
    }

    /**
     * Fits the text into the template's padded box for saving. The paddings are swapped to match
     * the flip state, and the font size then moves one step at a time. It grows until the layout
     * is at least as tall as the box and then steps back one, or shrinks until the text fits or
     * the size reaches 1. Example: a 200 px box and 150 px of text at size 40 grow to the first
     * size reaching 200, then drop one.
     */
    public void updateTextInfo4Save(BubbleTemplate bubbleInfo, PhotoDialogInfo photoDialog, DialogInfo dialogInfo) {
        if (bubbleInfo != null && photoDialog != null && dialogInfo != null) {
            this.mTextPaint.setTypeface(null);
            int size = (int) photoDialog.textSize;
            if (QLog.isColorLevel()) {
                QLog.d(TAG, 2, "[updateTextInfo4Save](save)init size = " + size);
            }
            this.mTextPaint.setColor(bubbleInfo.getTextColor());
            this.mTextPaint.setTextSize(size);
            this.mTextPaint.clearShadowLayer();
            int paddingLeft = bubbleInfo.getPaddingLeft();
            int paddingRight = bubbleInfo.getPaddingRight();
            int paddingTop = bubbleInfo.getPaddingTop();
            int paddingBottom = bubbleInfo.getPaddingBottom();
            // paddings follow the flipped background
            switch (dialogInfo.flipMode) {
                // Mode 1 has only x mirrored, so left and right swap. Mode 2 has both axes
                // mirrored, so both pairs swap. Mode 3 has only y mirrored, so top and bottom
                // swap.
                case DialogInfo.FLIP_MODE_1_HORIZONTAL:
                    paddingLeft = bubbleInfo.getPaddingRight();
                    paddingRight = bubbleInfo.getPaddingLeft();
                    paddingTop = bubbleInfo.getPaddingTop();
                    paddingBottom = bubbleInfo.getPaddingBottom();
                    break;
                case DialogInfo.FLIP_MODE_2_VERTICAL:
                    paddingLeft = bubbleInfo.getPaddingRight();
                    paddingRight = bubbleInfo.getPaddingLeft();
                    paddingTop = bubbleInfo.getPaddingBottom();
                    paddingBottom = bubbleInfo.getPaddingTop();
                    break;
                case DialogInfo.FLIP_MODE_3_HORIZONTAL:
                    paddingLeft = bubbleInfo.getPaddingLeft();
                    paddingRight = bubbleInfo.getPaddingRight();
                    paddingTop = bubbleInfo.getPaddingBottom();
                    paddingBottom = bubbleInfo.getPaddingTop();
                    break;
                default:
                    break;
            }
            // The text box is the bubble size minus the paddings. Example: 324 wide with 30 on
            // each side gives 264.
            int width = (bubbleInfo.bubbleWidth - paddingLeft) - paddingRight;
            int height = (bubbleInfo.bubbleHeight - paddingTop) - paddingBottom;
            // StaticLayout with line spacing multiplier 1, no added spacing and no font padding;
            // its height is what the size loops compare with the box.
            StaticLayout sl = new StaticLayout(photoDialog.recordedContent, this.mTextPaint, width, bubbleInfo.alignment, 1.0f, 0.0f, false);
            photoDialog.textWidth = width;
            if (sl.getHeight() < height) {
                // grow the font until the text no longer fits, then step back one size
                while (sl.getHeight() < height) {
                    size++;
                    this.mTextPaint.setTextSize(size);
                    sl = new StaticLayout(photoDialog.recordedContent, this.mTextPaint, width, bubbleInfo.alignment, 1.0f, 0.0f, false);
                    if (QLog.isColorLevel()) {
                        QLog.d(TAG, 2, "[updateTextInfo4Save](save)(while) size = " + size);
                    }
                }
                // The grow loop stops at the first size that fills the box, so the size below it
                // is kept without laying it out again.
                size -= 1;
                this.mTextPaint.setTextSize(size);
            } else if (sl.getHeight() > height) {
                while (sl.getHeight() > height && size > 1) {
                    size--;
                    this.mTextPaint.setTextSize(size);
                    sl = new StaticLayout(photoDialog.recordedContent, this.mTextPaint, width, bubbleInfo.alignment, 1.0f, 0.0f, false);
                    if (QLog.isColorLevel()) {
                        QLog.d(TAG, 2, "[updateTextInfo4Save](save)(while) size = " + size);
                    }
                }
            }
            photoDialog.textFont = this.mTextPaint.getTypeface();
            photoDialog.textColor = this.mTextPaint.getColor();
            photoDialog.textSize = this.mTextPaint.getTextSize();
            photoDialog.strokeWidth = bubbleInfo.strokeWidth;
            photoDialog.strokeColor = bubbleInfo.strokeColor;
            photoDialog.textShadow = bubbleInfo.textShadow;
            // Offset of the padded box's centre from the bitmap centre, using integer division.
            // Example: left 30, right 30, top 30 and bottom 50 give (0, 10).
            float[] textCenterOffset = new float[]{(paddingRight - paddingLeft) / 2, (paddingBottom - paddingTop) / 2};
            photoDialog.textCenter = new float[2];
            photoDialog.textCenter[0] = photoDialog.picCenter.x;
            photoDialog.textCenter[1] = photoDialog.picCenter.y;
            photoDialog.textCenterOffset = new float[]{textCenterOffset[0], textCenterOffset[1]};
            // mapVectors applies only the rotation and scale of picMatrix, so the offset turns and
            // grows with the sticker but ignores its position.
            photoDialog.picMatrix.mapVectors(photoDialog.textCenterOffset);
            photoDialog.alignment = bubbleInfo.alignment;
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // Stored for addDialog, which centres new stickers using these fields.
        this.width = w;
        this.height = h;
    }

    /**
     * True when the segment from (x1, y1) to (x2, y2) is shorter than the limit; the comparison is
     * between squared values. A limit of 0 is replaced by twice mMinWidth. Example: with a limit
     * of 100, an edge from (0, 0) to (60, 80) has length exactly 100 and is not too small.
     */
    private boolean isDistanceTooSmall(float textBubbleWidthLimitInPixel, float x1, float y1, float x2, float y2) {
        float widthLimitInPixel;
        if (textBubbleWidthLimitInPixel == 0.0f) {
            widthLimitInPixel = this.mMinWidth * 2.0f;
        } else {
            widthLimitInPixel = textBubbleWidthLimitInPixel;
        }
        if (QLog.isColorLevel()) {
            QLog.d(TAG, 2, "newWidthLimit for sticker/textBubble" + widthLimitInPixel);
        }
        if (widthLimitInPixel * widthLimitInPixel > Math.pow((x2 - x1), 2.0d) + Math.pow((y2 - y1), 2.0d)) {
            return true;
        }
        return false;
    }

    /**
     * The photo bounds take the bitmap's pixel size, so onDraw fills that rectangle with it.
     */
    public void setBitmap(Bitmap bitmap) {
        this.mLayerBitmap = bitmap;
        setPhotoBounds(new RectF(0.0f, 0.0f, bitmap.getWidth(), bitmap.getHeight()));
        invalidate();
    }

    /**
     * Save-time copy of a sticker's geometry and text. The first constructor shares the sticker's
     * matrices and centre objects; the second starts from identity matrices, size 50 and no
     * rotation.
     */
    public static class PhotoDialogInfo {
        public Layout.Alignment alignment;
        public String bgFile;
        public boolean isFileInAssets;
        public int strokeColor;
        public float strokeWidth;
        public float[] textCenter;
        public float[] textCenterOffset;
        public int textColor;
        public Typeface textFont;
        public TextShadow textShadow;
        public float textWidth;
        public boolean isEdited = false;
        public Matrix picMatrix;
        public Matrix bgMatrix;
        public Point picCenter;
        public String recordedContent;
        public float textSize;
        public float angle;
        public float scale;

        public PhotoDialogInfo(DialogInfo dlg) {
            this.picMatrix = dlg.picMatrix;
            this.bgMatrix = dlg.bgMatrix;
            this.picCenter = dlg.picCenter;
            this.recordedContent = dlg.recordedContent;
            this.textSize = dlg.textSize;
            this.angle = dlg.angle;
            this.scale = dlg.scale;
            this.isEdited = dlg.isEdited;
        }

        public PhotoDialogInfo(String content) {
            this.picMatrix = new Matrix();
            this.picMatrix.setScale(1.0f, 1.0f);
            this.bgMatrix = new Matrix();
            this.bgMatrix.setScale(1.0f, 1.0f);
            this.picCenter = new Point();
            this.recordedContent = content;
            this.textSize = 50.0f;
            this.angle = 0.0f;
            this.scale = 1.0f;
        }
    }

    /**
     * One sticker. picMatrix places the outline, and bgMatrix gets the same moves, turns and zooms
     * plus flips, and is used to draw the bitmap. Each transform updates both matrices, then
     * recomputes picVex, picPath and picCenter from picMatrix.
     */
    public static class DialogInfo {
        private static final int FLIP_MODE_0_ORIGIN = 0;
        private static final int FLIP_MODE_1_HORIZONTAL = 1;
        private static final int FLIP_MODE_2_VERTICAL = 2;
        private static final int FLIP_MODE_3_HORIZONTAL = 3;
        public boolean editable;
        /**
         * Bitmap centre recorded when the bitmap loads; used as the flip pivot in bitmap
         * coordinates.
         */
        public float initCenterX;
        public float initCenterY;
        public Bitmap pic;
        /**
         * Product of all zoom factors, kept within MIN_PIC_SCALE..MAX_PIC_SCALE.
         */
        public float picScale;
        public float textSize;
        public VerticalLayout vLayout;
        public float minHeightInPixel = 0.0f;
        public float minWidthInPixel = 0.0f;
        /**
         * Flip state 0..3, advanced by taps on the flip handle.
         */
        public int flipMode = 0;
        public boolean isEdited = false;
        private Context mContext;
        public String dlgId;
        public Matrix picMatrix;
        public Matrix bgMatrix;
        /**
         * initialPicVex holds the bitmap's corners in its own pixels, and picVex the same corners
         * mapped through picMatrix, as x, y pairs.
         */
        public float[] initialPicVex;
        public float[] picVex;
        public Point picCenter;
        public Path picPath;
        public String recordedContent;
        /**
         * Rotation in degrees, kept by refreshDlgAngle in 0..360; scale is the product of the
         * applied zoom factors.
         */
        public float angle;
        public float scale;

        public DialogInfo(Context context, String dlgId) {
            this.mContext = context;
            this.dlgId = dlgId;
            this.picMatrix = new Matrix();
            this.picMatrix.setScale(1.0f, 1.0f);
            this.bgMatrix = new Matrix();
            this.bgMatrix.setScale(1.0f, 1.0f);
            this.initialPicVex = new float[8];
            this.picVex = new float[8];
            this.picCenter = new Point();
            this.picPath = new Path();
            this.recordedContent = "Tap to edit";
            this.angle = 0.0f;
            this.scale = 1.0f;
            this.flipMode = FLIP_MODE_0_ORIGIN;
        }

        @Override
        public String toString() {
            return "DialogInfo{dlgId='" + dlgId + "', pic=" + pic + ", bgMatrix=" + bgMatrix + ", picMatrix="
                    + picMatrix + ", picCenter=" + picCenter + ", picScale=" + picScale + ", initCenterX=" + initCenterX
                    + ", initCenterY=" + initCenterY + ", initialPicVex=" + Arrays.toString(initialPicVex) + ", picVex="
                    + Arrays.toString(picVex) + ", picPath=" + picPath + ", recordedContent='" + recordedContent
                    + "', textSize=" + textSize + ", angle=" + angle + ", scale=" + scale + ", flipMode=" + flipMode
                    + ", vLayout=" + vLayout + "}";
        }

        /**
         * Only the centre is tested, so most of a sticker can extend past the rectangle.
         */
        boolean checkIsInBounds(RectF rectF) {
            return rectF.contains(this.picCenter.x, this.picCenter.y);
        }

        public void initVertical(TextPaint paint, int w, int h, float vSpace, float hSpace) {
            // The vertical layout is built from the current text with centre alignment.
            this.vLayout = new VerticalLayout(this.recordedContent, paint, w, h, Layout.Alignment.ALIGN_CENTER, vSpace, hSpace, 1.0f, 100.0f);
            this.vLayout.setPaint(paint);
        }

        /**
         * Loads the bitmap from assets or from a file. Geometry is set only if loading succeeds.
         * On a new record picMatrix is still identity, so initCenter is half the bitmap's size.
         */
        public void initBg(String dlgId, String bgFile, boolean isFileInAssets) {
            this.dlgId = dlgId;
            if (isFileInAssets) {
                this.pic = BitmapUtils.decodeSampleBitmapFromAssets(this.mContext, bgFile, 0, 0);
            } else {
                this.pic = BitmapUtils.decodeSampledBitmapFromFile(bgFile, 0, 0);
            }
            this.picScale = 1.0f;
            if (this.pic != null) {
                initVex();
                refreshVex();
                refreshCenter();
                refreshPath();
                this.initCenterX = this.picCenter.x;
                this.initCenterY = this.picCenter.y;
            }
        }

        // corners in order: top-left, top-right, bottom-right, bottom-left
        private void initVex() {
            this.initialPicVex[0] = 0.0f;
            this.initialPicVex[1] = 0.0f;
            this.initialPicVex[2] = this.pic.getWidth();
            this.initialPicVex[3] = 0.0f;
            this.initialPicVex[4] = this.pic.getWidth();
            this.initialPicVex[5] = this.pic.getHeight();
            this.initialPicVex[6] = 0.0f;
            this.initialPicVex[7] = this.pic.getHeight();
        }

        /**
         * Closed quadrilateral through the four mapped corners; whichSelected turns it into a hit
         * region.
         */
        private void refreshPath() {
            this.picPath.reset();
            this.picPath.moveTo(this.picVex[0], this.picVex[1]);
            for (int i = 1; i < 4; i++) {
                this.picPath.lineTo(this.picVex[i * 2], this.picVex[i * 2 + 1]);
            }
            this.picPath.close();
        }

        /**
         * Midpoint of the top-left to bottom-right diagonal, which is the centre at any rotation,
         * truncated to int. Example: corners (100, 100) and (300, 200) give (200, 150).
         */
        private void refreshCenter() {
            this.picCenter.x = (int) ((this.picVex[0] + this.picVex[4]) / 2.0f);
            this.picCenter.y = (int) ((this.picVex[1] + this.picVex[5]) / 2.0f);
        }

        private void refreshVex() {
            this.picMatrix.mapPoints(this.picVex, this.initialPicVex);
        }

        void move(float deltaX, float deltaY) {
            this.picMatrix.postTranslate(deltaX, deltaY);
            this.bgMatrix.postTranslate(deltaX, deltaY);
            refreshVex();
            refreshPath();
            refreshCenter();
        }

        // undoes the move if it would take the center out of the bounds it was in
        void moveInBounds(RectF rectF, float deltaX, float deltaY) {
            boolean isInBounds = checkIsInBounds(rectF);
            move(deltaX, deltaY);
            // A sticker whose centre was already outside the bounds keeps the move.
            if (isInBounds && !checkIsInBounds(rectF)) {
                move(-deltaX, -deltaY);
            }
        }

        void rotate(float angle, float x, float y) {
            this.picMatrix.postRotate(angle, x, y);
            this.bgMatrix.postRotate(angle, x, y);
            refreshVex();
            refreshPath();
            refreshCenter();
        }

        /**
         * preScale works in the bitmap's own coordinates before the existing transform. Only
         * bgMatrix changes, so the outline recomputed from picMatrix stays where it was. A true
         * argument mirrors y, and false mirrors x.
         */
        void flipBg(boolean vertical, float x, float y) {
            if (vertical) {
                this.bgMatrix.preScale(1.0f, -1.0f, x, y);
            } else {
                this.bgMatrix.preScale(-1.0f, 1.0f, x, y);
            }
            refreshVex();
            refreshPath();
            refreshCenter();
        }

        /**
         * Clamps the step so picScale stays within its bounds. Example: picScale 0.06 with a step
         * of 0.5 would give 0.03, so the step becomes 0.05 / 0.06 ≈ 0.83 and picScale becomes
         * 0.05. The scale field multiplies by the clamped step.
         */
        public void zoom(float scale, float x, float y) {
            if (this.picScale * scale < MIN_PIC_SCALE) {
                scale = MIN_PIC_SCALE / this.picScale;
                this.picScale = MIN_PIC_SCALE;
            } else if (this.picScale * scale > MAX_PIC_SCALE) {
                scale = MAX_PIC_SCALE / this.picScale;
                this.picScale = MAX_PIC_SCALE;
            } else {
                this.picScale *= scale;
            }
            this.picMatrix.postScale(scale, scale, x, y);
            this.bgMatrix.postScale(scale, scale, x, y);
            refreshVex();
            refreshPath();
            refreshCenter();
            this.scale *= scale;
        }

        /**
         * Only growth is checked. If it pushes the centre out of bounds it was in, a zoom by
         * oldPicScale / picScale restores the earlier scale.
         */
        public void zoomInBounds(RectF rectF, float scale, float x, float y) {
            if (scale > 1.0f) {
                boolean isInBounds = checkIsInBounds(rectF);
                float oldPicScale = this.picScale;
                zoom(scale, x, y);
                if (isInBounds && !checkIsInBounds(rectF)) {
                    zoom(oldPicScale / this.picScale, x, y);
                }
            } else {
                zoom(scale, x, y);
            }
        }

        /**
         * Wraps once into 0..360, and 360 itself is kept. Example: 350 + 15 = 365 becomes 5, and 2
         * - 5 = -3 becomes 357. One wrap is enough for steps between -360 and 360.
         */
        public void refreshDlgAngle(float theta) {
            this.angle += theta;
            if (this.angle > 360.0f) {
                this.angle -= 360.0f;
            } else if (this.angle < 0.0f) {
                this.angle += 360.0f;
            }
        }

        // returns the rotation needed to reach the nearest multiple of 90 degrees when within 3 degrees of it
        private float getRotate2RectDegree() {
            // Examples: angle 92 gives remain 2, below 3, so -2 turns it back to 90. Angle 358
            // gives remain 88, within 3 of 90, so +2 turns it to 360. A remainder of 0, or one
            // from 3 to 87, returns 0.
            float remain = this.angle % 90.0f;
            float degree;
            if (remain <= 0.0f) {
                if (QLog.isColorLevel()) {
                    QLog.d(TAG, 2, "[getRotate2RectDegree] is Rect, no need adjust degree");
                }
                degree = 0.0f;
            } else {
                degree = 0.0f;
                if (remain < AUTO_ROTATE_DEGREE) {
                    if (this.angle < 90.0f) {
                        degree = 0.0f - this.angle;
                        if (QLog.isColorLevel()) {
                            QLog.d(TAG, 2, "[getRotate2RectDegree] near 0, need adjust degree = " + degree);
                        }
                    } else if (this.angle < 180.0f) {
                        degree = 90.0f - this.angle;
                        if (QLog.isColorLevel()) {
                            QLog.d(TAG, 2, "[getRotate2RectDegree] near 90, need adjust degree = " + degree);
                        }
                    } else if (this.angle < 270.0f) {
                        degree = 180.0f - this.angle;
                        if (QLog.isColorLevel()) {
                            QLog.d(TAG, 2, "[getRotate2RectDegree] near 180, need adjust degree = " + degree);
                        }
                    } else {
                        degree = 270.0f - this.angle;
                        if (QLog.isColorLevel()) {
                            QLog.d(TAG, 2, "[getRotate2RectDegree] near 270, need adjust degree = " + degree);
                        }
                    }
                } else if (Math.abs(remain - 90.0f) < AUTO_ROTATE_DEGREE) {
                    if (this.angle < 90.0f) {
                        degree = 90.0f - this.angle;
                        if (QLog.isColorLevel()) {
                            QLog.d(TAG, 2, "[getRotate2RectDegree] near 90, need adjust degree = " + degree);
                        }
                    } else if (this.angle < 180.0f) {
                        degree = 180.0f - this.angle;
                        if (QLog.isColorLevel()) {
                            QLog.d(TAG, 2, "[getRotate2RectDegree] near 180, need adjust degree = " + degree);
                        }
                    } else if (this.angle < 270.0f) {
                        degree = 270.0f - this.angle;
                        if (QLog.isColorLevel()) {
                            QLog.d(TAG, 2, "[getRotate2RectDegree] near 270, need adjust degree = " + degree);
                        }
                    } else {
                        degree = 360.0f - this.angle;
                        if (QLog.isColorLevel()) {
                            QLog.d(TAG, 2, "[getRotate2RectDegree] near 360, need adjust degree = " + degree);
                        }
                    }
                }
            }
            return degree;
        }

        /**
         * True when the angle is within 3 degrees of a multiple of 90. A remainder of 0 counts
         * here, while getRotate2RectDegree returns no turn for it.
         */
        private boolean checkNeedAdjust() {
            float remain = this.angle % 90.0f;
            if (!(remain < AUTO_ROTATE_DEGREE) && !(Math.abs(remain - 90.0f) < AUTO_ROTATE_DEGREE)) {
                if (QLog.isColorLevel()) {
                    QLog.d(TAG, 2, "[checkNeedAdjust] need adjust = false");
                }
                return false;
            }
            if (QLog.isColorLevel()) {
                QLog.d(TAG, 2, "[checkNeedAdjust] need adjust = true");
            }
            return true;
        }
    }

    /**
     * Shadow settings for saved text; the no-argument constructor gives a black shadow with zero
     * radius and offset.
     */
    public static class TextShadow {
        private float radius;
        private float dx;
        private float dy;
        private int color;

        public TextShadow() {
            this.radius = 0.0f;
            this.dx = 0.0f;
            this.dy = 0.0f;
            this.color = Color.BLACK;
        }

        public TextShadow(float radius, float dx, float dy, int color) {
            this.radius = radius;
            this.dx = dx;
            this.dy = dy;
            this.color = color;
        }

        public float getRadius() {
            return this.radius;
        }

        public float getDx() {
            return this.dx;
        }

        public float getDy() {
            return this.dy;
        }

        public int getColor() {
            return this.color;
        }

        /**
         * Divides radius and offsets by the factor. Example: scale 2 turns a radius of 4 into 2.
         */
        public void scale(float scale) {
            this.radius /= scale;
            this.dy /= scale;
            this.dx /= scale;
        }
    }

    /**
     * Layout settings for one sticker id. The field defaults are replaced by the constructor for
     * most fields; bubbleHeight is filled in by addDialog from the bitmap's aspect ratio.
     */
    public static class BubbleTemplate {
        Layout.Alignment alignment;
        int bubbleHeight;
        int initFontSize = 30;
        float initScale = 1.0f;
        int paddingLeft = 30;
        int paddingTop = 30;
        int paddingRight = 30;
        int paddingBottom = 50;
        String defaultText = "Tap to edit";
        int fontId = 0;
        int textColor = Color.BLACK;
        float strokeWidth = 0.0f;
        int strokeColor = Color.WHITE;
        TextShadow textShadow = new TextShadow();
        float minWidth = 0.0f;
        float minHeight = 0.0f;
        float stickerScale2Face = 1.0f;
        int stickerPosition = -1;
        String bgFile;
        boolean isFileInAssets;
        int bubbleWidth;
        boolean vertical;
        float vSpace;
        float hSpace;
        float angle;
        int textMaxLen;
        Path textPath;
        float stickerOffset_x;
        float stickerOffset_y;
        int stickerPivot1;
        int stickerPivot2;

        public BubbleTemplate(String bgFile, boolean isFileInAssets, TextEntity textEntity) {
            this.bgFile = bgFile;
            this.isFileInAssets = isFileInAssets;
            this.initScale = textEntity.initScale;
            // Bubble width is initScale times 600, truncated: 0.54 gives 324.
            this.bubbleWidth = (int) (this.initScale * 600.0f);
            this.paddingLeft = textEntity.paddingLeft;
            this.paddingTop = textEntity.paddingTop;
            this.paddingRight = textEntity.paddingRight;
            this.paddingBottom = textEntity.paddingButtom;
            this.defaultText = textEntity.textDefault;
            this.initFontSize = textEntity.fontSize;
            this.textColor = textEntity.textColor;
            // Stroke width and colour are taken from the entity only when it has a stroke;
            // otherwise 0 and white remain.
            this.strokeWidth = textEntity.hasStroke ? textEntity.strokeWidth : this.strokeWidth;
            this.strokeColor = textEntity.hasStroke ? textEntity.strokeColor : this.strokeColor;
            this.vertical = textEntity.vertical;
            this.vSpace = textEntity.vSpace;
            this.hSpace = textEntity.hSpace;
            this.angle = textEntity.angle;
            this.textMaxLen = textEntity.textPathMaxLen;
            this.minWidth = textEntity.minWidth;
            this.minHeight = textEntity.minHeight;
            if (textEntity.textPath != null) {
                this.textPath = textEntity.textPath;
            }
            this.stickerPosition = textEntity.stickerPosition;
            this.stickerOffset_x = textEntity.stickerOffset_x;
            this.stickerOffset_y = textEntity.stickerOffset_y;
            this.stickerScale2Face = textEntity.stickerScale;
            this.stickerPivot1 = textEntity.anglePivot1;
            this.stickerPivot2 = textEntity.anglePivot2;
        }

        public boolean isVertical() {
            return this.vertical;
        }

        public float getInitAngle() {
            return this.angle;
        }

        public float getVSpace() {
            return this.vSpace;
        }

        public float getHSpace() {
            return this.hSpace;
        }

        public float getInitScale() {
            return this.initScale;
        }

        public int getPaddingLeft() {
            return this.paddingLeft;
        }

        public int getPaddingTop() {
            return this.paddingTop;
        }

        public int getPaddingRight() {
            return this.paddingRight;
        }

        public int getPaddingBottom() {
            return this.paddingBottom;
        }

        public int getInitFontSize() {
            return this.initFontSize;
        }

        public int getTextColor() {
            return this.textColor;
        }

        public int getFontId() {
            return this.fontId;
        }
    }

    public interface OnBubbleClickListener {
        /**
         * Called on a release that hit no sticker, with whether one was selected before the touch
         * and the touch-down point.
         */
        void onClickOutsideBubble(boolean wasSelected, float x, float y);

        /**
         * Receives the id returned by deleteDialog after a tap on the delete handle.
         */
        void onDeleteClick(String sid);

        /**
         * Receives the sticker's index before it is moved to the top of the list.
         */
        void onFlipClick(int index);
    }

    public interface BubblesListener {
        /**
         * Called on every release that hit no sticker.
         */
        void onBubbleDeselected();

        void onBubbleSelected(String sid);
    }
}
