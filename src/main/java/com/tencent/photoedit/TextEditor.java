/*
 * Runs the text tool of the photo editor. While active it keeps one DynamicFontView of text
 * bubbles on the container, plus a full-screen dialog, built lazily, where the user types a
 * bubble's text and picks its color. Taps on empty canvas or on a bubble open that dialog in add
 * or update mode, and its buttons and dismiss listener then commit, drop or restore the bubble.
 * Undo moves the newest bubble into mUndoInfos and redo takes it back. hide() turns both lists
 * into EditOperations for the controller and then empties them.
 */
package com.tencent.photoedit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.obdevio.R;
import com.tencent.qphone.base.util.BaseApplication;
import com.tencent.qphone.base.util.QLog;
import com.tencent.zebra.editutil.Util;
import com.tencent.zebra.text.DynamicFontView;
import com.tencent.zebra.text.FontBubbleView;
import com.tencent.zebra.text.TextStyleModel;
import com.tencent.zebra.ui.FullScreenSoftInputAdjustResizeListener;
import com.tencent.zebra.util.ReportUtils;
import com.tencent.zebra.util.log.ZebraLog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TextEditor extends Editor implements FontBubbleView.OnClickOutsideTextListener,
        FontBubbleView.DialogButtonListener, View.OnClickListener
        , ColorPickLayout.ColorPickListener{
    public static final String TAG = "PhotoEditActivity.TextEditor";

    /**
     * Font size bounds in dp. The default size is the display width in dp times FONT_WIDTH_RATIO,
     * clamped into this range.
     */
    private static final float DEFAULT_FONT_SIZE = 36;
    private static final float MINI_FONT_SIZE = 12;
    private static final float FONT_WIDTH_RATIO = 0.12543555f;
    /**
     * Counted in UTF-16 chars by the input filter, so a surrogate pair uses two of the 30.
     */
    private static final int MAX_TEXT_LENGTH = 30;
    /**
     * Add mode is a fresh bubble whose dialog starts with disabled buttons and which is removed if
     * the dialog closes without a button. Update mode edits an existing bubble, and cancel there
     * restores its color.
     */
    public static final int EDIT_MODE_ADD = 1;
    public static final int EDIT_MODE_UPDATE = 2;

    private DynamicFontView mDynamicFontView;

    private String mDefaultText;

    private EditText mEditText;
    private Dialog mDialog;
    private View mDialogView;

    /**
     * Bubbles taken off by undo, with the newest undone one at the head. A confirmed edit clears
     * it, and saveOperations turns it into the undo list.
     */
    LinkedList<FontBubbleView.DialogInfo> mUndoInfos = new LinkedList<>();
    int mEditDialogMode = EDIT_MODE_ADD;
    int mAddX = -1;
    int mAddY = -1;
    TextStyleModel mDefaultModel;
    ColorPickLayout mColorPicker;
    /**
     * Set to the white button's view id when the picker is bound, not to a color value.
     */
    int mTextColor;
    /**
     * Text color of the bubble when an update dialog opened; cancel writes it back to the bubble.
     */
    int mOriginColor = 0xffffffff;

    /**
     * True while the dialog is being closed by one of its own buttons, so the dismiss listener
     * leaves the bubble alone. showEditDialog and the listener reset it to false.
     */
    boolean mIsClickDismiss = false;

    public TextEditor(Activity activity, ViewGroup container,
                      PhotoEditorController controller, ImageView button, MovingListener movingListener) {
        super(activity, container, controller, button, movingListener);

        mDefaultText = mActivity.getString(R.string.zebra_text_hint);
        mDynamicFontView = new DynamicFontView(activity, null);
        // Display width in pixels; it sets both the wrap width and the default font size.
        int windowWidth = mController.getDisplayRect().width();

        if (mDefaultModel == null) {
            mDefaultModel = new TextStyleModel();
            mDefaultModel.name = mActivity.getResources().getString(R.string.zebra_text_hint);
            mDefaultModel.priority = 1;
            mDefaultModel.sid = "txtChsSimple1";
            mDefaultModel.origin_name = "";
            mDefaultModel.defaultFontName = "default";
            mDefaultModel.parameters = mDefaultModel.new Parameters();
            mDefaultModel.parameters.style = 2;
            mDefaultModel.parameters.isWrap = "YES";
            // Wrapped text may use the display width minus 23 dp on each side.
            mDefaultModel.parameters.maxTextWidth = windowWidth - Util.dip2px(BaseApplication.getContext(), 23) * 2;
            mDefaultModel.parameters.fontBackgroundColor = 0x00000000;
            mDefaultModel.parameters.lineSpacing = 0;
            mDefaultModel.parameters.backgroundColor = 0x00000000;
            mDefaultModel.parameters.alignment = 2;
            mDefaultModel.parameters.margin = new int[4];
        }

        // Reset to white on every construction, after the model's one-time setup.
        mDefaultModel.parameters.textColor = 0xffffffff;

        // Example: a 360 dp wide display gives 360 × 0.12543555 ≈ 45.2, which is clamped to 36.
        // The cap is reached from about 287 dp, and widths under about 96 dp get 12.
        float fontSize = Util.px2dip(mActivity, windowWidth) * FONT_WIDTH_RATIO;
        if (fontSize >= DEFAULT_FONT_SIZE) {
            fontSize = DEFAULT_FONT_SIZE;
        } else if (fontSize < MINI_FONT_SIZE) {
            fontSize = MINI_FONT_SIZE;
        }
        mDefaultModel.parameters.fontSize = Util.dip2px(mActivity, fontSize);

        // Bubble margins scale with the font: 10 dp at size 36 and about 3.3 dp at size 12.
        mDefaultModel.marginTop = mDefaultModel.marginRight = mDefaultModel.marginBottom = mDefaultModel.marginLeft = Util.dip2px(mActivity, fontSize * 10f / 36);

        // Registers this editor for taps on bubbles, taps on empty space and drag events.
        mDynamicFontView.dialogButtonListener = this;
        mDynamicFontView.setOnClickOutsideTextListener(this);
        mDynamicFontView.setMovingListener(mMovingListener);
    }

    @Override
    public void show() {
        super.show();

        mContainer.addView(mDynamicFontView, mController.getLayoutParams());
        Rect rect = mController.getDisplayRect();
        // Starts a new bubble with the default style at the display center, then opens the dialog
        // in add mode.
        mDynamicFontView.setTextStyle(mDefaultModel, -1, true, rect.width() / 2, rect.height() / 2);

        mDynamicFontView.setShowFontBorder(true);
        mButton.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.text_pre));

        mDynamicFontView.setDisplayRect(mController.getDisplayRect());

        showEditDialog(true);
    }

    @Override
    public void hide() {
        super.hide();

        mContainer.removeView(mDynamicFontView);
        mButton.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.text_button_nor));

        // Leaving the tool commits what is on the canvas and empties both bubble lists.
        saveOperations();
    }

    @Override
    public void saveOperations() {
        // save edit operation
        List<EditOperation> opList = convert(mDynamicFontView.getDialogs());
        // Conversion runs before clearing because convert reads these same lists. Only bubbles
        // with needSave become operations, and an empty list yields null.
        List<EditOperation> undoList = convert(mUndoInfos);
        mUndoInfos.clear();
        mDynamicFontView.getDialogs().clear();
        mController.addEditOperationList(opList, undoList);
    }

    @Override
    public void reselected() {
        mDynamicFontView.resetSelected();
        mDynamicFontView.setTextStyle(mDefaultModel, -1, true, -1, -1);
        mDynamicFontView.setShowFontBorder(true);
        showEditDialog(true);
    }

    @Override
    public void onLayerChanged() {
        // Removing and re-adding puts the view last among the container's children, so it draws
        // above the other layers. The display rect is then applied again.
        mContainer.removeView(mDynamicFontView);
        mContainer.addView(mDynamicFontView, mController.getLayoutParams());
        mDynamicFontView.setDisplayRect(mController.getDisplayRect());
    }

    @Override
    public void onClickOutsideText(boolean isDeselect, float x, float y) {
        // A tap on empty space starts a new default bubble at the tap point, with the coordinates
        // truncated to int.
        mDynamicFontView.setTextStyle(mDefaultModel, -1, true, (int) x, (int) y);
        mDynamicFontView.setShowFontBorder(true);
        showEditDialog(true);
    }

    @Override
    public void onEditorClick(int index) {
        if (QLog.isColorLevel()) {
            QLog.d(TAG, QLog.CLR, "onEditorClick " + index);
        }
        // A tap on a bubble whose border is hidden only shows the border and ends the move. A tap
        // while the border shows opens the dialog in update mode.
        boolean showBorder = mDynamicFontView.isShowFontBorder();
        if (!showBorder) {
            mDynamicFontView.setShowFontBorder(true);
            mMovingListener.onMovingEnd();
        } else {
            showEditDialog(false);
        }
    }

    @Override
    public void onDeleteClick(int index) {
    }

    @Override
    public void onSelectedChange(int index) {
    }

    @Override
    public void onScaleFinished(int index) {
    }

    /**
     * disableBtn true means add mode. The dialog, filter, watcher, color picker and listeners are
     * built on the first call only and then reused, so they read fields such as mEditDialogMode
     * when each event happens.
     */
    private void showEditDialog(boolean disableBtn) {
        mEditDialogMode = disableBtn ? EDIT_MODE_ADD : EDIT_MODE_UPDATE;
        ZebraLog.d(TAG, "harlan showEditDialog");
        if (mDialog == null) {

            mDialogView = mActivity.getLayoutInflater().inflate(R.layout.layout_edit_text, null);
            mDialog = new Dialog(mActivity, R.style.AppFloatTheme);
            WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
            // Adds the fullscreen flag to the dialog window's attributes.
            lp.flags = lp.flags | WindowManager.LayoutParams.FLAG_FULLSCREEN;
            mDialog.setContentView(mDialogView);

            mEditText = (EditText) mDialogView.findViewById(R.id.edit_text);

            mDialogView.findViewById(R.id.confirm_view).setOnClickListener(this);

            // Caps the text at MAX_TEXT_LENGTH chars. It keeps as much of the inserted text as
            // fits and shows a toast whenever it cuts anything.
            InputFilter lengthFilter = new InputFilter() {
                Toast toast;

                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    // Room left once the replaced range dend-dstart is removed. Example: with 28
                    // chars in dest, nothing selected and 4 chars typed, keep is 2, so only the
                    // first 2 are inserted and the toast shows.
                    int keep = MAX_TEXT_LENGTH - (dest.length() - (dend - dstart));
                    CharSequence sequence;
                    if (keep <= 0) {
                        showTips();
                        sequence = "";
                    } else if (keep >= end - start) {
                        sequence = null; // keep original
                    } else {
                        showTips();
                        // Turns the count into an end index within source.
                        keep += start;
                        // Cutting right after a high surrogate would split a pair, so the cut
                        // moves back one char. If that leaves nothing, nothing is inserted.
                        if (Character.isHighSurrogate(source.charAt(keep - 1))) {// 最后一位是高代理
                            --keep;
                            if (keep == start) {
                                return "";
                            }
                        }
                        sequence = source.subSequence(start, keep);
                    }

                    return sequence;
                }

                public void showTips() {
                    // One toast is built lazily and reused for every over-limit hit.
                    if (toast == null) {
                        toast = new Toast(BaseApplication.getContext());
                        View view = LayoutInflater.from(mActivity).inflate(R.layout.qcamer_zebra_padqq_toast_base, null);
                        ((TextView) view.findViewById(R.id.toast_msg)).setText(R.string.zebra_text_over_limit_hint);
                        toast.setView(view);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
                    }
                    toast.show();
                }
            };

            mEditText.setFilters(new InputFilter[]{lengthFilter});
            mEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Only add mode toggles the buttons with the text; update mode leaves them
                    // enabled even when the field is empty.
                    if (s != null && mEditDialogMode == EDIT_MODE_ADD) {
                        int haveLength = s.length();
                        if (haveLength == 0) {
                            mDialogView.findViewById(R.id.btn_edit_ok).setEnabled(false);
                            mDialogView.findViewById(R.id.btn_clear).setEnabled(false);
                            mDialogView.findViewById(R.id.confirm_view).setClickable(false);
                        } else {
                            mDialogView.findViewById(R.id.btn_edit_ok).setEnabled(true);
                            mDialogView.findViewById(R.id.btn_clear).setEnabled(true);
                            mDialogView.findViewById(R.id.confirm_view).setClickable(true);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            mDialogView.findViewById(R.id.btn_edit_ok).setOnClickListener(this);
            mDialogView.findViewById(R.id.btn_clear).setOnClickListener(this);
            mDialogView.findViewById(R.id.btn_edit_cancel).setOnClickListener(this);


            mColorPicker = (ColorPickLayout) mDialogView.findViewById(R.id.color_picker_layout);
            mColorPicker.bind(R.id.white_btn, this, false);
            mTextColor = R.id.white_btn;

            mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // Puts the cursor at the end of any prefilled text. Focus and keyboard are
                    // posted so they run after this show callback returns.
                    mEditText.setSelection(mEditText.getText().length());
                    mEditText.post(new Runnable() {
                        @Override
                        public void run() {
                            mEditText.requestFocus();
                            // 弹出键盘
                            InputMethodManager manager = (InputMethodManager) mActivity
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            manager.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });
                }
            });
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    ZebraLog.d(TAG, "harlan dialog dismiss");
                    if (mDynamicFontView != null) {
                        // A dismiss not caused by a dialog button drops the unconfirmed new
                        // bubble, but only in add mode.
                        if (!mIsClickDismiss && mEditDialogMode == EDIT_MODE_ADD) {
                            mDynamicFontView.removeDialog();
                        }
                        // Clears the field for the next open, then shows the bubble text and
                        // undo/redo buttons again, reversing what showEditDialog hid.
                        mEditText.setText("");
                        mDynamicFontView.setShowText(true);
                        mActivity.findViewById(R.id.btn_undo).setVisibility(View.VISIBLE);
                        mActivity.findViewById(R.id.btn_revert_undo).setVisibility(View.VISIBLE);
                        mButton.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.text_nor));
                    }
                    mIsClickDismiss = false;
                }
            });
        }

        // Button state has to be set on every open because the dialog is reused. In add mode the
        // watcher enables the buttons once text exists.
        if (disableBtn) {
            mDialogView.findViewById(R.id.btn_edit_ok).setEnabled(false);
            mDialogView.findViewById(R.id.btn_clear).setEnabled(false);
            mDialogView.findViewById(R.id.confirm_view).setClickable(false);
        } else {
            mDialogView.findViewById(R.id.btn_edit_ok).setEnabled(true);
            mDialogView.findViewById(R.id.btn_clear).setEnabled(true);
            mDialogView.findViewById(R.id.confirm_view).setClickable(true);
        }

        FullScreenSoftInputAdjustResizeListener.assistView(mDialogView);
        // Prefills the field with the current bubble's recorded text when that bubble is flagged
        // needSave.
        FontBubbleView.DialogInfo info = mDynamicFontView.mCurrentDialog;
        if (info != null && info.needSave) {
            mEditText.setText(info.recordedContent);
        }
        // Add mode types in the picker's current color. Update mode takes the bubble's own color,
        // moves the picker to it and records it in mOriginColor for cancel.
        if (disableBtn) {
            mEditText.setTextColor(mColorPicker.getColor());
        } else {
            if (info != null && info.layout != null) {
                int color = info.layout.getTextPaintColor();
                mOriginColor = color;
                mEditText.setTextColor(color);
                mColorPicker.setColor(color);
            }
        }
        mIsClickDismiss = false;
        mDialog.show();
        // While the dialog is up, the bubble text and the undo/redo buttons are hidden; the
        // dismiss listener brings them back.
        mDynamicFontView.setShowText(false);
        mActivity.findViewById(R.id.btn_undo).setVisibility(View.GONE);
        mActivity.findViewById(R.id.btn_revert_undo).setVisibility(View.GONE);
        mButton.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.text_pre));

    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();

        // Computed for every button, including clear and cancel: surrogate chars and disallowed
        // control chars are removed, then the result is trimmed.
        String content = filterEmoji(mEditText.getText().toString()).trim();
        switch (vid) {
            case R.id.confirm_view:
            case R.id.btn_edit_ok:
                mIsClickDismiss = true;
                ZebraLog.d(TAG, " after filterEmoji, content " + content);
                // Empty text, or text equal to the hint string, drops the bubble instead of saving
                // it.
                if (TextUtils.isEmpty(content) || mDefaultText.equals(content)) {
                    mDynamicFontView.removeDialog();
                } else {
                    mDynamicFontView.setContent(content, true);
                    ReportUtils.report("dc00898", "", "", "0X8006DE0", "0X8006DE0", 0, 0, "", "", "", "");
                    // A newly confirmed text empties the redo history.
                    mUndoInfos.clear();
                }

                mController.addEditOperation(null);
                mDialog.dismiss();
                break;
            case R.id.btn_edit_cancel:
                // The flag goes up before dismiss so the dismiss listener does not remove the
                // bubble; in add mode the removal is done here instead.
                mIsClickDismiss = true;
                mDialog.dismiss();
                if (mEditDialogMode == EDIT_MODE_ADD) {
                    mDynamicFontView.removeDialog();
                } else {
                    // restore the original color
                    mDynamicFontView.setCurrentTextColor(mOriginColor);
                }
                break;

            case R.id.btn_clear:
                mEditText.setText("");
                break;
        }
    }


    /**
     * Keeps only chars accepted by isNotEmojiCharacter, and null passes through unchanged.
     * Example: "a", then a surrogate pair, then "b" gives "ab". A string made only of rejected
     * chars gives the empty string.
     */
    public String filterEmoji(String source) {
        if (containsEmoji(source)) {
            StringBuilder buf = null;

            int len = source.length();

            for (int i = 0; i < len; i++) {
                char codePoint = source.charAt(i);

                if (isNotEmojiCharacter(codePoint)) {
                    if (buf == null) {
                        buf = new StringBuilder(source.length());
                    }

                    buf.append(codePoint);
                }
            }

            if (buf == null) {
                source = "";
            } else {
                if (buf.length() == len) {// SAVE AS IT IS>
                } else {// RETURN FILTERED STR
                    return buf.toString();
                }
            }
        }
        return source;
    }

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
     * Tests single UTF-16 chars, so both halves of a surrogate pair (0xD800–0xDFFF) fail. Control
     * chars other than 0, tab, LF and CR fail too, as do 0xFFFE and 0xFFFF.
     */
    private boolean isNotEmojiCharacter(char codePoint) {
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) || (codePoint == 0xD)
                || ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
                || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))
                || ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }


    @Override
    public boolean handlerUndo() {
        ArrayList<FontBubbleView.DialogInfo> list = mDynamicFontView.getDialogs();
        if (list != null && list.size() > 0) {
            ZebraLog.d(TAG, "harlan text handlerUndo");
            // Picks the bubble with the largest addTime. On equal times the earlier one in the
            // list wins, because the comparison is strict.
            FontBubbleView.DialogInfo candidate = null;
            for (FontBubbleView.DialogInfo info : list) {
                if (candidate == null || info.addTime > candidate.addTime) {
                    candidate = info;
                    continue;
                }
            }
            // Undone bubbles queue at the head, where redo takes from, so redo restores the newest
            // undone bubble first.
            mUndoInfos.addFirst(candidate);
            mDynamicFontView.remove(candidate);
            return true;
        }
        return false;
    }

    @Override
    public boolean handlerRedo() {
        // Returns false when nothing is left to redo. Otherwise the head bubble goes back onto the
        // canvas.
        if (mUndoInfos.size() > 0) {
            //取最前面的undo
            FontBubbleView.DialogInfo info = mUndoInfos.getFirst();
            mUndoInfos.remove(info);
            mDynamicFontView.add(info);
            return true;
        }
        return false;
    }

    /**
     * Returns null for null or empty input, but an empty list when no bubble has needSave.
     */
    private List<EditOperation> convert(List<FontBubbleView.DialogInfo> list) {
        if (list == null || list.size() <= 0) {
            return null;
        }
        LinkedList<EditOperation> operations = new LinkedList<>();
        for (int i = 0; i < list.size(); i++) {
            FontBubbleView.DialogInfo info = list.get(i);
            if (info.needSave) {
                EditOperation op = new TextOperation(info);
                operations.add(op);
                ZebraLog.d(TAG, "text convert for save " + i);
            } else {
                ZebraLog.d(TAG, "text convert for skip " + i);
            }
        }
        return operations;
    }

    @Override
    public int getOperationSize() {
        // Counts every bubble on the canvas, including those without needSave.
        return mDynamicFontView.getDialogs().size();
    }

    @Override
    public int getUndoOperationSize() {
        return mUndoInfos.size();
    }

    @Override
    public void onColorPick(int color) {
        // Also changes the default model, so later new bubbles start in the picked color.
        mDefaultModel.parameters.textColor = color;
        mDynamicFontView.setCurrentTextColor(color);
        if (mEditText != null) {
            mEditText.setTextColor(color);
        }
    }

    @Override
    public void onDestroy() {
        if (mEditText != null) {
        }
    }
}
