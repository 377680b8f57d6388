/*
 * Describes a parcelable HDR effect whose filter is a CPU pass that runs the native HDR routine on
 * the image in place. Both constructors mark it as a special effect needing full processing, and
 * as slow wherever PhoneProperty does not report a high-end device; writeToParcel adds nothing
 * beyond the base descriptor data.
 */
package com.valtetor.filter;

import android.os.Parcel;

import com.tencent.util.PhoneProperty;

public class HdrNoColorFilter extends BaseFilterDes
{
	public HdrNoColorFilter(String label)
	{
		super(label, GLSLRender.SOURCE, null);
		isSpecialEffect = true;
		isSlowOnDevice = !PhoneProperty.getInstance().isHighEndDevice();
		needsFullProcessing = true;
	}

	public HdrNoColorFilter(Parcel parcel)
	{
		super(parcel);
		isSpecialEffect = true;
		isSlowOnDevice = !PhoneProperty.getInstance().isHighEndDevice();
		needsFullProcessing = true;
	}

	public static BaseFilterDes create()
	{
		return new HdrNoColorFilter("HdrNoColor");
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
		super.writeToParcel(parcel, flags);
	}
	
	@Override
	public BaseFilter createFilter()
	{
		return new HdrFilterImp(this);
	}

	public class HdrFilterImp extends CPUFilter
	{
		public HdrFilterImp(BaseFilterDes descriptor)
		{
		}

		@Override
		public QImage process(QImage inputImage)
		{
			nativeHdr(inputImage);
			return inputImage;
		}
	}
	
	public static native void nativeHdr(QImage image);
}
