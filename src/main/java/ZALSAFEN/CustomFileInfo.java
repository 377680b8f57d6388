/*
 * Describes one file record as a JCE struct: type code, URL, MD5, size, and image width and height
 * under tags 0 to 5. writeTo and readFrom use the same tags, and every tag is read as not
 * required.
 */
package ZALSAFEN;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * One file on the paster server: a thumbnail, a paster image or a set zip.
 */
public final class CustomFileInfo extends JceStruct {
    public int iFileType = 0;
    public String strFileUrl = "";
    public String strFileMd5 = "";
    public int iFileSize = 0;
    public int iImageWidth = 0;
    public int iImageHeight = 0;

    public CustomFileInfo() {

    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.iFileType, 0);
        // A null string is not written, so its tag is simply absent from the stream.
        if (null != this.strFileUrl) {
            _os.write(this.strFileUrl, 1);
        }
        if (null != this.strFileMd5) {
            _os.write(this.strFileMd5, 2);
        }
        _os.write(this.iFileSize, 3);
        _os.write(this.iImageWidth, 4);
        _os.write(this.iImageHeight, 5);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // For int fields the current value is passed in as the fallback when the tag is missing.
        this.iFileType = _is.read(this.iFileType, 0, false);
        this.strFileUrl = _is.readString(1, false);
        this.strFileMd5 = _is.readString(2, false);
        this.iFileSize = _is.read(this.iFileSize, 3, false);
        this.iImageWidth = _is.read(this.iImageWidth, 4, false);
        this.iImageHeight = _is.read(this.iImageHeight, 5, false);
    }
}
