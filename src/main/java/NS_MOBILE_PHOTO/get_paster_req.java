/*
 * Builds the request for one page of recommended pasters. QZoneBusinessLooper turns this class
 * name into get_paster_rsp to pick the struct it decodes the answer into, so the two class names
 * must stay paired.
 */
package NS_MOBILE_PHOTO;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks for a page of recommended pasters; attach_info is the cursor ("" = first page).
 */
public final class get_paster_req extends JceStruct {
    /**
     * Type sample for reading tag 2: the JCE reader takes the key and value types from its one
     * entry, which the static block puts in.
     */
    static Map<String, String> cache_busi_param = new HashMap<String, String>();
    public long uin = 0L;
    public String attach_info = "";
    public Map<String, String> busi_param = null;

    public get_paster_req() {

    }

    public get_paster_req(long uin, String attach_info, Map<String, String> busi_param) {
        this.uin = uin;
        this.attach_info = attach_info;
        this.busi_param = busi_param;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.uin, 0);
        if (null != this.attach_info) {
            _os.write(this.attach_info, 1);
        }
        if (null != this.busi_param) {
            // A null busi_param leaves tag 2 out of the packet entirely.
            _os.write(this.busi_param, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.uin = _is.read(this.uin, 0, false);
        this.attach_info = _is.readString(1, false);
        this.busi_param = (Map<String, String>) _is.read(cache_busi_param, 2, false);
    }

    static {
        cache_busi_param.put("", "");
    }
}
