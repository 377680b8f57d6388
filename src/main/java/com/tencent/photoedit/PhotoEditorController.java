/*
 * Runs a photo editing screen: a background thread loads and downsizes the source image, then the
 * main-looper handler builds the doodle, crop, text and sticker editors and renders the result.
 * Each committed edit is an EditOperation kept in an ordered list, with a second list for redo.
 * updateLayer replays the list onto one screen-sized layer bitmap shown in the image view.
 * getDisplayBitmap cuts the visible region out of that layer for saving, sending or passing to an
 * external sticker app. Clicks are ignored until the editors exist, and most UI work is posted
 * back to the main thread through the shared handler.
 */
package com.tencent.photoedit;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mobileqq.qipc.QIPCClientHelper;
import com.tencent.obdevio.R;
import com.tencent.qphone.base.util.BaseApplication;
import com.tencent.qphone.base.util.QLog;
import com.tencent.zebra.editutil.Util;
import com.tencent.zebra.sticker.StickerTemplate;
import com.tencent.zebra.util.ReportUtils;
import com.tencent.zebra.util.ZebraCustomDialog;
import com.tencent.zebra.util.ZebraProgressDialog;
import com.tencent.zebra.util.log.ZebraLog;

import cooperation.photoplus.util.FileUtils;
import cooperation.zebra.ZebraPluginProxy;

import eipc.EIPCResult;
import eipc.EIPCResultCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Acts as the click listener for every toolbar button, the moving listener for all editors and the
 * callback for the main-looper handler, so every message it posts to itself runs on the UI thread.
 */
public class PhotoEditorController implements Handler.Callback, Editor.MovingListener, View.OnClickListener {
    public static final String TAG = "PhotoEditActivity.PhotoEditorController";
    public static final int JUMP_TO_PITU = 4098;

    static final String SDCARD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final int SHOW_DLG = 4096;
    public static final int MSG_INIT_BITMAP = 558;
    public static final int DISMISS_DLG = 4097;
    public static final int SHOW_SAVE_FAIL_TOAST = 4099;
    public static final int MSG_JUMP_TO_PITU_STICKER = 888;
    /**
     * Static so another screen can hand sticker data to this one; clearCacheOnExit sets it back to
     * null.
     */
    public static List<StickerTemplate> sStickerTemplates = null;
    public static final int MSG_CLEAR_CACHE_ON_EXIT = 4100;
    /**
     * Static list of temp file paths to delete when the editor exits; clearCacheOnExit copies it,
     * nulls it, then deletes the files on a worker thread.
     */
    public static List<String> sPathsFromPitu;
    /**
     * Set by the worker thread in jumpToPiTu to the saved export path, so deleteTempFileForPitu
     * can remove that file later.
     */
    String mPathForPitu;
    static final String SDCARD_IMG_SAVE = SDCARD_ROOT + "/Tencent/QQ_Images/";
    static final String SDCARD_IMG_CAMERA = SDCARD_ROOT + "/DCIM/Camera/";
    /**
     * Stays null until the loader thread started in the constructor finishes; methods that read it
     * must wait for MSG_INIT_BITMAP with arg1 0.
     */
    Bitmap mOriginBitmap;
    String mPath;
    PhotoEditActivity mActivity;
    boolean mFromCamera;
    /**
     * Cached layout params sized to the display rect; addEditOperation sets it to null after a
     * crop so the next getLayoutParams call rebuilds it.
     */
    RelativeLayout.LayoutParams mParams;

    /**
     * The mode values are also the keys of mEditors, so getCurrentEditor returns null while the
     * mode is MODE_NONE.
     */
    public static final int MODE_NONE = -1;
    public static final int MODE_DOOD = 1;
    public static final int MODE_CROP = 2;
    public static final int MODE_TEXT = 3;
    public static final int MODE_STICKER = 4;

    /**
     * Bit flags read from the "functionControl" intent extra; each set bit hides one toolbar
     * button, so 0x05 hides crop and sticker but keeps text.
     */
    public static final int FUNC_CONTROL_CROP = 0x01;
    public static final int FUNC_CONTROL_TEXT = 0x02;
    public static final int FUNC_CONTROL_STICKER = 0x04;

    int mCurrentMode = MODE_NONE;

    /**
     * Filled only by initEditors, which runs after the bitmap loads; onClick uses an empty map to
     * tell that loading has not finished.
     */
    SparseArray<Editor> mEditors = new SparseArray<Editor>(4);
    /**
     * Committed operations in the order they were applied; updateLayer replays them from the last
     * CropOperation onward.
     */
    LinkedList<EditOperation> mOperationList = new LinkedList<EditOperation>();
    /**
     * Redo stack whose first element is the most recently undone operation; any new operation
     * clears it.
     */
    LinkedList<EditOperation> mUndoOperationList = new LinkedList<EditOperation>();

    Handler mHandler = new Handler(Looper.getMainLooper(), this);

    Dialog mWarningDialog;
    public ProgressDialog mProgressDialog;
    boolean mMoving = false;
    int mUndoDrawableEnable = R.drawable.undo_drawable_selector;
    int mUndoDrawableDisable = R.drawable.undo_disable;
    int mRedoDrawableEnable = R.drawable.redo_drawable_selector;
    int mRedoDrawableDisable = R.drawable.redo_disable;

    /**
     * Ensures that only one save from send runs at a time; it is reset only when a save fails, so
     * after a successful save later sends do nothing.
     */
    final AtomicBoolean mIsSaving = new AtomicBoolean(false);

    View mRootView;
    ViewGroup mContainer;
    View mButtomLayout;

    ImageView mDoodleButton;
    ImageView mCropButton;
    ImageView mTextButton;
    ImageView mStickerButton;
    ImageView mUndoButton;
    ImageView mRedoButton;

    TextView mSendButton;
    TextView mCancelButton;

    ImageView mImageContainer;
    /**
     * Screen-sized bitmap the whole edit is drawn into and shown in mImageContainer; it is created
     * lazily by getOriginLayer.
     */
    private Bitmap mLayer;

    private Paint mClearPaint = new Paint();
    private PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    /**
     * Keeps one Canvas per bitmap so the layer is not given a new Canvas on every redraw;
     * onDestroy clears it.
     */
    private HashMap<Bitmap, Canvas> mCanvasMap = new HashMap<Bitmap, Canvas>();

    Drawable mFlashDrawablePre;
    Drawable mFlashDrawableNor;

    public PhotoEditorController(PhotoEditActivity activity, String path, boolean fromCamera) {
        mActivity = activity;
        mPath = path;
        mFromCamera = fromCamera;

        activity.getResources();
        mFlashDrawablePre = mActivity.getResources().getDrawable(R.drawable.flash_photo_pre);
        mFlashDrawableNor = mActivity.getResources().getDrawable(R.drawable.flash_photo_nor);

        mRootView = activity.findViewById(R.id.edit_root_layout);
        mContainer = (ViewGroup) activity.findViewById(R.id.edit_container);
        mButtomLayout = mRootView.findViewById(R.id.buttomlayout);

        mDoodleButton = (ImageView) mRootView.findViewById(R.id.btn_doodle);
        mDoodleButton.setOnClickListener(this);
        mCropButton = (ImageView) mRootView.findViewById(R.id.btn_crop);
        mCropButton.setOnClickListener(this);
        mTextButton = (ImageView) mRootView.findViewById(R.id.btn_text);
        mTextButton.setOnClickListener(this);
        mStickerButton = (ImageView) mRootView.findViewById(R.id.btn_sticker);
        mStickerButton.setOnClickListener(this);

        mUndoButton = (ImageView) mRootView.findViewById(R.id.btn_undo);
        mUndoButton.setImageResource(mUndoDrawableDisable);
        mUndoButton.setOnClickListener(this);
        mRedoButton = (ImageView) mRootView.findViewById(R.id.btn_revert_undo);
        mRedoButton.setImageResource(mRedoDrawableDisable);
        mRedoButton.setOnClickListener(this);

        mSendButton = (TextView) mRootView.findViewById(R.id.confirm);
        mSendButton.setOnClickListener(this);
        mCancelButton = (TextView) mRootView.findViewById(R.id.cancel);
        mCancelButton.setOnClickListener(this);

        mImageContainer = (ImageView) mRootView.findViewById(R.id.image_container);
        // 从图库来的，按钮文本改成“取消”
        if (!mFromCamera) {
            mCancelButton.setText("取消");
            mCancelButton.setContentDescription("取消");
        }

        // Decodes off the UI thread and reports through MSG_INIT_BITMAP with arg1 as an error
        // code: 0 when loaded, -5 when the file is missing, -4 when either side is under 64
        // pixels, or the code Util wrote into result[0].
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                if (mOriginBitmap == null) {
                    int errCode = 0;

                    File f = new File(path);
                    if (!f.exists()) {
                        errCode = -5;
                    } else {
                        Util.Size size = Util.getBmpSize(path);
                        // A null size counts as too small, so an unreadable header shows the
                        // small-picture message and not the missing-file one.
                        if (size == null || size.height < 64 || size.width < 64) {
                            ZebraLog.e(TAG, "getBmpSize too small");
                            errCode = -4;
                        } else {
                            int[] result = new int[1];
                            mOriginBitmap = Util.getResizeBitmap(mPath, activity, result);
                            if (mOriginBitmap == null) {
                                ZebraLog.e(TAG, "get Bitmap err");
                                errCode = result[0];
                            }
                        }
                    }
                    mHandler.obtainMessage(MSG_INIT_BITMAP, errCode, 0).sendToTarget();
                }
            }
        });
        t.start();

        // 在代码中隐藏某个模块
        int functionControl = mActivity.getIntent().getIntExtra("functionControl", 0);
        // Runs right after the loader starts, so the buttons are hidden before the user can see or
        // tap them.
        checkFunctionControl(functionControl);

        String btnConfirmStr = mActivity.getIntent().getStringExtra("btnConfirm");
        if (!TextUtils.isEmpty(btnConfirmStr)) {
            mSendButton.setText(btnConfirmStr);
        }

    }

    /**
     * Each flag is tested on its own; a value of 0 hides nothing, and bits other than the three
     * defined flags are ignored.
     */
    private void checkFunctionControl(int func) {
        if (func != 0) {
            ZebraLog.d(TAG, "checkFunctionControl");
        }
        // crop
        if ((func & FUNC_CONTROL_CROP) > 0) {
            mCropButton.setVisibility(View.GONE);
        }
        // text
        if ((func & FUNC_CONTROL_TEXT) > 0) {
            mTextButton.setVisibility(View.GONE);
        }
        // 贴纸
        if ((func & FUNC_CONTROL_STICKER) > 0) {
            mStickerButton.setVisibility(View.GONE);
        }
    }

    /**
     * Gives every editor the controller as both its host and its moving listener, plus its own
     * toolbar button.
     */
    private void initEditors() {
        // 画笔模式
        DoodEditor doodEditor = new DoodEditor(mActivity, mContainer, this, mDoodleButton, this);
        mEditors.put(MODE_DOOD, doodEditor);
        // 裁剪模式
        CropEditor cropEditor = new CropEditor(mActivity, mContainer, this, mCropButton, this);
        mEditors.put(MODE_CROP, cropEditor);
        // 文字模式
        TextEditor textEditor = new TextEditor(mActivity, mContainer, this, mTextButton, this);
        mEditors.put(MODE_TEXT, textEditor);
        // 贴纸模式
        StickerEditor stickerEditor = new StickerEditor(mActivity, mContainer, this, mStickerButton, this);
        mEditors.put(MODE_STICKER, stickerEditor);
    }

    /**
     * Must run only after initEditors, since it looks up editors by mode. Tapping the active mode
     * again calls reselected instead of hiding and showing it. Switching hides the old editor
     * before the new one is shown.
     */
    public void selectMode(int mode) {
        ZebraLog.d(TAG, "selectMode " + mode);
        if (mCurrentMode != mode) {
            if (mCurrentMode != MODE_NONE) {
                mEditors.get(mCurrentMode).hide();
            }
            mCurrentMode = mode;
            Editor editor = mEditors.get(mCurrentMode);
            editor.show();
        } else {
            Editor editor = mEditors.get(mCurrentMode);
            editor.reselected();
        }
    }

    public Bitmap getOriginBitmap() {
        return mOriginBitmap;
    }

    /**
     * Returns the shared screen-sized layer, not a copy, so anything drawn on it changes what is
     * shown on screen.
     */
    public Bitmap getLayerBitmap() {
        return getOriginLayer();
    }

    /**
     * Returns only the visible region of the layer. It redraws the layer first, encodes the whole
     * layer as JPEG at quality 100 in memory, then decodes the display rect from those bytes with
     * a region decoder. Below API GINGERBREAD_MR1, or when creating the decoder or decoding the
     * region fails, it returns null.
     */
    public Bitmap getDisplayBitmap() {
        Bitmap result = null;
        updateLayer(false);
        // 使用BitmapRegionDecoder防止oom
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
            return result;
        }
        BitmapRegionDecoder decoder = null;
        try {
            Bitmap bitmap = getLayerBitmap();
            ByteArrayOutputStream dataBuf = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, dataBuf);
            byte[] data = dataBuf.toByteArray();
            decoder = BitmapRegionDecoder.newInstance(data, 0, data.length, true);
        } catch (IOException e) {
            ZebraLog.e(TAG, "[getCropBitmap]", e);
        }
        if (decoder != null) {
            // The layer and this rect both use screen coordinates, so the decoded region matches
            // what the user sees in the image view.
            Rect resultRect = getDisplayRect();
            BitmapFactory.Options opts = new BitmapFactory.Options();
            try {
                result = decoder.decodeRegion(resultRect, opts);
                int baseW = result.getWidth();
                int baseH = result.getHeight();
                ZebraLog.d(TAG, "getCropBitmap  base w " + baseW + " base h " + baseH);
            } catch (OutOfMemoryError e) {
                ZebraLog.e(TAG, "[getCropBitmap]", e);
            } catch (Exception e) {
                ZebraLog.e(TAG, "[getCropBitmap]", e);
            } finally {
                // Runs whether or not decodeRegion succeeded, so the decoder's native memory is
                // released in every case.
                decoder.recycle();
            }
        }
        return result;
    }

    // 获取最终显示的区域
    public Rect getDisplayRect() {
        Rect rect = null;
        // 有crop
        if (mOperationList.size() > 0) {
            // Walks backwards so the newest crop wins; undone crops sit in mUndoOperationList and
            // are not seen here.
            for (int i = mOperationList.size() - 1; i >= 0; i--) {
                EditOperation operation = mOperationList.get(i);
                if (operation instanceof CropOperation) {
                    rect = new Rect();
                    rect.set(((CropOperation) operation).mDisplayRect);
                    break;
                }
            }
        }
        // 从来没裁剪过
        if (rect == null) {
            rect = new Rect();
            Bitmap bitmap = getOriginBitmap();
            int screenW = mActivity.getResources().getDisplayMetrics().widthPixels;
            int screenH = mActivity.getResources().getDisplayMetrics().heightPixels;
            int moveX = screenW / 2 - mOriginBitmap.getWidth() / 2;
            int moveY = screenH / 2 - mOriginBitmap.getHeight() / 2;
            rect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            rect.offset(moveX, moveY);
        }
        ZebraLog.d(TAG, "get getDisplayRect " + rect);
        return rect;
    }

    /**
     * Sized to the screen, not the image. A 1080x1920 ARGB_8888 layer needs 8,294,400 bytes. On
     * OutOfMemoryError it asks for a collection and retries with RGB_565, which has no alpha and
     * uses half the memory; a second OOM is not caught.
     */
    private Bitmap getOriginLayer() {
        if (mLayer == null) {
            int screenW = mActivity.getResources().getDisplayMetrics().widthPixels;
            int screenH = mActivity.getResources().getDisplayMetrics().heightPixels;
            try {
                mLayer = Bitmap.createBitmap(screenW, screenH, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                ZebraLog.e(TAG, "getLayerBitmap oom", e);
                System.gc();
                mLayer = Bitmap.createBitmap(screenW, screenH, Bitmap.Config.RGB_565);
            }
        }
        return mLayer;
    }

    /**
     * Built once from the display rect and centred in the parent; later callers get the cached
     * object until a crop resets mParams.
     */
    public RelativeLayout.LayoutParams getLayoutParams() {
        if (mParams == null) {
            mParams = new RelativeLayout.LayoutParams(getDisplayRect().width(), getDisplayRect().height());
            mParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        return mParams;
    }

    @Override
    public boolean handleMessage(Message msg) {
        int what = msg.what;
        ZebraLog.d(TAG, "handleMessage" + what);
        switch (what) {
            case MSG_INIT_BITMAP:
                // Only on success are the layer drawn and the editors built; each error code shows
                // its own toast and closes the activity.
                if (msg.arg1 == 0) {
                    ZebraLog.d(TAG, "originbitmap width : " + mOriginBitmap.getWidth() + " height : "
                            + mOriginBitmap.getHeight());
                    updateLayer(false);
                    initEditors();
                    // 必须初始化完毕后才可以切换编辑器
                    if (!mFromCamera && mCurrentMode == MODE_NONE) {
                        selectMode(MODE_DOOD);
                    }
                } else if (msg.arg1 == -4) {
                    Toast.makeText(mActivity.getApplicationContext(),
                            mActivity.getResources().getString(R.string.zebra_smallpic_tip), Toast.LENGTH_LONG).show();
                    mActivity.finish();
                } else if (msg.arg1 == -2) {
                    Toast.makeText(mActivity.getApplicationContext(),
                            mActivity.getResources().getString(R.string.zebra_not_enough_memory), Toast.LENGTH_LONG).show();
                    mActivity.finish();

                } else {
                    Toast.makeText(mActivity.getApplicationContext(),
                            mActivity.getResources().getString(R.string.zebra_file_not_exsit_or_unvalid), Toast.LENGTH_LONG).show();
                    mActivity.finish();
                }
                break;
            case MSG_JUMP_TO_PITU_STICKER:
                // The path comes from the worker thread in jumpToPiTu and is known to be non-empty
                // at this point.
                String path = (String) msg.obj;
                realJump2PiTu(path);
                break;
            case SHOW_DLG:
                mProgressDialog = ZebraProgressDialog.show(mActivity, null, mActivity.getResources().getString(
                        R.string.zebra_dealing), true, false);

                break;
            case DISMISS_DLG:
                // Dismissal can throw, for example once the window has gone, so the exception is
                // caught and printed.
                if (mProgressDialog != null) {
                    try {
                        mProgressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case SHOW_SAVE_FAIL_TOAST:
                Toast.makeText(mActivity.getApplicationContext(),
                        mActivity.getResources().getString(R.string.zebra_save_pic_error), Toast.LENGTH_LONG).show();
                break;
            case MSG_CLEAR_CACHE_ON_EXIT:
                clearCacheOnExit();
                break;
        }
        return false;
    }

    @Override
    public void onMovingBegin() {
        // The flag makes repeated begin and end calls idempotent, so the toolbar is hidden and
        // shown once per gesture.
        if (!mMoving) {
            ZebraLog.d(TAG, "onMovingBegin");
            mMoving = true;
            mButtomLayout.setVisibility(View.INVISIBLE);
            mUndoButton.setVisibility(View.INVISIBLE);
            mRedoButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onMovingEnd() {
        ZebraLog.d(TAG, "onMovingEnd");
        if (mMoving) {
            mMoving = false;
            mButtomLayout.setVisibility(View.VISIBLE);
            mUndoButton.setVisibility(View.VISIBLE);
            mRedoButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Editors exist only after the bitmap loads, so every button, including cancel, does
        // nothing until then.
        if (mEditors.size() < 1) {
            ZebraLog.d(TAG, "onclick before init, ignore");
            return;
        }
        switch (v.getId()) {
            case R.id.cancel:
                onCancelClicked();
                break;
            case R.id.btn_doodle:
                selectMode(MODE_DOOD);
                break;
            case R.id.btn_crop:
                selectMode(MODE_CROP);
                break;
            case R.id.btn_text:
                selectMode(MODE_TEXT);
                break;
            case R.id.btn_sticker:
                selectMode(MODE_STICKER);
                break;
            case R.id.confirm:
                // The current editor may consume the confirm tap, for example to finish its own
                // input; only when it returns false does the image get sent.
                if (getCurrentEditor() != null && getCurrentEditor().handleSend()) {
                } else {
                    send();
                }
                break;
            case R.id.btn_undo:
                // Undo asks the current editor first and falls back to the committed list. With no
                // mode selected nothing is undone, though the buttons are still refreshed.
                if (getCurrentEditor() != null) {
                    if (!getCurrentEditor().handlerUndo()) {
                        handleUndo();
                    }
                }
                updateUndoButton();
                break;
            case R.id.btn_revert_undo:
                // Redo takes from the controller's redo stack first and asks the current editor
                // only when that stack is empty.
                if (!handleRedo()) {
                    if (getCurrentEditor() != null) {
                        getCurrentEditor().handlerRedo();
                    }
                }
                updateUndoButton();
                break;
            default:
                break;
        }
    }

    /**
     * Commits the current editor's pending operations, then builds the display bitmap on the
     * calling thread. Saving, adding the file to the system album and handing the path on happen
     * on a worker thread. A failed save clears mIsSaving and posts the error toast. A successful
     * one finishes the activity and posts the cache cleanup to the handler.
     */
    public void send() {
        if (getCurrentEditor() != null) {
            getCurrentEditor().saveOperations();
        }
        final Bitmap displayBitmap = getDisplayBitmap();
        new Thread() {
            @Override
            public void run() {
                if (QLog.isColorLevel()) {
                    QLog.d(TAG, QLog.CLR, "dev task start, isSaving = " + mIsSaving.get());
                }
                // compareAndSet lets a second tap during a save return at once, so the file is
                // never written twice.
                if (mIsSaving.compareAndSet(false, true)) {
                    // 将文件保存到指定目录下
                    String savedPath = Util.saveOutput(mActivity, mPath, displayBitmap, true);
                    // 保存到系统相册
                    Util.savePhotoToSysAlbum(mActivity, savedPath);
                    if (QLog.isColorLevel()) {
                        QLog.d(TAG, QLog.CLR, "save path = " + savedPath);
                    }
                    if (TextUtils.isEmpty(savedPath)) {
                        mIsSaving.set(false);
                        mHandler.sendEmptyMessage(SHOW_SAVE_FAIL_TOAST);
                    } else {
                        ArrayList<String> paths = new ArrayList<String>();
                        paths.add(savedPath);
                        ZebraPluginProxy.sendPhotoForObdeVio(mActivity.getOutActivity(), mActivity.getIntent(), paths);
                        mActivity.finish();
                        mHandler.sendEmptyMessage(MSG_CLEAR_CACHE_ON_EXIT);
                    }
                }
            }
        }.start();
    }

    /**
     * The current editor can consume back, for example to close its own panel; otherwise back
     * behaves like the cancel button.
     */
    public void onBackEvent() {
        if (getCurrentEditor() != null && getCurrentEditor().onBackEvent()) {
        } else {
            onCancelClicked();
        }
    }

    // 有编辑操作时弹出提示，否则直接取消
    public void onCancelClicked() {
        // 对话框包含所有编辑操作
        int opSize = getOperationSize();
        // Redo entries count as edits too, so after undoing everything the user is still asked
        // before leaving.
        int undoSize = getUndoOperationSize();
        // 裁剪模式下是否有旋转
        boolean hasRotate = (mCurrentMode == MODE_CROP) && ((CropEditor) mEditors.get(mCurrentMode)).hasRotate();
        if (!(opSize <= 0 && undoSize <= 0 && !hasRotate)) {
            showWarningDialog();
        } else {
            doCancel();
        }
    }

    /** 执行取消操作 */
    public void doCancel() {
        if (mFromCamera) {
            reset2Camera();
        } else {
            mActivity.finish();
            clearCacheOnExit();
        }
    }

    /**
     * Adds the current editor's uncommitted operations to the committed ones, so the undo button
     * is enabled as soon as the user draws anything.
     */
    private int getOperationSize() {
        return mOperationList.size()
                + (getCurrentEditor() == null ? 0 : getCurrentEditor().getOperationSize());
    }

    private int getUndoOperationSize() {
        return mUndoOperationList.size()
                + (getCurrentEditor() == null ? 0 : getCurrentEditor().getUndoOperationSize());
    }

    /**
     * Appends both lists in order without clearing the existing redo history. It redraws with
     * notifyUpdate false, so the current editor's onLayerChanged is not called.
     */
    public void addEditOperationList(List<EditOperation> list, List<EditOperation> undoList) {
        ZebraLog.d(TAG, "addEditOperation  List");
        if (list != null && list.size() > 0) {
            for (EditOperation editOperation : list) {
                mOperationList.add(editOperation);
            }
            ZebraLog.d(TAG, "addEditOperation  has List " + list.size());
        }
        if (undoList != null && undoList.size() > 0) {
            for (EditOperation editOperation : undoList) {
                mUndoOperationList.add(editOperation);
            }
            ZebraLog.d(TAG, "addEditOperation  has undo List " + undoList.size());
        }
        updateLayer(false);
        updateUndoButton();
    }

    /**
     * A null op still clears the redo history in the controller and in the current editor, because
     * any new edit makes the undone steps unreachable.
     */
    public void addEditOperation(EditOperation op) {
        ZebraLog.d(TAG, "addEditOperation " + op);
        if (op != null) {
            mOperationList.add(op);
            if (op instanceof CropOperation) {
                // The next getLayoutParams call then sizes the view to the new crop.
                mParams = null; //显示区域改变，故重置
            }
            updateLayer(true);
        }
        mUndoOperationList.clear();
        if (getCurrentEditor() != null) {
            getCurrentEditor().clearUndoOperations();
        }
        updateUndoButton();
    }

    /**
     * Moves the newest operation to the head of the redo stack: with [A, B, C], undo leaves [A, B]
     * and redo stack [C]; a second undo gives [A] and [B, C].
     */
    public boolean handleUndo() {
        boolean result = false;
        if (mOperationList.size() > 0) {
            ZebraLog.d("dev", "handleUndo");
            EditOperation operation = mOperationList.removeLast();
            mUndoOperationList.addFirst(operation);
            updateLayer(true);
            result = true;
        }
        return result;
    }

    /**
     * Takes the head of the redo stack back to the end of the list, so from [A] and [B, C] redo
     * gives [A, B] and [C], the reverse of the undo order.
     */
    public boolean handleRedo() {
        boolean result = false;
        if (mUndoOperationList.size() > 0) {
            ZebraLog.d("dev", "handleRedo handleRedo");
            EditOperation operation = mUndoOperationList.removeFirst();
            mOperationList.addLast(operation);
            updateLayer(true);
            result = true;
        }
        return result;
    }

    private Canvas getCanvas(Bitmap bitmap) {
        Canvas canvas = mCanvasMap.get(bitmap);
        if (canvas == null) {
            canvas = new Canvas(bitmap);
            mCanvasMap.put(bitmap, canvas);
        }
        return canvas;
    }

    /**
     * Clears the layer with a CLEAR-mode paint, then replays operations. Replay starts at the last
     * CropOperation, translated and clipped to its display rect; earlier operations are skipped.
     * Without a crop, the original is drawn centred and clipped to its own size. A run of
     * DoodOperations shares one offscreen layer, which the next non-doodle operation closes. With
     * [Crop, D1, D2, T, D3], D1 and D2 share a layer, T closes it, and D3 opens another.
     */
    private void updateLayer(boolean notifyUpdate) {
        int screenW = mActivity.getResources().getDisplayMetrics().widthPixels;
        int screenH = mActivity.getResources().getDisplayMetrics().heightPixels;
        mClearPaint.setXfermode(clearMode);
        Canvas canvas = getCanvas(getOriginLayer());
        canvas.drawPaint(mClearPaint);
        int size = mOperationList.size();
        int lastCrop = size - 1;
        for (; lastCrop >= 0; lastCrop--) {
            if (mOperationList.get(lastCrop) instanceof CropOperation) {
                break;
            }
        }
        int i = 0;
        if (lastCrop >= 0) {
            i = lastCrop;
            CropOperation cropOperation = (CropOperation) mOperationList.get(lastCrop);
            Rect displayRect = cropOperation.mDisplayRect;
            ZebraLog.d(TAG, "updateLayer has crop " + lastCrop + " dispplay " + displayRect);
            // This save is matched by the final restore below, so the translate and clip never
            // leak into the next redraw.
            canvas.save();
            canvas.translate(displayRect.left, displayRect.top);
            canvas.clipRect(0, 0, displayRect.width(), displayRect.height());
        } else {
            int moveX = screenW / 2 - mOriginBitmap.getWidth() / 2;
            int moveY = screenH / 2 - mOriginBitmap.getHeight() / 2;
            ZebraLog.d(TAG, "updateLayer no crop , movex " + moveX + " movey " + moveY);
            canvas.save();
            canvas.translate(moveX, moveY);
            canvas.clipRect(0, 0, mOriginBitmap.getWidth(), mOriginBitmap.getHeight());
            canvas.drawBitmap(mOriginBitmap, 0f, 0f, null);
        }
        boolean dooding = false;
        int layerCount = -1;
        for (; i < size; i++) {
            EditOperation o = mOperationList.get(i);
            if (o instanceof DoodOperation) {
                if (!dooding) {
                    dooding = true;
                    // The offscreen layer keeps doodle strokes apart from the image underneath
                    // until the layer is merged back when restored.
                    layerCount = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
                    canvas.drawColor(Color.TRANSPARENT);
                }
                o.doOperation(canvas);
            } else {
                if (dooding) {
                    dooding = false;
                    canvas.restoreToCount(layerCount);
                    layerCount = -1;
                }
                o.doOperation(canvas);
            }
        }
        // Closes a doodle layer still open when the list ends with doodle operations; the final
        // restore then undoes the translate and clip.
        if (dooding) {
            canvas.restore();
        }
        canvas.restore();

        mImageContainer.setImageBitmap(mLayer);
        // Only undo, redo and newly added operations pass true, so the current editor can refresh
        // any state that depends on the layer.
        if (notifyUpdate) {
            if (getCurrentEditor() != null) {
                getCurrentEditor().onLayerChanged();
            }
        }
    }

    /**
     * Both counts include the current editor's own lists, so the icons reflect strokes that are
     * not yet committed.
     */
    public void updateUndoButton() {
        int opSize = getOperationSize();
        int undoSize = getUndoOperationSize();
        if (opSize > 0) {
            mUndoButton.setImageResource(mUndoDrawableEnable);
        } else {
            mUndoButton.setImageResource(mUndoDrawableDisable);
        }
        if (undoSize > 0) {
            mRedoButton.setImageResource(mRedoDrawableEnable);
        } else {
            mRedoButton.setImageResource(mRedoDrawableDisable);
        }
    }

    /**
     * Returns null while the mode is MODE_NONE, since that key is never put into mEditors.
     */
    public Editor getCurrentEditor() {
        return mEditors.get(mCurrentMode);
    }

    /**
     * Deletes the current photo file before relaunching capture. Paths under SDCARD_IMG_SAVE go to
     * a fixed camera component with the path as an extra. Other paths use the system capture
     * intent with EXTRA_OUTPUT set to the same file, so a retake writes to the same place. If no
     * activity can start, a toast is shown and the screen closes.
     */
    private void reset2Camera() {
        ZebraLog.d(TAG, "reset2Camera");
        File f = new File(mPath);
        f.delete();
        Intent intent;
        boolean isCustom = mPath.startsWith(SDCARD_IMG_SAVE);

        if (isCustom) {
            ComponentName component = new ComponentName("com.tencent.tim",
                    "com.tencent.mobileqq.camera.QQCameraActivity");
            intent = new Intent();
            intent.setComponent(component);
            intent.putExtra("qcamera_photo_filepath", mPath);

        } else {
            Uri uploadPhotoUri = Uri.fromFile(new File(mPath));
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra("android.intent.extra.quickCapture", true); // MediaStore.EXTRA_QUICK_CAPTURE
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uploadPhotoUri);
        }
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 100);

        try {
            mActivity.startActivityForResult(intent, PhotoEditActivity.REQUEST_CODE_RE_CAMERA);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mActivity, "相机启动失败", Toast.LENGTH_SHORT).show();
            mActivity.finish();
        }

        ReportUtils.report("dc00898", "", "", "0X8007087", "0X8007087", 0, 0, "", "", "", "");
    }

    /**
     * Returns the file path for saving the captured picture.
     *
     * @return String the file path for saving the captured picture.
     */
    public static String getCameraPath() {
        return getCameraPath(PhotoEditorController.SDCARD_IMG_CAMERA);
    }

    // 支持扩展目录
    public static String getCameraPath(String parentDir) {
        Calendar cal = Calendar.getInstance();
        StringBuilder sb = new StringBuilder(parentDir);
        sb.append("IMG");
        sb.append(cal.get(Calendar.YEAR));
        int i = (cal.get(Calendar.MONTH) + 1);
        sb.append(i < 10 ? "0" + i : i);
        i = cal.get(Calendar.DAY_OF_MONTH);
        sb.append(i < 10 ? "0" + i : i);
        i = cal.get(Calendar.HOUR_OF_DAY);
        sb.append(i < 10 ? "0" + i : i);
        i = cal.get(Calendar.MINUTE);
        sb.append(i < 10 ? "0" + i : i);
        i = cal.get(Calendar.SECOND);
        sb.append(i < 10 ? "0" + i : i);
        // append file extension
        File f = new File(sb.toString() + ".jpg");
        if (f.exists()) {
            StringBuilder tmpsb = new StringBuilder(sb);
            // indexstart marks the end of the timestamp stem, so each failed try is cut back to
            // the stem before the next number is appended.
            int indexstart = sb.length();
            for (int j = 1; j < Integer.MAX_VALUE; j++) {
                tmpsb.append('(');
                tmpsb.append(j);
                tmpsb.append(')');
                tmpsb.append(".jpg");
                if (!new File(tmpsb.toString()).exists()) {
                    break;
                }
                tmpsb.delete(indexstart, tmpsb.length());
            }
            return tmpsb.toString();
        }
        sb.append(".jpg");
        return sb.toString();
    }

    /**
     * The dialog is created on the first call and reused after that; only its confirm button has a
     * listener, which runs doCancel. Any exception is swallowed and logged only at colour level.
     */
    private void showWarningDialog() {
        try {
            if (mWarningDialog == null) {
                android.view.View.OnClickListener posBtnListener = new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doCancel();
                    }
                };
                mWarningDialog = ZebraCustomDialog.newCustomDialog(mActivity, mActivity
                        .getString(R.string.zebra_tips_sure_alert), mActivity
                        .getString(R.string.zebra_doodle_canceltips), mActivity
                        .getString(R.string.zebra_doodle_confirm), posBtnListener, mActivity
                        .getString(R.string.zebra_doodle_cancel), null);
            }
            if (!mWarningDialog.isShowing()) {
                mWarningDialog.show();
            }
        } catch (Exception e) {
            if (QLog.isColorLevel()) {
                QLog.e(TAG, QLog.CLR, "[showWarningDialog]", e);
            }
        }
    }

    /**
     * Copies the field into a final local so the worker thread deletes the path as it was when
     * called.
     */
    public void deleteTempFileForPitu() {
        final String path = mPathForPitu;
        if (path != null) {
            new Thread() {
                public void run() {
                    ZebraLog.d(TAG, "[clearCacheOnExit] delete " + path);
                    FileUtils.deleteFile(path);
                }
            }.start();
        }
    }

    /**
     * Recycles both bitmaps and every operation in both lists. Of the editors, only the doodle
     * editor gets onDestroy. The cached Canvas objects are dropped because they point at the
     * recycled layer.
     */
    public void onDestroy() {
        if (mOriginBitmap != null && !mOriginBitmap.isRecycled()) {
            ZebraLog.d(TAG, "onDestroy, recycle mOriginBitmap");
            mOriginBitmap.recycle();
            mOriginBitmap = null;
        }
        if (mLayer != null && !mLayer.isRecycled()) {
            ZebraLog.d(TAG, "onDestroy, recycle mLayer");
            mLayer.recycle();
            mLayer = null;
        }
        Editor editor = mEditors.get(MODE_DOOD);
        if (editor != null) {
            editor.onDestroy();
        }
        mCanvasMap.clear();

        for (EditOperation operation : mOperationList) {
            operation.recycle();
        }
        mOperationList.clear();

        for (EditOperation operation : mUndoOperationList) {
            operation.recycle();
        }
        mUndoOperationList.clear();
    }

    /**
     * Copies the static path list and nulls it before deleting, so a second call does not delete
     * the same files again. It always tells the server side through IPC that sticker mode is
     * ending, and the result callback is empty.
     */
    public void clearCacheOnExit() {
        if (sPathsFromPitu != null && sPathsFromPitu.size() > 0) {
            final List<String> paths = new ArrayList<String>(sPathsFromPitu);
            sPathsFromPitu = null;
            new Thread() {
                public void run() {
                    for (String path : paths) {
                        ZebraLog.d(TAG, "[clearCacheOnExit] delete " + path);
                        FileUtils.deleteFile(path);
                    }
                }
            }.start();
        }
        if (sStickerTemplates != null) {
            sStickerTemplates = null;
        }
        // 通知服务端退出贴纸
        QIPCClientHelper.getInstance().callServer("ObdeVioModule", "action_exit_sticker", new Bundle(),
                new EIPCResultCallback() {
                    @Override
                    public void onCallback(EIPCResult eipcResult) {

                    }
                });
    }

    /**
     * Builds the display bitmap on the calling thread. If the external sticker app is installed
     * with a new enough version, a worker thread shows the progress dialog, saves the bitmap and
     * posts MSG_JUMP_TO_PITU_STICKER with the saved path. Otherwise it opens a browser activity on
     * a guide page. A thrown exception shows the not-installed toast.
     */
    public void jumpToPiTu() {
        final Bitmap bitmap = getDisplayBitmap();
        try {
            if (isOpenSdkSupport(mActivity)) {
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        mHandler.sendEmptyMessage(SHOW_DLG);
                        String path = Util.saveOutput(mActivity, mPath, bitmap, true);
                        mPathForPitu = path;
                        // A failed save closes the progress dialog and shows the save error; no jump.
                        if (TextUtils.isEmpty(path)) {
                            mHandler.sendEmptyMessage(DISMISS_DLG);
                            mHandler.sendEmptyMessage(SHOW_SAVE_FAIL_TOAST);
                        } else {
                            Message msg = new Message();
                            msg.what = MSG_JUMP_TO_PITU_STICKER;
                            msg.obj = path;
                            mHandler.sendMessage(msg);
                        }
                    }
                }.start();

            } else {
                // 皮图未安装或版本过低时，打开网页版贴纸指引
                ComponentName componentName = new ComponentName("com.tencent.tim", "com.tencent.mobileqq.activity.QQBrowserActivity");
                Intent intent = new Intent();
                intent.putExtra("url", "http://tu.qq.com/websites/guide/sticker.html");
                intent.setComponent(componentName);
                mActivity.startActivity(intent);
                ReportUtils.report("dc00898", "", "", "0X8007002", "0X8007002", 0, 0, "", "", "", "");
            }
        } catch (Exception e) {
            ZebraLog.d(TAG, "jump to pitu err " + e);
            Toast.makeText(BaseApplication.getContext(), mActivity.getString(R.string.not_install), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Passes the saved file as an EXTRA_STREAM list and starts the app for a result. The progress
     * dialog is dismissed whether or not a path was given; any exception shows the not-installed
     * toast.
     */
    private void realJump2PiTu(String path) {
        try {
            if (path != null) {
                ArrayList<Uri> files = new ArrayList<Uri>();
                Uri uri = Uri.parse(path);
                files.add(uri);
                // ttpic 为皮图的 scheme，v 为版本号
                Uri toUri = Uri.parse("ttpic://TTPTBEAUTIFY/EditTabSticker?back=1&v=420&refer=qqsticker");
                Intent intent = new Intent("", toUri);
                intent.setClassName("com.tencent.ttpic", "com.tencent.ttpic.module.MainActivity");
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                mActivity.startActivityForResult(intent, PhotoEditActivity.REQUEST_JUMP_TO_PITU);
                ReportUtils.report("dc00898", "", "", "0X8007001", "0X8007001", 0, 0, "", "", "", "");
            }
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
            ZebraLog.d(TAG, "jump to pitu err " + e);
            Toast.makeText(BaseApplication.getContext(), mActivity.getString(R.string.not_install), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Scans the installed packages for one package name. It returns true only when that package is
     * present with a version code of at least 15, and false when it is missing or the list is
     * null.
     */
    public boolean isOpenSdkSupport(Context ctx) {
        boolean support = false;
        PackageManager pm = ctx.getPackageManager();
        List<PackageInfo> pinfoList = pm.getInstalledPackages(0);
        if (pinfoList != null) {
            for (PackageInfo pInfo : pinfoList) {
                if ("com.tencent.ttpic".equals(pInfo.packageName)) {
                    support = pInfo.versionCode >= 15;
                    break;
                }
            }
        }
        return support;
    }
}
