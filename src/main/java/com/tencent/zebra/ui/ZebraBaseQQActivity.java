package com.tencent.zebra.ui;

import android.app.Activity;
import android.content.Context;

/**
 * Base activity of the plug-in's screens. The host runs them as plain activities, so the activity itself is the one
 * handed to the host and the one that owns dialogs.
 */
public class ZebraBaseQQActivity extends Activity {

	/**
	 * Both return the activity itself; nothing stands in between.
	 */
	public Activity getOutActivity() {
		return this;
	}

	public Context getDialogContext() {
		return this;
	}
}
