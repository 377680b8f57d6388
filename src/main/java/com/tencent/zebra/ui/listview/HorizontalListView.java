package com.tencent.zebra.ui.listview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A list whose items stand side by side in one row: a grid with as many columns as its adapter has items, each
 * columnWidth wide, and as wide as they are together. It sits in a HorizontalScrollView, which scrolls the row when
 * it is wider than the screen. Item clicks go to the OnItemClickListener, as in any AdapterView.
 */
public class HorizontalListView extends GridView {

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // At least one column, so an empty adapter still lays out as one.
            setNumColumns(Math.max(1, getAdapter().getCount()));
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter is no longer heard, so its changes cannot reset the columns.
        if (getAdapter() != null) {
            getAdapter().unregisterDataSetObserver(mObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
            // Registration hears only later changes, so the columns are set for the current count
            // now.
            mObserver.onChanged();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getAdapter() == null ? 0 : getAdapter().getCount();
        // Uses requested sizes, since measured ones are not known yet: 3 items 100 wide, spacing
        // 10 and no padding give 320.
        int width = getPaddingLeft() + getPaddingRight() + count * getRequestedColumnWidth()
                + Math.max(0, count - 1) * getRequestedHorizontalSpacing();
        // EXACTLY makes the row this wide whatever the parent offers.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
    }
}
