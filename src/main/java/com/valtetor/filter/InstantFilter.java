/*
 * Builds a two-stage chain on first prepare: a curve lookup from an image, then a shader with
 * contrast 1, saturation 0.862 and brightness 1.
 */
package com.valtetor.filter;

public class InstantFilter extends BaseFilter {
	public InstantFilter() {
		super(GLSLRender.SOURCE);
	}

	@Override
	public void prepare(boolean force,float w,float h) {
		// Once prepared, later calls keep the existing chain.
		if (isPrepared()) {
			super.prepare(force, w, h);
			return;
		}
		final BaseFilter curve0 = new Curve2D("instant2.png");
		setNextFilter(curve0, null);
		BaseFilter shadow = new BaseFilter(GLSLRender.INSTANTFILTER);
		shadow.addParam(new Param.FloatParam("contrast", 1.0f));
		shadow.addParam(new Param.FloatParam("saturation", 0.862f));
		shadow.addParam(new Param.FloatParam("brightness", 1.0f));
		curve0.setNextFilter(shadow, null);
		super.prepare(force, w, h);
	}
}
