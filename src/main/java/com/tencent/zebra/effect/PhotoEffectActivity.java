/*
 * Runs the photo editor screen. It reads the image path, paster options and refer code from the
 * launching intent, builds an EffectController over the image and effect containers, and sends the
 * cancel, confirm and delete buttons to the controller's current effect. The back key and cancel
 * open a discard-confirmation dialog when there is a pending crop or unsaved edits; confirming
 * that dialog cancels the current effect and finishes. Confirm reports which edits were made, plus
 * text and sticker usage, when the label shows the send-picture string. "Paster" events 6 and 7
 * toggle the delete icon, and onDestroy refreshes the doodle, crop, text and paster effects.
 */
package com.tencent.zebra.effect;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.obdevio.common.event.Event;
import com.obdevio.common.event.EventCenter;
import com.obdevio.common.event.Observer;
import com.obdevio.statistic.clickreport.ClickReport;
import com.tencent.beacon.event.UserAction;
import com.tencent.obdevio.R;
import com.tencent.qphone.base.util.QLog;
import com.tencent.zebra.app.ObdevioAppInterface;
import com.tencent.zebra.sticker.StickerEffect;
import com.tencent.zebra.text.TextEffect;
import com.tencent.zebra.ui.ZebraBaseActivity;
import com.tencent.zebra.util.ReportUtils;
import com.tencent.zebra.util.ZebraCustomDialog;
import com.tencent.zebra.util.log.ZebraLog;

import cooperation.zebra.ZebraPluginProxy;

import java.util.HashMap;
import java.util.Map;

public class PhotoEffectActivity extends ZebraBaseActivity implements View.OnClickListener, Observer {
    public static final String TAG = "PhotoEffectActivity";
    /**
     * Request code matched in onActivityResult, where a result carrying data loads the returned
     * stream URI as the new image.
     */
    public static final int REQUEST_PICK_IMAGE = 0;

    private EffectController effectController;
    /**
     * Public and never assigned in this class; while it is true, cancel always asks before
     * discarding and confirm reports the crop as edited.
     */
    public boolean hasCrop = false;
    //取消，保存按钮
    private Button cancelButton, confirmButton;
    //加载背景图和特效图的容器
    private ViewGroup imageParent;
    /**
     * Built lazily on the first showWarningDialog call and reused on later calls.
     */
    Dialog warningDialog;

    /**
     * Taken from the "use_paster" extra; it picks the confirm label ("完成" versus "发送") and decides
     * whether the delete icon is wired up.
     */
    private boolean usePaster;
    private View deleteView;

    //用于信息采集
    public static final String PARAM_DOODLE = "param_doodle";
    public static final String PARAM_CROP = "param_crop";
    public static final String PARAM_FILTER = "param_filter";
    public static final String ACT_SEND_PIC = "actEffectTypeObdeVioSendPic";
    public static final String ACT_STICKERS = "actObdeVioStickers";
    /**
     * Stays -1 when the intent has no refer extra; a positive value triggers the same ClickReport
     * call on create, on confirm and on destroy, and REFER_OTHER keeps the delete icon hidden.
     */
    private int refer = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Stored in a static field of ObdevioAppInterface before super.onCreate and the layout
        // inflation run.
        ObdevioAppInterface.editStartTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.layout_photo_editor);
        String path = getIntent().getStringExtra("image_path");

        //有可能手机拍照的原图和涂鸦处理后的不是同一个
        String originalPath = getIntent().getStringExtra("PasterConstants.paster_original_path");
        boolean savePasterBottom = getIntent().getBooleanExtra("PasterConstants.need_save_buttom_layer", false);
        //是否使用贴纸功能
        usePaster = getIntent().getBooleanExtra("use_paster", false);

        refer = getIntent().getIntExtra("PasterConstants.intent_params_refer", -1);
        String pasterId = getIntent().getStringExtra("PasterConstants.paster_id");
        String pasterCateId = getIntent().getStringExtra("PasterConstants.paster_cate_id");
        ZebraLog.i(TAG, "path=" + path + ", originalPath=" + originalPath + ", paster=" + usePaster + ", refer=" + refer +
                ", pasterId=" + pasterId + ", pasterCateId=" + pasterCateId);
        if (refer > 0) {
            try {
                ClickReport.report("", "", "", new int[]{358, 3, refer});
            } catch (Throwable th) {
                ZebraLog.d(TAG, "", th);
            }
        }

        imageParent = (ViewGroup) findViewById(R.id.image_parent);
        ViewGroup operationContainer = (ViewGroup) findViewById(R.id.layout_effect_opration_container);
        ViewGroup effectContainer = (ViewGroup) findViewById(R.id.layout_effect_containner);
        // Every click handler below goes through this controller, so it must exist before the
        // buttons get their listeners.
        effectController = new EffectController(this, imageParent, operationContainer,
                effectContainer, path, originalPath, usePaster, pasterId, pasterCateId, savePasterBottom);

        // 各种按钮响应
        cancelButton = (Button) findViewById(R.id.crop_cancel);
        confirmButton = (Button) findViewById(R.id.crop_confirm);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        effectController.setConfirmButtons(confirmButton, cancelButton);

        deleteView = findViewById(R.id.imageview_delete);
        if (usePaster) {
            confirmButton.setText("完成");
            // In paster mode the icon is hidden only for REFER_OTHER, and the click listener is
            // attached either way; outside paster mode its visibility is left as the layout sets
            // it.
            if (refer == PasterEffect.REFER_OTHER) {
                deleteView.setVisibility(View.GONE);
            } else {
                deleteView.setVisibility(View.VISIBLE);
            }
            deleteView.setOnClickListener(this);
        }

        registerEvents();

        UserAction.initUserAction(this);
    }

    public int getRefer() {
        return refer;
    }

    /**
     * 注册事件
     */
    private void registerEvents() {
        // One registration per event code; both codes arrive in onEventUIThread under the source
        // name "Paster".
        EventCenter.getInstance().register(this, "Paster", new int[]{6});
        EventCenter.getInstance().register(this, "Paster", new int[]{7});
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //当前特效有改动时弹出确认对话框
        if (keyCode == KeyEvent.KEYCODE_BACK && effectController != null) {
            Effects effect = effectController.getCurrentEffect();
            if (effect != null && effect.hasEdit) {
                showWarningDialog();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public int getImageParentWidth() {
        // Returns 0 while the container is unbound, and the view itself also reports 0 until it
        // has been laid out.
        if (imageParent != null) {
            return imageParent.getWidth();
        }
        return 0;
    }

    public int getImageParentHeight() {
        if (imageParent != null) {
            return imageParent.getHeight();
        }
        return 0;
    }

    public void setConfirmText(int stringId) {
        // Unlike restoreConfirmText this has no null check, so it must only be called after
        // onCreate has bound the button.
        confirmButton.setText(stringId);
    }

    public void restoreConfirmText() {
        if (confirmButton == null) {
            return;
        }
        // Puts back the mode's default label: "完成" for paster editing, "发送" otherwise.
        if (usePaster) {
            confirmButton.setText("完成");
        } else {
            confirmButton.setText("发送");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Checks run in order: a pending crop (hasCrop, or the confirm label showing the
            // cut-picture string), then unsaved edits on the current effect; either one opens the
            // dialog, and only when neither holds does the effect cancel and the activity close.
            case R.id.crop_cancel:
                ReportUtils.reportClick("CliOper", "", "", "0X8004B3A", "0X8004B3A", 0, 0, "", "", "", "");
                Effects currentEffect = effectController.getCurrentEffect();

                if (hasCrop || confirmButton.getText().equals(getResources().getString(R.string.zebra_cut_pic))) {
                    showWarningDialog();
                    break;
                }

                if (currentEffect.hasEdit) {
                    showWarningDialog();
                    break;
                }
                effectController.getCurrentEffect().cancelAndReturn(v);
                finish();
                // The fade transition is applied right after finish() so it replaces the default
                // exit animation.
                overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
                break;

            case R.id.crop_confirm:
                // Same report as in onCreate, sent before the current effect handles the confirm.
                if (refer > 0) {
                    try {
                        ClickReport.report("", "", "", new int[]{358, 3, refer});
                    } catch (Throwable th) {
                        ZebraLog.d(TAG, "", th);
                    }
                }
                // The current effect performs the confirm itself; the label check below runs only
                // after this call has returned.
                effectController.getCurrentEffect().onViewClick(v);
                ReportUtils.reportClick("CliOper", "", "", "0X8004B3B", "0X8004B3B", 0, 0, "", "", "", "");
                overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
                //非贴纸编辑模式
                if (confirmButton.getText().equals(getResources().getString(R.string.zebra_send_pic))) {
                    // Crop counts as edited if hasCrop is set, even when the crop effect itself
                    // has no edits; the filter effect is null-checked and counts as unedited when
                    // absent.
                    reportEditState(effectController.getEffectByMode(EffectController.MODE_DOODLE).hasEdit,
                            hasCrop || effectController.getEffectByMode(EffectController.MODE_CROP).hasEdit,
                            effectController.getEffectByMode(EffectController.MODE_FILTER) != null &&
                                    effectController.getEffectByMode(EffectController.MODE_FILTER).hasEdit);

                    Effects effects = effectController.getEffectByMode(EffectController.MODE_TEXT);
                    if (effects != null) {
                        TextEffect tEffects = (TextEffect) effects;
                        // The counter is reset after reporting, so this report fires again only
                        // once the count rises above zero again.
                        if (tEffects.mTextCount > 0) {
                            ReportUtils.reportClick("dc00898", "", "",
                                    "0X8006DE3", "0X8006DE3", 0, 0, "", "", "", "");
                            tEffects.mTextCount = 0;
                        }
                    }

                    effects = effectController.getEffectByMode(EffectController.MODE_STICKER);
                    if (effects != null) {
                        StickerEffect sEffects = (StickerEffect) effects;
                        if (sEffects.mUserStickerMap.size() > 0) {
                            ReportUtils.reportClick("dc00898", "", "",
                                    "0X8006DE5", "0X8006DE5", 0, 0, "", "", "", "");
                            HashMap<String, String> params = new HashMap<String, String>();
                            // Each map entry becomes "param_" plus its key, mapped to its count as
                            // a string; for example key "12" with value 3 gives param_12 → "3".
                            for (Map.Entry<String, Integer> entry : sEffects.mUserStickerMap.entrySet()) {
                                params.put("param_" + entry.getKey(), String.valueOf(entry.getValue()));
                            }
                            UserAction.onUserAction(ACT_STICKERS, true, 0, 0, params, true);
                        }
                    }
                }
                break;
            case R.id.imageview_delete:
                // The delete icon hands off to the current effect's own delete dialog.
                effectController.getCurrentEffect().showDeleteDialog();
                break;
        }
    }

    private void showWarningDialog() {
        // 询问是否放弃编辑
        try {
            if (warningDialog == null) {
                // The listener reads the warningDialog field when clicked, which is assigned by
                // the time the dialog can be shown.
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        warningDialog.dismiss();
                        // The current effect is refreshed before cancelAndReturn, and the activity
                        // finishes with the same fade as a plain cancel.
                        effectController.getCurrentEffect().refresh();
                        effectController.getCurrentEffect().cancelAndReturn(v);
                        finish();
                        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
                    }
                };
                warningDialog = ZebraCustomDialog.createDialog(getDialogContext(), getString(R.string.zebra_tips_sure_alert),
                        getString(R.string.zebra_doodle_canceltips), getString(R.string.zebra_doodle_confirm),
                        listener, getString(R.string.zebra_doodle_cancel), null);
            }
            warningDialog.show();

        } catch (Exception e) {
            // Failures in building or showing the dialog are only logged, and only at color level,
            // so the user stays on the screen with no dialog.
            if (QLog.isColorLevel()) {
                QLog.e(TAG, 2, "[showWarningDialog]", e);
            }
        }
    }

    private void returnToPhoto() {
        Intent intent = getIntent();
        // Passes the original launching intent unchanged, together with getOutActivity(), to
        // ZebraPluginProxy.backToPhoto.
        ZebraPluginProxy.backToPhoto(intent, getOutActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ZebraLog.d("debug", "PhotoEffectActivity:  onActivityResult requestCode:" + requestCode);
        switch (requestCode) {
            case REQUEST_PICK_IMAGE:
                try {
                    // With data, the EXTRA_STREAM Uri is loaded through its string form and the
                    // filter position is then reset; without data only the reset runs. If the
                    // stream extra is missing, uri.toString() throws, and the catch skips the
                    // reset.
                    if (data != null) {
                        Uri uri = (Uri) data.getParcelableExtra(Intent.EXTRA_STREAM);
                        ZebraLog.d("debug", "PhotoEffectActivity:  onActivityResult  effectController1：" + effectController);

                        loadImage(uri.toString());

                        ZebraLog.d("debug", "PhotoEffectActivity:  onActivityResult  effectController2：" + effectController);
                        effectController.resetFilterPosition();
                        ZebraLog.d("debug", "PhotoEffectActivity:  onActivityResult  effectController3：" + effectController);
                    } else {
                        effectController.resetFilterPosition();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    public void loadImage(final String path) {
        // Delegates to the controller, which takes the path or URI string as given.
        effectController.updateImageFromPath(path);
    }

    @Override
    public void onBackPressed() {
        ZebraLog.d("debug", TAG + " [onBackPressed]");
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the doodle, crop, text and paster effects are refreshed here, each one only if the
        // controller has it; the filter and sticker effects are not touched.
        if (effectController != null) {
            Effects effect = effectController.getEffectByMode(EffectController.MODE_DOODLE);
            if (effect != null) {
                effect.refresh();
            }
            effect = effectController.getEffectByMode(EffectController.MODE_CROP);
            if (effect != null) {
                effect.refresh();
            }
            effect = effectController.getEffectByMode(EffectController.MODE_TEXT);
            if (effect != null) {
                effect.refresh();
            }
            effect = effectController.getEffectByMode(EffectController.MODE_PASTER);
            if (effect != null) {
                effect.refresh();
            }
        }
        // Same positive-refer report as on create and confirm.
        if (refer > 0) {
            try {
                ClickReport.report("", "", "", new int[]{358, 3, refer});
            } catch (Throwable th) {
                ZebraLog.d(TAG, "", th);
            }
        }
    }

    @Override
    public void finish() {
        ZebraLog.d("debug", TAG + " [finish]");
        super.finish();
    }

    /**
     * 统计用户是不是在涂鸦时画了画,是不是选了滤镜。
     * -action id: actEffectTypeObdeVioSendPic
     * -参数定义:
     * 1. param_doodle: 0=>涂鸦没改变,1=>涂鸦改变
     * 2. param_crop:   0=>不裁减,1=>裁减
     * 3. param_filter  0=>无滤镜,1=>有滤镜
     */
    public void reportEditState(boolean doodleEdit, boolean cropEdit, boolean filterEdit) {
        // Each flag becomes "1" or "0"; for example (true, false, true) sends param_doodle "1",
        // param_crop "0" and param_filter "1" under ACT_SEND_PIC.
        if (QLog.isColorLevel()) {
            QLog.d(TAG, 2, "doodleEdit:" + doodleEdit + ",cropEdit:" + cropEdit + ",filterEdit:" + filterEdit);
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(PARAM_DOODLE, "" + (doodleEdit ? 1 : 0));
        params.put(PARAM_CROP, "" + (cropEdit ? 1 : 0));
        params.put(PARAM_FILTER, "" + (filterEdit ? 1 : 0));

        UserAction.onUserAction(ACT_SEND_PIC, false, 0, 0, params, true);
    }


    @Override
    public void onEventUIThread(Event event) {
        // Only events whose source is named "Paster" count. Code 6 shows the delete icon under the
        // same REFER_OTHER rule as onCreate, code 7 hides it, and other codes are ignored.
        if (event.source.getName().equals("Paster")) {
            switch (event.what) {
                case 6:
                    if (deleteView != null && refer != PasterEffect.REFER_OTHER) {
                        deleteView.setVisibility(View.VISIBLE);
                    }
                    break;
                case 7:
                    if (deleteView != null) {
                        deleteView.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    /**
     * Empty body, so flag changes have no effect on this screen.
     */
    public void onFlagChanged(boolean isOnActivity) {

    }

    /**
     * Empty body; all event handling happens on the UI-thread callback.
     */
    @Override
    public void onEventAsyncThread(Event event) {

    }
}
