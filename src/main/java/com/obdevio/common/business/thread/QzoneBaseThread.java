package com.obdevio.common.business.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Wraps a HandlerThread that is started as soon as it is built, so its Handler can take posts
 * right away.
 */
public class QzoneBaseThread {

	private BaseHandler handler;
	private HandlerThread thread;

	/**
	 * Constructor
	 * 
	 * @param priority
	 *            The priority to run this thread at. The value supplied must be
	 *            from {@link Process} and not from java.lang.Thread.
	 */
	public QzoneBaseThread(String name, int priority) {
		// The thread is started here, so getLooper() has a looper to return and the Handler can be
		// bound to it.
		thread = new HandlerThread(name, priority);
		thread.start();
		handler = new BaseHandler(thread.getLooper());
	}

	public HandlerThread getThread() {
		return thread;
	}

	/**
	 * Returns the looper of the thread.
	 */
	public Looper getLooper() {
		return thread.getLooper();
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * post a runnable
	 * 
	 * @param runnable the runnable instance to run in thread
	 */
	public void post(Runnable runnable) {
		// A delay of 0 still goes through the queue, behind messages that are already due.
		postDelayed(runnable, 0);
	}

	public void cancel(Runnable runnable) {
		// Drops only pending posts of this same runnable instance; a run already in progress is
		// not stopped.
		handler.removeCallbacks(runnable);
	}

	public void postDelayed(Runnable runnable, long delayMillis) {
		handler.postDelayed(runnable, delayMillis);
	}

	// The constructor has already started the thread, so setDaemon and start only act on a thread
	// that is not yet started.
	public void setDaemon(boolean daemon) {
		if (thread.getState() == Thread.State.NEW) {
			thread.setDaemon(daemon);
		}
	}

	public void start() {
		if (thread.getState() == Thread.State.NEW) {
			thread.start();
		}
	}

	/**
	 * Tells whether this thread is alive.
	 * 
	 * @return {@code true} if the thread is alive, {@code false} otherwise.
	 */
	public boolean isAlive() {
		return thread.isAlive();
	}

}
