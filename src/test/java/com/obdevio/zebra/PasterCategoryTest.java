/*
 * Checks how a server category list becomes PasterCategory objects. convert builds one category
 * with one set and one thumbnail view, encodes it to JCE bytes, decodes them into a fresh answer
 * and converts that, so the tests go through the wire format. The tests check that the settle time
 * becomes the category's timestamp, that thumbnail size survives, and that a copy keeps null
 * entries of the server lists.
 */
package com.obdevio.zebra;

import static org.junit.Assert.assertEquals;

import ZALSAFEN.mobile_paster_cate_list_get_rsp;

import com.qq.taf.jce.JceInputStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

/** A category list answer, encoded as the server sends it, converted as PasterService does. */
public class PasterCategoryTest {
    private static PasterCategory convert() {
        ZALSAFEN.CustomFileInfo thumb = new ZALSAFEN.CustomFileInfo();
        thumb.strFileUrl = "http://127.0.0.1/t.png";
        // Width and height differ, 120 and 80, so a swap would fail the size test.
        thumb.iImageWidth = 120;
        thumb.iImageHeight = 80;
        ZALSAFEN.PasterView view = new ZALSAFEN.PasterView();
        view.strPasterId = "p1";
        view.stFileInfo = thumb;
        ZALSAFEN.PasterSet set = new ZALSAFEN.PasterSet();
        set.strPasterSetId = "s1";
        set.vecView = new ArrayList<>();
        set.vecView.add(view);
        ZALSAFEN.PasterCategory category = new ZALSAFEN.PasterCategory();
        category.strCategoryId = "c1";
        category.strName = "cute";
        category.vecPaster = new ArrayList<>();
        category.vecPaster.add(set);
        mobile_paster_cate_list_get_rsp sent = new mobile_paster_cate_list_get_rsp();
        sent.vecPasterCate = new ArrayList<>();
        sent.vecPasterCate.add(category);
        sent.mapSettleTime = new HashMap<>();
        // The settle-time map is keyed by category id, so 1234 belongs to c1.
        sent.mapSettleTime.put("c1", 1234L);

        mobile_paster_cate_list_get_rsp rsp = new mobile_paster_cate_list_get_rsp();
        // Decoding the bytes of sent, not using sent itself, means a field lost in encoding or
        // decoding fails the test.
        rsp.readFrom(new JceInputStream(sent.toByteArray()));
        // Only one category was sent, so it is element 0 of the converted list.
        return PasterCategory.createFrom(rsp).get(0);
    }

    @Test
    public void categoryKeepsItsSettleTime() {
        assertEquals(1234L, convert().timestamp);
    }

    @Test
    public void thumbnailKeepsItsWidthAndHeight() {
        // The converted thumbnail is the project's CustomFileInfo, whose fields are imageWidth and
        // imageHeight rather than the server's iImageWidth and iImageHeight.
        CustomFileInfo thumb = convert().vecPaster.get(0).vecView.get(0).stFileInfo;
        assertEquals(120, thumb.imageWidth);
        assertEquals(80, thumb.imageHeight);
    }

    @Test
    public void copyKeepsSettleTimeAndTheNullEntriesOfTheServerLists() {
        ZALSAFEN.PasterSet set = new ZALSAFEN.PasterSet();
        set.vecView = new ArrayList<>(Arrays.asList((ZALSAFEN.PasterView) null));
        ZALSAFEN.PasterCategory category = new ZALSAFEN.PasterCategory();
        // The set list holds the set then a null; that set's view list holds one null.
        category.vecPaster = new ArrayList<>(Arrays.asList(set, null));
        // The category is converted with 1234 as its time, then merged with null; the result must
        // keep both.
        PasterCategory copy = PasterCategory.createFrom(category, "", 1234L).merge(null);
        assertEquals(1234L, copy.timestamp);
        // Nulls stay at their places: index 1 of the set list and index 0 of the first set's view
        // list.
        assertEquals(Arrays.asList(null, null), Arrays.asList(copy.vecPaster.get(1), copy.vecPaster.get(0).vecView.get(0)));
    }
}
