/*
 * Rotates an image on the CPU by a stored angle; the descriptor keeps the angle across Parcel
 * round trips and hands it to each RotateFilterImp it creates.
 */
package com.valtetor.filter;

import android.os.Parcel;

public class RotateFilter extends BaseFilterDes
{
	public static class RotateFilterImp extends BaseFilter
	{
		int angle;
		protected RotateFilterImp(BaseFilterDes parent, int shader, int angle)
		{
			super(shader);
			this.angle = angle;
			useGpu = false;
		}

		@Override
		public QImage rotate(QImage inputImage)
		{
			inputImage.nativeRotate(angle);
			return inputImage;
		}
	}
	
	int x;
	public RotateFilter(int ang)
	{
		super("RotateFilter", 0, null);
		this.x = ang;
	}
	
	public RotateFilter(Parcel p)
	{
		super(p);
		// Read after the base fields, matching the order in which writeToParcel writes them.
		x = p.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		super.writeToParcel(dest, flags);
		dest.writeInt(x);
	}

	@Override
	public BaseFilter createFilter()
	{
		return new RotateFilterImp(this, 0, x);
	}
}
