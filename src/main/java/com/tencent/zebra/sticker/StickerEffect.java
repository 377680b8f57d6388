/*
 * Runs a sticker editing step over one photo. showEffect loads a downscaled copy of the image at
 * mPath into effectBitmap and, on success, builds a template strip and a photo area with a
 * StickerBubbleView overlay. The template list arrives through an IPC callback as JSON; entries
 * whose thumbnail and package files both exist are kept, sorted and given to the adapter, which
 * places the first template automatically as a default sticker. Taps on the strip or on empty
 * photo space add stickers. confirm draws the stickers onto a copy of the photo on a background
 * thread, saves it, passes the saved path on and finishes the activity; hide removes the views and
 * tells the server side the step has ended.
 */
package com.tencent.zebra.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.mobileqq.qipc.QIPCClientHelper;
import com.tencent.obdevio.R;
import com.tencent.qphone.base.util.QLog;
import com.tencent.zebra.editutil.Util;
import com.tencent.zebra.effect.EffectController;
import com.tencent.zebra.effect.Effects;
import com.tencent.zebra.effect.PhotoEffectActivity;
import com.tencent.zebra.text.BitmapUtils;
import com.tencent.zebra.ui.listview.HorizontalListView;
import com.tencent.zebra.util.ReportUtils;

import cooperation.zebra.ZebraPluginProxy;

import eipc.EIPCResult;
import eipc.EIPCResultCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerEffect extends Effects implements AdapterView.OnItemClickListener, StickerBubbleView.OnBubbleClickListener {

    public static final String TAG = "StickerEffect";

    public EffectController mController;

    /**
     * Ratio from on-screen display size to bitmap pixels, used when drawing stickers for saving;
     * it stays 1.0 until the first layout pass sets it through getScale4Save.
     */
    float mScale4Save = 1.0f;

    /**
     * Counts how many stickers of each template id are placed: addSticker increments the count,
     * and onDeleteClick decrements it, removing the key once the count would drop below one.
     */
    public HashMap<String, Integer> mUserStickerMap = new HashMap<String, Integer>();
    public boolean isDefault = true; // 默认添加的话不算编辑过！

    /**
     * Holds the template strip; the photo area goes into mContain instead.
     */
    private ViewGroup mEffectContainer;

    public StickerEffect(final PhotoEffectActivity activity, ViewGroup parentView,
                         ViewGroup optionContainer,
                         String path) {
        super(activity, parentView);
        mEffectContainer = optionContainer;
        mPath = path;
    }
    @Override
    public void showEffect() {
        super.showEffect();
        if (QLog.isColorLevel()) {
            QLog.d(TAG, 2, "showEffect");
        }
        if (effectBitmap == null) {
            Util.Size size = Util.getBmpSize(mPath);
            if (size != null && size.height >= 64
                    && size.width >= 64) {// 大小判断
                // err is an out-parameter filled by getOrResizeBitmap; the code treats -2 as a
                // memory shortage and any other failure as a missing or damaged file.
                int[] err = new int[1];
                effectBitmap = Util.getOrResizeBitmap(mPath, true, err);
                if (effectBitmap == null) {
                    if (err[0] == -2) {// 申请内存不够
                        Toast.makeText(mActivity.getApplicationContext(),
                                mActivity.getResources().getString(
                                        R.string.zebra_not_enough_memory),
                                Toast.LENGTH_LONG).show();
                        recyleImage();
                    } else {// 文件不存在或文件损坏
                        Toast.makeText(
                                mActivity.getApplicationContext(),
                                mActivity
                                        .getResources()
                                        .getString(R.string.zebra_file_not_exsit_or_unvalid),
                                Toast.LENGTH_LONG).show();
                        recyleImage();
                    }
                } else { // 获取小图成功
                    initUI();
                }
            } else { // 小于 64*64
                Toast.makeText(mActivity.getApplicationContext(),
                        mActivity.getResources().getString(R.string.zebra_smallpic_tip),
                        Toast.LENGTH_LONG).show();
                recyleImage();
            }
        } else {
            initUI();
        }
    }
    @Override
    public void hide() {
        hasEdit = false;
        super.hide();
        if (mEffectContainer != null) {
            mEffectContainer.removeAllViews();
        }
        if (mContain != null) {
            mContain.removeView(mPhotoContainer);
        }
        mStickerTemplateListView = null;
        mPhotoContainer = null;
        mPhotoImageView = null;
        mStickerBubbleView = null;
        // The server side is told the step ended with an empty Bundle; the reply is ignored.
        QIPCClientHelper.getInstance().callServer("ObdeVioModule", "action_exit_sticker", new Bundle(),
                new EIPCResultCallback() {
                    @Override
                    public void onCallback(EIPCResult result) {
                    }
                });

    }

    @Override
    public void recyleImage() {
        super.recyleImage();
        try {
            if (effectBitmap != null) {
                effectBitmap.recycle();
            }
            if (effectLayer != null) {
                effectLayer.recycle();
            }
        } catch (Exception e) {
            if (QLog.isColorLevel()) {
                QLog.e(TAG, 2, "recycle", e);
            }
        }
    }

    @Override
    public void confirm(View view) {
        // Saving runs on a new thread so compositing, decoding sticker images and writing the file
        // stay off the UI thread; progress is shown and dismissed through uiHandler messages.
        super.confirm(view);
        new Thread() {
            @Override
            public void run() {

                if (QLog.isColorLevel()) {
                    QLog.d(TAG, 2, "task start, isSaving = " + saving);
                }

                // Guards against a second confirm while one save is running. The check and set
                // are one step, so two threads cannot both pass.
                synchronized (Effects.class) {
                    if (saving) {
                        return;
                    }
                    saving = true;
                }

                uiHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);

                /**保存处理*/
                isDefault = false;
                // saveOutput returns the path of the written file, which replaces mPath; an empty
                // or null result is the failure case handled below.
                mPath = Util.saveOutput(mActivity, mPath, getEffectBitmap(), true);
                if (QLog.isColorLevel()) {
                    QLog.d(TAG, 2, "save path = " + mPath);
                }
                // The 300 ms delay keeps the progress indicator visible briefly after the save
                // returns.
                uiHandler.sendEmptyMessageDelayed(MSG_DISMISS_PROGRESS, 300);

                saving = false;
                if (TextUtils.isEmpty(mPath)) {
                    // On an empty path the thread posts message 4100 to uiHandler and the activity
                    // stays open.
                    uiHandler.sendEmptyMessage(4100);
                } else {
                    /**保存成功进入发表页*/
                    ArrayList<String> paths = new ArrayList<>();
                    paths.add(mPath);
                    // On success the single saved path is passed on with the activity's intent,
                    // and the activity is finished.
                    ZebraPluginProxy.sendPhotoForObdeVio(mActivity.getOutActivity(), mActivity.getIntent(), paths);
                    mActivity.finish();
                }

            }
        }.start();
    }

    @Override
    public Bitmap getEffectBitmap() {

        Bitmap retBmp = effectBitmap;
        if (mStickerBubbleView != null && hasEdit) {
            ArrayList<StickerBubbleView.PhotoDialogInfo> photoDlgs4Save = mStickerBubbleView.getPhotoDlgs4Save();
            if (photoDlgs4Save.size() != 0 && !(isDefault && !photoDlgs4Save.get(0).isEdited)) {
                retBmp = effectBitmap;
                Bitmap result = Bitmap.createBitmap(retBmp.getWidth(), retBmp.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(result);
                canvas.drawBitmap(retBmp, 0, 0, new Paint());
                for (int i = 0; i < photoDlgs4Save.size(); i++) {
                    // Stickers are drawn in list order, so later entries cover earlier ones where
                    // they overlap.
                    drawADialog(canvas, photoDlgs4Save.get(i), mScale4Save);
                }
                retBmp = result;
            }
        }
        return retBmp;
    }

    private HorizontalListView mStickerTemplateListView;
    private StickerTemplateAdapter mAdapter;

    private ViewGroup mPhotoContainer;
    private ImageView mPhotoImageView;
    private StickerBubbleView mStickerBubbleView;
    /**
     * Needs effectBitmap to be loaded already. The overlay is sized inside a layout listener
     * because the image view reports zero width and height before its first layout.
     */
    private void initUI() {

        // 1. 贴图模板
        LayoutInflater inflater = mActivity.getLayoutInflater();
        ViewGroup stickerEffLayout = (ViewGroup) inflater.inflate(R.layout.layout_effect_sticker, null);
        mEffectContainer.addView(stickerEffLayout);
        mStickerTemplateListView = (HorizontalListView) stickerEffLayout.findViewById(R.id.sticker_lv);
        mAdapter = new StickerTemplateAdapter(mActivity);
        mStickerTemplateListView.setAdapter(mAdapter);

        // 2. 贴图区域
        mPhotoContainer = (ViewGroup) inflater.inflate(R.layout.layout_sticker_photo_view, null);
        mPhotoImageView = (ImageView) mPhotoContainer.findViewById(R.id.photo_iv);
        mStickerBubbleView = (StickerBubbleView) mPhotoContainer.findViewById(R.id.sticker_bubble_view);

        mPhotoImageView.setImageBitmap(effectBitmap);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mContain.addView(mPhotoContainer, lp);
        // The listener removes itself only when all three references are non-null, so it keeps
        // firing on later layouts until they exist and then does its work once.
        mPhotoImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if (mPhotoImageView != null && mStickerBubbleView != null && effectBitmap != null) {

                    // Before API 16 only removeGlobalOnLayoutListener exists; newer versions use
                    // removeOnGlobalLayoutListener.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        mPhotoImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        mPhotoImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    if (QLog.isColorLevel()) {
                        QLog.d(TAG, 2, "photo image view size: " + mPhotoImageView.getWidth() + " * " + mPhotoImageView.getHeight());
                    }

                    // The bubble view is resized to the rectangle computed from the bitmap size
                    // and the image view size, and is given the bitmap's pixel bounds as photo
                    // bounds.
                    RectF displayRect = mStickerBubbleView.getMeasureContentRect(effectBitmap.getWidth(), effectBitmap.getHeight(),
                            mPhotoImageView.getWidth(),
                            mPhotoImageView.getHeight());
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mStickerBubbleView.getLayoutParams();
                    lp.width = (int) displayRect.width();
                    lp.height = (int) displayRect.height();
                    mStickerBubbleView.setLayoutParams(lp);

                    RectF photoBounds = new RectF(0, 0, effectBitmap.getWidth(), effectBitmap.getHeight());
                    mStickerBubbleView.setPhotoBounds(photoBounds);
                    // onSizeChanged is called directly with the new size, with 0 as the old size,
                    // instead of waiting for the next layout pass.
                    mStickerBubbleView.onSizeChanged(lp.width, lp.height, 0, 0);

                    // For example, a 1200×900 bitmap whose displayBounds span 600×450 gives
                    // min(2.0, 2.0) = 2.0.
                    mScale4Save = getScale4Save(effectBitmap.getWidth(), effectBitmap.getHeight());
                }
            }
        });

        // 3. 配置listener
        mStickerTemplateListView.setOnItemClickListener(this);
        mStickerBubbleView.setOnBubbleClickListener(this);
        // A freshly built UI counts as unedited until addSticker runs.
        hasEdit = false;
        /**请求贴图模板列表*/
        QIPCClientHelper.getInstance().callServer("ObdeVioModule", "action_get_sticker_templates", new Bundle(),
                new EIPCResultCallback() {
                    @Override
                    public void onCallback(EIPCResult result) {
                        String stickerTemplates = result.data.getString("param_sticker_templates");
                        if (QLog.isColorLevel()) {
                            QLog.d(TAG, 2, "EIPCResultCallback[onCallback]:" + stickerTemplates);
                        }
                        final List<StickerTemplate> stickerTemplateList = new ArrayList<>();

                        try {
                            JSONArray array = new JSONArray(stickerTemplates);
                            for (int i = 0; i < array.length(); i += 1) {
                                JSONObject jsonObject = array.getJSONObject(i);
                                // Any missing or mistyped key throws JSONException and ends the
                                // loop. Templates parsed before that point are kept and still
                                // delivered in the finally block, but they are not filtered or
                                // sorted.
                                StickerTemplate t = new StickerTemplate(
                                        jsonObject.getString("id"),
                                        jsonObject.getString("thumbPath"),
                                        jsonObject.getString("path"),
                                        jsonObject.getInt("version"),
                                        jsonObject.getInt("priority"),
                                        jsonObject.getInt("type"),
                                        jsonObject.getString("jsonPath"));
                                stickerTemplateList.add(t);
                            }

                            // Iterator.remove drops entries while walking the list, avoiding a
                            // concurrent modification error.
                            Iterator<StickerTemplate> it = stickerTemplateList.iterator();
                            while (it.hasNext()) {
                                StickerTemplate t = it.next();
                                // zip包和缩略图都存在才添加到列表里
                                File thumbFile = new File(t.thumbPath);
                                File zipFile = new File(t.path);
                                if (!(thumbFile.exists() && thumbFile.isFile() && zipFile.exists() && zipFile.isFile())) {
                                    it.remove();
                                }
                            }

                            // The order comes from StickerTemplate's own comparison.
                            Collections.sort(stickerTemplateList);

                        } catch (JSONException e) {
                            if (QLog.isColorLevel()) {
                                QLog.e(TAG, 2, "EIPCResultCallback[onCallback] parse json failed");
                            }
                        } finally {
                            // finally runs on success and on parse failure alike, so the adapter
                            // always gets a list, possibly empty, which makes it fall back to the
                            // built-in templates. The only exception is when hide has already
                            // nulled the list view.
                            if (mStickerTemplateListView != null) {
                                mStickerTemplateListView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mAdapter != null) {
                                            if (QLog.isColorLevel()) {
                                                QLog.d(TAG, 2, "EIPCResultCallback[onCallback], notifyDataSetChanged size=" + stickerTemplateList.size());
                                            }
                                            mAdapter.addStickerTemplates(stickerTemplateList);
                                        }
                                    }
                                });
                            }
                        }

                    }
                });
    }

    long mLastItemClickTime = 0;
    int mLastItemClickPosition = 0;
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long clickTime = SystemClock.uptimeMillis();
        // Repeated taps on the same position within 500 ms are ignored, while a different position
        // is handled at once. For example, taps on position 2 at 1000 ms and again at 1300 ms give
        // 300 < 500, so the second is ignored; a tap at 1500 ms is accepted.
        if (mLastItemClickPosition != position || (clickTime - mLastItemClickTime) >= 500) {
            mLastItemClickTime = clickTime;
            mLastItemClickPosition = position;
            StickerTemplate item = mAdapter.getItem(position);
            // The trailing slot returns null from getItem, so tapping it adds nothing and does not
            // change the selection.
            if (item != null) {
                addSticker(item, -1, -1);
                mAdapter.mSelectedPosition = position;
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClickOutsideBubble(boolean isBubbleSelected, float touchX, float touchY) {
        // A tap on empty photo space while no bubble is selected places another copy of the
        // currently selected template at the touch point.
        if (!isBubbleSelected && mAdapter.mSelectedPosition != -1) {
            StickerTemplate item = mAdapter.getItem(mAdapter.mSelectedPosition);
            if (item != null) {
                addSticker(item, touchX, touchY);
            }
        }
    }

    @Override
    public void onFlipClick(int curPosInStack) {
        if (QLog.isColorLevel()) {
            QLog.d(TAG, 2, "[onFlipClick] " + curPosInStack);
        }
        // Flip only logs and reports an event here.
        ReportUtils.report("dc00898", "", "", "0X8006DE6", "0X8006DE6", 0, 0, "", "", "", "");
    }

    @Override
    public void onDeleteClick(String dlgId) {
        if (QLog.isColorLevel()) {
            QLog.d(TAG, 2, "[onDeleteClick] " + dlgId);
        }
        // Any deletion counts as a user edit, so a later save draws the stickers even if the
        // default sticker was the only one placed.
        isDefault = false;
        // dlgId is looked up among the template-id keys; an id that is not present leaves the map
        // unchanged.
        Integer count = mUserStickerMap.get(dlgId);
        if (count != null) {
            if (count <= 1) {
                mUserStickerMap.remove(dlgId);
            } else {
                mUserStickerMap.put(dlgId, count - 1);
            }
        }
    }

    /**
     * x and y both equal to -1 mean no touch position: the sticker goes through
     * addOrReplaceDialog. Any other coordinates add a new dialog at that point. The template is
     * registered with add2DlgConstMap first, and nothing happens while the bubble view is null.
     */
    void addSticker(StickerTemplate item, float x, float y) {

        if (mStickerBubbleView != null) {
            hasEdit = true;
            isDefault = false;
            mStickerBubbleView.add2DlgConstMap(item);
            if (x == -1 && y == -1) {
                mStickerBubbleView.addOrReplaceDialog(mActivity, item.id);
            } else {
                mStickerBubbleView.addDialog(mActivity, item.id, x, y);
            }

            Integer count = mUserStickerMap.get(item.id);
            // The first add of an id stores 1 and a second stores 2.
            mUserStickerMap.put(item.id, count == null ? 1 : count + 1);
        }
    }

    /**
     * Takes the smaller of the width and height ratios of the bitmap to displayBounds, so scaled
     * stickers fit both dimensions.
     */
    float getScale4Save(float canvasWidth, float canvasHeight) {
        return Math.min(canvasWidth / (mStickerBubbleView.displayBounds.right - mStickerBubbleView.displayBounds.left),
                canvasHeight / (mStickerBubbleView.displayBounds.bottom - mStickerBubbleView.displayBounds.top));
    }

    /**
     *
     * @param canvas 保存到的canvas
     * @param info 贴图数据
     * @param scale 保存时缩放系数。拍摄的图片被压缩过，预览时所绘制的图片大小和保存时的图片大小不一致
     */
    void drawADialog(Canvas canvas, StickerBubbleView.PhotoDialogInfo info, float scale) {
        // The sticker image is decoded with 0, 0 as the request sizes on every call and recycled
        // right after drawing, so no decoded sticker bitmaps are held between saves.
        if (canvas != null) {
            if (QLog.isColorLevel()) {
                QLog.d(TAG, 2, "[drawADialog] scale: " + scale + ", left: " + (-mStickerBubbleView.displayBounds.left) + ", matrix: " + info.bgMatrix);
            }

            Bitmap bgBmp = info.isFileInAssets ? BitmapUtils.decodeSampleBitmapFromAssets(mActivity, info.bgFile, 0, 0) :
                    BitmapUtils.decodeSampledBitmapFromFile(info.bgFile, 0, 0);

            if (bgBmp != null) {
                // Copying the matrix keeps the bubble view's own matrix untouched.
                Matrix matrix = new Matrix(info.bgMatrix);
                // Shifting by -displayBounds.left before scaling maps view x to bitmap x. For
                // example, with left 30, a sticker at view x 130 and scale 2, the result is (130 −
                // 30) × 2 = 200.
                matrix.postTranslate(-mStickerBubbleView.displayBounds.left, 0);
                matrix.postScale(scale, scale);
                canvas.drawBitmap(bgBmp, matrix, new Paint());
                bgBmp.recycle();
            } else {
                if (QLog.isColorLevel()) {
                    QLog.e(TAG, 2, "decode sticker res bitmap failed.");
                }
            }
        }

    }

    /**
     * Replaces mPath and effectBitmap and shows the new bitmap if the image view has been built;
     * any exception is swallowed, leaving whatever state was set before it.
     */
    public void loadBitmapFromPath(String path) {
        try {
            mPath = path;
            int[] err = new int[1];
            effectBitmap = Util.getOrResizeBitmap(mPath, true, err);
            if (mPhotoImageView != null) {
                mPhotoImageView.setImageBitmap(effectBitmap);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Supplies the horizontal template strip: one cell per template plus one trailing cell with a
     * "more" image.
     */
    class StickerTemplateAdapter extends BaseAdapter {

        class ViewHolder {
            ImageView thumbIv;
            View selectedBorder;
        }

        Context mContext;
        List<StickerTemplate> mStickerTemplates;
        LruCache<String, Bitmap> mThumbCache;
        /**
         * -1 means nothing is selected; onClickOutsideBubble checks this before placing a sticker.
         */
        int mSelectedPosition = -1;
        /**
         * Target thumbnail edge in pixels, converted from 70 dp.
         */
        int mReqLength;
        public StickerTemplateAdapter(Context context) {
            mContext = context;
            mStickerTemplates = new ArrayList<>();
            mReqLength = Util.dip2px(mContext, 70);
            // With the default sizeOf each entry counts as one, so at most 50 thumbnails are
            // cached whatever their byte size.
            mThumbCache = new LruCache<>(50);
        }

        @Override
        public int getCount() {
            // The extra slot is the trailing "more" cell: with three templates the count is 4 and
            // position 3 maps to null.
            return mStickerTemplates.size() + 1;
        }

        @Override
        public StickerTemplate getItem(int position) {
            return position < mStickerTemplates.size() ? mStickerTemplates.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows are reused through the ViewHolder stored as the row's tag, so findViewById runs
            // only when a new row is inflated.
            ViewHolder holder = null;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_sticker_template, null);
                holder.thumbIv = (ImageView) convertView.findViewById(R.id.thumb_iv);
                holder.selectedBorder = convertView.findViewById(R.id.selected_border);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            StickerTemplate t = getItem(position);
            if (t != null) {

                // Thumbnails are cached by template id, so scrolling back reuses decoded bitmaps;
                // a failed decode is not cached and is retried on the next bind.
                Bitmap bmp = mThumbCache.get(t.id);
                if (bmp == null) {
                    // type -1 表示缩略图在assets中
                    bmp = t.type == StickerTemplate.TYPE_ASSETS ? BitmapUtils.decodeSampleBitmapFromAssets(mContext, t.thumbPath, mReqLength, mReqLength)
                            : BitmapUtils.decodeSampledBitmapFromFile(t.thumbPath, mReqLength, mReqLength);
                    if (bmp != null) {
                        mThumbCache.put(t.id, bmp);
                    }
                }
                holder.thumbIv.setImageBitmap(bmp);
                if (position == mSelectedPosition) {
                    holder.selectedBorder.setVisibility(View.VISIBLE);
                } else {
                    holder.selectedBorder.setVisibility(View.GONE);
                }
            } else {
                holder.thumbIv.setImageResource(R.drawable.btn_more);
                holder.selectedBorder.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Replaces the whole list. Empty input falls back to three built-in asset templates, so
         * get(0) below always has an element. The first template is then placed automatically and
         * selected.
         */
        public void addStickerTemplates(List<StickerTemplate> stickerTemplates) {
            mStickerTemplates.clear();
            mStickerTemplates.addAll(stickerTemplates);

            // 当没添加zip包时使用本地的表情资源
            if (mStickerTemplates.size() == 0) {
                mStickerTemplates.add(StickerTemplate.newStickerTemplateFromAssets("generalSun"));
                mStickerTemplates.add(StickerTemplate.newStickerTemplateFromAssets("earBear"));
                mStickerTemplates.add(StickerTemplate.newStickerTemplateFromAssets("earRabbit"));
            }

            addSticker(mStickerTemplates.get(0), -1, -1);

            // addSticker cleared isDefault, so it is set again here to mark this automatic
            // placement as not a user edit.
            isDefault = true;
            mSelectedPosition = 0;
            notifyDataSetChanged();
        }

    }
}
