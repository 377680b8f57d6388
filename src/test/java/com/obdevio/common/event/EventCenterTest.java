/*
 * Robolectric tests of EventCenter delivery: a UI observer added twice hears each matching post
 * once, posts with another what or source are not delivered, a post from another thread arrives
 * only once the main looper runs, and removeObserver stops delivery. A second test checks that
 * registerMainThread delivers a main-thread post before post returns.
 */
package com.obdevio.common.event;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventCenterTest {

    /** Records each event as "what:params" and whether it came on the main thread. */
    static class Recorder implements Observer {
        final List<String> seen = new ArrayList<String>();

        @Override
        public void onEventUIThread(Event event) {
            // Compares loopers to tell whether delivery happened on the main thread.
            boolean main = Looper.myLooper() == Looper.getMainLooper();
            seen.add(event.what + ":" + event.params + (main ? "" : " off main"));
        }

        @Override
        public void onEventAsyncThread(Event event) {
            seen.add(event.what + ":" + event.params + " async");
        }
    }

    @Test
    public void eventPostedByNameReachesUIObserverOnceOnTheMainThreadUntilRemoved() throws Exception {
        final EventCenter center = EventCenter.getInstance();
        Recorder holder = new Recorder();
        // A paster row registers its holder on every bind.
        center.addUIObserver(holder, "Paster", 9, 3);
        // The repeated add must not double delivery: the assertions expect 9:u,50 once.
        center.addUIObserver(holder, "Paster", 9, 3);
        // Only whats 9 and 3 of source Paster are registered, so what 1 and source
        // PasterDownloader below are not delivered.
        center.post("Paster", 9, "u,50");
        center.post("Paster", 1, "other what");
        center.post("PasterDownloader", 9, "other source");
        Thread download = new Thread(new Runnable() {
            public void run() {
                center.post("Paster", 3, "u");
            }
        });
        download.start();
        download.join();
        // After join the background post has still not been delivered; it waits on the main
        // looper.
        assertEquals(Arrays.asList("9:u,50"), holder.seen);
        shadowOf(Looper.getMainLooper()).idle();
        // 3:u has no off-main suffix, so it ran on the main thread once the looper was idled.
        assertEquals(Arrays.asList("9:u,50", "3:u"), holder.seen);

        center.removeObserver(holder);
        center.post("Paster", 9, "u,60");
        assertEquals(Arrays.asList("9:u,50", "3:u"), holder.seen);
    }

    @Test
    public void mainThreadObserverHearsAMainThreadPostThere() {
        Recorder recorder = new Recorder();
        EventCenter.getInstance().registerMainThread(recorder, "Paster", 4);
        EventCenter.getInstance().post("Paster", 4, "shown");
        // No looper is idled here, so delivery happened inside post.
        assertEquals(Arrays.asList("4:shown"), recorder.seen);
    }
}
