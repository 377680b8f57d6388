/*
 * Describes one paster category as a JCE struct that holds a page of PasterSet structs plus a file
 * map and an extra-info map. readFrom decodes tags 0 to 7 as optional, using the static cache_
 * samples to learn the element types of the list and maps, and writeTo writes the same tags,
 * skipping null references. The tag numbers are the wire contract with the server: renaming or
 * reordering fields changes nothing on the wire, but renumbering a tag breaks decoding on the
 * other side.
 */
package ZALSAFEN;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A paster category (one tab of the panel) with one page of its sets.
 */
public final class PasterCategory extends JceStruct {
    /**
     * Samples for the collection reads: the static block gives each one element, so the reader
     * knows to decode PasterSet, CustomFileInfo and String values.
     */
    static ArrayList<PasterSet> cache_vecPaster = new ArrayList<PasterSet>();
    static Map<String, CustomFileInfo> cache_mapFile = new HashMap<String, CustomFileInfo>();
    static Map<String, String> cache_mapExtInfo = new HashMap<String, String>();
    public String strCategoryId = "";
    public String strName = "";
    public int iShowCount = 0;
    public int iTotalCount = 0;
    public String strDescription = "";
    public ArrayList<PasterSet> vecPaster = null;
    public Map<String, CustomFileInfo> mapFile = null;
    public Map<String, String> mapExtInfo = null;

    public PasterCategory() {

    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (null != this.strCategoryId) {
            _os.write(this.strCategoryId, 0);
        }
        if (null != this.strName) {
            _os.write(this.strName, 1);
        }
        // iShowCount and iTotalCount are primitives and always written; the other fields only when
        // non-null.
        _os.write(this.iShowCount, 2);
        _os.write(this.iTotalCount, 3);
        if (null != this.strDescription) {
            _os.write(this.strDescription, 4);
        }
        if (null != this.vecPaster) {
            _os.write(this.vecPaster, 5);
        }
        if (null != this.mapFile) {
            _os.write(this.mapFile, 6);
        }
        if (null != this.mapExtInfo) {
            _os.write(this.mapExtInfo, 7);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.strCategoryId = _is.readString(0, false);
        this.strName = _is.readString(1, false);
        this.iShowCount = _is.read(this.iShowCount, 2, false);
        this.iTotalCount = _is.read(this.iTotalCount, 3, false);
        this.strDescription = _is.readString(4, false);
        // The unchecked casts hold because the samples' element types decide what the reader
        // builds.
        this.vecPaster = (ArrayList<PasterSet>) _is.read(cache_vecPaster, 5, false);
        this.mapFile = (Map<String, CustomFileInfo>) _is.read(cache_mapFile, 6, false);
        this.mapExtInfo = (Map<String, String>) _is.read(cache_mapExtInfo, 7, false);
    }

    static {
        cache_vecPaster.add(new PasterSet());
        cache_mapFile.put("", new CustomFileInfo());
        cache_mapExtInfo.put("", "");
    }
}
