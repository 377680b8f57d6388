/*
 * Carries one recommended paster as a JCE struct inside get_paster_rsp's list. writeTo puts the
 * fields under fixed tags 0 to 6, and readFrom reads the same tags back, so both methods and the
 * server must agree on those numbers.
 */
package NS_MOBILE_PHOTO;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * A recommended paster: its thumbnail (show_url) and the http(s) URL of its full image (paster_url).
 */
public final class ShowPaster extends JceStruct {
    public String show_url = "";
    public String paster_url = "";
    public String paster_id = "";
    public int app_id = 0;
    public int resource_id = 0;
    public int pattern_id = 0;
    public String res_traceinfo = "";

    public ShowPaster() {

    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (null != this.show_url) {
            _os.write(this.show_url, 0);
        }
        if (null != this.paster_url) {
            _os.write(this.paster_url, 1);
        }
        if (null != this.paster_id) {
            _os.write(this.paster_id, 2);
        }
        // The three ints are always written, since a primitive has no null, while a null string is
        // simply left off the wire.
        _os.write(this.app_id, 3);
        _os.write(this.resource_id, 4);
        _os.write(this.pattern_id, 5);
        if (null != this.res_traceinfo) {
            _os.write(this.res_traceinfo, 6);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.show_url = _is.readString(0, false);
        this.paster_url = _is.readString(1, false);
        this.paster_id = _is.readString(2, false);
        // Every read is optional (false); each int read passes the field's current value, which is
        // kept when the tag is absent.
        this.app_id = _is.read(this.app_id, 3, false);
        this.resource_id = _is.read(this.resource_id, 4, false);
        this.pattern_id = _is.read(this.pattern_id, 5, false);
        this.res_traceinfo = _is.readString(6, false);
    }
}
