/*
 * Splits a text into display lines, measures them against a TextStyleModel and draws styled pieces
 * such as per-line backgrounds, wave-offset characters, margin lines and head and tail decoration
 * text inside a scaled border box. setTextStyleModel copies size, kern, spacing and colours from
 * the model, then setTextContent rebuilds wavesList and measureTextBorder derives maxWidth,
 * maxHeight and the border size from it. The four-argument draw only records the canvas;
 * draw(Canvas) reaches it through super.draw, then reads dialogInfo, so setDialogInfo must come
 * first. startX, startY and mScale set in draw feed the later positioning helpers, and rect,
 * textRect and yRect are scratch rectangles shared between methods.
 */
package com.tencent.zebra.text.layout;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.TextPaint;

import com.tencent.qphone.base.util.BaseApplication;
import com.tencent.qphone.base.util.QLog;
import com.tencent.zebra.text.FontBubbleView;
import com.tencent.zebra.text.TextStyleModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

public class BasicLayout extends DynamicLayout
{
  /**
   * Applied to textPaint near the end of the two-argument setTextStyleModel when non-null,
   * overriding any font chosen earlier in that call.
   */
  public Typeface defaultTypeFace;
  int scaleHeight;
  int scaleWidth;
  FontBubbleView.DialogInfo dialogInfo;
  protected Canvas canvas;
  protected String TAG = "BasicLayout";
  /**
   * Top-left corner of the border box in canvas pixels, set from dialogInfo.picVex in draw and
   * read by the line, background and decoration helpers.
   */
  public int startX = 0;
  public int startY = 0;
  public boolean colorChange = false;
  public boolean boldChange = false;
  public boolean shadowChange = false;
  public boolean shadowShown;
  /**
   * The display lines, one string per drawn line after splitting, wrapping, case change and symbol
   * stripping.
   */
  protected LinkedList<String> wavesList;
  public String modelContent;
  protected TextStyleModel textStyleModel;
  private int bgColor;
  private int frontColor;
  /**
   * Fill paint for per-line background rectangles; setTextStyleModel gives it the font background
   * colour.
   */
  Paint paint = new Paint();
  /**
   * Shared scratch bounds written by several measuring methods; getFontHeight swaps in a new Rect
   * on each call.
   */
  protected Rect rect = new Rect();
  private Rect bgRect = new Rect();
  public int animamtionAlpha = 255;
  private int shadowColor;
  public float mScale;
  Paint linePaint = new Paint();
  private int lineSpacing;
  protected int lineSpaing;
  protected int kern;
  String content = "this is world";
  /**
   * Multiplier applied to every dialogInfo coordinate and scale in draw.
   */
  public float mSaveScale = 1.0F;
  protected Typeface typeface;
  public TextPaint textPaint;
  Paint.FontMetrics fontMetrics;
  /**
   * Scale of the previous draw, used to work out the translate that keeps the box growing about
   * its centre.
   */
  float preScale = 1.0F;
  protected RectF lineRect = new RectF();
  /**
   * Working text: starts as the constructor text, later holds the content after escape conversion
   * and symbol insertion.
   */
  public String waveContent;
  protected Rect preRect = new Rect();
  protected Paint bgPaint;
  Rect fontRect = new Rect();
  /**
   * Widest line width and summed line height in unscaled pixels, both written by
   * measureTextBorder.
   */
  public int maxWidth = 0;
  public int maxHeight = 0;
  /**
   * maxWidth and maxHeight plus the model's left/right and top/bottom margins.
   */
  public int borderWidth = 0;
  public int borderHeight = 0;
  /**
   * Gates drawLineBg, drawSpacingLine, drawLineIndicator and drawMetricsLine; since it is true,
   * all of them draw.
   */
  private static boolean debug = true;
  protected Paint decorationPaint;
  private float textSize;
  Rect yRect = new Rect();
  Rect textRect = new Rect();
  private boolean boldText;
  protected Paint frontPaint;

  /**
   * textPaint is a new paint built in initPaint, so the paint handed to the superclass is not the
   * one this class measures and draws with.
   */
  public BasicLayout(CharSequence base, TextPaint paint, int width, Layout.Alignment align, float spacingmult, float spacingadd, boolean includepad, TextStyleModel textStyleModel, Typeface typeface)
  {
    super(base, paint, width, align, spacingmult, spacingadd, includepad);
    this.waveContent = base.toString();
    this.textStyleModel = textStyleModel;

    // Runs after waveContent is set because initPaint splits it into the first wavesList.
    initPaint(typeface);
  }

  private void initPaint(Typeface typeface)
  {
    textPaint = new TextPaint();

    textPaint.setColor(Color.BLACK);
    textPaint.setFakeBoldText(false);
    textPaint.setAntiAlias(true);
    if (typeface != null) {
      textPaint.setTypeface(typeface);
    }
    // This first split is on newlines only; no wrapping or symbol handling happens until
    // setTextContent runs.
    String[] wArray = waveContent.split("\n");
    wavesList = new LinkedList<String>(Arrays.asList(wArray));

    shadowColor = LayoutUtils.getColor(new float[] { 0.0F, 0.0F, 0.0F, 0.5F });
  }

  /**
   * Needs dialogInfo set. For picVex (100, 50) and mSaveScale 2, startX is 200 and startY 100.
   */
  public void draw(Canvas c)
  {
    super.draw(c);

    this.startX = ((int)(this.dialogInfo.picVex[0] * this.mSaveScale));
    this.startY = ((int)(this.dialogInfo.picVex[1] * this.mSaveScale));
    this.mScale = (this.dialogInfo.scale * this.mSaveScale);
    float scale = this.dialogInfo.scale * this.mSaveScale;
    Point p = this.dialogInfo.picCenter;
    // Scales about the dialog centre, with the centre itself multiplied by mSaveScale to match
    // startX and startY.
    this.canvas.scale(this.mScale, this.mScale, p.x * this.mSaveScale, p.y * this.mSaveScale);

    // With scale 1.5, preScale 1 and borderWidth 200, diffX = 0.5 * 200 / 2 = 50.
    float diffX = (scale - this.preScale) * this.borderWidth / 2.0F;
    float diffY = (scale - this.preScale) * this.borderHeight / 2.0F;
    this.canvas.translate(diffX, diffY);


    // After the canvas is scaled, mScale and preScale go back to 1, so helpers called afterwards
    // multiply by 1 and rely on the canvas transform instead.
    this.mScale = 1.0F;
    scale = 1.0F;
    this.preScale = scale;
  }

  /**
   * Only records the canvas for draw(Canvas); nothing is drawn here.
   */
  public void draw(Canvas canvas, Path highlight, Paint highlightPaint, int cursorOffsetVertical)
  {
    this.canvas = canvas;
  }

  /**
   * Loads fonts/<fontName>.ttf from the app assets; if loading throws, the stack trace is printed
   * and the paint keeps its previous typeface.
   */
  protected void setPaintFont(Paint paint, String fontName)
  {
    try
    {
      Typeface customFont = Typeface.createFromAsset(BaseApplication.getContext().getAssets(), "fonts/" + fontName + ".ttf");
      paint.setTypeface(customFont);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * charCounter is a copy, so odd/even counting starts from the caller's value on each call. For
   * "a b" with kern 2, widths 10 and a start count of 0: 'a' is drawn at x and shifted down, the
   * space only advances x by 10, and 'b' at j = 2 is drawn at x + 20 + 4 and not shifted.
   */
  private void drawLineContent(Canvas canvas, float horiztalX, float verticalPos, String waveStr, float[] widths, int waveHeight, int charCounter) {
    String spacePadding = "";
    for (int j = 0; j < waveStr.length(); j++) {
      char waveChar = waveStr.charAt(j);
      this.textPaint.setColor(Color.WHITE);

      this.textPaint.getTextWidths(waveStr, widths);
      if (waveChar == ' ') {
        horiztalX += widths[j];
      } else {
        if (QLog.isColorLevel()) {
          QLog.d(this.TAG, 2, "print:" + waveChar + "    kern:" + this.kern);
        }

        charCounter++;
        float drawY = verticalPos;
        // kern is multiplied by j, the index in the whole string, so spaces also add kern to later
        // characters even though they are never drawn.
        float drawX = horiztalX + this.kern * j;

        // every other character is shifted down by the wave height
        if (charCounter % 2 != 0) {
          drawY = drawY + waveHeight;
        }

        canvas.drawText(spacePadding + waveChar, drawX, drawY, this.textPaint);
        horiztalX += widths[j];
      }
    }
  }

  /**
   * Each LineDraw gives start and end in model units; getLineX and getLineY turn them into canvas
   * points, with negative values measured from the right or bottom edge.
   */
  public void drawMarginLine(Canvas canvas) {
    ArrayList<TextStyleModel.LineDraw> lines = this.textStyleModel.getLines();
    if (lines != null) {
      for (int i = 0; i < lines.size(); i++) {
        TextStyleModel.LineDraw line = lines.get(i);
        float sX = getLineX(line.start[0]);
        float sY = getLineY(line.start[1]);
        float eX = getLineX(line.end[0]);
        float eY = getLineY(line.end[1]);
        this.linePaint.setColor(this.textPaint.getColor());
        this.linePaint.setStrokeWidth(line.width * this.mScale);
        // A nonzero length draws only a centred piece of that length. Intervals {0 on, diff off,
        // length on, 0 off} with distance 100 and length 60 give diff 20, so the stroke runs from
        // 20 to 80 along the line.
        if (line.length != 0)
        {
          this.linePaint.setStyle(Paint.Style.STROKE);
          float lineLength = line.length * this.mScale;
          float distance = getDistance(sX, sY, eX, eY);
          float distanceDiff = (distance - lineLength) / 2.0F;
          PathEffect effects = new DashPathEffect(new float[] { 0.0F, distanceDiff, lineLength, 0.0F }, 0.0F);
          this.linePaint.setPathEffect(effects);
          canvas.drawLine(sX, sY, eX, eY, this.linePaint);
        } else {
          // Clearing the effect matters because linePaint is shared, so a dash from an earlier
          // line would otherwise stay on it.
          this.linePaint.setPathEffect(null);
          canvas.drawLine(sX, sY, eX, eY, this.linePaint); }
      }
    }
  }

  public float getDistance(float x1, float y1, float x2, float y2) {
    float distanceX = x2 - x1;
    float distanceY = y2 - y1;
    return (float)Math.sqrt(distanceX * distanceX + distanceY * distanceY);
  }

  /**
   * Draws a segment of the given length centred on the diagonal, with coordinates measured from
   * the canvas origin; the start and end points only supply the absolute dx and dy. For dx 30, dy
   * 40 and length 30: total 50, dl 10, sin 0.8 and cos 0.6, so the line runs from (8, 6) to (32,
   * 24). It always returns 0.
   */
  public float getAngle(Canvas canvas, float startX, float startY, float endX, float endY, double lenght, Paint paint)
  {
    double width = Math.abs(startX - endX);
    double height = Math.abs(startY - endY);
    double totalLenght = Math.sqrt(width * width + height * height);
    double dl = (totalLenght - lenght) / 2.0D;
    // With zero width the ratio is infinite and atan gives a right angle.
    double value = height / width;
    double angle = Math.atan(value);
    float sX = (float)(Math.sin(angle) * dl);
    float sY = (float)(Math.cos(angle) * dl);
    double sl = dl + lenght;
    float eX = (float)(Math.sin(angle) * sl);
    float eY = (float)(Math.cos(angle) * sl);
    if (QLog.isColorLevel()) {
      QLog.d(this.TAG, 2, "sX:" + sX + " sY:" + sY + "  eX:" + eX + "  eY:" + eY);
    }
    // sin feeds x and cos feeds y, the reverse of the usual angle convention.
    canvas.drawLine(sX, sY, eX, eY, paint);
    return 0.0F;
  }

  private float getLineMargin(float lineMargin)
  {
    return this.mScale * lineMargin;
  }

  /**
   * Integer.MIN_VALUE selects the right edge, other negatives count back from it, and
   * non-negatives count from startX. With startX 100, borderWidth 200 and mScale 1: -10 gives 290,
   * 15 gives 115 and MIN_VALUE gives 300.
   */
  private float getLineX(float x) {
    float axis;
    if (x != Integer.MIN_VALUE)
    {
      // The scaled margin is truncated to an int here, while getLineY keeps the fraction.
      float lineMargin = (int)getLineMargin(x);
      if (lineMargin < 0.0F)
        axis = this.startX + this.borderWidth * this.mScale + lineMargin;
      else {
        axis = this.startX + lineMargin;
      }
    }
    else axis = this.startX + this.borderWidth * this.mScale;

    return axis;
  }

  /**
   * Mirrors getLineX on the vertical axis using startY and borderHeight, without truncating the
   * margin.
   */
  private float getLineY(float x) {
    float axis;
    if (x != Integer.MIN_VALUE)
    {
      float lineMargin = getLineMargin(x);
      if (lineMargin < 0.0F)
        axis = this.startY + this.borderHeight * this.mScale + lineMargin;
      else {
        axis = this.startY + lineMargin;
      }
    }
    else axis = this.startY + this.borderHeight * this.mScale;

    return axis;
  }

  /**
   * Scales from textSize, the unscaled size stored by setTextStyleModel, so repeated calls do not
   * compound.
   */
  protected void setFontSize(float scale)
  {
    float sacleSize = this.textSize * scale;
    this.textPaint.setTextSize(sacleSize);
  }

  /**
   * Covers the whole border box scaled by mScale and fills it with bgPaint, which exists only
   * after setTextStyleModel.
   */
  protected void drawTextBackground(Canvas canvas, int scaleWidth, int scaleHeight)
  {
    if (this.bgRect != null) {
      this.bgRect.left = this.startX;
      this.bgRect.right = (int)(this.startX + this.borderWidth * this.mScale);
      this.bgRect.top = this.startY;
      this.bgRect.bottom = (int)(this.startY + this.borderHeight * this.mScale);

      canvas.drawRect(this.bgRect, this.bgPaint);
    }
  }

  /**
   * Draws the background rectangle for line i. Its top is verticalPos plus the previous line's
   * bound bottom, and for lines after the first also the scaled line spacing and wave height.
   */
  protected void drawLineBg(Canvas canvas, float x, float verticalPos, int i)
  {
    if (debug) {
      String content = this.wavesList.get(i);
      int baseLineDiff;
      // For i greater than 0, preRect takes the previous line's bounds so its bottom offsets this
      // line's top.
      if (i != 0) {
        this.textPaint.getTextBounds(this.wavesList.get(i - 1), 0, this.wavesList.get(i - 1).length(), this.preRect);

        baseLineDiff = this.preRect.bottom;
      }
      else
      {
        baseLineDiff = this.preRect.bottom;
      }
      // The first line gets no offset from preRect, whatever an earlier call left there.
      if (i == 0) {
        if (QLog.isColorLevel()) {
          QLog.d(this.TAG, 2, "[drawLineBg]  vertical:" + verticalPos + "  preRect.bottom:" + this.preRect.bottom);
        }
        baseLineDiff = 0;
      }

      Rect temp = new Rect();
      this.textPaint.getTextBounds(this.wavesList.get(i), 0, this.wavesList.get(i).length(), temp);
      float left = this.lineRect.left;
      this.lineRect.set(temp);
      int kern = this.textStyleModel.parameters.kern;
      float totalKern = (content.length() - 1) * kern * this.mScale;
      int scaleWidth = (int)(this.maxWidth * this.mScale);
      float lineSpacing = this.textStyleModel.parameters.lineSpacing;
      float rH = this.lineRect.height();

      float rW = (int)(this.lineRect.width() + totalKern);

      // Right and centre use the box width maxWidth * mScale. Centred with box 200, rW 120 and x
      // 10 gives left 50 and right 170.
      if (getStyleAlignment() == TextStyleModel.ALIGNMENT_LEFT)
      {
        this.lineRect.left = x;
        this.lineRect.right = (x + rW);
      }
      else if (getStyleAlignment() == TextStyleModel.ALIGNMENT_RIGHT)
      {
        this.lineRect.left = (scaleWidth + x - rW);
        this.lineRect.right = (this.lineRect.left + rW);
      }
      else if (getStyleAlignment() == TextStyleModel.ALIGNMENT_CENTER)
      {
        this.lineRect.left = ((scaleWidth - rW) / 2.0F + x);
        this.lineRect.right = (this.lineRect.left + rW);
      }
      // Cast to int, so any fraction of the sum is dropped before spacing is added.
      this.lineRect.top = ((int)(baseLineDiff + verticalPos));

      float waveHeight = this.textStyleModel.parameters.isWaves * this.mScale;
      if (i != 0)
      {
        this.lineRect.top += this.mScale * lineSpacing + waveHeight;
      }

      this.lineRect.bottom = (this.lineRect.top + rH);

      if (QLog.isColorLevel()) {
        QLog.d(this.TAG, 2, "[drawLineBg]  width:" + this.lineRect.width());
      }

      // With head and end symbols the first and last entries get no background; every line gets
      // one otherwise.
      if ((!this.textStyleModel.hasHeadEndSymbol()) || ((i != 0) && (i != this.wavesList.size() - 1)))
      {
        // Margins are read in the order top, left, bottom, right and each widens the rectangle
        // outward, scaled by mScale.
        int[] fontBackgroundMargin = this.textStyleModel.parameters.fontBackgroundMargin;
        if (fontBackgroundMargin != null) {
          this.lineRect.top -= fontBackgroundMargin[0] * this.mScale;
          this.lineRect.left -= fontBackgroundMargin[1] * this.mScale;
          this.lineRect.bottom += fontBackgroundMargin[2] * this.mScale;
          this.lineRect.right += fontBackgroundMargin[3] * this.mScale;
        }
        this.lineRect.bottom += waveHeight;
        canvas.drawRect(this.lineRect, this.paint);
      }
    }
  }

  /**
   * Measures the first trim().length() characters of content, not the trimmed string, and leaves
   * the bounds in the shared rect.
   */
  public int getFontRealHeigth(TextPaint tp, String content)
  {
    tp.getTextBounds(content, 0, content.trim().length(), this.rect);
    int top = this.rect.top;
    int bottom = this.rect.bottom;
    return bottom - top;
  }

  /**
   * Bound bottom is the extent below the baseline; with top -30 and bottom 8 this returns 8 and
   * getBaseLine returns 30.
   */
  public int getFontDesent(TextPaint tp, String content) {
    tp.getTextBounds(content, 0, content.length(), this.rect);
    return this.rect.bottom;
  }

  /**
   * Negated bound top is the height of the ink above the baseline.
   */
  public int getBaseLine(TextPaint tp, String content) {
    tp.getTextBounds(content, 0, content.length(), this.rect);
    int top = this.rect.top;

    return -top;
  }

  public int getStyleAlignment() {
    if (QLog.isColorLevel()) {
      QLog.d(this.TAG, 2, "styleAlignment:" + this.textStyleModel.parameters.alignment);
    }
    return this.textStyleModel.parameters.alignment;
  }

  /**
   * Draws a 2-pixel bar whose length is maxHeight times dialogInfo.scale.
   */
  private void drawSpacingLine(Canvas canvas, int x, int verticalPos, float width)
  {
    if (debug) {
      int dialogRight = (int)(this.maxHeight * this.dialogInfo.scale);

      canvas.drawRect(x, verticalPos, x + dialogRight, verticalPos + 2, this.paint);
    }
  }

  /**
   * Stacks each line's bound height from metricsH downward and draws one marker band per line.
   */
  private void drawLineIndicator(Canvas canvas, int metricsH) {
    if (debug) {
      for (int k = 0; k < this.wavesList.size(); k++)
      {
        int metricsTop = metricsH;
        metricsH += getFontHeight(this.textPaint, this.wavesList.get(k));
        if (QLog.isColorLevel()) {
          QLog.d(this.TAG, 2, "i:" + k + "   [heightDiff]:" + metricsTop + " vP:" + metricsH);
        }
        drawMetricsLine(canvas, metricsTop, metricsH, k);
      }
    }
  }

  /**
   * Bounds are measured with textPaint.
   */
  public int getFontHeight(Paint paint, String content) {
    Paint p = new Paint();
    p.setColor(Color.RED);
    // Replaces the shared rect with a fresh one, so whatever rect held before, including a Rect
    // given to setRect, is no longer referenced by the field.
    this.rect = new Rect();
    this.textPaint.getTextBounds(content, 0, content.length(), this.rect);
    if (QLog.isColorLevel()) {
      QLog.d(this.TAG, 2, "[getFontHeight]:" + this.rect.height() + "  rect:" + this.rect);
    }
    return this.rect.height();
  }

  /**
   * Full font line box from the metrics, the same for any text drawn with this paint.
   */
  public float getFontMetricsHeight(TextPaint paint) {
    Paint.FontMetrics fontMetrics = paint.getFontMetrics();
    return fontMetrics.bottom - fontMetrics.top;
  }

  /**
   * Colours bands 0, 1 and 2 green, red and blue; higher indices use a new Paint's default colour.
   * Each band is 10 pixels wide at startX, spanning t to h.
   */
  public void drawMetricsLine(Canvas canvas, int t, int h, int j) {
    if (debug) {
      Paint paint = new Paint();
      if (j == 0)
        paint.setColor(Color.GREEN);
      else if (j == 1)
        paint.setColor(Color.RED);
      else if (j == 2) {
        paint.setColor(Color.BLUE);
      }

      if (QLog.isColorLevel()) {
        QLog.d(this.TAG, 2, "[drawMetricsLine] j:" + j + " color:" + paint);
      }

      Rect rectTop = new Rect();
      rectTop.left = this.startX;
      rectTop.right = (rectTop.left + 10);
      rectTop.bottom = h;
      rectTop.top = t;
      canvas.drawRect(rectTop, paint);
    }
  }

  public TextStyleModel getTextStyleModel()
  {
    return this.textStyleModel;
  }

  /**
   * The font comes from the model's defaultFontName before the two-argument overload runs, and
   * bold and colour are applied after it, so they win over the model's colours.
   */
  public void setTextStyleModel(TextStyleModel textStyleModel, String content, boolean isBold, int color) {
    Typeface customFont = initTypeFace(textStyleModel.defaultFontName);
    if (customFont != null) {
      this.textPaint.setTypeface(customFont);
    }
    setTextStyleModel(textStyleModel, content);

    if (isBold)
      this.textPaint.setFakeBoldText(true);
    // -1 leaves the colour unchanged; it is also the int value of Color.WHITE.
    if (color != -1)
      this.textPaint.setColor(color);
  }

  /**
   * typeFaceName must be non-null. "default" returns null so callers keep the current font; other
   * names load fonts/<name>.ttf from assets with no exception handling here.
   */
  public Typeface initTypeFace(String typeFaceName)
  {
    if (QLog.isColorLevel()) {
      QLog.d(this.TAG, 2, "typefaceName:" + typeFaceName);
    }
    if (!typeFaceName.equals("default")) {
      return Typeface.createFromAsset(BaseApplication.getContext().getAssets(), "fonts/" + typeFaceName + ".ttf");
    }
    return null;
  }

  /**
   * Order matters: textStyleModel and textSize are set before setTextContent because wrapping
   * reads the model and measures with textPaint, and measureTextBorder runs last on the final
   * lines and paint.
   */
  public void setTextStyleModel(TextStyleModel textStyleModel, String content)
  {
    this.textStyleModel = textStyleModel;
    this.textPaint.setColor(Color.WHITE);

    this.textSize = textStyleModel.parameters.fontSize;
    this.textPaint.setTextSize(this.textSize);

    this.kern = textStyleModel.parameters.kern;
    this.lineSpaing = textStyleModel.parameters.lineSpacing;
    // Wrapping here measures with the typeface in place before this call; defaultTypeFace is
    // applied below, and only measureTextBorder sees it.
    setTextContent(content);

    this.frontColor = textStyleModel.getFontBackgroundColor();
    this.bgColor = textStyleModel.getBackgroundColor();
    this.bgPaint = new Paint();
    this.bgPaint.setColor(this.bgColor);
    // White backgrounds switch text to black; a nonzero model textColor below overrides both
    // checks.
    if (this.bgPaint.getColor() == Color.WHITE) {
      this.textPaint.setColor(Color.BLACK);
    }
    if (this.defaultTypeFace != null) {
      this.textPaint.setTypeface(this.defaultTypeFace);
    }

    this.frontPaint = new Paint();
    this.frontPaint.setColor(this.frontColor);
    if (this.frontPaint.getColor() == Color.WHITE) {
      this.textPaint.setColor(Color.BLACK);
    }
    if (textStyleModel.parameters.textColor != 0) {
      this.textPaint.setColor(textStyleModel.parameters.textColor);
    }
    // paint draws the per-line backgrounds in drawLineBg, so it takes the font background colour.
    this.paint.setColor(this.frontColor);

    this.decorationPaint = new TextPaint();
    this.decorationPaint.setColor(Color.WHITE);

    setAdditionFontTypeFace();

    // Keeps rect's left, top and bottom and sets its width to the model's max text width.
    if (textStyleModel.getMaxTextWidth() > 0) {
      int width = textStyleModel.getMaxTextWidth();
      this.rect.set(this.rect.left, this.rect.top, this.rect.left + width, this.rect.bottom);
    }

    measureTextBorder();
  }

  /**
   * Empty hook called near the end of setTextStyleModel; a subclass can override it to apply extra
   * fonts.
   */
  public void setAdditionFontTypeFace()
  {
  }

  public int getBackGroundColor()
  {
    return this.bgColor;
  }

  /**
   * Reads frontPaint, which only exists after setTextStyleModel.
   */
  public int getFontBackgroundColor() {
    return this.frontPaint.getColor();
  }

  /**
   * Width per line is bound width plus kern * (length - 1): "abc" 60 wide with kern 4 gives 68. An
   * empty line gives -kern, which never beats the starting 0.
   */
  public void measureTextBorder() {
    this.maxWidth = 0;
    this.maxHeight = 0;

    this.fontMetrics = this.textPaint.getFontMetrics();

    for (int i = 0; i < this.wavesList.size(); i++) {
      String lineStr = this.wavesList.get(i);

      Rect lineRect = new Rect();
      this.textPaint.getTextBounds(lineStr, 0, lineStr.length(), lineRect);

      float[] widths = new float[lineStr.length()];
      this.textPaint.getTextWidths(lineStr, widths);
      if (QLog.isColorLevel()) {
        QLog.d(this.TAG, 2, "[measureTextBorder] linRect:" + lineRect + "  width:" + lineRect.width() + "  height:" + lineRect.height() + " w:");
      }

      int lineWidth = lineRect.width() + this.kern * (lineStr.length() - 1);
      if (this.maxWidth < lineWidth) {
        this.maxWidth = lineWidth;
      }
    }
    this.borderWidth = (this.maxWidth + this.textStyleModel.marginRight + this.textStyleModel.marginLeft);

    this.maxHeight = 0;
    for (int i = 0; i < this.wavesList.size(); i++) {
      int waveHeigth = this.textStyleModel.parameters.isWaves;
      int lineHeigth = getFontHeight(this.textPaint, this.wavesList.get(i));
      this.maxHeight += lineHeigth + waveHeigth;
      if (i != 0) {
        this.maxHeight += this.lineSpaing;
      }
    }
    this.borderHeight = (this.maxHeight + this.textStyleModel.marginTop + this.textStyleModel.marginBottom);
  }

  /**
   * Bound height of the trimmed text, so surrounding spaces do not count.
   */
  public int getLineHeigth(String content) {
    Rect rect = new Rect();
    this.textPaint.getTextBounds(content.trim(), 0, content.trim().length(), rect);
    return rect.height();
  }

  /**
   * The sum is truncated to an int at each step: {1.6, 1.6, 1.6} gives 1, 2, 3 and returns 3.0,
   * not 4.8.
   */
  private float getArrayResult(float[] width) {
    int w = 0;
    for (int i = 0; i < width.length; i++) {
      w = (int)(w + width[i]);
    }
    return w;
  }

  /**
   * Splits waveContent on single spaces, so consecutive spaces produce empty entries.
   */
  public LinkedList<String> sliptByLineFeed() {
    String[] wArray = this.waveContent.split(" ");
    return new LinkedList<String>(Arrays.asList(wArray));
  }

  /**
   * Pipeline: escape conversion, newline split, optional symbol insertion, optional space split,
   * width wrap, newline removal, case change, symbol stripping. With symbol "*", lines "ab" and
   * "cd" become "a*b" and "c*d"; if wrapping cuts "a*" from "b", stripping leaves "a" and "b".
   */
  public void setTextContent(String content)
  {
    this.modelContent = content;

    // Turns the two characters backslash and n into a real newline.
    this.waveContent = content.replace("\\n", "\n");
    String[] wArray = this.waveContent.split("\n");

    // insertAddSymbol joins lines with spaces, so the following split on spaces also breaks any
    // line that already had spaces in it.
    if (this.textStyleModel.getAddSymbol() != null) {
      this.waveContent = insertAddSymbol(wArray);
      wArray = this.waveContent.split(" ");
    }
    this.wavesList = new LinkedList<String>(Arrays.asList(wArray));

    // When the model does not wrap, every word becomes its own line.
    if (!this.textStyleModel.isWrawp()) {
      slipWithSpace();
    }
    // Wrapping replaces the list, so anything holding the old wavesList does not see the new
    // lines.
    this.wavesList = typeWidth();

    for (int i = 0; i < this.wavesList.size(); i++) {
      String replaceStr = this.wavesList.get(i).replace("\n", "");
      this.wavesList.set(i, replaceStr);
    }

    setUpOrLower();

    // Runs after wrapping so symbols left at the ends of wrapped pieces are removed.
    checkAddSymbol();

    if (QLog.isColorLevel())
      QLog.d(this.TAG, 2, "waveList:" + this.wavesList);
  }

  /**
   * Each line has whitespace runs collapsed to one space and is then replaced in place by its
   * words, so "a  b", "c" becomes "a", "b", "c". A leading space yields an empty first word.
   */
  public void slipWithSpace()
  {
    LinkedList<String> contents = new LinkedList<String>();
    for (int i = 0; i < this.wavesList.size(); i++) {
      String line = this.wavesList.get(i).replaceAll("\\s+", " ");
      contents.add(i, line);
    }
    for (int i = 0; i < contents.size(); i++) {
      String lineContent = contents.get(i);
      if (lineContent.contains(" ")) {
        String[] lineContents = lineContent.split(" ");
        LinkedList<String> lineLinks = new LinkedList<String>(Arrays.asList(lineContents));
        if (lineLinks.size() > 0) {
          contents.remove(i);
          contents.addAll(i, lineLinks);
          int move = lineLinks.size();
          // Jumps past the inserted words so the loop's increment lands on the next original line.
          i = i + move - 1;
        }
      }
    }
    this.wavesList = contents;
  }

  /**
   * NO_CHANGE leaves lines as they are, UPCASE uppercases, and any other value lowercases.
   */
  protected void setUpOrLower() {
    int upOrLower = this.textStyleModel.getUpOrLower();
    if (upOrLower != TextStyleModel.NO_CHANGE)
      for (int i = 0; i < this.wavesList.size(); i++) {
        String replaceStr;
        if (upOrLower == TextStyleModel.UPCASE)
        {
          replaceStr = this.wavesList.get(i).replace("\n", "").toUpperCase();
          this.wavesList.set(i, replaceStr);
        }
        else
        {
          replaceStr = this.wavesList.get(i).replace("\n", "").toLowerCase();
          this.wavesList.set(i, replaceStr); }
      }
  }

  /**
   * Drops lines that are exactly the symbol and strips one symbol from each end of the rest. The
   * single-character compare means only one-character symbols match; "**" becomes an empty line,
   * which is kept.
   */
  public void checkAddSymbol() {
    String addSymbolStr = this.textStyleModel.getAddSymbol();
    if (addSymbolStr != null)
      for (int i = 0; i < this.wavesList.size(); i++) {
        String str = this.wavesList.get(i);
        // i is stepped back after removal so the line that moved into this index is checked too.
        if ((str.length() == 1) && (str.equals(addSymbolStr))) {
          this.wavesList.remove(i);
          i--;
        }
        else if (str.length() > 0) {
          if (str.substring(0, 1).equals(addSymbolStr)) {
            str = str.substring(1);
          }
          if (str.substring(str.length() - 1).equals(addSymbolStr)) {
            str = str.substring(0, str.length() - 1);
          }
          this.wavesList.set(i, str);
        }
      }
  }

  /**
   * Needs at least two decorationTexts; index 0 becomes the first line and index 1 the last, the
   * same positions drawLineBg skips when the model has head/end symbols.
   */
  public void initTextHeadEndSymbol()
  {
    if (this.textStyleModel.decorationTexts != null) {
      TextStyleModel.DecorationText headDecoration = this.textStyleModel.decorationTexts.get(0);
      String headSymbol = headDecoration.fontText;
      TextStyleModel.DecorationText tailDecoration = this.textStyleModel.decorationTexts.get(1);
      String endSymbol = tailDecoration.fontText;
      this.wavesList.addFirst(headSymbol);
      this.wavesList.addLast(endSymbol);
    }
  }

  /**
   * Stores the given Rect itself, so later writes to the field's bounds land in the caller's
   * object.
   */
  public void setRect(Rect rect) {
    this.rect = rect;
  }

  /**
   * This wraps each line at getMaxTextWidth, where 0 means unbounded, minus defaultOrigin[0] when
   * an origin is given. Widths are summed per char and truncated to int at each step. When the
   * running width passes the limit at a char j after the first, the head before j is kept and the
   * rest from j is inserted as the next line, so that next line is measured again later in the
   * same loop. A first char wider than the limit stays on its line.
   */
  public LinkedList<String> typeWidth() {
    LinkedList<String> waveArrayList = new LinkedList<String>();
    for (int i = 0; i < this.wavesList.size(); i++) {
      String content = this.wavesList.get(i);
      waveArrayList.add(content);
    }

    this.textStyleModel.getAddSymbol();
    int maxWidth = this.textStyleModel.getMaxTextWidth();
    // 0 means no limit. With an origin of 20 and a limit of 300, lines wrap at 280.
    if (maxWidth == 0) {
      maxWidth = Integer.MAX_VALUE;
    }
    if ((this.textStyleModel.defaultOrigin != null) && (this.textStyleModel.defaultOrigin.length >= 2)) {
      maxWidth -= this.textStyleModel.defaultOrigin[0];
    }

    for (int i = 0; i < waveArrayList.size(); i++) {
      String waveLineStr = waveArrayList.get(i);
      float[] widths = new float[waveLineStr.length()];
      this.textPaint.getTextWidths(waveLineStr, widths);
      int waveLineWidth = 0;
      for (int j = 0; j < waveLineStr.length(); j++) {
        waveLineWidth = (int)(waveLineWidth + widths[j]);
        if (waveLineWidth > maxWidth && j > 0) {
          String cutStr = waveLineStr.substring(j);
          String newWaveLine = waveLineStr.substring(0, j);
          // Reassigning shortens the inner loop's bound to j, so the loop ends at this cut. With
          // limit 25 and widths 10, "abcd" passes 25 at j = 2, keeps "ab" and queues "cd".
          waveLineStr = newWaveLine;
          waveArrayList.set(i, newWaveLine);
          waveArrayList.add(i + 1, cutStr);
        }
      }
    }
    printWaveContent(waveArrayList);
    return waveArrayList;
  }

  /**
   * Puts the symbol after every character and then drops the last one: "abc" with "*" becomes
   * "a*b*c" and "a" stays "a". Empty lines fall under the length check and stay as they are. It
   * writes into the given array and returns the lines joined by single spaces.
   */
  public String insertAddSymbol(String[] lines) {
    String symbolStr = "";
    String addSymbol = this.textStyleModel.getAddSymbol();
    for (int i = 0; i < lines.length; i++) {
      String lineStr = lines[i];
      if (addSymbol != null) {
        int symbolLength = addSymbol.length();
        StringBuilder sb = new StringBuilder();
        for (int j = 0; j < lineStr.length(); j++) {
          sb.append(lineStr.charAt(j) + addSymbol);
        }
        if (sb.length() >= symbolLength * 2) {
          int length = sb.length() - symbolLength;
          lines[i] = sb.substring(0, length);
        }
      }
    }
    for (int i = 0; i < lines.length; i++) {
      if (i == 0)
        symbolStr = symbolStr + lines[i];
      else {
        symbolStr = symbolStr + " " + lines[i];
      }
    }
    return symbolStr;
  }

  protected int checkNewLine(String newWaveLineStr, LinkedList<String> waveArrayList, int slitPositon) {
    if (slitPositon + 1 <= waveArrayList.size() - 1) {
      String nextLineString = waveArrayList.get(slitPositon + 1);
      nextLineString = newWaveLineStr + nextLineString;
      waveArrayList.set(slitPositon + 1, nextLineString);

      if (QLog.isColorLevel()) {
        QLog.d(this.TAG, 2, "checkWaveList:" + waveArrayList);
      }
    } else {
      waveArrayList.add(waveArrayList.size(), newWaveLineStr);
    }
    return slitPositon;
  }

  protected void printWaveContent(LinkedList<String> waves) {
    for (int i = 0; i < waves.size(); i++) {
      String line = waves.get(i);
      if (QLog.isColorLevel())
        QLog.d(this.TAG, 2, "line:" + line);
    }
  }

  /**
   * Returns only what setTypeface stored; the constructor's typeface goes to textPaint but not to
   * this field.
   */
  public Typeface getTypeface()
  {
    return this.typeface;
  }

  public void setTypeFaceById(int id)
  {
  }

  /**
   * textPaint is null-checked here; it is only null before initPaint has run.
   */
  public void setTypeface(Typeface typeface) {
    this.typeface = typeface;
    if (this.textPaint != null)
      this.textPaint.setTypeface(typeface);
  }

  public FontBubbleView.DialogInfo getDialogInfo()
  {
    return this.dialogInfo;
  }

  public void setDialogInfo(FontBubbleView.DialogInfo dialogInfo) {
    this.dialogInfo = dialogInfo;
  }

  public void updateScale()
  {
  }

  /**
   * Keeps the flag in boldText; setBold below changes only the paint, and isBold reads the paint,
   * not the flag.
   */
  public void setBoldText(boolean bold) {
    this.boldText = bold;
    this.textPaint.setFakeBoldText(this.boldText);
  }

  /**
   * Equals maxHeight * mScale, since the margins added in measureTextBorder are taken off again.
   */
  public float getContentHeight() {
    return (this.borderHeight - this.textStyleModel.marginTop - this.textStyleModel.marginBottom) * this.mScale;
  }

  /**
   * Index 0 is the head and index 1 the end decoration. Both use decorationPaint, so the end text
   * keeps the colour copied from textPaint for the head.
   */
  protected void drawDecoration(Canvas canvas) {
    if (this.textStyleModel.decorationTexts != null) {
      TextStyleModel.DecorationText headDecoration = this.textStyleModel.decorationTexts.get(0);

      this.decorationPaint.setColor(this.textPaint.getColor());
      this.decorationPaint.setColor(this.textPaint.getColor());
      this.decorationPaint.setTextSize(headDecoration.fontSize * this.mScale);
      int x1 = getMarginx(headDecoration.fontOrigin[0], headDecoration);
      int y1 = getMarginY(headDecoration.fontOrigin[1], headDecoration);
      drawDecorateText(canvas, x1, y1, headDecoration);

      // Only the size changes for the end text; its position comes from its own fontOrigin through
      // getMarginx and getMarginY.
      TextStyleModel.DecorationText endDecoration = this.textStyleModel.decorationTexts.get(1);
      this.decorationPaint.setTextSize(endDecoration.fontSize * this.mScale);
      int x2 = getMarginx(endDecoration.fontOrigin[0], endDecoration);
      int y2 = getMarginY(endDecoration.fontOrigin[1], endDecoration);
      drawDecorateText(canvas, x2, y2, endDecoration);
    }
  }

  /**
   * 0 when there are no decorations or decoration i has withLineAble off; otherwise the offset of
   * its withLine line.
   */
  public float getWithLineY(int i) {
    float withLineY = 0.0F;
    if (this.textStyleModel.decorationTexts != null) {
      TextStyleModel.DecorationText decoration = this.textStyleModel.decorationTexts.get(i);
      if (decoration.withLineAble) {
        int withLine = decoration.withLine;
        withLineY = getWithLineByPosition(withLine);
      }
    }
    return withLineY;
  }

  /**
   * Integer.MIN_VALUE selects the last line. Any other negative value counts back from the end;
   * with 5 lines, -1 gives 5 + (-1) = 4 and -2 gives 3. The result is the summed bound
   * height plus line spacing of lines 0..linePosition, plus marginTop. Empty lines add nothing. If
   * the position is past the end, only marginTop is returned.
   */
  public float getWithLineByPosition(int linePosition) {
    int y = 0;
    if (linePosition < 0) {
      if (linePosition == Integer.MIN_VALUE)
        linePosition = this.wavesList.size() - 1;
      else {
        linePosition = this.wavesList.size() + linePosition;
      }
    }

    // The bounds check compares linePosition, not i, so a position past the end skips every step.
    for (int i = 0; i <= linePosition; i++) {
      if (linePosition < this.wavesList.size()) {
        String lineStr = this.wavesList.get(i);
        if ((this.textPaint != null) && (lineStr.length() != 0)) {
          this.textPaint.getTextBounds(lineStr, 0, lineStr.length(), this.yRect);
          y += this.yRect.height();
          y += this.textStyleModel.getLineSpacing();
        }
      }
    }
    y += this.textStyleModel.marginTop;
    return y;
  }

  public void drawDecorateText(Canvas canvas, int x, int y, TextStyleModel.DecorationText dt) {
    canvas.drawText(dt.fontText, x, y, this.decorationPaint);
  }

  /**
   * Non-negative x puts the glyph's left ink edge x pixels right of startX. Negative x places its
   * right edge |x| left of the border's right side: startX 100, border 200, mScale 1, bound width
   * 20 and left 2 with x -10 gives 100 + 200 - 10 - 20 - 2 = 268.
   */
  public int getMarginx(int x, TextStyleModel.DecorationText decorationText) {
    String text = decorationText.fontText;
    this.decorationPaint.getTextBounds(text, 0, text.length(), this.textRect);

    if (x >= 0) {
      x = this.startX + x - this.textRect.left;
    } else {
      // MIN_VALUE becomes 0, placing the glyph flush with the right side.
      if (x == Integer.MIN_VALUE)
        x = 0;
      x = (int)(this.startX + this.borderWidth * this.mScale + x - this.textRect.width()) - this.textRect.left;
    }
    return x;
  }

  /**
   * height - bottom equals -top, so non-negative y puts the glyph's top ink edge at startY + y.
   * With top -30, bottom 6 and y 10 from startY 50, the baseline is 90.
   */
  public int getMarginY(int y, TextStyleModel.DecorationText decorationText) {
    String text = decorationText.fontText;
    this.decorationPaint.getTextBounds(text, 0, text.length(), this.textRect);

    if (y >= 0) {
      y = this.startY + y + this.textRect.height() - this.textRect.bottom;
    } else {
      // From the bottom side with startY 50, border 100, y -10, top -30 and bottom 6: (50 + 100 -
      // 10 - 36) + 30 - 6 = 128. MIN_VALUE counts as 0.
      if (y == Integer.MIN_VALUE)
        y = 0;
      y = (int)(this.startY + this.borderHeight * this.mScale + y - this.textRect.height()) - this.textRect.top - this.textRect.bottom;
    }
    return y;
  }

  public void setBold(boolean bold) {
    this.textPaint.setFakeBoldText(bold);
  }

  public boolean isBold() {
    return this.textPaint.isFakeBoldText();
  }

  /**
   * A zero radius removes the shadow layer; the flag keeps the state for getShadow.
   */
  public void showShadow(boolean show)
  {
    if (show)
      this.textPaint.setShadowLayer(3.0F, 3.0F, 3.0F, this.shadowColor);
    else {
      this.textPaint.setShadowLayer(0.0F, 0.0F, 0.0F, this.shadowColor);
    }
    this.shadowShown = show;
  }

  public boolean getShadow()
  {
    return this.shadowShown;
  }

  public void setTextPaintColor(int color) {
    this.textPaint.setColor(color);
  }

  /**
   * -1 is returned when there is no paint.
   */
  public int getTextPaintColor() {
    return this.textPaint != null ? this.textPaint.getColor() : -1;
  }

  public int getTextColorIndex() {
    return 0;
  }

  /**
   * Removes every occurrence of the symbol, including ones typed by the user; line breaks that
   * insertAddSymbol joined as spaces come back as spaces.
   */
  public String getContent() {
    String new_conten = null;
    if (this.textStyleModel.getAddSymbol() == null)
      new_conten = this.waveContent;
    else {
      new_conten = this.waveContent.replace(this.textStyleModel.getAddSymbol(), "");
    }
    return new_conten;
  }

  /**
   * Paints that are null or fully transparent are skipped so hidden layers stay hidden; the others
   * take the new alpha.
   */
  public void updateTextAlpha(int alpha)
  {
    this.animamtionAlpha = alpha;
    if (!isPaintTransparent(this.textPaint)) {
      if (QLog.isColorLevel()) {
        QLog.d(this.TAG, 2, "[updateTextAlpha] textPaint Alpha:" + this.animamtionAlpha);
      }
      this.textPaint.setAlpha(this.animamtionAlpha);
    }
    if (!isPaintTransparent(this.bgPaint)) {
      if (QLog.isColorLevel()) {
        QLog.d(this.TAG, 2, "[updateTextAlpha] bgPaint Alpha:" + this.animamtionAlpha);
      }
      this.bgPaint.setAlpha(this.animamtionAlpha);
    }
    if (!isPaintTransparent(this.paint)) {
      if (QLog.isColorLevel()) {
        QLog.d(this.TAG, 2, "[updateTextAlpha] paint Alpha:" + this.animamtionAlpha);
      }
      this.paint.setAlpha(this.animamtionAlpha);
    }
  }

  /**
   * A null paint counts as transparent, which keeps callers from touching it.
   */
  private boolean isPaintTransparent(Paint paint) {
    return (paint == null) || (paint.getAlpha() == 0);
  }
}
