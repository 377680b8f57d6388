/*
 * Builds skin-smoothing shader passes. It provides a descriptor marked as both a beauty filter and
 * a smoothing filter, and static factories for four BaseFilter kinds. Each kind rebuilds its
 * parameters and its pass chain inside applyFilterChain. It clears the old parameters first and
 * links any extra passes with setNextFilter before handing off to BaseFilter.applyFilterChain. The
 * two blur kinds compute their Gaussian weights in Java and give the same array to two chained
 * passes. The final kind combines a caller-supplied skin bitmap, a bundled curve texture and a
 * strength value.
 */
package com.valtetor.filter;

import android.graphics.Bitmap;
import android.os.Parcel;

public class Face360SmoothSkinFilter extends BaseFilterDes {
    /**
     * Both constructors set the beauty and smoothing flags, so a descriptor rebuilt from a Parcel
     * is marked the same as one built directly.
     */
    public Face360SmoothSkinFilter(String name) {
        super("HefeFaceBeautyFilter", GLSLRender.DEFAULT_SHADER, null);
        this.isBeautyFilter = true;
        this.isSmoothFilter = true;
    }

    public Face360SmoothSkinFilter(Parcel in) {
        super(in);
        this.isBeautyFilter = true;
        this.isSmoothFilter = true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adds no fields of its own, so the Parcel layout is the base layout, matching the Parcel
        // constructor that reads only super(in).
        super.writeToParcel(dest, flags);
    }

    public static BaseFilter createSkinTempFilter(double sigma) {
        return new Face360SmoothSkinImpFilterTemp(sigma);
    }

    public static BaseFilter createFinalFilter(float strength, Bitmap skinBitmap) {
        return new Face360SmoothSkinFinal(strength, skinBitmap);
    }

    public static BaseFilter createSurfaceFilter() {
        return new Face360SmoothSkinFilter.FaceSkinSurface();
    }

    public static BaseFilter createGaussFilter() {
        return new Face360SmoothSkinFilter.FaceSkinGauss();
    }

    public static class Face360SmoothSkinFinal extends BaseFilter {

        private Bitmap faceBitmap;
        float strength;

        public Face360SmoothSkinFinal(float strength, Bitmap skinBitmap) {
            super(GLSLRender.SMOOTH_SKIN_FINAL_SHADER);
            this.faceBitmap = skinBitmap;
            this.strength = strength;
        }

        @Override
        public void applyFilterChain(boolean useLast, float texWidthOffset, float texHeightOffset) {
            // Parameters are cleared and re-added on every call, and strength and faceBitmap are
            // read at that moment.
            this.clearParams();
            this.addParam(new Param.TextureResParam("inputImageTexture3", "smooth_face_curve.jpg", 33987));
            this.addParam(new Param.TextureBitmapParam("inputImageTexture2", this.faceBitmap, 33986, false));
            this.addParam(new Param.FloatParam("strength", this.strength));
            super.applyFilterChain(useLast, texWidthOffset, texHeightOffset);
        }
    }

    public static class Face360SmoothSkinImpFilterTemp extends BaseFilter {
        /**
         * The constructor always overwrites this value. It must be non-zero, since 2*sigma*sigma
         * divides the exponent.
         */
        double sigma = 2.0D;

        public Face360SmoothSkinImpFilterTemp(double sigma) {
            super(GLSLRender.SMOOTH_SKIN_GAUSS_SHADER);
            this.sigma = sigma;
        }

        @Override
        public void applyFilterChain(boolean useLast, float texWidthOffset, float texHeightOffset) {
            this.clearParams();
            float[] coeffs = new float[37];
            float sum = 0.0F;

            // Gaussian weights for offsets -18..18, normalised below so they sum to 1
            int index;
            for(int i = -18; i <= 18; ++i) {
                index = i + 18;
                // With sigma 2, offset 0 weighs 1 and offset 2 weighs e^-0.5, about 0.607. The 37
                // raw weights sum to about 5.01, so after normalising the centre weight is about
                // 0.2.
                coeffs[index] = (float)Math.pow(2.718281828459D, -1.0D * (double)(i * i) / (2.0D * this.sigma * this.sigma));
                sum += coeffs[index];
            }

            for(int i = -18; i <= 18; ++i) {
                coeffs[i + 18] = coeffs[i + 18] / sum;
            }

            this.shaderId = GLSLRender.SMOOTH_SKIN_GAUSS_SHADER;
            this.addParam(new Param.Float1sParam("gauss", coeffs));
            // The chain is rebuilt on each call: this pass, then a second Gaussian pass with the
            // same weights, then a strength pass fixed at 0.5 whatever sigma is.
            BaseFilter b = new BaseFilter(GLSLRender.SMOOTH_SKIN_GAUSS_SHADER_2);
            b.addParam(new Param.Float1sParam("gauss", coeffs));
            this.setNextFilter(b, null);
            BaseFilter f = new BaseFilter(GLSLRender.SMOOTH_SKIN_STRENGTH_SHADER);
            f.addParam(new Param.FloatParam("strength", 0.5F));
            b.setNextFilter(f, null);
            super.applyFilterChain(useLast, texWidthOffset, texHeightOffset);
        }

        @Override
        public void renderTexture(int texture, int width, int height, int rotation, int fillMode, int inputId, double timestamp, Frame frame) {
            super.renderTexture(texture, width, height, rotation, fillMode, inputId, timestamp, frame);
        }
    }

    public static class FaceSkinGauss extends BaseFilter {
        public FaceSkinGauss() {
            super(GLSLRender.DEFAULT_SHADER);
        }

        @Override
        public void applyFilterChain(boolean useLast, float texWidthOffset, float texHeightOffset) {
            this.clearParams();
            float[] coeffs = new float[7];

            for(int i = 0; i < coeffs.length; ++i) {
                // The factor is -1/18, so the weights are exp(-i*i/18), one side of a Gaussian
                // with sigma 3: i=0 gives 1, i=3 about 0.607 and i=6 about 0.135. They are not
                // normalised here.
                coeffs[i] = (float)Math.exp((double)((float)(i * i) * -0.055555556F));
            }

            // This pass switches to SKIN_GAUSS_SHADER and carries no parameters. The two chained
            // coefficient passes each receive the same seven weights.
            this.shaderId = GLSLRender.SKIN_GAUSS_SHADER;
            BaseFilter f = new BaseFilter(GLSLRender.SKIN_GAUSS_COEFFS_SHADER);
            f.addParam(new Param.Float1sParam("coeffs", coeffs));
            this.setNextFilter(f, null);
            BaseFilter f2 = new BaseFilter(GLSLRender.SKIN_GAUSS_COEFFS_SHADER_2);
            f2.addParam(new Param.Float1sParam("coeffs", coeffs));
            f.setNextFilter(f2, null);
            super.applyFilterChain(useLast, texWidthOffset, texHeightOffset);
        }
    }

    public static class FaceSkinSurface extends BaseFilter {
        public FaceSkinSurface() {
            super(GLSLRender.DEFAULT_SHADER);
        }

        @Override
        public void applyFilterChain(boolean useLast, float texWidthOffset, float texHeightOffset) {
            this.clearParams();
            // Three parameterless passes run in order, SKIN_SURFACE_SHADER then _2 then _3,
            // replacing whatever chain the previous call built.
            this.shaderId = GLSLRender.SKIN_SURFACE_SHADER;
            BaseFilter fx = new BaseFilter(GLSLRender.SKIN_SURFACE_SHADER_2);
            this.setNextFilter(fx, null);
            BaseFilter f = new BaseFilter(GLSLRender.SKIN_SURFACE_SHADER_3);
            fx.setNextFilter(f, null);
            super.applyFilterChain(useLast, texWidthOffset, texHeightOffset);
        }
    }
}
