/*
 * Tests PasterService's category list, category pages, probe and recommended-paster list against a
 * local PasterServer, whose URL reaches the service through a system property. Requests are sent
 * with a ResultHandler, and each answer is taken with handler.await on its message kind, which
 * runs the main looper until that answer arrives. The service is recycled after each test.
 * Recycling and getting a new one within a test shows what was kept in the database and in local
 * config. PasterDownloadServiceTest also uses loadCategories.
 */
package com.tencent.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.obdevio.common.business.QZoneBusinessLooper;
import com.obdevio.common.business.result.ObdevioResult;
import com.obdevio.config.LocalConfig;
import com.obdevio.zebra.ImagePasterInfo;
import com.obdevio.zebra.PasterCategory;
import com.obdevio.zebra.PasterSet;
import com.tencent.zebra.manager.PasterListDataManger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pasterserver.PasterServer;

/** PasterService against the stand-in paster server, as the paster panel drives it. */
@RunWith(RobolectricTestRunner.class)
public class PasterServiceTest {
    private final ResultHandler handler = new ResultHandler();
    private PasterServer server;
    private PasterService service;

    @Before
    public void startServer() throws IOException {
        server = PasterServer.start(0);
        System.setProperty(QZoneBusinessLooper.SERVER_PROPERTY, server.getUrl());
        service = PasterService.getPasterService();
    }

    @After
    public void stopServer() {
        service.recycle();
        System.clearProperty(QZoneBusinessLooper.SERVER_PROPERTY);
        server.stop();
    }

    /**
     * Asserts success, using the server's message as the failure text, then casts the data to the
     * category list.
     */
    static List<PasterCategory> loadCategories(PasterService service, ResultHandler handler) throws Exception {
        service.getPasterCateList(handler, null);
        // await fails the test if no result of this kind arrives within 10 s.
        ObdevioResult result = handler.await(ServiceHandlerEvent.MSG_GET_PASTER_CATE_LIST);
        assertTrue(result.getMessage(), result.getSucceed());
        return (List<PasterCategory>) result.getData();
    }

    private static List<String> setIds(PasterCategory category) {
        List<String> ids = new ArrayList<String>();
        for (PasterSet set : category.vecPaster) {
            ids.add(set.strPasterSetId);
        }
        return ids;
    }

    @Test
    public void categoryListArrivesIsCachedAndIsNotSentAgainWhileCurrent() throws Exception {
        List<PasterCategory> categories = loadCategories(service, handler);
        assertEquals(3, categories.size());
        PasterCategory face = categories.get(0);
        assertEquals("表情", face.name);
        assertEquals(Arrays.asList("face_warm", "face_cool"), setIds(face));
        // attachInfo "2" and timestamp 5 are this category's own values from the server's answer.
        assertEquals("2", face.attachInfo);
        assertEquals(5L, face.timestamp);
        // The list version 3 is stored in the paster_setting config, separately from the
        // per-category timestamp 5; the not-modified step below relies on this saved version.
        assertEquals(3L, LocalConfig.getLong("paster_setting", PasterService.KEY_CATEGORY_LIST_TIMESTAMP, 0));

        // the panel opened again: a new service reads the list from the database
        service.recycle();
        // The new service has no network answer yet, so getPasterCategories returns what the
        // database holds, including description, which the first checks did not cover.
        service = PasterService.getPasterService();
        List<PasterCategory> cached = service.getPasterCategories();
        assertEquals(categories, cached);
        assertEquals(setIds(face), setIds(cached.get(0)));
        assertEquals(5L, cached.get(0).timestamp);
        assertEquals("表情贴纸", cached.get(0).description);

        // the saved list version is current: the list message says not modified; the list stays
        service.getPasterCateList(handler, null);
        ObdevioResult current = handler.await(ServiceHandlerEvent.MSG_GET_PASTER_CATE_LIST);
        // Not modified comes with null data, and the 3 categories already held are not cleared.
        assertFalse(current.getHasModified());
        assertNull(current.getData());
        assertEquals(3, service.getPasterCategories().size());
    }

    @Test
    public void probeTellsNotModifiedForTheCurrentVersionOnly() throws Exception {
        loadCategories(service, handler);
        service.probePasterCate(handler, "face");
        // The probe of a current category succeeds with hasModified false and hasMore true.
        ObdevioResult current = handler.await(5);
        assertTrue(current.getSucceed());
        assertFalse(current.getHasModified());
        assertTrue(current.getHasMore());

        // Lowering the held timestamp from 5 to 4 is enough for the next probe to report a change.
        service.getPasterCategory("face").timestamp = 4L; // a copy from before the server's last change
        service.probePasterCate(handler, "face");
        assertTrue(handler.await(5).getHasModified());
    }

    @Test
    public void aCategoryPageAndItsNextPageArrive() throws Exception {
        loadCategories(service, handler);
        service.getPasterCategory("face").timestamp = 4L;
        // The stale timestamp 4 makes this first page come back as modified; true here and false
        // below ask for the first page and then the next one.
        service.getPasteCate(handler, "face", true);
        ObdevioResult first = handler.await(ServiceHandlerEvent.MSG_GET_PASTER_CATE);
        assertTrue(first.getHasModified());
        assertTrue(first.getHasMore());
        PasterCategory page = ((Bundle) first.getData()).getParcelable(PasterService.KEY_CATEGORY_TAG);
        assertEquals(Arrays.asList("face_warm", "face_cool"), setIds(page));
        // Receiving the page raises the held category's timestamp back to the server's 5.
        assertEquals(5L, service.getPasterCategory("face").timestamp);

        service.getPasteCate(handler, "face", false);
        ObdevioResult next = handler.await(ServiceHandlerEvent.MSG_GET_PASTER_CATE);
        assertFalse(next.getHasMore());
        page = ((Bundle) next.getData()).getParcelable(PasterService.KEY_CATEGORY_TAG);
        assertEquals(Arrays.asList("face_green"), setIds(page));
        PasterCategory held = service.getPasterCategory("face");
        // The second page, face_green, is appended to the held sets instead of replacing them, and
        // attachInfo is empty once no more pages remain.
        assertEquals(Arrays.asList("face_warm", "face_cool", "face_green"), setIds(held));
        assertEquals("", held.attachInfo);

        service.recycle();
        // A fresh service reads all three sets back from the database, so the appended page was
        // stored as well.
        service = PasterService.getPasterService();
        assertEquals(setIds(held), setIds(service.getPasterCategory("face")));
    }

    @Test
    public void recommendedPastersArrivePageByPage() throws Exception {
        // Both calls pass the same 0 and null, yet the second gets the next page, so the position
        // comes from the service, not from the arguments.
        service.getPasterList(handler, 0, null);
        Bundle first = (Bundle) handler.await(ServiceHandlerEvent.MSG_GET_PASTER_LIST).getData();
        List<ImagePasterInfo> pasters = first.getParcelableArrayList(PasterService.KEY_PASTER_TAG_LIST);
        assertEquals(4, pasters.size());
        assertEquals("hot_1", pasters.get(0).pasterId);
        assertEquals(server.getUrl() + "paster/hot_1.png", pasters.get(0).pasterUrl);
        assertTrue(first.getBoolean(PasterService.KEY_PASTERS_HAS_MORE));
        // Page one holds 4 of the 6 in total, hence hasMore is true; page two starts at hot_5 and
        // ends the list.
        assertEquals(6, first.getInt(PasterService.KEY_TOTAL_COUNT));

        service.getPasterList(handler, 0, null);
        Bundle next = (Bundle) handler.await(ServiceHandlerEvent.MSG_GET_PASTER_LIST).getData();
        pasters = next.getParcelableArrayList(PasterService.KEY_PASTER_TAG_LIST);
        assertEquals("hot_5", pasters.get(0).pasterId);
        assertFalse(next.getBoolean(PasterService.KEY_PASTERS_HAS_MORE));
        assertEquals(6, service.getImagePasterInfos().size());
        // All 6 pasters from both pages are held by the service and stored in the database that
        // PasterListDataManger reads.
        assertEquals(6, new PasterListDataManger().getDbCacheManager().queryData().size());
    }

    @Test
    public void withoutAServerTheResultFails() throws Exception {
        // Removing the property after setUp leaves the service without a server URL; the failure
        // still arrives as an unsuccessful result with a message.
        System.clearProperty(QZoneBusinessLooper.SERVER_PROPERTY);
        service.getPasterCateList(handler, null);
        ObdevioResult result = handler.await(ServiceHandlerEvent.MSG_GET_PASTER_CATE_LIST);
        assertFalse(result.getSucceed());
        assertNotNull(result.getMessage());
    }
}
