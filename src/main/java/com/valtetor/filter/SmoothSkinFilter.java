/*
 * Filter descriptor fixed to SHADER_SMOOTH_SKIN with portraitbeauty.png as its resource, also
 * restorable from a Parcel.
 */
package com.valtetor.filter;

import android.os.Parcel;

public class SmoothSkinFilter extends BaseFilterDes
{
	public SmoothSkinFilter(String displayname, int shaderId)
	{
		super(displayname, GLSLRender.SHADER_SMOOTH_SKIN, "portraitbeauty.png");
	}
	public SmoothSkinFilter(Parcel bundle)
	{
		super(bundle);
	}
}
