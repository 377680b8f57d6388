/*
 * Describes one paster within a PasterSet as a JCE struct: writeTo puts its id, thumbnail file
 * struct, large-image name and URL under tags 0 to 3, skipping nulls, and readFrom reads them back
 * as optional tags.
 */
package ZALSAFEN;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * One paster of a set: its thumbnail (stFileInfo) and its full image, named stLargeFileName inside
 * the set zip and downloadable alone from strLargeFileUrl.
 */
public final class PasterView extends JceStruct {
    /**
     * Type sample for tag 1: only its class matters to the reader, so it is never filled.
     */
    static CustomFileInfo cache_stFileInfo = new CustomFileInfo();
    public String strPasterId = "";
    public CustomFileInfo stFileInfo = null;
    public String stLargeFileName = "";
    public String strLargeFileUrl = "";

    public PasterView() {

    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (null != this.strPasterId) {
            _os.write(this.strPasterId, 0);
        }
        if (null != this.stFileInfo) {
            _os.write(this.stFileInfo, 1);
        }
        if (null != this.stLargeFileName) {
            _os.write(this.stLargeFileName, 2);
        }
        if (null != this.strLargeFileUrl) {
            _os.write(this.strLargeFileUrl, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.strPasterId = _is.readString(0, false);
        // The cast to CustomFileInfo matches the class of the sample passed to the reader.
        this.stFileInfo = (CustomFileInfo) _is.read(cache_stFileInfo, 1, false);
        this.stLargeFileName = _is.readString(2, false);
        this.strLargeFileUrl = _is.readString(3, false);
    }
}
