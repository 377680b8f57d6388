/*
 * Holds one file's metadata (type, URL, MD5, byte size, image width and height) and moves it
 * between three forms: a copy made by the copy constructor, which clone uses; an Android Parcel;
 * and a conversion from ZALSAFEN.CustomFileInfo. The Parcel constructor must read fields in the
 * same order that writeToParcel writes them.
 */
package com.obdevio.zebra;

import android.os.Parcel;
import android.os.Parcelable;

public class CustomFileInfo implements Parcelable, Cloneable {
	// 图片类型
	public int fileType;

	// 文件url
	public String fileUrl;

	// 文件md5值
	public String fileMd5;

	// 文件byte size
	public int fileSize;

	// 图片宽度
	public int imageWidth;

	// 图片高度
	public int imageHeight;

	public CustomFileInfo() {

	}

	@Override
	protected CustomFileInfo clone() {
		// Builds the copy through the copy constructor instead of super.clone, so this override
		// declares no CloneNotSupportedException.
		return new CustomFileInfo(this);
	}

	/**
	 * A null source leaves every field at its default, 0 or null, instead of throwing.
	 */
	public CustomFileInfo(CustomFileInfo info) {
		if (info != null) {
			this.fileType = info.fileType;
			this.fileUrl = info.fileUrl;
			this.fileMd5 = info.fileMd5;
			this.fileSize = info.fileSize;
			this.imageWidth = info.imageWidth;
			this.imageHeight = info.imageHeight;
		}
	}

	/**
	 * Reads an int, two strings and then three ints, matching writeToParcel; a reorder on one side
	 * must be mirrored on the other.
	 */
	public CustomFileInfo(Parcel in) {
		this.fileType = in.readInt();
		this.fileUrl = in.readString();
		this.fileMd5 = in.readString();
		this.fileSize = in.readInt();
		this.imageWidth = in.readInt();
		this.imageHeight = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(fileType);
		dest.writeString(fileUrl);
		dest.writeString(fileMd5);
		dest.writeInt(fileSize);
		dest.writeInt(imageWidth);
		dest.writeInt(imageHeight);
	}

	public static final Parcelable.Creator<CustomFileInfo> CREATOR = new Parcelable.Creator<CustomFileInfo>() {
		public CustomFileInfo createFromParcel(Parcel in) {
			return new CustomFileInfo(in);
		}

		public CustomFileInfo[] newArray(int size) {
			return new CustomFileInfo[size];
		}
	};

	/**
	 * Returns null for null input; otherwise copies each field by name, so the result shares the
	 * source's String references.
	 */
	public static CustomFileInfo createFrom(ZALSAFEN.CustomFileInfo customFileInfo) {
		CustomFileInfo ret = null;
		if (customFileInfo == null) {
			ret = null;
		} else {
			ret = new CustomFileInfo();

			ret.imageHeight = customFileInfo.iImageHeight;
			ret.imageWidth = customFileInfo.iImageWidth;
			ret.fileSize = customFileInfo.iFileSize;
			ret.fileMd5 = customFileInfo.strFileMd5;
			ret.fileType = customFileInfo.iFileType;
			ret.fileUrl = customFileInfo.strFileUrl;

		}
		return ret;
	}

}
