/*
 * Converts an RGBA colour given as four 0–1 floats into an Android ARGB int.
 */
package com.tencent.zebra.text.layout;

import android.graphics.Color;

public class LayoutUtils {
    private static final float RGB_HEX = 255f;

    /**
     * 传递r g b a 转为 int类型颜色值
     *
     * @param bColors
     * @return color  对应的颜色值，参数无效时为白色
     */
    public static int getColor(float[] bColors) {
        int color = Color.WHITE;
        if (bColors != null && bColors.length == 4) {
            // Each channel is multiplied by 255 and truncated (0.5 gives 127); alpha comes last in
            // the array but first to Color.argb, and nothing is clamped here.
            int a = (int) (bColors[3] * RGB_HEX);
            int r = (int) (bColors[0] * RGB_HEX);
            int g = (int) (bColors[1] * RGB_HEX);
            int b = (int) (bColors[2] * RGB_HEX);
            color = Color.argb(a, r, g, b);
        }
        return color;
    }
}
