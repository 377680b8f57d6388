/*
 * Receives a callback when an edit operation is added; Editor implements it.
 */
package com.tencent.photoedit;

public interface OperationListener
{
	public void onEditOperationAdd(EditOperation op);
}
