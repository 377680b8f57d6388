/*
 * Describes a filter that uses one shader on the first apply and another on later applies. The
 * descriptor stores both shader ids, writes them to a Parcel after the base fields and reads them
 * back in the same order, and createFilter builds a TwoShaderBaseFilter from them.
 */
package com.valtetor.filter;

import android.os.Parcel;

public class TwoShaderFilterDes extends BaseFilterDes
{
	// shader used on the first apply, and shader used afterwards
	int shader1, shader2;
	public static class TwoShaderBaseFilter extends BaseFilter
	{
		int shader1, shader2;
		protected TwoShaderBaseFilter(int shader1, int shader2)
		{
			super(0);
			this.shader1 = shader1;
			this.shader2 = shader2;
		}
		@Override
		public void apply(boolean first, float originTexW,
				float originTexH) 
		{
			// When the two shaders are equal there is nothing to switch, so the filter applies
			// without the release step.
			if(shader1 == shader2)
			{
				shaderIndex = shader1;
				super.apply(first, originTexW, originTexH);
			}else
			{
				this.firstApply = first; 
				if(this.firstApply)
				{
					shaderIndex = shader1;
				}else
				{
					shaderIndex = shader2;
				}
				release();
				super.apply(first, originTexW, originTexH);
			}
		}
	}

	public TwoShaderFilterDes(String displayName, int file1, int file2, String preview)
	{
		super(displayName, 0,preview);
		this.shader1 = file1;
		this.shader2 = file2;
	}
	
	public TwoShaderFilterDes(Parcel p)
	{
		super(p);
		shader1 = p.readInt();
		shader2 = p.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		super.writeToParcel(dest, flags);
		dest.writeInt(shader1);
		dest.writeInt(shader2);
	}

	@Override 
	public BaseFilter createFilter()
	{
		TwoShaderBaseFilter f = new TwoShaderBaseFilter(shader1, shader2);
		// The second texture parameter is added only when a texture resource name is set.
		if(textureResName != null)
		{
			Param.TextureResParam t = new Param.TextureResParam("inputImageTexture2", textureResName, 0x84C1);
			f.addParam(t);
		}
		return f;
	}
}
