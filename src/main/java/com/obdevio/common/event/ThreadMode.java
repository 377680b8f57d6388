/*
 * Integer thread modes for delivery; EventCenter handles only these two.
 */
package com.obdevio.common.event;

public class ThreadMode {

	public static final int MAIN = 0;

	public static final int BACKGROUND = 1;
}
