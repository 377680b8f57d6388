/*
 * Identifies an event channel by a required non-empty name plus an optional sender object.
 * Equality and hashing use the name only, so the sender travels along without affecting lookup.
 */
package com.obdevio.common.event;

public class EventSource {

	private String name;

	private Object sender;

	public EventSource(String eventName) {
		this(eventName, null);
	}

	public EventSource(String eventName, Object sender) {
		// Both a null and an empty name raise NullPointerException.
		if (eventName == null || eventName.length() == 0) {
			throw new NullPointerException("The mEventName of EventSource cannot be empty");
		}
		
		this.sender = sender;
		this.name = eventName;
	}

	/**
	 * @return The event name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return The sender
	 */
	public Object getSender() {
		return sender;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes the name only, matching equals; e.g. two sources named "login" with different
		// senders hash alike.
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass()) {
			return false;
		}
		EventSource other = (EventSource) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name)) {
			return false;
		}
		return true;
	}


	@Override
	public String toString() {
		return "EventSource [mName=" + name + ", mSender=" + sender + "]";
	}

}
