/*
 * Holds an event source whose sender is this object and posts events under it to the shared
 * EventCenter.
 */
package com.obdevio.common.event;

public class Observable {

	private EventSource eventSource;

	public Observable(String eventName) {
		eventSource = new EventSource(eventName, this);
	}

	public void postEvent(int notifyCode, Object... args) {
		// The varargs array itself becomes the event's params.
		EventCenter.getInstance().post(eventSource, notifyCode, args); 
	}

	/**
	 * @return The event source of this observable
	 */
	protected EventSource getEventSource() {
		return eventSource;
	}

}
