package com.obdevio.common.event;

/**
 * Reference-counted event: obtainWith hands it out with one reference, and each retain() needs a
 * matching recycle().
 */
public class Event{
	
	//event type
	public int what;

	public EventSource source;

	public Object params;

	/**
	 * Next pointer for the Pool implementation
	 */
	Event next;

	private static final int MAX_POOL_SIZE = 50;

	private static final Object POOL_LOCK = new Object();

	private static Event sPool;

	private static int poolSize = 0;

	private int refCount = 0;

	@Override
	public String toString() {
		return "Event [what=" + what + ", source=" + source + ", params=" + params + "]";
	}

	private Event(){}
	
	static Event obtain(){
		return new Event();
	}
	
	static Event obtainWith(EventSource source, int what, Object params){
		Event event = obtain();
		event.what = what;
		event.source = source;
		event.params = params;
		event.refCount++;
		return event;
	}

	/**
	 * Releases one reference to this event. When no references are left the
	 * event is reset and returned to the global pool. You MUST NOT touch the
	 * Event after it has been freed.
	 */
	public void recycle() {
		// Only the call that drops the count to zero or below resets the event.
		refCount--;
		if(refCount > 0){
			return;
		}
		reset();
		synchronized (POOL_LOCK) {
			// Once the pool holds 50 events, further freed events are not linked into it.
			if (poolSize < MAX_POOL_SIZE) {
				next = sPool;
				sPool = this;
				poolSize++;
			}
		}
	}

	void reset() {
		what = 0;
		source = null;
		params = null;
		refCount = 0;
	}
	
	public void retain(){
		refCount++;
	}

}
