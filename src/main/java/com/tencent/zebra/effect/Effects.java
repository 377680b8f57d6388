package com.tencent.zebra.effect;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tencent.obdevio.R;
import com.tencent.ttpic.sdk.util.IntentUtils;
import com.tencent.ttpic.sdk.util.Pitu;
import com.tencent.zebra.util.ZebraCustomDialog;
import com.tencent.zebra.util.ZebraProgressDialog;

import cooperation.zebra.ZebraPluginProxy;

import java.util.ArrayList;

public abstract class Effects {
	public boolean isEnabled;
	public boolean isLoading = false;
	protected ViewGroup container;
	public PhotoEffectActivity activity;	
	public Bitmap previewBitmap;
	public String originalPath;		
	public String outputPath; 
	public Bitmap thumbnailBitmap;
	public UIHandler uiHandler;
	public boolean isChanged;
	private static final int RESULT_DELETED = 65521;

	public static final String DELETE_PICTURES_KEY = "PasterConstants.delete_pictures";
	
	public static final int MSG_SHOW_PROGRESS = 4096;
	public static final int MSG_DISMISS_PROGRESS = 4097;
	public static final int MSG_SHARE = 4098;
	public static final int MSG_SAVE_ERROR = 4099;
	public static boolean sSaved = false;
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
		    	  progressDialog = ZebraProgressDialog.show(activity, null,
		    	  activity.getResources().getString(R.string.zebra_dealing), true, false);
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
		        list.add(Uri.parse(originalPath));
		        // msg.obj must be the output path String. With null, no editor is launched, but
		        // the progress dialog is still dismissed.
		        String lastPath = (String) msg.obj;
		        if (lastPath != null) {
		          Intent intent = IntentUtils.createModuleIntentWithOutput(list,
		                  Pitu.Modules.BEAUTIFY_EDIT_TAB_MODULE, Uri.parse(lastPath));
		          activity.startActivityForResult(intent, 0);
		        }
		        if (progressDialog != null) {
		          progressDialog.dismiss();
		        }
		        break;
		      }
		      case MSG_SAVE_ERROR:
			        Toast.makeText(activity.getApplicationContext(),
				  	      activity.getResources().getString(R.string.zebra_save_pic_error), Toast.LENGTH_LONG).show();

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
		this.activity = activity;
		this.container = container;
		isEnabled = true;
		uiHandler = new UIHandler();
	}
	
	/**
	 * Sets the result code only; the activity is not finished here.
	 */
	public void cancelAndReturn(View v) 
	{
		if (activity != null) {
            activity.setResult(RESULT_DELETED);
        }
	}

    public Bitmap getPreviewBitmap() {
    	return previewBitmap;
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
                    ArrayList<Uri> list = new ArrayList<Uri>();
                    // Reuses the activity's incoming intent, adding the delete flag and the
                    // original path, and sends an empty picture list.
                    Intent intent = activity.getIntent();
                    intent.putExtra(DELETE_PICTURES_KEY, true);
                    intent.putExtra("PasterConstants.paster_original_path",
                            originalPath);
                    intent.putExtra("PasterConstants.is_select_pasters", false);
                    ZebraPluginProxy.sendPhotoForObdeVio(activity.getOutActivity(),
                            intent, list);
                    // Finishes only after the intent has been handed over.
                    activity.finish();
                }

            };

            ZebraCustomDialog.create(
                    activity,
                    activity.getString(R.string.paster_delete_dlg_title),
                    activity.getString(R.string.paster_delete_dlg_summary),
                    activity.getString(R.string.zebra_doodle_confirm),
                    okListener,
                    activity.getString(R.string.zebra_doodle_cancel),
                    null).show();
        } catch (Exception e) {
            // Any failure while building or showing the dialog is printed and otherwise ignored;
            // no dialog appears.
            e.printStackTrace();
        }
    }

	/**
	 * Base hooks do nothing; subclasses override the ones they need.
	 */
	public void onViewClick(View view){
	}
	
	public void onPause() {
		
	}

	public void refresh(){		
		
	}
	
	public void onActivate(){
		
	}

	public void onDeactivate(){
		
	}

	public void release(){

	}
    
}
