/*
 * Holds one paster category and moves it between three forms: the network objects in ZALSAFEN, an
 * Android Parcel, and a database row described by DB_CREATOR. createFrom builds categories from a
 * list response and hands each nested set to PasterSet.createFrom, which in turn builds PasterView
 * items. writeTo and DB_CREATOR.createFromCursor store the scalar fields as columns and the set
 * list and two maps as marshalled Parcel blobs. merge and fetchDataFrom combine two copies of a
 * category, and the static attach-info helpers keep a single string in a SharedPreferences file
 * whose name includes the table version.
 */
package com.obdevio.zebra;

import ZALSAFEN.mobile_paster_cate_list_get_rsp;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tencent.qphone.base.util.BaseApplication;
import com.tencent.zebra.cache.database.DbCacheData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <br>类描述: 贴图分类
 */
public class PasterCategory  extends DbCacheData implements Parcelable, Cloneable{
  /**
   * SQL column types, paired with the column names below in DB_CREATOR.structure(); the three
   * collection fields are typed BLOB because writeTo turns them into marshalled Parcel bytes.
   */
  public static final String TYPE_CATEGORY_ID = "TEXT";
  public static final String TYPE_CATEGORY_NAME = "TEXT";
  public static final String TYPE_SHOW_COUNT = "INTEGER";
  public static final String TYPE_TOTAL_COUNT = "INTEGER";
  public static final String TYPE_DESCRIPTION = "TEXT";
  public static final String TYPE_ATTACHINFO = "TEXT";
  public static final String TYPE_VEC_PASTER = "BLOB";
  public static final String TYPE_MAP_FILE = "BLOB";
  public static final String TYPE_MAP_EXT_INFO = "BLOB";
  public static final String TYPE_TIMESTAMP = "INTEGER";

  /**
   * Column names, also used as ContentValues keys in writeTo and as cursor lookups in
   * createFromCursor; ATTACHINFO also serves as the SharedPreferences key in saveAttachInfo and
   * getAttachInfo.
   */
  public static final String CATEGORY_ID = "categoryId";
  public static final String CATEGORY_NAME = "name";
  public static final String SHOW_COUNT = "showCount";
  public static final String TOTAL_COUNT = "totalCount";
  public static final String DESCRIPTION = "description";
  public static final String ATTACHINFO = "attachinfo";
  public static final String VEC_PASTER = "vecPaster";
  public static final String MAP_FILE = "mapFile";
  public static final String MAP_EXT_INFO = "mapExtInfo";
  public static final String TIMESTAMP = "timestamp";

  /**
   * 创建器,实现Parcelable
   */
  public static final Parcelable.Creator<PasterCategory> CREATOR =
      new Parcelable.Creator<PasterCategory>() {
        /**
         * 从PARCEL解析出实体类
         * @param source 序列化解析器
         * @return 返回实体类
         */
        public PasterCategory createFromParcel(Parcel source) {
          return new PasterCategory(source);
        }

        /**
         * 产生指定长度的对象数组
         * @param size 对象大小
         * @return 返回实体类数组
         */
        public PasterCategory[] newArray(int size) {
          return new PasterCategory[size];
        }
      };

  /**
   * 数据库创建器
   */
  public static final DbCreator<PasterCategory> DB_CREATOR = new DbCreator<PasterCategory>(){
    @Override
    public Structure[] structure() {
      // Ten columns, one per persisted field; createFromCursor finds each by name with
      // getColumnIndex, so the array order does not affect reading.
      Structure categoryId = new Structure(CATEGORY_ID, TYPE_CATEGORY_ID);
      Structure name = new Structure(CATEGORY_NAME, TYPE_CATEGORY_NAME);
      Structure showCount = new Structure(SHOW_COUNT, TYPE_SHOW_COUNT);
      Structure totalCount = new Structure(TOTAL_COUNT, TYPE_TOTAL_COUNT);
      Structure description = new Structure(DESCRIPTION, TYPE_DESCRIPTION);
      Structure attachinfo = new Structure(ATTACHINFO, TYPE_ATTACHINFO);
      Structure vecPaster = new Structure(VEC_PASTER, TYPE_VEC_PASTER);
      Structure mapFile = new Structure(MAP_FILE, TYPE_MAP_FILE);
      Structure mapExtInfo = new Structure(MAP_EXT_INFO, TYPE_MAP_EXT_INFO);
      Structure timestamp = new Structure(TIMESTAMP, TYPE_TIMESTAMP);
      Structure[] structures = {categoryId, name, showCount, totalCount, description, attachinfo, vecPaster, mapFile, mapExtInfo, timestamp};
      return structures;
    }

    @Override
    public String sortOrder() {
      return null;
    }

    @Override
    public int version() {
      // This version number also feeds getSharedPreferencesName, so raising it moves the
      // attach-info preference to a new file name as well.
      return 1;
    }

    @Override
    public PasterCategory createFromCursor(Cursor cursor) {
      PasterCategory category = new PasterCategory();
      category.categoryId = cursor.getString(cursor.getColumnIndex(CATEGORY_ID));
      category.name = cursor.getString(cursor.getColumnIndex(CATEGORY_NAME));
      category.showCount = cursor.getInt(cursor.getColumnIndex(SHOW_COUNT));
      category.totalCount = cursor.getInt(cursor.getColumnIndex(TOTAL_COUNT));
      category.description = cursor.getString(cursor.getColumnIndex(DESCRIPTION));
      category.attachInfo = cursor.getString(cursor.getColumnIndex(ATTACHINFO));

      // Each blob holds the bytes that writeTo produced: unmarshall loads them into a fresh
      // Parcel, setDataPosition(0) rewinds so reading starts at the first byte, and recycle
      // returns the Parcel once the value is read.
      byte[] vecPaster = cursor.getBlob(cursor.getColumnIndex(VEC_PASTER));
      Parcel p = Parcel.obtain();
      p.unmarshall(vecPaster, 0, vecPaster.length);
      p.setDataPosition(0);
      // A list that writeTo wrote as null is read back as null here.
      category.vecPaster = p.readArrayList(getClass().getClassLoader());
      p.recycle();
      
      byte[] mapFile = cursor.getBlob(cursor.getColumnIndex(MAP_FILE));
      p = Parcel.obtain();
      p.unmarshall(mapFile, 0, mapFile.length);
      p.setDataPosition(0);
      // mapFile and mapExtInfo repeat the unmarshall, rewind, read and recycle steps; a map
      // written as null reads back as null.
      category.mapFile = p.readHashMap(getClass().getClassLoader());
      p.recycle();
      
      byte[] mapExtInfo = cursor.getBlob(cursor.getColumnIndex(MAP_EXT_INFO));
      p = Parcel.obtain();
      p.unmarshall(mapExtInfo, 0, mapExtInfo.length);
      p.setDataPosition(0);
      category.mapExtInfo = p.readHashMap(getClass().getClassLoader());
      p.recycle();
      
      category.timestamp = cursor.getLong(cursor.getColumnIndex(TIMESTAMP));
      return category;
    }
  };

  /**
   * 分类ID
   */
  public String categoryId = "";
  /**
   * 分类名称
   */
  public String name = "";
  /**
   * 展示数
   */
  public int showCount = 0;
  /**
   * 所有贴纸数
   */
  public int totalCount = 0;
  /**
   * 描述
   */
  public String description = "";

  /**
   * 分类包含的标签
   */
  public String attachInfo = "";
  
  /**
  * 贴纸列表
  */
  public ArrayList<PasterSet> vecPaster = null;
  /**
  * 文件信息
  */
  public Map<String, CustomFileInfo> mapFile = null;
  /**
  * 扩展属性
  */
  public Map<String, String> mapExtInfo = null;
  /**
   * 时间戳
   */
  public long timestamp = 0L;

  /**
   * Leaves every field at its declared default: empty strings, zero counts and null collections.
   */
  public PasterCategory() {
    super();
  }

  /**
   * Reads fields in exactly the order writeToParcel writes them; changing one side without the
   * other shifts every later read. The three collections are created before readList and readMap
   * fill them, so they are empty rather than null when the sender's were null.
   */
  PasterCategory(Parcel source) {
    this.categoryId = source.readString();
    this.name = source.readString();
    this.showCount = source.readInt();
    this.totalCount = source.readInt();
    this.description = source.readString();
    this.attachInfo = source.readString();
    this.vecPaster = new ArrayList<>();
    this.mapFile = new HashMap<>();
    this.mapExtInfo = new HashMap<>();
    source.readList(vecPaster, getClass().getClassLoader());
    source.readMap(mapFile, getClass().getClassLoader());
    source.readMap(mapExtInfo, getClass().getClassLoader());
    this.timestamp = source.readLong();
  }

  /**
   * 将自身属性写入 Parcel
   *
   * @param dest 将自身属性写入 Parcel
   * @param flags 标签
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Write order must match the Parcel constructor. writeList and writeMap tag each element with
    // its type, so PasterSet and CustomFileInfo values go through their own Parcelable code.
    dest.writeString(this.categoryId);
    dest.writeString(this.name);
    dest.writeInt(this.showCount);
    dest.writeInt(this.totalCount);
    dest.writeString(this.description);
    dest.writeString(this.attachInfo);
    dest.writeList(this.vecPaster);
    dest.writeMap(this.mapFile);
    dest.writeMap(this.mapExtInfo);
    dest.writeLong(this.timestamp);
  }

  @Override
  public void writeTo(ContentValues contentValues) {
    // Fills one database row; each key matches a column from DB_CREATOR.structure().
    contentValues.put(CATEGORY_ID, categoryId);
    contentValues.put(CATEGORY_NAME, name);
    contentValues.put(SHOW_COUNT, showCount);
    contentValues.put(TOTAL_COUNT, totalCount);
    contentValues.put(DESCRIPTION, description);
    contentValues.put(ATTACHINFO, attachInfo);
    
    // Each collection is written into its own Parcel and marshalled to bytes for a BLOB column;
    // createFromCursor reverses these steps.
    Parcel p = Parcel.obtain();
    p.writeList(vecPaster);
    byte[] bytes = p.marshall();     
    p.recycle();
    contentValues.put(VEC_PASTER, bytes);
    
    p = Parcel.obtain();
    p.writeMap(mapFile);
    bytes = p.marshall();
    p.recycle();
    contentValues.put(MAP_FILE, bytes);
    
    p = Parcel.obtain();
    p.writeMap(mapExtInfo);
    bytes = p.marshall();
    p.recycle();
    contentValues.put(MAP_EXT_INFO, bytes);
    
    contentValues.put(TIMESTAMP, timestamp);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
  * 从网络响应实体创建
  * @param rsp 网络响应实体
  * @return 返回贴图分类列表
  */
  public static List<PasterCategory> createFrom(mobile_paster_cate_list_get_rsp rsp){
      // Returns an empty list, not null, when rsp or its category list is null or empty; null
      // categories are skipped.
      ArrayList<PasterCategory> pasterCategoryVector = new ArrayList<>();
      
      if(rsp != null && rsp.vecPasterCate != null && rsp.vecPasterCate.size() > 0){
         for(ZALSAFEN.PasterCategory category : rsp.vecPasterCate){
            if(category == null){
              continue;
            }
            // Both side maps are keyed by strCategoryId. A missing attach entry leaves attachInfo
            // null, while a missing settle time falls back to 0: with mapSettleTime {"a":100},
            // category "a" gets timestamp 100 and category "b" gets 0.
            String attachInfo = "";
            if(rsp.mapAttachInfo != null){
              attachInfo = rsp.mapAttachInfo.get(category.strCategoryId);
            }

            long timestamp = 0L;
            if(rsp.mapSettleTime != null){
              Long settleTime = rsp.mapSettleTime.get(category.strCategoryId);
              timestamp = settleTime != null ? settleTime : 0L;
            }

            // The null check drops nothing in practice, because createFrom returns null only for a
            // null category and those were skipped above.
            PasterCategory item = createFrom(category,attachInfo,timestamp);
            if(item != null){
              pasterCategoryVector.add(item);
            }
         }
      }
     
      return pasterCategoryVector;
  }

  /**
  * 从PasterCategory网络实体创建
  * @param category 分类列表里面的PasterCategory网络实体
  * @param attachInfo 包含的标签
  * @param timestamp 时间戳
  * @return 返回PasterCategory实体
  */
  public static PasterCategory createFrom(ZALSAFEN.PasterCategory  category,String attachInfo,long timestamp){
     
      if(category == null){
        return null;
      }
      
      // Scalars are copied as they are, so a null string from the network replaces the
      // empty-string default.
      PasterCategory item = new PasterCategory();
      item.categoryId = category.strCategoryId;
      item.name = category.strName;
      item.showCount = category.iShowCount;
      item.totalCount = category.iTotalCount;
      item.description = category.strDescription;
      item.attachInfo = attachInfo;

      // A null or empty network list leaves vecPaster null. Each set is tagged with this
      // category's id, and a null set becomes a null element because PasterSet.createFrom returns
      // null for it.
      if(category.vecPaster != null && category.vecPaster.size() > 0){
         item.vecPaster = new ArrayList<>();
         for(ZALSAFEN.PasterSet set : category.vecPaster){
           PasterSet pasterSet = PasterSet.createFrom(set, item.categoryId);
           item.vecPaster.add(pasterSet);
         }
      }
      
      // A null map stays null, but an empty one becomes an empty HashMap; each file info is
      // converted with CustomFileInfo.createFrom.
      if(category.mapFile != null){
        item.mapFile = new HashMap<>();
        Set<Map.Entry<String,ZALSAFEN.CustomFileInfo>> entries = category.mapFile.entrySet();
          for(Map.Entry<String,ZALSAFEN.CustomFileInfo> entry : entries){
           if(entry == null){
             continue;
           }
           String key = entry.getKey();
           ZALSAFEN.CustomFileInfo info = entry.getValue();
           item.mapFile.put(key,CustomFileInfo.createFrom(info));
         }
      }
      
      if(category.mapExtInfo != null){
         item.mapExtInfo = new HashMap<>();
         Set<Map.Entry<String,String>> entries = category.mapExtInfo.entrySet();
         for(Map.Entry<String,String> entry : entries){
           if(entry == null){
             continue;
           }
           String key = entry.getKey();
           String value = entry.getValue();
           item.mapExtInfo.put(key,value);
         }
      }

      item.timestamp = timestamp;
      
      return item;
  }



  @Override
  protected PasterCategory clone(){
       // Deep-copies the nested sets and file infos through their own clone methods, so the copy
       // can be edited without touching this one; strings, including mapExtInfo values, are
       // shared.
       PasterCategory category = new PasterCategory();
       category.categoryId = this.categoryId;
       category.name = this.name;
       category.showCount = this.showCount;
       category.totalCount = this.totalCount;
       category.description = this.description;
       category.attachInfo = this.attachInfo;
       category.timestamp = this.timestamp;
       
       // An empty vecPaster becomes null in the copy, matching createFrom. A null set, which
       // createFrom keeps, stays null.
       if(vecPaster != null && vecPaster.size() > 0){
           category.vecPaster = new ArrayList<>();
           for(PasterSet set : vecPaster){
             PasterSet setCopy = set == null ? null : set.clone();
             category.vecPaster.add(setCopy);
           }
       }
       
       // A null mapFile stays null, and null values inside it stay null.
       if(mapFile != null){
          category.mapFile = new HashMap<>();
          Set<Map.Entry<String,CustomFileInfo>> entries = mapFile.entrySet();
            for(Map.Entry<String,CustomFileInfo> entry : entries){
             if(entry == null){
               continue;
             }
             String key = entry.getKey();
             CustomFileInfo info = entry.getValue();
             category.mapFile.put(key,info == null ? null : info.clone());
           }
        }
       
       if(mapExtInfo != null){
           category.mapExtInfo = new HashMap<>();
           Set<Map.Entry<String,String>> entries = mapExtInfo.entrySet();
           for(Map.Entry<String,String> entry : entries){
             if(entry == null){
               continue;
             }
             String key = entry.getKey();
             String value = entry.getValue();
             category.mapExtInfo.put(key,value);
           }
        }

       return category; 
  }
  
  /**
   * With DB_CREATOR.version() at 1 this yields "PasterCategory_AttachInfo_1".
   */
  public static String getSharedPreferencesName(){
    return "PasterCategory_AttachInfo_" + DB_CREATOR.version();
  }
  
  /**
   * 保存标签信息
   */
  public static void saveAttachInfo(String attachinfo){
    // Stores one value under the ATTACHINFO key and replaces any earlier one. apply writes to disk
    // in the background and exists from GINGERBREAD on; older releases use the blocking commit.
    SharedPreferences preferences = BaseApplication.getContext().getSharedPreferences(getSharedPreferencesName(), Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putString(ATTACHINFO,attachinfo);
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
      editor.apply();
    }else{
      editor.commit();
    }
  }
  
  /**
   * 获取标签信息
   * @return　标签信息
   */
  public static String getAttachInfo() {
    SharedPreferences preferences = BaseApplication.getContext().getSharedPreferences(getSharedPreferencesName(), Context.MODE_PRIVATE);
    // Returns an empty string when nothing has been saved in the current version's file.
    return preferences.getString(ATTACHINFO,"");
  }

  /**
   * Builds a new category from this one and other. Scalars keep this object's value unless it is
   * null, zero or, for description, empty: this.showCount 0 and other.showCount 7 give 7.
   * attachInfo and timestamp come from other. Sets from this come first, then other's, with no
   * de-duplication. Map entries from other overwrite entries with the same key. Elements are
   * shared, not copied, and a null other returns a clone.
   */
  public PasterCategory merge(PasterCategory other){
    if(other == null){
      return clone();
    }
     PasterCategory category = new PasterCategory();
     // categoryId and name fall back only when null, so the empty-string default counts as set;
     // description uses TextUtils.isEmpty instead.
     category.categoryId = this.categoryId == null ? other.categoryId : this.categoryId;
     category.name = this.name == null ? other.name : this.name;
     category.showCount = this.showCount == 0 ? other.showCount : this.showCount;
     category.totalCount = this.totalCount == 0 ? other.totalCount : this.totalCount;
     category.description = TextUtils.isEmpty(this.description) ? other.description : this.description;

     category.attachInfo = other.attachInfo;
     category.timestamp = other.timestamp;

     category.vecPaster = new ArrayList<>();
     if(vecPaster != null){
         category.vecPaster.addAll(vecPaster);
     }
     if(other.vecPaster != null){
     category.vecPaster.addAll(other.vecPaster);
     }

     category.mapFile = new HashMap<>();
     if(mapFile != null){
         category.mapFile.putAll(mapFile);
     }
     if(other.mapFile != null){
     category.mapFile.putAll(other.mapFile);
     }

     category.mapExtInfo = new HashMap<>();
     if(mapExtInfo != null){
         category.mapExtInfo.putAll(mapExtInfo);
     }
     if(other.mapExtInfo != null){
     category.mapExtInfo.putAll(other.mapExtInfo);
     }
     return category;
  }
  
  /**
   * Treats scalars, attachInfo and timestamp like merge, but takes the set list and both maps only
   * from other, dropping this object's collections. Each collection is a new non-null container
   * even when other's is null, and a null other returns a clone.
   */
  public PasterCategory fetchDataFrom(PasterCategory other){
    if(other == null){
      return clone();
    }
     PasterCategory category = new PasterCategory();
     category.categoryId = this.categoryId == null ? other.categoryId : this.categoryId;
     category.name = this.name == null ? other.name : this.name;
     category.showCount = this.showCount == 0 ? other.showCount : this.showCount;
     category.totalCount = this.totalCount == 0 ? other.totalCount : this.totalCount;
     category.description = TextUtils.isEmpty(this.description) ? other.description : this.description;

     category.vecPaster = new ArrayList<>();

     category.attachInfo = other.attachInfo;
     category.timestamp = other.timestamp;

     if(other.vecPaster != null){
     category.vecPaster.addAll(other.vecPaster);
     }

     category.mapFile = new HashMap<>();
     if(other.mapFile != null){
     category.mapFile.putAll(other.mapFile);
     }

     category.mapExtInfo = new HashMap<>();
     if(other.mapExtInfo != null){
     category.mapExtInfo.putAll(other.mapExtInfo);
     }
     return category;
  }


  /**
   * Two categories are equal when both categoryId and name match, with null equal only to null;
   * counts, sets and the other fields are ignored. For example, ("1","A") equals ("1","A") but not
   * ("1",null).
   */
  @Override
  public boolean equals(Object o) {
    boolean result = false;
    if (o != null && o instanceof PasterCategory) {
       PasterCategory other = (PasterCategory) o;
           if ((this.categoryId == null || this.categoryId.equals(other.categoryId))
                  && (this.categoryId != null || other.categoryId == null)
                  && (this.name == null || this.name.equals(other.name))
                  && (this.name != null || other.name == null)) {
           result = true;
         }
      }
      return result;
  }
  
}
