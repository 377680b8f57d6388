/*
 * Holds one text style as plain public fields: identity and display data, margins, an optional
 * list of decoration texts and a nested Parameters object with the layout settings. Most getters
 * read straight through to parameters, so parameters must be assigned before any of them is called
 * or they throw NullPointerException. Parameters, LineDraw and DecorationText are inner
 * (non-static) classes, so creating one needs an enclosing TextStyleModel instance. NormalLayout
 * compares its alignment against the ALIGNMENT codes and reads the margins, kern, wave offset and
 * decoration texts from here.
 */
package com.tencent.zebra.text;

import java.util.ArrayList;
import java.util.Arrays;

public class TextStyleModel {

    /* 对齐方向 */
    public static int ALIGNMENT_LEFT = 0;
    public static int ALIGNMENT_RIGHT = 1;
    public static int ALIGNMENT_CENTER = 2;


    /* 样式 */
    /* 方型 */
    public static int STYLE_SQUARE = 1;

    /* 普通 */
    public static int STYLE_NORMAL = 2;

    /* 竖排用 */
    public static int STYLE_VETICAL = 3;

    /* 大小写 */
    public static int UPCASE = 1;   /* 大写 */
    public static int LOWCASE = 2;  /* 小写 */
    /**
     * NO_CHANGE is 0, which is also the value of an int field such as upOrLower that is never
     * assigned.
     */
    public static int NO_CHANGE = 0; /* 保持原字 */

    /** 优先级  */
    public int priority;
    /** zebra 服务器的id */
    public String sid;

    /**  zebra 名称 */
    public String name;
    /**  zebra缩略图 */
    public String thumbImage;
    /**  按钮缩略图资源 */
    public int thumbImg_res;
    /**  字体库key */
    public String defaultFontName;
    public String origin_name;
    /**
     *  参数
     */
    public Parameters parameters;
    /**
     *  起点
     */
    public int[] defaultOrigin;
    /**
     *  边距
     */
    public int marginLeft;
    /**
     * Margins are unscaled values; getMaxTextWidth subtracts the left and right ones, and
     * NormalLayout multiplies marginLeft and marginTop by its scale before use.
     */
    public int marginTop;
    public int marginRight;
    public int marginBottom;


    /**
     * This field is separate from parameters.maxTextWidth, which is the value getMaxTextWidth
     * actually reads.
     */
    public int maxTextWidth;

    /**
     * When non-null, NormalLayout.drawDecoration reads entries 0 and 1 as the head and end
     * decorations, so the list then needs at least two items.
     */
    public ArrayList<DecorationText> decorationTexts;


    /**
     * None of the getters from here on checks parameters for null.
     */
    public int getUpOrLower() {
        return parameters.upOrLower;
    }

    public int getLineSpacing() {
        return parameters.lineSpacing;
    }

    public int getKern() {
        return parameters.kern;
    }
    public int getBackgroundColor() {
        return parameters.backgroundColor;
    }

    public int getFontBackgroundColor() {
        return parameters.fontBackgroundColor;
    }

    /**
     * Reads index 0, and getEndSymbol reads index 1, so headEndSymbols needs at least two entries
     * when either is called.
     */
    private String getHeadSymbol() {
        return parameters.headEndSymbols[0];
    }
    private String getEndSymbol() {
        return parameters.headEndSymbols[1];
    }
    public ArrayList<LineDraw> getLines() {
        return parameters.lines;
    }

    public float[] getfontArray() {
        return parameters.minFontArray;
    }


    public String getAddSymbol() {
        return parameters.addSymbolInWord;
    }

    /**
     * Only reports whether decorationTexts is set; headEndSymbols is not consulted.
     */
    public boolean hasHeadEndSymbol() {
        if(decorationTexts != null) {
            return true;
        }
        return false;
    }

    /* 去掉左右边距后的最大文字宽度 */
    public int getMaxTextWidth() {
        // With parameters.maxTextWidth 600, marginLeft 20 and marginRight 30 this returns 550;
        // nothing stops the result from going negative when the margins exceed the width.
        return parameters.maxTextWidth - marginLeft - marginRight;
    }

    public boolean isWrawp() {
        // Case-sensitive: only the exact string YES enables wrapping, while null, yes or any other
        // value gives false.
        return parameters.isWrap != null && parameters.isWrap.equals("YES");
    }

    public class Parameters {
        public int style;   /* 样式， */
        public String isWrap;
        /**
         * Wave offset: NormalLayout scales it, moves every other drawn character down by it and
         * adds it to each line advance after the first.
         */
        public int isWaves;
        public int maxTextWidth;
        public int backgroundColor;
        public float fontSize;
        public int lineSpacing;
        public int[] margin;
        public int alignment; /* 居中*/


        /* 控制字大小的数组,最小字体和最大字体 */
        public float[] minFontArray;
        /**
         * NormalLayout adds (characters - 1) * kern * scale to a line's measured ink width when
         * aligning it.
         */
        public int kern;
        public String addSymbolInWord;
        public int fontBackgroundColor;
        /* 文字背景的外边距：上、左、下、右；null 为无 */
        public int[] fontBackgroundMargin;

        private String[] headEndSymbols;
        public int textColor = 0;


        /**
         * 绘制横线的用到
         */
        public ArrayList<LineDraw> lines;

        /**
         * Left at 0, equal to NO_CHANGE, unless assigned.
         */
        public int upOrLower;

        @Override
        public String toString() {
            return "Parameters{" +
                    "style=" + style +
                    ", isWrap='" + isWrap + '\'' +
                    ", isWaves='" + isWaves + '\'' +
                    ", maxTextWidth=" + maxTextWidth +
                    ", backgroundColor=" + backgroundColor +
                    ", fontSize=" + fontSize +
                    ", lineSpacing=" + lineSpacing +
                    ", margin=" + margin +
                    ", alignment=" + alignment +
                    ", minFontArray=" + Arrays.toString(minFontArray) +
                    ", kern=" + kern +
                    ", addSymbolInWord=" + addSymbolInWord +
                    ", fontBackgroundColor=" + fontBackgroundColor +
                    ", headEndSymbols='" + headEndSymbols + '\'' +
                    ", lines=" + lines +
                    '}';
        }
    }

    public class LineDraw{
        public int width;
        public int color;
        public int[] start;
        public int[] end;
        public int length;

        @Override
        public String toString() {
            return "LineDraw{" +
                    "width=" + width +
                    ", color=" + color +
                    ", start=" + Arrays.toString(start) +
                    ", end=" + Arrays.toString(end) +
                    ", lenth = " + length +
                    "}";
        }
    }

    /**
     * NormalLayout scales fontSize by its current scale, adds fontOrigin[1] unscaled to the drawn
     * y and passes fontOrigin[0] to getMarginx, so fontOrigin needs two entries.
     */
    public class DecorationText {
        public String fontName;
        public float fontSize;
        public int[] fontOrigin;
        public String fontText;
        public boolean withLineAble;
        public int withLine;
    }

    @Override
    public String toString() {
        return "TextStyleModel{" +
                "priority=" + priority +
                ", sid=" + sid +
                ", name='" + name + '\'' +
                ", thumbImage='" + thumbImage + '\'' +
                ", defaultFontName='" + defaultFontName + '\'' +
                ", parameters='" + parameters + '\'' +
                '}';
    }
}
