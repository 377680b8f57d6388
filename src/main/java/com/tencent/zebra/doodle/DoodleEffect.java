package com.tencent.zebra.doodle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.obdevio.R;
import com.tencent.photoedit.ColorPickLayout;
import com.tencent.photoedit.DoodBrush;
import com.tencent.photoedit.DoodView;
import com.tencent.photoedit.EditOperation;
import com.tencent.photoedit.Editor;
import com.tencent.photoedit.OperationListener;
import com.tencent.zebra.effect.CropEffect;
import com.tencent.zebra.effect.Effects;
import com.tencent.zebra.effect.PhotoEffectActivity;
import com.tencent.zebra.util.ViewUtils;

import java.util.LinkedList;

/**
 * The doodle tab: strokes drawn with DoodView over the photo, in a colour, with the rubber or with the mosaic, and the
 * panel (layout_effect_doodle) with undo and the pen bar; the panel hides while a stroke is drawn. The strokes go into
 * the picture when it is handed to the next tab or saved. DoodView sets needReport when a stroke is finished, so the
 * next report knows a doodle was drawn.
 */
public class DoodleEffect extends Effects implements ColorPickLayout.ColorPickListener, Editor.MovingListener,
        OperationListener, View.OnClickListener {
    public static boolean needReport = false;

    private ViewGroup mOptionPanel;
    private ViewGroup mPhotoContainer;
    private ImageView mPhotoView;
    private DoodView mDoodView;
    private View mPanel;
    private View mUndoButton;
    private ColorPickLayout mPenSetting;
    private Paint mPaint = DoodBrush.newPaint();
    /** The photo at the size it is shown, which the mosaic paints with. */
    private Bitmap mShownBitmap;

    public DoodleEffect(PhotoEffectActivity activity, ViewGroup imageParent, ViewGroup optionPanel, String path,
            String originalPath, boolean needSaveBottomLayer) {
        super(activity, imageParent);
        mOptionPanel = optionPanel;
        mPath = path;
    }

    /** The pictures the doodle takes are those the crop takes. */
    public static boolean isSupported(String path) {
        return CropEffect.isSupported(path);
    }

    @Override
    public void showEffect() {
        // Without a picture no views are built.
        if (!loadEffectBitmap()) {
            return;
        }
        LayoutInflater inflater = mActivity.getLayoutInflater();
        mPhotoContainer = (ViewGroup) inflater.inflate(R.layout.layout_photoview, null);
        mPhotoView = (ImageView) mPhotoContainer.findViewById(R.id.photoview);
        mPhotoView.setImageBitmap(effectBitmap);
        mDoodView = new DoodView(mActivity);
        mDoodView.setMovingListener(this);
        mDoodView.setOperationListener(this);
        // Zero-sized at first. The layout listener sizes and places it once the photo has been
        // fitted.
        mPhotoContainer.addView(mDoodView, new RelativeLayout.LayoutParams(0, 0));
        mContain.addView(mPhotoContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mPhotoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Layout can run before the image view has a size, or after hide has cleared it.
                // In either case this pass waits for a later one.
                if (mPhotoView == null || mPhotoView.getWidth() == 0) {
                    return;
                }
                // Removed after the first sized pass, so later layouts don't scale the bitmap
                // again.
                ViewUtils.removeOnGlobalLayoutListener(mPhotoView, this);
                // The strokes' view covers the photo where the image view has fitted it.
                RectF shown = new RectF(0, 0, effectBitmap.getWidth(), effectBitmap.getHeight());
                // Maps picture pixels to view pixels. For example, a 2000×1000 picture fitted to a
                // 1080-wide view becomes 1080×540 at its fitted offset.
                mPhotoView.getImageMatrix().mapRect(shown);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Math.round(shown.width()),
                        Math.round(shown.height()));
                params.leftMargin = Math.round(shown.left);
                params.topMargin = Math.round(shown.top);
                mDoodView.setLayoutParams(params);
                // In DoodView's own coordinates, so its origin is 0,0 whatever the margins are.
                mDoodView.setDisplayRect(new Rect(0, 0, params.width, params.height));
                mShownBitmap = Bitmap.createScaledBitmap(effectBitmap, params.width, params.height, true);
            }
        });

        mPanel = inflater.inflate(R.layout.layout_effect_doodle, null);
        mOptionPanel.addView(mPanel);
        mUndoButton = mPanel.findViewById(R.id.doodle_undo_btn);
        mUndoButton.setOnClickListener(this);
        mUndoButton.setEnabled(false);
        mPenSetting = (ColorPickLayout) mPanel.findViewById(R.id.doodle_pen_setting_layout);
        mPenSetting.bind(R.id.red_btn, this, true);
        // Runs before the layout listener, so mShownBitmap is still null for this first pick.
        onColorPick(mPenSetting.getColor());
    }

    @Override
    public void hide() {
        // Strokes that getEffectBitmap has not yet merged are lost along with the view.
        mOptionPanel.removeAllViews();
        mContain.removeView(mPhotoContainer);
        mPhotoContainer = null;
        mPhotoView = null;
        mDoodView = null;
        mPanel = null;
        mUndoButton = null;
        mPenSetting = null;
        mShownBitmap = null;
    }

    @Override
    public void onColorPick(int color) {
        DoodBrush.pick(mPaint, color, mShownBitmap);
        mDoodView.setPaint(mPaint);
        mDoodView.setCanDraw(true);
    }

    @Override
    public void onMovingBegin() {
        mPanel.setVisibility(View.GONE);
    }

    @Override
    public void onMovingEnd() {
        mPanel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onEditOperationAdd(EditOperation op) {
        hasEdit = true;
        mUndoButton.setEnabled(true);
    }

    /** Undo takes back the newest stroke. */
    @Override
    public void onClick(View v) {
        LinkedList<EditOperation> operations = mDoodView.getOperations();
        if (!operations.isEmpty()) {
            mDoodView.remove(operations.getLast());
        }
        // Checked after remove, so the button turns off when no stroke is left in the list.
        mUndoButton.setEnabled(!operations.isEmpty());
    }

    /**
     * The picture with the strokes: they are drawn again on a layer at the picture's scale, so the rubber clears only
     * strokes, and the layer goes over the picture, which the tab then goes on with.
     */
    @Override
    public Bitmap getEffectBitmap() {
        if (mDoodView != null && !mDoodView.getOperations().isEmpty()) {
            // A mutable copy, so the strokes are not drawn into the bitmap the view still shows.
            Bitmap picture = effectBitmap.copy(Bitmap.Config.ARGB_8888, true);
            Bitmap layer = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(layer);
            // The strokes are in DoodView pixels. For example, a 2000-wide picture over a
            // 1080-wide view scales them by about 1.85.
            canvas.scale((float) picture.getWidth() / mDoodView.getWidth(),
                    (float) picture.getHeight() / mDoodView.getHeight());
            for (EditOperation operation : mDoodView.getOperations()) {
                operation.doOperation(canvas);
            }
            new Canvas(picture).drawBitmap(layer, 0, 0, null);
            layer.recycle();
            effectBitmap = picture;
            // Cleared after merging, so a second call doesn't draw the strokes twice, and undo can
            // no longer take back merged strokes.
            mDoodView.getOperations().clear();
            mDoodView.clearLayer();
            mDoodView.invalidate();
            mPhotoView.setImageBitmap(effectBitmap);
            mUndoButton.setEnabled(false);
        }
        return effectBitmap;
    }

    @Override
    public void confirm(View view) {
        savePicture(getEffectBitmap());
    }

    @Override
    public void recyleImage() {
        if (mPhotoView != null) {
            mPhotoView.setImageBitmap(null);
        }
        if (effectBitmap != null) {
            effectBitmap.recycle();
            effectBitmap = null;
        }
    }
}
