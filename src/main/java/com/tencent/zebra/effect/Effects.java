package com.tencent.zebra.effect;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tencent.obdevio.R;
import com.tencent.ttpic.sdk.util.IntentUtils;
import com.tencent.ttpic.sdk.util.Pitu;
import com.tencent.zebra.editutil.Util;
import com.tencent.zebra.util.ZebraCustomDialog;
import com.tencent.zebra.util.ZebraProgressDialog;

import cooperation.zebra.ZebraPluginProxy;

import java.util.ArrayList;

public abstract class Effects {
	public boolean isEnabled;
	public boolean isLoading = false;
	protected ViewGroup mContain;
	public PhotoEffectActivity mActivity;	
	public Bitmap effectBitmap;
	public String mPath;		
	public String outputPath; 
	public Bitmap thumbnailBitmap;
	public Bitmap effectLayer;
	public UIHandler uiHandler;
	public boolean hasEdit;
	private static final int RESULT_DELETED = 65521;

	public static final String DELETE_PICTURES_KEY = "PasterConstants.delete_pictures";
	
	public static final int MSG_SHOW_PROGRESS = 4096;
	public static final int MSG_DISMISS_PROGRESS = 4097;
	public static final int MSG_SHARE = 4098;
	public static final int MSG_SAVE_ERROR = 4099;
	public static boolean saving = false;
	 /**
	  * Created with the no-argument Handler constructor, so it runs on the looper of the thread
	  * that constructs the effect. Views and dialogs are touched here, so that must be the UI
	  * thread.
	  */
	 public class UIHandler extends Handler {

		  @Override
		  public void dispatchMessage(Message msg) {
		    // The default dispatch runs first, so any message callback or handleMessage runs
		    // before the cases below.
		    super.dispatchMessage(msg);
		    switch (msg.what) {
		      case MSG_SHOW_PROGRESS:
		    	  // Each show replaces the stored dialog reference. Only the latest dialog can be
		    	  // dismissed later.
		    	  progressDialog = ZebraProgressDialog.show(mActivity, null,
		    	  mActivity.getResources().getString(R.string.zebra_dealing), true, false);
		        break;
		      case MSG_DISMISS_PROGRESS:
		        if (progressDialog != null) {
		          try {
		            // Dismiss can throw if the window is already gone; that is swallowed here.
		            progressDialog.dismiss();
		          }
		          catch (Exception e) {
		            e.printStackTrace();
		          }
		        }
		        break;
		      case MSG_SHARE: {
		        ArrayList<Uri> list = new ArrayList<Uri>();
		        list.add(Uri.parse(mPath));
		        // msg.obj must be the output path String. With null, no editor is launched, but
		        // the progress dialog is still dismissed.
		        String lastPath = (String) msg.obj;
		        if (lastPath != null) {
		          Intent intent = IntentUtils.createModuleIntentWithOutput(list,
		                  Pitu.Modules.BEAUTIFY_EDIT_TAB_MODULE, Uri.parse(lastPath));
		          mActivity.startActivityForResult(intent, 0);
		        }
		        if (progressDialog != null) {
		          progressDialog.dismiss();
		        }
		        break;
		      }
		      case MSG_SAVE_ERROR:
		      case 4100: // the save error the text and sticker tabs send
			        Toast.makeText(mActivity.getApplicationContext(),
				  	      mActivity.getResources().getString(R.string.zebra_save_pic_error), Toast.LENGTH_LONG).show();

		        break;
		    }
		  }
		}
	public ProgressDialog progressDialog;
	/**
	 * All effects start enabled, each with its own UIHandler.
	 */
	public Effects(PhotoEffectActivity activity,ViewGroup container)
	{
		this.mActivity = activity;
		this.mContain = container;
		isEnabled = true;
		uiHandler = new UIHandler();
	}
	
	/**
	 * Sets the result code only; the activity is not finished here.
	 */
	public void cancelAndReturn(View v) 
	{
		if (mActivity != null) {
            mActivity.setResult(RESULT_DELETED);
        }
	}

    public Bitmap getPreviewBitmap() {
    	return getEffectBitmap();
    }
	
    public Bitmap getThumbnailBitmap() {
    	return thumbnailBitmap;
    }
    
    public boolean isEnabled() {
    	return this.isEnabled;
    }
    
    /**
     * 显示删除贴图dialog
     */
    public void showDeleteDialog() {
        try {

            final View.OnClickListener okListener = new View.OnClickListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onClick(View v) {
                    ArrayList<String> list = new ArrayList<String>();
                    // Reuses the activity's incoming intent, adding the delete flag and the
                    // original path, and sends an empty picture list.
                    Intent intent = mActivity.getIntent();
                    intent.putExtra(DELETE_PICTURES_KEY, true);
                    intent.putExtra("PasterConstants.paster_original_path",
                            mPath);
                    intent.putExtra("PasterConstants.is_select_pasters", false);
                    ZebraPluginProxy.sendPhotoForObdeVio(mActivity.getOutActivity(),
                            intent, list);
                    // Finishes only after the intent has been handed over.
                    mActivity.finish();
                }

            };

            ZebraCustomDialog.create(
                    mActivity,
                    mActivity.getString(R.string.paster_delete_dlg_title),
                    mActivity.getString(R.string.paster_delete_dlg_summary),
                    mActivity.getString(R.string.zebra_doodle_confirm),
                    okListener,
                    mActivity.getString(R.string.zebra_doodle_cancel),
                    null).show();
        } catch (Exception e) {
            // Any failure while building or showing the dialog is printed and otherwise ignored;
            // no dialog appears.
            e.printStackTrace();
        }
    }

	/**
	 * The controller's and the screen's hooks; each hands on to the method a tab overrides: confirm,
	 * recyleImage, showEffect and hide.
	 */
	public void onViewClick(View view){
		confirm(view);
	}
	
	public void onPause() {
		
	}

	public void refresh(){		
		recyleImage();
	}
	
	public void onActivate(){
		showEffect();
	}

	public void onDeactivate(){
		hide();
	}

	/**
	 * A tab's own work, which does nothing here: show itself over the photo, take itself away, save
	 * and hand the picture on, let go of its pictures.
	 */
	public void showEffect() {
	}

	public void hide() {
	}

	public void confirm(View view) {
	}

	public void recyleImage() {
	}

	/**
	 * The picture with the tab's edits, handed to the next tab and saved on confirm; the layer has
	 * the edits alone, on transparent.
	 */
	public Bitmap getEffectBitmap() {
		return effectBitmap;
	}

	public Bitmap getEffectLayer() {
		return effectLayer;
	}

	/**
	 * Reads the photo at mPath, fitted to the screen, into effectBitmap when no tab has handed one
	 * over. False, after a toast that says why (too small, out of memory, missing or bad file), when
	 * it can't.
	 */
	protected boolean loadEffectBitmap() {
		if (effectBitmap != null) {
			return true;
		}
		int message = R.string.zebra_smallpic_tip;
		Util.Size size = Util.getBmpSize(mPath);
		if (size != null && size.width >= 64 && size.height >= 64) {
			int[] result = new int[1];
			effectBitmap = Util.getOrResizeBitmap(mPath, true, result);
			if (effectBitmap != null) {
				return true;
			}
			message = result[0] == -2 ? R.string.zebra_not_enough_memory : R.string.zebra_file_not_exsit_or_unvalid;
		}
		Toast.makeText(mActivity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
		return false;
	}

	/**
	 * Saves the picture to a new file, hands its path to the host and closes the screen. A failed
	 * save shows its toast and the screen stays.
	 */
	protected void savePicture(Bitmap picture) {
		String path = Util.saveOutput(mActivity, mPath, picture, true);
		if (TextUtils.isEmpty(path)) {
			uiHandler.sendEmptyMessage(MSG_SAVE_ERROR);
			return;
		}
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(path);
		ZebraPluginProxy.sendPhotoForObdeVio(mActivity.getOutActivity(), mActivity.getIntent(), paths);
		mActivity.finish();
	}

	public void release(){

	}
    
}
