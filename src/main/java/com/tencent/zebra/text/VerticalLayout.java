/*
 * Lays text out in vertical columns filled from right to left. The constructor searches from
 * maxTextSize down to minTextSize, one unit at a time, for the largest size whose rows per column
 * and column count fit the box, then fixes the start x, a start y for each column and the column
 * stride. setPaint must be called next to build one StaticLayout per column for a scale and cache
 * it in mHash; draw paints only a scale that setPaint has cached, translating from column to
 * column. An empty source is replaced by a placeholder prompt, and a proportional paint is
 * switched to a monospace typeface so each character fills one cell.
 */
package com.tencent.zebra.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * 竖排算法
 */
public class VerticalLayout {

    private static final String TAG = "VerticalLayout";

    //空白提示语
    private static final String EMPTY = "请输入文字";

    private HashMap<Float, StaticLayout[]> mHash = new HashMap<Float, StaticLayout[]>();
    private int mRows;
    private int mColumns;
    private String mSource;
    private float mStride;
    private float mX;
    private float mY;
    private float[] mYs;
    private TextPaint mPaint;
    private float mVSpace;
    private float mHSpace;
    private Typeface mTypeFace;
    private float mTextSize;
    private int mMaxLen;

    public VerticalLayout(String source, TextPaint paint, float width, float height, Layout.Alignment align, float vSpace, float hSpace) {
        this(source, paint, width, height, align, vSpace, hSpace, 1f, 100f);
    }

    public VerticalLayout(String source, TextPaint paint, float width, float height, Layout.Alignment align, float vSpace, float hSpace, float minTextSize, float maxTextSize) {

        // A width or height of 1 or less leaves every field at its default, so mColumns stays 0,
        // setPaint and draw do nothing and getHeight gives 0.
        if (width <= 1 || height <= 1) return;

        // A null or empty source becomes the EMPTY prompt, so mSource is never empty after this
        // point.
        mSource = TextUtils.isEmpty(source) ? EMPTY : source;

        if (paint == null) {//如果未传画笔，创建一个等宽，有色的画笔
            paint = new TextPaint();
            //默认使用等宽字体
            paint.setTypeface(Typeface.MONOSPACE);
            paint.setAntiAlias(true);
        } else {
            //检测是否等宽,如果不等宽，创建一个等宽
            float[] temp = new float[2];
            // In a proportional font i is narrower than m; equal widths are taken to mean the
            // paint is already monospaced.
            paint.getTextWidths("im", temp);
            if (temp[0] < temp[1]) {
                Typeface typeface = paint.getTypeface();
                // An unset typeface becomes plain MONOSPACE; otherwise MONOSPACE is created with
                // the old typeface's bold or italic style.
                if (typeface == null) typeface = Typeface.MONOSPACE;
                else typeface = Typeface.create(Typeface.MONOSPACE, typeface.getStyle());
                paint.setTypeface(typeface);
            }
        }
        // The caller's paint object is kept and changed here, including its text size inside the
        // search loop below.
        mPaint = paint;

        //缓存typeface
        mTypeFace = paint.getTypeface();

        if (vSpace < 0) mVSpace = 0f;
        else mVSpace = vSpace;

        // A negative hSpace falls back to the vertical spacing plus 2, so vSpace 4 gives a column
        // gap of 6.
        if (hSpace < 0) mHSpace = mVSpace + 2f;
        else mHSpace = hSpace;

        Paint.FontMetricsInt fm = null;
        float textWidth = 0;
        int stride = 0;
        int maxColumns = 0;

        mRows = 0;
        mColumns = 0;

        //从大到小检索最适合的字体大小
        for (mTextSize = maxTextSize; mTextSize >= minTextSize; --mTextSize) {
            paint.setTextSize(mTextSize);
            fm = paint.getFontMetricsInt();
            textWidth = mTextSize;
            // Each cell is assumed textSize wide and stride tall; rows hold one full glyph (top to
            // bottom) plus as many strides as fit, e.g. height 100, glyph height 20 and stride 18
            // give floor(80 / 18) + 1 = 5 rows.
            stride = fm.descent - fm.ascent + Math.round(mVSpace);

            //计算行数
            mRows = (int) Math.floor((height - (fm.bottom - fm.top)) / stride) + 1;

            //计算列数
            if (mRows > 0) {
                //最大列数
                maxColumns = (int) ((width - textWidth) / (mHSpace + textWidth) + 1f);
                // Columns needed are ceil(length / rows), so 12 characters in 5 rows need 3; width
                // 100, size 20 and hSpace 6 allow (80 / 26 + 1) truncated = 4 columns, so size 20
                // is accepted.
                mColumns = (int) Math.ceil((double) mSource.length() / mRows);
                // Breaking on the first fit keeps the largest size that fits.
                if (mColumns <= maxColumns) {
                    break;
                }
            }
        }

        //不适合放置
        if (mColumns == 0) return;
        //列数超出，取最大值，字体大小用最小
        if (mColumns > maxColumns) {
            // When no size fits, the text is cut to the last computed maxColumns and the minimum
            // size is kept; fm, stride and textWidth still hold the values from the last size
            // tried.
            mColumns = maxColumns;
            mTextSize = minTextSize;
        }

        // Capacity of the grid, e.g. 5 rows by 4 columns gives 20 characters.
        mMaxLen = mRows * maxColumns;

        /*计算坐标*/

        //横坐标
        mX = (int) (width - textWidth);
        //横向步长
        mStride = -(mHSpace + textWidth);
        // Columns start at the right, since mX is the width minus one cell, and the negative
        // mStride moves each later column left by hSpace plus one cell.
        mYs = new float[mColumns];
        //纵坐标
        if (Layout.Alignment.ALIGN_CENTER.equals(align)) mY = (fm.ascent + height - (mRows - 1) * stride) / 2;
        else if (Layout.Alignment.ALIGN_OPPOSITE.equals(align)) mY = fm.ascent + height - (mRows - 1) * stride;
        else mY = 0;
        // Every column first gets the same start y; only the last one is adjusted below.
        for (int i = 0; i < mColumns; ++i) {
            mYs[i] = mY;
        }
        //最后一行纵向调整
        int row = Math.min(mRows, mSource.length() - mRows * (mColumns - 1));
        if (Layout.Alignment.ALIGN_CENTER.equals(align)) {
            mYs[mColumns - 1] += (mRows - row) * stride / 2;
        } else if (Layout.Alignment.ALIGN_OPPOSITE.equals(align)) {
            mYs[mColumns - 1] += (mRows - row) * stride;
        }
    }

    /**
     * 获取动态宽度
     *
     * @return
     */
    public float getWidth() {
        // mStride is negative, so this is columns * (hSpace + cell width), counting one gap for
        // every column including the last.
        return -mColumns * mStride;
    }

    /**
     * 获取动态高度
     *
     * @return
     */
    public float getHeight() {
        if (mPaint == null) return 0;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Uses the rows actually filled (fewer when the text is shorter than one column) and reads
        // mPaint's current size, which changes if that same paint is later passed to setPaint.
        return Math.min(mSource.length(), mRows) * (fm.descent - fm.ascent + mVSpace);
    }

    /**
     * 获取用来制定初始位置的横坐标
     *
     * @return
     */
    public float getTranslateX() {
        return mX;
    }

    /**
     * 获取用来制定初始位置的纵坐标
     *
     * @return
     */
    public float getTranslateY() {
        return mY;
    }

    /**
     * 获取最大字符数量
     *
     * @return
     */
    public int getMaxLen() {
        return mMaxLen;
    }

    /**
     * 根据字体大小，生成字符串集
     *
     * @param paint
     * @param scale
     */
    public void setPaint(TextPaint paint, float scale) {
        // Does nothing when the constructor gave up, as then no columns exist.
        if (mColumns == 0) return;
        StaticLayout[] layouts = new StaticLayout[mColumns];
        float fontSize = mTextSize * scale;
        //生成字符串
        paint.setTextSize((int) fontSize);
        paint.setTypeface(mTypeFace);
        int start = 0, end = 0, length = mSource.length();
        for (int i = 0; i < mColumns; ++i) {
            start = i * mRows;
            // Each column takes mRows characters, or what remains for the last one; length tracks
            // characters not yet assigned.
            end = start + (mRows < length ? mRows : length);
            // The layout width is a single cell, so the column's characters wrap onto successive
            // lines and stack vertically.
            layouts[i] = new StaticLayout(mSource, start, end, paint, (int) Math.ceil(fontSize), Layout.Alignment.ALIGN_CENTER, 1f, mVSpace * scale, false);
            length -= end - start;
        }
        // Cached by the Float scale, so draw finds it only with an equal scale value.
        mHash.put(scale, layouts);
    }

    /**
     * 根据字体大小，生成字符串集
     *
     * @param paint
     */
    public void setPaint(TextPaint paint) {
        setPaint(paint, 1f);
    }

    /**
     * 根据指定字体大小绘制字符
     *
     * @param canvas
     * @param scale
     */
    public void draw(Canvas canvas, float scale) {
        //获取对应字体大小的集合
        if (!mHash.containsKey(scale)) return;
        StaticLayout[] layouts = mHash.get(scale);
        if (layouts == null || layouts.length == 0) return;

        canvas.save();
        // Starts at the rightmost column; the y is truncated to an int.
        canvas.translate(mX * scale, (int) (mYs[0] * scale));
        layouts[0].draw(canvas);
        int i = 1;
        for (; i < layouts.length; ++i) {
            // Each step moves left by the scaled stride and by the y difference to the previous
            // column, which is non-zero only for the last column.
            canvas.translate(mStride * scale, (mYs[i] - mYs[i - 1]) * scale);
            layouts[i].draw(canvas);
        }
        canvas.restore();
    }

    /**
     * 使用默认大小绘制字符
     *
     * @param canvas
     */
    public void draw(Canvas canvas) {
        draw(canvas, 1f);
    }

}
