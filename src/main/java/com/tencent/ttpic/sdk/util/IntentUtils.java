package com.tencent.ttpic.sdk.util;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;

public class IntentUtils {
	private static final String OPENAPI_CATEGORY = "com.tencent.ttpic.intent.category.OPENAPI";
	private static final String EXTRA_EXITED = "com.tencent.ttpic.extra.EXITED";
	
	/**
	 * Creates intent instance to pitu, usage is like:
	 * <pre>
	 * <samp>
	 * 		startActivity(IntentUtils.createSendMultipleIntent(...));
	 * </samp>
	 * </pre>
	 * @param fileUris list of input files
	 */
	public static Intent createSendMultipleIntent(ArrayList<Uri> fileUris) {
		Intent intent = new Intent();
		// Always targets the proxy activity in the pitu package, so the intent resolves only when
		// that app is installed.
		intent.setComponent(new ComponentName("com.tencent.ttpic", "com.tencent.ttpic.module.ProxyActivity"));
		intent.setAction(Intent.ACTION_SEND_MULTIPLE);
		intent.addCategory(OPENAPI_CATEGORY);
		intent.setType("image/*");
		// A null list is replaced by an empty one, so the stream extra is always present.
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris == null ? new ArrayList<Uri>() : fileUris);
		return intent;
	}
	
	/**
	 * Creates intent instance to pitu, usage is like:
	 * <pre>
	 * <samp>
	 * 		ArrayList<Uri> fileUris = new ..;
	 * 		startActivityForResult(IntentUtils.createModuleIntent(fileUris, Pitu.Modules.FACE_MODULE), 1);
	 * </samp>
	 * </pre>
	 * @param fileUris list of input files, at least one
	 * @param toModule pitu module, pass in {@link Pitu.Modules}
	 */
	public static Intent createModuleIntent(ArrayList<Uri> fileUris, Uri toModule) {
		return createModuleIntentWithOutput(fileUris, toModule, null);
	}
	
	/**
	 * Creates intent instance to pitu, usage is like:
	 * <pre>
	 * <samp>
	 * 		ArrayList<Uri> fileUris = new ..;
	 * 		startActivityForResult(IntentUtils.createModuleIntentWithOutput(fileUris, 
	 * 								Pitu.Modules.FACE_MODULE, output), 1);
	 * </samp>
	 * </pre>
	 * @param fileUris list of input files, at least one
	 * @param toModule pitu module, pass in {@link Pitu.Modules}
	 * @param outputFileUri output file uri, optional (may be null), not supported by {@link Pitu.Modules#FUN_MODULE}
	 */
	public static Intent createModuleIntentWithOutput(ArrayList<Uri> fileUris, Uri toModule, Uri outputFileUri) {
		if (toModule == null) {
			throw new IllegalArgumentException("Please specify the toModule url");
		}
		
		// Every module needs at least one input file; this check makes the later null tests always
		// false.
		if (fileUris == null || fileUris.size() <= 0) {
			throw new IllegalArgumentException("Please set the files need to process");
		}
		
		if (Pitu.Modules.COLLAGE_MODULE.equals(toModule)) {
			// Collage accepts 2 to 9 files inclusive, so both 1 and 10 are rejected.
			if (fileUris == null || fileUris.size() < 2 || fileUris.size() > 9) {
				throw new IllegalArgumentException("Pitu collage module support files length from 2 - 9");
			}
		} else if (Pitu.Modules.FUN_MODULE.equals(toModule)) {
			// The fun module writes several files, so a single output uri is refused.
			if (outputFileUri != null) {
				throw new IllegalArgumentException("Pitu batch module doesn't support specify the outputFile uri, because it'll save more than one file. Please leave outputFile parameter to null");
			}

			int size = fileUris == null ? 0 : fileUris.size();
			// Only grids of exactly 4, 6 or 9 files are accepted.
			if (size != 4 && size != 6 && size != 9) {
				throw new IllegalArgumentException("Pitu batch module support only 4, 6, 9 files, please correct this");
			}
		}
		
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.tencent.ttpic", "com.tencent.ttpic.module.ProxyActivity"));
		intent.setAction(Intent.ACTION_SEND_MULTIPLE);
		intent.addCategory(OPENAPI_CATEGORY);
		intent.setType("image/*");
		if (fileUris != null) {
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);	
		}
		intent.putExtra("invoked_to_module", toModule);
		if (outputFileUri != null) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
		}
		// Only the edit-tab module gets the exited flag.
		if (Pitu.Modules.BEAUTIFY_EDIT_TAB_MODULE.equals(toModule)) {
			intent.putExtra(EXTRA_EXITED, true);
		}
		return intent;
	}
}
