/*
 * Holds one answer page of recommended pasters, which QZoneBusinessLooper decodes from the answer
 * map under the request's key; readFrom fills the fields and writeTo mirrors the same three tags.
 */
package NS_MOBILE_PHOTO;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * A page of recommended pasters; strAttachInfo is the next page's cursor (blank on the last page).
 */
public final class get_paster_rsp extends JceStruct {
    /**
     * Sample list for tag 0: its single ShowPaster tells the reader which struct type each element
     * is decoded as.
     */
    static ArrayList<ShowPaster> cache_photo_pasters = new ArrayList<ShowPaster>();
    public ArrayList<ShowPaster> photo_pasters = null;
    public String strAttachInfo = "";
    public long total = 0L;

    public get_paster_rsp() {

    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (null != this.photo_pasters) {
            _os.write(this.photo_pasters, 0);
        }
        if (null != this.strAttachInfo) {
            _os.write(this.strAttachInfo, 1);
        }
        // total is a long and always written, even when the list is null.
        _os.write(this.total, 2);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.photo_pasters = (ArrayList<ShowPaster>) _is.read(cache_photo_pasters, 0, false);
        this.strAttachInfo = _is.readString(1, false);
        this.total = _is.read(this.total, 2, false);
    }

    static {
        cache_photo_pasters.add(new ShowPaster());
    }
}
