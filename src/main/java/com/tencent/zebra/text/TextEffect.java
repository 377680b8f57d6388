/*
 * Adds text layers onto a photo in the editor. showEffect loads the photo, or reuses it, and calls
 * initUI, which inflates a colour palette into the effect container and a photo view with a
 * DynamicFontView overlay into the main container. Once layout has measured the photo, the overlay
 * is sized to the shown image, a default TextStyleModel gets a font size scaled to that width, and
 * a first text layer is placed. Taps on the overlay come back through the FontBubbleView callbacks
 * and open a full-screen edit dialog built on first use. confirm saves the result on a background
 * thread and hands the saved path on through ZebraPluginProxy; hide tears the views down so the
 * next showEffect rebuilds them.
 */
package com.tencent.zebra.text;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Build;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.obdevio.R;
import com.tencent.qphone.base.util.BaseApplication;
import com.tencent.qphone.base.util.QLog;
import com.tencent.zebra.editutil.Util;
import com.tencent.zebra.effect.Effects;
import com.tencent.zebra.effect.PhotoEffectActivity;
import com.tencent.zebra.ui.FullScreenSoftInputAdjustResizeListener;
import com.tencent.zebra.util.DeviceUtils;
import com.tencent.zebra.util.ReportUtils;
import com.tencent.zebra.util.ViewUtils;

import cooperation.zebra.ZebraPluginProxy;

import java.util.ArrayList;

/**
 * Text effect controller: palette clicks, edit-dialog buttons and overlay callbacks all arrive
 * here and are forwarded to mDynamicFontView, which holds the text layers themselves.
 */
public class TextEffect extends Effects implements View.OnClickListener,
        FontBubbleView.DialogButtonListener, FontBubbleView.OnClickOutsideTextListener {
    public static final String TAG = "TextEffect";

    /**
     * Bounds, in dip, for the font size derived from the overlay width in initUI;
     * DEFAULT_FONT_SIZE is also the reference size that scales the default margin.
     */
    private static final float DEFAULT_FONT_SIZE = 36f;
    private static final float MINI_FONT_SIZE = 12f;
    private static final float FONT_WIDTH_RATIO = 0.12543555F;// 字体尺寸占图片宽度的比例

    /**
     * Character cap enforced by the InputFilter on the edit dialog's EditText, counted in UTF-16
     * chars, so a surrogate pair uses two.
     */
    private static final int MAX_TEXT_LENGTH = 30;

    /**
     * Running count of text layers: raised when the default layer or a tap-created layer is added,
     * lowered on delete, and reduced by the overlay's dialog count when the effect is left without
     * a confirmed edit.
     */
    public int mTextCount = 0;

    private ViewGroup mEffectContainer;
    /**
     * Style template for every new layer, built once in the first layout callback; only its
     * colour, font size and margins are reset on later layouts.
     */
    private TextStyleModel mDefaultModel;
    private ImageView mPhotoImageView;
    private DynamicFontView mDynamicFontView;
    private ViewGroup mPhotoContainer;
    /**
     * Palette swatch currently highlighted; its view id is the key into mColorMap for the colour
     * of new layers.
     */
    private View mCurrentColorView;

    /**
     * Maps each palette button id to its ARGB colour, so onClick and onClickOutsideText only need
     * a view id to find a colour.
     */
    private SparseIntArray mColorMap;
    private String mDefaultText;

    /**
     * Edit dialog and its parts, created on the first editing tap in onEditorClick and dropped in
     * hide, so a later session builds a fresh dialog.
     */
    private Dialog mDialog;
    private View mDialogView;
    private EditText mEditText;

    /**
     * Decoded source photo, loaded once in showEffect and kept across hide, so showing the effect
     * again skips decoding.
     */
    private Bitmap originalBitmap;

    /**
     * Keeps the palette container and the photo path; nothing is inflated until showEffect runs
     * initUI.
     */
    public TextEffect(PhotoEffectActivity activity, ViewGroup contain, ViewGroup effectContainer,
            String path) {
        super(activity, contain);
        mEffectContainer = effectContainer;
        mPath = path;
    }

    /**
     * Builds both view trees and registers two global-layout listeners, because the overlay can
     * only be sized after the photo view has been measured.
     */
    void initUI() {

        if (QLog.isColorLevel()) {
            QLog.d(TAG, 2, "density:" + mActivity.getResources().getDisplayMetrics().density
                    + ",screenWidth=" + DeviceUtils.getCachedScreenWidth());
        }

        // Hint text that replaces a layer's content when the user confirms an empty or fully
        // filtered entry.
        mDefaultText = mActivity.getString(R.string.zebra_text_hint);
        final LayoutInflater inflater = mActivity.getLayoutInflater();
        final ViewGroup effectLayout = (ViewGroup) inflater.inflate(R.layout.layout_effect_text,
                null);
        mEffectContainer.addView(effectLayout);

        // Each swatch is registered in mColorMap under its view id and wired to onClick; white
        // starts highlighted, matching the white text colour given to the default model.
        mColorMap = new SparseIntArray();
        mColorMap.put(R.id.white_btn, Color.WHITE);
        final ImageView whiteBtn = (ImageView) effectLayout
                .findViewById(R.id.white_btn);
        whiteBtn.setOnClickListener(this);
        mCurrentColorView = whiteBtn;

        mCurrentColorView.setBackgroundResource(R.drawable.doodle_selected_bg);

        mColorMap.put(R.id.red_btn, 0xFFF93021);
        final ImageView redBtn = (ImageView) effectLayout.findViewById(R.id.red_btn);
        redBtn.setOnClickListener(this);

        mColorMap.put(R.id.orange_btn, 0xFFFD7F32);
        final ImageView orangeBtn = (ImageView) effectLayout.findViewById(R.id.orange_btn);
        orangeBtn.setOnClickListener(this);

        mColorMap.put(R.id.yellow_btn, 0xFFFFE00D);
        final ImageView yellowBtn = (ImageView) effectLayout.findViewById(R.id.yellow_btn);
        yellowBtn.setOnClickListener(this);

        mColorMap.put(R.id.green_btn, 0xFF85E81B);
        final ImageView greenBtn = (ImageView) effectLayout.findViewById(R.id.green_btn);
        greenBtn.setOnClickListener(this);

        mColorMap.put(R.id.blue_btn, 0xFF1792F9);
        final ImageView blueBtn = (ImageView) effectLayout.findViewById(R.id.blue_btn);
        blueBtn.setOnClickListener(this);

        mColorMap.put(R.id.pink_btn, 0xFFB00ECD);
        final ImageView pinkBtn = (ImageView) effectLayout.findViewById(R.id.pink_btn);
        pinkBtn.setOnClickListener(this);

        // Photo view and text overlay live in a separate layout that is added to mContain at the
        // end of this method and removed again in hide.
        mPhotoContainer = (ViewGroup) inflater.inflate(R.layout.layout_dynamic_text_photo_view,
                null);
        mPhotoImageView = (ImageView) mPhotoContainer.findViewById(R.id.photo_iv);
        mDynamicFontView = (DynamicFontView) mPhotoContainer.findViewById(R.id.dynamic_tv);

        // Text is drawn on a mutable ARGB_8888 copy, so originalBitmap stays untouched. On
        // OutOfMemoryError, effectBitmap stays null and the text layer is not set up.
        if (effectBitmap == null) {
            // 复制一份可编辑的原图
            try {
                effectBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
            } catch (OutOfMemoryError e) {
                if (QLog.isColorLevel()) {
                    QLog.e(TAG, 2, "initUI", e);
                }
            }
        }

        // This listener removes itself only once all three of the photo view, the overlay and
        // effectBitmap exist, so if any is missing it runs again on each later layout pass.
        mPhotoImageView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (mPhotoImageView != null && mDynamicFontView != null && effectBitmap != null) {
                            ViewUtils.removeOnGlobalLayoutListener(mPhotoImageView, this);
                            final int screenPhotoHeight = mPhotoImageView.getMeasuredHeight();
                            final int screenPhotoWidth = mPhotoImageView.getMeasuredWidth();

                            // Asks the overlay for the rectangle the bitmap fills inside the
                            // measured photo view; its size becomes the overlay's own size, so
                            // text coordinates line up with the shown image.
                            RectF contentRect = mDynamicFontView
                                    .getMeasureContentRect(effectBitmap.getWidth(),
                                            effectBitmap.getHeight(),
                                            screenPhotoWidth, screenPhotoHeight);

                            RelativeLayout.LayoutParams textLayoutParams = 
                                    (RelativeLayout.LayoutParams) mDynamicFontView.getLayoutParams();
                            textLayoutParams.width = (int) contentRect.width();
                            textLayoutParams.height = (int) contentRect.height();
                            mDynamicFontView.setLayoutParams(textLayoutParams);
                            mDynamicFontView.mPhotoWidth = screenPhotoWidth;
                            mDynamicFontView.mPhotoHeight = screenPhotoHeight;
                            mDynamicFontView.setPhotoBounds(contentRect);

                            // The overlay draws its text over effectBitmap, which is the same
                            // bitmap shown in mPhotoImageView.
                            mDynamicFontView.setBitmap(effectBitmap);

                            // 布局尺寸与图片视图一致时手动触发onSizeChanged
                            if ((textLayoutParams.width == screenPhotoWidth)
                                    && (textLayoutParams.height == screenPhotoHeight)) {
                                // When the new size equals the photo view's size, no resize may
                                // take place, so the overlay's size hook is called directly to let
                                // it set up for these dimensions.
                                mDynamicFontView.onSizeChanged(textLayoutParams.width,
                                        textLayoutParams.height, 0, 0);
                            }

                            // Default model fields that do not depend on size are filled in once;
                            // maxTextWidth uses the photo view width at that time, less a 23dp
                            // inset on each side.
                            if (mDefaultModel == null) {
                                mDefaultModel = new TextStyleModel();

                                mDefaultModel.name = mActivity.getResources()
                                        .getString(R.string.zebra_text_hint);
                                mDefaultModel.priority = 1;
                                mDefaultModel.sid = "txtChsSimple1";
                                mDefaultModel.origin_name = "";
                                mDefaultModel.defaultFontName = "default";

                                mDefaultModel.parameters = mDefaultModel.new Parameters();
                                mDefaultModel.parameters.style = TextStyleModel.STYLE_NORMAL;
                                mDefaultModel.parameters.isWrap = "YES";

                                mDefaultModel.parameters.maxTextWidth = screenPhotoWidth
                                        - Util.dip2px(BaseApplication.getContext(), 23) * 2;// 默认左右各距离边缘23dp
                                mDefaultModel.parameters.fontBackgroundColor = 0;
                                mDefaultModel.parameters.lineSpacing = 0;

                                mDefaultModel.parameters.backgroundColor = 0;
                                mDefaultModel.parameters.alignment = TextStyleModel.ALIGNMENT_CENTER;
                                mDefaultModel.parameters.margin = new int[4];

                            }

                            // Colour and size are reset on every pass so that a rebuilt layout
                            // starts with white text scaled to the current width.
                            mDefaultModel.parameters.textColor = Color.WHITE;
                            
                            // Font size in dip is the overlay width in dip times FONT_WIDTH_RATIO,
                            // clamped to MINI_FONT_SIZE..DEFAULT_FONT_SIZE. For example, 360 dip
                            // gives 45.2, capped to 36; 200 dip gives 25.1 and is kept; 80 dip
                            // gives 10.0, raised to 12.
                            float textWidthInDip = Util.px2dip(mActivity, textLayoutParams.width);
                            float fontSizeRatio = textWidthInDip * FONT_WIDTH_RATIO;
                            fontSizeRatio = (fontSizeRatio >= DEFAULT_FONT_SIZE ? DEFAULT_FONT_SIZE
                                    : (fontSizeRatio < MINI_FONT_SIZE ? MINI_FONT_SIZE : fontSizeRatio));
                            mDefaultModel.parameters.fontSize = Util.dip2px(mActivity, fontSizeRatio);

                            // Margin scales with the font as 10dip * size / 36; for the 25.1 dip
                            // font above that is about 7 dip, and at the 36 dip maximum it is 10
                            // dip.
                            int defaultMargin = Util.dip2px(mActivity, (10 * fontSizeRatio / DEFAULT_FONT_SIZE));
                            mDefaultModel.marginTop = mDefaultModel.marginBottom = mDefaultModel.marginLeft = mDefaultModel.marginRight = defaultMargin;

                            // Callbacks are hooked up only after the default model exists, since
                            // onClickOutsideText builds new layers from it.
                            mDynamicFontView.dialogButtonListener = TextEffect.this;
                            mDynamicFontView.setOnClickOutsideTextListener(TextEffect.this);

                        }
                    }
                });

        // Second listener runs once on the overlay's first layout; it switches the overlay to
        // software rendering and posts the creation of the default layer.
        mDynamicFontView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (mDynamicFontView != null) {
                            setLayoutType();
                            // Posted so it runs after the current layout pass, by which time the
                            // photo listener may have built mDefaultModel; if the model is still
                            // null, no default layer is created.
                            mDynamicFontView
                                    .post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mDynamicFontView != null && mDefaultModel != null) {
                                                // 创建默认文字分层的预览
                                                mDynamicFontView.setTextStyle(mDefaultModel, -1, false,
                                                        -1, -1);
                                                mDynamicFontView.setShowFontBorder(true);
                                                // Counts the default layer; hide and confirm
                                                // subtract it again when no edit was confirmed.
                                                mTextCount++;
                                            }
                                        }
                                    });
                            ViewUtils.removeOnGlobalLayoutListener(mDynamicFontView, this);
                        }
                    }
                });
        // hasEdit is set only by confirming the edit dialog; until then getEffectBitmap and
        // getEffectLayer return the stored bitmaps without re-rendering.
        hasEdit = false;
        // Shows the mutable copy, which is null if the copy ran out of memory.
        mPhotoImageView.setImageBitmap(effectBitmap);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mContain.addView(mPhotoContainer, params);
    }

    /**
     * Loads the photo on first show. Photos under 64 px in either dimension, or those that fail to
     * decode, raise a toast and release images; initUI runs only when a bitmap is at hand.
     */
    @Override
    public void showEffect() {
        super.showEffect();
        if (QLog.isColorLevel()) {
            QLog.d(TAG, 2, "showEffect");
        }

        if (originalBitmap == null) {
            Util.Size size = Util.getBmpSize(mPath);
            if (size != null && size.height >= 64 && size.width >= 64) {
                int[] ret = new int[1];
                originalBitmap = Util.getOrResizeBitmap(mPath, true, ret);
                if (originalBitmap == null) {
                    // A failure code of -2 from the loader is reported as low memory; any other
                    // failure is reported as a missing or invalid file.
                    if (ret[0] == -2) {
                        Toast.makeText(
                                mActivity.getApplicationContext(),
                                mActivity.getResources().getString(
                                        R.string.zebra_not_enough_memory), Toast.LENGTH_LONG).show();
                        recyleImage();
                    } else {
                        Toast.makeText(mActivity.getApplicationContext(),
                                mActivity.getResources().getString(
                                        R.string.zebra_file_not_exsit_or_unvalid),
                                Toast.LENGTH_LONG).show();
                        recyleImage();
                    }
                } else {
                    initUI();
                }
            } else {
                Toast.makeText(
                        mActivity.getApplicationContext(),
                        mActivity.getResources().getString(R.string.zebra_smallpic_tip),
                        Toast.LENGTH_LONG).show();
                recyleImage();
            }
        } else {
            initUI();
        }
    }

    /**
     * Leaving the effect without a confirmed edit removes all current layers from mTextCount. Then
     * every view is detached and its reference cleared, which is why initUI and onEditorClick
     * rebuild them next time.
     */
    @Override
    public void hide() {
        if (!hasEdit) {
            if (mDynamicFontView != null && mDynamicFontView.getDialogs() != null) {

                mTextCount -= mDynamicFontView.getDialogs().size();// 添加文字方式2，撤销

            }
        }

        hasEdit = false;
        super.hide();

        if (mEffectContainer != null) {
            mEffectContainer.removeAllViews();
        }

        if (mContain != null) {
            mContain.removeView(mPhotoContainer);// 去掉分层预览图
        }

        mCurrentColorView = null;
        mPhotoContainer = null;
        mPhotoImageView = null;
        mDynamicFontView = null;
        mDefaultText = null;
        mDialog = null;
        mDialogView = null;
        mEditText = null;
    }

    /**
     * Dispatches palette swatches and the edit dialog's buttons. Both confirm_view and btn_edit_ok
     * commit the text.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.white_btn:
            case R.id.red_btn:
            case R.id.orange_btn:
            case R.id.yellow_btn:
            case R.id.green_btn:
            case R.id.blue_btn:
            case R.id.pink_btn:
                // A new swatch moves the highlight, looks up its colour in mColorMap and recolours
                // the overlay's current text.
                if (mCurrentColorView == null || id != mCurrentColorView.getId()) {//点击已经选中的颜色不响应事件
                    ReportUtils.report("dc00898", "", "", "0X8006DE1",
                            "0X8006DE1", 0, 0, "", "", "", "");
                    
                    if (mCurrentColorView != null) {
                        mCurrentColorView.setBackgroundResource(0);

                    }

                    mCurrentColorView = view;
                    mCurrentColorView.setBackgroundResource(R.drawable.doodle_selected_bg);
                    int color = mColorMap.get(id);
                    mDynamicFontView.setCurrentTextColor(color);
                    break;
                }
                break;
            // Committing marks the effect as edited even if the text ends up empty. Emoji
            // filtering runs before trim, so text that is only surrogates and spaces also falls
            // back to the hint.
            case R.id.confirm_view:
            case R.id.btn_edit_ok:
                hasEdit = true;
                String currentText = filterEmoji(mEditText.getText().toString()).trim();
                if (!TextUtils.isEmpty(currentText)) {
                    mDynamicFontView.setContent(currentText, true);
                    ReportUtils.report("dc00898", "", "", "0X8006DE0", "0X8006DE0", 0, 0, "", "", "", "");
                } else {
                    // The false flag goes with the placeholder hint; real text is passed with
                    // true.
                    mDynamicFontView.setContent(mDefaultText, false);
                }

                // Dismissing runs the dismiss listener, which shows the overlay again and empties
                // the EditText for the next edit.
                mDialog.dismiss();
                break;

            case R.id.btn_edit_cancel:
                mDialog.dismiss();
                break;

            // Clears the field without closing the dialog.
            case R.id.btn_clear:
                mEditText.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Switches the overlay to software rendering on platform levels above GINGERBREAD; any Error
     * from the call is caught and printed so the layout callback goes on.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setLayoutType() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            try {
                mDynamicFontView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * First tap on a text only shows its border; a tap while the border shows opens the edit
     * dialog, building it on first use.
     */
    @Override
    public void onEditorClick(int currentIndex) {

        if (QLog.isColorLevel()) {
            QLog.d(TAG, 2, "onEditorClick " + currentIndex);
        }

        boolean isShowBorder = mDynamicFontView.isShowFontBorder();
        if (!isShowBorder) { //如果没有显示边框，则显示边框而不编辑文字
            mDynamicFontView.setShowFontBorder(true);
        } else {// 如果显示边框，则编辑文字

            // Built once per session: a fullscreen-flagged dialog whose EditText has one length
            // filter and whose buttons all route to onClick.
            if (mDialog == null) {
                mDialogView = mActivity.getLayoutInflater().inflate(R.layout.layout_edit_text, null);
                mDialog = new Dialog(mActivity, R.style.AppFloatTheme);

                WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
                params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                mDialog.setContentView(mDialogView);

                mEditText = (EditText) mDialogView.findViewById(R.id.edit_text);
                mDialogView.findViewById(R.id.confirm_view).setOnClickListener(this);
                
                // Caps the final text at MAX_TEXT_LENGTH chars. Returning null keeps the typed
                // input, "" rejects it, and a subsequence keeps only what fits; the tips toast is
                // built once and reused.
                InputFilter inputFilter = new InputFilter() {
                    Toast toast;

                    @Override
                    public CharSequence filter(CharSequence source, int start, int end,
                            Spanned dest, int dstart, int dend) {
                        CharSequence toReplace = null;
                        // Room left once the replaced range is removed. With 28 chars present and
                        // nothing selected, keep is 2: typing one char fits, while pasting "hello"
                        // is cut to "he".
                        int keep = MAX_TEXT_LENGTH - (dest.length() - (dend - dstart));
                        if (keep <= 0) {
                            toReplace = "";
                            showTips();
                        } else if (keep >= end - start) {
                            toReplace = null;
                        } else {
                            keep += start;
                            showTips();

                            // 避免emoji被截断导致乱码
                            if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                                // When the cut would end on a high surrogate, the pair is dropped
                                // whole; if that leaves nothing, the input is rejected outright.
                                if (--keep == start) {
                                    return "";
                                }
                            }
                            toReplace = source.subSequence(start, keep);
                        }
                        return toReplace;
                    }

                    // Custom toast stretched across the top of the screen with the over-limit
                    // hint.
                    public void showTips() {
                        if (toast == null) {
                            toast = new Toast(BaseApplication.getContext());
                            View toastView = LayoutInflater.from(mActivity).inflate(
                                    R.layout.qcamer_zebra_padqq_toast_base, null);
                            ((TextView) toastView.findViewById(R.id.toast_msg)).setText(R.string.zebra_text_over_limit_hint);
                            toast.setView(toastView);
                            toast.setDuration(Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, 0);
                        }
                        toast.show();
                    }
                };

                mEditText.setFilters(new InputFilter[] {
                    inputFilter
                });

                mDialogView.findViewById(R.id.btn_edit_ok).setOnClickListener(this);
                mDialogView.findViewById(R.id.btn_edit_cancel).setOnClickListener(this);
                mDialogView.findViewById(R.id.btn_clear).setOnClickListener(this);

                // 键盘弹出时隐藏预览界面hide preview when dialog showed
                mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        // While the dialog shows, the overlay is hidden and the cursor goes to the
                        // end of the text; focus is requested before the soft keyboard is asked
                        // for.
                        if (mDynamicFontView != null) {
                            mDynamicFontView.setVisibility(View.INVISIBLE);
                        }

                        mEditText.setSelection(mEditText.getText().length());
                        mEditText.requestFocus();
                        InputMethodManager inputMethodManager = (InputMethodManager) mActivity
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
                    }
                });

                // recovery visibility of preview when dialog dismiss
                mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The EditText is cleared only while the overlay still exists, i.e. before
                        // hide has nulled it.
                        if (mDynamicFontView != null) {
                            mDynamicFontView.setVisibility(View.VISIBLE);
                            mEditText.setText("");
                        }
                    }
                });

            }

            // Runs before every show, after the text is loaded, so the dialog view adjusts to the
            // soft keyboard in fullscreen mode.
            FullScreenSoftInputAdjustResizeListener.assistView(mDialogView);
            FontBubbleView.DialogInfo dialogInfo = mDynamicFontView.mCurrentDialog;
            // Pre-fills the field with the selected layer's saved text when it has some; otherwise
            // it stays empty from the last dismiss.
            if (dialogInfo != null && dialogInfo.needSave) {
                mEditText.setText(dialogInfo.recordedContent);
            }

            mDialog.show();
        }
    }

    /**
     * A deleted layer lowers mTextCount; the overlay removes the layer itself.
     */
    @Override
    public void onDeleteClick(int currentIndex) {
        if (QLog.isColorLevel()) {
            QLog.d(TAG, 2, "onDeleteClick " + currentIndex);
        }
        --mTextCount;
    }

    /**
     * Only logs the newly selected layer; an index of -1 means nothing is selected and is not
     * looked up.
     */
    @Override
    public void onSelectedChange(int currentIndex) {
        if (QLog.isColorLevel()) {
            QLog.d(TAG, 2, "onSelectedChange " + currentIndex);
        }

        if (currentIndex != -1) {
            FontBubbleView.DialogInfo dialogInfo = mDynamicFontView.getDialogs().get(currentIndex);

            if (QLog.isColorLevel()) {
                QLog.d(TAG, 2, "onSelectedChange dialogInfo: " + dialogInfo);
            }
        }

    }

    /**
     * Sends a usage report each time a layer finishes scaling.
     */
    @Override
    public void onScaleFinished(int currentIndex) {
        if (QLog.isColorLevel()) {

            QLog.d(TAG, 2, "[onScaleFinished] " + currentIndex);
        }

        ReportUtils.report("dc00898", "", "", "0X8006DE2",
                "0X8006DE2", 0, 0, "", "", "", "");

    }

    @Override
    public void onClickOutsideText(boolean isAlreadyHadSelection, float x, float y) {

        // A tap outside any text while no bubble was selected creates a new layer at the tap point,
        // in the colour currently selected.
        if (!isAlreadyHadSelection) {
            mDynamicFontView.resetSelected();// 默认新建一个图层选中

            mDynamicFontView.setTextStyle(mDefaultModel, -1, true, (int) x, (int) y);
            // Colour comes from the highlighted swatch's id, which initUI sets to white and
            // onClick moves.
            int color = mColorMap.get(mCurrentColorView.getId());

            mDynamicFontView.setCurrentTextColor(color);
            mDynamicFontView.setShowFontBorder(true);
            mTextCount++;// 添加文字方式2，自增
        }
    }

    /**
     * Renders text into the photo only after a confirmed edit; otherwise returns the unedited copy
     * made in initUI.
     */
    @Override
    public Bitmap getEffectBitmap() {
        if (mDynamicFontView != null) {
            if (hasEdit) {
                effectBitmap = mDynamicFontView.saveToBitmap();
            }
        }
        return effectBitmap;
    }

    /**
     * Text-only counterpart of getEffectBitmap, drawn from the overlay's layers without the photo.
     */
    @Override
    public Bitmap getEffectLayer() {
        if (mDynamicFontView != null) {
            if (hasEdit) {
                effectLayer = mDynamicFontView.saveTextToBitmap();
            }
        }
        return effectLayer;
    }

    /**
     * Recycles the photo copy and the text layer after the base class cleanup; exceptions are
     * logged, not thrown.
     */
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

    /**
     * Undoes the layer count when nothing was confirmed, then starts the asynchronous save.
     */
    @Override
    public void confirm(View mConfirm) {
        super.confirm(mConfirm);

        if (!hasEdit) {
            if (mDynamicFontView != null && mDynamicFontView.getDialogs() != null) {
                mTextCount -= mDynamicFontView.getDialogs().size();// 添加文字方式2，撤销
            }
        }

        saveOutPut();
    }

    /**
     * Saves on a new thread. The flag check and set under the Effects.class lock let only one save
     * run; a second call made meanwhile returns at once.
     */
    private void saveOutPut() {
        new Thread() {
            @Override
            public void run() {
                if (QLog.isColorLevel()) {
                    QLog.d(TAG, 2, "task start, isSaving = " + saving);
                }

                synchronized (Effects.class) {
                    if (saving) {
                        return;
                    }
                    saving = true;
                }

                // Progress is shown before the save, which calls getEffectBitmap on this worker
                // thread.
                uiHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
                // mPath is replaced by the saved file's path; an empty result means saving failed.
                mPath = Util.saveOutput(mActivity, mPath, getEffectBitmap(), true);
                if (QLog.isColorLevel()) {
                    QLog.d(TAG, 2, "save path = " + mPath);
                }
                // Progress closes 300 ms later, and the saving flag is cleared outside the lock.
                uiHandler.sendEmptyMessageDelayed(MSG_DISMISS_PROGRESS, 300);

                saving = false;
                // On failure, message 4100 goes to uiHandler; on success, the single saved path is
                // sent through ZebraPluginProxy and the activity finishes.
                if (TextUtils.isEmpty(mPath)) { // 保存图片出错
                    uiHandler.sendEmptyMessage(4100);
                } else {
                    ArrayList<String> list = new ArrayList<String>();
                    list.add(mPath);
                    ZebraPluginProxy.sendPhotoForObdeVio(mActivity
                            .getOutActivity(), mActivity.getIntent(), list);
                    mActivity.finish();

                }
            }

        }.start();
    }

    /**
     * Returns true at the first char that isNotEmojiCharacter rejects; null or empty input gives
     * false.
     */
    public boolean containsEmoji(String source) {
        if (source != null) {
            int len = source.length();
            for (int i = 0; i < len; i++) {
                char codePoint = source.charAt(i);

                if (!isNotEmojiCharacter(codePoint)) { // 如果不能匹配,则该字符是Emoji表情

                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Accepts NUL, tab, LF, CR, 0x20..0xD7FF and 0xE000..0xFFFD. It therefore rejects the other
     * control chars, both halves of every surrogate pair (so each supplementary character, emoji
     * included) and 0xFFFE/0xFFFF.
     */
    private boolean isNotEmojiCharacter(char codePoint) {
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA)
                || (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
                || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))
                || ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }

    /**
     * 过滤emoji 或者 其他非文字类型的字符
     */
    public String filterEmoji(String source) {

        // Strings with no rejected char, null included, are returned unchanged without copying.
        if (containsEmoji(source)) {
            StringBuilder buf = null;

            int len = source.length();

            for (int i = 0; i < len; i++) {
                char codePoint = source.charAt(i);

                if (isNotEmojiCharacter(codePoint)) {
                    // The buffer is created on the first kept char, so input made only of rejected
                    // chars never allocates one.
                    if (buf == null) {
                        buf = new StringBuilder(source.length());
                    }

                    buf.append(codePoint);
                }
            }

            // Example: "ab" followed by one emoji (a surrogate pair) keeps 2 of 4 chars and
            // returns "ab"; a string of two emoji keeps none and returns "".
            if (buf == null) {
                return "";
            } else {
                if (buf.length() == len) {// 没有字符被过滤，返回原字符串
                    return source;
                } else {
                    return buf.toString();
                }
            }
        } else {
            return source;
        }
    }

}
