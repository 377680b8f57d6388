/*
 * Describes one paster set as a JCE struct: its names and image URLs, the zip of all its images,
 * its PasterView list, a new flag and extra info. writeTo emits tags 0 to 13 in ascending order,
 * always for the three ints and otherwise only for non-null fields. readFrom reads the same tags,
 * all optional, and builds the nested struct and collections from the static cache_ samples.
 */
package ZALSAFEN;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A paster set: its name, its pasters (vecView) and the zip holding all their images (stPasterZip).
 */
public final class PasterSet extends JceStruct {
    /**
     * A struct sample needs no filling: the reader uses it for its class, to build a
     * CustomFileInfo from tag 8.
     */
    static CustomFileInfo cache_stPasterZip = new CustomFileInfo();
    /**
     * The list sample gets one PasterView in the static block, so tag 9 decodes PasterView
     * elements; the map sample gets one String pair so tag 12 decodes String to String.
     */
    static ArrayList<PasterView> cache_vecView = new ArrayList<PasterView>();
    static Map<String, String> cache_mapExtInfo = new HashMap<String, String>();
    public String strPasterSetId = "";
    /**
     * iType, iProperty and iHasNewFlag are read as optional ints: an absent tag keeps the value
     * the field holds before readFrom, which is 0 on a fresh object.
     */
    public int iType = 0;
    public int iProperty = 0;
    public String strPasterName = "";
    public String strPasterFullName = "";
    public String strDescription = "";
    public String strThumbUrl = "";
    public String strItemBannerUrl = "";
    public CustomFileInfo stPasterZip = null;
    public ArrayList<PasterView> vecView = null;
    public int iHasNewFlag = 0;
    public String strTraceInfo = "";
    public Map<String, String> mapExtInfo = null;
    public String strDesignerInfo = "";

    public PasterSet() {

    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (null != this.strPasterSetId) {
            _os.write(this.strPasterSetId, 0);
        }
        _os.write(this.iType, 1);
        _os.write(this.iProperty, 2);
        if (null != this.strPasterName) {
            _os.write(this.strPasterName, 3);
        }
        if (null != this.strPasterFullName) {
            _os.write(this.strPasterFullName, 4);
        }
        if (null != this.strDescription) {
            _os.write(this.strDescription, 5);
        }
        if (null != this.strThumbUrl) {
            _os.write(this.strThumbUrl, 6);
        }
        if (null != this.strItemBannerUrl) {
            _os.write(this.strItemBannerUrl, 7);
        }
        if (null != this.stPasterZip) {
            _os.write(this.stPasterZip, 8);
        }
        if (null != this.vecView) {
            _os.write(this.vecView, 9);
        }
        // iHasNewFlag is tag 10, between the view list and the trace string; the write order
        // follows the tag order 0 to 13.
        _os.write(this.iHasNewFlag, 10);
        if (null != this.strTraceInfo) {
            _os.write(this.strTraceInfo, 11);
        }
        if (null != this.mapExtInfo) {
            _os.write(this.mapExtInfo, 12);
        }
        if (null != this.strDesignerInfo) {
            _os.write(this.strDesignerInfo, 13);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.strPasterSetId = _is.readString(0, false);
        this.iType = _is.read(this.iType, 1, false);
        this.iProperty = _is.read(this.iProperty, 2, false);
        this.strPasterName = _is.readString(3, false);
        this.strPasterFullName = _is.readString(4, false);
        this.strDescription = _is.readString(5, false);
        this.strThumbUrl = _is.readString(6, false);
        this.strItemBannerUrl = _is.readString(7, false);
        // The nested zip struct is decoded as the sample's class, and the cast restores its static
        // type.
        this.stPasterZip = (CustomFileInfo) _is.read(cache_stPasterZip, 8, false);
        this.vecView = (ArrayList<PasterView>) _is.read(cache_vecView, 9, false);
        this.iHasNewFlag = _is.read(this.iHasNewFlag, 10, false);
        this.strTraceInfo = _is.readString(11, false);
        this.mapExtInfo = (Map<String, String>) _is.read(cache_mapExtInfo, 12, false);
        this.strDesignerInfo = _is.readString(13, false);
    }

    static {
        cache_vecView.add(new PasterView());
        cache_mapExtInfo.put("", "");
    }
}
