/*
 * Places editable text bubbles over a photo and renders them into bitmaps. Each bubble pairs a
 * BasicLayout, which lays out and draws styled text, with a dialog entry held in the base view's
 * list. setTextStyle builds a NormalLayout for a supported style and passes it through
 * addFontDialog, which registers the entry, can fade it in, and moves it to a default origin or a
 * requested point. setContent, setBold and the replacing form of setTextStyle rebuild the selected
 * bubble the same way. mCurrentLayout, mCurrentDialog and mSelected track that bubble, so a style
 * must be set before the text setters are used. The save methods redraw bubbles at bitmap
 * resolution on top of, or without, bgBitmap.
 */
package com.tencent.zebra.text;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.tencent.qphone.base.util.QLog;
import com.tencent.zebra.editutil.Util;
import com.tencent.zebra.text.layout.BasicLayout;
import com.tencent.zebra.text.layout.NormalLayout;
import com.tencent.zebra.util.log.ZebraLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class DynamicFontView extends FontBubbleView {
    private static final String TAG = "DynamicFontView";
    /**
     * The same TextPaint object is handed to every NormalLayout built in setTextStyle.
     */
    TextPaint textPaint;
    /**
     * Bounds taken from the measurement done at construction; every new layout receives this rect
     * through setRect.
     */
    private Rect rect;
    /**
     * Each layout passed to addFontDialog is appended here, including re-added ones, so one layout
     * can appear more than once; only delete removes from it.
     */
    private List<BasicLayout> basicLayouts;
    /**
     * Photo size from setDisplayRect; getLayoutScale shrinks bubbles to fit within it.
     */
    public int mPhotoWidth;
    public int mPhotoHeight;
    /**
     * Last text given to setContent; new layouts in setTextStyle start from it and setBold re-adds
     * with it.
     */
    private String content = "";
    /**
     * Written by setScale and read only by getScale.
     */
    float scale;
    /**
     * Also passed to each NormalLayout built later, so a chosen font carries over to new bubbles.
     */
    private Typeface typeface; // 保存当前选择的字体

    /**
     * init runs first, then initText creates the paint, the bounds rect and the layout list.
     */
    public DynamicFontView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        initText();
    }

    /**
     * Takes the same path as the two-argument constructor; defStyle is not passed on.
     */
    public DynamicFontView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        init();
        initText();
    }


    // 初期化TextPaint与Rect
    private void initText() {
        // Measures with zero-sized AT_MOST specs so getMeasuredWidth and getMeasuredHeight hold
        // values before layout; rect below is built from them.
        measure(MeasureSpec.makeMeasureSpec(0,MeasureSpec.AT_MOST),MeasureSpec.makeMeasureSpec(0,MeasureSpec.AT_MOST));
        if (QLog.isColorLevel())
            QLog.d(TAG, 2, "init: " + getMeasuredWidth());
        textPaint = new TextPaint();
        rect = new Rect();
        rect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        basicLayouts = new ArrayList<BasicLayout>();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Adds nothing to the base measurement except a debug log of the width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        if (QLog.isColorLevel())
            QLog.d(TAG, 2, "onMeasure, width=" + width);
    }

    /**
     * Shorthand with no existing entry and isNew false, so a given centre is the target for picVex
     * rather than picCenter.
     */
    private void addFontDialog(TextStyleModel style, final BasicLayout layout, String content, float scale, int picCenterX, int picCenterY, boolean bOpenAnimation) {
        addFontDialog(null, style, layout, content, scale, false, picCenterX, picCenterY, bOpenAnimation);
    }

    /**
     * Sizes come from mCurrentLayout, not the layout argument, so callers must make layout current
     * first; each caller here does. The entity's initial and minimum size are both the layout's
     * border size.
     */
    private void addFontDialog(FontBubbleView.DialogInfo info, TextStyleModel style, final BasicLayout layout, String content, float scale, boolean isNew, int picCenterX, int picCenterY, boolean bOpenAnimation) {
        final MaterialMetaData material = new MaterialMetaData();
        material.id = style.sid;

        TextEntity entity = new TextEntity();
        entity.id = style.sid;
        entity.resource = "123";
        entity.textDefault = content;
        entity.initScale = scale;
        if (QLog.isColorLevel())
            QLog.d(TAG, 2, "[addFontDialog] maxWidth:" + mCurrentLayout.maxWidth + "  height:" + mCurrentLayout.maxHeight);
        entity.initWidth = mCurrentLayout.borderWidth;
        entity.initHeight = mCurrentLayout.borderHeight;
        entity.minWidth = mCurrentLayout.borderWidth;
        entity.minHeight = mCurrentLayout.borderHeight;
        add2DlgConstMap("/data", entity);
        FontBubbleView.DialogInfo added = addDialog(material, layout, info);

        // setContent and setBold pass false, so edits of an existing bubble appear without the
        // fade.
        if (bOpenAnimation)
            showAddDialogAnimation(added);
        basicLayouts.add(layout);
        mCurrentDialog = added;
        mCurrentLayout.setDialogInfo(added);
        int[] defaultOrigin = style.defaultOrigin;
        float[] vex = added.picVex;
        // Both -1 means no target: the bubble goes to style.defaultOrigin, and a negative
        // coordinate there leaves that axis alone. For example picVex[0] of 120 and origin x 40
        // give dx = -80, putting that vertex at x 40.
        if (picCenterX == -1 && picCenterY == -1) {
            if (defaultOrigin == null)
                return;
            if (defaultOrigin[0] >= 0) {
                int dx = (int) -(vex[0] - defaultOrigin[0]);
                mCurrentDialog.move(dx, 0);
            }
            if (defaultOrigin[1] >= 0) {
                int dy = (int) -(vex[1] - defaultOrigin[1]);
                mCurrentDialog.move(0, dy);
            }
        } else {
            int dx,dy;
            // For a rebuilt bubble the target is its centre: picCenter.x 200 and target 350 give
            // dx = 150. Otherwise the target is the picVex point, which setBold uses to keep the
            // bubble in place.
            if(!isNew){
                dx = (int) (picCenterX - vex[0]);
                dy = (int) (picCenterY - vex[1]);
            }else{
                dx = picCenterX - added.picCenter.x;
                dy = picCenterY - added.picCenter.y;
            }
            mCurrentDialog.move(dx, 0);
            mCurrentDialog.move(0, dy);
        }
    }

    /**
     * Animates alpha from 1 to 255 over 250 ms, pushing each frame into the layout and redrawing;
     * with a null layout or on HONEYCOMB and older, the bubble appears at once.
     */
    public void showAddDialogAnimation(FontBubbleView.DialogInfo currentDlg) {
        final BasicLayout layout = currentDlg.layout;
        if (layout != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            layout.animamtionAlpha = 1;
            ValueAnimator fadeAnim = ValueAnimator.ofFloat(1, 255);
            fadeAnim.setDuration(250);
            fadeAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            fadeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The float is truncated, so 127.6 becomes alpha 127.
                    float fv = ((Float) animation.getAnimatedValue()).floatValue();
                    layout.updateTextAlpha((int) fv);
                    if (QLog.isColorLevel())
                        QLog.d(TAG, 2, "alpha " + layout.animamtionAlpha);
                    // Animation的重绘
                    invalidate();
                }
            });
            fadeAnim.start();

        }
    }

    public String getContent() {
        return content;
    }

    private float getScale() {
        return scale;
    }

    /**
     * True only when a bubble is selected and its style has the same sid as the given one; false
     * when nothing is selected.
     */
    public boolean checkExistStyle(TextStyleModel style) {
        if (mSelected != -1) {
            FontBubbleView.DialogInfo info = getDialogs().get(mSelected);
            if (info != null) {
                BasicLayout layout = info.layout;
                if (layout != null) {
                    TextStyleModel selectStyle = layout.getTextStyleModel();
                    if (selectStyle.sid == style.sid) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Always adds a new bubble for a supported style and selects it, placing it by picCenter when
     * isNew and by picVex otherwise.
     */
    public void setTextStyle(TextStyleModel style, int position, boolean isNew , int picCenterX,int picCenterY) {
        int colorPaint = Color.WHITE;
        boolean boldOrigin = false;
        String originTxt = null;
        boolean shadowChange = false;
        boolean shadowShown = false;
        boolean colorChange = false;
        if (mCurrentLayout != null && mCurrentLayout.getTextStyleModel() != null) {
            if (mSelected != -1) {
                originTxt = mCurrentLayout.getTextStyleModel().name;
                boldOrigin = mCurrentLayout.boldChange;
                colorChange = mCurrentLayout.colorChange;
                shadowChange = mCurrentLayout.shadowChange;
                shadowShown = mCurrentLayout.getShadow();
                if (colorChange) {
                    colorPaint = mCurrentLayout.getTextPaintColor();
                }
            }
        }
        float spacingAdd = 0.0f;
        // Only style value 2 is handled; any other value logs an error and leaves the view
        // unchanged.
        final int style_case = style.parameters.style;
        switch (style_case) {
            case 2: {
                final BasicLayout layout = new NormalLayout(content, textPaint, getMeasuredWidth(), Layout.Alignment.ALIGN_CENTER, 1.0f, spacingAdd, true, null, typeface);
                // Must precede addFontDialog, which reads the border size from mCurrentLayout.
                mCurrentLayout = layout;
                mCurrentLayout.setRect(rect);
                ZebraLog.d(TAG, "add case 1...");
                // The bubble shows the style's name; -1 is passed as the colour.
                layout.setTextStyleModel(style, style.name, boldOrigin, -1);
                addFontDialog(null,style, layout, style.name, 1.0f, isNew, picCenterX, picCenterY,true);
                // 新加入的对话框成为选中项
                mSelected = mDialogInfos.size() - 1;
                ZebraLog.d(TAG, "harlan add dialog , size " + mDialogInfos.size() + " select " + mSelected);
                invalidate();
                break;
            }

            default:
                if (QLog.isColorLevel())
                    QLog.e(TAG, 2, "[setTextStyle] style not exist.");
                break;
        }

    }

    /**
     * Starts from the current dialog's picScale and shrinks it so the scaled border plus a 30 dp
     * button margin fits the photo. Border 400x100, scale 1, photo 300x500 and a 30 px margin:
     * width 400 > 300 gives 300/430 ≈ 0.698, height 69.8 stays above 30, so 0.698 is returned.
     */
    private float getLayoutScale() {
        float newScale = mCurrentDialog.picScale;

        int  btnwidth = Util.dip2px(getContext(), 30);

        float percent = mCurrentLayout.borderWidth / (float)mCurrentLayout.borderHeight;

        float heightScale = 1.0f, widthScale = 1.0f;

        int curMaxHeight = (int) (mCurrentLayout.borderHeight*newScale);
        int curMaxWidth = (int) (mCurrentLayout.borderWidth*newScale);

        // When the fitted width would fall below the margin, a minimum height from the aspect
        // ratio is used instead. Border 20x1000 in a 500-high photo: 500/1030 ≈ 0.485 leaves width
        // 9.7, so 1500/1000 = 1.5 results.
        if (curMaxHeight > mPhotoHeight) {
            heightScale = mPhotoHeight / (float)(curMaxHeight+btnwidth);
            if (curMaxWidth * heightScale < btnwidth) {
                int minHeight = (int) (btnwidth/percent);
                heightScale = (minHeight / (float) curMaxHeight);
            }
        }
        if (curMaxWidth > mPhotoWidth) {
            widthScale =  mPhotoWidth / (float)(curMaxWidth+btnwidth);
            if (curMaxHeight * widthScale < btnwidth) {
                int minWidth = (int) (btnwidth * percent);
                widthScale =  (minWidth / (float) curMaxWidth);
            }
        }
        // The smaller factor wins; both stay 1 when the bubble already fits.
        if (heightScale < widthScale) {
            newScale *= heightScale;
        } else {
            newScale *= widthScale;
        }
        return newScale;
    }


    /**
     * With nothing selected, adds a bubble at the style's default origin at scale 1. Otherwise
     * replaces the selected bubble, carrying over the user's text, colour, shadow and bold
     * choices.
     */
    public void setTextStyle(TextStyleModel style, int position, float scale, int picCenterX, int picCenterY) {
        String originContent = null;
        int colorPaint = Color.WHITE;
        boolean boldOrigin = false;
        String originTxt = null;
        boolean shadowChange = false;
        boolean shadowShown = false;
        boolean colorChange = false;
        if (mCurrentLayout != null && mCurrentLayout.getTextStyleModel() != null) {
            if (mSelected != -1) {
                originTxt = mCurrentLayout.getTextStyleModel().name;
                originContent = mCurrentLayout.modelContent;
                boldOrigin = mCurrentLayout.boldChange;
                colorChange = mCurrentLayout.colorChange;
                shadowChange = mCurrentLayout.shadowChange;
                shadowShown = mCurrentLayout.getShadow();
                if (colorChange) {
                    colorPaint = mCurrentLayout.getTextPaintColor();
                }
            }
        }
        float spacingAdd = 0.0f;
        final int style_case = style.parameters.style;
        switch (style_case) {
            case 2: {
                final BasicLayout layout = new NormalLayout(content, textPaint, getMeasuredWidth(), Layout.Alignment.ALIGN_CENTER, 1.0f, spacingAdd, true, null, typeface);
                mCurrentLayout = layout;
                mCurrentLayout.setRect(rect);
                if (mSelected == -1) {
                    layout.setTextStyleModel(style, style.name, boldOrigin, -1);
                    addFontDialog(style, layout, style.name, 1.0f,-1,-1 ,true);
                }else {
                    String processContent = style.name;
                    // Text the user edited is kept: if the old layout's content differs from its
                    // style name, that content survives; otherwise the new style's name is shown.
                    if(originTxt != null && !originTxt.equals(originContent)){
                        processContent = originContent;
                    }
                    // The old entry is dropped before the new layout is added in its place.
                    removeDialog();
                    layout.colorChange = colorChange;
                    layout.shadowChange = shadowChange;
                    layout.boldChange = boldOrigin;
                    // Without a user colour, colorPaint is still white from its initialiser, so
                    // the new layout is painted white.
                    if(!colorChange)
                        layout.setTextPaintColor(colorPaint);
                    // The shadow is copied only when the user toggled it; otherwise the new layout
                    // keeps its own setting.
                    if(shadowChange)
                        layout.showShadow(shadowShown);
                    layout.setTextStyleModel(style, processContent,boldOrigin, colorPaint);
                    addFontDialog(style, layout, processContent, scale,picCenterX,picCenterY, true);
                }
                invalidate();
                break;
            }

            default:
                if (QLog.isColorLevel())
                    QLog.e(TAG, 2, "[setTextStyle] style not exist.");
                break;
        }

    }

    /**
     * Recycles the selected entry's bitmap and removes it by index. mSelected becomes -1 only when
     * the list empties; otherwise the index is left as it was, and callers here re-add at once.
     */
    public void removeDialog() {
        FontBubbleView.DialogInfo info = getDialogInfo(mSelected);
        BitmapUtils.recycle(info.pic);
        mDialogInfos.remove(mSelected);
        if (mDialogInfos.size() == 0) {
            mSelected = -1;
        }
    }

    /**
     * Does nothing until a bubble is current. Rewrites the layout's text, removes the old entry,
     * refits the scale to the photo and re-adds the bubble centred where it was, without
     * animation. bSave decides whether the bitmap exports include it.
     */
    public void setContent(String newContent,boolean bSave) {
        if (mCurrentDialog == null)
            return;
        // TextUtils.isEmpty also covers null, so both cases fall back to the style's origin_name.
        if (newContent == null || TextUtils.isEmpty(newContent)) {
            newContent = mCurrentLayout.getTextStyleModel().origin_name;
        }

        content = newContent;

        BasicLayout oldLayout = mCurrentLayout;
        oldLayout.setTextContent(newContent);

        mCurrentDialog.recordedContent = newContent;
        TextStyleModel model = oldLayout.getTextStyleModel();
        // The bubble keeps its own colour: white is -1, which setTextStyleModel takes for "none given".
        int color = oldLayout.getTextPaintColor();
        oldLayout.setTextStyleModel(model, newContent, oldLayout.boldChange, color);
        oldLayout.setTextPaintColor(color);
        // The centre is read before removeDialog drops the entry; with no entry, -1, -1 sends
        // addFontDialog to the default origin.
        FontBubbleView.DialogInfo old = getDialogInfo(mSelected);
        int targeCenterX = old == null ? -1 : old.picCenter.x;
        int targeCenterY = old == null ? -1 : old.picCenter.y;
        removeDialog();
        // mCurrentDialog still refers to the removed entry here, so its picScale is the one
        // refitted.
        float scale = getLayoutScale();
        addFontDialog(null,model, oldLayout, newContent, scale, true, targeCenterX, targeCenterY,false);
        // mCurrentDialog now refers to the entry just added by addFontDialog.
        mCurrentDialog.needSave = bSave;
        invalidate();
    }

    public boolean showShadow() {
        // Reads the current layout's flag; needs a current layout.
        return mCurrentLayout.shadowShown;
    }


    // 设置Typeface
    public void setTypeface(Typeface tf) {
        typeface = tf;
        // Applies the font to the current layout right away.
        mCurrentLayout.setTypeface(tf);
    }

    public void setAlignment(int alignment) {
        // Changes only the model's alignment and redraws; the border is not remeasured here.
        mCurrentLayout.getTextStyleModel().parameters.alignment = alignment;
        invalidate();
    }
    /**
     * Remeasures the border for the new weight, then re-adds passing the old entry, keeping its
     * scale and, with isNew false, moving its first vertex back to where it was.
     */
    public void setBold(boolean isBold) {
        if (mCurrentDialog != null) {

            TextStyleModel model = mCurrentLayout.getTextStyleModel();
            FontBubbleView.DialogInfo old = mCurrentLayout.getDialogInfo();
            int x = (int)old.picVex[0];
            int y = (int)old.picVex[1];
            float scale = old.picScale;
            mCurrentLayout.setBold(isBold);

            mCurrentLayout.measureTextBorder();

            addFontDialog(old,model, mCurrentLayout, content, scale,false, x,y,false);

            invalidate();

        }

    }

    public boolean isBold() {
        return mCurrentLayout.isBold();
    }

    public void setShadow(boolean isShadow) {
        // A no-op when the state already matches. shadowChange records that the user toggled it,
        // so the replacing setTextStyle carries the state over.
        if (showShadow() != isShadow) {
            mCurrentLayout.showShadow(isShadow);
            mCurrentLayout.shadowChange = true;
            invalidate();
        }
    }

    public void setCurrentTextColor(int color) {
        if (mSelected >= 0) {
            // Black and white are swapped when they match the font background or the background so
            // the text stays visible. Both checks run in turn: with font background white,
            // background black and white chosen, the first flips to black and the second flips
            // back to white.
            if (mCurrentLayout.getFontBackgroundColor() == color) {
                if (color == Color.BLACK) {
                    color = Color.WHITE;
                } else if (color == Color.WHITE) {
                    color = Color.BLACK;
                }
            }
            if (mCurrentLayout.getBackGroundColor() == color) {
                if (color == Color.BLACK) {
                    color = Color.WHITE;
                } else if (color == Color.WHITE) {
                    color = Color.BLACK;
                }
            }
            mCurrentLayout.setTextPaintColor(color);
            // Marks a user colour so the replacing setTextStyle keeps it.
            mCurrentLayout.colorChange = true;
            invalidate();
        }
    }

    public void setScale(float scale) {
        // Only stored and redrawn; bubbles are not resized here.
        this.scale = scale;
        invalidate();
    }

    public void delete(int i) {
        // Removes only from basicLayouts; the bubble list is untouched. An out-of-range index is
        // ignored, though the view still redraws.
        if (basicLayouts != null && i >= 0 && i < basicLayouts.size()) {
            basicLayouts.remove(i);
        }
        invalidate();
    }

    /**
     * Decodes only the image bounds and fits them centred into mW by mH keeping the aspect ratio.
     * A 2000x1000 image in 1000x1000 scales by 0.5, giving (0, 250, 1000, 750).
     */
    public RectF getMeasureContentRect(String bgForegroud, int mW, int mH) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(bgForegroud, opts);
        RectF bound1 = new RectF();
        int bitW = opts.outWidth;
        int bitH = opts.outHeight;
        bound1.set(0, 0, bitW, bitH);

        Matrix m = new Matrix();
        RectF bound2 = new RectF(0, 0, mW, mH);
        m.setRectToRect(bound1, bound2, Matrix.ScaleToFit.CENTER);
        RectF displayR = new RectF();
        m.mapRect(displayR, bound1);
        return displayR;
    }

    /**
     * Ratio of photo width to displayed width, e.g. 3000 / 1000 = 3; 1 when no photo bounds are
     * set.
     */
    public float getPhotoScale() {
        if (photoBounds != null) {
            if (QLog.isColorLevel())
                QLog.d(TAG, 2, "PhotoScale = %f" + (photoBounds.width() / displayBounds.width()));
            return photoBounds.width() / displayBounds.width();
        }
        return 1.0f;
    }

    /**
     * Draws the background and every bubble, whatever needSave says, then writes a quality-100
     * JPEG to savePath/fileName, creating folders as needed. Write errors are printed, not thrown.
     */
    public void save(String savePath, String fileName) {
        Bitmap bmpTemp = Bitmap.createBitmap(bgBitmap.getWidth(), bgBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas temp = new Canvas(bmpTemp);
        temp.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        ArrayList<FontBubbleView.DialogInfo> mPhotoDlgs = getDialogs();
        temp.drawBitmap(bgBitmap, 0, 0, null);
        for (int i = 0; i < mPhotoDlgs.size(); i++) {
            BasicLayout layout = mPhotoDlgs.get(i).layout;
            // Bubbles are drawn at bitmap resolution: a 3000 px bitmap over a 1000 px display
            // scales by 3. The scale is reset to 1 afterwards so drawing on screen is unaffected.
            layout.mSaveScale = bgBitmap.getWidth() / displayBounds.width();
            layout.draw(temp);
            layout.mSaveScale = 1;
        }

        temp.save(Canvas.ALL_SAVE_FLAG);
        temp.restore();
        File dirs = new File(savePath);
        if (!dirs.exists()) {
            dirs.mkdirs();
        }
        try {
            FileOutputStream fos = new FileOutputStream(dirs.getPath() + "/" + fileName);
            bmpTemp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like save, but skips bubbles whose needSave is false and returns the bitmap instead of
     * writing a file.
     */
    public Bitmap saveToBitmap() {

        Bitmap bmpTemp = Bitmap.createBitmap(bgBitmap.getWidth(), bgBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas temp = new Canvas(bmpTemp);
        temp.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        ArrayList<FontBubbleView.DialogInfo> mPhotoDlgs = getDialogs();
        temp.drawBitmap(bgBitmap, 0, 0, null);
        for (int i = 0; i < mPhotoDlgs.size(); i++) {
            FontBubbleView.DialogInfo dg = mPhotoDlgs.get(i);
            if (!dg.needSave)
                continue;

            BasicLayout layout = dg.layout;
            layout.mSaveScale = bgBitmap.getWidth() / displayBounds.width();
            layout.draw(temp);
            layout.mSaveScale = 1;
        }

        temp.save(Canvas.ALL_SAVE_FLAG);
        temp.restore();
        return bmpTemp;
    }

    /**
     * Same as saveToBitmap but without the background, so only the text is drawn on a transparent
     * bitmap.
     */
    public Bitmap saveTextToBitmap() {
        Bitmap bmpTemp = Bitmap.createBitmap(bgBitmap.getWidth(), bgBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas temp = new Canvas(bmpTemp);
        temp.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        ArrayList<FontBubbleView.DialogInfo> mPhotoDlgs = getDialogs();
        for (int i = 0; i < mPhotoDlgs.size(); i++) {
            FontBubbleView.DialogInfo dg = mPhotoDlgs.get(i);
            if (!dg.needSave)
                continue;

            BasicLayout layout = dg.layout;
            layout.mSaveScale = bgBitmap.getWidth() / displayBounds.width();
            layout.draw(temp);
            layout.mSaveScale = 1;
        }

        temp.save(Canvas.ALL_SAVE_FLAG);
        temp.restore();
        return bmpTemp;
    }

    /**
     * Only the rect's size is used; the photo bounds are placed at the origin, and these sizes
     * limit getLayoutScale.
     */
    public void setDisplayRect(Rect rect) {
        mPhotoWidth = rect.width();
        mPhotoHeight = rect.height();
        RectF bound = new RectF(0, 0, mPhotoWidth, mPhotoHeight);
        setPhotoBounds(bound);
        invalidate();
    }

    /**
     * Selects the last remaining bubble afterwards, or -1 when none remain.
     */
    public void remove(FontBubbleView.DialogInfo info) {
        mDialogInfos.remove(info);
        mSelected = mDialogInfos.size()-1;
        invalidate();
    }

    /**
     * The added bubble, now last, becomes the selected one.
     */
    public void add(FontBubbleView.DialogInfo info) {
        mDialogInfos.add(info);
        mSelected = mDialogInfos.size()-1;
        invalidate();
    }

    /**
     * Does nothing when no bubble is selected; afterwards the last remaining bubble is selected,
     * or -1 when none remain.
     */
    public void removeCurrentDialog(){
        if(mSelected>=0){
            FontBubbleView.DialogInfo selected =   mDialogInfos.get(mSelected);
            mDialogInfos.remove(selected);
            mSelected = mDialogInfos.size()-1;
            invalidate();
        }
    }
}
