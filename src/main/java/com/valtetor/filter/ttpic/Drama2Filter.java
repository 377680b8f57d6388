/*
 * On non-first applies, builds a drama pipeline: downscale, histogram stretch,
 * contrast/saturation, drama base, sharpen, a second downscale, a measured channel stretch, then
 * drama finish. The first apply only runs the base apply. The nested ChannelStretchFilter3 blurs
 * its input on the CPU, measures two extreme values, and feeds both the values and the blurred
 * image back to its shader.
 */
package com.valtetor.filter.ttpic;

import com.valtetor.filter.BaseFilter;
import com.valtetor.filter.FilterAlgorithm;
import com.valtetor.filter.GLSLRender;
import com.valtetor.filter.HDRHSVFilter;
import com.valtetor.filter.Param;
import com.valtetor.filter.QImage;
import com.tencent.view.RendererUtils;

public class Drama2Filter extends BaseFilter {

    float adjustParam = 1.0f;

    public Drama2Filter() {
        super(GLSLRender.SHADER_NONE);
    }

    @Override
    public void setAdjustParam(float adjustParam) {
        this.adjustParam = adjustParam;
    }

    @Override
    public void apply(boolean first_apply, float originTexW, float originTexH) {
        if (first_apply) {
            super.apply(first_apply, originTexW, originTexH);
            return;
        }
        // Target short side in pixels for the first downscale; it is doubled for the second.
        final float size = 200;
        float l = Math.min(originTexH, originTexW);
        BaseFilter f1 = new BaseFilter(GLSLRender.SHADER_NONE);
        // Clamped to 1 so small images are never upscaled: an 800-pixel short side gives 200/800 =
        // 0.25, while 150 gives 1. A zero side gives Infinity, which also clamps to 1.
        f1.scaleFactor = Math.min(size / l, 1.0f);
        setNextFilter(f1, null);
        // The index one before f1's position is passed on to the next stage.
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

        BaseFilter f31 = new BaseFilter(GLSLRender.SHADER_SHARPEN_VERTEX, GLSLRender.SHADER_SHARPEN);
        f31.addParam(new Param.FloatParam("sharpness", 0.377f));
        f39.setNextFilter(f31, null);

        BaseFilter f7 = new BaseFilter(GLSLRender.SHADER_NONE);
        // With l = 800 this gives 400/800 = 0.5, and ChannelStretchFilter3 also uses that value to
        // size its blur.
        f7.scaleFactor = Math.min(size * 2 / l, 1.0f);
        f31.setNextFilter(f7, null);
        int f7_index = getFilterPosition(f7) - 1;

        BaseFilter f6 = new ChannelStretchFilter3(f7.scaleFactor);
        f6.addParam(new Param.FloatParam("strength", 50.0f));
        f6.addParam(new Param.FloatParam("highlight", 24.4f));
        f6.addParam(new Param.FloatParam("shadow", 26.7f));

        f7.setNextFilter(f6, new int[]{f7_index});
        BaseFilter f10 = new BaseFilter(GLSLRender.SHADER_DRAMA_FINISH);
        f6.setNextFilter(f10, null);

        super.apply(first_apply, originTexW, originTexH);
    }

    /**
     * A channel stretch whose parameters come from its input. apply creates a texture and sets
     * neutral edge, vmin and vmax. updateFromTexture supplies measured values under the same names
     * and uploads the blurred image. process renders from that texture, and release clears it.
     */
    public static class ChannelStretchFilter3 extends BaseFilter {

        int textureId = 0;
        float scale = 1.0f;

        public ChannelStretchFilter3(float scale) {
            super(GLSLRender.SHADER_CHANNEL_STRETCH_3);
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
            // The blur radius follows the downscale factor: at scale 0.5, sigma is (int)(80 * 0.5)
            // = 40.
            int blurSigma = (int) (80 * scale);
            QImage blurImg = image.InplaceBlur8bitQImage(1, blurSigma);
            float[] maxmin = FilterAlgorithm.nativeGetMaxAndMin(blurImg);
            image.Dispose();

            // maxmin[0] becomes vmin and maxmin[1] becomes vmax, each divided by 255 into 0 to 1;
            // edge is their mean, so 20 and 230 give 250/510 ≈ 0.49.
            addParam(new Param.FloatParam("edge", (maxmin[0] + maxmin[1]) / 510.0f));
            addParam(new Param.FloatParam("vmin", maxmin[0] / 255.0f));
            addParam(new Param.FloatParam("vmax", maxmin[1] / 255.0f));
            GLSLRender.nativeTextImage(blurImg, textureId);
            blurImg.Dispose();
        }

        @Override
        public boolean process(int textureIn, int width, int height) {
            // Renders from textureId, the uploaded blurred image, rather than from textureIn.
            return super.process(textureId, width, height);
        }

        @Override
        public void release() {
            RendererUtils.clearTexture(textureId);
            super.release();
        }
    }
}
