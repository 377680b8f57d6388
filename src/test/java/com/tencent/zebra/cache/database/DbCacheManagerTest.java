/*
 * Tests DbCacheManager through PasterCateDataManger. Categories built by category() are saved, the
 * manager is closed, and query reads them back through queryData. Between them, the tests show
 * that a second saveData argument of 2 replaces the stored rows and 1 appends to them. A table
 * whose version in db_cache_meta differs from the current one is rebuilt when the cache is opened
 * again.
 */
package com.tencent.zebra.cache.database;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import com.obdevio.zebra.CustomFileInfo;
import com.obdevio.zebra.PasterCategory;
import com.obdevio.zebra.PasterSet;
import com.obdevio.zebra.PasterView;
import com.tencent.zebra.manager.PasterCateDataManger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cache database as the paster code uses it: through PasterCateDataManger. */
@RunWith(RobolectricTestRunner.class)
public class DbCacheManagerTest {
    private final PasterCateDataManger manager = new PasterCateDataManger();

    @After
    public void close() {
        manager.close();
    }

    private static PasterCategory category(String id) {
        PasterCategory category = new PasterCategory();
        category.categoryId = id;
        category.name = "name " + id;
        // Every category gets timestamp 7 and one set holding one view with a file URL, so nested
        // fields can be checked after the round trip.
        category.timestamp = 7L;
        PasterView view = new PasterView();
        view.strPasterId = id + "-p";
        view.stFileInfo = new CustomFileInfo();
        view.stFileInfo.fileUrl = "http://127.0.0.1/" + id + ".png";
        PasterSet set = new PasterSet();
        set.strPasterSetId = id + "-s";
        set.vecView = new ArrayList<>(Arrays.asList(view));
        category.vecPaster = new ArrayList<>(Arrays.asList(set));
        return category;
    }

    private List<PasterCategory> query() {
        // Unchecked cast: the rows from queryData are taken as categories.
        return (List<PasterCategory>) manager.getDbCacheManager().queryData();
    }

    @Test
    public void savedCategoriesComeBackAfterTheCacheIsReopened() {
        manager.getDbCacheManager().saveData(Arrays.asList(category("a"), category("b")), 2);
        // Closing before the query makes the rows come back through a reopened cache.
        manager.close();

        List<PasterCategory> rows = query();
        // Besides list equality, the timestamp and the nested file URL are checked explicitly
        // below.
        assertEquals(Arrays.asList(category("a"), category("b")), rows);
        assertEquals(7L, rows.get(1).timestamp);
        PasterView view = rows.get(1).vecPaster.get(0).vecView.get(0);
        assertEquals("http://127.0.0.1/b.png", view.stFileInfo.fileUrl);
    }

    @Test
    public void replaceDropsTheOldRowsAndAppendKeepsThem() {
        manager.getDbCacheManager().saveData(Arrays.asList(category("a")), 2);
        // Mode 1 adds b after a; the mode-2 save below then leaves only c.
        manager.getDbCacheManager().saveData(Arrays.asList(category("b")), 1);
        assertEquals(Arrays.asList(category("a"), category("b")), query());

        manager.getDbCacheManager().saveData(Arrays.asList(category("c")), 2);
        assertEquals(Arrays.asList(category("c")), query());
    }

    @Test
    public void aTableOfAnotherVersionIsRebuilt() {
        DbCacheManager cache = manager.getDbCacheManager();
        cache.saveData(Arrays.asList(category("a")), 2);
        // the table as an older version left it: other columns, version 0
        SQLiteDatabase db = cache.database.getWritableDatabase();
        db.execSQL("DROP TABLE paster_cate_list_table");
        // The replacement table has a column named old, holds one row, and its meta version is set
        // to 0; after reopening, that row must not be returned and the next save must go into the
        // rebuilt table.
        db.execSQL("CREATE TABLE paster_cate_list_table (_id INTEGER PRIMARY KEY, old TEXT)");
        db.execSQL("INSERT INTO paster_cate_list_table (old) VALUES ('x')");
        db.execSQL("UPDATE db_cache_meta SET version = 0 WHERE name = 'paster_cate_list_table'");
        manager.close();

        assertEquals(0, query().size());
        manager.getDbCacheManager().saveData(Arrays.asList(category("b")), 1);
        assertEquals(Arrays.asList(category("b")), query());
    }
}
