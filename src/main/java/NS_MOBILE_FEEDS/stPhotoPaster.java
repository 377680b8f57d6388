package NS_MOBILE_FEEDS;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * A paster placed on a photo, as a feed names it.
 */
public final class stPhotoPaster extends JceStruct {
    /**
     * Tag 0 on the wire; writeTo and readFrom must keep the same tag. A null id is left out of the
     * stream.
     */
    public String paster_id = "";

    public stPhotoPaster() {

    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (null != this.paster_id) {
            _os.write(this.paster_id, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.paster_id = _is.readString(0, false);
    }
}
