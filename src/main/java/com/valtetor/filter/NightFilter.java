/*
 * Describes a parcelable night effect whose filter is a CPU pass that calls the native night
 * routine on the image in place and returns that same image. Both constructors mark it as a
 * special effect needing full processing, and the parcel carries only base descriptor data.
 */
package com.valtetor.filter;

import android.os.Parcel;

public class NightFilter extends BaseFilterDes
{
  public NightFilter()
  {
    super("NightFilter", GLSLRender.SOURCE, null);
    isSpecialEffect = true;
    needsFullProcessing = true;
  }

  public NightFilter(Parcel parcel)
  {
    super(parcel);
    isSpecialEffect = true;
    needsFullProcessing = true;
  }

  public static BaseFilterDes create()
  {
    return new NightFilter();
  }

  @Override
  public void writeToParcel(Parcel input, int flags)
  {
    super.writeToParcel(input, flags);
  }

  @Override
  public BaseFilter createFilter()
  {
    return new NightFilterImp(this);
  }

  public static native void nativeNight(QImage paramQImage);

  public class NightFilterImp extends CPUFilter
  {
    String label = null;

    public NightFilterImp(BaseFilterDes descriptor)
    {
    }

    @Override
    public QImage process(QImage image)
    {
      NightFilter.nativeNight(image);
      return image;
    }
  }
}
