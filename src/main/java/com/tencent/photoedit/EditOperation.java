/*
 * Describes an edit that can redraw itself on a canvas and release what it holds.
 */
package com.tencent.photoedit;

import android.graphics.Canvas;

public interface EditOperation 
{
	public void doOperation(Canvas canvas);
	public void recycle();
}
