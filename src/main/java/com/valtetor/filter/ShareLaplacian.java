/*
 * Filter descriptor for SHADER_SHARE_LAPLACIAN with no resource, also restorable from a Parcel.
 */
package com.valtetor.filter;

import android.os.Parcel;

public class ShareLaplacian extends BaseFilterDes
{
public ShareLaplacian()
{
	super("ShareLaplacian", GLSLRender.SHADER_SHARE_LAPLACIAN, null);
}
public ShareLaplacian(Parcel p)
{
	super(p);
}
}
