/*
 * Holds one paster set inside a category together with its list of PasterView previews. createFrom
 * builds it from the network PasterSet and stamps the owning category id on the set and on its
 * views. The Parcel constructor and writeToParcel use one fixed field order. clone makes a deep
 * copy and is called by PasterCategory.clone for each set.
 */
package com.obdevio.zebra;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * <br>类描述:贴图套系
 */
public class PasterSet implements Parcelable , Cloneable{

  /**
   * 创建器,实现Parcelable
   */
  public static final Parcelable.Creator<PasterSet> CREATOR =
      new Parcelable.Creator<PasterSet>() {
        /**
         * 从PARCEL解析出实体类
         * @param source 序列化解析器
         * @return 返回实体类
         */
        public PasterSet createFromParcel(Parcel source) {
          return new PasterSet(source);
        }

        /**
         * 产生指定长度的对象数组
         * @param size 对象大小
         * @return 返回实体类数组
         */
        public PasterSet[] newArray(int size) {
          return new PasterSet[size];
        }
      };

  /**
   * 所属分类ID
   */
  public String categoryid = "";
  /**
   * 贴纸套系ID
   */
  public String strPasterSetId = "";
  /**
   * 贴纸套系类型
   */
  public int iType = 0;
  /**
   * 属性
   */
  public int iProperty = 0;
  /**
   * 套系名称
   */
  public String strPasterName = "";
  /**
   * 套系全名
   */
  public String strPasterFullName = "";
  /**
   * 套系描述
   */
  public String strDescription = "";
  /**
   * 缩略图
   */
  public String strThumbUrl = "";
  /**
   * Item 大图横幅
   */
  public String strItemBannerUrl = "";
  /**
   * 包文件信息
   */
  public CustomFileInfo stPasterZip = null;
  /**
   * 套系预览动画列表
   */
  public ArrayList<PasterView> vecView = null;
  /**
   * 套系是否为新贴图标记
   */
  public int iHasNewFlag = 0;
  /**
   * 推荐算法需上报的信息
   */
  public String strTraceInfo = "";
  /**
   * 扩展字段
   */
  public HashMap<String, String> mapExtInfo = null;
  /**
   * 设计师备注信息
   */
  public String strDesignerInfo = "";

  public PasterSet() {
    super();
  }

  /**
   * 从序列化构建实体类，适用于Android组件数据传输
   * @param source Parcel数据包
   */
  public PasterSet(Parcel source) {
    // Reads fields in the order writeToParcel writes them, so a change on one side must be made on
    // the other. vecView and mapExtInfo are read with readArrayList and readHashMap, so a null
    // written by the sender reads back as null.
    categoryid = source.readString();
    strPasterSetId = source.readString();
    iType = source.readInt();
    iProperty = source.readInt();
    strPasterName = source.readString();
    strPasterFullName = source.readString();
    strDescription = source.readString();
    strThumbUrl = source.readString();
    strItemBannerUrl = source.readString();
    // stPasterZip is read through its own Parcelable creator, which is found with this class's
    // class loader; a null written by writeParcelable comes back as null.
    stPasterZip = source.readParcelable(getClass().getClassLoader());
    vecView = source.readArrayList(getClass().getClassLoader());
    iHasNewFlag = source.readInt();
    strTraceInfo = source.readString();
    mapExtInfo = source.readHashMap(getClass().getClassLoader());
    strDesignerInfo = source.readString();
  }

  /**
   * 将自身属性写入 Parcel
   * @param dest 将自身属性写入 Parcel
   * @param flags 标签
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The order mirrors the Parcel constructor. writeParcelable writes the class name before the
    // object, and writeList and writeMap tag the type of each element.
    dest.writeString(this.categoryid);
    dest.writeString(strPasterSetId);
    dest.writeInt(iType);
    dest.writeInt(iProperty);
    dest.writeString(strPasterName);
    dest.writeString(strPasterFullName);
    dest.writeString(strDescription);
    dest.writeString(strThumbUrl);
    dest.writeString(strItemBannerUrl);
    dest.writeParcelable(stPasterZip,0);
    dest.writeList(vecView);
    dest.writeInt(iHasNewFlag);
    dest.writeString(strTraceInfo);
    dest.writeMap(mapExtInfo);
    dest.writeString(strDesignerInfo);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
  * 从原始数据中构建PasterSet
  * @param set 原始数据
  * @param cid 分类ID
  * @return 返回PASTESET
  */
  public static PasterSet createFrom(ZALSAFEN.PasterSet  set,String cid){

      if(set == null){
        return null;
      }

      // Strings are copied by reference from the network object. mapExtInfo is rebuilt entry by
      // entry, so later changes to the network map do not reach this one; a null map stays null.
      PasterSet item = new PasterSet();
      item.strDesignerInfo = set.strDesignerInfo;
      if(set.mapExtInfo != null){
          item.mapExtInfo = new HashMap<>();
           Set<Map.Entry<String,String>> entries = set.mapExtInfo.entrySet();
           for(Map.Entry<String,String> entry : entries){
               if(entry == null){
                 continue;
               }
              String key = entry.getKey();
               String value = entry.getValue();
               item.mapExtInfo.put(key,value);
           }
      }

      // The set takes cid from the caller rather than from the network object, and passes it down
      // to every view together with its own set id.
      item.categoryid = cid;
      item.strTraceInfo = set.strTraceInfo;
      item.iHasNewFlag = set.iHasNewFlag;
      item.iProperty = set.iProperty;
      item.iType = set.iType;
      item.stPasterZip = CustomFileInfo.createFrom(set.stPasterZip);
      item.strDescription = set.strDescription;
      item.strItemBannerUrl = set.strItemBannerUrl;
      item.strPasterFullName = set.strPasterFullName;
      item.strPasterName = set.strPasterName;
      item.strPasterSetId = set.strPasterSetId;
      item.strThumbUrl = set.strThumbUrl;

      // A null list stays null, but an empty one becomes an empty ArrayList; a null view becomes a
      // null element.
      if(set.vecView != null){
        item.vecView = new ArrayList<>();
          for(ZALSAFEN.PasterView view : set.vecView){
               PasterView pasterView = PasterView.createFrom(view,item.strPasterSetId,item.categoryid);
               item.vecView.add(pasterView);
          }
      }

      return item;
  }

  @Override
  protected PasterSet clone(){
       // Strings are shared because they are immutable. mapExtInfo, stPasterZip and each view are
       // copied so the clone can be edited on its own, and null parts stay null.
       PasterSet copy = new PasterSet();
       copy.strDesignerInfo = strDesignerInfo;

       if(mapExtInfo != null){
         copy.mapExtInfo = new HashMap<>();
          Set<Map.Entry<String,String>> entries = mapExtInfo.entrySet();
          for(Map.Entry<String,String> entry : entries){
            if(entry == null){
              continue;
            }
           String key = entry.getKey();
            String value = entry.getValue();
            copy.mapExtInfo.put(key,value);
          }
       }

        copy.categoryid = categoryid;
       copy.strTraceInfo = strTraceInfo;
       copy.iHasNewFlag = iHasNewFlag;
       copy.iProperty = iProperty;
       copy.iType = iType;
       copy.stPasterZip = stPasterZip == null ? null : stPasterZip.clone();
       copy.strDescription = strDescription;
       copy.strItemBannerUrl = strItemBannerUrl;
       copy.strPasterFullName = strPasterFullName;
       copy.strPasterName = strPasterName;
       copy.strPasterSetId = strPasterSetId;
       copy.strThumbUrl = strThumbUrl;

       if(vecView != null){
           copy.vecView = new ArrayList<>();
           for(PasterView view : vecView){
             PasterView viewCopy = view == null ? null : view.clone();
             copy.vecView.add(viewCopy);
           }
       }

       return copy;
  }
}
