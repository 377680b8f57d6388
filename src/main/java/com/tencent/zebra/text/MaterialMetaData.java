/*
 * Maps one row of the "material" table to an object and holds that table's schema: column names,
 * sort clauses, upgrade and index SQL, and the integer codes stored in the flag, mask, status and
 * type columns. Records move between storage and memory in two directions. load copies the current
 * Cursor row into the fields, and fill turns the fields back into ContentValues for an insert or
 * update. The Parcel constructor, reached through CREATOR, rebuilds a record by reading the fields
 * in one fixed order.
 */
package com.tencent.zebra.text;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

/**
 * BaseColumns supplies the _ID column name "_id". load and SORT_ORDER_PRIMARY_PRIORITY_DESC use it
 * for the database row key, which is separate from the string material id stored under COL_ID.
 */
public final class MaterialMetaData implements BaseColumns {
    public static final int INITIAL_ONLINE_PRIORITY = 10;

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd. .ttpic.material";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd. .ttpic.material";

    public static final String TABLE_NAME = "material";
    public static final String COL_ID = "id";
    public static final String COL_NAME = "name";
    public static final String COL_DESC = "desc";
    public static final String COL_CATEGORY_ID = "category_id";
    public static final String COL_SUB_CATEGORY_ID = "sub_category_id";
    public static final String COL_TRD_CATEGORY_ID = "trd_category_id";
    public static final String COL_THUMB_URL = "thumb_url";
    public static final String COL_W = "w";
    public static final String COL_H = "h";
    public static final String COL_BIG_THUMB_URL = "big_thumb_url";
    public static final String COL_PACKAGE_URL = "package_url";
    public static final String COL_PATH = "path";
    public static final String COL_MINI_SPT_VERSION = "mini_spt_version";
    public static final String COL_MASK = "mask";
    public static final String COL_FLAG = "flag";
    public static final String COL_STATUS = "status";
    public static final String COL_VERSION = "version";
    public static final String COL_PRIORITY = "priority";
    public static final String COL_PRIORITY_LOCAL = "priority_local";
    public static final String COL_TYPE = "type";
    public static final String COL_CREATE_TIME = "created";
    public static final String COL_MODIFIED_TIME = "modified";
    /**
     * These strings go straight into an ORDER BY clause. DEFAULT_SORT_ORDER expands to "priority
     * DESC", so higher priority values come first. SORT_ORDER_PRIMARY_PRIORITY_DESC puts the
     * largest row key first.
     */
    public static final String DEFAULT_SORT_ORDER = COL_PRIORITY + " DESC";
    public static final String COUNT_SORT_ORDER = COL_TRD_CATEGORY_ID + " ASC";
    public static final String SORT_ORDER_LOCAL_PRIORITY_DESC = COL_PRIORITY_LOCAL + " DESC";
    public static final String SORT_ORDER_PRIMARY_PRIORITY_DESC = _ID + " DESC";

    /**
     * Each statement adds one column (trd_category_id, w or h) to an existing table. SQLite
     * rejects ADD COLUMN for a column that already exists, so each may run only against a table
     * that still lacks that column.
     */
    public static final String SQL_ADD_COLUMN_TRD_CATEGORY_ID = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
            + COL_TRD_CATEGORY_ID + " TEXT;";
    public static final String SQL_ADD_COLUMN_W = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COL_W + " INTEGER;";
    public static final String SQL_ADD_COLUMN_H = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COL_H + " INTEGER;";
    /**
     * Each index name is the table name with a suffix appended, e.g. "materialCIIndex" on
     * category_id. A plain CREATE INDEX fails if that name already exists, so each statement runs
     * once per database.
     */
    public static final String SQL_CREATE_INDEX_CATEGORY = "CREATE INDEX " + TABLE_NAME + "CIIndex ON " + TABLE_NAME
            + "(" + COL_CATEGORY_ID + ");";
    public static final String SQL_CREATE_INDEX_SUB_CATEGORY = "CREATE INDEX " + TABLE_NAME + "SCIndex ON "
            + TABLE_NAME + "(" + COL_SUB_CATEGORY_ID + ");";
    public static final String SQL_CREATE_INDEX_PRIORITY = "CREATE INDEX " + TABLE_NAME + "PIndex ON " + TABLE_NAME
            + "(" + COL_PRIORITY + ");";
    public static final String SQL_CREATE_INDEX_PRIORITY_LOCAL = "CREATE INDEX " + TABLE_NAME + "PLIndex ON "
            + TABLE_NAME + "(" + COL_PRIORITY_LOCAL + ");";
    public static final String SQL_CREATE_INDEX_CREATE_DATE = "CREATE INDEX " + TABLE_NAME + "CDIndex ON " + TABLE_NAME
            + "(" + COL_CREATE_TIME + ");";

    // 0:不是新片首，1：是新片首
    public static final int FLAG_NOT_NEW = 0;
    public static final int FLAG_NEW = 1;

    // 0：已解锁
    public static final int MATERIAL_UNLOCK = 0b0000000000000000;
    // 1：锁定
    public static final int MATERIAL_LOCKED = 0b0000000000000001;
    /**
     * ANDing a mask with this value clears bit 0, the locked bit, and keeps bits 1 to 15. For
     * example, 0b101 (locked and hidden) becomes 0b100 (hidden only).
     */
    public static final int MATERIAL_MASK_CHANGE_UNLOCK = 0b1111111111111110;

    // 4 后台隐藏
    public static final int MATERIAL_HIDE = 0b0000000000000100;

    // 未下载
    public static final int STATUS_NOT_DOWNLOAD = 0;
    // 已下载且能使用
    public static final int STATUS_DOWNLOADED = 1;
    // 已下载且禁用
    public static final int STATUS_DOWNLOADED_DISABLE = 2;

    /**
     * 本地素材
     */
    public static final int TYPE_LOCAL = 1;
    /**
     * 在线素材
     */
    public static final int TYPE_ONLINE = 2;

    /**
     * 素材id
     */
    public String id;

    public String name;
    /**
     * 素材第一个categoryId
     */
    public String categoryId;
    /**
     * 素材第二个categoryId
     */
    public String subCategoryId;
    /**
     * 素材第三个categoryId
     */
    public String trdCategoryId;
    public String thumbUrl;
    public String bigThumbUrl;
    public String description;

    public String packageUrl;
    public String path;

    /**
     * 当前可播最低ttpic版本
     */
    public int miniSptVersion = 5;
    public int version;
    /**
     * DEFAULT_SORT_ORDER sorts on priority, while SORT_ORDER_LOCAL_PRIORITY_DESC sorts on
     * priorityLocal, so the two fields drive different listings.
     */
    public int priority;
    public int priorityLocal;
    /**
     * Bit field tested by isUnlock and cleared by MATERIAL_MASK_CHANGE_UNLOCK. The default 0 means
     * unlocked and not hidden.
     */
    public int mask = MATERIAL_UNLOCK;
    /**
     * Compared only with FLAG_NEW, by isNewFlag.
     */
    public int flag;
    /**
     * 0:未下载 1:已下载 2:已下载且禁用
     */
    public int status = STATUS_NOT_DOWNLOAD;
    /**
     * 1: 本地 2：线上
     */
    public int type = TYPE_ONLINE;
    /**
     * Row key, read from the "_id" column by load and first from a Parcel. fill never writes it,
     * so an update built from fill leaves the row key alone.
     */
    public int _id;
    public int w;
    public int h;
    public long createTime;
    public long modifiedTime;

    /**
     * Leaves every field at its declared default: miniSptVersion 5, mask unlocked, status not
     * downloaded, type online, other numbers 0 and strings null.
     */
    public MaterialMetaData() {
    }

    /**
     * Sets only the listed fields. trdCategoryId, bigThumbUrl, packageUrl, priority, flag, _id,
     * createTime and modifiedTime stay at their defaults, as do status (STATUS_NOT_DOWNLOAD) and
     * type (TYPE_ONLINE).
     */
    public MaterialMetaData(String id, String name, String desc, String categoryId,
                            String subCategoryId, String thumbUrl, String path, int miniSptVersion,
                            int version, int priorityLocal, int mask, int w, int h) {
        this.id = id;
        this.name = name;
        this.description = desc;
        this.categoryId = categoryId;
        this.subCategoryId = subCategoryId;
        this.thumbUrl = thumbUrl;
        this.path = path;
        this.miniSptVersion = miniSptVersion;
        this.version = version;
        this.priorityLocal = priorityLocal;
        this.mask = mask;
        this.w = w;
        this.h = h;
    }

    /**
     * Delegates to the 13-argument constructor, then sets trdCategoryId, the one extra field.
     */
    public MaterialMetaData(String id, String name, String desc, String categoryId,
                            String subCategoryId, String trdCategoryId, String thumbUrl, String path, int miniSptVersion,
                            int version, int priorityLocal, int mask, int w, int h) {
        this(id, name, desc, categoryId, subCategoryId, thumbUrl, path, miniSptVersion, version, priorityLocal,
                mask, w, h);
        this.trdCategoryId = trdCategoryId;
    }

    /**
     * Copies the cursor's current row into this object and returns this for chaining, so the
     * cursor must already sit on a row. Each column is looked up by name and read only when
     * getColumnIndex finds it (not -1). A narrower projection therefore leaves the other fields
     * untouched rather than reset. For example, loading a projection of only id and name onto a
     * reused instance keeps its previous mask and status.
     */
    public MaterialMetaData load(Cursor cursor) {
        // "_id" is the row key from BaseColumns, distinct from the material id read next under
        // COL_ID.
        int index = cursor.getColumnIndex(_ID);
        if (index != -1) {
            this._id = cursor.getInt(index);
        }

        final int idIndex = cursor.getColumnIndex(COL_ID);
        if (idIndex != -1) {
            this.id = cursor.getString(idIndex);
        }

        final int nameIndex = cursor.getColumnIndex(COL_NAME);
        if (nameIndex != -1) {
            this.name = cursor.getString(nameIndex);
        }

        final int descIndex = cursor.getColumnIndex(COL_DESC);
        if (descIndex != -1) {
            this.description = cursor.getString(descIndex);
        }

        final int categoryIdIndex = cursor.getColumnIndex(COL_CATEGORY_ID);
        if (categoryIdIndex != -1) {
            this.categoryId = cursor.getString(categoryIdIndex);
        }

        final int subCategoryIdIndex = cursor.getColumnIndex(COL_SUB_CATEGORY_ID);
        if (subCategoryIdIndex != -1) {
            this.subCategoryId = cursor.getString(subCategoryIdIndex);
        }

        final int trdCategoryIdIndex = cursor.getColumnIndex(COL_TRD_CATEGORY_ID);
        if (trdCategoryIdIndex != -1) {
            this.trdCategoryId = cursor.getString(trdCategoryIdIndex);
        }

        final int thumbUrlIndex = cursor.getColumnIndex(COL_THUMB_URL);
        if (thumbUrlIndex != -1) {
            this.thumbUrl = cursor.getString(thumbUrlIndex);
        }

        final int wIndex = cursor.getColumnIndex(COL_W);
        if (wIndex != -1) {
            this.w = cursor.getInt(wIndex);
        }

        final int hIndex = cursor.getColumnIndex(COL_H);
        if (hIndex != -1) {
            this.h = cursor.getInt(hIndex);
        }

        final int bigThumbUrlIndex = cursor.getColumnIndex(COL_BIG_THUMB_URL);
        if (bigThumbUrlIndex != -1) {
            this.bigThumbUrl = cursor.getString(bigThumbUrlIndex);
        }

        final int packageUrlIndex = cursor.getColumnIndex(COL_PACKAGE_URL);
        if (packageUrlIndex != -1) {
            this.packageUrl = cursor.getString(packageUrlIndex);
        }

        final int pathIndex = cursor.getColumnIndex(COL_PATH);
        if (pathIndex != -1) {
            this.path = cursor.getString(pathIndex);
        }

        final int miniSptVersionIndex = cursor.getColumnIndex(COL_MINI_SPT_VERSION);
        if (miniSptVersionIndex != -1) {
            this.miniSptVersion = cursor.getInt(miniSptVersionIndex);
        }

        final int maskIndex = cursor.getColumnIndex(COL_MASK);
        if (maskIndex != -1) {
            this.mask = cursor.getInt(maskIndex);
        }

        final int flagIndex = cursor.getColumnIndex(COL_FLAG);
        if (flagIndex != -1) {
            this.flag = cursor.getInt(flagIndex);
        }

        final int statusIndex = cursor.getColumnIndex(COL_STATUS);
        if (statusIndex != -1) {
            this.status = cursor.getInt(statusIndex);
        }

        final int versionIndex = cursor.getColumnIndex(COL_VERSION);
        if (versionIndex != -1) {
            this.version = cursor.getInt(versionIndex);
        }

        final int priorityIndex = cursor.getColumnIndex(COL_PRIORITY);
        if (priorityIndex != -1) {
            this.priority = cursor.getInt(priorityIndex);
        }

        final int priorityLocalIndex = cursor.getColumnIndex(COL_PRIORITY_LOCAL);
        if (priorityLocalIndex != -1) {
            this.priorityLocal = cursor.getInt(priorityLocalIndex);
        }

        final int typeIndex = cursor.getColumnIndex(COL_TYPE);
        if (typeIndex != -1) {
            this.type = cursor.getInt(typeIndex);
        }

        final int createTimeIndex = cursor.getColumnIndex(COL_CREATE_TIME);
        if (createTimeIndex != -1) {
            this.createTime = cursor.getLong(createTimeIndex);
        }

        final int modifiedTimeIndex = cursor.getColumnIndex(COL_MODIFIED_TIME);
        if (modifiedTimeIndex != -1) {
            this.modifiedTime = cursor.getLong(modifiedTimeIndex);
        }

        return this;
    }

    /**
     * Builds ContentValues for every column except _id, so the result suits both insert and
     * update. Null strings become SQL NULL. An update from it overwrites every listed column,
     * including ones this object never loaded: after load from a projection of only id and name,
     * fill still writes mask, status and the rest with whatever those fields hold.
     */
    public ContentValues fill() {
        ContentValues cv = new ContentValues();
        cv.put(COL_ID, this.id);
        cv.put(COL_NAME, this.name);
        cv.put(COL_DESC, this.description);
        cv.put(COL_CATEGORY_ID, this.categoryId);
        cv.put(COL_SUB_CATEGORY_ID, this.subCategoryId);
        cv.put(COL_TRD_CATEGORY_ID, this.trdCategoryId);
        cv.put(COL_THUMB_URL, this.thumbUrl);
        cv.put(COL_W, w);
        cv.put(COL_H, h);
        cv.put(COL_BIG_THUMB_URL, this.bigThumbUrl);
        cv.put(COL_PACKAGE_URL, this.packageUrl);
        cv.put(COL_PATH, this.path);
        cv.put(COL_MINI_SPT_VERSION, this.miniSptVersion);
        cv.put(COL_MASK, this.mask);
        cv.put(COL_FLAG, this.flag);
        cv.put(COL_STATUS, this.status);
        cv.put(COL_VERSION, this.version);
        cv.put(COL_PRIORITY, this.priority);
        cv.put(COL_PRIORITY_LOCAL, this.priorityLocal);
        cv.put(COL_TYPE, this.type);
        cv.put(COL_CREATE_TIME, this.createTime);
        cv.put(COL_MODIFIED_TIME, this.modifiedTime);
        return cv;
    }

    /**
     * True only when flag equals FLAG_NEW (1). Any other value, including 0 and unknown codes,
     * counts as not new.
     */
    public boolean isNewFlag() {
        return flag == FLAG_NEW;
    }

    /**
     * Tests bit 0 alone, so other bits are ignored: mask 4 (hidden) counts as unlocked, and mask 5
     * as locked. Being static, it takes a raw mask value, e.g. straight from the mask column.
     */
    public static boolean isUnlock(int mask) {
        return (mask & MATERIAL_LOCKED) == 0;
    }

    /**
     * Includes only identity, category and state fields. URLs, path, size, versions, priorities
     * and times are left out.
     */
    @Override
    public String toString() {
        return "MaterialMetaData{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", categoryId='" + categoryId + '\'' +
                ", subCategoryId='" + subCategoryId + '\'' +
                ", trdCategoryId='" + trdCategoryId + '\'' +
                ", mask=" + mask +
                ", flag=" + flag +
                ", status=" + status +
                '}';
    }

    /**
     * createFromParcel hands the Parcel to the Parcel constructor, and newArray only allocates an
     * array whose slots are null.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator<MaterialMetaData>() {
        @Override
        public MaterialMetaData createFromParcel(Parcel in) {
            return new MaterialMetaData(in);
        }

        @Override
        public MaterialMetaData[] newArray(int size) {
            return new MaterialMetaData[size];
        }
    };

    /**
     * Reads the fields in a fixed order: _id as an int, then ten strings from id to path, then ten
     * ints from miniSptVersion to h, then createTime and modifiedTime as longs. Whatever wrote the
     * Parcel must use the same types in the same order, or every later read shifts. This order
     * differs from fill's column order: here w and h come after type.
     */
    public MaterialMetaData(Parcel in) {
        this._id = in.readInt();
        this.id = in.readString();
        this.name = in.readString();
        this.description = in.readString();
        this.categoryId = in.readString();
        this.subCategoryId = in.readString();
        this.trdCategoryId = in.readString();
        this.thumbUrl = in.readString();
        this.bigThumbUrl = in.readString();
        this.packageUrl = in.readString();
        this.path = in.readString();
        this.miniSptVersion = in.readInt();
        this.version = in.readInt();
        this.mask = in.readInt();
        this.flag = in.readInt();
        this.status = in.readInt();
        this.priority = in.readInt();
        this.priorityLocal = in.readInt();
        this.type = in.readInt();
        this.w = in.readInt();
        this.h = in.readInt();
        this.createTime = in.readLong();
        this.modifiedTime = in.readLong();
    }
}
