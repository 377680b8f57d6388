/*
 * Holds the settings for drawing one piece of text: size, letter spacing, padding, colors, stroke,
 * shadow, rotation, an optional Path for the text, placement, scale and default text. The class
 * has only public fields, so each value keeps its Java default (0, false or null) until a caller
 * assigns it. The TAG_ constants are string keys whose values name the same settings.
 */
package com.tencent.zebra.text;

import android.graphics.Path;

public class TextEntity {
    public boolean vertical;
    public int initWidth;
    public int initHeight;
    public int fontSize;
    public float vSpace;
    public FontBubbleView.TextShadow shadow;
    /**
     * hasShadow, hasStroke and hasRes are separate booleans from shadow, strokeColor/strokeWidth
     * and resource. Nothing here links them, so whoever fills the object keeps each pair
     * consistent.
     */
    public boolean hasShadow;
    public float hSpace;
    public float angle;
    public int fontName;
    public int paddingTop;
    public int paddingButtom;
    public int paddingLeft;
    public int paddingRight;
    public int textColor;
    /**
     * The field holds a reference, so later changes to that Path object also change what this
     * entity holds.
     */
    public Path textPath;
    public int textPathMaxLen;
    public int strokeColor;
    public float strokeWidth;
    public boolean hasStroke;
    public String thumb;
    public String resource;
    public boolean hasRes;
    public String id;
    /**
     * version is a String here, while minAppVersion is an int.
     */
    public String version;
    public float stickerScale;
    public int stickerPosition;
    public int anglePivot1;
    public int anglePivot2;
    public float stickerOffset_x;
    public float stickerOffset_y;
    public float initScale;
    public String textDefault;
    public int minAppVersion;
    public float stickerHeight;
    public float stickerWidth;
    /**
     * Some TAG_ values differ from the matching field names. TAG_MIN_SIZE is "minWidth" and no tag
     * here is "minHeight". TAG_STICKER_PIVOT is "stickersPosition" for stickerPosition, and
     * TAG_TEXT_MAX_LEN is "maxLen" for textPathMaxLen.
     */
    public float minWidth;
    public float minHeight;

    // 贴纸偏移
    public static final String TAG_STICKER_OFFSET = "stickersOffset";
    // 贴纸缩放
    public static final String TAG_STICKER_SCALE_2_FACE = "stickersScale";
    // 贴纸定位点
    public static final String TAG_STICKER_PIVOT = "stickersPosition";
    // 贴纸旋转参考点
    public static final String TAG_ANGLE_PIVOT = "stickersAnglePivot";

    /**
     * vSpace 竖排字间距
     */
    public static final String TAG_VSPACE = "vSpace";

    /**
     * 横排字间距
     */
    public static final String TAG_HSPACE = "hSpace";
    /**
     * 是否竖排展示
     */
    public static final String TAG_VIRTICAL = "vertical";

    /**
     * 文字路径
     */
    public static final String TAG_TEXTPATH = "textPath";
    /**
     * 绘制点
     */
    public static final String TAG_POINT0 = "point0";
    /**
     * 绘制点
     */
    public static final String TAG_POINT1 = "point1";
    /**
     * 绘制点
     */
    public static final String TAG_POINT2 = "point2";
    /**
     * 绘制点
     */
    public static final String TAG_POINT3 = "point3";
    /**
     * 最大字数
     */
    public static final String TAG_TEXT_MAX_LEN = "maxLen";
    /**
     * 文本框宽度
     */
    public static final String TAG_WIDTH = "width";
    /**
     * 文字字号
     */
    public static final String TAG_FONT_SIZE = "fontSize";
    /**
     * 阴影
     */
    public static final String TAG_SHADOW = "shadow";
    /**
     * 偏移
     */
    public static final String TAG_OFFSET = "offset";
    /**
     * 阴影半径
     */
    public static final String TAG_RADIUS = "radius";
    /**
     * 描边颜色
     */
    public static final String TAG_STROKE = "stroke";
    /**
     * 填充颜色
     */
    public static final String TAG_COLOR = "color";
    /**
     * 旋转角度
     */
    public static final String TAG_ANGLE = "angle";
    /**
     * 文字图片路径
     */
    public static final String TAG_RESOURCE = "resource";
    /**
     * 文字
     */
    public static final String TAG_TEXT = "text";
    /**
     * 文字字体类型
     */
    public static final String TAG_FONT_NAME = "fontName";
    /**
     * 文字颜色
     */
    public static final String TAG_TEXT_COLOR = "textColor";
    /**
     * 文字padding
     */
    public static final String TAG_TEXT_MARGIN = "textMargin";

    /**
     * 文字输入预设内容
     */
    public static final String TAG_TEXT_DEFAULT = "textDefault";

    /**
     * 初始化scale
     */
    public static final String TAG_INIT_SCALE = "initScale";

    /**
     * 最小宽度
     */
    public static final String TAG_MIN_SIZE = "minWidth";
}
