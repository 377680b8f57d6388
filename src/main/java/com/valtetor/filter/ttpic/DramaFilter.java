/*
 * On non-first applies, builds a drama pipeline: a downscale to a 100-pixel short side, histogram
 * stretch, contrast/saturation and drama base. Next come two 400-pixel downscales, each followed
 * by a channel stretch, then sharpen and drama finish. The first apply only runs the base apply.
 * The nested ChannelStretchFilter2 measures a blurred CPU copy of its input and feeds the results
 * back to its shader.
 */
package com.valtetor.filter.ttpic;

import com.valtetor.filter.BaseFilter;
import com.valtetor.filter.FilterAlgorithm;
import com.valtetor.filter.GLSLRender;
import com.valtetor.filter.HDRHSVFilter;
import com.valtetor.filter.Param;
import com.valtetor.filter.QImage;
import com.tencent.util.LogUtil;
import com.tencent.view.RendererUtils;

public class DramaFilter extends BaseFilter {

    float adjustParam = 1.0f;

    public DramaFilter() {
        super(GLSLRender.SHADER_NONE);
    }

    @Override
    public void setAdjustParam(float adjustParam) {
        this.adjustParam = adjustParam;
        LogUtil.d("test", "setAdjustParam " + adjustParam);
    }

    @Override
    public void apply(boolean first_apply, float originTexW, float originTexH) {
        if (first_apply) {
            super.apply(first_apply, originTexW, originTexH);
            return;
        }
        float size = 100.0f;
        float l = Math.min(originTexH, originTexW);
        BaseFilter f1 = new BaseFilter(GLSLRender.SHADER_NONE);
        // Clamped so images are never upscaled: an 800-pixel short side gives 100/800 = 0.125, and
        // any short side of 100 pixels or less gives 1.
        f1.scaleFactor = Math.min(size / l, 1.0f);
        setNextFilter(f1, null);
        // The index one before f1's position is passed to the histogram stretch stage.
        int f1_index = getFilterPosition(f1) - 1;

        BaseFilter f3 = new HDRHSVFilter.HistogramsStrectchFilter();
        f1.setNextFilter(f3, new int[]{f1_index});

        BaseFilter f4 = new BaseFilter(GLSLRender.SHADER_CONTRAST_SATURATION_BRIGHTNESS);
        f4.addParam(new Param.FloatParam("contrast", 0.96f));
        f4.addParam(new Param.FloatParam("saturation", 0.766f));
        f4.addParam(new Param.FloatParam("brightness", 1.0f));
        f3.setNextFilter(f4, null);

        BaseFilter f39 = new BaseFilter(GLSLRender.SHADER_DRAMA_BASE);
        f4.setNextFilter(f39, null);

        BaseFilter f7 = new BaseFilter(GLSLRender.SHADER_NONE);
        float size2 = 400.0f;
        f7.scaleFactor = Math.min(size2 / l, 1.0f);
        f39.setNextFilter(f7, null);
        int f7_index = getFilterPosition(f7) - 1;

        // The stretch gets half the downscale factor: with l = 800, f7 scales by 400/800 = 0.5 and
        // the stretch receives 0.25.
        BaseFilter f8 = new HDRHSVFilter.ChannelStretchFilter(f7.scaleFactor / 2);
        ((HDRHSVFilter.ChannelStretchFilter) f8).setStrength(1.0f);
        f7.setNextFilter(f8, new int[]{f7_index});

        BaseFilter f9 = new BaseFilter(GLSLRender.SHADER_NONE);
        // Uses the same factor as f7, computed again for this second stretch stage.
        f9.scaleFactor = Math.min(size2 / l, 1.0f);
        f8.setNextFilter(f9, null);
        int f9_index = getFilterPosition(f9) - 1;

        BaseFilter f10 = new ChannelStretchFilter2(f9.scaleFactor / 2);
        f10.addParam(new Param.FloatParam("highlight", 40.7f));
        f10.addParam(new Param.FloatParam("shadow", 56.8f));
        f9.setNextFilter(f10, new int[]{f9_index});

        BaseFilter f31 = new BaseFilter(GLSLRender.SHADER_SHARPEN_VERTEX, GLSLRender.SHADER_SHARPEN);
        f31.addParam(new Param.FloatParam("sharpness", 0.1f));
        f10.setNextFilter(f31, null);

        BaseFilter f40 = new BaseFilter(GLSLRender.SHADER_DRAMA_FINISH);
        f31.setNextFilter(f40, null);

        super.apply(first_apply, originTexW, originTexH);
    }

    /**
     * apply creates a texture and sets neutral edge 0.5, vmin 0 and vmax 1. updateFromTexture
     * supplies values measured from a blurred CPU copy and uploads that copy into the texture.
     * process renders from it, and release frees it.
     */
    public static class ChannelStretchFilter2 extends BaseFilter {

        int textureId = 0;
        float scale = 1.0f;

        public ChannelStretchFilter2(float scale) {
            super(GLSLRender.SHADER_CHANNEL_STRETCH_2);
            this.scale = scale;
        }

        @Override
        public void apply(boolean first_apply, float originTexW, float originTexH) {
            textureId = RendererUtils.createTexture();
            addParam(new Param.FloatParam("edge", 0.5f));
            addParam(new Param.FloatParam("vmin", 0f));
            addParam(new Param.FloatParam("vmax", 1.0f));
            super.apply(first_apply, originTexW, originTexH);
        }

        @Override
        public void updateFromTexture(int mainTextureID, int width, int height) {
            // run the native method to calculate the max & min value
            QImage image = RendererUtils.saveTexture2QImage(mainTextureID, width, height);
            // With the 0.25 scale from an 800-pixel short side, sigma is (int)(80 * 0.25) = 20.
            int blurSigma = (int) (80 * scale);
            QImage blurImg = image.InplaceBlur8bitQImage(1, blurSigma);
            float[] maxmin = FilterAlgorithm.nativeGetMaxAndMin(blurImg);
            image.Dispose();

            // maxmin[0] feeds vmin and maxmin[1] feeds vmax, each divided by 255 into 0 to 1; edge
            // is their mean, so 40 and 200 give 240/510 ≈ 0.47.
            addParam(new Param.FloatParam("edge", (maxmin[0] + maxmin[1]) / 510.0f));
            addParam(new Param.FloatParam("vmin", maxmin[0] / 255.0f));
            addParam(new Param.FloatParam("vmax", maxmin[1] / 255.0f));
            GLSLRender.nativeTextImage(blurImg, textureId);
            // Disposed only after its pixels have been uploaded into textureId.
            blurImg.Dispose();
        }

        @Override
        public boolean process(int textureIn, int width, int height) {
            // Renders from textureId, the uploaded blurred image, instead of from textureIn.
            return super.process(textureId, width, height);
        }

        @Override
        public void release() {
            // Frees the texture created in apply before the base cleanup runs.
            RendererUtils.clearTexture(textureId);
            super.release();
        }
    }
}
