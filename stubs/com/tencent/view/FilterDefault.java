package com.tencent.view;

/**
 * Stand-in for the GPU filter renderer's defaults (com.tencent.view.FilterDefault), which are not here: only the
 * filter the renderer keeps as current, which the effect tabs clear when they change.
 */
public class FilterDefault {
    public static Object currentFilter;
}
