/*
 * Draws horizontally laid out text one character at a time after BasicLayout's own draw, going
 * through the lines in wavesList. For each line it measures the trimmed ink bounds, adds kern
 * spacing, places the line left, right or centred within the scaled width after the left margin,
 * and moves the baseline down by the previous line's descent, the scaled line spacing and the wave
 * offset. Within a line, every other drawn character is pushed down by the wave offset, giving a
 * zigzag. drawDecoration adds the head and end decoration texts from the style, and typeWidth
 * hands out the same wavesList that draw walks.
 */
package com.tencent.zebra.text.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextPaint;

import com.tencent.qphone.base.util.QLog;
import com.tencent.zebra.text.TextStyleModel;

import java.util.LinkedList;

/**
 *   普通字体排版
 */
public class NormalLayout extends BasicLayout {
    public static final String TAG = "NormalLayout";

    public NormalLayout(CharSequence base, TextPaint paint, int width, Layout.Alignment align, float spacingmult, float spacingadd, boolean includepad, TextStyleModel textStyleModel, Typeface typeface) {
       super(base, paint, width, align,spacingmult, spacingadd, includepad,textStyleModel,typeface);
    }

    @Override
    public void draw(Canvas c) {
        c.save();
        super.draw(c);
        // Scaled box size, truncated to ints, used below for right and centre alignment.
        scaleWidth = (int) (maxWidth * mScale);
        scaleHeight = (int) (maxHeight * mScale);
        float accerX = startX;
        // accerY accumulates across lines, starting below the scaled top margin.
        float accerY = startY + textStyleModel.marginTop * mScale;

        fontMetrics =  textPaint.getFontMetrics();
        for (int i = 0; i < wavesList.size(); i++) {
            String lineString = wavesList.get(i);
            float[] textVector = new float[lineString.length()];
            textPaint.getTextWidths(lineString, textVector);
            // 水平方向排序
            Rect textBounds = new Rect();
            if(lineString.length() != 0) {
                // Bounds come from the trimmed line, so leading and trailing spaces add nothing to
                // lineWidth; an empty line keeps an all-zero Rect.
                textPaint.getTextBounds(lineString.trim(), 0, lineString.trim().length(), textBounds);
            }
            getFontHeight(textPaint, wavesList.get(i));
            int lineSpaceing = (int) (textStyleModel.parameters.lineSpacing * mScale);
            int styleKern =  textStyleModel.getKern();
            // E.g. ink width 200, 5 characters, kern 4 and scale 1.5 give 200 + 4 * 4 * 1.5 = 224;
            // an empty line gives a negative width of -kern * scale.
            int lineWidth = (int)(textBounds.width()  + (lineString.length() -1 )* styleKern * mScale);
            if (QLog.isColorLevel()) {
                QLog.d(TAG, 2, "[lineWidth]  scaleWidth:" + scaleWidth + "  lineWidth" + lineWidth
                        + "  scale:" + mScale + "  d.scale:" + dialogInfo.scale + "  kern:" + kern +
                        "  isBold:" + textPaint.isFakeBoldText());
            }
            float marginLeftPx = textStyleModel.marginLeft * mScale;
            // Reset for every line, so each starts at the scaled left margin before alignment.
            accerX = startX + marginLeftPx;
            // The line background is drawn at the margin, before alignment shifts accerX.
            drawLineBg(canvas, accerX, accerY, i);
            if (QLog.isColorLevel()) {
                QLog.d(TAG, 2, "[drawStart]" + i + "  alignment:" + getStyleAlignment());
            }
            // 根据对齐方式计算起始横坐标
            if (getStyleAlignment() == TextStyleModel.ALIGNMENT_LEFT) {
                // Subtracting the bounds' left edge makes the first glyph's ink start exactly at
                // the margin.
                accerX = accerX - textBounds.left;

            } else if (getStyleAlignment() == TextStyleModel.ALIGNMENT_RIGHT) {
                // E.g. scaleWidth 300 and lineWidth 224 move the start 76 to the right of the
                // margin.
                accerX = accerX + scaleWidth - lineWidth  - textBounds.left;

            } else if (getStyleAlignment() == TextStyleModel.ALIGNMENT_CENTER) {
                // Both widths are ints, so the halving truncates: a gap of 77 gives 38.
                accerX = (scaleWidth - lineWidth) / 2 + startX -
                       textBounds.left + marginLeftPx;
            }
            if (QLog.isColorLevel()) {
                QLog.d(TAG, 2, "[drawStart]" + i + "horizontalX:" + accerX);
            }
            int lineWaves = (int) (textStyleModel.parameters.isWaves * mScale);
            if (i == 0) {
                // The first line only adds its baseline to the top start.
                accerY += getBaseLine(textPaint, wavesList.get(i));

            } else {
                int upDescent = getFontDesent(textPaint, wavesList.get(i - 1));
                // Later lines go down by the previous line's descent, the new line's baseline, the
                // scaled spacing and the wave offset.
                accerY = accerY + getBaseLine(textPaint, wavesList.get(i)) + lineSpaceing + upDescent
                         + lineWaves;
            }
            int offset = 0;
            for (int s = 0; s < lineString.length(); s++) {
                char print = lineString.charAt(s);
                textPaint.getTextWidths(lineString, textVector);
                // Spaces are not drawn and do not count in offset, but still advance accerX below.
                if (print != ' ') { // 逐个画出字符
                    if (QLog.isColorLevel()) {
                        QLog.d(TAG, 2, "print:" + print + "    " + "kern:" + kern);

                    }
                    // offset counts drawn characters from 1, so in a b c the a and c drop by the
                    // wave offset and b stays.
                    offset = offset + 1;
                    float drawY = accerY;
                    // accerX already includes the widths of earlier characters; kern * s adds
                    // spacing per index, spaces included.
                    float drawX = accerX + kern * s;
                    // 奇数个字符下移，形成波浪效果
                    if ((offset % 2) != 0) {
                        drawY = drawY + lineWaves;
                    }
                    canvas.drawText(print + "", drawX, drawY, textPaint);
                }
                // Advances by the measured width of this character, whether or not it was drawn.
                accerX += textVector[s];
            }
        }
        // Pairs with the save at the top so the caller's canvas state is restored.
        c.restore();
    }

    public void drawMesureLine(Paint.FontMetrics fm, Canvas c, TextPaint paint, float drawBaseLine) {
    }

    @Override
    public void setTextContent(String text) {
        super.setTextContent(text);
        for (int i = 0; i < wavesList.size(); i++) {
            String strTemp = wavesList.get(i);
            wavesList.set(i, strTemp);
        }

    }
    @Override
    protected void drawDecoration(Canvas c) {
        // Runs only when decorationTexts is set, and then needs entries 0 and 1, each with a
        // two-element fontOrigin.
        if (textStyleModel.decorationTexts != null) {
            TextStyleModel.DecorationText headDecorationText = textStyleModel.decorationTexts.get(0);
            // The colour is taken from the text paint once and used for both decorations.
            decorationPaint.setColor(textPaint.getColor());
            decorationPaint.setTextSize(headDecorationText.fontSize * mScale);
            float headLineY = getWithLineY(0);
            // Head y is startY plus the y from getWithLineY(0) plus fontOrigin[1], truncated to an
            // int.
            int headY = (int) (startY + headLineY + headDecorationText.fontOrigin[1]);
            int headX = getMarginx(headDecorationText.fontOrigin[0],headDecorationText);
            drawDecorateText(c, headX, headY, headDecorationText);

            TextStyleModel.DecorationText endDecorationText = textStyleModel.decorationTexts.get(1);
            // The size is reset for the end decoration, scaled by mScale, while its fontOrigin[1]
            // is added without scaling.
            decorationPaint.setTextSize(endDecorationText.fontSize * mScale);
            int endX = getMarginx(endDecorationText.fontOrigin[0],endDecorationText);
            float endLineY = getWithLineY(1);
            int endY = (int) (startY + endLineY + endDecorationText.fontOrigin[1]);
            drawDecorateText(c, endX, endY, endDecorationText);

        }
    }

    @Override
    public LinkedList<String> typeWidth() {
        // Returns the wavesList field itself, so changes a caller makes to it change what draw
        // renders.
        return wavesList;
    }
}
