package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.obdevio.common.event.Event;
import com.obdevio.common.event.EventCenter;
import com.obdevio.common.event.ObserverBean;

import java.util.ArrayDeque;

/**
 * Delivers queued events on the given looper. Each enqueued event sends one message, so there are never fewer
 * messages than events waiting; a message delivers the waiting events, for at most maxMillisInsideHandleMessage so the
 * looper's other work is not held up.
 */
public class MainThreadPoster extends Handler {

	private final ArrayDeque<PostedMessage> queue = new ArrayDeque<PostedMessage>();

	private final EventCenter eventCenter;

	private final int maxMillisInsideHandleMessage;

	public MainThreadPoster(EventCenter eventCenter, Looper looper, int maxMillisInsideHandleMessage) {
		super(looper);
		this.eventCenter = eventCenter;
		this.maxMillisInsideHandleMessage = maxMillisInsideHandleMessage;
	}

	public void enqueue(ObserverBean observerBean, Event event) {
		PostedMessage pm = PostedMessage.obtain(observerBean, event);
		synchronized (this) {
			queue.add(pm);
		}
		// One message per event; a message that finds the queue drained by an earlier one returns
		// at once.
		sendMessage(obtainMessage());
	}

	@Override
	public void handleMessage(Message msg) {
		long started = SystemClock.uptimeMillis();
		// The time check comes after delivery, so each message delivers at least one waiting
		// event; the rest wait for later messages.
		do {
			PostedMessage pm;
			synchronized (this) {
				pm = queue.poll();
			}
			if (pm == null) {
				return;
			}
			eventCenter.onPosted(pm);
		} while (SystemClock.uptimeMillis() - started < maxMillisInsideHandleMessage);
	}
}
