/*
 * Each enqueued event is paired with its observer, queued, and this poster is handed to a shared
 * thread pool; each run takes one message off the queue and gives it to EventCenter.onPosted.
 */
package unnamed;

import com.obdevio.common.event.Event;
import com.obdevio.common.event.EventCenter;
import com.obdevio.common.event.ObserverBean;

import java.util.ArrayDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Delivers each queued event on a pooled background thread, one run per event. */
public class AsyncPoster implements Runnable {

	/**
	 * A cached pool starts a thread when none is idle, so events can be delivered in parallel and
	 * out of order.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool();

	private final ArrayDeque<PostedMessage> queue = new ArrayDeque<PostedMessage>();

	private final EventCenter eventCenter;

	public AsyncPoster(EventCenter eventCenter) {
		this.eventCenter = eventCenter;
	}

	public void enqueue(ObserverBean observerBean, Event event) {
		PostedMessage pm = PostedMessage.obtain(observerBean, event);
		// ArrayDeque is not thread-safe, and enqueue and run reach it from different threads, so
		// both lock this.
		synchronized (this) {
			queue.add(pm);
		}
		executor.execute(this);
	}

	@Override
	public void run() {
		PostedMessage pm;
		synchronized (this) {
			// One execute follows each add and each run polls once, so a poll never finds the
			// queue empty.
			pm = queue.poll();
		}
		eventCenter.onPosted(pm);
	}
}
