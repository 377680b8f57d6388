/*
 * Chooses between a pass-through shader on the first apply and a print pipeline on later applies,
 * which runs the print shader followed by threshold, second, third and fourth print stages chained
 * in that order.
 */
package com.valtetor.filter;

public class PrintFilter extends BaseFilter
{
	public PrintFilter()
	{
		super(GLSLRender.SHADER_NONE);
	}

	@Override
	public void apply(boolean first, float originTexW, float originTexH)
	{
		// Release runs before the shader and chain are chosen, since every call sets both anew.
		release();
		if(first)
		{
			shaderIndex = GLSLRender.SHADER_NONE;
			setNextFilter(null, null);
		}else
		{
			shaderIndex = GLSLRender.SHADER_PRINT;
			BaseFilter f2 = new BaseFilter(GLSLRender.SHADER_THRESHOLD);
			f2.addParam(new Param.FloatParam("threshold", .0f));
			setNextFilter(f2, null);
			BaseFilter f3 = new BaseFilter(GLSLRender.SHADER_PRINT_SECOND);
			f2.setNextFilter(f3, null);
			BaseFilter f4 = new BaseFilter(GLSLRender.SHADER_PRINT_THIRD);
			f4.addParam(new Param.FloatParam("par", 0.13f));
			// new int[1] is a one-element array holding 0, unlike the {2} passed for the last
			// stage.
			f3.setNextFilter(f4, new int[1]);
			BaseFilter f1 = new BaseFilter(GLSLRender.SHADER_PRINT_FOURTH);
			f4.setNextFilter(f1, new int[]{2});
		}
		super.apply(first, originTexW, originTexH);
	}
}
