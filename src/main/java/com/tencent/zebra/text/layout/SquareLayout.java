/*
 * Lays out text as a block of horizontal lines, giving each line its own font size so that its
 * width comes close to a maximum width. setTextContent splits the text into words and breaks words
 * at line breaks. It then applies a case change and calls typeWidth, which joins words into lines
 * and fills lineSize in step with wavesList. measureTextBorder reads lineSize by line index, so it
 * must run after that; it sets the border size from the widest line and the summed line heights.
 * draw then paints the background, each line aligned left, right or centre, and the decorations on
 * the layout's canvas field.
 */
package com.tencent.zebra.text.layout;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextPaint;

import com.tencent.qphone.base.util.QLog;
import com.tencent.zebra.text.TextStyleModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

public class SquareLayout extends BasicLayout {

	public static final String TAG = "SquareLayout";
	private int headmargin;
	private Rect veticalRect = new Rect();
	float[] veticalWidth;
	/**
	 * Font size per laid-out line. typeWidth adds one entry for each line it returns, and
	 * measureTextBorder and draw read it by line index.
	 */
	ArrayList<Float> lineSize;
	/**
	 * Scratch bounds reused by every getLineWidth call, so its contents describe only the last
	 * string measured.
	 */
	Rect measureRect = new Rect();

	public SquareLayout(CharSequence base, TextPaint paint, int width,
			Layout.Alignment align, float spacingmult, float spacingadd,
			boolean includepad,TextStyleModel textStyleModel,Typeface typeface) {
		super(base, paint, width, align, spacingmult, spacingadd, includepad, textStyleModel,typeface);
	}

	@Override
	public void draw(Canvas c) {
		c.save();
		super.draw(c);
		// The scale is set to 1 after the base draw, so every size below is used unscaled.
		mScale = 1;
		if (QLog.isColorLevel())
		{
			QLog.d(TAG, 2, "BasicLayout mScale:" + mScale + ", id=" + dialogInfo.dlgId);
		}

		// drawing goes to the layout's canvas field
		scaleWidth = (int) (maxWidth * mScale);
		scaleHeight = (int) (maxHeight * mScale);
		drawTextBackground(canvas, scaleWidth, scaleHeight);
		float horizontalX = startX;
		// Top of the text area; each line's baseline offset is added to this running position
		// below.
		float verticalPos = startY + textStyleModel.marginTop * mScale;
		fontMetrics = textPaint.getFontMetrics();
		// One background rectangle for the whole text area is painted before any line, so the
		// glyphs land on top of it.
		drawLineBg(canvas, horizontalX, verticalPos, 0);
		for (int i = 0; i < wavesList.size(); i++) { // draw line
			String waveStr = wavesList.get(i);
			float[] widths = new float[waveStr.length()];
			// Each line is drawn at the size typeWidth picked for it, and that size also governs
			// the widths and bounds measured next.
			float fontSize =   getLineSize(i);
			textPaint.setTextSize(fontSize);
			textPaint.getTextWidths(waveStr, widths);
			Rect rect = new Rect();
			if (waveStr.length()!=0)
			{
				// Bounds of the trimmed line give the ink box. rect.left is the gap from the draw
				// origin to the first inked pixel and is used below to align ink rather than
				// origin. An empty line keeps a zero rect.
				textPaint.getTextBounds(waveStr.trim(), 0, waveStr.trim().length(), rect);
			}
			int lineSpaceing = (int) (textStyleModel.parameters.lineSpacing * mScale);
			int styleKern = textStyleModel.getKern();
			// Example: ink width 200, 5 chars, kern 4, scale 1 gives 200 + 4*4 = 216.
			int lineWidth = (int) (rect.width() + (waveStr.length() - 1) * styleKern * mScale);
			if (QLog.isColorLevel()) {
				QLog.d(TAG, 2, "[lineWidth]  scaleWidth:" + scaleWidth
						+ "  lineWidth" + lineWidth + "  scale:" + mScale
						+ "  d.scale:" + dialogInfo.scale + "  kern:" + kern);
			}
			float marginStart =  textStyleModel.marginLeft * mScale;
			horizontalX = startX + marginStart;
			if (getStyleAlignment() == TextStyleModel.ALIGNMENT_LEFT) {
				// Pulling the origin back by rect.left makes the ink start exactly at the left
				// margin.
				horizontalX = horizontalX - rect.left;
			} else if (getStyleAlignment() == TextStyleModel.ALIGNMENT_RIGHT) {
				// Right alignment ends the measured line width at the right edge of the scaled
				// width, shifted by the left margin.
				horizontalX = scaleWidth + horizontalX - lineWidth - rect.left;
			} else if (getStyleAlignment() == TextStyleModel.ALIGNMENT_CENTER) {
				// Example: scaleWidth 300, lineWidth 200, startX 10, rect.left 2, margin 5 gives
				// 50 + 10 - 2 + 5 = 63.
				horizontalX = (scaleWidth - lineWidth) / 2 + startX - rect.left  + marginStart;
			}
			if (i==0){
				verticalPos = verticalPos
						+ getBaseLine(textPaint,wavesList.get(i));
			} else {

				// Later lines step down by the previous line's getFontDesent, this line's
				// getBaseLine and the scaled line spacing, all measured at this line's font size
				// because the paint was just resized.
				int diff =getFontDesent(textPaint,wavesList.get(i - 1));
				verticalPos = verticalPos+ getBaseLine(textPaint,wavesList.get(i)) + lineSpaceing +diff;
			}
			int charCounter = 0;
			// Characters are drawn one at a time so spaces can be skipped. Each sits at the summed
			// advance widths plus kern times its index: widths 10 and 12 with kern 3 put char 1 at
			// x + 10 + 3.
			for (int j = 0; j < waveStr.length(); j++) { // draw char
				String waveChar = waveStr.charAt(j) + "";
				textPaint.getTextWidths(waveStr, widths);

				if (!waveChar.equals(" ")) {
					charCounter++;
					float drawY = verticalPos;
					float drawX = horizontalX+ kern * j;
					canvas.drawText(waveChar + "", drawX, drawY, textPaint);
				}
				// The advance also runs for spaces, so a skipped space still leaves its gap.
				horizontalX = horizontalX + widths[j] ;
			}

		}
		// Margin lines and decorations are drawn last, over the text.
		drawMarginLine(canvas);
		drawDecoration(canvas);
		c.restore();

	}

	/**
	 * get the text size of the given line
	 */
	public float getLineSize(int i)
	{

		// Throws if i is not below the number of sizes typeWidth recorded.
		return lineSize.get(i);
	}

	/**
	 * get the line width content
	 */
	public int getTextWidth(String word) {
		// Measures at the paint's current size with no kern, unlike getLineWidth, and uses the
		// inherited rect field as scratch.
		textPaint.getTextBounds(word, 0, word.length(), rect);
		return rect.width();
	}

	/**
	 * text set
	 */
	@Override
	public void setTextContent(String text) {
		modelContent = text;
		// Turns the two-character sequence backslash-n into a real newline. Words are split on
		// single spaces, so repeated spaces leave empty entries.
		waveContent= text.replace("\\n", "\n");
		String[] wArray = waveContent.split(" ");
		wavesList = new LinkedList<String>(Arrays.asList(wArray));

		// Order matters, because typeWidth reads the backslash-n markers added here. Example: text
		// AB CD, backslash-n, EF becomes AB, CD with a marker, and EF, laid out as lines "AB CD"
		// and "EF".
		fotmatContent(wavesList);
		setUpOrLower();
		wavesList = typeWidth();
		checkAddSymbol();
		if (QLog.isColorLevel())
		{
			QLog.d(TAG, 2, "waveList:" + wavesList);
		}
	}

	/**
	 * set the lower or upper
	 */
	@Override
	protected void setUpOrLower() {
		int upOrLower = textStyleModel.getUpOrLower();
		if (upOrLower == TextStyleModel.NO_CHANGE)
		{

		}
		else
		{
			for (int i = 0; i < wavesList.size(); i++) {
			    String replaceStr;
				if (upOrLower == TextStyleModel.UPCASE)
                {
                    // Upper-casing turns the backslash-n marker into backslash-N, so it is turned
                    // back; otherwise hasLineFeed would no longer find the line end.
                    replaceStr = wavesList.get(i).toUpperCase()
                    .replace("\\N", "\\n");
                    wavesList.set(i, replaceStr);
                }
                else
                {
                    replaceStr = wavesList.get(i).toLowerCase()
                            .replace("\\N", "\\n");
                    wavesList.set(i, replaceStr);
                }
			}
		}
	}
	
	/**  格式化文本内容包括\n,按\n分行
	 * formate the text with \n, split the line with \n
	 * @param contents
	 */
	public void fotmatContent(LinkedList<String> contents) {
		// Each word holding a real newline is replaced in place by its pieces, and every piece but
		// the last gets a backslash-n marker.
		for (int i = 0; i < contents.size(); i++) {
			String string = contents.get(i);
			if (string.contains("\n"))
			{
				// split drops trailing empty pieces, so a word ending in a newline gains no marker
				// for that break, and a word made only of newlines yields no pieces.
				String lineContents[] = string.split("\\n");
				LinkedList<String> tempList = new LinkedList<String>(Arrays.asList(lineContents));
				for (int j = 0; j < tempList.size(); j++) {
				    String lineStr = tempList.get(j);
					if ( j == tempList.size() -1)
					{
						tempList.set(j, lineStr);
					}
					else
					{
					    tempList.set(j, lineStr + "\\n");
					}
				}

				// With no pieces the word stays as it is; otherwise i jumps past the inserted
				// pieces so they are not split again.
				if (tempList.size()>0)
				{
					contents.remove(i);
					contents.addAll(i, tempList);
					i = i + tempList.size() - 1;
				}
			}

		}
	}

	/**
	 * measure the text wavesbox
	 */
	@Override
	public void measureTextBorder() {
		maxWidth = 0;
		maxHeight = 0;
		int isWaves = 0;
		fontMetrics = textPaint.getFontMetrics();
		for (int i = 0; i < wavesList.size(); i++) { // get the max Width

			String lineStr = wavesList.get(i);
			Rect rect = new Rect();

			// Without lineSize every line is measured at the paint's current size; with it, each
			// line is measured at the size typeWidth chose.
			if (lineSize!=null)
			{
                float fontSize = lineSize.get(i);
                textPaint.setTextSize(fontSize);
            }
			textPaint.getTextBounds(lineStr.trim(), 0, lineStr.trim().length(), rect);
			float[] w = new float[lineStr.length()];
			textPaint.getTextWidths(lineStr, w);

			if (QLog.isColorLevel()) {
				QLog.d(TAG, 2, "[measureTextBorder] linRect:" + rect
						+ "  width:" + rect.width() + "  height:"
						+ rect.height()+" w:");
			}

			// Width uses the trimmed ink but the untrimmed length for kern, so spaces at the ends
			// still add kern.
			int lineWidth = (int) (rect.width() + kern * (lineStr.length() - 1));

			if (maxWidth < lineWidth) {
				maxWidth = lineWidth;
			}
		}
		borderWidth = (maxWidth + textStyleModel.marginRight + textStyleModel.marginLeft);
		maxHeight = 0;
		for (int i = 0; i < wavesList.size(); i++) {
			if (lineSize!=null)
			{
                float fontSize = lineSize.get(i);
                textPaint.setTextSize(fontSize);
            }
			// isWaves is added once per line and lineSpaing once between lines. Example: three
			// lines of height 40, isWaves 2 and spacing 10 give 42*3 + 20 = 146.
			isWaves = textStyleModel.parameters.isWaves;
			int lineHeigth = getFontHeight(textPaint,wavesList.get(i));
			maxHeight = maxHeight +lineHeigth + isWaves;
			if (i != 0) {
				maxHeight = maxHeight + lineSpaing;
			}
		}
		borderHeight = (maxHeight + textStyleModel.marginTop + textStyleModel.marginBottom);

	}


	/**
	 * type text set
	 */
	@Override
	public LinkedList<String> typeWidth() {

		long startTime = System.currentTimeMillis();
		lineSize = new ArrayList<Float>();
		LinkedList<String> waveArrayList = new LinkedList<String>();
		for (int i = 0; i < wavesList.size(); i++) {
			String content = wavesList.get(i);
			waveArrayList.add(content);
		}
		ArrayList<Float> maxHeightList = new ArrayList<Float>();
		ArrayList<String> typeList = new ArrayList<String>();

 		// Usable width is maxTextWidth less the margins, and zero means no limit. It only decides
 		// whether an overflowing joined line keeps its last word; isFullLine compares against
 		// getMaxTextWidth instead.
 		int maxWidth = (textStyleModel.parameters.maxTextWidth - textStyleModel.marginLeft - textStyleModel.marginRight);
		if (maxWidth == 0)
		{
			maxWidth = Integer.MAX_VALUE;
		}

		for (int i = 0; i < wavesList.size(); i++) {
            // Each line starts at its cyclic font-array size before any growing or shrinking.
            float lineMinSize = getLineFontSize(i); // reset the font and base
            String lineStr = wavesList.get(i);
			textPaint.setTextSize(lineMinSize);
			// A word that overflows on its own is never joined; its marker is dropped and the font
			// shrinks until it fits.
			if (isFullLine(textPaint, filterFeedLine(lineStr)))
			{
                lineStr = filterFeedLine(lineStr);
                resetLineFont(textPaint, lineStr, i);
            }
			else
            {
				Rect lineRect = new Rect();

				String nextStr = wavesList.get(i);
				// Only a line without a backslash-n marker may take following words; a marked line
				// ends here.
				if (nextStr != null && !hasLineFeed(nextStr)) // only join when the line has no line feed
				{
					// Following words are appended one at a time, and each taken word is removed
					// from wavesList, so getNextLine(i) gives the next untaken word.
					while (null != getNextLine(i))
					{

						String nextLine = null;
						String preLineStr = lineStr;
						nextLine = getNextLine(i);//get next line
						lineStr = lineStr + " " + nextLine;//first full line

						// Once the joined line overflows, it keeps the word only if it is still
						// within the usable width. Otherwise the word stays for the next line and
						// the line goes back to its previous text.
						if (isFullLine(textPaint, lineStr))
						{
							if (getLineWidth(textPaint, lineStr) <= maxWidth)
							{
								wavesList.remove(i + 1);//remove for next
								textPaint.getTextBounds(lineStr, 0, lineStr.length(), lineRect);
								break;
							}
							else
							{
								lineStr = preLineStr;
								resetLineFont(textPaint, lineStr, i);//two line beyond
								break;
							}
						}
						else
						{
							// A word that fits is taken; a marker on it ends the line after this
							// word.
							wavesList.remove(i + 1);//remove for next
							if (hasLineFeed(nextLine))//has Line Feed break the line
							{
								break;
							}
						}
					}
				}
				lineStr = filterFeedLine(lineStr);//remove line breaker
                // Grows the font by 1 until the line is wider than the maximum width, so every
                // such line ends at least that wide. A blank line has no width to grow and keeps
                // its size.
                while (lineStr.trim().length() > 0 && !isFullLine(textPaint, lineStr)) // add the full line
                {
                    float addSize = textPaint.getTextSize() + 1;
                    textPaint.setTextSize(addSize);
                }
            }
			// Size and text are recorded together, keeping lineSize and the returned list
			// index-aligned.
			lineSize.add(textPaint.getTextSize());
			typeList.add(lineStr);
			Rect res = new Rect();
			textPaint.getTextBounds(lineStr, 0, lineStr.length(), res);

			if (QLog.isColorLevel()) {
				QLog.d(TAG, 2,"[measureText]" + "  width:" + getLineWidth(textPaint, lineStr) + "  textSize:"+ textPaint.getTextSize());
			}

		}

		// wavesList is replaced by the laid-out lines with their markers stripped.
		wavesList = new LinkedList<String>(typeList);
		printFont();
		long endTime = System.currentTimeMillis();
		float cost = (float) (endTime - startTime);
		if (QLog.isColorLevel())
		{
			QLog.d(TAG, 2, "[typeWidth]  cost:"+cost);
		}
		return wavesList;
	}

	/**
	 * filter the line break
	 */
	public String filterFeedLine(String lineStr) {
        // Removes the two-character backslash-n marker, not real newlines.
        return lineStr.replace("\\n", "");
	}

	/**
	 * judge has the line feed
	 */
	public boolean hasLineFeed(String lineStr) {
		return lineStr.contains("\\n");
	}


	/**
	 * get the current Font Size
	 */
	public Float getLineFontSize(int index) {
		// The font array must be non-empty, since the index is taken modulo its length. Example:
		// index 5 with 3 sizes uses entry 2.
		int i = index % textStyleModel.getfontArray().length;
		float fontSize = textStyleModel.getfontArray()[i];
		return fontSize;
	}

	/**
	 * print font
	 */
	public void printFont() {
		for (Float value : lineSize) {
			if (QLog.isColorLevel())
			{
				QLog.d(TAG, 2, "fontLineSize:" + value);
			}
		}
	}

	/**
	 * get next line
	 */
	public String getNextLine(int currenPosition) {
		// Null marks the end of the list and stops the join loop in typeWidth.
		if (currenPosition + 1 <= wavesList.size() -1 )
		{
			return wavesList.get(currenPosition + 1);
		}
		else
		{
			return null;
		}
	}

	/**
	 * rest the line Size
	 */
	private void resetLineFont(TextPaint textPaint, String string,int index) {
		// getLineWidth counts the kern between chars, in the first check and inside the loop.
		int calWidth = getLineWidth(textPaint, string);
		int maxWidth = textStyleModel.getMaxTextWidth();
		float textSize = textPaint.getTextSize();
		// Steps down 0.1 at a time until the line fits getMaxTextWidth, and a line that already
		// fits keeps its size. Example: size 40 at width 520 against 500 tries 39.9, 39.8 and so
		// on.
		if (calWidth > maxWidth) {
			while (calWidth > maxWidth)
			{
				textSize = textSize - 0.1f;
				textPaint.setTextSize(textSize);
				calWidth = getLineWidth(textPaint, string);
			}
		}
        if (QLog.isColorLevel()) {
            QLog.d(TAG, 2, "[resetLineFont]" + " + lineWidth:" + calWidth);
        }
	}

	/**
	 * draw the bg
	 */
	@Override
	protected void drawLineBg(Canvas canvas, float horizontalX,float verticalY, int i ) {
		// Covers the whole bordered content as one rectangle, not one per line.
		lineRect.left = startX + textStyleModel.marginLeft;
		lineRect.right = startX + borderWidth	- textStyleModel.marginRight;
		lineRect.top = startY + textStyleModel.marginTop;
		lineRect.bottom = startY + borderHeight	- textStyleModel.marginBottom;
		paint.setColor(textStyleModel.getFontBackgroundColor());
		// Margins come in the order top, left, bottom, right and grow the rectangle outward.
		// Example: [2,4,6,8] moves the top up 2, left out 4, bottom down 6 and right out 8.
		int[] fontBackgroundMargin = textStyleModel.parameters.fontBackgroundMargin;
		if (fontBackgroundMargin != null)
		{
			lineRect.top =lineRect.top -  fontBackgroundMargin[0] ;
			lineRect.left = lineRect.left - fontBackgroundMargin[1] ;
			lineRect.bottom = lineRect.bottom + fontBackgroundMargin[2];
			lineRect.right = lineRect.right + fontBackgroundMargin[3];
		}
		canvas.drawRect(lineRect, paint);

	}

	/**
	 * get the line width
	 */
	public int getLineWidth(TextPaint textPaint, String string) {
		// Example: "ABC" with ink width 60 and kern 4 gives 60 + 2*4 = 68.
		int totalKern = (string.length() -1) * kern;
		textPaint.getTextBounds(string.toCharArray(), 0, string.length(),
				measureRect);
		return measureRect.width() + totalKern;
	}

	/**
	 * judge the line is full
	 */
	public boolean isFullLine(TextPaint textPaint, String linStr) {
		int width = getLineWidth(textPaint, linStr);
		// Full means strictly wider than getMaxTextWidth, so an equal width still fits.
		return width > textStyleModel.getMaxTextWidth();
	}

}
