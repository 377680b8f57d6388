package com.obdevio.common.business.thread;

import android.os.Process;

import java.util.HashMap;

/**
 * Hands out one started QzoneBaseThread per name, made on first use. "BackGround_HandlerThread" runs at background
 * priority, the others at default priority.
 */
public class QzoneHandlerThreadFactory {

	private static final HashMap<String, QzoneBaseThread> threads = new HashMap<String, QzoneBaseThread>();

	/**
	 * Synchronized, so two first callers of one name can't make two threads. Threads are never
	 * removed, and the priority is fixed when the thread is made.
	 */
	public static synchronized QzoneBaseThread getHandlerThread(String name) {
		QzoneBaseThread thread = threads.get(name);
		if (thread == null) {
			thread = new QzoneBaseThread(name, "BackGround_HandlerThread".equals(name)
					? Process.THREAD_PRIORITY_BACKGROUND : Process.THREAD_PRIORITY_DEFAULT);
			threads.put(name, thread);
		}
		return thread;
	}
}
