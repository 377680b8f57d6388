package com.obdevio.common.business.thread;

import android.os.Handler;
import android.os.Looper;

/** The Handler of a QzoneBaseThread, bound to that thread's looper. */
public class BaseHandler extends Handler {

	/**
	 * Messages run on the given looper's thread, not on the thread that built the handler.
	 */
	public BaseHandler(Looper looper) {
		super(looper);
	}
}
