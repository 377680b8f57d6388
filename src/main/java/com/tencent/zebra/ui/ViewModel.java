/*
 * Plain data describing one button built by HorizontalButtonView.init.
 */
package com.tencent.zebra.ui;

public class ViewModel {
    public int id = -1;
    public String label;
    public int imageRes;
    public Object tag;
    public int mask;
    public boolean shuffle = false;
}
