/*
 * Runs a sticker editor over one photo: stickers are placed, moved and removed on top of the
 * image, and the result is saved and handed back through the activity's intent. showEffect loads
 * the bitmap on a worker thread and posts MSG_ORIGINAL_BITMAP_LOADED to the handler.
 * postLoadedOriginalBitmap then builds the image and sticker frame, and after layout it measures
 * the mask rect, restores stickers carried in the intent and attaches the sticker panel. Stickers
 * arrive as "Paster" events. They are tracked in two maps that share the key pasterId+timestamp,
 * and a list mirrors the data map so it can be parcelled into the intent. Touch and panel
 * callbacks hide or show the panel and slide the frame vertically by mScrollTopLimit, and confirm
 * renders, saves and returns the edited image.
 */
package com.tencent.zebra.effect;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.obdevio.common.business.thread.QzoneHandlerThreadFactory;
import com.obdevio.common.event.Event;
import com.obdevio.common.event.EventCenter;
import com.obdevio.common.event.Observer;
import com.obdevio.config.service.QzoneConfig;
import com.obdevio.statistic.clickreport.ClickReport;
import com.obdevio.util.QZLog;
import com.obdevio.zebra.ImagePasterInfo;
import com.tencent.component.media.image.ImageLoader;
import com.tencent.obdevio.R;
import com.tencent.qphone.base.util.BaseApplication;
import com.tencent.service.PasterService;
import com.tencent.zebra.app.ObdevioAppInterface;
import com.tencent.zebra.editutil.Util;
import com.tencent.zebra.paster.ISelectPastView;
import com.tencent.zebra.paster.OnViewTouchListener;
import com.tencent.zebra.paster.PasterImageButton;
import com.tencent.zebra.paster.PasterUtil;
import com.tencent.zebra.paster.PasterView;
import com.tencent.zebra.paster.PastersPanel;
import com.tencent.zebra.ui.AsyncImageView;
import com.tencent.zebra.util.ZebraProgressDialog;
import com.tencent.zebra.util.log.ZebraLog;

import cooperation.zebra.ZebraPluginProxy;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class PasterEffect extends Effects implements ISelectPastView, Observer, OnViewTouchListener, Handler.Callback, PasterView.MoveOutListener, PasterView.BornListener, PastersPanel.PanelStateChangeListener {
    public static final String BUTTOM_LAYER_SAVE_PATH = "PasterConstants.buttom_layer_save_path";
    public static final String INTENT_PARAMS_PASTER_CATE_ID = "PasterConstants.paster_cate_id";
    public static final String INTENT_PARAMS_PASTER_ID = "PasterConstants.paster_id";
    public static final String INTENT_PARAMS_REFER = "PasterConstants.intent_params_refer";
    public static final String IS_PASTERS_SELECTED = "PasterConstants.is_select_pasters";
    /**
     * Default cap passed to the config lookup in showEffect. The config value replaces the field
     * default of 3 before any sticker can be added.
     */
    public static final int MAX_IMAGE_PASTER_NUMBER = 10;
    /**
     * Handler message sent from the worker thread in confirm when saving the composed image yields
     * an empty path. It dismisses the progress dialog and shows a toast.
     */
    public static final int MSG_CONFIRM_ERROR = 1001;
    /**
     * Handler message sent by showEffect's worker once the bitmap load is done. arg1 carries the
     * load result, and 0 means success.
     */
    public static final int MSG_ORIGINAL_BITMAP_LOADED = 1000;
    public static final String NEED_SAVE_BUTTOM_LAYER = "PasterConstants.need_save_buttom_layer";
    public static final String PASTER_ORIGINAL_PATH = "PasterConstants.paster_original_path";
    public static final int REFER_OTHER = 5;
    public static final int REFER_PHOTO_LIST = 8;
    public static final int REFER_PHOTO_PREVIEW = 9;
    public static final int REFER_PUBLISH_MOOD = 3;
    public static final int REFER_UPLOAD_PHOTO = 4;
    public static final String SELECTED_PASTERS = "PasterConstants.select_image_pasters";
    public static final String TAG = "PasterEffect";
    public static final float BACKGROUND_ALPHA = 0.9f;
    /**
     * Copy of the crop rectangle given to setCropRect. Each new PasterView receives it together
     * with degree.
     */
    public Rect cropRect;
    public float degree;
    /**
     * Sticker data keyed by pasterId concatenated with the add timestamp, so the same sticker can
     * be added twice under different keys. Insertion order is kept, and that order is the order
     * syncPasterMapToList writes into the list.
     */
    private LinkedHashMap<String, ImagePasterInfo> mSelectPasterDataMap = new LinkedHashMap<String, ImagePasterInfo>();
    /**
     * Sticker views under the same keys as mSelectPasterDataMap. The key is also each view's tag,
     * which is how removePaster finds both entries.
     */
    private HashMap<String, PasterView> mSelectPasterViewMap = new HashMap<String, PasterView>();
    /**
     * Parcelable mirror of the data map. It is filled from the intent in the constructor, rebuilt
     * by syncPasterMapToList, and written back to the intent by putPastersIntoIntent.
     */
    private ArrayList<ImagePasterInfo> mSelectPasterDataList;
    private Handler mHandler;
    private Bitmap mOriginalBitmap;
    /**
     * Sticker-only layer built by getEffectLayer at the size of mOriginalBitmap.
     */
    private Bitmap mEffectLayer;
    /**
     * Sticker that touch callbacks act on. It is set on touch down and on add, and cleared on
     * remove, so it can be null.
     */
    private PasterView mSelectPasterView;
    private ImageView mImageView;
    /**
     * Frame holding the image and all sticker views. It is the view that gets scrolled and whose
     * drawing cache becomes the saved result.
     */
    private FrameLayout mEffectView;
    private ViewGroup mEffectLayout;
    /**
     * Area the image occupies inside mImageView, taken from PasterUtil.getMaskRect after layout.
     * It crops the saved result, sizes the sticker layer and bounds each sticker.
     */
    private Rect mMaskRect;
    private PastersPanel mPanel;
    private View mPasterBtn;

    private PhotoEffectActivity mContext;
    private OnViewTouchListenerProxy mOnViewTouchListenerProxy;
    private String mPasterId;
    private String mPasterCateId;
    private String mOriginalPath;
    private boolean mNeedSaveButtomLayer;
    /**
     * Upper bound checked by addPaster. It is overwritten from config on every showEffect.
     */
    private int mMaxImagePasterNum = 3;
    /**
     * Vertical distance the frame scrolls up while the panel is open. It is computed once the
     * image view is laid out, and it is also the divisor for the scroll animation's duration.
     */
    private int mScrollTopLimit;
    private SmoothScrollRunnable mSmoothScrollRunnable;
    private View mDeleteView;
    /**
     * True between a touch up and the next move. onTouchMove uses it to hide the delete view only
     * on the first move of a drag.
     */
    boolean mIsTouchUp = true;
    Rect panelRect = new Rect();
    /**
     * Set when a dragged sticker overlapped the panel and forced it to hide. It makes onTouchUp
     * reopen the panel, and it stops onPanelStateChanged from scrolling back to 0.
     */
    boolean mIsPasterHitPanel = false;
    /**
     * Animates the frame's vertical scroll by repeatedly posting itself on mEffectView every
     * ANIMATION_DELAY ms. Over the whole run the frame's scrollY changes by fromY minus toY. For
     * example, (limit, 0) moves scrollY up by limit, and (0, limit) moves it back down by limit.
     */
    final class SmoothScrollRunnable implements Runnable {
        static final int ANIMATION_DELAY = 10;
        static final int ANIMATION_DURATION_MS = 300;
        static final float ANIMATION_OVERSHOOT_TENSION = 0f;
        private boolean mContinueRunning = true;
        private int mAnimationDuration;
        private long mStartTime = -1;
        private int mCurrentY = -1;
        private final Interpolator mInterpolator;
        private final int mScrollFromY;
        private final int mScrollToY;
        private int mOldY = -1;
        private int mOldDeltaY = 0;

        /**
         * The duration is scaled by the share of mScrollTopLimit being covered. With a limit of
         * 200, a move from 0 to 200 takes 300 ms and a move of 100 takes 150 ms. The clamp to 1
         * keeps the division in run() off zero. With tension 0 the overshoot interpolator gives
         * (t-1)^3+1, an ease-out with no overshoot.
         */
        public SmoothScrollRunnable(int fromY, int toY) {
            mScrollFromY = fromY;
            mScrollToY = toY;
            mCurrentY = fromY;
            mAnimationDuration = (int) ((Math.abs(fromY - toY) * 1f) / mScrollTopLimit * ANIMATION_DURATION_MS );
            if(mAnimationDuration == 0) {
                mAnimationDuration = 1;
            }
            mInterpolator = new OvershootInterpolator(ANIMATION_OVERSHOOT_TENSION);
        }

        /**
         * The first call only records the start time. Each later call maps elapsed time to 0..1000
         * and then to a fraction. For from=0, to=200, at 150 ms of 300 the fraction is 0.5, the
         * interpolation is 0.875 and deltaY is round(-200*0.875) = -175. The step applied is the
         * change in deltaY since the last frame, so the scrollBy calls add up to exactly from
         * minus to.
         */
        public void run() {
            if (mStartTime == -1L) {
                mStartTime = System.currentTimeMillis();
            } else {
                long normalizedTime = 1000L * (System.currentTimeMillis() - mStartTime) / mAnimationDuration;
                normalizedTime = Math.max(Math.min(normalizedTime, 1000L), 0L);

                int deltaY = Math.round((mScrollFromY - mScrollToY)
                        * mInterpolator.getInterpolation(normalizedTime / 1000f)
                        );

                mOldY = mCurrentY;
                mCurrentY = mScrollFromY - deltaY;
                // dy equals the negation of the change in deltaY, because currentY moves opposite
                // to deltaY. scrollBy(0, -dy) therefore advances scroll by that change, and a
                // frame with no change moves nothing.
                int dy = (int) (Math.abs(deltaY - mOldDeltaY) * Math.signum(mCurrentY - mOldY));
                mOldDeltaY = deltaY;
                mEffectView.scrollBy(0, -dy);
                ZebraLog.d("PastersPanel", "deltaY="+deltaY+", mOldY="+mOldY+", mCurrentY="+mCurrentY+", dy="+dy);
            }
            // Reposting stops once the target is reached or stop() has been called.
            if (mContinueRunning && mScrollToY != mCurrentY) {
                mEffectView.postDelayed(this, ANIMATION_DELAY);
            }
        }

        /**
         * Clears the flag and removes any pending post, so a replaced animation cannot keep
         * scrolling after smoothScroll starts a new one.
         */
        public void stop() {
            mContinueRunning = false;
            mEffectView.removeCallbacks(this);
        }

        /**
         *
         * @return  true 正在滚动。否则，完成滚动行为了。
         */
        public boolean isRunning() {
            return mContinueRunning && mScrollToY != mCurrentY;
        }
    }

    /**
     * Restores stickers from the SELECTED_PASTERS byte extra, the counterpart of
     * putPastersIntoIntent. The data position must be rewound after unmarshall, or reading would
     * start at the end of the bytes. If the extra is missing, the list starts empty, so later code
     * can rely on it being non-null.
     */
    public PasterEffect(PhotoEffectActivity photoEffectActivity, ViewGroup container, ViewGroup effectLayout, View pasterBtn, String path, String originalPath, String pasterId, String pasterCateId, boolean needSaveButtomLayer) {
        super(photoEffectActivity, container);
        ZebraLog.d("PasterEffect", "PasterEffect");
        mPath = path;
        mOriginalPath = originalPath;
        mEffectLayout = effectLayout;
        mContext = photoEffectActivity;
        mHandler = new Handler(this);
        mPasterBtn = pasterBtn;
        mPasterId = pasterId;
        mPasterCateId = pasterCateId;
        mNeedSaveButtomLayer = needSaveButtomLayer;
        mOnViewTouchListenerProxy = new OnViewTouchListenerProxy();
        byte[] pasters = mContext.getIntent().getByteArrayExtra(SELECTED_PASTERS);
        if (pasters != null) {
            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(pasters, 0, pasters.length);
            parcel.setDataPosition(0);
            mSelectPasterDataList = parcel.createTypedArrayList(ImagePasterInfo.CREATOR);
            parcel.recycle();
        }
        if (mSelectPasterDataList == null) {
            mSelectPasterDataList = new ArrayList<ImagePasterInfo>();
        }

        addInterestedThing();
    }

    /**
     * Subscribes to "Paster" events 1, 4, 5 and 8, the same codes handled in onEventUIThread.
     * recyleImage removes the subscription.
     */
    private void addInterestedThing() {
        EventCenter.getInstance().addUIObserver(this, "Paster", 1);
        EventCenter.getInstance().addUIObserver(this, "Paster", 4);
        EventCenter.getInstance().addUIObserver(this, "Paster", 5);
        EventCenter.getInstance().addUIObserver(this, "Paster", 8);
    }

    /**
     * A null rect keeps the previous cropRect. A non-null rect is copied, so later changes to the
     * caller's rect do not reach new stickers.
     */
    public void setCropRect(Rect rect) {
        if (rect != null)
            cropRect = new Rect(rect);
    }

    public void setCropAngle(float degree) {
        this.degree = degree;
    }

    private ProgressDialog mProgressDialog;
    /**
     * Creates the dialog only once and reuses the same instance afterwards.
     */
    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = ZebraProgressDialog.show(mContext, null, mContext.getResources().getString(R.string.zebra_dealing), true, false);
        }
    }

    /**
     * Errors from dismiss are swallowed, for example when the window is already gone during
     * teardown.
     */
    private void hideProgressDialog() {
        if (mProgressDialog != null) {
            try {
                mProgressDialog.dismiss();
            }
            catch(Exception ex) {
            }
        }
    }
    /**
     * Clears the container, then loads the bitmap off the UI thread on "Normal_HandlerThread". The
     * result goes back through mHandler, so view building happens on the UI thread in
     * postLoadedOriginalBitmap. If effectBitmap is already set it is reused, and the result code
     * is 0. Otherwise the path is checked first, and only a supported image is decoded;
     * Util.getOrResizeBitmap fills result[0]. result starts at -1, so a missing result counts as
     * failure.
     */
    @Override
    public void showEffect() {
        ZebraLog.d(TAG, "showEffect");
        super.showEffect();
        hasEdit = false;
        mEffectLayout.removeAllViews();
        mDeleteView = ((ViewGroup)mContain.getParent()).findViewById(R.id.imageview_delete);

        QzoneHandlerThreadFactory.getHandlerThread("Normal_HandlerThread").post(new Runnable() {
            @Override
            public void run() {
                // 以前的 OriginalBitmap, unless it is the one handed back as effectBitmap
                if (mOriginalBitmap != null && !mOriginalBitmap.isRecycled() && mOriginalBitmap != effectBitmap) {
                    mOriginalBitmap.recycle();
                    mOriginalBitmap = null;
                }
                mOriginalBitmap = effectBitmap;

                int[] result = new int[2];
                Arrays.fill(result, -1);

                if (mOriginalBitmap == null) {
                    int error = PasterUtil.isPasterAvailable(mPath);
                    if (error != PasterUtil.SUPPORT_PASTER) {// 预览的图片不可用。
                        result[0] = error;
                    } else {
                        mOriginalBitmap = Util.getOrResizeBitmap(mPath, true, result);
                    }
                } else {
                    result[0] = 0;
                }

                // Read on the worker thread before the message is sent. This way the limit is in
                // place before postLoadedOriginalBitmap restores stickers through addPaster.
                mMaxImagePasterNum = QzoneConfig.getInstance().getConfig("Paster","MaxPasterNum",MAX_IMAGE_PASTER_NUMBER);

                Message msg = mHandler.obtainMessage(MSG_ORIGINAL_BITMAP_LOADED);
                msg.arg1 = result[0];
                mHandler.sendMessage(msg);
            }
        });

        ClickReport.report("", "", "", true, new String[]{"358","23","1"});
    }

    /**
     * Full teardown of the effect. It drops the event subscription, recycles all three bitmaps and
     * every sticker view, closes the paster service database and clears every collection,
     * including the list that carries stickers across showEffect calls.
     */
    @Override
    public void recyleImage() {
        ZebraLog.d(TAG, "recyleImage");
        super.recyleImage();
        EventCenter.getInstance().removeObserver(this);
        hideProgressDialog();
        if(mOriginalBitmap != null && !mOriginalBitmap.isRecycled()) {
            mOriginalBitmap.recycle();
            mOriginalBitmap = null;
        }

        if(effectBitmap != null && !effectBitmap.isRecycled()) {
            effectBitmap.recycle();
            effectBitmap = null;
        }

        if(mEffectLayer != null && !mEffectLayer.isRecycled()) {
            mEffectLayer.recycle();
            mEffectLayer = null;
        }

        if(mImageView != null) {
            mImageView.setImageBitmap(null);
        }

        mPasterId = null;
        mPasterCateId = null;

        PasterService.getPasterService().closeDataBase();
        PasterService.getPasterService().recycle();

        if(mSelectPasterDataMap != null) {
            mSelectPasterDataMap.clear();
        }

        if(mSelectPasterViewMap != null) {
            for(PasterView pv : mSelectPasterViewMap.values()) {
                pv.recycle();
            }
            mSelectPasterViewMap.clear();
        }

        if(mSelectPasterDataList != null) {
            mSelectPasterDataList.clear();
        }

        ImageLoader.getInstance().clear(false);
        System.gc();
        System.gc();
        System.gc();
    }

    /**
     * Removes the panel and all views and recycles the sticker views. The data map is cleared but
     * mSelectPasterDataList is kept, so a later showEffect rebuilds the stickers from that list.
     */
    @Override
    public void hide() {
        super.hide();
        hasEdit = false;
        ((ViewGroup)mContain.getParent()).removeView(mPanel);
        if (mEffectView != null) {
            mEffectView.removeAllViews();
        }

        if(mImageView != null) {
            mImageView.setImageBitmap(null);
        }

        if (mEffectLayout != null) {
            mEffectLayout.removeAllViews();
        }

        if (mContain != null) {
            mContain.removeAllViews();
        }

        if(mSelectPasterViewMap != null) {
            for(PasterView pv : mSelectPasterViewMap.values()) {
                pv.recycle();
            }
            mSelectPasterViewMap.clear();
        }

        mSelectPasterDataMap.clear();
        ImageLoader.getInstance().clear(false);
    }

    private boolean enabled = true;
    /**
     * Only toggles the paster button. The enabled field consulted by the bitmap getters is set
     * elsewhere, in postLoadedOriginalBitmap.
     */
    public void setEnabled(boolean enabled) {
        if (mPasterBtn != null) {
            mPasterBtn.setEnabled(enabled);
        }
    }

    /**
     * Disables the button when the bitmap cannot take stickers. If the button is a
     * PasterImageButton, it also gets the same error text getErrorMsg gives.
     */
    public void updateButtonState(Bitmap bitmap) {
        int result = PasterUtil.isPasterAvailable(bitmap);
        if (result == PasterUtil.SUPPORT_PASTER) {
            setEnabled(true);
        } else {
            setEnabled(false);

            if (mPasterBtn instanceof PasterImageButton) {
                ((PasterImageButton)mPasterBtn).setMsg(getErrorMsg(result));
            }
        }
    }

    /**
     * Syncs the map into the list and stores it in the intent first, so the sticker data travels
     * with the image. The returned bitmap is created from mOriginalBitmap without stickers drawn
     * into it. The selected sticker's data also records the mask rect and bitmap size this result
     * was taken from. Any error is logged, and the previous effectBitmap is returned.
     */
    @Override
    public Bitmap getEffectBitmap() {
        if(!enabled) {
            return null;
        }
        try {
            syncPasterMapToList();
            putPastersIntoIntent();
            if(mOriginalBitmap != null) {
                effectBitmap = Bitmap.createBitmap(mOriginalBitmap);
            }
            if(mSelectPasterView != null && mSelectPasterView.getData() != null) {
                if(mMaskRect != null) {
                    mSelectPasterView.getData().lastEffectRect =  new RectF(mMaskRect);
                }
                if(effectBitmap != null)
                    mSelectPasterView.getData().lastEffectBitmapSize = new PointF(effectBitmap.getWidth(), effectBitmap.getHeight());
            }
        } catch(Exception e) {
            ZebraLog.w(TAG, "getEffectBitmap Exception", e);
        } catch(Throwable e) {
            ZebraLog.w(TAG, "getEffectBitmap Throwable", e);
        }
        return effectBitmap;
    }

    /**
     * Captures what is on screen. The panel is hidden, borders are turned off and the scroll is
     * reset to 0 before the drawing cache is built. Otherwise the dashed frame and the scroll
     * offset would end up in the image. The cache is cropped to mMaskRect, clamped to the display
     * size: a 1200-pixel-wide mask on a 1080-pixel screen yields 1080.
     */
    private Bitmap getEffectBitmapForResult() {
        if(!enabled) {
            return null;
        }
        try {
            if(mPanel != null) {
                mPanel.hide();
            }
            syncPasterMapToList();
            hidePasterBorder();
            mEffectView.scrollTo(0, 0);
            mEffectView.setDrawingCacheEnabled(true);
            mEffectView.buildDrawingCache();
            Bitmap tempBitmap = mEffectView.getDrawingCache();
            if(tempBitmap != null) {
                DisplayMetrics outMetrics = mContext.getResources().getDisplayMetrics();
                effectBitmap = Bitmap.createBitmap(tempBitmap,
                        mMaskRect.left, mMaskRect.top, Math.min(outMetrics.widthPixels, mMaskRect.width()), Math.min(outMetrics.heightPixels, mMaskRect.height()));
                tempBitmap.recycle();
            }
        } catch(Exception e) {
            ZebraLog.w(TAG, "getEffectBitmap error", e);
        }

        return effectBitmap;
    }

    @Override
    public HashMap<String, PasterView> getSelectPasterViewMap() {
        return mSelectPasterViewMap;
    }

    /**
     * The bitmap is captured on the UI thread, because it reads view drawing caches, and file
     * writing moves to "Business_HandlerThread". When editing is disabled, the unchanged mPath is
     * returned instead. An empty save path aborts through MSG_CONFIRM_ERROR, which dismisses the
     * dialog. On success the result is sent and the activity finished on the UI thread.
     */
    @Override
    public void confirm(View btnConfirm) {
        showProgressDialog();
        final Bitmap bmp = getEffectBitmapForResult();
        QzoneHandlerThreadFactory.getHandlerThread("Business_HandlerThread").post(new Runnable() {
            @Override
            public void run() {

                ObdevioAppInterface.pasterBuildStartTime = System.currentTimeMillis();
                final Intent intent = mContext.getIntent();
                final ArrayList<String> paths = new ArrayList<String>();
                if(enabled) {
                    String effectPath = Util.saveOutput(mContext, mPath, bmp, true);
                    ZebraLog.d(TAG, "confirm, effectPath=" + effectPath);
                    ZebraLog.d(TAG, "confirm, originalPath=" + mPath);
                    if(TextUtils.isEmpty(effectPath)) {
                        mHandler.sendEmptyMessage(MSG_CONFIRM_ERROR);
                        return;
                    }

                    paths.add(effectPath);
                    putPastersIntoIntent();
                } else {
                    paths.add(mPath);
                }

                if (mNeedSaveButtomLayer) {
                    String buttomLayerPath = Util
                            .saveOutput(mContext, mPath, mOriginalBitmap, true);
                    intent.putExtra(BUTTOM_LAYER_SAVE_PATH, buttomLayerPath);
                }

                intent.putExtra(PASTER_ORIGINAL_PATH, mOriginalPath);
                intent.putExtra(IS_PASTERS_SELECTED, true);

                // The entry sticker and category ids are dropped from the intent, so only the
                // selected sticker data goes back with the result.
                intent.removeExtra(PasterEffect.INTENT_PARAMS_PASTER_ID);
                intent.removeExtra(PasterEffect.INTENT_PARAMS_PASTER_CATE_ID);

                long cost = System.currentTimeMillis() - ObdevioAppInterface.pasterBuildStartTime;
                ZebraLog.d("TimeCost", "paster build cost=" + cost);
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                        ZebraPluginProxy.sendPhotoForObdeVio(mContext.getOutActivity(), intent, paths);
                        mContext.finish();
                    }
                });
            }
        });
    }

    /**
     * Turns off the dashed selection border on the selected sticker and on every tracked sticker,
     * so that no border shows in the drawing cache.
     */
    private void hidePasterBorder() {
        if (mSelectPasterView != null) {
            mSelectPasterView.isDottedDraw = false;
            mSelectPasterView.invalidate();
        }
        if (mSelectPasterDataMap != null && mSelectPasterDataMap.size() >= 1) {
            for (String pasterId : mSelectPasterDataMap.keySet()) {
                PasterView pasterView = mSelectPasterViewMap.get(pasterId);
                if (pasterView != null) {
                    pasterView.isDottedDraw = false;
                }
            }
        }
    }

    /**
     * Refuses a sticker once the map holds mMaxImagePasterNum entries and shows a toast near the
     * top instead. Otherwise it works on the result of clone(), stamps a timestamp, and uses
     * pasterId+timestamp as tag and map key. It then gives the new view the mask rect, crop and
     * listeners, makes it the selected sticker and clears the border of the previous selection. If
     * clone fails, nothing is added.
     */
    private void addPaster(ImagePasterInfo paster) {
        ZebraLog.d(TAG, "addPaster");
        if (paster == null || mEffectView == null) {
            return;
        }
        //检查是否已经超过最大可添加的贴纸数。
        if (mSelectPasterDataMap != null && mSelectPasterDataMap.size() >= mMaxImagePasterNum) {
            //超过最大可添加的贴纸数，弹出提示并中断方法。
            try{
                Toast toast = Toast.makeText(BaseApplication.getContext(),"\u5df2\u8fbe\u5230\u8d34\u7eb8\u6700\u5927\u4e2a\u6570\uff0c\u4e0d\u80fd\u518d\u6dfb\u52a0\u8d34\u7eb8", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP, 0, Util.dip2px(mContext, 50.0f));
                toast.show();
            } catch (Throwable e){
                QZLog.w(TAG, "", e);
            }
            return;
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
                );
        layoutParams.gravity = Gravity.CENTER;

        ImagePasterInfo info = null;
        try {
            info = (ImagePasterInfo) paster.clone();
        } catch (Throwable e) {
            ZebraLog.w(TAG, "", e);
        }
        if(info != null) {
            info.timestamp = System.currentTimeMillis();
            PasterView pasterView = new PasterView(mContext, this);
            pasterView.setEffectRect(mMaskRect);
            pasterView.setData(info);
            pasterView.setCropRect(cropRect, degree);
            pasterView.setTag(info.pasterId + info.timestamp);
            pasterView.setOnClickListener(pasterListener);
            pasterView.setOnViewTouchListener(mOnViewTouchListenerProxy);
            pasterView.setMoveOutListener(this);
            mEffectView.addView(pasterView, layoutParams);
            mEffectView.bringChildToFront(pasterView);
            if (mSelectPasterView != null) {
                mSelectPasterView.isDottedDraw = false;
            }
            mSelectPasterView = pasterView;
            mSelectPasterDataMap.put(info.pasterId + info.timestamp, info);
            mSelectPasterViewMap.put(info.pasterId + info.timestamp, pasterView);
            hasEdit = true;

            // The reported action differs by panel state, so a pick from the expanded panel is
            // told apart from one from the collapsed panel.
            if (mPanel!=null && mPanel.getState() == PastersPanel.PULL_UP) {
                ClickReport.report("", "", "", true, new String[]{"358","14","5", info.ownCateId, info.ownPasterSetId, info.pasterId});
            } else if(mPanel!=null && mPanel.getState() == PastersPanel.PUSH_DOWN) {
                ClickReport.report("", "", "", true, new String[]{"358","14","4", info.ownCateId,
                        info.ownPasterSetId, info.pasterId});
            }
        }
    }

    /**
     * Rebuilds the list from the map in insertion order and skips null values. It runs before the
     * list is parcelled, so removed stickers drop out.
     */
    private void syncPasterMapToList() {
        if (mSelectPasterDataMap != null && mSelectPasterDataList != null) {
            mSelectPasterDataList.clear();
            for (String key : mSelectPasterDataMap.keySet()) {
                ImagePasterInfo value = mSelectPasterDataMap.get(key);
                if (value != null) {
                    mSelectPasterDataList.add(value);
                }
            }
        }
    }
    @Override
    public void onEventAsyncThread(final Event event) {
    }

    @Override
    public void onEventUIThread(Event event) {
        // Only "Paster" events are handled. Event 8 carries the view to remove as its params.
        if("Paster".equals(event.source.getName())){
            // Event 1 carries the sticker to add. After adding, an expanded panel is pushed down
            // so the new sticker is visible.
            if(event.what == 1) {
                Object info = event.params;
                if(info != null && info instanceof ImagePasterInfo) {
                    addPaster((ImagePasterInfo)info);
                    if(mPanel!=null && mPanel.getState() == PastersPanel.PULL_UP) {
                        mPanel.pushDown();
                    }
                }
            } else if(4 == event.what) {
                if(mPasterBtn != null) {
                    mPasterBtn.setSelected(false);
                }
            }else if(5 == event.what) {
                if(mPasterBtn != null) {
                    mPasterBtn.setSelected(true);
                }
            } else if(8 == event.what) {
                try{
                    Toast.makeText(BaseApplication.getContext(), "\u5185\u5b58\u4e0d\u8db3\uff0c\u6dfb\u52a0\u8d34\u7eb8\u5931\u8d25", Toast.LENGTH_SHORT).show();
                    Object param = event.params;
                    if(param != null && param instanceof View) {
                        removePaster((View)param);
                    }
                } catch(Throwable e) {
                    ZebraLog.w(TAG, "",e);
                }
            }
        }
    }

    /**
     * The view's tag is the key shared by both maps. A view with no parent is left as is. After
     * removal nothing is selected, and the view is recycled before it is detached.
     */
    private void removePaster(View view) {

        if(view == null) {
            ZebraLog.w(TAG, "removePaster, view is null");
        } else {
            ViewGroup parent = (ViewGroup)view.getParent();
            if(parent != null) {
                String pasterId = (String)view.getTag();
                mSelectPasterDataMap.remove(pasterId);
                mSelectPasterViewMap.remove(pasterId);
                mSelectPasterView = null;
                ((PasterView)view).recycle();
                parent.removeView(view);
                parent.invalidate();
            }
        }
    }
    /**
     * A click removes the sticker only when touchDelCheck reports that it hit the sticker's delete
     * control.
     */
    private View.OnClickListener pasterListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            if(((PasterView)view).touchDelCheck()) {
                removePaster(view);
                ClickReport.report("", "", "", true, new String[]{"358","23","4"});
            }
        }
    };

    /**
     * Draws each sticker's bitmap with its own matrix onto a canvas the size of the mask. Stickers
     * with a null bitmap or matrix are skipped. The result is then scaled onto a canvas the size
     * of mOriginalBitmap: a 540x720 mask over a 1080x1440 image doubles each sticker. On any
     * error, including OutOfMemoryError, it returns null.
     */
    @Override
    public Bitmap getEffectLayer() {
        if(!enabled) {
            return null;
        }
        if(mEffectLayer != null && mEffectLayer.isRecycled()) {
            mEffectLayer.recycle();
            mEffectLayer = null;
        }
        try {
            Bitmap tempBmp = Bitmap.createBitmap( mMaskRect.width(), mMaskRect.height(),  Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(tempBmp);
            for(PasterView pv : mSelectPasterViewMap.values()) {
                Bitmap bmp = pv.getPasterBitmap();
                if(bmp == null) {
                    ZebraLog.d(TAG, "getEffectLayer, bmp null, paster id="+pv.getData().pasterId);
                    continue;
                }
                Matrix pasterMatrix = pv.getPasterMatrix();
                if(pasterMatrix == null) {
                    ZebraLog.d(TAG, "getEffectLayer, pasterMatrix null, paster id="+pv.getData().pasterId);
                    continue;
                }
                canvas.drawBitmap(bmp, pasterMatrix, null);
            }

            mEffectLayer = Bitmap.createBitmap( mOriginalBitmap.getWidth(), mOriginalBitmap.getHeight(),  Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(mEffectLayer);
            c.drawBitmap(tempBmp, new Rect(0, 0, mMaskRect.width(), mMaskRect.height()),
                    new Rect(0, 0, mOriginalBitmap.getWidth(), mOriginalBitmap.getHeight()), null);
        } catch(OutOfMemoryError e) {
            ZebraLog.w(TAG, "getEffectLayer OOM", e);
            mEffectLayer = null;
        }
        catch (Throwable e) {
            ZebraLog.w(TAG, "", e);
            mEffectLayer = null;
        }

        return mEffectLayer;
    }

    /**
     * Writes bmp as JPEG at quality 90, replacing any existing file. It returns false if any step
     * throws.
     */
    public static boolean saveJPGBitmap(String path, Bitmap bmp) {
        boolean isSaved = false;
        try {
            File f = new File(path);
            if (f.exists()) {
                f.delete();
            }
            FileOutputStream out = new FileOutputStream(f);
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            isSaved = true;
        } catch (Exception e) {
            e.printStackTrace();
            isSaved = false;
        }
        return isSaved;
    }

    /**
     * Toggles the panel. When hidden it opens and scrolls the image back to 0. Otherwise it closes
     * and scrolls up by mScrollTopLimit.
     */
    public void togglePanel() {
        // In this class, trySmoothScroll(0, limit) brings the frame's scroll back to 0, and
        // trySmoothScroll(limit, 0) moves it up by limit.
        if (mPanel != null) {
            if (mPanel.getState() != PastersPanel.HIDE) {
                mPanel.hide();
                trySmoothScroll(0, mScrollTopLimit);
            } else {
                mPanel.show();
                trySmoothScroll(mScrollTopLimit, 0);
            }
        }
    }

    /**
     * Starts an animation only if it fits the current scroll. A move with to > from lowers
     * scrollY, so it runs only while scrollY > 0. A move with to < from raises it, so it runs only
     * at scrollY == 0. Equal values do nothing. This keeps repeated panel changes from shifting
     * the frame twice.
     */
    private void trySmoothScroll(int from, int to) {
        if (to > from) {
            if (mEffectView != null && mEffectView.getScrollY() > 0) {
                smoothScroll(from, to);
            }
        } else if (to < from) {
            if (mEffectView != null && mEffectView.getScrollY() == 0) {
                smoothScroll(from, to);
            }
        }
    }

    /**
     * Any running animation is stopped first, so only one animation changes the scroll at a time.
     */
    private void smoothScroll(int from, int to) {
        ZebraLog.d(TAG, "smoothScroll, from=" + from + ", to=" + to);
        if (mSmoothScrollRunnable != null) {
            mSmoothScrollRunnable.stop();
        }
        mSmoothScrollRunnable = new SmoothScrollRunnable(from, to);
        mEffectView.post(mSmoothScrollRunnable);
    }
    /**
     * On the first move after a touch up, the delete view is hidden. While the panel is open, its
     * screen rect is offset by the frame's scrollY before testing overlap with the dragged
     * sticker. An overlap hides the panel at once, without scrolling, and sets mIsPasterHitPanel.
     */
    @Override
    public void onTouchMove() {

        if(mIsTouchUp == true && mDeleteView != null && mDeleteView.getVisibility() != View.GONE) {
            mDeleteView.setVisibility(View.GONE);
        }
        if (mPanel != null && mPanel.getState() != PastersPanel.HIDE) {
            if(panelRect == null) {
                panelRect = new Rect();
            }
            mPanel.getGlobalVisibleRect(panelRect);
            panelRect.offset(0, mEffectView.getScrollY());
            if(mSelectPasterView.isOverlap(panelRect)) {
                ZebraLog.d(TAG, "onTouchMove, overlap");
                mIsPasterHitPanel = true;
                mPanel.hide();
            }
        }
        mIsTouchUp = false;
    }

    @Override
    public void onTouchDown(PasterView pv) {
        mSelectPasterView = pv;
    }

    /**
     * Posts "Paster" event 6 when a delete view exists. A panel that a dragged sticker forced
     * closed is reopened without animation, but only once no scroll animation is running.
     */
    @Override
    public void onTouchUp() {
        ZebraLog.d(TAG, "onTouchUp");
        if(mDeleteView != null) {
            EventCenter.getInstance().post("Paster", 6);
        }
        if (mPanel != null && mPanel.getState() == PastersPanel.HIDE && mIsPasterHitPanel && (mSmoothScrollRunnable == null || !mSmoothScrollRunnable.isRunning())) {
            mIsPasterHitPanel = false;
            mPanel.showImmediately();
        }
        mIsTouchUp = true;
    }

    /**
     * Reached only through the proxy, after no sticker claims the touch point. It closes an open
     * panel and scrolls back to 0, and it is ignored while a scroll animation runs.
     */
    @Override
    public void onTouchOutside(float x, float y) {
        ZebraLog.d(TAG, "onTouchOutside");
        if (mPanel.getState() != PastersPanel.HIDE && (mSmoothScrollRunnable == null || !mSmoothScrollRunnable.isRunning())) {
            ZebraLog.d(TAG, "onTouchOutside, hit");
            if (!mPanel.isHide()) {
                mPanel.hide();
                trySmoothScroll(0, mScrollTopLimit);
            }
        }
    }

    /**
     * A null bitmap or non-zero result disables editing. The photo is shown from its path with
     * AsyncImageView, and the button is disabled with the getErrorMsg text. Otherwise the image
     * view is placed inside mEffectView. Work that needs measured sizes is posted to the image
     * view, so it runs after layout, when getHeight is non-zero.
     */
    private void postLoadedOriginalBitmap(int result) {
        if(mOriginalBitmap == null || result != 0) {
            enabled = false;
            FrameLayout.LayoutParams imageViewParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );

            imageViewParams.gravity = Gravity.CENTER_VERTICAL;
            AsyncImageView v = new AsyncImageView(mContext);
            v.setContentDescription("\u7167\u7247");
            v.setAsyncImage(mPath);
            v.setScaleType(ImageView.ScaleType.CENTER);
            mContain.addView(v, imageViewParams);
            v.bringToFront();
            if(mPasterBtn != null) {
                mPasterBtn.setEnabled(false);
                try{
                    Toast.makeText(BaseApplication.getContext(), getErrorMsg(result), Toast.LENGTH_LONG).show();
                }catch(Throwable e) {
                    QZLog.w(TAG, "", e);
                }
                if(mPasterBtn instanceof PasterImageButton) {
                    ((PasterImageButton)mPasterBtn).setMsg(getErrorMsg(result));
                }
            }
            if(mDeleteView != null) {
                mDeleteView.setVisibility(View.GONE);
            }
        } else {
            enabled = true;
            FrameLayout.LayoutParams imageViewParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );

            imageViewParams.gravity = Gravity.CENTER_VERTICAL;
            mImageView = new ImageView(mContext);
            mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mImageView.setContentDescription("\u7167\u7247");
            mImageView.setImageBitmap(mOriginalBitmap);
            mEffectView = new FrameLayout(mContext);
            FrameLayout.LayoutParams maskViewParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            mContain.addView(mEffectView, maskViewParams);
            mEffectView.addView(mImageView, imageViewParams);
            mImageView.post(new Runnable() {
                @Override
                public void run() {
                    // Stickers are restored only after mMaskRect exists, because each new
                    // PasterView receives it.
                    mMaskRect = PasterUtil.getMaskRect(mImageView);
                    if (mSelectPasterDataList != null && mSelectPasterDataList.size() > 0) {
                        for (ImagePasterInfo info : mSelectPasterDataList) {
                            addPaster(info);
                        }
                    }
                    // the panel takes 0.42 of the image view height, the rest stays visible
                    int visibleAreaHeight = (int)(mImageView.getHeight()*0.58f);
                    if (mMaskRect.height() > visibleAreaHeight) {
                        mScrollTopLimit = mMaskRect.top;
                    } else {
                        mScrollTopLimit = (mImageView.getHeight() - visibleAreaHeight) / 2;
                    }
                    // The frame starts scrolled up by the limit, matching a panel that starts
                    // open. Later toggles move between this offset and 0.
                    mEffectView.scrollBy(0, mScrollTopLimit);
                    mPanel = new PastersPanel(mContext, mPasterId, mPasterCateId);
                    FrameLayout.LayoutParams panelParam = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            (int)(mImageView.getHeight()*0.42f)
                            );
                    panelParam.gravity = Gravity.BOTTOM;
                    mPanel.setMaxHeight(mImageView.getHeight());
                    mPanel.setMinHeight((int)(mImageView.getHeight()*0.42f));
                    mPanel.setMaxWidth(mImageView.getWidth());
                    mPanel.setPanelStateChangeListener(PasterEffect.this);
                    mPanel.setGravity(Gravity.BOTTOM);
                    ((ViewGroup)mContain.getParent()).addView(mPanel, panelParam);
                }
            });
        }

        // The launch time is reset to 0 after logging, so it is logged once per launch mark.
        if(0 != ObdevioAppInterface.launchStartTime) {
            long launchCost = System.currentTimeMillis() - ObdevioAppInterface.launchStartTime;
            ZebraLog.d("TimeCost", "paster launchCost=" + launchCost);
            ObdevioAppInterface.launchStartTime = 0;
        }
    }

    /**
     * Returns false for every message, including ones it handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case MSG_ORIGINAL_BITMAP_LOADED:
            postLoadedOriginalBitmap(msg.arg1);
            break;
        case MSG_CONFIRM_ERROR:
            if(mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            try {
                Toast.makeText(BaseApplication.getContext(), "\u5408\u6210\u8d34\u7eb8\u5931\u8d25", Toast.LENGTH_SHORT).show();
            }catch(Throwable e) {
                QZLog.w(TAG, "build cost show toast", e);
            }
            break;
        }
        return false;
    }

    /**
     * Maps a PasterUtil result code to its string resource. Any other code, or a null context,
     * gives an empty string.
     */
    private String getErrorMsg(int result) {
        String msg = "";
        if(mContext != null) {
            if(result == PasterUtil.FILE_ERROR) {
                msg = mContext.getString(R.string.zebra_file_erro);
            } else if(result == PasterUtil.INAPPROPRIATE_PROPORTION) {
                msg = mContext.getString(R.string.zebra_inappropriate_proportion);
            } else if(result == PasterUtil.IMAGE_IS_GIF) {
                msg = mContext.getString(R.string.zebra_not_suppoart_gif);
            } else if(result == PasterUtil.SIZE_TOO_SAMLL) {
                msg = mContext.getString(R.string.zebra_smallpic_tip);
            }
        }
        return msg;
    }
    @Override
    public void onMoveOut(PasterView view, ImagePasterInfo data) {
    }

    /**
     * A sticker released outside the image is not removed at once. born starts the view's own
     * animation, and onBornFinished removes the view when that animation ends.
     */
    @Override
    public void onMoveOutWhenActionUp(PasterView view, ImagePasterInfo data) {
        ZebraLog.d(TAG, "onMoveOutWhenActionUp");
        if (view != null) {
            view.born(this);
        }
    }

    @Override
    public void onBornFinished(final PasterView view) {
        ZebraLog.d(TAG, "onBornFinished");
        // Called from the view's onDraw: its parent is drawing its children, so the view goes after that.
        view.post(new Runnable() {
            @Override
            public void run() {
                removePaster(view);
            }
        });
        ClickReport.report("", "", "", true, new String[]{"358","23","4"});
    }

    /**
     * The old extra is removed before writing, so an empty selection leaves no stale stickers
     * behind. Callers sync the map into the list first. The bytes use the same typed-list layout
     * the constructor reads back.
     */
    private void putPastersIntoIntent() {
        Intent intent = mContext.getIntent();
        if (intent != null) {
            intent.removeExtra(SELECTED_PASTERS);
            if (mSelectPasterDataList != null && mSelectPasterDataList.size() > 0) {
                Parcel parcel = Parcel.obtain();
                parcel.setDataPosition(0);
                parcel.writeTypedList(mSelectPasterDataList);
                byte[] data = parcel.marshall();
                parcel.recycle();
                intent.putExtra(SELECTED_PASTERS, data);
            }
        }
    }

    /**
     * Each PasterView gets this proxy instead of the effect itself. The only change is in
     * onTouchOutside, which first checks every sticker.
     */
    class OnViewTouchListenerProxy implements OnViewTouchListener {
        @Override
        public void onTouchMove() {
            PasterEffect.this.onTouchMove();
        }

        @Override
        public void onTouchUp() {
            PasterEffect.this.onTouchUp();
        }

        @Override
        public void onTouchDown(PasterView pv) {
            PasterEffect.this.onTouchDown(pv);
        }

        /**
         * A touch that any sticker's touchCheck claims counts as a touch on that sticker. Only a
         * point missed by all stickers is passed on to PasterEffect.onTouchOutside.
         */
        @Override
        public void onTouchOutside(float x, float y) {
            boolean touched = false;
            for (PasterView pv : mSelectPasterViewMap.values()) {
                touched = pv.touchCheck(x, y);
                if (touched) break;
            }
            if (!touched) {
                PasterEffect.this.onTouchOutside(x, y);
            }
        }
    };
    /**
     * A hide that a dragged sticker did not cause scrolls the frame back to 0. Any other state
     * change, including a hide forced by a sticker, tries to scroll up by the limit, and
     * trySmoothScroll skips that when the frame is already scrolled.
     */
    @Override
    public void onPanelStateChanged(int state) {
        if (PastersPanel.HIDE == state && !mIsPasterHitPanel) {
            trySmoothScroll(0, mScrollTopLimit);
        } else {
            trySmoothScroll(mScrollTopLimit, 0);
        }
    }
};
