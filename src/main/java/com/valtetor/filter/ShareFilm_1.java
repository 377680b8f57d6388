/*
 * Uses share_film.jpg with a two-part randomCoord2 parameter drawn from [0, 1);
 * refreshRandomCoords redraws both parts on that same parameter object.
 */
package com.valtetor.filter;

public class ShareFilm_1 extends BaseFilter
{

	public ShareFilm_1()
	{
		super(GLSLRender.SHADER_SHARE_FILM, "share_film.jpg");
		addParam(new Param.Float2fParam("randomCoord2", (float) Math.random(), (float) Math.random()));
	}

	@Override
	public void refreshRandomCoords()
	{
		Param.Float2fParam param = (Param.Float2fParam) getParam("randomCoord2");
		param.x = (float) Math.random();
		param.y = (float) Math.random();
		super.refreshRandomCoords();
	}
}
