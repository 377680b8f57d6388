package com.tencent.service;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obdevio.common.business.result.ObdevioResult;

import java.util.ArrayList;
import java.util.List;

/** A UI handler that keeps the results the services send it. */
class ResultHandler extends Handler {
    final List<ObdevioResult> results = new ArrayList<ObdevioResult>();

    ResultHandler() {
        // Bound to the main looper so await can run it with idle() on the test thread.
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        results.add(ObdevioResult.unpack(msg));
    }

    /** Runs the main looper until a result of this kind has come (at most 10 s) and takes it. */
    ObdevioResult await(int what) throws InterruptedException {
        // Results of other kinds stay in the list for later awaits; returning right after the
        // remove keeps the loop from iterating a changed list.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            for (ObdevioResult result : results) {
                if (result.what == what) {
                    results.remove(result);
                    return result;
                }
            }
        }
        // fail throws; the return only satisfies the compiler.
        fail("no result " + what + " within 10 s");
        return null;
    }
}
