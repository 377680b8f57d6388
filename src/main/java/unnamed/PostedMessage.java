/*
 * obtain reuses a pooled instance or makes one, then fills it; release clears it and returns it to
 * the pool.
 */
package unnamed;

import com.obdevio.common.event.ObserverBean;

import java.util.ArrayList;
import java.util.List;

/** An event waiting in a poster's queue for its observer. Instances are pooled. */
public final class PostedMessage {

	private static final int MAX_POOL_SIZE = 50;

	private static final List<PostedMessage> pool = new ArrayList<PostedMessage>();

	public Object event;

	public ObserverBean observerBean;

	private PostedMessage() {
	}

	static PostedMessage obtain(ObserverBean observerBean, Object event) {
		PostedMessage pm = null;
		synchronized (pool) {
			if (!pool.isEmpty()) {
				// Taking the last element means removal shifts nothing.
				pm = pool.remove(pool.size() - 1);
			}
		}
		if (pm == null) {
			pm = new PostedMessage();
		}
		pm.observerBean = observerBean;
		pm.event = event;
		return pm;
	}

	public static void release(PostedMessage pm) {
		// Cleared so a spare does not keep an event or observer reachable; once MAX_POOL_SIZE
		// spares are held, further instances are simply dropped.
		pm.event = null;
		pm.observerBean = null;
		synchronized (pool) {
			if (pool.size() < MAX_POOL_SIZE) {
				pool.add(pm);
			}
		}
	}
}
