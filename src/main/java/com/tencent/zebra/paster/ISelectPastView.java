/*
 * Exposes the selected paster views in a map keyed by string.
 */
package com.tencent.zebra.paster;

import java.util.HashMap;

public abstract interface ISelectPastView
{
  public abstract HashMap<String, PasterView> getSelectPasterViewMap();
}
