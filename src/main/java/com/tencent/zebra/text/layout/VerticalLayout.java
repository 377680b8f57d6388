/*
 * Lays out text as vertical columns, one per input line, with characters stacked top to bottom and
 * columns running right to left. setTextContent splits the text into columns at line breaks and
 * keeps them as they are. measureTextBorder records each column's width in verticalWidth, the
 * border size and a head margin. It must run before draw, which reads verticalWidth by column
 * index. draw places each column leftwards from the right edge, aligns it at the top, bottom or
 * middle, and paints its background and then its characters one by one.
 */
package com.tencent.zebra.text.layout;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextPaint;

import com.tencent.qphone.base.util.QLog;
import com.tencent.zebra.text.TextStyleModel;

import java.util.Arrays;
import java.util.LinkedList;

public class VerticalLayout extends BasicLayout {

	public static final String TAG = "VerticalLayout";
	/**
	 * Gap between the font metrics height and the ink top of the first characters. Subtracting it
	 * at each column's start makes that ink meet the column top.
	 */
	private int headMargin;
	private Rect verticalRect = new Rect();
	/**
	 * Widest character ink per column, filled by measureTextBorder; a column with no characters
	 * keeps 0.
	 */
	float[] verticalWidth;

	public VerticalLayout(CharSequence base, TextPaint paint, int width,
			Layout.Alignment align, float spacingmult, float spacingadd,
			boolean includepad,TextStyleModel textStyleModel,Typeface typeface) {
		super(base, paint, width, align, spacingmult, spacingadd, includepad, textStyleModel,typeface);
	}

	/**
	 * Paints a 100 by 100 red square at the start point on the canvas field that draw sets.
	 */
	public void drawRect()
	{
		Rect rect = new Rect();
		rect.left = startX;
		rect.right = rect.left + 100;
		rect.top = startY;
		rect.bottom = rect.top + 100;
		Paint p = new Paint();
		p.setColor(Color.RED);
		canvas.drawRect(rect, p);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		super.draw(canvas);
		// Stores the given canvas in the field, so helpers that draw to the field use this one.
		this.canvas = canvas;
		scaleWidth = (int) (maxWidth * mScale);
		scaleHeight = (int) (maxHeight * mScale);
		float horizontalStart = startX;
		fontMetrics = textPaint.getFontMetrics();

		drawTextBackground(canvas, scaleWidth, scaleHeight);

		float marginLeftPx = textStyleModel.marginLeft * mScale;
		// Starts at the right inner edge of the scaled border and moves left by each column's
		// width. Example: startX 0, border 300, right margin 10, scale 1 and a first column 40
		// wide give x = 250.
		float horiztalX = startX + borderWidth * mScale - textStyleModel.marginRight * mScale;
		for (int i = 0; i < wavesList.size(); i++) { // draw line
			// Each column starts again at the top margin.
			float verticalPos = startY + textStyleModel.marginTop  * mScale;
			String waveStr = wavesList.get(i);
			float[] widths = new float[waveStr.length()];
			textPaint.getTextWidths(waveStr, widths);
			Rect rect = new Rect();
			if (waveStr.length() != 0)
			{
				textPaint.getTextBounds(waveStr.trim(), 0, waveStr.trim().length(), rect);
			}
			getFontHeight(textPaint,wavesList.get(i));
			int lineSpaceing = (int) (textStyleModel.parameters.lineSpacing * mScale);
			int styleKern = textStyleModel.getKern();
			int lineWidth = (int) (rect.width() + (waveStr.length() - 1) * styleKern * mScale);
			if (QLog.isColorLevel())
			{
				QLog.d(TAG, 2, "[lineWidth]  scaleWidth:" + scaleWidth
						+ "  lineWidth" + lineWidth + "  scale:" + mScale
						+ "  d.scale:" + dialogInfo.scale + "  kern:" + kern);
			}
			horiztalX = horiztalX - verticalWidth[i] * mScale;
			if (i!=0)
			{
				// Spacing goes between columns only, not before the first.
				horiztalX = horiztalX - lineSpaceing;
			}

			if (QLog.isColorLevel())
			{
				QLog.d(TAG, 2, "[drawStart]"+ i+"  alignment:"+getStyleAlignment());
			}

			// Alignment runs along the column: left keeps it at the top, right pushes it to the
			// bottom, and centre splits the spare height. Example: content height 300 and column
			// 215 give 85 for right and 42 for centre.
			if (getStyleAlignment() == TextStyleModel.ALIGNMENT_LEFT)
			{
			}
			else if (getStyleAlignment() == TextStyleModel.ALIGNMENT_RIGHT)
			{
				float verticalDiff = getContentHeight() - getVerticalHeight(i);
				verticalPos = verticalPos + verticalDiff;
			} else if (getStyleAlignment() == TextStyleModel.ALIGNMENT_CENTER)
			{
				int verticalDiff = (int) ((getContentHeight() - getVerticalHeight(i)) / 2);
				verticalPos = verticalPos + verticalDiff;
				if (QLog.isColorLevel())
				{
					QLog.d(TAG, 2, "vP:"+verticalPos+" verticalDiff:"+verticalDiff);
				}
			}
			drawMarginLine(canvas);
			drawLineBg(canvas, horiztalX, verticalPos, i);
			// Example: metrics height 50 and ink top -38 give headMargin 12. A column start of 100
			// goes to 88, the first baseline falls at 138, and its ink top lands at 100.
			verticalPos = verticalPos - headMargin * mScale;
			for (int j = 0; j < waveStr.length(); j++) { // draw char
				String waveChar = "" + waveStr.charAt(j);
				textPaint.getTextWidths(waveStr, widths);
				if (!waveChar.equals(" "))
				{
					// drawX subtracts the ink's left offset, so each glyph's ink starts at the
					// column's left edge.
					textPaint.getTextBounds(waveChar, 0, 1, verticalRect);
					float fontHeight = getFontMetricsHeight(textPaint);
					// Each character moves the baseline down one metrics height, plus kern after
					// the first, matching the column height that measureTextBorder counts.
					if (j!=0)
					{
						verticalPos = verticalPos + kern + fontHeight;
					}
					else
					{
						verticalPos = verticalPos + fontHeight;
					}
					float drawX = horiztalX - verticalRect.left;
					canvas.drawText(waveChar + "", drawX , verticalPos,
							textPaint);
					paint.setColor(Color.RED);
				}
				else
				{
					// A space is not drawn but takes its room, as measureTextBorder counts it.
					verticalPos = verticalPos + (j != 0 ? kern : 0) + getFontMetricsHeight(textPaint);
				}
			}
		}
		drawMarginLine(canvas);
		drawDecoration(canvas);
		canvas.restore();
	}

	/**
	 * bg set
	 */
	@Override
	protected void drawLineBg(Canvas canvas, float horizontalX,float verticalY, int i ) {
		// Needs verticalWidth filled for column i. The box is the column's scaled width by its
		// getVerticalHeight, grown by the margins in the order top, left, bottom, right.
		paint.setColor(textStyleModel.getFontBackgroundColor());
		Rect lineBgRect = new Rect();
		lineBgRect.left = (int) horizontalX;
		lineBgRect.top = (int) verticalY;
		lineBgRect.right = (int) (lineBgRect.left + verticalWidth[i] * mScale);
		lineBgRect.bottom = (int) (lineBgRect.top + getVerticalHeight(i));
		int[] fontBackgroundMargin = textStyleModel.parameters.fontBackgroundMargin;
		if (fontBackgroundMargin!=null)
		{
			lineBgRect.left = lineBgRect.left - fontBackgroundMargin[1];
			lineBgRect.right = lineBgRect.right + fontBackgroundMargin[3];
			lineBgRect.top = lineBgRect.top - fontBackgroundMargin[0];
			lineBgRect.bottom = lineBgRect.bottom + fontBackgroundMargin[2];
		}

		canvas.drawRect(lineBgRect, paint);

	}

	/**
	 * get the vertical height of the given line
	 */
	public float getVerticalHeight(int i) {
		float fontHeight = getFontMetricsHeight(textPaint);
		String verticalStr = wavesList.get(i);
		float fontKern = textStyleModel.getKern() * mScale;
        // Example: 4 chars, height 50, kern 5, scale 1 give 4*55 - 5 = 215, while one char gives
        // 50.
        float verticalHeight = verticalStr.length() * (fontHeight + fontKern) - fontKern;
        if (QLog.isColorLevel()) {
            QLog.d(TAG, 2, "verticalHeight:" + verticalHeight);
        }
		return verticalHeight;
	}

	@Override
	public void measureTextBorder() {
		maxWidth = 0;
		maxHeight = 0;
		fontMetrics = textPaint.getFontMetrics();

		float measureWidht = 0;
		float measureHeigth = 0;
		verticalWidth = new float[wavesList.size()];
		Rect charRect = new Rect();
		// Every character counts one metrics height whatever its glyph, so a column's height
		// depends only on its length and the kern.
		float fontMericsHeight = getFontMetricsHeight(textPaint);
		for (int i = 0; i < wavesList.size(); i++) {
			String lineStr = wavesList.get(i);
			float lineHeight = 0;
			float lineMaxWidht = 0;
			for (int j = 0; j < lineStr.length(); j++)
			{
				char ch = lineStr.charAt(j);
				textPaint.getTextBounds(ch + "", 0, 1, charRect);
				if (QLog.isColorLevel())
				{
					QLog.d(TAG, 2, "ww:"+ charRect.width()+ "  hh:"+charRect.height());

				}
				// Column width is the widest character ink in it.
				if (charRect.width()>lineMaxWidht)
				{
					lineMaxWidht = charRect.width();
					verticalWidth[i] = lineMaxWidht;
				}
				if (j!=0)
				{
                    lineHeight = lineHeight + kern + fontMericsHeight;
                }
				else
				{
					lineHeight = lineHeight + fontMericsHeight;
				}
			}
			measureWidht = measureWidht + lineMaxWidht;
			if (lineHeight>measureHeigth)
			{
				measureHeigth = lineHeight;
			}
			if (QLog.isColorLevel())
			{
				QLog.d(TAG, 2, "measureWidth:" + measureWidht + "  measureHeight:"
						+ measureHeigth);
			}
		}
		borderHeight = (int) (textStyleModel.marginTop + measureHeigth + textStyleModel.marginBottom);
		// Example: columns 40 and 30 wide, spacing 10 and margins of 5 on each side give 10 + 70 +
		// 10 = 90.
		borderWidth = (int) (lineSpaing * (wavesList.size() - 1) + measureWidht + textStyleModel.marginRight + textStyleModel.marginLeft);
		if (QLog.isColorLevel())
		{
			QLog.d(TAG, 2, "[measureTextBorder] borderHeight:" + borderHeight
					+ "  borderWidth:" + borderWidth);
		}

		String horizontalStr = "";
		for (int i = 0; i < wavesList.size(); i++) {
            String content = wavesList.get(i);
            if (content.length() != 0) {
                horizontalStr = horizontalStr + content.charAt(0);
            }
        }

		Rect horizontalRect = new Rect();
		textPaint.getTextBounds(horizontalStr, 0, horizontalStr.length(), horizontalRect);
		// The bounds top of the first characters is negative above the baseline, so adding it
		// leaves the gap above their highest ink.
		headMargin = (int) (getFontMetricsHeight(textPaint) + horizontalRect.top);
		if (QLog.isColorLevel())
		{
			QLog.d(TAG, 2, "headMargin:" + headMargin);
		}
	}

	/**
	 *  set the vertical mode
	 */
	@Override
	public void setTextContent(String text) {
		modelContent = text;
		waveContent= text.replace("\\n", "\n");
		// Turns backslash-n sequences into real newlines and splits on them, so each piece becomes
		// one column.
		String[] wArray = waveContent.split("\n");
		wavesList = new LinkedList<String>(Arrays.asList(wArray));
		wavesList = typeWidth();


		for (int i = 0; i < wavesList.size(); i++) {
			String line = wavesList.get(i).replace("\n", "");
			wavesList.set(i, line);
		}
		if (QLog.isColorLevel()) {
			QLog.d(TAG, 2, "waveList:" + wavesList);
		}
	}

	/**
	 * vertical text keeps its lines as they are
	 */
	@Override
	public LinkedList<String> typeWidth() {
		// Columns are not joined or resized; the list is returned unchanged.
		return wavesList;
	}

}
