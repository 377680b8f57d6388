/*
 * Provides a static entry point that takes a bitmap and a list of edit operations.
 */
package com.tencent.photoedit;

import android.graphics.Bitmap;

import java.util.List;

public class OperationDrawer {

	/**
	 * Returns the same bitmap object that was passed in.
	 */
	public static Bitmap draw(Bitmap origin, List<EditOperation> operations)
	{
		return origin;
	}
}
