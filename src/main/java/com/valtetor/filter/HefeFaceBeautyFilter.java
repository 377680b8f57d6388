/*
 * Describes a face-beauty effect and builds its GPU filter. The descriptor holds a beauty type and
 * a config of magnitudes; it writes both to a parcel after the base data, and the parcel
 * constructor reads them back in that same order. createFilter hands the same config object to the
 * filter, which builds a Gaussian skin-smoothing chain in prepare, refreshes the smoothing
 * strength from that config each frame, and runs face detection only for non-zero types.
 */
package com.valtetor.filter;

import android.graphics.Bitmap;
import android.os.Parcel;

import com.tencent.faceBeauty.FaceBeautyProcess;
import com.tencent.faceBeauty.FaceDetect;
import com.tencent.view.FilterDefault;
import com.tencent.view.RendererUtils;

public class HefeFaceBeautyFilter extends BaseFilterDes {
	
	int beautyType; // 0 mei fu , 1 mei xing.
	FaceBeautyProcess.Config config = new FaceBeautyProcess.Config();
	
	public HefeFaceBeautyFilter(Parcel in) {
		super(in);
		// Must read in the order writeToParcel writes: base data, then type, then config.
		beautyType = in.readInt();
		config.initial(in);
		isSpecialEffect=true;
		needsFullProcessing = true;
	}


	//create filter ,should not called directly
	HefeFaceBeautyFilter(String label,int type) {
		super("HefeFaceBeautyFilter", GLSLRender.SOURCE, null);
		this.beautyType = type;
		isSpecialEffect = true;
		// Default magnitudes for a new descriptor; of these, the filter code in this file reads
		// only smooth_skin_mag.
		config.skin_tone_mag = 0.4;
		config.smooth_skin_mag = 0.50;
		config.enlarge_eye_mag = 0.2;
		config.slim_face_mag = 0.25;
		config.skin_color_mag = 0.5;
		config.light_pouch_mag = 0.0d;
		needsFullProcessing = true;
	}

	

	public static HefeFaceBeautyFilter createMeixing() {
		return new HefeFaceBeautyFilter("HefeFaceBeautyFilterMeixing",1);
	}
	
	public static HefeFaceBeautyFilter createMeifu() {
		return new HefeFaceBeautyFilter("HefeFaceBeautyFilterMeifu",0);
	}


	@Override
	public void writeToParcel(Parcel paramParcel, int paramInt)
	{
		super.writeToParcel(paramParcel, paramInt);
		paramParcel.writeInt(this.beautyType);
		this.config.writeToParcel(paramParcel);
	}

	@Override
	public BaseFilter createFilter() {
		// The config is passed by reference, so later changes to it reach the filter on its next
		// render.
		return new HefeFaceBeautyImpFilter(this,config,beautyType);
	}


	public static class HefeFaceBeautyImpFilter extends FaceDetectFilter.FaceDetectBaseFilter {
		
		public FaceDetect faceDetect;
		BaseFilter skinFilter;
		double sigma = 2.0f;
		int beautyType;
		FaceBeautyProcess.Config config;
		protected HefeFaceBeautyImpFilter(BaseFilterDes descriptor,FaceBeautyProcess.Config config,int beautyType) {
			super(GLSLRender.SOURCE,GLSLRender.SOURCE);
			this.beautyType = beautyType;
			this.config = config;
			faceDetect = FaceBeautyProcess.createFaceDetect(FilterDefault.context);
		}



		@Override
		public void prepare(boolean force,float w,float h) {
			
			// Releases earlier resources first, since each prepare rebuilds the chain.
			release();
			if (!force) {
				// A 37-tap Gaussian for sigma 2, normalised to sum 1: raw weights are 1 at i=0,
				// exp(-0.5) ≈ 0.61 at i=±2 and exp(-2) ≈ 0.14 at i=±4, summing to about 5.01, so
				// the centre tap becomes about 0.20.
				float[] gauss = new float[37];
				float ss = 0;
				for (int i = -18; i <= 18; i++) {
					gauss[i + 18] = (float) (Math.pow(2.718281828459,
							-1.0D * i * i / (2.0D * this.sigma * this.sigma)));
					ss += gauss[(i + 18)];
				}
				for (int i = -18; i <= 18; i++) {
					gauss[(i + 18)] /= ss;
				}
				// This stage and the next run the kernel as two blur passes; the result is
				// alpha-blended at 0.5, then masked with the skin strength and a curve texture on
				// GL_TEXTURE3 (33987).
				shader=GLSLRender.HEFE_BEAUTY_BLUR;
				this.addParam(new Param.Float1sParam("gauss", gauss));

				BaseFilter filter = new BaseFilter(GLSLRender.HEFE_BEAUTY_HORIZONTAL);
				filter.addParam(new Param.Float1sParam("gauss", gauss));
				this.setNextFilter(filter, null);
				BaseFilter h_blend = new BaseFilter(GLSLRender.HEFE_BEAUTY_ALPHA_BLEND);
				h_blend.addParam(new Param.FloatParam("strength", 0.50f));
				filter.setNextFilter(h_blend, null);
				BaseFilter widthBlend = new BaseFilter(GLSLRender.HEFE_MASKED_TEXTURE);
				widthBlend.addParam(new Param.FloatParam("strength", (float)this.config.smooth_skin_mag));
				widthBlend.addParam(new Param.TextureResParam("inputImageTexture3", "smooth_face_curve.jpg", 33987));
				h_blend.setNextFilter(widthBlend, new int[]{-1});
				skinFilter = widthBlend;
			}else {
				// A forced prepare turns this into a plain pass-through with no following stage.
				shader=GLSLRender.SOURCE;
				this.setNextFilter((BaseFilter)null, null);
			}

			super.prepare(force,w,h);
		}



		@Override
		public void render(int shader_id,int w,int h,int r,int tx,int ty,double s,Frame frame) {
			
			// Strength is re-read each frame, so config changes apply without a new prepare. A
			// forced prepare builds no skin chain, so there is no strength to set.
			if (skinFilter != null)
				skinFilter.addParam(new Param.FloatParam("strength", (float)this.config.smooth_skin_mag));
			// Type 0 renders directly; other types first read the texture back into a bitmap.
			if (this.beautyType ==0) {
				super.render(shader_id, w, h, r, tx, ty, s,frame);
			}else {
				RendererUtils.saveTexture2Bitmap(shader_id, w, h);
				super.render(shader_id, w, h, r, tx, ty, s,frame);
			}
		}


		@Override
		public void detectFaces(Bitmap paramBitmap,int rotation) {
			// Type 0 skips face detection entirely.
			if (this.beautyType !=0) {
				faceDetect.detectFace(paramBitmap);
			}
		}

	}
}
