/*
 * Holds a request made of a category id string, an attach string, a string map and a long settle
 * time, and turns it into JCE tagged fields and back. writeTo emits the four values under tags 0
 * to 3, and readFrom reads the same tags into the same fields, so the two methods must keep
 * matching tag numbers and field types.
 */
package ZALSAFEN;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

public final class mobile_paster_cate_get_req extends JceStruct {
    /**
     * Serves only as a type sample for reading tag 2; the static block gives it one entry so the
     * reader can tell the key and value types.
     */
    static Map<String, String> cache_mapExtInfo = new HashMap<String, String>();
    public String strCategoryId = "";
    public String strAttachInfo = "";

    // 扩展字段
    public Map<String, String> mapExtInfo = null;

    public long uiSettleTime = 0L;

    public mobile_paster_cate_get_req() {

    }

    public mobile_paster_cate_get_req(String strCategoryId, String strAttachInfo, Map<String, String> mapExtInfo) {
        this.strCategoryId = strCategoryId;
        this.strAttachInfo = strAttachInfo;
        this.mapExtInfo = mapExtInfo;
    }

    public mobile_paster_cate_get_req(String strCategoryId, String strAttachInfo, Map<String, String> mapExtInfo,
            long uiSettleTime) {
        // Reuses the three-argument constructor and then sets uiSettleTime; that constructor alone
        // leaves it at 0, which is still sent.
        this(strCategoryId, strAttachInfo, mapExtInfo);
        this.uiSettleTime = uiSettleTime;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // Null strings and maps are skipped, so their tag is simply absent on the wire;
        // uiSettleTime, a primitive, is written on every call.
        if (null != this.strCategoryId) {
            _os.write(this.strCategoryId, 0);
        }
        if (null != this.strAttachInfo) {
            _os.write(this.strAttachInfo, 1);
        }
        if (null != this.mapExtInfo) {
            _os.write(this.mapExtInfo, 2);
        }
        _os.write(this.uiSettleTime, 3);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.strCategoryId = _is.readString(0, false);
        this.strAttachInfo = _is.readString(1, false);
        this.mapExtInfo = (Map<String, String>) _is.read(cache_mapExtInfo, 2, false);
        // The current value is passed as the fallback, so a message without tag 3 leaves
        // uiSettleTime as it was.
        this.uiSettleTime = _is.read(this.uiSettleTime, 3, false);
    }

    static {
        cache_mapExtInfo.put("", "");
    }
}
