/*
 * Holds one preview item of a paster set: its ids, a file info, and a large-file name and URL.
 * createFrom copies a network PasterView and records the set and category it belongs to. The
 * Parcel constructor and writeToParcel share one field order, and clone deep-copies the file info.
 */
package com.obdevio.zebra;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <br>类描述:贴图套系动画预览图
 */
public class PasterView implements Parcelable,Cloneable {

  /**
   * 创建器,实现Parcelable
   */
  public static final Parcelable.Creator<PasterView> CREATOR =
      new Parcelable.Creator<PasterView>() {
        /**
         * 从PARCEL解析出实体类
         * @param source 序列化解析器
         * @return 返回实体类
         */
        public PasterView createFromParcel(Parcel source) {
          return new PasterView(source);
        }

        /**
         * 产生指定长度的对象数组
         * @param size 对象大小
         * @return 返回实体类数组
         */
        public PasterView[] newArray(int size) {
          return new PasterView[size];
        }
      };

  public String categoryId = "";
  /**
   * 贴纸道具套系Id
   */
  public String pasterSetId = "";
  /**
   * 道具Id
   */
  public String strPasterId = "";
  /**
   * 文件信息
   */
  public CustomFileInfo stFileInfo = null;
  /**
   * 大文件名称
   */
  public String stLargeFileName = "";
  /**
   * 大图文件Url
   */
  public String largerFileUrl = "";

  public PasterView() {
    super();
  }

  /**
   * 从序列化数据包中创建实体类
   * @param source 序列化数据类
   */
  public PasterView(Parcel source) {
    // The read order must match writeToParcel. stFileInfo is read through its own Parcelable
    // creator, and a null written there reads back as null.
    categoryId = source.readString();
    pasterSetId = source.readString();
    strPasterId = source.readString();
    stFileInfo = source.readParcelable(getClass().getClassLoader());
    stLargeFileName = source.readString();
    largerFileUrl = source.readString();
  }

  /**
   * 将自身属性写入 Parcel
   * @param dest  Parcel解析器
   * @param flags 标签
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(categoryId);
    dest.writeString(pasterSetId);
    dest.writeString(strPasterId);
    dest.writeParcelable(stFileInfo,0);
    dest.writeString(stLargeFileName);
    dest.writeString(largerFileUrl);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
  * 创建PasterView
  * @param view 原始数据
  * @param sid 套系ID
  * @param cid 分类ID
  * @return 实体类
  */
  public static PasterView createFrom(ZALSAFEN.PasterView view,String sid ,String cid){

      if(view == null){
        return null;
      }

      PasterView item = new PasterView();
      // cid and sid come from the caller, PasterSet.createFrom, so the view carries the ids of its
      // owning set and category; the network field strLargeFileUrl goes into largerFileUrl.
      item.categoryId = cid;
      item.pasterSetId = sid;
      item.stLargeFileName = view.stLargeFileName;
      item.stFileInfo = CustomFileInfo.createFrom(view.stFileInfo);
      item.strPasterId = view.strPasterId;
      item.largerFileUrl = view.strLargeFileUrl;

      return item;
  }

  @Override
  public PasterView clone(){
     // Only stFileInfo needs its own clone; every other field is a string and is shared.
     PasterView view = new PasterView();
     view.categoryId = categoryId;
     view.pasterSetId = pasterSetId;
     view.strPasterId = strPasterId;
     view.stFileInfo = stFileInfo == null ? null : stFileInfo.clone();
     view.stLargeFileName = stLargeFileName;
     view.largerFileUrl = largerFileUrl;
     return view;
  }

}
