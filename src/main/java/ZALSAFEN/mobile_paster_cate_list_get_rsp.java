/*
 * Holds a list reply: a list of category objects, attach and extension string maps, a result code,
 * a settle time and a map from category id to a long version, coded as JCE tags 0 to 5. writeTo
 * skips each null reference field but always writes iCode and uiSettleTime. readFrom reads every
 * tag in the same order with the matching static sample. A reply from the three-argument
 * constructor never carries tag 5, because mapSettleTime stays null.
 */
package ZALSAFEN;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class mobile_paster_cate_list_get_rsp extends JceStruct {
    /**
     * Sample for tag 0; the single element the static block adds tells the reader the list's
     * element type.
     */
    static ArrayList<PasterCategory> cache_vecPasterCate = new ArrayList<PasterCategory>();
    static Map<String, String> cache_mapAttachInfo = new HashMap<String, String>();
    static Map<String, String> cache_mapExtInfo = new HashMap<String, String>();
    /**
     * Sample for tag 5 with a long value, so that map's values are read as Long rather than
     * String.
     */
    static Map<String, Long> cache_mapSettleTime = new HashMap<String, Long>();
    public ArrayList<PasterCategory> vecPasterCate = null;

    public Map<String, String> mapAttachInfo = null;

    // 扩展字段
    public Map<String, String> mapExtInfo = null;

    // -14304: the list has not changed since the request's uiSettleTime
    public int iCode = 0;

    public long uiSettleTime = 0L;

    // category id -> version of that category
    public Map<String, Long> mapSettleTime = null;

    public mobile_paster_cate_list_get_rsp() {

    }

    public mobile_paster_cate_list_get_rsp(ArrayList<PasterCategory> vecPasterCate, Map<String, String> mapAttachInfo,
            Map<String, String> mapExtInfo) {
        this.vecPasterCate = vecPasterCate;
        this.mapAttachInfo = mapAttachInfo;
        this.mapExtInfo = mapExtInfo;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (null != this.vecPasterCate) {
            _os.write(this.vecPasterCate, 0);
        }
        if (null != this.mapAttachInfo) {
            _os.write(this.mapAttachInfo, 1);
        }
        if (null != this.mapExtInfo) {
            _os.write(this.mapExtInfo, 2);
        }
        // The two primitives go out on every write, between the optional maps at tags 2 and 5.
        _os.write(this.iCode, 3);
        _os.write(this.uiSettleTime, 4);
        if (null != this.mapSettleTime) {
            _os.write(this.mapSettleTime, 5);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.vecPasterCate = (ArrayList<PasterCategory>) _is.read(cache_vecPasterCate, 0, false);
        this.mapAttachInfo = (Map<String, String>) _is.read(cache_mapAttachInfo, 1, false);
        this.mapExtInfo = (Map<String, String>) _is.read(cache_mapExtInfo, 2, false);
        this.iCode = _is.read(this.iCode, 3, false);
        this.uiSettleTime = _is.read(this.uiSettleTime, 4, false);
        // Tag 5 is read last, matching its place in writeTo; the read is optional, so a message
        // without tag 5 raises no error.
        this.mapSettleTime = (Map<String, Long>) _is.read(cache_mapSettleTime, 5, false);
    }

    static {
        cache_vecPasterCate.add(new PasterCategory());
        cache_mapAttachInfo.put("", "");
        cache_mapExtInfo.put("", "");
        cache_mapSettleTime.put("", 0L);
    }
}
