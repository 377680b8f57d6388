/*
 * Builds a three-stage chain on every apply, whatever first_apply is, before the base apply runs.
 * A contrast/saturation/brightness pass with saturation 0 comes first, followed by two color
 * blends against fixed colors: the first at transparency 1.0 and the second at 0.55.
 */
package com.valtetor.filter.ttpic;

import com.valtetor.filter.BaseFilter;
import com.valtetor.filter.GLSLRender;
import com.valtetor.filter.Param;

public class BlackWhite3Filter extends BaseFilter {

    public BlackWhite3Filter() {
        super(GLSLRender.SHADER_NONE);
    }

    @Override
    public void apply(boolean first_apply, float originTexW, float originTexH) {
        BaseFilter bwf = new BaseFilter(GLSLRender.SHADER_CONTRAST_SATURATION_BRIGHTNESS);
        bwf.addParam(new Param.FloatParam("contrast", 1.0f));
        bwf.addParam(new Param.FloatParam("saturation", 0.0f));
        bwf.addParam(new Param.FloatParam("brightness", 1.0f));
        setNextFilter(bwf, null);


        BaseFilter overlay1 = new BaseFilter(GLSLRender.SHADER_COLOR_BLEND_1);
        // color2 holds RGBA floats in the 0 to 1 range, with alpha 1.
        overlay1.addParam(new Param.FloatsParam("color2", new float[]{0.06274509803921569f, 0.07058823529411765f, 0.09019607843137255f, 1.0f}));
        overlay1.addParam(new Param.FloatParam("transparency", 1.0f));
        bwf.setNextFilter(overlay1, null);


        BaseFilter overlay3 = new BaseFilter(GLSLRender.SHADER_COLOR_BLEND_2);
        overlay3.addParam(new Param.FloatsParam("color2", new float[]{0.9098039215686274f, 0.8705882352941177f, 0.8588235294117647f, 1.0f}));
        overlay3.addParam(new Param.FloatParam("transparency", 0.55f));
        overlay1.setNextFilter(overlay3, null);

        super.apply(first_apply, originTexW, originTexH);
    }
}
