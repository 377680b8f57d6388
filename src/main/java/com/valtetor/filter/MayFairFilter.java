/*
 * Links six stages after this pass-through one: a curve lookup, a curve overlay, a shader with
 * saturation 1.2 at neutral contrast and brightness, a histogram stretch, a light 0.10 sharpen and
 * a framebuffer pass.
 */
package com.valtetor.filter;

public class MayFairFilter extends BaseFilter {
    public MayFairFilter() {
        super(GLSLRender.SOURCE);
    }

    @Override
    public void prepare(boolean force,float w,float h) {
        // There is no isPrepared check, so every call links a fresh chain after this stage.
        BaseFilter libk_curve = new BaseFilter(GLSLRender.CURVE);
        // 33986 is GL_TEXTURE2, the unit both lookup images bind to.
        libk_curve.addParam(new Param.TextureResParam("inputImageTexture2", "mayfair_curve.png", 33986));
        this.setNextFilter(libk_curve, null);

        BaseFilter libk_curve_overlay = new BaseFilter(GLSLRender.CURVE_OVERLAY);
        libk_curve_overlay.addParam(new Param.TextureResParam("inputImageTexture2", "mayfair_overlay.png", 33986));
        libk_curve.setNextFilter(libk_curve_overlay, null);

        BaseFilter shadow = new BaseFilter(GLSLRender.INSTANTFILTER);
        shadow.addParam(new Param.FloatParam("contrast", 1.0f));
        shadow.addParam(new Param.FloatParam("saturation", 1.2f));
        shadow.addParam(new Param.FloatParam("brightness", 1.0f));
        libk_curve_overlay.setNextFilter(shadow, null);


        BaseFilter editColour = new BaseFilter(GLSLRender.HISTOGRAM_STRECTCH);
        shadow.setNextFilter(editColour, null);


        BaseFilter editSharp = new BaseFilter(GLSLRender.SHARPEN_VERTEX, GLSLRender.SINGLE_OES_FRAGMENT);
        editSharp.addParam(new Param.FloatParam("sharpness",0.10f));
        editColour.setNextFilter(editSharp, null);
        BaseFilter editSharp1 = new BaseFilter(GLSLRender.FRAMEBUFFER);
        editSharp.setNextFilter(editSharp1, null);

        super.prepare(force, w, h);
    }
}
