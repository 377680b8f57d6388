/*
 * Hosts the full-screen photo editor. onCreate reads the image path, a from-camera flag and a
 * source type from the launching Intent, then hands the path and flag to a PhotoEditorController,
 * which then handles back presses and teardown. Results from the REQUEST_CODE_RE_CAMERA and
 * REQUEST_JUMP_TO_PITU requests either finish the activity or restart it with the same Intent. On
 * restart, onCreate runs again with any updated IMAGE_PATH.
 */
package com.tencent.photoedit;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.tencent.obdevio.R;
import com.tencent.zebra.ui.ZebraBaseActivity;
import com.tencent.zebra.util.log.ZebraLog;

import java.util.ArrayList;

public class PhotoEditActivity extends ZebraBaseActivity {
	public static final String TAG = "PhotoEditActivity.";
	public static final String IMAGE_PATH = "image_path";
	
	public static final String PHOTO_EDIT_SOURCE_TYPE = "p_e_s_type";
	public static final String PHOTO_EDIT_FROM_CAMERA = "p_e_f_camera";

	public static final int SOURCE_FROM_UNKNOW = 99;
	public static final int SOURCE_FROM_CAMERA = 1;
	public static final int SOURCE_FROM_ALBUM = 2;
	public static final int SOURCE_FROM_PREVIEW = 3;
	public static final int SOURCE_FROM_FORWARD = 4;
	public static final int SOURCE_FROM_SELECTOR = 5;

	
	public static final int REQUEST_CODE_RE_CAMERA = 666;
	public static final int REQUEST_JUMP_TO_PITU = 667;
	
	/**
	 * Static, so it holds the last launch's source type across instances; every onCreate
	 * overwrites it, with SOURCE_FROM_UNKNOW when the extra is absent.
	 */
	public static int sFromType = SOURCE_FROM_UNKNOW;


	String mPath = null;
	PhotoEditorController mController;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.layout_photo_edit_main);
		setTitle("");
		
		mPath = getIntent().getStringExtra(IMAGE_PATH);
		ZebraLog.d(TAG, "path " + mPath);

		boolean fromCamera = getIntent().getBooleanExtra(PHOTO_EDIT_FROM_CAMERA, false);
		ZebraLog.d(TAG, "from camera  " + fromCamera);
		int fromType = getIntent().getIntExtra(PHOTO_EDIT_SOURCE_TYPE, SOURCE_FROM_UNKNOW);
		ZebraLog.d(TAG, "from type  " + fromType);
		sFromType = fromType;
		
		mController = new PhotoEditorController(this, mPath, fromCamera);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mController.onDestroy();
		System.gc();
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the activity only closes if the controller closes it.
		mController.onBackEvent();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ZebraLog.d(TAG, "onActivityResult, " + requestCode + " , result " + resultCode);
		if (requestCode == REQUEST_CODE_RE_CAMERA) {
			if(resultCode == RESULT_OK) {
				ZebraLog.d(TAG, "onActivityResult, re camera ");
				// Restarting with the same Intent rebuilds the editor from the original extras;
				// finishing first takes the current instance off the back stack.
				Intent intent = getIntent();
				finish();
				startActivity(intent);
			} else {
				// A cancelled or failed re-capture makes the controller clear its cache, and the
				// editor closes.
				mController.clearCacheOnExit();
				finish();
			}
		} else if (requestCode == REQUEST_JUMP_TO_PITU) {
			// The temp file is deleted before the result code is checked, so this also runs for
			// cancelled returns.
			mController.deleteTempFileForPitu();
			if (resultCode != RESULT_OK)
			{
				return;
			}

			try {
				// 取得返回结果
				Uri uri = data.getParcelableExtra(Intent.EXTRA_STREAM);
				String newPath = uri.toString();
				
				ZebraLog.d(TAG, "onActivityResult PITU, new path " + newPath);
				
				if (!TextUtils.isEmpty(newPath)) {
					// The returned path goes into the controller's static list, created on first
					// use, and into this Intent as IMAGE_PATH, so the restarted instance opens the
					// returned image.
					if (PhotoEditorController.sPathsFromPitu == null) {
						PhotoEditorController.sPathsFromPitu = new ArrayList<String>();
					}
					
					PhotoEditorController.sPathsFromPitu.add(newPath);					
					PhotoEditActivity.this.getIntent().putExtra(IMAGE_PATH, newPath);
					Intent intent = PhotoEditActivity.this.getIntent();
	                finish();
	                PhotoEditActivity.this.startActivity(intent);
				}

			} catch (Exception e) {
				// Any exception, such as a null data Intent or a missing stream extra, is only
				// logged, and the current editor stays open.
				ZebraLog.e(TAG, "onActivityResult PITU, err ");
				e.printStackTrace();
			}
		}
	}

}
