/*
 * Describes one paster placed on an image and converts it between several forms: network
 * ShowPaster objects, stPhotoPaster lists that keep only the id, an editor PasterView, a database
 * row through DbCacheData, and an Android Parcel. The column-name constants and their type strings
 * feed DB_CREATOR.structure(), while writeTo and createFromCursor use the same names to fill and
 * read a row. The matrix list is stored in the row as Parcel-marshalled bytes. Equality and
 * hashing depend only on pasterId, and a SharedPreferences file named after the database version
 * keeps one attach-info string.
 */
package com.obdevio.zebra;

import NS_MOBILE_FEEDS.stPhotoPaster;

import NS_MOBILE_PHOTO.ShowPaster;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.obdevio.util.QZLog;
import com.tencent.qphone.base.util.BaseApplication;
import com.tencent.service.PasterDownloadService;
import com.tencent.zebra.cache.database.DbCacheData;

import java.util.ArrayList;

public class ImagePasterInfo extends DbCacheData
		implements
			Parcelable,
			Cloneable {

	// 下载地址
	public static final String SHOWURL = "showUrl";
	/**
	 * Each TYPE_ constant is the column type paired with the column name above it when
	 * DB_CREATOR.structure() builds the table description.
	 */
	public static final String TYPE_SHOWURL = "TEXT";

	// 可用地址
	public static final String PASTERURL = "pasterUrl";
	public static final String TYPE_PASTERURL = "TEXT";

	// 贴纸ID
	public static final String PASTERID = "pasterId";
	public static final String TYPE_PASTERID = "TEXT";

	// 应用ID
	public static final String APPID = "appId";
	public static final String TYPE_APPID = "INTEGER";

	// 资源ID
	public static final String RESOURCEID = "resourceId";
	public static final String TYPE_RESOURCEID = "INTEGER";

	// 模板ID
	public static final String PATTERNID = "patternId";
	public static final String TYPE_PATTERNID = "INTEGER";

	// 矩阵array
	public static final String MATRIXVALUE = "matrixValue";
	public static final String TYPE_MATRIXVALUE = "BLOB";

	// 透传字段
	public static final String RESTRACEINFO = "resTraceInfo";
	public static final String TYPE_RESTRACEINFO = "TEXT";

	// 对应的数据库中是否下载
	public static final String ISDOWNLOAD = "isDownload";
	public static final String TYPE_ISDOWNLOAD = "BOOLEAN";

	// 所在的贴纸集的PasterSetId
	public static final String OWNPASTERSETID = "ownPasterSetId";
	public static final String TYPE_OWNPASTERSETID = "TEXT";

	// 所在的贴纸分类的CategoryId
	public static final String OWNCATEID = "ownCateId";
	public static final String TYPE_OWNCATEID = "TEXT";

	// 展示地址
	public String showUrl;

	// pasterUrl(按照规则拼出来的url 表示本地的下载地址)
	public String pasterUrl;

	// pasterid
	public String pasterId;

	// appId
	public int appId;

	// resourceId
	public int resourceId;

	// patternId
	public int patternId;

	// 矩阵数据
	public ArrayList<Float> matrixValue = new ArrayList<Float>();
	// 透传字段
	public String resTraceInfo;

	// 对应的数据库中是否下载
	public boolean isDownload = false;

	// 所在的贴纸集的PasterSetId
	public String ownPasterSetId;
	// 所属的贴纸分类的CategoryId
	public String ownCateId;

	/**
	 * This rectangle and the bitmap size below travel through the Parcel and clone, but they are
	 * not database columns, so they are null after createFromCursor.
	 */
	public RectF lastEffectRect;
	public PointF lastEffectBitmapSize;

	// 矩阵转成通过BitmapCanvas画图的对应数据
	public ArrayList<Float> matrixValueToBitmap = new ArrayList<Float>();

	/**
	 * Copied by clone, but written neither to the Parcel nor to the database, so it is 0 after
	 * either round trip.
	 */
	public long timestamp;

	public ImagePasterInfo() {

	}
	/**
	 * Leaves matrixValue empty, isDownload false and both owner ids null.
	 */
	public ImagePasterInfo(String _showUrl, String _pasterUrl,
			String _pasterId, int _appId, int _resourceId,
			int _patternId) {
		this.showUrl = _showUrl;
		this.pasterUrl = _pasterUrl;
		this.pasterId = _pasterId;
		this.appId = _appId;
		this.resourceId = _resourceId;
		this.patternId = _patternId;
	}

	/**
	 * Returns null for null input. pasterUrl is not read from the view; PasterDownloadService
	 * builds it from the category id, the paster set id and the large file name. showUrl is set
	 * only when the view has stFileInfo, and appId, resourceId and patternId stay 0.
	 */
	public static ImagePasterInfo convertFromPasterView(
			PasterView pasterView) {

		ImagePasterInfo ret = null;
		if (pasterView == null) {
			ret = null;
		} else {

			ret = new ImagePasterInfo();

			// 给pasterId赋值
			ret.pasterId = pasterView.strPasterId;
			// 给pasterUrl 赋值
			ret.pasterUrl = PasterDownloadService.getInstance()
					.getCategoryPasterPath(pasterView.categoryId,
							pasterView.pasterSetId, pasterView.stLargeFileName);

			// 给所在的贴纸集的PasterSetId赋值
			ret.ownPasterSetId = pasterView.pasterSetId;
			ret.ownCateId = pasterView.categoryId;
			if (pasterView.stFileInfo != null) {
				ret.showUrl = pasterView.stFileInfo.fileUrl;
			}

		}
		return ret;
	}

	/**
	 * A null ShowPaster gives an object with all default fields; the matrix, the download flag and
	 * the owner ids are not in ShowPaster and stay at their defaults.
	 */
	public ImagePasterInfo(ShowPaster showPaster) {
		if (showPaster != null) {
			this.showUrl = showPaster.show_url;
			this.pasterUrl = showPaster.paster_url;
			this.pasterId = showPaster.paster_id;
			this.appId = showPaster.app_id;
			this.resourceId = showPaster.resource_id;
			this.patternId = showPaster.pattern_id;
			this.resTraceInfo = showPaster.res_traceinfo;
		}

	}

	/**
	 * Null input gives an empty list, never null. Each entry gets ownCateId
	 * "hot_paster_assortment", and a null element is not skipped: it becomes a default object that
	 * carries only that category id.
	 */
	public static ArrayList<ImagePasterInfo> ShowPasterConvertToImagePasterInfo(
			ArrayList<ShowPaster> stArrShowPaster) {
		ArrayList<ImagePasterInfo> ret = new ArrayList<ImagePasterInfo>();
		if (stArrShowPaster != null) {
			for (ShowPaster item : stArrShowPaster) {
				ImagePasterInfo temp = new ImagePasterInfo(item);
				temp.ownCateId = "hot_paster_assortment";
				if (temp != null)
					ret.add(temp);
			}
		}
		return ret;

	}

	/**
	 * The output has one entry per input element, and a null element becomes an empty ShowPaster.
	 * The matrix, download flag and owner ids have no ShowPaster field and are dropped.
	 */
	public static ArrayList<ShowPaster> ImagePasterInfoConvertToShowPaster(
			ArrayList<ImagePasterInfo> arrImagePasterInfo) {
		ArrayList<ShowPaster> ret = new ArrayList<ShowPaster>();
		if (arrImagePasterInfo != null) {
			for (ImagePasterInfo item : arrImagePasterInfo) {
				ShowPaster temp = new ShowPaster();
				if (item != null) {
					temp.show_url = item.showUrl;
					temp.paster_url = item.pasterUrl;
					temp.paster_id = item.pasterId;
					temp.app_id = item.appId;
					temp.resource_id = item.resourceId;
					temp.pattern_id = item.patternId;
					temp.res_traceinfo = item.resTraceInfo;
				}

				if (temp != null)
					ret.add(temp);
			}
		}
		return ret;

	}

	/**
	 * Only pasterId survives the conversion. A null element still adds an stPhotoPaster with no
	 * id, and null input gives an empty list.
	 */
	public static ArrayList<stPhotoPaster> ImagePasterInfoConvertTostPhotoPaster(
			ArrayList<ImagePasterInfo> arrImagePasterInfo) {
		ArrayList<stPhotoPaster> stArrPhotoPasterList = new ArrayList<stPhotoPaster>();

		if (arrImagePasterInfo != null) {
			for (ImagePasterInfo item : arrImagePasterInfo) {
				stPhotoPaster temp = new stPhotoPaster();
				if (item != null) {
					temp.paster_id = item.pasterId;
				}

				if (temp != null)
					stArrPhotoPasterList.add(temp);
			}
		}

		return stArrPhotoPasterList;
	}

	/**
	 * Fills every column that structure() declares. matrixValue is written with Parcel.writeList
	 * and stored as the marshalled bytes, which createFromCursor reads back with readArrayList.
	 */
	@Override
	public void writeTo(ContentValues values) {
		values.put(SHOWURL, showUrl);
		values.put(PASTERURL, pasterUrl);
		values.put(PASTERID, pasterId);
		values.put(APPID, appId);
		values.put(RESOURCEID, resourceId);
		values.put(PATTERNID, patternId);
		Parcel parcel = Parcel.obtain();
		parcel.writeList(matrixValue);
		byte[] datas = parcel.marshall();
		// marshall has already copied the bytes out, so the pooled parcel can be recycled before
		// the array is stored.
		parcel.recycle();
		values.put(MATRIXVALUE, datas);
		values.put(RESTRACEINFO, resTraceInfo);
		values.put(ISDOWNLOAD, isDownload);
		values.put(OWNPASTERSETID, ownPasterSetId);
		values.put(OWNCATEID, ownCateId);
	}

	/**
	 * Tells the cache layer the column list, the schema version and how to map a cursor row back
	 * to an ImagePasterInfo.
	 */
	public static final DbCacheData.DbCreator<ImagePasterInfo> DB_CREATOR = new DbCacheData.DbCreator<ImagePasterInfo>() {

		@Override
		public DbCacheData.Structure[] structure() {
			Structure showUrlStructure = new Structure(SHOWURL, TYPE_SHOWURL);
			Structure pasterUrlStructure = new Structure(PASTERURL,
					TYPE_PASTERURL);
			Structure pasterIdStructure = new Structure(PASTERID, TYPE_PASTERID);
			Structure appIdStructure = new Structure(APPID, TYPE_APPID);
			Structure resourceIdStructure = new Structure(RESOURCEID,
					TYPE_RESOURCEID);
			Structure patternIdStructure = new Structure(PATTERNID,
					TYPE_PATTERNID);
			Structure matrixValueStructure = new Structure(MATRIXVALUE,
					TYPE_MATRIXVALUE);
			Structure resTraceInfoStructure = new Structure(RESTRACEINFO,
					TYPE_RESTRACEINFO);
			Structure isDownloadStructure = new Structure(ISDOWNLOAD,
					TYPE_ISDOWNLOAD);
			Structure ownPasterSetIdStructure = new Structure(OWNPASTERSETID,
					TYPE_OWNPASTERSETID);
			Structure ownCateIdStructure = new Structure(OWNCATEID,
					TYPE_OWNCATEID);

			return new Structure[]{showUrlStructure, pasterUrlStructure,
					pasterIdStructure, appIdStructure, resourceIdStructure,
					patternIdStructure, matrixValueStructure,
					resTraceInfoStructure, isDownloadStructure,
					ownPasterSetIdStructure, ownCateIdStructure,};
		}

		@Override
		public int version() {
			// Also feeds getSharedPreferencesName, so changing it moves attach info to a new
			// preferences file and the old string is no longer read.
			return 1;
		}

		@Override
		public ImagePasterInfo createFromCursor(Cursor c) {

			ImagePasterInfo tempInfo = new ImagePasterInfo();
			tempInfo.showUrl = c.getString(c.getColumnIndex(SHOWURL));
			tempInfo.pasterUrl = c.getString(c.getColumnIndex(PASTERURL));
			tempInfo.pasterId = c.getString(c.getColumnIndex(PASTERID));
			tempInfo.appId = c.getInt(c.getColumnIndex(APPID));
			tempInfo.resourceId = c.getInt(c.getColumnIndex(RESOURCEID));
			tempInfo.patternId = c.getInt(c.getColumnIndex(PATTERNID));
			tempInfo.resTraceInfo = c.getString(c.getColumnIndex(RESTRACEINFO));
			// The boolean column is read as an int, and only exactly 1 counts as true.
			tempInfo.isDownload = c.getInt(c.getColumnIndex(ISDOWNLOAD)) == 1;
			tempInfo.ownPasterSetId = c.getString(c
					.getColumnIndex(OWNPASTERSETID));
			tempInfo.ownCateId = c.getString(c.getColumnIndex(OWNCATEID));

			// A null blob leaves matrixValue as the empty list from the field initializer. An
			// unmarshalling error is logged rather than thrown, so a bad blob does not stop the
			// row from loading.
			byte[] b = c.getBlob(c.getColumnIndex(MATRIXVALUE));
			if (b != null) {
				try {
					Parcel parcel = Parcel.obtain();
					parcel.unmarshall(b, 0, b.length);
					// unmarshall leaves the read position after the data, so it must be rewound
					// before readArrayList can read from the start.
					parcel.setDataPosition(0);
					tempInfo.matrixValue = (ArrayList<Float>) parcel
							.readArrayList(getClass().getClassLoader());
					parcel.recycle();
				} catch (Exception e) {
					QZLog.w(e);
				}
			}

			return tempInfo;

		}

		@Override
		public String sortOrder() {
			// A null sort order leaves row order to the query's default.
			return null;
		}

	};

	/**
	 * Only pasterId is compared, so two placements of the same paster with different matrices
	 * count as equal. This agrees with hashCode.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ImagePasterInfo other = (ImagePasterInfo) obj;
		if (!pasterId.equals(other.pasterId))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		// A null pasterId hashes to 0; otherwise the id string's hash is used, consistent with
		// equals.
		return pasterId == null ? 0 : pasterId.hashCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes three strings, three ints, the two lists as Serializables, a string, one byte for
	 * isDownload (1 or 0), two strings and two Parcelables. createFromParcel must read them in
	 * exactly this order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(showUrl);
		dest.writeString(pasterUrl);
		dest.writeString(pasterId);
		dest.writeInt(appId);
		dest.writeInt(resourceId);
		dest.writeInt(patternId);
		dest.writeSerializable(matrixValue);
		dest.writeSerializable(matrixValueToBitmap);
		dest.writeString(resTraceInfo);
		dest.writeByte((byte) (this.isDownload ? 1 : 0));
		dest.writeString(ownPasterSetId);
		dest.writeString(ownCateId);
		dest.writeParcelable(lastEffectRect, 0);
		dest.writeParcelable(lastEffectBitmapSize, 0);

	}

	public static final Parcelable.Creator<ImagePasterInfo> CREATOR = new Parcelable.Creator<ImagePasterInfo>() {

		@Override
		public ImagePasterInfo[] newArray(int size) {
			return new ImagePasterInfo[size];
		}

		@Override
		public ImagePasterInfo createFromParcel(Parcel source) {
			ImagePasterInfo info = new ImagePasterInfo();
			info.showUrl = source.readString();
			info.pasterUrl = source.readString();
			info.pasterId = source.readString();
			info.appId = source.readInt();
			info.resourceId = source.readInt();
			info.patternId = source.readInt();
			info.matrixValue = (ArrayList<Float>) source.readSerializable();
			info.matrixValueToBitmap = (ArrayList<Float>) source
					.readSerializable();
			info.resTraceInfo = source.readString();
			info.isDownload = source.readByte() == 1;
			info.ownPasterSetId = source.readString();
			info.ownCateId = source.readString();
			info.lastEffectRect = source.readParcelable(getClass()
					.getClassLoader());
			info.lastEffectBitmapSize = source.readParcelable(getClass()
					.getClassLoader());
			return info;
		}
	};

	/**
	 * Copies field by field instead of calling super.clone. Both matrix lists are new lists
	 * holding the same immutable Float values, and RectF and PointF are copied, so editing the
	 * clone's geometry leaves the original untouched.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		ImagePasterInfo clone = new ImagePasterInfo();
		clone.showUrl = showUrl;
		clone.pasterUrl = pasterUrl;
		clone.appId = appId;
		clone.resourceId = resourceId;
		clone.resTraceInfo = resTraceInfo;
		clone.patternId = patternId;
		clone.isDownload = isDownload;
		clone.ownPasterSetId = ownPasterSetId;
		clone.ownCateId = ownCateId;
		ArrayList<Float> temp = new ArrayList<Float>();
		for (int j = 0; j < matrixValue.size(); j++) {

			temp.add(matrixValue.get(j));
		}
		clone.matrixValue = temp;

		ArrayList<Float> temp2 = new ArrayList<Float>();
		for (int j = 0; j < matrixValueToBitmap.size(); j++) {

			temp2.add(matrixValueToBitmap.get(j));
		}
		clone.matrixValueToBitmap = temp2;
		clone.pasterId = pasterId;
		clone.timestamp = timestamp;
		if (lastEffectRect != null) {
			clone.lastEffectRect = new RectF(lastEffectRect);
		}
		if (lastEffectBitmapSize != null) {
			clone.lastEffectBitmapSize = new PointF(lastEffectBitmapSize.x,
					lastEffectBitmapSize.y);
		}
		return clone;
	}

	public static String getSharedPreferencesName() {
		// With version 1 this gives "ImagePasterInfo_AttachInfo_1".
		return "ImagePasterInfo_AttachInfo_" + DB_CREATOR.version();
	}

	/**
	 * Stores the string under the key "attachinfo" in a private preferences file (mode 0). On
	 * GINGERBREAD and later, apply writes to disk asynchronously; earlier releases use the
	 * synchronous commit.
	 */
	public static void saveAttachInfo(String attachinfo) {
		SharedPreferences sp = BaseApplication.getContext()
				.getSharedPreferences(getSharedPreferencesName(), 0);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("attachinfo", attachinfo);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			edit.apply();
		} else {
			edit.commit();
		}
	}

	/**
	 * Returns an empty string when nothing has been saved under this version's file.
	 */
	public static String getAttachInfo() {
		SharedPreferences sp = BaseApplication.getContext()
				.getSharedPreferences(getSharedPreferencesName(), 0);
		return sp.getString("attachinfo", "");
	}

}
