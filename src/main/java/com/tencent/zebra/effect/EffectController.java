/*
 * Runs the photo editor's tab bar. It always builds the crop and doodle effects, then builds
 * either a paster-only set of tabs or the full set with text and sticker. It wires the tab buttons
 * to itself and keeps one tab active. A tab switch, from a click or from selectEffectById, clears
 * every button, arrow and indicator. It then hands the active effect's preview and thumbnail
 * bitmaps to the new effect, deactivates the old effect and activates the new one, and only then
 * records the new mode. currentMode is the shared state that getCurrentEffect reads, so it must
 * still name the old tab while selectEffect runs.
 */
package com.tencent.zebra.effect;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obdevio.common.business.thread.QzoneHandlerThreadFactory;
import com.obdevio.config.service.QzoneConfig;
import com.tencent.obdevio.R;
import com.tencent.qphone.base.util.QLog;
import com.tencent.view.FilterDefault;
import com.tencent.zebra.doodle.DoodleEffect;
import com.tencent.zebra.sticker.StickerEffect;
import com.tencent.zebra.text.TextEffect;
import com.tencent.zebra.util.DeviceUtils;
import com.tencent.zebra.util.ReportUtils;
import com.tencent.zebra.util.log.ZebraLog;

public class EffectController implements View.OnClickListener {

	private PhotoEffectActivity activity;

	private String imagePath;

	public static final String MODE_CROP = "CROP";
	public static final String MODE_DOODLE = "DOODLE";
	public static final String MODE_FILTER = "FILTER";
	public static final String MODE_PASTER = "PASTER";
	public static final String MODE_TEXT = "TEXT";
	public static final String MODE_STICKER = "STICKER";
	/**
	 * Null until the constructor's first selection; afterwards it is assigned only the MODE_
	 * constants, which every method here compares by reference.
	 */
	String currentMode;
	private CropEffect cropEffect;
	private DoodleEffect doodleEffect;
    private PasterEffect pasterEffect;
	ImageButton cropButton;
	ImageButton doodleButton;
	ImageButton textButton;
	ImageButton stickerButton;
	private View cropArrow;
	RelativeLayout cropContainer;
	private View doodleArrow;
    ImageButton pasterButton;

	RelativeLayout doodleContainer;
    /**
     * Set once from usePaster. It decides which effects exist (paster, or text and sticker) and
     * whether tab arrows and indicators are ever shown.
     */
    private boolean pasterOnly = false;


	RelativeLayout textContainer;

	private View textArrow;
	private View stickerArrow;
	private View cropIndicator;
	private View doodleIndicator;
	private View textIndicator;
	private View stickerIndicator;
	private TextEffect textEffect;
	private StickerEffect stickerEffect;

	RelativeLayout stickerContainer;

	public Button confirmButton;
	public Button cancelButton;

	public static final String TAG = "EffectController";

	/**
	 * Builds the crop and doodle effects for both layouts, then the branch on usePaster creates
	 * the rest and selects the first tab. The activity's layout must contain every button, arrow,
	 * indicator and container looked up here, as most are used without null checks.
	 */
	public EffectController(PhotoEffectActivity activity, ViewGroup content, ViewGroup top, ViewGroup
			bottom, String path, String originalPath, boolean usePaster, String pasterId, String pasterCateId, boolean needSaveBottomLayer) {

		imagePath = path;

		// A null path falls back to a fixed file path, and every effect is then given that path.
		if (path == null) {
			imagePath = "/storage/emulated/0/DCIM/Camera/a.jpg";	
		}		

		this.activity = activity;

		doodleButton = (ImageButton) bottom.findViewById(R.id.btn_doodle);
		cropButton = (ImageButton) bottom.findViewById(R.id.btn_rotate);
		textButton = (ImageButton) bottom.findViewById(R.id.btn_text);
        pasterButton = (ImageButton) bottom.findViewById(R.id.btn_paster);

		stickerButton = (ImageButton) bottom.findViewById(R.id.btn_sticker);
		// Crop and doodle answer clicks in both layouts; text, sticker and paster get this
		// listener only in the branch that creates their effect.
		doodleButton.setOnClickListener(this);
		cropButton.setOnClickListener(this);

		doodleArrow = activity.findViewById(R.id.tab_arrow_1);
		cropArrow = activity.findViewById(R.id.tab_arrow_2);
		textArrow = activity.findViewById(R.id.tab_arrow_3);
		stickerArrow = activity.findViewById(R.id.tab_arrow_4);

		doodleIndicator = activity.findViewById(R.id.tab_indicator_1);
		cropIndicator = activity.findViewById(R.id.tab_indicator_2);
		textIndicator = activity.findViewById(R.id.tab_indicator_3);
		stickerIndicator = activity.findViewById(R.id.tab_indicator_4);

		doodleContainer = (RelativeLayout) activity.findViewById(R.id.doodle_container);
		cropContainer = (RelativeLayout) activity.findViewById(R.id.crop_container);
		textContainer = (RelativeLayout) activity.findViewById(R.id.text_container);
		stickerContainer = (RelativeLayout) activity.findViewById(R.id.sticker_container);

		cropEffect = new CropEffect(activity, content, top, this, imagePath, originalPath, needSaveBottomLayer);
		doodleEffect = new DoodleEffect(activity, content, top, imagePath, originalPath, needSaveBottomLayer);

        pasterOnly = usePaster;
        if (pasterOnly) {
            // In paster-only mode the doodle, crop and sticker tabs start hidden; the background
            // task below may show doodle and crop again.
            doodleContainer.setVisibility(View.GONE);
            cropContainer.setVisibility(View.GONE);
			stickerContainer.setVisibility(View.GONE);
            //检测后台参数配置
            QzoneHandlerThreadFactory.getHandlerThread("BackGround_HandlerThread").post(new Runnable() {

                @Override
                public void run() {
                    //大图贴纸编辑，涂鸦与裁剪是否显示
                    final int doodleSupport = QzoneConfig.getInstance().getConfig(
                            "Paster", "ShowDoodle", 1);
                    final int cropSupport = QzoneConfig.getInstance().getConfig(
                            "Paster", "ShowCrop", 1);
                    final boolean supportDoodle = DoodleEffect.isSupported(imagePath);
                    final boolean supportCrop = CropEffect.isSupported(imagePath);
                    // View changes must happen on the UI thread, so the results are posted back. A
                    // tab that config shows but the image doesn't support stays visible but
                    // disabled, with its greyed background.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (doodleButton != null) {
                                if (doodleSupport > 0) {
                                    doodleContainer.setVisibility(View.VISIBLE);
                                    if (!supportDoodle) {
                                        doodleButton.setEnabled(false);
                                        doodleButton.setBackgroundResource(R.drawable.btn_doodle_disabled);
                                    }
                                }
                            }
                            if (cropButton != null) {
                                if (cropSupport > 0) {
                                    cropContainer.setVisibility(View.VISIBLE);
                                    if (!supportCrop) {
                                        cropButton.setEnabled(false);
                                        cropButton.setBackgroundResource(R.drawable.btn_crop_disabled);
                                    }
                                }
                            }
                            // With both doodle and crop hidden by config, the text container's
                            // left margin drops to 0.
                            if (doodleSupport == 0 && cropSupport == 0) {
                                LinearLayout.LayoutParams tabParams =
                                        (LinearLayout.LayoutParams) textContainer.getLayoutParams();
                                tabParams.leftMargin = 0;
                                textContainer.setLayoutParams(tabParams);
                            }
                        }
                    });
                }
            });
			textButton.setVisibility(View.GONE);
            pasterButton.setVisibility(View.VISIBLE);

            pasterEffect = new PasterEffect(activity, content, top, pasterButton, imagePath, originalPath, pasterId, pasterCateId, needSaveBottomLayer);
            pasterButton.setOnClickListener(this);

            // currentMode is still null here, so selectEffect hands nothing over and just
            // activates the paster effect.
            selectEffectById(R.id.btn_paster);
        }
        else {
            int screenWidth = DeviceUtils.getCachedScreenWidth();
            float itemWidth = activity.getResources()
                    .getDimension(R.dimen.zebra_editor_image_button_width);
            float textWidth = activity.getResources()
                    .getDimension(R.dimen.zebra_editor_button_width);
            float textMargin = activity.getResources()
                    .getDimension(R.dimen.zebra_editor_button_margin);
            // Spreads four image buttons and two text buttons, each text button with its own
            // margin, across the screen width with five equal gaps. Example: width 1080, text
            // button 150, its margin 15 and image button 120 give (1080 - 165*2 - 120*4) / 5 = 270
            // / 5 = 54 pixels.
            int margin = (int)((screenWidth - (textWidth + textMargin)*2.0f - itemWidth * 4.0f) / 5.0f);
            if (QLog.isColorLevel()) {
                QLog.d(TAG, 2, "screenWidth=" + screenWidth
                        + ",imageBtnWidth=" + itemWidth
                        + ",btnWidth=" + textWidth
                        + ",btnMargin=" + textMargin);
            }

            //动态计算下margin
            LinearLayout.LayoutParams tabParams =
                    (LinearLayout.LayoutParams) cropContainer.getLayoutParams();
            // Only the crop, text and sticker containers get the computed left margin; the doodle
            // container keeps its layout value.
            tabParams.setMargins(margin, 0 , 0, 0);
            cropContainer.setLayoutParams(tabParams);
            tabParams = (LinearLayout.LayoutParams) textContainer.getLayoutParams();
            tabParams.setMargins(margin, 0, 0, 0);
            textContainer.setLayoutParams(tabParams);
            tabParams = (LinearLayout.LayoutParams) stickerContainer.getLayoutParams();
            tabParams.setMargins(margin, 0, 0, 0);
            stickerContainer.setLayoutParams(tabParams);

            pasterButton.setVisibility(View.GONE);

            textEffect = new TextEffect(activity, content, top, imagePath);
            textButton.setVisibility(View.VISIBLE);
            textButton.setOnClickListener(this);

			stickerEffect = new StickerEffect(activity, content, top, imagePath);
			stickerButton.setVisibility(View.VISIBLE);
			stickerButton.setOnClickListener(this);
            // As in the paster branch, with no current mode the doodle effect is simply activated.
            selectEffectById(R.id.btn_doodle); //默认展示涂鸦功能
        }

	}


	/**
	 * The path argument is only logged. Each effect refreshes from its own mPath, which
	 * setImagePath sets, and the base refresh just calls recyleImage.
	 */
	public void updateImageFromPath(String path){

		// In paster-only mode textEffect and stickerEffect are null, so only crop and doodle are
		// refreshed.
		if(cropEffect == null || doodleEffect == null){

		}else{
			cropEffect.refresh();
			doodleEffect.refresh();
			if (textEffect != null && stickerEffect != null) {
				textEffect.refresh();
				stickerEffect.refresh();
			}
		}
		
		ZebraLog.debug("debug", "PhotoEffectActivity:  [updateImageFromPath]：" + path);
	}

	/**
	 * Only logs; no filter state is changed.
	 */
	public void resetFilterPosition(){
		ZebraLog.debug("debug", "PhotoEffectActivity:  [resetFilterPostion]：");
	}

	public void setImagePath(String path){
		// Same rule as updateImageFromPath: in paster-only mode only crop and doodle receive the
		// new path.
		if(cropEffect == null || doodleEffect == null){

		}else{
			cropEffect.mPath = path;
			doodleEffect.mPath = path;
			if (textEffect != null && stickerEffect != null) {
				textEffect.mPath = path;
				stickerEffect.mPath = path;
			}

		}
	}    

	
	/**
	 * Only the crop effect is handed the two buttons; right becomes its confirm button and left
	 * its cancel button.
	 */
	public void setConfirmButtons(Button right, Button left) {
		confirmButton = right;
		cancelButton = left;
		cropEffect.cancelButton = left;
		cropEffect.confirmButton = right;

	}


	public String getCurrentMode() {
		return currentMode;
	}

	/**
	 * Maps currentMode to its effect. It returns null before the first selection, for text and
	 * sticker in paster-only mode, and for paster in the full layout, because those effects are
	 * never created there.
	 */
	public Effects getCurrentEffect() {
		if (currentMode == MODE_CROP) {
			return cropEffect;
		}
		if (currentMode == MODE_DOODLE) {
			return doodleEffect;
		}
		if (currentMode == MODE_TEXT) {
			return textEffect;
		}
        if (currentMode == MODE_PASTER) {
            return pasterEffect;
        }
		if (currentMode == MODE_STICKER) {
			return stickerEffect;
		}

		return null;
	}

	/**
	 * Same mapping for a given mode. The argument must be one of the MODE_ constants themselves,
	 * since an equal string built elsewhere fails the reference test and yields null.
	 */
	public Effects getEffectByMode(String mode) {
		if (mode == MODE_CROP) {
			return cropEffect;
		}
		if (mode == MODE_DOODLE) {
			return doodleEffect;
		}
		if (mode == MODE_TEXT) {
			return textEffect;
		}
        if (mode == MODE_PASTER) {
            return pasterEffect;
        }
		if (mode == MODE_STICKER) {
			return stickerEffect;
		}

		return null;
	}

	@Override
	public void onClick(View view) {
		// Each tab case returns at once when its tab is already current, so it sends no report and
		// reactivates nothing. Otherwise it clears the selection, marks its button, switches
		// effects and then records the mode.
		switch (view.getId()) {

			case R.id.btn_rotate: {
				if (currentMode == MODE_CROP) {
					return;
				}
				ReportUtils.report("CliOper", "", "", "Pic_edit", "Clk_cut", 0, 0, "", "", "", "");		
				clearSelection();
				cropButton.setSelected(true);
				// selectEffect must run before currentMode changes, because it reads the current
				// effect to take its bitmaps and deactivate it.
				selectEffect(cropEffect);
				currentMode = MODE_CROP;
				// Every tab switch clears the shared current filter.
				FilterDefault.currentFilter = null;
                // In paster-only mode arrows and indicators stay hidden, as clearSelection left
                // them.
                if (!pasterOnly) {
                    cropArrow.setVisibility(View.VISIBLE);
                    cropIndicator.setVisibility(View.VISIBLE);
                }

				break;
			}

			case R.id.btn_text: {
				if (currentMode == MODE_TEXT) {
					return;
				}
				ReportUtils.report("dc00898", "", "", "0X8006DDF","0X8006DDF", 0, 0, "", "", "", "");

				clearSelection();
				textButton.setSelected(true);
				selectEffect(textEffect);
				currentMode = MODE_TEXT;
				FilterDefault.currentFilter = null;
                if (!pasterOnly) {
                    textArrow.setVisibility(View.VISIBLE);
                    textIndicator.setVisibility(View.VISIBLE);
                }
				break;
			}
			case R.id.btn_doodle: {
				if (currentMode == MODE_DOODLE) {
					return;
				}
				ReportUtils.report("CliOper", "", "", "Pic_edit", "Clk_graffiti", 0, 0, "", "", "", "");		
				clearSelection();
				doodleButton.setSelected(true);
				selectEffect(doodleEffect);
				currentMode = MODE_DOODLE;
				FilterDefault.currentFilter = null;
                if (!pasterOnly) {
                    doodleArrow.setVisibility(View.VISIBLE);
                    doodleIndicator.setVisibility(View.VISIBLE);
                }
				break;
			}
			case R.id.btn_sticker: {
				if (currentMode == MODE_STICKER) {
					return;
				}
				ReportUtils.report("dc00898", "", "", "0X8006DE4", "0X8006DE4", 0, 0, "", "", "", "");
				clearSelection();
				stickerButton.setSelected(true);
				selectEffect(stickerEffect);
				currentMode = MODE_STICKER;
				FilterDefault.currentFilter = null;
                if (!pasterOnly) {
                    stickerArrow.setVisibility(View.VISIBLE);
                    stickerIndicator.setVisibility(View.VISIBLE);
                }
				break;
			}

            case R.id.btn_paster: {
                if (currentMode == MODE_PASTER) {
                    // Unlike the other tabs, a second click on paster is not ignored; it toggles
                    // the effect's panel.
                    pasterEffect.togglePanel();
                    break;
                }
                clearSelection();
                pasterButton.setSelected(true);
                selectEffect(pasterEffect);
                currentMode = MODE_PASTER;
                FilterDefault.currentFilter = null;
                break;
            }

		}

	}

	/**
	 * Selection from code. Unlike onClick, it sends no report, leaves FilterDefault.currentFilter
	 * alone and does not skip the current tab; for the current tab, selectEffect finds the same
	 * effect and only calls onActivate again. An id matching no case only clears the selection. An
	 * id whose effect was not built for this layout passes null on to selectEffect.
	 */
	public void selectEffectById(int id) {
		clearSelection();
		switch (id) {
			case R.id.btn_rotate: {
				cropButton.setSelected(true);
				selectEffect(cropEffect);
				currentMode = MODE_CROP;
				if (!pasterOnly) {
					cropArrow.setVisibility(View.VISIBLE);
					cropIndicator.setVisibility(View.VISIBLE);
				}
				break;
			}

			case R.id.btn_text: {
				textButton.setSelected(true);
				selectEffect(textEffect);
				currentMode = MODE_TEXT;
				if (!pasterOnly) {
					textArrow.setVisibility(View.VISIBLE);
					textIndicator.setVisibility(View.VISIBLE);
				}
				break;
			}
			case R.id.btn_doodle: {
				doodleButton.setSelected(true);
				selectEffect(doodleEffect);
				currentMode = MODE_DOODLE;
				if (!pasterOnly) {
					doodleArrow.setVisibility(View.VISIBLE);
					doodleIndicator.setVisibility(View.VISIBLE);
				}
				break;
			}
			case R.id.btn_sticker: {
				stickerButton.setSelected(true);
				selectEffect(stickerEffect);
				currentMode = MODE_STICKER;
				if (!pasterOnly) {
					stickerArrow.setVisibility(View.VISIBLE);
					stickerIndicator.setVisibility(View.VISIBLE);
				}
				break;
			}
            case R.id.btn_paster: {
                pasterButton.setSelected(true);
                selectEffect(pasterEffect);
                currentMode = MODE_PASTER;
                break;
            }
		}
	}

	/**
	 * Resets every tab button, arrow and indicator, including the paster button, and asks the
	 * activity to restore its confirm text. Each tab switch calls this first.
	 */
	public void clearSelection() {
		cropButton.setSelected(false);
		doodleButton.setSelected(false);
		textButton.setSelected(false);
		stickerButton.setSelected(false);
        pasterButton.setSelected(false);

		doodleArrow.setVisibility(View.GONE);
		cropArrow.setVisibility(View.GONE);
		textArrow.setVisibility(View.GONE);
		stickerArrow.setVisibility(View.GONE);

		doodleIndicator.setVisibility(View.GONE);
		cropIndicator.setVisibility(View.GONE);
		textIndicator.setVisibility(View.GONE);
		stickerIndicator.setVisibility(View.GONE);
		if (activity != null) {
			activity.restoreConfirmText();
		}
	}

	/**
	 * Hands state between effects. When another effect is active, the new one receives that
	 * effect's preview and thumbnail bitmaps before the old one's onDeactivate runs, so edits
	 * carry from tab to tab. Choosing the already active effect skips all of that and only
	 * reactivates it.
	 */
	public void selectEffect(Effects effects) {

		ZebraLog.debug("debu", "[selectEffect] start");
		Effects currentEffect = getCurrentEffect();
		if(currentEffect != null && currentEffect != effects) {

			ZebraLog.debug("debu", "[selectEffect] hide");
			effects.effectBitmap = currentEffect.getPreviewBitmap();
			effects.thumbnailBitmap = currentEffect.getThumbnailBitmap();
			currentEffect.onDeactivate();
			if(currentEffect instanceof CropEffect) {
				// The static flag records that a crop effect has been left.
				CropEffect.sDeactivated = true;
			}
	        if (effects instanceof PasterEffect && currentEffect instanceof CropEffect) {
	            // Only a crop-to-paster switch passes the crop rectangle and angle along.
	            final Rect cropRect = ((CropEffect) currentEffect).getCropRect();
	            ((PasterEffect) effects).setCropRect(cropRect);
	            ((PasterEffect) effects).setCropAngle(((CropEffect) currentEffect).getCropAngle());
	        }
		}
		// Needs a non-null argument, which is dereferenced here and in the handover above.
		effects.onActivate();
		ZebraLog.debug("debu", "[selectEffect] end");

	}

    /**
     * Passes the bitmap to the paster effect's button state. Outside paster-only mode there is no
     * paster effect, so the call does nothing.
     */
    public void setPasterBitmap(Bitmap bitmap) {
        if (pasterEffect == null) {
            return;
        }
        pasterEffect.updateButtonState(bitmap);
    }

}
