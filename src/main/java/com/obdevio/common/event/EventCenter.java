/*
 * Keeps a process-wide registry of observers, keyed by event source and integer event type, and
 * delivers each posted event on the thread the observer asked for. Register and unregister take
 * the write lock. Dispatch takes the read lock only long enough to copy the matching observer
 * list, then delivers without holding it. A post adds the event to a per-thread queue and, unless
 * this thread is already dispatching, drains that queue in order. Deliveries that must change
 * thread go through the main-thread or async poster, which call back into onPosted.
 */
package com.obdevio.common.event;

import android.os.Looper;
import android.text.TextUtils;

import com.obdevio.util.MultiSparseArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import unnamed.AsyncPoster;
import unnamed.MainThreadPoster;
import unnamed.PostedMessage;

/**
 * 
 * Manage the observers and send the events to the observers.
 * 
 * 
 */
public class EventCenter {

	private static String TAG = "EventCenter";
	
	/**
	 * Volatile so the double-checked lazy creation in getInstance publishes a fully built instance
	 * to other threads.
	 */
	private static volatile EventCenter instance;

	private static Object INSTANCE_LOCK = new Object();

	/**
	 * Writers (register, unregister) take the write lock and dispatch takes the read lock, so an
	 * observer list is never copied while it is being changed.
	 */
	private ReadWriteLock lock = new ReentrantReadWriteLock();

	/**
	 * Keys compare by event name only (see EventSource.equals), so sources with the same name but
	 * different senders share one entry.
	 */
	private ConcurrentHashMap<EventSource, MultiSparseArray<ObserverBean>> observersMap = new ConcurrentHashMap<EventSource, MultiSparseArray<ObserverBean>>();
	
    /** Events waiting to be dispatched on the current thread. */
    private final ThreadLocal<List<Object>> pendingEvents = new ThreadLocal<List<Object>>() {
        @Override
        protected List<Object> initialValue() {
            return createList();
        }
        
        protected List<Object> createList(){
        	return new ArrayList<Object>();
        }
    };
    /**
     * Per-thread flag, so a post made from inside a delivery on the same thread only queues the
     * event instead of dispatching recursively.
     */
    private final ThreadLocal<DispatchState> dispatchState = new ThreadLocal<DispatchState>() {
        @Override
        protected DispatchState initialValue() {
            return createDispatchState();
        }
        
        protected DispatchState createDispatchState(){
        	return new DispatchState();
        }
    };

	private final MainThreadPoster mainPoster;
	
    private final AsyncPoster asyncPoster;

	/**
	 * get the only one instance of EventCenter
	 */
	public static EventCenter getInstance() {
		if (instance == null) {
			synchronized (INSTANCE_LOCK) {
				if (instance == null) {
					instance = new EventCenter();
				}
			}
		}

		return instance;
	}

	private EventCenter() {
		mainPoster = new MainThreadPoster(this, Looper.getMainLooper(), 10);
		asyncPoster = new AsyncPoster(this);
	}

	/**
	 * Like registerMainThread, this always uses ThreadMode.MAIN and a source with no sender.
	 */
	public void register(Observer observer, String eventName, int... whats) {
		registerWithMode(observer, ThreadMode.MAIN, new EventSource(eventName), whats);
	}
	
	public void addUIObserver(Observer observer, String eventName, int... whats) {
		register(observer, eventName, whats);
	}

	public void registerMainThread(Observer observer, String eventName, int... whats) {
		registerWithMode(observer, ThreadMode.MAIN, new EventSource(eventName), whats);
	}

	/**
	 * register a observer to observe some kind events posted by some object.
	 * 
	 * @param observer
	 *            the Observer to indicate a object
	 * @param mode
	 *            the thread mode the observer is notified in
	 * @param eventSource
	 *            which source to observe
	 * @param whats
	 *            the event types to observe in the given source
	 */
	public void registerWithMode(Observer observer, int mode, EventSource eventSource, int... whats) {
		if (observer == null) {
			throw new NullPointerException("observer must not be null!");
		}
		if (eventSource == null || TextUtils.isEmpty(eventSource.getName())) {
			throw new NullPointerException("you must specified eventSource!");
		}
		// A null array registers nothing; an empty array still creates the source's entry but adds
		// no observer.
		if (whats == null) {
			return;
		}

		Lock writeLock = lock.writeLock();
		try {
			writeLock.lock();

			// One bean is shared by every what in this call; e.g. register(o, "login", 1, 2)
			// stores the same bean under keys 1 and 2 of the "login" entry. Each call makes a new
			// bean.
			ObserverBean observerBean = new ObserverBean(observer, eventSource.getSender(), mode);
			MultiSparseArray<ObserverBean> whatArray = observersMap.get(eventSource);
			if (whatArray == null) {
				whatArray = new MultiSparseArray<ObserverBean>();
				observersMap.put(eventSource, whatArray);
			}

			for (int what : whats) {
				whatArray.put(what, observerBean);
			}
		} finally {
			writeLock.unlock();
		}
	}

	/**
	 * remove all the tracks of this observer.
	 * 
	 * @param observer
	 */
	public void removeObserver(Observer observer) {
		unregister(observer, null);
	}

	/**
	 * remove all the tracks of this observer in the given event source
	 * 
	 * @param observer
	 * @param eventSource
	 */
	public void unregister(Observer observer, EventSource eventSource) {
		if (observer == null) {
			throw new NullPointerException("observer must not be null");
		}

		Lock writeLock = lock.writeLock();
		try {
			writeLock.lock();

			if (eventSource != null) {
				unregisterFromSource(observer, eventSource);
			} else {
				// A null source means every registered source is scanned.
				Collection<EventSource> sources = observersMap.keySet();
				if (sources != null) {
					for (EventSource s : sources) {
						unregisterFromSource(observer, s);
					}
				}
			}
		} finally {
			writeLock.unlock();
		}
	}

	private void unregisterFromSource(Observer observer, EventSource eventSource) {
		MultiSparseArray<ObserverBean> whatArray = observersMap.get(eventSource);
		if (whatArray != null) {
			int count = whatArray.size();
			// Visits each what key held under the source and strips this observer's beans from
			// that key's list.
			for (int i = 0; i < count; i++) {
				unregisterFromWhat(observer, eventSource, whatArray.keyAt(i));
			}
		}
	}

	private void unregisterFromWhat(Observer observer, EventSource eventSource, int what) {
		MultiSparseArray<ObserverBean> whatArray = observersMap.get(eventSource);
		if (whatArray != null) {
			Collection<ObserverBean> observerBeans = whatArray.get(what);
			removeObserverBeans(observerBeans, observer);
		}
	}

	private void removeObserverBeans(Collection<ObserverBean> observerBeans, Observer observer) {
		if (observerBeans != null) {
			Iterator<ObserverBean> iterator = observerBeans.iterator();
			while (iterator.hasNext()) {
				ObserverBean observerBean = iterator.next();
				if (observerBean == null) {
					continue;
				}

				Observer ob = observerBean.getObserver();
				if (ob == null) {
					continue;
				}

				// Matching uses equals on the observer, so every bean for it under this what is
				// removed, whatever its thread mode.
				if (ob.equals(observer)) {
					iterator.remove();
				}
			}
		}
	}

	public void post(String eventName, int what, Object params) {
		// obtainWith gives the new event a reference count of one.
		Event event = Event.obtainWith(new EventSource(eventName), what, params);
		post(event);
	}
	
	public void post(String eventName, int what) {
		post(eventName, what, null);
	}
	
	public void post(EventSource eventSource, int what, Object params) {
		Event event = Event.obtainWith(eventSource, what, params);
		post(event);
	}
	
	public void post(EventSource eventSource, int what) {
		post(eventSource, what, null);
	}

	/**
	 * Returns a fresh list, so delivery can iterate without the lock while other threads register
	 * or unregister; returns null when nothing matches the source and what.
	 */
	private Collection<ObserverBean> copyObservers(Event event) {
		EventSource eventSource = event.source;

		MultiSparseArray<ObserverBean> whatArray = observersMap.get(eventSource);
		if (whatArray != null) {
			List<ObserverBean>  beans = whatArray.get(event.what);
			if(beans != null){
				return new ArrayList<ObserverBean>(beans);
			}
		}
		return null;
	}

	/**
	 * post an event, notify all the observers register the relative source,
	 * event mEventName.
	 * 
	 * @param event
	 */
	public void post(Event event) {
		if (event == null) {
			throw new NullPointerException("Event cannot be null");
		}
		EventSource eventSource = event.source;
		if (eventSource == null || TextUtils.isEmpty(eventSource.getName())) {
			throw new NullPointerException("EventSource cannot be null");
		}
		
	    // Each thread has its own queue, so an event posted on one thread is never drained by
	    // another thread's loop.
	    List<Object> list = pendingEvents.get();
        list.add(event);
        
        DispatchState state = dispatchState.get();
        // Re-entrant post: the loop further up this thread's stack picks the event up after the
        // current delivery, which keeps events in posting order.
        if(state.dispatching){
        	return;
        }
        // Computed once per drain, since every queued event is dispatched on this same thread.
        final boolean mainThread = Looper.getMainLooper() == Looper.myLooper();
		state.dispatching = true;
		try {
			while (!list.isEmpty()) {
				// The oldest queued event is taken first. The flag is cleared in finally, so an
				// exception from an observer does not leave the thread stuck in queue-only mode;
				// any leftover events are drained by the next post on this thread.
				dispatch((Event) list.remove(0), mainThread);
			}
		} finally {
			state.dispatching = false;
		}
	}
	
	private void dispatch(Event event, boolean mainThread) throws Error {
		Collection<ObserverBean> observerBeans = null;
		Lock lockRead = lock.readLock();
		try {
			lockRead.lock();
			// Only the copy happens under the read lock. Observers run after the lock is released,
			// so they may register or unregister without blocking on the write lock.
			observerBeans = copyObservers(event);
		} finally {
			lockRead.unlock();
		}

		if (observerBeans != null) {
			for (ObserverBean observerBean : observerBeans) {
				invokeObserver(observerBean, event, mainThread);
			}
		}
	}
	
	private void invokeObserver(ObserverBean observerBean, Event event, boolean mainThread) {
		// MAIN runs inline on the main thread and goes to mainPoster otherwise. BACKGROUND runs
		// inline on any non-main thread and goes to asyncPoster when posted from the main thread.
		switch (observerBean.threadMode) {
		case ThreadMode.MAIN:
			if (mainThread) {
				observerBean.deliver(event);
			} else{
				mainPoster.enqueue(observerBean, event);
			}
			break;
		case ThreadMode.BACKGROUND:
			if (mainThread) {
				asyncPoster.enqueue(observerBean, event);
			} else {
				observerBean.deliver(event);
			}
			break;
		default:
			// registerWithMode accepts any int, so an unknown mode is only detected here, when an
			// event reaches that observer.
			throw new IllegalStateException("Unknown thread mode: " + observerBean.threadMode);
		}
	}

	/**
	 * Entry point for both posters once a queued delivery reaches its target thread.
	 */
	public void onPosted(PostedMessage pendingPost) {
		Event event = (Event) pendingPost.event;
		ObserverBean observerBean = pendingPost.observerBean;
		// Both fields are read into locals before release, so delivery does not touch the released
		// message.
		PostedMessage.release(pendingPost);
		observerBean.deliver(event);
    }

	
    /** Per-thread flag telling whether events are being dispatched. */
    static final class DispatchState {
    	
        boolean dispatching;
        
    }
}
