/*
 * Holds the reply to a single-category request: a category object, an attach string, a more-flag
 * int, a string map, a result code and a settle time, coded as JCE tags 0 to 5 in that order.
 * writeTo skips any null reference field but always writes the three numeric fields. readFrom
 * reads the same tags, using the static samples to learn the types of the object and map fields.
 */
package ZALSAFEN;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

public final class mobile_paster_cate_get_rsp extends JceStruct {
    /**
     * Passed to the reader for tag 0 so it knows which type to decode there.
     */
    static PasterCategory cache_stPasterCate = new PasterCategory();
    static Map<String, String> cache_mapExtInfo = new HashMap<String, String>();
    public PasterCategory stPasterCate = null;
    public String strAttachInfo = "";

    // 是否有更多的贴纸可以下拉加载
    public int iHasMore = 0;

    // 扩展字段
    public Map<String, String> mapExtInfo = null;

    // -14304: not modified since the request's uiSettleTime
    public int iCode = 0;

    public long uiSettleTime = 0L;

    public mobile_paster_cate_get_rsp() {

    }

    /**
     * Leaves iCode and uiSettleTime at 0, and those zeros are still written under tags 4 and 5.
     */
    public mobile_paster_cate_get_rsp(PasterCategory stPasterCate, String strAttachInfo, int iHasMore,
            Map<String, String> mapExtInfo) {
        this.stPasterCate = stPasterCate;
        this.strAttachInfo = strAttachInfo;
        this.iHasMore = iHasMore;
        this.mapExtInfo = mapExtInfo;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (null != this.stPasterCate) {
            _os.write(this.stPasterCate, 0);
        }
        if (null != this.strAttachInfo) {
            _os.write(this.strAttachInfo, 1);
        }
        // Ints are written unconditionally, so a zero iHasMore still appears under tag 2, unlike a
        // null object, string or map.
        _os.write(this.iHasMore, 2);
        if (null != this.mapExtInfo) {
            _os.write(this.mapExtInfo, 3);
        }
        _os.write(this.iCode, 4);
        _os.write(this.uiSettleTime, 5);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.stPasterCate = (PasterCategory) _is.read(cache_stPasterCate, 0, false);
        this.strAttachInfo = _is.readString(1, false);
        // Each primitive read passes the field's current value, which is kept when that tag is
        // absent.
        this.iHasMore = _is.read(this.iHasMore, 2, false);
        this.mapExtInfo = (Map<String, String>) _is.read(cache_mapExtInfo, 3, false);
        this.iCode = _is.read(this.iCode, 4, false);
        this.uiSettleTime = _is.read(this.uiSettleTime, 5, false);
    }

    static {
        cache_mapExtInfo.put("", "");
    }
}
