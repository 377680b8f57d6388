/*
 * Saves two paster records through the manager's database cache and reads them back, expecting an
 * equal list in the same order. The manager is closed after each test.
 */
package com.tencent.zebra.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obdevio.zebra.ImagePasterInfo;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PasterListDataMangerTest {
    private final PasterListDataManger manager = new PasterListDataManger();

    @After
    public void close() {
        manager.close();
    }

    @Test
    public void savedPastersComeBackEqual() {
        ImagePasterInfo first = new ImagePasterInfo("http://127.0.0.1/1s.png", "http://127.0.0.1/1.png", "1", 3, 4, 5);
        first.isDownload = true;
        first.matrixValue.addAll(Arrays.asList(1f, 0.5f, 2f));
        ImagePasterInfo second = new ImagePasterInfo("http://127.0.0.1/2s.png", "http://127.0.0.1/2.png", "2", 0, 0, 0);
        manager.getDbCacheManager().saveData(Arrays.asList(first, second), 2);

        List<ImagePasterInfo> rows = (List<ImagePasterInfo>) manager.getDbCacheManager().queryData();
        assertEquals(Arrays.asList(first, second), rows);
        // The download flag, matrix values, URL and last constructor argument (patternId) are each
        // checked on their own, so they are proven whatever ImagePasterInfo.equals compares.
        assertTrue(rows.get(0).isDownload);
        assertEquals(first.matrixValue, rows.get(0).matrixValue);
        assertEquals(first.pasterUrl, rows.get(0).pasterUrl);
        assertEquals(5, rows.get(0).patternId);
    }
}
