/*
 * Builds a fixed cartoon-effect chain of GPU passes hanging off this filter: two preparation
 * passes, a threshold, a sigma weighting, two Gaussian first/second pass pairs and a final pass
 * whose variant depends on `style`. Each call resets the chain first. With `destroy` set, only an
 * empty link is connected. In both cases the base class then applies whatever chain is in place.
 */
package com.valtetor.filter;

public class CartoonEditorFilter extends BaseFilter {

    /**
     * Only the value 1 selects the style-one final pass; any other value, including the default 0,
     * uses the plain cartoon final pass.
     */
    int style = 0;

    public CartoonEditorFilter(int style) {
        super(GLSLRender.FILTER_DEFAULT);
        this.style = style;
    }

    @Override
    public void applyFilterChain(boolean destroy, float rao1, float rao2) {

        resetChain();
        if (destroy) {
            head = GLSLRender.FILTER_DEFAULT;
            connect((BaseFilter) null, (int[]) null);
        } else {
            head = GLSLRender.FILTER_DEFAULT;
            BaseFilter th1 = new BaseFilter(GLSLRender.FILTER_CARTOON_PREPARE);
            connect(th1, null);
            BaseFilter th2 = new BaseFilter(GLSLRender.FILTER_CARTOON_SECOND);
            th1.connect(th2, null);
            BaseFilter step1 = new BaseFilter(GLSLRender.FILTER_CARTOON_THRESHOLD);
            step1.addParam(new Param.FloatParam("param", 0.8f));
            th2.connect(step1, new int[]{0});

            BaseFilter step2 = new BaseFilter(GLSLRender.FILTER_CARTOON_SIGMA_WEIGHT);
            step2.addParam(new Param.FloatParam("inv_2sigma", 4.4f));
            step1.connect(step2, new int[]{2});

            BaseFilter step3 = new BaseFilter(GLSLRender.FILTER_GAUSSIAN_FIRST_PASS);
            // `2 * 72.25` evaluates to 144.5; all four Gaussian passes receive this same value and
            // 0.02, so both blur pairs run with identical kernel settings.
            step3.addParam(new Param.FloatParam("inv_2sigma2", 2 * 72.25f));
            step3.addParam(new Param.FloatParam("inv_sigma_root_2pi", 0.02f));
            step2.connect(step3, new int[]{0, 2});

            BaseFilter step4 = new BaseFilter(GLSLRender.FILTER_GAUSSIAN_SECOND_PASS);
            step4.addParam(new Param.FloatParam("inv_2sigma2", 2 * 72.25f));
            step4.addParam(new Param.FloatParam("inv_sigma_root_2pi", 0.02f));
            step3.connect(step4, new int[]{2});

            BaseFilter step5 = new BaseFilter(GLSLRender.FILTER_GAUSSIAN_FIRST_PASS);
            step5.addParam(new Param.FloatParam("inv_2sigma2", 2 * 72.25f));
            step5.addParam(new Param.FloatParam("inv_sigma_root_2pi", 0.02f));
            // `step5` begins the second first/second blur pair, chained after `step4`, so the
            // image goes through the Gaussian passes twice in sequence.
            step4.connect(step5, new int[]{6, 2});

            BaseFilter step6 = new BaseFilter(GLSLRender.FILTER_GAUSSIAN_SECOND_PASS);
            step6.addParam(new Param.FloatParam("inv_2sigma2", 2 * 72.25f));
            step6.addParam(new Param.FloatParam("inv_sigma_root_2pi", 0.02f));
            step5.connect(step6, new int[]{2});

            if (style == 1) {
                BaseFilter step7 = new BaseFilter(GLSLRender.FILTER_CARTOON_STYLE_ONE_FINAL);
                step6.connect(step7, new int[]{4});
            } else {
                BaseFilter step7 = new BaseFilter(GLSLRender.FILTER_CARTOON_FINAL);
                step6.connect(step7, new int[]{4});
            }
        }
        // Called after the chain has been rebuilt or emptied, so the base class applies the new
        // links rather than the old ones.
        super.applyFilterChain(destroy, rao1, rao2);
    }

}
