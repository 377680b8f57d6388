/*
 * Image view that measures itself square: it takes the default size from the incoming specs, then
 * has the superclass measure with one exact spec for both axes.
 */
package com.tencent.zebra.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AsyncSquareImageView extends AsyncImageView {
   public AsyncSquareImageView(Context context) {
      super(context);
   }

   public AsyncSquareImageView(Context context, AttributeSet aSet) {
      super(context, aSet);
   }

   public AsyncSquareImageView(Context context, AttributeSet aSet, int defStyle) {
      super(context, aSet, defStyle);
   }

   @Override
   public void onMeasure(int aWidthMeasureSpec, int aHeightMeasureSpec) {
      int widthSize = getDefaultSize(0, aWidthMeasureSpec);
      int heightSize = getDefaultSize(0, aHeightMeasureSpec);
      this.setMeasuredDimension(widthSize, heightSize);
      // Built from the width just measured, so the incoming height spec does not set the final
      // size and the side follows the width.
      int w = View.MeasureSpec.makeMeasureSpec(this.getMeasuredWidth(), View.MeasureSpec.EXACTLY);
      super.onMeasure(w, w);
   }
}
