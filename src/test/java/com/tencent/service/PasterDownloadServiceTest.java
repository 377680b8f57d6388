/*
 * Tests PasterDownloadService against a local PasterServer, whose URL reaches the business code
 * through the QZoneBusinessLooper system property. Before each test, the category list is fetched
 * with PasterServiceTest.loadCategories and the first set of the first category is kept. Downloads
 * report through one listener that queues a line for each end callback, and awaitEnd reads these
 * lines back. The service's own state can still read downloading after the callback has fired, so
 * state checks go through awaitSettledState, which polls until the state changes.
 */
package com.tencent.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;

import com.obdevio.common.business.QZoneBusinessLooper;
import com.obdevio.zebra.PasterSet;
import com.obdevio.zebra.PasterView;
import com.tencent.component.network.downloader.DownloadResult;
import com.tencent.component.network.downloader.Downloader;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.IntSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pasterserver.PasterServer;

/** PasterDownloadService fetching what the stand-in paster server lists, as the paster grid asks for it. */
@RunWith(RobolectricTestRunner.class)
public class PasterDownloadServiceTest {
    private final PasterDownloadService downloads = PasterDownloadService.getInstance();
    /** How each download ended: "succeed <url>", "failed <url>" or "canceled <url>". */
    private final BlockingQueue<String> ends = new LinkedBlockingQueue<String>();
    /**
     * Progress callbacks are ignored; each of the three end callbacks adds one line to ends, and
     * that line is what awaitEnd returns.
     */
    private final Downloader.DownloadListener listener = new Downloader.DownloadListener() {
        public void onDownloadProgress(String url, long totalSize, float progress) {
        }

        public void onDownloadFailed(String url, DownloadResult result) {
            ends.add("failed " + url);
        }

        public void onDownloadSucceed(String url, DownloadResult result) {
            ends.add("succeed " + url);
        }

        public void onDownloadCanceled(String url) {
            ends.add("canceled " + url);
        }
    };
    private PasterServer server;
    private PasterSet set;

    @Before
    public void listSets() throws Exception {
        // getUrl is the base that paths are appended to directly, as the missing-URL test does
        // with "zip/missing.zip".
        server = PasterServer.start(0);
        System.setProperty(QZoneBusinessLooper.SERVER_PROPERTY, server.getUrl());
        PasterService service = PasterService.getPasterService();
        // The listing uses its own ResultHandler, and that service is recycled at once; only the
        // set object is kept, and the tests read its vecView, stPasterZip and ids.
        set = PasterServiceTest.loadCategories(service, new ResultHandler()).get(0).vecPaster.get(0);
        service.recycle();
    }

    @After
    public void stopServer() {
        // Cleared before the server stops, so no server URL is left for a later test.
        System.clearProperty(QZoneBusinessLooper.SERVER_PROPERTY);
        server.stop();
    }

    private String awaitEnd() throws InterruptedException {
        // Returns null if no end arrives within 10 s, so the following assertEquals fails instead
        // of waiting forever.
        return ends.poll(10, TimeUnit.SECONDS);
    }

    /** The state once the service has cleared its bookkeeping (after the listener's callback). */
    private static int awaitSettledState(IntSupplier state) throws InterruptedException {
        // Polls every 10 ms for up to 10 s; if the state still reads downloading at the deadline,
        // that value is returned and the caller's assertion fails.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            if (state.getAsInt() != PasterDownloadService.DOWNLOAD_STATE_DOWNLOADING) {
                break;
            }
        }
        return state.getAsInt();
    }

    @Test
    public void aPasterAndItsSetZipDownloadAndUnpack() throws Exception {
        final PasterView paster = set.vecView.get(1);
        downloads.downloadCategoryPaster(paster, listener);
        // The single-paster download reports its largerFileUrl.
        assertEquals("succeed " + paster.largerFileUrl, awaitEnd());
        assertEquals(PasterDownloadService.DOWNLOAD_STATE_SUCCESS, awaitSettledState(() -> downloads.getDownloadState(paster)));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only the header is read, so outWidth gives the stored width
        // without loading the pixels.
        BitmapFactory.decodeFile(downloads.getCategoryPasterPath(set.categoryid, set.strPasterSetId, paster.stLargeFileName), bounds);
        assertEquals(256, bounds.outWidth); // the full image, not the 96 px thumbnail

        downloads.downloadCategoryPasterZip(set, listener);
        assertEquals("succeed " + set.stPasterZip.fileUrl, awaitEnd());
        assertEquals(PasterDownloadService.DOWNLOAD_STATE_SUCCESS, awaitSettledState(() -> downloads.getDownloadState(set)));
        // After the zip, every view of the set must have a non-empty large file, not only the one
        // that was fetched singly.
        for (PasterView each : set.vecView) {
            File image = new File(downloads.getCategoryPasterPath(set.categoryid, set.strPasterSetId, each.stLargeFileName));
            assertTrue(image.getName(), image.length() > 0);
        }
        // The set folder is found as the parent of a path built for the dummy name "x"; the zip,
        // named as that folder plus .zip, must be gone after unpacking.
        File setFolder = new File(downloads.getCategoryPasterPath(set.categoryid, set.strPasterSetId, "x")).getParentFile();
        assertFalse(new File(setFolder.getPath() + ".zip").exists());
    }

    @Test
    public void aDownloadFromAMissingUrlFailsAndCanBeRetried() throws Exception {
        set.stPasterZip.fileUrl = server.getUrl() + "zip/missing.zip";
        // Run twice, so the second request shows that the failed first one left nothing that
        // blocks a new download.
        for (int attempt = 0; attempt < 2; attempt++) {
            downloads.downloadCategoryPasterZip(set, listener);
            assertEquals("failed " + set.stPasterZip.fileUrl, awaitEnd());
            assertEquals(PasterDownloadService.DOWNLOAD_STATE_NOT_STARTED, downloads.getDownloadState(set));
        }
    }
}
