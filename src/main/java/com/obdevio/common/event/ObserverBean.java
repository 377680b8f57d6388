package com.obdevio.common.event;

import java.lang.ref.WeakReference;

/**
 * One registration of an observer: the observer (held weakly, so a screen that never unregisters can still go), the
 * sender it was registered with and the thread mode it is told in. Two beans are equal when they hold the same
 * observer, so the same observer is not added twice for one event.
 */
public class ObserverBean {

	private final WeakReference<Observer> observer;

	/**
	 * The identity hash is taken while the observer is alive, so hashCode stays stable after it is
	 * collected.
	 */
	private final int hash;

	final Object sender;

	final int threadMode;

	ObserverBean(Observer observer, Object sender, int threadMode) {
		this.observer = new WeakReference<Observer>(observer);
		this.hash = System.identityHashCode(observer);
		this.sender = sender;
		this.threadMode = threadMode;
	}

	public Observer getObserver() {
		return observer.get();
	}

	void deliver(Event event) {
		Observer ob = getObserver();
		if (ob == null) {
			return;
		}
		// Any mode other than MAIN gets onEventAsyncThread.
		if (threadMode == ThreadMode.MAIN) {
			ob.onEventUIThread(event);
		} else {
			ob.onEventAsyncThread(event);
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		Observer ob = getObserver();
		// Once the observer is collected, a bean equals only itself.
		return ob != null && o instanceof ObserverBean && ob == ((ObserverBean) o).getObserver();
	}

	@Override
	public int hashCode() {
		return hash;
	}
}
