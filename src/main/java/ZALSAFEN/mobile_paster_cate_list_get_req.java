/*
 * Holds a list request made of a tab id string, an attach map, an extension map and a settle time,
 * coded as JCE tags 0 to 3 in that order. Unlike the single-category request, the attach data is a
 * string map, and no constructor sets uiSettleTime, so it must be assigned directly before writeTo
 * if a nonzero value is wanted.
 */
package ZALSAFEN;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

public final class mobile_paster_cate_list_get_req extends JceStruct {
    /**
     * Both static maps exist only as decoding samples for tags 1 and 2; the static block gives
     * each one entry.
     */
    static Map<String, String> cache_mapAttachInfo = new HashMap<String, String>();
    static Map<String, String> cache_mapExtInfo = new HashMap<String, String>();
    public String strTabId = "";

    public Map<String, String> mapAttachInfo = null;

    // 扩展字段
    public Map<String, String> mapExtInfo = null;

    public long uiSettleTime = 0L;

    public mobile_paster_cate_list_get_req() {

    }

    public mobile_paster_cate_list_get_req(String strTabId, Map<String, String> mapAttachInfo,
            Map<String, String> mapExtInfo) {
        this.strTabId = strTabId;
        this.mapAttachInfo = mapAttachInfo;
        this.mapExtInfo = mapExtInfo;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (null != this.strTabId) {
            _os.write(this.strTabId, 0);
        }
        if (null != this.mapAttachInfo) {
            _os.write(this.mapAttachInfo, 1);
        }
        if (null != this.mapExtInfo) {
            _os.write(this.mapExtInfo, 2);
        }
        // Written unconditionally, so a request from the three-argument constructor sends 0 here.
        _os.write(this.uiSettleTime, 3);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.strTabId = _is.readString(0, false);
        this.mapAttachInfo = (Map<String, String>) _is.read(cache_mapAttachInfo, 1, false);
        this.mapExtInfo = (Map<String, String>) _is.read(cache_mapExtInfo, 2, false);
        this.uiSettleTime = _is.read(this.uiSettleTime, 3, false);
    }

    static {
        cache_mapAttachInfo.put("", "");
        cache_mapExtInfo.put("", "");
    }
}
