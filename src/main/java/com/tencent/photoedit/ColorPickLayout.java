package com.tencent.photoedit;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.obdevio.R;

/**
 * The colour bar (layout_color_selector, and color_picker_layout in layout_edit_text): one button per colour, and
 * for doodling a mosaic and a rubber button, which report MOSAIC and RUBBER instead of a colour. The picked button
 * shows fully opaque, the others faded.
 */
public class ColorPickLayout extends LinearLayout implements View.OnClickListener {
    /**
     * Sentinels, not colours. They differ from every opaque colour in COLORS, and any colour added
     * must not equal them.
     */
    public static final int MOSAIC = 0x10000001;
    public static final int RUBBER = 0x10000002;

    /**
     * Maps a button id to its colour or sentinel. A button absent from the inflated layout is
     * skipped everywhere.
     */
    private static final SparseIntArray COLORS = new SparseIntArray();
    static {
        COLORS.put(R.id.rubber_btn, RUBBER);
        COLORS.put(R.id.masaic_btn, MOSAIC);
        COLORS.put(R.id.white_btn, 0xFFFFFFFF);
        COLORS.put(R.id.red_btn, 0xFFF93021);
        COLORS.put(R.id.orange_btn, 0xFFFD7F32);
        COLORS.put(R.id.yellow_btn, 0xFFFFE00D);
        COLORS.put(R.id.green_btn, 0xFF85E81B);
        COLORS.put(R.id.blue_btn, 0xFF1792F9);
        COLORS.put(R.id.pink_btn, 0xFFB00ECD);
    }

    public interface ColorPickListener {
        void onColorPick(int color);
    }

    private ColorPickListener mListener;
    private int mColor = 0xFFFFFFFF;

    public ColorPickLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Hooks up the buttons, picks defaultSelectedId without a callback; showTools shows mosaic and rubber. */
    public void bind(int defaultSelectedId, ColorPickListener listener, boolean showTools) {
        mListener = listener;
        for (int i = 0; i < COLORS.size(); i++) {
            View button = findViewById(COLORS.keyAt(i));
            if (button != null) {
                int color = COLORS.valueAt(i);
                // Tool buttons keep their own background and are hidden when showTools is false.
                // They still get the click listener.
                if (color != MOSAIC && color != RUBBER) {
                    button.setBackgroundColor(color);
                } else {
                    button.setVisibility(showTools ? View.VISIBLE : View.GONE);
                }
                button.setOnClickListener(this);
            }
        }
        select(defaultSelectedId);
    }

    public int getColor() {
        return mColor;
    }

    /** Picks the button of this colour, without a callback. */
    public void setColor(int color) {
        // An unlisted colour leaves the pick unchanged. indexOfValue takes the first button with
        // that value.
        int index = COLORS.indexOfValue(color);
        if (index >= 0) {
            select(COLORS.keyAt(index));
        }
    }

    @Override
    public void onClick(View v) {
        select(v.getId());
        if (mListener != null) {
            mListener.onColorPick(mColor);
        }
    }

    private void select(int id) {
        // An unknown id keeps the current colour but still deselects and fades every button.
        mColor = COLORS.get(id, mColor);
        for (int i = 0; i < COLORS.size(); i++) {
            View button = findViewById(COLORS.keyAt(i));
            if (button != null) {
                button.setSelected(COLORS.keyAt(i) == id);
                button.setAlpha(COLORS.keyAt(i) == id ? 1f : 0.4f);
            }
        }
    }
}
